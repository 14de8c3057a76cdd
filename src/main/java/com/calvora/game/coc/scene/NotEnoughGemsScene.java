/*
 * Shows a not-enough-gems dialog with a title, a body text, a close button and a shop button, all
 * laid out from the static positions table. Each user action is reported through trackAction,
 * which logs an analytics event with the action name and the current gold, elixir and gem counts.
 * The shop button also logs the store entry and calls MainScene.closeStore. The backdrop and the
 * close button route to onBackPressed.
 */
package com.calvora.game.coc.scene;

import com.calvora.analytics.EventLogger;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.gl.DrawCommand;

import java.util.HashMap;

public class NotEnoughGemsScene extends BaseScene{
	
	private Button closeButton = new Button("Close");	
	private Button enterShopButton = new Button("Enter shop");
	private UIPanel blackPanel = new UIPanel("Black");
	public static short[][] positions; 
	private UIPanel scenePanel = new UIPanel("Scene");
    
	public NotEnoughGemsScene(String name) {
		super(name);
		
	}
	
	@Override
	public void onBackPressed() {
		GameContext.audioPlayer.play(0);
	}
	@Override
	protected void drawSelf(DrawCommand[] uiCmds) {
		renderer.drawText(SpriteUtil.frameEndX(positions, -11), SpriteUtil.frameEndY(positions, -11), TextTable.getText(138), 108.0f);
		renderer.drawText(SpriteUtil.frameEndX(positions, -13), SpriteUtil.frameEndY(positions, -13), TextTable.getText(139), 90.0f);
		
	}
	
	@Override
	void start() {		
		blackPanel.setTiles(layoutB);
		
		blackPanel.setListener(new ClickListener(){
			@Override
			public void onScrolled(int deltaX, int deltaY) {
				onBackPressed();
				// The backdrop and the close button log different action names, so the two ways of
				// dismissing are recorded separately.
				trackAction("UseBlackPanel");
			}
		});		
	
		scenePanel.setTiles(positions);
		
		blackPanel.addChild(scenePanel);
		
		closeButton.texture = sprites;
		closeButton.drawSprite(positions, -10, 100, 5);
	
		scenePanel.addChild(closeButton);		
		closeButton.setListener(new ClickListener(){
			@Override
			public void onScrolled(int deltaX, int deltaY) {
				onBackPressed();
				trackAction("UseCloseButton");
			}
		});
		
		enterShopButton.texture = spriteSheet;
		enterShopButton.drawSprite(positions, -14, 90, 5);
	    enterShopButton.setText(TextTable.getText(140), 100);
		scenePanel.addChild(enterShopButton);
		
		enterShopButton.setListener(new ClickListener(){
			
			@Override
			public void onScrolled(int deltaX, int deltaY) {
				trackAction("GoToIAPStore");
				// Logs the action, tags the store visit with this scene's label, then calls
				// closeStore; onBackPressed is not called on this path.
				StorePanel.logActionToIap("Scene Not Enough Gems");
				MainScene.closeStore();
				
			}
		});
	   	
		scenePanel.addChild(this);	
		
		MainScene.gameScene.addChild(blackPanel);
	}

	@Override
	void stop() {
		blackPanel.startFade(1,10);		
	}
		
	
	/**
	 * Builds a new map for each call with the keys Action, Gold, Water and Gem, where Water holds
	 * the elixir count. Values are stringified, so 1200 gold becomes "1200".
	 */
	private void trackAction(String actionName) {		
		HashMap<String, String> params = new HashMap<String, String>();		
		params.put("Action", actionName);		
		params.put("Gold", String.valueOf(GameContext.attackerView.resourceData.getGold()));		
		params.put("Water", String.valueOf(GameContext.attackerView.resourceData.getElixir()));		
		params.put("Gem", String.valueOf(GameContext.attackerView.resourceData.getGems()));		
				
		EventLogger.logEventWithParams("ActionNotEnoughGems",params);			
	}
}
