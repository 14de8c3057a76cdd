package com.calvora.game.coc.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvora.android.Play;
import com.calvora.audio.SoundEffects;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.gae.cmd.BaseEntity;
import com.calvora.game.coc.gae.cmd.BuildingEntity;
import com.calvora.game.coc.gae.formula.CostTable;
import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.tutorial.TutorialManager;
import com.calvora.game.coc.unit.BattleUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The village's own screens, from a new guest's village by taps at the centres that Play prints:
 * the building info and upgrade screens, the shop, the settings. The game boots once for them all.
 */
@RunWith(RobolectricTestRunner.class)
public class VillageScreensTest {
    /**
     * These are families (type / 10000), not full types, as last() expects.
     */
    private static final int GOLD_MINE = 36, WATER_PUMP = 38, HQ = 42;
    private static Play play;

    /** One boot for all: a second start in the same process would not show a first run. */
    @Test
    public void theVillageScreensWorkByTapsAtTheirPrintedCentres() throws Exception {
        play = Play.village();
        // the camera's opening zoom settles
        play.frames(200);
        infoPanelClosesAndKeepsTapsFromTheMap();
        // each screen closed fades out before the next is opened
        play.frames(20);
        shopPlacesAGoldMineAndAWaterPumpAndTheBuilderTileHires();
        play.frames(20);
        upgradeScreenUpgradesForGemsAndForResources();
        play.frames(20);
        settingsToggleTheSoundRenameAndShowTheCredits();
        play.frames(20);
        eachTutorialRectangleHoldsItsControl();
        play.server.stop();
    }

    private static int scene() {
        // The screen state that the asserts below compare.
        return GameContext.audioPlayer.getState();
    }

    /** The last building of this family (type / 10000) in the village. */
    public static BuildingEntity last(int family) {
        BuildingEntity found = null;
        for (BuildingEntity building : GameContext.attackerView.villageData.buildings) {
            // Keeps overwriting, so the last match in list order wins; null if the family has
            // none.
            found = building.buildingType / 10000 == family ? building : found;
        }
        return found;
    }

    /** Taps the building where it stands (unless it is selected), then its action button with this id. */
    public static void action(Play play, BuildingEntity building, int button) throws Exception {
        VillageScene village = GameContext.attackerView;
        for (int i = 0; i < village.getBuildingCount(); i++) {
            BattleUnit unit = village.getBuilding(i);
            int x = village.isoToPixelX(unit.getColumn(), unit.getRow()), y = village.isoToPixelY(unit.getColumn(), unit.getRow());
            // Probes downward in 10 px steps, up to 300 px, for a pixel that hits this building,
            // stopping once it is selected. Other buildings are skipped, since the id check fails.
            for (int dy = 0; unit.getUnitId() == building.instanceId && selected() != unit && dy < 300; dy += 10) {
                if (village.getBuildingAtCell(x, y + dy) == unit) {
                    play.tap(x, y + dy);
                    play.frames(2);
                }
            }
        }
        // Fails here if no probe selected the building.
        assertEquals(building.instanceId, selected().getUnitId());
        play.tap(region(button));
        play.frames(20);
    }

    /** The touch region of the selected building's action button with this id. */
    public static String region(int button) {
        for (int k = 0; k < selected().getButtonCount(); k++) {
            if (selected().getButtonId(k) == button) {
                // Action buttons take regions by slot, from 80 up, not by id: the button in slot 1
                // is "region 81".
                return "region " + (80 + k);
            }
        }
        throw new AssertionError("no action " + button + " on " + selected().getTypeId());
    }

    private static GameConstants selected() {
        return GameContext.getInstance().selectedBuilding;
    }

    /** The shop's tab and tile of these names, then the ✓ that places the building. */
    public static void place(Play play, String tab, String tile) throws Exception {
        play.tap("buildings");
        play.frames(20);
        play.tap(tab);
        play.tap(tile);
        // the shop fades out
        play.frames(15);
        play.tap("region 71");
        play.frames(5);
    }

    /** place(), then finish it now with gems. */
    private static BuildingEntity build(String tab, String tile) throws Exception {
        // The new building is appended, so it sits at index count.
        int count = GameContext.attackerView.villageData.buildings.size();
        place(play, tab, tile);
        assertEquals(count + 1, GameContext.attackerView.villageData.buildings.size());
        BuildingEntity built = GameContext.attackerView.villageData.buildings.get(count);
        assertTrue(GameContext.attackerView.villageData.isConstructing(built.instanceId));
        action(play, built, 5);
        play.tap("spend_gems");
        // Checked right after the tap: finishing for gems takes no frames.
        assertFalse(GameContext.attackerView.villageData.isConstructing(built.instanceId));
        play.frames(15);
        return built;
    }

    private static void infoPanelClosesAndKeepsTapsFromTheMap() throws Exception {
        action(play, last(HQ), 0);
        assertEquals(1, scene());
        // the HQ's upgrade action lies behind the panel now, so it is not listed; a tap at its centre
        AccountState game = GameContext.gameContext;
        // The region comes from the button list, since the panel keeps it from being listed.
        String upgrade = region(3);
        int id = Integer.parseInt(upgrade.substring("region ".length()));
        assertNull(play.button(upgrade));
        // A tap at the hidden button's centre; the screen stays on 1, so the panel takes it.
        play.tap(game.getRegionCenterX(id), game.getRegionCenterY(id));
        assertEquals(1, scene());
        play.tap("Close");
        assertEquals(0, scene());
    }

    private static void shopPlacesAGoldMineAndAWaterPumpAndTheBuilderTileHires() throws Exception {
        assertEquals(360000, build("0", "Economy2").buildingType);
        assertEquals(380000, build("0", "Economy0").buildingType);

        // A new guest's gems don't pay a second builder; the achievements it has reached pay the rest.
        play.tap("2");
        play.tap("achievement");
        for (String claim : new String[] {"Claim0", "Claim3", "Claim6", "Claim21"}) {
            play.tap(claim);
        }
        play.tap("close");
        play.tap("0");
        BaseEntity base = GameContext.attackerView.villageData;
        int builders = base.countAvailableBuilders(), gems = GameContext.attackerView.resourceData.getGems();
        play.tap("buildings");
        play.frames(20);
        play.tap("2");
        // Support5 is off the first view. The drag scrolls the tab 600 px to the left.
        play.drag(1300, 2200, 700, 2200);
        play.tap("Support5");
        play.frames(5);
        assertEquals(builders + 1, base.countAvailableBuilders());
        // The price is read with the builder count before hiring.
        assertEquals(gems - CostTable.builderCost(builders), GameContext.attackerView.resourceData.getGems());
    }

    private static void upgradeScreenUpgradesForGemsAndForResources() throws Exception {
        BuildingEntity mine = last(GOLD_MINE);
        int gems = GameContext.attackerView.resourceData.getGems();
        action(play, mine, 3);
        assertEquals(6, scene());
        play.tap("instant");
        // The instant upgrade is done at once: the type steps up by one level.
        assertEquals(360001, mine.buildingType);
        assertTrue(GameContext.attackerView.resourceData.getGems() < gems);

        BuildingEntity pump = last(WATER_PUMP);
        int gold = GameContext.attackerView.resourceData.getGold();
        action(play, pump, 3);
        play.tap("upgrade");
        // A resource upgrade closes the screen and leaves the builder working.
        assertEquals(0, scene());
        assertTrue(GameContext.attackerView.villageData.isBuilderUpgrading(pump.instanceId));
        assertTrue(GameContext.attackerView.resourceData.getGold() < gold);
    }

    private static void settingsToggleTheSoundRenameAndShowTheCredits() throws Exception {
        int volume = SoundEffects.volume;
        play.tap("settings");
        play.frames(20);
        play.tap("SoundEffect");
        assertNotEquals(volume, SoundEffects.volume);

        play.tap("Rename");
        play.frames(20);
        assertEquals(40, scene());
        // the name is typed into the Android text field laid over the game's
        play.type("Newname");
        play.frames(10);
        play.tap("Enter_Name_OK");
        assertEquals(21, scene());
        assertEquals("Newname", ServerCommandHandler.getInstance().village.getUserInfo(true).name);

        play.frames(20);
        play.tap("Credits");
        assertEquals(37, scene());
        // Back returns from the credits to the main screen.
        play.back();
        assertEquals(0, scene());
    }

    /**
     * Where a tutorial lets a tap through only inside a rectangle, its control's centre is inside,
     * on a screen of the design's shape (anchor mode 1), a taller one (2) and a wider one (3): the
     * buildings button and the Train tab, which TutorialsTest taps on the design's shape.
     */
    private static void eachTutorialRectangleHoldsItsControl() throws Exception {
        // Mode 1 comes last, so the renderer is left on the design's shape.
        for (int mode : new int[] {3, 2, 1}) {
            Renderer.getInstance().setAnchorMode(mode);
            // the main screen lays itself out again, as when it starts
            GameContext.sceneManager.main.start();
            VillageScene.tutorialManagerActive = true;
            TutorialManager.changeStatus(11);
            int[] at = play.button("buildings");
            // False means the tap is let through: the control's centre lies inside the rectangle.
            assertFalse(TutorialManager.handleClick(false, at[0], at[1]));
            // Only one tutorial is active at a time, and both are off when the loop ends.
            VillageScene.tutorialManagerActive = false;
            VillageScene.tutorialFlowActive = true;
            TutorialFlow.setStatusAndReport(9);
            at = play.button("1");
            assertFalse(TutorialFlow.handleTouch(false, at[0], at[1]));
            VillageScene.tutorialFlowActive = false;
        }
    }
}
