/*
 * Calls Inventory's methods on the emulator's event thread, using the items a new game gives, and
 * checks the results: equip swaps, sale prices, potions refused at full HP or MP, the feather's
 * trip to map 1, stones merged into sockets, and item categories and filters. The methods run in
 * name order and share one game, so each one starts from the lists the earlier ones left. For
 * example, the potion sold in the selling test leaves one potion for the potion test. The last
 * test clears everything and builds its own lists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Inventory's rules on the new game's items: equipping, selling, potions, the feather, stones and
// the filters.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemTest {
    /**
     * The player of the new game, used to read and set HP and attack.
     */
    static Player p;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        newGame();
        p = GameScreen.player;
    }

    /**
     * Finds the first item with this id in list 0, the storage, and gives its index, or -1 if
     * there is none.
     */
    static int storageIndex(int id) {
        for (int i = 0; i < Inventory.warehouse.size(); i++) {
            if (Inventory.getItem(0, i).itemId == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does the same search in list 1, the bag.
     */
    static int bagIndex(int id) {
        for (int i = 0; i < Inventory.inventory.size(); i++) {
            if (Inventory.getItem(1, i).itemId == id) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void a_anEquipSwapKeepsTheStatTotals() throws Exception {
        // The starting sword adds 5 attack. Equipping id 2 replaces that 5 with 14, so the total
        // is 14 and not 19.
        assertEquals(5, Inventory.statTotals[4]);
        run(() -> Inventory.equipItem(storageIndex(2)));
        assertEquals(2, Inventory.equipment[0].itemId);
        assertTrue(Inventory.equipment[0].equipped);
        assertEquals("the new sword only", 14, Inventory.statTotals[4]);
        assertEquals(p.baseStats[4] + 14, p.stats[4]);
        assertTrue("the old sword is stored", storageIndex(0) >= 0);
        // Slot 1 holds the armour, so taking it off takes its defence with it.
        run(() -> Inventory.unequipItem(1));
        assertEquals("the armour's defence leaves with it", 0, Inventory.statTotals[5]);
    }

    @Test
    public void b_sellingPaysAFifth() throws Exception {
        // The lambda runs on another thread, so it writes its results into this array for the test
        // to read.
        int[] paid = new int[2];
        run(() -> {
            paid[0] = Inventory.sellItem(0, storageIndex(6), 1);
            paid[1] = Inventory.sellItem(1, bagIndex(0), 2);
        });
        // A sale pays a fifth of the value: 1500 / 5 = 300 for item 6, and 2 × 50 / 5 = 20 for two
        // potions. The stack of 3 potions goes down to 1.
        assertEquals(1500 / 5, paid[0]);
        assertEquals(50 * 2 / 5, paid[1]);
        assertEquals(-1, storageIndex(6));
        assertEquals(1, Inventory.getItem(1, bagIndex(0)).count);
    }

    @Test
    public void c_potionsAreRefusedWhenFull() throws Exception {
        run(() -> {
            Inventory.addItem(1, 3, 1);
            // HP is set to its maximum, stats[1], so the potion (id 0) is refused. Item 3 is
            // refused too, with MP full.
            p.baseStats[0] = p.stats[1];
            p.refreshStats();
            Inventory.useItem(bagIndex(0));
            Inventory.useItem(bagIndex(3));
        });
        assertEquals("HP full: the potion stays", 1, Inventory.getItem(1, bagIndex(0)).count);
        assertEquals("MP full", 1, Inventory.getItem(1, bagIndex(3)).count);
        run(() -> {
            // HP drops by 60 and the potion heals 50, leaving max - 10. That was the last potion,
            // so its entry leaves the bag.
            p.baseStats[0] -= 60;
            p.refreshStats();
            Inventory.useItem(bagIndex(0));
        });
        assertEquals(p.stats[1] - 10, p.stats[0]);
        assertEquals(-1, bagIndex(0));
    }

    @Test
    public void d_theFeatherCarriesThePlayerToMapOneButNotFromIt() throws Exception {
        run(() -> {
            // Two feathers are added. The first use is refused while canUseItems is false. The
            // second one goes through loading (state 3) to play (state 4) on map 1, arriving at
            // pixel 776, 264.
            Inventory.addItem(1, 6, 2);
            GameSettings.canUseItems = false;
            Inventory.useItem(bagIndex(6));
        });
        assertEquals("forbidden here", 2, Inventory.getItem(1, bagIndex(6)).count);
        run(() -> {
            GameSettings.canUseItems = true;
            Inventory.useItem(bagIndex(6));
        });
        assertEquals(1, Inventory.getItem(1, bagIndex(6)).count);
        assertTrue(waitFor(() -> GameScreen.screenState == 3, 20000));
        assertTrue(waitFor(() -> GameScreen.screenState == 4, 20000));
        assertEquals(1, GameScreen.currentMap);
        assertEquals(776, p.posX >> 8);
        assertEquals(264, p.posY >> 8);
        // On map 1 itself the feather is refused, so the count and the play state stay as they
        // are.
        run(() -> Inventory.useItem(bagIndex(6)));
        frames(3);
        assertEquals("refused on map 1", 1, Inventory.getItem(1, bagIndex(6)).count);
        assertEquals(4, GameScreen.screenState);
    }

    @Test
    public void e_aStoneMergesIntoOneFreeSocket() throws Exception {
        boolean[] merged = new boolean[2];
        run(() -> {
            // The first stone (id 7) goes into the sword's free socket and raises its attack from
            // 5 to 8. The second one finds the socket taken, so one stone stays in the bag.
            Inventory.addItem(1, 7, 2);
            int sword = storageIndex(0);
            merged[0] = Inventory.replaceItem(sword, 0, Item.create(1, 7));
            merged[1] = Inventory.replaceItem(sword, 0, Item.create(1, 7));
        });
        assertTrue(merged[0]);
        assertFalse("the socket is taken", merged[1]);
        assertEquals(5 + 3, Inventory.getItem(0, storageIndex(0)).stats[4]);
        assertEquals(1, Inventory.getItem(1, bagIndex(7)).count);
    }

    @Test
    public void f_categoriesAndFilters() throws Exception {
        // The category of an item id: 0 is a weapon, 4 to 7 are armour, 13 is category 2 and 10 is
        // category 4. getItemKind gives 2 for a stone.
        assertEquals(0, Inventory.getItemCategory(0));
        assertEquals("ids 4 to 7 are armour", 1, Inventory.getItemCategory(7));
        assertEquals(2, Inventory.getItemCategory(13));
        assertEquals(4, Inventory.getItemCategory(10));
        assertEquals("a stone", 2, Inventory.getItemKind(7));
        int[] n = new int[4];
        run(() -> {
            // Leaves the world for the main menu before clearing the lists, so that only the four
            // entries added here count.
            GameScreen.unloadWorld(true);
            GameScreen.setScreen(2);
            Inventory.clearAll();
            Inventory.addItem(0, 0, 1);
            Inventory.addItem(0, 1, 1);
            Inventory.addItem(0, 5, 1);
            Inventory.addItem(0, 13, 1);
            // Filtering on category 0 matches the two weapons, and the max-category filter up to 1
            // adds the armour. Filtering on 5 matches all four entries. filteredIndices holds
            // positions in the storage: the third match is at storage index 2.
            n[0] = Inventory.filterByCategory(0);
            n[1] = Inventory.filterByMaxCategory(1);
            n[2] = Inventory.filterByCategory(5);
            n[3] = Inventory.filteredIndices[2];
        });
        assertEquals(2, n[0]);
        assertEquals(3, n[1]);
        assertEquals(4, n[2]);
        assertEquals("indices point into storage", 2, n[3]);
        run(() -> {
            Inventory.clearAll();
            // Adds 101 separate entries, to show that the filter counts more than 100.
            for (int i = 0; i < 101; i++) {
                Inventory.addItem(0, 0, 1);
            }
            n[0] = Inventory.filterByCategory(5);
            // A feather added with a count of 0 is dropped by the kind filter. The two stacks
            // after it, ids 0 and 3, stay in the results, in order.
            Inventory.addItem(1, 6, 0);
            Inventory.addItem(1, 0, 1);
            Inventory.addItem(1, 3, 1);
            n[1] = Inventory.filterInventoryByKind(2);
            n[2] = ((Item) Inventory.filteredItems.elementAt(0)).itemId;
            n[3] = ((Item) Inventory.filteredItems.elementAt(1)).itemId;
        });
        assertEquals("a storage of over 100 entries", 101, n[0]);
        assertEquals("the empty feather is purged", 2, n[1]);
        assertEquals("the stack after it is kept", 0, n[2]);
        assertEquals(3, n[3]);
    }
}
