package com.calvora.game.coc;

import com.calvora.cache.SoundPlayer;
import com.calvora.batch.FrameSet;
import com.calvora.batch.Image;
import com.calvora.batch.Sprite;
import com.calvora.gesture.ResourceLoader;
import com.calvora.core.ui.Widget;
import com.calvora.game.GameBase;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.combat.ai.CombatUnit;
import com.calvora.game.coc.combat.ai.Giant;
import com.calvora.game.coc.combat.ai.Goblin;
import com.calvora.game.coc.combat.ai.WallBreaker;
import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.ui.BattleCardBar;
import com.calvora.game.coc.scene.AccountFlags;
import com.calvora.game.coc.scene.AddBuildingScene;
import com.calvora.game.coc.scene.AlertScreen;
import com.calvora.game.coc.scene.AttackHud;
import com.calvora.game.coc.scene.BaseScene;
import com.calvora.game.coc.scene.BuildingDetailScene;
import com.calvora.game.coc.scene.BuildingUpgradeScreen;
import com.calvora.game.coc.scene.CancelBuildDialog;
import com.calvora.game.coc.scene.ChatButton;
import com.calvora.game.coc.scene.DebugScene;
import com.calvora.game.coc.scene.FinishBuildingGemScene;
import com.calvora.game.coc.scene.GameStatusScreen;
import com.calvora.game.coc.scene.GemCostScene;
import com.calvora.game.coc.scene.LabScene;
import com.calvora.game.coc.scene.LanguageScene;
import com.calvora.game.coc.scene.MainScene;
import com.calvora.game.coc.scene.NewsScene;
import com.calvora.game.coc.scene.NotEnoughGemsScene;
import com.calvora.game.coc.scene.NotifyBadge;
import com.calvora.game.coc.scene.PilotInfoScene;
import com.calvora.game.coc.scene.RemoveObstacleScene;
import com.calvora.game.coc.scene.ResourceImages;
import com.calvora.game.coc.scene.SceneHighScores;
import com.calvora.game.coc.scene.SceneManager;
import com.calvora.game.coc.scene.SceneTrainTroops;
import com.calvora.game.coc.scene.ServerSettings;
import com.calvora.game.coc.scene.SettingsScene;
import com.calvora.game.coc.scene.TopInfoPanel;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;

/**
 * Holds the shared images, tile tables and sound players for the game and loads them. Many of them
 * are static, so loading writes directly into fields that other classes read.
 */
public final class GameContext extends GameBase implements GameCallback {
    public static Image imageGold;
    public static Image crystalButtonImage;
    public static Image fanImage;
    public static Image broadcastImage;
    public static Image imageTrophies;
    public static Image badConnectionImage;
    public static short[][] acceptButtonData;
    public static short[][] barFrameTexture;
    public static DrawCommand[] baseTextures;
    public static SceneManager audioPlayer;
    public static Sprite barRenderer;
    public static FrameSet frameBuffer;
    public boolean soundsRegistered;
    public short[][] removeButtonData;
    public short[][] circleData;
    public short[][] spotLightData;
    private float zoomScale;
    private Image overlayTexture;
    private Image troopIcon;
    private SoundPlayer angelFighterDeploySound = new SoundPlayer(3, 0, 3);
    private SoundPlayer angelHealingSound = new SoundPlayer(5, 0, 3);
    private SoundPlayer assassinAttackSound = new SoundPlayer(10, 0, 3);
    private SoundPlayer assassinFighterDeploySound = new SoundPlayer(3, 0, 3);
    private SoundPlayer assaultAttackSound = new SoundPlayer(10, 0, 3);
    private SoundPlayer assaultFighterDeploySound = new SoundPlayer(3, 0, 3);
    private SoundPlayer moveBadMoveSound = new SoundPlayer(1, 2, 3);
    private SoundPlayer weaponBarrageSound = new SoundPlayer(3, 1, 3);
    private SoundPlayer loseSound = new SoundPlayer(1, 2, 3);
    private SoundPlayer winSound = new SoundPlayer(1, 2, 3);
    private SoundPlayer bomberFighterDeploySound = new SoundPlayer(3, 0, 3);
    private SoundPlayer boomCannonSound = new SoundPlayer(3, 2, 3);
    private SoundPlayer buildingDestroyedSound = new SoundPlayer(5, 2, 3);
    private SoundPlayer buildingFinishedSound = new SoundPlayer(1, 2, 3);
    private SoundPlayer buildingConstructSound = new SoundPlayer(1, 2, 3);
    private SoundPlayer moveBuildPickupSound = new SoundPlayer(2, 2, 3);
    private SoundPlayer moveBuildPlacingSound = new SoundPlayer(1, 2, 3);
    private SoundPlayer cannonSound = new SoundPlayer(5, 1, 3);
    private SoundPlayer captainAttackSound = new SoundPlayer(5, 0, 3);
    private SoundPlayer captainFighterDeploySound = new SoundPlayer(1, 0, 3);
    private SoundPlayer diamondSpentSound = new SoundPlayer(3, 1, 3);
    private SoundPlayer droneAttackSound = new SoundPlayer(10, 0, 3);
    private SoundPlayer droneFighterDeploySound = new SoundPlayer(3, 0, 3);
    private SoundPlayer fuelCollectSound = new SoundPlayer(3, 2, 3);
    private SoundPlayer goldCollectSound = new SoundPlayer(3, 2, 3);
    private SoundPlayer headQuarterExplosionSound = new SoundPlayer(1, 2, 3);
    private SoundPlayer headQuarterAttackSound = new SoundPlayer(10, 2, 3);
    private SoundPlayer heavyAttackSound = new SoundPlayer(10, 0, 3);
    private SoundPlayer heavyFighterDeploySound = new SoundPlayer(3, 0, 3);
    private SoundPlayer machinegunAttackSound = new SoundPlayer(10, 0, 3);
    private SoundPlayer hitByMissileSound = new SoundPlayer(4, 0, 5);
    private SoundPlayer weaponMissileSound = new SoundPlayer(3, 1, 3);
    private SoundPlayer mmgMachinegunAttackSound = new SoundPlayer(10, 2, 3);
    private SoundPlayer mortarSound = new SoundPlayer(3, 1, 3);
    private SoundPlayer removePowerCellSound = new SoundPlayer(2, 3, 3);
    private SoundPlayer removeTreeSound = new SoundPlayer(2, 3, 3);
    private SoundPlayer researchFinishedSound = new SoundPlayer(1, 0, 3);
    private SoundPlayer researchSound = new SoundPlayer(1, 0, 3);
    private SoundPlayer rocketLauncherFireSound = new SoundPlayer(8, 2, 11);
    private SoundPlayer shockLauncherSound = new SoundPlayer(2, 3, 3);
    private SoundPlayer shooterAttackSound = new SoundPlayer(10, 0, 3);
    private SoundPlayer shooterFighterDeploySound = new SoundPlayer(3, 0, 3);
    private ResourceLoader resourceLoader = ResourceLoader.getInstance();

    /**
     * Loads every shared image and tile table into static fields of the scene, HUD and unit
     * classes. Several later lines copy a field set earlier in this method, so those pairs must
     * keep their order.
     */
    public void loadImages() {
        GameContext.badConnectionImage     = this.resourceLoader.loadTileMap("bad_connection.uif");
        this.overlayTexture     = this.resourceLoader.loadTileMap("restrict_region.uif");
        GameContext.imageGold         = this.resourceLoader.loadTileMap("play.uif");
        GameContext.broadcastImage      = this.resourceLoader.loadTileMap("broadcast.uif");
        GameContext.imageTrophies        = this.resourceLoader.loadTileMap("recording.uif");
        AttackHud.common    = this.resourceLoader.loadTileMap("stars.uif");
        ChatButton.endBattleButton.texture     = this.resourceLoader.loadTileMap("button_end_battle.uif");
        // Shares the texture loaded on the line above; it must stay after that load or it picks up
        // the previous value.
        AttackHud.retreatButton.texture    = ChatButton.endBattleButton.texture;
        GameConstants.scaffoldSprite = this.resourceLoader.loadTileMap("moving_arrow.uif");
        GameContext.fanImage = this.resourceLoader.loadTileMap("fan.uif");
        this.circleData = this.resourceLoader.loadTiles("circle.ung");
        GameContext.acceptButtonData = this.resourceLoader.loadTiles("button_accept.ung");
        GameContext.barFrameTexture = this.resourceLoader.loadTiles("button_cancel.ung");
        this.removeButtonData = this.resourceLoader.loadTiles("button_remove.ung");
        BattleUnit.onePixelTiles = this.resourceLoader.loadTiles("one_pixel.ung");
        this.spotLightData = this.resourceLoader.loadTiles("spot_light.ung");
        graphics.lineTexture = this.resourceLoader.loadTileMap("line.uif");
        graphics.lineHTexture = this.resourceLoader.loadTileMap("lineh.uif");
        // Copies the array reference held in baseTextures at this moment. If
        // GameContext.baseTextures is reassigned later, graphics keeps the old reference.
        graphics.baseTextures = GameContext.baseTextures;
        // Frames 0 to 3 fill the four slots created in the static block, in life_bar1 to life_bar4
        // order.
        GameContext.frameBuffer.setFrame(0, this.resourceLoader.loadTileMap("life_bar1.uif"));
        GameContext.frameBuffer.setFrame(1, this.resourceLoader.loadTileMap("life_bar2.uif"));
        GameContext.frameBuffer.setFrame(2, this.resourceLoader.loadTileMap("life_bar3.uif"));
        GameContext.frameBuffer.setFrame(3, this.resourceLoader.loadTileMap("life_bar4.uif"));
        // healthBar shares this same FrameSet instance, so it sees the frames set just above.
        BattleUnit.healthBar.frames = GameContext.frameBuffer;
        GameContext.barRenderer.sprite = this.resourceLoader.loadTileMap("resource_bar.uif");
        TopInfoPanel.gemIcon = this.resourceLoader.loadTileMap("award_bar.uif");
        TopInfoPanel.countIcon = this.resourceLoader.loadTileMap("lv_circle.uif");
        TopInfoPanel.nameIcon = this.resourceLoader.loadTileMap("player_name_frame.uif");
        TopInfoPanel.buyGemButton.texture = this.resourceLoader.loadTileMap("gem_plus.uif");
        BattleCardBar.cardTexture = this.resourceLoader.loadTileMap("cards.uif");
        GameConstants.dustSprite = this.resourceLoader.loadTileMap("button_content.uif");
        TimeFormatter.labelFont = this.resourceLoader.loadTileMap("clock.uif");
        TimeFormatter.valueFont = this.resourceLoader.loadTileMap("instant.uif");
        ResourceHud.images[0] = this.resourceLoader.loadTileMap("currency_gold.uif");
        ResourceHud.images[1] = this.resourceLoader.loadTileMap("currency_water.uif");
        ResourceHud.images[2] = this.resourceLoader.loadTileMap("currency_gem.uif");
        ResourceHud.images[3] = this.resourceLoader.loadTileMap("currency_energy.uif");
        ResourceHud.images[4] = this.resourceLoader.loadTileMap("currency_exp.uif");
        ResourceHud.images[5] = this.resourceLoader.loadTileMap("currency_trophy.uif");
        ResourceHud.fallbackImage = this.resourceLoader.loadTileMap("currency_energy_grey.uif");
        GameContext.crystalButtonImage = this.resourceLoader.loadTileMap("crystal_button_in_battle.uif");
        BaseScene.fullBlackLayout = this.resourceLoader.loadTiles("scene_black100.ung");
        BaseScene.halfBlackLayout = this.resourceLoader.loadTiles("scene_black50.ung");
        BaseScene.quarterBlackLayout = this.resourceLoader.loadTiles("scene_black25.ung");
        BaseScene.fullWhiteLayout = this.resourceLoader.loadTiles("scene_white100.ung");
        BaseScene.iconSprites = this.resourceLoader.loadTileMap("button_back.uif");
        BaseScene.sprites = this.resourceLoader.loadTileMap("button_close.uif");
        BaseScene.buttonSprites = this.resourceLoader.loadTileMap("button_blue.uif");
        BaseScene.spriteSheet = this.resourceLoader.loadTileMap("button_green.uif");
        SceneHighScores.load();
        MainScene.load();
        MainScene.layout = this.resourceLoader.loadTiles("scene_main_5tabs.ung");
        // The iPhone X check runs once, here, and picks which panel layout is loaded for the rest
        // of the session.
        MainScene.homeLayout = this.resourceLoader.loadTiles(graphics.isIphoneX() ? "scene_main_black_panel_iphonex.ung" : "scene_main_black_panel.ung");
        MainScene.homeButtonSkin = this.resourceLoader.loadTileMap("button_1home.uif");
        MainScene.clanLayout = this.resourceLoader.loadTiles("button_spark.ung");
        NotifyBadge.badgeTexture = this.resourceLoader.loadTileMap("red_notify.uif");
        MainScene.trainButtonSkin = this.resourceLoader.loadTileMap("button_2troops.uif");
        MainScene.pvpButtonSkin = this.resourceLoader.loadTileMap("button_3attack.uif");
        MainScene.clanButtonSkin = this.resourceLoader.loadTileMap("button_4rank.uif");
        MainScene.storeButtonSkin = this.resourceLoader.loadTileMap("button_5gem_box.uif");
        MainScene.trainLayout = this.resourceLoader.loadTiles("scene_main_tab1_troops.ung");
        MainScene.pvpLayout = this.resourceLoader.loadTiles("scene_main_tab2_find_a_match.ung");
        MainScene.clanFrameSkin = this.resourceLoader.loadTileMap("clan_frame.uif");
        MainScene.clanIconSkin = this.resourceLoader.loadTileMap("clan_icon.uif");
        MainScene.troopFrameSkin = this.resourceLoader.loadTileMap("find_a_match_troop_frame.uif");
        MainScene.troopStatusSkin = this.resourceLoader.loadTileMap("troops_status_mark.uif");
        ResourceImages.layoutData = this.resourceLoader.loadTiles("scene_achievements.ung");
        ResourceImages.gameServicesImage = this.resourceLoader.loadTileMap("google_play_game_services_achievement.uif");
        ResourceImages.achievementImage = this.resourceLoader.loadTileMap("achievement_frame.uif");
        ResourceImages.badgeImage = this.resourceLoader.loadTileMap("achievement_bar.uif");
        ResourceImages.lockedImage = this.resourceLoader.loadTileMap("achievement_stars.uif");
        ResourceImages.sliderImage = this.resourceLoader.loadTileMap("claim_button.uif");
        ChatButton.layoutTiles = this.resourceLoader.loadTiles("scene_scout.ung");
        // AttackHud reuses the scout layout loaded on the line above, so the two stay in this
        // order.
        AttackHud.layoutTiles = ChatButton.layoutTiles;
        AttackHud.leftPanelFrame = this.resourceLoader.loadTiles("replay_return_back.ung");
        AttackHud.rightPanelFrame = this.resourceLoader.loadTiles("replay_back.ung");
        AttackHud.weaponSkin = this.resourceLoader.loadTileMap("button_weapon.uif");
        AttackHud.buttonSkin = this.resourceLoader.loadTileMap("button_replay.uif");
        AttackHud.lockMissileSkin = this.resourceLoader.loadTileMap("button_weapon_lock_missile.uif");
        AttackHud.shockBombSkin = this.resourceLoader.loadTileMap("button_weapon_shock_bomb.uif");
        AttackHud.barrageSkin = this.resourceLoader.loadTileMap("button_weapon_barrage.uif");
        ChatButton.load();
        // troopIcon is the same image as ResourceHud.images[5], the trophy currency image, which
        // must be loaded first.
        this.troopIcon = ResourceHud.images[5];
        DebugScene.anchors = this.resourceLoader.loadTiles("scene_dev_options.ung");
        BuildingDetailScene.layoutTable = this.resourceLoader.loadTiles("scene_info.ung");
        BuildingDetailScene.iconTexture = this.resourceLoader.loadTileMap("ability_icons.uif");
        BuildingDetailScene.backgroundTexture = this.resourceLoader.loadTileMap("builder_info.uif");
        PilotInfoScene.layoutTable = this.resourceLoader.loadTiles("scene_fighter_info.ung");
        PilotInfoScene.rowFrame = this.resourceLoader.loadTiles("ability_gray_bar.ung");
        PilotInfoScene.footerImage = this.resourceLoader.loadTiles("fighter_info_frame.ung");
        // Shares the ability icons loaded for BuildingDetailScene earlier in this method.
        PilotInfoScene.rowIcon = BuildingDetailScene.iconTexture;
        PilotInfoScene.pilotImages = this.resourceLoader.loadTileMap("fighter_info.uif");
        PilotInfoScene.pilotImagesHd = this.resourceLoader.loadTileMap("fighter_info_arabic.uif");
        SettingsScene.layoutOffsets = this.resourceLoader.loadTiles("scene_settings.ung");
        SettingsScene.uiTexture = this.resourceLoader.loadTileMap("button_setting_content.uif");
        SettingsScene.iconTexture = this.resourceLoader.loadTileMap("google_play_game_services.uif");
        AlertScreen.defaultLayout = this.resourceLoader.loadTiles("scene_battle_log.ung");
        AlertScreen.tabletLayout = this.resourceLoader.loadTiles("scene_battle_log_arabic.ung");
        LanguageScene.layout = this.resourceLoader.loadTiles("scene_languages.ung");
        SceneTrainTroops.load();
        LabScene.layout = this.resourceLoader.loadTiles("scene_lab.ung");
        LabScene.fighterFrame = this.resourceLoader.loadTileMap("lab_frame.uif");
        BuildingUpgradeScreen.layoutOffsets = this.resourceLoader.loadTiles("scene_upgrade_building.ung");
        BuildingUpgradeScreen.iconFrames = this.resourceLoader.loadTiles("unlock_building_frame.ung");
        GemCostScene.layoutOffsets = this.resourceLoader.loadTiles("scene_spend_gems_when_missing_resource.ung");
        FinishBuildingGemScene.layoutOffsets = this.resourceLoader.loadTiles("scene_spend_gems.ung");
        // RemoveObstacleScene reuses the spend gems layout from the line above, so both scenes
        // move together if that file changes.
        RemoveObstacleScene.positions = FinishBuildingGemScene.layoutOffsets;
        NotEnoughGemsScene.positions = this.resourceLoader.loadTiles("scene_not_enough_gems.ung");
        CancelBuildDialog.cancelLayout = this.resourceLoader.loadTiles("scene_stop_building.ung");
        CancelBuildDialog.buttonSkin = this.resourceLoader.loadTileMap("button_stop_cancel.uif");
        AddBuildingScene.buildingLayout = this.resourceLoader.loadTiles("scene_add_new_building_bottom.ung");
        AddBuildingScene.buildingLayoutMain = this.resourceLoader.loadTiles("scene_add_new_building_slider.ung");
        AddBuildingScene.buildingImageAlt = this.resourceLoader.loadTileMap("building_item.uif");
        AddBuildingScene.buildingImage = this.resourceLoader.loadTileMap("building_tabs.uif");
        NewsScene.positions = this.resourceLoader.loadTiles("scene_news.ung");
        NewsScene.newsPositions = this.resourceLoader.loadTiles("scene_news_slider.ung");
        NewsScene.backgroundImage = this.resourceLoader.loadTileMap("news_social_area.uif");
        NewsScene.newsImage = this.resourceLoader.loadTileMap("news_tab1.uif");
        NewsScene.tabImage = this.resourceLoader.loadTileMap("news_tab2.uif");
        NewsScene.panelImage = this.resourceLoader.loadTileMap("news_tab3.uif");
        ServerSettings.layoutOffsets = this.resourceLoader.loadTiles("scene_score.ung");
        ServerSettings.homeButtonImage = this.resourceLoader.loadTileMap("button_return.uif");
        ServerSettings.panelImage = this.resourceLoader.loadTileMap("victory_defeat.uif");
        ServerSettings.starImage = this.resourceLoader.loadTileMap("single_star.uif");
        ServerSettings.playAgainButtonImage = this.resourceLoader.loadTileMap("replay_button.uif");
        AccountFlags.googleSkin = this.resourceLoader.loadTileMap("google_sign_in_button.uif");
        AccountFlags.facebookSkin = this.resourceLoader.loadTileMap("facebook_sign_in_button.uif");
        final Image minusImage = this.resourceLoader.loadTileMap("button_minus.uif");
        final Image plusImage = this.resourceLoader.loadTileMap("button_plus.uif");
        // The minus image is passed first and the plus image second.
        GameContext.audioPlayer.devOptions.addButtons(minusImage, plusImage);
        CombatUnit.shadowTexture = this.resourceLoader.loadTileMap("shadow.uif");
        CombatUnit.selectionTexture = this.resourceLoader.loadTileMap("spark_captain.uif");
        WallBreaker.deadSprite = this.resourceLoader.loadTileMap("builder_spark.uif");
        WallBreaker.spinSprites = this.resourceLoader.loadTileMap("builder_moving.uif");
        // Loop counts come from the array lengths, with file suffixes starting at 0. For example,
        // a length of 3 loads builder_stop_angle_0.uif, builder_stop_angle_1.uif and
        // builder_stop_angle_2.uif.
        for (int i = 0; i < WallBreaker.idleSprites.length; ++i) {
            WallBreaker.idleSprites[i] = this.resourceLoader.loadTileMap("builder_stop_angle_" + i + ".uif");
        }
        for (int i = 0; i < WallBreaker.walkSprites.length; ++i) {
            WallBreaker.walkSprites[i] = this.resourceLoader.loadTileMap("builder_working_" + i + ".uif");
        }
        Goblin.idleSprite = this.resourceLoader.loadTileMap("passerby_idle.uif");
        for (int i = 0; i < Goblin.walkSprites.length; ++i) {
            // These names have no underscore before the index, for example passerby0.uif, unlike
            // the builder and female_staff files.
            Goblin.walkSprites[i] = this.resourceLoader.loadTileMap("passerby" + i + ".uif");
        }
        Giant.idleSprite = this.resourceLoader.loadTileMap("female_staff_idle.uif");
        for (int i = 0; i < Giant.walkSprites.length; ++i) {
            Giant.walkSprites[i] = this.resourceLoader.loadTileMap("female_staff_walk_" + i + ".uif");
        }
    }

    /**
     * Registers every named sound with its player, then marks the sounds as registered and resets
     * the language state.
     */
    public void loadSounds() {
        // lastSyncTime is taken before any sound is registered and nextSyncTime after the last
        // one, so the two times bracket the whole registration.
        AccountState.lastSyncTime = Clock.now();
        this.boomCannonSound.play("lr_boom_cannon");
        this.cannonSound.play("lr_cannon");
        this.headQuarterAttackSound.play("lr_head_quarter_attack");
        this.machinegunAttackSound.play("lr_machinegun_attack");
        this.mmgMachinegunAttackSound.play("lr_mmg_machinegun_attack");
        this.mortarSound.play("lr_mortar");
        this.rocketLauncherFireSound.play("lr_rocket_launcher_fire");
        this.stunSound.play("lr_stun");
        this.sniperAttackSound.play("lr_sniper_attack");
        this.superMortarSound.play("lr_super_mortar");
        this.shockLauncherSound.play("lr_shock_launcher");
        this.removePowerCellSound.play("lr_remove_power_cell");
        this.removeTreeSound.play("lr_remove_tree");
        this.hitByMissileSound.play("lr_hit_by_missile");
        Widget.clickSound.play("lr_button_click");
        this.warpInSound.play("lr_warp_in");
        this.warpOutSound.play("lr_warp_out");
        this.diamondSpentSound.play("lr_diamond_spent");
        this.moveBadMoveSound.play("lr_move_bad_move");
        this.moveBuildPickupSound.play("lr_move_build_pickup");
        this.moveBuildPlacingSound.play("lr_move_build_placing");
        this.fuelCollectSound.play("lr_fuel_collect");
        this.goldCollectSound.play("lr_gold_collect");
        this.buildingConstructSound.play("lr_building_construct");
        this.buildingFinishedSound.play("lr_building_finished");
        this.trainingFinishedSound.play("lr_training_finished");
        this.buildingDestroyedSound.play("lr_building_destroyed");
        this.headQuarterExplosionSound.play("lr_head_quarter_explosion");
        this.supportDamageAmpOffSound.play("lr_support_damage_amp_off");
        this.supportShieldOffSound.play("lr_support_shield_off");
        // The fixed counts must match the numbered sound names: these loops use suffixes 0 to 3,
        // giving lr_captain_death0 through lr_captain_death3, while the bomber hit loop below uses
        // 0 to 2.
        for (int i = 0; i < 4; ++i) {
            this.captainDeathSounds.play("lr_captain_death" + i);
        }
        this.researchSound.play("lr_research");
        this.researchFinishedSound.play("lr_research_finished");
        for (int i = 0; i < 4; ++i) {
            this.captainDeploySounds.play("lr_captain_deploy" + i);
        }
        this.captainAttackSound.play("lr_captain_attack");
        this.captainFighterDeploySound.play("lr_captain_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.shooterDeploySounds.play("lr_shooter_deploy" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.shooterDeathSounds.play("lr_shooter_death" + i);
        }
        this.shooterAttackSound.play("lr_shooter_attack");
        this.shooterFighterDeploySound.play("lr_shooter_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.assaultDeathSounds.play("lr_assault_death" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.assaultDeploySounds.play("lr_assault_deploy" + i);
        }
        this.assaultAttackSound.play("lr_assault_attack");
        this.assaultFighterDeploySound.play("lr_assault_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.heavyDeathSounds.play("lr_heavy_death" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.heavyDeploySound.play("lr_heavy_deploy" + i);
        }
        this.heavyAttackSound.play("lr_heavy_attack");
        this.heavyFighterDeploySound.play("lr_heavy_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.angelDeploySounds.play("lr_angel_deploy" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.angelDeathSounds.play("lr_angel_death" + i);
        }
        this.angelHealingSound.play("lr_angel_healing");
        this.angelFighterDeploySound.play("lr_angel_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.droneDeploySounds.play("lr_drone_deploy" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.droneDeathSounds.play("lr_drone_death" + i);
        }
        this.droneAttackSound.play("lr_drone_attack");
        this.droneFighterDeploySound.play("lr_drone_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.bomberDeathSounds.play("lr_bomber_death" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.bomberDeploySounds.play("lr_bomber_deploy" + i);
        }
        // Only three bomber hit variants, lr_bomber_hit0 to lr_bomber_hit2, unlike the four used
        // for deploy and death.
        for (int i = 0; i < 3; ++i) {
            this.bomberHitSounds.play("lr_bomber_hit" + i);
        }
        this.bomberFighterDeploySound.play("lr_bomber_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.assassinDeploySounds.play("lr_assassin_deploy" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.assassinDeathSounds.play("lr_assassin_death" + i);
        }
        this.assassinAttackSound.play("lr_assassin_attack");
        this.assassinFighterDeploySound.play("lr_assassin_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.titanDeploySounds.play("lr_titan_deploy" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.titanDeathSounds.play("lr_titan_death" + i);
        }
        this.titanAttackSound.play("lr_titan_attack");
        this.titanFighterDeploySound.play("lr_titan_fighter_deploy");
        this.fighterDestroyedSound.play("lr_fighter_destroyed");
        this.weaponBarrageSound.play("lr_weapon_barrage");
        this.weaponMissileSound.play("lr_weapon_missile");
        this.winSound.play("lr_win");
        this.loseSound.play("lr_lose");
        // Set only after every play call above has returned, so it does not turn true if loading
        // stops partway.
        this.soundsRegistered = true;
        // Runs after the flag is set, so it sees the sounds as registered.
        SettingsScene.resetLanguageState();
        AccountState.nextSyncTime = Clock.now();
    }

    /**
     * Resets every unit that carries flag 10060000 and targets the selected building. The building
     * count is read again on every pass, so the loop bound follows the current list size.
     */
    public void resetSpecialBuildings() {
        for (int i = 0; i < VillageScene.instance.getBuildingCount(); i++) {
            BattleUnit   building = VillageScene.instance.getBuilding(i);
            // The flag check has to pass before the cast, so only units carrying flag 10060000 are
            // treated as WallBreaker; the && stops getTarget from running on any other unit.
            // Targets are compared by reference with selectedBuilding, not by equal contents.
            if (building.hasFlag(10060000) && ((WallBreaker) building).getTarget() == selectedBuilding) {
                ((WallBreaker) building).reset();
            }
        }
    }

    @Override
    public void handleDrag(float scale, int offsetX, int offsetY) {
        // The null test comes first, so GameStatusScreen is never asked about its pressed state
        // while no village scene exists. Drags arrive only while that screen reports a press;
        // otherwise they are ignored.
        if (VillageScene.instance != null && GameStatusScreen.getInstance().isPressed()) {
            // The drag scale is relative to the current zoom. For example, zoomScale 2.0 with a
            // scale of 0.5 asks for a zoom of 1.0, and 1.0 with 1.1 asks for 1.1.
            this.setZoom(this.zoomScale * scale, offsetX, offsetY);
        }
    }

    static {
        // These three objects are created when the class loads, so they exist before loadImages
        // writes into barRenderer and frameBuffer and before it calls audioPlayer.devOptions.
        // Moving them into loadImages after those lines would fail with null references.
        GameContext.audioPlayer = new SceneManager();
        GameContext.barRenderer = new Sprite();
        // Four slots, because loadImages fills indices 0 to 3 with the life bar frames; a smaller
        // FrameSet would leave index 3 out of range.
        GameContext.frameBuffer = new FrameSet(4);
    }
}
