/*
 * Counter badges arranged as a tree. A badge without children shows the number set on it, and a
 * badge with children shows the sum of its children. Adding a child or setting a number calls
 * refresh, which climbs to the root and recounts the whole tree from there. drawSelf picks a badge
 * frame by the number's digit count, and draws nothing when the number is 0 or below or when any
 * tutorial flag is set.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;
import com.calvora.core.ui.Widget;
import com.calvora.game.coc.VillageScene;

import java.util.HashSet;

public class NotifyBadge extends Widget {

    public static Image badgeTexture;

    private NotifyBadge parent;
    private int number;
    /**
     * A set, so adding the same child twice counts it once.
     */
    private HashSet<NotifyBadge> childBadges = new HashSet<NotifyBadge>();

    public NotifyBadge(String id) {
        super(id);
    }

    public void addChild(NotifyBadge w) {
    	childBadges.add(w);
        w.parent = this;
        refresh();
    }

    public int getNumber() {
        return number;
    }

    public void refresh() {
    	// Recounting always starts from the root, so every ancestor's total is updated, not just
    	// this badge's.
    	if ( parent != null )
    		parent.refresh();
    	else
    		updateCount();
    }

    public void setNewsBadge(int val) {
        setNumber(val);
    }

    public void setNumber( int val ) {
    	this.number = val;
        refresh();
    }

    @Override
    protected String getTypeName() {
        return "UIRedNotify";
    }

    @Override
    protected void drawSelf(DrawCommand drawCommands[]) {
        if( number>0 && !VillageScene.tutorialStateActive && !VillageScene.tutorialManagerActive && !VillageScene.tutorialFlowActive  ) {
            // Frame 2 for three or more digits, 1 for two and 0 for one: 150 uses frame 2 and 42
            // uses frame 1.
            if( number > 99 )
                renderer.draw( drawCommands, badgeTexture, getX(), getY(), 2 );
            else if( number > 9 )
                renderer.draw( drawCommands, badgeTexture, getX(), getY(), 1 );
            else
                renderer.draw( drawCommands, badgeTexture, getX(), getY(), 0 );
            renderer.drawText( getX(), getY(), ""+number, 90.0f );            
        }
        
    }

    private void updateCount() {
        // A badge with children has any directly set number overwritten by the sum; children
        // holding 3 and 4 give 7.
        if( childBadges.size()>0 ) {
            int count = 0;
            for( NotifyBadge child : childBadges ) {
                // Children recount before being read, so nested totals are summed bottom-up.
                child.updateCount();
                count += child.number;
            }
            number = count;
        }
    }
}
