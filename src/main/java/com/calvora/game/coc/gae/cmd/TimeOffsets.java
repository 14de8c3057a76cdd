/*
 * Converts player state to and from an encoded string through one shared SyncStream. begin picks
 * the direction, and each sync call takes the current value and stores its return back. Because of
 * this, one call sequence serves both reading and writing, and that order is the encoded layout.
 * Both public methods sync a leading 1 and a timestamp, run serializeGameState, append their own
 * trailing fields and return finish's result. On the isAttacker write path, each storage amount is
 * rescaled before it is written.
 */
package com.calvora.game.coc.gae.cmd;

import com.calvora.game.coc.config.CategoryIds;
import com.calvora.game.coc.gae.formula.LogisticCurves;
import com.calvora.game.coc.gae.formula.TrainingEfficiency;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.util.GameSession;
import com.calvora.gl.Clock;
import com.calvora.gl.SyncStream;

import java.io.IOException;
import java.util.List;

public class TimeOffsets {
	/**
	 * Shared by every call, so each call must run from begin to finish before another starts on
	 * the instance.
	 */
	private SyncStream stream;
	private static TimeOffsets instance;

	private TimeOffsets() {
		this.stream = new SyncStream();
	}

	public static TimeOffsets getInstance() {
		if (instance == null) {
			instance = new TimeOffsets();
		}
		return instance;
	}

	/**
	 * write true encodes clientData, and write false decodes encoded into clientData's parts. When
	 * reading, flag true discards the stored timestamp and flag false makes it the Clock's current
	 * time. Returns null if a sync outside the name block throws.
	 */
	public String writePlayerData(boolean write, PlayerData clientData,
			String encoded, int snapshotTownHallLevel, int fighterTownHallLevel,
			boolean flag) {
		String result = null;

		try {
			this.stream.begin(write, encoded);
			this.stream.syncInt(1);

			if (write) {
				this.stream.syncLong(System.currentTimeMillis());
			} else if (flag) {
				this.stream.syncLong(System.currentTimeMillis());
			} else {
				Clock.setCurrentTime(this.stream
						.syncLong(System.currentTimeMillis()));
			}

			// isAttacker is true here, so on writing the storages are rescaled for
			// snapshotTownHallLevel.
			serializeGameState(write, true, snapshotTownHallLevel,
					clientData.getBase(), clientData.getFighter(),
					clientData.getResources(), clientData.getUserInfo(),
					clientData.getTroops());

			// Writing stores both curve values for fighterTownHallLevel; reading puts the synced
			// values into goldReward and elixirReward.
			if (write) {
				this.stream.syncInt(LogisticCurves.getLogisticBonus(fighterTownHallLevel));
				this.stream.syncInt(LogisticCurves.getLogisticPenalty(fighterTownHallLevel));
			} else {
				clientData.goldReward = this.stream.syncInt(LogisticCurves.getLogisticBonus(fighterTownHallLevel));
				clientData.elixirReward = this.stream.syncInt(LogisticCurves.getLogisticPenalty(fighterTownHallLevel));
			}

			// A failure among the name fields is swallowed, and finish still runs. decodedName is
			// synced from normalizeString(encodedName), not from its own field.
			try {
				clientData.getUserInfo().encodedName = this.stream.syncString(clientData.getUserInfo().encodedName);
				clientData.getUserInfo().rawTag = this.stream.syncString(clientData.getUserInfo().rawTag);
				clientData.getUserInfo().decodedName = this.stream.syncString(ConfigTables.normalizeString(clientData.getUserInfo().encodedName));
			} catch (Exception exception) {
			}
			result = this.stream.finish();

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return result;
	}

	/**
	 * Uses isAttacker false and the base's own town hall level, then appends lastSeen and
	 * shieldTier. On reading, the timestamp always sets the Clock.
	 */
	public String writeUserData(boolean write, GameSession session, String encoded) {
		String result = null;

		try {
			this.stream.begin(write, encoded);
			this.stream.syncInt(1);

			if (write) {
				this.stream.syncLong(System.currentTimeMillis());
			} else {
				Clock.setCurrentTime(this.stream
						.syncLong(System.currentTimeMillis()));
			}

			serializeGameState(write, false, session
					.getBaseEntity(true).getTownHallLevel(), session
					.getBaseEntity(true), session.getFighterEntity(true),
					session.getResourceEntity(true), session
							.getUserInfoEntity(true), session.getVillageEntity(true));

			UserInfoEntity userInfo = session.getUserInfoEntity(true);

			userInfo.lastSeen = this.stream.syncLong(userInfo.lastSeen);
			userInfo.shieldTier = this.stream.syncInt(userInfo.shieldTier);

			result = this.stream.finish();

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return result;
	}

	/**
	 * Syncs the count, then seven fields per entry. Reading (flag false) clears and rebuilds the
	 * list, so the read count decides its size. Writing uses the list's own size.
	 */
	public void serializeItems(boolean flag, List<TroopEntry> items)
			throws IOException {
		int itemsCount = this.stream.syncInt(items.size());
		if (!flag)
			items.clear();

		for (int i = 0; i < itemsCount; ++i) {
			if (items.size() < i + 1)
				items.add(new TroopEntry());

			TroopEntry entry = items.get(i);
			entry.kind = this.stream.syncByte(entry.kind);
			entry.slot = this.stream.syncInt(entry.slot);
			entry.row = this.stream.syncInt(entry.row);
			entry.cost = this.stream.syncInt(entry.cost);
			entry.startTime = this.stream.syncLong(entry.startTime);
			entry.state = this.stream.syncByte(entry.state);
			entry.amount = this.stream.syncInt(entry.amount);
		}
	}

	// The same operation under the name CommandHandler uses.
	static long applyOffset(long time, long reference) { return clampTime(time, reference); }

	// Returns the earlier time only when both lie less than 30 apart,
	// otherwise the reference time.
	static long clampTime(long time, long reference) {
		long result;

		// Example: time 100 with reference 120 gives 100, time 130 with reference 120 gives 120,
		// and time 100 with reference 200 gives 200.
		if (Math.abs(time - reference) < 30L) {
			if (time < reference)
				result = time;
			else
				result = reference;
		} else
			result = reference;

		return result;
	}

	/**
	 * flag is the write direction. The isAttacker write path replaces the storage amounts and
	 * resourcesEntity's totals with rescaled sums. Without isAttacker, capacities are rebuilt
	 * before the amounts are synced.
	 */
	private void serializeGameState(boolean flag, boolean isAttacker, int townHallLevel,
			BaseEntity base, FighterEntity fighterEntity, ResourceEntity resourcesEntity,
			UserInfoEntity userInfoEntity, VillageState troopsEntity) throws IOException {
		int totalGoldStorage = 0;
		int totalElixirStorage = 0;
		int maxGoldCapacity = 0;
		int maxElixirCapacity = 0;
		// On reading, missing BuildingEntity objects are appended up to the count, and existing
		// entries beyond it are kept.
		int buildingsCount = this.stream.syncInt(base.buildings.size());
		// Fills the storages from the current totals first, so the amounts scaled below start from
		// resourcesEntity's gold and elixir.
		if (isAttacker && flag) {
			resourcesEntity.distributeStorage(base);
		}

		for (int buildingIdx = 0; buildingIdx < buildingsCount; buildingIdx++) {
			if (!flag && (base.buildings.size() < (buildingIdx + 1)))
				base.buildings.add(new BuildingEntity());

			BuildingEntity building = base.buildings.get(buildingIdx);
			building.buildingType = this.stream.syncInt(building.buildingType);
			building.instanceId = this.stream.syncInt(building.instanceId);
			building.posX = this.stream.syncShort(building.posX);
			building.posY = this.stream.syncShort(building.posY);
			building.setLastCollectTime(this.stream.syncLong(building.getLastCollectTime()));

			if (isAttacker && flag) {
				int levelDiff = base.getTownHallLevel() - townHallLevel;

				// Loot is stored gold times the table value at row base.townHallLevel - 1, divided
				// by 100. That result is then multiplied by getTrainingEfficiency(levelDiff) and
				// divided by 100. A result at or below capacity is kept, with negatives made 0,
				// and a larger one becomes the capacity. Example: stored 1000, table value 20 and
				// efficiency 50 give 200, then 100, which is kept under a capacity of 5000.
				if (CategoryIds.isCategoryFortyTwoOrThirtySeven(building.buildingType)) {

					int collectableAmount = building.getStoredGold()
							* ConfigTables.getBuildingBaseValue(19,
									base.townHallLevel - 1) / 100;

					int maxAllowed = building.getGoldCapacity();

					int efficiencyAmount = collectableAmount
							* TrainingEfficiency.getTrainingEfficiency(levelDiff)
							/ 100;

					if (efficiencyAmount <= maxAllowed) {
						maxAllowed = (efficiencyAmount < 0) ? 0 : efficiencyAmount;
					}

					totalGoldStorage += maxAllowed;
					maxGoldCapacity += building.getGoldCapacity();
					building.setStoredGold(this.stream.syncInt(maxAllowed));
				} else if (CategoryIds.isCategoryThirtySix(building.buildingType)) {
					building.updateGold(Clock.currentTime());

					int collectableAmount = building.getStoredGold()
							* ConfigTables.getBuildingBaseValue(20,
									base.townHallLevel - 1) / 100;

					int maxAllowed = building.getGoldCapacity();

					int efficiencyAmount = collectableAmount
							* TrainingEfficiency.getTrainingEfficiency(levelDiff)
							/ 100;

					if (efficiencyAmount <= maxAllowed) {
						maxAllowed = (efficiencyAmount < 0) ? 0 : efficiencyAmount;
					}

					totalGoldStorage += maxAllowed;
					maxGoldCapacity += building.getGoldCapacity();
					building.setStoredGold(this.stream.syncInt(maxAllowed));
				} else {
					building.setStoredGold(this.stream.syncInt(building.getStoredGold()));
				}

				// Elixir uses the same rules, and one building can take both the gold and the
				// elixir branch.
				if (CategoryIds.isCategoryFortyTwoOrThirtyNine(building.buildingType)) {

					int collectableAmount = building.getStoredElixir()
							* ConfigTables.getBuildingBaseValue(19,
									base.townHallLevel - 1) / 100;

					int maxAllowed = building.getElixirCapacity();

					int efficiencyAmount = collectableAmount
							* TrainingEfficiency.getTrainingEfficiency(levelDiff)
							/ 100;

					if (efficiencyAmount <= maxAllowed) {
						maxAllowed = (efficiencyAmount < 0) ? 0 : efficiencyAmount;
					}

					totalElixirStorage += maxAllowed;
					maxElixirCapacity += building.getElixirCapacity();
					building.setStoredElixir(this.stream.syncInt(maxAllowed));
				} else if (CategoryIds.isCategoryThirtyEight(building.buildingType)) {
					building.updateElixir(Clock.currentTime());

					int collectableAmount = building.getStoredElixir()
							* ConfigTables.getBuildingBaseValue(20,
									base.townHallLevel - 1) / 100;

					int maxAllowed = building.getElixirCapacity();

					int efficiencyAmount = collectableAmount
							* TrainingEfficiency.getTrainingEfficiency(levelDiff)
							/ 100;

					if (efficiencyAmount <= maxAllowed) {
						maxAllowed = (efficiencyAmount < 0) ? 0 : efficiencyAmount;
					}

					totalElixirStorage += maxAllowed;
					maxElixirCapacity += building.getElixirCapacity();
					building.setStoredElixir(this.stream.syncInt(maxAllowed));
				} else {
					building.setStoredElixir(this.stream.syncInt(building.getStoredElixir()));
				}
			} else {
				building.setStoredGold(this.stream.syncInt(building.getStoredGold()));
				building.setStoredElixir(this.stream.syncInt(building.getStoredElixir()));
			}
		}

		// Synced after the buildings, so the scaling above used the level held before this sync.
		base.townHallLevel = this.stream.syncInt(base.townHallLevel);

		// Capacities go first because setGold and setElixir clamp against them.
		if (isAttacker && flag) {
			resourcesEntity.setGoldCapacity(maxGoldCapacity);
			resourcesEntity.setElixirCapacity(maxElixirCapacity);
			resourcesEntity.setGold(totalGoldStorage);
			resourcesEntity.setElixir(totalElixirStorage);
		}

		// The synced count is discarded, and exactly three builders are synced. Writing therefore
		// needs at least three builders in the list, and reading appends up to three.
		this.stream.syncInt(base.builders.size());

		int builderIdx = 0;

		while (builderIdx < 3) {
			if (!flag && (base.builders.size() < (builderIdx + 1)))
				base.builders.add(new BuilderEntity());

			BuilderEntity builder = base.builders.get(builderIdx);

			builder.resourceType = this.stream.syncByte(builder.resourceType);
			builder.costAmount = this.stream.syncInt(builder.costAmount);
			builder.busyState = this.stream.syncByte(builder.busyState);
			builder.startTime = this.stream.syncLong(builder.startTime);
			builder.endTime = this.stream.syncLong(builder.endTime);
			builder.buildingId = this.stream.syncInt(builder.buildingId);

			builderIdx++;
		}

		// Each hero level is capped at findLevelStep of its id before syncing. On reading, the
		// read then overwrites the capped value, so the cap limits only what is written.
		if (fighterEntity.hero3012Level > fighterEntity.findLevelStep(30120000)) {
			fighterEntity.hero3012Level = fighterEntity.findLevelStep(30120000);
		}

		fighterEntity.hero3012Level = this.stream.syncInt(fighterEntity.hero3012Level);
		if (fighterEntity.hero3014Level > fighterEntity.findLevelStep(30140000)) {
			fighterEntity.hero3014Level = fighterEntity.findLevelStep(30140000);
		}

		fighterEntity.hero3014Level = this.stream.syncInt(fighterEntity.hero3014Level);
		if (fighterEntity.hero3009Level > fighterEntity.findLevelStep(30090000)) {
			fighterEntity.hero3009Level = fighterEntity.findLevelStep(30090000);
		}

		fighterEntity.hero3009Level = this.stream.syncInt(fighterEntity.hero3009Level);
		if (fighterEntity.hero3013Level > fighterEntity.findLevelStep(30130000)) {
			fighterEntity.hero3013Level = fighterEntity.findLevelStep(30130000);
		}

		fighterEntity.hero3013Level = this.stream.syncInt(fighterEntity.hero3013Level);
		if (fighterEntity.hero3007Level > fighterEntity.findLevelStep(30070000)) {
			fighterEntity.hero3007Level = fighterEntity.findLevelStep(30070000);
		}

		fighterEntity.hero3007Level = this.stream.syncInt(fighterEntity.hero3007Level);
		if (fighterEntity.hero3011Level > fighterEntity.findLevelStep(30110000)) {
			fighterEntity.hero3011Level = fighterEntity.findLevelStep(30110000);
		}

		fighterEntity.hero3011Level = this.stream.syncInt(fighterEntity.hero3011Level);
		if (fighterEntity.hero3010Level > fighterEntity.findLevelStep(30100000)) {
			fighterEntity.hero3010Level = fighterEntity.findLevelStep(30100000);
		}

		fighterEntity.hero3010Level = this.stream.syncInt(fighterEntity.hero3010Level);
		if (fighterEntity.hero3008Level > fighterEntity.findLevelStep(30080000)) {
			fighterEntity.hero3008Level = fighterEntity.findLevelStep(30080000);
		}

		fighterEntity.hero3008Level = this.stream.syncInt(fighterEntity.hero3008Level);
		if (fighterEntity.hero3015Level > fighterEntity.findLevelStep(30150000)) {
			fighterEntity.hero3015Level = fighterEntity.findLevelStep(30150000);
		}

		fighterEntity.hero3015Level = this.stream.syncInt(fighterEntity.hero3015Level);
		fighterEntity.spell4002Level = this.stream.syncInt(fighterEntity.spell4002Level);
		fighterEntity.spell4000Level = this.stream.syncInt(fighterEntity.spell4000Level);
		fighterEntity.spell4001Level = this.stream.syncInt(fighterEntity.spell4001Level);
		fighterEntity.spell4003Level = this.stream.syncInt(fighterEntity.spell4003Level);
		fighterEntity.unitCount = this.stream.syncInt(fighterEntity.unitCount);
		fighterEntity.unitLevel = this.stream.syncInt(fighterEntity.unitLevel);
		fighterEntity.campCapacity = this.stream.syncInt(fighterEntity.campCapacity);
		fighterEntity.trainingStartTime = this.stream.syncLong(fighterEntity.trainingStartTime);
		fighterEntity.trainingEndTime = this.stream.syncLong(fighterEntity.trainingEndTime);
		// The eight queues here and the four spell queues after the user info are part of the
		// fixed layout.
		serializeItems(flag, fighterEntity.troopQueueMain);
		serializeItems(flag, fighterEntity.troopQueue1);
		serializeItems(flag, fighterEntity.troopQueue2);
		serializeItems(flag, fighterEntity.troopQueue3);
		serializeItems(flag, fighterEntity.heroQueueMain);
		serializeItems(flag, fighterEntity.heroQueue1);
		serializeItems(flag, fighterEntity.heroQueue2);
		serializeItems(flag, fighterEntity.heroQueue3);

		// Rebuilds the capacities from the buildings just synced, so the setters below clamp
		// against them. It also respreads the current totals into the storages.
		if (!isAttacker) {
			resourcesEntity.distributeStorage(base);
		}

		resourcesEntity.setGold(this.stream.syncInt(resourcesEntity.getGold()));
		resourcesEntity.setElixir(this.stream.syncInt(resourcesEntity.getElixir()));
		resourcesEntity.setGems(this.stream.syncInt(resourcesEntity.getGems()));
		userInfoEntity.experience = this.stream.syncInt(userInfoEntity.experience);
		userInfoEntity.townHallLevel = this.stream.syncShort(userInfoEntity.townHallLevel);
		userInfoEntity.trophies = this.stream.syncInt(userInfoEntity.trophies);
		userInfoEntity.name = this.stream.syncString(userInfoEntity.name);
		serializeItems(flag, fighterEntity.spellQueueMain);
		serializeItems(flag, fighterEntity.spellQueue1);
		serializeItems(flag, fighterEntity.spellQueue2);
		serializeItems(flag, fighterEntity.spellQueue3);
		fighterEntity.labCapacity = this.stream.syncInt(fighterEntity.labCapacity);
		troopsEntity.cannonLevel = this.stream.syncInt(troopsEntity.cannonLevel);
		troopsEntity.dragonLevel = this.stream.syncInt(troopsEntity.dragonLevel);
		troopsEntity.healerLevel = this.stream.syncInt(troopsEntity.healerLevel);
		troopsEntity.archerLevel = this.stream.syncInt(troopsEntity.archerLevel);
		troopsEntity.goblinLevel = this.stream.syncInt(troopsEntity.goblinLevel);
		troopsEntity.giantLevel = this.stream.syncInt(troopsEntity.giantLevel);
		troopsEntity.wallBreakerLevel = this.stream.syncInt(troopsEntity.wallBreakerLevel);
		troopsEntity.balloonLevel = this.stream.syncInt(troopsEntity.balloonLevel);
		troopsEntity.wizardLevel = this.stream.syncInt(troopsEntity.wizardLevel);
		troopsEntity.pekkaLevel = this.stream.syncInt(troopsEntity.pekkaLevel);
		troopsEntity.babyDragonLevel = this.stream.syncInt(troopsEntity.babyDragonLevel);
		userInfoEntity.totalCoins = this.stream.syncLong(userInfoEntity.totalCoins);
		userInfoEntity.setUserId(this.stream.syncLong(userInfoEntity.getID()));
		builderIdx = 0;

		// This pass appends nothing and relies on the first builder pass having made three
		// entries.
		while (builderIdx < 3) {

			BuilderEntity builder = base.builders.get(builderIdx);
			builder.availableFlag = this.stream.syncInt(builder.availableFlag);

			++builderIdx;

		}
		userInfoEntity.lastLogin = this.stream.syncLong(userInfoEntity.lastLogin);
		troopsEntity.minerLevel = this.stream.syncInt(troopsEntity.minerLevel);

	}

}
