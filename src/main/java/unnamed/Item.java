package unnamed;

// Một vật phẩm: gear from ItemTable.itemInfo (store 0) or a bag item from ItemTable.itemTypes
// (store 1). stats follow the player's: [0] HP, [1] max HP, [2] MP, [3] max MP, [4] attack,
// [5] defence.
public final class Item {
    public int itemId;

    public int count = 1;

    // The table it comes from: 0 gear, 1 bag.
    public int kind;

    public boolean equipped;

    public int[] stats = new int[14];

    public int exp;

    public int level = 1;

    // Socket slots 0 to 2 already holding a stone, as bits.
    public int sockets;

    public static final Item create(int store, int id) {
        Item item = new Item();
        item.itemId = id;
        item.kind = store;
        if (store == 0) {
            int[] row = ItemTable.itemInfo[id];
            item.stats[4] = row[4];
            item.stats[5] = row[5];
            item.stats[1] = row[6];
            item.stats[3] = row[7];
        } else {
            int[] row = ItemTable.itemTypes[id];
            item.stats[0] = row[2];
            item.stats[2] = row[4];
            item.stats[4] = row[5];
            item.stats[5] = row[6];
        }
        return item;
    }

    // n 0 is the table's name itself (callers compare it by identity); 1 adds the level of gear.
    public final String getName(int n) {
        String name = kind == 0 ? ItemTable.itemNames[itemId] : ItemTable.typeNames[itemId];
        if (n == 1 && kind == 0) {
            return name + " +" + level;
        }
        return name;
    }

    // A stone goes into free socket slot 0 to 2 of gear and adds its stats.
    public final boolean tryMerge(int slot, Item stone) {
        if (kind != 0 || stone.kind != 1 || slot < 0 || slot > 2 || (sockets & 1 << slot) != 0
                || !stone.getName(0).endsWith("Thạch")) {
            return false;
        }
        sockets |= 1 << slot;
        for (int k = 0; k < stats.length; k++) {
            stats[k] += stone.stats[k];
        }
        return true;
    }
}
