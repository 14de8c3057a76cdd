/*
 * Callback that playback fires when it replays the attack-start action.
 */
package com.calvora.game.coc.packet;

public interface PlaybackListener
{
    public void onStart();
}
