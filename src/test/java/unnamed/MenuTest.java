/*
 * Starts the emulator without a new game and goes through the opening screens: the logo, the main
 * menu's entries, the help pages, the about text, the pause picture and the quit prompt. The
 * methods run in name order and share one menu, so each one leaves menuIndex where the next one
 * expects it, mostly back at 0. The last test ends the MIDlet, so it has to stay last.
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

import game.CMIDlet;

// The screens of the start: logo, main menu, help, about, the pause picture and the quit prompt.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void a_logoPassesToTheMainMenu() throws Exception {
        // The logo can already have passed to the menu by the time this runs.
        assertTrue(GameScreen.screenState == 0 || GameScreen.screenState == 2);
        assertTrue(waitFor(() -> GameScreen.screenState == 2, 20000));
        assertEquals("logo", 0, GameScreen.lastScreenState);
        assertEquals(0, GameScreen.menuIndex);
    }

    @Test
    public void b_menuCyclesAndSkipsTheEmptyEntries() throws Exception {
        // Going right from entry 1 jumps to entry 4, because 2 and 3 are empty. Going left from 0
        // wraps around to 6, Exit.
        tap(RIGHT);
        assertEquals(1, GameScreen.menuIndex);
        tap(RIGHT);
        assertEquals("entries 2 and 3 are empty", 4, GameScreen.menuIndex);
        tap(LEFT);
        assertEquals(1, GameScreen.menuIndex);
        tap(LEFT);
        tap(LEFT);
        assertEquals("wraps to Exit", 6, GameScreen.menuIndex);
        tap(RIGHT);
        assertEquals(0, GameScreen.menuIndex);
    }

    @Test
    public void c_aHeldKeyIsOnePress() throws Exception {
        // A key held for eight frames still moves the cursor by only one entry. The tap left
        // afterwards puts it back on 0.
        press(RIGHT);
        frames(8);
        release(RIGHT);
        frames(3);
        assertEquals(1, GameScreen.menuIndex);
        tap(LEFT);
    }

    @Test
    public void d_helpPagesForwardAndBack() throws Exception {
        // Help is state 9 and has more than six wrapped lines, shown a page at a time through
        // scrollIndex. Going left on page 0 stays on page 0.
        selectEntry(4);
        assertEquals(9, GameScreen.screenState);
        assertTrue(GameScreen.wrappedLines.length > 6);
        assertEquals(0, GameScreen.scrollIndex);
        tap(RIGHT);
        assertEquals(1, GameScreen.scrollIndex);
        tap(LEFT);
        assertEquals(0, GameScreen.scrollIndex);
        tap(LEFT);
        assertEquals("the first page stays", 0, GameScreen.scrollIndex);
        tap(SOFT_RIGHT);
        assertEquals(2, GameScreen.screenState);
    }

    @Test
    public void e_aboutShowsItsTextAndReturns() throws Exception {
        selectEntry(5);
        assertEquals(10, GameScreen.screenState);
        assertTrue(GameScreen.wrappedLines[0].length() > 0);
        tap(SOFT_RIGHT);
        assertEquals(2, GameScreen.screenState);
    }

    @Test
    public void f_thePausePictureWaitsForAnyKey() throws Exception {
        // Hiding the screen sets pauseRequested, and any key, here down, clears it.
        run(() -> screen.hideNotify());
        frames(3);
        assertTrue(GameScreen.pauseRequested);
        tap(DOWN);
        assertFalse(GameScreen.pauseRequested);
        assertEquals(2, GameScreen.screenState);
    }

    @Test
    public void g_newGameIsRefusedByThePlatformCheck() throws Exception {
        // In the emulator the platform check refuses New game, so the screen stays on the main
        // menu.
        selectEntry(0);
        assertEquals(2, GameScreen.screenState);
    }

    @Test
    public void h_quitPromptBackReturns() throws Exception {
        selectEntry(6);
        assertEquals(8, GameScreen.screenState);
        tap(SOFT_RIGHT);
        assertEquals(2, GameScreen.screenState);
    }

    @Test
    public void i_quitPromptAcceptEndsTheMidlet() throws Exception {
        selectEntry(6);
        // Before the prompt is accepted, the emulator's current MIDlet is this game. Once it is
        // accepted, the frame loop stops and the emulator no longer has it as current.
        assertEquals(CMIDlet.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
        press(FIRE);
        release(FIRE);
        assertTrue(waitFor(() -> !GameScreen.running, 20000));
        assertTrue(waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != CMIDlet.instance, 20000));
    }

    /**
     * Taps right until the cursor is on the entry. Entries 2 and 3 are always skipped, so asking
     * for one of them would loop forever.
     */
    private static void selectEntry(int entry) throws Exception {
        while (GameScreen.menuIndex != entry) {
            tap(RIGHT);
        }
        tap(FIRE);
    }
}
