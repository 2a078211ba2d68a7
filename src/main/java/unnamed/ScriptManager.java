package unnamed;

import java.io.DataInputStream;

// Kịch bản: each map's scripts (started by trigger gates) and NPC talks, from /bin/script.bin,
// and their texts, from /bin/dialog.bin (MapView.loadScripts).
//
// script.bin (DataOutputStream): short mapCount, then per map int byteLength and a block: byte
// scriptCount and per script byte commandCount and per command byte length and its bytes; then
// the same for the talks. A command's first byte is its code:
//   0 end; 1 dialog mode, speaker actor id, align, portrait face, text index; 2 option menu n;
//   3 skip the next k commands unless option menu n was answered a: n, a, k; 4 skip k;
//   5 quest list of quest giver n (1-based); 6 camera pan to x, y (two bytes each); 7 cutscene
//   c with cutscene actor a (removed at its end) and cutscene object o (skippable cutscenes, prop 15
//   of o 0, play on in play and end the script); 8 world map; 9 story n; 10 open the shop;
//   11 actor a walks to x, y (two bytes each); 12 chapter n; 13 tutorial step n, with text t
//   as its hint line; 14 skip the next k commands if mark n of this chapter was set since the
//   player entered the map, else set it: n, k.
public final class ScriptManager {
    public static boolean active;

    public static int scriptCount;

    public static int talkCount;

    public static Script current;

    public static byte[][][] scriptData;

    public static byte[][][] talkData;

    public static String[] dialogTexts;

    public static short[][] dialogSigns;

    // Per quest: the count towards its goal, and its kind (GameData.loadTables).
    public static int[] questProgress;

    public static int[] questKinds;

    public static final void init() {
        current = null;
        active = false;
        scriptCount = 0;
        talkCount = 0;
        Enemy.frozen = false;
        AppFlags.itemLocked = false;
    }

    // The block of map in a file of per-map blocks, or null when the map has none.
    static final DataInputStream openBlock(String path, int map) throws Exception {
        DataInputStream in = new DataInputStream(Util.class.getResourceAsStream(path));
        int count = in.readShort();
        for (int m = 0; m < map && m < count; m++) {
            in.skipBytes(in.readInt());
        }
        if (map >= count || in.readInt() == 0) {
            in.close();
            return null;
        }
        return in;
    }

    public static final void load(int map) {
        init();
        scriptData = new byte[0][][];
        talkData = new byte[0][][];
        try {
            DataInputStream in = openBlock("/bin/script.bin", map);
            if (in != null) {
                scriptData = readScripts(in);
                talkData = readScripts(in);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Main quests are done by reaching their map.
        for (int i = 0; i < Quest.all.length; i++) {
            if (Quest.all[i].kind == 0 && Quest.all[i].state == 1 && Quest.all[i].target == map) {
                Quest.all[i].state = 99;
            }
        }
    }

    private static byte[][][] readScripts(DataInputStream in) throws Exception {
        byte[][][] scripts = new byte[in.readByte()][][];
        for (int s = 0; s < scripts.length; s++) {
            scripts[s] = new byte[in.readByte()][];
            for (int c = 0; c < scripts[s].length; c++) {
                scripts[s][c] = new byte[in.readByte()];
                in.readFully(scripts[s][c]);
            }
        }
        return scripts;
    }

    // Starts script n of the map, unless one runs already.
    public static final boolean start(int n) {
        if (current != null || n >= scriptData.length) {
            return false;
        }
        current = new Script(scriptData[n], null);
        Enemy.frozen = true;
        AppFlags.itemLocked = true;
        GameScreen.setScreen(16);
        return true;
    }

    // An NPC's talk (talk paramA of the actor): the NPC turns to the player, then state 16 runs it.
    public static final void startTalk(Actor npc) {
        if (current != null || npc.paramA >= talkData.length) {
            return;
        }
        current = new Script(talkData[npc.paramA], npc);
        npc.talking = true;
        talkCount = 1;
        Enemy.frozen = true;
        AppFlags.itemLocked = true;
    }

    // State 16: runs commands until one opens another screen or the script ends.
    public static final void update() {
        active = true;
        while (GameScreen.screenState == 16) {
            if (current == null || current.pc >= current.commands.length) {
                finish();
                return;
            }
            run(current.commands[current.pc++]);
        }
    }

    private static int word(byte[] c, int at) {
        return (c[at] & 0xFF) << 8 | c[at + 1] & 0xFF;
    }

    private static void run(byte[] c) {
        switch (c[0]) {
            case 0:
                finish();
                break;
            case 1:
                GameScreen.dialogMode = c[1];
                GameScreen.dialogSlot = c[2];
                GameScreen.dialogAlign = c[3];
                GameScreen.dialogEffect = c[4];
                GameScreen.dialogTextIndex = c[5];
                GameScreen.setScreen(15);
                break;
            case 2:
                GameScreen.optionIndex = c[1];
                GameScreen.setScreen(18);
                break;
            case 3:
                if (GameData.optionResults[c[1]] != c[2]) {
                    current.pc += c[3];
                }
                break;
            case 4:
                current.pc += c[1];
                break;
            case 5:
                GameScreen.npcIndex = c[1];
                GameScreen.setScreen(14);
                break;
            case 6:
                GameScreen.cameraX = word(c, 1) << 8;
                GameScreen.cameraY = word(c, 3) << 8;
                GameScreen.setScreen(17);
                break;
            case 7:
                GameScreen.cutsceneIndex = c[1];
                GameScreen.cutsceneActor = c[2];
                GameScreen.cutsceneObject = GameScreen.getOrSpawnActor(c[3]);
                GameScreen.cutsceneStep = -1;
                if (GameScreen.cutsceneObject.getProp(16399) == 0) {
                    finish();
                } else {
                    GameScreen.setScreen(19);
                }
                break;
            case 8:
                if (WorldMap.owned) {
                    GameScreen.setScreen(20);
                }
                break;
            case 9:
                GameScreen.messageIndex = c[1];
                GameScreen.setScreen(27);
                break;
            case 10:
                Player.shopOpen = true;
                GameScreen.player.showMessage(0, "Cửa hàng đã mở!", (byte) 3);
                break;
            case 11:
                {
                    Actor a = actorFor(c[1]);
                    a.goalX = word(c, 2);
                    a.goalY = word(c, 4);
                    a.scripted = true;
                    scriptCount = 1;
                    current.done = false;
                    GameScreen.setScreen(4);
                    break;
                }
            case 12:
                Progress.chapters[0] = c[1];
                break;
            case 13:
                Texts.tutorialStep = c[1];
                Texts.ticker = dialogTexts[c[2]];
                break;
            case 14:
                {
                    int chapter = Progress.chapters[0] - 1;
                    if ((Progress.marks[chapter] & 1 << c[1]) != 0) {
                        current.pc += c[2];
                    }
                    Progress.marks[chapter] |= 1 << c[1];
                    break;
                }
        }
    }

    private static void finish() {
        if (current != null && current.actor != null) {
            current.actor.talking = false;
        }
        current = null;
        scriptCount = 0;
        talkCount = 0;
        Enemy.frozen = false;
        AppFlags.itemLocked = false;
        Camera.target = null;
        GameScreen.setScreen(4);
    }

    // The walks of the play part go on while a scripted actor has not arrived.
    public static final boolean updateScripts() {
        for (int i = GameScreen.actorHead; i >= 0; i = GameScreen.actorNext[i]) {
            if (GameScreen.actors[i].scripted) {
                return true;
            }
        }
        scriptCount = 0;
        if (current != null) {
            current.done = true;
        }
        return false;
    }

    // A talk's play part is the NPC turning to the player, done in one frame.
    public static final boolean updateTalks() {
        talkCount = 0;
        if (current != null) {
            current.done = true;
        }
        return false;
    }

    // The actor with this data id on this map (brought in if needed); none for a negative id.
    public static final Actor actorFor(int id) {
        if (id < 0) {
            return null;
        }
        return GameScreen.getOrSpawnActor(id);
    }

    // The quests taken and not handed in.
    public static final int[] activeQuests() {
        int n = 0;
        for (int i = 0; i < Quest.all.length; i++) {
            if (Quest.all[i].state == 1 || Quest.all[i].state == 99) {
                n++;
            }
        }
        int[] ids = new int[n];
        n = 0;
        for (int i = 0; i < Quest.all.length; i++) {
            if (Quest.all[i].state == 1 || Quest.all[i].state == 99) {
                ids[n++] = i;
            }
        }
        return ids;
    }

    // Side quests count the enemies of their target type killed.
    public static final void enemyKilled(int type) {
        for (int i = 0; i < Quest.all.length; i++) {
            Quest q = Quest.all[i];
            if (q.kind != 0 && q.state == 1 && q.target == type && ++questProgress[i] >= q.goal) {
                q.state = 99;
                GameScreen.player.showMessage(2, "Hoàn thành: " + q.title, (byte) 3);
            }
        }
    }

    // The reward of a handed-in quest, as GameScreen.describeReward names it.
    public static final void completeQuest(int id) {
        Quest q = Quest.all[id];
        reward(q.bonusStat, q.bonusValue);
        reward(q.extraStat, q.extraValue);
        if (q.itemId != -32768) {
            Inventory.addItem(1, q.itemId, q.itemCount);
        }
        for (int i = 0; q.equipId != -32768 && i < q.equipCount; i++) {
            Inventory.addItem(0, q.equipId, 1);
        }
        GameScreen.player.refreshStats();
    }

    private static void reward(int stat, int value) {
        Player p = GameScreen.player;
        switch (stat) {
            case 1:
            case 3:
            case 4:
            case 5:
                p.baseStats[stat] += value;
                break;
            case 14:
                p.money += value;
                break;
            case 19:
                p.stats[19] += value;
                break;
            case 35:
                p.gainExp(value);
                break;
        }
    }
}
