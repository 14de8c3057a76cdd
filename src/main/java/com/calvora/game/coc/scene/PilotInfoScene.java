/*
 * Shows a modal info dialog for one BuildingStats entry: a name title, a level label, a portrait
 * frame, a packed column of stat rows and a wrapped description. A caller first records an id and
 * an entry mode through select, show or setBuildingId. start() then builds the panel tree and
 * attaches it to SceneManager.root, and draw() renders through screenDrawer. stop() fades out
 * whichever panel start() attached. Back and backdrop clicks return to the scene numbered by the
 * entry mode, and the close button then switches on to scene 0.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.gesture.Device;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.combat.ai.behavior.BuildingStats;

/**
 * Layout positions are negative anchor ids (-101 to -114) that SpriteUtil resolves inside the
 * layout table.
 */
public class PilotInfoScene extends BaseScene {
    /**
     * Dialog layout table; draw() anchors the title at -102, the level label at -103 and the
     * description at -105, and drawStatRows() uses -110 to -114.
     */
    public static short[][] layout;
    /**
     * Icon strip for the stat rows, drawn by frame index; start() sets it from rowIcon.
     */
    public static Image statIcons;
    /**
     * Stripe drawn behind even-numbered stat rows; its width also feeds the stripe's x position.
     */
    public static short[][] rowBackground;
    /**
     * Panel drawn under the wrapped description at anchor -105.
     */
    public static short[][] descriptionPanel;
    /**
     * Portrait frames indexed by level slot when the device type is anything but 13; draw() reads
     * its length, so it must hold images by then.
     */
    public static Image pilotImages;
    /**
     * Portrait frames for device type 13, copied from pilotImagesHd in start().
     */
    public static Image pilotImagesAlt;
    /**
     * GameContext loads the dialog's images under these names, which the research dialog and the
     * building info read as well; start() hands them to the names this scene draws with.
     */
    public static short[][] layoutTable, rowFrame, footerImage;
    public static Image rowIcon, pilotImagesHd;
    /**
     * Id whose low part (id mod 10000) is replaced by a level from fighterData; dividing by 10000
     * gives the type code tested in drawStatRows().
     */
    private int buildingId;
    /**
     * Scene number to return to on back or close; the values 0 and 12 also select the backdrop
     * layout in start() and stop().
     */
    private int entryMode;
    /**
     * Hidden when entryMode is 0 or 12, so those dialogs close only through the backdrop or the
     * close button.
     */
    private Button backButton = new Button("back");
    private Button closeButton = new Button("Close");
    /**
     * Full-screen backdrop that closes the dialog when clicked anywhere; it is attached only for
     * entry modes 0 and 12.
     */
    private UIPanel blackPanel = new UIPanel("Black");
    /**
     * Holds the dialog tiles, both buttons and this scene; it is attached directly to the root
     * when the backdrop is not used.
     */
    private UIPanel scenePanel = new UIPanel("Scene");

    public PilotInfoScene(String name) {
        super(name);
    }

    @Override
    public void onBackPressed() {
        // Goes back to the scene given as entryMode when the dialog was opened.
        GameContext.sceneManager.switchScene(this.entryMode);
    }

    /**
     * Same effect as show(); both only record the id and mode, so one must run before start()
     * reads entryMode.
     */
    public void select(int buildingId, int entryMode) {
        setBuildingId(buildingId, entryMode);
    }

    public void show(int buildingId, int entryMode) {
        setBuildingId(buildingId, entryMode);
    }

    public void setBuildingId(int buildingId, int entryMode) {
        // Example: for id 30150004, 30150004 / 10000 = 3015, and 3015 * 10000 = 30150000; if
        // getLevel returns 2, the stored id is 30150002. draw() calls getLevel again with this
        // adjusted id.
        this.buildingId = ((buildingId / 10000) * 10000) + GameContext.attackerView.fighterData.getLevel(buildingId);
        this.entryMode = entryMode;
    }

    @Override
    protected String getSceneName() {
        return "ScenePilotInfoInBase";
    }

    @Override
    protected void draw(DrawCommand[] executor) {
        // Title text comes from BuildingStats for the adjusted id and is centred on anchor -102.
        this.screenDrawer.drawTitle(SpriteUtil.getCenterX(layout, -102), SpriteUtil.getCenterY(layout, -102), BuildingStats.getName(this.buildingId), 108.0f);
        // Level label is text 63 followed by the level plus one, so a stored level of 2 reads as
        // 3.
        this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getCenterX(layout, -103), SpriteUtil.getCenterY(layout, -103), TextTable.getText(63) + " " + (GameContext.attackerView.fighterData.getLevel(this.buildingId) + 1), 66.0f, 49, 49, 49, 3);
        // A slot of -1 means no portrait, and an index at or past the image count is also skipped,
        // so no frame is drawn out of range.
        int imageIndex = BuildTimeTables.getLevelSlot(this.buildingId);
        // Device type 13 switches to pilotImagesAlt here and to a left-aligned label layout in
        // drawStatRows().
        if (Device.getInstance().getDeviceType() == 13) {
            if (imageIndex != -1 && imageIndex < pilotImagesAlt.getLength()) {
                this.screenDrawer.drawFrame(executor, pilotImagesAlt, 768.0f, 1365.0f, imageIndex);
            }
        } else if (imageIndex != -1 && imageIndex < pilotImages.getLength()) {
            this.screenDrawer.drawFrame(executor, pilotImages, 768.0f, 1365.0f, imageIndex);
        }
        // Stat rows are queued after the portrait and before the description panel.
        drawStatRows(executor);
        this.screenDrawer.drawLayout(executor, descriptionPanel, SpriteUtil.getCenterX(layout, -105), SpriteUtil.getCenterY(layout, -105));
        // The description text is queued after its panel so it lands on top of it.
        this.screenDrawer.drawWrappedText(Renderer.defaultFont, SpriteUtil.getCenterX(layout, -105), SpriteUtil.getCenterY(layout, -105), BuildingStats.getDescription(this.buildingId), 77.0f, 49, 49, 49, 255, 77.0f, 3, 1320);
    }

    @Override
    void start() {
        // Copies the images GameContext loaded into the names draw() and drawStatRows() use. This
        // must come first, because scenePanel takes layout as its tiles below.
        layout = layoutTable;
        statIcons = rowIcon;
        rowBackground = rowFrame;
        descriptionPanel = footerImage;
        pilotImagesAlt = pilotImagesHd;
        this.blackPanel.setTiles(blackLayout);
        // A click on the backdrop behaves exactly like back.
        this.blackPanel.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                PilotInfoScene.this.onBackPressed();
            }
        });
        this.scenePanel.setTiles(layout);
        // blackPanel contains scenePanel, which contains both buttons and this scene, so attaching
        // blackPanel to the root shows the whole dialog.
        this.blackPanel.addChild(this.scenePanel);
        this.backButton.texture = backTexture;
        // Back sits at anchor -106, while close uses -101.
        this.backButton.drawSprite(layout, -106, 100, 5);
        this.scenePanel.addChild(this.backButton);
        this.backButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                PilotInfoScene.this.onBackPressed();
            }
        });
        this.closeButton.texture = closeTexture;
        this.closeButton.drawSprite(layout, -101, 100, 5);
        this.scenePanel.addChild(this.closeButton);
        this.closeButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                // Returns to entryMode first and then switches again to scene 0, so close always
                // ends on scene 0 whatever the entry mode.
                PilotInfoScene.this.onBackPressed();
                GameContext.sceneManager.switchScene(0);
            }
        });
        this.scenePanel.addChild(this);
        // For entry modes 0 and 12, the backdrop becomes the root child and back is hidden. Any
        // other mode attaches scenePanel alone, with no backdrop and back visible.
        if (this.entryMode == 12 || this.entryMode == 0) {
            SceneManager.root.addChild(this.blackPanel);
            this.backButton.setHidden(true);
            return;
        }
        SceneManager.root.addChild(this.scenePanel);
    }

    @Override
    void stop() {
        // Tests the same modes as start(), so the fade hits the panel that was attached; entryMode
        // must not change between start() and stop().
        if (this.entryMode == 12 || this.entryMode == 0) {
            this.blackPanel.startFade(1, 10);
        } else {
            this.scenePanel.startFade(1, 10);
        }
    }

    private String getStatusText(int statusId) {
        String text;
        // Maps the stat-26 code to a label: 1, 2 and 512 have their own texts, and anything else,
        // including 0, falls to text 100.
        switch (statusId) {
            case 1:
                text = TextTable.getText(131);
                break;
            case 2:
                // Integer division: a stat 27 of 150 gives (150 + 100) / 100 = 2, 250 gives 3, and
                // any value from 0 to 99 gives 1.
                text = TextTable.getText(101).replaceAll("<number>", "" + ((BuildingStats.getStat(this.buildingId, 27) + 100) / 100));
                break;
            case 512:
                // Same formula as case 2, using stat 28 and text 102.
                text = TextTable.getText(102).replaceAll("<number>", "" + ((BuildingStats.getStat(this.buildingId, 28) + 100) / 100));
                break;
            default:
                text = TextTable.getText(100);
                break;
        }
        return text;
    }

    private void drawStatRows(DrawCommand[] task) {
        // Rows are 70 apart from this base: row n sits at y + n * 70, and row -1 at y - 70.
        int y = SpriteUtil.getCenterY(layout, -110);
        // Type 3015 shifts the whole column 35 down.
        if (this.buildingId / 10000 == 3015) {
            y += 35;
        }
        // The stat-3 row is optional and takes the slot above the base when shown. Without it, num
        // starts at -1, so the stat-29 row moves up into that slot.
        int statValue = BuildingStats.getStat(this.buildingId, 3);
        int num;
        if (statValue > 0) {
            if (Device.getInstance().getDeviceType() == 13) {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layout, -110) + 50, y - 70, TextTable.getText(97), 77.0f, 49, 49, 49, 34);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getLeft(layout, -110) + 100, y - 70, 0);
            } else {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getRight(layout, -110), y - 70, TextTable.getText(97), 77.0f, 49, 49, 49, 18);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getCenterX(layout, -111), y - 70, 0);
            }
            // Every row shares one value column, placed at the left of anchor -112 plus 244.
            this.screenDrawer.drawValueText(SpriteUtil.getLeft(layout, -112) + 244, y - 70, Clock.formatNumber(statValue), 78.0f, 34);
            num = 0;
        } else {
            num = -1;
        }
        statValue = BuildingStats.getStat(this.buildingId, 29);
        // Every other row gets a background stripe.
        if (num % 2 == 0) {
            // num is -1 when stat 3 is absent, and -1 % 2 is -1 in Java, so that row gets no
            // stripe. With stat 3 present, num is 0 and it does.
            this.screenDrawer.drawLayoutBlended(task, rowBackground, SpriteUtil.getRight(layout, -114) + (SpriteUtil.getWidth(rowBackground) / 2) + 40, (num * 70) + y, getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
        }
        // The stat-29 row is always drawn: a positive value uses text 98 and icon 1, while zero or
        // negative uses text 110 and icon 6.
        if (statValue > 0) {
            if (Device.getInstance().getDeviceType() == 13) {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layout, -110) + 50, (num * 70) + y, TextTable.getText(98), 77.0f, 49, 49, 49, 34);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getLeft(layout, -110) + 100, (num * 70) + y, 1);
            } else {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getRight(layout, -110), (num * 70) + y, TextTable.getText(98), 77.0f, 49, 49, 49, 18);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getCenterX(layout, -111), (num * 70) + y, 1);
            }
            this.screenDrawer.drawValueText(SpriteUtil.getLeft(layout, -112) + 244, (num * 70) + y, Clock.formatNumber(statValue), 78.0f, 34);
        } else {
            if (Device.getInstance().getDeviceType() == 13) {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layout, -110) + 50, (num * 70) + y, TextTable.getText(110), 77.0f, 49, 49, 49, 34);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getLeft(layout, -110) + 100, (num * 70) + y, 6);
            } else {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getRight(layout, -110), (num * 70) + y, TextTable.getText(110), 77.0f, 49, 49, 49, 18);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getCenterX(layout, -111), (num * 70) + y, 6);
            }
            // Negated so a negative stat shows as a positive number; zero shows as 0.
            this.screenDrawer.drawValueText(SpriteUtil.getLeft(layout, -112) + 244, (num * 70) + y, Clock.formatNumber(-statValue), 78.0f, 34);
        }
        // From here, num advances only for rows actually drawn, so skipped stats leave no gap and
        // stripes keep alternating. Example: with stat 3 present, stat 29 is row 0 (striped); a
        // positive stat 41 becomes row 1 at y + 70 with no stripe, and the next shown row takes y
        // + 140 with a stripe.
        num++;
        statValue = BuildingStats.getStat(this.buildingId, 41);
        if (statValue > 0) {
            if (num % 2 == 0) {
                this.screenDrawer.drawLayoutBlended(task, rowBackground, SpriteUtil.getRight(layout, -114) + (SpriteUtil.getWidth(rowBackground) / 2) + 40, (num * 70) + y, getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
            }
            if (Device.getInstance().getDeviceType() == 13) {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layout, -110) + 50, (num * 70) + y, TextTable.getText(111), 77.0f, 49, 49, 49, 34);
                // This row's icon is frame 10 of BuildingDetailScene.iconTexture, not a statIcons
                // frame.
                this.screenDrawer.drawFrame(task, BuildingDetailScene.iconTexture, SpriteUtil.getLeft(layout, -110) + 100, (num * 70) + y, 10);
            } else {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getRight(layout, -110), (num * 70) + y, TextTable.getText(111), 77.0f, 49, 49, 49, 18);
                this.screenDrawer.drawFrame(task, BuildingDetailScene.iconTexture, SpriteUtil.getCenterX(layout, -111), (num * 70) + y, 10);
            }
            // Stat 41 is divided by 60 before formatting, so 90 becomes 1.5f for
            // Device.formatDecimal and is followed by text 238.
            this.screenDrawer.drawValueText(SpriteUtil.getLeft(layout, -112) + 244, (num * 70) + y, Device.formatDecimal(statValue / 60.0f) + " " + TextTable.getText(238), 78.0f, 34);
            num++;
        }
        statValue = BuildingStats.getStat(this.buildingId, 2);
        if (statValue > 0) {
            if (num % 2 == 0) {
                this.screenDrawer.drawLayoutBlended(task, rowBackground, SpriteUtil.getRight(layout, -114) + (SpriteUtil.getWidth(rowBackground) / 2) + 40, (num * 70) + y, getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
            }
            if (Device.getInstance().getDeviceType() == 13) {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layout, -110) + 50, (num * 70) + y, TextTable.getText(516), 77.0f, 49, 49, 49, 34);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getLeft(layout, -110) + 100, (num * 70) + y, 13);
            } else {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getRight(layout, -110), (num * 70) + y, TextTable.getText(516), 77.0f, 49, 49, 49, 18);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getCenterX(layout, -111), (num * 70) + y, 13);
            }
            this.screenDrawer.drawValueText(SpriteUtil.getLeft(layout, -112) + 244, (num * 70) + y, "" + statValue, 78.0f, 34);
            num++;
        }
        statValue = BuildingStats.getStat(this.buildingId, 4);
        if (statValue > 0) {
            if (num % 2 == 0) {
                this.screenDrawer.drawLayoutBlended(task, rowBackground, SpriteUtil.getRight(layout, -114) + (SpriteUtil.getWidth(rowBackground) / 2) + 40, (num * 70) + y, getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
            }
            if (Device.getInstance().getDeviceType() == 13) {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layout, -110) + 50, (num * 70) + y, TextTable.getText(106), 77.0f, 49, 49, 49, 34);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getLeft(layout, -110) + 100, (num * 70) + y, 8);
            } else {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getRight(layout, -110), (num * 70) + y, TextTable.getText(106), 77.0f, 49, 49, 49, 18);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getCenterX(layout, -111), (num * 70) + y, 8);
            }
            this.screenDrawer.drawValueText(SpriteUtil.getLeft(layout, -112) + 244, (num * 70) + y, "" + statValue, 78.0f, 34);
            num++;
        }
        statValue = BuildingStats.getStat(this.buildingId, 8);
        if (statValue > 0) {
            if (num % 2 == 0) {
                this.screenDrawer.drawLayoutBlended(task, rowBackground, SpriteUtil.getRight(layout, -114) + (SpriteUtil.getWidth(rowBackground) / 2) + 40, (num * 70) + y, getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
            }
            if (Device.getInstance().getDeviceType() == 13) {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layout, -110) + 50, (num * 70) + y, TextTable.getText(107), 77.0f, 49, 49, 49, 34);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getLeft(layout, -110) + 100, (num * 70) + y, 3);
            } else {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getRight(layout, -110), (num * 70) + y, TextTable.getText(107), 77.0f, 49, 49, 49, 18);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getCenterX(layout, -111), (num * 70) + y, 3);
            }
            this.screenDrawer.drawValueText(SpriteUtil.getLeft(layout, -112) + 244, (num * 70) + y, "" + statValue, 78.0f, 34);
            num++;
        }
        statValue = BuildingStats.getStat(this.buildingId, 6);
        if (statValue > 0) {
            if (num % 2 == 0) {
                this.screenDrawer.drawLayoutBlended(task, rowBackground, SpriteUtil.getRight(layout, -114) + (SpriteUtil.getWidth(rowBackground) / 2) + 40, (num * 70) + y, getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
            }
            if (Device.getInstance().getDeviceType() == 13) {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layout, -110) + 50, (num * 70) + y, TextTable.getText(108), 77.0f, 49, 49, 49, 34);
                // Uses frame 0 of TimeFormatter.labelFont, scaled with 75, instead of a statIcons
                // frame.
                this.screenDrawer.drawFrameScaled(task, TimeFormatter.labelFont, SpriteUtil.getLeft(layout, -110) + 100, (num * 70) + y, 0, 75.0f);
            } else {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getRight(layout, -110), (num * 70) + y, TextTable.getText(108), 77.0f, 49, 49, 49, 18);
                this.screenDrawer.drawFrameScaled(task, TimeFormatter.labelFont, SpriteUtil.getCenterX(layout, -111), (num * 70) + y, 0, 75.0f);
            }
            // Stat 6 goes through TimeFormatter.formatTime rather than being printed as a plain
            // number.
            this.screenDrawer.drawValueText(SpriteUtil.getLeft(layout, -112) + 244, (num * 70) + y, TimeFormatter.formatTime(statValue), 78.0f, 34);
            num++;
        }
        statValue = BuildingStats.getStat(this.buildingId, 9);
        if (statValue > 0) {
            if (num % 2 == 0) {
                this.screenDrawer.drawLayoutBlended(task, rowBackground, SpriteUtil.getRight(layout, -114) + (SpriteUtil.getWidth(rowBackground) / 2) + 40, (num * 70) + y, getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
            }
            if (Device.getInstance().getDeviceType() == 13) {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layout, -110) + 50, (num * 70) + y, TextTable.getText(109), 77.0f, 49, 49, 49, 34);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getLeft(layout, -110) + 100, (num * 70) + y, 7);
            } else {
                this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getRight(layout, -110), (num * 70) + y, TextTable.getText(109), 77.0f, 49, 49, 49, 18);
                this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getCenterX(layout, -111), (num * 70) + y, 7);
            }
            this.screenDrawer.drawValueText(SpriteUtil.getLeft(layout, -112) + 244, (num * 70) + y, "" + statValue, 78.0f, 34);
            num++;
        }
        // The last row is always drawn in the next free slot, after whichever optional rows were
        // shown.
        if (num % 2 == 0) {
            this.screenDrawer.drawLayoutBlended(task, rowBackground, SpriteUtil.getRight(layout, -114) + (SpriteUtil.getWidth(rowBackground) / 2) + 40, (num * 70) + y, getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
        }
        if (Device.getInstance().getDeviceType() == 13) {
            this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layout, -110) + 50, (num * 70) + y, TextTable.getText(99), 77.0f, 49, 49, 49, 34);
            this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getLeft(layout, -110) + 100, (num * 70) + y, 9);
        } else {
            this.screenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getRight(layout, -110), (num * 70) + y, TextTable.getText(99), 77.0f, 49, 49, 49, 18);
            this.screenDrawer.drawFrame(task, statIcons, SpriteUtil.getCenterX(layout, -111), (num * 70) + y, 9);
        }
        if (this.buildingId / 10000 == 3009 || this.buildingId / 10000 == 3013) {
            // The value text is the label getStatusText() picks for stat 26.
            this.screenDrawer.drawValueText(SpriteUtil.getLeft(layout, -112) + 244, (num * 70) + y, getStatusText(BuildingStats.getStat(this.buildingId, 26)), 78.0f, 34);
        } else {
            this.screenDrawer.drawValueText(SpriteUtil.getLeft(layout, -112) + 244, (num * 70) + y, getStatusText(BuildingStats.getStat(this.buildingId, 26)), 78.0f, 34);
        }
        num++;
    }
}
