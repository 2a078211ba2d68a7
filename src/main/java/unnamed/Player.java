package unnamed;

// Người chơi. stats: [0] HP, [1] max HP, [2] MP, [3] max MP, [4] attack, [5] defence, [19] level,
// [35] exp; stats 0 to 13 are baseStats plus the equipment's Inventory.statTotals. props[11] is
// the exp of the next level and props[37] the pose.
public final class Player extends Actor {
    public static boolean shopOpen;

    public static boolean defeated;

    public static boolean chargeVisible;

    // The charge of a held blow, 0 to 48.
    public static int chargeValue;

    public int money;

    public int[] stats = new int[40];

    public int[] baseStats = new int[14];

    // Frames left in which regenerate heals.
    public int regenCounter;

    // The fire key went down and the blow waits for its release.
    private boolean holding;

    private int attackTicks;

    // The player's control goes to event n (a script): he stops and drops any charge.
    public static final void startEvent(int n) {
        Player p = GameScreen.player;
        p.vx = 0;
        p.vy = 0;
        p.holding = false;
        chargeVisible = false;
        chargeValue = 0;
        p.playAnimation(0, -1, true);
    }

    // The player keeps his own props from map to map.
    protected void readProps(short[] d, int at, int pairs) {
    }

    public final void initNewGame() {
        int[] base = { 100, 100, 20, 20, 12, 4 };
        for (int i = 0; i < baseStats.length; i++) {
            baseStats[i] = i < base.length ? base[i] : 0;
        }
        for (int i = 0; i < stats.length; i++) {
            stats[i] = 0;
            props[i] = 0;
        }
        stats[19] = 1;
        props[11] = 30;
        money = 0;
        regenCounter = 0;
        defeated = false;
        chargeVisible = false;
        chargeValue = 0;
        refreshStats();
    }

    public final void copyState(Player p) {
        money = p.money;
        System.arraycopy(p.stats, 0, stats, 0, stats.length);
        System.arraycopy(p.baseStats, 0, baseStats, 0, baseStats.length);
        System.arraycopy(p.props, 0, props, 0, props.length);
        facing = p.facing;
        regenCounter = 0;
    }

    public final void setPose(int n, boolean restart) {
        props[37] = n;
        if (restart) {
            playAnimation(0, -1, true);
        }
    }

    public final void setPosition(int x, int y) {
        posX = x << 8;
        posY = y << 8;
    }

    public final void setFacingValue(int n) {
        facing = n;
    }

    public final int facingFromDir(int dir) {
        for (int i = 0; i < DIRS.length; i++) {
            if (DIRS[i] == dir) {
                return i;
            }
        }
        return facing;
    }

    public final int getDirection() {
        return DIRS[facing];
    }

    // Plays action; unless it loops, action next follows it (action 0 when next is negative).
    public final void playAnimation(int action, int next, boolean loop) {
        state = action;
        if (sprite != null) {
            sprite.setAction(action);
            sprite.next = loop ? -1 : Math.max(0, next);
        }
    }

    public final void showMessage(int line, String text, byte color) {
        Hud.showMessage(line, text, color);
    }

    public final void regenerate() {
        baseStats[0] += stats[1] / 50 + 1;
        refreshStats();
    }

    public final void endCutscene() {
        cutsceneSlot = -1;
        cutsceneMode = 0;
    }

    public final void applyStatBonuses() {
        refreshStats();
    }

    // stats 0 to 13 = baseStats + the equipment's statTotals; HP and MP stay within their maxima.
    public final void refreshStats() {
        for (int k = 0; k < baseStats.length; k++) {
            stats[k] = baseStats[k] + Inventory.statTotals[k];
        }
        for (int k = 0; k <= 2; k += 2) {
            if (stats[k] > stats[k + 1]) {
                baseStats[k] -= stats[k] - stats[k + 1];
                stats[k] = stats[k + 1];
            }
        }
    }

    public final int getMapIndex() {
        return GameScreen.currentMap;
    }

    public final void hurt(int damage) {
        if (defeated) {
            return;
        }
        baseStats[0] -= damage;
        refreshStats();
        Hud.shake(6);
        if (stats[0] <= 0) {
            baseStats[0] -= stats[0];
            stats[0] = 0;
            defeated = true;
        }
    }

    // Exp (doubled while Buffs.expRate is 2); each props[11] of it is a level that raises the stats.
    public final void gainExp(int exp) {
        stats[35] += exp * Buffs.expRate;
        while (stats[35] >= props[11]) {
            stats[35] -= props[11];
            props[11] = props[11] * 3 / 2;
            stats[19]++;
            baseStats[1] += 10;
            baseStats[3] += 5;
            baseStats[4] += 2;
            baseStats[5] += 1;
            regenCounter = 50;
            showMessage(1, "Lên cấp " + stats[19] + "!", (byte) 3);
        }
        refreshStats();
    }

    public final void think() {
        globalTimer++;
        vx = 0;
        vy = 0;
        if (defeated || Input.locked) {
            holding = false;
            return;
        }
        if (attackTicks > 0) {
            attackTicks--;
            return;
        }
        if (Input.isPressed(16384)) {
            if (talk()) {
                return;
            }
            holding = true;
        } else if (holding && Input.isHeld(16384)) {
            chargeValue = Math.min(48, chargeValue + 2);
            chargeVisible = true;
        } else if (holding) {
            holding = false;
            attack(chargeValue == 48);
            chargeVisible = false;
            chargeValue = 0;
            return;
        }
        int keys = Input.state;
        int speed = 512;
        if ((keys & 1) != 0) {
            vy = -speed;
        } else if ((keys & 2) != 0) {
            vy = speed;
        }
        if ((keys & 4) != 0) {
            vx = -speed;
        } else if ((keys & 8) != 0) {
            vx = speed;
        }
        if (vx != 0 || vy != 0) {
            faceToward(vx, vy);
        }
        int action = vx != 0 || vy != 0 ? 1 : 0;
        if (state != action) {
            playAnimation(action, -1, true);
        }
    }

    // The room he stands in is explored.
    public final void move() {
        super.move();
        int col = (posX >> 8) / 240;
        int row = (posY >> 8) / 320;
        if (LevelMap.levelCells[GameScreen.currentMap] != null && col < LevelMap.cols && row < LevelMap.rows) {
            LevelMap.revealCell(col, row);
        }
    }

    // His body box moved reach pixels the way he faces.
    private short[] frontBox(int reach) {
        short[] box = bodyBox(new short[4]);
        int dx = facing == 2 ? -reach : facing == 3 ? reach : 0;
        int dy = facing == 0 ? -reach : facing == 1 ? reach : 0;
        box[0] += dx;
        box[2] += dx;
        box[1] += dy;
        box[3] += dy;
        return box;
    }

    // Fire before an actor with a talk starts it.
    private boolean talk() {
        short[] front = frontBox(12);
        for (int i = GameScreen.actorHead; i >= 0; i = GameScreen.actorNext[i]) {
            Actor a = GameScreen.actors[i];
            if (a != this && !a.removed() && GameData.classIds[a.type] == 1 && a.paramA >= 0
                    && Util.overlaps(front, a.bodyBox(tempBox))) {
                ScriptManager.startTalk(a);
                return true;
            }
        }
        return false;
    }

    // A blow hits every enemy in front: a full charge doubles the damage and the reach.
    private void attack(boolean charged) {
        attackTicks = 6;
        playAnimation(2, 0, false);
        int power = charged ? stats[4] * 2 : stats[4];
        short[] front = frontBox(charged ? 24 : 14);
        for (int i = GameScreen.actorHead; i >= 0; i = GameScreen.actorNext[i]) {
            Actor a = GameScreen.actors[i];
            if (a instanceof Enemy && !a.removed() && Util.overlaps(front, a.bodyBox(tempBox))) {
                ((Enemy) a).hurt(power);
            }
        }
    }
}
