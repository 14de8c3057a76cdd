/*
 * Lets a unit roam the village: after a random pause it walks an A* route to a random non-wall
 * cell, then pauses again. updateAI alternates status 0, which on tick 1 rolls speed and wait and
 * calls computePath, with status 2, which consumes path until its end. computePath turns
 * pathfinder cells into path units with edge offsets and segment lengths, and resets pathIndex and
 * segmentProgress. render picks walk or idle frames from heading, status and moveSpeed.
 */
package com.calvora.game.coc.combat.ai;

import com.calvora.batch.Image;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.pathfinding.AStarPathfinder;
import com.calvora.game.coc.gae.cmd.BaseEntity;
import com.calvora.gesture.Device;
import com.calvora.gl.DrawCommand;

import java.lang.reflect.Array;

public class Goblin extends CombatUnit {
    public static Image[] walkSprites = new Image[6];
    public static Image idleSprite;

    /**
     * Tick of the idle state that starts the walk. It is set to -1 afterwards so the tick
     * comparison never matches twice.
     */
    int waitTicks;

    int segmentProgress;
    private int pathIndex;
    /**
     * Rows of {x, y, length to next row}. After computePath, x and y are world position times ten.
     */
    private int[][] path;
    /**
     * Rolled on each idle entry. It feeds segmentProgress per tick and halves the walk animation
     * rate when below 20.
     */
    private int moveSpeed;

    /**
     * Orthogonal offsets precede diagonal ones. computePath uses the first blocked neighbour it
     * meets in this order.
     */
    private static final int[][] NEIGHBOR_OFFSETS = {
        { 1, 0 }, { 0, 1 },
        { -1, 0 }, { 0, -1 },
        { 1, 1 }, { -1, 1 },
        { -1, -1 }, { 1, -1 }, };

    public Goblin(VillageScene owner, int groundX, int groundY) {
        super(owner, groundX, groundY);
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
            0, 0xff, 0xff, 0xff, 100, 0x302, 0x303, 0, 52f);

        // Heading 100 gives (100 + 375) % 360 = 115, and 115 / 60 gives sector 1 of the six walk
        // images. The added 360 keeps headings down to -375 non-negative.
        int vAngle = ((int) heading + 15 + 360) % 360;
        vAngle = vAngle / 60;
        switch (getStatus()) {
            case 2:
                if (moveSpeed < 20) {
                    spriteLoader.draw(cmds, walkSprites[vAngle], x, y, getStateTicks() / 2 % walkSprites[vAngle].getLength());
                } else {
                    spriteLoader.draw(cmds, walkSprites[vAngle], x, y, getStateTicks() % walkSprites[vAngle].getLength());
                }

                break;
            default:
                spriteLoader.draw(cmds, idleSprite, x, y, vAngle);
        }
    }

    /**
     * Random cell with coordinates 3..39 (for non-negative random values) that isWall rejects not,
     * encoded as x * 10000 + y. It returns -1 after 500 wall hits.
     */
    public int pickSpawnPoint() {
        int attempts = 0;
        int maxAttempts = 500;
        while (attempts < maxAttempts) {
            int x = Device.getUtils().nextInt() % 37 + 3;
            int y = Device.getUtils().nextInt() % 37 + 3;

            if (!VillageScene.instance.isWall(x, y)) {
                return x * 10000 + y;
            }
            attempts++;
        }
        return -1;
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
            case 2:
                return walkSprites[getDirectionCode()];
            default:
                return idleSprite;
        }
    }

    @Override
    protected int getMoveSpeed() {
        return moveSpeed;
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

    @Override
    protected void updateVisuals() {

    }

    @Override
    protected void updateAI() {

        switch (getStatus()) {
            case 0:
                if (getStateTicks() == 1) {
                    // Speed is 10..34 and the wait is 10..39 before the first path, or 10..309
                    // afterwards, assuming non-negative random values.
                    this.moveSpeed = utils.nextInt() % 25 + 10;
                    if (path == null) {
                        this.waitTicks = utils.nextInt() % 30 + 10;
                    } else {
                        this.waitTicks = utils.nextInt() % 300 + 10;
                    }
                    computePath();
                } else if (getStateTicks() == waitTicks) {

                    if (waitTicks != 0) {
                        //wait == -1时不需要处理!
                        waitTicks = -1;
                        setStatus(2);
                    }
                }
                break;
            default:
                break;
            case 2:
                segmentProgress += getMoveSpeed();
                if (pathIndex + 1 < path.length) {
                    this.heading = Device.angleBetween(path[pathIndex][0], path[pathIndex][1], path[pathIndex + 1][0], path[pathIndex + 1][1]);
                }
                // Leftover progress moves into the next segment. Passing the final node sends the
                // unit back to idle, where a new route is planned.
                if (segmentProgress >= path[pathIndex][2]) {
                    segmentProgress -= path[pathIndex][2];
                    pathIndex++;

                    if (pathIndex == path.length) {
                        setStatus(0);
                    }
                }
                // Interpolates node coordinates, then divides by ten. For example, y nodes 2000
                // and 2600 with length 600 and progress 150 give (150*2600 + 450*2000) / 600 =
                // 2150, so y = 215.
                if (pathIndex < path.length - 1) {
                    this.x = (segmentProgress * path[pathIndex + 1][0] + (path[pathIndex][2] - segmentProgress) * path[pathIndex][0]) / path[pathIndex][2] / 10;
                    this.y = (segmentProgress * path[pathIndex + 1][1] + (path[pathIndex][2] - segmentProgress) * path[pathIndex][1]) / path[pathIndex][2] / 10;
                }

                break;
        }
    }

    private static AStarPathfinder pathFinder = new AStarPathfinder();
    private int[][] costGrid;

    private void computePath() {
        // Start cell is the position divided by 100, with one added to the column.
        int startX = ((int) x / 100) + 1;
        int startY = ((int) y / 100);

        int targetX2;
        int targetY2;

        int pos = pickSpawnPoint();
        // Unpacks the column and row encoded by pickSpawnPoint.
        targetX2 = pos / 10000;
        targetY2 = pos % 10000;

        int[] dimensions2 = new int[] {
            battle.getBuildingGrid().length, battle.getBuildingGrid()[0].length,
            };

        // Fresh zeroed grid per call. 10000 means blocked, and the edge offset pass below matches
        // that exact value.
        costGrid = (int[][]) Array.newInstance(int.class, dimensions2);

        int rows2 = costGrid.length;
        int cols2 = costGrid[0].length;

        for (int i = 0; i < rows2; i++) {
            for (int j = 0; j < cols2; j++) {
                if (!BaseEntity.isInBounds(i, j)) {
                    costGrid[i][j] = 10000;
                    continue;
                }

                // Cost rules: -1 costs 0; -2 costs 10000 unless the cell already holds 3000;
                // 60010000 writes 3000 into cell (i-1, j+1), a row already scanned; anything else
                // costs 0.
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

        path = pathFinder.findPath(costGrid, startX, startY, targetX2, targetY2);

        //格式为{x, y, 该节点到下一个节点的路程}
        for (int i = 0; i < path.length; i++) {
            int adjustX = 0;
            int adjustY = 0;

            // Node (4, 7) with (4, 8) blocked uses offset {0, 1}, giving adjustY = -400. The
            // result is x = 3500 and y = 7500 - 400 = 7100.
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

            path[i][0] = adjustX + (path[i][0] * 1000 - 500);
            path[i][1] = adjustY + (path[i][1] * 1000 + 500);
        }

        // Segment lengths are Euclidean distances in path units. The last row keeps whatever
        // length findPath returned.
        for (int j = 0; j < path.length; j++) {
            if (j < path.length - 1) {
                int deltaX = path[j + 1][0] - path[j][0];
                int deltaY = path[j + 1][1] - path[j][1];
                path[j][2] = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            }
        }

        // Replaces the first node with the current position times ten. The first segment length
        // was already computed from the cell-based node.
        path[0][0] = (int) (x) * 1000 / 100;
        path[0][1] = (int) (y) * 1000 / 100;

        pathIndex = 0;
        segmentProgress = 0;

    }

}
