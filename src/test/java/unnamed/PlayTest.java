/*
 * Plays one new game from its loading: the starting items, walking and the camera, actors loaded
 * and released with the view, the pause menu, the explored map, a one-time script trigger, a gate
 * to map 3, a timed barrier, the world map back to map 0, and saved actor states. The methods run
 * in name order and depend on each other: each one starts where the last one left the player, the
 * map and the screen. The last test leaves for the main menu and then starts a second new game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Play from a new game: loading, walking, the camera, actors, the HUD's items, the pause menu, the
// explored map, the gates and the actors' states kept per map.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
        newGame();
    }

    @Test
    public void a_loadingBuildsMapZero() throws Exception {
        // Map 0 is 1440 by 640 pixels and has 11 actors. Only the animations its actors use are
        // loaded: the bats' animation (index 6) stays null. The loading screen's tip page indexes
        // a pair of entries in Texts.tips.
        assertEquals(0, GameScreen.currentMap);
        assertEquals("play comes from the loading screen", 3, GameScreen.lastScreenState);
        assertEquals(100, GameScreen.getLoadStep());
        assertEquals(1440, MapView.current.width);
        assertEquals(640, MapView.current.height);
        assertEquals(11, GameData.actorCount);
        assertNotNull("the player's animation", GameData.animations[0]);
        assertNotNull("the slimes' animation", GameData.animations[5]);
        assertNull("the bats live on map 3", GameData.animations[6]);
        assertTrue(GameScreen.pageIndex * 2 + 1 < Texts.tips.length);
    }

    @Test
    public void b_newGameItemsAreGivenAndEquipped() throws Exception {
        // The new game equips sword id 0 (+5 attack) and armour id 4 (+3 defence), gives charm id
        // 13 (+10 max HP), three potions and 500 money.
        Player p = GameScreen.player;
        assertEquals(0, Inventory.equipment[0].itemId);
        assertEquals(4, Inventory.equipment[1].itemId);
        assertEquals(13, Inventory.equipment[2].itemId);
        assertTrue(Inventory.equipment[0].equipped && Inventory.equipment[1].equipped);
        assertEquals(3, ((Item) Inventory.inventory.elementAt(0)).count);
        assertEquals(500, p.money);
        assertEquals("weapon attack", p.baseStats[4] + 5, p.stats[4]);
        assertEquals("armour defence", p.baseStats[5] + 3, p.stats[5]);
        assertEquals("charm max HP", p.baseStats[1] + 10, p.stats[1]);
    }

    @Test
    public void c_playerWalksAndTheCameraFollowsInsideTheMap() throws Exception {
        Player p = GameScreen.player;
        // Walking right sets state 1 and stopping sets state 0. The camera keeps the player near
        // the middle of the 128-pixel width, so Camera.x is about the player's x - 64.
        int x = p.posX >> 8;
        press(RIGHT);
        frames(10);
        assertEquals("walking", 1, p.state);
        release(RIGHT);
        frames(3);
        assertEquals("standing", 0, p.state);
        assertEquals(3, p.facing);
        assertTrue(p.posX >> 8 > x + 10);
        assertTrue("the camera follows", Math.abs(Camera.x - ((p.posX >> 8) - 64)) <= 2);
        // Holding down stops the player at a wall between y 600 and 624. The camera's y is clamped
        // at 640 - 160 = 480, so the view does not go past the map's bottom.
        hold(DOWN, 90);
        assertEquals(1, p.facing);
        assertTrue("stopped by the wall", p.posY >> 8 <= 624 && p.posY >> 8 > 600);
        assertEquals("clamped to the map's bottom", 640 - 160, Camera.y);
    }

    @Test
    public void d_actorsComeWithTheViewAndGoWhenItLeaves() throws Exception {
        // Slime 3 has no slot at the start. Moving into its area gives it one, as an Enemy, and
        // moving far away releases it again.
        assertEquals(-1, GameScreen.actorSlot[3]);
        place(480, 400);
        frames(6);
        assertTrue("the slime came into view", GameScreen.actorSlot[3] >= 0);
        assertTrue(GameScreen.actors[GameScreen.actorSlot[3]] instanceof Enemy);
        place(80, 480);
        frames(8);
        assertEquals("released out of view", -1, GameScreen.actorSlot[3]);
    }

    @Test
    public void e_pauseMenuResumesHelpsAndTellsTheShopIsShut() throws Exception {
        // The left soft key opens the pause menu (state 7), and fire on its first entry resumes
        // play. The second entry shows the notice "Chưa mở!" while the shop is shut. Two more
        // steps down reach help, which returns to the pause menu. One step up from there opens
        // state 29.
        tap(SOFT_LEFT);
        assertEquals(7, GameScreen.screenState);
        tap(FIRE);
        assertEquals("resume", 4, GameScreen.screenState);
        tap(SOFT_LEFT);
        tap(DOWN);
        tap(FIRE);
        assertEquals(31, GameScreen.screenState);
        assertEquals("Chưa mở!", Texts.notice);
        tap(SOFT_RIGHT);
        assertEquals(7, GameScreen.screenState);
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        assertEquals(9, GameScreen.screenState);
        tap(SOFT_RIGHT);
        assertEquals("help returns to the pause menu", 7, GameScreen.screenState);
        tap(UP);
        tap(FIRE);
        assertEquals(29, GameScreen.screenState);
        tap(SOFT_RIGHT);
        assertEquals(7, GameScreen.screenState);
        tap(SOFT_RIGHT);
        assertEquals(4, GameScreen.screenState);
    }

    @Test
    public void f_theExploredMapShowsTheRoomsWalked() throws Exception {
        // Cells are indexed as row × cols + column. For the room walked, the masked value is 1;
        // for a far room it is 8. Key 48 opens the map view, state 26.
        int[] cells = LevelMap.levelCells[0];
        int here = 1 * LevelMap.cols + 0;
        assertEquals("the room walked is explored", 1, cells[here] & 9);
        assertEquals("a far room is not", 8, cells[1 * LevelMap.cols + 5] & 9);
        tap(MAP);
        assertEquals(26, GameScreen.screenState);
        tap(SOFT_RIGHT);
        assertEquals(4, GameScreen.screenState);
    }

    @Test
    public void g_aScriptTriggerIsUsedUp() throws Exception {
        // Walking right from here runs into a script trigger, which leaves play for the scroll
        // dialog.
        place(400, 480);
        press(RIGHT);
        assertTrue(waitFor(() -> GameScreen.screenState != 4, 20000));
        release(RIGHT);
        assertTrue(waitFor(() -> GameScreen.screenState == 15, 20000));
        readScroll();
        assertEquals(4, GameScreen.screenState);
        // Once used, the trigger has bit 0x80 set in its actorData flags byte, at its offset + 2.
        assertTrue("trigger 8 is removed", (GameData.actorData[GameData.actorOffsets[8] + 2] & 0x80) != 0);
    }

    @Test
    public void h_theGateTravelsToMapThree() throws Exception {
        // Walking right at the map's right edge goes through the gate into loading, and the player
        // arrives on map 3 at tile 3, 10, at its centre in 16-pixel tiles: 3 × 16 + 8 = 56 and 10
        // × 16 + 8 = 168.
        place(1350, 480);
        press(RIGHT);
        assertTrue(waitFor(() -> GameScreen.screenState == 3, 20000));
        release(RIGHT);
        assertEquals(0, Gate.targetIndex);
        assertTrue(waitFor(() -> GameScreen.screenState == 4, 20000));
        frames(2);
        assertEquals(3, GameScreen.currentMap);
        assertEquals(3 * 16 + 8, GameScreen.player.posX >> 8);
        assertEquals(10 * 16 + 8, GameScreen.player.posY >> 8);
        assertFalse(Gate.travelPending);
    }

    @Test
    public void i_theTimerSwitchOpensTheBarrierForAWhile() throws Exception {
        // Standing on the switch opens barrier 1, shows the timer and hides the HUD. Setting
        // timerValues[0] to 100 makes the time run out within four frames. Stepping off and back
        // onto the switch opens the barrier again.
        place(330, 240);
        assertTrue(Gate.unlocked[1]);
        assertTrue(Gate.timerShown && Gate.hudHidden);
        run(() -> Gate.timerValues[0] = 100);
        frames(4);
        assertFalse("time ran out", Gate.unlocked[1]);
        place(300, 240);
        place(330, 240);
        assertTrue(Gate.unlocked[1]);
        place(470, 172);
        hold(RIGHT, 15);
        // Passing x 496 means the player went through the barrier. That sets progress to 1 and
        // shows the HUD again.
        assertTrue("through the barrier", GameScreen.player.posX >> 8 > 496);
        assertEquals(1, Gate.progress);
        assertFalse(Gate.hudHidden);
    }

    @Test
    public void j_aShutBarrierStopsThePlayer() throws Exception {
        // With the barrier shut, the same walk stops short of x 496.
        run(() -> Gate.unlocked[1] = false);
        place(470, 172);
        hold(RIGHT, 15);
        assertTrue(GameScreen.player.posX >> 8 < 496);
    }

    @Test
    public void k_theTravellerLeadsBackToMapZero() throws Exception {
        // Talking to the traveller leads to the world map (state 20) with the cursor on place 0.
        // Fire travels to map 0 and arrives at that place's x, 120.
        talkTo(60, 260);
        readDialogs();
        assertEquals(20, GameScreen.screenState);
        assertEquals(0, WorldMap.cursor);
        tap(FIRE);
        assertTrue(waitFor(() -> GameScreen.screenState == 4 && GameScreen.currentMap == 0, 20000));
        assertEquals(120, GameScreen.player.posX >> 8);
    }

    @Test
    public void l_aRevisitedMapKeepsTheActorsSavedState() throws Exception {
        // Back on map 0, trigger 8 keeps its used-up bit, and its actor loads already removed.
        frames(2);
        assertTrue((GameData.actorData[GameData.actorOffsets[8] + 2] & 0x80) != 0);
        Actor trigger = GameScreen.actors[GameScreen.actorSlot[8]];
        assertTrue(trigger.removed());
    }

    @Test
    public void m_backToTheMainMenuUnloadsTheWorld() throws Exception {
        // From the pause menu, up and fire open the prompt (state 29). Accepting it goes to the
        // main menu and unloads the world, so actorData becomes null.
        tap(SOFT_LEFT);
        tap(UP);
        tap(FIRE);
        assertEquals(29, GameScreen.screenState);
        tap(FIRE);
        assertEquals(2, GameScreen.screenState);
        assertNull(GameData.actorData);
    }

    @Test
    public void n_aSecondNewGameStartsEquippedAsTheFirst() throws Exception {
        // A second new game equips the same items again: 17 attack and 7 defence, the same totals
        // as the first game.
        newGame();
        assertTrue(Inventory.equipment[0].equipped && Inventory.equipment[1].equipped);
        assertEquals("weapon attack", 17, GameScreen.player.stats[4]);
        assertEquals("armour defence", 7, GameScreen.player.stats[5]);
    }
}
