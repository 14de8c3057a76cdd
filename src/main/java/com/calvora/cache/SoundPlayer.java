package com.calvora.cache;

import com.calvora.audio.SoundEffects;
import com.calvora.gesture.Device;

/**
 * Helper class for sound effects
 */
public class SoundPlayer {

    /**
     * Each instance takes the next id, and its channels start at id*10000. Ids 123 and 124 give
     * bases 1230000 and 1240000, so channels stay apart only while maxSize is below 10000.
     */
    private static int nextId = 123;
    private static SoundEffects soundEffects = SoundEffects.getInstance();
    private static Device resources = Device.getInstance();
    private int channelBase;
    private int maxSize;
    private int priority;
    private int cooldown;
    private int index;
    private boolean played;
    public int lastPlayFrame;
    /**
     * Shared by all instances and advanced by update(). Cooldown and the once-per-frame rule
     * compare against it.
     */
    private static int frameCounter;

    /**
     * Constructor which prepares a sound effect
     * @param maxSize maximum number of sound instances
     * @param priority priority of the sound
     * @param cooldown minimum number of frames between two plays
     */
    public SoundPlayer(final int maxSize, final int priority, final int cooldown) {
        initialize(maxSize, priority, cooldown);
    }

    /**
     * Update frame number for sound player instances
     */
    public static void update () {
        frameCounter++;
    }

    private void initialize(final int maxSize, final int priority, final int cooldown) {
        channelBase = (nextId * 10000);
        nextId++;
        this.maxSize = maxSize;
        this.priority = priority;
        this.cooldown = cooldown;
        index = 0;
        played = false;
        lastPlayFrame = 0;
    }

    /**
     * Load the copies of a sound file, only once
     * @param fileName
     */
    public final void play(final String fileName) {
        // Loads only once. Later calls, even with another file name, are ignored.
        if (!played) {
            soundEffects.loadCopies(fileName, channelBase, maxSize, priority);
            played = true;
        }
    }

    /**
     * Play the sound at default volume
     */
    public final void playDefault() {
        playWithVolume(100);
    }
    
    /**
     * Play the next copy of the sound at the given volume
     */
    public final void playWithVolume(final int volume) {
        // At most one play per frame, and nothing plays before play() has loaded copies. Both
        // counters start at 0, so nothing plays on frame 0.
        if (played && frameCounter != lastPlayFrame) {
            if (SoundEffects.volume == 0) {
                return;
            }

            // Copies are used round-robin. If the current copy is still playing, the call is
            // dropped and no other copy is tried.
            if (!soundEffects.isStreamPlaying(channelBase + index)) {
                // With cooldown 5 and a last play at frame 10, the next play can start at frame
                // 15.
                if (frameCounter - lastPlayFrame >= cooldown) {
                    soundEffects.playSound(channelBase + index, volume);
                    // maxSize must be positive. With 0 the remainder throws ArithmeticException.
                    // With 3 the index cycles 0, 1, 2, 0.
                    index = (index + 1) % maxSize;
                    lastPlayFrame = frameCounter;
                }
            }
        }
    }
}
