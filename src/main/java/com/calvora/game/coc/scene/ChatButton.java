/*
 * Shows the attack-phase controls and countdown. start() lays out the attack, next and end-battle
 * buttons, or a single tutorial button, and registers this scene as the attack state's listener.
 * While the audio player is in state 16, update() recomputes the countdown from startTime, and
 * drawSelf() paints the countdown digits and the deploy resource readout. The end-battle button
 * hands control to OpponentState by setting its static flags and switching the audio player to
 * state 17. load() must run before start(), because every button position is read from frameData.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.analytics.EventLogger;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.tutorial.TutorialState;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.packet.PlaybackListener;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;
import com.calvora.gesture.Device;
import com.calvora.gesture.ResourceLoader;
import com.calvora.gl.DrawCommand;

public class ChatButton extends BaseScene implements PlaybackListener {
   /**
    * Digit frames for the countdown; drawSelf passes the countdown value itself as the image's
    * frame argument.
    */
   private static Image countdownImage;
   private static Button attackButton = new Button("attack");
   private static Button nextButton = new Button("next");
   public static Button endBattleButton = new Button("EndBattle");
   public static Button startButton = new Button("Start");
   public static short[][] frameData;
   /** GameContext loads the scouting layout as layoutTiles; the HUDs read it under these names. */
   public static short[][] layoutTiles, layout, layoutOffsets;
   private BroadcastButton placeholder;
   private ResourceHud resourceHud;
   /**
    * Device time taken in start(); both countdowns divide the time elapsed since then by 60.
    */
   private int startTime;
   /**
    * A value of -1 means no digits are drawn, because drawSelf only paints when it is above -1;
    * stop() puts it back to -1.
    */
   private int countdown;

   public ChatButton(String name) {
      super(name);
      this.placeholder = new BroadcastButton("");
      this.countdown = -1;
      this.resourceHud = ResourceHud.getInstance();
   }

   public static void load() {
      ResourceLoader loader = ResourceLoader.getInstance();
      // Only the reference is assigned, so all four fields share the one array held in
      // layoutTiles; if that field is still null here, they all stay null.
      frameData = layout = layoutOffsets = layoutTiles;
      attackButton.texture = loader.loadTileMap("button_atk.uif");
      nextButton.texture = loader.loadTileMap("button_find_next.uif");
      countdownImage = loader.loadTileMap("countdown_numbers.uif");
   }

   @Override
   public void onStart() {
      // Ends the attack and advances tutorial flow step 18, exactly as a countdown reaching zero
      // does.
      this.finishAttack();
   }

   @Override
   protected void drawSelf(DrawCommand[] commands) {
      // In clean-UI mode nothing is drawn, and start() also removes the end-battle button.
      if (!DebugScene.uiCleanEnabled) {
         if (TutorialState.getStatus() == 1) {
            renderer.drawImage(commands, TutorialState.classicSkipButton, 768.0F, 1700.0F, 0);
            renderer.drawText(768, 1700, TextTable.getText(371), 100.0F, 1300);
         } else {
            // Zero is still drawn, since the test is above -1 rather than above zero.
            if (this.countdown > -1 && !VillageScene.tutorialStateActive) {
               renderer.drawImage(commands, countdownImage, this.countdown, SpriteUtil.frameEndX(frameData, -18), SpriteUtil.frameEndY(frameData, -18), 3, false, 0, 255, 255, 255, this.getAlpha(), 100);
            }

            // The readout follows the next button, so it disappears whenever start() hid that
            // button. Its x shift is 70% of the panel offset, for example 140 for an offset of
            // 200.
            if (GameContext.attackView.attackState.getMode() != 3 && !VillageScene.tutorialStateActive && !nextButton.isHidden()) {
               this.resourceHud.drawResource(commands, 0, GameContext.getInstance().getMaxDeploy(), false, SpriteUtil.frameEndX(frameData, -20) + renderer.getPanelX(false) * 7 / 10, SpriteUtil.frameEndY(frameData, -20) + 220, 90);
            }
         }
      }

   }

   @Override
   protected void update() {
      if (GameContext.audioPlayer.getState() == 16) {
         if (GameContext.attackView.attackState.getMode() == 1) {
            // Timed attack countdown: if config value 91 were 30 and 125 time units had passed,
            // 125/60 gives 2 and the countdown is 28.
            this.countdown = ConfigTables.getConfigValue(91) - (Device.getTimeMs() - this.startTime) / 60;
            // Reaching zero ends the attack unless tutorialStateActive is set. This check runs again on
            // every update while the countdown stays at or below zero.
            if (this.countdown <= 0 && !VillageScene.tutorialStateActive) {
               this.finishAttack();
            }
         } else {
            // Under tutorial status 100 the count starts at 0, so the walls are marked dirty on
            // the first update. Otherwise it starts at 3: elapsed 0–59 gives 3, and 180 gives 0.
            if (TutorialState.getStatus() == 100) {
               this.countdown = 0 - (Device.getTimeMs() - this.startTime) / 60;
            } else {
               this.countdown = 3 - (Device.getTimeMs() - this.startTime) / 60;
            }

            if (this.countdown <= 0) {
               GameContext.attackView.wallsDirty = true;
            }
         }
      }

   }

   @Override
   void start() {
      this.startTime = Device.getTimeMs();
      startButton.setHidden(true);
      // From here the attack state reports to this scene through PlaybackListener.
      GameContext.attackView.attackState.listener = this;
      if (TutorialState.getStatus() == 1) {
         // Tutorial status 1 gets only the start button; tapping it ends the attack and moves the
         // tutorial state to 2.
         startButton.texture = SceneTrainTroops.finishButtonImage;
         startButton.drawSprite(frameData, -81, 100, 5);
         startButton.setText(TextTable.getText(370), 90);
         this.addWidget(startButton);
         startButton.setListener(new ClickListener() {
            @Override
            public void onScrolled(int dx, int dy) {
               GameContext.getInstance().endAttack();
               TutorialState.setStatus(2);
            }
         });
      } else if (VillageScene.tutorialFlowActive && TutorialFlow.getStatus() < 17) {
         // Before flow step 17 the attack ends at once and no buttons are laid out.
         GameContext.getInstance().endAttack();
      } else {
         int yOffset;
         // Wide screens push the attack and next buttons 220 units down.
         if (renderer.isWide()) {
            yOffset = 220;
         } else {
            yOffset = 0;
         }

         // The attack button uses getPanelX(true), while the next button and the resource readout
         // use getPanelX(false).
         attackButton.drawFrame(SpriteUtil.frameEndX(frameData, -19) + renderer.getPanelX(true) * 7 / 10, SpriteUtil.frameEndY(frameData, -19) + yOffset, 100, 5);
         attackButton.setText(TextTable.getText(123), 90);
         attackButton.setTextOffset(0, 100);
         this.addWidget(attackButton);
         attackButton.setListener(new ClickListener() {
            @Override
            public void onScrolled(int dx, int dy) {
               // Mode 1 switches update() to the timed countdown read from config value 91.
               GameContext.attackView.attackState.setMode(1);
               ChatButton.this.finishAttack();
               if (GameContext.areAllFlagsSet()) {
                  EventLogger.logEvent("SceneScoutAttackClick");
               }

            }
         });
         nextButton.drawFrame(SpriteUtil.frameEndX(frameData, -20) + renderer.getPanelX(false) * 7 / 10, yOffset + SpriteUtil.frameEndY(frameData, -20), 100, 5);
         nextButton.setText(TextTable.getText(124), 90);
         nextButton.setTextOffset(0, 100);
         this.addWidget(nextButton);
         nextButton.setListener(new ClickListener() {
            @Override
            public void onScrolled(int dx, int dy) {
               GameContext.getInstance().startSearch();
               if (GameContext.areAllFlagsSet()) {
                  EventLogger.logEvent("SceneScoutNextClick");
               }

            }
         });
         endBattleButton.drawFrame(SpriteUtil.frameEndX(frameData, -14) + renderer.getPanelX(false), SpriteUtil.frameEndY(frameData, -14) + (renderer.isWide() ? -150 : 0), 100, 5);
         endBattleButton.setText(TextTable.getText(117), 90);
         this.addWidget(endBattleButton);
         endBattleButton.setListener(new ClickListener() {
            @Override
            public void onScrolled(int dx, int dy) {
               // Command 4007 is sent only when a target with a nonzero user ID is known.
               if (GameContext.attackView != null && GameContext.attackView.userInfo != null && GameContext.attackView.userInfo.getID() != 0L) {
                  ServerCommandHandler.getInstance().sendWithLong(4007, GameContext.attackView.userInfo.getID());
               }

               // With both flags set, OpponentState.update() runs 1000 steps per tick and, in
               // phase 2, selects tab endMode; state 17 is the only state in which OpponentState
               // draws and updates.
               OpponentState.opponentFound = true;
               OpponentState.searchDone = true;
               if (GameContext.pendingTimeA != 0L) {
                  OpponentState.endMode = 3;
               } else {
                  OpponentState.endMode = 2;
               }

               GameContext.audioPlayer.setState(17);
            }
         });
         // All three buttons stay hidden during an active attack. The next button is also hidden
         // when pendingTimeA is nonzero, the same condition that makes endMode 3.
         if (GameContext.attackView.attackState.isActive()) {
            attackButton.setHidden(true);
            nextButton.setHidden(true);
            endBattleButton.setHidden(true);
         } else {
            attackButton.setHidden(false);
            nextButton.setHidden(false);
            endBattleButton.setHidden(false);
            if (GameContext.pendingTimeA != 0L) {
               nextButton.setHidden(true);
            }
         }
      }

      // startTime was just set, so the first value is close to config value 91 or to 3; this
      // avoids drawing an old count.
      if (GameContext.attackView.attackState.getMode() == 1) {
         this.countdown = ConfigTables.getConfigValue(91) - (Device.getTimeMs() - this.startTime) / 60;
      } else {
         this.countdown = 3 - (Device.getTimeMs() - this.startTime) / 60;
      }

      Renderer.beginFrame(frameData);
      MainScene.nameInput.setOwner(this);
      // Flow steps go 17 to 18 here, then 18 to 19 in finishAttack().
      if (TutorialFlow.getStatus() == 17) {
         TutorialFlow.setStatusAndReport(18);
      }

      if (DebugScene.uiCleanEnabled) {
         this.removeChild(endBattleButton);
      }

   }

   @Override
   void stop() {
      // Resetting the countdown to -1 stops the digits from drawing while the scene fades.
      this.startFade(1, 10);
      this.countdown = -1;
   }

   @Override
   public void onBackPressed() {
   }

   private void finishAttack() {
      // Shared by onStart, the attack button and the countdown reaching zero.
      GameContext.getInstance().endAttack();
      if (TutorialFlow.getStatus() == 18) {
         TutorialFlow.setStatusAndReport(19);
      }

   }
}
