/*
 * Draws a fixed "IAP Verifying..." label over a black panel. A tap on the panel returns to scene 0
 * only after more than 15 seconds have passed since start.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;

public class SceneIapVerifying extends BaseScene 
{
    private long verifyStartTime;
    private UIPanel blackPanel=new UIPanel("Black");

    public SceneIapVerifying(String sceneName)
    {
        super(sceneName);
    }

    @Override
    public void onBackPressed() 
    {
        GameContext.sceneManager.showScene(0);
    }
    
    @Override
    protected void drawSelf(DrawCommand[] commands)
    {
        screenDrawer.drawLabel(768, 1365, "IAP Verifying...", 60.0f);
    }

    @Override
    void start() 
    {
        blackPanel.setTiles(blackTiles);
        blackPanel.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y)
            {
                // Allow leaving only after the verification has run for a while
                if(Clock.nowSeconds()-verifyStartTime > 15) onBackPressed();
            }
        });
        
        // The click listener reads this on each tap; for example, if start ran at 100, a tap at
        // 115 is ignored and a tap at 116 leaves.
        verifyStartTime = Clock.nowSeconds();
        blackPanel.addChild(this);
        MainScene.gameScene.addChild(blackPanel);
    }

    @Override
    void stop() 
    {
        blackPanel.startFade(1, 10);
    }

}
