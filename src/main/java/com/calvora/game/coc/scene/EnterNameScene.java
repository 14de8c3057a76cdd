/*
 * Shows a modal rename dialog over the game scene. start builds a dimmed backdrop, a frame panel,
 * a message label, the text field shared through TutorialManager, and OK and Cancel buttons, then
 * attaches the backdrop to MainScene.gameScene. update runs each frame: on the fifth tick it fills
 * the editor with the current user name, and afterwards it sanitizes the typed text and sets the
 * OK button flags. The OK listener sends the sanitized name only when it differs from the name
 * captured in start. Every exit path ends in onBackPressed, which hides the editor.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.MessageBuffer;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.gae.cmd.UserInfoEntity;
import com.calvora.game.coc.tutorial.TutorialManager;
import com.calvora.gl.DrawCommand;

public class EnterNameScene extends BaseScene{	
	
	/**
	 * Static, so one label instance is shared by every EnterNameScene and is added to the new
	 * scene panel on each start.
	 */
	public static TextWidget messageLabel = new TextWidget("Message");
	
	private Button cancelButton = new Button("cancel");	
	private static UIPanel blankButton = new UIPanel("Blank");	
	/**
	 * Public and static, so the disabled and interactive flags that update sets are visible
	 * outside this scene.
	 */
	public static TextButton enterNameOkButton = new TextButton("Enter Name OK");
	private UIPanel blackPanel = new UIPanel("Black");	
	private UIPanel scenePanel = new UIPanel("Scene");
	/**
	 * Read from the village in start; the OK listener compares the sanitized input against it and
	 * sends nothing when they are equal.
	 */
	private String originalName;
	/**
	 * Frames since start; it is reset to 0 at the end of start and read by update to time the
	 * editor seeding.
	 */
	private int tickCount;
 
	public EnterNameScene(String name) {
		super(name);
	}
	
	@Override
	public void onBackPressed() {
		// The OK, Cancel and backdrop listeners all route here, so the editor is always hidden and
		// unfocused when the dialog closes.
		TutorialManager.nameField.editor.hide();
		TutorialManager.nameField.editor.clearFocus();
		GameContext.audioPlayer.play(21);
	}
	@Override
	protected void drawSelf(DrawCommand[] uiCmds) {
	}
	
	@Override
	protected void update() {
		// A few frames after opening, fill the editor with the current name
		if(tickCount==5){			
			 TutorialManager.nameField.editor.setText(GameContext.attackerView.userInfo.name);
			 TutorialManager.nameField.editor.refresh();
		}
		else if(tickCount>5){
		    String sanitizedName = UserInfoEntity.sanitizeName(TutorialManager.nameField.editor.getText());
		    TutorialManager.nameField.setText(sanitizedName);
			
			if(sanitizedName==null||sanitizedName.length()<=0){
				 enterNameOkButton.disabled = true;				 
				 enterNameOkButton.interactive = true;
			}			
			else {
				 enterNameOkButton.disabled = false;  
				 enterNameOkButton.interactive = false;  
			}
		}
		// Incremented after the checks, so the seeding branch runs exactly once, on the sixth
		// update call after start (tickCount 0 through 5).
		tickCount++;
        	
	}


	@Override
	void start() {	
				
		originalName = ServerCommandHandler.getInstance().village.getUserInfo(true).name;				
		
		blackPanel.setTiles(layoutB);		
		blackPanel.setListener(new ClickListener(){
			@Override
			public void onScrolled(int deltaX, int deltaY) {
				onBackPressed();
			}
		});	
		
		scenePanel.setTiles(TutorialManager.sceneFrames);		
		blackPanel.addChild(scenePanel);		
		
		messageLabel.draw(SpriteUtil.frameEndX(TutorialManager.sceneFrames, -102), SpriteUtil.frameEndY(TutorialManager.sceneFrames, -102),100);
		messageLabel.setText(TextTable.getText(379),100);
		scenePanel.addChild(messageLabel);
		
		// Tapping this blank area only clears the editor focus and does not close the dialog.
		blankButton.setBounds(768,1365, 200, 0, 1536,2730);
		blankButton.setListener(new ClickListener(){
			@Override
			public void onScrolled(int deltaX, int deltaY) {
				TutorialManager.nameField.editor.clearFocus(); 			 	 	
			}
		});	
		scenePanel.addChild(blankButton);	
		
		TutorialManager.nameField.setSpriteBounds(TutorialManager.sceneFrames, -10,100,0,SpriteUtil.totalWidth(TutorialManager.buttonFrames),SpriteUtil.totalHeight(TutorialManager.buttonFrames));
        
		// The field is shared through TutorialManager, so init runs only when it is not yet
		// initialized; later starts just reposition it with setSpriteBounds and show the editor.
		if(!TutorialManager.nameField.isInitialized()){
			TutorialManager.nameField.init(SpriteUtil.frameEndX(TutorialManager.sceneFrames, -10), 
		           SpriteUtil.frameEndY(TutorialManager.sceneFrames, -10),								
				   SpriteUtil.totalWidth(TutorialManager.buttonFrames),				
				   SpriteUtil.totalHeight(TutorialManager.buttonFrames),				
				   TextTable.getText(379),			
				   false,true);
		}
		TutorialManager.nameField.editor.show();
		
		TutorialManager.nameField.glyphs = TutorialManager.buttonFrames;		
	    scenePanel.addChild(TutorialManager.nameField);	
	    
	    TutorialManager.nameField.setListener( new ClickListener(){
			@Override
			public void onScrolled(int deltaX, int deltaY) {
				TutorialManager.nameField.editor.setText(TutorialManager.nameField.editor.getText());  
				TutorialManager.nameField.editor.refresh();
				
			}
		});	
			
	    enterNameOkButton.texture = TutorialManager.buttonImage;
	    enterNameOkButton.draw(1068,
		  SpriteUtil.frameEndY(TutorialManager.sceneFrames, -12) - 100, 100);
	   
	    enterNameOkButton.setText(TextTable.getText(374),100);
	    scenePanel.addChild(enterNameOkButton);
	    enterNameOkButton.setListener(new ClickListener(){
			@Override
			public void onScrolled(int deltaX, int deltaY) {				
				// Sanitized the same way as in update, so the compared and sent name matches what
				// the field shows.
				String name =  UserInfoEntity.sanitizeName(TutorialManager.nameField.editor.getText());
				TutorialManager.nameField.editor.hide();
				TutorialManager.nameField.editor.clearFocus();
				if(!originalName.equals(name)){				
					// A changed name sends command 4006 only if canAfford passes with these
					// arguments; otherwise a red message with text 138 is posted and nothing is
					// sent.
					if(ServerCommandHandler.getInstance().village.getResources(true).canAfford(2,ServerCommandHandler.getInstance().village.getUserInfo(true).getShieldBonus())){
					   ServerCommandHandler.getInstance().sendNamed(4006,name);		
					}
					else MessageBuffer.getInstance().addRedMessage(TextTable.getText(138));
				}
				
				onBackPressed();			  	 	
			}
		});	
	    
	    
	    cancelButton.texture = buttonSprites;
		cancelButton.setText(TextTable.getText(160), 90);
		cancelButton.draw(468,
		  SpriteUtil.frameEndY(TutorialManager.sceneFrames, -12) - 100, 100);		
		
		scenePanel.addChild(cancelButton);
		cancelButton.setListener(new ClickListener(){
			@Override
			public void onScrolled(int deltaX, int deltaY) {
				onBackPressed();
			}
		});
	
		scenePanel.addChild(this);
		
		
		MainScene.gameScene.addChild(blackPanel);
		
		// Reset after everything is wired, so update's frame count starts from this start.
		tickCount = 0;
		
	}

	@Override
	void stop() {
				
		blackPanel.startFade(1,10);		
	}

	
}
