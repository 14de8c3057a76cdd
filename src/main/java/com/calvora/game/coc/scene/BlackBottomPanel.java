/*
 * Slides a highlight sprite along the bottom panel between anchor points, one anchor per tab, when
 * the tab selected in MainScene changes. update counts slideFrame up to maxFrames. Only after the
 * slide ends does it compare the remembered tab with the current one, and a difference starts a
 * new slide. startTransition looks up the old and new anchors in MainScene.layout, loads them into
 * the Bezier tween and restarts the counter. drawSelf samples the tween at slideFrame on every
 * draw.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.SpriteUtil;
import com.calvora.curve.BezierCurve;
import com.calvora.core.ui.UIPanel;

class BlackBottomPanel extends UIPanel {

    /**
     * Tab the highlight last slid to. It starts at 0, so the first slide begins at tab 0's anchor.
     */
    private int lastTab;
    /**
     * Frame index into the tween, from 0 to maxFrames. While it is below maxFrames a slide is
     * running and tab changes are not checked.
     */
    private int slideFrame;
    private BezierCurve tween = new BezierCurve();
    private final int maxFrames = 12;
    public BlackBottomPanel(String id) {
        super(id);
    }

    public void resetTransition() {
        startTransition();
    }

    @Override
    protected String getTypeName() {
        return "BlackBottomUIPanel";
    }

    @Override
    protected void drawSelf(DrawCommand drawCommands[]) {
        if (isCulled() && renderer.getMode() == 2)
            renderer.setTint(0, null);
        if (tiles != null) {
            renderer.draw( drawCommands, tiles, 768.0f, 1365.0f, (float) scale);
        }
        // The sprite position is the tween's point at slideFrame. Once slideFrame reaches 12 it
        // stays at the end point of the last slide.
        renderer.draw( drawCommands, MainScene.clanLayout, tween.getX(slideFrame), tween.getY(slideFrame), 255, 255, 255, 255, 1, 769, 0, 362, 362, false);
    }

    @Override
    protected void update() {
        // A tab change made mid-slide waits until the slide ends. The next update then slides from
        // the anchor of the tab reached to the newly selected one.
        if (slideFrame < maxFrames)
            slideFrame++;
        else
        if (lastTab != MainScene.getSelectedTab())
            startTransition();
    }

    private void startTransition() {
        int nextTab = MainScene.getSelectedTab();
        // Tab anchors are negative layout ids: tall screens use -20 minus the tab, others -10
        // minus the tab. Tab 2 on a tall screen gives -22.
        int startX = SpriteUtil.tileX(MainScene.layout, renderer.isWideLayout() ? -20 - lastTab : -10 - lastTab);
        int startY = SpriteUtil.tileY(MainScene.layout, renderer.isWideLayout() ? -20 - lastTab : -10 - lastTab);
        int endX = SpriteUtil.tileX(MainScene.layout, renderer.isWideLayout() ? -20 - nextTab : -10 - nextTab);
        int endY = SpriteUtil.tileY(MainScene.layout, renderer.isWideLayout() ? -20 - nextTab : -10 - nextTab);
        tween.reset();
        tween.setRange(startX, startY, endX, endY, maxFrames);
        System.out.println((new StringBuilder()).append(slideFrame).append(" startXY(").append(startX).append(", ").append(startY).append(") endXY(").append(endX).append(", ").append(endY).append(") ").append("lastTab: ").append(lastTab).append(", nextTab: ").append(MainScene.getSelectedTab()).toString());
        // The selected tab is read again here, so a change made while the range is being computed is
        // treated as already reached.
        lastTab = MainScene.getSelectedTab();
        // Restarting at 0 replays the curve over the next 12 updates.
        slideFrame = 0;
    }
}
