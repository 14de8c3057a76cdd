/*
 * Routes rendering calls to Android GLES20 through static wrappers, and builds the shader programs
 * that EffectRenderer uses. compileShaderPrograms reads NAME.VERT and NAME.FRAG from the assets of
 * the activity field, then compiles and links each pair. It prints any compile or link log to
 * standard error. It then publishes the program handles, the names and the chosen default program
 * into EffectRenderer's static fields. The activity field must be set before that call, and like
 * every wrapper here it must run on the thread that holds the current GL context.
 */
package com.calvora.gl;

import android.opengl.GLES20;

import com.calvora.android.UwanActivity;
import com.calvora.batch.EffectRenderer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class GlBridge {
  /**
   * Source of the asset manager used by readAsset.
   */
  public static UwanActivity activity;
  
  public static void glActiveTexture(int texture){
    GLES20.glActiveTexture(texture);
  }

  public static void glAttachShader(int program, int shader){
    GLES20.glAttachShader(program, shader);
  }

  public static void glBindBuffer(int target, int buffer){
    GLES20.glBindBuffer(target, buffer);
  }

  public static void glBindFramebuffer(int target, int framebuffer){
    GLES20.glBindFramebuffer(target,framebuffer);
  }

  public static void bindTexture( int mode, DrawCommand command ){
    // Binds only the first id in the command's textureIds.
    GLES20.glBindTexture( mode, command.textureIds[0] ); 
  }

  public static void glBindTexture(int target, int texture){
    GLES20.glBindTexture(target, texture);
  }

  public static void glBlendFunc(int sfactor, int dfactor){
    GLES20.glBlendFunc(sfactor,dfactor);
  }

  public static void bufferFloatData(int target, int size, FloatMatrix matrix, int usage ) {
    // Hands GL the matrix's buffer; size is the byte count GL reads from it.
    GLES20.glBufferData( target, size, matrix.getBuffer(), usage);
  }

  public static void bufferShortData(int target, int size, ShortVertexBuffer buffer, int usage) {
    GLES20.glBufferData( target, size, buffer.getShortBuffer(), usage);
  }

  public static void glClear(int mask){
    GLES20.glClear(mask);
  }

  public static void glClearColor(float red,float green,float blue,float alpha){
    GLES20.glClearColor(red,green,blue,alpha);
  }

  public static void glCompileShader(int shader){
    GLES20.glCompileShader(shader);
  }

  public static int glCreateProgram(){
    return GLES20.glCreateProgram();
  }

  public static int glCreateShader(int type){
    return GLES20.glCreateShader(type);
  }

  public static void glDeleteTextures(int n, int[] textures, int offset){
    GLES20.glDeleteTextures(n, textures, offset);
  }

  public static void glDrawArrays(int mode, int first, int count){
    GLES20.glDrawArrays( mode, first, count);
  }

  public static void glEnable(int cap){
    GLES20.glEnable(cap);
  }

  public static void glDisable(int cap){
    GLES20.glDisable(cap);
  }

  public static void glScissor(int x, int y, int width, int height){
    GLES20.glScissor(x, y, width, height);
  }

  public static void glEnableVertexAttribArray(int index){
    GLES20.glEnableVertexAttribArray(index);
  }

  public static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
    GLES20.glFramebufferTexture2D( target, attachment, textarget, texture, level );
	
  }
  
  public static void glGenBuffers( int n, int[] buffers, int offset) {
    GLES20.glGenBuffers( n, buffers, offset );
  }

  public static void glGenFramebuffers(int n, int[] array, int offset) {
    GLES20.glGenFramebuffers(n,array,offset);
  }

  public static void glGenTextures(int n, int[] textures, int offset){
    GLES20.glGenTextures(n, textures, offset);
  }

  public static int glGetAttribLocation(int program, String name){
    return GLES20.glGetAttribLocation(program, name);
  }

  public static String glGetProgramInfoLog(int program){
    return GLES20.glGetProgramInfoLog(program);
  }

  public static void glGetProgramiv(int program, int pname, IntBuffer params){
    GLES20.glGetProgramiv( program, pname, params );
  }

  /**
   * Returns the whole log for the shader from GLES20; bufSize, length and infolog are not read.
   */
  public static String getShaderInfoLog(int shader, int bufSize, IntBuffer length, ByteBuffer infolog ) {
    return GLES20.glGetShaderInfoLog(shader);
  }

  public static void glGetShaderiv( int shader, int pname, IntBuffer params ) {
    GLES20.glGetShaderiv(shader, pname, params);
  }

  public static int glGetUniformLocation( int program, String name ){
    return GLES20.glGetUniformLocation(program, name);
  }

  public static void glLinkProgram( int program ){
    GLES20.glLinkProgram(program);
  }

  public static void setShaderSource( int shader, String[] strings ){
    int i;
    // Joins the parts with no separator, so {"a", "b"} becomes "ab"; readAsset keeps line breaks,
    // so its single part stays intact.
    String string = "";
    for( i = 0; i < strings.length; i++) {
      string += strings[i];
    }
    GLES20.glShaderSource(shader, string);
  }
  
  public static void texImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, byte[] pixels ){
	// Only allocates texture storage; the given pixels are not uploaded.
	GLES20.glTexImage2D(target,level,internalFormat,width,height,border,format,type,null);
  }

    public static void glTexParameterf ( int target, int pname, float param ) {
	GLES20.glTexParameterf(target,pname,param);
    }
    
 public static void glTexParameteri ( int target, int pname, int param ) {
     GLES20.glTexParameteri(target,pname,param);
    }

    public static void glUniform1f( int location, float value){
    GLES20.glUniform1f(location, value);
  }

  public static void glUniform1i(int location, int value){
    GLES20.glUniform1i(location, value);
  }

  public static void uniformMatrix4(int location, int count, boolean transpose, FloatMatrix matrix){
    // Passes the matrix's buffer as the uniform data for count 4x4 matrices.
    GLES20.glUniformMatrix4fv( location, count, transpose, matrix.getBuffer());
 }

  public static void glUseProgram(int program){
    GLES20.glUseProgram(program);
    
  }

  public static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset ){
    // This overload takes offset as a byte offset into the bound array buffer, not client memory.
    GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset );
  }

  public static void compileShaderPrograms(String[] names) {
    // The three arrays run parallel to names, so index i of each belongs to names[i].
    int[] program = new int[names.length];
    int[] frag = new int[names.length];
    int[] vert = new int[names.length];
    int i;
    
    for(i=0;i<names.length;i++) {
      vert[i] = glCreateShader( GLES20.GL_VERTEX_SHADER );
      frag[i] = glCreateShader( GLES20.GL_FRAGMENT_SHADER );

      String[] source = readAsset(names[i]+".VERT");
      
      setShaderSource( vert[i], source );

      source = readAsset(names[i]+".FRAG");
      setShaderSource( frag[i], source );
    
      glCompileShader(vert[i]);

      // A failed compile is only logged; the loop goes on to attach and link the shader anyway.
      IntBuffer status = IntBuffer.allocate(1);
      glGetShaderiv(vert[i], GLES20.GL_COMPILE_STATUS, status);
      if ( status.get(0) == GLES20.GL_FALSE ) {
	IntBuffer length = IntBuffer.allocate(1);
	ByteBuffer log = ByteBuffer.allocate(10000);
	glGetShaderiv( vert[i], GLES20.GL_INFO_LOG_LENGTH, length);
	String logText = getShaderInfoLog( vert[i], length.get(0), length, log );
	System.err.println("Error: vertex shader compile log");
	System.err.print(logText);
      }
      
      glCompileShader(frag[i]);

      status = IntBuffer.allocate(1);
      glGetShaderiv(frag[i], GLES20.GL_COMPILE_STATUS, status);
      if ( status.get(0) == GLES20.GL_FALSE ) {
	IntBuffer length = IntBuffer.allocate(1);
	ByteBuffer log = ByteBuffer.allocate(10000);
	glGetShaderiv( frag[i], GLES20.GL_INFO_LOG_LENGTH, length);
	String logText = getShaderInfoLog( frag[i], length.get(0), length, log );
	System.err.println("Error: fragment shader compile log");
	System.err.print(logText);
      }
      
      // Each name gets its own program even when a shader failed to compile.
      program[i] = glCreateProgram();
      glAttachShader( program[i], vert[i] );
      glAttachShader( program[i], frag[i] );
    
      glLinkProgram( program[i] );

      status = IntBuffer.allocate(1);
      glGetProgramiv( program[i], GLES20.GL_LINK_STATUS, status );
      if ( status.get(0) == GLES20.GL_FALSE ) {
	IntBuffer length = IntBuffer.allocate(1);
	ByteBuffer log = ByteBuffer.allocate(10000);
	glGetProgramiv( program[i], GLES20.GL_INFO_LOG_LENGTH, length );
	String logText = glGetProgramInfoLog( program[i]);
	System.err.println("programs link log");
	System.err.print(logText);
      }  else  if ( (names[i]+".VERT").endsWith("normal.VERT")) {
	      // The "normal" program becomes the active default
	      glUseProgram(program[i]);
    	  // If several names match, the last one wins; if none does, EffectRenderer.program keeps
    	  // its earlier value.
    	  EffectRenderer.program = program[i];
	      EffectRenderer.programIndex = i;
      }
    }
    // Published after the loop and holds every handle, including ones whose link failed;
    // programIndex points into both arrays.
    EffectRenderer.programs = program;
    EffectRenderer.programNames = names;
  }
    
    /**
     * Reads a text asset into one string and wraps it in a one-element array for setShaderSource;
     * every line ends with a newline, even if the file had none at its end.
     */
    private static String[] readAsset( String fileName ) {
	StringBuilder builder = new StringBuilder();
    try {
		InputStream istr = activity.getAssets().open(fileName);
    	BufferedReader br = new BufferedReader(new InputStreamReader(istr));
		String line;

		while( ( line = br.readLine() ) != null ) {
			builder.append(line);
			builder.append('\n');
		}

		istr.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    String[] sources = new String[1];
	    sources[0] = builder.toString();
 
	    return sources;
    }


    

}
