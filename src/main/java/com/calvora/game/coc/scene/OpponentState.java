/*
 * Runs the opponent-search transition as a three-phase warp animation while the audio player is in
 * state 17. start() resets the timers, sets phase 1 and saves the camera and zoom. update() moves
 * from phase 1 (fade and zoom in) to phase 2 (looping), and then to phase 3 (fade out) once an
 * opponent is found or the search is cancelled or skipped. It finishes by changing the audio or
 * game state. drawSelf() picks each phase's sprite frame from the same start times, while the
 * static flags set from outside, such as by ChatButton's end-battle button, decide how phase 2
 * exits.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Image;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.tutorial.TutorialState;
import com.calvora.analytics.EventLogger;
import com.calvora.gesture.Device;
import com.calvora.gl.DrawCommand;

public class OpponentState extends BaseScene {
   /**
    * Two back-button skins; update() uses index 1 when the keyboard's last key code is 13, and
    * index 0 otherwise.
    */
   public static Image[] cancelImages = new Image[2];
   // The loader fills the back buttons under the first name; the result screen and the battle
   // HUD use them for their home buttons.
   public static Image[] searchBackButtons = cancelImages, homeButtonImages = cancelImages, homeSkins = cancelImages;
   /**
    * Refilled from the warp sprites on every start(): A is played once, B loops, and C plays on
    * the way out.
    */
   public static Image searchImageA;
   public static Image searchImageB;
   public static Image searchImageC;
   /** What the loader fills: the warp in, the warp loop and the warp out. */
   public static Image warpInSprite, warpLightSprite, warpOutSprite;
   private Button cancelButton = new Button("Back");
   private int searchStartTime;
   private int phaseStartTime;
   /**
    * 1 and 2 are the warp-in and loop phases; the switch defaults treat any other value as the
    * warp-out phase.
    */
   private int phase;
   private int alpha;
   public static boolean opponentFound;
   public static boolean searchDone;
   public static int endMode;
   public static boolean forceStart;
   /**
    * Read only in phase 2 and cleared by start(); it lets the loop end without an opponent once
    * the warp-in has played.
    */
   private boolean cancelled;
   /**
    * Makes sure the cancel button is set up once; start() clears it only when a new search begins
    * without an opponent.
    */
   private boolean cancelShown;
   /**
    * Per-step zoom change, so the zoom covers the gap to the screen scale in 26 steps; for
    * example, from 1.5 to 1.0 each step is about 0.019.
    */
   float zoomStep;
   private float startScale;
   private float startCamX;
   private float startCamY;

   public OpponentState(String name) {
      super(name);
   }

   /** The server has answered the search: the search animation ends at its next loop. */
   public void refresh() {
      markCancelled();
   }

   public void markCancelled() {
      this.cancelled = true;
   }

   @Override
   public boolean isFocusable() {
      return true;
   }

   @Override
   protected void drawSelf(DrawCommand[] commands) {
      if (GameContext.audioPlayer.getState() == 17) {
         renderer.drawImage(commands, layoutA, 768.0F, 1365.0F, this.alpha);
         if (TutorialState.getStatus() != 100) {
            int scalePercent;
            if (renderer.isWide()) {
               scalePercent = 125;
            } else {
               scalePercent = 100;
            }

            switch(this.phase) {
            case 1:
               // Every sprite frame lasts 2 time units, so the frame index is the elapsed time
               // divided by 2.
               renderer.drawImage(commands, searchImageA, 768.0F, 1365.0F, (Device.getTimeMs() - this.searchStartTime) / 2, (float)scalePercent, 1, 769);
               break;
            case 2:
               // The loop starts after the warp-in: with A at 20 frames, B at 10 and 70 units
               // elapsed, (70 − 40)/2 = 15, and 15 % 10 gives frame 5.
               renderer.drawImage(commands, searchImageB, 768.0F, 1365.0F, (Device.getTimeMs() - this.searchStartTime - searchImageA.getLength() * 2) / 2 % searchImageB.getLength(), (float)scalePercent, 1, 769);
               break;
            default:
               renderer.drawImage(commands, searchImageC, 768.0F, 1365.0F, (Device.getTimeMs() - this.phaseStartTime) / 2, (float)scalePercent, 1, 769);
            }
         }
      }

   }

   @Override
   protected void update() {
      if (GameContext.audioPlayer.getState() == 17) {
         // The cancel button appears after 300 units in phases 1 and 2, or at once when forceStart
         // is set.
         if (!this.cancelShown && TutorialState.getStatus() != 100 && (this.phase == 1 || this.phase == 2) && (forceStart || Device.getTimeMs() - this.searchStartTime > 300)) {
            this.cancelShown = true;
            this.cancelButton.texture = cancelImages[Device.getKeyboard().getLastKey() == 13 ? 1 : 0];
            this.cancelButton.drawFrame(renderer.getAnchorX() + (renderer.isWide() ? 213 : 200), renderer.getAnchorY() - 200, 100, 5);
            this.cancelButton.setText(TextTable.getText(122), 90);
            this.cancelButton.setTextOffset(0, 115);
            this.addWidget(this.cancelButton);
            this.cancelButton.setListener(new ClickListener() {
               @Override
               public void onScrolled(int dx, int dy) {
                  MainScene.tabPanel.setFocusable(true);
                  OpponentState.this.cancelButton.startFade(1, 10);
                  // Leaving state 17 stops this scene's update and drawing.
                  GameContext.audioPlayer.setState(0);
                  if (VillageScene.gameState.getState() == 1) {
                     VillageScene.gameState.setState(0);
                  }

                  EventLogger.logEvent("CancelSearchOpponents");
               }
            });
         }

         // When the search has already been resolved, run many ticks at once to skip the animation
         for(int step = 0; step < (searchDone && opponentFound ? 1000 : 1); ++step) {
            // Each step sees the clock one unit later, so a 1000-step tick skips 1000 units of
            // animation, unless a step finishes the transition and returns.
            int now = Device.getTimeMs() + step;
            boolean finished = false;
            switch(this.phase) {
            case 1:
               int elapsed = now - this.searchStartTime;
               // Phase 1 hands over to the loop once the last warp-in frame has been reached.
               if (elapsed > (searchImageA.getLength() - 1) * 2) {
                  this.phase = 2;
               }

               // Fades in over 26 units; for example, 13 elapsed gives an alpha of 127.
               this.alpha = elapsed * 255 / 26;
               if (this.alpha > 255) {
                  this.alpha = 255;
               }

               float scale = VillageScene.instance.getScale() - this.zoomStep;
               // Zooms one step per update but never past the screen scale.
               if (scale < VillageScene.getScreenScale()) {
                  scale = VillageScene.getScreenScale();
               }

               GameContext.getInstance().setZoom(scale, 768, 1365);
               break;
            case 2:
               if (opponentFound) {
                  // With an opponent, the battle view is shown only after the full warp-in length,
                  // using the tab that was chosen through endMode.
                  if (now - this.searchStartTime > searchImageA.getLength() * 2) {
                     MainScene.gameScene.setHidden(false);
                     MainScene.nameInput.setHidden(true);
                     MainScene.selectTab(endMode);
                     GameContext.attackerView.setAsInstance();
                     VillageScene.gameState.setState(6);
                     this.phase = 3;
                     PendingIdList.getInstance().addId(100007);
                     this.phaseStartTime = now;
                  }
               } else if (this.cancelled && now - this.searchStartTime > searchImageA.getLength() * 2 || TutorialState.getStatus() == 1 || VillageScene.tutorialFlowActive || GameContext.attackFlag != 0) {
                  this.phase = 3;
                  PendingIdList.getInstance().addId(100007);
                  this.phaseStartTime = now;
                  // Game state 1 is a search that goes back to the village: the battle simulation
                  // runs, and the saved camera and screen scale are put back.
                  if (VillageScene.gameState.getState() == 1) {
                     GameContext.getInstance().runBattleSimulation();
                     GameContext.getInstance().updateCamera();
                     this.zoomStep = (this.startScale - VillageScene.getScreenScale()) / 26.0F;
                     VillageScene.instance.setCamera(this.startCamX, this.startCamY);
                     VillageScene.instance.setScale(VillageScene.getScreenScale());
                     GameStatusScreen.getInstance().clear();
                     MainScene.gameScene.setHidden(true);
                     MainScene.nameInput.setHidden(false);
                     MainScene.tabPanel.setFocusable(true);
                     if (this.cancelShown) {
                        this.cancelButton.startFade(1, 10);
                     }
                  }

                  if (TutorialState.getStatus() == 100) {
                     // Moves the phase start back past C's length, so the next step ends the
                     // transition at once.
                     this.phaseStartTime = now - searchImageC.getLength() * 2 - 1;
                     GameContext.getInstance().setZoom(1.0F, 768, 1365);
                  }
               }
               break;
            default:
               int duration;
               if (searchImageC != null) {
                  duration = searchImageC.getLength() * 2;
               } else {
                  // Without warp-out sprites, the phase lasts 84 units.
                  duration = 84;
               }

               elapsed = now - this.phaseStartTime;
               // Fades out over the last 26 units: with a duration of 84, 71 elapsed gives an
               // alpha of 127.
               this.alpha = (duration - elapsed) * 255 / 26;
               if (this.alpha > 255) {
                  this.alpha = 255;
               }

               // With a duration of 84, the zoom steps down up to 55 elapsed when an opponent was
               // found, then steps back up from 56 to 80.
               if (opponentFound && elapsed <= duration - 26 - 3) {
                  scale = VillageScene.instance.getScale() - this.zoomStep;
                  GameContext.getInstance().setZoom(scale, 768, 1365);
               }

               if (elapsed > duration - 26 - 3 && elapsed < duration - 3) {
                  scale = VillageScene.instance.getScale() + this.zoomStep;
                  GameContext.getInstance().setZoom(scale, 768, 1365);
               }

               // The decrement makes the phase end once elapsed reaches the duration, for example
               // at 84.
               if (--duration < elapsed) {
                  if (opponentFound) {
                     opponentFound = false;
                     GameContext.audioPlayer.setState(0);
                  } else {
                     VillageScene.gameState.setState(2);
                  }

                  finished = true;
               }
            }

            if (finished) {
               return;
            }
         }
      }

   }

   @Override
   void start() {
      searchImageA = warpInSprite;
      searchImageB = warpLightSprite;
      searchImageC = warpOutSprite;
      forceStart = false;
      this.cancelled = false;
      this.searchStartTime = Device.getTimeMs();
      this.phase = 1;
      PendingIdList.getInstance().addId(100006);
      this.alpha = 0;
      this.startScale = VillageScene.instance.getScale();
      // The camera is saved and the fast-forward is applied only for a new search, not when an
      // opponent is already found or the game state is 5.
      if (VillageScene.gameState.getState() != 5 && !opponentFound) {
         this.startCamX = VillageScene.instance.getCameraX();
         this.startCamY = VillageScene.instance.getCameraY();
         this.cancelShown = false;
         if (this.startScale != VillageScene.getScreenScale()) {
            this.zoomStep = (this.startScale - VillageScene.getScreenScale()) / 26.0F;
         } else {
            this.zoomStep = 0.0F;
         }

         MainScene.tabPanel.setFocusable(false);
         if (VillageScene.tutorialStateActive || TutorialFlow.getStatus() == 0 || GameContext.attackFlag > 0) {
            // Fast-forward the transition by shifting the start times back one tick per step
            for(int i = 0; i < 5000; ++i) {
               --this.searchStartTime;
               --this.phaseStartTime;
               // update() does nothing outside audio state 17; in state 17 each call advances the
               // animation by one unit.
               this.update();
               // Game state 2 is set when phase 3 ends without an opponent, so the fast-forward
               // stops there.
               if (VillageScene.gameState.getState() == 2) {
                  break;
               }
            }

            GameContext.attackView.setCamera(0.0F, -1600.0F);
         }

      }
   }

   @Override
   void stop() {
   }

   @Override
   public void onBackPressed() {
   }
}
