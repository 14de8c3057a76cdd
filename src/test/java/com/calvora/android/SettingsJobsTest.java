package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvora.audio.MusicPlayer;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.load.AccountState;
import com.calvora.gesture.Device;
import com.calvora.gl.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From a new guest's village by taps at the centres that Play prints: its music after the player
 * comes back, the store's gem pack and the hidden video button, the prompts on back and on idling, the settings and their next start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Static because the private steps are static and share this one village, each step working on
     * the screen the one before left.
     */
    private static Play play;

    @Test
    public void theStoreThePromptsAndTheSettingsWorkByTapsAtTheirPrintedCentres() throws Exception {
        play = Play.village();
        // The order matters: each step starts where the previous one ended.
        theMusicGoesOnWhenThePlayerComesBack();
        aGemPackIsNotPaidSoNothingIsCreditedAndNoVideoButtonShows();
        backOnTheVillageAsksBeforeExit();
        idleForTwoMinutesAsksWhetherAnyoneIsThere();
        aLanguageAndTheMusicChosenAreSavedAndReadAtTheNextStart();
        play.server.stop();
    }

    private static AccountState root() {
        return (AccountState) play.activity.root;
    }

    /** The player goes to another app and comes back: the village's music stops and goes on. */
    private static void theMusicGoesOnWhenThePlayerComesBack() throws Exception {
        MusicPlayer music = GameContext.getInstance().homeMusic;
        assertTrue(music.isPlaying());
        play.activity.onPause();
        assertFalse(music.isPlaying());
        play.activity.onResume();
        assertTrue(music.isPlaying());
        play.frames(20);
    }

    private static void aGemPackIsNotPaidSoNothingIsCreditedAndNoVideoButtonShows() throws Exception {
        int gems = GameContext.attackerView.resourceData.getGems();
        play.tap("4"); // the Store tab
        play.tap("Pile_of_Gems");
        play.frames(20);
        assertEquals(0, GameContext.audioPlayer.getState());
        assertEquals(gems, GameContext.attackerView.resourceData.getGems());

        // With no ad ready, the village's video button stays hidden.
        play.tap("0");
        play.frames(20);
        assertNull(play.button("VideoAdButton"));
    }

    private static void backOnTheVillageAsksBeforeExit() throws Exception {
        play.back();
        assertEquals(36, GameContext.audioPlayer.getState());
        // the dialog fades in before it takes taps
        play.frames(15);
        play.tap("Cancel");
        assertEquals(0, GameContext.audioPlayer.getState());
        play.frames(20);
    }

    /** The game counts idle time on its clock from the last touch; two minutes pass on it. */
    private static void idleForTwoMinutesAsksWhetherAnyoneIsThere() throws Exception {
        // One second past two minutes, so the idle check does not land on the boundary.
        Clock.setCurrentTime(System.currentTimeMillis() + 121 * 1000L);
        // it looks once a second
        assertTrue(play.frames(() -> root().sceneState.getState() == 24));
        play.tap("Reload");
        // Both must hold: scene state 4, as after sign-in, and audio state 0, as after Cancel in
        // the back step.
        assertTrue(play.frames(() -> root().sceneState.getState() == 4 && GameContext.audioPlayer.getState() == 0));
        play.frames(20);
    }

    private static void aLanguageAndTheMusicChosenAreSavedAndReadAtTheNextStart() throws Exception {
        play.tap("settings");
        play.frames(20);
        play.tap("Music");
        // One tap on Music sets the volume to 0; the restart below must keep it.
        assertEquals(0, MusicPlayer.volume);
        play.tap("Language");
        play.frames(20);
        play.tap("Deutsch");
        // the texts load again in the new language
        assertTrue(play.frames(() -> root().sceneState.getState() == 4));
        assertEquals(2, Device.getInstance().getLanguage());

        // Leaving must store the settings: Language is read back as 2, the value Device reported.
        play.leave();
        assertEquals(2, Clock.getInstance().readInt("Language"));
        // A new process starts with the defaults; this one keeps them, so they go back.
        Device.getInstance().setLanguage(0);
        // 70 and language 0 differ from the saved values, so the checks after the restart pass
        // only if the restart read what was saved.
        MusicPlayer.volume = 70;
        play.restart();
        assertTrue(play.frames(() -> root().sceneState.getState() == 4));
        assertEquals(2, Device.getInstance().getLanguage());
        assertEquals(0, MusicPlayer.volume);
    }
}
