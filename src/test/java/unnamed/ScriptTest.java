/*
 * Plays the shipped maps' scripts through key input and checks screen states, dialog modes and
 * game data after each step. One game is started for the whole class, and the tests run in name
 * order. Each test continues from the state the last one left: the option menu in a to c, quest 0
 * taken and handed in within d, the same cutscene trigger in f and i, and the world map reached
 * from (60, 560) in g and j. kill is the shared way to defeat an enemy actor, and p caches the
 * player taken right after newGame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Talks, dialogs, option menus, quests, camera pans, cutscenes, the world map and the story, as
// the shipped maps run them.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
    static Player p;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        newGame();
        p = GameScreen.player;
    }

    /**
     * The actor's spawn record sits at actorOffsets[id] in actorData, with its x at +8 and its y
     * at +9. The player first stands 16 pixels left of the spawn so that actorFor can return the
     * actor, then 16 pixels left of where it actually is. The cast needs the actor to be an Enemy.
     * After facing 3, props[0] set to 1 and one FIRE, the enemy must be removed within two frames.
     */
    static void kill(int id) throws Exception {
        int at = GameData.actorOffsets[id];
        place(GameData.actorData[at + 8] - 16, GameData.actorData[at + 9]);
        Enemy e = (Enemy) ScriptManager.actorFor(id);
        place((e.posX >> 8) - 16, e.posY >> 8);
        run(() -> {
            p.facing = 3;
            e.props[0] = 1;
        });
        tap(FIRE);
        frames(2);
        assertTrue(e.removed());
    }

    @Test
    public void a_theEldersTalkOpensTheShop() throws Exception {
        // Talking to the elder opens dialog state 15 in mode 0 with a portrait popup. After the
        // text comes option state 18, where the first answer gives result 0, opens the shop and
        // moves on to dialog 1.
        talkTo(140, 420);
        assertEquals(15, GameScreen.screenState);
        assertEquals(0, GameScreen.dialogMode);
        assertNotNull("the speaker's portrait", GameScreen.popup);
        readDialogs();
        assertEquals(18, GameScreen.screenState);
        waitFor(() -> Hud.windowReady, 2000);
        tap(FIRE);
        assertEquals(0, GameData.optionResults[0]);
        assertTrue(Player.shopOpen);
        assertEquals(1, GameScreen.dialogTextIndex);
        readDialogs();
        assertEquals(4, GameScreen.screenState);
    }

    @Test
    public void b_anotherAnswerBranchesToAnotherDialog() throws Exception {
        talkTo(140, 420);
        readDialogs();
        waitFor(() -> Hud.windowReady, 2000);
        // The second answer leads to dialog mode 1 and text 2. Afterwards the tutorial stands at
        // step 7 with a hint. Opening and closing the map moves it to step 8, and the hint clears.
        tap(DOWN);
        tap(FIRE);
        assertEquals(15, GameScreen.screenState);
        assertEquals(1, GameScreen.dialogMode);
        assertEquals(2, GameScreen.dialogTextIndex);
        readDialogs();
        assertEquals(4, GameScreen.screenState);
        assertEquals("the tutorial waits for the map key", 7, Texts.tutorialStep);
        frames(2);
        assertTrue(GameScreen.hintActive);
        tap(MAP);
        tap(SOFT_RIGHT);
        assertEquals(8, Texts.tutorialStep);
        frames(2);
        assertFalse(GameScreen.hintActive);
    }

    @Test
    public void c_aGoodbyeDialogGoesOnByItself() throws Exception {
        talkTo(140, 420);
        readDialogs();
        waitFor(() -> Hud.windowReady, 2000);
        // UP picks the answer with dialog mode 2. No key is tapped after it, so reaching state 4
        // shows that this dialog closes by itself.
        tap(UP);
        tap(FIRE);
        assertEquals(2, GameScreen.dialogMode);
        waitFor(() -> Hud.windowReady, 2000);
        assertTrue("its text in the box", shows(0xFFFFFF, 118, 28));
        assertTrue(waitFor(() -> GameScreen.screenState == 4, 20000));
    }

    @Test
    public void d_aQuestIsTakenDoneAndHandedIn() throws Exception {
        // The quest giver's talk ends on state 14. The first FIRE asks for acceptance, and the
        // second sets quest 0 to state 1.
        talkTo(220, 420);
        readDialogs();
        assertEquals(14, GameScreen.screenState);
        waitFor(() -> Hud.windowReady, 2000);
        tap(FIRE);
        assertTrue(GameScreen.questAskAccept);
        tap(FIRE);
        assertEquals(1, Quest.all[0].state);
        assertTrue(GameScreen.questShowReward);
        frames(3);
        tap(FIRE);
        tap(SOFT_RIGHT);
        assertTrue(waitFor(() -> GameScreen.screenState == 4, 20000));
        // Each kill of actors 3 and 4 counts in questProgress[0]. After both, the quest stands at
        // 99, ready to hand in.
        kill(3);
        assertEquals(1, ScriptManager.questProgress[0]);
        kill(4);
        assertEquals(99, Quest.all[0].state);
        int money = p.money;
        int potions = Inventory.getItem(1, 0).count;
        talkTo(220, 420);
        // On this second talk in the visit, the greeting dialog is skipped and state 14 comes at
        // once.
        assertEquals("the greeting comes once a visit", 14, GameScreen.screenState);
        waitFor(() -> Hud.windowReady, 2000);
        tap(FIRE);
        // Handing in sets state 100. The done and bonus screens each need three frames before FIRE
        // is accepted. The reward adds 200 money and two of item 1 in slot 1, and leaves the
        // potion count in slot 0 as it was.
        assertEquals(100, Quest.all[0].state);
        assertTrue(GameScreen.questShowDone);
        frames(3);
        tap(FIRE);
        assertTrue(GameScreen.questShowBonus);
        frames(3);
        tap(FIRE);
        assertEquals(money + 200, p.money);
        assertEquals("exp 20 + 30 passes 30", 2, p.stats[19]);
        assertEquals(2, Inventory.getItem(1, 1).count);
        assertEquals(potions, Inventory.getItem(1, 0).count);
        tap(SOFT_RIGHT);
        assertTrue(waitFor(() -> GameScreen.screenState == 4, 20000));
    }

    @Test
    public void e_theCameraPansThenTheScrollIsRead() throws Exception {
        place(400, 480);
        hold(RIGHT, 6);
        // Walking right from (400, 480) starts a script that moves the player to x 460 during
        // state 17. The camera then pans more than 100 pixels east before the scroll dialog (mode
        // 3) opens.
        assertTrue("the script walks the player on", waitFor(() -> p.scripted, 20000));
        assertTrue(waitFor(() -> GameScreen.screenState == 17, 20000));
        assertEquals(460, p.posX >> 8);
        int x = Camera.x;
        assertTrue(waitFor(() -> GameScreen.screenState == 15, 20000));
        assertTrue("the camera went east", Camera.x > x + 100);
        assertEquals("the scroll", 3, GameScreen.dialogMode);
        // Holding FIRE drives textSpeed below zero; releasing FIRE before readScroll reads the
        // rest at normal speed.
        press(FIRE);
        frames(3);
        assertTrue("held fire hurries the text", GameScreen.textSpeed < 0);
        release(FIRE);
        readScroll();
        assertEquals(4, GameScreen.screenState);
    }

    @Test
    public void f_aCutscenePlaysAndGivesThePlayerBack() throws Exception {
        place(990, 480);
        press(RIGHT);
        // During cutscene 0 the screen stays in state 4. A cutsceneIndex below zero marks its end.
        // By then the cutscene has moved the player at least 20 pixels right and removed actor 9.
        // Walking left afterwards proves control came back.
        assertTrue(waitFor(() -> GameScreen.cutsceneIndex == 0, 20000));
        release(RIGHT);
        int x = p.posX >> 8;
        assertEquals(4, GameScreen.screenState);
        assertTrue(waitFor(() -> GameScreen.cutsceneIndex < 0, 20000));
        assertTrue("the player walked in it", p.posX >> 8 >= x + 20);
        assertTrue(ScriptManager.actorFor(9).removed());
        hold(LEFT, 6);
        assertTrue(p.posX >> 8 < x + 20);
    }

    @Test
    public void g_kindTwoQuestsRestartOnMapEntryWhereTheKilledBatsAreAgain() throws Exception {
        // Two DOWNs pick quest 2. Its bats are actors 1 to 3 on map 3.
        talkTo(220, 420);
        waitFor(() -> Hud.windowReady, 2000);
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        tap(FIRE);
        assertEquals(1, Quest.all[2].state);
        frames(3);
        tap(FIRE);
        tap(SOFT_RIGHT);
        assertTrue(waitFor(() -> GameScreen.screenState == 4, 20000));
        run(() -> GameScreen.enterStage(3, 56, 168, 8, false));
        assertTrue(waitFor(() -> GameScreen.screenState == 4 && GameScreen.currentMap == 3, 20000));
        kill(1);
        assertEquals(1, ScriptManager.questProgress[2]);
        // These talks leave map 3 for map 0 and then travel back through the world map at (60,
        // 560). Re-entering map 3 resets questProgress[2] to 0 and brings bat 1 back, so all three
        // kills are needed to reach 99.
        talkTo(60, 260);
        readDialogs();
        tap(FIRE);
        assertTrue(waitFor(() -> GameScreen.screenState == 4 && GameScreen.currentMap == 0, 20000));
        talkTo(60, 560);
        readDialogs();
        tap(LEFT);
        tap(FIRE);
        assertTrue(waitFor(() -> GameScreen.screenState == 4 && GameScreen.currentMap == 3, 20000));
        assertEquals(0, ScriptManager.questProgress[2]);
        kill(1);
        kill(2);
        kill(3);
        assertEquals(99, Quest.all[2].state);
    }

    @Test
    public void h_theEndingPlaysItsCutsceneThenTheStoryStartsANewGame() throws Exception {
        // Walking into (630, 160) sets chapter 0 to 2 and passes through states 19, 27 and 3
        // before play resumes on map 0. A slime striking at (470, 480) shows that enemies act
        // again, and itemLocked is clear.
        place(630, 160);
        press(RIGHT);
        assertTrue(waitFor(() -> GameScreen.screenState == 19, 20000));
        release(RIGHT);
        assertEquals(2, Progress.chapters[0]);
        assertTrue(waitFor(() -> GameScreen.screenState == 27, 20000));
        assertTrue(waitFor(() -> GameScreen.screenState == 3, 20000));
        assertTrue(waitFor(() -> GameScreen.screenState == 4, 20000));
        assertEquals(0, GameScreen.currentMap);
        place(470, 480);
        int hp = p.stats[0];
        assertTrue("a slime comes and strikes", waitFor(() -> p.stats[0] < hp, 20000));
        assertFalse(AppFlags.itemLocked);
    }

    @Test
    public void i_aCutsceneIsSkippedWithTheLeftSoftKey() throws Exception {
        place(990, 480);
        press(RIGHT);
        // SOFT_LEFT during a cutscene ends it at once instead of opening the pause menu. Its
        // remaining movement is applied in one go, moving the player more than 10 pixels.
        assertTrue(waitFor(() -> GameScreen.cutsceneIndex == 0, 20000));
        release(RIGHT);
        frames(4);
        int x = p.posX >> 8;
        tap(SOFT_LEFT);
        assertEquals(-1, GameScreen.cutsceneIndex);
        assertEquals("not the pause menu", 4, GameScreen.screenState);
        assertTrue("the rest of it ran at once", p.posX >> 8 > x + 10);
        x = p.posX >> 8;
        hold(RIGHT, 6);
        assertTrue(p.posX >> 8 > x);
    }

    @Test
    public void j_theWorldMapGoesBackOrTravels() throws Exception {
        // The cursor is set to 0 before each world map visit, so one RIGHT always lands on entry
        // 1. The first visit leaves with SOFT_RIGHT and no travel. The second confirms with FIRE
        // and arrives on map 1 at (776, 264) through loading state 3, with enemies moving and
        // items unlocked.
        WorldMap.cursor = 0;
        talkTo(60, 560);
        readDialogs();
        assertEquals(20, GameScreen.screenState);
        tap(RIGHT);
        assertEquals(1, WorldMap.cursor);
        tap(SOFT_RIGHT);
        assertTrue(waitFor(() -> GameScreen.screenState == 4, 20000));
        talkTo(60, 560);
        readDialogs();
        WorldMap.cursor = 0;
        tap(RIGHT);
        tap(FIRE);
        assertTrue(waitFor(() -> GameScreen.screenState == 3, 20000));
        assertTrue(waitFor(() -> GameScreen.screenState == 4, 20000));
        assertEquals(1, GameScreen.currentMap);
        assertEquals(776, p.posX >> 8);
        assertEquals(264, p.posY >> 8);
        assertFalse("enemies move", Enemy.frozen);
        assertFalse(AppFlags.itemLocked);
    }
}
