/*
 * Plays short Ogg effects from the app assets through a single SoundPool, keyed by sound numbers
 * the caller chooses. loadSound maps each number to a pool id and marks the looping ones.
 * playSoundAtVolume scales the volume and starts a stream. It keeps the stream id only for looping
 * sounds, so stopAll can end them.
 */
package com.calvora.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.calvora.gl.Clock;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundEffects  {
  private SoundPool soundPool;
  private HashMap<Integer,Integer> soundIds;
  private HashMap<Integer,Integer> loopingSounds;
  private HashMap<Integer,Integer> playingStreams;

  private static SoundEffects instance = null;
  /**
   * Global effects volume percent, applied on top of each call's volume.
   */
  public static int volume = 70;

  private SoundEffects (  ) {
    soundPool = new SoundPool(300, AudioManager.STREAM_MUSIC, 1);
    soundIds = new HashMap<Integer,Integer>();
    loopingSounds = new HashMap<Integer,Integer>();
    playingStreams = new HashMap<Integer,Integer>();
  }

  public static SoundEffects getInstance() {
    if (instance == null) { instance = new SoundEffects(); }
    return instance;
  }


     public void stopAll() {
	  for ( Map.Entry<Integer, Integer> i : playingStreams.entrySet() ) {
	      int stream = i.getValue();
	      soundPool.stop(stream);
	  }

	  playingStreams.clear();
     }
  
    public boolean isStreamPlaying(int soundNumber) {
	// True once a looping sound has started, until stopAll; it does not ask SoundPool whether the
	// stream still plays.
	return playingStreams.get(soundNumber) != null;
    }

    /**
     * Loads one file under consecutive numbers, e.g. start 10 and length 3 gives 10, 11 and 12.
     */
    public void loadCopies(String fileName, int start, int length, int priority) {
	int i;
	
	for ( i=0; i<length; i++) {
	    this.load(fileName,start+i,priority);
	}
    }


  public void load(String fileName, int soundNumber, int priority) {
    loadSound(fileName, soundNumber, false, priority);
  } ;

  public void loadSound(String fileName, int soundNumber, boolean loop, int priority) {
    try{
      AssetFileDescriptor descriptor = Clock.getInstance().getContext().getAssets().openFd( fileName+".ogg");
      int soundId = soundPool.load(descriptor, priority);
      // Loading again under the same number replaces the earlier mapping.
      soundIds.put(soundNumber, soundId);
      if(loop){
        loopingSounds.put(soundNumber, soundId);
      }
    }catch(IOException e){
      e.printStackTrace();
    }
  }

  public void playSound(int soundNumber, int volume ) {
    
    playSoundAtVolume( soundNumber, volume );
  }
  
    // Volume is scaled quadratically; looping sounds keep their stream id so they can be stopped
    public void playSoundAtVolume(int soundNumber, int volume ) {
	// Example: volume 100 with global 70 gives 70, and 70*70/10000 = 0.49 per channel; zero or
	// less plays nothing.
	int newVolume = volume * SoundEffects.volume / 100;
	if ( newVolume > 0) {
	    if ( soundIds != null ) {
		
	    	if(soundIds.get(soundNumber) != null){
		      int soundId = soundIds.get(soundNumber);
		      int streamId = 0;
		      boolean looping = loopingSounds.get(soundNumber) != null;
		      if(looping){
		        streamId = soundPool.play(soundId, newVolume*newVolume/10000f, newVolume*newVolume/10000f, 1, -1, 1.0f);
		        // SoundPool returns 0 when it could not start a stream, so nothing is recorded.
		        if(streamId != 0){
		          playingStreams.put(soundNumber, streamId);
		        }
		      } else{
	    	    soundPool.play(soundId, newVolume*newVolume/10000f, newVolume*newVolume/10000f, 1, 0, 1.0f);
		      }
		    }
		  }
		}
    }

}
