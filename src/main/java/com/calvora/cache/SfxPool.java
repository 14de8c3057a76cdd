/*
 * Keeps a list of sound players and can replay a random one. Each play call creates a player,
 * loads its file and appends it to the list, so playing one file twice adds two entries.
 */
package com.calvora.cache;

import com.calvora.gl.Clock;

import java.util.ArrayList;

/**
 * Helper class used for sound effects
 */
public class SfxPool {
    private ArrayList<SoundPlayer> sfxList = new ArrayList<>();
    private int maxSize;
    private int priority;
    private int cooldown;

    public SfxPool(final int maxSize, final int priority, final int cooldown) {
        this.maxSize = maxSize;
        this.priority = priority;
        this.cooldown = cooldown;
    }

    public final void play(final String fileName) {
        final SoundPlayer sfx = new SoundPlayer(maxSize, priority, cooldown);
        sfx.play(fileName);
        sfxList.add(sfx);
    }

    public final void playRandom() {
        if (sfxList.size() != 0) {
            // floorMod keeps the index within range even when nextInt is negative, and an empty
            // pool plays nothing.
            final int index = Math.floorMod(Clock.getInstance().nextInt(), sfxList.size());
            sfxList.get(index).playDefault();
        }
    }
}
