/*
 * Confirms removal of the selected obstacle; action picks one of two variants, 1 using config row
 * 60000000 and 2 using row 60010000. start labels the remove button for the action and wires its
 * listener. The listener checks the cost through ResourceHud, sends the matching server command
 * with the selected building's id, starts its destroy, resets the building mover, clears its
 * footprint and queues a pending id. drawSelf draws the caption, the wrapped text and the costs
 * read from fields 27 or 26 of the row.
 */
package com.calvora.game.coc.scene;

import com.calvora.analytics.EventLogger;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.gl.DrawCommand;

public class RemoveObstacleScene extends BaseScene{
	
	private Button cancelButton = new Button("cancel");
	private Button removeButton = new Button("remove");
	private UIPanel blackPanel = new UIPanel("Black");
	public static short[][] positions;
	/**
	 * Static and read by start, drawSelf and the listener, so it must be set before the scene
	 * starts. Any value other than 1 or 2 leaves the remove button without text, draws no caption,
	 * and makes the listener do nothing.
	 */
	public static  int action;
	private UIPanel scenePanel = new UIPanel("Scene");
    
	public RemoveObstacleScene(String name) {
		super(name);
	}
	
	@Override
	public void onBackPressed() {		
		GameContext.audioPlayer.play(0);		
	}
	@Override
	protected void drawSelf(DrawCommand[] uiCmds) {
	   // Sprite indices that are passed negated to frameEndX and frameEndY to find the anchors in
	   // positions.
	   final int MESSAGE_PANEL_SPRITE_CAPTION_WITH_CANEL = 11; 
	   final int MESSAGE_PANEL_SPRITE_JUST_CAPTION = 12;
	   final int MESSAGE_PANEL_SPRITE_CANCEL_BUTTON = 14;
	   
	   switch(action){
	     
	        case 1:
	           
	          renderer.drawText(SpriteUtil.frameEndX(positions, -MESSAGE_PANEL_SPRITE_CAPTION_WITH_CANEL), SpriteUtil.frameEndY(positions, -MESSAGE_PANEL_SPRITE_CAPTION_WITH_CANEL), TextTable.getText(493), 108.0f);
		      renderer.drawTextWrapped(SpriteUtil.frameEndX(positions, -MESSAGE_PANEL_SPRITE_JUST_CAPTION), SpriteUtil.frameEndY(positions, -MESSAGE_PANEL_SPRITE_JUST_CAPTION), TextTable.getText(494), 90.0f, 980);		
					
			  // Cost comes from field 27 of row 60000000 and is drawn as resource type 1, the same
			  // type and field the listener checks.
			  int removeGemboxCost = ConfigTables.getField(BuildTimeTables.getEntry(60000000), 27);				
				   
		      // The cost is drawn 260 to the right of the -14 anchor, which is where start places
		      // the remove button. Its vertical offset scales with the button: scalePercent 100
		      // adds 35, and 80 adds 28.
		      ResourceHud.getInstance().drawResourceScaled(uiCmds, 1, removeGemboxCost,false, SpriteUtil.frameEndX(positions, -MESSAGE_PANEL_SPRITE_CANCEL_BUTTON)+260, SpriteUtil.frameEndY(positions, -MESSAGE_PANEL_SPRITE_CANCEL_BUTTON)+(removeButton.scalePercent * 35) / 100, 90, 255, removeButton.scalePercent, 3);   
	             
			  
		     break;
		     
	        case 2:
		       
		       renderer.drawText(SpriteUtil.frameEndX(positions, -MESSAGE_PANEL_SPRITE_CAPTION_WITH_CANEL), SpriteUtil.frameEndY(positions, -MESSAGE_PANEL_SPRITE_CAPTION_WITH_CANEL), TextTable.getText(496), 108.0f);
			   renderer.drawTextWrapped(SpriteUtil.frameEndX(positions, -MESSAGE_PANEL_SPRITE_JUST_CAPTION), SpriteUtil.frameEndY(positions, -MESSAGE_PANEL_SPRITE_JUST_CAPTION)-100, TextTable.getText(497), 90.0f, 980);
			   			  					
			   int removeBushCost = ConfigTables.getField(BuildTimeTables.getEntry(60010000), 27);						    
			   // Case 2 draws two costs: field 27 as type 1 below the wrapped text, and field 26
			   // as type 0 on the remove button. The listener checks only field 26 as type 0.
			   ResourceHud.getInstance().drawResourceScaled(uiCmds, 1, removeBushCost,true,SpriteUtil.frameEndX(positions, -MESSAGE_PANEL_SPRITE_JUST_CAPTION),SpriteUtil.frameEndY(positions, -MESSAGE_PANEL_SPRITE_JUST_CAPTION)+70,108,255,100,3);
               
			   int removeBushCost2 = ConfigTables.getField(BuildTimeTables.getEntry(60010000), 26);							
			   ResourceHud.getInstance().drawResourceScaled(uiCmds, 0, removeBushCost2,false, SpriteUtil.frameEndX(positions, -MESSAGE_PANEL_SPRITE_CANCEL_BUTTON)+260, SpriteUtil.frameEndY(positions, -MESSAGE_PANEL_SPRITE_CANCEL_BUTTON)+(removeButton.scalePercent * 35) / 100, 90, 255, removeButton.scalePercent, 3);  
				
      
	          // Case 2 has no break and falls into default, which only breaks.
	          default:	        	  
		       break;
         }					
	}
	
	@Override
	
	void start() {		
		
		blackPanel.setTiles(layoutB);
		
		blackPanel.setListener(new ClickListener(){
			@Override
			public void onScrolled(int deltaX, int deltaY) {
				onBackPressed();
			}
		});		
		scenePanel.setTiles(positions);
		blackPanel.addChild(scenePanel);
		
		cancelButton.texture = buttonSprites;
		cancelButton.setText(TextTable.getText(160), 90);
		// Cancel sits 260 to the left of the -14 anchor and remove sits 260 to the right, so the
		// pair is symmetric about that anchor.
		cancelButton.setBounds(SpriteUtil.frameEndX(positions, -14)-260, SpriteUtil.frameEndY(positions, -14), 90, 5,spriteSheet.getFrameEndX(0),spriteSheet.getFrameStartY(0));
		
		scenePanel.addChild(cancelButton);
		cancelButton.setListener(new ClickListener(){
			@Override
			public void onScrolled(int deltaX, int deltaY) {
				onBackPressed();
			}
		});
			
		removeButton.texture = spriteSheet;
		
		switch(action){
		
		  case 2:	            
	         removeButton.setText(TextTable.getText(498),90);  			    
		     break;
	      
		  case 1:   			    
		     removeButton.setText(TextTable.getText(495),90);  			    
		     break;
		}
		
		removeButton.setBounds(SpriteUtil.frameEndX(positions, -14)+260, SpriteUtil.frameEndY(positions, -14), 90, 5,spriteSheet.getFrameEndX(0),spriteSheet.getFrameStartY(0));
		// Moves the label by -30 on y, apart from the cost that drawSelf draws on this button at a
		// scaled offset of +35.
		removeButton.setTextOffset(0,-30);
		scenePanel.addChild(removeButton);
		removeButton.setListener(new ClickListener(){
			@Override
			public void onScrolled(int deltaX, int deltaY) {
				switch(action){
				   case 1:				    
					  int gemBoxCost = ConfigTables.getField(BuildTimeTables.getEntry(60000000), 27);				
					  // If hasEnough fails, nothing happens and the dialog stays open. On success
					  // the steps run in this order: command 1110 with the selected id,
					  // startDestroy, mover mode 0, footprint clear, sound, and pending id 20000.
					  if(ResourceHud.getInstance().hasEnough(1, gemBoxCost)){							  
						   EventLogger.logEvent("RemovePowerCell");
						   ServerCommandHandler.getInstance().sendWithLong(1110,GameContext.getInstance().selectedBuilding.getId());						     
						   GameConstants gemBox = GameContext.getInstance().selectedBuilding;
						   gemBox.startDestroy();
						   GameContext.buildingMover.setMode(0);
						   GameContext.attackerView.clearFootprint(gemBox);				
					       GameContext.audioPlayer.play(0);					      
						   PendingIdList.getInstance().addId(20000);					      
					    }
					    break;
					   
				   case 2:				    
					  int bushesCost = ConfigTables.getField(BuildTimeTables.getEntry(60010000), 26);				
					  // Case 2 also requires a selected building, then runs the same sequence with
					  // command 1111 and pending id 20001.
					  if(ResourceHud.getInstance().hasEnough(0, bushesCost)&&(GameContext.getInstance().selectedBuilding!=null)){
							  EventLogger.logEvent("RemoveTree");
							  ServerCommandHandler.getInstance().sendWithLong(1111,GameContext.getInstance().selectedBuilding.getId());						      
							  GameConstants bushes = GameContext.getInstance().selectedBuilding;
							  bushes.startDestroy();
							  GameContext.buildingMover.setMode(0);
							  GameContext.attackerView.clearFootprint(bushes);				
							  GameContext.audioPlayer.play(0);							  
							  PendingIdList.getInstance().addId(20001);					      
						 }
					 break;
				}
				
				
			}
		});
		
		scenePanel.addChild(this);	
		
		MainScene.gameScene.addChild(blackPanel);
	}

	@Override
	void stop() {
		// Like the other scenes, stop fades the backdrop with the same arguments rather than
		// detaching it here.
		blackPanel.startFade(1,10);		
	}	  		
}
