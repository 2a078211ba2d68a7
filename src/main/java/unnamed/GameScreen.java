/*
 * Drives the whole game from one full-screen canvas. The thread started by the constructor
 * repaints about every 50 ms, and paint() dispatches on screenState to an update handler, then to
 * a paint handler only if the update left the state unchanged. setScreen alone assigns
 * screenState: it runs an exit step for the old state and an entry step for the new one, and keeps
 * the old value in lastScreenState for back keys. A second thread steps map loading to 100 while
 * the loading screen polls it. Actors live in 60 pooled shells linked into an active list and a
 * free list, all held in static fields shared by these threads.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Màn hình chính của game.
// Lớp này gần như là trung tâm điều phối: vừa nhận input, vừa đổi state, vừa vẽ.
public final class GameScreen extends FullCanvas implements Runnable {
    /**
     * Created once by resetActorPool and kept across maps. That method puts it in shell 0 each
     * time a stage is prepared, and the HUD, shop and stage code read it directly.
     */
    public static Player player;

    /**
     * Screen id that paint() dispatches on; only setScreen writes it. Ids with no case in paint
     * draw nothing, and ids with no case in setScreen have no entry or exit step.
     */
    public static int screenState;

    /**
     * The state that was active before the last setScreen call. Back keys on the help, about,
     * shop, notice, confirm and quit screens call setScreen(lastScreenState). That call overwrites
     * this field again, so two returns in a row do not walk back two levels.
     */
    public static int lastScreenState;

    /**
     * The Graphics most recently passed to paint, set even when the game is not running.
     * setupOptionMenu reads its font to size the option list, so that entry step needs at least
     * one earlier paint.
     */
    public static Graphics screenGraphics;

    public static DirectGraphics directGraphics;

    public static boolean spareFlag = false;

    /**
     * Frames spent in the current screen; setScreen zeroes it on every change. The logo screen
     * uses it as its clock, switching images at 20 and 40 and leaving at 61.
     */
    public static int screenTimer;

    public static Settings settings = Settings.getInstance();

    public static GameData gameData = GameData.getInstance();

    public static MapView mapView;

    /**
     * Help texts read by loadHelpAbout. In this class only element 0 of this array and of
     * aboutLines is wrapped and shown.
     */
    public static String[] helpLines;

    public static String[] aboutLines;

    public static String helpAboutPath = "/bin/help_about.bin";

    /**
     * Cleared by readSwitchFile when the first byte of /bin/switch.bin is 57, and left true if the
     * file cannot be read. handleMenuSelect refuses new game and continue only when this is true
     * and isBlockedPlatform also reports true.
     */
    public static boolean switchEnabled = true;

    /**
     * Counts play frames: updatePlay adds one per frame in state 4, and resetStageTick zeroes it.
     */
    public static int stageTick = 0;

    public static boolean loadRequested = false;

    private static byte taskType;

    private static Image logoImage1;

    private static Image logoImage2;

    private static Image logoImage3;

    public static int stageCount = 0;

    public static int linesPerPage = 0;

    /**
     * Typewriter cursor. charPos is how many characters of the current line are shown, lineInPage
     * is the line being typed on the current page, currentPage is the page index, and lineCount
     * and pageCount are the totals from the last wrap. resetTypewriter zeroes all of them.
     */
    public static int charPos;

    public static int lineCount;

    public static int pageCount;

    public static int lineInPage;

    public static int currentPage;

    /**
     * Frames per character while positive: typewriteText adds one character when typeTick reaches
     * it. At 0 one character, at -1 two and at -2 three are added every frame. updateDialogText
     * lowers it toward -2 while the confirm key is held and sets it back to 2 otherwise.
     */
    public static short textSpeed;

    public static int typeTick = 0;

    /**
     * Index into Texts.stories for the story screen. Story 0 ends on its own once it has scrolled
     * above y -250; any other story ends only on the skip key.
     */
    public static int messageIndex;

    private static String storyText;

    /**
     * Top y of the scrolling story text. openStory sets it to 160, the screen height, and each
     * paint moves it up 3 pixels.
     */
    private static int storyY = 0;

    public static Image menuImage = null;

    /**
     * Positions matter, because handleMenuSelect switches on the index: 0 new game, 1 continue, 2
     * and 3 the two Store links, 4 help, 5 about, 6 the quit prompt. On the main menu
     * updateMenuSelection steps over empty entries, so the blank labels hide the link items while
     * the indexes stay fixed.
     */
    public static String[] menuItems = {
        "Chơi mới",
        "Tiếp tục chơi",
        "",
        "",
        "Trợ giúp",
        "Giới thiệu",
        "Thoát"
    };

    /**
     * Index order matches handlePauseMenu: 0 resume, 1 shop, 2 help, 3 back to the main menu
     * through the confirm screen.
     */
    public static final String[] pauseMenuItems = {
            "Tiếp tục chơi", "Cửa hàng", "Trợ giúp", "Về menu chính"
    };

    /**
     * Cursor shared by the main menu and the pause menu. loadMenuScreen starts it on continue when
     * a save exists, and resetMenuState zeroes it when the pause menu opens.
     */
    public static int menuIndex;

    /**
     * Modal prompts on the main menu, together with overwriteShown. While either is true,
     * updateMenuSelection ignores cursor keys and handleMenuSelect handles only that prompt's
     * keys.
     */
    public static boolean noSaveShown;

    public static boolean overwriteShown;

    /**
     * Progress of the loading thread, 0 to 100. advanceLoadStep writes it on that thread and
     * updateLoading reads it on the loop thread; entering the map waits for both this and
     * loadPercent to reach 100.
     */
    private static int loadStep;

    /**
     * Percentage shown on the loading screen. It rises by one per frame up to 100, so loading
     * lasts at least 100 frames, about five seconds at 50 ms a frame, even when the thread
     * finishes sooner.
     */
    private static int loadPercent;

    /**
     * Camera pan distance per frame in 8.8 fixed point, used by updateCameraTarget. A value of 0
     * or below is reset to 1280 there.
     */
    public static int panSpeed = 1280;

    /**
     * Per-frame pan step in 8.8 units, together with moveDy. Both come from Util.cosScale and
     * Util.sinScale of panSpeed along the angle that updateCameraTarget computes.
     */
    public static int moveDx;

    public static int moveDy;

    /**
     * Pan destination in 8.8 units, together with cameraY. updateCameraTarget aims from the
     * current view centre toward this point.
     */
    public static int cameraX;

    public static int cameraY;

    /**
     * The moving pan position, together with targetY. updateCameraTarget starts it at the view
     * centre, and moveCamera adds moveDx and moveDy each frame and sends the camera to its integer
     * part.
     */
    public static int targetX;

    public static int targetY;

    /**
     * Frames of panning left. moveCamera counts it down and switches to state 16 when it reaches
     * 0.
     */
    public static int moveSteps;

    /**
     * How enterMapByMode enters the map once loading ends: 0 a new game, 1 a restore from the
     * save, 2 an arrival from another map at the spawn fields set by enterStage.
     */
    public static byte transitionType;

    /**
     * Data actor id that prepareStage spawns first, with force, before the player's spawn hook
     * runs.
     */
    private static int startActor = 0;

    public static boolean needsRedraw;

    /**
     * Pair index into Texts.tips: the loading screen shows tips[pageIndex * 2] and tips[pageIndex
     * * 2 + 1].
     */
    public static int pageIndex;

    public static int noteOffset;

    /**
     * One buffer of wrapped lines shared by help, about, the shop offer and the typewriter. Each
     * screen that uses it rewraps its own text on entry, so after another screen has run it holds
     * that screen's text.
     */
    public static String[] wrappedLines;

    /**
     * Page count computed by drawPagedText during paint. The next frame's scroll handlers use it,
     * so it reflects the text drawn on the previous frame.
     */
    private static int scrollPages;

    public static int scrollIndex;

    /**
     * Upward offset of the pause menu. It starts at 260 and paintPauseMenu halves it before
     * drawing: 130, 65, 32, 16, 8, 4, 2, 1, 0. The panel therefore settles on the ninth frame.
     */
    private static int slideOffset;

    private static int slideTop;

    /**
     * Drives the end-screen blink. The colour flips every four frames and the counter wraps at 16.
     */
    private static int blinkTick;

    /**
     * Text of the purchase offer built by openShopText. handleShopPurchase replaces it with the
     * shortage message, and paintShop chooses its layout by whether the text starts with that
     * message's first words.
     */
    private static String shopMessage;

    public static boolean ready;

    /**
     * When true in play state, paintWorldFrame scrolls Texts.ticker across a translucent strip at
     * y 37.
     */
    public static boolean hintActive;

    public static int idleTimer;

    /**
     * Zeroed by resetGameState together with rewardState. initStartItems sets it to 5 on map 0.
     */
    public static int rewardCounter;

    public static int rewardState;

    private static int playerLevel;

    private static int weaponLevel;

    /**
     * Ticker position. It grows 2 pixels a frame until the whole ticker has passed (128 plus its
     * length times Fonts.charWidth), then restarts at 0.
     */
    public static int hintScroll;

    /**
     * Fade phase of the pause menu highlight, stepped by 2 each frame. paintPauseMenu draws the
     * highlight at strength 100 minus ten times this value, giving 80, 60, 40, 20, 0 before it
     * restarts.
     */
    private static int cursorAnim;

    /**
     * Dialog layout chosen before entering state 15: 0 and 2 give a box at the bottom with a
     * portrait, 1 a box at mid-screen, and 3 the unrolling scroll with typewriter text. Mode 2
     * also presses confirm on its own after a pause.
     */
    public static short dialogMode;

    /**
     * Speaker slot for the dialog. setupDialogText resolves it through ScriptManager.actorFor, and
     * dialogTextIndex selects the text and markup from ScriptManager.
     */
    public static short dialogSlot;

    /**
     * Portrait side: 0 puts the popup at x 30; 1 puts it at x 88, and paintDialogBox sets its
     * transform to -1 before drawing it.
     */
    public static short dialogAlign;

    /**
     * Passed to createPopup as the animation argument; -1 means no portrait popup.
     */
    public static short dialogEffect;

    public static short dialogTextIndex;

    public static Actor dialogActor;

    private static String dialogText;

    /**
     * Markup for dialogText as triples of character index, sign kind and parameter.
     * drawDialogLines reads it on every repaint.
     */
    private static short[] dialogSigns;

    /**
     * Colour a page starts in. It is reset to white on entry, and on each page turn
     * updateDialogText copies savedColor here, so a colour change that runs past a page break
     * carries on.
     */
    private static int dialogTextColor;

    /**
     * Last colour used by the dialog drawing loops. It is kept between frames so a page turn can
     * continue in it.
     */
    private static int savedColor;

    /**
     * Window of the text being shown: textStart is the first character of the page and textEnd is
     * one past its last. Drawing shrinks textEnd to the character where the line limit was
     * reached, and a page turn moves textStart there.
     */
    private static int textStart;

    private static int textEnd;

    /**
     * Box arrays in this class use the layout {unused, x, y, width, height}; the drawing code here
     * reads only indexes 1 to 4.
     */
    private static int[] dialogBox;

    private static int[] menuBox;

    /**
     * Frames since the last confirm press in dialog mode 2; above 18 a confirm press is injected.
     */
    private static int autoAdvanceTicks;

    public static int lastOption;

    /**
     * Highlighted row of the option list, from 0 to optionCount - 1. Its value is written to
     * GameData.optionResults when the choice is confirmed.
     */
    public static int menuCursor;

    private static String[] optionTexts;

    private static String optionPrompt;

    /**
     * Which option set is shown. It indexes GameData.optionPrompts, optionSigns and optionTexts,
     * and the optionResults slot that receives the choice.
     */
    public static byte optionIndex;

    private static short[] optionFlags;

    /**
     * Rows the option list shows at once: 3 when there are three or more options, else 2.
     * scrollOffset is the first visible option.
     */
    private static byte visibleCount;

    private static byte optionCount;

    private static byte scrollOffset;

    /**
     * Portrait animation for the dialog. createPopup builds it only when none exists, and
     * clearDialogText releases it on leaving state 15.
     */
    public static AnimationPlayer popup;

    /**
     * Images for dialog mode 3. [0] is the top image. [1] is [0] made with transform 1, which
     * MIDP's Sprite constants name mirror plus 180-degree rotation, so a vertically flipped copy
     * drawn as the moving lower edge. [2] is a strip tiled between them.
     */
    private static Image[] scriptImages;

    /**
     * Unroll progress of the mode-3 scroll. paintDialogBox adds 10 per frame up to twice the free
     * height; the flipped image moves half of that, and scriptRows strips are drawn.
     */
    private static int scriptOffset;

    private static int scriptRows;

    /**
     * Set once a strip of the scroll has been drawn; the typewriter text starts only after that.
     */
    private static boolean scriptRevealed;

    /**
     * Set by typewriteText when the last page is complete. From then on a confirm press closes the
     * dialog, and holding the key no longer speeds the text.
     */
    private static boolean scriptHoldMode;

    private static Image hintImage;

    private static int hintFrame;

    public static boolean sceneFlag;

    /**
     * When true, the world map is painted over the scene in play and script states.
     */
    public static boolean popupVisible;

    /**
     * Frames left of a full black cover painted after the current screen; paint counts it down.
     */
    public static int fadeFrames;

    public static Image pauseImage;

    /**
     * Position handed to Store.paint in the store state, together with overlayY.
     */
    private static short overlayX;

    private static short overlayY;

    public static String[] shopItems;

    public static int shopIndex;

    /**
     * Used by the shop's map item: ownedCount counts level cells without bit 8, and allOwned is
     * set when that count equals the cell count. resetMenuState clears both.
     */
    public static int ownedCount;

    public static boolean allOwned;

    /**
     * Upward offset of the shop panel. It is 120 on entry and is halved after each paint: 120, 60,
     * 30, 15, 7, 3, 1, 0.
     */
    private static int shopSlide;

    /**
     * While true, keyPressed and keyReleased drop every event before it reaches Input.
     */
    public static boolean inputLocked;

    /**
     * Raw code of the last key event, zeroed on release. The store state passes it to Store every
     * frame.
     */
    public static int keyCode;

    /**
     * Loop flag for run(). Once it is false, paint draws nothing, and run() leaves its loop and
     * calls exitApp.
     */
    public static boolean running;

    /**
     * Animation ids the current map needs. They come from AnimationLoader.requiredFor at load step
     * 25 and are loaded at step 59; loadedAnimations holds the list from
     * AnimationLoader.unusedFor(previousMap) that is unloaded at step 1.
     */
    private static int[] mapAnimations;

    private static int[] loadedAnimations;

    /**
     * setStage copies currentMap here before switching. It is -1 until the first stage, which
     * makes load step 1 skip unloading animations.
     */
    public static int previousMap;

    public static int currentMap;

    /**
     * Forward links for two doubly linked lists over the 60 shells; actorPrev holds the backward
     * links. The active list starts at actorHead and the free list at freeHead, and -1 ends a
     * list. Spawning and releasing move a shell between the two lists.
     */
    public static int[] actorNext;

    public static int[] actorPrev;

    public static int actorHead;

    public static int freeHead;

    /**
     * Per-frame draw-order links built by paintActors. Only entries reached from that frame's
     * sorted head are meaningful.
     */
    public static int[] actorSort;

    /**
     * Next shell to visit, read before the current actor runs so the walk survives that actor
     * being released. tickActors, updateActors and paintActors all share this one field, so none
     * of these walks may run inside another.
     */
    public static int iterNext;

    /**
     * Maps each data actor id to the shell it occupies, or -1 when it has none. prepareStage sets
     * every entry to -1.
     */
    public static short[] actorSlot;

    /**
     * Bit mask of the map tiles covered by each data actor's box, filled by buildTileMask in
     * prepareStage.
     */
    public static long[] actorStateKeys;

    public static Actor[] actors;

    /**
     * Class id for a spawn with a negative id. setActorClass sets it from a data actor's type, and
     * activateActor resets it to -1 after building a shell.
     */
    public static int pendingClass;

    public static Image hintIcon;

    /**
     * Passed to mapView.scrollTo and cleared after each call, so only the first scroll after
     * prepareStage gets true.
     */
    public static boolean cameraReset;

    /**
     * Running cutscene, or -1. cutsceneStep is -1 until stepCutscene starts the cutscene, then
     * holds the step number, and cutsceneTicks counts calls within it. Prop 16399 of
     * cutsceneObject selects how skipping and the camera behave, and cutsceneActor names the data
     * actor whose shell is deactivated when the cutscene stops.
     */
    public static int cutsceneIndex;

    public static int cutsceneStep;

    public static int cutsceneTicks;

    public static int cutsceneActor;

    public static Actor cutsceneObject;

    /**
     * Arrival point, together with spawnY, spawnDir and spawnFlag, saved by enterStage and read by
     * enterMapByMode for transition type 2. A true spawnFlag enters script state 16 instead of
     * play.
     */
    private static int spawnX;

    private static int spawnY;

    private static int spawnDir;

    private static boolean spawnFlag;

    /**
     * Persistent actor values keyed by the decimal string of packStateKey. Each value is a short
     * array laid out as Actor.persistentFields lists its fields, with row 0 fields first.
     */
    public static Hashtable savedStates;

    /**
     * Loaded lazily by loadHintImages. In borderImages, [4] and [5] are a border and its
     * transformed copy, [2] and [3] are top and bottom pieces, and [0] and [1] are their mirrored
     * copies.
     */
    public static Image[] bgImages;

    public static Image[] borderImages;

    /**
     * Set by hideNotify outside the store. While it is true, paint shows only the pause picture
     * and waits for any key.
     */
    public static boolean pauseRequested;

    /**
     * 1-based index of the quest giver; openQuestList reads QuestGroup.groups[npcIndex - 1].
     */
    public static int npcIndex;

    public static QuestGroup questGroup;

    /**
     * The quest list shows three rows starting at group position questRow. questCol is the
     * highlighted row, 0 to 2, so the selected quest id is questGroup.questIds[questRow +
     * questCol].
     */
    public static int questRow;

    public static int questCol;

    /**
     * Sub-screens of the quest state. handleQuestInput checks them in the order reward, done,
     * bonus, already taken, already done, ask accept, so at most one acts per frame; with none
     * set, the list itself takes input.
     */
    public static boolean questAskAccept;

    public static int questAnswer;

    public static boolean questAlreadyTaken;

    public static boolean questAlreadyDone;

    public static boolean questShowReward;

    public static boolean questShowDone;

    public static boolean questShowBonus;

    /**
     * Window boxes for the quest screens, in the {unused, x, y, width, height} layout.
     */
    public static int[] rewardBox;

    public static int[] detailBox;

    public static int[] listBox;

    public static String questPrompt;

    /**
     * Vertical offset of the scrolling quest detail. It starts at the detail box height and drops
     * 2 each frame.
     */
    public static int detailScroll;

    /**
     * Set again on each drawCenteredText call.
     */
    private static Font smallFont;

    static {
        needsRedraw = true;
        noteOffset = 0;
        scrollIndex = 0;
        slideOffset = 260;
        slideTop = 0;
        blinkTick = 0;
        shopMessage = null;
        ready = false;
        hintActive = false;
        idleTimer = 0;
        rewardCounter = 0;
        rewardState = 0;
        playerLevel = 0;
        weaponLevel = 0;
        hintScroll = 0;
        cursorAnim = 0;
        scriptOffset = 0;
        scriptRows = 0;
        scriptRevealed = false;
        scriptHoldMode = false;
        hintFrame = 0;
        sceneFlag = false;
        popupVisible = false;
        fadeFrames = 0;
        pauseImage = null;
        overlayX = 110;
        overlayY = 140;
        shopItems = new String[] { "Mua máu", "Mua kim tiền", "Mua bản đồ gốc", "x2 kinh nghiệm" };
        shopIndex = 0;
        ownedCount = 0;
        allOwned = false;
        shopSlide = 120;
        running = true;
        previousMap = -1;
        currentMap = 0;
        // The pool size of 60 is repeated as a literal in linkActorList, so these four arrays and
        // that loop must stay the same size.
        actors = new Actor[60];
        actorNext = new int[60];
        actorPrev = new int[60];
        actorSort = new int[60];
        // MapView.init runs here, once, when this class is first used.
        MapView.init();
        pendingClass = -1;
        hintIcon = null;
        cameraReset = true;
        savedStates = new Hashtable();
        pauseRequested = false;
        rewardBox = new int[] { 0, -11, 45, 150, 70 };
        detailBox = new int[] { 0, 10, 110, 108, 40 };
        // The list box is 12 characters wide and centred. With Fonts.charWidth 8 it starts at x
        // (128 - 96) / 2 = 16 and is 128 - 32 = 96 wide. Its height is three lines plus 8 but at
        // least 32, centred on y 80, so with lineHeight 12 it is 44 high at y 58.
        listBox = new int[] { 0, (128 - 12 * Fonts.charWidth) / 2,
                80 - Math.max(Fonts.lineHeight * 3 + 8, 32) / 2, 128 - (128 - 12 * Fonts.charWidth),
                Math.max(Fonts.lineHeight * 3 + 8, 32) };
        questPrompt = "Tiếp nhận nhiệm vụ này?";
    }

    /**
     * Reads helpAboutPath as an int count followed by that many UTF strings for help, then the
     * same layout for about, printing each string. Any exception is printed and stops the read,
     * leaving whatever entries were already filled.
     */
    public final void loadHelpAbout() {
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(helpAboutPath));
        try {
            int helpCount;
            helpLines = new String[helpCount = stream.readInt()];
            System.out.println("helps len =" + helpCount);
            for (int i = 0; i < helpCount; i++) {
                helpLines[i] = stream.readUTF();
                System.out.println("helps[" + i + "]=" + helpLines[i]);
            }
            int aboutCount;
            aboutLines = new String[aboutCount = stream.readInt()];
            System.out.println("strAbout len =" + aboutCount);
            for (int i = 0; i < aboutCount; i++) {
                aboutLines[i] = stream.readUTF();
                System.out.println("strAbout[" + i + "]=" + aboutLines[i]);
            }
            stream.close();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Returns true when a class whose name is held in either byte array can be loaded, or when
     * Runtime.totalMemory is exactly 8000000 bytes. Each failed lookup is caught so the next check
     * runs, and the checks after the first hit are skipped.
     */
    public static final boolean isBlockedPlatform() {
        boolean found = false;
        try {
            if (Class.forName(new String(new byte[] { 106, 97, 118, 97, 46, 97, 112,
                    112, 108, 101, 116, 46, 65, 112, 112, 108, 101, 116 })) != null) {
                found = true;
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (!found && Class.forName(new String(new byte[] { 101, 109, 117, 108,
                    97, 116, 111, 114, 46, 69, 109, 117, 108, 97, 116, 111, 114 })) != null) {
                found = true;
            }
        } catch (ClassNotFoundException e) {
        }
        if (!found && Runtime.getRuntime().totalMemory() == 8000000L) {
            found = true;
        }
        return found;
    }

    /**
     * String's class is used only to reach getResourceAsStream. Any failure, including a missing
     * file, is swallowed, and switchEnabled keeps its value.
     */
    public static final void readSwitchFile() {
        try {
            DataInputStream stream;
            switchEnabled = (stream = new DataInputStream("".getClass().getResourceAsStream(
                    "/bin/switch.bin"))).readByte() != 57;
        } catch (Exception e) {
        }
    }

    /**
     * Order matters. loadCore runs before setScreen(0) loads the logos, the text, table and store
     * setup follow, and the loop thread starts last so the first paint sees everything
     * initialised. Since screenState starts at 0, setScreen(0) runs clearLogos as its exit step
     * and then loadLogos. Sound starts disabled.
     */
    public GameScreen() {
        gameData.loadCore();
        setScreen(0);
        ScriptManager.init();
        gameData.loadTexts();
        gameData.loadTables();
        Preload.init();
        new Startup();
        Tables.init();
        loadHelpAbout();
        readSwitchFile();
        new Store();
        Sound.enabled = false;
        new Thread(this).start();
    }

    // Dọn state cũ rồi khởi tạo state mới.
    public static final void setScreen(int screen) {
        // lastScreenState takes the old value first so the two switches can use it: the first runs
        // the exit step of the screen being left, the second the entry step of the new one.
        // Calling with the current id leaves and re-enters that screen. MapView.dirty is set on
        // every call.
        lastScreenState = screenState;
        screenTimer = 0;
        switch (lastScreenState) {
            case 0:
                clearLogos();
                break;
            case 2:
                clearFrontImage();
                break;
            case 3:
                releaseLoadingScreen();
                break;
            case 7:
                resetPauseState();
                break;
            case 10:
                clearAboutText();
                break;
            case 14:
                closeQuestList();
                break;
            case 15:
                clearDialogText();
                break;
            case 16:
                leaveScript();
                break;
            case 17:
                checkRuntime();
                break;
            case 18:
                closeOptionMenu();
                break;
            case 20:
                closeWorldMap();
                break;
            case 21:
                clearShopText();
                break;
            case 27:
                clearWrappedLines();
        }
        screenState = screen;
        switch (screen) {
            case 0:
                loadLogos();
                break;
            case 2:
                loadMenuScreen();
                break;
            case 3:
                loadAssetsOnEnter();
                break;
            case 4:
                refreshPlayState();
                break;
            case 7:
                resetMenuState();
                break;
            case 9:
                openHelpPage();
                break;
            case 10:
                openAboutPage();
                break;
            case 14:
                openQuestList();
                break;
            case 15:
                setupDialogText();
                break;
            case 16:
                enterScript();
                break;
            case 17:
                updateCameraTarget();
                break;
            case 18:
                setupOptionMenu();
                break;
            case 20:
                openWorldMap();
                break;
            case 21:
                openShopText();
                break;
            case 26:
                showTaskInfo();
                break;
            case 27:
                openStory();
                break;
            case 30:
                resetShopMenu();
                break;
            case 31:
                reloadAssets();
        }
        MapView.dirty = true;
    }

    private static void reloadAssets() {
        AnimationLoader.refresh(GameData.animationImages);
    }

    private static void showTaskInfo() {
        int[] taskIds = ScriptManager.activeQuests();
        for (int i = 0; i < taskIds.length; i++) {
            taskType = Quest.all[taskIds[i]].kind;
            if (taskType == 0) {
                new StringBuffer().append("Nhiệm vụ:").append(Quest.all[taskIds[i]].title)
                        .append("(").append(Quest.all[taskIds[i]].description).append(")").toString();
            }
        }
    }

    private static void loadLogos() {
        logoImage1 = Util.loadImage("logo_1");
        logoImage2 = Util.loadImage("logo_2");
        logoImage3 = Util.loadImage("logo_3");
        screenTimer = 0;
    }

    private static void clearLogos() {
        logoImage1 = null;
        logoImage2 = null;
        logoImage3 = null;
        screenTimer = 0;
    }

    /**
     * screenTimer is incremented before the paint each frame. Once it passes 60, about three
     * seconds at 50 ms a frame, the main menu opens.
     */
    private static void tickLogo() {
        if (++screenTimer > 60) {
            setScreen(2);
        }
    }

    /**
     * Shows logo 1 from frame 0, logo 2 from 20 and logo 3 from 40, centred at (64, 80) with
     * anchor 3, HCENTER | VCENTER. A missing image pushes screenTimer 20 ahead so its phase is
     * skipped. For example, with logo 2 absent, logo 1 is shown at frame 20 and the timer jumps to
     * 40, so logo 3 shows next.
     */
    private static void paintLogo(Graphics graphics) {
        clearScreen(graphics, 16777215);
        if (screenTimer >= 40 && logoImage3 != null) {
            graphics.drawImage(logoImage3, 64, 80, 3);
        } else if (screenTimer >= 20 && logoImage2 != null) {
            graphics.drawImage(logoImage2, 64, 80, 3);
        } else if (screenTimer >= 0 && logoImage1 != null) {
            graphics.drawImage(logoImage1, 64, 80, 3);
        }
        if (logoImage1 == null && screenTimer >= 0) {
            screenTimer += 20;
        }
        if (logoImage2 == null && screenTimer >= 20) {
            screenTimer += 20;
        }
        if (logoImage3 == null && screenTimer >= 40) {
            screenTimer += 20;
        }
    }

    // Đặt game về trạng thái ban đầu khi cần new game
    public static final void resetGameState() {
        // Clears the inventory, effects and the five equipment slots, gate progress and unlocks,
        // level cells (20 empty rows), buffs and the tutorial step. It also sets chapter 0 to 1
        // and every later chapter to 0; enterMapByMode later indexes Progress.marks with
        // chapters[0] - 1, which this makes 0.
        Inventory.clearAll();
        Effects.list.removeAllElements();
        for (int i = 0; i < 5; i++) {
            Inventory.equipment[i] = null;
        }
        Gate.targetIndex = 0;
        Gate.progress = 0;
        Enemy.respawnAll = true;
        LevelMap.levelCells = null;
        LevelMap.levelCells = new int[20][];
        for (int i = 0; i < Gate.unlocked.length; i++) {
            Gate.unlocked[i] = false;
        }
        needsRedraw = true;
        Buffs.reset();
        stageCount = 0;
        Input.locked = false;
        Texts.tutorialStep = 0;
        Player.shopOpen = false;
        for (int i = 0; i < Progress.chapters.length; i++) {
            if (i == 0) {
                Progress.chapters[i] = 1;
            } else {
                Progress.chapters[i] = 0;
            }
        }
        rewardCounter = 0;
        rewardState = 0;
    }

    /**
     * State 28, reached from play when the player is defeated while Player.shopOpen is true; it
     * offers a paid revive.
     */
    private static void paintDeathScreen(Graphics graphics) {
        clearScreen(graphics, 0);
        Util.drawText(graphics, "Bạn đã tử vong,", 64, 77, 33, 240895, -1);
        Util.drawText(graphics, "Mua hồi sinh?", 64, 83 + Fonts.lineHeight, 33, 240895, -1);
        drawBorderLines(graphics, 25);
        drawSoftKeys(graphics, "Chọn", "Trở về", 240895, 0);
    }

    /**
     * Mask 20480 asks Store.buy for item 1. Mask 8192 drops the whole world and returns to the
     * main menu.
     */
    private static void handleDeathInput() {
        if (Input.isPressed(20480)) {
            Store.buy((byte) 1, false);
        }
        if (Input.isPressed(8192)) {
            unloadWorld(true);
            setScreen(2);
        }
    }

    /**
     * Restarts typing at the first character of the first page at speed 2.
     */
    public static final void resetTypewriter() {
        currentPage = 0;
        lineInPage = 0;
        pageCount = 0;
        lineCount = 0;
        charPos = 0;
        wrappedLines = null;
        textSpeed = 2;
    }

    // Hiệu ứng hiện chữ dần; trả về true khi đã hiện hết trang cuối.
    public static final boolean typewriteText(Graphics graphics, String text, int[] box,
                                              int lines) {
        // A null text draws nothing and reports not finished. The text is rewrapped on every call
        // to the box width minus four character widths and centred on the box's middle, so a
        // different text mid-way changes the pages.
        if (text == null) {
            System.out.println("m_showString is null");
            return false;
        }
        // The lines argument selects a page of 12 or 4 lines. Any other value keeps linesPerPage
        // from the last call, which starts at 0.
        if (lines == 0) {
            linesPerPage = 12;
        } else if (lines == 1) {
            linesPerPage = 4;
        }
        int centerX = box[1] + box[3] / 2;
        int baseY = box[2];
        int width = box[3] - 4 * Fonts.charWidth;
        wrappedLines = Util.wrap(text, Fonts.regular, width);
        lineCount = wrappedLines.length;
        // pageCount rounds up: 20 wrapped lines at 12 per page give 20 / 12 + 1 = 2 pages, and 24
        // lines give exactly 2.
        pageCount = lineCount % linesPerPage == 0 ? lineCount / linesPerPage
                : lineCount / linesPerPage + 1;
        // The line being typed is drawn up to charPos, and every earlier line of the page is drawn
        // in full above it, one lineHeight apart.
        Util.drawText(graphics, wrappedLines[lineInPage + currentPage * linesPerPage].substring(0, charPos),
                centerX, baseY + lineInPage * Fonts.lineHeight, 17, 0, 8421504);
        if (lineInPage > 0) {
            for (int i = 0; i < lineInPage; i++) {
                if (i == 0) {
                    Util.drawText(graphics, wrappedLines[i + currentPage * linesPerPage], centerX, baseY + i
                            * Fonts.lineHeight, 17, 0, 8421504);
                } else {
                    Util.drawText(graphics, wrappedLines[i + currentPage * linesPerPage], centerX, baseY + i
                            * Fonts.lineHeight, 17, 0, 8421504);
                }
            }
        }
        int length = wrappedLines[lineInPage + currentPage * linesPerPage].length();
        int pageLines;
        // Lines on this page: a full page unless this is the last one. For example, 20 lines at 12
        // per page leave 20 % 12 = 8 lines on page 1.
        if (lineCount >= (currentPage + 1) * linesPerPage) {
            pageLines = linesPerPage;
        } else {
            pageLines = lineCount % linesPerPage;
        }
        if (charPos <= length) {
            typeTick++;
            if (typeTick >= textSpeed) {
                typeTick = 0;
                if (textSpeed < -1) {
                    charPos += 3;
                } else if (textSpeed < 0) {
                    charPos += 2;
                } else {
                    charPos++;
                }
            }
        }
        // Finishing a line starts the next one, and finishing the last line of a page turns the
        // page. Turning past the last page instead pins the view on the complete last page, sets
        // scriptHoldMode and returns true; this is the only place the method reports done.
        if (charPos > length) {
            lineInPage++;
            if (lineInPage < pageLines) {
                charPos = 0;
            }
            if (lineInPage == pageLines && currentPage < pageCount) {
                lineInPage = 0;
                currentPage++;
                charPos = 0;
                if (currentPage == pageCount) {
                    currentPage = pageCount - 1;
                    lineInPage = pageLines - 1;
                    charPos = length;
                    scriptHoldMode = true;
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private static void openStory() {
        // Entry of state 27: takes the story text from Texts.stories[messageIndex], starts it at
        // the bottom edge and sets HUD switch 15, which updateStory clears again.
        storyText = Texts.stories[messageIndex];
        storyY = 160;
        Hud.switches[15] = 1;
    }

    private static void updateStory() {
        // Mask 8192 skips the story. Story 0 also ends by itself once storyY is below -250, which
        // takes 137 frames from 160 at 3 pixels a frame. Either way, saved actor and quest states
        // are cleared and stage 0 loads with transition 0.
        if (Input.isPressed(8192) || messageIndex == 0 && storyY < -250) {
            clearSavedStates();
            transitionType = 0;
            setStage(0);
            overwriteShown = false;
            Hud.switches[15] = 0;
        }
    }

    /**
     * Draws character by character from x 4. It wraps when x passes 120, or at a space once x is
     * within the width of "nhung" of that limit, and wrapped lines start at x 20. The clip keeps
     * the text above y 148, out of the band where the skip label is drawn.
     */
    private static void paintStory(Graphics graphics) {
        clearScreen(graphics, 0);
        graphics.setColor(16777215);
        int x = 4;
        int lineY = storyY;
        graphics.setClip(0, 0, 128, 148);
        int length = storyText.length();
        Font font = graphics.getFont();
        int limit = 120;
        int wrapLimit = limit - font.stringWidth("nhung");
        for (int i = 0; i < length; i++) {
            char charAt = storyText.charAt(i);
            graphics.drawChar(charAt, x, lineY, 0);
            x += font.charWidth(charAt);
            if (x > limit || charAt == ' ' && x > wrapLimit) {
                x = 20;
                lineY += Fonts.lineHeight;
            }
        }
        storyY -= 3;
        graphics.setClip(0, 0, 176, 208);
        Util.drawText(graphics, "Bỏ qua", 128, 160, 40, 16764672, 9262607);
    }

    public static final void clearWrappedLines() {
        wrappedLines = null;
    }

    /**
     * Entry of state 2: plays sound 0, loads the cover image and puts the cursor on continue when
     * a save exists, otherwise on new game.
     */
    private static void loadMenuScreen() {
        Sound.play(0);
        loadRequested = false;
        menuIndex = 0;
        menuImage = Util.loadImage("fengmian");
        Hud.reset();
        Hud.switches[15] = 1;
        if (SaveGame.exists()) {
            menuIndex = 1;
        }
    }

    private static void clearFrontImage() {
        menuImage = null;
    }

    /**
     * Moves the cursor, then hands the current index to handleMenuSelect, which acts only on its
     * masks.
     */
    private static void updateMainMenu() {
        updateMenuSelection(menuItems.length);
        handleMenuSelect(menuIndex);
    }

    /**
     * Shows only the selected entry, between << and >>, over the cover image; the two modal
     * prompts are drawn on top.
     */
    private static void paintMainMenu(Graphics graphics) {
        clearScreen(graphics, 0);
        graphics.drawImage(menuImage, 0, 0, 0);
        Util.drawText(graphics, new StringBuffer().append("<< ").append(menuItems[menuIndex]).append(" >>")
                .toString(), 64, 153, 33, 16711680, 16776960);
        Hud.paint(graphics);
        if (noSaveShown) {
            Util.drawPrompt(graphics, Texts.noSaveText, "Chọn", null, 240895, 0);
        }
        if (overwriteShown) {
            Util.drawPrompt(graphics, Texts.overwriteText, "Chọn", "Hủy", 13686171, 0);
        }
    }

    // Di chuyển con trỏ lên/xuống, vòng lại đầu/cuối và bỏ qua mục rỗng ở menu chính.
    public static final boolean updateMenuSelection(int count) {
        // Mask 5 steps back, wrapping from 0 to count - 1, and returns true; mask 10 steps
        // forward, wrapping from count - 1 to 0, and returns false like every other path. On the
        // main menu empty labels are stepped over: from 4, stepping back passes the blank 3 and 2
        // and stops at 1, and from 1, stepping forward lands on 4.
        if (!overwriteShown && !noSaveShown) {
            if (Input.isPressed(5)) {
                menuIndex = menuIndex == 0 ? count - 1 : --menuIndex;
                if (screenState == 2) {
                    while (menuItems[menuIndex].equals( "")) {
                        menuIndex--;
                    }
                }
                return true;
            }
            if (Input.isPressed(10)) {
                menuIndex =  menuIndex == count - 1 ? 0 : ++menuIndex;
                if (screenState == 2) {
                    while (menuItems[menuIndex].equals( "")) {
                        menuIndex++;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public static final void handleMenuSelect(int select) {
        // Only accept dismisses the no-save notice.
        if (noSaveShown) {
            if (Input.isPressed(20480)) {
                noSaveShown = false;
            }
            return;
        }
        // The prompt to overwrite an existing save. Accepting wipes the game
        // state and the save, then starts stage 0.
        if (overwriteShown) {
            if (Input.isPressed(20480)) {
                resetGameState();
                SaveGame.delete();
                transitionType = 0;
                setStage(0);
                overwriteShown = false;
                return;
            }
            if (Input.isPressed(8192)) {
                overwriteShown = false;
            }
            return;
        }
        // Mask 20480 on new game or continue does nothing when isBlockedPlatform is true and
        // switchEnabled is set.
        if (Input.isPressed(20480)) {
            if ((select == 0 || select == 1) && isBlockedPlatform() && switchEnabled) {
                System.out.println("");
                return;
            }
            switch (select) {
                case -1:
                    return;
                // New game clears saved actor and quest states and resets the game before asking
                // anything. If a save exists, only the overwrite prompt opens; accepting it runs
                // the branch above, which deletes the save and starts stage 0. Cancelling leaves
                // the reset in place.
                case 0:
                    clearSavedStates();
                    resetGameState();
                    Hud.switches[15] = 0;
                    if (SaveGame.exists()) {
                        overwriteShown = true;
                        return;
                    }
                    transitionType = 0;
                    setStage(0);
                    return;
                // Continue resets the game and loads the LY2_GAME record; on success it loads
                // LY2_MESSAGE too, then loads whatever stage currentMap holds afterwards with
                // transition 1. A failed load shows the no-save notice.
                case 1:
                    resetGameState();
                    Hud.switches[15] = 0;
                    if (SaveGame.load("LY2_GAME", 1)) {
                        SaveGame.load("LY2_MESSAGE", 1);
                        transitionType = 1;
                        setStage(currentMap);
                        return;
                    }
                    noSaveShown = true;
                    return;
                case 2:
                    Store.openLink(Store.firstLink);
                    return;
                case 3:
                    Store.openLink(Store.secondLink);
                    break;
                case 4:
                    setScreen(9);
                    return;
                case 5:
                    setScreen(10);
                    return;
                // Index 6 opens the quit prompt, state 8.
                case 6:
                    setScreen(8);
            }
        }
    }

    /**
     * Mask 20480 ends the game. Coming from the pause menu it first unloads the world, then it
     * clears running so run() exits and destroys the app. Mask 8192 returns to the previous
     * screen.
     */
    private static void handleQuitInput() {
        if (Input.isPressed(20480)) {
            if (lastScreenState == 7) {
                unloadWorld(true);
            }
            running = false;
            return;
        }
        if (Input.isPressed(8192)) {
            setScreen(lastScreenState);
        }
    }

    private static void paintQuitPrompt(Graphics graphics) {
        clearScreen(graphics, 0);
        Util.drawText(graphics, "Quay lại trò chơi?", 64, 80, 33, 240895, -1);
        drawBorderLines(graphics, 25);
        drawSoftKeys(graphics, "Chọn", "Trở về", 240895, 0);
    }

    /**
     * The left label is placed at x 0 with anchor 20 and the right label at x 128 with anchor 24,
     * both one line plus 4 pixels above the bottom of the 160-pixel screen. A null label is
     * skipped.
     */
    public static final void drawSoftKeys(Graphics graphics, String left, String right,
                                          int color, int color2) {
        graphics.setClip(0, 0, 128, 160);
        if (left != null) {
            Util.drawText(graphics, left, 0, 160 - Fonts.lineHeight - 4, 20, color, color2);
        }
        if (right != null) {
            Util.drawText(graphics, right, 128, 160 - Fonts.lineHeight - 4, 24, color, color2);
        }
    }

    /**
     * Fills a full-width band, then restores the full 128 by 160 clip, so callers can keep drawing
     * anywhere.
     */
    public static final void fillRegion(Graphics graphics, int color, int y, int height) {
        graphics.setClip(0, y, 128, height);
        graphics.setColor(color);
        graphics.fillRect(0, y, 128, height);
        graphics.setClip(0, 0, 128, 160);
    }

    /**
     * Blacks out bands of height h at the top and bottom, and draws three one-pixel lines in three
     * shades along each band's edge. The order of shades seen from the band outward is reversed
     * between the top and the bottom.
     */
    public static final void drawBorderLines(Graphics graphics, int h) {
        fillRegion(graphics, 0, 0, h);
        graphics.setColor(11387335);
        graphics.drawLine(0, h + 2, 128, h + 2);
        graphics.setColor(12897486);
        graphics.drawLine(0, h + 1, 128, h + 1);
        graphics.setColor(14279397);
        graphics.drawLine(0, h, 128, h);
        fillRegion(graphics, 0, 160 - h, h);
        graphics.setColor(11387335);
        graphics.drawLine(0, 160 - h, 128, 160 - h);
        graphics.setColor(12897486);
        graphics.drawLine(0, 160 - h - 1, 128, 160 - h - 1);
        graphics.setColor(14279397);
        graphics.drawLine(0, 160 - h - 2, 128, 160 - h - 2);
    }

    // Nạp tài nguyên map trên thread riêng cho tới bước 100.
    private static void startLoadingThread() {
        // nextLoadStep is called until getLoadStep reaches 100, which is 100 calls from 0. An
        // exception is printed and ends the thread with loadStep below 100; updateLoading then
        // never enters the map.
        new Thread( ) {
            public final void run() {
                try {
                    while (GameScreen.getLoadStep() < 100) {
                        GameScreen.nextLoadStep();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static void updateCameraTarget() {
        // The view centre in 8.8 units. Because + binds tighter than <<, Camera.x + 64 << 8 is
        // (Camera.x + 64) * 256, which adds half of the 128 by 160 screen to the view corner.
        targetX = Camera.x + 64 << 8;
        targetY = Camera.y + 80 << 8;
        // The angle runs from the current centre toward cameraX and cameraY, and moveDx and moveDy
        // are panSpeed along that angle.
        int angle = Util.angle(cameraX - targetX, cameraY - targetY);
        moveDx = Util.cosScale(panSpeed, angle);
        moveDy = Util.sinScale(panSpeed, angle);
        if (panSpeed <= 0) {
            panSpeed = 1280;
        }
        // panSpeed is the distance per step in 8.8 fixed point; 1280 >> 8 = 5 pixels. Example: 100
        // pixels away takes 100 / 5 = 20 steps. A panSpeed from 1 to 255 makes the divisor 0.
        moveSteps = Util.distance(Math.abs(targetX - cameraX) >> 8, Math.abs(targetY - cameraY) >> 8)
                / (panSpeed >> 8);
    }

    /**
     * Exit step of the pan state: looks up a class whose name is held in the byte array and
     * returns when it is found. A ClassNotFoundException is caught and ignored.
     */
    private static void checkRuntime() {
        try {
            if (Class
                    .forName(new String(new byte[] { 88, 67, 111, 110, 110, 101, 99, 116, 105,
                            111, 110 })) != null) {
                return;
            }
            running = false;
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * State 17 update: makes one pan step per frame, then calls updateCamera, which in this state
     * runs think and move for every actor except the player. When no steps are left, script state
     * 16 takes over.
     */
    private void moveCamera() {
        if (moveSteps == 0) {
            setScreen(16);
            return;
        }
        moveSteps--;
        targetX += moveDx;
        targetY += moveDy;
        Camera.moveTo(targetX >> 8, targetY >> 8);
        updateCamera();
    }

    private void paintSceneFrame(Graphics graphics) {
        paintScene(graphics);
    }

    // Đưa map mới về trạng thái chuẩn bị dùng
    public static final void prepareStage() {
        // Order matters. resetActorPool makes fresh shells with the player in shell 0,
        // linkActorList puts all 60 shells on the free list, and every data actor is marked
        // shell-less with its tile mask computed before anything spawns. startActor then takes the
        // first free shell, shell 0; when its class falls to activateActor's default branch, the
        // player object stays there. Script counters, shake and input are then cleared, and the
        // map is scrolled with cameraReset true.
        resetActorPool();
        linkActorList();
        Enemy.respawnAll = true;
        for (int i = 0; i < GameData.actorCount; i++) {
            actorSlot[i] = -1;
            copyActorPos(i, Actor.tempBox);
            actorStateKeys[i] = buildTileMask(Actor.tempBox);
        }
        Actor.globalTimer = 0;
        Camera.locked = false;
        Hud.reset();
        spawnActor(startActor, true);
        player.onSpawn();
        ScriptManager.active = false;
        player.focusCamera();
        Camera.update(false);
        ScriptManager.talkCount = 0;
        ScriptManager.scriptCount = 0;
        cameraReset = true;
        Hud.shakeY = 0;
        Hud.shakeX = 0;
        Input.clear();
        mapView.scrollTo(Camera.x, Camera.y, cameraReset);
        System.gc();
    }

    /**
     * Only on map 0: adds the starting items, calls Inventory.equipItem(0) three times after the
     * first three additions, and grants the world map, 500 money and a reward counter of 5.
     */
    public static final void initStartItems() {
        if (currentMap == 0) {
            Inventory.addItem(0, 0, 1);
            Inventory.addItem(0, 4, 1);
            Inventory.addItem(0, 13, 1);
            WorldMap.owned = true;
            Inventory.equipItem(0);
            Inventory.equipItem(0);
            Inventory.equipItem(0);
            Inventory.addItem(0, 2, 1);
            Inventory.addItem(0, 6, 1);
            Inventory.addItem(1, 0, 3);
            player.money = 500;
            rewardCounter = 5;
        }
    }

    // Sau khi nạp xong: vào game mới, vào từ bản lưu, hoặc chuyển sang map khác.
    public static final void enterMapByMode() {
        switch (transitionType) {
            // New game: switches to play first, empties the level cells and loads the level, then
            // prepares the stage and gives the player new-game stats and starting items. Gate
            // progress is reset again after that.
            case 0:
                setScreen(4);
                for (int i = 0; i < LevelMap.levelCells.length; i++) {
                    LevelMap.levelCells[i] = null;
                }
                LevelMap.loadLevel(currentMap);
                prepareStage();
                player.initNewGame();
                initStartItems();
                Enemy.respawnAll = true;
                Gate.progress = 0;
                Gate.targetIndex = 0;
                for (int i = 0; i < Gate.unlocked.length; i++) {
                    Gate.unlocked[i] = false;
                }
                needsRedraw = true;
                break;
            // From a save: the player copies the saved state and position. updateActors runs
            // before restoreActorStates so that actors near the player already have shells,
            // because the restore stops at the first saved actor that has none.
            case 1:
                LevelMap.loadLevel(currentMap);
                prepareStage();
                player.copyState(SaveGame.player);
                player.setPose(SaveGame.pose, false);
                player.posX = SaveGame.player.posX;
                player.posY = SaveGame.player.posY;
                player.focusCamera();
                Camera.update(false);
                updateActors();
                restoreActorStates(currentMap);
                setScreen(4);
                break;
            // Between maps: the player is placed at the arrival point facing spawnDir, actors are
            // spawned and restored the same way, and then play or script state begins.
            case 2:
                {
                    LevelMap.loadLevel(currentMap);
                    prepareStage();
                    player.setPosition(spawnX, spawnY);
                    player.setPose(player.props[37], false);
                    player.setFacingValue(player.facingFromDir(spawnDir));
                    player.playAnimation(0, -1, true);
                    updateActors();
                    restoreActorStates(currentMap);
                    player.focusCamera();
                    Camera.update(false);
                    needsRedraw = true;
                    if (spawnFlag) {
                        setScreen(16);
                        break;
                    }
                    setScreen(4);
                    break;
                }
            default:
                break;
        }
        // Common tail for every transition: recomputes stats, zeroes the progress of quests of
        // kind 2, resets the HUD and camera, and clears the mark of the current chapter. That last
        // step needs Progress.chapters[0] to be at least 1.
        Inventory.recalcStats();
        for (int i = 0; i < ScriptManager.questProgress.length; i++) {
            if (ScriptManager.questKinds[i] == 2) {
                ScriptManager.questProgress[i] = 0;
            }
        }
        Hud.setMode(1, 1);
        Input.clear();
        Camera.update(false);
        Hud.reset();
        Progress.marks[Progress.chapters[0] - 1] = 0;
    }

    /**
     * Entry of the loading state. After a class lookup it loads the hint images, zeroes both
     * progress counters, starts the loading thread and picks a random tip pair.
     */
    private static void loadAssetsOnEnter() {
        try {
            if (Class
                    .forName(new String(new byte[] { 88, 67, 111, 110, 110, 101, 99, 116, 105,
                            111, 110 })) == null) {
                running = false;
                return;
            }
        } catch (ClassNotFoundException e) {
        }
        loadHintImages();
        loadStep = 0;
        loadPercent = 0;
        Util.loadImage("loading1");
        Util.loadImage("loading2");
        Util.loadImage("yanjing");
        loadRequested = false;
        startLoadingThread();
        // Tips are stored in pairs, so the random index ranges over half the array.
        pageIndex = Util.random(0, Texts.tips.length / 2 - 1);
        Gate.ready = false;
    }

    /**
     * Exit of the loading state: releases the HUD, then repeats the class lookup.
     */
    private static void releaseLoadingScreen() {
        Hud.release();
        try {
            if (Class
                    .forName(new String(new byte[] { 88, 67, 111, 110, 110, 101, 99, 116, 105,
                            111, 110 })) != null) {
                return;
            }
            running = false;
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Enters the map only when both the shown percentage and the thread's step have reached 100.
     * When the map was bought in the store, the level is reloaded and fully revealed on every
     * loading frame.
     */
    private static void updateLoading() {
        loadPercent++;
        loadPercent = Math.min(100, loadPercent);
        if (loadPercent >= 100 && loadStep >= 100) {
            loadPercent = 0;
            enterMapByMode();
        }
        if (Store.mapsBought[currentMap]) {
            LevelMap.loadLevel(currentMap);
            LevelMap.revealAll();
        }
    }

    private static void paintLoadingPercent(Graphics graphics) {
        clearScreen(graphics, 0);
        Util.drawText(graphics, new StringBuffer().append("Loading ").append(loadPercent).append("%")
                .toString(), 64, 130, 33, 16764672, 9262607);
    }

    /**
     * Shows two tips under a title, both centred with align 17. The first is drawn in a 128-wide
     * box from y 25, and the second starts at the y that drawWrappedText returned for the first.
     */
    private static void paintNote(Graphics graphics) {
        noteOffset = 0;
        paintLoadingPercent(graphics);
        graphics.setColor(16764023);
        graphics.drawString("Ghi chú:", 64, 5 + noteOffset, 17);
        graphics.setColor(240895);
        String firstText = Texts.tips[pageIndex * 2];
        int[] firstBox = new int[5];
        firstBox[2] = 25 + noteOffset;
        firstBox[3] = 128;
        firstBox[4] = 100;
        int nextY = drawWrappedText(graphics, firstText, 0, firstBox, 17);
        String secondText = Texts.tips[pageIndex * 2 + 1];
        int[] secondBox = new int[5];
        secondBox[2] = nextY;
        secondBox[3] = 128;
        secondBox[4] = 100;
        drawWrappedText(graphics, secondText, 0, secondBox, 17);
    }

    /**
     * Wraps helpLines[0] to 98 pixels and starts at page 0.
     */
    public static final void openHelpPage() {
        wrappedLines = null;
        scrollIndex = 0;
        if (wrappedLines == null) {
            wrappedLines = Util.wrap(helpLines[0], Fonts.regular, 98);
        }
    }

    /**
     * Mask 8192 goes back. Mask 8 moves one page forward and mask 4 one page back, within the
     * scrollPages of the last paint.
     */
    public static final void handleHelpScroll() {
        if (Input.isPressed(8192)) {
            setScreen(lastScreenState);
        }
        if (Input.isPressed(8)) {
            if (scrollIndex < scrollPages - 1) {
                scrollIndex++;
                return;
            }
        } else if (Input.isPressed(4) && scrollIndex > 0) {
            scrollIndex--;
        }
    }

    public static final void paintHelp(Graphics graphics) {
        clearScreen(graphics, 0);
        drawPagedText(graphics);
        drawSoftKeys(graphics, "", Fonts.softKeys[1], 16764672, 0);
        Hud.paint(graphics);
    }

    // Mỗi trang 6 dòng.
    private static void drawPagedText(Graphics graphics) {
        // scrollPages rounds up: 13 lines give (13 - 1) / 6 + 1 = 3 pages, and an empty array
        // still gives 1 page with nothing drawn. An out-of-range index wraps, so -1 with 3 pages
        // becomes 2. The arrows show when earlier or later pages exist.
        scrollPages = (wrappedLines.length - 1) / 6 + 1;
        if (scrollIndex >= scrollPages || scrollIndex < 0) {
            scrollIndex = (scrollIndex + scrollPages) % scrollPages;
        }
        int first = scrollIndex * 6;
        for (int i = 0; i < 6 && first + i < wrappedLines.length; i++) {
            Util.drawText(graphics, wrappedLines[first + i], 64, 30 + (Fonts.lineHeight + 3) * i, 33, 16764672, -1);
        }
        if (scrollIndex != 0) {
            Util.drawText(graphics, "<<", 49, 135, 17, 16764672, -1);
        }
        if (scrollIndex != scrollPages - 1) {
            Util.drawText(graphics, ">>", 79, 135, 17, 16764672, -1);
        }
    }

    /**
     * Same as openHelpPage, but for aboutLines[0]; clearAboutText drops the lines on exit.
     */
    public static final void openAboutPage() {
        wrappedLines = null;
        scrollIndex = 0;
        if (wrappedLines == null) {
            wrappedLines = Util.wrap(aboutLines[0], Fonts.regular, 98);
        }
    }

    public static final void clearAboutText() {
        wrappedLines = null;
    }

    public static final void handleAboutScroll() {
        if (Input.isPressed(8192)) {
            setScreen(lastScreenState);
        }
        if (Input.isPressed(8)) {
            if (scrollIndex < scrollPages - 1) {
                scrollIndex++;
                return;
            }
        } else if (Input.isPressed(4) && scrollIndex > 0) {
            scrollIndex--;
        }
    }

    public static final void paintAbout(Graphics graphics) {
        clearScreen(graphics, 0);
        drawPagedText(graphics);
        drawSoftKeys(graphics, "", Fonts.softKeys[1], 16764672, 0);
        Hud.paint(graphics);
    }

    /**
     * Entry of pause state 7: puts the cursor at the top, resets the highlight phase and the slide
     * so the panel slides in again, clears the shop's map counters and stops sound.
     * resetPauseState is the exit step and restarts sound 0.
     */
    public static final void resetMenuState() {
        menuIndex = 0;
        cursorAnim = 0;
        slideOffset = 260;
        allOwned = false;
        ownedCount = 0;
        Sound.stop();
    }

    public static final void resetPauseState() {
        cursorAnim = 0;
        Sound.play(0);
    }

    /**
     * Resume returns to play or script state when the pause came from one of them, otherwise to
     * play. The shop opens only when Player.shopOpen is set; otherwise a notice screen shows. Mask
     * 8192 goes back to play. The empty-label skip in updateMenuSelection applies only to the main
     * menu.
     */
    public static final void handlePauseMenu() {
        updateMenuSelection(pauseMenuItems.length);
        if (Input.isPressed(20480)) {
            switch (menuIndex) {
                case 0:
                    if (lastScreenState != 4 && lastScreenState != 16) {
                        setScreen(4);
                        break;
                    }
                    setScreen(lastScreenState);
                    break;
                case 1:
                    if (!Player.shopOpen) {
                        Texts.notice = "Chưa mở!";
                        setScreen(31);
                        break;
                    }
                    setScreen(30);
                    break;
                case 2:
                    setScreen(9);
                    break;
                case 3:
                    setScreen(29);
            }
        } else if (Input.isPressed(8192)) {
            setScreen(4);
        }
    }

    /**
     * Draws the world underneath, then the panel and rows shifted up by slideOffset. Row i sits at
     * 32 + (lineHeight + 5) * i, and the fading highlight is drawn one pixel above the selected
     * row.
     */
    public static final void paintPauseMenu(Graphics graphics) {
        paintWorldFrame(graphics);
        graphics.setClip(0, 0, 128, 160);
        slideTop = 0;
        slideOffset /= 2;
        Util.fillTranslucent(graphics, 5, 10 - slideOffset, 118, 140, Integer.MIN_VALUE);
        cursorAnim += 2;
        Util.fillFade(graphics, 16711680, 5, 32 + slideTop + (Fonts.lineHeight + 5) * menuIndex - 1 - slideOffset, 120,
                Fonts.lineHeight + 2, 100 - 10 * cursorAnim);
        if (cursorAnim >= 10) {
            cursorAnim = 0;
        }
        for (int i = 0; i < pauseMenuItems.length; i++) {
            Util.drawText(graphics, pauseMenuItems[i], 64, 32 + slideTop + (Fonts.lineHeight + 5) * i
                    - slideOffset, 17, 16776960, -1);
        }
        graphics.setColor(65280);
        graphics.drawString("Chọn", 7, 148 - slideOffset, 36);
        graphics.drawString("Trở về", 121, 148 - slideOffset, 40);
    }

    /**
     * Game over, state 23, reached when the player is defeated without Player.shopOpen. Mask 8192
     * unloads everything and returns to the main menu.
     */
    private static void handleEndInput() {
        if (Input.isPressed(8192)) {
            unloadWorld(true);
            setScreen(2);
        }
    }

    /**
     * The title alternates colours: blinkTick % 8 above 3 gives white for four frames, then the
     * other colour for four.
     */
    private static void paintEndScreen(Graphics graphics) {
        paintWorldFrame(graphics);
        graphics.setClip(0, 0, 128, 160);
        Hud.paintPanel(graphics, 5, 5, 118, 150, Integer.MIN_VALUE, 0);
        graphics.setColor(blinkTick++ % 8 > 3 ? 16777215 : 240895);
        if (blinkTick >= 16) {
            blinkTick = 0;
        }
        graphics.drawString("Kết thúc trò chơi!", 64, 80, 33);
        Util.drawText(graphics, "Trở về", 121, 153, 40, 16764672, 9262607);
    }

    /**
     * Entry of state 21: a fixed offer of 10 items for 3000 money, wrapped to 98 pixels.
     */
    private static void openShopText() {
        wrappedLines = null;
        shopMessage = "Bạn có bỏ 3000 kim tiền mua 10 Đại Huyết Bình?";
        scrollIndex = 0;
        if (wrappedLines == null) {
            wrappedLines = Util.wrap(shopMessage, Fonts.regular, 98);
        }
    }

    private static void clearShopText() {
        wrappedLines = null;
        shopMessage = null;
    }

    /**
     * Mask 20480 buys when money is at least 3000: it takes 3000, adds 10 of item (1, 2), shows a
     * message and returns to play. With less money only the message changes, so 2999 buys nothing.
     */
    private static void handleShopPurchase() {
        if (Input.isPressed(20480)) {
            if (player.money >= 3000) {
                player.money -= 3000;
                Inventory.addItem(1, 2, 10);
                player.showMessage(0, "Đạt được 10 Đại Huyết Bình", (byte) 0);
                setScreen(4);
                return;
            }
            shopMessage = "Kim tiền không đủ!";
            return;
        }
        if (Input.isPressed(8192)) {
            setScreen(lastScreenState);
        }
    }

    /**
     * When the message is the shortage text, it is drawn alone with only the back key. Otherwise
     * the wrapped offer is paged with both soft keys.
     */
    private static void paintShop(Graphics graphics) {
        clearScreen(graphics, 0);
        if (shopMessage.startsWith("Kim tiền")) {
            graphics.setColor(16776960);
            graphics.drawString(shopMessage, 64, 80, 65);
            drawSoftKeys(graphics, "", Fonts.softKeys[1], 16764672, 0);
        } else {
            drawPagedText(graphics);
            drawSoftKeys(graphics, Fonts.softKeys[0], Fonts.softKeys[1], 16764672, 0);
        }
        Hud.paint(graphics);
    }

    /**
     * State 22 update: turns sound off and opens the main menu at once, with the cursor on new
     * game when no save exists.
     */
    private static void handleSoundBack() {
        Sound.enabled = false;
        setScreen(2);
        if (!SaveGame.exists()) {
            menuIndex = 0;
        }
    }

    /**
     * The centre text is drawn on the baseline at the screen middle (anchor 65, BASELINE |
     * HCENTER). The left and right labels are bottom-anchored at the lower corners (36 is BOTTOM |
     * LEFT, 40 is BOTTOM | RIGHT).
     */
    public static final void drawThreeLabels(Graphics graphics, String center, String left,
                                             String right, int color) {
        graphics.setColor(color);
        if (center != null) {
            graphics.drawString(center, 64, 80, 65);
        }
        if (left != null) {
            graphics.drawString(left, 5, 155, 36);
        }
        if (right != null) {
            graphics.drawString(right, 123, 155, 40);
        }
    }

    private static void paintSoundPrompt(Graphics graphics) {
        clearScreen(graphics, 0);
        drawThreeLabels(graphics, "Bật âm nhạc?", "Có", "Không", 11521792);
    }

    /**
     * Entry of play state 4, and also called every frame while the world map popup is shown:
     * reloads animation images and hides the charge bar.
     */
    public static final void refreshPlayState() {
        AnimationLoader.refresh(GameData.animationImages);
        Player.chargeVisible = false;
        Player.chargeValue = 0;
    }

    /**
     * hadCutscene is read before updateCamera because that call can finish the cutscene; the skip
     * check then counts only a cutscene that was running when the frame began. A defeated player
     * goes to the revive offer (state 28) when Player.shopOpen is set, otherwise to game over
     * (state 23).
     */
    private static void updateStageFrame() {
        boolean hadCutscene = cutsceneIndex >= 0;
        updateCamera();
        if (Player.defeated) {
            if (Player.shopOpen) {
                setScreen(28);
            } else {
                setScreen(23);
                Input.clear();
            }
        }
        checkCutsceneSkip(hadCutscene);
    }

    public static final void resetStageTick() {
        stageTick = 0;
    }

    // Xử lý chế độ gameplay
    private static void updatePlay() {
        // Mask 4096 with health above 0 opens the pause menu. Otherwise mask 16 opens the level
        // map (state 26) unless mask 8192 is also pressed with health above 0; it also moves
        // tutorial step 7 to 8.
        updateStageFrame();
        stageTick++;
        if (Input.isPressed(4096) && player.stats[0] > 0) {
            setScreen(7);
        } else if ((!Input.isPressed(8192) || player.stats[0] <= 0) && Input.isPressed(16)) {
            setScreen(26);
            if (Texts.tutorialStep == 7) {
                Texts.tutorialStep = 8;
            }
        }
        // Gate travel: the target map is targetIndex + 3, and the arrival point is the centre of a
        // 16-unit tile, so tile (5, 2) arrives at (88, 40). A target on the current map only
        // clears the pending flag.
        if (Gate.travelPending) {
            Camera.locked = false;
            int targetMap = Gate.targetIndex + 3;
            int tileX = Gate.targetTiles[Gate.targetIndex * 2];
            int tileY = Gate.targetTiles[Gate.targetIndex * 2 + 1];
            int arrivalX = tileX * 16 + 8;
            int arrivalY = tileY * 16 + 8;
            Input.clear();
            if (targetMap != currentMap) {
                enterStage(targetMap, arrivalX, arrivalY, player.getDirection(), false);
                return;
            }
            Gate.travelPending = false;
        }
    }

    private static void paintPlay(Graphics graphics) {
        paintScene(graphics);
    }

    /**
     * Splits whole seconds into hours, minutes and seconds with no separator between the parts.
     * 3725000 ms gives "1 giờ2 phút5 giây", and anything under a second gives "0 giây". The hour
     * and minute parts appear only when they are non-zero.
     */
    public static final String formatTime(long millis) {
        String text = "";
        long seconds;
        if ((seconds = millis / 1000L) / 3600L > 0L) {
            text = new StringBuffer().append(text).append(seconds / 3600L).append(" giờ").toString();
            seconds %= 3600L;
        }
        if (seconds / 60L > 0L) {
            text = new StringBuffer().append(text).append(seconds / 60L).append(" phút").toString();
            seconds %= 60L;
        }
        return new StringBuffer().append(text).append(seconds).append(" giây").toString();
    }

    /**
     * The health count sums the stacks of item ids 0, 1 and 2. Each bar is 50 pixels when full:
     * health is stats[0] of stats[1], so 30 of 120 gives 12 pixels; then stats[35] of props[11];
     * then weapon exp of level * 10, so 15 exp at level 3 gives 25 pixels.
     */
    private static void paintHud(Graphics graphics) {
        if (Gate.hudHidden) {
            return;
        }
        graphics.setClip(0, 0, 128, 160);
        int total = 0;
        for (int i = 0; i < Inventory.inventory.size(); i++) {
            Item item;
            if ((item = (Item) Inventory.inventory.elementAt(i)).itemId == 0 || item.itemId == 1 || item.itemId == 2) {
                total += item.count;
            }
        }
        graphics.setColor(16776960);
        graphics.drawString(new StringBuffer().append("Máu:").append(total).toString(), 80, 155,
                65);
        graphics.drawString(new StringBuffer().append("Kim tiền:").append(player.money).toString(), 80, 160 - Fonts.lineHeight
                - 7, 65);
        graphics.setColor(16711680);
        graphics.fillRect(5, 5, player.stats[0] * 50 / player.stats[1], 4);
        graphics.setColor(2542179);
        graphics.fillRect(5, 12, 50 * player.stats[35] / player.props[11], 3);
        graphics.setColor(15380272);
        graphics.fillRect(5, 20, 50 * Inventory.equipment[0].exp / (Inventory.equipment[0].level * 10), 3);
        graphics.setColor(16776960);
        playerLevel = player.stats[19];
        graphics.drawString(new StringBuffer().append("Cấp:").append(playerLevel).toString(), 60, 2, 20);
        weaponLevel = Inventory.equipment[0].level;
        graphics.drawString(new StringBuffer().append("Cấp vũ khí:").append(weaponLevel).toString(), 60,
                2 + Fonts.lineHeight + 2, 20);
        graphics.setColor(16711680);
        graphics.drawString("Menu", 1, 158, 36);
    }

    /**
     * Shared frame painter for the play, script, dialog, option and quest screens. It draws the
     * world and actors, the optional world-map popup, effects and the HUD overlay, then the charge
     * bar and gate timers above the player in screen coordinates.
     */
    public static final void paintScene(Graphics graphics) {
        clearScreen(graphics, 0);
        Hud.update();
        Hud.paint(graphics);
        paintWorldFrame(graphics);
        if (popupVisible) {
            paintWorldMap(graphics);
            refreshPlayState();
            graphics.setClip(0, 0, 128, 160);
        }
        Hud.paint(graphics);
        Effects.paint(graphics);
        Hud.paintOverlay(graphics);
        // The charge bar is 40 pixels at a full charge of 48, so a charge of 24 fills 20 pixels.
        // It sits 24 pixels left of and 65 above the player's screen position.
        if (Player.chargeVisible) {
            int barX = (player.posX >> 8) - Camera.viewRect[0];
            int barY = (player.posY >> 8) - Camera.viewRect[1];
            barX -= 24;
            barY -= 65;
            graphics.setColor(15263865);
            graphics.drawRoundRect(barX, barY, 41, 5, 2, 2);
            graphics.setColor(16711680);
            graphics.fillRect(barX + 1, barY + 1, 40, 4);
            graphics.setColor(16777215);
            graphics.fillRect(barX + 1, barY + 1, 40 * Player.chargeValue / 48, 4);
        }
        // Each live timer is drawn 15 pixels above the previous one and drops 50 ms per painted
        // frame. Once a timer falls below 60 it is zeroed, the timers are hidden and
        // Gate.timerExpired is set.
        if (Gate.timerShown) {
            graphics.setClip(0, 0, 128, 160);
            graphics.setColor(16776960);
            for (int i = 0; i < Gate.timerSources.length; i++) {
                if (Gate.timerSources[i] != null && Gate.timerValues[i] > 0) {
                    graphics.drawString(formatTime(Gate.timerValues[i]), (player.posX >> 8) - Camera.viewRect[0],
                            (player.posY >> 8) - Camera.viewRect[1] - 100 - 15 * i, 17);
                    Gate.timerValues[i] -= 50;
                    if (Gate.timerValues[i] < 60) {
                        Gate.timerValues[i] = 0;
                        Gate.timerShown = false;
                        Gate.timerExpired = true;
                    }
                }
            }
        }
    }

    /**
     * State 19 update: updates actors, steps the cutscene and scrolls the map, consuming
     * cameraReset.
     */
    private void updateCutsceneScreen() {
        updateActors();
        stepCutscene();
        mapView.scrollTo(Camera.x, Camera.y, cameraReset);
        cameraReset = false;
    }

    private void paintCutsceneScreen(Graphics graphics) {
        paintScene(graphics);
    }

    /**
     * Entry of state 18: reads the prompt, markup and option texts for optionIndex and shows 3
     * rows when there are three or more options. It opens the prompt window and a list window
     * whose height is three font lines plus 8, at least 32, centred on y 80.
     */
    private static void setupOptionMenu() {
        optionPrompt = GameData.optionPrompts[optionIndex];
        optionFlags = GameData.optionSigns[optionIndex];
        optionTexts = GameData.optionTexts[optionIndex];
        textStart = 0;
        textEnd = optionPrompt.length();
        if (optionTexts.length >= 3) {
            setOptionWindow((byte) 3, (byte) optionTexts.length);
        } else {
            setOptionWindow((byte) 2, (byte) optionTexts.length);
        }
        Hud.mainWindow = Hud.openWindow(10, 110, 108, 40, 6, Hud.windowStyle, 3);
        dialogBox = new int[] { 0, 10, 110, 108, 40 };
        int lineMax = Math.max(screenGraphics.getFont().getHeight() * 3 + 8, 32);
        int listY = 80 - lineMax / 2;
        Hud.listWindow = Hud.openWindow(30, listY, 68, lineMax, 6, Hud.windowStyle, 3);
        menuBox = new int[] { 0, 30, listY, 68, lineMax };
        Input.clear();
        menuCursor = 0;
    }

    private static void closeOptionMenu() {
        Input.clear();
        Hud.closeWindow(Hud.mainWindow);
        Hud.closeWindow(Hud.listWindow);
    }

    /**
     * Sets the visible and total counts and returns the cursor and the scroll to the top.
     */
    private static void setOptionWindow(byte visible, byte count) {
        visibleCount = visible;
        optionCount = count;
        menuCursor = 0;
        scrollOffset = 0;
    }

    /**
     * Waits for the HUD windows to finish opening. Mask 2 moves down and scrolls once the cursor
     * leaves the window: with 5 options and 3 rows, cursor 3 scrolls to 1 and cursor 4 scrolls to
     * 2, and moving past the end wraps to 0 with no scroll. Mask 1 moves up, and from 0 wraps to
     * the last option with the window at the bottom.
     */
    private static void updateOptionMenu() {
        tickActors();
        if (!Hud.windowReady) {
            return;
        }
        if (Input.isPressed(1)) {
            menuCursor--;
            if (menuCursor < optionCount - visibleCount && scrollOffset >= optionCount
                    - visibleCount) {
                scrollOffset--;
            }
            if (menuCursor == -1) {
                menuCursor = optionTexts.length - 1;
                scrollOffset = (byte) (optionCount - visibleCount);
            }
            Input.clear();
        } else if (Input.isPressed(2)) {
            menuCursor++;
            if (menuCursor >= visibleCount && menuCursor <= optionCount
                    && scrollOffset + visibleCount < optionCount) {
                scrollOffset++;
            }
            if (menuCursor == optionTexts.length) {
                menuCursor = 0;
                scrollOffset = 0;
            }
            Input.clear();
        }
        // Mask 8 pages the prompt. When it is shown to the end it restarts at 0; otherwise the
        // next part starts where the last draw stopped.
        if (Input.isPressed(8)) {
            if (textEnd == optionPrompt.length()) {
                textStart = 0;
                textEnd = optionPrompt.length();
            } else {
                textStart = textEnd;
                textEnd = optionPrompt.length();
            }
            Input.clear();
        }
        // Mask 16384 stores the chosen row in GameData.optionResults[optionIndex] and returns to
        // script state 16.
        if (Input.isPressed(16384) && menuCursor != -1) {
            GameData.optionResults[optionIndex] = menuCursor;
            setScreen(16);
            Input.clear();
        }
    }

    private static void paintOptionMenu(Graphics graphics) {
        paintScene(graphics);
        if (Hud.windowReady) {
            drawDialogText(graphics, optionPrompt, optionFlags, 4, dialogBox, 65535);
            drawOptionList(graphics, menuBox, 16777215, 0);
        }
    }

    /**
     * Draws visibleCount rows from scrollOffset, lineHeight + 2 apart below a 3-pixel margin. The
     * cursor row uses colour 65535 instead of color.
     */
    private static void drawOptionList(Graphics graphics, int[] box, int color, int color2) {
        int x = box[1];
        int y = box[2] + 3;
        int width = box[3];
        int rowHeight = Fonts.lineHeight + 2;
        for (int row = scrollOffset; row < visibleCount + scrollOffset; row++) {
            if (menuCursor == row) {
                Util.drawBoxedText(graphics, optionTexts[row], x, y + rowHeight * (row - scrollOffset), width,
                        Fonts.lineHeight, 65535, color2);
            } else {
                Util.drawBoxedText(graphics, optionTexts[row], x, y + rowHeight * (row - scrollOffset), width,
                        Fonts.lineHeight, color, color2);
            }
        }
    }

    // Mỗi dấu trong signs gồm 3 short: vị trí ký tự, loại dấu, tham số.
    private static void drawDialogText(Graphics graphics, String text, short[] signs, int maxLines,
                                       int[] box, int shadow) {
        // Wraps by measuring each character: a line breaks at a break sign, when the character
        // would pass the right edge, or at a space within the width of "nhung1" of that edge. Sign
        // kind 2 sets colour and font from textStyles[parameter], and kind 3 restores style 0.
        int x = box[1];
        int y = box[2] + 3;
        int lineCountLocal = 0;
        graphics.setColor(dialogTextColor);
        graphics.setFont(Fonts.regular);
        int right = box[1] + box[3];
        int wrapRight = right - graphics.getFont().stringWidth("nhung1");
        int length = text.length();
        int signCount = signs.length / 3;
        for (int idx = textStart; idx < textEnd; idx++) {
            boolean lineBreak = false;
            int signPos = 0;
            for (int k = 0; k < signCount; k++) {
                if (idx == signs[signPos + 0]) {
                    switch (signs[signPos + 1]) {
                        case 0:
                            lineBreak = true;
                            break;
                        case 1:
                            break;
                        case 2:
                            {
                                short fontKey = signs[signPos + 2];
                                graphics.setColor(getDialogColor(fontKey));
                                graphics.setFont(getDialogFont(fontKey));
                                break;
                            }
                        case 3:
                            graphics.setColor(getDialogColor(0));
                            graphics.setFont(getDialogFont(0));
                            break;
                        default:
                            System.out.println(new StringBuffer().append(
                                    "matchDialogSign():no match the dialog text sign = ").append(
                                    signs[k + 1]).toString());
                            break;
                    }
                }
                signPos += 3;
            }
            char charAt = text.charAt(idx);
            int charWidth = graphics.getFont().charWidth(charAt);
            int nextX = x + charWidth;
            if (lineBreak || nextX > right || charAt == ' ' && nextX > wrapRight) {
                lineCountLocal++;
                nextX = x = box[1];
                if (charAt != ' ') {
                    nextX += charWidth;
                }
                y += Fonts.lineHeight + 2;
                // On reaching maxLines, textEnd becomes this index, so the loop ends at its next
                // test and the next page starts with the character that did not fit.
                if (lineCountLocal >= maxLines) {
                    textEnd = idx;
                    continue;
                }
            }
            savedColor = graphics.getColor();
            // A non-negative shadow draws four copies, one pixel left, right, up and down, before
            // the character itself.
            if (shadow >= 0) {
                graphics.setColor(shadow);
                graphics.drawChar(charAt, x + 1, y, 20);
                graphics.drawChar(charAt, x - 1, y, 20);
                graphics.drawChar(charAt, x, y + 1, 20);
                graphics.drawChar(charAt, x, y - 1, 20);
            }
            graphics.setColor(savedColor);
            graphics.drawChar(charAt, x, y, 20);
            x = nextX;
            // Drawing the final character marks the text as shown in full, which the page-turn
            // code tests.
            if (idx == length - 1) {
                textEnd = length;
            }
        }
    }

    /**
     * Builds the portrait from GameData.animations[GameData.portraitIndex] at y 114, with x 30, or
     * 88 for right alignment. Nothing happens when the argument is -1, the portrait index is
     * negative, or a popup already exists.
     */
    public static final void createPopup(int i) {
        if (i == -1 || GameData.portraitIndex < 0) {
            return;
        }
        short slot = GameData.portraitIndex;
        int popupX = 30;
        if (dialogAlign == 1) {
            popupX = 88;
        }
        if (popup == null) {
            popup = new AnimationPlayer(GameData.animations[slot], popupX, 114, i);
        }
    }

    /**
     * Entry of state 15: looks up the speaker, text and markup, creates the portrait and opens a
     * window that depends on the mode. Mode 3 opens no window and loads the scroll images instead;
     * its text box is placed from their sizes, so a 60 by 20 strip gives x 64 - 30 + 2 - 40 = -4,
     * y 23 and width 134. Mode 3 also resets the typewriter.
     */
    private static void setupDialogText() {
        dialogActor = ScriptManager.actorFor(dialogSlot);
        dialogText = ScriptManager.dialogTexts[dialogTextIndex];
        dialogSigns = ScriptManager.dialogSigns[dialogTextIndex];
        createPopup(dialogEffect);
        textStart = 0;
        textEnd = dialogText.length();
        dialogTextColor = 16777215;
        switch (dialogMode) {
            case 0:
            case 2:
                {
                    Hud.mainWindow = Hud.openWindow(0, 114, 128, 32, 6, Hud.windowStyle, 3);
                    dialogBox = new int[] { 0, 0, 114, 128, 32 };
                    return;
                }
            case 1:
                {
                    Hud.mainWindow = Hud.openWindow(0, 60, 128, 40, 6, Hud.windowStyle, 3);
                    dialogBox = new int[] { 0, 0, 60, 128, 40 };
                    break;
                }
            case 3:
                {
                    scriptImages = new Image[3];
                    scriptImages[0] = Util.loadImage("scriptImg1");
                    int imgWidth = scriptImages[0].getWidth();
                    int imgHeight = scriptImages[0].getHeight();
                    scriptImages[1] = Image.createImage(scriptImages[0], 0, 0, imgWidth, imgHeight, 1);
                    scriptImages[2] = Util.loadImage("scriptImg2");
                    dialogBox = new int[] { 0, 64 - scriptImages[2].getWidth() / 2 + 2 - 40,
                            scriptImages[2].getHeight() + 3, scriptImages[2].getWidth() + 74,
                            Fonts.lineHeight };
                    scriptOffset = 0;
                    scriptRows = 0;
                    scriptHoldMode = false;
                    scriptRevealed = false;
                    resetTypewriter();
                    return;
                }
        }
    }

    /**
     * Exit of state 15: drops the text, markup, box and scroll images, and releases the portrait
     * animation before clearing it.
     */
    private static void clearDialogText() {
        if (dialogActor != null) {
            dialogActor = null;
        }
        dialogText = null;
        dialogSigns = null;
        dialogBox = null;
        if (popup != null) {
            popup.release();
            popup = null;
        }
        if (scriptImages != null) {
            scriptImages = null;
        }
    }

    /**
     * Advances only the animation of each active actor. iterNext is read first so the walk
     * continues if an actor leaves the list.
     */
    public static final void tickActors() {
        for (int index = actorHead; index >= 0; index = iterNext) {
            iterNext = actorNext[index];
            actors[index].updateAnimation();
        }
    }

    /**
     * Waits for the window, except in mode 3, which has none. Mode 2 counts frames and, after 19
     * without a press, sets bit 0x4000, the same value as the 16384 mask tested below, in
     * Input.state. Mode 3 finishes on a press once typing is done. Holding the key before that
     * lowers textSpeed by one per frame down to -2, and releasing it sets the speed back to 2.
     */
    private static void updateDialogText() {
        tickActors();
        if (!Hud.windowReady && dialogMode != 3) {
            return;
        }
        switch (dialogMode) {
            case 2:
                // Tự bấm tiếp sau một lúc.
                if (Input.isPressed(16384)) {
                    autoAdvanceTicks = 0;
                    break;
                }
                autoAdvanceTicks++;
                if (autoAdvanceTicks > 18) {
                    autoAdvanceTicks = 0;
                    Input.state |= 0x4000;
                }
                break;
            case 3:
                if (Input.isPressed(16384) && scriptHoldMode) {
                    Hud.finishWindow(Hud.mainWindow);
                    setScreen(16);
                    Input.clear();
                }
                if (Input.isHeld(16384) && !scriptHoldMode) {
                    textSpeed--;
                    if (textSpeed < -2) {
                        textSpeed = -2;
                    }
                    break;
                }
                textSpeed = 2;
        }
        // Other modes: a press on the page that ends the text closes the window and returns to
        // script state 16. Otherwise the next page starts at textEnd, in the colour the last page
        // ended with.
        if (Input.isPressed(16384) && dialogMode != 3) {
            if (textEnd == dialogText.length()) {
                Hud.finishWindow(Hud.mainWindow);
                setScreen(16);
            } else {
                textStart = textEnd;
                textEnd = dialogText.length();
                dialogTextColor = savedColor;
            }
            Input.clear();
        }
    }

    /**
     * Paints the scene, then the mode's box: two lines per page with an outline colour, plus the
     * portrait in modes 0 and 2. Outside mode 3, a blinking hint icon sits at the box's top-left
     * corner.
     */
    private static void paintDialogBox(Graphics graphics) {
        paintScene(graphics);
        switch (dialogMode) {
            case 0:
            case 2:
                if (dialogAlign == 0) {
                    if (Hud.windowReady) {
                        if (popup != null) {
                            drawPopupFrame(graphics, popup);
                        }
                        drawDialogLines(graphics, 2, -1, dialogBox, 10441728);
                    }
                    break;
                }
                if (Hud.windowReady) {
                    if (popup != null) {
                        popup.transform = -1;
                        drawPopupFrame(graphics, popup);
                    }
                    drawDialogLines(graphics, 2, -1, dialogBox, 10441728);
                }
                break;
            case 1:
                if (Hud.windowReady) {
                    drawDialogLines(graphics, 2, -1, dialogBox, 983298);
                }
                break;
            case 3:
                {
                    int imgHeight = scriptImages[0].getHeight();
                    int panelHeight = scriptImages[2].getHeight();
                    // Mode 3 unrolls: scriptOffset grows 10 per frame up to twice the height left
                    // under both images, the strip is tiled scriptRows times, and the flipped
                    // image follows at half the offset. With a 20-pixel top image and 10-pixel
                    // strips the limit is 2 * (160 - 30) = 260, reached in 26 frames with 14
                    // strips.
                    if (scriptOffset < 2 * (160 - imgHeight - panelHeight)) {
                        scriptOffset += 10;
                        scriptRows = scriptOffset / (2 * panelHeight) + 1;
                    }
                    for (int i = 0; i < scriptRows; i++) {
                        graphics.drawImage(scriptImages[2], 64, imgHeight + panelHeight * i, 17);
                        if (i == scriptRows - 1 && !scriptRevealed) {
                            scriptRevealed = true;
                        }
                    }
                    graphics.drawImage(scriptImages[0], 64, 0, 17);
                    graphics.drawImage(scriptImages[1], 64, imgHeight + scriptOffset / 2, 17);
                    if (scriptRevealed) {
                        typewriteText(graphics, dialogText, dialogBox, 0);
                        if (scriptHoldMode) {
                            graphics.drawString("Bấm nút 5 để tiếp tục", 64, imgHeight
                                    + scriptOffset / 2 + imgHeight / 2, 17);
                        } else {
                            graphics.drawString("Giữ nút 5 để tăng tốc độ", 64, imgHeight
                                    + scriptOffset / 2 + imgHeight / 2, 17);
                        }
                    }
                    break;
                }
        }
        if (hintImage == null) {
            hintImage = Util.loadImage("hintScrip");
        }
        if (dialogMode != 3) {
            hintFrame++;
            graphics.drawRegion(hintImage, 18 * (hintFrame % 2), 0, 18, 17, 0, dialogBox[1],
                    dialogBox[2] - 2, 36);
            if (hintFrame > 2) {
                hintFrame = 0;
            }
        }
    }

    /**
     * Works like drawDialogText, but on the current dialog text and signs with a 4-pixel inset.
     * Sign kind 1 calls showEmote on the speaker with the parameter minus 1, and does so on every
     * repaint of that page. A positive shadowSel first paints a red bar behind that line. The
     * ending colour is kept in savedColor for the next page.
     */
    public static final void drawDialogLines(Graphics graphics, int maxLines, int shadowSel,
                                             int[] box, int color) {
        int x = box[1] + 4;
        int y = box[2] + 4;
        int lineCountLocal = 0;
        if (shadowSel > 0) {
            graphics.setColor(16711680);
            graphics.fillRect(x, y + shadowSel * Fonts.lineHeight, box[3], Fonts.lineHeight);
        }
        graphics.setColor(dialogTextColor);
        graphics.setFont(Fonts.regular);
        int right = box[1] + box[3];
        int wrapRight = right - graphics.getFont().stringWidth("nhung");
        int length = dialogText.length();
        int signCount = dialogSigns.length / 3;
        for (int idx = textStart; idx < textEnd; idx++) {
            boolean lineBreak = false;
            int signPos = 0;
            for (int k = 0; k < signCount; k++) {
                if (idx == dialogSigns[signPos + 0]) {
                    switch (dialogSigns[signPos + 1]) {
                        case 0:
                            lineBreak = true;
                            break;
                        case 1:
                            if (dialogActor == null) {
                                break;
                            }
                            dialogActor.showEmote(dialogSigns[signPos + 2] - 1);
                            break;
                        case 2:
                            {
                                short fontKey = dialogSigns[signPos + 2];
                                graphics.setColor(getDialogColor(fontKey));
                                graphics.setFont(getDialogFont(fontKey));
                                break;
                            }
                        case 3:
                            graphics.setColor(getDialogColor(0));
                            graphics.setFont(getDialogFont(0));
                            break;
                        default:
                            System.out.println(new StringBuffer().append(
                                    "matchDialogSign():no match the dialog text sign = ").append(
                                    dialogSigns[k + 1]).toString());
                            break;
                    }
                }
                signPos += 3;
            }
            char charAt = dialogText.charAt(idx);
            int charWidth = graphics.getFont().charWidth(charAt);
            int nextX = x + charWidth;
            if (lineBreak || nextX > right || charAt == ' ' && nextX > wrapRight) {
                lineCountLocal++;
                nextX = x = box[1] + 4;
                if (charAt != ' ') {
                    nextX += charWidth;
                }
                y += Fonts.lineHeight + 2;
                if (lineCountLocal >= maxLines) {
                    textEnd = idx;
                    continue;
                }
            }
            savedColor = graphics.getColor();
            if (color >= 0) {
                graphics.setColor(color);
                graphics.drawChar(charAt, x + 1, y, 20);
                graphics.drawChar(charAt, x - 1, y, 20);
                graphics.drawChar(charAt, x, y + 1, 20);
                graphics.drawChar(charAt, x, y - 1, 20);
            }
            graphics.setColor(savedColor);
            graphics.drawChar(charAt, x, y, 20);
            x = nextX;
            if (idx == length - 1) {
                textEnd = length;
            }
        }
        savedColor = graphics.getColor();
    }

    /**
     * Column 1 of a text style: 0 gives the regular font, 1 bold, 2 large, and anything else
     * regular.
     */
    public static final Font getDialogFont(int i) {
        switch (GameData.textStyles[i][1]) {
            case 0:
                return Fonts.regular;
            case 1:
                return Fonts.bold;
            case 2:
                return Fonts.large;
            default:
                return Fonts.regular;
        }
    }

    /**
     * Column 0 of a text style: 0 is white, and any other value indexes Fonts.palette.
     */
    public static final int getDialogColor(int i) {
        short colorId;
        switch (colorId = GameData.textStyles[i][0]) {
            case 0:
                return 16777215;
            default:
                return Fonts.palette[colorId];
        }
    }

    /**
     * Advances and draws one frame. Returns true once the animation has reached 4, and false for a
     * null player.
     */
    public static final boolean drawPopupResult(Graphics graphics, AnimationPlayer popupObj) {
        if (popupObj == null) {
            return false;
        }
        popupObj.update();
        popupObj.paintFrame(graphics, null);
        if (popupObj.hasReached(4)) {
            return true;
        }
        return false;
    }

    /**
     * Refreshes the animation images first, even for a null player, then paints before updating,
     * so each frame shows the state left by the previous update.
     */
    public static final void drawPopupFrame(Graphics graphics, AnimationPlayer popupObj) {
        AnimationLoader.refresh(GameData.animationImages);
        if (popupObj == null) {
            return;
        }
        popupObj.paint(graphics);
        popupObj.update();
    }

    /**
     * Entry of state 16 starts player event 15; leaving the state clears ScriptManager.active.
     */
    private static void enterScript() {
        Player.startEvent(15);
    }

    private static void leaveScript() {
        ScriptManager.active = false;
    }

    private static void updateScript() {
        ScriptManager.update();
    }

    private static void paintPopupOverlay(Graphics graphics) {
        paintScene(graphics);
        if (popupVisible) {
            paintWorldMap(graphics);
        }
    }

    /**
     * While paused, only the pause picture shows, and any key resumes and restarts music if it is
     * enabled. A pending store link takes over the frame with its prompt. Otherwise the state's
     * update and paint run, and fadeFrames paints black over the result.
     */
    public final void paint(Graphics canvasGraphics) {
        Graphics graphics = canvasGraphics;
        screenGraphics = canvasGraphics;
        if (!running) {
            return;
        }
        if (pauseRequested) {
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(0, 0, 128, 160);
            canvasGraphics.setColor(16777215);
            if (pauseImage == null) {
                pauseImage = Util.loadImage("pause");
            }
            if (pauseImage != null) {
                canvasGraphics.drawImage(pauseImage, 64, 80, 3);
                canvasGraphics.setColor(16776960);
                canvasGraphics.drawString("Nhấn nút bất kỳ để tiếp tục", 64, 140, 33);
            }
            if (Input.anyKey()) {
                pauseRequested = false;
                if (Sound.enabled) {
                    Sound.play(0);
                }
            }
            return;
        }
        // DirectGraphics and the HUD switches are refreshed every frame before any screen code
        // uses them.
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        Hud.switches = Hud.readSwitches();
        graphics.setFont(Fonts.regular);
        if (Store.linkPending) {
            Util.drawPrompt(graphics, "Mở liên kết sẽ thoát khỏi trò chơi!", "Chọn", "Trở về", 16764672, -1);
            if (Input.isPressed(20480)) {
                Input.clear();
                Store.openPendingLink();
                Store.linkPending = false;
                return;
            }
            if (Input.isPressed(8192)) {
                Input.clear();
                Store.linkPending = false;
            }
            return;
        }
        switch (screenState) {
            case 0:
                tickLogo();
                if (screenState == 0) {
                    paintLogo(graphics);
                }
                break;
            case 2:
                updateMainMenu();
                if (screenState == 2) {
                    paintMainMenu(graphics);
                }
                break;
            case 3:
                updateLoading();
                if (screenState == 3) {
                    paintNote(graphics);
                }
                break;
            case 4:
                updatePlay();
                if (screenState == 4) {
                    paintPlay(graphics);
                }
                break;
            case 7:
                handlePauseMenu();
                if (screenState == 7) {
                    paintPauseMenu(graphics);
                }
                break;
            case 8:
                handleQuitInput();
                if (screenState == 8) {
                    paintQuitPrompt(graphics);
                }
                break;
            case 9:
                handleHelpScroll();
                if (screenState == 9) {
                    paintHelp(graphics);
                }
                break;
            case 10:
                handleAboutScroll();
                if (screenState == 10) {
                    paintAbout(graphics);
                }
                break;
            case 14:
                handleQuestInput();
                if (14 == screenState) {
                    paintQuest(graphics);
                }
                break;
            case 15:
                updateDialogText();
                if (screenState == 15) {
                    paintDialogBox(graphics);
                }
                break;
            case 16:
                updateScript();
                if (screenState == 16) {
                    paintPopupOverlay(graphics);
                }
                break;
            case 17:
                moveCamera();
                if (screenState == 17) {
                    paintSceneFrame(graphics);
                }
                break;
            case 18:
                updateOptionMenu();
                if (screenState == 18) {
                    paintOptionMenu(graphics);
                }
                break;
            case 19:
                updateCutsceneScreen();
                if (screenState == 19) {
                    paintCutsceneScreen(graphics);
                }
                break;
            case 20:
                updateWorldMap();
                if (screenState == 20) {
                    paintWorldMap(graphics);
                }
                break;
            case 21:
                handleShopPurchase();
                if (screenState == 21) {
                    paintShop(graphics);
                }
                break;
            case 22:
                handleSoundBack();
                if (screenState == 22) {
                    paintSoundPrompt(graphics);
                }
                break;
            case 23:
                handleEndInput();
                if (screenState == 23) {
                    paintEndScreen(graphics);
                }
                break;
            case 24:
                updateStore();
                if (screenState == 24) {
                    paintStore(graphics);
                }
                break;
            case 26:
                LevelMap.handleInput();
                if (screenState == 26) {
                    LevelMap.drawBoard(graphics);
                }
                break;
            case 27:
                updateStory();
                if (screenState == 27) {
                    paintStory(graphics);
                }
                break;
            case 28:
                handleDeathInput();
                if (screenState == 28) {
                    paintDeathScreen(graphics);
                }
                break;
            case 29:
                handleConfirmInput();
                if (screenState == 29) {
                    paintConfirm(graphics);
                }
                break;
            case 30:
                handleShopMenu();
                if (screenState == 30) {
                    paintShopMenu(graphics);
                }
                break;
            case 31:
                handleBackInput();
                if (screenState == 31) {
                    paintNotice(graphics);
                }
                break;
            case 32:
                handlePopupResult();
                if (screenState == 32) {
                    paintOverlayLabels(graphics);
                }
        }
        if (fadeFrames > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 160);
            fadeFrames--;
        }
    }

    /**
     * Both masks turn sound off and open the main menu, with the cursor on new game when there is
     * no save.
     */
    private void handlePopupResult() {
        if (Input.isPressed(20480)) {
            Sound.enabled = false;
            setScreen(2);
            if (!SaveGame.exists()) {
                menuIndex = 0;
                return;
            }
        } else if (Input.isPressed(8192)) {
            Sound.enabled = false;
            setScreen(2);
            if (!SaveGame.exists()) {
                menuIndex = 0;
            }
        }
    }

    private void paintOverlayLabels(Graphics graphics) {
        clearScreen(graphics, 0);
        drawSoftKeys(graphics, Fonts.softKeys[0], Fonts.softKeys[1], 16777215, -1);
    }

    /**
     * Draws the world behind the store unless the state is 2, then draws the store at overlayX,
     * overlayY.
     */
    private void paintStore(Graphics graphics) {
        if (screenState != 2) {
            AnimationLoader.refresh(GameData.animationImages);
            paintWorldFrame(graphics);
        }
        Store.paint(graphics, overlayX, overlayY);
    }

    /**
     * Passes the last raw key every frame. keyReleased zeroes keyCode, so a held key repeats each
     * frame.
     */
    private void updateStore() {
        Store.handleKey(keyCode);
    }

    /**
     * Notice screen: mask 8192 returns to the previous screen.
     */
    private static void handleBackInput() {
        if (Input.isPressed(8192)) {
            setScreen(lastScreenState);
        }
    }

    /**
     * Dims the world with a translucent fill, then shows Texts.notice in a centred panel.
     */
    private static void paintNotice(Graphics graphics) {
        paintWorldFrame(graphics);
        graphics.setClip(0, 0, 128, 160);
        Util.fillTranslucent(graphics, 0, 0, 128, 160, 1614823488);
        Hud.paintPanel(graphics, 20, 50, 88, 60, Integer.MIN_VALUE, 0);
        Util.drawText(graphics, Texts.notice, 64, 80 - Fonts.lineHeight, 17, 16777215, 10441728);
        graphics.setColor(65280);
        graphics.drawString("Trở về", 108, 110, 40);
    }

    /**
     * Entry of state 30: puts the cursor on the first item and sets the panel offset to 120.
     */
    public static final void resetShopMenu() {
        shopIndex = 0;
        shopSlide = 120;
    }

    /**
     * Masks 1 and 2 move the cursor with wrap-around. Item 0 opens the potion offer, item 1 calls
     * Store.buy(2), and item 3 sets a notice and calls Store.buyOnce(4).
     */
    public static final void handleShopMenu() {
        if (Input.isPressed(1)) {
            shopIndex = shopIndex == 0 ? shopItems.length - 1 : --shopIndex;
        }
        if (Input.isPressed(2)) {
            shopIndex = shopIndex == shopItems.length - 1 ? 0 : ++shopIndex;
        }
        if (Input.isPressed(20480)) {
            if (shopIndex == 0) {
                setScreen(21);
            } else if (shopIndex == 1) {
                Store.buy((byte) 2, false);
            } else if (shopIndex == 2) {
                // Item 2: a level with no cells shows a notice. Otherwise cells without bit 8 are
                // counted into ownedCount. When that count reaches the cell count the map is
                // reported as explored; otherwise the map is bought, or, if it was already bought,
                // a notice says so.
                if (LevelMap.levelCells[currentMap].length == 0) {
                    Texts.notice = "Cửa ải này không có bản đồ!";
                    setScreen(31);
                    return;
                }
                for (int i = 0; i < LevelMap.levelCells[currentMap].length; i++) {
                    if ((LevelMap.levelCells[currentMap][i] & 8) == 0) {
                        ownedCount++;
                    }
                    if (ownedCount == LevelMap.levelCells[currentMap].length) {
                        allOwned = true;
                    }
                }
                if (allOwned) {
                    Texts.notice = "Đã thăm dò";
                    setScreen(31);
                } else if (!Store.mapsBought[currentMap]) {
                    Store.buy((byte) 3, false);
                } else {
                    Texts.notice = "Đã mua bản đồ!";
                    setScreen(31);
                }
            } else if (shopIndex == 3) {
                Texts.notice = "Đã mua rồi, không cần mua nữa!";
                Store.buyOnce((byte) 4);
            }
        }
        if (Input.isPressed(8192)) {
            setScreen(7);
        }
    }

    /**
     * The selected item is drawn a second time, in the highlight colours, over its plain label.
     */
    public static final void paintShopMenu(Graphics graphics) {
        paintWorldFrame(graphics);
        graphics.setClip(0, 0, 128, 160);
        clearScreen(graphics, 0);
        Hud.paintPanel(graphics, 5, 5 - shopSlide, 118, 150, Integer.MIN_VALUE, 0);
        for (int i = 0; i < shopItems.length; i++) {
            Util.drawText(graphics, shopItems[i], 64, 20 + (Fonts.lineHeight + 5) * i - shopSlide, 17,
                    16776960, -1);
        }
        Util.drawText(graphics, shopItems[shopIndex], 64, 20 + (Fonts.lineHeight + 5) * shopIndex
                - shopSlide, 17, 255, 240895);
        graphics.setColor(65280);
        graphics.drawString("Chọn", 6, 148 - shopSlide, 36);
        graphics.drawString("Trở về", 122, 148 - shopSlide, 40);
        if (shopSlide > 0) {
            shopSlide /= 2;
        }
    }

    // Chuyển mã phím thành bit phím nội bộ.
    public final void keyPressed(int key) {
        // The raw code is stored first. In the store state the absolute code goes straight to
        // Store without a mask. Elsewhere Math.abs makes negative device codes positive before
        // Input.toMask turns them into bits.
        keyCode = key;
        if (inputLocked) {
            return;
        }
        int abs = Math.abs(key);
        if (screenState == 24) {
            Store.handleKey(abs);
            return;
        }
        int mask = Input.toMask(abs);
        keyCode = abs;
        pressKeyMask(mask);
    }

    /**
     * Sets the bits and pushes the whole state to Input.setState; it is public so other code can
     * inject a press.
     */
    public static final void pressKeyMask(int mask) {
        Input.state |= mask;
        if (Debug.logKeys) {
            System.out.print("press -----> ");
        }
        Input.setState(Input.state);
    }

    public final void keyReleased(int key) {
        if (inputLocked) {
            return;
        }
        int mask = Input.toMask(key);
        keyCode = 0;
        releaseKeyMask(mask);
    }

    /**
     * Clears only the given bits, leaving other held keys set.
     */
    public static final void releaseKeyMask(int mask) {
        Input.state &= ~mask;
        if (Debug.logKeys) {
            System.out.print("release <----- ");
        }
        Input.setState(Input.state);
    }

    // Vòng lặp game, mỗi khung hình 50 ms.
    public final void run() {
        // frameEnd is taken before polling and painting, so each frame lasts at least 50 ms
        // including its work, and a slow frame is not made up. serviceRepaints returns only after
        // the pending paint has run, so each frame's update and paint finish before the wait.
        // After the loop, exitApp destroys the app.
        long startTime = 0L;
        while (running) {
            long frameEnd = System.currentTimeMillis() + 50L;
            Input.poll();
            repaint();
            serviceRepaints();
            while (frameEnd > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        if (!running) {
            exitApp();
        }
    }

    /**
     * Asks the MIDlet to destroy itself unconditionally.
     */
    public static final void exitApp() {
        CMIDlet.instance.destroyApp(true);
    }

    /**
     * Also resets the clip to the full 128 by 160 screen.
     */
    public static final void clearScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.setClip(0, 0, 128, 160);
        graphics.fillRect(0, 0, 128, 160);
    }

    /**
     * Only five steps do work; the rest just count, which spreads the load over 100 calls. Step 1
     * frees the old world and the animations that AnimationLoader.unusedFor(previousMap) lists.
     * Step 15 loads the map and its scripts, step 25 lists the animations the map needs, step 59
     * loads them (so it relies on step 25), and step 80 loads scenes and map scripts. Memory use
     * is printed in units of 1023 bytes.
     */
    private static int advanceLoadStep() {
        if (loadStep == 1) {
            if (loadStep == 1) {
                unloadWorld(false);
                if (previousMap != -1) {
                    loadedAnimations = AnimationLoader.unusedFor(previousMap);
                    AnimationLoader.unload(loadedAnimations, GameData.animations, GameData.animationImages);
                }
                System.gc();
            }
        } else if (loadStep == 15) {
            long freeBefore = Runtime.getRuntime().freeMemory();
            MapLoader loader;
            (loader = MapLoader.getInstance()).load(currentMap, "/bin/map.bin");
            mapView = new MapView(loader);
            System.out.println(new StringBuffer().append("Map Mem  :").append(
                    (freeBefore - Runtime.getRuntime().freeMemory()) / 1023L).append(
                    "k").toString());
            ScriptManager.load(currentMap);
        } else if (loadStep == 25) {
            mapAnimations = AnimationLoader.requiredFor(currentMap);
        } else if (loadStep == 59) {
            long freeBefore = Runtime.getRuntime().freeMemory();
            AnimationLoader.load("/bin/animation.bin", mapAnimations, GameData.animations, GameData.animationImages);
            AnimationLoader.refresh(GameData.animationImages);
            System.out.println(new StringBuffer().append("Animation Mem  :").append(
                    (freeBefore - Runtime.getRuntime().freeMemory()) / 1023L).append(
                    "k").toString());
        } else if (loadStep == 80) {
            long freeBefore = Runtime.getRuntime().freeMemory();
            gameData.loadScenes(currentMap);
            MapView.loadScripts(currentMap);
            System.out.println(new StringBuffer().append("Scenes+Script Mem  :").append(
                    (freeBefore - Runtime.getRuntime().freeMemory()) / 1023L).append(
                    "k").toString());
        }
        loadStep++;
        return loadStep;
    }

    /**
     * True when any bit of flag is set in GameData.featureFlags.
     */
    public static final boolean testFlag(byte flag) {
        if ((GameData.featureFlags & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Drops actor data, cutscene tables, script and dialog data and the world map resource, and
     * releases the map view. With keepAll true it also releases every animation, every animation
     * image and the map cache.
     */
    public static final void unloadWorld(boolean keepAll) {
        GameData.actorData = null;
        GameData.actorOffsets = null;
        actorSlot = null;
        actorStateKeys = null;
        if (mapView != null) {
            MapView.current.release(keepAll);
        }
        unloadAnimations(keepAll);
        GameData.cutsceneLengths = null;
        GameData.cutsceneActorCounts = null;
        GameData.cutsceneActors = null;
        GameData.cutsceneFrames = null;
        cutsceneIndex = -1;
        cutsceneStep = -1;
        cutsceneActor = -1;
        ScriptManager.scriptData = null;
        ScriptManager.talkData = null;
        ScriptManager.dialogTexts = null;
        if (WorldMap.resource != null) {
            WorldMap.resource.release();
            WorldMap.resource = null;
        }
        System.gc();
    }

    public static final void unloadAnimations(boolean keepAll) {
        if (keepAll) {
            for (int i = 0; i < GameData.animationCount; i++) {
                if (GameData.animations[i] != null) {
                    GameData.animations[i].release();
                    GameData.animations[i] = null;
                    System.out.println(new StringBuffer().append("DEBUG >>\u3000realse animation[").append(
                            i).append("].").toString());
                }
            }
            for (int i = 0; i < GameData.animationImages.length; i++) {
                if (GameData.animationImages[i] != null) {
                    GameData.animationImages[i].release();
                    GameData.animationImages[i] = null;
                }
            }
            MapLoader.cache = null;
        }
    }

    /**
     * A negative id gives -1. Otherwise returns the first short of the actor's record in
     * GameData.actorData, which starts at actorOffsets[i]; offset 2 of the same record holds its
     * flags, and offsets 10 to 13 hold its box.
     */
    public static final short getActorType(int i) {
        if (i < 0) {
            return -1;
        }
        return GameData.actorData[0 + GameData.actorOffsets[i]];
    }

    /**
     * Prepares pendingClass so the next spawn with a negative id builds the class of data actor i.
     */
    public static final void setActorClass(int i) {
        pendingClass = GameData.classIds[getActorType(i)];
    }

    // Lấy một vỏ actor trống, gắn vào actor id rồi chuyển sang danh sách đang chạy.
    public static final Actor spawnActor(int id, boolean force) {
        // Preconditions: a free shell exists, and a data actor (id >= 0) is not already in a shell.
        // A negative id spawns an object with no data entry, whose class comes from pendingClass.
        Debug.check(freeHead >= 0, "No available actor shells!");
        Debug.check(id < 0 || actorSlot[id] < 0, new StringBuffer().append("actor #").append(id).append(
                " has been already activated.").toString());
        // The new shell is the head of the free list. After attach accepts the actor, freeHead
        // moves on before actorNext[shell] is overwritten, and the shell is pushed onto the front
        // of the active list. When attach refuses, the shell stays on the free list and null is
        // returned.
        short shell = (short) freeHead;
        activateActor(id, shell, force);
        if (shell < 0) {
            return null;
        }
        if (actors[shell].attach(shell, id, force)) {
            if (id >= 0) {
                actorSlot[id] = shell;
            }
            freeHead = actorNext[shell];
            if (freeHead >= 0) {
                actorPrev[freeHead] = -1;
            }
            actorNext[shell] = actorHead;
            if (actorHead >= 0) {
                actorPrev[actorHead] = shell;
            }
            actorHead = shell;
            Debug.actorAdded();
            return actors[shell];
        }
        return null;
    }

    // Tạo đối tượng đúng lớp theo ClassID.
    public static final void activateActor(int id, int shell, boolean force) {
        // A negative id without force builds nothing. For a data actor, flag bit 2 in its data
        // means it is built only when forced.
        if (id < 0 && !force) {
            return;
        }
        // Class ids map to Gate or Enemy. Class 123 keeps whatever object is already in the shell,
        // and any other class gets a plain Actor unless the shell holds the player. A negative
        // class id is logged and leaves the shell unchanged.
        int classId;
        if (id >= 0) {
            if ((GameData.actorData[2 + GameData.actorOffsets[id]] & 2) != 0 && !force) {
                return;
            }
            short typeId = GameData.actorData[0 + GameData.actorOffsets[id]];
            classId = GameData.classIds[typeId];
        } else {
            classId = pendingClass;
        }
        if (classId < 0) {
            Debug.log("ClassID không tồn tại");
            return;
        }
        switch (classId) {
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 107:
            case 108:
            case 109:
            case 121:
            case 126:
            case 202:
            case 204:
            case 211:
            case 213:
            case 214:
            case 300:
            case 400:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 508:
            case 509:
            case 1000:
                actors[shell] = new Gate();
                break;
            case 55:
            case 100:
            case 101:
            case 102:
            case 105:
            case 106:
            case 120:
            case 125:
            case 301:
            case 401:
            case 402:
            case 506:
            case 507:
                actors[shell] = new Enemy();
                break;
            case 123:
                break;
            default:
                if (actors[shell] != player) {
                    actors[shell] = new Actor();
                }
        }
        actors[shell].listIndex = -1;
        if (pendingClass >= 0) {
            pendingClass = -1;
        }
    }

    // Gỡ actor khỏi danh sách đang chạy và trả vỏ về danh sách trống.
    public static final Actor releaseActor(int i) {
        // Unlinks shell i from the active list, patching its neighbours or actorHead, and pushes
        // it onto the front of the free list. If detach refuses, nothing changes and null is
        // returned.
        int actorId;
        Debug.check((actorId = actors[i].id) < 0 || actorSlot[actorId] >= 0, new StringBuffer().append(
                "actor ").append(actorId).append(" has not been activated yet.").toString());
        if (actors[i].detach()) {
            if (actorId >= 0) {
                actorSlot[actorId] = -1;
            }
            if (actorPrev[i] >= 0) {
                actorNext[actorPrev[i]] = actorNext[i];
            } else {
                actorHead = actorNext[i];
            }
            if (actorNext[i] >= 0) {
                actorPrev[actorNext[i]] = actorPrev[i];
            }
            actorPrev[i] = -1;
            actorNext[i] = freeHead;
            if (freeHead >= 0) {
                actorPrev[freeHead] = i;
            }
            freeHead = i;
            Debug.activeActors--;
            if (Debug.enabled) {
                Debug.log(new StringBuffer().append(" -- _active_actors_count ").append(
                        Debug.activeActors).toString());
            }
            return actors[i];
        }
        return null;
    }

    /**
     * Spawns data actor i with force when it has no shell, runs its spawn hook, and returns the
     * actor in its shell.
     */
    public static final Actor getOrSpawnActor(int i) {
        if (actorSlot[i] < 0) {
            spawnActor(i, true).onSpawn();
        }
        return actors[actorSlot[i]];
    }

    /**
     * Draws the map at the camera, the HUD underlay, then the sorted actors. The ticker moves 2
     * pixels a frame; with 20 characters of width 6 it takes (128 + 120) / 2 = 124 frames to cross
     * before restarting. The stat HUD is drawn only in play state.
     */
    public static final void paintWorldFrame(Graphics graphics) {
        mapView.paint(graphics, Camera.x, Camera.y);
        Hud.paintUnderlay(graphics);
        paintActors(graphics);
        if (hintActive && screenState == 4 && Texts.ticker != "") {
            Util.fillTranslucent(graphics, 0, 37, 128, Fonts.lineHeight, -1610612736);
            if (hintScroll < 128 + Texts.ticker.length() * Fonts.charWidth) {
                hintScroll += 2;
            } else {
                hintScroll = 0;
            }
            Util.drawText(graphics, Texts.ticker, 128 - hintScroll + Texts.ticker.length() * Fonts.charWidth,
                    37 + Fonts.lineHeight, 40, 240895, -1);
        }
        if (hintIcon == null) {
            hintIcon = Util.loadImage("HintIcon");
        }
        if (screenState == 4) {
            paintHud(graphics);
        }
    }

    // Sắp actor theo lớp vẽ (chèn vào danh sách liên kết) rồi vẽ lần lượt.
    public static final void paintActors(Graphics graphics) {
        // Insertion-sorts drawable actors (layer 0 or more and passing the flag test) by ascending
        // layer into actorSort, so higher layers paint on top. Each actor goes before the first
        // one with an equal or higher layer, so ties reverse list order: active order A(2), B(1),
        // C(2) paints B, C, A.
        int head = -1;
        for (int index = actorHead; index >= 0; index = actorNext[index]) {
            int drawOrder;
            if ((drawOrder = actors[index].layer) >= 0 && actors[index].hasFlags(-2147483640)) {
                int cur = head;
                int prev = -1;
                for (; cur >= 0 && actors[cur].layer < drawOrder; cur = actorSort[cur]) {
                    prev = cur;
                }
                if (prev < 0) {
                    head = index;
                } else {
                    actorSort[prev] = index;
                }
                actorSort[index] = cur;
            }
        }
        iterNext = head;
        while (iterNext >= 0) {
            actors[iterNext].paint(graphics);
            iterNext = actorSort[iterNext];
        }
    }

    /**
     * Actors update first so the camera uses their new positions. A running cutscene drives the
     * camera; the pan state passes false; otherwise the argument is true only when no scripts are
     * running. cameraReset is consumed by the map scroll.
     */
    public static final void updateCamera() {
        updateActors();
        if (cutsceneIndex >= 0) {
            stepCutscene();
        } else if (screenState == 17) {
            Camera.update(false);
        } else {
            Camera.update(ScriptManager.scriptCount <= 0);
        }
        mapView.scrollTo(Camera.x, Camera.y, cameraReset);
        cameraReset = false;
    }

    /**
     * Fills every shell with a new Actor, so the objects from the last map are dropped, and keeps
     * one Player for the whole game in shell 0 with its sprite cleared.
     */
    private static void resetActorPool() {
        for (int i = 0; i < actors.length; i++) {
            actors[i] = new Actor();
            if (actors[i].sprite != null) {
                actors[i].sprite.release();
                actors[i].sprite = null;
            }
        }
        if (player == null) {
            player = new Player();
        }
        player.sprite = null;
        actors[0] = player;
    }

    /**
     * Chains shells 0 to 59 into the free list in index order and empties the active list.
     */
    private static void linkActorList() {
        if (Debug.enabled) {
            Debug.activeActors = 0;
        }
        for (int i = 0; i < 60; i++) {
            actorNext[i] = i + 1;
            actorPrev[i] = i - 1;
            actors[i].listIndex = -1;
        }
        actorPrev[0] = -1;
        actorNext[59] = -1;
        actorHead = -1;
        freeHead = 0;
    }

    private static void updateActors() {
        // First pass, over data actors from last to first. An actor wants a shell when its flag
        // bit 4 is set or its box overlaps Camera.viewRect; a wanted actor without a shell is
        // spawned unforced, and an unwanted one with a shell is released. Any unwanted actor
        // clears Gate.timerShown, and one whose flags hold both 0x40 and 2 has bit 2 cleared in
        // its data.
        for (int i = GameData.actorCount - 1; i >= 0; i--) {
            short flags;
            boolean hasFlag = ((flags = GameData.actorData[2 + GameData.actorOffsets[i]]) & 4) == 4;
            boolean inRange = Util.overlaps(Camera.viewRect, copyActorPos(i, Actor.tempBox));
            boolean wantActive = hasFlag || inRange;
            short slot = actorSlot[i];
            if (wantActive) {
                Actor actor;
                if (slot < 0 && (actor = spawnActor(i, false)) != null) {
                    actor.onSpawn();
                }
            } else {
                Gate.timerShown = false;
                Actor actor;
                if (slot >= 0 && (actor = releaseActor(slot)) != null) {
                    actor.onDetach();
                }
                if ((flags & 0x42) == 66) {
                    Actor.setData(i, (short) 2, flags & ~2);
                }
            }
        }
        // Second pass, over the active list. Cutscene actors follow the cutscene, scripted and
        // talking actors follow ScriptManager, and a finished script or talk switches to state 16
        // and stops the pass. Other actors animate (enemies not while Enemy.frozen), think and
        // move. The pass also stops on reaching the player while scripts or talks run, and after
        // the first such actor in state 16.
        boolean cutsceneRunning = cutsceneStep >= 0 && cutsceneIndex >= 0;
        for (int index = actorHead; index >= 0; index = iterNext) {
            iterNext = actorNext[index];
            Actor actor = actors[index];
            if (cutsceneRunning && actor.cutsceneSlot >= 0) {
                actor.updateAnimation();
                actor.updateCutscene();
            } else if (ScriptManager.scriptCount > 0 && actor.scripted && screenState != 19) {
                actor.updateAnimation();
                actor.updateScripted();
                if (!ScriptManager.updateScripts() && ScriptManager.current != null && ScriptManager.current.done) {
                    setScreen(16);
                    return;
                }
            } else if (ScriptManager.talkCount > 0 && actor.talking && screenState != 19) {
                actor.updateTalking();
                if (!ScriptManager.updateTalks() && ScriptManager.current != null && ScriptManager.current.done) {
                    setScreen(16);
                    return;
                }
            } else {
                if (!Enemy.frozen || !(actor instanceof Enemy)) {
                    // The player regenerates while regenCounter, counted down here, was still
                    // above 0.
                    if (actor == player && player.regenCounter-- > 0) {
                        player.regenerate();
                    }
                    actor.updateAnimation();
                }
                if (screenState == 17) {
                    if (actor != player) {
                        actor.think();
                        actor.move();
                    }
                } else {
                    if ((ScriptManager.talkCount > 0 || ScriptManager.scriptCount > 0) && actor == player) {
                        return;
                    }
                    actor.think();
                    actor.move();
                    if (screenState == 16) {
                        return;
                    }
                    if (Camera.target != null) {
                        Camera.target.focusCamera();
                    } else if (player == actor) {
                        player.focusCamera();
                    }
                }
            }
        }
    }

    // Đánh dấu các ô (mỗi ô 256 đơn vị) mà hộp phủ lên thành một dãy bit.
    public static final long buildTileMask(short[] box) {
        // The box is {left, top, right, bottom} in 8.8 units, clamped to the map. Tile (col, row)
        // sets bit row * rowStride + col, where rowStride is the number of tile columns. A map 768
        // units wide has 3 columns, so a box over columns 1 to 2 and rows 0 to 1 sets bits 1, 2, 4
        // and 5, giving 0x36.
        long mask = 0L;
        int maxTileY = MapView.current.width - 1 >> 8;
        int maxTileX = MapView.current.height - 1 >> 8;
        int right;
        if ((right = box[2] >> 8) > maxTileY) {
            right = maxTileY;
        }
        int bottom;
        if ((bottom = box[3] >> 8) > maxTileX) {
            bottom = maxTileX;
        }
        int top;
        if ((top = box[1] >> 8) < 0) {
            top = 0;
        }
        int left;
        if ((left = box[0] >> 8) < 0) {
            left = 0;
        }
        int rowStride = maxTileY + 1;
        long rowBits = 1L << top * rowStride;
        for (; top <= bottom; top++) {
            for (int col = left; col <= right; col++) {
                mask |= rowBits << col;
            }
            rowBits <<= rowStride;
        }
        return mask;
    }

    /**
     * Copies the four box shorts at record offset 10 into box and returns it, so one scratch array
     * can be reused.
     */
    public static final short[] copyActorPos(int i, short[] box) {
        System.arraycopy(GameData.actorData, GameData.actorOffsets[i] + 10, box, 0, 4);
        return box;
    }

    public static final int findCutscene(int actorId) {
        // Returns the first cutscene whose actor list contains actorId, or -1.
        for (int cutscene = 0; cutscene < GameData.cutsceneCount; cutscene++) {
            for (int slot = 0; slot < GameData.cutsceneActorCounts[cutscene]; slot++) {
                if (GameData.cutsceneActors[cutscene][slot] == actorId) {
                    return cutscene;
                }
            }
        }
        return -1;
    }

    public static final void startCutscene() {
        // Every active actor's cutscene slot is cleared. Then each actor of the cutscene is
        // spawned if needed and given its position in the list as its slot.
        for (int index = actorHead; index >= 0; index = actorNext[index]) {
            actors[index].cutsceneSlot = -1;
        }
        cutsceneStep = 0;
        cutsceneTicks = 0;
        for (int i = 0; i < GameData.cutsceneActorCounts[cutsceneIndex]; i++) {
            Actor actor = getOrSpawnActor(GameData.cutsceneActors[cutsceneIndex][i]);
            actor.cutsceneSlot = i;
            actor.cutsceneMode = 0;
            actor.updateCutscene();
        }
        // When prop 16399 of cutsceneObject is 0 or 1, the HUD letterbox is set to mode 0;
        // stopCutscene sets it to mode 3.
        if (cutsceneObject.getProp(16399) == 0 || cutsceneObject.getProp(16399) == 1) {
            Hud.setLetterbox(0);
        }
    }

    /**
     * Clears the cutscene fields and deactivates the shell of cutsceneActor if it has one. If the
     * player took part, it ends the player's cutscene, restarts animation 0, masks its flags and
     * adds a fixed set.
     */
    public static final void stopCutscene() {
        cutsceneIndex = -1;
        cutsceneStep = -1;
        cutsceneTicks = -1;
        short slot;
        if ((slot = actorSlot[cutsceneActor]) >= 0) {
            actors[slot].setActive(false);
        }
        cutsceneActor = -1;
        cutsceneObject = null;
        Hud.setLetterbox(3);
        if (player.cutsceneSlot >= 0) {
            player.endCutscene();
            player.playAnimation(0, -1, true);
            player.flags &= 0x300000ff;
            player.addFlags(1077936128);
        }
    }

    public static final void skipCutscene() {
        // Skips a cutscene by running whole updates, without painting, until stopCutscene clears
        // cutsceneIndex.
        while (cutsceneIndex >= 0 && cutsceneStep >= 0) {
            updateCamera();
        }
    }

    public static final void checkCutsceneSkip(boolean flag) {
        // Skipping is possible only when prop 16399 is 0 and the cutscene was already running when
        // the frame began; the key is mask 4096.
        if (cutsceneObject != null && cutsceneObject.getProp(16399) == 0 && flag && Input.isPressed(4096)) {
            skipCutscene();
            // The press that skipped the cutscene does not also open the pause menu.
            Input.clear();
        }
    }

    public static final void stepCutscene() {
        // The first call after cutsceneIndex is set runs startCutscene. In step mode the cutscene
        // advances one step every 3 ticks; otherwise one step per call with ticks rising by 3.
        if (cutsceneStep < 0) {
            // A 30-step cutscene lasts 90 calls in step mode and 30 calls otherwise. At the end it
            // stops and, in state 19, returns to the previous screen. While it runs, the camera
            // targets cutsceneObject unless its prop 16399 is 1 or 2, and prop 1 follows the
            // player instead.
            startCutscene();
            return;
        }
        if (Hud.stepMode) {
            cutsceneTicks++;
            if (cutsceneTicks % 3 == 0) {
                cutsceneStep++;
            }
        } else {
            cutsceneTicks += 3;
            cutsceneStep++;
        }
        if (cutsceneStep >= GameData.cutsceneLengths[cutsceneIndex]) {
            stopCutscene();
            if (screenState == 19) {
                setScreen(lastScreenState);
                return;
            }
        } else if (cutsceneObject.getProp(16399) != 2 && cutsceneObject.getProp(16399) != 1) {
            Camera.targetX = cutsceneObject.posX >> 8;
            Camera.targetY = cutsceneObject.posY >> 8;
            if (cutsceneObject.cutsceneMode == 0) {
                Camera.update(true);
                return;
            }
            Camera.update(false);
        } else {
            Camera.update(true);
            if (cutsceneObject.getProp(16399) == 1) {
                player.focusCamera();
                return;
            }
        }
    }

    /**
     * Order matters. Live actors write their fields back into actor data, then persistent values
     * are stored under the current map's key, and only then does setStage change currentMap and
     * start loading with transition 2.
     */
    public static final void enterStage(int stage, int x, int y, int dir, boolean flag) {
        spawnX = x;
        System.out.println(new StringBuffer().append("X vị trí:").append(player.posX).toString());
        System.out.println(new StringBuffer().append("X vị trí:").append(x << 8).toString());
        spawnY = y;
        spawnDir = dir;
        spawnFlag = flag;
        saveActorStates();
        System.out.println(new StringBuffer().append("X vị trí:").append(player.posX).toString());
        collectActorStates(currentMap);
        System.out.println(new StringBuffer().append("X vị trí:").append(player.posX).toString());
        transitionType = 2;
        setStage(stage);
        System.out.println(new StringBuffer().append("X vị trí:").append(player.posX).toString());
    }

    /**
     * previousMap feeds load step 1, which unloads the animations that
     * AnimationLoader.unusedFor(previousMap) lists.
     */
    public static final void setStage(int mapIndex) {
        previousMap = currentMap;
        currentMap = mapIndex;
        setScreen(3);
    }

    /**
     * For each active actor that passes the flag test, writes its flags to field 2, its pixel
     * position (shifted down from 8.8) to fields 8 and 9, its state to field 7 and its facing to
     * field 3 of its data record.
     */
    public static final void saveActorStates() {
        for (int index = actorHead; index >= 0; index = actorNext[index]) {
            Actor actor;
            if ((actor = actors[index]) != null && actor.hasFlags(-2147483628)) {
                Actor.setData(actor.id, (short) 2, actor.flags);
                Actor.setData(actor.id, (short) 8, actor.posX >> 8);
                Actor.setData(actor.id, (short) 9, actor.posY >> 8);
                Actor.setData(actor.id, (short) 7, actor.state);
                Actor.setData(actor.id, (short) 3, actor.facing);
            }
        }
    }

    // Lưu các trường bền vững của actor trên map sắp rời đi.
    public static final void collectActorStates(int mapIndex) {
        // Only data actors with both flag bits 4 and 0x10 set are kept. The values are the row 0
        // fields read from the data record, then the row 1 props read from the live shell; with no
        // shell the row 1 values stay 0. A persistentFields result without exactly two rows prints
        // an error and stores nothing.
        for (int id = GameData.actorCount - 1; id >= 0; id--) {
            short flags;
            byte[][] fields;
            if (((flags = GameData.actorData[2 + GameData.actorOffsets[id]]) & 4) == 4 && (flags & 0x10) == 16
                    && (fields = Actor.persistentFields()) != null) {
                if (fields.length != 2) {
                    System.out.println("ERROR:, đạt được bảo tồn tin tức xuất lỗi! ước định trở về vì 2 duy đếm tổ");
                } else {
                    int count0 = fields[0] == null ? 0 : fields[0].length;
                    short[] values = new short[count0 + (fields[1] == null ? 0
                            : fields[1].length)];
                    int valueIdx = 0;
                    if (fields[0] != null) {
                        for (int k = 0; k < count0; k++) {
                            values[valueIdx++] = GameData.actorData[(fields[0][k] & 0xff) + GameData.actorOffsets[id]];
                        }
                    }
                    // Row 1 lists props indices, read from the actor's shell when it has one.
                    if (fields[1] != null && actorSlot[id] >= 0) {
                        for (int k = 0; k < fields[1].length; k++) {
                            values[valueIdx++] = (short) actors[actorSlot[id]].props[fields[1][k]];
                        }
                    }
                    storeActorState(0, mapIndex, id, values);
                }
            }
        }
    }

    // Khóa gồm: loại (2 bit) | map (6 bit) | actor (24 bit).
    public static final int packStateKey(int type, int mapIdx, int actorIdx) {
        // Type 0, map 3, actor 17 gives 3 << 24 | 17 = 50331665. Higher bits of each part are
        // masked off, and types 2 and 3 set the sign bit, so their keys are negative.
        return (type & 3) << 30 | (mapIdx & 0x3f) << 24 | actorIdx & 0xffffff;
    }

    /**
     * The key is the decimal string of the packed int, so a second store for the same actor, map
     * and type replaces the first.
     */
    public static final void storeActorState(int type, int mapIdx, int actorIdx, short[] values) {
        savedStates.put(String.valueOf(packStateKey(type, mapIdx, actorIdx)), values);
    }

    /**
     * Walks every saved key, keeps those whose map bits equal mapIndex, and applies the type 0
     * entries. A saved actor without a shell ends the whole restore at once, so the remaining keys
     * are skipped.
     */
    private static final void restoreActorStates(int mapIndex) {
        Enumeration enumeration = savedStates.keys();
        while (enumeration.hasMoreElements()) {
            String keyText;
            int parsed;
            if (mapIndex == ((parsed = Integer.parseInt(keyText = (String) enumeration.nextElement()))
                    >> 24 & 0x3f)) {
                int type = parsed >> 30 & 3;
                int actorIdx = parsed & 0xffffff;
                short[] values = (short[]) savedStates.get(keyText);
                switch (type) {
                    case 0:
                        {
                            if (actorSlot[actorIdx] < 0) {
                                System.out
                                        .println(new StringBuffer().append("Kích hoạt tính vĩnh cửu của đối tượng không có toàn cục, actorId =").append(actorIdx).toString());
                                return;
                            }
                            Actor actor;
                            byte[][] fields;
                            // Row 0 values go both into the data record and into the live object,
                            // with positions shifted back to 8.8 and state and facing applied
                            // again. If the actor then passes the second flag test, it is
                            // deactivated and its props are left alone.
                            if ((actor = actors[actorSlot[actorIdx]]) != null && actor.hasFlags(-2147483628) && (fields = Actor.persistentFields()) != null) {
                                int valueIdx = 0;
                                if (fields[0] != null) {
                                    int length = fields[0].length;
                                    for (int k = 0; k < length; k++) {
                                        short value = values[valueIdx++];
                                        Actor.setData(actor.id, fields[0][k], value);
                                        if (fields[0][k] == 2) {
                                            actor.flags = value;
                                        } else if (fields[0][k] == 8) {
                                            actor.posX = value << 8;
                                        } else if (fields[0][k] == 9) {
                                            actor.posY = value << 8;
                                        } else if (fields[0][k] == 7) {
                                            actor.state = value;
                                            actor.applyState(actor.state);
                                        } else if (fields[0][k] == 3) {
                                            actor.facing = value;
                                            actor.applyFacing(actor.facing);
                                        }
                                    }
                                }
                                if (actor.hasFlags(-2147483520)) {
                                    actor.setActive(false);
                                    continue;
                                }
                                if (fields[1] != null) {
                                    int length = fields[1].length;
                                    for (int k = 0; k < length; k++) {
                                        actor.props[fields[1][k]] = values[valueIdx++];
                                    }
                                }
                                System.out.println(new StringBuffer().append("Sửa đổi đối tượng, actorID =").append(actor.id).toString());
                            }
                        }
                }
            }
        }
    }

    /**
     * Loads each image only when it is missing. borderImages[5] is the border with transform 7,
     * which MIDP's Sprite constants name mirror plus 90-degree rotation. [0] and [1] are
     * horizontal mirrors (transform 2) of the top and bottom pieces, rebuilt unless the state is
     * 15.
     */
    public static final void loadHintImages() {
        if (bgImages == null) {
            bgImages = new Image[4];
        }
        if (bgImages[0] == null) {
            bgImages[0] = Util.loadImage("001");
        }
        if (bgImages[1] == null) {
            bgImages[1] = Util.loadImage("002");
        }
        if (bgImages[2] == null) {
            bgImages[2] = Util.loadImage("003");
        }
        if (bgImages[3] == null) {
            bgImages[3] = Util.loadImage("imgHint");
        }
        if (borderImages == null) {
            borderImages = new Image[6];
        }
        if (borderImages[4] == null) {
            borderImages[4] = Util.loadImage("border");
            int borderWidth = borderImages[4].getWidth();
            int borderHeight = borderImages[4].getHeight();
            borderImages[5] = Image.createImage(borderImages[4], 0, 0, borderWidth, borderHeight, 7);
        }
        if ((borderImages[2] == null || borderImages[3] == null) && screenState != 15) {
            borderImages[3] = Util.loadImage("borderBtm");
            borderImages[2] = Util.loadImage("borderTop");
            int bottomWidth = borderImages[3].getWidth();
            int bottomHeight = borderImages[3].getHeight();
            int topWidth = borderImages[2].getWidth();
            int topHeight = borderImages[2].getHeight();
            borderImages[1] = Image.createImage(borderImages[3], 0, 0, bottomWidth, bottomHeight, 2);
            borderImages[0] = Image.createImage(borderImages[2], 0, 0, topWidth, topHeight, 2);
        }
    }

    /**
     * Zeroes every quest's progress and state and empties savedStates, so maps start again from
     * their data.
     */
    public static final void clearSavedStates() {
        for (int i = 0; i < ScriptManager.questProgress.length; i++) {
            ScriptManager.questProgress[i] = 0;
        }
        for (int i = 0; i < Quest.all.length; i++) {
            if (Quest.all[i] != null) {
                Quest.all[i].state = 0;
            }
        }
        savedStates.clear();
    }

    /**
     * Exit of state 20: drops the map tables and resumes sound 0. openWorldMap loads the gem image
     * once and stops sound.
     */
    private static void closeWorldMap() {
        WorldMap.placeNames = null;
        WorldMap.nodes = null;
        WorldMap.routes = null;
        Sound.play(0);
        System.gc();
    }

    private static void updateWorldMap() {
        WorldMap.update();
    }

    private static void paintWorldMap(Graphics graphics) {
        WorldMap.paint(graphics);
    }

    private static void openWorldMap() {
        if (WorldMap.gemImage == null) {
            WorldMap.gemImage = Util.loadImage("ScrollGem");
        }
        Sound.stop();
    }

    public final void showNotify() {
    }

    // Gọi khi ứng dụng khác che màn hình.
    public final void hideNotify() {
        // Outside the store, the game pauses until a key is pressed. Music stops, and in play or
        // script state the player returns to animation 0.
        if (screenState != 24) {
            pauseRequested = true;
        }
        if (Sound.enabled) {
            Sound.stop();
        }
        if (screenState == 4 || screenState == 16) {
            player.playAnimation(0, -1, true);
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    /**
     * Any pointer release clears all input bits.
     */
    public final void pointerReleased(int x, int y) {
        Input.clear();
    }

    /**
     * Entry of state 14: selects the giver's group, starts at its first quest and opens the detail
     * and list windows. The detail text starts one box height down, so it scrolls in from below.
     */
    private static void openQuestList() {
        Input.clear();
        questGroup = QuestGroup.groups[npcIndex - 1];
        questRow = 0;
        questCol = 0;
        Hud.mainWindow = Hud.openWindow(detailBox[1], detailBox[2], detailBox[3], detailBox[4], 6, Hud.windowStyle, 3);
        detailScroll = detailBox[4];
        Hud.listWindow = Hud.openWindow(listBox[1], listBox[2], listBox[3], listBox[4], 6, Hud.windowStyle, 3);
    }

    private static void closeQuestList() {
        Input.clear();
        Hud.closeWindow(Hud.mainWindow);
        Hud.closeWindow(Hud.listWindow);
    }

    /**
     * Each sub-screen waits for mask 16384. Accepting sets the quest's state to 1 and shows its
     * accept text. Delivering a quest at state 99 moves it to 100 and shows its complete text,
     * then the bonus text, and only then runs ScriptManager.completeQuest. Each popup closes the
     * list and detail windows, and they reopen when it is dismissed.
     */
    private static void handleQuestInput() {
        if (questShowReward) {
            if (Input.isPressed(16384)) {
                questShowReward = false;
                Hud.closeWindow(Hud.popupWindow);
                Hud.mainWindow = Hud.openWindow(detailBox[1], detailBox[2], detailBox[3], detailBox[4], 6, Hud.windowStyle, 3);
                Hud.listWindow = Hud.openWindow(listBox[1], listBox[2], listBox[3], listBox[4], 6, Hud.windowStyle, 3);
            }
        } else if (questShowDone) {
            if (Input.isPressed(16384)) {
                questShowDone = false;
                questShowBonus = true;
            }
        } else if (questShowBonus) {
            if (Input.isPressed(16384)) {
                questShowBonus = false;
                Hud.closeWindow(Hud.popupWindow);
                Hud.mainWindow = Hud.openWindow(detailBox[1], detailBox[2], detailBox[3], detailBox[4], 6, Hud.windowStyle, 3);
                Hud.listWindow = Hud.openWindow(listBox[1], listBox[2], listBox[3], listBox[4], 6, Hud.windowStyle, 3);
                ScriptManager.completeQuest(questGroup.questIds[questRow + questCol]);
            }
        } else if (questAlreadyTaken) {
            if (Input.isPressed(16384)) {
                questAlreadyTaken = false;
            }
        } else if (questAlreadyDone) {
            if (Input.isPressed(16384)) {
                questAlreadyDone = false;
            }
        } else if (questAskAccept) {
            if (Input.isPressed(1)) {
                questAnswer = 0;
            }
            if (Input.isPressed(2)) {
                questAnswer = 1;
            }
            if (Input.isPressed(16384)) {
                switch (questAnswer) {
                    case 0:
                        Quest.all[questGroup.questIds[questRow + questCol]].state = 1;
                        questAskAccept = false;
                        questAnswer = 0;
                        questShowReward = true;
                        Hud.closeWindow(Hud.mainWindow);
                        Hud.closeWindow(Hud.listWindow);
                        Hud.popupWindow = Hud.openWindow(rewardBox[1], rewardBox[2], rewardBox[3],
                                rewardBox[4], 6, Hud.windowStyle, 3);
                        break;
                    case 1:
                        questAskAccept = false;
                        questAnswer = 0;
                }
            }
        } else {
            // Mask 2 moves through the three visible rows, then scrolls: with 5 quests the
            // selection goes to positions 1 and 2, then questRow becomes 1 and 2 for quests 3 and
            // 4, and it stops there. Mask 1 moves up through the rows, then scrolls back.
            if (Input.isPressed(1)) {
                questAlreadyDone = false;
                questAlreadyTaken = false;
                if (questCol == 0) {
                    if (questRow != 0) {
                        questRow--;
                    }
                } else {
                    questCol--;
                }
            } else if (Input.isPressed(2)) {
                questAlreadyDone = false;
                questAlreadyTaken = false;
                if (questRow + questCol + 1 < questGroup.count) {
                    if (questCol < 2) {
                        questCol++;
                    } else {
                        questRow++;
                    }
                }
            }
            // A press on the list picks the next sub-screen from the quest's state, matching the
            // labels drawQuestDetail shows. State 0 (not taken) asks to accept, 99 (completed, not
            // delivered) delivers, 100 says already done, and anything else says already taken.
            // Mask 8192 leaves to script state 16.
            if (Input.isPressed(16384)) {
                if (Quest.all[questGroup.questIds[questRow + questCol]].state == 0) {
                    questAskAccept = true;
                } else if (Quest.all[questGroup.questIds[questRow + questCol]].state == 99) {
                    Quest.all[questGroup.questIds[questRow + questCol]].state = 100;
                    questShowDone = true;
                    Hud.closeWindow(Hud.mainWindow);
                    Hud.closeWindow(Hud.listWindow);
                    Hud.popupWindow = Hud.openWindow(rewardBox[1], rewardBox[2], rewardBox[3], rewardBox[4],
                            6, Hud.windowStyle, 3);
                } else if (Quest.all[questGroup.questIds[questRow + questCol]].state == 100) {
                    questAlreadyDone = true;
                } else {
                    questAlreadyTaken = true;
                }
            }
            if (Input.isPressed(8192)) {
                setScreen(16);
            }
        }
    }

    /**
     * Once the windows are ready, shows the active popup text in the reward box, or the list and
     * the detail when no popup is open.
     */
    private static void paintQuest(Graphics graphics) {
        paintScene(graphics);
        if (Hud.windowReady) {
            if (questShowReward) {
                graphics.setColor(16711680);
                drawCenteredText(graphics,
                        Quest.all[questGroup.questIds[questRow + questCol]].acceptText,
                        rewardBox, 16776960, 16776960, false);
                return;
            }
            if (questShowDone) {
                graphics.setColor(16711680);
                drawCenteredText(graphics,
                        Quest.all[questGroup.questIds[questRow + questCol]].completeText,
                        rewardBox, 16776960, 16776960, false);
                return;
            }
            if (questShowBonus) {
                graphics.setColor(16711680);
                drawCenteredText(graphics,
                        new StringBuffer().append("Phần thưởng:").append(
                                describeReward(questGroup.questIds[questRow + questCol])).toString(),
                        rewardBox, 16776960, 16776960, false);
                return;
            }
            drawQuestList(graphics, listBox, 16777215, 65535);
            drawQuestDetail(graphics, detailBox, 16777215, 65535);
        }
    }

    /**
     * -32768 marks an empty reward field. Up to two stat bonuses, an item and an equipment piece
     * are joined by commas; a money bonus of 500 plus three of an item gives "Kim tiền +500,<item
     * name>X3".
     */
    public static final String describeReward(int i) {
        Quest rewardEntry = Quest.all[i];
        String text = "";
        if (rewardEntry.bonusStat != -32768) {
            switch (rewardEntry.bonusStat) {
                case 1:
                    text = new StringBuffer().append(text).append("Max sinh mạng +").append(
                            rewardEntry.bonusValue).toString();
                    break;
                case 3:
                    text = new StringBuffer().append(text).append("Max Ma pháp +").append(
                            rewardEntry.bonusValue).toString();
                    break;
                case 4:
                    text = new StringBuffer().append(text).append("Công kích +").append(
                            rewardEntry.bonusValue).toString();
                    break;
                case 5:
                    text = new StringBuffer().append(text).append("Phòng ngự +").append(
                            rewardEntry.bonusValue).toString();
                    break;
                case 14:
                    text = new StringBuffer().append(text).append("Kim tiền +").append(
                            rewardEntry.bonusValue).toString();
                    break;
                case 19:
                    text = new StringBuffer().append(text).append("Đẳng cấp +").append(
                            rewardEntry.bonusValue).toString();
                    break;
                case 35:
                    text = new StringBuffer().append(text).append("Kinh nghiệm +").append(
                            rewardEntry.bonusValue).toString();
            }
        }
        if (rewardEntry.extraStat != -32768) {
            if (text != "") {
                text = new StringBuffer().append(text).append(",").toString();
            }
            switch (rewardEntry.extraStat) {
                case 1:
                    text = new StringBuffer().append(text).append("Max sinh mạng +").append(
                            rewardEntry.extraValue).toString();
                    break;
                case 3:
                    text = new StringBuffer().append(text).append("Max Ma pháp +").append(
                            rewardEntry.extraValue).toString();
                    break;
                case 4:
                    text = new StringBuffer().append(text).append("Công kích +").append(
                            rewardEntry.extraValue).toString();
                    break;
                case 5:
                    text = new StringBuffer().append(text).append("Phòng ngự +").append(
                            rewardEntry.extraValue).toString();
                    break;
                case 14:
                    text = new StringBuffer().append(text).append("Kim tiền +").append(
                            rewardEntry.extraValue).toString();
                    break;
                case 19:
                    text = new StringBuffer().append(text).append("Đẳng cấp +").append(
                            rewardEntry.extraValue).toString();
                    break;
                case 35:
                    text = new StringBuffer().append(text).append("Kinh nghiệm +").append(
                            rewardEntry.extraValue).toString();
            }
        }
        if (rewardEntry.itemId != -32768) {
            if (text != "") {
                text = new StringBuffer().append(text).append(",").toString();
            }
            Item info = Item.create(1, rewardEntry.itemId);
            text = new StringBuffer().append(text).append(info.getName(0)).append("X").append(
                    rewardEntry.itemCount).toString();
        }
        if (rewardEntry.equipId != -32768) {
            if (text != "") {
                text = new StringBuffer().append(text).append(",").toString();
            }
            Item info = Item.create(0, rewardEntry.equipId);
            text = new StringBuffer().append(text).append(info.getName(0)).append("X").append(
                    rewardEntry.equipCount).toString();
        }
        return text;
    }

    /**
     * Draws three rows 20 pixels apart, numbered from 1 across the group. The highlighted row uses
     * color, delivered quests (state 100) are grey, and the others use color2. Rows past the
     * group's count are not drawn.
     */
    public static final void drawQuestList(Graphics graphics, int[] box, int color, int color2) {
        for (int row = 0; row < 3; row++) {
            Quest entry = Quest.all[questGroup.questIds[questRow + row]];
            if (questRow + row >= questGroup.count) {
                return;
            }
            String line;
            if (entry.kind == 0) {
                line = new StringBuffer().append(questRow + row + 1).append(".").append(
                        "Nhiệm vụ chính:").append(entry.title).toString();
            } else {
                line = new StringBuffer().append(questRow + row + 1).append(".").append(
                        "Chi tuyến:").append(entry.title).toString();
            }
            if (questCol == row) {
                graphics.setColor(color);
                graphics.drawString(line, box[1], box[2] + row * 20, 0);
            } else if (entry.state == 100) {
                graphics.setColor(125, 125, 125);
                graphics.drawString(line, box[1], box[2] + row * 20, 0);
            } else {
                graphics.setColor(color2);
                graphics.drawString(line, box[1], box[2] + row * 20, 0);
            }
        }
    }

    /**
     * Outside the prompts, builds the description, status and rewards with '|' breaks and scrolls
     * them up 2 pixels a frame. Once scrolled past the text, it restarts at the box height: with a
     * 40-pixel box and 70 pixels of text, that happens when the offset goes below -70, 56 frames
     * in.
     */
    public static final void drawQuestDetail(Graphics graphics, int[] box, int color, int color2) {
        if (questAlreadyTaken) {
            graphics.setColor(color2);
            graphics.drawString("Bạn đã đón nhận nhiệm vụ này!", box[1],
                    box[2], 0);
            return;
        }
        if (questAlreadyDone) {
            graphics.setColor(color2);
            graphics.drawString("Bạn đã hoàn thành nhiệm vụ này!", box[1],
                    box[2], 0);
            return;
        }
        if (questAskAccept) {
            graphics.setColor(color2);
            graphics.drawString(questPrompt, box[1], box[2], 0);
            switch (questAnswer) {
                case 0:
                    graphics.setColor(color);
                    graphics.drawString("Có", box[1], box[2] + 20, 0);
                    graphics.setColor(color2);
                    graphics.drawString("Không", box[1], box[2] + 40, 0);
                    break;
                case 1:
                    graphics.setColor(color2);
                    graphics.drawString("Có", box[1], box[2] + 20, 0);
                    graphics.setColor(color);
                    graphics.drawString("Không", box[1], box[2] + 40, 0);
            }
            return;
        }
        Quest entry = Quest.all[questGroup.questIds[questRow + questCol]];
        String statusText = "";
        switch (entry.state) {
            case 0:
                statusText = "Chưa nhận";
                break;
            case 1:
                statusText = "Chưa hoàn thành";
                break;
            case 99:
                statusText = "Đã hoàn thành, không giao";
                break;
            case 100:
                statusText = "Đã hoàn thành";
        }
        String infoText = new StringBuffer().append(entry.description).append("|").append(
                "Trạng thái nhiệm vụ:").append(statusText).toString();
        String fullText = new StringBuffer().append(infoText).append("|Phần thưởng:|").append(
                describeReward(questGroup.questIds[questRow + questCol])).toString();
        graphics.setColor(color2);
        int endY = drawWrappedText(graphics, fullText, detailScroll -= 2, box, 20);
        if (-detailScroll > endY - box[2]) {
            detailScroll = box[4];
        }
    }

    // Ký tự '|' là xuống dòng bắt buộc; trả về y sau dòng cuối.
    public static final int drawWrappedText(Graphics graphics, String text, int scroll, int[] box,
                                            int align) {
        // box[3] serves as the line width limit, and the '|' itself is never drawn. Each line is
        // clipped to the box and advances y by the font height plus 2. Align 17 centres at the box
        // middle, 20 draws from box[1], and any other value draws nothing but still advances.
        // scroll shifts only the drawn lines, not the returned y, which stays 0 for empty text.
        String segment = null;
        int lineWidth = 0;
        int x = box[1];
        int y = box[2];
        int right = box[3];
        int lastY = 0;
        int segStart = 0;
        int length = text.length();
        int wrapRight = right - graphics.getFont().stringWidth("nhung1");
        for (int idx = 0; idx < length; idx++) {
            char charAt = text.charAt(idx);
            lineWidth += graphics.getFont().charWidth(charAt);
            if (charAt == '|') {
                segment = text.substring(segStart, idx);
                lineWidth = 0;
            } else if (idx == length - 1 || lineWidth > right || charAt == ' '
                    && lineWidth > wrapRight) {
                segment = text.substring(segStart, idx + 1);
                lineWidth = 0;
            }
            if (segment != null) {
                segStart = idx + 1;
                graphics.setClip(box[1], box[2], box[3], box[4]);
                switch (align) {
                    case 17:
                        x = box[1] + box[3] / 2;
                        graphics.drawString(segment, x, y + scroll, align);
                        break;
                    case 20:
                        graphics.drawString(segment, x, y + scroll, align);
                        break;
                }
                lastY = y += graphics.getFont().getHeight() + 2;
                segment = null;
                graphics.setClip(0, 0, 128, 160);
            }
        }
        return lastY;
    }

    public static final void drawCenteredText(Graphics graphics, String text, int[] box, int color,
                                              int color2, boolean outlined) {
        // Uses the small system font (face 0, style 0, size 8) and draws each line left-aligned at
        // box x + 2, one font height apart. Lines grow greedily until their width reaches the box
        // width minus 4, or a space falls past that limit minus the width of "nhung". A '#' forces
        // a break and is skipped. With outlined set, the text gets a one-pixel outline in color
        // filled with color2.
        smallFont = Font.getFont(0, 0, 8);
        int lineStart = 0;
        int lineEnd = 0;
        int lineH = smallFont.getHeight();
        int boxX = box[1];
        int boxW = box[3];
        int boxY = box[2];
        boxX += 2;
        graphics.setClip(box[1], box[2], box[3], box[4]);
        graphics.setFont(smallFont);
        graphics.setColor(color);
        int done = 0;
        int breakMark = 0;
        int lineIdx = 0;
        int maxW = boxW - 4;
        int wrapW = maxW - smallFont.stringWidth("nhung");
        int length = text.length();
        while (done == 0) {
            char charAt = text.charAt(lineEnd);
            int stringWidth = smallFont.stringWidth(text.substring(lineStart, lineEnd));
            while (stringWidth < maxW && (charAt != ' ' || stringWidth <= wrapW)) {
                if (++lineEnd >= length) {
                    done = 1;
                    break;
                } else if ((charAt = text.charAt(lineEnd)) == '#') {
                    breakMark = 1;
                    break;
                }
                stringWidth = smallFont.stringWidth(text.substring(lineStart, lineEnd));
            }
            if (outlined) {
                drawOutlinedText(graphics, text.substring(lineStart, lineEnd), boxX, boxY
                        + lineIdx * lineH + 2, color, color2, 0);
            } else {
                graphics.drawString(text.substring(lineStart, lineEnd), boxX, boxY + lineIdx
                        * lineH + 2, 20);
            }
            if (breakMark != 0) {
                lineEnd++;
            }
            lineStart = lineEnd;
            lineIdx++;
            breakMark = 0;
        }
    }

    /**
     * Draws four copies offset by one pixel in the outline colour, then the text in the fill
     * colour on top.
     */
    private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outline,
                                         int fill, int anchor) {
        graphics.setColor(outline);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(fill);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Back-to-menu confirm from the pause menu: mask 20480 unloads the whole world and opens the
     * main menu, and mask 8192 returns to the previous screen.
     */
    public static final void handleConfirmInput() {
        if (Input.isPressed(20480)) {
            unloadWorld(true);
            setScreen(2);
            return;
        }
        if (Input.isPressed(8192)) {
            setScreen(lastScreenState);
        }
    }

    public static final void paintConfirm(Graphics graphics) {
        clearScreen(graphics, 0);
        Util.drawText(graphics, Texts.quitText, 64, 80, 33, 240895, -1);
        drawBorderLines(graphics, 25);
        drawSoftKeys(graphics, "Chọn", "Hủy", 240895, 0);
    }

    /**
     * Read by the loading thread's loop, which steps loading through nextLoadStep; loadStep itself
     * is a plain static field also read by updateLoading on the loop thread.
     */
    public static final int getLoadStep() {
        return loadStep;
    }

    public static final int nextLoadStep() {
        return advanceLoadStep();
    }
}
