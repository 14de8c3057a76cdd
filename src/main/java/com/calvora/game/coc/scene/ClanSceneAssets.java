/*
 * Loads the clan screens' layout tables and textures in one static call, keeping some in its own
 * fields and writing others straight into static fields of AchievementScene and
 * ChooseLocationScene.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Image;
import com.calvora.gesture.ResourceLoader;

public class ClanSceneAssets {

    private static Image clanTabFrame;
    public static Image clanListFrame;
    private static short[][] sceneClanNotJoined;
    private static short[][] sceneClanLocked;
    private static short[][] sceneClanCreate;
    private static short[][] sceneClanList;
    private static Image chatButtonFrame;
    public static int clanSlotCount;

    /**
     * Every resource comes from the shared ResourceLoader: .ung files load as frame tables through
     * loadTiles and .uif files as images through loadTileMap, matching the types of the fields
     * they fill.
     */
    public static void load() {
        ResourceLoader loader = ResourceLoader.getInstance();
        //scene_clan
        sceneClanLocked = loader.loadTiles("scene_clan_locked.ung");
        sceneClanNotJoined = loader.loadTiles("scene_clan_not_joined.ung");
        clanTabFrame = loader.loadTileMap("clan_tab.uif");
        sceneClanCreate = loader.loadTiles("scene_clan_create.ung");
        sceneClanList = loader.loadTiles("scene_clan_list.ung");
        chatButtonFrame = loader.loadTileMap("chat_button.uif");

        //badges
        AchievementScene.layoutTable = loader.loadTiles("scene_clan_badge.ung");
        AchievementScene.badgeTexture = loader.loadTileMap("clan_badges.uif");
        AchievementScene.badgeFrameTexture = loader.loadTileMap("clan_badge_button.uif");

        //location
        ChooseLocationScene.layoutOffsets = loader.loadTiles("scene_clan_location.ung");
        ChooseLocationScene.image = loader.loadTileMap("location_button.uif");

        clanListFrame = loader.loadTileMap("clan_list_frame.uif");
    }
}
