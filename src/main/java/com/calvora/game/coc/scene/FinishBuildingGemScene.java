/*
 * Shows a dialog asking the player to spend the selected building's gem cost. start() reads the
 * building from GameContext, fills the message template with its title and cost, and builds the
 * view: a dark backdrop holding the scene panel, a cancel button and a spend button, attached to
 * the game scene. drawContent then paints the title, the wrapped message and the gem price each
 * frame. Spending with enough gems sends a server command, moves the building's status on, saves
 * the village and clears the selection. Without enough gems it opens scene 5 instead, and stop()
 * fades the backdrop.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.analytics.EventLogger;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.building.GameConstants;

import java.util.HashMap;

public class FinishBuildingGemScene extends BaseScene {
    /**
     * Static layout table that SpriteUtil reads by negative keys (-11 title, -12 message, -14
     * button row); it must be set before start or drawContent runs.
     */
    public static short[][] layoutOffsets;
    /**
     * Picks text 449 instead of 142 as the message template; it is read only in start, so a change
     * takes effect on the next opening.
     */
    public static boolean useAlternateText;
    private Button cancelButton = new Button("cancel");
    private GameConstants building;
    /**
     * Copied from the building in start, so the price drawn, checked, sent and logged stays the
     * same while the dialog is open.
     */
    private int gemCost;
    private String messageText;
    private UIPanel blackPanel = new UIPanel("Black");
    private UIPanel scenePanel = new UIPanel("Scene");
    private Button spendGemsButton = new Button("spend gems");

    public FinishBuildingGemScene(String sceneName) {
        super(sceneName);
    }

    @Override
    public void onBackPressed() {
        GameContext.sceneNav.goTo(0);
    }

    @Override
    protected void drawContent(DrawCommand[] batch) {
        this.screenDrawer.drawText(
                SpriteUtil.getX(layoutOffsets, -11),
                SpriteUtil.getY(layoutOffsets, -11),
                TextTable.getText(141), 108.0f);
        this.screenDrawer.drawWrappedText(
                SpriteUtil.getX(layoutOffsets, -12),
                SpriteUtil.getY(layoutOffsets, -12),
                this.messageText, 90.0f, 980);
        // The price is drawn at the spend button's spot (anchor -14 plus 260) and scaled by the
        // button's scalePercent, so the number scales along with the button.
        ResourceHud.getInstance().drawResourceScaled(batch, 2, this.gemCost, true, SpriteUtil.getX(layoutOffsets, -14) + 260, SpriteUtil.getY(layoutOffsets, -14), 108, 255, this.spendGemsButton.scalePercent, 3);
    }

    @Override
    void start() {
        // Precondition: a building must be selected, since its fields are read at once with no
        // null check.
        this.building = GameContext.getInstance().selectedBuilding;
        this.gemCost = this.building.gemCost;
        if (useAlternateText) {
            // Both placeholders are replaced in the template; with a cost of 35, "<number>"
            // becomes "35" and "<building_name>" becomes the building's title.
            this.messageText = TextTable.getText(449).replaceAll("<building_name>", this.building.getTitle()).replaceAll("<number>", "" + this.gemCost);
        } else {
            this.messageText = TextTable.getText(142).replaceAll("<building_name>", this.building.getTitle()).replaceAll("<number>", "" + this.gemCost);
        }
        this.blackPanel.setTiles(blackTiles);
        // A tap on the backdrop outside the dialog closes it like cancel and is logged with its
        // own action name.
        this.blackPanel.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                FinishBuildingGemScene.this.onBackPressed();
                FinishBuildingGemScene.this.trackAction("BlackPanel", "UseBlackPanel");
            }
        });
        this.scenePanel.setTiles(layoutOffsets);
        this.blackPanel.addChild(this.scenePanel);
        this.cancelButton.texture = cancelTexture;
        this.cancelButton.setText(TextTable.getText(160), 90);
        // Cancel sits 260 to the left of the -14 anchor and spend 260 to the right, so the two
        // buttons mirror each other on one row.
        this.cancelButton.setBounds(SpriteUtil.getX(layoutOffsets, -14) - 260, SpriteUtil.getY(layoutOffsets, -14), 90, 5, buttonSkin.getFrameWidth(0), buttonSkin.getFrameHeight(0));
        this.scenePanel.addChild(this.cancelButton);
        this.cancelButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                FinishBuildingGemScene.this.onBackPressed();
                FinishBuildingGemScene.this.trackAction("CloseButton", "cancelUIButton");
            }
        });
        this.spendGemsButton.texture = buttonSkin;
        this.spendGemsButton.setBounds(SpriteUtil.getX(layoutOffsets, -14) + 260, SpriteUtil.getY(layoutOffsets, -14), 90, 5, buttonSkin.getFrameWidth(0), buttonSkin.getFrameHeight(0));
        this.scenePanel.addChild(this.spendGemsButton);
        this.spendGemsButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                // Resource index 2 is the gem count, the same index trackAction logs as
                // CurrentGem.
                if (ResourceHud.getInstance().hasEnough(2, FinishBuildingGemScene.this.gemCost)) {
                    // Logging runs before selectedBuilding is cleared below, because trackAction
                    // logs only while a building is still selected; moved later, the success event
                    // would be dropped.
                    FinishBuildingGemScene.this.trackAction("GemButton", "UseGemsuccess");
                    GameContext.sceneNav.goTo(0);
                    // The command carries the building's unit id, the cost fixed in start and the
                    // current timestamp.
                    ServerCommandHandler.getInstance().sendWithThreeLongs(1105, FinishBuildingGemScene.this.building.getUnitId(), FinishBuildingGemScene.this.gemCost, Clock.getTimestamp());
                    PendingIdList.getInstance().addId(50001);
                    PendingIdList.getInstance().addId(100000);
                    // Status 200 becomes 201 and 202 becomes 203; any other status is left as is,
                    // though the command is still sent and the village still saved.
                    if (FinishBuildingGemScene.this.building.getStatus() == 200) {
                        FinishBuildingGemScene.this.building.setStatus(201);
                    } else if (FinishBuildingGemScene.this.building.getStatus() == 202) {
                        FinishBuildingGemScene.this.building.setStatus(203);
                    }
                    // The save runs after the status change, so the saved village already holds
                    // the new status.
                    GameContext.getInstance().saveVillage();
                    GameContext.buildingMover.setState(0);
                    GameContext.getInstance().selectedBuilding = null;
                    return;
                }
                // Without enough gems nothing is sent and the building stays selected; only scene
                // 5 is opened.
                GameContext.sceneNav.goTo(5);
                FinishBuildingGemScene.this.trackAction("GemButton", "NotEnoughGem");
            }
        });
        this.scenePanel.addChild(this);
        MainScene.gameScene.addChild(this.blackPanel);
    }

    @Override
    void stop() {
        this.blackPanel.startFade(1, 10);
    }

    /**
     * Logs only when a building is selected and every GameContext flag is set. It reads the
     * selection from GameContext rather than this.building and records the current gem, gold and
     * water counts (indices 2, 0, 1) with the gems needed.
     */
    private void trackAction(String button, String action2) {
        GameConstants building2 = GameContext.getInstance().selectedBuilding;
        if (building2 != null && GameContext.areAllFlagsSet()) {
            // The type id is reported plus one, as the index of the new object.
            int tmpIndex = building2.getTypeId() + 1;
            HashMap<String, String> resourceValues = new HashMap<>();
            resourceValues.put("Action", button);
            resourceValues.put("Result", action2);
            resourceValues.put("CurrentGem", String.valueOf(ResourceHud.getInstance().getResourceCount(2)));
            resourceValues.put("CurrentGold", String.valueOf(ResourceHud.getInstance().getResourceCount(0)));
            resourceValues.put("CurrentWater", String.valueOf(ResourceHud.getInstance().getResourceCount(1)));
            resourceValues.put("NeedGem", String.valueOf(this.gemCost));
            resourceValues.put("newObjectIndex", String.valueOf(tmpIndex));
            EventLogger.logEventWithParams("ActionGemsFinishBuilding", resourceValues);
        }
    }
}
