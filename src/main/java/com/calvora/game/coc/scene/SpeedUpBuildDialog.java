package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.gl.Clock;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.gae.formula.CostTable;
import com.calvora.game.coc.combat.ai.behavior.BuildingStats;

/**
 * Dialog that offers to finish the current construction at once for gems. The price is worked out
 * once, in start(), and stays fixed while the dialog is open.
 */
public class SpeedUpBuildDialog extends BaseScene {

    private String buildingText;
    private int remainingGems; // The number of gems required to speed up the build

    // Embedded components
    private Button cancelButton = new Button("cancel");
    private Button spendGemsButton = new Button("spend gems");
    private UIPanel blackPanel = new UIPanel("Black");
    private UIPanel scene = new UIPanel("Scene");
    
    // Layout provided by FinishBuildingGemScene
    private static short[][] buildLayout;

    public SpeedUpBuildDialog(String debugName) {
        super(debugName);
    }

    @Override
    public void onBackPressed() {
        GameContext.dialogManager.setState(0);
    }
    
    @Override
    protected void draw(final DrawCommand[] commands) {
    	// Title
		screenDrawer.drawText(SpriteUtil.getX(buildLayout, -11),
	            SpriteUtil.getY(buildLayout, -11),
	            TextTable.getText(141), 108f);
        // Description
        screenDrawer.drawMultilineText(SpriteUtil.getX(buildLayout, -12),
                SpriteUtil.getY(buildLayout, -12), buildingText, 90f, 980);
        
        // Draw gem pile
        ResourceHud.getInstance().drawAmountWithButton(commands, 2, remainingGems, true, SpriteUtil.getX(buildLayout, -14)+ 260,
        		SpriteUtil.getY(buildLayout, -14), 108, 255, spendGemsButton.scalePercent, 3);
    }

    @Override
    void start() {
        // Read on every start, so FinishBuildingGemScene.layoutOffsets must already be loaded. The
        // gem price below comes from the time left (finishTime minus now), and the building text
        // shows that same price.
        buildLayout = FinishBuildingGemScene.layoutOffsets; // Use the same layout as FinishBuildingGemScene
        
        // Load remaining gems for speed up
        remainingGems = CostTable.getBuildTimeByAmount(
			(int) (GameContext.attackerView.fighterData.trainingEndTime - Clock.now()));
		
        // Set the building text
        buildingText = TextTable.getText(142)
                .replaceAll("<building_name>",
                		BuildingStats.getName(GameContext.attackerView.fighterData.unitLevel))
                .replaceAll("<number>", ""+ remainingGems);

        // Add the black panel in back
        blackPanel.setLayout(blackPanelLayout);
        blackPanel.setClickListener(new ClickListener() {

            @Override
            public void onClick(int x, int y) {
                onBackPressed();
            }
        });
        
        // Add the scene panel
        scene.setLayout(buildLayout);
        blackPanel.addChild(scene);
        
        // Add the cancel button
        cancelButton.texture = cancelButtonImage;
        cancelButton.setText(TextTable.getText(160), 90);
        // The cancel and spend buttons sit either side of layout anchor -14, at -260 and +260.
        // draw() puts the gem pile at +260 too, so it lies on the spend button.
        cancelButton.setBounds(SpriteUtil.getX(buildLayout, -14) - 260,
        		SpriteUtil.getY(buildLayout, -14), 90, 5,
                 buttonImage.getFrameWidth(0), buttonImage.getFrameHeight(0));
        scene.addChild(cancelButton);
        // Add a listener to the button
        cancelButton.setClickListener(new ClickListener() {

            @Override
            public void onClick(int x, int y) {
                onBackPressed();
            }
        });
        
        // Add the spend gems button
        spendGemsButton.texture = buttonImage;
        spendGemsButton.setBounds(SpriteUtil.getX(buildLayout, -14) + 260,
        		SpriteUtil.getY(buildLayout, -14), 90, 5,
                 buttonImage.getFrameWidth(0), buttonImage.getFrameHeight(0));
        scene.addChild(spendGemsButton);
        // Add a listener to the spend gems button
        spendGemsButton.setClickListener(new ClickListener() {

            @Override
            public void onClick(int x, int y) {
				// Gem type 2 is checked before anything is sent. The price sent with command 1204
				// is the one fixed in start(), even if the clock has moved on since.
				if (ResourceHud.getInstance().trySpend(
						2, remainingGems)) {
					// If found enough gems, send message to speed up the build.
					ServerCommandHandler.getInstance().sendWithTwoLongs(
							1204, remainingGems,
							Clock.now());
					// Id 100005 is queued only after the command is sent.
					PendingIdList.getInstance().addId(100005);
					// The popup is removed only in game state 1, and only if a popup building
					// exists.
					if (GameContext.stateManager.getState() == 1) {
						if (GameContext.getInstance().selectedBuilding != null) {
							GameContext.getInstance().selectedBuilding.removePopup();
						}
					}
					// This dialog closes only when the gems were spent. A shortfall switches to
					// dialog state 5 instead.
					GameContext.dialogManager.setState(0);
                } else {
                	// Not enough gems
					GameContext.dialogManager
							.setState(5);
                }
            }
        });
        
        // Add the UIObject
        scene.addChild(this);

        // Add the scene to MainScene
        MainScene.gameScene.addChild(blackPanel);
    }

    @Override
    void stop() {
        // Only plays the closing animation. start() adds the panels and listeners again each time
        // it runs.
        blackPanel.playAnimation(1, 10);
    }
}
