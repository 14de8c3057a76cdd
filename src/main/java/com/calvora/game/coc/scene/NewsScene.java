/*
 * Builds a news dialog. start dims the game scene with a backdrop, tiles a frame panel from
 * positions and three horizontally sliding panels from newsPositions, then attaches the tree to
 * MainScene.gameScene. drawSelf draws the title text each frame, and stop fades the backdrop out.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Image;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.UISlidingXPanel;
import com.calvora.core.ui.UITabButton;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.gl.DrawCommand;

public class NewsScene extends BaseScene {
	

	private Button closeButton = new Button("Close");	
	private UIPanel blackPanel = new UIPanel("Black");
	/**
	 * Static and assigned elsewhere; positions must be set before start and drawSelf, because both
	 * read it for tiling and title placement.
	 */
	public static short[][]positions;
	public static short[][]newsPositions;
	public static Image backgroundImage;
	public static Image newsImage;
	public static Image tabImage;
	public static Image panelImage;
	private UIPanel scenePanel = new UIPanel("Scene");
	private UISlidingXPanel[] newsPanels = new UISlidingXPanel[3];
	private UITabButton tabButton1 = new UITabButton("1");
	private UITabButton tabButton2 = new UITabButton("2");
	private UITabButton tabButton3 = new UITabButton("3");	
	
	public NewsScene(String name) {
		super(name);
		
		// The three sliding panels are created once per scene object; start only retiles and
		// reattaches them.
		for(int i=0;i<newsPanels.length;i++){
			newsPanels[i] = new UISlidingXPanel("News",false,30); 
		}
	}
	
	@Override
	public void onBackPressed() {
		GameContext.audioPlayer.play(0);
	}
	@Override
	protected void drawSelf(DrawCommand[] uiCmds) {
		// The title is anchored at the end of the -102 frame of positions, drawn at size 70 with
		// alpha 255.
		renderer.drawTextWithAlpha(SpriteUtil.frameEndX(positions, -102), SpriteUtil.frameEndY(positions, -102), TextTable.getText(218), 70.0f, 255);
	}
	
	@Override
	void start() {		
		blackPanel.setTiles(layoutB);
		blackPanel.setListener(new ClickListener(){
			@Override
			public void onScrolled(int deltaX, int deltaY) {
				onBackPressed();
			}
		});		
	
		scenePanel.setTiles(positions);
		
		blackPanel.addChild(scenePanel);
		
		for(int i=0;i<newsPanels.length;i++){
			newsPanels[i].setTiles(newsPositions);
			scenePanel.addChild(newsPanels[i]);
		}
		
		scenePanel.addChild(this);
		
		MainScene.gameScene.addChild(blackPanel);
	}

	@Override
	void stop() {
		blackPanel.startFade(1,10);		
	}
		
}
