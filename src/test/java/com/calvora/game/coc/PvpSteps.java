package com.calvora.game.coc;

import com.calvora.android.Play;
import com.calvora.core.ui.Widget;

/** The steps that the battle job tests share, each by taps at the printed centres. */
final class PvpSteps {
    /**
     * There are only static steps, so nothing makes an instance.
     */
    private PvpSteps() {
    }

    /** The Train tab queues two kinds of troops in the army camp and finishes them for gems; then home. */
    static void trainArmy(Play play) throws Exception {
        play.tap("1");
        play.tap("0-0");
        play.tap("0-1");
        play.tap("Finish0");
        play.tap("0");
    }

    /** Frames until the named button is listed (a screen fades in before it takes taps). */
    static boolean shows(Play play, String name) throws Exception {
        // Waits up to 3000 frames. A button never listed ends the wait there, and the check below
        // reports false instead of throwing.
        for (int i = 0; i < 3000 && play.button(name) == null; i++) {
            play.frames(1);
        }
        return play.button(name) != null;
    }

    /** The PvP tab's Find a Match, until the scout shows the opponent found and its Attack. */
    static boolean findAMatch(Play play) throws Exception {
        play.tap("2");
        play.tap("FindMatch_-_Search");
        return shows(play, "attack");
    }

    /**
     * The player trains an army, finds a match and attacks: the scout's Attack lands the hero, then
     * the card bar's two troop cards (regions 41, 42) deploy.
     */
    static void attack(Play play) throws Exception {
        trainArmy(play);
        if (!findAMatch(play)) {
            throw new AssertionError("no opponent found");
        }
        play.tap("attack");
        play.tap("region 41");
        play.tap("region 42");
    }

    /**
     * Frames until the village scene's game state and the screen state both read 0. The result is
     * whatever play.frames returns for that wait.
     */
    static boolean home(Play play) throws Exception {
        return play.frames(() -> VillageScene.gameState.getState() == 0 && GameContext.audioPlayer.getState() == 0);
    }

    /** The shown widget under root of this name (getName gives "type - name(flags)"), or null. */
    static Widget find(Widget root, String name) {
        if (root.isHidden()) {
            return null;
        }
        // Children are searched before the widget itself, so the first match in depth order wins.
        // A hidden widget hides its whole subtree.
        for (int i = 0; root.children != null && i < root.children.size(); i++) {
            Widget found = find(root.children.get(i), name);
            if (found != null) {
                return found;
            }
        }
        // Flags in a trailing parenthesis are cut before matching. The " - " keeps "attack" from
        // matching a name that only ends in those letters.
        return root.getName().replaceAll("\\(.*\\)$", "").endsWith(" - " + name) ? root : null;
    }
}
