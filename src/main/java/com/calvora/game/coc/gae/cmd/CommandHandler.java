/*
 * Runs numbered client commands against one player's GameSession, changing buildings, builders,
 * resources, the lab, troop queues, village rewards and trophies. dispatchCommand picks a handler
 * by id. Each handler reads fixed positions from the argument array, loads the entities it needs
 * from the session, checks them against BuildTimeTables, ConfigTables and CostTable, and returns
 * without a change when a check fails. Builder work goes through tryStartConstruction, and
 * builders are finished by calling assign and then refreshBuilders. Gem speed-ups accept a client
 * price only if it is within 3 of the price the server computes. Training queues keep chained
 * finish times that are rescheduled with NotificationCenter.
 */
package com.calvora.game.coc.gae.cmd;

import com.calvora.gl.Clock;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.config.CategoryIds;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.util.GameSession;
import com.calvora.game.coc.util.NotificationCenter;
import com.calvora.game.coc.gae.formula.CostTable;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 處理客戶端指令
 */
public class CommandHandler {
    /**
     * The only logger use is in hasTroopSpace, which reports a building whose base id lookup
     * returns -1.
     */
    private static final Logger LOG = Logger.getLogger(CommandHandler.class.getName());
    /**
     * Holds the single handler, which getInstance creates on its first call.
     */
    private static CommandHandler instance = null;
    
    /**
     * Private, so instances can only come from getInstance.
     */
    private CommandHandler() {
        
    }
    
    /**
     * Creates the handler on the first call and returns that same object on every later call.
     */
    public static CommandHandler getInstance() {
        if(instance == null) {
            instance = new CommandHandler();
        }
        
        return instance;
    }
    
    /**
     * 判斷編號是否屬於3xxx區段
     */
    public static boolean isGroupThree(int id) {
        // Integer division keeps only the thousands digit and above. For example, 3456 / 1000 = 3
        // gives true, 2999 gives 2 and 4000 gives 4, both false. A negative id such as -3500 gives
        // -3, which is false.
        return id / 1000 == 3;
    }
    
    /**
     * 執行收到的指令
     */
    public void dispatchCommand(GameSession session, int commandId, long[] args) {
        // An id with no case, for example 3001, falls through and does nothing. Handlers index
        // args directly, so an array shorter than a handler expects throws
        // ArrayIndexOutOfBoundsException.
        switch(commandId) {
            case 1001:
                setBuildingPosition(session, args);
                break;
            case 1002:
                collectPrimaryResource(session, args);
                break;
            case 1003:
                collectSecondaryResource(session, args);
                break;
            case 1004:
                startCollectionTimer(session, args);
                break;
            case 1005:
                startProductionTimer(session, args);
                break;
            case 1101:
                placeNewBuilding(session, args);
                break;
            case 1102:
                startBuildingUpgrade(session, args);
                break;
            case 1103:
                completeBuilderJob(session, args);
                break;
            case 1104:
                cancelBuilding(session, args);
                break;
            case 1105:
                startBuilderJob(session, args);
                break;
            case 1106:
                finishBuilding(session, args);
                break;
            case 1107:
                startUpgradeWithCost(session, args);
                break;
            case 1108:
                placeNewBuildingWithCost(session, args);
                break;
            case 1109:
                addBuilderSlot(session, args);
                break;
            case 1110:
                buyBuilderSlot(session, args);
                break;
            case 1111:
                buyPremiumBuilderSlot(session, args);
                break;
            case 1201:
                startLabUpgrade(session, args);
                break;
            case 1202:
                finishLabUpgradeIfReady(session, args);
                break;
            case 1203:
                cancelLabUpgrade(session, args);
                break;
            case 1204:
                completeLabUpgrade(session, args);
                break;
            case 1205:
                startLabUpgradeByLevel(session, args);
                break;
            case 1206:
                startLabUpgradeWithCost(session, args);
                break;
            case 2001:
                startTroopTraining(session, args);
                break;
            case 2002:
                moveTrainedTroop(session, args);
                break;
            case 2003:
                finishTroopTraining(session, args);
                break;
            case 2004:
                removeTroop(session, args);
                break;
            case 2005:
                moveFightersToStorage(session, args);
                break;
            case 2006:
                clearTroopQueue(session, args);
                break;
            case 2007:
                startTroopTrainingWithCost(session, args);
                break;
            case 4003:
                recordVillageUpgrade(session, args);
                break;
            case 7002:
                applyTimedReward(session, args);
                break;
        }
    }
    
    public void moveFightersToStorage(GameSession session, long[] paramsList) {
        // args holds a kind, the number of entries to move, and the camp whose ready list and
        // spell queue are used.
        int kind = (int) paramsList[0];
        int count = (int) paramsList[1];
        int campNumber = (int) paramsList[2];
        
        FighterEntity fighter = session.getFighters(false);
        List<TroopEntry> campFighters = fighter.getReadyTroops(campNumber);
        List<TroopEntry> storage = fighter.getSpellQueue(campNumber);
        
        // order is the ten-thousands group of kind. For example, kind 40023 gives 4, so every
        // ready entry with a row from 40000 to 49999 matches.
        int order = kind / 10000;
        boolean found = false;
        // This first pass only checks that at least one ready entry matches. Entries are moved in
        // the second pass.
        for (int i = 0; i < campFighters.size(); i++) {
            TroopEntry fighter1 = campFighters.get(i);
            if (fighter1.row / 10000 == order) {
                found = true;
                break;
            }
        }
        
        if(found) {
            // Moves matching entries in list order from the ready list to the spell queue,
            // stopping after count entries.
            for (int i = 0; i < campFighters.size(); i++) {
                TroopEntry fighter1 = campFighters.get(i);
                if(fighter1.row / 10000 == order) {
                    storage.add(fighter1);
                    // remove(i) shifts later entries one place left. The i-- makes the loop look
                    // at the shifted entry next instead of skipping it.
                    campFighters.remove(i);
                    i--;
                    count--;
                    
                    // With count 2 and three matches, the first two move and the third stays. The
                    // check happens only after a move and a decrement.
                    if(count == 0)
                        break;
                }
            }
        }
    }
    
    void finishBuilding(GameSession session, long[] args) {
        // args holds the building instance id, the gem price the client offers, and the client
        // time.
        int buildingId = (int) args[0];
        int diamondCost = (int) args[1];
        long clientTime = args[2];
        
        BaseEntity base = session.getBase(false);
        BuildingEntity building = base.findBuilding(buildingId);
        
        if(building == null) {
            return;
        }
        
        // Cost and time come from the next level id, which is the current type plus 1, because
        // finishing pays for the level being built.
        int typeId = building.buildingType + 1;
        
        int goldCost = BuildTimeTables.getBuildTime(typeId);
        int timeCost = BuildTimeTables.getBuildSeconds(typeId);
        
        // For example, if gemsForAmount(cost) is 40 and gemsForSeconds(time) is 12, then
        // diamondNeeded is 52 and any offer from 49 to 55 passes the tolerance check below.
        int diamondNeeded = CostTable.gemsForAmount(goldCost) + CostTable.gemsForSeconds(timeCost);
        int currentLevelId = building.buildingType;
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        // Refuses when the player holds less than diamondCost of resource type 2, when
        // isBuildingUnlocked fails for the current level, or when the offer differs from the
        // computed price by more than 3.
        if(!hasEnoughResource(session, (byte) 2, diamondCost) || !isBuildingUnlocked(session, buildingId, currentLevelId) || Math.abs(diamondCost - diamondNeeded) > 3) {
            return;
        }
        
        // Option 1 charges the whole price with the int overload of spend using code 3. The
        // duration and completion time are 0 because the loop below finishes the builder straight
        // away.
        tryStartConstruction(session, buildingId, currentLevelId, (byte) 2, diamondCost, 0, 0, (byte) 2, 1);
        
        // Finds the builder working on this building. Setting endTime to 0, then calling assign,
        // then refreshBuilders is the same completion order startBuilderJob uses.
        for(int l = 0; l < base.builders.size(); l++) {
            BuilderEntity builder = base.builders.get(l);
            if(builder.buildingId == buildingId) {
                builder.endTime = 0L;
                builder.assign(session, worldTime);
                
                session.getResources(false).refreshBuilders(base);
                return;
            }
        }
    }
    
    private void sendNotification(UserInfoEntity sessionUser, long worldTime, int buildingId, int notificationType, String notificationId) {
    }
    
    /**
     * Tries the first builder in the list that is both idle and available, paying totalCost in the
     * way option selects. It returns false for a negative cost, when no such builder exists, or
     * when payment fails. On success it starts the builder task and, for category 36 or 38 types,
     * sets the building's upgrade timer.
     */
    private boolean tryStartConstruction(GameSession session, int buildingId, int typeId, byte resourceToSpend, int totalCost, int completeSeconds, long completeTime, byte notificationId, int option) {
        // A negative cost is refused before any builder or resource is touched.
        if(totalCost < 0) 
            return false;
        
        BaseEntity base = session.getBase(false);
        ResourceEntity resources = session.getResources(false);
        
        for(int b = 0; b < base.builders.size(); b++) {
            // Only the first idle and available builder is tried. If its payment fails, the method
            // returns false and does not go on to the next builder.
            if(base.builders.get(b).isIdle() && base.builders.get(b).isAvailable()) {
                BuilderEntity builder = base.builders.get(b);
                boolean buySuccess;
                
                switch(option) {
                    case 1:
                        // Option 1, used by finishBuilding, charges totalCost through the int
                        // overload with code 3. resourceToSpend is not used for the charge.
                        buySuccess = resources.spend(session, totalCost, 3);
                        break;
                    case 2:
                        // Option 2 covers a shortfall with gems. For example, with a cost of 1000
                        // and 700 held, it spends all 700, then spends gemsForAmount(300) with
                        // code 4. Because of &=, both spends must succeed for buySuccess to be
                        // true.
                        int diamondsNeeded = totalCost - resources.getAmount(resourceToSpend);
                        buySuccess = resources.spend(session, resourceToSpend, resources.getAmount(resourceToSpend));
                        buySuccess &= resources.spend(session, CostTable.gemsForAmount(diamondsNeeded), 4);
                        break;
                    default:
                        // Option 0, the default, pays the full cost in resourceToSpend.
                        buySuccess = resources.spend(session, resourceToSpend, totalCost);
                        break;
                }
                
                if(buySuccess) {
                    // Placements pass 1 as notificationId, and upgrades and finishBuilding pass 2.
                    // startBuilderJob and cancelBuilding compare busyState against these same
                    // values.
                    builder.startTask(notificationId, buildingId, resourceToSpend, totalCost, completeSeconds, completeTime);
                    
                    // 開始升級採集建築的timer
                    if(CategoryIds.isCategoryThirtySix(typeId) || CategoryIds.isCategoryThirtyEight(typeId)) {
                        // typeId is the type before the upgrade, or the new building's index for
                        // placements. Category 36 and 38 buildings get an upgrade timer from
                        // TimeOffsets.applyOffset of completeTime and server time plus
                        // completeSeconds.
                        base.findBuilding(buildingId).setUpgradeTimer(TimeOffsets.applyOffset(completeTime, Clock.now() + completeSeconds));
                    }
                    
                    return true;
                }
                else {
                    return false;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Completes the current lab job. It raises the level field for the job's category, grants
     * experience for the job's level row, and clears the lab fields. finishLabUpgradeIfReady,
     * completeLabUpgrade and startLabUpgradeByLevel call it.
     */
    private void resetLabState(GameSession session) {
        FighterEntity fighter = session.getFighters(false);
        
        // unitLevel / 10000 gives the category. For example, 30070002 gives 3007 and raises
        // hero3007Level. A category with no case raises no field, but still grants experience and
        // clears the lab.
        int categoryId = fighter.unitLevel / 10000;
        switch(categoryId) {
            case 3007:
                fighter.hero3007Level++;
                break;
            case 3008:
                fighter.hero3008Level++;
                break;
            case 3009:
                fighter.hero3009Level++;
                break;
            case 3010:
                fighter.hero3010Level++;
                break;
            case 3011:
                fighter.hero3011Level++;
                break;
            case 3012:
                fighter.hero3012Level++;
                break;
            case 3013:
                fighter.hero3013Level++;
                break;
            case 3014:
                fighter.hero3014Level++;
                break;
            case 3015:
                fighter.hero3015Level++;
                break;
            case 4000:
                fighter.spell4000Level++;
                break;
            case 4001:
                fighter.spell4001Level++;
                break;
            case 4002:
                fighter.spell4002Level++;
                break;
            case 4003:
                fighter.spell4003Level++;
                break;
        }

        UserInfoEntity sessionUser = session.getUserInfo(false);
        // Experience comes from column 69 of the row for unitLevel. It must be read before
        // unitLevel is set to 0 below.
        int expGained = ConfigTables.getTableValue(
                BuildTimeTables.getLevelId(fighter.unitLevel),
                69);
        
        sessionUser.addExperience(expGained);
        // Clearing unitCount marks the lab as free. Both start handlers refuse while it is 1, and
        // completeLabUpgrade requires it to be non-zero.
        fighter.unitCount = 0;
        fighter.unitLevel = 0;
        fighter.labCapacity = 0;
        fighter.trainingStartTime = 0;
        // The end time is set to the current server time rather than 0.
        fighter.trainingEndTime = Clock.now();
    }
    
    /**
     * Grants a village reward for one index once its progress reaches the table target. It adds
     * gems and experience and raises that index's level field.
     */
    private void recordVillageUpgrade(GameSession session, long[] args) {
        VillageState villageState = session.getVillageState(false);
        ResourceEntity resource = session.getResources(false);
        BaseEntity base = session.getBase(true);
        FighterEntity fighter = session.getFighters(true);
        UserInfoEntity sessionUser = session.getUserInfo(false);
        
        int analyticsIndex = (int) args[0];
        // A status of 3 stops any further reward for this index.
        int currentLevel = villageState.getStatus(analyticsIndex);
        if(currentLevel == 3)
            return;
        
        int villageProgress = villageState.getTroopLevel(analyticsIndex, base, fighter);
        // The target, the gem reward and the experience reward come from columns 2, 3 and 4 of the
        // reward row for this index and its current status. All three are read before the level
        // field below is raised.
        int targetPoints = ConfigTables.getRewardAmount(analyticsIndex, villageState.getStatus(analyticsIndex), 2);
        
        // For example, progress 12 against a target of 10 grants the rewards. Progress 9 changes
        // nothing.
        if(villageProgress >= targetPoints) {
            resource.addGems(ConfigTables.getRewardAmount(analyticsIndex, villageState.getStatus(analyticsIndex), 3), session);
            
            int expToAdd = ConfigTables.getRewardAmount(analyticsIndex, villageState.getStatus(analyticsIndex), 4);
            sessionUser.addExperience(expToAdd);
            
            // Only indices 0, 3, 6, …, 21 raise a level field. Any other index that passes the
            // target still grants gems and experience.
            switch(analyticsIndex) {
                case 0:
                    villageState.cannonLevel++;
                    break;
                case 3:
                    villageState.archerLevel++;
                    break;
                case 6:
                    villageState.wizardLevel++;
                    break;
                case 9:
                    villageState.balloonLevel++;
                    break;
                case 12:
                    villageState.babyDragonLevel++;
                    break;
                case 15:
                    villageState.dragonLevel++;
                    break;
                case 18:
                    villageState.giantLevel++;
                    break;
                case 21:
                    villageState.minerLevel++;
                    break;
            }
        }
    }
    
    private void collectPrimaryResource(GameSession session, long[] args) {
        // args holds the building instance id and the client time.
        int buildObjectIndex = (int) args[0];
        long clientGameTime = args[1];
        
        BaseEntity base = session.getBase(false);
        BuildingEntity building = base.findBuilding(buildObjectIndex);
        ResourceEntity resources = session.getResources(false);
        
        // Stops when the building is missing, is not category 36, or when gold is already at or
        // above capacity.
        if(building == null || !CategoryIds.isCategoryThirtySix(building.buildingType) || resources.getGold() >= resources.getGoldCapacity()) {
            // 不合法的採集指令
            return;
        }
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientGameTime, currentServerTime);
        
        // collectGold gets the server-adjusted time and returns the amount gathered.
        int storedGold = building.collectGold(worldTime);
        
        // For example, with gold 900, capacity 1000 and 250 collected, 100 is added and the other
        // 150 goes back onto the building's stored gold.
        if(resources.getGold() + storedGold > resources.getGoldCapacity()) {
            // 容量超過了，調整剩餘資源
            int goldLeft = resources.getGoldCapacity() - resources.getGold();
            
            resources.add((byte) 0, goldLeft);
            // The part that did not fit is added to the amount getStoredGold reports after
            // collectGold has run.
            building.setStoredGold(building.getStoredGold() + storedGold - goldLeft);
            return;
        }
        
        // 加上採集到的資源
        resources.add((byte) 0, storedGold);
    }
    
    /**
     * Does the same as collectPrimaryResource, but for category 38 buildings, elixir and resource
     * type 1.
     */
    private void collectSecondaryResource(GameSession session, long[] args) {
        int buildObjectIndex = (int) args[0];
        long clientGameTime = args[1];
        
        BaseEntity base = session.getBase(false);
        BuildingEntity building = base.findBuilding(buildObjectIndex);
        ResourceEntity resources = session.getResources(false);
        
        if(building == null || !CategoryIds.isCategoryThirtyEight(building.buildingType) || resources.getElixir() >= resources.getElixirCapacity()) {
            // 不合法的採集指令
            return;
        }
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientGameTime, currentServerTime);
        
        int storedElixir = building.collectElixir(worldTime);
        
        // For example, with elixir 4800, capacity 5000 and 500 collected, 200 is added and 300
        // stays on the building.
        if(resources.getElixir() + storedElixir > resources.getElixirCapacity()) {
            // 容量超過了，調整剩餘資源
            int elixirLeft = resources.getElixirCapacity() - resources.getElixir();
            
            resources.add((byte) 1, elixirLeft);
            building.setStoredElixir(building.getStoredElixir() + storedElixir - elixirLeft);
            return;
        }
        
        // 加上採集到的資源
        resources.add((byte) 1, storedElixir);
    }
    
    private void setBuildingPosition(GameSession session, long[] args) {
        // args holds the building instance id and the new x and y. The casts to short wrap any
        // value outside the short range.
        int buildObjectIndex = (int) args[0];
        short buildingX = (short) args[1];
        short buildingY = (short) args[2];
        
        boolean foundBuilding = false;
        BuildingEntity building = null;
        BaseEntity base = session.getBase(false);
        
        // A linear search by instanceId. building ends as the last element examined, so only
        // foundBuilding shows whether it really matched.
        for(int i = 0; i < base.buildings.size(); i++) {
            building = base.buildings.get(i);
            
            if(building.instanceId == buildObjectIndex) {
                foundBuilding = true;
                break;
            }
        }
        
        if(foundBuilding) {
            // 移動建築前，檢查要移到的座標是否可用，若可用才進行移動
            if(isPositionFree(session, buildingX, buildingY) || (building.posX == buildingX && building.posY == buildingY)) {
                building.posX = buildingX;
                building.posY = buildingY;
            }
        }
    }
    
    /**
     * Brings a category 36 building's gold up to the server-adjusted time, but only while no
     * builder is working on it.
     */
    private void startCollectionTimer(GameSession session, long[] args) {
        int buildObjectIndex = (int) args[0];
        long clientTime = args[1];
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        BaseEntity base = session.getBase(false);
        BuildingEntity building = base.findBuilding(buildObjectIndex);
        if(building != null) {
            if(CategoryIds.isCategoryThirtySix(building.buildingType)) {
                // 是主要資源建築
                if(!hasBuildingTimer(session, buildObjectIndex))
                    return;
                
                building.updateGold(worldTime);
            }
        }
    }
    
    /**
     * Does the same as startCollectionTimer, but for category 38 buildings and updateElixir.
     */
    private void startProductionTimer(GameSession session, long[] args) {
        int buildObjectIndex = (int) args[0];
        long clientTime = args[1];
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        BaseEntity base = session.getBase(false);
        BuildingEntity building = base.findBuilding(buildObjectIndex);
        if(building != null) {
            if(CategoryIds.isCategoryThirtyEight(building.buildingType)) {
                if(!hasBuildingTimer(session, buildObjectIndex))
                    return;
                
                building.updateElixir(worldTime);
            }
        }
    }
    
    /**
     * Finishes the first builder whose buildingId matches, using the server-adjusted time.
     * Builders are refreshed only when one was found.
     */
    private void completeBuilderJob(GameSession session, long[] args) {
        int buildObjectIndex = (int) args[0];
        long clientTime = args[1];
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        BaseEntity base = session.getBase(false);
        boolean modified = false;
        
        for(int i = 0; i < base.builders.size(); i++) {
            BuilderEntity builder = base.builders.get(i);
            if(builder.buildingId == buildObjectIndex) {
                builder.assign(session, worldTime);
                
                modified = true;
                break;
            }
        }
        
        if(modified)
            session.getResources(false).refreshBuilders(base);
    }
    
    private void startBuilderJob(GameSession session, long[] args) {
        // 目前這個行為的定義是「以鑽石購買指定建築的建造時間」
        int buildObjectIndex = (int) args[0];
        int diamondCost = (int) args[1];
        long clientTime = args[2];
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        BaseEntity base = session.getBase(false);
        
        long completeTime = base.getBuilderEndTime(buildObjectIndex);
        // The remaining time is the builder end time minus worldTime, cast to int and priced with
        // gemsForSeconds. For example, a difference of 600 is priced as gemsForSeconds(600).
        int timeLeft = (int) (completeTime - worldTime);
        int diamondNeeded = CostTable.gemsForSeconds(timeLeft);
        
        BuilderEntity builderToSkip = null;
        for(int b = 0; b < base.builders.size(); b++) {
            if(base.builders.get(b).buildingId == buildObjectIndex) {
                builderToSkip = base.builders.get(b);
                break;
            }
        }
        
        // Returns without charging when no builder works on this building.
        if(builderToSkip == null) {
            return;
        }
        
        // Same rule as finishBuilding: the player must hold diamondCost of type 2, and the offer
        // must be within 3 of the computed price.
        if(!hasEnoughResource(session, (byte) 2, diamondCost) || Math.abs(diamondCost - diamondNeeded) > 3) {
            return;
        }
        
        ResourceEntity resource = session.getResources(false);
        // Charges through the int overload with code 2. Nothing below runs if spend returns false.
        if(resource.spend(session, diamondCost, 2)) {
            // busyState 1 uses the BUILD_FOR_NEW_ key and busyState 2 uses BUILD_FOR_UPGRADE_, the
            // same keys that placement and upgrade build.
            if(builderToSkip.busyState == 1) {
                NotificationCenter.getInstance().send(session.getUserInfo(true).getID(), "BUILD_FOR_NEW_" + buildObjectIndex);
            }
            else if(builderToSkip.busyState == 2) {
                NotificationCenter.getInstance().send(session.getUserInfo(true).getID(), "BUILD_FOR_UPGRADE_" + buildObjectIndex);
            }
            
            // endTime is set to 0 before assign is called, in the same order finishBuilding uses.
            builderToSkip.endTime = 0;
            
            builderToSkip.assign(session, worldTime);
            
            BuildingEntity building = base.findBuilding(buildObjectIndex);
            if(building != null && (CategoryIds.isCategoryThirtySix(building.buildingType) || CategoryIds.isCategoryThirtyEight(building.buildingType))) {
                // For collector buildings, the upgrade timer is moved back to worldTime only when
                // the last collect time lies after worldTime.
                if(worldTime < building.getLastCollectTime()) {
                    building.setUpgradeTimer(worldTime);
                }
            }
            
            session.getResources(false).refreshBuilders(base);
        }
    }
    
    private void buyBuilderSlot(GameSession session, long[] args) {
        // The price is column 27 of the indexed row for the base id of 60000000, paid in resource
        // type 1. After paying, the building with the given instance id is removed.
        int diamondsNeeded = ConfigTables.getIndexedValue(
                BuildTimeTables.getBaseId(60000000),
                27);
        
        int buildObjectIndex = (int) args[0];
        
        ResourceEntity resource = session.getResources(false);
        
        // Checked before spend, so a shortfall leaves both resources and buildings unchanged. The
        // result of spend below is not checked.
        if(resource.getAmount(1) < diamondsNeeded) {
            // 不合法的開鎖
            return;
        }
        
        resource.spend(session, (byte) 1, diamondsNeeded);
        session.getBase(false).removeBuilding(buildObjectIndex);
    }
    
    private void buyPremiumBuilderSlot(GameSession session, long[] args) {
        // Charges column 26 of the row for 60010000 in resource type 0, grants column 27 of that
        // row in resource type 1, and then removes the building.
        int goldNeeded = ConfigTables.getIndexedValue(
                BuildTimeTables.getBaseId(60010000),
                26);
        
        int diamondsGained = ConfigTables.getIndexedValue(
                BuildTimeTables.getBaseId(60010000),
                27);
        
        int buildObjectIndex = (int) args[0];
        
        ResourceEntity resource = session.getResources(false);
        
        if(resource.getAmount(0) < goldNeeded) {
            // 不合法的出售
            return;
        }
        
        resource.spend(session, (byte) 0, goldNeeded);
        resource.add((byte) 1, diamondsGained);
        session.getBase(false).removeBuilding(buildObjectIndex);
    }
    
    private void placeNewBuilding(GameSession session, long[] args) {
        // args holds the table index of the building, x, y, and the client creation time.
        int buildingCsvIndex = (int) args[0];
        short posX = (short) args[1];
        short posY = (short) args[2];
        long creationTime = args[3];
        
        // The value hasBuildTimer returns, cast to byte, is used as the cost resource type.
        // getBuildTime gives the cost amount and getBuildSeconds the duration. finishBuilding and
        // both upgrade handlers use the same three lookups.
        byte buildingCostType = (byte) BuildTimeTables.hasBuildTimer(buildingCsvIndex);
        int buildingCost = BuildTimeTables.getBuildTime(buildingCsvIndex);
        int buildingTime = BuildTimeTables.getBuildSeconds(buildingCsvIndex);
        // The finish time adds the duration to the client's creationTime as given, with no server
        // offset.
        long finishTime = creationTime + buildingTime;
        
        // All three checks must pass: the tile is free, the player holds enough of the cost type,
        // and hasBuildingSlot allows another building in this group.
        if(!isPositionFree(session, posX, posY) || !hasEnoughResource(session, buildingCostType, buildingCost) || !hasBuildingSlot(session, buildingCsvIndex)) {
            return;
        }
        
        BaseEntity base = session.getBase(false);
        BuildingEntity building = new BuildingEntity(buildingCsvIndex, base.getNextBuildingId(), posX, posY);
        // The building is added before tryStartConstruction so the builder job can refer to its
        // new instanceId. It is removed again below if construction fails, so a failed purchase
        // leaves no building behind.
        base.buildings.add(building);
        
        // Option 0 pays in the cost type, and notification id 1 marks a new building.
        boolean isSuccess = tryStartConstruction(session, building.instanceId, buildingCsvIndex, buildingCostType, buildingCost, buildingTime, finishTime, (byte) 1, 0);
        if(isSuccess) {
            sendNotification(session.getUserInfo(true), finishTime, buildingCsvIndex, 442, "BUILD_FOR_NEW_" + building.instanceId);
        }
        else {
            base.buildings.remove(building);
        }
    }
    
    private void placeNewBuildingWithCost(GameSession session, long[] args) {
        int buildingCsvIndex = (int) args[0];
        short posX = (short) args[1];
        short posY = (short) args[2];
        long creationTime = args[3];
        
        byte buildingCostType = (byte) BuildTimeTables.hasBuildTimer(buildingCsvIndex);
        int buildingCost = BuildTimeTables.getBuildTime(buildingCsvIndex);
        int buildingTime = BuildTimeTables.getBuildSeconds(buildingCsvIndex);
        long finishTime = creationTime + buildingTime;
        
        ResourceEntity resource = session.getResources(false);
        // lack is zero or negative when the player already holds enough. Only the gem check uses
        // it, through gemsForAmount(lack).
        int lack = buildingCost - resource.getAmount(buildingCostType);
        
        if(!isPositionFree(session, posX, posY) || resource.getGems() < CostTable.gemsForAmount(lack)
                || !hasBuildingSlot(session, buildingCsvIndex)) {
            return;
        }
        
        BaseEntity base = session.getBase(false);
        BuildingEntity building = new BuildingEntity(buildingCsvIndex, base.getNextBuildingId(), posX, posY);
        base.buildings.add(building);
        
        // Option 2 spends all of the cost resource the player holds and covers the rest with gems.
        boolean isSuccess = tryStartConstruction(session, building.instanceId, buildingCsvIndex, buildingCostType, buildingCost, buildingTime, finishTime, (byte) 1, 2);
        if(isSuccess) {
            sendNotification(session.getUserInfo(true), finishTime, buildingCsvIndex, 442, "BUILD_FOR_NEW_" + building.instanceId);
        }
        else {
            base.buildings.remove(building);
        }
    }
    
    /**
     * Starts an upgrade to the next level id, paid fully in that level's cost type, on a free
     * builder.
     */
    private void startBuildingUpgrade(GameSession session, long[] args) {
        int buildObjectIndex = (int) args[0];
        long clientTime = args[1];
        
        BaseEntity base = session.getBase(false);
        BuildingEntity building = base.findBuilding(buildObjectIndex);
        
        if(building == null) {
            // 不合法的指令
            return;
        }
        
        int currentLevelId = building.buildingType;
        // Cost, cost type and duration are all read for the next level id. The unlock check and
        // the collector timer use the current id.
        int targetLevelId = currentLevelId + 1;
        
        byte buildingCostType = (byte) BuildTimeTables.hasBuildTimer(targetLevelId);
        int buildingCost = BuildTimeTables.getBuildTime(targetLevelId);
        int buildingTime = BuildTimeTables.getBuildSeconds(targetLevelId);
        // The finish time adds the duration to the client time as given, with no server offset.
        long finishTime = clientTime + (long) buildingTime;
        
        if(!hasEnoughResource(session, buildingCostType, buildingCost) || !isBuildingUnlocked(session, buildObjectIndex, currentLevelId)) {
            return;
        }
        
        // currentLevelId is passed as typeId, so the category 36 and 38 timer check in
        // tryStartConstruction looks at the current type.
        boolean isSuccess = tryStartConstruction(session, buildObjectIndex, currentLevelId, buildingCostType, buildingCost, buildingTime, finishTime, (byte) 2, 0);
        if(isSuccess) {
            sendNotification(session.getUserInfo(true), finishTime, currentLevelId, 409, "BUILD_FOR_UPGRADE_" + buildObjectIndex);
        }
    }
    
    /**
     * Does the same as startBuildingUpgrade, but any shortfall in the cost type is paid with gems
     * through option 2.
     */
    private void startUpgradeWithCost(GameSession session, long[] args) {
        int buildObjectIndex = (int) args[0];
        long clientTime = args[1];
        
        BaseEntity base = session.getBase(false);
        BuildingEntity building = base.findBuilding(buildObjectIndex);
        
        if(building == null) {
            // 不合法的指令
            return;
        }
        
        int currentLevelId = building.buildingType;
        int targetLevelId = currentLevelId + 1;
        
        byte buildingCostType = (byte) BuildTimeTables.hasBuildTimer(targetLevelId);
        int buildingCost = BuildTimeTables.getBuildTime(targetLevelId);
        int buildingTime = BuildTimeTables.getBuildSeconds(targetLevelId);
        long finishTime = clientTime + (long) buildingTime;
        
        ResourceEntity resource = session.getResources(false);
        // For example, with a cost of 2000 and 1500 held, the player needs gems at least equal to
        // gemsForAmount(500).
        int lack = buildingCost - resource.getAmount(buildingCostType);
        
        if(resource.getGems() < CostTable.gemsForAmount(lack) || !isBuildingUnlocked(session, buildObjectIndex, currentLevelId)) {
            return;
        }
        
        boolean isSuccess = tryStartConstruction(session, buildObjectIndex, currentLevelId, buildingCostType, buildingCost, buildingTime, finishTime, (byte) 2, 2);
        if(isSuccess) {
            sendNotification(session.getUserInfo(true), finishTime, currentLevelId, 409, "BUILD_FOR_UPGRADE_" + buildObjectIndex);
        }
    }
    
    /**
     * Cancels the job of the first builder working on this building. It removes the building if it
     * was new, or moves back a collector timer if it was an upgrade, then refunds the task and
     * sends the matching notification key.
     */
    private void cancelBuilding(GameSession session, long[] args) {
        int buildObjectIndex = (int) args[0];
        long clientTime = args[1];
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        BaseEntity base = session.getBase(false);
        
        for(int b = 0; b < base.builders.size(); b++) {
            BuilderEntity builder = base.builders.get(b);
            if(builder.buildingId == buildObjectIndex) {
                String notificationId = "";
                
                // busyState 1 is the value placements pass to startTask, so here the unfinished
                // building itself is removed.
                if(builder.busyState == 1) {
                    // 取消建造
                    for(int i = 0; i < base.buildings.size(); i++) {
                        BuildingEntity building = base.buildings.get(i);
                        
                        if(building.instanceId == buildObjectIndex) {
                            base.buildings.remove(building);
                            notificationId = "BUILD_FOR_NEW_" + buildObjectIndex;
                        }
                    }
                }
                else {
                    // 取消升級
                    BuildingEntity building = base.findBuilding(buildObjectIndex);
                    
                    // For an upgraded collector, the timer is moved back to worldTime when the
                    // last collect time lies after it, as in startBuilderJob.
                    if(building != null && (CategoryIds.isCategoryThirtySix(building.buildingType) || CategoryIds.isCategoryThirtyEight(building.buildingType))) {
                        if(worldTime < building.getLastCollectTime()) {
                            building.setUpgradeTimer(worldTime);
                        }
                    }
                    
                    notificationId = "BUILD_FOR_UPGRADE_" + buildObjectIndex;
                }
                
                // The refund runs after the building has been removed or its timer adjusted. Only
                // the first matching builder is handled, because of the break below.
                builder.refundTask(session);
                
                NotificationCenter.getInstance().send(session.getUserInfo(true).getID(), notificationId);
                
                break;
            }
        }
    }
    
    /**
     * 判斷指定建築是否已被安排了工人
     * @return 如果沒被安排工人，則回傳true
     */
    private boolean hasBuildingTimer(GameSession session, int buildObjectIndex) {
        // Used by startCollectionTimer and startProductionTimer. It returns at the first builder
        // that refers to the building.
        BaseEntity base = session.getBase(true);
        List<BuilderEntity> builders = base.builders;
        
        for(int i = 0; i < builders.size(); i++) {
            BuilderEntity builder = builders.get(i);
            if(builder.buildingId == buildObjectIndex) {
                return false;
            }
        }
        
        return true;
    }
    
    private boolean hasBuildingSlot(GameSession session, int buildingCsvIndex) {
        BaseEntity base = session.getBase(false);
        
        // The limit comes from getBuildingBaseValue for the category at index townHallLevel - 1,
        // so town hall level 1 reads index 0.
        int kind = BuildTimeTables.getCategory(buildingCsvIndex);
        int townHallLevel = base.getTownHallLevel();
        int maxCount = ConfigTables.getBuildingBaseValue(kind, townHallLevel-1);
        
        int existingCount = 0;
        for(int i = 0; i < base.buildings.size(); i++) {
            // Buildings count as the same kind when their ten-thousands group matches. For
            // example, types 50003 and 50001 both give 5, so every level counts. With a limit of 3
            // and 3 existing, the method returns false.
            if(base.buildings.get(i).buildingType / 10000 == buildingCsvIndex / 10000) {
                existingCount++;
            }
        }
        
        if(existingCount < maxCount) {
            return true;
        }
        else {
            return false;
        }
    }
    
    private void addBuilderSlot(GameSession session, long[] args) {
        BaseEntity base = session.getBase(false);
        ResourceEntity resource = session.getResources(false);
        
        // builderCount is taken before any change. It must be below 3, and resource type 2 must
        // cover CostTable.builderCost(builderCount).
        int builderCount = base.countAvailableBuilders();
        
        if(!(builderCount < 3
                && resource.hasEnough(2, CostTable.builderCost(builderCount)))) {
            // 不合法的請求
            return;
        }
        
        List<BuilderEntity> builders = base.builders;
        
        boolean buyElixir = false;
        for(int b = 0; b < builders.size(); b++) {
            BuilderEntity builder = builders.get(b);
            // Makes the first unavailable builder available. If every builder is already
            // available, nothing is flipped and nothing is charged.
            if(!builder.isAvailable()) {
                builder.setAvailable(true);
                buyElixir = true;
                break;
            }
        }
        
        if(buyElixir) {
            // 購買成功後才扣錢
            resource.spend(session, CostTable.builderCost(builderCount), 9);
        }
    }
    
    /**
     * Completes the lab job once the server-adjusted time reaches trainingEndTime.
     */
    private void finishLabUpgradeIfReady(GameSession session, long[] args) {
        long clientTime = args[0];
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        FighterEntity fighter = session.getFighters(false);
        
        // A time equal to the end time counts as done.
        if(worldTime >= fighter.trainingEndTime) {
            resetLabState(session);
        }
    }
    
    private void completeLabUpgrade(GameSession session, long[] args) {
        FighterEntity fighter = session.getFighters(false);
        ResourceEntity resource = session.getResources(false);
        
        int diamondCost = (int) args[0];
        long clientTime = args[1];
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        // The remaining time is priced with gemsForSeconds. For example, if gemsForSeconds gives
        // 20, offers from 17 to 23 pass the check below.
        int timeLeft = (int) (fighter.trainingEndTime - worldTime);
        int diamondNeeded = CostTable.gemsForSeconds(timeLeft);
        
        if(Math.abs(diamondCost - diamondNeeded) > 3) {
            return;
        }
        
        // unitCount must be non-zero, and the gem spend with code 5 is attempted only then. The
        // notification key is built before resetLabState, because that call sets unitLevel to 0.
        if(fighter.unitCount != 0 && resource.spend(session, diamondCost, 5)) {
            NotificationCenter.getInstance().send(session.getUserInfo(true).getID(), "LAB_UPGRADE_" + fighter.unitLevel);
            resetLabState(session);
        }
    }
    
    /**
     * Buys a whole lab level at once with gems. If the checks pass, the level is raised
     * immediately through resetLabState, with no timed job.
     */
    private void startLabUpgradeByLevel(GameSession session, long[] args) {
        FighterEntity fighter = session.getFighters(false);
        ResourceEntity resource = session.getResources(false);
        
        int labId = (int) args[0];
        int diamondCost = (int) args[1];
        
        // The price is gemsForSeconds of the next level's upgrade time plus gemsForAmount of that
        // level's column 12 value.
        int upgradeSeconds = BuildTimeTables.getUpgradeSeconds(labId+1);
        int costToSpeedup = CostTable.gemsForAmount(ConfigTables.getTableValue(
                BuildTimeTables.getLevelId(labId + 1),
                12));
        
        int diamondNeeded = CostTable.gemsForSeconds(upgradeSeconds) + costToSpeedup;
        int currentOil = ConfigTables.getTableValue(BuildTimeTables.getLevelId(labId), 1);
        int upgradeOil = ConfigTables.getTableValue(BuildTimeTables.getLevelId(labId + 1), 1);
        
        BaseEntity base = session.getBase(true);
        // targetLevel is the highest slot in group 400000 plus 1. It is compared with column 70 of
        // the next level row, the same rule isLabUnlocked uses.
        int targetLevel = base.getMaxSlotInGroup(400000) + 1;
       
        int requiredLevel = ConfigTables.getTableValue(BuildTimeTables.getLevelId(labId + 1), 70);
        // Also refuses unless the next level's column 1 value is greater than the current one.
        if(targetLevel < requiredLevel || currentOil >= upgradeOil) {
            // 目標等級超越堡壘, 或堡壘前後等級油量相同
            return;
        }
        
        if(Math.abs(diamondCost - diamondNeeded) > 3) {
            return;
        }
        
        // Refuses while a timed job runs (unitCount 1). Setting unitLevel to labId before
        // resetLabState makes that call raise the field for labId's category and grant its
        // experience.
        if (fighter.unitCount != 1 && resource.spend(session, diamondCost, 6)) {
            fighter.unitLevel = labId;
            resetLabState(session);
        }
    }
    
    /**
     * Starts a timed lab job. It pays the next level's column 12 cost in resource type 1 and
     * stores the price, duration and end time on the fighter entity.
     */
    private void startLabUpgrade(GameSession session, long[] args) {
        int buildObjectIndex = (int) args[0];
        long clientTime = args[1];
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        // buildObjectIndex is treated as the current level id. Adding 1 gives the level whose cost
        // and duration are read.
        int targetLevelId = buildObjectIndex + 1;
        int oilNeeded = ConfigTables.getTableValue(
                BuildTimeTables.getLevelId(targetLevelId),
                12);
        int constructSeconds = BuildTimeTables.getUpgradeSeconds(targetLevelId);
        long completeTime = constructSeconds + worldTime;
        
        FighterEntity fighter = session.getFighters(false);
        ResourceEntity resource = session.getResources(false);
        
        // Refuses while a job runs, when resource type 1 is below the cost, or when isLabUnlocked
        // fails.
        if(fighter.unitCount == 1 || oilNeeded > resource.getAmount(1) || !isLabUnlocked(session, buildObjectIndex)) {
            // 不合法的請求
            return;
        }
        
        resource.spend(session, (byte) 1, oilNeeded);
        
        // Setting unitCount to 1 marks the lab busy until resetLabState or cancelLabUpgrade clears
        // it.
        fighter.unitCount = 1;
        fighter.unitLevel = buildObjectIndex;
        // labCapacity keeps the price for the half refund in cancelLabUpgrade. trainingStartTime
        // keeps the duration, and trainingEndTime keeps the completion time on the server-adjusted
        // clock.
        fighter.labCapacity = oilNeeded;
        fighter.trainingStartTime = constructSeconds;
        fighter.trainingEndTime = completeTime;
        
        sendNotification(session.getUserInfo(true), completeTime, buildObjectIndex, 410, "LAB_UPGRADE_" + buildObjectIndex);
    }
    
    /**
     * Does the same as startLabUpgrade, but pays with all held elixir and covers the rest with
     * gems.
     */
    private void startLabUpgradeWithCost(GameSession session, long[] args) {
        FighterEntity fighter = session.getFighters(false);
        ResourceEntity resource = session.getResources(false);
        
        int buildingObjectIndex = (int) args[0];
        long clientTime = args[1];
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        int level = buildingObjectIndex + 1;
        int oilNeeded = ConfigTables.getTableValue(
                BuildTimeTables.getLevelId(level),
                12);
        // For example, with a cost of 5000 and 3200 elixir held, diamondNeeded is
        // gemsForAmount(1800), checked against resource type 2.
        int diamondNeeded = CostTable.gemsForAmount(oilNeeded - resource.getElixir());
        int constructSeconds = BuildTimeTables.getUpgradeSeconds(level);
        long completeTime = worldTime + constructSeconds;
        
        if(fighter.unitCount == 1 || !isLabUnlocked(session, buildingObjectIndex) || diamondNeeded > resource.getAmount(2)) {
            return;
        }
        
        resource.spend(session, (byte) 1, resource.getElixir()); // 清空現有的油
        resource.spend(session, diamondNeeded, 7); // 空的油部分，扣掉鑽石
        
        fighter.unitCount = 1;
        fighter.unitLevel = buildingObjectIndex;
        // labCapacity stores the full oilNeeded even when part of it was paid in gems, so
        // cancelLabUpgrade refunds half of the full price in type 1.
        fighter.labCapacity = oilNeeded;
        fighter.trainingStartTime = constructSeconds;
        fighter.trainingEndTime = completeTime;
        
        sendNotification(session.getUserInfo(true), completeTime, buildingObjectIndex, 410, "LAB_UPGRADE_" + buildingObjectIndex);
    }
    
    private void cancelLabUpgrade(GameSession session, long[] args) {
        FighterEntity fighter = session.getFighters(false);
        ResourceEntity resource = session.getResources(false);
        
        // Integer division: a price of 5001 refunds 2500. After resetLabState or a previous
        // cancel, labCapacity is 0, so the refund is 0.
        int refund = fighter.labCapacity / 2;
        resource.add((byte) 1, refund);
        
        // The key uses unitLevel, so it is sent before the fields are cleared.
        NotificationCenter.getInstance().send(session.getUserInfo(true).getID(), "LAB_UPGRADE_" + fighter.unitLevel);
        
        fighter.unitCount = 0;
        fighter.unitLevel = 0;
        fighter.labCapacity = 0;
        fighter.trainingStartTime = 0;
        fighter.trainingEndTime = Clock.now();
    }
    
    /**
     * Adds one troop of troopId to a building's training queue. It checks space and cost, pays,
     * inserts the entry next to others of the same troop, rechains the finish times of every
     * entry, and schedules a notification for the last one.
     */
    private void startTroopTraining(GameSession session, long[] args) {
        int buildingId = (int) args[0];
        int troopId = (int) args[1];
        long clientTime = args[2];
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        // The troop's row gives column 4 (kept as kind and counted as space by hasTroopSpace),
        // column 7 (cost type), column 8 (cost) and column 6 (training time).
        int levelId = BuildTimeTables.getLevelId(troopId);
        byte habitat = (byte) ConfigTables.getTableValue(levelId, 4);
        byte costType = (byte) ConfigTables.getTableValue(levelId, 7);
        int cost = ConfigTables.getTableValue(levelId, 8);
        int time = ConfigTables.getTableValue(levelId, 6);
        
        FighterEntity fighter = session.getFighters(false);
        List<TroopEntry> trainingList = fighter.getTrainingQueue(buildingId);
        
        // 檢查要訓練的兵種是否已在訓練佇列中
        int regularQueueJobIndex = -1;
        // Finds the first queued entry with the same troop id, so the new entry can be placed
        // directly after it.
        for(int i = 0; i < trainingList.size(); i++) {
            if(trainingList.get(i).row == troopId) {
                regularQueueJobIndex = i;
                break;
            }
        }
        
        // Space and affordability are checked after the search, and no state changes before them.
        if(!hasTroopSpace(session, fighter, buildingId, habitat) || !session.getResources(true).hasEnough(costType, cost)) {
            return;
        }
        
        TroopEntry newTroop = new TroopEntry();
        newTroop.state = costType;
        newTroop.cost = cost;
        newTroop.kind = habitat;
        // The post-increment gives this entry the current counter value and raises the counter for
        // the next entry. moveTrainedTroop and removeTroop find entries by this slot.
        newTroop.slot = fighter.campCapacity++;
        newTroop.row = troopId;
        newTroop.amount = time;
        // startTime holds the moment training finishes. It is overwritten by the rechaining below
        // unless the entry ends up first.
        newTroop.startTime = worldTime + time;
        
        session.getResources(false).spend(session, costType, cost);
        
        if(regularQueueJobIndex == -1) {
            trainingList.add(newTroop); // 訓練佇列沒有相同兵種, 新增兵種至訓練佇列尾端
        }
        else {
            trainingList.add(regularQueueJobIndex + 1, newTroop);
        }
        
        // 計算佇列所有項目的起始時間與結束時間
        long startTime;
        // The first entry keeps its time, and each later entry finishes at the previous one plus
        // its own amount. For example, a first entry at 500 followed by amounts 20 and 30 gives
        // 520 and 550.
        if(trainingList.size() == 1) {
            startTime = worldTime + trainingList.get(0).amount;
        }
        else {
            startTime = trainingList.get(0).startTime; // 從等待時間最長的項目開始算起
        }
        
        for(int i = 1; i < trainingList.size(); i++) {
            TroopEntry troop = trainingList.get(i);
            troop.startTime = startTime + troop.amount;
            startTime = troop.startTime;
        }
        
        // 依佇列最後一個項目的訓練結束時間，設定發訊
        UserInfoEntity sessionUser = session.getUserInfo(true);
        String notificationId = "TROOP_TRAINING_FINISH_" + buildingId;
        // The fallback sendNotification runs only when schedule returns false.
        if(!NotificationCenter.getInstance().schedule(sessionUser.getID(), notificationId, startTime)) {
            sendNotification(sessionUser, startTime, buildingId, 411, notificationId);
        }
    }
    
    /**
     * Does the same as startTroopTraining, but pays with all of the held cost type plus gems for
     * any shortfall.
     */
    private void startTroopTrainingWithCost(GameSession session, long[] args) {
        int buildingId = (int) args[0];
        int troopId = (int) args[1];
        long clientTime = args[2];
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        int levelId = BuildTimeTables.getLevelId(troopId);
        byte habitat = (byte) ConfigTables.getTableValue(levelId, 4);
        byte costType = (byte) ConfigTables.getTableValue(levelId, 7);
        int cost = ConfigTables.getTableValue(levelId, 8);
        int time = ConfigTables.getTableValue(levelId, 6);
        
        ResourceEntity resource = session.getResources(false);
        
        // Despite its name, this is the shortfall in the cost type, not a gem count. It is zero or
        // negative when enough is held, and is converted with gemsForAmount below.
        int diamondNeeded = cost - resource.getAmount(costType);
        
        FighterEntity fighter = session.getFighters(false);
        List<TroopEntry> trainingList = fighter.getTrainingQueue(buildingId);
        
        int existingJobIndex = -1;
        for(int i = 0; i < trainingList.size(); i++) {
            if(trainingList.get(i).row == troopId) {
                existingJobIndex = i;
                break;
            }
        }
        
        if(!hasTroopSpace(session, fighter, buildingId, habitat) || resource.getGems() < CostTable.gemsForAmount(diamondNeeded)) {
            return;
        }
        
        TroopEntry newTroop = new TroopEntry();
        newTroop.state = costType;
        newTroop.cost = cost;
        newTroop.kind = habitat;
        newTroop.slot = fighter.campCapacity++;
        newTroop.row = troopId;
        newTroop.amount = time;
        newTroop.startTime = worldTime + time;
        
        // Spends everything held of the cost type, then charges gemsForAmount of the shortfall
        // with code 8.
        resource.spend(session, costType, resource.getAmount(costType));
        resource.spend(session, CostTable.gemsForAmount(diamondNeeded), 8); // 不足的由鑽石補足
        
        if(existingJobIndex == -1) {
            trainingList.add(newTroop); // 訓練佇列沒有相同兵種, 新增兵種至訓練佇列尾端
        }
        else {
            trainingList.add(existingJobIndex + 1, newTroop);
        }

        // 計算佇列所有項目的起始時間與結束時間
        long startTime;
        if(trainingList.size() == 1) {
            startTime = worldTime + trainingList.get(0).amount;
        }
        else {
            startTime = trainingList.get(0).startTime; // 從等待時間最長的項目開始算起
        }
        
        for(int i = 1; i < trainingList.size(); i++) {
            TroopEntry troop = trainingList.get(i);
            troop.startTime = startTime + troop.amount;
            startTime = troop.startTime;
        }
        
        // 依佇列最後一個項目的訓練結束時間，設定發訊
        UserInfoEntity sessionUser = session.getUserInfo(true);
        String notificationId = "TROOP_TRAINING_FINISH_" + buildingId;
        if(!NotificationCenter.getInstance().schedule(sessionUser.getID(), notificationId, startTime)) {
            sendNotification(sessionUser, startTime, buildingId, 411, notificationId);
        }
    }
    
    /**
     * Clears only this building's spell queue. Its training and ready lists are left as they are.
     */
    private void clearTroopQueue(GameSession session, long[] args) {
        int buildingId = (int) args[0];
        
        FighterEntity fighter = session.getFighters(false);
        List<TroopEntry> storage = fighter.getSpellQueue(buildingId);
        storage.clear();
    }
    
    /**
     * Finishes a building's whole training queue for gems. Every training entry moves to the ready
     * list and the queue is cleared.
     */
    private void finishTroopTraining(GameSession session, long[] args) {
        int buildingId = (int) args[0];
        int diamondCost = (int) args[1];
        
        FighterEntity fighter = session.getFighters(false);
        
        // The completion time comes from getLastQueueEndTime with System.currentTimeMillis. The
        // difference to Clock.now is what gets priced.
        long completeTime = fighter.getLastQueueEndTime(buildingId, System.currentTimeMillis());
        long currentServerTime = Clock.now();
        int timeLeftSec = (int) (completeTime - currentServerTime);
        int diamondNeeded = CostTable.gemsForSeconds(timeLeftSec);
        
        // An empty queue returns without any charge.
        if(fighter.getTrainingQueue(buildingId).isEmpty())
            return;
            
        // The offer must be within 3 of the computed price, and resource type 2 must cover it. The
        // spend uses code 1.
        if(Math.abs(diamondCost - diamondNeeded) <= 3 && session.getResources(true).hasEnough(2, diamondCost)) {
            NotificationCenter.getInstance().send(session.getUserInfo(true).getID(), "TROOP_TRAINING_FINISH_" + buildingId);
                            
            List<TroopEntry> trainingList = fighter.getTrainingQueue(buildingId);
            List<TroopEntry> storage = fighter.getReadyTroops(buildingId);
            
            session.getResources(false).spend(session, diamondCost, 1);
            
            // 將訓練佇列完工項目移到訓練完成列表
            for(int i = 0; i < trainingList.size(); i++) {
                // The same entry objects are appended in queue order, then the training list is
                // emptied.
                storage.add(trainingList.get(i));
            }
            
            // 清空訓練佇列
            trainingList.clear();
        }
    }
    
    /**
     * Moves one training entry, found by slot, to the ready list once its finish time has passed.
     */
    private void moveTrainedTroop(GameSession session, long[] args) {
        int buildingId = (int) args[0];
        int troopSerialId = (int) args[1];
        long clientTime = args[2];
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        FighterEntity fighter = session.getFighters(false);
        List<TroopEntry> trainingQueue = fighter.getTrainingQueue(buildingId);
        
        TroopEntry toMove = null;
        for(int i = 0; i < trainingQueue.size(); i++) {
            if(trainingQueue.get(i).slot == troopSerialId) {
                toMove = trainingQueue.get(i);
                break;
            }
        }
        
        // The entry must exist, and the server-adjusted time must be at or after its startTime,
        // which holds the finish moment.
        if(toMove == null || worldTime < toMove.startTime) {
            return;
        }
        
        List<TroopEntry> readyQueue = fighter.getReadyTroops(buildingId);
        // Added to the ready list before it is removed from training.
        readyQueue.add(toMove);
        trainingQueue.remove(toMove);
    }
    
    /**
     * Removes the training entry with the given slot, refunds its cost, and rechains the finish
     * times of the entries after it.
     */
    private void removeTroop(GameSession session, long[] args) {
        int buildingId = (int) args[0];
        int troopSerialId = (int) args[1];
        long clientTime = args[2];
        
        FighterEntity fighter = session.getFighters(false);
        
        long currentServerTime = Clock.now();
        long worldTime = TimeOffsets.applyOffset(clientTime, currentServerTime);
        
        List<TroopEntry> trainingQueue = fighter.getTrainingQueue(buildingId);
        
        boolean isSuccess = false;
        // The existence check comes first, so an unknown slot refunds nothing and schedules
        // nothing.
        for(int i = 0; i < trainingQueue.size(); i++) {
            if(trainingQueue.get(i).slot == troopSerialId) {
                isSuccess = true;
                break;
            }
        }
        
        if(!isSuccess) {
            return;
        }
        
        boolean isChanged = false;
        for(int i = 0; i < trainingQueue.size(); i++) {
            TroopEntry troop = trainingQueue.get(i);
            
            if(troop.slot == troopSerialId) {
                // Refunds troop.cost in the type stored in troop.state at enqueue time.
                session.getResources(false).add(troop.state, troop.cost);
                trainingQueue.remove(i);
                isChanged = true;
                i--; // 刪除後索引退回一格，避免跳過下一個項目
            }
            else {
                // 更新發訊時間
                if(isChanged) {
                    // Entries before the removed one only move worldTime forward to their own
                    // finish. Entries after it are rechained. For example, with finishes at 100
                    // and 130 and a next entry of amount 20 at 150, removing the 130 entry gives
                    // 100 + 20 = 120.
                    troop.startTime = worldTime + troop.amount;
                    worldTime += troop.amount;
                }
                else {
                    worldTime = troop.startTime;
                }
                
                // schedule is called once for each remaining entry with that entry's finish time.
                // The last call uses the queue's final time.
                if(!NotificationCenter.getInstance().schedule(session.getUserInfo(true).getID(), "TROOP_TRAINING_FINISH_" + buildingId, worldTime)) {
                    // 發訊失敗
                    System.out.println("notification missing");
                }
            }
        }
    }
    
    /**
     * 檢查座標是否已被其他建築佔用 (避免建築重疊)
     * @param x 建築座標x
     * @param y 建築座標y
     * @return	如果座標未被佔用就return true, 否則return false
     */
    private boolean isPositionFree(GameSession session, short x, short y) {
        BaseEntity base = session.getBase(true);
        
        // Only an exact x and y match counts as occupied, and the direction of the loop does not
        // change the result.
        for(int i = base.buildings.size() - 1; i >= 0; i--) {
            if(x == base.buildings.get(i).posX && y == base.buildings.get(i).posY) {
                return false; // 與其他建築重疊, 不進行任何操作
            }
        }
        
        return true; // 不與其他建築重疊
    }
    
    private boolean hasEnoughResource(GameSession session, byte costDefine, int amount) {
        ResourceEntity resource = session.getResources(true);
        // The amount is compared by resource type. A required amount of 0 or less always passes.
        return resource.getAmount(costDefine) >= amount;
    }
    
    /**
     * The town hall level must reach column 16 of the row after the level's base id. The current
     * level's column 1 value must also be below the next level's. The second argument is what
     * callers pass as the building's current level id.
     */
    private boolean isBuildingUnlocked(GameSession session, int buildingCsvIndex, int nextLevelCsvIndex) {
        BaseEntity baseEntity = session.getBase(true);
        
        return
                baseEntity.getTownHallLevel() >= ConfigTables.getIndexedValue(
                        BuildTimeTables.getBaseId(nextLevelCsvIndex) + 1,
                        16)
                
                && ConfigTables.getIndexedValue(
                        BuildTimeTables.getBaseId(nextLevelCsvIndex),
                        1) <
                ConfigTables.getIndexedValue(
                        BuildTimeTables.getBaseId(nextLevelCsvIndex + 1),
                        1);
    }
    
    private boolean hasTroopSpace(GameSession session, FighterEntity fighter, int parkingApronOrder, int housingToAdd) {
        // Looks up the building at this order in group 410000. A base id of -1 is logged and
        // counts as no space.
        int parkingApronObjectIndex = session.getBase(true).getBuildingIdAt(410000, parkingApronOrder);
        if (BuildTimeTables.getBaseId(parkingApronObjectIndex) == -1) {
            LOG.log(Level.SEVERE, "發生問題CSVUtility.getDefenseCSVIndex(parkingApronObjectIndex)不該是-1, parkingApronObjectIndex: "
                            + parkingApronObjectIndex + ", parkingApronOrder: " + parkingApronOrder);
            return false;
        }
        else {
            // Capacity is column 17 of that building's row. Used space is the sum of kind over
            // training and ready entries.
            int parkingApronSize = ConfigTables.getIndexedValue(
                    BuildTimeTables.getBaseId(parkingApronObjectIndex),
                    17);

            // 計算已用的訓練佔用部分
            int usedSize = 0;

            // 計算訓練佇列已被使用的佔用部分
            List<TroopEntry> trainingQueue = fighter.getTrainingQueue(parkingApronOrder);
            for (int i = 0; i < trainingQueue.size(); i++) {
                usedSize += trainingQueue.get(i).kind;
            }

            // 計算訓練完工佇列已被使用的佔用部分
            List<TroopEntry> readyQueue = fighter.getReadyTroops(parkingApronOrder);
            for (int i = 0; i < readyQueue.size(); i++) {
                usedSize += readyQueue.get(i).kind;
            }

            // For example, with capacity 20, 17 used and 5 to add, the total of 22 exceeds 20 and
            // the method returns false.
            return housingToAdd + usedSize <= parkingApronSize;
        }
    }
    
    private boolean isLabUnlocked(GameSession session, int labObjectIndex) {
        int oilPrice = ConfigTables.getTableValue(
                BuildTimeTables.getLevelId(labObjectIndex),
                1);
        int nextLevelOilPrice = ConfigTables.getTableValue(
                BuildTimeTables.getLevelId(labObjectIndex + 1),
                1);
        
        BaseEntity base = session.getBase(true);
        int requiredClanCastleLevel = ConfigTables.getTableValue(
                BuildTimeTables.getLevelId(labObjectIndex + 1),
                70);
        // The same rule startLabUpgradeByLevel applies: the highest slot in group 400000 plus 1
        // must reach column 70 of the next level, and column 1 must rise.
        int currentClanCastleLevel = base.getMaxSlotInGroup(400000) + 1;
        
        return (currentClanCastleLevel >= requiredClanCastleLevel && oilPrice < nextLevelOilPrice);
    }
    
    /**
     * A static field, so every caller shares it, and each applyTimedReward call overwrites it with
     * its loot value.
     */
    public static int offset = 0;

    /**
     * Adds a reward: base gold and elixir plus loot from calculateLoot, and a trophy change
     * clamped at 0. It then updates the league, the highest trophy count and the user's seen time.
     */
    public void applyTimedReward(GameSession session, long[] args) {
        // 讀取指令參數
        int baseGold = (int)args[0];
        int baseElixir = (int)args[1];
        int baseXp = (int)args[2];
        int minutes = (int)args[3];
        
        ResourceEntity resources = session.getResources(false);
        UserInfoEntity user = session.getUserInfo(false);
        VillageState villageState = session.getVillageState(false);
        
        // 計算獎勵參數
        user.updateLeague();
        // The league is updated before the loot is calculated, so the loot uses the league from
        // before this trophy change.
        offset = BattleLogEntity.calculateLoot(minutes, user.league);
        
        // 應用基礎獎勵
        int totalGold = baseGold + offset;
        // The same loot value is added to both gold and elixir.
        int totalElixir = baseElixir + offset;
        
        // 增加會話點數
        if(user.trophies + baseXp >= 0) {
            user.trophies = baseXp + user.trophies;
        } else {
            user.trophies = 0;
        }
        
        // Called again so the league matches the new trophy count.
        user.updateLeague();
        
        // 更新最高點數
        if(villageState.goblinLevel < user.trophies) {
            villageState.goblinLevel = user.trophies;
        }
        
        // 更新資源
        resources.setGold(totalGold + resources.getGold());
        resources.setElixir(resources.getElixir() + totalElixir);
        
        // 標記資料已更新
        user.lastSeen = Clock.now();
        user.flagged = false;
    }
}
