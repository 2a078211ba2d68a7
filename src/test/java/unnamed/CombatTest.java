/*
 * Drives one game, started once in the emulator, through combat: an enemy's approach and hits,
 * frozen enemies, the player's plain and charged blows, kill rewards, the level threshold,
 * healing, death, and how killed enemies stay removed. JUnit runs the methods in name order, and
 * each one builds on what the earlier ones left behind: the player's position, the slimes already
 * killed, the experience and the level. Changes to game state go through run on the emulator's
 * event thread, while the checks read the static fields straight from the test thread.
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

// Enemies, the player's blows, rewards, levels and death.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {
    /**
     * The player of the first new game, taken once. Later tests, including those after a second
     * newGame, keep using this reference.
     */
    static Player p;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        newGame();
        p = GameScreen.player;
    }

    /**
     * The actor id indexes GameScreen.actorSlot. A negative slot means the actor has no live slot,
     * because it is out of view or was killed, and then the method gives null.
     */
    static Enemy slime(int id) {
        int slot = GameScreen.actorSlot[id];
        return slot < 0 ? null : (Enemy) GameScreen.actors[slot];
    }

    @Test
    public void a_anEnemyComesAndHurtsLessTheDefence() throws Exception {
        // Positions are given in pixels, while posX holds pixels shifted left by 8 (see the >> 8
        // used elsewhere). A smaller posX therefore means slime 3 moved left, toward the player.
        place(470, 480);
        Enemy e = slime(3);
        int x = e.posX;
        int hp = p.stats[0];
        assertTrue(waitFor(() -> p.stats[0] < hp, 20000));
        assertTrue("it came at the player", e.posX < x);
        // Each hit costs attack less defence: 14 - 7 = 7 HP.
        assertEquals("attack 14 less defence 7", hp - 7, p.stats[0]);
    }

    @Test
    public void b_frozenEnemiesNeitherMoveNorStrike() throws Exception {
        // This test sets frozen back to false at its end, so that the enemies in the later tests
        // move again.
        run(() -> Enemy.frozen = true);
        place(440, 480);
        Enemy e = slime(3);
        int x = e.posX;
        int hp = p.stats[0];
        frames(30);
        assertEquals(x, e.posX);
        assertEquals(hp, p.stats[0]);
        run(() -> Enemy.frozen = false);
    }

    @Test
    public void c_plainBlowsKillAndPay() throws Exception {
        Enemy e = slime(3);
        // Stands 16 pixels left of the slime and faces it. Facing 3 is the direction that walking
        // right gives.
        place((e.posX >> 8) - 16, e.posY >> 8);
        run(() -> p.facing = 3);
        int money = p.money;
        tap(FIRE);
        frames(2);
        // The first blow deals 17 - 1 = 16, so the slime's HP of 30 drops to 14, and the hit adds
        // an effect.
        assertEquals("attack 17 less defence 1", 30 - 16, e.props[0]);
        assertFalse(Effects.list.isEmpty());
        // The wait lets the first attack finish before the second tap. The second blow's 16 is
        // more than the 14 HP left.
        frames(6);
        tap(FIRE);
        frames(2);
        assertTrue(e.removed());
        // The kill gives 10 in stats[35], 15 money and 4 weapon experience.
        assertEquals(10, p.stats[35]);
        assertEquals(money + 15, p.money);
        assertEquals(4, Inventory.equipment[0].exp);
    }

    @Test
    public void d_aFullChargeDoublesTheBlowAndAnEarlyOneDoesNot() throws Exception {
        // Slime 4 only gets a slot once the view reaches it, so the frames pass before the lookup.
        place(600, 560);
        frames(4);
        Enemy e = slime(4);
        place((e.posX >> 8) - 16, e.posY >> 8);
        run(() -> p.facing = 3);
        press(FIRE);
        frames(6);
        assertTrue(Player.chargeVisible);
        // After six frames the charge is showing but is still below the full value of 48.
        assertTrue(Player.chargeValue < 48);
        release(FIRE);
        frames(3);
        assertFalse(Player.chargeVisible);
        assertEquals("an early release is a plain blow", 14, e.props[0]);
        // Puts the slime's HP back to 30, then waits out the blow so that the next charge starts
        // fresh.
        run(() -> e.props[0] = 30);
        frames(6);
        press(FIRE);
        assertTrue(waitFor(() -> Player.chargeValue == 48, 20000));
        release(FIRE);
        frames(3);
        // A full charge doubles the attack to 34, which deals 33 and so kills a slime of 30 HP.
        assertTrue("34 less 1 kills a slime of 30", e.removed());
    }

    @Test
    public void e_levelsRiseAtTheThresholdAndTheWeaponGrows() throws Exception {
        // Two kills left 20 in stats[35] at level 1.
        assertEquals(20, p.stats[35]);
        assertEquals(1, p.stats[19]);
        int maxHp = p.stats[1];
        int attack = p.stats[4];
        Enemy e = slime(5);
        // Slime 5 may not be in view yet, so the player is moved near it and the lookup is
        // repeated.
        if (e == null) {
            place(770, 440);
            e = slime(5);
        }
        // e is reassigned above, so a lambda cannot capture it; this copy can be captured.
        Enemy last = e;
        place((last.posX >> 8) - 16, last.posY >> 8);
        run(() -> {
            p.facing = 3;
            // An HP of 1 makes sure a single plain blow kills it.
            last.props[0] = 1;
        });
        tap(FIRE);
        frames(2);
        // The third kill reaches the threshold: the level becomes 2 and stats[35] goes back to 0.
        // The weapon's experience, 8 + 4 = 12, passes level 1's 10, so the weapon reaches level 2
        // with 2 carried over.
        assertEquals(2, p.stats[19]);
        assertEquals(0, p.stats[35]);
        assertEquals(45, p.props[11]);
        assertEquals(maxHp + 10, p.stats[1]);
        assertEquals(attack + 2, p.stats[4]);
        assertEquals("weapon exp 12 passes level 1's 10", 2, Inventory.equipment[0].level);
        assertEquals(2, Inventory.equipment[0].exp);
    }

    @Test
    public void f_aLevelUpHealsOverTime() throws Exception {
        run(() -> {
            // Sets HP to 10 and primes regenCounter, so the healing can be seen within ten frames.
            p.baseStats[0] = 10;
            p.refreshStats();
            p.regenCounter = 20;
        });
        frames(10);
        assertTrue(p.stats[0] > 10);
    }

    @Test
    public void g_killedEnemiesStayDeadOnTheMap() throws Exception {
        // Going far away releases slime 3's slot. Coming back does not reload it, because it was
        // killed in the earlier test.
        place(80, 480);
        frames(6);
        place(470, 400);
        frames(6);
        assertEquals(-1, GameScreen.actorSlot[3]);
    }

    @Test
    public void h_deathWithoutTheShopEndsTheGame() throws Exception {
        // One HP against a hit of 5 kills the player. The shop has not been opened, so death leads
        // to state 23, and the right soft key from there goes to the main menu.
        run(() -> {
            p.baseStats[0] = 1;
            p.refreshStats();
            GameScreen.player.hurt(5);
        });
        assertTrue(waitFor(() -> GameScreen.screenState == 23, 20000));
        tap(SOFT_RIGHT);
        assertEquals(2, GameScreen.screenState);
    }

    @Test
    public void i_aNewGameBringsTheEnemiesBack() throws Exception {
        // A new game clears the saved states, so slime 3 loads again and is alive.
        newGame();
        place(480, 400);
        frames(6);
        assertTrue(GameScreen.actorSlot[3] >= 0);
        assertFalse(slime(3).removed());
    }

    @Test
    public void j_deathOnceTheShopIsOpenAsksToRevive() throws Exception {
        run(() -> {
            // With the shop open, death leads to state 28. Fire opens the store's overlay, where
            // pressing fire without paying leaves HP at 0 and the right soft key goes back.
            Player.shopOpen = true;
            GameScreen.player.hurt(1000);
        });
        assertTrue(waitFor(() -> GameScreen.screenState == 28, 20000));
        tap(FIRE);
        assertEquals("the store's overlay", 24, GameScreen.screenState);
        press(FIRE);
        release(FIRE);
        frames(3);
        assertEquals("not paid: still dead", 0, p.stats[0]);
        press(SOFT_RIGHT);
        release(SOFT_RIGHT);
        frames(3);
        assertEquals(28, GameScreen.screenState);
        tap(SOFT_RIGHT);
        assertEquals(2, GameScreen.screenState);
    }
}
