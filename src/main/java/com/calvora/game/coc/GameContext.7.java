package com.calvora.game.coc;

import com.calvora.curve.BezierCurve;
import com.calvora.core.ui.MessageBuffer;
import com.calvora.game.GameBase;
import com.calvora.game.coc.gae.cmd.CommandHandler;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.tutorial.TutorialManager;
import com.calvora.game.coc.tutorial.TutorialState;
import com.calvora.game.coc.ui.BattleCardBar;
import com.calvora.game.coc.scene.HomeMenuButtons;
import com.calvora.game.coc.scene.OpponentState;
import com.calvora.game.coc.scene.SceneManager;
import com.calvora.game.coc.scene.ServerSettings;
import com.calvora.game.coc.weapon.BaseWeapon;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;

public final class GameContext extends GameBase implements GameCallback {

    private ServerCommandHandler effectManager2 = ServerCommandHandler.getInstance();
    private MessageBuffer messageBox = MessageBuffer.getInstance();

    public float offsetX;
    public float offsetY;
    public float savedScale;
    public static int attackFlag = 0;
    public BattleCardBar battleMap;
    public static AccountState gameContext;
    public static SceneManager sceneManager = new SceneManager();
    public static VillageScene attackerView = new VillageScene();
    public static VillageScene attackView = new VillageScene();
    public static int serverId;
    public static long pendingTimeA;
    public static DrawCommand[] baseTextures;


    private boolean firstFrame = true;

    private int attackStartTime;
    private BezierCurve introPath = new BezierCurve();
    private int introStep;

    private BezierCurve dragTween = new BezierCurve();
    private int idleFrames;

    private int[] pressX = new int[10];
    private int[] pressY = new int[10];
    public static float lastTouchX;
    public static float lastTouchY;
    private int[] dragDistance = new int[10];

    private int draggingPointer;
    private int dragTargetId;
    private boolean wasDragging;
    private float savedScale2;
    private long lastScrollTime;
    private boolean hasTouch;

    private int activeSlot;
    private boolean inBattle;
    private boolean wasHeld;
    private boolean dragging;
    private boolean battleEnded;
    private boolean buildingsLoaded;
    private static int focusY;
    private static int focusX;

    public void endTouch(int pointerId, int touchX, int touchY, int x, int y, int z) {

        // Both last-touch coordinates go to about Integer.MIN_VALUE, a value no real touch
        // position reaches, so no touch is remembered after release.
        lastTouchX = -2.1474836E9F;
        lastTouchY = -2.1474836E9F;
        switch (VillageScene.gameState.getState()) {
            case 0:
                handleTap(x, y);
                break;
            case 2:
                handleTap(x, y);
                break;
            case 3:

                if (ConfigTables.getConfigValue(80) == 1 && (ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2)
                        && gameContext.hitTestRegion(x, y, 39)) {
                    // Only the pointer that owns activeSlot can deploy, and only if it moved less
                    // than 25, config 79 is off and the attack mode is not 3.
                    if (pointerId == activeSlot) {
                        if (isTroopBarReady() && (ConfigTables.getConfigValue(81) == 0
                                || !BaseWeapon.isWeaponId(battleMap.getCurrentCardType()))) {
                            if (ConfigTables.isConfigEnabled(79) == false && (dragDistance[pointerId] < 25)
                                    && attackView.attackState.getMode() != 3) {
                                deployTroops(x, y, true);
                            }
                        }
                        battleMap.selectCardAt(pointerId, x, y);
                    }
                }
                else if (ConfigTables.getConfigValue(80) == 2 && !gameContext.hitTestRegion(x, y, 39)
                        && (wasHeld == true)
                        && attackView.attackState.getMode() != 3) {
                    deployTroops(x, y, true);
                }
                break;
        }

        if (VillageScene.instance != null) {
            if ((touchY == 0) && (VillageScene.instance.getScale() > 2.0F)){
                int zoomPercent = (int)(VillageScene.instance.getScale() * 100.0F);
                // Eases an over-zoomed view back to 2.0x; at 3.0x zoomPercent is 300 and the
                // step-5 value is 200 + 100 / 100 = 201 in integer math.
                this.dragTween.setControls(0.0F, zoomPercent, 5.0F, (int)(200 + (zoomPercent - 200) * 1 / 100), 16.0F, 200, 40.0F, 200, 40);

                this.idleFrames = 0;
            }
        }

        // pointerId indexes arrays of length 10, so it must be 0 to 9.
        int pressIndex = pointerId;
        this.pressX[pressIndex] = -1;
        this.pressY[pressIndex] = -1;

        this.buildingsLoaded = false;
        this.inBattle = false;
        this.wasHeld = false;
        // Pointer-owned state is cleared only when this pointer held it, so other fingers keep
        // theirs.
        if (this.draggingPointer == pointerId) {
            this.draggingPointer = -1;
        }
        if (this.dragTargetId == pointerId) {
            this.dragTargetId = -1;
        }
        this.wasDragging = false;
        this.hasTouch = false;

        this.attackStartTime = Integer.MAX_VALUE;

        battleMap.onScrollFling(x, y);
    }

    @Override
    public void onStop() {
        sceneManager.rootPanel.init();
        HomeMenuButtons.instance.refresh();
    }

    public void backupFileNames() {
        // 方法描述：把当前有效资源的文件名交给引擎保存。

        int baseTextureCount = baseTextures.length;
        int validEntries = 0;

        // The first pass only counts valid entries so the array can be sized exactly; the second
        // pass fills it in the same order.
        for (int i = 0; i < baseTextureCount; i++) {
            if ((baseTextures[i] != null) && (!baseTextures[i].getFileName().equals(""))) {
                validEntries++;
            }
        }
        //申请保存文件名的数组
        String[] storedFileNames = new String[validEntries];

        int storageIndex = 0;
        for (int i = 0; i < baseTextureCount; i++) {
            //检查当前资源是否有效
            if ((baseTextures[i] == null) || (baseTextures[i].getFileName().equals(""))) {
                //无效，跳过本次循环
                continue;
            }
            //否则当前文件名有效，则存储到文件名字符串数组里
            storedFileNames[storageIndex] = baseTextures[i].getFileName();
            storageIndex++;
        }
        //将所有有效文件名交给引擎保存
        engine.saveFileNames("Android reload game", storedFileNames);
    }

    public void restoreFileNames() {
        // 方法描述：按保存的文件名和数据重新载入有效资源。
        String[] restoredFileNames = engine.loadFileNames();
        //获取保存的文件名系列
        byte[][] restoredFileData = engine.fileData;
        //获取保存的文件数据系列

        int baseTextureCount = baseTextures.length;
        int storageIndex = 0;

        for (int i = 0; i < baseTextureCount; i++) {
            //检查游戏资源编号 i 的基本贴图及其文件名
            if ((baseTextures[i] != null) && (!baseTextures[i].getFileName().equals(""))) {

                // Saved names and data are consumed in the same order and with the same null/empty
                // filter as backupFileNames, so each slot must be valid now exactly when it was
                // valid at save time, or the index drifts.
                baseTextures[i] = random.loadTexture(restoredFileNames[storageIndex], restoredFileData[storageIndex]);

                storageIndex++;
            }
        }
        random.gc();
    }

    public void updateCamera()
    {
        setZoom(ConfigTables.getConfigValue(61) / 100.0F, 0, 0);
        VillageScene.instance.setCamera(0.0F, 150.0F);
        if (VillageScene.instance == attackerView) {
            // While any tutorial flag is still zero the intro is skipped for good, and the camera
            // keeps the (0, 150) default.
            if ((TutorialState.counter == 0) || (TutorialManager.tutorialComplete == 0) || (TutorialFlow.tutorialDone == 0)) {
                firstFrame = false;
            } else if (firstFrame) {
                // The intro starts 50 below the saved scale, floored at the screen minimum; e.g.
                // saved 180, screen scale 1.0 gives 130, held to step 10, 179 at 59, 180 at 60.
                float z = savedScale - 50.0F;
                if (z < 100.0F * VillageScene.getScreenScale()) {
                    z = 100.0F * VillageScene.getScreenScale();
                }
                setZoom(z / 100.0F, 0, 0);
                attackerView.setCamera(offsetX, offsetY);
                introStep = 0;
                introPath.setControls(0.0F, z, 10.0F, z, 59.0F, savedScale - 1.0F, 60.0F, savedScale, 60);
            } else {
                setZoom(savedScale / 100.0F, 0, 0);
                attackerView.setCamera(offsetX, offsetY);
            }
        }
    }

    public void startSearch() {
        OpponentState.loaded = false;
        OpponentState.ready = false;
        CommandHandler.offset = 0;
        this.battleEnded = false;
        // Mode 2 switches to state 1 with no gold check and no server requests.
        if (attackView.attackState.getMode() == 2) {
            VillageScene.gameState.setState(1);
        } else if (!attackerView.resourceData.canAfford(0, getMaxDeploy())) {
            messageBox.addRedMessage("No enough gold to search!");
        } else if (VillageScene.gameState.getState() != 1) {

            attackView.attackState.stopRecording();
            VillageScene.gameState.setState(1);

            if ((!VillageScene.zoomed) && (!VillageScene.soundOn)) {
                // Message 4007 is sent only for a known nonzero opponent ID; 4001 always follows.
                if ((attackView != null) && (attackView.userInfo != null) && (attackView.userInfo.getID() != 0L)) {
                    effectManager2.sendWithLong(4007, attackView.userInfo.getID());
                }
                effectManager2.sendWithTwoLongs(4001, serverId, pendingTimeA);
            }
        }
    }

    @Override
    public void onPointer(int cardIndex, int cardType, int cardCount) {
        // 特殊类型值：选中并直接使用该卡牌
        if (cardType == 12345) {
            battleMap.setCurrentCardIndex(cardIndex);
            battleMap.useCurrentCard();
        } else {
            battleMap.setCardType(cardIndex, cardType);
            battleMap.setCardCount(cardIndex, cardCount);
        }
    }

    public void setZoom(float zoom, int screenX, int screenY) {
        // Zoom requests are ignored while a drag target is held.
        if (this.dragTargetId != -1) {
            return;
        }
        float minScale = VillageScene.getScreenScale();
        // Scale stays within [screen scale, 2.6].
        if (zoom < minScale) {
            zoom = minScale;
        } else if (zoom > 2.6F) {
            zoom = 2.6F;
        }
        // Keeps the world point under (screenX, screenY) fixed: the camera shifts by how far that
        // point moved after rescaling, truncated to int.
        float anchorX = VillageScene.instance.screenXToWorld(screenX);
        float anchorY = VillageScene.instance.screenYToWorld(screenY);
        VillageScene.instance.setScale(zoom);
        float unscaledX = VillageScene.instance.screenXToWorld(screenX);
        float nudgeX = VillageScene.instance.getCameraX() + unscaledX - anchorX;
        float unscaledY = VillageScene.instance.screenYToWorld(screenY);
        float nudgeY = VillageScene.instance.getCameraY() + unscaledY - anchorY;
        VillageScene.instance.setCamera((int)nudgeX, (int)nudgeY);
        focusX = screenX;
        focusY = screenY;
        drawSelectionHighlight();
    }

    public void setDragging(boolean flag) {
        if (VillageScene.instance == null) {
            return;
        }
        // While a drag target is held, dragging stays false whatever is requested.
        if (this.dragTargetId != -1) {
            this.dragging = false;
            return;
        }

        this.dragging = flag;
        if (flag) {
            this.savedScale2 = VillageScene.instance.getScale();
            this.dragTween.reset();
            this.draggingPointer = -1;
        } else {
            this.lastScrollTime = Clock.currentTimeMillis();
        }
    }

    public void endAttack()
    {
        if (attackView.attackState.getMode() == 3) {
            attackView.startCameraPath(0, -2000, 40);
        }
        else {
            VillageScene.gameState.setState(3);
        }
        sceneManager.switchTo(18);
        String battleTroops = new String();
        String battleNumbers = new String();
        // Builds slash-joined lists, e.g. types {3,0,7} give "3/0/7" once the trailing slash is
        // cut; with zero slots lastIndexOf returns -1 and substring throws, so at least one slot
        // is required.
        for (int i = 0; i < BattleCardBar.getSlotCount(); i++) {
            battleTroops = battleTroops + battleMap.cardTypes[i] + "/";
            battleNumbers = battleNumbers + battleMap.cardCounts[i] + "/";
        }
        String newBattleTroops = battleTroops.substring(0, battleTroops.lastIndexOf("/"));
        String newBattleNumbers = battleNumbers.substring(0, battleNumbers.lastIndexOf("/"));
        if ((!VillageScene.zoomed) && (!VillageScene.soundOn)) {
            // Troop info goes out only while attackFlag is 0 and the mode is not 3.
            if ((attackFlag == 0) && (attackView.attackState.getMode() != 3)) {
                effectManager2.sendTroopInfo(7001, attackView.userInfo.getID(), attackView.resourceData.getResourceTotal(), attackView.resourceData.getResourceCapacity(), newBattleTroops, newBattleNumbers);

                ServerSettings.errorMessage = null;
            }
        }

        if ((ConfigTables.getConfigValue(80) == 1) && (battleMap.getCardCount(0) == 1) &&
                (attackView.attackState.getMode() == 1)) {
            battleMap.setCurrentCardIndex(0);
            deployTroops(768, 3000, true);
        }
    }

}
