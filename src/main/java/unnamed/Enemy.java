package unnamed;

import java.util.Hashtable;

// Quái vật. props: [0] HP, [1] attack, [2] defence, [3] exp, [4] money, [5] weapon exp given.
// It comes at the player when he is within 64 pixels and hurts him on contact.
public final class Enemy extends Actor {
    // Set by a new game and by every map entry: the killed enemies come back.
    public static boolean respawnAll;

    // Frozen enemies neither move nor strike (while a script or talk runs).
    public static boolean frozen;

    // Enemies killed in this visit, by map and actor id; respawnAll brings them back.
    private static final Hashtable killed = new Hashtable();

    private int cooldown;

    private static String key(int id) {
        return GameScreen.currentMap + ":" + id;
    }

    public boolean attach(int shell, int id, boolean force) {
        if (respawnAll) {
            killed.clear();
            respawnAll = false;
        }
        if (killed.containsKey(key(id))) {
            return false;
        }
        return super.attach(shell, id, force);
    }

    public void think() {
        vx = 0;
        vy = 0;
        if (frozen || removed()) {
            return;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        Player p = GameScreen.player;
        int dx = (p.posX - posX) >> 8;
        int dy = (p.posY - posY) >> 8;
        if (p.stats[0] <= 0 || Util.distance(dx, dy) > 64) {
            return;
        }
        if (Util.overlaps(bodyBox(tempBox), p.bodyBox(new short[4]))) {
            if (cooldown == 0) {
                p.hurt(Math.max(1, props[1] - p.stats[5]));
                cooldown = 20;
            }
            return;
        }
        int speed = GameData.classIds[type] == 101 ? 384 : 256;
        vx = dx > 2 ? speed : dx < -2 ? -speed : 0;
        vy = dy > 2 ? speed : dy < -2 ? -speed : 0;
        faceToward(dx, dy);
    }

    // A blow less the defence, at least 1; at 0 HP the enemy dies and pays its rewards.
    public final void hurt(int power) {
        props[0] -= Math.max(1, power - props[2]);
        Effects.add(posX >> 8, (posY >> 8) - 12);
        if (props[0] > 0) {
            return;
        }
        Player p = GameScreen.player;
        p.gainExp(props[3]);
        p.money += props[4];
        Item weapon = Inventory.equipment[0];
        if (weapon != null) {
            weapon.exp += props[5];
            while (weapon.exp >= weapon.level * 10) {
                weapon.exp -= weapon.level * 10;
                weapon.level++;
            }
        }
        ScriptManager.enemyKilled(type);
        killed.put(key(id), Boolean.TRUE);
        setActive(false);
    }
}
