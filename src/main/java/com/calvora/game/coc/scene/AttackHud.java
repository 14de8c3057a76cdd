/*
 * Drives the battle HUD: a countdown timer, a ring of three weapon buttons that follows the
 * selected troop, and controls whose visibility depends on the battle mode. start() builds the
 * tree, with the HUD and its weapon buttons inside a panel attached to MainScene.nameInput, and
 * wires every click handler. Each update() copies weapon counts and ids from the battle card bar
 * into the buttons and, while a troop is selected, either fades them or places them around it.
 * Weapon clicks select the matching card, refresh the active weapon, deploy through GameContext
 * and log the choice.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Image;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.ImageWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.gesture.Device;
import com.calvora.analytics.EventLogger;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.combat.ai.CombatUnit;
import com.calvora.game.coc.tutorial.TutorialState;
import com.calvora.game.coc.ui.BattleCardBar;
import com.calvora.game.coc.weapon.BaseWeapon;
import com.calvora.gl.DrawCommand;
import com.calvora.gl.flags.CapabilityFlags;

import java.util.ArrayList;
import java.util.HashMap;

public class AttackHud extends BaseScene {
	public static short[][] layoutTiles;

	public static Image panelSkin;
	/** The stars the battle HUD and the result screen draw. */
	public static Image common;

	public static short[][] leftPanelFrame;

	public static short[][] rightPanelFrame;

	public static Image lockMissileSkin;

	public static Image shockBombSkin;

	public static Image barrageSkin;

	public static Image weaponSkin;

	public static Image buttonSkin;

	/**
	 * Static, so one button is shared by every HUD instance; start() adds it to the panel only
	 * outside both tutorial flags, yet still sets its visibility in the mode branch.
	 */
	public static Button retreatButton = new Button("Retreat");

	/**
	 * Set at the top of start(); the weapon and retreat handlers use it, so they rely on start()
	 * having run.
	 */
	private GameContext gameHost;

	private int missileRadius; // weapon button size before scaling

	/**
	 * Holds the three weapon buttons in the order barrage, lock missile, shock bomb; start() loops
	 * over it to give each the shared weaponSkin texture.
	 */
	private ArrayList<WeaponUiButton> weapons = new ArrayList<WeaponUiButton>();

	private UIPanel scene = new UIPanel("Scene");

	private WeaponUiButton barrageWeapon = new WeaponUiButton("barrage");

	private WeaponUiButton lockMissileWeapon = new WeaponUiButton("lockMissile");

	private WeaponUiButton shockBombWeapon = new WeaponUiButton("shockBomb");

	public AttackHud(String name) {
		super(name);
		weapons.add(barrageWeapon);
		weapons.add(lockMissileWeapon);
		weapons.add(shockBombWeapon);
	}

	/**
	 * Fades the three weapon buttons with mode 1, the same call update() makes for an inactive
	 * troop and stop() makes on the whole panel.
	 */
	public void disarmWeapons() {
		lockMissileWeapon.startFade(1, 10);
		shockBombWeapon.startFade(1, 10);
		barrageWeapon.startFade(1, 10);
	}

	@Override
	public void onBackPressed() {

	}

	/**
	 * Counterpart of disarmWeapons, fading the same three buttons with mode 3.
	 */
	public void armWeapons() {
		lockMissileWeapon.startFade(3, 10);
		shockBombWeapon.startFade(3, 10);
		barrageWeapon.startFade(3, 10);
	}

	@Override
	protected void drawSelf(DrawCommand[] cmd) {
		// The timer is drawn only when the clean-UI debug switch is off and neither tutorialStateActive nor
		// tutorialFlowActive is set. A remaining value of -1 or lower draws nothing.
		if(!DebugScene.uiCleanEnabled) {
		if (!VillageScene.tutorialStateActive && !VillageScene.tutorialFlowActive) {
			int remaining = GameContext.attackView.getRemainingSeconds();
			if (remaining > -1) {
				renderer.drawText(768, 200, TimeFormatter.formatTime(remaining), 108.0F);
			}
			
		}
		}
	}

	@Override
	protected void update() {
		BattleCardBar battleMap = GameContext.getInstance().battleMap;
		for (int i = 0; i < BattleCardBar.getSlotCount(); i++) {
			// The weapon family is the card type divided by 10000 with integer division: for
			// example 40010003 / 10000 = 4001, which feeds the shock bomb button. Other families
			// are ignored, and a family found in several slots keeps the last slot's values.
			switch (battleMap.getCardType(i) / 10000) {
			case 4000:
				lockMissileWeapon.badgeCount = battleMap.getCardCount(i);
				lockMissileWeapon.weaponId = battleMap.getCardType(i);
				break;
			case 4001:
				shockBombWeapon.badgeCount = battleMap.getCardCount(i);
				shockBombWeapon.weaponId = battleMap.getCardType(i);
				break;
			case 4002:
				barrageWeapon.badgeCount = battleMap.getCardCount(i);
				barrageWeapon.weaponId = battleMap.getCardType(i);
				break;
			}
		}
		CombatUnit troop = VillageScene.instance.selectedTroop;
		float cx = GameContext.attackView.getOffsetX(false);
		float cy = GameContext.attackView.getOffsetY(false);
		float scale = GameContext.attackView.getScale();
		if (troop != null) {		
			if (!troop.isActive()) {
				lockMissileWeapon.startFade(1, 10);
				shockBombWeapon.startFade(1, 10);
				barrageWeapon.startFade(1, 10);
				
			}
			else
			{
				// tilt the weapon arc when the troop is near the left or right edge
				float initA = 270;
				// The arc starts at 270 degrees and turns linearly near the edges: at screen key
				// 4199 it gains -45 (225 degrees), at 505 it gains +45 (315 degrees), and at 3500
				// or 1204 the change is under a tenth of a degree.
				if (troop.getScreenKeyA() > 3499) {
					initA += -45 * (700 - (4199.0F - troop.getScreenKeyA())) / 700;
				} else if (troop.getScreenKeyA() < 1205) {
					initA += 45 * (700 - (troop.getScreenKeyA() - 505.0F)) / 700;
				}
					
				// Each button sits on an ellipse around the troop, 333 units on the first axis and
				// 300 on the second, at the arc angle plus 47.7, minus 47.7 and exactly, for lock
				// missile, shock bomb and barrage in turn; the point is shifted by the camera
				// offset, multiplied by the zoom and moved by 768 and 1365. At angle 270 the
				// barrage button lies 0 units off on the first axis and -300 on the second. Size
				// is missileRadius times the zoom, so 140 at zoom 0.5 gives 70.
				lockMissileWeapon.setPositionScale((int) ((troop.getScreenKeyA() + cx + 333 * Math.cos((initA + 47.7) * Math.PI / 180)) * scale) + 768,
						(int) ((troop.getScreenKeyB() + cy + 300 * Math.sin((initA + 47.7) * Math.PI / 180)) * scale) + 1365, (int) (missileRadius * scale));
				shockBombWeapon.setPositionScale((int) ((troop.getScreenKeyA() + cx + 333 * Math.cos((initA - 47.7) * Math.PI / 180)) * scale) + 768,
						(int) ((troop.getScreenKeyB() + cy + 300 * Math.sin((initA - 47.7) * Math.PI / 180)) * scale) + 1365, (int) (missileRadius * scale));
				barrageWeapon.setPositionScale((int) ((troop.getScreenKeyA() + cx + 333 * Math.cos((initA) * Math.PI / 180)) * scale) + 768,
						(int) ((troop.getScreenKeyB() + cy + 300 * Math.sin((initA) * Math.PI / 180)) * scale) + 1365, (int) (missileRadius * scale));
			}
	    }
			
		
	    // When CapabilityFlags reports support, statusLabel is hidden again on every update.
	    if(CapabilityFlags.getInstance().isSupported())
	    {
	    	statusLabel.setHidden(true);
	    	

	    }
	}

	private BroadcastButton statusLabel = new BroadcastButton("");



	private Button homeButton = new Button("Home");

	private Button playPauseButton = new Button("PlayPause");

	private Button playSpeedButton = new Button("PlaySpeed");

	private ImageWidget leftPanel = new ImageWidget("");

	private ImageWidget rightPanel = new ImageWidget("");

	@Override
	void start() {
		gameHost = GameContext.getInstance();

		lockMissileWeapon.iconTexture = lockMissileSkin;
		shockBombWeapon.iconTexture = shockBombSkin;
		barrageWeapon.iconTexture = barrageSkin;
		for (int i = 0; i < weapons.size(); i++) {
			weapons.get(i).texture = weaponSkin;
		}

		missileRadius = 70 * 2;

		// Mode 3 stamps the start time from VillageScene's tick counter; any other mode uses the
		// device clock.
		if (GameContext.attackView.battleState.getMode() == 3) {
			VillageScene.battleStartTime = VillageScene.getTick();
		} else {
			VillageScene.battleStartTime = Device.currentTime();
		}


		// The HUD goes into the panel, and the weapon buttons below go into the HUD rather than
		// the panel.
		scene.addChild(this);


		// Starts hidden at y -1000; update() later sets its position and size from the selected
		// troop.
		lockMissileWeapon.drawFrame(0, -1000, missileRadius, 20);
		addChild(lockMissileWeapon);
		lockMissileWeapon.setHidden(true);
		lockMissileWeapon.setListener(new ClickListener() {

			@Override
			public void onScrolled(int x, int y) {
				// Clicks do nothing in mode 3 or while the selected troop is inactive.
				if (GameContext.attackView.battleState.getMode() == 3 || !GameContext.attackView.selectedTroop.isActive()) {
					return;
				}

				BattleCardBar battleMap = GameContext.getInstance().battleMap;
				// 40000000 / 10000 = 4000, the family update() maps to this button.
				battleMap.setCurrentCardIndex(battleMap.findCardIndex(40000000));
				gameHost.battleRules.setActiveCard(battleMap.getCurrentCardType());

				if (BaseWeapon.isWeaponId(battleMap.getCurrentCardType())) {
					gameHost.battleRules.getActiveWeapon().setLevel(battleMap.getCurrentCardType());
					gameHost.battleRules.getActiveWeapon().refresh();
					GameContext.attackView.battleState.selectCard(battleMap.getCurrentCardType());
				}

				gameHost.deployTroops(0, 0, true);

				logWeaponSelection("lockMissile");
			}
		});

		shockBombWeapon.drawFrame(0, -1000, missileRadius, 20);
		addChild(shockBombWeapon);
		shockBombWeapon.setHidden(true);
		shockBombWeapon.setListener(new ClickListener() {

			@Override
			public void onScrolled(int x, int y) {
				if (GameContext.attackView.battleState.getMode() == 3 || !GameContext.attackView.selectedTroop.isActive()) {
					return;
				}

				BattleCardBar battleMap = GameContext.getInstance().battleMap;
				battleMap.setCurrentCardIndex(battleMap.findCardIndex(40010000));
				gameHost.battleRules.setActiveCard(battleMap.getCurrentCardType());

				if (BaseWeapon.isWeaponId(battleMap.getCurrentCardType())) {
					gameHost.battleRules.getActiveWeapon().setLevel(battleMap.getCurrentCardType());
					gameHost.battleRules.getActiveWeapon().refresh();
					GameContext.attackView.battleState.selectCard(battleMap.getCurrentCardType());
				}

				gameHost.deployTroops(0, 0, true);

				logWeaponSelection("shockBomb");

			}
		});

		barrageWeapon.drawFrame(0, -1000, missileRadius, 20);
		addChild(barrageWeapon);
		barrageWeapon.setHidden(true);
		barrageWeapon.setListener(new ClickListener() {

			@Override
			public void onScrolled(int x, int y) {
				if (GameContext.attackView.battleState.getMode() == 3 || !GameContext.attackView.selectedTroop.isActive()) {
					return;
				}

				BattleCardBar battleMap = GameContext.getInstance().battleMap;
				battleMap.setCurrentCardIndex(battleMap.findCardIndex(40020000));
				gameHost.battleRules.setActiveCard(battleMap.getCurrentCardType());

				if (BaseWeapon.isWeaponId(battleMap.getCurrentCardType())) {
					gameHost.battleRules.getActiveWeapon().setLevel(battleMap.getCurrentCardType());
					gameHost.battleRules.getActiveWeapon().refresh();
					GameContext.attackView.battleState.selectCard(battleMap.getCurrentCardType());
				}

				gameHost.deployTroops(0, 0, true);

				logWeaponSelection("bigRangeMissile");
			}
		});

		// The retreat button is placed and wired only outside both tutorial flags.
		if (!VillageScene.tutorialStateActive && !VillageScene.tutorialFlowActive) {
		// Positioned at frame -14 of layoutTiles, shifted on x by the renderer's horizontal inset
		// and by -150 on y on devices with a notch.
		retreatButton.drawFrame(SpriteUtil.frameEndX(layoutTiles, -14) + renderer.getInsetX(false), SpriteUtil.frameEndY(layoutTiles, -14) + (renderer.hasNotch() ? -150 : 0), 100, 5);
		retreatButton.setText(TextTable.getText(115), 90);
		scene.addChild(retreatButton);
		retreatButton.setListener(new ClickListener() {
			@Override
			public void onScrolled(int px, int py) {

				// Retreat resets the battle; the click is logged only when all GameContext flags
				// are set.
				gameHost.resetBattle();

				if (GameContext.areAllFlagsSet()) {
					EventLogger.logEvent("SceneAttackRetreatClick");
				}
			}
		});

		
		}
		
		leftPanel.frames = leftPanelFrame;
		// The left panel and home button share the x anchor left + 180, and both side panels
		// subtract an extra 50 from their bottom offsets.
		leftPanel.drawFrame(renderer.getLeft() + 180, renderer.getBottom() - 393 - 50, 100, 5);
		scene.addChild(leftPanel);
		
		rightPanel.frames = rightPanelFrame;
		rightPanel.drawFrame(renderer.getRight() - 262, renderer.getBottom() - 375 - 50, 100, 5);
		scene.addChild(rightPanel);
		
		// Screen type 13 takes the second home skin, every other type the first.
		homeButton.texture = OpponentState.homeSkins[Device.getInstance().getScreenType() == 13 ? 1 : 0];
		homeButton.drawFrame(renderer.getLeft() + 180, renderer.getBottom() - 400 - 50, 100, 5);
		homeButton.setText(TextTable.getText(122), 90);
		homeButton.setTextOffset(0, 23 * 5);
		scene.addChild(homeButton);
		homeButton.setListener(new ClickListener() {

			@Override
			public void onScrolled(int x, int y) {

				// Home pauses the battle, marks the opponent search as found and done with end
				// mode 3, then opens target 17.
				GameContext.attackView.battleState.paused = true;
				OpponentState.opponentFound = true;
				OpponentState.searchDone = true;
				OpponentState.endMode = 3;
				
				GameContext.audioPlayer.open(17);
			}
		});
		
		playPauseButton.texture = buttonSkin;
		// Corner radius 1 marks the running state; the handler switches to 0 while paused and back
		// to 1 on resume.
		playPauseButton.setCornerRadius(1);
		playPauseButton.drawFrame(renderer.getRight() - 370, renderer.getBottom() - 375 - 50, 83, 5);
		scene.addChild(playPauseButton);
		playPauseButton.setListener(new ClickListener() {

			@Override
			public void onScrolled(int x, int y) {
				GameContext.attackView.battleState.paused = !GameContext.attackView.battleState.paused;
				if(GameContext.attackView.battleState.paused)
				{
					playPauseButton.setCornerRadius(0);
				}
				else
				{
					playPauseButton.setCornerRadius(1);
				}
			}
		});		
		
		playSpeedButton.texture = buttonSkin;
		playSpeedButton.setCornerRadius(3);
		playSpeedButton.drawFrame(renderer.getRight() - 150, renderer.getBottom() - 375 - 50, 83, 5);	
		scene.addChild(playSpeedButton);
		playSpeedButton.setListener(new ClickListener() {

			@Override
			public void onScrolled(int x, int y) {
				// The multiplier doubles per click and resets once it reaches 8, so it cycles 1,
				// 2, 4, 1, with radius 3, 4 and 5 marking those values.
				GameContext.attackView.battleState.speedMultiplier = GameContext.attackView.battleState.speedMultiplier * 2;
				if(GameContext.attackView.battleState.speedMultiplier >= 8)
				{
					GameContext.attackView.battleState.speedMultiplier = 1;
				}
				switch(GameContext.attackView.battleState.speedMultiplier)
				{
					case 1:
						playSpeedButton.setCornerRadius(3);
						break;
					case 2:
						playSpeedButton.setCornerRadius(4);
						break;
					case 4:
						playSpeedButton.setCornerRadius(5);
						break;
					case 8:
						playSpeedButton.setCornerRadius(2);
						break;
			
				}
			}
		});	
		
		
		
		
		// Mode 3 hides retreat and shows home, play/pause, speed and both side panels, unless
		// TutorialState reports 100, which hides those too; other modes show only retreat.
		if (GameContext.attackView.battleState.getMode() == 3) {
			retreatButton.setHidden(true);
			playPauseButton.setHidden(false);
			playSpeedButton.setHidden(false);
			homeButton.setHidden(false);
			leftPanel.setHidden(false);
			rightPanel.setHidden(false);
			if (TutorialState.getStatus() == 100) {
				playPauseButton.setHidden(true);
				playSpeedButton.setHidden(true);
				homeButton.setHidden(true);
				leftPanel.setHidden(true);
				rightPanel.setHidden(true);
			}
		} else {
			retreatButton.setHidden(false);
			playPauseButton.setHidden(true);
			playSpeedButton.setHidden(true);
			homeButton.setHidden(true);
			leftPanel.setHidden(true);
			rightPanel.setHidden(true);
		}

		MainScene.nameInput.addChild(scene);
		
		// With the clean-UI debug switch on, the retreat button is taken out of the panel after
		// the visibility setup above.
		if(DebugScene.uiCleanEnabled)
		{
			scene.removeChild(retreatButton);
				
		}
	}

	@Override
	void stop() {
		// Only the outer panel is faded; it holds the HUD, its weapon buttons and the controls.
		scene.startFade(1, 10);
	}

	/**
	 * Logs the weapon selection event with current weapon costs.
	 */
	private void logWeaponSelection(String weaponName) {
		// Logs only when all GameContext flags are set; the event carries the chosen action and
		// the costs read for weapon ids 4000, 4001 and 4003.
		if (GameContext.areAllFlagsSet()) {
			HashMap<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("Action", weaponName);
			eventParams.put("lockMissileCost", String.valueOf(gameHost.battleRules.getWeaponCost(4000)));
			eventParams.put("shockBombMissileCost", String.valueOf(gameHost.battleRules.getWeaponCost(4001)));
			eventParams.put("bigRangeMissileCost", String.valueOf(gameHost.battleRules.getWeaponCost(4003)));
			EventLogger.logEventWithParams("SelectWeaponry", eventParams);
		}
	}

}
