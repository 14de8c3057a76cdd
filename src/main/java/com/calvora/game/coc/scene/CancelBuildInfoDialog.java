/*
 * Shows the same cancel-or-stop confirmation as CancelBuildDialog, on that dialog's layout and
 * button skin, with an extra close button. start copies CancelBuildDialog.cancelLayout and reads
 * its buttonSkin, so those statics must be set before this dialog starts. The stop button sends
 * command 1203 carrying only the current clock. In state manager state 1 it also removes the
 * selected building's popup, and then it closes.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.gl.Clock;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.combat.ai.behavior.BuildingStats;

/**
 * Confirmation for stopping the current construction. Its text names the building from
 * the lab research under way (fighterData.unitLevel), not from the popup building.
 */
public class CancelBuildInfoDialog extends BaseScene {

	// 定义属性
	private Button cancelButton = new Button("cancel");
	private Button closeButton = new Button("close");
	private Button stopButton = new Button("stop");
	private UIPanel blackPanel = new UIPanel("Black");
	private UIPanel scene = new UIPanel("Scene");

	/**
	 * Null until the first start, which refills it from CancelBuildDialog.cancelLayout each time.
	 */
	public static short[][] infoLayout;

	// 构造函数
	public CancelBuildInfoDialog(String debugName) {
		super(debugName);
	}
	
	@Override
	public void onBackPressed() {
		// The backdrop and the close, cancel and stop buttons all close the dialog through this
		// call.
		GameContext.dialogManager.setState(0);
	}
	
	@Override
	protected void draw(final DrawCommand[] commands) {
		// 标题文字
		screenDrawer.drawText(SpriteUtil.getX(infoLayout, -11),
				SpriteUtil.getY(infoLayout, -11), TextTable.getText(158), 108f);
		
		// 建筑物的名字
		if (GameContext.getInstance().selectedBuilding != null) {
			// The popup building is only checked to decide whether to draw. The name comes from
			// the research under way, fighterData.unitLevel.
			screenDrawer.drawMultilineText(SpriteUtil.getX(infoLayout, -12),
	                SpriteUtil.getY(infoLayout, -12),
	                TextTable.getText(159)
	                        .replaceAll("<building_name>",
	                        		BuildingStats.getName(
	                                        GameContext.attackerView.fighterData.unitLevel))
	                , 90f, 980);
		}
	}

	// 啟動這個場景
	@Override
	void start() {
		// Copied before any use below, so the panel and all button positions follow
		// CancelBuildDialog's current layout.
		infoLayout = CancelBuildDialog.cancelLayout;
		// 添加背景
		blackPanel.setLayout(blackPanelLayout);
		blackPanel.setClickListener(new ClickListener() {
			@Override
			public void onClick(int x, int y) {
				onBackPressed();
			}
		});
		// 添加場景
		scene.setLayout(infoLayout);
		blackPanel.addChild(scene);
		// 添加按鈕
		// close button
		closeButton.texture = closeButtonImage;
		closeButton.setLayoutPosition(infoLayout, -10, 100, 5);
		scene.addChild(closeButton);
		closeButton.setClickListener(new ClickListener() {
			@Override
			public void onClick(int x, int y) {
				onBackPressed();
			}
		});

		// cancel button
		cancelButton.texture = CancelBuildDialog.buttonSkin;
		cancelButton.setFrame(0);
		cancelButton.setText(TextTable.getText(160), 90);
		cancelButton.setLayoutPosition(infoLayout, -13, 100, 5);
		scene.addChild(cancelButton);
		// 添加監聽器
		cancelButton.setClickListener(new ClickListener() {

			@Override
			public void onClick(int x, int y) {
				onBackPressed();
			}
		});

		stopButton.texture = CancelBuildDialog.buttonSkin;
		stopButton.setFrame(1);
		stopButton.setText(TextTable.getText(161), 90);
		stopButton.setLayoutPosition(infoLayout, -14, 100, 5);
		scene.addChild(stopButton);
		// 添加監聽器
		stopButton.setClickListener(new ClickListener() {
			@Override
			public void onClick(int x, int y) {
				// 发送停止建造的命令到服务器
				ServerCommandHandler.getInstance().sendWithLong(
						1203, Clock.now());
				// The popup goes only if both checks pass: state 1 and a non-null selection.
				// Either way the dialog then closes.
				if (GameContext.stateManager.getState() == 1) {
					// 如果是遊戲中, 删除弹窗的建筑
					if(GameContext.getInstance().selectedBuilding!=null)
					 GameContext.getInstance().selectedBuilding.removePopup();
				}
				onBackPressed();
			}
		});

		// 添加UIObject
		scene.addChild(this);

		// 添加到MainScene
		MainScene.gameScene.addChild(blackPanel);
	}

	// 移除這個場景
	@Override
	void stop() {
		// Closing only starts an animation on the backdrop, the same as in CancelBuildDialog.
		blackPanel.playAnimation(1, 10);
	}
}
