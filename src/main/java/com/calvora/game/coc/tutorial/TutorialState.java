/*
 * Runs a second tutorial as a status machine kept entirely in static fields, so only one can run
 * at a time. setStatus logs an analytics event for the status being left, with the seconds spent
 * in it. It then saves the interrupted status when entering 21 and does the entry setup for the
 * new status, such as buttons and hint fades. update runs once per frame: it advances timed
 * statuses on frameCount or on VillageScene's tick, eases GameStatusScreen.progress back to 0 and
 * steps the hint tweens. handleTouch swallows touches outside allowed areas and advances statuses
 * when a touch ends. update, handleTouch, draw and isWaitingForTouch do nothing, or report no
 * status, while VillageScene.tutorialStateActive is false.
 */
package com.calvora.game.coc.tutorial;

import com.calvora.analytics.EventLogger;
import com.calvora.audio.MusicPlayer;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.scene.GameStatusScreen;
import com.calvora.game.coc.scene.MainScene;
import com.calvora.gesture.Device;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.tween.SpriteTween;
import com.calvora.tween.TweenAnimation;

import java.util.ArrayList;
import java.util.HashMap;

public class TutorialState {

    public byte[] dataBytes;
    
    /**
     * Clock time in milliseconds when the current status began. It starts at 0, so the first
     * setStatus logs the whole clock reading as its duration.
     */
    private static long statusStartTime;
    
	/**
	 * Frames spent in the current status. setStatus resets it to 0 and the end of update
	 * increments it.
	 */
	public static int	frameCount = 0;
	public static int	tutorialComplete = 0;
	
	public	static Image		skipButton;
	/** Loaded by GameContext: the speech bubble, the pointing hand and the black band behind text. */
	public static Image classicSkipButton;
	public static short[][] tileGrid;
	public static short[][] tileGridAlt;
	/** Other names the screens use for the images above; shareAssets fills them. */
	public static Image bubbleFrame, bannerTiles, hintFrames, buttonImage, skipTexture;
	public static short[][] arrowFrame, overlay;
    
	public static int tutorialReset;

	public static Image panelImage;
	public static short[][] touchAreas;
	public static short[][] hintAreas;

	public static Button       skipLabel        = new Button("Skip");
    public static Button       skipClassicLabel = new Button("SkipClassicBattle");
    public static Button       skipAllLabel     = new Button("Skip All");
    
    private static Button    loginLabel          = new Button("Login");

    public static ArrayList<TweenAnimation> activeElements = new ArrayList<TweenAnimation>();
    
    private static SpriteTween baseHint = new SpriteTween();
    private static SpriteTween hangHint = new SpriteTween();
    private static SpriteTween leadHint = new SpriteTween();
    private static SpriteTween leaveHint = new SpriteTween();
	
	/**
	 * Starts at 0, which no switch here handles, until the first setStatus.
	 */
	private static int		status	= 0;
	private static int	statusBeforePause = 0;
	private static int	frameCountBeforePause = 0;
    
    // Shows the login button when status 100 starts
    public static boolean skipRequested = false;

    private static Renderer screenInfo = Renderer.getInstance();

    /** Called once GameContext has loaded the tutorial images. */
    public static void shareAssets() {
        // These copy the references held right now. shareAssets must run after GameContext sets
        // classicSkipButton, skipButton and the tile grids, and it must run again if they are
        // replaced.
        bubbleFrame = bannerTiles = hintFrames = classicSkipButton;
        buttonImage = skipTexture = skipButton;
        arrowFrame = tileGrid;
        overlay = tileGridAlt;
    }

    /**
     * Leaves this tutorial when a later one starts: its hints and buttons go, and it no longer
     * takes touches.
     */
    public static void finish() {
        activeElements.clear();
        skipClassicLabel.setHidden(true);
        loginLabel.setHidden(true);
        VillageScene.tutorialStateActive = false;
    }

    /**
     * status still holds the old value until it is assigned further down. The events and dt
     * therefore describe the status being left: moving from 110 to 111 logs "T2b invader base"
     * with the seconds spent in 110.
     */
    public static void setStatus(int newStatus) {
        
        // Analytics
        
        HashMap<String, String> events = new HashMap<String, String>();
        events.put("NextStatus", newStatus+"");
        
        
        // Milliseconds converted to seconds as a float.
        float dt = (Clock.currentTimeMillis() - statusStartTime) / 1000f;
        
        if (status == 100) {
            EventLogger.logEventWithParamsValue ("T2a init", events, dt);
        }
        else if (status == 110) {
            showLogin();
            EventLogger.logEventWithParamsValue ("T2b invader base", events, dt);
        }
        else if (status == 120) {
            EventLogger.logEventWithParamsValue ("T2c I will lead", events, dt);
        }
        else if (status == 130) {
            EventLogger.logEventWithParamsValue ("T2d Hang in there", events, dt);
        }
        else if (status == 140) {
            EventLogger.logEventWithParamsValue ("T2e Leave the tough", events, dt);
        }
        else if (status == 150) {
            EventLogger.logEventWithParamsValue ("T2f a flowless victory", events, dt);
        }
        else if (status == 160) {
            EventLogger.logEventWithParamsValue ("T2g we received a SOS", events, dt);
        }
        else if (status == 170) {
            EventLogger.logEventWithParamsValue ("T2h Leave it to me", events, dt);
        }
        else if (status == 180) {
            EventLogger.logEventWithParamsValue ("T2i You will carry out", events, dt);
        }
        else if (status == 1) {
            showLogin();
            EventLogger.logEventWithParamsValue ("T2j Start MM", events, dt);
        }
        else if (status == 3) {
            EventLogger.logEventWithParamsValue ("T2k Touch Green Circle", events, dt);
        }
        else if (status == 6) {
            EventLogger.logEventWithParamsValue ("T2L Launch Missile", events, dt);
        }
        else if (status == 21) {
            EventLogger.logEventWithParamsValue ("T2z enterForeground", events, dt);
        }


        
        statusStartTime = Clock.currentTimeMillis();
        
        // Returning from status 21 to status 100 keeps its setup and frame count as they were.
        boolean resuming = status == 21 && newStatus == statusBeforePause && newStatus == 100;
        
        // Remembers the status and frame count being interrupted so update can return to them from status 21.
        if (newStatus == 21) {
            // Saved before status is overwritten, so update's case 21 can go back to this status.
            statusBeforePause = status;
            frameCountBeforePause = frameCount;
        }
        
		status = newStatus;
        frameCount = 0;
        if (resuming) {
            // The increment at the end of update brings frameCount back to its value when paused.
            frameCount = frameCountBeforePause - 1;
            return;
        }
		
		// Entry setup for the new status. Status 1 shows the login button and then, with no break,
		// also runs status 180's fade of skipClassicLabel.
		switch (status) {

		case 1:

            loginLabel.setHidden(false);
		
		case 180:
	        skipClassicLabel.startFade(1, 10);
			break;
		    
		// Hints for 100 are built in update on its first frame (frameCount 0); this part only
		// clears the old list and places the buttons.
		case 100:
	        activeElements.clear();
	        
	        if (skipRequested) {
                loginLabel.texture = skipButton;
                loginLabel.drawFrame(Renderer.getInstance().getLeft() + 200, Renderer.getInstance().getTop() + 100, 100, 30);
                loginLabel.setText(TextTable.getText(510), 100);
                MainScene.nameInput.addButton(loginLabel);

                // Stops the music, starts the battle and turns the tutorial off before calling
                // setStatus(20). From then on getStatus returns -1 even though status holds 20.
                loginLabel.setListener(new ClickListener() {

                    @Override
                    public void onScrolled(int dx, int dy) {

                        MusicPlayer.stopCurrent();
                        GameContext.getInstance().startBattle();
                        
                        skipRequested = false;
                        
                        VillageScene.tutorialStateActive = false;
                        GameContext.audioPlayer.setState(0);
                        
                        ServerCommandHandler.getInstance().sendSimple(4004);
                        
                        GameContext.gameContext.sceneState.setState(30);
                        
                        MainScene.gameScene.setHidden(true);
                        
                        setStatus(20);
                    }
                });

                loginLabel.setHidden(false);

            }
	        else {
	            loginLabel.setHidden(true);
	        }

            skipClassicLabel.texture = skipButton;
            // Tall screens move the button further in: 220 from the right and 240 from the top,
            // instead of 200 and 100.
            skipClassicLabel.drawFrame(Renderer.getInstance().getRight() - (screenInfo.isTallScreen() ? 220 : 200), Renderer.getInstance().getTop() + ((screenInfo.isTallScreen() ? 240 : 100)), 100, 30);
            skipClassicLabel.setText(TextTable.getText(375), 100);
            MainScene.nameInput.addButton(skipClassicLabel);
            
            // Clears the hints and sets the game state to 6, but leaves status and
            // tutorialStateActive unchanged.
            skipClassicLabel.setListener(new ClickListener() {

                @Override
                public void onScrolled(int dx, int dy) {

                    activeElements.clear();
                    
                    VillageScene.gameState.setState(6);
                    GameContext.audioPlayer.setState(0);
                }
                });
	    
	    break;

			// Fades baseHint in over 10 frames from the current frame time, at X 420 and Y 1468.
			case 150: {
			    int tick = Device.getFrameTime();
			
			    baseHint.addAlphaKey(tick, tick + 10, 0, 255);
			    baseHint.addXKey(tick, tick + 10, 420, 420);
			    baseHint.addYKey(tick, tick + 10, 1468, 1468);

			    break;
			}

			default:
			    break;
		}
	}

	/**
	 * Returns -1 whenever VillageScene.tutorialStateActive is false, so callers' status cases do not match then.
	 */
	public static int getStatus() {
	    if (!VillageScene.tutorialStateActive)
	        return -1;
		return status;
	}

	/**
	 * Returns true to swallow the touch and false to let it through. Statuses 2, 1, 3 and 6
	 * restrict where touches may land. A touch that passes, and has finishedTouching set, may then
	 * advance the status; the method returns false after that.
	 */
	public static boolean handleTouch(boolean finishedTouching, int x, int y) 
	{
	    if (!VillageScene.tutorialStateActive) {
	        return false;
	    }
		
		int tick = Device.getFrameTime();
		
		Renderer renderer = Renderer.getInstance();
		
		switch (status) {

		case 2:
		    
		    return true;

		case 1:
            
			// In status 1, only touches inside the box from (566, 2323) to (970, 2468) pass.
			if (!Device.inRect(x, y, 566, 2323, 970, 2468)) 
			{
			    return true;
			}
			
			break;

		case 3:
			
			// Maps the selected troop's iso position to layout coordinates around the centre (768,
			// 1365). With scale 1, offset 0 and isoX 100, x0 is 868; with w = 243, touches from X
			// 625 to 1111 pass.
			int x0 = (int) (768 + (VillageScene.instance.getOffsetX(false) + VillageScene.instance.selectedTroop.getIsoX()) * VillageScene.instance.getScale());
			int y0 = (int) (1365 + (VillageScene.instance.getOffsetY(false) + VillageScene.instance.selectedTroop.getIsoY()) * VillageScene.instance.getScale());
			int w  = (int)(243 * VillageScene.instance.getScale());
			int h  = (int)(186 * VillageScene.instance.getScale());
			// The first box, near the top, is tested with x shifted by the renderer's left edge;
			// the troop box is tested unshifted.
			if (!Device.inRect(renderer.getLeft() + x, y, 1196, 46, 1480, 142) && !Device.inRect(x, y, x0 - w, y0 - h, x0 + w, y0 + h)) {
			// Swallow touches outside the allowed areas
				
				return true;
			}
			
			break;
			
		case 6:
			
		    x0 = (int) (768 + (VillageScene.instance.getOffsetX(false) + VillageScene.instance.selectedTroop.getIsoX()) * VillageScene.instance.getScale());
		    y0 = (int) (1365 + (VillageScene.instance.getOffsetY(false) + VillageScene.instance.selectedTroop.getIsoY()) * VillageScene.instance.getScale());
		    w  = (int)(100 * VillageScene.instance.getScale());
		    h  = (int)(100 * VillageScene.instance.getScale());
		    // The touch point is moved left by 254*scale and down by 215*scale before the test. At
		    // scale 1, a touch at (1122, 1150) is tested as (868, 1365).
		    if (!Device.inRect(x - (int)(254 * VillageScene.instance.getScale()), (int)(215 * VillageScene.instance.getScale()) + y, x0 - w, y0 - h, x0 + w, y0 + h)) {
			// Swallow touches outside the allowed area
			       
		        return true;
		    }
			
			break;

		default:
			break;
		}
		
		// For 110, 120, 130 and 140, a finished touch unpauses the attack, steps to the odd status
		// (111, 121 and so on) and fades out that hint. update then waits for the next tick mark.
		if (finishedTouching) {
		// getStatus equals status here, because the tutorialStateActive check above has already returned when
		// it is false.
		switch (getStatus()) {
		
		case 110:

	        GameContext.attackView.attackState.paused = false;
	        setStatus(getStatus() + 1);

            baseHint.addAlphaKey(tick, tick + 10, 255, 0);

            break;

		case 120:

		    GameContext.attackView.attackState.paused = false;
            setStatus(getStatus() + 1);
            
            leadHint.addAlphaKey(tick, tick + 10, 255, 0);
            break;
	        
		case 130:

		    GameContext.attackView.attackState.paused = false;
            setStatus(getStatus() + 1);
            
            hangHint.addAlphaKey(tick, tick + 10, 255, 0);

	        break;

		case 140:

		    GameContext.attackView.attackState.paused = false;
            setStatus(getStatus() + 1);

            leaveHint.addAlphaKey(tick, tick + 10, 255, 0);
	        
	        break;
	
		case 150:

			// 150 and 160 advance with no unpause. 160 and 170 swap which hint is shown, at X 1100
			// or X 420.
			setStatus(160);
			break;
			
		
        case 160:
            
            setStatus(170);
            baseHint.addAlphaKey(tick, tick + 10, 255, 0);
            hangHint.addAlphaKey(tick, tick + 10, 0, 255);
            hangHint.addXKey(tick, tick + 10, 1100, 1100);
            hangHint.addYKey(tick, tick + 10, 1468, 1468);
            
            break;
            
		case 170:

		    setStatus(getStatus() + 1);
            hangHint.addAlphaKey(tick, tick + 10, 255, 0);
            baseHint.addAlphaKey(tick, tick + 10, 0, 255);
            baseHint.addXKey(tick, tick + 10, 420, 420);
            baseHint.addYKey(tick, tick + 10, 1468, 1468);
            
            break;

        case 180:
            
            setStatus(getStatus() + 1);
            break;

		case 3:
			setStatus(4);
			break;
			
		case 6:
			setStatus(7);
			break;

		default:
			break;
		}
		}
		
		return false;
	}
	
	public static void showLogin() {
	    // setStatus calls this when leaving status 110 or status 1.
	    loginLabel.setHidden(true);
	}
	
	/**
	 * True only while tutorialStateActive and in status 3 or 6.
	 */
	public static boolean isWaitingForTouch() {
		boolean result = false;
		
	    if (VillageScene.tutorialStateActive)
		switch (status) {
		case 3:
		case 6:
		result = true;
		}
		
		return result;
	}
	
	public static void drawStep(DrawCommand[] commands) {
		draw(commands);
	}

	/**
	 * Only status 1 draws, a banner at (765, 2110). While the tutorial is inactive, getStatus is
	 * -1 and nothing is drawn.
	 */
	public static void draw(DrawCommand[] commands)
	{
		switch (getStatus()) {
		case 1:
			TutorialManager.drawBanner(commands, 765, 1055 * 2);
			break;

		default:
			break;
		}
	}
			
	public static void update() {
		
	    if (VillageScene.tutorialStateActive) {
		int tick = Device.getFrameTime();
		
		if (GameStatusScreen.progress > 0) {
			// The value drops by 8 per frame and is clamped at 0, so a full 255 reaches 0 after 32
			// frames.
			GameStatusScreen.progress -= 8;
			if (GameStatusScreen.progress < 0) GameStatusScreen.progress = 0;
		}
		
		switch (status) {
		case 2:
		    // frameCount is tested before the increment at the end, so status 3 starts on the
		    // 101st update after entering status 2.
		    if (frameCount == 100) {
		    	setStatus(3);
		    }
			break;
			
		case 5:
			if (frameCount == 20) setStatus(6);
			break;
			
		case 21:
            // Status 21 lasts one update: it goes straight back to the saved status, and setStatus
            // restores frameCount if that status is 100.
            setStatus(statusBeforePause);
			break;
			
        case 100:
        	// frameCount is 0 only on the first update after a fresh entry into 100. A resume from
        	// 21 restores frameCount, so this setup is skipped.
        	if (frameCount == 0) {
        	    
        	    GameContext.getInstance().onBattleEnd(-2L);
        	    
                activeElements.clear();
        	    
                baseHint.init(tick);
                activeElements.add(baseHint);

                hangHint.init(tick);
                activeElements.add(hangHint);

                leadHint.init(tick);
                activeElements.add(leadHint);
                
                leaveHint.init(tick);
                activeElements.add(leaveHint);
                
                // Variant 13 takes panels[1] and every other variant takes panels[0]. The four
                // hints use frames 9, 0, 3 and 7 of the same image.
                baseHint.image = TutorialFlow.panels[Device.getConfig().getVariant() == 13 ? 1 : 0];
                baseHint.frame = 9;
                hangHint.image = TutorialFlow.panels[Device.getConfig().getVariant() == 13 ? 1 : 0];
                hangHint.frame = 0;
                leadHint.image = TutorialFlow.panels[Device.getConfig().getVariant() == 13 ? 1 : 0];
                leadHint.frame = 3;
                leaveHint.image = TutorialFlow.panels[Device.getConfig().getVariant() == 13 ? 1 : 0];
                leaveHint.frame = 7;
        	    }
        	
			// This is an equality test, so it fires only on an update where the tick reads exactly
			// 149. It pauses the attack and shows baseHint at the left (X 420) until the touch in
			// 110.
			if (VillageScene.getTick() == 149) {
			    
			    GameContext.attackView.attackState.paused = true;

			    setStatus(110);

                baseHint.addAlphaKey(tick, tick + 10, 0, 255);
                baseHint.addXKey(tick, tick + 10, 420, 420);
                baseHint.addYKey(tick, tick + 10, 1468, 1468);
            }
			break;
			
		case 111:
		    
            // The chain continues on the same pattern. 111 moves to 120 at tick 152, 121 to 130 at
            // tick 460, and 131 to 140 at tick 651, each pausing the attack and fading in one
            // hint.
            if (VillageScene.getTick() == 152) {
                
                GameContext.attackView.attackState.paused = true;
                
                setStatus(120);
                
                leadHint.addAlphaKey(tick, tick + 10, 0, 255);
                leadHint.addXKey(tick, tick + 10, 1100, 1100);
                leadHint.addYKey(tick, tick + 10, 1468, 1468);
            }
            
            break;

        case 121:
            
            if (VillageScene.getTick() == 460) {
                
                GameContext.attackView.attackState.paused = true;
                
                setStatus(130);
                
                hangHint.addAlphaKey(tick, tick + 10, 0, 255);
                hangHint.addXKey(tick, tick + 10, 1100, 1100);
                hangHint.addYKey(tick, tick + 10, 1468, 1468);
            }
            
            break;

        case 131:
            
            if (VillageScene.getTick() == 651) {
                
                GameContext.attackView.attackState.paused = true;

                setStatus(140);
                
                leaveHint.addAlphaKey(tick, tick + 10, 0, 255);
                leaveHint.addXKey(tick, tick + 10, 420, 420);
                leaveHint.addYKey(tick, tick + 10, 1468, 1468);
            }
            
            break;

	    case 181:
	    	
	    	// For the first 30 frames, progress ramps up as frameCount*255/30; for example, frame
	    	// 15 gives 127. From frame 30 on it is held at 255 with the game state set to 6, and
	    	// this overwrites the decrement made above.
	    	if (frameCount >= 30) {
	    		
	    		VillageScene.gameState.setState(6);
	    	    GameContext.audioPlayer.setState(0);
	    		
                activeElements.remove(baseHint);
                GameStatusScreen.progress = 255;
	    	}
	    	else
	    		GameStatusScreen.progress = frameCount * (255) / 30;
	    	break;

		default:
			break;
		}
		
		// Hint tweens update only while tutorialStateActive, because this whole block is skipped otherwise.
		for (TweenAnimation element : activeElements) {
		element.update();
		}
		
		// Runs after the switch, so a setStatus made in this update ends with frameCount at 1, or
		// at the restored value when resuming 100.
		++frameCount;
	    }
		
	}
}
