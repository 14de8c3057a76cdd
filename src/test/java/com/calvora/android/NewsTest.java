package com.calvora.android;

import static org.junit.Assert.assertEquals;

import com.calvora.game.coc.scene.BattleLogStore;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Test
    public void theNewsTabListsTheServersNewsFile() throws Exception {
        Play play = Play.village();
        play.tap("3");
        play.frames(10);
        // The log's News tab: the last "2" listed (the main tab bar has one too).
        List<String> tabs = play.buttons().stream().filter(button -> button.startsWith("2 ")).collect(Collectors.toList());
        String[] news = tabs.get(tabs.size() - 1).split(" ");

        play.tap(Integer.parseInt(news[1]), Integer.parseInt(news[2]));

        // The rows that the tab lists, from stubs/com/calvora/stubs/server/news.txt.
        assertEquals(2, BattleLogStore.entryCount);
        assertEquals("Welcome, commander", BattleLogStore.newsText[0][0]);
        assertEquals("Your base is ready. Clear the trees and power cells\nto make room for new buildings.", BattleLogStore.newsText[0][1]);
        assertEquals("Battles", BattleLogStore.newsText[1][0]);
        play.server.stop();
    }
}
