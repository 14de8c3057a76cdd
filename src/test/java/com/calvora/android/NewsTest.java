package com.calvora.android;

import static org.junit.Assert.assertEquals;

import com.calvora.game.coc.scene.BattleLogStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Test
    public void theNewsTabListsTheServersNewsFile() throws Exception {
        Play play = Play.village();
        // Opens the log.
        play.tap("3");
        play.frames(10);

        // The log's News tab: the last "2" listed (the main tab bar has one too).
        play.tapLast("2");

        // The rows that the tab lists, from stubs/com/calvora/stubs/server/news.txt.
        assertEquals(2, BattleLogStore.entryCount);
        // Title and body of the first row; the body keeps its line break.
        assertEquals("Welcome, commander", BattleLogStore.newsText[0][0]);
        assertEquals("Your base is ready. Clear the trees and power cells\nto make room for new buildings.", BattleLogStore.newsText[0][1]);
        assertEquals("Battles", BattleLogStore.newsText[1][0]);
        play.server.stop();
    }
}
