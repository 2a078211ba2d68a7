/*
 * Saves and restores the game in two MIDP record stores, each holding one record of
 * DataOutputStream bytes. save builds the LY2_GAME bytes from the map, the player, the bag,
 * storage and equipment, then the LY2_MESSAGE bytes from the quests, progress counters, actor
 * states and per-map data. load(name, n) reads either store back, field by field, in exactly the
 * order save wrote it. Int arrays go without their lengths, so loading relies on every array, and
 * Quest.all, having the same size as when saved. The read player and pose are left in the static
 * fields for the caller.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

// Bản lưu trong RecordStore: "LY2_GAME" holds the map, the player (stats, pose, place, money),
// the bag, storage and equipment; "LY2_MESSAGE" the quests, the story and script progress, the
// actors' saved states and the bought and explored maps. Each store has one record.
public final class SaveGame {
    // The player as saved, and his pose, for GameScreen.enterMapByMode to take over.
    public static Player player;

    /**
     * Read from the int written straight after the props array, which save takes from props[37].
     */
    public static int pose;

    /**
     * Only the LY2_GAME store is checked; listRecordStores gives null when the suite owns no
     * stores, and the loop condition covers that.
     */
    public static final boolean exists() {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals("LY2_GAME")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each store is deleted in its own try, so a missing LY2_GAME, which throws, still lets
     * LY2_MESSAGE be deleted.
     */
    public static final void delete() {
        try {
            RecordStore.deleteRecordStore("LY2_GAME");
        } catch (Exception e) {
        }
        try {
            RecordStore.deleteRecordStore("LY2_MESSAGE");
        } catch (Exception e) {
        }
    }

    public static final void save() {
        try {
            // Both calls run before any bytes are built and ahead of the loop below that writes
            // GameScreen.savedStates.
            GameScreen.saveActorStates();
            GameScreen.collectActorStates(GameScreen.currentMap);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Player p = GameScreen.player;
            out.writeInt(GameScreen.currentMap);
            writeInts(out, p.stats);
            writeInts(out, p.baseStats);
            writeInts(out, p.props);
            // An extra copy of props[37] that load reads into pose rather than into props, so
            // these two writes must keep this order.
            out.writeInt(p.props[37]);
            out.writeInt(p.posX);
            out.writeInt(p.posY);
            out.writeInt(p.facing);
            out.writeInt(p.money);
            writeItems(out, Inventory.inventory);
            writeItems(out, Inventory.warehouse);
            // One boolean per slot says whether an item follows, so load can rebuild empty slots
            // as null.
            for (int i = 0; i < Inventory.equipment.length; i++) {
                out.writeBoolean(Inventory.equipment[i] != null);
                if (Inventory.equipment[i] != null) {
                    writeItem(out, Inventory.equipment[i]);
                }
            }
            write("LY2_GAME", bytes.toByteArray());

            bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);
            // Only the states are written, one int per quest in Quest.all order, with no count in
            // front.
            for (int i = 0; i < Quest.all.length; i++) {
                out.writeInt(Quest.all[i].state);
            }
            writeInts(out, ScriptManager.questProgress);
            writeInts(out, Progress.chapters);
            writeInts(out, Progress.marks);
            writeInts(out, GameData.optionResults);
            out.writeBoolean(Player.shopOpen);
            out.writeInt(Texts.tutorialStep);
            out.writeInt(Gate.progress);
            // The entry count comes first, then each key as UTF, its array length and its shorts;
            // a key "ab" with three values takes 2+2+4+6 = 14 bytes.
            out.writeInt(GameScreen.savedStates.size());
            for (Enumeration e = GameScreen.savedStates.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                short[] values = (short[]) GameScreen.savedStates.get(key);
                out.writeUTF(key);
                out.writeInt(values.length);
                for (int i = 0; i < values.length; i++) {
                    out.writeShort(values[i]);
                }
            }
            for (int m = 0; m < Store.mapsBought.length; m++) {
                out.writeBoolean(Store.mapsBought[m]);
                int[] cells = LevelMap.levelCells[m];
                // -1 marks a map with no cells so that load restores null; an empty array writes 0
                // and comes back as an empty array.
                out.writeInt(cells == null ? -1 : cells.length);
                for (int i = 0; cells != null && i < cells.length; i++) {
                    out.writeInt(cells[i]);
                }
            }
            write("LY2_MESSAGE", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads record n of the store named; false when there is none.
    public static final boolean load(String name, int n) {
        try {
            // The store is opened without creating it, so a missing store throws and load returns
            // false. It is closed at once because the whole record is already in memory.
            RecordStore rs = RecordStore.openRecordStore(name, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(n)));
            rs.closeRecordStore();
            if (name.equals("LY2_GAME")) {
                GameScreen.currentMap = in.readInt();
                // A fresh Player is filled and kept in the static field; GameScreen.player is not
                // touched here.
                player = new Player();
                readInts(in, player.stats);
                readInts(in, player.baseStats);
                readInts(in, player.props);
                pose = in.readInt();
                player.posX = in.readInt();
                player.posY = in.readInt();
                player.facing = in.readInt();
                player.money = in.readInt();
                readItems(in, Inventory.inventory);
                readItems(in, Inventory.warehouse);
                for (int i = 0; i < Inventory.equipment.length; i++) {
                    Inventory.equipment[i] = in.readBoolean() ? readItem(in) : null;
                }
            } else {
                for (int i = 0; i < Quest.all.length; i++) {
                    Quest.all[i].state = in.readInt();
                }
                readInts(in, ScriptManager.questProgress);
                readInts(in, Progress.chapters);
                readInts(in, Progress.marks);
                readInts(in, GameData.optionResults);
                Player.shopOpen = in.readBoolean();
                Texts.tutorialStep = in.readInt();
                Gate.progress = in.readInt();
                // Cleared first, so after loading only the saved keys remain.
                GameScreen.savedStates.clear();
                for (int k = in.readInt(); k > 0; k--) {
                    String key = in.readUTF();
                    short[] values = new short[in.readInt()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = in.readShort();
                    }
                    GameScreen.savedStates.put(key, values);
                }
                for (int m = 0; m < Store.mapsBought.length; m++) {
                    Store.mapsBought[m] = in.readBoolean();
                    int length = in.readInt();
                    // A saved length of -1 gives null and skips the loop, since i < -1 never
                    // holds.
                    LevelMap.levelCells[m] = length < 0 ? null : new int[length];
                    for (int i = 0; i < length; i++) {
                        LevelMap.levelCells[m][i] = in.readInt();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void write(String name, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        // In MIDP a new store's first addRecord gets id 1, and every later save overwrites that id
        // in place.
        if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, data.length);
        } else {
            rs.setRecord(1, data, 0, data.length);
        }
        rs.closeRecordStore();
    }

    private static void writeInts(DataOutputStream out, int[] values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static void readInts(DataInputStream in, int[] values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
    }

    private static void writeItems(DataOutputStream out, java.util.Vector items) throws Exception {
        out.writeInt(items.size());
        for (int i = 0; i < items.size(); i++) {
            writeItem(out, (Item) items.elementAt(i));
        }
    }

    /**
     * The vector is emptied first, so loading replaces the bag or storage instead of adding to it.
     */
    private static void readItems(DataInputStream in, java.util.Vector items) throws Exception {
        items.removeAllElements();
        for (int k = in.readInt(); k > 0; k--) {
            items.addElement(readItem(in));
        }
    }

    private static void writeItem(DataOutputStream out, Item item) throws Exception {
        out.writeInt(item.kind);
        out.writeInt(item.itemId);
        out.writeInt(item.count);
        out.writeBoolean(item.equipped);
        out.writeInt(item.exp);
        out.writeInt(item.level);
        out.writeInt(item.sockets);
        // The stats go last without a length, and readItem fills item.stats at whatever size
        // Item.create gave it.
        writeInts(out, item.stats);
    }

    private static Item readItem(DataInputStream in) throws Exception {
        // Java evaluates the two readInt arguments left to right, so kind is read before itemId,
        // matching writeItem's order.
        Item item = Item.create(in.readInt(), in.readInt());
        item.count = in.readInt();
        item.equipped = in.readBoolean();
        item.exp = in.readInt();
        item.level = in.readInt();
        item.sockets = in.readInt();
        readInts(in, item.stats);
        return item;
    }
}
