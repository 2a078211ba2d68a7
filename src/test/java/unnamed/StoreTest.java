/*
 * Exercises the shop opened from the pause menu: entry 0 is bought with in-game money, and the
 * paid entries go through Billing.pay. Tests run in name order and share money and inventory. Test
 * a leaves 500 money, which b checks stays untouched after three refused payments. Test c turns
 * Billing.paid on only inside try/finally, so a failing step cannot leave later tests with
 * payments accepted. openShop reaches shop state 30 from play, and storeKey gives each overlay key
 * two frames down and two frames up.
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

import billing.Billing;

// The pause menu's shop and the paid store behind it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreTest {
    static Player p;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        newGame();
        p = GameScreen.player;
        // The elder's talk normally sets shopOpen, as ScriptTest shows. Setting it here lets the
        // pause menu offer the shop without that talk.
        run(() -> Player.shopOpen = true);
    }

    static void openShop() throws Exception {
        tap(SOFT_LEFT);
        tap(DOWN);
        tap(FIRE);
        assertEquals(30, GameScreen.screenState);
    }

    // Keys in the store's overlay go to Store.handleKey, not to Input.
    static void storeKey(int key) throws Exception {
        press(key);
        frames(2);
        release(key);
        frames(2);
    }

    /**
     * Scans inventory page 1 for item 2 and returns the count of the first match, or 0 when it is
     * absent.
     */
    static int blood() {
        for (int i = 0; i < Inventory.inventory.size(); i++) {
            if (Inventory.getItem(1, i).itemId == 2) {
                return Inventory.getItem(1, i).count;
            }
        }
        return 0;
    }

    @Test
    public void a_bloodCostsThreeThousand() throws Exception {
        openShop();
        tap(FIRE);
        assertEquals(21, GameScreen.screenState);
        tap(FIRE);
        // With 500 money a purchase of 3000 fails: the screen stays on 21, a warning is drawn and
        // no item is added. With 3500 the same FIRE buys 10 and leaves 500.
        assertEquals("500 is short", 21, GameScreen.screenState);
        assertTrue("Kim tiền không đủ!", shows(0xFFFF00, 66, 16));
        assertEquals(0, blood());
        run(() -> p.money = 3500);
        tap(FIRE);
        assertEquals(4, GameScreen.screenState);
        assertEquals(500, p.money);
        assertEquals(10, blood());
    }

    @Test
    public void b_eachPurchaseReachesTheBillingAndIsRefused() throws Exception {
        // Entries 1 to 3 each open billing state 24. A refused payment sets the status text,
        // SOFT_RIGHT returns to the shop at state 30, and two more SOFT_RIGHT presses reach play.
        for (int entry = 1; entry <= 3; entry++) {
            openShop();
            for (int i = 0; i < entry; i++) {
                tap(DOWN);
            }
            tap(FIRE);
            assertEquals(24, GameScreen.screenState);
            storeKey(FIRE);
            assertEquals("Thanh toán không thành công!", Store.status);
            storeKey(SOFT_RIGHT);
            assertEquals(30, GameScreen.screenState);
            tap(SOFT_RIGHT);
            tap(SOFT_RIGHT);
            assertEquals(4, GameScreen.screenState);
        }
        assertEquals(500, p.money);
        assertFalse(Store.mapsBought[0]);
        assertFalse(Store.owned[4]);
        assertEquals(1, Buffs.expRate);
    }

    @Test
    public void c_aPaidStoreGrantsEachPurchase() throws Exception {
        Billing.paid = true;
        try {
            openShop();
            // After a granted payment, SOFT_RIGHT keeps the shop open, and each following DOWN or
            // UP counts from the entry just bought. Entry 1 adds 5000 to the 500 left by test a.
            tap(DOWN);
            tap(FIRE);
            storeKey(FIRE);
            assertEquals(5500, p.money);
            storeKey(SOFT_RIGHT);
            tap(DOWN);
            tap(DOWN);
            tap(FIRE);
            storeKey(FIRE);
            assertTrue(Store.mapsBought[0]);
            // Buying the map clears bit 8 in the level cells. Choosing it again goes to state 31
            // with a notice instead of billing, and the double exp entry behaves the same way
            // after its first purchase.
            assertEquals("every room shows", 0, LevelMap.levelCells[0][LevelMap.cols + 5] & 8);
            storeKey(SOFT_RIGHT);
            tap(DOWN);
            tap(DOWN);
            tap(FIRE);
            assertEquals("bought already", 31, GameScreen.screenState);
            assertEquals("Đã thăm dò", Texts.notice);
            tap(SOFT_RIGHT);
            tap(UP);
            tap(FIRE);
            storeKey(FIRE);
            assertEquals(2, Buffs.expRate);
            storeKey(SOFT_RIGHT);
            tap(UP);
            tap(FIRE);
            assertEquals("double exp is bought once", 31, GameScreen.screenState);
            tap(SOFT_RIGHT);
            tap(SOFT_RIGHT);
            tap(SOFT_RIGHT);
            // 1000 damage brings up state 28. Paying there clears defeated and sets stats[0] equal
            // to stats[1] before play resumes.
            run(() -> p.hurt(1000));
            assertTrue(waitFor(() -> GameScreen.screenState == 28, 20000));
            tap(FIRE);
            storeKey(FIRE);
            assertFalse(Player.defeated);
            assertEquals(p.stats[1], p.stats[0]);
            storeKey(SOFT_RIGHT);
            assertEquals("revived into play", 4, GameScreen.screenState);
        } finally {
            Billing.paid = false;
        }
    }

    @Test
    public void d_aLinkWaitsForTheYes() throws Exception {
        // The link waits in linkPending until answered. SOFT_RIGHT drops it and returns to play.
        run(() -> Store.openLink("http://localhost/"));
        frames(2);
        assertTrue(Store.linkPending);
        tap(SOFT_RIGHT);
        assertFalse(Store.linkPending);
        assertEquals(4, GameScreen.screenState);
    }
}
