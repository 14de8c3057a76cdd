/*
 * Builds a badge-picker overlay on top of MainScene.gameScene. start() makes this scene the child
 * of a dimmed backdrop panel, fills it with a title, a horizontal slider of badge tabs and a close
 * button, and only then adds the backdrop to the game scene. Tapping the backdrop or the close
 * button returns to scene 0, and stop() only starts the backdrop's fade.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Image;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.TabButtonWidget;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.UISlidingXPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.analytics.EventLogger;

import java.util.HashMap;

/**
 * A grid of 100 badge buttons in a horizontal slider; choosing one records it in chosenBadge,
 * returns to scene 0 and logs the choice.
 */
public class AchievementScene extends BaseScene {
	
	/**
	 * Static, so they are assigned once from outside and read by every start(); chosenBadge keeps
	 * the last pick after this scene switches away.
	 */
	static short[][] layoutTable;
	static Image badgeTexture;
	static Image badgeFrameTexture;
	static int chosenBadge;

	private Button closeButton;
	private TabButtonWidget[] badges;
	private TextWidget titleLabel;
	private UIPanel blackBackground;
	private UISlidingXPanel badgeSlider;
	
	public AchievementScene(String id) {
		super(id);
		
		closeButton = new Button("close");
		// Fixed at 100 entries, so badge indices run 0 to 99; both loops below count to 100 and
		// must match this length.
		badges = new TabButtonWidget[100];
		titleLabel = new TextWidget("Title");
		blackBackground = new UIPanel("Black");
		badgeSlider = new UISlidingXPanel("BadgeSlider", false, 30);
		
		
		for(int i = 0; i < 100; i++)
			badges[i] = new TabButtonWidget("Badge" + i);
		
	}

	@Override
	public void onBackPressed() {
		GameContext.sceneManager.switchScene(0);
	}

	@Override
	protected String getSceneName() {
		return "SceneAchievement";
	}

	@Override
	void start() {
		
		this.blackBackground.setTiles(blackTiles);
		this.blackBackground.setListener(new ClickListener() {
			
			@Override
			public void onClick(int actionX, int actionY) {
				AchievementScene.this.onBackPressed();
			}
		});
		
		this.setTiles(layoutTable);
		blackBackground.addChild(this);
		
		this.titleLabel.setText(TextTable.getText(311), 108);
		this.titleLabel.drawSprite(layoutTable, -102, 100, 5);
		this.addChild(this.titleLabel);
		
		this.addChild(this.badgeSlider);
		this.badgeSlider.positionTiles(layoutTable, -110);
		this.badgeSlider.setMax(3263);
		
		for(int i = 0; i < 100; i++){
			this.badges[i].texture = badgeFrameTexture;
			// Badge i takes layout entry -(i + 1), so badge 0 uses -1 and badge 99 uses -100,
			// clear of -101 (close), -102 (title) and -110 (slider).
			this.badges[i].drawSprite(layoutTable, -(i + 1), 100, 5);
			this.badges[i].setTabTexture(badgeTexture, i);
			// The tab is tagged with its own index, and the listener below treats its first click
			// argument as that index.
			this.badges[i].setActionX(i);
			this.badgeSlider.addChild(this.badges[i]);
			this.badges[i].setListener(new ClickListener() {

				@Override
				public void onClick(int badgeIndex, int actionY) {
					// The pick is stored before the scene switch, so it is already set when
					// switchScene(0) runs; logging comes last.
					chosenBadge = badgeIndex;
					GameContext.sceneManager.switchScene(0);
					AchievementScene.this.onBadgeChosen(badgeIndex);
				}
			});
		}
		
		this.closeButton.texture = closeTexture;
		this.closeButton.drawSprite(layoutTable, -101, 100, 5);
		this.addChild(this.closeButton);
		this.closeButton.setListener(new ClickListener() {
			
			@Override
			public void onClick(int actionX, int actionY) {
				AchievementScene.this.onBackPressed();
			}
		});
		
		MainScene.gameScene.addChild(blackBackground);
	}

	@Override
	void stop() {
		blackBackground.startFade(1, 10);
		
	}
	
	private void onBadgeChosen(int position){
		HashMap params = new HashMap();
		// The index is sent as a decimal string, e.g. badge 7 logs Badge="7" under
		// ClanChooseBadge.
		params.put("Badge", position + "");
		EventLogger.logEventWithParams("ClanChooseBadge", params);
	}

}
