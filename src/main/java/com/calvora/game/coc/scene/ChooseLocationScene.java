/*
 * Builds a modal country picker, in which a dark backdrop panel holds the scene, a title, a close
 * button and a sliding panel carrying 238 country buttons laid out in two columns. Tapping the
 * backdrop or the close button runs onBackPressed. Tapping a country sets the audio state to 0 and
 * then logs a location-choice analytics event. stop() fades the backdrop out.
 */
package com.calvora.game.coc.scene;

import com.calvora.game.coc.GameContext;
import com.calvora.analytics.EventLogger;

import java.util.HashMap;

public class ChooseLocationScene extends com.calvora.game.coc.scene.BaseScene {

	/**
	 * Layout table that start() reads for the scene, the title, the slider and every button, so it
	 * has to be filled before the scene starts.
	 */
	public static short[][] layoutOffsets;

	/**
	 * Texture that start() assigns to each country button.
	 */
	public static com.calvora.batch.Image image;

	private com.calvora.core.ui.Button closeButton = new com.calvora.core.ui.Button("close");
	/**
	 * One button per country slot; the constructor fills every slot, so start() can use each one
	 * directly.
	 */
	private com.calvora.core.ui.Button[] countryButtons = new com.calvora.core.ui.Button[238];
	private com.calvora.core.ui.TextWidget titleLabel = new com.calvora.core.ui.TextWidget("Title");
	private com.calvora.core.ui.UIPanel blackPanel = new com.calvora.core.ui.UIPanel("Black");
	private com.calvora.core.ui.UISlidingXPanel locationSlider = new com.calvora.core.ui.UISlidingXPanel("LocationSlider", false, 30);

	public ChooseLocationScene(String blockName) {
		super(blockName);

		for (int i = 0; i < this.countryButtons.length; ++i)
		{
			this.countryButtons[i] = new com.calvora.core.ui.Button("CountryButton" + i);
		}

	}

	@Override
	public void onBackPressed() {
		GameContext.audioPlayer.setState(0);
	}

	@Override
	protected String getSceneName() {
		return "SceneChooseLocation";
	}

	@Override
	void start() {
		this.blackPanel.setTiles(this.baseTiles);
		this.blackPanel.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				ChooseLocationScene.this.onBackPressed();
			}
		});

		setLayout(layoutOffsets);
		this.blackPanel.addChild(this);
		this.titleLabel.setText(com.calvora.game.coc.TextTable.getText(299), 108);
		this.titleLabel.drawSprite(layoutOffsets, -102, 100, 5);
		addWidget(this.titleLabel);
		addWidget(this.locationSlider);
		this.locationSlider.positionTiles(layoutOffsets, -110);
		// The scroll range grows by 150 for each button beyond 236, so with 238 buttons it is 2 *
		// 150 + 16000 = 16300.
		this.locationSlider.setMax((this.countryButtons.length - 236) * 150 + 16000);
		for (int i = 0; i < this.countryButtons.length; i++)
		{
			this.countryButtons[i].texture = image;
			this.locationSlider.addChild(this.countryButtons[i]);
		     // Buttons sit in two columns 717 apart and rows 150 apart, measured from anchor -1;
		     // button 5 lands in column 5 % 2 = 1 and row 5 / 2 = 2, so it is 717 to the right and
		     // 300 down.
		     this.countryButtons[i].drawFrame(com.calvora.batch.SpriteUtil.getX(layoutOffsets, -1) + i % 2 * 717, com.calvora.batch.SpriteUtil.getY(layoutOffsets, -1) + i / 2 * 150, 100, 5);
		     // Stores the button's own index on it.
		     this.countryButtons[i].setActionX(i);
		     this.countryButtons[i].setListener(new com.calvora.core.ui.ClickListener()
		     {
		       @Override
		       public void onClick(int x, int y)
		       {
		         GameContext.audioPlayer.setState(0);
		         ChooseLocationScene.this.selectCountry(x);
		       }
		     });
		   }
		this.closeButton.texture = closeTexture;
		this.closeButton.drawSprite(layoutOffsets, -101, 100, 5);
		addWidget(this.closeButton);
		this.closeButton.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				ChooseLocationScene.this.onBackPressed();
			}
		});
		// The backdrop is attached to the game scene last, after every child is configured.
		MainScene.gameScene.addChild(this.blackPanel);
	}

	@Override
	void stop() {
		this.blackPanel.startFade(1, 10);
	}

	/**
	 * Logs the ClanChooseLocation event with an empty parameter map.
	 */
	private void selectCountry(int index) {
		EventLogger.logEventWithParams("ClanChooseLocation", new HashMap<String, String>());
	}
}
