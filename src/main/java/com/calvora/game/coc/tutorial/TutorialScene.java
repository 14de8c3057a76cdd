/*
 * Plays a timed intro sequence: a backdrop, two tall image pages and speech bubbles whose text
 * comes from TextTable, each a tween with keyed alpha and position. loadAssets fills the static
 * tile sets and must run before buildLayout uses their heights. buildLayout then rebuilds the
 * element list and every key. Each update call advances all elements by one step and starts the
 * story music at a fixed frame. draw visits the same list in order, and isFinished reads page 1's
 * clock. The pages, backdrop and skip image are static, so every instance shares them.
 */
package com.calvora.game.coc.tutorial;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.load.AccountState;
import com.calvora.gesture.ResourceLoader;
import com.calvora.gl.DrawCommand;
import com.calvora.tween.MapTween;
import com.calvora.tween.TextTween;
import com.calvora.tween.TweenAnimation;

import java.util.ArrayList;
import java.util.Iterator;

public class TutorialScene {

    public	static int tutorialComplete = 0;
    
    public	static Image		skipButton;
    
    /**
     * Static, so every TutorialScene shares these tiles and their keys; the last buildLayout call
     * decides the keys.
     */
    private static MapTween tutorialPage1 = new MapTween();
    private static MapTween tutorialPage2 = new MapTween();
    
    private static MapTween backdrop = new MapTween();
    
    /**
     * Update and draw order: backdrop, page 2, page 1, then the bubbles. buildLayout rebuilds it.
     */
    private ArrayList<TweenAnimation> elements = new ArrayList<TweenAnimation>();
    
	private TextTween speechBubble1 = new TextTween();
	private TextTween speechBubble2 = new TextTween();
	private TextTween speechBubble3 = new TextTween();
	private TextTween speechBubble4 = new TextTween();

	private TextTween speechBubble5 = new TextTween();
	private TextTween speechBubble6 = new TextTween();
	
	private Renderer screenInfo = Renderer.getInstance();

    /**
     * Starts at 0 for each instance and counts update calls; it is never reset.
     */
    private int frameCount;
    
	public TutorialScene() {}
	
	/**
	 * Reads AccountState.logoTiles at call time, so the backdrop keeps whatever that field holds
	 * at that moment.
	 */
	public static void loadAssets(ResourceLoader loader) {
	
		tutorialPage1.tiles = loader.loadTiles("menu/tutorial_1.ung");
		tutorialPage2.tiles = loader.loadTiles("menu/tutorial_2.ung");
		
		backdrop.tiles = AccountState.logoTiles;
		
		skipButton = loader.loadTileMap("menu/tutorial_skip_button.uif");
	}
	
	public void buildLayout() {
	    
	    // Clearing first means a second buildLayout call does not add the same tweens twice.
	    elements.clear();
	    elements.add(backdrop);
	    elements.add(tutorialPage2);
	    elements.add(tutorialPage1);
	    
	    elements.add(speechBubble1);
	    elements.add(speechBubble2);
	    elements.add(speechBubble3);
	    
	    elements.add(speechBubble4);
	    elements.add(speechBubble5);
	    elements.add(speechBubble6);
	    
        tutorialPage1.init();
        // From the argument pattern, page 1 fades from alpha 0 to 255 between frames 60 and 180. X
        // is held at 768, half the 1536 layout width.
        tutorialPage1.addAlphaKey(60 , 180, 0, 255);
        tutorialPage1.addXKey(0, 1, 768, 768);

        // Visible screen height in layout units for a 1536 wide layout
        int scale;
        
        // Height times 1536 is divided by width, multiplying first so the integer division keeps
        // precision. For example, 1080x1920 gives 2949120 / 1080 = 2730, the same as the fallback
        // used when no screen size is known.
        if (screenInfo.hasScreenSize()) {
            scale = screenInfo.getScreenHeight() * 1536 / screenInfo.getScreenWidth();
        }
        else {
            scale = 2730;
        }
        
        int s = scale;
        
        // diff is how much taller page 1 is than the visible height. With a page height of 3000
        // and s = 2730, diff is 270, so Y slides from 1230 to 1500 over frames 240 to 420. If the
        // page is shorter than the screen, diff is negative and the slide reverses.
        int diff = tutorialPage1.getHeight() - s;
        
        tutorialPage1.addYKey(240, 420, 1365 - diff / 2, 1365 + diff / 2);
        tutorialPage1.addAlphaKey(540, 660, 255, 0);

        tutorialPage2.init();
        tutorialPage2.addAlphaKey(530, 540, 0, 255);
        diff = tutorialPage1.getHeight() - s;
        tutorialPage2.addXKey(0, 1, 768, 768);
        // Page 2 starts where page 1's slide began and ends 300 units past the mirrored point.
        tutorialPage2.addYKey(780, 960, 1365 + diff / 2, 1365 - diff / 2 + 300);
        tutorialPage2.addAlphaKey(1140, 1260, 255, 0);
        
        backdrop.init();
        backdrop.addXKey(0, 1, 768, 768);
        backdrop.addYKey(0, 1, 1365, 1365);
        // The backdrop comes up between 1130 and 1140, just as page 2 begins its fade out at 1140.
        backdrop.addAlphaKey(1130, 1140, 0, 255);
        
        // Speech bubbles
        
        // Line 1
        
        speechBubble1.init();
        speechBubble1.text = TextTable.getText(365);
        speechBubble1.fontSize = 100;
        speechBubble1.addAlphaKey(0, 30, 0, 255);
        speechBubble1.addXKey(0, 1, 768, 768);
        speechBubble1.addYKey(0, 1, 1365, 1365);
        speechBubble1.addAlphaKey(330, 270, 255, 0);
        
        // Line 2
        
        speechBubble2.init();
        speechBubble2.text = TextTable.getText(366);
        speechBubble2.fontSize = 100;
        speechBubble2.addAlphaKey(60, 120, 0, 255);
        speechBubble2.addXKey(0, 1, 768, 768);
        // Bubble 2 sits 191 units below the others, which all sit at Y 1365.
        speechBubble2.addYKey(0, 1, 1556, 1556);
        speechBubble2.addAlphaKey(330, 270, 255, 0);

        // Line 3
        
        speechBubble3.init();
        speechBubble3.text = TextTable.getText(367);
        speechBubble3.fontSize = 100;
        speechBubble3.addAlphaKey(360, 420, 0, 255);
        speechBubble3.addXKey(0, 1, 768, 768);
        speechBubble3.addYKey(0, 1, 1365, 1365);
        speechBubble3.addAlphaKey(630, 570, 255, 0);

        // Line 4
        
        speechBubble4.init();
        speechBubble4.text = TextTable.getText(368);
        speechBubble4.fontSize = 100;
        speechBubble4.addAlphaKey(600, 660, 0, 255);
        speechBubble4.addXKey(0, 1, 768, 768);
        speechBubble4.addYKey(0, 1, 1365, 1365);
        speechBubble4.addAlphaKey(870, 810, 255, 0);
        
        // Line 5
        
        speechBubble5.init();
        speechBubble5.text = TextTable.getText(369);
        speechBubble5.fontSize = 100;
        speechBubble5.addAlphaKey(900, 960, 0, 255);
        speechBubble5.addXKey(0, 1, 768, 768);
        speechBubble5.addYKey(0, 1, 1365, 1365);
        speechBubble5.addAlphaKey(1200, 1140, 255, 0);
	}
	
	/**
	 * Page 1's clock is the reference because update advances every element together. 1260 is
	 * where page 2's last fade out ends.
	 */
	public boolean isFinished() {
	    return tutorialPage1.getTime() > 1260;
	}
	
	public void draw(DrawCommand[] commands) {
		
		Iterator it = elements.iterator();
		while(it.hasNext()) {
			((TweenAnimation) it.next()).draw(commands);
		}
	}
	
	public void update() {
	    
        Iterator it = elements.iterator();
        while(it.hasNext()) {
            ((TweenAnimation) it.next()).update();
        }
        
        // frameCount only ever increases, so the story music plays once per instance.
        if (frameCount == 120) {
            GameContext.getInstance().storyMusic.play();
        }
        
        frameCount++;
	}
}
