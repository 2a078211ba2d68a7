/*
 * Keeps the player's bag (inventory, stacked by item), the storage list (warehouse, one entry per
 * item) and five equipment slots, all as shared static state. It adds, removes, sells and uses
 * items, and moves gear between storage and slots while keeping statTotals equal to the summed
 * stats of equipped gear. The filter and search methods fill result vectors together with parallel
 * index arrays that point back into the source list. Callers use those indices with getItem,
 * equipItem, reduceItem and similar methods, so they must not change the source list in between.
 */
package unnamed;

import java.util.Vector;

/**
 * Quản lý kho đồ, trang bị, cửa hàng và tìm kiếm kho đồ.
 *
 */
public final class Inventory {
    // Danh sách hành trang - Danh sách đối tượng Item
    public static Vector inventory = new Vector(),
                         warehouse = new Vector();

    // Trang bị hiện tại
    public static Item[] equipment = {null, null, null, null, null };
    
    /**
     * Running sum of the stats of equipped items, one entry per stat (14). equipItem and
     * unequipItem adjust it incrementally; recalcStats rebuilds it from scratch.
     */
    public static int[]  statTotals  = new int[14];
    
    // Lọc kết quả của mục hiện tại
	public static Vector filteredItems = new Vector();
    /**
     * Position in the source list of each entry in filteredItems. It holds 100 entries; the storage
     * filters grow it when storage holds more.
     */
    public static int []   filteredIndices = new int  [100];
    public static int filteredCount   = 0;
	/**
	 * Item id of the last item taken out of slot 1 by unequipItem.
	 */
	public static int equippedWeaponId = 0;
    
    /**
     * When false, useItem ignores items whose name ends in "Ác Ma Vũ".
     */
    public static boolean autoEquipEnabled = true;
    
    // Kết quả tìm kiếm và chỉ mục
    public static Vector searchResults = new Vector();
    /**
     * Position in the bag of each entry in searchResults; it holds at most 100 entries.
     */
    public static int []   searchIndices = new int[100];
    public static int searchCount   = 0;
    
    
    /**
     Xóa kho hoặc kho
     @param store 0 là kho; 1 là kho
     @param idx Mã vật phẩm
     @param amount số lượng giảm
     **/
    public final static void removeItem(int store, int idx, int amount) {
        // The temporary item is used only as a key. For the bag, every stack whose name matches
        // has its count shifted by amount and is dropped once the count reaches zero or below.
        Item it = Item.create(store, idx);
        
		if (store == 0) warehouse.removeElement(it);

        if (store == 1) {
            for (int i = 0; i < inventory.size(); i++) {
                Item item = (Item) inventory.elementAt(i);
                if (item.getName(0) == it.getName(0)) {
                    item.count += amount;

                    if (item.count > 0) inventory.setElementAt(item, i);
                    else inventory.removeElementAt(i);
                }
            }
        }
    }

    /**
     Thêm vật phẩm vào kho hoặc túi
     @param store 0 là thêm vào kho, 1 là thêm vào túi
     @param idx Mã vật phẩm
     @param amount số đơn vị cộng
     **/
    public final static void addItem(int store, int idx, int amount) {
        // New entry of amount units. Storage (store 0) always appends a separate entry, while the bag
        // merges into an existing stack and returns early. Because of that early return, the
        // statistics step at the end runs only for storage additions and new bag stacks.
        Item it = Item.create(store, idx);
        it.count = amount;
        
        if (store == 0) warehouse.addElement(it);

        if (store == 1) {
            for (int i = 0; i < inventory.size(); i++) {
                Item item = (Item) inventory.elementAt(i);
                if (item.getName(0) == it.getName(0)) {
                    item.count += amount;
                    inventory.setElementAt(item, i);
                    return;
                }
            }
            inventory.addElement(it);
        }
		
		// Maps gear ids onto contiguous event numbers by skipping ids 14, 20, 24, 30, 34, 40, 44
		// and 50. So 11 to 13 give 0 to 2, 15 to 19 give 3 to 7, and so on up to 45 to 49 giving
		// 27 to 31; for example, id 25 gives 25 - 14 = 11. Other items of kind 0 in category 0 or
		// 1 are recorded by id.
		if (GameScreen.currentMap != 0) {
			if (it.itemId >= 11 && it.itemId <= 13) StatsReporter.recordEvent( it.itemId - 11 + 0);
			else if (it.itemId >= 15 && it.itemId <= 19) StatsReporter.recordEvent( it.itemId - 12 + 0);
			else if (it.itemId >= 21 && it.itemId <= 23) StatsReporter.recordEvent( it.itemId - 13 + 0);
			else if (it.itemId >= 25 && it.itemId <= 29) StatsReporter.recordEvent( it.itemId - 14 + 0);
			else if (it.itemId >= 31 && it.itemId <= 33) StatsReporter.recordEvent( it.itemId - 15 + 0);
			else if (it.itemId >= 35 && it.itemId <= 39) StatsReporter.recordEvent( it.itemId - 16 + 0);
			else if (it.itemId >= 41 && it.itemId <= 43) StatsReporter.recordEvent( it.itemId - 17 + 0);
			else if (it.itemId >= 45 && it.itemId <= 49) StatsReporter.recordEvent( it.itemId - 18 + 0);
			else if (it.kind == 0 && getItemCategory(it.itemId) <= 1) StatsReporter.recordItem( it.itemId);
		}
    }
    
    /**
     Xóa mục hiện có
     @param store 0 là kho; 1 là kho
     @param idx Vị trí vật phẩm trong kho hàng hoặc kho hàng
     @param count Số lượng giảm của vật phẩm
     **/
    public final static void reduceItem(int store, int idx, int count) {
        // A storage entry is removed whole, whatever count is passed. A bag stack loses count
        // units and is removed once it reaches zero or below.
        if (store == 0) {
            warehouse.removeElementAt(idx);
            return;
        }
        Item item = getItem(store, idx);
        int c = (item.count -= count);
        if (c > 0) {
            inventory.setElementAt(item, idx);
        }
        else {
            inventory.removeElementAt(idx);
        }
    }
    
    /**
     bán sản phẩm
     @param store 0 là kho; 1 là kho
     @param idx vị trí của vật phẩm trong kho hàng hoặc kho hàng
     @param amount số lượng bán
     **/
    public final static int sellItem(int store, int idx, int amount) {
		// Returns the sale money. A storage item is priced from ItemTable.itemInfo and removed
		// whole. A bag stack is priced from ItemTable.itemTypes times amount, and the stack is
		// removed when its count reaches zero.
		int price = 0;
        if (store == 0) {
            Item item = (Item) warehouse.elementAt(idx);
            price = ItemTable.itemInfo[item.itemId][1];
            warehouse.removeElementAt(idx);
        }
        else {
            Item item = (Item) inventory.elementAt(idx);
            int c = (item.count -= amount);
            if (c == 0) {
                inventory.removeElementAt(idx);
            }
            else {
                inventory.setElementAt(item, idx);
            }
			price = (ItemTable.itemTypes[item.itemId][1] * amount);
        }
        // The payout is a fifth of the table value, rounded down by integer division; for example,
        // a table value of 120 with amount = 2 gives 240 / 5 = 48.
        return price / 5;
    }
    
    /**
     Nhận Vật phẩm
     @param store Kho 0; 1 Kho hàng
     @param idx vị trí của vật phẩm trong kho hàng hoặc kho hàng
     **/
    public final static Item getItem(int store, int idx) {
        Item item;
        // Any store other than 0 selects the bag.
        if (store == 0) item = (Item) warehouse.elementAt(idx);
        else        item = (Item) inventory.elementAt(idx);
        return item;
    }

    /**
     Tính toán thuộc tính hiện tại
     **/
    public final static void recalcStats() {
        // Rebuilds statTotals from zero so that it does not depend on earlier incremental updates.
        for (int k = 0; k < statTotals.length; k++) statTotals[k] = 0;
        for (int j = 0; j < equipment.length; j++) {
		    // An item in slot 2 always counts as equipped, whatever its flag was.
		    if (j == 2 && equipment[j] != null)
                equipment[j].equipped = true;

            if (equipment[j] != null && equipment[j].equipped) {
                System.out.println("Trang bị:" + equipment[j].getName(1));
                for (int k = 0; k < equipment[j].stats.length; k++) {
                    statTotals[k] += equipment[j].stats[k];
                }
            }
        }
    }
	
    /**
     Lấy mục loại
     @param id Chỉ mục vật phẩm
     **/
    public final static int getItemCategory(int id) {
		// Ids 4 to 7 are always category 1. For other ids, column 3 of itemInfo is remapped: 0 and
		// 1 stay, 2 becomes 3, 3 becomes 4 and any other value becomes 2. Categories 0, 1 and 2
		// match equipment slots 0, 1 and 2 in equipItem.
		if (id > 3 && id < 8) return 1;
        
        switch (ItemTable.itemInfo[id][3]) {
			case 0:	return 0;
			case 1: return 1;
			case 2:	return 3;
			case 3:	return 4;
        	default: return 2;
		}
    }
    
    /**
     Lọc vật phẩm theo loại từ kho hàng
     @param category lọc các tiêu chí
     **/
    public final static int filterByCategory(int category) {
        // Category 5 acts as "all", so every storage entry matches.
        filteredItems.removeAllElements();
        filteredCount   = 0;
        if (filteredIndices.length < warehouse.size()) filteredIndices = new int[warehouse.size()];
        
        for (int i = 0; i < warehouse.size(); i++) {
            Item item = (Item) warehouse.elementAt(i);
            
            if (getItemCategory(item.itemId) == category || category == 5) {
                filteredItems.addElement(item);
                filteredIndices[filteredCount++] = i;
            }
        }
        return filteredCount;
    }
    
    /**
     Lọc tất cả các mục dưới category từ kho hàng
     @param category lọc các tiêu chí
     **/
    public final static int filterByMaxCategory(int category) {
        // Keeps storage entries whose category is at most the given one, so category 1 collects the
        // items for both slot 0 and slot 1.
        filteredItems.removeAllElements();
        filteredCount   = 0;
        if (filteredIndices.length < warehouse.size()) filteredIndices = new int[warehouse.size()];
        
        for (int i = 0; i < warehouse.size(); i++) {
            Item item = (Item) warehouse.elementAt(i);
            
            if (getItemCategory(item.itemId) <= category) {
                filteredItems.addElement(item);
                filteredIndices[filteredCount++] = i;
            }
        }
        return filteredCount;
    }
    
    /**
     Thiết bị
     **/
    public final static boolean equipItem(int idx) {
        // idx is a storage index. Items of category 3 or 4 match no branch, so nothing moves, but
        // the method still returns true.
        Item item = getItem(0, idx);
        
        if (getItemCategory(item.itemId) == 2) {
            if (equipment[2] != null) {
				for (int x = 0; x < statTotals.length; x++)
				    statTotals[x] -= equipment[2].stats[x];
                
				equipment[2].equipped = false;
                
                // The old item is appended at the end of storage before removeElementAt(idx) runs.
                // That leaves idx pointing at the new item, provided idx was within the list.
                warehouse.addElement(equipment[2]);
                equipment[2] = null;
            }
            
            item.equipped = true;
            equipment[2]  = item;
            warehouse.removeElementAt(idx);
            for (int x = 0; x < statTotals.length; x++) statTotals[x] += item.stats[x];
            GameScreen.player.applyStatBonuses();
        }
		else if (getItemCategory(item.itemId) == 1) {
            // In slots 1 and 0, the new item takes over the equipped state of the item it
            // replaces. Stats are added only if that state is equipped, so an unequipped slot
            // swaps items without changing statTotals.
            if (equipment[1] != null) {
                if (equipment[1].equipped) {
                    item.equipped = true;
                    for (int x = 0; x < statTotals.length; x++)
                        statTotals[x] -= equipment[1].stats[x];
                    GameScreen.player.applyStatBonuses();
                }
                equipment[1].equipped = false;
                warehouse.addElement(equipment[1]);
                equipment[1] = null;
            }
            else if (ItemFlags.pendingEquipSlot1) {
                item.equipped = true;
                ItemFlags.pendingEquipSlot1 = false;
            }
            
            equipment[1] = item;
            warehouse.removeElementAt(idx);

            if (equipment[1].equipped) {
                for (int x = 0; x < statTotals.length; x++)
                    statTotals[x] += item.stats[x];
                GameScreen.player.applyStatBonuses();
            }
            
            
            
        }
        else if (getItemCategory(item.itemId) == 0) {
            if (equipment[0] != null) {
                if (equipment[0].equipped) {
                    item.equipped = true;
                    for (int x = 0; x < statTotals.length; x++) statTotals[x] -= equipment[0].stats[x];
                    GameScreen.player.applyStatBonuses();
                }
                equipment[0].equipped = false;
                warehouse.addElement(equipment[0]);
                equipment[0] = null;
            }
            else if (ItemFlags.pendingEquipSlot0) {
                item.equipped = true;
				ItemFlags.pendingEquipSlot0 = false;
            }
            equipment[0] = item;
            warehouse.removeElementAt(idx);
            
			if (equipment[0].equipped) {
                for (int x = 0; x < statTotals.length; x++)
                    statTotals[x] += item.stats[x];
                GameScreen.player.applyStatBonuses();
            }
        }
        
        // Records the id whenever the slot 0 or slot 1 item now in place is equipped.
        if (getItemCategory(item.itemId) <= 1 && equipment[getItemCategory(item.itemId)].equipped) {
            GameSettings.lastEquippedId = item.itemId;
        }
        
        // Every path reaches this line, so callers always get true.
        return true;
    }
    
    /**
     Xóa trang bị
     **/
    public final static int unequipItem(int idx) {
		// The slot must be occupied, because item.stats and item.itemId are read without a null
		// check.
		Item item = equipment[idx];
		if (idx == 1) equippedWeaponId = item.itemId;		// Lưu ID vũ khí hiện tại
        
        if (item.equipped) {
            for (int x = 0; x < statTotals.length; x++)
                statTotals[x] -= item.stats[x];
        }
        
        warehouse.addElement(item);
        equipment[idx] = null;
        // The item was appended to storage, so this is its new storage index.
        return warehouse.size() - 1;
    }

    /**
     Nhận loại vật phẩm 1-trang bị;2-vật phẩm;0-vật khác
     **/
    public final static int getItemKind(int index) {
        // Takes an item id, not a bag position. Ids 11 to 50 are gear (1); items with itemTypes
        // column 3 equal to 1, or a name ending in "Thạch", are kind 2; everything else is 0.
        Item v = Item.create(1, index);

		String name = v.getName(0);
        if (v.itemId >= 11 && v.itemId <= 50)
            return 1;
        if (ItemTable.itemTypes[v.itemId][3] == 1 || name.endsWith("Thạch"))
            return 2;
        
        return 0;
    }
    
    /**
     Lọc ra các mặt hàng của một loại nhất định
     @param kind loại vật phẩm
     **/
    public final static int filterInventoryByKind(int kind) {
        filteredItems.removeAllElements();
        filteredCount   = 0;
        
        // Lọc giản dị
        for (int i = 0; i < inventory.size(); i++) {
            Item item = (Item) inventory.elementAt(i);
            
            // Empty stacks of item 6 are purged from the bag during the scan; the next stack then
            // takes position i and is read next.
            if (item.itemId == 6 && item.count <= 0) { inventory.removeElementAt(i--); continue; }
            if (getItemKind(item.itemId) == kind) {
                filteredItems.addElement(item);
                filteredIndices[filteredCount++] = i;
            }
        }
        return filteredCount;
    }

    /**
     Sử dụng vật phẩm
     @param idx vị trí của vật phẩm trong hành trang
     **/
    public final static void useItem(int idx) {
        // idx is a bag position. Potions are refused with a message, and not consumed, when the
        // matching vital is already full.
        Item item = getItem(1, idx);

		if (item.getName(0).endsWith("Ác Ma Vũ")) {
			if (!autoEquipEnabled || AppFlags.itemLocked) return;

            // A queued key press is dropped before the mode and permission checks, even when the
            // item then turns out to be blocked.
            if (Input.pendingKey) Input.pendingKey = false;
			if (GameScreen.currentMap == 1 || !GameSettings.canUseItems) {
				GameScreen.player.showMessage(0, "Chú ý cảnh tượng này không thể sử dụng", (byte) 0);
				return;
			}

            MenuState.menuOpen = false;
            // Moves the player to stage 1 at position 776, 264 on the current map. Execution then
            // continues into the stat and count update below, so one unit of the item is consumed.
            GameScreen.enterStage(1, 776, 264, GameScreen.player.getMapIndex(), false);
		}
        
        // Số điểm sinh mệnh
        if (item.itemId <= 2 && item.itemId >= 0) {
            // Điểm đầy đủ
            if (GameScreen.player.stats[0] == GameScreen.player.stats[1]) {
                GameScreen.player.showMessage(0, "Điểm sinh mạng đầy!", (byte) 0);
                return;
            }
        }
        
        // Số lượng ma pháp 
        if (item.itemId <= 5 && item.itemId >= 3) {
            // Ma pháp đầy
            if (GameScreen.player.stats[2] == GameScreen.player.stats[3]) {
                // Ids 3 to 5 compare vitals[2] with vitals[3], just as ids 0 to 2 compare
                // vitals[0] with vitals[1].
                GameScreen.player.showMessage(0, "Ma pháp đầy!", (byte) 0);
                return;
            }
        }
        
        // Bổ sung thông số sau khi sử dụng
        GameScreen.player.baseStats[0] += item.stats[0];
        // stats[0] and stats[2] are added to both baseStats and vitals. For example, stats[0] = 50
        // raises vitals[0] from 30 to 80 before refreshStats runs.
        GameScreen.player.baseStats[2] += item.stats[2];
        // Bổ xung điểm sinh mạng triệt để
        GameScreen.player.stats[0] += item.stats[0];
        GameScreen.player.stats[2] += item.stats[2];
        // Cập nhật số liệu thống kê vai trò
        GameScreen.player.refreshStats();
        // Đã sử dụng, lượng giảm
        item.count--;
        // Cập nhật vào túi đồ hoặc nếu bị xóa trực tiếp
        if (item.count > 0) inventory.setElementAt(item, idx);
        else {
            // The usable-stack counter is lowered only when a whole stack disappears, and never
            // below zero.
            inventory.removeElementAt(idx);
			if (ItemFlags.usableItemStacks > 0) ItemFlags.usableItemStacks--;
        }
    }
    
    /**
     Thay thế vật phẩm
     @param index1 vị trí của vật phẩm trong hành trang
     @para index2 kết hợp các địa điểm khác nhau
     **/
    public final static boolean replaceItem(int index1, int index2, Item compose) {
        // index1 is a storage position. tryMerge decides whether compose fits at index2; if it
        // fails, nothing changes and false is returned.
        Item item = getItem(0, index1);
        boolean ok = item.tryMerge( index2, compose);
        if (!ok) return ok;
        warehouse.setElementAt(item, index1);
        
		
		
		// Xóa bỏ cấu trúc
        for (int i = 0; i < inventory.size(); i++) {
            // Each bag stack with the same id as compose loses one unit through reduceItem.
            Item invi = getItem(1, i);
            if (invi.itemId == compose.itemId)
                reduceItem(1, i, 1);
        }
        
        // statTotals is rebuilt in full, because the merged item may already be equipped.
        recalcStats();
		GameScreen.player.applyStatBonuses();
        return true;
    }
    
    /**
     Tìm vật phẩm theo nhóm
     @param group nhóm vật phẩm
     **/
    
    public final static int searchByGroup(int group) {
        // Only gear ids 11 to 50 whose itemTypes column 7 equals group are collected; their bag
        // positions go into searchIndices.
        searchResults.removeAllElements();
        searchCount = 0;

        for (int i = 0; i < inventory.size(); i++) {
            Item item = getItem(1, i);
            if (item.itemId >= 11 && item.itemId <= 50 && ItemTable.itemTypes[item.itemId][7] == group) {
                searchResults.addElement(item);
                searchIndices[searchCount++] = i;
            }
        }
        return searchCount;
    }

    /**
     * Empties the bag, storage and both result vectors, clears equipment slots 0 to 3 and zeroes
     * statTotals. The filter and search counters keep their values.
     */
    public final static void clearAll() {
        // 初始化所有暂存容器
        inventory.removeAllElements();
        warehouse.removeAllElements();
        filteredItems.removeAllElements();
        searchResults.removeAllElements();
        
        // 清空装备槽
        for (int k = 0; k < 4; k++)
            equipment[k] = null;

        // 重置统计数值
        for (int k = 0; k < statTotals.length; k++)
            statTotals[k] = 0;
        ItemFlags.pendingEquipSlot0 = ItemFlags.pendingEquipSlot1 = true;
    }
    
}
