/*
 * Full-screen singleton panel that draws the game view, layers tutorial hints over it and hands
 * pointer input to the shared GameContext. Each draw renders the game overlay and an optional
 * server label, flushes layer 2, and draws the HUD. It then draws at most one tutorial overlay,
 * picked by three tutorial flags on VillageScene, and finally a progress sprite. Tutorial text,
 * sprites and positions depend on the status each tutorial class reports, so the overlay changes
 * from frame to frame without any state kept here.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.tween.TweenAnimation;
import com.calvora.gesture.Device;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.tutorial.TutorialManager;
import com.calvora.game.coc.tutorial.TutorialState;

public class GameStatusScreen extends UIPanel
{
   /**
    * Created on the first getInstance call and reused after that.
    */
   private static GameStatusScreen instance = null;
   private GameContext gameContext;
   /**
    * Passed to the progress sprite at the end of drawSelf; only values above zero draw it.
    */
   public static int progress;
   
   private GameStatusScreen(String label)
   {
      super(label);
      // Cached once; the draw and input methods all go through this context.
      this.gameContext = GameContext.getInstance();
   }
   
   public static GameStatusScreen getInstance()
   {
      if (instance == null) {
        instance = new GameStatusScreen("Game(Singleton)");
      }
      return instance;
   }
   
   /**
    * Claims every point so the panel receives all pointer events, whatever its bounds.
    */
   @Override
   public boolean containsPoint(int x, int y) {
      return true;
   }
   
   /**
    * Alpha changes are dropped, so fades set through setAlpha leave this panel's drawing as it is.
    */
   @Override
   public void setAlpha(int alpha) {}
   
   @Override
   protected void drawSelf(DrawCommand[] out) {
      // The game overlay is queued first so all later sprites and text land on top of it.
      this.gameContext.renderOverlay();
      Device device = Device.getInstance();
      String hostName = device.getServerUrl();
      // Label the screen when connected to a server other than the live ones
      if (!hostName.endsWith("game-backend.example/") && !hostName.endsWith("play-host.example/")) {
          // On a tall screen the label moves 132 lower, from y 2450 to 2582.
          this.renderer.drawLeftText(50, 2450 + (this.renderer.isTallScreen() ? 132 : 0), "test server: " + hostName, 78.0F, 255, 50, 50, 16);
      }
      
      // Flushes layer 2 after the scene and label are queued and before the HUD and tutorial
      // layers are added.
      this.renderer.flushLayer(2);
      
      this.gameContext.drawHud();
      
      // Picks one of two sprite sets by device language code: 13 takes skipFrames and any other
      // value takes scrollFrames. Every later use of skippedTiles draws at 420, 1618.
      short[][] skippedTiles = (Device.getInstance().getLanguage() == 13) ? TutorialManager.skipFrames : TutorialManager.scrollFrames;
      
      // Only one tutorial branch runs per frame, in the order tutorialStateActive, tutorialManagerActive, tutorialFlowActive; each
      // reads its own status source.
      if (VillageScene.tutorialStateActive) {
        // The overlay sprite is drawn once after each visible element, so two visible elements
        // queue it twice; elements at alpha 0 draw nothing.
        for (TweenAnimation effectRenderer : TutorialState.activeElements) {
             if (effectRenderer.getAlpha() > 0)
             {
               effectRenderer.draw(out);
               this.renderer.drawSprite(out, TutorialState.overlay, 768.0F, 1365.0F);
             }
          }
         // Statuses without a case draw no text. Status 3 adds a speech bubble and an arrow, with
         // text wrapped at 1300; the rest wrap at 1500 at y 2450.
         switch (TutorialState.getStatus())
         {
         case 3: 
            this.renderer.drawSpriteFrame(out, TutorialState.bubbleFrame, 768.0F, 1500.0F, 0);
            this.renderer.drawWrappedText(768, 1500, TextTable.getText(372), 100.0F, 1300);
            this.renderer.drawSprite(out, TutorialState.arrowFrame, 876.0F, 2640.0F);
            break;
         case 110: 
            this.renderer.drawWrappedText(768, 2450, TextTable.getText(524), 100.0F, 1500);
            break;
         case 120: 
            this.renderer.drawWrappedText(768, 2450, TextTable.getText(525), 100.0F, 1500);
            break;
         case 130: 
            this.renderer.drawWrappedText(768, 2450, TextTable.getText(526), 100.0F, 1500);
            break;
         case 140: 
            this.renderer.drawWrappedText(768, 2450, TextTable.getText(527), 100.0F, 1500);
            break;
         case 150: 
            this.renderer.drawWrappedText(768, 2450, TextTable.getText(528), 100.0F, 1500);
            break;
         case 160: 
            this.renderer.drawWrappedText(768, 2450, TextTable.getText(529), 100.0F, 1500);
            break;
         case 170: 
            this.renderer.drawWrappedText(768, 2450, TextTable.getText(530), 100.0F, 1500);
            break;
         // Statuses 180 and 181 share text 531; this last case needs no break.
         case 180: 
         case 181: 
            this.renderer.drawWrappedText(768, 2450, TextTable.getText(531), 100.0F, 1500);
          }
      }
      else if (VillageScene.tutorialManagerActive) {
         // Most cases stack the language-chosen tiles and the city tiles under text at y 2350.
         // Statuses 6 to 9 add the background first, and unlisted values such as 10, 12 or 15 draw
         // nothing.
         switch (TutorialManager.getStatus())
         {
          case 1: 
           this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(376), 100.0F, 1500);
            break;
         case 2: 
           this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(377), 100.0F, 1500);
            break;
         case 3: 
           this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(378), 100.0F, 1500);
            break;
         // Status 4 swaps the tiles for the TutorialState overlay but reuses text 378 from status
         // 3.
         case 4: 
           this.renderer.drawSprite(out, TutorialState.overlay, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(378), 100.0F, 1500);
            break;
         case 5: 
           this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(380), 100.0F, 1500);
            break;
         case 6: 
           this.renderer.drawSprite(out, TutorialManager.backgroundFrames, 768.0F, 1365.0F);
            this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(381), 100.0F, 1500);
            break;
         case 7: 
           this.renderer.drawSprite(out, TutorialManager.backgroundFrames, 768.0F, 1365.0F);
            this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(382), 100.0F, 1500);
            break;
         case 8: 
           this.renderer.drawSprite(out, TutorialManager.backgroundFrames, 768.0F, 1365.0F);
            this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(383), 100.0F, 1500);
            break;
         case 9: 
           this.renderer.drawSprite(out, TutorialManager.backgroundFrames, 768.0F, 1365.0F);
            this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(384), 100.0F, 1500);
            break;
         // Status 11 dims the view with BaseScene.dimFrame and shows the bubble at y 1500;
         // statuses 13 and 14 move the bubble up to y 700.
         case 11: 
           this.renderer.drawSprite(out, BaseScene.dimFrame, 768.0F, 1365.0F);
            this.renderer.drawSpriteFrame(out, TutorialState.bubbleFrame, 768.0F, 1500.0F, 0);
            this.renderer.drawWrappedText(768, 1500, TextTable.getText(385), 100.0F, 1300);
            break;
         case 13: 
           this.renderer.drawSpriteFrame(out, TutorialState.bubbleFrame, 768.0F, 700.0F, 0);
            // Here the text sits 20 below the bubble's y, while status 14 places it at 700.
            this.renderer.drawWrappedText(768, 720, TextTable.getText(387), 100.0F, 1300);
            break;
         case 14: 
           this.renderer.drawSpriteFrame(out, TutorialState.bubbleFrame, 768.0F, 700.0F, 0);
            this.renderer.drawWrappedText(768, 700, TextTable.getText(388), 100.0F, 1300);
            break;
         case 16: 
           this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(389), 100.0F, 1500);
            break;
         case 17: 
           this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(390), 100.0F, 1500);
            break;
         case 18: 
           this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(391), 100.0F, 1500);
          }
      }
      else if (VillageScene.tutorialFlowActive) {
         // Flow statuses 3 to 9 map to texts 392 to 398; other values draw nothing.
         switch (TutorialFlow.getStatus())
         {
         case 3: 
           this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(392), 100.0F, 1500);
            break;
         case 4: 
           this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(393), 100.0F, 1500);
            break;
         case 5: 
           this.renderer.drawSprite(out, TutorialManager.backgroundFrames, 768.0F, 1365.0F);
            this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(394), 100.0F, 1500);
            break;
         case 6: 
           this.renderer.drawSprite(out, TutorialManager.backgroundFrames, 768.0F, 1365.0F);
            this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            // The panel uses index 1 for language code 13 and index 0 otherwise, and is drawn with
            // frame 1 at x 1168, 400 right of the 768 anchor used elsewhere.
            this.renderer.drawSpriteFrameScaled(out, TutorialFlow.panels[(Device.getInstance().getLanguage() == 13 ? 1 : 0)], 1168.0F, 1365.0F, 1, 100.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(395), 100.0F, 1500);
            break;
         // Status 7 leaves out the language-chosen tiles and draws the panel at x 768 instead.
         case 7: 
           this.renderer.drawSprite(out, TutorialManager.backgroundFrames, 768.0F, 1365.0F);
            this.renderer.drawSpriteFrameScaled(out, TutorialFlow.panels[(Device.getInstance().getLanguage() == 13 ? 1 : 0)], 768.0F, 1365.0F, 1, 100.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(396), 100.0F, 1500);
            break;
         case 8: 
           this.renderer.drawSprite(out, TutorialManager.backgroundFrames, 768.0F, 1365.0F);
            this.renderer.drawSprite(out, skippedTiles, 420.0F, 1618.0F);
            this.renderer.drawSprite(out, TutorialManager.cityTiles, 768.0F, 1365.0F);
            this.renderer.drawWrappedText(768, 2350, TextTable.getText(397), 100.0F, 1500);
            break;
         case 9: 
           // Status 9 dims the view and shows the bubble lower, at y 1800.
           this.renderer.drawSprite(out, BaseScene.dimFrame, 768.0F, 1365.0F);
            this.renderer.drawSpriteFrame(out, TutorialState.bubbleFrame, 768.0F, 1800.0F, 0);
            this.renderer.drawWrappedText(768, 1800, TextTable.getText(398), 100.0F, 1300);
          }
      }
      // Zero or negative progress hides the progress sprite; any positive value is passed through
      // as it is.
      if (progress > 0) {
         this.renderer.drawSprite(out, BaseScene.progressFrame, 768.0F, 1365.0F, progress, 100.0F);
      }
   }
   
   /**
    * Pointer events are passed straight to the game context, so the panel itself keeps no touch
    * state.
    */
   @Override
   protected void onHover(int button, int x, int y, int dx, int dy)
   {
      this.gameContext.onPointerMove(button, x, x, y, dx, dy);
   }
   
   @Override
   protected void onPress(int button, int x, int y, int dx, int dy)
   {
      this.gameContext.onPointerDown(button, x, x, y, dx, dy);
   }
   
   @Override
   protected void onRelease(int button, int x, int y, int dx, int dy)
   {
      this.gameContext.endTouch(button, x, x, y, dx, dy);
   }
}
