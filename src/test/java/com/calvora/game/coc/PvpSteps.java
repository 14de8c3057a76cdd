package com.calvora.game.coc;

import com.calvora.android.Play;
import com.calvora.core.ui.Widget;
import com.calvora.gl.Clock;

/** The steps that the battle job tests share, each by taps at the printed centres but the army. */
final class PvpSteps {
    private PvpSteps() {
    }

    /** Game time moves on, as it does while a player waits, and the idle prompt stays away. */
    private static void later(Play play, int seconds) throws Exception {
        Clock.setCurrentTime(Clock.now() * 1000 + seconds * 1000L);
        GameContext.lastIdleNudge = Clock.now();
        play.frames(10);
    }

    /**
     * An army camp holding troops of two kinds, sent as the shop and the Train tab send them (on
     * this branch neither takes taps yet), then the village loaded again from the server.
     */
    static void trainArmy(Play play) throws Exception {
        ServerCommandHandler commands = ServerCommandHandler.getInstance();
        int column = 40;
        while (!GameContext.attackerView.isAreaFree(column, 2, 4)) {
            column--;
        }
        commands.sendWithFourLongs(1101, 410000, column, 2, Clock.now());
        later(play, 120);
        GameContext.gameContext.sceneState.changeState(23);
        play.frames(() -> GameContext.gameContext.sceneState.getState() == 4 && GameContext.audioPlayer.getState() == 0);
        for (int i = 0; i < 6; i++) {
            commands.sendWithThreeLongs(2001, 0, GameContext.attackerView.fighterData.getFighterTypeId(i % 2), Clock.now());
        }
        later(play, 600);
    }

    /** Frames until the named button is listed (a screen fades in before it takes taps). */
    static boolean shows(Play play, String name) throws Exception {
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
     * A new player with an army finds a match and attacks: the scout's Attack lands the hero, then
     * the card bar's two troop cards (regions 41, 42) deploy.
     */
    static Play attack() throws Exception {
        Play play = Play.village();
        trainArmy(play);
        if (!findAMatch(play)) {
            throw new AssertionError("no opponent found");
        }
        play.tap("attack");
        play.tap("region 41");
        play.tap("region 42");
        return play;
    }

    static boolean home(Play play) throws Exception {
        return play.frames(() -> VillageScene.gameState.getState() == 0 && GameContext.audioPlayer.getState() == 0);
    }

    /** Taps the last listed button of this name: an inner tab bar's, not the main one's. */
    static void tapLast(Play play, String name) throws Exception {
        String[] at = null;
        for (String line : play.buttons()) {
            at = line.startsWith(name + " ") ? line.split(" ") : at;
        }
        play.tap(Integer.parseInt(at[1]), Integer.parseInt(at[2]));
    }

    /** The shown widget under root of this name (getName gives "type - name(flags)"), or null. */
    static Widget find(Widget root, String name) {
        if (root.isHidden()) {
            return null;
        }
        for (int i = 0; root.children != null && i < root.children.size(); i++) {
            Widget found = find(root.children.get(i), name);
            if (found != null) {
                return found;
            }
        }
        return root.getName().replaceAll("\\(.*\\)$", "").endsWith(" - " + name) ? root : null;
    }
}
