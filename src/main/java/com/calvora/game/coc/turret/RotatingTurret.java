/*
 * Drives a turret with status codes 0, 1 and 100, using its age and the global tick. It sweeps to
 * random angles, searches for targets and spawns shots from a rotated muzzle point. updateState
 * writes angle, targetAngle and lastFireTick. draw reads these to choose the rotation frame and
 * the barrel's recoil offset.
 */
package com.calvora.game.coc.turret;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.gesture.Device;

public class RotatingTurret extends TurretBase
{
	public static Image baseSprite;
	public static Image turretSprite;
	/**
	 * Muzzle point in the turret's own frame (x, y, height). It is rotated by angle both for shot
	 * origins and for the paused marker.
	 */
	private float[][] firePoints=new float[][]{{116,37,125}};
	/**
	 * Recoil tables indexed by ticks since the last shot. armRadii gives the pushback distance and
	 * armOffsets the extra scale percent. Seven entries mean recoil lasts seven ticks.
	 */
	private static final int[] armRadii={10,13,15,14,12,11,10};
	private static final int[] armOffsets={5,4,3,2,0,0,0};
	public RotatingTurret(VillageScene aScreen,int x,int y)
	{
		super(aScreen,x,y);
		// A start far in the past keeps the recoil branch off until the first shot.
		lastFireTick=-1000;
	}
	
	@Override
	public int getKind()
	{
		return 2;
	}
	
	@Override
	public int getRange()
	{
		return 100;
	}
	
	@Override
	public void draw(DrawCommand[] commands,boolean preview, float x,float y,int filterRGB,int dark,int brightness,int saturation,int opacity,int blendModeFactor,int style)
	{
		float scale=building.getScale();
		if(preview)
			scale=1;
		float dy=getGridSize()*84/2*scale;
		Renderer.getInstance().drawSprite(commands,baseSprite,x,y+dy,nextRandom(15),255,100,100,saturation,blendModeFactor,style,0,opacity);
		float arm_x=0,arm_y=0;
		int arm_scale=100;
		// for a few ticks after a shot the barrel is pushed back and enlarged
		if(VillageScene.getTick()-lastFireTick<armRadii.length)
		{
			int radius=armRadii[VillageScene.getTick()-lastFireTick];
			// Pushback points opposite the aim, at targetAngle plus 180. Radius 10 at aim 0 gives
			// arm_x -10.
			arm_x=(int)(radius*Math.cos((targetAngle+180)*Math.PI/180));
			arm_y=(int)(radius*Math.sin((targetAngle+180)*Math.PI/180));
			arm_scale=100+armOffsets[VillageScene.getTick()-lastFireTick];
		}
		
		// rotation frame of the turret sprite and the remaining angle within that frame
		int spriteIndex=(Math.round(angle)+4+270)%360;
		final int frames=360/turretSprite.getLength();
		
		// This runs before the division below. With 36 frames (10 degrees each) and angle 100,
		// spriteIndex is 374%360 = 14, giving 1000-(10+90)*10 = 0 leftover and frame 1.
		int angle=(int)(this.angle*10-(spriteIndex/frames*10+90)*10);
		spriteIndex/=frames;
		if(preview)
		{
			spriteIndex=0;
			angle=0;
		}
		Renderer.getInstance().drawSprite(commands,turretSprite,x+VillageScene.gridToScreenX(arm_x,arm_y)*opacity/100,y+dy-ConfigTables.getConfigValue(nextRandom(15)+6)*0.6614378f*0.79372f*scale*opacity/100+VillageScene.gridToScreenY(arm_x,arm_y,0)*opacity/100,spriteIndex,255,100,100,saturation,blendModeFactor,style,angle,arm_scale*opacity/100);
		
		// While paused, a marker is drawn at each muzzle point, rotated and projected like the
		// shots.
		if(VillageScene.paused)
		{
			for(int i=0;i<firePoints.length;i++)
			{
				float point_x=firePoints[i][0];
				float point_y=firePoints[i][1];
				float point_z=firePoints[i][2];
				float rotated_x=(float)(point_x*Math.cos(this.angle*Math.PI/180)-point_y*Math.sin(this.angle*Math.PI/180));
				float rotated_y=(float)(point_y*Math.cos(this.angle*Math.PI/180)+point_x*Math.sin(this.angle*Math.PI/180));
				Renderer.getInstance().drawSprite(commands,BattleUnit.spriteTableE,x+VillageScene.gridToScreenX(rotated_x,rotated_y)*scale,y+dy+VillageScene.gridToScreenY(rotated_x,rotated_y,point_z*0.79372f)*scale,255,0,0,saturation,770,771,0,opacity);
			}
		}
	}

	@Override
	public void updateState()
	{
		switch(getStatus())
		{
			// In status 0, idle() runs at the early ages and status 1 starts once age passes
			// getMaxAge. In game state 3, a target search on every tenth age can switch to status
			// 100.
			case 0://idle
				if(getAge()<=1)
				{
					idle();
				}else if(getAge()>getMaxAge())
				{
					setStatus(1);
				}
				if(VillageScene.gameState.getState()==3 && getAge()%10==1)
				{
					findTarget();
					if(this.target!=null)
					{
						setStatus(100);
					}
				}
				break;
			case 1://targeting
				if(getAge()==1)
				{
					// Status 1 picks a sweep angle once, then turns toward it with step 4.0 and
					// falls back to status 0 within 0.1 of it.
					targetAngle=Device.getInstance().nextInt()%180+30;
				}else
				{
					this.angle=Device.getInstance().approachAngle(this.angle,targetAngle,4.0f);
					if(Math.abs(this.angle-targetAngle)<0.1)
						setStatus(0);
				}
				if(VillageScene.gameState.getState()==3 && (VillageScene.getTick()%20==1))
				{
					findTarget();
					if(this.target!=null)
					{
						setStatus(100);
					}
				}
				break;
			case 100://fire
				// Status 100 rechecks the target. A lost or out-of-range target triggers a new
				// search, and the turret drops to status 0 when none is found.
				if(getAge()==1)
				{
					if(!this.building.isTargetable(this.target))
						findTarget();
				}else if(getAge()>1)
				{
					if(!this.building.isTargetable(this.target) || !inRange(target))
					{
						findTarget();
						if(target==null)
						{
							setStatus(0);
						}else
							setStatus(100);
					}else
					{
						// From age 5, fire() runs every fifth age. A shot spawns only when aimed
						// within 1 degree and at least getFireInterval ticks have passed since
						// lastFireTick.
						if(getAge()>=5)
						{
							if(getAge()%5==0)
								fire();
							if(Math.abs(this.angle-targetAngle)<1 && VillageScene.getTick()-lastFireTick>=getFireInterval())
							{
								for(int i=0;i<firePoints.length;i++)
								{
									float point_x=firePoints[i][0];
									float point_y=firePoints[i][1];
									float point_z=firePoints[i][2];
									float shot_x=(float)(point_x*Math.cos(this.angle*Math.PI/180)-point_y*Math.sin(this.angle*Math.PI/180));
									float shot_y=(float)(point_x*Math.sin(this.angle*Math.PI/180)+point_y*Math.cos(this.angle*Math.PI/180));
									spawnShot(shot_x,shot_y,point_z,nextRandom(7));
								}
								// Recording the tick restarts both the interval wait and the
								// recoil animation in draw.
								lastFireTick=VillageScene.getTick();
								PendingIdList.getInstance().addId(60010);
							}
						}
					}
				}
				break;
		}
	}
}
