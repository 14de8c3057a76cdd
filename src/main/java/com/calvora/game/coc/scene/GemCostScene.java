/*
 * Offers to cover a resource shortfall with gems. show or setCostInfo must run before drawing: it
 * stores how much of the resource is missing, given what the HUD holds now, and converts that
 * amount to a gem price through CostTable. start builds the dark backdrop, the scene panel and the
 * cancel and spend buttons. drawContent shows the title, the message, the missing amount with that
 * resource's icon, and the gem price on the spend button. Spending needs a free builder and enough
 * gems; it then closes the dialog and calls placeSelected.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.MessageBuffer;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.gae.formula.CostTable;

public class GemCostScene extends BaseScene {
    public static short[][] layoutOffsets;
    private Button cancelButton = new Button("cancel");
    private Button spendGemsButton = new Button("Spend gems");
    private UIPanel blackPanel = new UIPanel("Black");
    private UIPanel scenePanel = new UIPanel("Scene");
    private int gemCost;
    /**
     * Computed as cost minus the current holding and not clamped, so it is zero or negative when
     * the player already has enough; it is passed to CostTable unchanged.
     */
    private int missingAmount;
    private int resourceIndex;

    public GemCostScene(String sceneName) {
        super(sceneName);
    }

    @Override
    public void onBackPressed() {
        GameContext.sceneNav.goTo(0);
    }

    /**
     * Only stores the figures; opening and drawing the scene happen elsewhere.
     */
    public void show(int resource, int cost) {
        setCostInfo(resource, cost);
    }

    public void setCostInfo(int resource, int cost) {
        this.resourceIndex = resource;
        // Example: a cost of 1500 with 1200 held gives a missing amount of 300, and the gem price
        // is CostTable's value for 300. These values are not refreshed if resources change while
        // the dialog is open.
        this.missingAmount = cost - ResourceHud.getInstance().getResourceCount(resource);
        this.gemCost = CostTable.getGemCost(this.missingAmount);
    }

    @Override
    protected void drawContent(DrawCommand[] batch) {
        this.screenDrawer.drawText(
                SpriteUtil.getX(layoutOffsets, -11),
                SpriteUtil.getY(layoutOffsets, -11),
                TextTable.getText(136), 108.0f);
        this.screenDrawer.drawText(
                SpriteUtil.getX(layoutOffsets, -12),
                SpriteUtil.getY(layoutOffsets, -12),
                TextTable.getText(137), 100.0f);
        ResourceHud.getInstance().drawResource(
                batch,
                this.resourceIndex,
                this.missingAmount,
                true,
                SpriteUtil.getX(layoutOffsets, -13),
                SpriteUtil.getY(layoutOffsets, -13),
                100);
        // The gem price is drawn on the spend button (anchor -14 plus 260) and follows the
        // button's scalePercent.
        ResourceHud.getInstance().drawResourceScaled(batch, 2, this.gemCost, true, SpriteUtil.getX(layoutOffsets, -14) + 260, SpriteUtil.getY(layoutOffsets, -14), 108, 255, this.spendGemsButton.scalePercent, 3);
    }

    @Override
    void start() {
        this.blackPanel.setTiles(blackTiles);
        // A tap on the backdrop closes the dialog just like the cancel button; unlike the
        // finish-building dialog, nothing is logged.
        this.blackPanel.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                GemCostScene.this.onBackPressed();
            }
        });
        this.scenePanel.setTiles(layoutOffsets);
        this.blackPanel.addChild(this.scenePanel);
        this.cancelButton.texture = cancelTexture;
        this.cancelButton.setText(TextTable.getText(160), 90);
        // The cancel and spend buttons mirror each other 260 to each side of the -14 anchor.
        this.cancelButton.setBounds(SpriteUtil.getX(layoutOffsets, -14) - 260, SpriteUtil.getY(layoutOffsets, -14), 90, 5, buttonSkin.getFrameWidth(0), buttonSkin.getFrameHeight(0));
        this.scenePanel.addChild(this.cancelButton);
        this.cancelButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                GemCostScene.this.onBackPressed();
            }
        });
        this.spendGemsButton.texture = buttonSkin;
        this.spendGemsButton.setBounds(SpriteUtil.getX(layoutOffsets, -14) + 260, SpriteUtil.getY(layoutOffsets, -14), 90, 5, buttonSkin.getFrameWidth(0), buttonSkin.getFrameHeight(0));
        this.scenePanel.addChild(this.spendGemsButton);
        this.spendGemsButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                // The builder check comes first: with no free builder a red message is shown and
                // the dialog stays open, even when the gems would be enough.
                if (GameContext.attackerView.villageData.hasFreeBuilder()) {
                    if (ResourceHud.getInstance().hasEnough(2, GemCostScene.this.gemCost)) {
                        GameContext.sceneNav.goTo(0);
                        // The dialog closes before placeSelected runs; only the code 1108 is
                        // passed, not the gem price computed here.
                        GameContext.getInstance().placeSelected(1108);
                        return;
                    }
                    // Without enough gems (resource index 2) scene 5 is opened and nothing is
                    // placed.
                    GameContext.sceneNav.goTo(5);
                    return;
                }
                MessageBuffer.getInstance().addRedMessage(TextTable.getText(148));
            }
        });
        this.scenePanel.addChild(this);
        MainScene.gameScene.addChild(this.blackPanel);
    }

    @Override
    void stop() {
        this.blackPanel.startFade(1, 10);
    }
}
