/*
 * Plays background music from in-memory bytes through Android MediaPlayer, with one instance per
 * track. loadData writes the bytes to a cache file and builds the player. play, resume, pause and
 * stop drive that player, and it is prepared on its first start. Static state records the last
 * instance to start playback, so the static pauseCurrent, resumeCurrent, stopCurrent and
 * playCurrent calls act on it. Static state also collects every MediaPlayer that is created, so
 * releaseAll can stop and free them together.
 */
package com.calvora.audio;

import android.media.MediaPlayer;

import com.calvora.gl.Clock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

public class MusicPlayer {
  /**
   * Shared volume percent from 0 to 100, read on each start, so 70 becomes 0.7 per channel.
   */
  public static int volume = 70;
  
  private static HashSet<MediaPlayer> activePlayers = new HashSet<MediaPlayer>();
  private static MusicPlayer currentPlayer;
  /**
   * Set when pauseCurrent paused the current player, so resumeCurrent knows to start it again.
   */
  private static boolean pausedCurrent;
  private boolean prepared;
  private MediaPlayer mediaPlayer;
  /**
   * Only -1 has an effect: it turns on looping in loadData.
   */
  private int loop;
  
  public MusicPlayer(int loop){
    this.loop = loop; 
  }

  public static void pauseCurrent(){
    try{
      // Exceptions are swallowed, such as isPlaying on a player already freed by releaseAll.
      if(currentPlayer != null && currentPlayer.mediaPlayer.isPlaying()){
        currentPlayer.pause();
        pausedCurrent = true;
      }
    }catch(Exception e){}
  }

  public static void releaseAll() {
    for(MediaPlayer mediaPlayer : activePlayers){
      mediaPlayer.stop();
      mediaPlayer.release();
    }
    activePlayers.clear();
  }

  public static void resumeCurrent(){
    try{
      if(pausedCurrent && currentPlayer != null){
        pausedCurrent = false;
        currentPlayer.resume();
      }
    }catch(Exception e){}
  }

  public static void stopCurrent(){
    if(currentPlayer != null){
      currentPlayer.stop();
    }
  }

  /** Plays the last started track again from its start, after stopCurrent. */
  public static void playCurrent(){
    if(currentPlayer != null){
      currentPlayer.play();
    }
  }

  public boolean isPlaying(){
    return mediaPlayer == null ? false : mediaPlayer.isPlaying();
  }

  // MediaPlayer needs a file descriptor, so the data is written to a temp file first
  public void loadData( byte [] bytes ){
    try{
      File file = File.createTempFile("bgmusic", "mp3", Clock.getInstance().getContext().getCacheDir());
      file.deleteOnExit();
      FileOutputStream fos = new FileOutputStream(file);
      fos.write(bytes);
      fos.close();
      mediaPlayer = new MediaPlayer();
      FileInputStream fis = new FileInputStream(file);
      mediaPlayer.setDataSource( fis.getFD() );
      if(loop == -1){
        mediaPlayer.setLooping(true);
      }
      // Tracked so releaseAll can stop and release it even if it never became current.
      activePlayers.add(mediaPlayer);
      fis.close();
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  public void pause(){
    if ( mediaPlayer != null ){
      mediaPlayer.pause();
    }
  }

  public void play(){
    startPlayback(true);
  }
  
  public void startPlayback( boolean restart ){
    if ( mediaPlayer != null ){
      // MediaPlayer must be prepared before start; stop clears the flag so a later play prepares
      // again.
      if ( ! prepared ){
        prepare();
      }
      mediaPlayer.setVolume(MusicPlayer.volume/100f,MusicPlayer.volume/100f);
      if(restart){
        // Only play rewinds; resume passes false to carry on from the paused spot.
        mediaPlayer.seekTo(0);
      }
      if ( ! mediaPlayer.isPlaying() ) {
        mediaPlayer.start();      
      }
      currentPlayer = this;
    }
  } 

  public void prepare(){
    if ( mediaPlayer != null ){
      try{
	mediaPlayer.prepare();
	prepared = true;
      }catch(IllegalStateException e){
        e.printStackTrace();
      }catch(IOException e){
        e.printStackTrace();
      }
    }
  }

  public void resume(){
    if ( mediaPlayer != null ){
      startPlayback(false);
    }
  }

  public void stop(){
    if ( mediaPlayer != null ){
      try{
	mediaPlayer.stop();
      }catch(IllegalStateException e){
        e.printStackTrace();
      }
      prepared = false;
    }
  }
}
