/*
 * Draws the army training panel for the camp selected in its SceneTrainTroops owner: a capacity
 * bar across all camps, then either a full-army notice or the selected camp's queue with the first
 * troop's progress, the time until finish and a speed-up cost. Counts come from the CampState
 * singleton and queues from the attacker view's fighter data. The owner supplies the camp object,
 * its index, finish time and finish button, and nothing is drawn when it has no camp.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.CampState;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.world.ProgressBars;
import com.calvora.game.coc.building.types.ArmyCamp;
import com.calvora.game.coc.gae.cmd.FighterEntity;
import com.calvora.game.coc.gae.cmd.TroopEntry;

import java.util.List;

class TrainTroopPanel extends UIPanel {

    private SceneTrainTroops trainingPanel;
    private CampState cs = CampState.getInstance();

    public TrainTroopPanel(String text, SceneTrainTroops sceneTrainTroops) {
        super(text);
        trainingPanel = sceneTrainTroops;

    }


    @Override
    protected String getTypeName() {
        return "TrainTroopPanel";
    }

    @Override
    protected void drawSelf(DrawCommand[] commands) {
        ArmyCamp apron = trainingPanel.getApron();
        if (apron == null)
            return;
        //顶层界面
        ScreenDrawer.drawText(SpriteUtil.getCenterX(SceneTrainTroops.sliderData, -7), SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -39), TextTable.getText(233), 90.0F);
        // The bar and label add the trained and occupied counts: 30 trained and 10 occupied out of
        // 200 shows 40/200.
        int count = cs.getTrainedCount(CampState.ALL_CAMPS);
        int occupied = cs.getOccupiedCount(CampState.ALL_CAMPS);
        int totalSpace = cs.getTotalSpace(CampState.ALL_CAMPS);
        SceneTrainTroops.capacityBarImages.drawAt(commands, SpriteUtil.getLeft(SceneTrainTroops.sliderData, -7),
                SpriteUtil.getTop(SceneTrainTroops.sliderData, -7),
                1,
                0,
                count + occupied,
                totalSpace);

        //显示上限
        ScreenDrawer.drawText(SpriteUtil.getCenterX(SceneTrainTroops.sliderData, -7), SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -7), count + occupied + "/" + totalSpace, 90.0F);
        // The full-army branch is taken when the trained count alone equals total space; occupied
        // space is not part of this test.
        if (count == totalSpace) {
            //没位置了
            apron.drawPreview(commands, true, SpriteUtil.getCenterX(SceneTrainTroops.sliderData, -8), SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -8) - 170, 255, 255, 255, 180, 150);
            ScreenDrawer.drawText(SpriteUtil.getCenterX(SceneTrainTroops.sliderData, -8), SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -8), TextTable.getText(234), 108.0F);
        } else {
            //位置占用情况
            //下层界面，
            // 标题
            ScreenDrawer.drawTextAligned(SpriteUtil.getLeft(SceneTrainTroops.sliderData, -34), SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -34), TextTable.getText(225) + "  " + cs.getQueuedSpace(trainingPanel.getParkingOrder()) + "/" + cs.getCapacity(trainingPanel.getParkingOrder()), 90.0F, 18);
            //进度条
            List<TroopEntry> troops = GameContext.attackerView.fighterData.getQueue(trainingPanel.getParkingOrder());
            if (!cs.isTrainingBlocked(trainingPanel.getParkingOrder())) {
                if (troops.size() > 0) {
                    // The first queued entry's startTime is used as the moment its training ends:
                    // with amount 20 and 5.3 left, ceil gives 6, so the bar shows 14 of 20 and the
                    // clock shows 6.
                    double time = troops.get(0).startTime;
                    int maxValue = troops.get(0).amount;
                    ProgressBars.timerBar.drawProgress(commands, SpriteUtil.getCenterX(SceneTrainTroops.sliderData, -10) - 100, SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -10) + 90, 1.0f, 1, 0, 200, 40, maxValue - (int) Math.ceil(time - Clock.now()), maxValue,
                            255, 255, 255, 255, 3);
                    TimeFormatter.getInstance().drawTime((int) Math.ceil(time - Clock.now()),
                            SpriteUtil.getCenterX(SceneTrainTroops.sliderData, -10),
                            SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -10) + 85,
                            78);
                }
            } else {
                // When training is blocked for this camp, text 228 takes the progress bar's place.
                ScreenDrawer.drawText(SpriteUtil.getCenterX(SceneTrainTroops.sliderData, -10), SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -10) + 90, TextTable.getText(228), 40.0F);
            }
            //剩余时间
            if (trainingPanel.getFinishTime() - Clock.now() > 0) {
                if (!cs.isTrainingBlocked(trainingPanel.getParkingOrder())) {
                    String s = TimeFormatter.formatTime((int) Math.ceil(trainingPanel.getFinishTime() - Clock.now()));
                    // The value drawText returns is used as an x position: taking away the text's
                    // measured width, half the icon frame width and 5 puts the clock icon left of
                    // the text.
                    int width = ScreenDrawer.drawText(SpriteUtil.getCenterX(SceneTrainTroops.sliderData, -32),
                            SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -32),
                            s,
                            100.0F);
                    //二次计算，计算图标位置，

                    ScreenDrawer.drawImage(commands, TimeFormatter.labelFont, (float) (width - Renderer.mainFont.measureWidth(s, 100f) - TimeFormatter.labelFont.getFrameWidth(0) / 2 - 5), SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -32), 0);

                }
                //加速按钮
                int btWidth = trainingPanel.getFinishButton().scalePercent * 90 / 100;
                // The label is drawn at a font size of scalePercent * 90 / 100, 90 at scalePercent
                // 100, and measured at that same size so it can be centred with the cost graphic.
                int txtLen = (int) Renderer.mainFont.measureWidth(TextTable.getText(227), btWidth);

                int itemWidth = ResourceHud.getInstance().calcBonus(2, trainingPanel.getTimeLeft(), 90, trainingPanel.getFinishButton().scalePercent * 100 / 100);
                // Label, a 20-pixel gap and the cost graphic are centred as one group: with txtLen
                // 120 and itemWidth 80 it is 220 wide and starts 110 left of the -30 anchor; the
                // cost then goes 20 past the x that drawText returns.
                int txtX = SpriteUtil.getCenterX(SceneTrainTroops.sliderData, -30) - (txtLen + 20 + itemWidth) / 2;
                int width = ScreenDrawer.drawText(txtX, SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -30),
                        TextTable.getText(227),
                        btWidth, 255, 18);
                ResourceHud.getInstance().drawResourceTiered(commands, 2, trainingPanel.getTimeLeft(), false, width + 20, SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -30), 90, 255, trainingPanel.getFinishButton().scalePercent, 18, true);
            }
            // The empty-queue hint checks the queue for all camps, not just the selected one, and
            // uses a fixed position and wrap width.
            if (GameContext.attackerView.fighterData.getQueue(CampState.ALL_CAMPS).size() == 0)
                ScreenDrawer.drawWrappedText(768, 674, TextTable.getText(243), 100.0F, 1200);
        }

        // 标题
        ScreenDrawer.drawText(SpriteUtil.getCenterX(SceneTrainTroops.sliderData, -38), SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -38), TextTable.getText(239) + " " + (trainingPanel.getParkingOrder() + 1), 100.0F);

        // Slot frames go on slots from the hero type count up to 9 at anchors -(i+20); if
        // heroTypes held 3 entries, anchors -23 to -29 would get frames.
        for (int i = FighterEntity.heroTypes.length; i < 10; i++) {
            ScreenDrawer.drawImage(commands, SceneTrainTroops.trainFrameImage, SpriteUtil.getCenterX(SceneTrainTroops.sliderData, -(i + 20)), SpriteUtil.getCenterY(SceneTrainTroops.sliderData, -(i + 20)), 2);
        }

    }

}
