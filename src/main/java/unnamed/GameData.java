package unnamed;

import java.io.DataInputStream;

// Dữ liệu trò chơi: classes of the actor types, text styles, option menus, quests, the animations
// loaded and the cutscenes and actor rows of the current map.
public final class GameData {
    private static GameData instance;

    // Actor rows of the current map (MapLoader): actorData[actorOffsets[i] + field].
    public static int actorCount;

    public static short[] actorData;

    public static int[] actorOffsets;

    // Type id -> class id of GameScreen.activateActor: 0 player, 1 NPC, 100 slime, 101 bat,
    // 3 travel gate, 4 save point, 7 timer switch, 8 barrier, 9 script trigger, 2 scene mark.
    public static final short[] classIds = { 0, 1, 100, 101, 3, 4, 7, 8, 9, 2 };

    public static Animation[] animations;

    public static AnimationImage[] animationImages;

    public static int animationCount;

    // The animation of the speakers' portraits; its action is the speaker's face.
    public static short portraitIndex = -1;

    // Text styles {colour id of Fonts.palette, font id: 0 regular, 1 bold, 2 large}.
    public static short[][] textStyles;

    // No optional feature is switched on in this version.
    public static int featureFlags = 0;

    public static String[] optionPrompts;

    public static short[][] optionSigns;

    public static String[][] optionTexts;

    // The answer last given to each option menu, for the scripts to branch on.
    public static int[] optionResults;

    public static int cutsceneCount;

    public static short[] cutsceneLengths;

    public static short[] cutsceneActorCounts;

    public static short[][] cutsceneActors;

    public static byte[][][] cutsceneFrames;

    public static final GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    // Sizes the animation tables from the header of animation.bin.
    public final void loadCore() {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/bin/animation.bin"));
            int images = in.readShort();
            for (int i = 0; i < images; i++) {
                in.readUTF();
            }
            animationCount = in.readShort();
            in.close();
            animations = new Animation[animationCount];
            animationImages = new AnimationImage[images];
            portraitIndex = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        textStyles = new short[][] { { 0, 0 }, { 1, 1 }, { 3, 0 }, { 4, 2 } };
    }

    // The option menus. A sign is {char position, kind, parameter} as in the dialogs: kind 2
    // switches to text style parameter, 3 back to style 0.
    public final void loadTexts() {
        optionPrompts = new String[] { "Cháu cần gì?" };
        optionSigns = new short[][] { { 4, 2, 2, 7, 3, 0 } };
        optionTexts = new String[][] { { "Mở cửa hàng", "Hỏi chuyện", "Tạm biệt" } };
        optionResults = new int[optionPrompts.length];
    }

    // The quests and the quest givers' groups.
    public final void loadTables() {
        Quest.all = new Quest[] {
            new Quest(1, 2, 2, "Diệt slime", "Đánh bại 2 con slime quanh làng.", "Hãy diệt 2 con slime quanh làng!",
                    "Làm tốt lắm, làng đã yên!", new int[] { 35, 30, 14, 200, 2, 2, -32768, 0 }),
            new Quest(0, 3, 1, "Cổng phía đông", "Đi qua cổng phía đông tới hang động.",
                    "Cổng phía đông dẫn tới hang động.", "Ngươi đã tới hang động!", new int[] { 4, 2, -32768, 0, -32768,
                            0, 17, 1 }),
            new Quest(2, 3, 3, "Thợ săn dơi", "Diệt 3 con dơi mà không rời hang.", "Diệt 3 con dơi trong một lần vào hang!",
                    "Thật nhanh tay!", new int[] { 5, 1, -32768, 0, -32768, 0, -32768, 0 }) };
        QuestGroup.groups = new QuestGroup[] { new QuestGroup(new int[] { 0, 1, 2 }) };
        ScriptManager.questProgress = new int[Quest.all.length];
        ScriptManager.questKinds = new int[Quest.all.length];
        for (int i = 0; i < Quest.all.length; i++) {
            ScriptManager.questKinds[i] = Quest.all[i].kind;
        }
    }

    // The cutscenes of a map. A cutscene lists the actor ids that play in it and, per actor, one
    // {dx, dy, action} triple per step: pixels moved each tick of the step and the action that
    // starts (-1 keeps the current one).
    public final void loadScenes(int map) {
        cutsceneCount = 0;
        cutsceneLengths = new short[0];
        cutsceneActorCounts = new short[0];
        cutsceneActors = new short[0][];
        cutsceneFrames = new byte[0][][];
        if (map == 0) {
            // The player walks on while the camera goes with the scene mark to show the road east.
            setScene(new short[] { 0, 10 }, new byte[][] { track(20, 10, 1, true), track(20, 20, 2, false) });
        } else if (map == 3) {
            // The player walks to the gate of the ending, the camera on him.
            setScene(new short[] { 0, 8 }, new byte[][] { track(20, 16, 1, true), track(20, 0, 0, false) });
        }
    }

    private static void setScene(short[] actors, byte[][] frames) {
        cutsceneCount = 1;
        cutsceneLengths = new short[] { (short) (frames[0].length / 3) };
        cutsceneActorCounts = new short[] { (short) actors.length };
        cutsceneActors = new short[][] { actors };
        cutsceneFrames = new byte[][][] { frames };
    }

    // length steps: the first moving ones go dx pixels a tick (walking when animated), then it
    // stands.
    private static byte[] track(int length, int moving, int dx, boolean animated) {
        byte[] f = new byte[length * 3];
        for (int step = 0; step < length; step++) {
            f[step * 3] = (byte) (step < moving ? dx : 0);
            f[step * 3 + 2] = (byte) (!animated ? -1 : step < moving ? 1 : 0);
        }
        return f;
    }
}
