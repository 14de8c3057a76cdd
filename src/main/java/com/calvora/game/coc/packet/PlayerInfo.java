/*
 * Records a battle as a tick-stamped list of packets, saves or loads that list through one two-way
 * serializer routine, and replays it against the village scene. A single mode value drives
 * everything: 0 idle, 1 recording, 2 prepared, 3 playing back, 4 playback finished. The record
 * methods only append in mode 1, and playActions only acts in mode 3. Recording runs
 * startRecording, then record calls as ticks pass, then stopRecording; playback runs a load,
 * setPrepared, startPlayback, then repeated playActions calls until finishPlayback. Both start
 * paths run init, and during playback the checksum methods compare live stream values with the
 * recorded ones and log mismatches.
 */
package com.calvora.game.coc.packet;

import com.calvora.gesture.Device;
import com.calvora.core.util.ValueStream;
import com.calvora.game.coc.CoinSpawner;
import com.calvora.game.coc.GameCallback;
import com.calvora.game.coc.ShakeEffect;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.combat.ai.CombatUnit;
import com.calvora.game.coc.weapon.BaseWeapon;
import com.calvora.game.coc.weapon.WeaponManager;
import com.calvora.gl.Serializer;

import java.util.ArrayList;

public class PlayerInfo
{
    /**
     * Packets in the order they were recorded or loaded. Playback walks them by index and stops at
     * the first packet whose tick is still ahead, so sequences are expected never to decrease.
     */
    public ArrayList<Packet> actions = new ArrayList<Packet>();
    public ArrayList<Packet> pendingActions = new ArrayList<Packet>();
    /**
     * Per-unit-id deployment tallies, built up while type-6 packets outside group 3007 are played
     * back; init empties it.
     */
    public ArrayList<UnitCount> unitCounts = new ArrayList<UnitCount>();
    public String clanName;
    /**
     * Receives pointer packets (type 3) and a start call for each deployed unit during playback.
     * It is not null-checked, so it must be set before mode 3 plays those packets.
     */
    public GameCallback battleView;
    /**
     * Optional: null only skips the start notification.
     */
    public PlaybackListener listener;
    /** Scene updates per tick while playing back: 1, 2 or 4. */
    public int speedMultiplier;
    /** Holds the battle (tutorial hints, the replay pause button): the scene does not update. */
    public boolean paused;
    public int mapTheme;
    public int mapType;
    public String playerName;
    public String opponentClanName;
    public String opponentName;
    private int formatMarker;
    private int spareCounter;
    /**
     * Tick of the first attack-start action, or 1 when there is none; set by computeStartTime and
     * zeroed by init.
     */
    private int startTime;
    private int maxTime;
    private boolean lowDefenseFlag;
    private boolean battleEnded;
    /**
     * Tick of the battle-end action met during playback.
     */
    private short actionTime;
    /**
     * Both error counts are capped at 5, so only the first five mismatches of each kind are
     * printed.
     */
    private int attackChecksumErrors;
    private int checksumErrors;
    /**
     * startRecording, startPlayback, stopRecording and finishPlayback each check the one state
     * they leave from and do nothing otherwise; for example, startPlayback while idle is a no-op.
     */
    private int mode;
    /**
     * Index in actions of the next packet playback has not consumed; findChecksumAction also
     * searches from here.
     */
    private int playbackIndex;
    private Serializer serializer;
    private ValueStream attackStream;
    private ValueStream checksumStream;
    /**
     * Set only by playActions.
     */
    private VillageScene gameState;
    public static String sharedLabel;
    /** The id of the opponent whose details the server sent last. */
    public static String currentPlayerId;
    
    public PlayerInfo() {
        serializer = new Serializer();
        attackStream = new ValueStream();
        checksumStream = new ValueStream();
    }
    
    public void setIdle() {
        mode = 0;
    }
    
    public void clearAttackStream() {
        attackStream.clear();
    }
    
    public void clearChecksumStream() {
        checksumStream.clear();
    }
    
    /**
     * Scans forward for the first action packet (type 5) whose action is 1, the attack start, and
     * takes its tick. With no such packet the start stays at 1.
     */
    public void computeStartTime() {
        startTime = 1;
        for (int i = 0; i < actions.size(); ++i) {
            Packet action = actions.get(i);
            if (action.getType() == 5 && ((ActionPacket)action).getAction() == 1) {
                startTime = action.sequence;
                break;
            }
        }
    }
    
    /**
     * Walks backward from the last packet, keeping the largest sequence seen. It stops at the
     * first packet whose sequence is exactly one above that maximum.
     */
    public void computeMaxTime() {
        // For sequences 3, 9, 7 read from the end: 7 sets the maximum, 9 raises it to 9, and 3
        // leaves it at 9.
        maxTime = 0;
        for (int i = actions.size() - 1; i >= 0; --i) {
            Packet action = actions.get(i);
            if (maxTime < action.sequence) {
                maxTime = action.sequence;
            }
            else {
                if (maxTime == action.sequence - 1) {
                    break;
                }
                continue;
            }
        }
    }
    
    /** Finds where the recorded attack starts and ends, for the fast-forward and the time left. */
    public void rewind() {
        computeStartTime();
        computeMaxTime();
    }

    public int getStartTime() {
        return startTime;
    }
    
    /**
     * Returns the first type-1 packet, or null when the list has none; startPlayback refuses to
     * start without one.
     */
    public ReplayHeader getHeader() {
        ReplayHeader header = null;
        for (Packet action : actions) {
            if (action.getType() == 1) {
                header = (ReplayHeader)action;
                break;
            }
        }
        return header;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public int getMode() {
        return mode;
    }
    
    /**
     * True for prepared, playing back and finished; false for idle and recording.
     */
    public boolean isActive() {
        return getMode() == 2 || getMode() == 3 || getMode() == 4;
    }

    public boolean isAttacking() { return isActive(); }
    
    /**
     * True while a recorded battle is played back.
     */
    public boolean isReplay() {
        return mode == 3;
    }

    public void setPrepared() {
        mode = 2;
    }

    /**
     * Appends only while recording. The tick is cast to short, so ticks past 32767 wrap to
     * negative sequences.
     */
    public void recordAction(int action) {
        if (mode == 1) {
            actions.add(new ActionPacket((short)VillageScene.getTick(), action));
        }
    }

    /** Callers record the actions (1 attack starts, 2 battle ends, 3 hero arrives) as modes. */
    public void setMode(int action) { recordAction(action); }

    public void recordUnitMove(int unitId, int x, int y) {
        if (mode == 1) {
            actions.add(new IndexPacket((short)VillageScene.getTick(), unitId, x, y));
        }
    }

    /**
     * The stream value is read on every call, whatever the mode. Recording stores it as an amount
     * packet; playback compares it with the amount packet recorded at the same tick and does
     * nothing when none is found.
     */
    public void recordChecksum() {
        int checksum = checksumStream.get();
        if (mode == 1) {
            actions.add(new AmountPacket((short)VillageScene.getTick(), checksum));
        }
        else if (mode == 3) {
            AmountPacket action = findChecksumAction();
            if (action != null) {
                if (checksum != action.amount && checksumErrors < 5) {
                    ++checksumErrors;
                    System.out.println("recordChecksum: Checksum is different! BaseGameTime: " + VillageScene.getTick());
                }
            }
        }
    }

    /**
     * Feeds the attack stream in every mode except idle, so recording and playback add the same
     * fields in the same order for recordAttackChecksum to compare. It reads gameState, so
     * playActions must have run before an attack is recorded.
     */
    public void recordAttack(int unitId, int buildingId, double x, double z, double y, int series) {
        if (mode != 0) {
            attackStream.writeInt(unitId);
            attackStream.writeInt(buildingId);
            attackStream.add(x);
            attackStream.add(z);
            attackStream.add(y);
            attackStream.writeInt(series);
            if (gameState.isLocked()) {
                applyAttack(unitId, buildingId, x, z, y, series, 0, true);
            }
        }
    }

    /**
     * Playback reads the three values back as slot, level and flag: slot is the building that
     * takes the hit, level is the attacking building's id or a negative code, and flag decides the
     * active argument of the attack.
     */
    public void recordDeployment(short unitId, short series, byte buildingId) {
        if (mode == 1) {
            actions.add(new ShortBytePacket((short)VillageScene.getTick(), unitId, series, buildingId));
        }
    }

    /**
     * Same record-or-compare scheme as recordChecksum, but over the attack stream and with its own
     * error count. Both look up the first amount packet at the current tick.
     */
    public void recordAttackChecksum() {
        int checksum = attackStream.get();
        if (mode == 1) {
            actions.add(new AmountPacket((short)VillageScene.getTick(), checksum));
        }
        else if (mode == 3) {
            AmountPacket action = findChecksumAction();
            if (action != null) {
                if (checksum != action.amount && attackChecksumErrors < 5) {
                    ++attackChecksumErrors;
                    System.out.println("recordChecksum: Checksum is different! BaseGameTime: " + VillageScene.getTick());
                }
            }
        }
    }

    /**
     * Appends a type-6 packet, which playback turns into a new combat unit placed at the packet's
     * x and y.
     */
    public void recordBuilding(int footPrintX, short footPrintY, short TEMP) {
        if (mode == 1) {
            actions.add(new UnitPointPacket((short)VillageScene.getTick(), footPrintX, footPrintY, TEMP));
        }
    }

    /**
     * Playback passes these coordinates to the selected troop's onPointerMove and drops them when
     * no troop is selected.
     */
    public void recordScroll(short viewX, short viewY) {
        if (mode == 1) {
            actions.add(new ShortPointPacket((short)VillageScene.getTick(), viewX, viewY));
        }
    }

    /**
     * Playback uses this one value both as the active weapon id and as that weapon's level.
     */
    public void recordUpgrade(int upgradeLevel) {
        if (mode == 1) {
            actions.add(new UpgradeAction((short)VillageScene.getTick(), upgradeLevel));
        }
    }

    public void selectCard(int weapon) { recordUpgrade(weapon); }
    
    /**
     * Works only from idle. The arguments are stored in the header by position: startTime becomes
     * mapLevel, elapsedTime mapSize, player mapType, gainLoss mapTheme and recordingDate
     * opponentClanName.
     */
    public void startRecording(
            String mapName,
            int startTime,
            int elapsedTime,
            int player,
            String playerName,
            String clanName,
            int gainLoss,
            String recordingDate,
            String opponentName) {
        if (mode == 0) {
            actions.clear();
            // init runs before the header is built, so the header's tick is read after the reset.
            init();
            mode = 1;
            actions.add(new ReplayHeader(
                    (short)VillageScene.getTick(),
                    mapName,
                    startTime,
                    elapsedTime,
                    player,
                    playerName,
                    clanName,
                    gainLoss,
                    recordingDate,
                    opponentName));
        }
    }

    /**
     * Works only from prepared. The clearing and init run even when there is no header, but the
     * mode then stays prepared and playActions does nothing.
     */
    public void startPlayback() {
        if (mode == 2) {
            pendingActions.clear();
            init();
            if (getHeader() != null) {
                mode = 3;
            }
        }
    }

    public void stopRecording() {
        if (mode == 1) {
            mode = 0;
        }
    }

    public void finishPlayback() {
        if (mode == 3) {
            mode = 4;
        }
    }

    /**
     * With saving false this loads into actions and replaces its contents.
     */
    public String saveActions(boolean saving, String filename) {
        return transferActions(saving, filename, actions);
    }
    
    /**
     * Serves both directions: each field is passed to a serializer transfer call and the return is
     * stored back, so one sequence of calls defines the file layout for saving and for loading.
     * Returns the serializer's result, or null on a marker mismatch or any exception.
     */
    public String transferActions(boolean saving, String filename, ArrayList<Packet> actionList) {
        String result = null;
        try {
            serializer.open(saving, filename);
            
            if (!saving) {
                actionList.clear();
            }
            
            // replay format marker
            formatMarker = serializer.transferInt(8707);
            // A mismatched marker aborts the transfer unless debugMode is set. When loading,
            // the list has already been cleared by this point.
            if (formatMarker != 8707 && !VillageScene.debugMode) {
                return null;
            }
            
            byte b = 0;
            Packet pkt = null;
            // Saving walks the list; loading has no count and loops until the serializer reports
            // no more data.
            for (int i = 0; i < actionList.size() || !saving; i++) {
                if (saving) {
                    pkt = actionList.get(i);
                    b = pkt.getType();
                    b = serializer.transferByte(b);
                }
                else {
                    try {
                        // A failed type read becomes 0, which matches no case below.
                        b = serializer.transferByte((byte)0);
                    }
                    catch (Exception e) {
                        b = 0;
                    }
                    if (!serializer.hasNext()) {
                        break;
                    }
                }
                ReplayHeader header;
                switch(b) {
                case 1:
                    if (saving) {
                        header = (ReplayHeader)pkt;
                    }
                    else {
                        header = new ReplayHeader();
                        actionList.add(header);
                    }
                    header.sequence = serializer.transferShort(header.sequence);
                    header.mapLevel = serializer.transferInt(header.mapLevel);
                    header.mapName = serializer.transferString(header.mapName);
                    header.mapSize = serializer.transferInt(header.mapSize);
                    header.mapType = serializer.transferInt(header.mapType);
                    header.playerName = serializer.transferString(header.playerName);
                    header.clanName = serializer.transferString(header.clanName);
                    header.mapTheme = serializer.transferInt(header.mapTheme);
                    header.opponentClanName = serializer.transferString(header.opponentClanName);
                    header.opponentName = serializer.transferString(header.opponentName);
                    // Header values are also copied to the public fields on both save and load, so
                    // the last header transferred decides them.
                    mapType = header.mapType;
                    playerName = header.playerName;
                    clanName = header.clanName;
                    mapTheme = header.mapTheme;
                    opponentClanName = header.opponentClanName;
                    opponentName = header.opponentName;
                    break;
                case 8:
                	PositionPacket position;
                	if (saving) {
                		position = (PositionPacket)pkt;
                	}
                	else {
                		position = new PositionPacket();
                		actionList.add(position);
                	}
                	position.sequence = serializer.transferShort(position.sequence);
                	position.level = serializer.transferInt(position.level);
                	position.unitId = serializer.transferInt(position.unitId);
                	position.x = serializer.transferFloat(position.x);
                	position.y = serializer.transferFloat(position.y);
                	position.z = serializer.transferFloat(position.z);
                	position.count = serializer.transferInt(position.count);
                	position.damage = serializer.transferInt(position.damage);
                	break;
                case 3:
                    IndexPacket index;
                    if (saving) {
                        index = (IndexPacket)pkt;
                    }
                    else {
                        index = new IndexPacket();
                        actionList.add(index);
                    }
                    index.sequence = serializer.transferShort(index.sequence);
                    index.index = serializer.transferInt(index.index);
                    index.row = serializer.transferInt(index.row);
                    index.column = serializer.transferInt(index.column);
                    break;
                case 2:
                    ShortPointPacket shortPoint;
                    if (saving) {
                        shortPoint = (ShortPointPacket)pkt;
                    }
                    else {
                        shortPoint = new ShortPointPacket();
                        actionList.add(shortPoint);
                    }
                    shortPoint.sequence = serializer.transferShort(shortPoint.sequence);
                    shortPoint.x = serializer.transferShort(shortPoint.x);
                    shortPoint.y = serializer.transferShort(shortPoint.y);
                    break;
                case 9:
                    ShortBytePacket shortByte;
                    if (saving) {
                        shortByte = (ShortBytePacket)pkt;
                    }
                    else {
                        shortByte = new ShortBytePacket();
                        actionList.add(shortByte);
                    }
                    shortByte.sequence = serializer.transferShort(shortByte.sequence);
                    shortByte.slot = serializer.transferShort(shortByte.slot);
                    shortByte.level = serializer.transferShort(shortByte.level);
                    shortByte.flag = serializer.transferByte(shortByte.flag);
                    break;
                case 6: // X , Y    
                    UnitPointPacket unitPoint;
                    if (saving) {
                        unitPoint = (UnitPointPacket)pkt;
                    }
                    else {
                        unitPoint = new UnitPointPacket();
                        actionList.add(unitPoint);
                    }
                    unitPoint.sequence = serializer.transferShort(unitPoint.sequence);
                    unitPoint.unitId = serializer.transferInt(unitPoint.unitId);
                    unitPoint.x = serializer.transferShort(unitPoint.x);
                    unitPoint.y = serializer.transferShort(unitPoint.y);
                    break;
                case 5:
                    ActionPacket action;
                    if (saving) {
                        action = (ActionPacket)pkt;
                    }
                    else {
                        action = new ActionPacket();
                        actionList.add(action);
                    }
                    action.sequence = serializer.transferShort(action.sequence);
                    action.action = serializer.transferInt(action.action);
                    break;
                case 4:
                    AmountPacket amount;
                    if (saving) {
                        amount = (AmountPacket)pkt;
                    }
                    else {
                        amount = new AmountPacket();
                        actionList.add(amount);
                    }
                    amount.sequence = serializer.transferShort(amount.sequence);
                    amount.amount = serializer.transferInt(amount.amount);
                    break;
                case 7:
                    UpgradeAction upgrade;
                    if (saving) {
                        upgrade = (UpgradeAction)pkt;
                    }
                    else {
                        upgrade = new UpgradeAction();
                        actionList.add(upgrade);
                    }
                    upgrade.sequence = serializer.transferShort(upgrade.sequence);
                    upgrade.unitId = serializer.transferInt(upgrade.unitId);
                    break;
                default:
                    // An unknown type adds nothing and reads no payload, so loading carries on
                    // with the next byte.
                    System.out.println("Error!");
                }
            }
            result = serializer.result();
        }
        catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Each call applies, in list order, every packet from playbackIndex whose tick has been
     * reached, then leaves playbackIndex at the first packet still ahead. Example: at tick 5 with
     * pending sequences 4, 5, 7 it applies the 4 and 5 packets and waits for tick 7. Types with no
     * case here (1, 4 and 8) are stepped over without effect.
     */
    public void playActions(VillageScene gameState) {
        this.gameState = gameState;
        switch (mode) {
        default:
            break;
        case 3:
            if (playbackIndex < actions.size()) {
                Packet action = actions.get(playbackIndex);
                while (true) {
                    if (action.sequence > VillageScene.getTick()) {
                        break;
                    }
                    switch(action.getType()) {
                    case 3:
                        IndexPacket index = (IndexPacket)action;
                        battleView.onPointer(index.index, index.row, index.column);
                        break;
                    case 5:
                        ActionPacket actionPkt = (ActionPacket)action;
                        switch(actionPkt.getAction()) {
                        // Action 2 ends the battle, and its tick is kept in actionTime.
                        case 2:
                            gameState.updateBuildings();
                            VillageScene.gameState.setState(4);
                            battleEnded = true;
                            actionTime = actionPkt.sequence;
                            break;
                        case 3:
                            gameState.buildingsLoaded = true;
                            break;
                        case 1:
                            // Action 1 starts the attack; the listener is told before the scene
                            // state changes.
                            if (listener != null) {
                                listener.onStart();
                            }
                            VillageScene.gameState.setState(3);
                        }
                        break;
                    case 6:
                        UnitPointPacket unitPkt = (UnitPointPacket)action;
                        // units of group 3007 become the selected troop
                        if (unitPkt.unitId / 10000 == 3007) {
                            // For example, 30070005 / 10000 = 3007. This unit is not tallied and
                            // battleView is not told about it.
                            CombatUnit unit =CombatUnit.createUnit(gameState, unitPkt.unitId, 0);
                            unit.setPosition(unitPkt.getX(), unitPkt.getY());
                            gameState.addPending(unit);
                            gameState.selectedTroop = unit;
                            BaseWeapon.setOwner(gameState.selectedTroop);
                            gameState.targetX = -1770.0f;
                            gameState.targetY = 5956.0f;
                            break;
                        }
                        CombatUnit unit = CombatUnit.createUnit(gameState, unitPkt.unitId, 0);
                        Device.getInstance().vibrate();
                        Device.getInstance().vibrate();
                        unit.setPosition(unitPkt.getX(), unitPkt.getY());
                        if (unit.getScreenKeyB() < gameState.targetHeight) {
                            // lowDefenseFlag is set only here and cleared only by init.
                            lowDefenseFlag = true;
                        }
                        gameState.addPending(unit);
                        battleView.onStart();
                        boolean found = false;
                        // Tally the deployment: increase the matching entry, or add a new one with
                        // count 1.
                        for (int j = 0; j < unitCounts.size(); ++j) {
                            UnitCount unitCount = unitCounts.get(j);
                            if (unitCount.unitId == unitPkt.unitId) {
                                ++unitCount.count;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            unitCounts.add(new UnitCount(unitPkt.unitId, 1));
                            break;
                        }
                        break;
                    case 7:
                        UpgradeAction upgradePkt = (UpgradeAction)action;
                        // Assumes a selected troop exists, placed by a group-3007 packet; while
                        // that troop is inactive the packet is ignored.
                        if (!gameState.selectedTroop.isActive()) break;
                        // The same id selects the weapon and sets its level, then the weapon ticks
                        // once and fires.
                        WeaponManager.getInstance().setActiveWeapon(upgradePkt.unitId);
                        WeaponManager.getInstance().getActiveWeapon().setLevel(upgradePkt.unitId);
                        WeaponManager.getInstance().getActiveWeapon().onTick();
                        WeaponManager.getInstance().fireActiveWeapon();
                        break;
                    case 2:
                        ShortPointPacket shortPointPkt = (ShortPointPacket)action;
                        if (gameState.selectedTroop == null) break;
                        gameState.selectedTroop.onPointerMove(shortPointPkt.x, shortPointPkt.y);
                        break;
                    case 9:
                        ShortBytePacket shortBytePkt = (ShortBytePacket)action;
                        // slot is the building that takes the hit; level is the attacker and is
                        // looked up even when it holds a negative code.
                        BattleUnit slot = gameState.buildingsById.get(shortBytePkt.slot);
                        BattleUnit level = gameState.buildingsById.get(shortBytePkt.level);
                        int damage;
                        int armor;
                        // Negative levels name sources without a building: -1 to -3 use weapons
                        // found by fixed id, and -4 to -6 use values from the selected troop. Any
                        // other level uses the attacking building's threat to slot and its armor.
                        if (shortBytePkt.level == -1) {
                            damage = WeaponManager.getInstance().findWeapon(40020000).getDamage(slot);
                            armor = WeaponManager.getInstance().findWeapon(40020000).getCooldown();
                        }
                        else if (shortBytePkt.level == -2) {
                            damage = WeaponManager.getInstance().findWeapon(40000000).getDamage(slot);
                            armor = WeaponManager.getInstance().findWeapon(40000000).getCooldown();
                        }
                        else if (shortBytePkt.level == -3) {
                            damage = WeaponManager.getInstance().findWeapon(40010000).getDamage(slot);
                            armor = WeaponManager.getInstance().findWeapon(40010000).getCooldown();
                        }
                        else if (shortBytePkt.level == -4) {
                            damage = gameState.selectedTroop.getHalfSize();
                            armor = gameState.selectedTroop.getAttackDelay();
                        }
                        else if (shortBytePkt.level == -5) {
                            damage = gameState.selectedTroop.getOneThirdSize();
                            armor = gameState.selectedTroop.getProjectileSpeed();
                        }
                        else if (shortBytePkt.level == -6) {
                            damage = gameState.selectedTroop.getDamageStep();
                            armor = gameState.selectedTroop.getMoveDelay();
                        }
                        else {
                            damage = level.getThreatTo(slot);
                            armor = level.getArmor();
                        }
                        // Flag 1 means active; any other value means inactive.
                        boolean active = shortBytePkt.flag == 1;
                        slot.attack(damage, armor, 0, active, shortBytePkt.level, true);
                        break;
                    }
                    ++playbackIndex;
                    if (playbackIndex >= actions.size()) break;
                    action = actions.get(playbackIndex);
                }
            }
            break;
        }
    }

    /**
     * Searches only the packets playActions has not yet consumed, from playbackIndex onward, and
     * stops at the first one still ahead. It returns the first amount packet of the current tick,
     * so it finds that packet only if called before playActions moves past it.
     */
    private AmountPacket findChecksumAction() {
        for (int i = playbackIndex; i < actions.size(); ++i) {
            Packet action = actions.get(i);
            if (action.sequence == VillageScene.getTick()) {
                if (action.getType() == 4) {
                    return (AmountPacket)action;
                }
            }
            else if (action.sequence > VillageScene.getTick()) {
                return null;
            }
        }
        return null;
    }

    private void applyAttack(int unitId, int armor, double affected, double series, double hitPoints, int buildingId, int oldId, boolean active) {
    }
    
    private void init() {
        // Resets the shared scene singletons and every per-battle counter and flag. The packet
        // list is left alone because playback is about to read it.
        Device.getInstance().reset();
        VillageScene.resetTick();
        ShakeEffect.getInstance().init();
        WeaponManager.getInstance().init();
        WeaponManager.getInstance().reset();
        BaseWeapon.setOwner(null);
        CoinSpawner.getInstance().init();
        playbackIndex = 0;
        spareCounter = 0;
        checksumErrors = 0;
        attackChecksumErrors = 0;
        startTime = 0;
        // Playback begins at normal speed and unpaused.
        speedMultiplier = 1;
        paused = false;
        battleEnded = false;
        lowDefenseFlag = false;
        VillageScene.instance.selectedTroop = null;
        unitCounts.clear();
    }
}
