/*
 * Shows a confirmation for the selected building over a full-screen black backdrop, with a cancel
 * button and a stop button. The static isStopping flag picks the title and description on each
 * frame, and the description gets the selected building's title. start needs the static
 * cancelLayout and buttonSkin set before it runs, and every way out sets the dialog manager to
 * state 0.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.gl.Clock;
import com.calvora.batch.Image;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;

/**
 * 正在建造的建筑物升级取消的确认框
 * 
 */
public class CancelBuildDialog extends BaseScene {

	// 定义属性
	private Button cancelButton = new Button("cancel");
	private Button stopButton = new Button("stop");
	private UIPanel blackPanel = new UIPanel("Black");
	private UIPanel scene = new UIPanel("Scene");

	/**
	 * Layout keyed -11 to -14 for the title, description, cancel button and stop button.
	 * CancelBuildInfoDialog.start copies it too, so it must be set before either dialog starts.
	 */
	public static short[][] cancelLayout;
	public static Image buttonSkin;
	/**
	 * When true, the dialog shows title 161 and text 448; when false, title 158 and text 159. It
	 * is read on every draw and never written in this class.
	 */
	public static boolean isStopping;

	// 构造函数
	public CancelBuildDialog(String debugName) {
		super(debugName);
	}
	
	@Override
	public void onBackPressed() {
		GameContext.dialogManager.setState(0);
	}
	
	@Override
	protected void draw(final DrawCommand[] commands) {
		// 标题文字
		if (isStopping) {
			screenDrawer.drawText(SpriteUtil.getX(cancelLayout, -11),
					SpriteUtil.getY(cancelLayout, -11), TextTable.getText(161), 108f);
		} else {
			screenDrawer.drawText(SpriteUtil.getX(cancelLayout, -11),
					SpriteUtil.getY(cancelLayout, -11), TextTable.getText(158), 108f);
		}
		
		// The title above is drawn even with no building selected; only the description needs one.
		if (GameContext.getInstance().selectedBuilding != null) {
			// 说明文字
			String buildingText;
			if (isStopping) {
				buildingText = TextTable.getText(448);
			} else {
				buildingText = TextTable.getText(159);
			}
			
			// Every <building_name> in the chosen text becomes the selected building's title.
			screenDrawer.drawMultilineText(SpriteUtil.getX(cancelLayout, -12),
	                SpriteUtil.getY(cancelLayout, -12),
	                buildingText.replaceAll("<building_name>",
	                        GameContext.getInstance().selectedBuilding.getTitle())
	                , 90f, 980);
		}
	}

	// 啟動這個場景
	@Override
	void start() {
		// 添加背景
		blackPanel.setLayout(blackPanelLayout);
		// A click anywhere on the backdrop closes the dialog, the same as the cancel button.
		blackPanel.setClickListener(new ClickListener() {
			@Override
			public void onClick(int x, int y) {
				onBackPressed();
			}
		});
		
		// 添加場景
		scene.setLayout(cancelLayout);
		blackPanel.addChild(scene);
		
		// 添加按鈕
		cancelButton.texture = buttonSkin;
		cancelButton.setFrame(0);
		cancelButton.setText(TextTable.getText(160), 90);
		cancelButton.setLayoutPosition(cancelLayout, -13, 100, 5);
		scene.addChild(cancelButton);
		// 添加監聽器
		cancelButton.setClickListener(new ClickListener() {
			@Override
			public void onClick(int x, int y) { 
				onBackPressed();
			}
		});
		
		stopButton.texture = buttonSkin;
		stopButton.setFrame(1);
		stopButton.setText(TextTable.getText(161), 90);
		stopButton.setLayoutPosition(cancelLayout, -14, 100, 5);
		scene.addChild(stopButton);
		// 添加監聽器
		stopButton.setClickListener(new ClickListener() {
			@Override
			public void onClick(int x, int y) {
				// 停止这个建筑更新
				ServerCommandHandler.getInstance().sendWithTwoLongs(
						1104, GameContext.getInstance().selectedBuilding.getId(),
						Clock.now());
				// The building id was already read for command 1104, so clearing the selection
				// afterwards cannot change what is sent. Only first-level buildings also reset the
				// state manager to 0.
				if (GameContext.getInstance().selectedBuilding.isFirstLevel()) {
					GameContext.stateManager.setState(0);
					GameContext.getInstance().selectedBuilding = null;
				}
				onBackPressed();
			}
		});

		// 添加UIObject
		scene.addChild(this);

		// 添加到MainScene
		MainScene.gameScene.addChild(blackPanel);
	}

	// 移除这个场景
	@Override
	void stop() {
		blackPanel.playAnimation(1, 10);
	}
}
