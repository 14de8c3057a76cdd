/*
 * Base for village buildings. Each tick, updateAI advances a status machine from the village data
 * and the clock: 0 normal, 6 destroyed, 200 upgrading and 201 its completion, 202 building and 203
 * its completion. It also runs the debris of a destruction and eases the selection animation
 * indices. render, drawEffects, drawOverlay and drawNameAndLevel read that per-tick state
 * (pulseIndex, idleIndex, tintAlpha, shield, particles, startTick), so a frame shows what the last
 * updateAI left. updateNearby fills the damage and shield bonuses from the surrounding entries,
 * and placeAt writes the footprint into the battle grid that tryDemolish clears.
 */
package com.calvora.game.coc.building;

import com.calvora.analytics.EventLogger;
import com.calvora.batch.Image;
import com.calvora.batch.ShortFrameSet;
import com.calvora.gesture.Device;
import com.calvora.game.coc.CoinSpawner;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.ShakeEffect;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.trap.TrapBase;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.config.CategoryIds;
import com.calvora.game.coc.gae.cmd.BuildingEntity;
import com.calvora.game.coc.gae.formula.CostTable;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class GameConstants extends BattleUnit
{
	/**
	 * Rows are steps of the selection animation, walked by pulseIndex one row per tick while
	 * selected, with the last row held. Column 1 is the alpha of the footprint markers and name
	 * text, column 2 the percent scale of the range rings, column 3 the ring alpha, and column 5
	 * the body scale in percent, which overshoots to 112 and settles at 100.
	 */
	public static final int[][] pulseTable = new int[][]
	{
        {0, 0, 0, 0, 0, 100},
	    {23, 18, 40, 18, 23, 103},
	    {46, 36, 54, 36, 46, 105},
	    {69, 54, 66, 54, 69, 108},
	    {92, 72, 76, 72, 92, 110},
	    {115, 90, 84, 90, 115, 112},
	    {138, 108, 92, 108, 138, 112},
	    {161, 126, 98, 126, 161, 110},
	    {184, 144, 104, 144, 184, 108},
	    {207, 162, 110, 162, 207, 105},
	    {230, 180, 108, 180, 230, 103},
	    {255, 198, 106, 198, 255, 100},
	    {255, 216, 105, 216, 255, 100},
	    {255, 234, 104, 234, 255, 100},
	    {255, 255, 103, 255, 255, 100},
	    {255, 255, 102, 255, 255, 100},
	    {255, 255, 101, 255, 255, 100},
	    {255, 255, 100, 255, 255, 100}
	};

	/**
	 * Steps of the fade after deselection, walked by idleIndex toward the last row. Columns 1 to 3
	 * mean the same as in pulseTable. Marker alpha reaches 0 after six steps and ring alpha after
	 * ten, while the ring scale stays at 100.
	 */
	public static final int[][] idleTable = new int[][]
	{
        {255, 255, 100, 255, 255},
	    {213, 237, 100, 230, 213},
	    {171, 219, 100, 205, 171},
	    {129, 201, 100, 180, 129},
	    {87, 183, 100, 155, 87},
	    {45, 165, 100, 130, 45},
	    {0, 147, 100, 105, 0},
	    {0, 129, 100, 80, 0},
	    {0, 111, 100, 55, 0},
	    {0, 93, 100, 30, 0},
	    {0, 75, 100, 0, 0},
	    {0, 57, 100, 0, 0},
	    {0, 39, 100, 0, 0},
	    {0, 21, 100, 0, 0},
	    {0, 0, 100, 0, 0}
	};

	private static HashMap<Integer, int[]> levelCache = new HashMap();
	public static ShortFrameSet smokeEmitter = new ShortFrameSet(2);
	public static Image upgradeSprite;
	public static Image fireSprite;
	public static Image timerSprite;
	public static Image debrisSprite;
	public static Image scaffoldSprite;
	/**
	 * Gem price of finishing the current timer, recomputed each tick in attack mode from the time
	 * left, and 0 while the tutorial is active.
	 */
	public int gemCost;
	/**
	 * Button ids of the info panel; only the first buttonCount entries are meaningful after
	 * updateButtons.
	 */
	protected int[] buttonIds = new int[20];
	private int buttonCount;
	private int pulseIndex;
	private int idleIndex;
	/**
	 * Parallel per-particle arrays of the destruction debris, with 50 slots of which the first
	 * particleCount are live. A particle with alpha 0 or less is skipped by both the update and
	 * the drawing.
	 */
	private float[] particleVelX = new float[50];
	private float[] particleVelY = new float[50];
	private float[] particleVelZ = new float[50];
	private float[] particleX = new float[50];
	private float[] particleY = new float[50];
	private float[] particleZ = new float[50];
	private int[] particleAlpha = new int[50];
	private int[] particleFrame = new int[50];
	private int particleCount;
	/**
	 * Body alpha: 255 normally, pulsing while an armed entry is in range, and eased back to 255
	 * two steps per tick; any value other than 255 replaces the alpha passed to render.
	 */
	protected int tintAlpha;
	
	public static Image glowSprite;
	public static Image shadowSprite;
	/**
	 * Frame at which the last upgrade or construction finished; it drives the completion animation
	 * in render. Its start value of Integer.MIN_VALUE makes frame - startTick overflow to a
	 * negative number for any non-negative frame, so nothing shows before the first completion;
	 * frame 100 gives -2147483548, halved to -1073741774.
	 */
	private int startTick;
	/**
	 * Static, so shared by all buildings: each destruction overwrites it with the current tick
	 * plus 6 and a random remainder in -19..19.
	 */
	public static int debrisEndTime;
	public static Image dustSprite;
	protected int nearbyDamage;
	/**
	 * Raised when a construction finishes (status 203); nothing in this class lowers it.
	 */
	public static boolean upgradeCompleted;
	public static int selectedId;
	/**
	 * Brightness steps of the hit flash, cycled while the flash lasts.
	 */
	public static final int[] flashLevels = {120, 190, 255, 190};
	/**
	 * Time left on the running upgrade or construction, in Clock.now() units; written by updateAI
	 * and read by drawNameAndLevel.
	 */
	private int remainingTime;
	/**
	 * Holds visible from the previous tick, so the change from false to true stamps
	 * selectStartTime and a fresh selection starts its brightness pulse at the beginning.
	 */
	private boolean wasSelected;
	private int selectStartTime;
	/**
	 * Village data record of this building, fetched lazily in updateAI; until then the loot
	 * getters return 0.
	 */
	private BuildingEntity entity;
	private ServerCommandHandler eventLog;
	
	/**
	 * idleIndex starts at the last row, so a building never selected draws no markers or rings;
	 * startTick starts at the sentinel described on its field.
	 */
	public GameConstants(VillageScene scene, int typeId, int unitId)
	{
		super(scene, typeId, unitId);

		this.eventLog = ServerCommandHandler.getInstance();
		setStatus(0);
		this.tintAlpha = 255;
		this.startTick = -2147483648;
		this.idleIndex = (idleTable.length - 1);
	}

	/**
	 * Adds the part of the stored gold and elixir that matches the lost health, plus the battle's
	 * getGoldMax or getElixirMax, to the battle. For example, 1000 stored, 400 max health and 100
	 * health left give 1000 * 300 / 400 = 750 before that addition. The product is formed in long
	 * so it cannot overflow int.
	 */
	public void updateResourceOutput()
	{
		if (getGoldLoot() > 0)
		{
			long l = (long) getGoldLoot() * (getMaxHealth() - getHealth()) / getMaxHealth();
			this.battle.addGold((int)l + this.battle.getGoldMax());
		}
		if (getWaterLoot() > 0)
		{
			long l = (long) getWaterLoot() * (getMaxHealth() - getHealth()) / getMaxHealth();
			this.battle.addElixir((int)l + this.battle.getElixirMax());
		}
	}

	/**
	 * Fills buttonIds from the front and sets buttonCount. Upgrading or building gives 4 and 5,
	 * and a passive building gets a single id, 16 or 17 by category. Others start with 0, then 3
	 * if an upgrade is possible, then one id per matching category; without the upgrade those ids
	 * shift down a slot because i stays 1.
	 */
	public final void updateButtons()
	{
		int i = 1;
		if ((getStatus() == 200) || (getStatus() == 202))
		{
			this.buttonIds[0] = 4;
			this.buttonIds[1] = 5;
			i = 2;
		}
		else if (isPassive())
		{
			if (isCategory(60000000))
				this.buttonIds[0] = 16;
			else
				this.buttonIds[0] = 17;
		}
		else
		{
			this.buttonIds[0] = 0;
			
			if (canBeUpgraded())
			{
				this.buttonIds[1] = 3;
				i++;
			}
			
			if (isCategory(360000))
			{
				this.buttonIds[i] = 11;
				i++;
			}
			
			if (isCategory(380000))
			{
				this.buttonIds[i] = 12;
				i++;
			}
			
			if (isCategory(410000))
			{
				this.buttonIds[i] = 1;
				i++;
			}

			// With exactly one unit in fighterData, category 400000 replaces the whole list with
			// 14, 13, 15.
			if (isCategory(400000))
			{
				if (this.battle.fighterData.unitCount == 1)
				{
					this.buttonIds[0] = 14;
					this.buttonIds[1] = 13;
					this.buttonIds[2] = 15;
					i = 3;
				}
				else
				{
					this.buttonIds[i] = 13;
					i++;
				}
			}
		}
		this.buttonCount = i;
	}

	public int getButtonCount()
	{
		return this.buttonCount;
	}

	public int getButtonId(int index)
	{
		return this.buttonIds[index];
	}

	public int getPanelHeight()
	{
		if (this.buttonIds[0] == 4);
		return 210;
	}

	public abstract int getPercent();

	public abstract void updateSubclass();

	@Override
	public final int getTileWidth()
	{
		return getStat(14);
	}

	public abstract int getVariant();

	public int getDamage()
	{
		return 0;
	}

	public final String getDescription()
	{
		return TextTable.getText(CategoryIds.getIndexForId(getTypeId()) + 2);
	}

	@Override
	public int getSpeedFactor()
	{
		return 2;
	}

	public int getPulseIndex()
	{
		return this.pulseIndex;
	}

	/**
	 * Widths 1, 2 and 5 have their own heights; every other width, 3 and 4 included, gets 370.
	 */
	public int getOverlapHeight()
	{
		switch (getTileWidth())
		{
	          case 1:
	        	  return 270;
	          case 2:
	        	  return 330;
	          case 5: return 450;
		}
		
		return 370;
	}

	public int getGemCost()
	{
		return this.gemCost;
	}

	public final int getGoldLoot()
	{
		return this.entity == null ? 0 : this.entity.getStoredGold();
	}

	public final int getGoldCap()
	{
		return getStat(18);
	}

	public final int getElixirCap()
	{
		return getStat(19);
	}

	@Override
	public final int getBarHeight()
	{
		return getStat(31);
	}

	public float getSplashRadius()
	{
		return 0.0F;
	}

	@Override
	public final int getMaxHealth()
	{
		// Stat 4 times 100; a stat of 12 gives 1200.
		int i = 100;
		return getStat(4) * i;
	}

	public float getFireLevel()
	{
		return 0.0F;
	}

	public final String getSubtitle()
	{
		return TextTable.getText(CategoryIds.getIndexForId(getTypeId()) + 1);
	}

	/**
	 * Reads the row after the current level index, so the next level must sit in the next row of
	 * the stats table.
	 */
	public int getNextLevelStat(int statId)
	{
		return ConfigTables.getUnitStat(getLevelIndex() + 1, statId);
	}

	public int getDamagePercent()
	{
		return 0;
	}

	/**
	 * Category 410000 appends order + 1, numbering buildings of that kind from 1.
	 */
	public final String getTitle()
	{
		return isCategory(410000) ? TextTable.getText(CategoryIds.getIndexForId(getTypeId())) + " " + (this.order + 1) : TextTable.getText(CategoryIds.getIndexForId(getTypeId()));
	}

	/**
	 * In attack mode reads the amount accrued up to Clock.now(), otherwise the stored amount; 0
	 * while entity is unset.
	 */
	public final int getClanGold()
	{
		return this.entity == null ? 0 : this.battle.isAttackMode() ? this.entity.getCurrentGold(Clock.now()) : this.entity.getStoredGold();
	}

	public final int getClanWater()
	{
		return this.entity == null ? 0 : this.battle.isAttackMode() ? this.entity.getCurrentElixir(Clock.now()) : this.entity.getStoredElixir();
	}

	public final int getWaterLoot()
	{
		return this.entity == null ? 0 : this.entity.getStoredElixir();
	}

	public final int getDarkCap()
	{
		return getStat(20);
	}

	public final int getHpBonus()
	{
		return getStat(21);
	}

	/**
	 * The scene asks this to tell buildings from troops and projectiles before casting.
	 */
	public boolean isBuilding()
	{
		return true;
	}

	@Override
	public final boolean isAttacker()
	{
		return true;
	}

	/**
	 * At max level when stat 1 of the next row is not greater than stat 1 of the current row.
	 */
	public boolean isMaxLevel()
	{
		return ConfigTables.getUnitStat(getLevelIndex() + 1, 1) <= ConfigTables.getUnitStat(getLevelIndex(), 1);
	}

	/**
	 * True only in attack mode, for a building not destroyed, with more than 2 gold accrued and
	 * more than 180 Clock units since the last collection. It fetches the entity anew rather than
	 * using the cached field.
	 */
	public boolean isGoldReady()
	{
		boolean bool = false;
		if (this.battle.isAttackMode())
			if (getStatus() != 6)
			{
				BuildingEntity buildingEntity = this.battle.villageData.getEntity(getUnitId());
				if ((buildingEntity != null) && (buildingEntity.getCurrentGold(Clock.now()) > 2) && (Clock.now() - buildingEntity.getLastCollectTime() > 180L))
					bool = true;
			}
		return bool;
	}

	/**
	 * Same test as isGoldReady on accrued elixir; both use the same last-collect time.
	 */
	public boolean isWaterReady()
	{
		boolean bool = false;
		if (this.battle.isAttackMode())
			if (getStatus() != 6)
			{
				BuildingEntity buildingEntity = this.battle.villageData.getEntity(getUnitId());
				if ((buildingEntity != null) && (buildingEntity.getCurrentElixir(Clock.now()) > 2) && (Clock.now() - buildingEntity.getLastCollectTime() > 180L))
					bool = true;
			}
		return bool;
	}

	/**
	 * Looks up the resource kind and amount under the next type id, typeId + 1, and asks
	 * resourceData; a max-level building is never affordable.
	 */
	public boolean canAffordUpgrade()
	{
		boolean bool;
		if (isMaxLevel())
			bool = false;
		else
		{
			int resource = BuildTimeTables.hasBuildTimer(getTypeId() + 1);
			int amount = BuildTimeTables.getBuildTime(getTypeId() + 1);
			bool = this.battle.resourceData.canAfford(resource, amount);
		}
		return bool;
	}

	@Override
	protected final void updateAI()
	{
		// One unit in fighterData makes a category 400000 building price the training timer
		// instead of its own.
		if (this.battle.isAttackMode())
			if ((isCategory(400000)) && (this.battle.fighterData.unitCount == 1))
				this.gemCost = CostTable.getBuildTimeByAmount((int)(this.battle.fighterData.trainingEndTime - Clock.now()));
			else
			{
				this.remainingTime = ((int)(this.battle.villageData.getFinishTime(getUnitId()) - Clock.now()));
				this.gemCost = CostTable.getBuildTimeByAmount(this.remainingTime);
				if (VillageScene.tutorialManagerActive)
					this.gemCost = 0;
			}
		// visible stands for selection here; its first visible tick stamps selectStartTime.
		if ((!this.wasSelected) && (this.visible))
			this.selectStartTime = VillageScene.getTick();
		// While selected, pulseIndex climbs and idleIndex drops to 0, so deselecting fades from
		// the full row. Otherwise pulseIndex returns to 0, so the next selection replays the
		// 17-tick pulse; the fade takes 14 ticks.
		if (this.visible)
		{
			this.pulseIndex = utils.approach(this.pulseIndex, pulseTable.length - 1, 1);
			this.idleIndex = utils.approach(this.idleIndex, 0, 1);
		}
		else
		{
			this.idleIndex = utils.approach(this.idleIndex, idleTable.length - 1, 1);
			this.pulseIndex = utils.approach(this.pulseIndex, 0, 1);
		}
		// In game state 0 the tint follows the tick pulse scaled into 50..180 (a pulse of 255
		// gives 255 * 130 / 255 + 50 = 180); other states drop it to 0, and render then draws the
		// body with alpha 0.
		if (this.damaged)
		{
			if (VillageScene.gameState.getState() == 0){
				this.tintAlpha = (utils.pulse(VillageScene.getTick(), 2) * 130 / 255 + 50);
			}else{
				this.tintAlpha = 0;
			}
		}
		else{
			this.tintAlpha = utils.approach(this.tintAlpha, 255, 2);
		}
		
		this.wasSelected = this.visible;
		if (this.entity == null)
			this.entity = this.battle.villageData.getEntity(getUnitId());
		// Destruction runs only for non-passive buildings. deathTicks counts from the status
		// change: 0 sets up, 1 to 79 move debris, and later ticks only count.
		if ((getStatus() == 6) && (!isPassive()))
		{
			if (this.deathTicks == 0)
			{
				ShakeEffect.getInstance().markStart();
				// Coins spawn only for side 1, with config 85 on and at least one gold building. i
				// shifts to the footprint centre; width 3 gives 3 * 100 / 2 - 50 = 100.
				if ((this.side == 1) && (ConfigTables.isConfigEnabled(85)) && (this.battle.getGoldBuildingCount() >= 1))
				{
					int i = getTileWidth() * 100 / 2 - 100 / 2;
					CoinSpawner.getInstance().spawnCoins(getStat(29), this.x - i, i + this.y);
				}
				// Clears the bonus grid value that placeAt sets for a frozen 1-wide building.
				this.battle.setBonusValue(this.column, this.row, 0);
				if (getType() == 512)
					this.battle.needsTargetRefresh = true;
				// nextInt() % n keeps the sign of nextInt(), so the random part lies in -19..19.
				debrisEndTime = VillageScene.getTick() + 6 + Device.getRandom().nextInt() % 20;
				// Width 3 gives 25 plus -14..14, that is 11 to 39 particles; for widths up to 5
				// the count stays within the 50 slots.
				this.particleCount = (25 + Device.getRandom().nextInt() % (5 * getTileWidth()));
				// Launch debris particles in random directions
				for (int i = 0; i < this.particleCount; i++)
				{
					this.particleX[i] = this.particleY[i] = this.particleZ[i] = 0.0F;
					this.particleAlpha[i] = 255;
					this.particleFrame[i] = Math.abs(Device.getRandom().nextInt() % 19);
					// Speed 11..19, elevation 1..79 degrees and heading -359..359 degrees, since
					// each remainder may be negative. The speed splits into an upward part by
					// elevation and a ground part by heading.
					int j = 15 + Device.getRandom().nextInt() % 5;
					int k = 40 + Device.getRandom().nextInt() % 40;
					int m = Device.getRandom().nextInt() % 360;
					this.particleVelZ[i] = ((float)(j * Math.sin(k * Math.PI / 180.0D)));
					float f = (float)(j * Math.cos(k * Math.PI / 180.0D));
					this.particleVelX[i] = (float)(f * Math.cos(m * Math.PI / 180.0D));
					this.particleVelY[i] = (float)(f * Math.sin(m * Math.PI / 180.0D));
				}
				// Type ids 420000 to 429999 queue 10002; all others queue 10001.
				if (getTypeId() / 10000 == 42)
					PendingIdList.getInstance().addId(10002);
				else
					PendingIdList.getInstance().addId(10001);
			}
			else if (this.deathTicks < 80)
			{
				// At tick 60, categories 430000 and 440000 each queue their own extra id.
				if (this.deathTicks == 60)
					if (isCategory(430000))
						PendingIdList.getInstance().addId(10003);
					else if (isCategory(440000))
						PendingIdList.getInstance().addId(10004);
				for (int i = 0; i < this.particleCount; i++)
				{
					if (this.particleAlpha[i] <= 0)
						continue;
					this.particleX[i] += this.particleVelX[i];
					this.particleY[i] += this.particleVelY[i];
					this.particleZ[i] += this.particleVelZ[i];
					if (this.particleZ[i] < 0.0F)
					{
						// Bounce off the ground and lose speed
						this.particleZ[i] = 0.0F;
						// After tick 40 a bounce keeps a third of the vertical speed instead of
						// half, and each bounce cuts the ground speed to two thirds.
						if (this.deathTicks > 40)
							this.particleVelZ[i] = (-this.particleVelZ[i] / 3.0F);
						else
							this.particleVelZ[i] = (-this.particleVelZ[i] / 2.0F);
						this.particleVelX[i] = (this.particleVelX[i] * 2.0F / 3.0F);
						this.particleVelY[i] = (this.particleVelY[i] * 2.0F / 3.0F);
					}
					else
					{
						// Gravity of 1 unit per tick while airborne.
						this.particleVelZ[i] += -1.0F;
					}
					// After tick 40 a particle nearly at rest fades 25 per tick, so from 255 it is
					// gone after 11 ticks (255 - 275 = -20).
					if ((Math.abs(this.particleVelZ[i]) < 1.0F) && (this.deathTicks > 40))
					{
						this.particleAlpha[i] -= 25;
					}
				}
			}
			this.deathTicks += 1;
		}
		else
		{
			// Subclass work runs only while the building is not being destroyed.
			updateSubclass();
			
			// Once a bonus grid value exists, a frozen building keeps it equal to its health.
			if ((isFrozen()) && (this.battle.getBonusGrid(this.column, this.row) > 0))
				this.battle.setBonusValue(this.column, this.row, getHealth());
			switch (getStatus())
			{
			// When the finish time is reached, this reports command 1103 with the time and queues
			// 50001; the upgrade itself is applied the next tick in 201.
			case 200:
				if (this.battle.isAttackMode())
					if ((this.battle.villageData.getDuration(getUnitId()) != -1L) && (Clock.now() >= this.battle.villageData.getFinishTime(getUnitId())))
					{
						this.eventLog.sendWithTwoLongs(1103, getUnitId(), Clock.now());
						PendingIdList.getInstance().addId(50001);
						setStatus(201);
					}
				break;
			// Applies the upgrade, stamps startTick for the completion animation, and returns to 0
			// so the default case can pick up a new timer. On the main scene a 420000 building
			// also logs its new level and stops the cursor effect.
			case 201:
				this.startTick = Device.getFrame();
				upgrade();
				updateButtons();
				setStatus(0);
				if (isCategory(410000))
					this.eventLog.sendWithLong(2006, this.order);
				if ((isCategory(420000)) && (this.battle == VillageScene.instance))
				{
					EventLogger.logEvent("HQ" + getLevel());
					if (this.battle.cursorEffect != null)
						this.battle.cursorEffect.onStop();
				}
				break;
			// Same pattern as 200, checking getFinishTime instead of getDuration, and leading to
			// 203.
			case 202:
				if (this.battle.isAttackMode())
					if ((this.battle.villageData.getFinishTime(getUnitId()) != -1L) && (Clock.now() >= this.battle.villageData.getFinishTime(getUnitId())))
					{
						this.eventLog.sendWithTwoLongs(1103, getUnitId(), Clock.now());
						PendingIdList.getInstance().addId(50001);
						setStatus(203);
					}
				break;
			// Ending a construction calls no upgrade(); it only rebuilds the buttons and raises
			// upgradeCompleted.
			case 203:
				this.startTick = Device.getFrame();
				updateButtons();
				setStatus(0);
				upgradeCompleted = true;
				break;
			// Status 0 polls the village data each tick. A running construction takes precedence
			// over an upgrade, and entering either one rebuilds the buttons and refreshes the loot
			// traps.
			default:
				if (!isPassive())
					if (this.battle.villageData.isConstructing(getUnitId()))
					{
						setStatus(202);
						updateButtons();
						this.battle.refreshLootTraps();
					}
					else if (this.battle.villageData.isUpgrading(getUnitId()))
					{
						setStatus(200);
						updateButtons();
						this.battle.refreshLootTraps();
					}
				break;
			}
		}
	}

	/**
	 * Recomputes the bonuses from scratch on each call. Entries upgrading (200) or building (202)
	 * are skipped. Only entries whose splash radius, in tiles, reaches this centre count; the
	 * radius is squared and scaled by 100 * 100 to compare with world units, 100 per tile.
	 */
	public void updateNearby(ArrayList<TrapBase> traps)
	{
		this.nearbyDamage = (this.shieldMax = 0);
		this.damaged = false;
		for (int i = 0; i < traps.size(); i++)
		{
			TrapBase trapBase = traps.get(i);
			if (trapBase.getStatus() == 200)
				continue;
			if (trapBase.getStatus() == 202)
				continue;
			float f = distanceSq(trapBase.getCenterX() - getCenterX(), trapBase.getCenterY() - getCenterY(), 0.0F);
			
			if (f > trapBase.getSplashRadius() * trapBase.getSplashRadius() * 100 * 100)
				continue;
			// Each counted entry may add its damage to nearbyDamage and a percent of this
			// building's max health to shieldMax, though never to its own; 2000 max health at 20
			// percent adds 400. damaged becomes true once any counted entry is armed.
			if (takesDamageBonus())
				this.nearbyDamage += trapBase.getDamage();
			if ((this != trapBase) && (trapBase.getDamagePercent() > 0))
				this.shieldMax += getMaxHealth() * trapBase.getDamagePercent() / 100;
			if (this.damaged)
				continue;
			this.damaged = trapBase.isArmed();
		}
		// The current shield is reset to shieldMax only when lastShieldTick is 0 or shieldMax is
		// 0; otherwise it keeps its value.
		if ((this.lastShieldTick == 0) || (this.shieldMax == 0))
			this.shield = this.shieldMax;
	}

	public void startDestroy()
	{
		// Status 6 starts the destruction sequence on the next updateAI.
		setStatus(6);
	}

	/**
	 * The footprint runs from the anchor toward lower columns and higher rows: width w covers
	 * columns column-w+1 to column and rows row to row+w-1, and each of these tiles is set to -1
	 * first.
	 */
	public void placeAt(int column,
			int  row, int value)
	{
		this.column = column;
		this.row = row;
		this.x = (column * 100);
		this.y = (row * 100);
		int i;
		int j;
		for (i = column; i > column - getTileWidth(); i--)
			for (j = row; j < getTileWidth() + row; j++)
				this.battle.setGridValue(i, j, -1);
		// Inner tiles become -2: the single tile for width 1, the opposite corner (column-1,
		// row+1) for width 2, and the inner (w-2) by (w-2) square otherwise, which is just the
		// centre for width 3. The anchor is written last, so it always holds value.
		switch (getTileWidth())
		{
		case 1:
			this.battle.setGridValue(column, row, -2);
			if (isFrozen())
				this.battle.setBonusValue(column, row, getHealth());
			break;
		case 2:
			this.battle.setGridValue(column - 1, row + 1, -2);
			break;
		default:
			for (i = column - 1; i > column - (getTileWidth() - 1); i--)
				for (j = row + 1; j < getTileWidth() - 1 + row; j++)
					this.battle.setGridValue(i, j, -2);
		}
		this.battle.setGridValue(column, row, value);
	}

	/**
	 * Moves the building without touching the grid, unlike placeAt.
	 */
	public void setCoordinates(int column,  int row)
	{
		this.column = column;
		this.row = row;
		this.x = (column * 100);
		this.y = (row * 100);
	}

	@Override
	public void render(DrawCommand[] commands, float x, float y, int red, int green, int blue, int alpha)
	{
		// Half the footprint height on screen, computed as width * 84 / 2 in integer math and then
		// scaled; width 3 gives 126 times the scale.
		float baseOffset = getTileWidth() * 84 / 2 * this.battle.getScale();
		if ((isDying()) && (!isPassive()))
		{
			// A dying building draws only its collapse animation, one frame per two ticks, until
			// the animation runs out.
			if (this.deathTicks < spriteSetA.getLength() * 2)
				spriteLoader.drawAnimation(commands, spriteSetA, x, y + baseOffset, this.deathTicks / 2, 0, 170.0F);
		}
		else
		{
			int edgeAlpha;
			if (this.visible)
				edgeAlpha = pulseTable[this.pulseIndex][1];
			else
				edgeAlpha = idleTable[this.idleIndex][1];
			// Back corner markers of the footprint
			float cornerX = -(0.5F * (getTileWidth() - 1));
			float cornerY = -0.25F;
			// Marker positions are grid offsets turned into screen offsets by subtracting the
			// screen position of the grid origin. Frames 3 and 0 form the back pair, and 2 and 1
			// form the front pair drawn after the body.
			if (!isPassive())
			{
				spriteLoader.drawSprite(commands, scaffoldSprite, this.battle.toScreenX(cornerX, cornerY) - this.battle.toScreenX(0.0F, 0.0F) + x, y + (this.battle.toScreenY(cornerX, cornerY) - this.battle.toScreenY(0.0F, 0.0F)), 3, edgeAlpha);
				float offset = (getTileWidth() - 1) * 0.5F;
				spriteLoader.drawSprite(commands, scaffoldSprite, this.battle.toScreenX(0.25F, offset) - this.battle.toScreenX(0.0F, 0.0F) + x, y + (this.battle.toScreenY(0.25F, offset) - this.battle.toScreenY(0.0F, 0.0F)), 0, edgeAlpha);
			}
			// The shield glow is split around the body, with the back half drawn before it and the
			// front half after.
			if ((hasSplash()) && (this.tintAlpha != 0))
				drawHighlight(commands, x, y, baseOffset, false);
			// Shader 300 applies when nearbyDamage is positive, otherwise 301 while a shield is
			// up. Render mode 2 keeps its own shader, and both choices are reset to 0 after the
			// body.
			if (spriteLoader.getRenderMode() != 2)
			{
				if (this.nearbyDamage > 0)
					spriteLoader.setShader(300, null);
				else if (hasSplash())
					spriteLoader.setShader(301, null);
			}
			int scale;
			int brightness;
			// When selected, the scale comes from pulseTable and the brightness pulses in 125..255
			// from the selection tick. A hit flash overrides the brightness with flashLevels, one
			// step per tick.
			if (this.visible)
			{
				scale = pulseTable[this.pulseIndex][5];
				brightness = utils.pulse(VillageScene.getTick() - this.selectStartTime, 2) * 130 / 255 + 125;
			}
			else
			{
				scale = 100;
				brightness = 255;
			}
			if (isFlashing())
			{
				int flashIndex = (VillageScene.getTick() - getFlashStart()) % flashLevels.length;
				brightness = flashLevels[flashIndex];
			}
			// A growing scale lifts the body: scale 112 gives -(12 * 250 / 100) = -30.
			int lift = -((scale - 100) * 250 / 100);
			if (this.tintAlpha != 255)
				alpha = this.tintAlpha;
			drawBody(commands, false, x, y + lift, brightness, brightness, brightness, alpha, scale, 770, 771);
			// Below 30 percent health (stage 8 or more) a second, orange-tinted pass with blend
			// factors 1 and 769 goes over the body. For example, 299 of 1000 gives stage 10 - 2 =
			// 8, while 300 gives 7.
			if (getDamageStage() >= 8)
				drawBody(commands, false, x, y + lift, 252, 97, 46, alpha, scale, 1, 769);
			if (spriteLoader.getRenderMode() != 2)
			{
				if (this.nearbyDamage > 0)
					spriteLoader.setShader(0, null);
				else if (hasSplash())
					spriteLoader.setShader(0, null);
			}
			if ((hasSplash()) && (this.tintAlpha != 0))
				drawHighlight(commands, x, y, baseOffset, true);
			// Completion animation frame, drawn only while it falls inside timerSprite's length.
			int completeFrame = (Device.getFrame() - this.startTick) / 2;
			if ((completeFrame > -1) && (completeFrame < timerSprite.getLength()))
			{
				spriteLoader.drawSprite(commands, timerSprite, x, y + baseOffset - 70.0F * this.battle.getScale(), completeFrame, 255, 255, 255, 255, 1, 1, 0, getTileWidth() * 150 / 3);
			}
			else if ((getStatus() != 200) && (getStatus() != 202))
			{
				// Smoke shows when the building can be upgraded and afford it, a builder is free,
				// game state is 0 and the building is not selected.
				if ((canBeUpgraded()) && (this.battle.villageData.hasFreeBuilder()) && (getStatus() != 200) && (getStatus() != 201) && (getStatus() != 202)
						&& (getStatus() != 203) && (VillageScene.gameState.getState() == 0) && (canAffordUpgrade()) && (!this.visible))
					spriteLoader.drawSprite(commands, smokeEmitter.getCurrentFrame(), x + (int)(38.080000000000005 * this.battle.getScale()), y + (int)(84.0 * (getTileWidth() - 0.46) * this.battle.getScale()), alpha, 70.0F);
			}
			else if (this.tintAlpha > 0)
			{
				// With a timer running (200 or 202) the upgrade sprite is drawn, its frame picked
				// by width - 1, unless tintAlpha is 0.
				spriteLoader.drawSprite(commands, upgradeSprite, x, y + baseOffset, getTileWidth() - 1);
			}
			// Front corner markers of the footprint
			if (!isPassive())
			{
				float frontX = -0.25F - getTileWidth();
				float frontY = 0.5F * (getTileWidth() + 1);
				spriteLoader.drawSprite(commands, scaffoldSprite, this.battle.toScreenX(frontX, frontY) - this.battle.toScreenX(0.0F, 0.0F) + x, y + (this.battle.toScreenY(frontX, frontY) - this.battle.toScreenY(0.0F, 0.0F)), 2, edgeAlpha);
				float sideX = -(0.5F * (getTileWidth() + 1));
				float sideY = 0.25F + getTileWidth();
				spriteLoader.drawSprite(commands, scaffoldSprite, this.battle.toScreenX(sideX, sideY) - this.battle.toScreenX(0.0F, 0.0F) + x, y + (this.battle.toScreenY(sideX, sideY) - this.battle.toScreenY(0.0F, 0.0F)), 1, edgeAlpha);
			}
		}
	}

	public void drawBody(DrawCommand[] commands, boolean flipped, float x, float y, int red, int green, int blue, int alpha, int scale)
	{
		// Uses blend factors 770 and 771, the same pair render uses for the normal body pass.
		drawBody(commands, flipped, x, y, red, green, blue, alpha, scale, 770, 771);
	}

	public abstract void drawBody(DrawCommand[] commands, boolean flipped, float x, float y, int red, int green, int blue, int alpha, int scale, int srcBlend, int dstBlend);

	@Override
	public void drawOverlay(DrawCommand[] commands, float x, float y, int red, int green, int blue, int alpha)
	{
		// Text lines start 50 below y, and each drawn line pushes the next one down 50. For each
		// resource the stored amount wins over the clan amount, and the status line appears only
		// for 200 or 202.
		float f1 = getTileWidth() * 84 / 2;
		float f2 = this.battle.getScale() * f1;
		if (isDying())
		{
			if (this.deathTicks < spriteSetA.getLength() * 2)
				spriteLoader.drawAnimation(commands, spriteSetA, x, y + f2, this.deathTicks / 2, 0, 170.0F);
		}
		else
		{
			int i = 0;
			if (getWaterLoot() > 0)
			{
				spriteLoader.drawText((int)x, (int)y + 50, "Water: " + getWaterLoot(), 78.0F, 200, 255, 255, 255);
				i = 1;
			}
			else if (getClanWater() > 0)
			{
				spriteLoader.drawText((int)x, (int)y + 50, "C Water: " + getClanWater(), 78.0F, 200, 200, 255, 255);
				i = 1;
			}
			if (getGoldLoot() > 0)
			{
				spriteLoader.drawText((int)x, (int)y + 50 + i * 50, "Gold: " + getGoldLoot(), 78.0F, 255, 255, 200, 255);
				i++;
			}
			else if (getClanGold() > 0)
			{
				spriteLoader.drawText((int)x, (int)y + 50 + i * 50, "C Gold: " + getClanGold(), 78.0F, 255, 200, 200, 255);
				i++;
			}
			if (getStatus() == 202)
			{
				spriteLoader.drawText((int)x, (int)y + 50 + i * 50, "New Building", 78.0F, 255, 255, 255, 255);
				i++;
			}
			else if (getStatus() == 200)
			{
				spriteLoader.drawText((int)x, (int)y + 50 + i * 50, "Upgrading", 78.0F, 255, 255, 255, 255);
				i++;
			}
		}
	}

	private boolean hasSplash()
	{
		// Shield up and not dying; gates the glow and shader 301.
		return (!isDying()) && (getShield() > 0);
	}

	private boolean canBeUpgraded()
	{
		// False at max level or outside attack mode. Category 420000 only needs stat 1 to grow
		// from the base row of typeId to that of typeId + 1. Every other building also needs the
		// town hall level to reach stat 16 of the next level row.
		boolean bool = true;
		if ((isMaxLevel()) || (!this.battle.isAttackMode()))
			bool = false;
		else if (isCategory(420000))
		{
			if (ConfigTables.getUnitStat(BuildTimeTables.getBaseId(getTypeId()), 1) >= ConfigTables.getUnitStat(BuildTimeTables.getBaseId(getTypeId() + 1), 1))
				bool = false;
		}
		else if ((this.battle.villageData.getTownHallLevel() < ConfigTables.getUnitStat(getLevelIndex() + 1, 16)) || (ConfigTables.getUnitStat(BuildTimeTables.getBaseId(getTypeId()), 1) >= ConfigTables.getUnitStat(BuildTimeTables.getBaseId(getTypeId() + 1), 1)))
			bool = false;
		return bool;
	}

	private void drawHighlight(DrawCommand[] commands, float x, float y, float offset, boolean front)
	{
		// Shield glow: frame 0 sits behind the body and 1 in front, with size 55, or 85 for
		// category 420000. For BAR_COLORS.length ticks after lastShieldTick it steps one colour
		// row per tick, then each channel flickers per frame: the last row minus 80 plus a random
		// share of 80.
		int i = VillageScene.getTick() - this.lastShieldTick;
		
		int j = 55;
		if (isCategory(420000)){j = 85;}
		
		int i1 = 0;
		if (front){i1 = 1;}
		
		if (i < BAR_COLORS.length)
		{
			spriteLoader.drawSprite(commands, glowSprite, x, y + offset, i1, BAR_COLORS[i][0], BAR_COLORS[i][1], BAR_COLORS[i][2], 255, 1, 1, 0, j);
		}
		else
		{
			// After the fade-in, flicker around the last colour
			int k = BAR_COLORS.length - 1;
			int m = (int)(BAR_COLORS[k][0] - 80 + utils.randomFloat() * 80.0F);
			int n = (int)(BAR_COLORS[k][1] - 80 + utils.randomFloat() * 80.0F);
			int i2 = (int)(BAR_COLORS[k][2] - 80 + utils.randomFloat() * 80.0F);
			spriteLoader.drawSprite(commands, glowSprite, x, y + offset, i1, m, n, i2, 255, 1, 1, 0, j);
		}
	}

	public final void drawEffects(DrawCommand[] arrayOfDrawCommand,  float x,  float y)
	{
		// Draws the ground sprite for widths 3 to 5 (skipped for category 410000), the shadow with
		// its progress, the fire and debris of a destruction, and the range rings.
		float f2 = getTileWidth() * 107 / 5;
		if (!isCategory(410000))
			switch (getTileWidth())
			{
			case 3:
				spriteLoader.drawSprite(arrayOfDrawCommand, spriteTableC, x, y + 84.0F * this.battle.getScale() * getTileWidth() / 2.0F, this.tintAlpha, 100.0F);
				break;
			case 4:
				spriteLoader.drawSprite(arrayOfDrawCommand, spriteTableB, x - this.battle.getScale() * f2, y + f2 * this.battle.getScale(), this.tintAlpha, -450, 72.0F);
				break;
			case 5:
				spriteLoader.drawSprite(arrayOfDrawCommand, spriteTableA, x, y + 84.0F * this.battle.getScale() * getTileWidth() / 2.0F, this.tintAlpha, 100.0F);
				break;
			}
		if ((isActive()) && (!isPassive()))
		{
			int percent = getPercent();
			// The last argument is the percent, replaced by 200 for variant 2 at 100 percent; the
			// alpha is scaled to at most 100.
			int f3 = ((getVariant() == 2) && (getPercent() == 100)) ? 200 : percent;
			spriteLoader.drawSprite(arrayOfDrawCommand, shadowSprite, x - getTileWidth() * 3,  y - getTileWidth() * 3 + 84.0F * this.battle.getScale() * getTileWidth() / 2.0F, getVariant(), 255, 255, 255, this.tintAlpha * 100 / 255, 770, 771, 0, f3);
		}
		if ((isDying()) && (!isPassive()))
		{
			int j = 0;
			// Fire frame 0 for widths under 4, 1 for width 4, and 2 for 5 and up.
			if (getTileWidth() == 4)
				j = 1;
			else if (getTileWidth() >= 5)
				j = 2;
			spriteLoader.drawSprite(arrayOfDrawCommand, fireSprite, x, y + 84.0F * this.battle.getScale() * getTileWidth() / 2.0F, j);
			for (int k = 0; k < this.particleCount; k++)
			{
				if (this.particleAlpha[k] <= 0)
					continue;
				// Each particle is offset in grid units from the footprint centre, half the width
				// times 100, and projected together with its height.
				spriteLoader.drawSprite(arrayOfDrawCommand, debrisSprite, x + VillageScene.gridToScreenX(this.particleX[k], this.particleY[k]),  getTileWidth() * 100 / 2 + y + VillageScene.gridToScreenY(this.particleX[k], this.particleY[k], this.particleZ[k]), this.particleFrame[k], 255, 255, 255, this.particleAlpha[k], 770, 771, 0, 70.0F);
			}
		}
		int i;
		int j;
		// Ring scale in percent and ring alpha come from columns 2 and 3 of the current table.
		// Alpha 0 draws nothing, which covers a building never selected.
		if (this.visible)
		{
			i = pulseTable[this.pulseIndex][2];
			j = pulseTable[this.pulseIndex][3];
		}
		else
		{
			i = idleTable[this.idleIndex][2];
			j = idleTable[this.idleIndex][3];
		}
		if (j > 0)
		{
			float f4 =  y + 84.0F * this.battle.getScale() * getTileWidth() / 2.0F;
			if (getFireLevel() > 0.0F)
			{
				// Ring size is the reach times the scale percent: a reach of 6 at 110 percent
				// gives 6.6, drawn at 6.6 * 260 / 1.5 / 8 = 143. The rotation is pushed and popped
				// around each ring so it does not carry into later sprites.
				float f1 = getFireLevel() * i / 100.0F;
				spriteLoader.pushRotation(48.590378F);
				spriteLoader.drawSprite(arrayOfDrawCommand, VillageScene.rangeImage,  x, f4, 0, j * 200 / 255, 0, 0, 255, 1, 769, 0, f1 * 260.0F / 1.5F / 8.0F);
				spriteLoader.popRotation();
			}
			if (getSplashRadius() > 0.0F)
			{
				float f1 = getSplashRadius() * i / 100.0F;
				int k = j * 170 / 255;
				spriteLoader.pushRotation(48.590378F);
				spriteLoader.drawSprite(arrayOfDrawCommand, VillageScene.rangeImage,  x, f4, 0, k, k, k, 255, 1, 769, 0, f1 * 260.0F / 1.5F / 8.0F);
				spriteLoader.popRotation();
			}
		}
	}

	public void drawNameAndLevel(DrawCommand[] commands, float x, float y)
	{
		// Name and level use the marker alpha of the current table. In attack mode with a timer
		// running, a 150-wide bar shows duration minus remainingTime out of duration, the time is
		// drawn above it, and both text lines move up 108.
		int i = 0;
		int j;
		if (this.visible)
			j = pulseTable[this.pulseIndex][1];
		else
			j = idleTable[this.idleIndex][1];
		if ((this.battle.isAttackMode()) && ((getStatus() == 200) || (getStatus() == 202)))
		{
			healthBar.drawScaledFrame(commands, (int)(x - 75.0F * this.battle.getScale()), (int)(y - getBarHeight() * this.battle.getScale()), this.battle.getScale(), 1, 0, 150, 25, (int)this.battle.villageData.getDuration(getUnitId()) - this.remainingTime, (int)this.battle.villageData.getDuration(getUnitId()), 255, 255, 255, 255, 3);
			TimeFormatter.getInstance().drawTime(this.remainingTime, (int)x, (int)(y - (getBarHeight() + 12) * this.battle.getScale()), 78);
			i = 108;
		}
		spriteLoader.drawText((int)x, (int)(y - (i + 54) * this.battle.getScale()), getTitle(), 78.0F, 255, 255, 200, j, 3);
		if (!isPassive())
			spriteLoader.drawText((int)x, (int)(y - i * this.battle.getScale()), TextTable.getText(63) + " " + getLevel(), 78.0F, 200, 255, 90, j, 3);
	}

	// The info and upgrade screens read the stats under these names.
	public int getDataId() { return getTypeId(); }

	public int getBuildingId() { return getTypeId(); }

	public int getInstanceId() { return getUnitId(); }

	public int getGoldStorage() { return getMaxHealth(); }

	public int getBaseValue() { return getMaxHealth(); }

	/**
	 * Hit points the shield generators in range add.
	 */
	public int getBonusValue() { return this.shieldMax; }

	/**
	 * Damage per second; only defences have it.
	 */
	public int getElixirStorage() { return 0; }

	public int getElixirValue() { return getElixirStorage(); }

	public int getBaseAmount() { return getElixirStorage(); }

	/**
	 * Damage per second with the damage amplifiers in range.
	 */
	public int getBoostedAmount() { return getElixirStorage() * (100 + this.nearbyDamage) / 100; }

	/**
	 * Ticks a hit of this building stuns for.
	 */
	public int getTimeBonus() { return getArmor(); }

	public int getDarkElixirStorage() { return getTimeBonus(); }

	public int getDurationSeconds() { return getTimeBonus(); }

	/**
	 * Reach in tiles (stat 3, scaled by config 87): the range of a defence, the radius of a support
	 * building.
	 */
	public float getMaxRange() { return getStat(3) * ConfigTables.getConfigValue(87) / 100f; }

	public float getMinRange() { return 0; }

	/**
	 * Support buildings show their reach as a plain value, not as a range.
	 */
	public boolean showsRangeAsValue() { return getType() == 512; }

	public boolean hasFreeBoost() { return showsRangeAsValue(); }

	public float getBoostValue() { return getMaxRange(); }

	public int getDamageBonus() { return getDamage(); }

	public int getPercentage() { return getDamage(); }

	public int getSpeedBonus() { return getDamagePercent(); }

	public int getSecondaryPercentage() { return getDamagePercent(); }

	public int getCapacity() { return getGoldCap(); }

	public int getHousingBonus() { return getGoldCap(); }

	public int getStoredAmount() { return getClanGold(); }

	public int getCapacityBonus() { return getElixirCap(); }

	public int getStorageValue() { return getElixirCap(); }

	public int getSecondaryCapacity() { return getDarkCap(); }

	public int getDefenseBonus() { return getDarkCap(); }

	public int getSecondaryStored() { return getClanWater(); }

	public int getRangeBonus() { return getHpBonus(); }

	public int getSecondaryStorageValue() { return getHpBonus(); }

	/**
	 * Cancelling removes a building still under construction; true if it was removed.
	 */
	public boolean isFirstLevel() { return tryDemolish(); }

	/**
	 * Rebuilds the buttons of the selected building after its work changed.
	 */
	public void removePopup() { updateButtons(); }

	/**
	 * Forwards to the 9-argument drawBody, and so to the default blend pair.
	 */
	public void drawPreview(DrawCommand[] commands, boolean flipped, float x, float y, int red, int green, int blue, int alpha, int scale) { drawBody(commands, flipped, x, y, red, green, blue, alpha, scale); }

	public void drawSprite(DrawCommand[] commands, boolean flipped, float x, float y, int red, int green, int blue, int alpha, int scale) { drawBody(commands, flipped, x, y, red, green, blue, alpha, scale); }

	/**
	 * Only turrets take the bonus of a damage amplifier in range.
	 */
	public boolean takesDamageBonus()
	{
		return false;
	}

	public boolean isFlashing()
	{
		return getFlashTicks() > 0;
	}

	/**
	 * A hit sets 10 flash ticks, counted down once per tick.
	 */
	public int getFlashStart()
	{
		return VillageScene.getTick() - (10 - getFlashTicks());
	}

	/**
	 * Tenths of the hit points lost, 0 to 10. Buildings without hit points stay at 0.
	 */
	public int getDamageStage()
	{
		return getMaxHealth() == 0 ? 0 : 10 - getHealth() * 10 / getMaxHealth();
	}

	/**
	 * Reads a stat from the config row of the current level index.
	 */
	protected int getStat(int statId)
	{
		return ConfigTables.getUnitStat(getLevelIndex(), statId);
	}

	/**
	 * The level index is the base id that BuildTimeTables maps typeId to; the next level is index
	 * + 1, and the next type id is typeId + 1.
	 */
	protected int getLevelIndex()
	{
		return BuildTimeTables.getBaseId(getTypeId());
	}
	
	public boolean tryDemolish()
	{
		// Only a building still under construction (202) is queued for removal, with its footprint
		// cleared to 0 using the bounds placeAt used. Whatever the status, it is set to 0 and the
		// buttons are rebuilt.
		boolean bool = false;
		if (getStatus() == 202)
		{
			this.battle.queueRemove(this);
			for (int i = this.column; i > this.column - getTileWidth(); i--)
				for (int j = this.row; j < this.row + getTileWidth(); j++)
					this.battle.setGridValue(i, j, 0);
			bool = true;
		}
		setStatus(0);
		updateButtons();
		return bool;
	}
}
