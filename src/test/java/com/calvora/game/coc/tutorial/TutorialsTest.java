package com.calvora.game.coc.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvora.android.Play;
import com.calvora.android.RenameTest;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.gae.cmd.BaseEntity;
import com.calvora.game.coc.gae.cmd.BuildingEntity;
import com.calvora.game.coc.gae.cmd.ResourceEntity;
import com.calvora.game.coc.gae.cmd.UserInfoEntity;
import com.calvora.game.coc.packet.PlayerInfo;
import com.calvora.game.coc.scene.VillageScreensTest;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {
    /**
     * Static so the helpers below can reach it; it holds nothing until the test calls
     * Play.start().
     */
    private static Play play;

    /** Frames until done holds; a battle plays out for a few thousand. */
    private static boolean until(BooleanSupplier done) throws Exception {
        // At most four calls to frames, each returning true once done holds. The loop ends early
        // on success, and done is read again so the caller can assert on the result.
        for (int i = 0; i < 4 && !play.frames(done); i++) {
        }
        return done.getAsBoolean();
    }

    /** Taps anywhere, as the steps that only show a message ask, until done holds. */
    private static void tapOn(BooleanSupplier done) throws Exception {
        // At most 50 taps, 5 frames apart, so up to 250 frames before the assertion fails.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            // The same origin that the hero's tap below adds the scaled map offset to.
            play.tap(768, 1365);
            play.frames(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The README's start, by taps at the printed centres and the points the tutorials point at. */
    @Test
    public void aNewPlayerPlaysTutorialsTwoToFourAndClearsAPowerCell() throws Exception {
        play = Play.start();
        // the story, then its Skip
        play.frames(40);
        play.tap("Skip");

        // Tutorial 2: the scripted battle's scout screen; its hero (where TutorialState lets the
        // tap through; no button), then the weapon it offers.
        assertTrue(play.frames(() -> TutorialState.getStatus() == 1 && GameContext.audioPlayer.getState() == 16));
        play.tap("Start");
        assertTrue(play.frames(() -> TutorialState.getStatus() == 3));
        VillageScene map = VillageScene.instance;
        // Screen point = origin + (map offset + the troop's iso position) * scale. For example, an
        // offset of -100, an isoX of 300 and a scale of 2 give 768 + 200 * 2 = 1168.
        play.tap((int) (768 + (map.getOffsetX(false) + map.selectedTroop.getIsoX()) * map.getScale()),
                (int) (1365 + (map.getOffsetY(false) + map.selectedTroop.getIsoY()) * map.getScale()));
        assertTrue(play.frames(() -> TutorialState.getStatus() == 6));
        play.tap("lockMissile");
        // No frames run here: the step has already advanced when the tap returns.
        assertEquals(7, TutorialState.getStatus());

        // Tutorial 3 once the battle is over (its recording kept, though no search named its map):
        // the name, the buildings button, the defence tile.
        assertTrue(until(() -> TutorialManager.getStatus() == 1));
        assertNotNull(PlayerInfo.sharedLabel);
        tapOn(() -> TutorialManager.getStatus() == 4);
        play.tap("Randomize");
        play.tap("Enter_Name_OK");
        // The field's text only matches the stored name once it has passed through sanitizeName.
        String name = UserInfoEntity.sanitizeName(TutorialManager.nameField.editor.getText());
        assertTrue(name.length() > 0);
        assertEquals(name, GameContext.attackerView.userInfo.name);
        tapOn(() -> TutorialManager.getStatus() == 10);
        assertTrue(play.frames(() -> TutorialManager.getStatus() == 11));
        play.tap("buildings");
        play.tap("Defense1");
        play.frames(20);
        play.tap("region 71");
        BaseEntity base = GameContext.attackerView.villageData;
        // The tile just placed is expected to be the last entry in buildings.
        BuildingEntity turret = base.buildings.get(base.buildings.size() - 1);
        assertEquals(290000, turret.buildingType);
        // Finish now is free here.
        ResourceEntity resources = GameContext.attackerView.resourceData;
        // Read before the finish, so equal gems afterwards show that it cost nothing.
        int gems = resources.getGems();
        VillageScreensTest.action(play, turret, 5);
        assertFalse(base.isConstructing(turret.instanceId));
        assertEquals(gems, resources.getGems());
        assertTrue(play.frames(() -> TutorialManager.getStatus() == 16));
        tapOn(() -> TutorialFlow.getStatus() == 1);

        // Tutorial 4: its battle ends by itself; then train, finish the training, find a match.
        assertTrue(until(() -> TutorialFlow.getStatus() == 3));
        tapOn(() -> TutorialFlow.getStatus() == 9);
        play.tap("1");
        play.tap("0-0");
        play.tap("Finish0");
        tapOn(() -> TutorialFlow.getStatus() == 13);
        play.tap("2");
        assertTrue(play.frames(() -> TutorialFlow.getStatus() == 16));
        play.tap("FindMatch_-_Search");
        assertTrue(play.frames(() -> TutorialFlow.getStatus() == 18));
        play.tap("attack");
        assertTrue(play.frames(() -> TutorialFlow.getStatus() == 20));
        play.tap("region 41");
        // The first PvP battle ends and reaches the result screen, then home.
        assertTrue(until(() -> GameContext.audioPlayer.getState() == 14));
        play.tap("home");
        assertTrue(play.frames(() -> TutorialFlow.getStatus() == 22));
        tapOn(() -> TutorialFlow.tutorialDone == 1);
        assertEquals(0, VillageScene.gameState.getState());
        assertEquals(0, GameContext.audioPlayer.getState());

        // The shop's first gold mine: on a free cell, not the turret's, for its water and a builder.
        play.frames(30);
        int water = resources.getElixir();
        VillageScreensTest.place(play, "0", "Economy2");
        BuildingEntity mine = VillageScreensTest.last(36);
        assertTrue(base.isConstructing(mine.instanceId));
        assertEquals(water - 150, resources.getElixir());

        // A power cell: the map dragged up (the cell's actions would lie under the tab bar), the
        // cell tapped, its remove action, the confirmation.
        play.frames(30);
        // A drag of 600 pixels upward.
        play.drag(768, 1900, 768, 1300);
        BuildingEntity cell = VillageScreensTest.last(6000);
        water = resources.getElixir();
        VillageScreensTest.action(play, cell, 16);
        play.tap("remove");
        assertNull(base.findBuilding(cell.instanceId));
        assertEquals(water - 100, resources.getElixir());
        // the mine is there after a reload
        RenameTest.signIn(play, "Guest");
        assertEquals(mine.posX, VillageScreensTest.last(36).posX);
        assertEquals(mine.posY, VillageScreensTest.last(36).posY);
        play.server.stop();
    }
}
