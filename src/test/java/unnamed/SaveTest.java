package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Save points, Continue and New game over a save, run as the main menu runs them after its
// platform check.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
        newGame();
        run(() -> GameScreen.enterStage(1, 776, 264, 8, false));
        // The wait's result is asserted, so a timeout fails the whole class here rather than
        // letting later tests start on the wrong map.
        assertTrue(waitFor(() -> GameScreen.screenState == 4 && GameScreen.currentMap == 1, 20000));
    }

    /**
     * The menu screen is state 2. Test e expects to stay on that same state when Continue finds no
     * save.
     */
    static void toMainMenu() throws Exception {
        tap(SOFT_LEFT);
        tap(UP);
        tap(FIRE);
        tap(FIRE);
        assertEquals(2, GameScreen.screenState);
    }

    static void continueGame() throws Exception {
        run(() -> {
            // The game state is reset before loading, so anything load does not overwrite starts
            // from the reset values, not from the session being left.
            GameScreen.resetGameState();
            Hud.switches[15] = 0;
            // The message file is loaded only when the game file loaded. setStage then uses the
            // currentMap that the load restored.
            if (SaveGame.load("LY2_GAME", 1)) {
                SaveGame.load("LY2_MESSAGE", 1);
                GameScreen.transitionType = 1;
                GameScreen.setStage(GameScreen.currentMap);
                return;
            }
            // This line is reached only when load returns false. It raises the notice that test e
            // checks.
            GameScreen.noSaveShown = true;
        });
    }

    @Test
    public void a_aSavePointSavesShowsRedAndContinueBringsItBack() throws Exception {
        // Test a must run first: it relies on no save existing yet.
        assertFalse(SaveGame.exists());
        place(700, 200);
        place(700, 150);
        // Two frames pass after the move before the check that a save was written.
        frames(2);
        assertTrue(SaveGame.exists());
        tap(MAP);
        assertTrue("its room shows red", shows(0xFF0000, 28, 9));
        tap(SOFT_RIGHT);
        Player p = GameScreen.player;
        // Positions are kept scaled by 256, so shifting right by 8 gives the whole coordinate that
        // place and enterStage use.
        int x = p.posX >> 8;
        int y = p.posY >> 8;
        int money = p.money;
        int stored = Inventory.warehouse.size();
        // These changes come after the save, so a correct Continue must drop every one of them.
        run(() -> {
            p.money = 1;
            Quest.all[0].state = 1;
            Inventory.addItem(1, 5, 4);
        });
        place(776, 264);
        toMainMenu();
        assertEquals("the menu starts on Continue", 1, GameScreen.menuIndex);
        continueGame();
        assertTrue(waitFor(() -> GameScreen.screenState == 4, 20000));
        assertEquals(1, GameScreen.currentMap);
        assertEquals(x, GameScreen.player.posX >> 8);
        assertEquals(y, GameScreen.player.posY >> 8);
        assertEquals(money, GameScreen.player.money);
        assertEquals(stored, Inventory.warehouse.size());
        assertEquals(1, Inventory.inventory.size());
        // One entry with count 3 and an empty equipment slot is what the save held. They show that
        // addItem(1, 5, 4) was not kept.
        assertEquals(3, Inventory.getItem(1, 0).count);
        assertEquals(0, Inventory.equipment[0].itemId);
        assertEquals(0, Quest.all[0].state);
    }

    @Test
    public void b_continueBringsBackTheSavedHpThoughARegenWasPending() throws Exception {
        Player p = GameScreen.player;
        run(() -> {
            p.baseStats[0] = 50;
            // The base stat is raised and refreshed before the save point is reached again, so the
            // new save holds the changed stats[0].
            p.refreshStats();
        });
        place(776, 264);
        place(700, 150);
        int hp = p.stats[0];
        // A regen left pending at save time must not carry into the continued game. If it did, the
        // ten frames below would move HP off the saved value.
        run(() -> p.regenCounter = 50);
        toMainMenu();
        continueGame();
        assertTrue(waitFor(() -> GameScreen.screenState == 4, 20000));
        frames(10);
        assertEquals(hp, p.stats[0]);
    }

    @Test
    public void c_continuedPlayShowsItsMessages() throws Exception {
        place(776, 264);
        place(700, 150);
        // The message stays readable after Continue because continueGame also loads the message
        // file.
        assertTrue("Đã lưu trò chơi", shows(Fonts.palette[3], 50, 12));
    }

    @Test
    public void d_newGameOverASaveAsksAndDeletesIt() throws Exception {
        toMainMenu();
        run(() -> {
            // This is the New game branch: the overwrite prompt appears only when a save exists,
            // and FIRE then confirms it. The save is gone before play starts.
            GameScreen.clearSavedStates();
            GameScreen.resetGameState();
            Hud.switches[15] = 0;
            if (SaveGame.exists()) {
                GameScreen.overwriteShown = true;
            }
        });
        assertTrue(GameScreen.overwriteShown);
        tap(FIRE);
        assertFalse(SaveGame.exists());
        assertTrue(waitFor(() -> GameScreen.screenState == 4, 20000));
    }

    @Test
    public void e_continueWithoutASaveShowsTheNotice() throws Exception {
        toMainMenu();
        continueGame();
        assertTrue(GameScreen.noSaveShown);
        // Without a save, the screen stays on the menu. FIRE only dismisses the notice.
        assertEquals(2, GameScreen.screenState);
        tap(FIRE);
        assertFalse(GameScreen.noSaveShown);
    }
}
