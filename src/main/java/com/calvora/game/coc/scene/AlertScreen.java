/*
 * Shows a one-button alert: a full-screen backdrop holding a panel with a title (text 359) and an
 * OK button (text 374), using the tablet layout when the device reports screen type 13. The
 * backdrop, the OK button and the back key all call onBackPressed, which opens target 0, and
 * stop() fades the backdrop.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Renderer;
import com.calvora.gesture.Device;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;

public class AlertScreen extends BaseScene {
	private BattleLogPanel sceneRoot = new BattleLogPanel("Scene");
	private Button okButton = new Button("OK");
	private TextWidget titleLabel = new TextWidget("Title");
	private UIPanel blackBackground = new UIPanel("Black");

	public AlertScreen(String name) {
		super(name);
	}

	@Override
	public void onBackPressed() {
		GameContext.audioPlayer.open(0);
	}

	@Override
	void start() {
		blackBackground.setTiles(layoutB);
		blackBackground.setListener(new ClickListener() {

			@Override
			public void onScrolled(int x, int y) {
				onBackPressed();
			}
		});

		short[][] layout;
		if (Device.getInstance().getScreenType() == 13) {
			layout = tabletLayout;
		} else {
			layout = defaultLayout;
		}

		
		sceneRoot.setTiles(layout);
		blackBackground.addChild(sceneRoot);

		// The chosen layout is loaded into the renderer, and the title and button then take their
		// placement from its frames -10 and -14.
		Renderer.loadLayout(layout);
		
		titleLabel.setText(TextTable.getText(359), 108);
		titleLabel.drawSprite(layout,-10, 100, 5);
		sceneRoot.addChild(titleLabel);
		
		okButton.texture = spriteSheet;
		okButton.drawSprite(layout, -14, 100, 5);
		okButton.setText(TextTable.getText(374), 100);
		sceneRoot.addChild(okButton);
		okButton.setListener(new ClickListener() {

			@Override
			public void onScrolled(int x, int y) {
				onBackPressed();
			}

		});

		MainScene.gameScene.addChild(blackBackground);
	}

	@Override
	void stop() {
		blackBackground.startFade(1, 10);
	}

	public static short[][] defaultLayout;

	public static short[][] tabletLayout;

	public static boolean compactFlag;

}
