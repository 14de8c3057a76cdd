/*
 * Controls a unit that alternates between walking an A* route to targetBuilding and standing to
 * face it. Its goal switches to the building returned by findBuildingByTypeOrder(420000, 0) when
 * the target is not an active builder building or reports status 0. updateAI calls computePath on
 * each idle entry, on such a switch, and when the target's anchor cell moves. computePath fills
 * path, pathIndex and segmentProgress for the walking state. animStep is shared by the two
 * counting states and render, which uses it as the idle frame.
 */
package com.calvora.game.coc.combat.ai;

import com.calvora.batch.Image;
import com.calvora.batch.Point;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.pathfinding.AStarPathfinder;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.gae.cmd.BaseEntity;
import com.calvora.gesture.Device;
import com.calvora.gl.DrawCommand;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Combat unit that follows an A* path toward targetBuilding. Status 0 waits, 11 counts animStep down, 2
 * walks the path, 12 counts animStep up, and 1 faces the target. At the end of the path it goes to
 * 7 when heading to the core and to 12 otherwise.
 */
public class WallBreaker extends CombatUnit {
    /**
     * One image per 60-degree sector, indexed by the 0..5 value render derives from heading.
     */
    public static Image[] idleSprites = new Image[6];
    public static Image[] walkSprites = new Image[6];
    /**
     * Single image whose frame comes from heading in 10-degree steps while in status 2.
     */
    public static Image spinSprites;

    public static Image deadSprite;

    /**
     * State tick at which status 0 or 1 ends. It is set to -1 after use so the tick comparison
     * cannot match again.
     */
    int waitTicks;

    /**
     * Distance along the segment starting at path[pathIndex], in path units (world position times
     * ten).
     */
    int segmentProgress;
    private int pathIndex;
    private int[][] path;
    /**
     * Goal of the walk. updateAI may replace it with the building at
     * findBuildingByTypeOrder(420000, 0); computePath turns a null goal into a one-node path at
     * the start cell.
     */
    private GameConstants targetBuilding;

    /**
     * Starts at 2. Status 11 counts it down to 0 and status 12 up to 5. Outside statuses 1 and 2,
     * render shows idle frame animStep / 2, that is 0..2. Status 11 leads to walking only if this
     * is positive on entry.
     */
    private int animStep;

    private static final int[][] NEIGHBOR_OFFSETS = {
        { 1, 0 }, { 0, 1 },
        { -1, 0 }, { 0, -1 },
        { 1, 1 }, { -1, 1 },
        { -1, -1 }, { 1, -1 }, };

    public WallBreaker(VillageScene owner, int groundX, int groundY, GameConstants targetBuilding) {
        super(owner, groundX, groundY);
        this.targetBuilding = targetBuilding;
        this.animStep = 2;
    }

    public GameConstants getTarget() {
        return targetBuilding;
    }

    @Override
    public int getSpeedFactor() {
        return 2;
    }

    @Override
    public int getType() {
        return 64;
    }

    @Override
    public void render(DrawCommand[] cmds, float x, float y, int mx, int my, int mz, int mw) {
        spriteLoader.draw(cmds, shadowTexture,
            x - (this.getTileWidth() * 3),
            y - (this.getTileWidth() * 3) + (84 * battle.getScale()) * this.getTileWidth() / 2f,
            0, 0xff, 0xff, 0xff, 100, 0x302, 0x303, 0, 70f);

        // Adding 15 centres each 60-degree sector, and adding 360 keeps the value non-negative
        // before %. The result is 0..5 for the six sprite arrays. For example, heading 350 gives 725
        // % 360 = 5, then 5 / 60 = 0, and heading 50 gives 65 / 60 = 1.
        int vAngle = ((int) heading + 15 + 360) % 360;
        vAngle = vAngle / 60;
        switch (getStatus()) {
            case 1:
                // Facing the target uses the walk image at half rate, wrapping at its frame count.
                spriteLoader.draw(cmds, walkSprites[vAngle], x, y, getStateTicks() / 2 % walkSprites[vAngle].getLength());
                break;
            case 2:
                int vAngle2 = ((int) heading - 95 + 360) % 360; // 旋转贴图的角度修正
                // Spin frames are 10-degree steps from 0 to 35. Heading 95 gives frame 0, and heading
                // 90 gives 355 / 10 = 35.
                vAngle2 = vAngle2 / 10;
                spriteLoader.draw(cmds, spinSprites, x, y, vAngle2);
                break;
            default:
                spriteLoader.draw(cmds, idleSprites[vAngle], x, y, animStep / 2);
        }
    }

    /**
     * Only a unit in status 1 is sent back to idle. Other states ignore the call.
     */
    public void reset() {
        if (getStatus() == 1) {
            setStatus(0);
            System.out.println("reset");
        }
    }

    @Override
    protected float getRangeTiles() {
        return 0.4f;
    }
    @Override
    protected int getAttackInterval() {
        return 20;
    }
    @Override
    protected int getFireInterval() {
        return 90;
    }
    @Override
    protected Image getSprite() {

        switch (getStatus()) {
            case 1:
                return walkSprites[getDirectionCode()];
            case 2:
                return spinSprites;
            default:
                return idleSprites[getDirectionCode()];
        }
    }
    @Override
    protected int getMoveSpeed() {
        // Fixed 30 path units per walking tick, which is 3 world units after the division by ten.
        return 30;
    }

    @Override
    protected int getFrameDuration() {
        switch (getStatus()) {
            case 1:
                return 33;
            case 2:
                return 1;
            default:
                return 3;
        }
    }
    @Override
    public int getTargetMask() {
        return 527;
    }

    @Override
    public int getBarHeight() {
        return 0;
    }

    /**
     * Last anchor cell seen for targetBuilding. A change in it triggers a new path in status 2.
     */
    private int lastTargetCol, lastTargetRow;

    /**
     * Set when the goal switches to the building at findBuildingByTypeOrder(420000, 0); no code in
     * this class clears it. While set, computePath aims at that building's column minus 2 and its
     * row, and the walk ends in status 7 instead of 12.
     */
    private boolean headingToCore;

    @Override
    protected void updateVisuals() {

    }

    @Override
    protected void updateAI() {
        switch (getStatus()) {
            case 0:
                if (getStateTicks() == 1) {//空闲
                    // Each idle entry waits 10..29 ticks (for a non-negative random value) and
                    // plans the route meanwhile.
                    this.waitTicks = utils.nextInt() % 20 + 10;
                    computePath();
                } else if (getStateTicks() == waitTicks) {
                    if (waitTicks != 0) {
                        //wait == -1时不需要处理!
                        waitTicks = -1;

                        setStatus(11);
                    }
                }
                break;
            case 1:
                // 使用device提供的角度计算函数计算角度
                this.heading = Device.angleBetween(x, y, targetBuilding.getCenterX(), targetBuilding.getCenterY());

                if (getStateTicks() == 1) {//移动
                    // Facing lasts 50..249 ticks before the unit returns to idle.
                    this.waitTicks = utils.nextInt() % 200 + 50;
                } else if (getStateTicks() == waitTicks) {
                    if (waitTicks != 0) {
                        //wait == -1时不需要处理!
                        waitTicks = -1;

                        setStatus(0);
                    }
                }
                // The flag ends false only when targetBuilding matches one of builder slots 0..2. The
                // break keeps a match from being overwritten by later slots.
                boolean switchDirectly = true;
                for (int element = 0; element < 3; element++) {
                    int builderBuildingId = battle.villageData.getActiveBuilderBuildingId(element);
                    if (targetBuilding != null && targetBuilding.getUnitId() == builderBuildingId) {
                        switchDirectly = false;
                        break;
                    } else {
                        switchDirectly = true;
                    }
                }
                // 目标不在这三个建筑之中时,改为前往核心并重新寻路
                if (switchDirectly) {
                    // This test runs on every tick of status 1, after the wait test. If both fire
                    // in one tick, setStatus(11) replaces the earlier setStatus(0). A null goal
                    // also lands here, since the loop never matches it.
                    headingToCore = true;
                    this.targetBuilding = (GameConstants) battle.findBuildingByTypeOrder(420000, 0);
                    computePath();
                    setStatus(11);
                }
                break;
            case 11:
                // From the initial value 2 this takes two ticks; after status 12 has raised it to
                // 5, it takes five.
                animStep--;
                if (animStep == 0) {
                    setStatus(2);
                }

                break;
            case 2:
                // Runs on state ticks divisible by 10. lastTargetCol and lastTargetRow start at 0,
                // so the first check rebuilds the path unless the anchor is (0, 0) or computePath
                // already recorded it.
                if ((getStateTicks() % 10) == 0) {// 每隔10ticks计算一下是否换目标.
                    if (targetBuilding.getStatus() == 0) {// 目标状态为0时改为前往核心
                        if (headingToCore == false) {
                            headingToCore = true;
                            this.targetBuilding = (GameConstants) battle.findBuildingByTypeOrder(420000, 0);
                            computePath();
                        }
                    }

                    // 检测目标是否移动,移动了就重新寻路
                    if (targetBuilding.getColumn() != lastTargetCol || targetBuilding.getRow() != lastTargetRow) {
                        lastTargetCol = targetBuilding.getColumn();
                        lastTargetRow = targetBuilding.getRow();
                        // A rebuild starts from the current position with pathIndex and
                        // segmentProgress reset, so the walk continues without a jump.
                        computePath();
                    }
                }

                segmentProgress += getMoveSpeed();
                // 移动+预测位置
                if (pathIndex + 1 < path.length) {
                    this.heading = Device.angleBetween(path[pathIndex][0], path[pathIndex][1], path[pathIndex + 1][0], path[pathIndex + 1][1]);
                }
                // Overshoot past the segment end carries into the next segment instead of being
                // dropped.
                if (segmentProgress >= path[pathIndex][2]) {
                    segmentProgress -= path[pathIndex][2];
                    pathIndex++;

                    if (pathIndex == path.length) {
                        // Walking stops at the final node. Status 7 applies when bound for the
                        // core; otherwise status 12 counts animStep up before the unit faces the
                        // target.
                        if (headingToCore) {
                            setStatus(7);
                        } else {
                            setStatus(12);
                        }

                    }
                }
                // Blends the two nodes and divides by ten. For example, y nodes 3000 and 3800 with
                // length 800 and progress 200 give (200*3800 + 600*3000) / 800 = 3200, so y = 320.
                if (pathIndex < path.length - 1) {
                    this.x = (segmentProgress * path[pathIndex + 1][0] + (path[pathIndex][2] - segmentProgress) * path[pathIndex][0]) / path[pathIndex][2] / 10;
                    this.y = (segmentProgress * path[pathIndex + 1][1] + (path[pathIndex][2] - segmentProgress) * path[pathIndex][1]) / path[pathIndex][2] / 10;
                }
                break;
            case 12:
                animStep++;
                // Starting from 0 after status 11, five ticks lead to facing the target in status
                // 1.
                if (animStep == 5) {
                    setStatus(1);
                }
                break;
        }
    }

    private static AStarPathfinder pathFinder = new AStarPathfinder();
    private int[][] costGrid;

    private void computePath() {
        // Start cell is world position divided by 100, with one added to the column.
        int startX = ((int) x / 100) + 1;
        int startY = ((int) y / 100);

        if (targetBuilding == null) {
            path = new int[][] { { startX, startY, 0 } };
        } else {
            int targetX2;
            int targetY2;
            ArrayList<Point> pickPos = new ArrayList<Point>();

            // Collects footprint cells whose grid value is not -2, with columns counting down from
            // the anchor and rows counting up. For example, anchor column 10, row 4, width 3 gives
            // columns 10, 9, 8 by rows 4, 5, 6, nine cells.
            for (int i = targetBuilding.getColumn(); i > targetBuilding.getColumn() - targetBuilding.getTileWidth(); i--) {
                for (int j = targetBuilding.getRow(); j < targetBuilding.getRow() + targetBuilding.getTileWidth(); j++) {
                    if (battle.getGridValue(i, j) != -2) {
                        Point emptyPoint = new Point(i, j);
                        pickPos.add(emptyPoint);
                    }
                }
            }

            // If every footprint cell is -2, the anchor itself becomes the goal. It is recorded as
            // last seen so status 2 does not rebuild for an unchanged anchor.
            if (pickPos.size() == 0) {
                Point emptyPoint = new Point(targetBuilding.getColumn(), targetBuilding.getRow());
                pickPos.add(emptyPoint);
                lastTargetCol = targetBuilding.getColumn();
                lastTargetRow = targetBuilding.getRow();
            }

            // A candidate is drawn even when headingToCore overrides it just below; the remainder
            // assumes a non-negative random value.
            int rand2 = utils.nextInt() % pickPos.size();
            targetX2 = (int) pickPos.get(rand2).x;
            targetY2 = (int) pickPos.get(rand2).y;
            if (headingToCore) {
                targetX2 = targetBuilding.getColumn() - 2;
                targetY2 = targetBuilding.getRow();
            }

            int[] dimensions2 = new int[] {
                battle.getBuildingGrid().length, battle.getBuildingGrid()[0].length,
                };

            // Zeroed grid of the building grid's size, rebuilt each call. 10000 marks blocked
            // cells, and the offset pass below matches that value.
            costGrid = (int[][]) Array.newInstance(int.class, dimensions2);

            int rows2 = costGrid.length;
            int cols2 = costGrid[0].length;

            for (int i = 0; i < rows2; i++) {
                for (int j = 0; j < cols2; j++) {
                    if (!BaseEntity.isInBounds(i, j)) {
                        costGrid[i][j] = 10000;
                        continue;
                    }

                    // -1 costs 0, and -2 costs 10000 unless the cell already holds 3000. A
                    // 60010000 cell writes 3000 into cell (i-1, j+1), whose row was already
                    // scanned. Other values cost 0.
                    if (battle.getBuildingGrid()[i][j] == -1) {
                        costGrid[i][j] = 0;
                    } else if (battle.getBuildingGrid()[i][j] == -2 && costGrid[i][j] != 3000) {
                        costGrid[i][j] = 10000;
                        continue;
                    } else if (battle.getBuildingGrid()[i][j] == 60010000) {
                        if (BaseEntity.isInBounds(i - 1, j + 1)) {
                            // 左下方相邻格子的代价设为3000
                            costGrid[i - 1][j + 1] = 3000;
                        }
                    } else {
                        if (battle.getBuildingGrid()[i][j] != 0) {
                            costGrid[i][j] = 0;
                        } else {
                            costGrid[i][j] = 0;
                        }
                    }
                }
            }

            // The pathfinder is static, shared by every instance, and returns grid cells that are
            // converted below.
            path = pathFinder.findPath(costGrid, startX, startY, targetX2, targetY2);

            for (int i = 0; i < path.length; i++) {
                int adjustX = 0;
                int adjustY = 0;

                // Moves the node 400 units away from the first blocked neighbour in offset order.
                // For example, node (6, 9) with (5, 9) blocked gives adjustX = +400, so x = 5500 +
                // 400 = 5900.
                for (int k = 0; k < NEIGHBOR_OFFSETS.length; k++) {
                    int neighborX = path[i][0] + NEIGHBOR_OFFSETS[k][0];
                    int neighborY = path[i][1] + NEIGHBOR_OFFSETS[k][1];

                    if (neighborX > -1 && neighborX < rows2 && neighborY > -1 && neighborY < cols2) {
                        if (costGrid[neighborX][neighborY] == 10000) {
                            final int GRID_SIZE = 1000;
                            final int NEIGHBOR_STEP = 4;
                            final int ADJUST_DIVISOR = 10;

                            adjustX += -NEIGHBOR_OFFSETS[k][0] * GRID_SIZE * NEIGHBOR_STEP / ADJUST_DIVISOR;
                            adjustY += -NEIGHBOR_OFFSETS[k][1] * GRID_SIZE * NEIGHBOR_STEP / ADJUST_DIVISOR;
                            break;
                        }
                    }
                }

                // Cell to path units: times 1000, with x shifted by -500 and y by +500, on the
                // same ten-per-world-unit scale updateAI divides out.
                path[i][0] = adjustX + (path[i][0] * 1000 - 500);
                path[i][1] = adjustY + (path[i][1] * 1000 + 500);
            }

            for (int j = 0; j < path.length; j++) {
                if (j < path.length - 1) {
                    int deltaX = path[j + 1][0] - path[j][0];
                    int deltaY = path[j + 1][1] - path[j][1];
                    path[j][2] = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                }
            }

            // The first node becomes the exact current position. path[0][2] still holds the length
            // from the cell-based node.
            path[0][0] = (int) (x) * 1000 / 100;
            path[0][1] = (int) (y) * 1000 / 100;

            pathIndex = 0;
            segmentProgress = 0;
        }

    }

}
