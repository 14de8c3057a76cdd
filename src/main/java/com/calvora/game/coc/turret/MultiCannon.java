/*
 * Runs a four-muzzle turret that spreads its fire over several targets. Its draw follows the
 * single cannon's base, barrel and recoil rendering, while the attack state in updateState fires
 * one shell per fire interval from the next muzzle point in turn. Each shell goes to the main
 * target, to one of up to nine nearby enemy buildings held by findTargets, or to a random spot
 * near the main target, as targetIndex walks a ten-shot cycle. findTargets and
 * updateTargetDistances read target and are called only from the attack branch after the target
 * has passed the presence and range checks.
 */
package com.calvora.game.coc.turret;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.GameSettings;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.gesture.Device;
import com.calvora.gl.DrawCommand;

import java.util.ArrayList;

public class MultiCannon extends Turret
{
	public static Image baseImage;
	public static Image[] barrelImages = new Image[6];
	private float[][][] shotPoints =
	{
			{{85,-70,270},{118,-25,270},{118,25,270},{85,70,270}},
			{{85,-70,270},{118,-25,270},{118,25,270},{85,70,270}},
			{{85,-70,270},{118,-25,270},{118,25,270},{85,70,270}},
			{{85,-70,270},{118,-25,270},{118,25,270},{85,70,270}},
			{{85,-70,270},{118,-25,270},{118,25,270},{85,70,270}},
			{{85,-70,270},{118,-25,270},{118,25,270},{85,70,270}},
	};
	private static final int[] muzzleOffsets = {10,13,15,14,12,11,10};
	private static final int[] muzzleSizes   = {5, 4, 3, 2, 0, 0, 0};
	/**
	 * Extra targets besides the main one; findTargets caps the list at nine.
	 */
	private ArrayList<BattleUnit> targets = new ArrayList<BattleUnit>();
	/**
	 * Slot 0 holds the distance to the main target and slots 1 to 9 hold the extras, matching the
	 * nine-target cap.
	 */
	private float[] targetDistances = new float[10];
	/**
	 * Next muzzle point, cycling 0 to 3 over the four points of each level.
	 */
	private int shotIndex;
	/**
	 * Position in the ten-shot cycle: 0 is the main target, then the extras, then random spots.
	 */
	private int targetIndex;
	/**
	 * Counts main-target shots, deciding when the extras are refreshed.
	 */
	private int shotCount;

	public MultiCannon(VillageScene scene, int col, int row)
	{
		super(scene, col, row);
		lastShotTick = -1000;
	}

	/**
	 * First drops extras farther than getStat(12) from the main target, comparing squared
	 * distances, then adds enemy buildings within that radius that are active, visible, not
	 * obstacles and not passive, until nine extras are held.
	 */
	public void findTargets()
	{
		for (int i = 0; i < targets.size(); i++)
		{
			BattleUnit u = targets.get(i);
			if (distanceSq(
					u.getX() - target.getCenterX(),
					u.getY() - target.getCenterY(),
					u.getZ() - target.getZ()) > getStat(12)*getStat(12))
			{
				targets.remove(u);
				// Steps back so the element shifted into this slot is not skipped.
				i--;
			}
		}
		for (int i = 0; i < battle.getBuildingCount() && targets.size() < 9; i++)
		{
			BattleUnit u = battle.getBuilding(i);
			if (!u.isDisabled() && !u.isHidden() && !u.isObstacle() &&
				!u.isPassive() && side != u.getSide() && u != target &&
					!targets.contains(u) && distanceSq(
							u.getX() - target.getCenterX(),
							u.getY() - target.getCenterY(),
							u.getZ() - target.getZ()) < getStat(12)*getStat(12))
				targets.add(u);
		}
		// The shown count includes the main target.
		if (GameSettings.getInstance().active)
			GameSettings.getInstance().message = "鎖定物件數: "+(targets.size()+1);
	}

	@Override
	public int getVariant() {return 1;}
	@Override
	public int getPercent() {return 170+7*getStat(15);}

	@Override
	public void draw(DrawCommand[] drawCommands,
			boolean shader, float x, float y,
			int r, int g, int b, int a,
			int scale, int blendmodeS, int blendmodeD)
	{
		float mapScale = battle.getScale();
		int dy = 0;
		// The shader pass draws unscaled and shifted up by 140, and the paused markers below use
		// the same shift.
		if (shader) {dy = -140; mapScale = 1;}
		float z = getTileWidth()*84/2*mapScale;
		Renderer.getInstance().drawImage(drawCommands, baseImage, x,
				y+dy+z, getStat(15), r, g, b, a, blendmodeS, blendmodeD, 0, scale);

		float muzzleOffsetX, muzzleOffsetY;
		int muzzleScale;
		// Same seven-tick recoil as the single cannon, keyed on the last individual shell.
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

		int frameIndex = ((Math.round(heading)+4+270)%360) /
			(360/barrelImages[getStat(15)].getLength());
		int rotation = (int)(heading*10 - (frameIndex*10+90)*10);
		if (shader)
		{
			frameIndex = 0;
			rotation = 0;
		}
		Renderer r2d = Renderer.getInstance();
		Image barrelImage = barrelImages[getStat(15)];
		float c = VillageScene.gridToScreenX(muzzleOffsetX, muzzleOffsetY);
		// The barrel height comes from ConfigTables at key getStat(15)+53.
		r2d.drawImage(drawCommands, barrelImage,
				x+c*scale/100,
				y+dy+z-
				ConfigTables.getConfigValue(getStat(15)+53)*0.6614378f*0.79372f*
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
						y+dy+z+VillageScene.gridToScreenY(x2, y2, z1*.79372f)*mapScale,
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
			if (getStateTicks() <= 1)
				findTarget();
			else if (getStateTicks() > this.getIdleLimit())
				setStatus(1);
			if (VillageScene.gameState.getState() == 3 &&
					getStateTicks() % 10 == 1)
			{
				resetTarget();
				// Starting a new attack from idle empties the old extras so findTargets rebuilds
				// them around the new target.
				if (target != null) {targets.clear(); setStatus(100); }
			}
			break;
		case 1:
			if (getStateTicks() == 1)
			{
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
				if (!battle.hasUnit(target)) {resetTarget(); targets.clear(); }
				break;
			}
			if (getStateTicks() <= 1)
				break;
			if (!battle.hasUnit(target) || !isInRange(target))
			{
				resetTarget(); targets.clear();
				if (target == null)
					setStatus(0);
				else
					setStatus(100);
				break;
			}
			// Fires one shell per fire interval, timed by state ticks, and needs the barrel within
			// 0.3 degrees; otherwise it only smokes every five ticks.
			if (Math.abs(heading-aimAngle) < 0.3 &&
					getStateTicks()%getFireInterval() == 0)
			{
				emitSmoke();
				float x1 = shotPoints[getStat(15)][shotIndex][0];
				float y1 = shotPoints[getStat(15)][shotIndex][1];
				float z1 = shotPoints[getStat(15)][shotIndex][2];
				float x2 = (float)(x1*
						Math.cos(heading*Math.PI/180)-
						y1*Math.sin(heading*Math.PI/180));
				float y2 = (float)(x1*
						Math.sin(heading*Math.PI/180)+
						y1*Math.cos(heading*Math.PI/180));
				// shots cycle through the main target, the extra targets, then random spots near the main target
				if (targetIndex == 0)
				{
					fire(x2, y2, z1, getStat(7));
					// The post-increment makes the first main-target shot refresh the extras, then
					// every third one after it.
					if ((shotCount++)%3 == 0)
					{
						findTargets();
						updateTargetDistances();
					}
				}
				else if (targetIndex < targets.size()+1)
				{
					BattleUnit t = targets.get(targetIndex-1);
					fire(x2, y2, z1,
							t.getX(), t.getY(), t.getZ(), getStat(7));
				}
				else
				{
					// With three extras, cycle positions 4 to 9 become six shots at the main
					// target offset on each axis by random values modulo getStat(12), with 5070000
					// added to getStat(7).
					fire(x2, y2, z1,
							target.getX()+(utils.nextRandom()%getStat(12)),
							target.getY()+(utils.nextRandom()%getStat(12)),
							target.getZ()+(utils.nextRandom()%getStat(12)),
							5070000+getStat(7));
				}
				shotIndex = (shotIndex+1)%shotPoints[getStat(15)].length;
				// The cycle length stays ten whatever the number of extras, so the main target
				// gets one shell in ten.
				targetIndex = (targetIndex+1)%10;
				lastShotTick = VillageScene.getTick();
				PendingIdList.getInstance().addId(60003);
			}
			else if ((getStateTicks()%5) == 0) emitSmoke();
			break;
		}
	}

	@Override
	public int getDamage(BattleUnit target)
	{
		// Integer math runs left to right: stat 20 with interval 6 gives 20*100*6*660 = 7920000,
		// then /66 = 120000, then /60 = 2000.
		return ConfigTables.getUnitStat(getLevelIndex(), 5)*100*getFireInterval()*660/66/60;
	}

	/**
	 * Measures from the turret's own x, y, z to the main target's center into slot 0 and to each
	 * extra's center into the next slots; the length check stops writes past the ten slots.
	 */
	private void updateTargetDistances()
	{
		float x1 = x - target.getCenterX();
		float y1 = y - target.getCenterY();
		float z1 = z - target.getZ();
		targetDistances[0] = (float)Math.sqrt(distanceSq(x1,y1,z1));
		for (int i = 0; i < targets.size(); i++)
		{
			BattleUnit u = targets.get(i);
			float x2 = x - u.getCenterX();
			float y2 = y - u.getCenterY();
			float z2 = z - u.getZ();
			if (i+1 < targetDistances.length)
			targetDistances[i+1] = (float)Math.sqrt(distanceSq(x2,y2,z2));
		}
	}
}
