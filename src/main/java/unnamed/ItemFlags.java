package unnamed;

// Cờ trang bị: an empty slot 0 or 1 equips the next item put in while its flag is set;
// Inventory.clearAll sets both again for a new game.
public final class ItemFlags {
    public static boolean pendingEquipSlot0 = true;

    public static boolean pendingEquipSlot1 = true;

    // Stacks of usable items in the bag.
    public static int usableItemStacks;
}
