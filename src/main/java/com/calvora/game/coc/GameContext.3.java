package com.calvora.game.coc;

import com.calvora.engine.graphics.Effect;
import com.calvora.engine.graphics.TileMap;
import com.calvora.gesture.Device;
import com.calvora.gesture.ResourceLoader;
import com.calvora.game.GameBase;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.entity.building.LabAssets;
import com.calvora.game.coc.entity.building.ParkingAssets;
import com.calvora.game.coc.b.a.effect.Burst;
import com.calvora.game.coc.b.a.effect.Flash;
import com.calvora.game.coc.b.a.effect.Fountain;
import com.calvora.game.coc.b.a.effect.Spray;
import com.calvora.game.coc.entity.halo.Halo;
import com.calvora.game.coc.entity.particle.Spark;
import com.calvora.game.coc.entity.particle.Sparkle;
import com.calvora.game.coc.projectile.ArcherArrow;
import com.calvora.game.coc.combat.ai.behavior.Crawler;
import com.calvora.game.coc.combat.ai.behavior.Dasher;
import com.calvora.game.coc.combat.ai.behavior.Lurker;
import com.calvora.game.coc.combat.ai.behavior.Runner;
import com.calvora.game.coc.combat.ai.behavior.Seeker;
import com.calvora.game.coc.combat.ai.behavior.Spinner;
import com.calvora.game.coc.combat.ai.behavior.Sprinter;
import com.calvora.game.coc.combat.ai.behavior.Stalker;
import com.calvora.game.coc.combat.ai.behavior.Wanderer;
import com.calvora.game.coc.gae.cmd.FighterEntity;
import com.calvora.game.coc.gae.cmd.VillageResult;
import com.calvora.game.coc.gae.cmd.VillageService;
import com.calvora.game.coc.packet.ReplayHeader;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.tutorial.TutorialManager;
import com.calvora.game.coc.tutorial.TutorialState;
import com.calvora.game.coc.ui.BattleCardBar;
import com.calvora.game.coc.scene.OpponentState;
import com.calvora.gl.DrawCommand;
import com.calvora.audio.MusicPlayer;

import java.util.ArrayList;

/**
 * Holds the asset slots shared across the game and the two village scenes used for battle. init
 * loads the assets in stages and runBattleSimulation rebuilds the defending scene for each attack.
 */
public final class GameContext extends GameBase implements GameCallback {
    public static TileMap fighterLevelIcon;
    public static TileMap collectDialog;
    public static int attackFlag;
    public static DrawCommand[] baseTextures;
    public static TileMap effectSpriteA;
    public static TileMap effectSpriteB;
    /**
     * pendingEffects and activeEffects are both emptied at the end of every runBattleSimulation
     * call.
     */
    public static ArrayList<Effect> pendingEffects = new ArrayList<>();
    public static ArrayList<Effect> activeEffects = new ArrayList<>();
    /**
     * attackerView supplies the attacker's level and user info for every attack, and its village
     * data is reused as the defender in the fallback branch.
     */
    public static VillageScene attackerView = new VillageScene();
    public static VillageScene attackView = new VillageScene();
    public String clanName;
    public BattleCardBar battleMap;
    private short[][] groundGreenTiles;
    private short[][] groundRedTiles;
    private MusicPlayer combatAsset;
    private MusicPlayer attackSound;
    private TileMap buildingTexture;
    private TileMap animationFrames;
    private PlayerStats playerStats = PlayerStats.getInstance();
    private ResourceHud effectManager = ResourceHud.getInstance();
    private ResourceLoader resourceLoader = ResourceLoader.getInstance();
    private TutorialState gameTimer = new TutorialState();
    private GameSettings cameraController = GameSettings.getInstance();

    /**
     * Fills static sprite slots owned by other classes, so it must run before any of them draw.
     * The looped arrays keep their existing length and use file numbers starting at 0. For
     * example, a Fountain.sprites of length 2 loads bb_gold_mine0.uif and bb_gold_mine1.uif.
     */
    public void loadBuildingAssets() {
        GameConstants.upgradeSprite = resourceLoader.loadTileMap("barrier.uif");
        collectDialog = resourceLoader.loadTileMap("collect_dialog.uif");
        GameConstants.glowSprite = resourceLoader.loadTileMap("shield.uif");
        VillageScene.tileMapA = resourceLoader.loadTiles("background_player0.ung");
        VillageScene.tileMapB = resourceLoader.loadTiles("background_player1.ung");
        VillageScene.timerClock = resourceLoader.loadTileMap("range.uif");
        groundGreenTiles = resourceLoader.loadTiles("ground_green_unit.ung");
        groundRedTiles = resourceLoader.loadTiles("ground_red_unit.ung");
        BattleUnit.spriteTableD = resourceLoader.loadTiles("ground_unit2_grass.ung");
        BattleUnit.spriteTableC = resourceLoader.loadTiles("ground_unit3_grass.ung");
        BattleUnit.spriteTableB = resourceLoader.loadTiles("ground_unit4_grass.ung");
        BattleUnit.spriteTableA = resourceLoader.loadTiles("ground_unit5_grass.ung");
        GameConstants.fireSprite = resourceLoader.loadTileMap("broken_base.uif");
        GameConstants.debrisSprite = resourceLoader.loadTileMap("debris.uif");
        GameConstants.smokeEmitter.set(0, resourceLoader.loadTiles("upgrade_icon1.ung"));
        GameConstants.smokeEmitter.set(1, resourceLoader.loadTiles("upgrade_icon2.ung"));
        for (int i = 0; i < Fountain.sprites.length; i++) {
            Fountain.sprites[i] = resourceLoader.loadTileMap("bb_gold_mine" + i + ".uif");
        }
        TileMap goldPopup = resourceLoader.loadTileMap("gold_popup.uif");
        effectSpriteA = goldPopup;
        for (int i = 0; i < Burst.sprites.length; i++) {
            Burst.sprites[i] = resourceLoader.loadTileMap("bb_gold_storage" + i + ".uif");
        }
        Burst.frameSprite = resourceLoader.loadTileMap("bb_gold_storage_coin.uif");
        for (int i = 0; i < Spray.sprites.length; i++) {
            Spray.sprites[i] = resourceLoader.loadTileMap("water_collecter" + i + ".uif");
        }
        effectSpriteB = resourceLoader.loadTileMap("fuel_popup.uif");
        for (int i = 0; i < Flash.sprites.length; i++) {
            Flash.sprites[i] = resourceLoader.loadTileMap("water_storage" + i + ".uif");
        }
        LabAssets.lab = resourceLoader.loadTileMap("lab.uif");
        ParkingAssets.parkingApron = resourceLoader.loadTileMap("parking_apron.uif");
        ParkingAssets.parkingApronCaptain = resourceLoader.loadTileMap("parking_apron_captain.uif");
        ParkingAssets.parkingFighters = resourceLoader.loadTileMap("parking_fighters.uif");
    }

    /**
     * The defender village comes from the first matching source: tutorial2.map bytes, then
     * tutorial4.map bytes, then VillageService, and otherwise a copy of attackerView's data. Both
     * map byte arrays are filled in init, so init must have finished first.
     */
    public void runBattleSimulation() {
        VillageResult result = new VillageResult();
        if (TutorialState.getStatus() == 1) {
            attackView = new VillageScene();
            attackView.loadMap(gameTimer.dataBytes);
        } else if (TutorialFlow.getStatus() == 17) {
            attackView = new VillageScene();
            attackView.loadMap(TutorialFlow.pendingData);
        } else if (!VillageScene.soundOn && attackFlag <= 0) {
            // Mode 2 loads the village named in the replay header. Any other mode loads by
            // clanName at the attacker's level.
            if (attackView.attackState.getMode() == 2) {
                ReplayHeader header = attackView.attackState.getReplayHeader();
                VillageService.getInstance().loadVillage(false, result, header.getMapName(), header.getMapLevel(), 0, true);
                playerStats.addCount(header.getMapSize());
            } else {
                VillageService.getInstance().loadVillage(false, result, clanName, attackerView.villageData.getLevel(), 0, false);
            }
            attackView.villageData = result.getVillageData();
            attackView.fighterData = result.getFighter();
            attackView.resourceData = result.getResources();
            attackView.userInfo = result.getUserInfo();
        } else {
            attackView = new VillageScene();
            attackView.villageData = attackerView.villageData;
            attackView.fighterData = attackerView.fighterData;
            attackView.resourceData = attackerView.resourceData;
            attackView.userInfo = attackerView.userInfo;
        }
        // Only the VillageService branch passes result to a loader. On every other path these two
        // fields come from the VillageResult constructed at the top of the method.
        attackView.attackParams = result.attackParams;
        attackView.attackResult = result.attackResult;
        attackView.setAsInstance();
        // Mode 2 applies the stored state and marks the battle as not live. Mode 0 sets up a new
        // attack from both players' info and marks it live. Any other mode leaves liveBattle
        // unchanged.
        if (attackView.attackState.getMode() == 2) {
            attackView.attackState.applyState();
            effectManager.liveBattle = false;
        } else if (attackView.attackState.getMode() == 0) {
            attackView.attackState.setupAttack(clanName, attackerView.villageData.getLevel(), playerStats.getCount(),
                    attackerView.userInfo.level, attackerView.userInfo.name, attackerView.userInfo.score,
                    attackView.userInfo.level, attackView.userInfo.name, attackView.userInfo.score);
            // Index i serves both as the fighter type and as the card slot, so battleMap must
            // answer for every index below getTypeCount(). Slots with a zero or negative count are
            // skipped.
            for (int i = 0; i < FighterEntity.getTypeCount(); i++) {
                if (battleMap.getCardCount(i) > 0) {
                    attackView.attackState.addFighter(i, battleMap.getCardType(i), battleMap.getCardCount(i));
                }
            }
            effectManager.liveBattle = true;
        }
        attackView.battle(false);
        // Mode 3 plays the recording back from the start.
        if (attackView.attackState.getMode() == 3) {
            attackView.attackState.rewind();
            attackView.attackState.startPlayback();
            // Fast-forward the recorded battle up to its last tick
            for (int i = 0; i < 3600; i++) {
                attackView.update(-1, 0.0F, 0.0F);
                if (VillageScene.getTick() == attackView.attackState.getLength() - 1) {
                    break;
                }
            }
        }
        // This runs after the fast-forward, so effects queued while skipping through a replay, or
        // left over from an earlier scene, are discarded along with the two counters.
        activeEffects.clear();
        pendingEffects.clear();
        cameraController.purpleCount = 0;
        cameraController.greenCount = 0;
    }

    /**
     * Each level array is filled to its current length, with file numbers starting at 1. For
     * example, a Dasher.sprites of length 3 loads captain_lv1.uif through captain_lv3.uif.
     */
    public void loadCardAssets() {
        for (int count = 0; count < Dasher.sprites.length; count++) {
            Dasher.sprites[count] = resourceLoader.loadTileMap("captain_lv"
                    + (count + 1) + ".uif");
        }
        Dasher.sprite = resourceLoader.loadTileMap("card_captain.uif");
        for (int count = 0; count < Wanderer.sprites.length; count++) {
            Wanderer.sprites[count] = resourceLoader.loadTileMap("shooter_lv"
                    + (count + 1) + ".uif");
        }
        Wanderer.sprite = resourceLoader.loadTileMap("card_shooter.uif");
        Wanderer.spriteAlt = resourceLoader
                .loadTileMap("card_shooter_arabic.uif");
        for (int count = 0; count < Sprinter.sprites.length; count++) {
            Sprinter.sprites[count] = resourceLoader
                    .loadTileMap("assault_lv" + (count + 1) + ".uif");
        }
        Sprinter.sprite = resourceLoader.loadTileMap("card_assault.uif");
        for (int count = 0; count < Stalker.sprites.length; count++) {
            Stalker.sprites[count] = resourceLoader
                    .loadTileMap("heavy_lv" + (count + 1) + ".uif");
        }
        Stalker.sprite = resourceLoader.loadTileMap("card_heavy.uif");
        for (int count = 0; count < Spinner.sprites.length; count++) {
            Spinner.sprites[count] = resourceLoader
                    .loadTileMap("drone_lv" + (count + 1) + ".uif");
        }
        Spinner.sprite = resourceLoader.loadTileMap("card_drone.uif");
        for (int count = 0; count < Runner.sprites.length; count++) {
            Runner.sprites[count] = resourceLoader
                    .loadTileMap("angel_lv"
                            + (count + 1) + ".uif");
        }
        Runner.sprite = resourceLoader.loadTileMap("card_angel.uif");
        Runner.spriteAlt = resourceLoader
                .loadTileMap("card_angel_arabic.uif");
        for (int count = 0; count < Seeker.sprites.length; count++) {
            Seeker.sprites[count] = resourceLoader.loadTileMap("bomber_lv" + (count + 1) + ".uif");
        }
        Seeker.sprite = resourceLoader.loadTileMap("card_breaker.uif");
        for (int count = 0; count < Crawler.sprites.length; count++) {
            Crawler.sprites[count] = resourceLoader.loadTileMap("assassin_lv" + (count + 1) + ".uif");
        }
        Crawler.sprite = resourceLoader.loadTileMap("card_assassin.uif");
        Crawler.spriteAlt = resourceLoader.loadTileMap("card_assassin_arabic.uif");
        for (int count = 0; count < Lurker.sprites.length; count++) {
            Lurker.sprites[count] = resourceLoader.loadTileMap("titan_lv" + (count + 1) + ".uif");
        }
        Lurker.sprite = resourceLoader.loadTileMap("card_titan.uif");
        ArcherArrow.arrowSprite = resourceLoader.loadTileMap("bullet.uif");
        Dasher.spriteNorth = resourceLoader.loadTileMap("weaponry_lock_missile.uif");
        Dasher.spriteSouth = resourceLoader.loadTileMap("weaponry_big_range_missile.uif");
        Dasher.spriteEast = resourceLoader.loadTileMap("weaponry_shock_bomb.uif");
        Dasher.spriteWest = resourceLoader.loadTileMap("weaponry_barrage.uif");
    }

    /**
     * Staged loader that the caller invokes repeatedly. A count of 1 begins the "LoadingGame"
     * batch, and a count of 0 or less does nothing. Each call with count > 1 while the loader
     * accepts requests issues the whole load list again. Only the state check at the end decides
     * whether loading starts, finishes or keeps waiting.
     */
    public boolean init(int count) {
        if (count == 1) {
            resourceLoader.begin("LoadingGame");
        } else if (count > 1) {
            if (resourceLoader.isAccepting()) {

                // The debug "z" goes only into the names of slots 0, 13 and 19.
                String layer = "";
                if (GameFlags.debugMode) {
                    layer = "z";
                }
                // Each slot either has its own branch and continues, or reaches the shared branch
                // at the bottom. Slots 14 and 19 are named without the speed prefix.
                for (int tex = 0; tex < 21; tex++) {
                    if (tex == 0) {
                        baseTextures[tex] = resourceLoader.loadTexture(getSpeedPrefix() + layer + tex + ".png", true);
                        continue;
                    }
                    if (tex == 8) {
                        baseTextures[tex] = resourceLoader.loadTexture(getSpeedPrefix() + "" + tex + ".png", true);
                        continue;
                    }
                    if (tex == 10) {
                        // Slots 10 and 12 load while any one of the three tutorial flags is still
                        // 0. Otherwise the slot keeps whatever it held before.
                        if (TutorialState.counter == 0 || TutorialManager.tutorialComplete == 0 || TutorialFlow.tutorialDone == 0) {
                            baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9a" + ".png");
                        }
                        continue;
                    }
                    if (tex == 11) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9b" + ".png");
                        continue;
                    }
                    if (tex == 12) {
                        if (TutorialState.counter == 0 || TutorialManager.tutorialComplete == 0 || TutorialFlow.tutorialDone == 0) {
                            baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9c" + ".png");
                        }
                        continue;
                    }
                    if (tex == 13) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + layer + "9d" + ".png");
                        continue;
                    }
                    if (tex == 14) {
                        baseTextures[tex] = resourceLoader.loadTextureWithDefaultTexture("9e" + ".png", false, true);
                        continue;
                    }
                    if (tex == 15) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9f" + ".png");
                        continue;
                    }
                    if (tex == 16) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9g" + ".png");
                        continue;
                    }
                    if (tex == 17) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9h" + ".png");
                        continue;
                    }
                    if (tex == 18) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9i" + ".png");
                        continue;
                    }
                    if (tex == 19) {
                        baseTextures[tex] = resourceLoader.loadTextureWithDefaultTexture(layer + "9j" + ".png", true, true);
                        continue;
                    }
                    if (tex == 20) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9k" + ".png");
                        continue;
                    }
                    if (tex == 21) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9l" + ".png");
                        continue;
                    }
                    // Only slots 1 to 7 and 9 reach this point. Slot 7 is named without the speed
                    // prefix, and the engine version picks the loader for it. The others are named
                    // prefix + index, for example getSpeedPrefix() + "3.png".
                    if (tex == 7) {
                        if (engine.getVersion() <= 2012) {
                            baseTextures[tex] = resourceLoader.loadImage(tex + ".png");
                        } else {
                            baseTextures[tex] = resourceLoader.loadTextureWithDefaultTexture(tex + ".png", false, true);
                        }
                    } else {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + tex + ".png");
                    }
                }
                loadCsvTables();
                combatAsset = resourceLoader.loadStream("combat" + Device.getSoundSuffix(), -1);
                attackSound = resourceLoader.loadStream(
                        "scout" + Device.getSoundSuffix(), -1);
                // runBattleSimulation reads this when TutorialState.getStatus() is 1, and it reads
                // TutorialFlow.pendingData below when TutorialFlow.getStatus() is 17.
                gameTimer.dataBytes = resourceLoader.loadBytes("tutorial2.map");
                TutorialState.classicSkipButton = resourceLoader.loadTileMap("tutorial_dialog.uif");
                TutorialState.tileGrid = resourceLoader.loadTiles("point.ung");
                TutorialState.skipButton = resourceLoader.loadTileMap("tutorial_skip_button.uif");
                TutorialState.tileGridAlt = resourceLoader.loadTiles("tutorial_black_bottom.ung");
                TutorialManager.cityTiles = resourceLoader.loadTiles("tutorial_black.ung");
                TutorialManager.bannerFrames = resourceLoader.loadTiles("arrow.ung");
                TutorialManager.scrollFrames = resourceLoader.loadTiles("helper.ung");
                TutorialManager.skipFrames = resourceLoader.loadTiles("helper_arabic.ung");
                TutorialManager.backgroundFrames = resourceLoader.loadTiles("tutorial_hq.ung");
                TutorialManager.buttonFrames = resourceLoader.loadTiles("text_field.ung");
                TutorialManager.sceneFrames = resourceLoader.loadTiles("scene_type_name.ung");
                TutorialManager.buttonImage = resourceLoader.loadTileMap("button_done.uif");
                TutorialFlow.panels[0] = resourceLoader.loadTileMap("tutorial_characters.uif");
                TutorialFlow.panels[1] = resourceLoader.loadTileMap("tutorial_characters_arabic.uif");
                TutorialFlow.pendingData = resourceLoader.loadBytes("tutorial4.map");
                loadImages();
                loadBuildingAssets();
                GameConstants.shadowSprite = resourceLoader.loadTileMap("target.uif");
                buildingTexture = resourceLoader.loadTileMap("circle.uif");
                animationFrames = resourceLoader.loadTileMap("deploy_effect.uif");
                loadCardAssets();
                loadEffectAssets();
                Halo.haloTexture = resourceLoader.loadTileMap("black_smoke.uif");
                GameConstants.timerSprite = resourceLoader.loadTileMap("build_complete.uif");
                BattleUnit.spriteSetA = resourceLoader.loadTileMap("building_explode.uif");
                Spark.sparkTexture = resourceLoader.loadTileMap("particles.uif");
                BattleUnit.spriteSetB = resourceLoader.loadTileMap("fighter_explode.uif");
                OpponentState.warpInSprite = resourceLoader.loadTileMap("warp_travel_in.uif");
                OpponentState.warpLightSprite = resourceLoader.loadTileMap("warp_travel_light.uif");
                OpponentState.warpOutSprite = resourceLoader.loadTileMap("warp_travel_out.uif");
                OpponentState.searchBackButtons[0] = resourceLoader.loadTileMap("button_search_back.uif");
                OpponentState.searchBackButtons[1] = resourceLoader.loadTileMap("button_search_back_arabic.uif");
                fighterLevelIcon = resourceLoader.loadTileMap("fighter_level_icon.uif");
                Sparkle.baseTexture = resourceLoader.loadTileMap("hit_spark_captain.uif");
                Sparkle.texture1 = resourceLoader.loadTileMap("hit_spark_shooter.uif");
                Sparkle.texture2 = resourceLoader.loadTileMap("hit_spark_assault.uif");
                Sparkle.texture3 = resourceLoader.loadTileMap("hit_spark_heavy.uif");
                Sparkle.texture4 = resourceLoader.loadTileMap("hit_spark_drone.uif");
                Sparkle.texture5 = resourceLoader.loadTileMap("hit_spark_medic.uif");
                Sparkle.texture6 = resourceLoader.loadTileMap("hit_spark_assassin.uif");
                Sparkle.blankTexture = resourceLoader.loadTileMap("hit_spark_titan.uif");
                Sparkle.noneTexture = resourceLoader.loadTileMap("hit_spark_captain_missile.uif");
                Sparkle.texture8 = resourceLoader.loadTileMap("hit_spark_captain_bomb.uif");
                // State 1 starts the queued loads and still returns false. Only state 4 stops
                // loading and reports completion. Any other state returns false so the caller
                // calls again.
                if (resourceLoader.getState() == 1) {
                    resourceLoader.startLoading();
                } else if (resourceLoader.getState() == 4) {
                    resourceLoader.stopLoading();
                    return true;
                }
            }
        }
        return false;
    }
}
