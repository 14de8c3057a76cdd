/*
 * Runs a single-barrel turret: each tick updateState moves it between idle (0), a random sweep (1)
 * and attack (100), and draw renders its base, a barrel frame picked from heading, and a short
 * recoil after each shot. The two share heading, aimAngle and lastShotTick. An attack fires from
 * every muzzle point of the current level at once and stamps lastShotTick, which gates the next
 * volley through getFireInterval and drives the recoil in draw. getStat(15) selects the level for
 * images, muzzle points and barrel height.
 */
package com.calvora.game.coc.turret;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.gesture.Device;
import com.calvora.gl.DrawCommand;

public class Cannon extends Turret
{
	public static Image baseImage;
	public static Image[] barrelImages = new Image[6];
	/**
	 * One list of {x, y, z} muzzle points per level, indexed by getStat(15); x and y are rotated
	 * by heading degrees before use, and z is the height.
	 */
	private float[][][] shotPoints = {{{160,0,130}}, {{160,0,130}}, {{178,0,125}}, {{178,0,125}}, {{192,0,146}}, {{192,0,146}}};
	/**
	 * Recoil distance per tick since the last shot, index 0 being the shot tick; the seven entries
	 * bound the recoil window.
	 */
	private static final int[] muzzleOffsets = {10,13,15,14,12,11,10};
	/**
	 * Percent added to the barrel scale on the same ticks, so it is drawn at 105 on the shot tick
	 * and back at 100 from the fourth tick on.
	 */
	private static final int[] muzzleSizes = {5,4,3,2,0,0,0};

	public Cannon(VillageScene scene, int col, int row)
	{
		super(scene, col, row);
		// Puts the last shot far in the past so draw shows no recoil before the first volley.
		lastShotTick = -1000;
	}

	@Override
	public int getVariant() {return 2;}
	@Override
	public int getPercent() {return 100;}

	@Override
	public void draw(DrawCommand[] drawCommands,
			boolean shader, float x, float y,
			int r, int g, int b, int a,
			int scale, int blendmodeS, int blendmodeD)
	{
		float mapScale = battle.getScale();
		int dy = 0;
		if (shader) {dy = -30; mapScale = 1;}
		float z = getTileWidth()*84/2*mapScale;
		Renderer.getInstance().drawImage(drawCommands, baseImage, x,
				y+dy+z, getStat(15), r, g, b, a, blendmodeS, blendmodeD, 0, scale);

		float muzzleOffsetX, muzzleOffsetY;
		int muzzleScale;
		// Recoil pushes the barrel opposite the aim; one tick after a shot it moves 13 units along
		// aimAngle+180 and is drawn at 104 percent.
		if (VillageScene.getTick()-lastShotTick < muzzleOffsets.length)
		{
			muzzleOffsetX = (int)(muzzleOffsets[VillageScene.getTick()-lastShotTick]*
					Math.cos((aimAngle+180)*Math.PI/180));
			muzzleOffsetY = (int)(muzzleOffsets[VillageScene.getTick()-lastShotTick]*
					Math.sin((aimAngle+180)*Math.PI/180));
			muzzleScale = 100+muzzleSizes[VillageScene.getTick()-lastShotTick];
		}
		else
		{
			muzzleOffsetX = 0;
			muzzleOffsetY = 0;
			muzzleScale = 100;
		}

		// With a 36-frame barrel each frame covers 10 degrees; heading 0 gives (0+274)%360/10 =
		// frame 27.
		int frameIndex = ((Math.round(heading)+4+270)%360) /
			(360/barrelImages[getStat(15)].getLength());
		// Residual turn on top of the chosen frame; at heading 0 with 36 frames it is 0 -
		// (270+90)*10 = -3600.
		int rotation = (int)(heading*10 - (frameIndex*10+90)*10);
		if (shader)
		{
			frameIndex = 0;
			rotation = 0;
		}
		Renderer r2d = Renderer.getInstance();
		Image barrelImage = barrelImages[getStat(15)];
		float c = VillageScene.gridToScreenX(muzzleOffsetX, muzzleOffsetY);
		// The barrel is raised above the base by a per-level height from ConfigTables at key
		// getStat(15)+12, then the recoil offset is projected to screen.
		r2d.drawImage(drawCommands, barrelImage,
				x+c*scale/100,
				y+dy+z-
				ConfigTables.getConfigValue(getStat(15)+12)*0.6614378f*0.79372f*
				mapScale*scale/100 +
				VillageScene.gridToScreenY(muzzleOffsetX, muzzleOffsetY, 0)*scale/100,
				frameIndex, r, g, b, a, blendmodeS, blendmodeD, rotation, muzzleScale*scale/100);

		// marks each shot point in red
		if (VillageScene.paused)
		{
			for (int i = 0; i < shotPoints[getStat(15)].length; i++)
			{
				float x1 = shotPoints[getStat(15)][i][0];
				float y1 = shotPoints[getStat(15)][i][1];
				float z1 = shotPoints[getStat(15)][i][2];
				float x2 = (float)(x1*
						Math.cos(heading*Math.PI/180)-
						y1*Math.sin(heading*Math.PI/180));
				float y2 = (float)(x1*
						Math.sin(heading*Math.PI/180)+
						y1*Math.cos(heading*Math.PI/180));
				Renderer.getInstance().drawImage(drawCommands, BattleUnit.spriteTableE,
						x+VillageScene.gridToScreenX(x2, y2)*mapScale,
						y+z+VillageScene.gridToScreenY(x2, y2, z1*.79372f)*mapScale,
						255, 0, 0, a, 770,
						771, 0, scale);
			}
		}
	}

	@Override
	public void updateState()
	{
		switch (getStatus())
		{
		case 0:
			// Idle picks a target on entry and starts a sweep after the idle limit; in game state
			// 3 it rechecks for a target every ten state ticks.
			if (getStateTicks() <= 1)
				findTarget();
			else if (getStateTicks() > this.getIdleLimit())
				setStatus(1);
			if (VillageScene.gameState.getState() == 3 &&
					getStateTicks() % 10 == 1)
			{
				resetTarget();
				if (target != null) setStatus(100);
			}
			break;
		case 1:
			if (getStateTicks() == 1)
			{
				// The sweep chooses one random aim on entry, then turns heading toward it in steps
				// of 4 until within 0.1 and goes back to idle.
				aimAngle = (Device.getInstance().nextInt()%180)+30;
			}
			else
			{
				heading = Device.getInstance().rotateToward(heading, aimAngle, 4);
				if (Math.abs(heading-aimAngle) < 0.1)
					setStatus(0);
			}
			if (VillageScene.gameState.getState() == 3 &&
					VillageScene.getTick() % 20 == 1)
			{
				resetTarget();
				if (target != null) setStatus(100);
			}
			break;
		case 100:
			if (getStateTicks() == 1)
			{
				if (!battle.hasUnit(target)) resetTarget();
				break;
			}
			if (getStateTicks() <= 1)
				break;
			// A lost or out-of-range target forces reselection; the attack continues only if
			// another target was found.
			if (!battle.hasUnit(target) || !isInRange(target))
			{
				resetTarget();
				if (target == null)
					setStatus(0);
				else
					setStatus(100);
				break;
			}
			if (getStateTicks() < 5) break;
			if ((getStateTicks()%5) == 0) emitSmoke();
			// A volley needs the barrel within one degree of the aim and a full fire interval
			// since lastShotTick; each muzzle point is rotated by heading before firing.
			if (Math.abs(heading-aimAngle) < 1 &&
					VillageScene.getTick()-lastShotTick >= getFireInterval())
			{
				for (int i = 0; i < shotPoints[getStat(15)].length; i++)
				{
					float x1 = shotPoints[getStat(15)][i][0];
					float y1 = shotPoints[getStat(15)][i][1];
					float z1 = shotPoints[getStat(15)][i][2];
					fire((float)(x1*
							Math.cos(heading*Math.PI/180)-
							y1*Math.sin(heading*Math.PI/180)),
						 (float)(x1*
							Math.sin(heading*Math.PI/180)+
							y1*Math.cos(heading*Math.PI/180)),
						 z1, getStat(7));
				}
				// Stamping the tick restarts the recoil in draw and the interval count; 60001 is
				// queued once per volley.
				lastShotTick = VillageScene.getTick();
				PendingIdList.getInstance().addId(60001);
			}
			break;
		}
	}
}
