package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Hiệu ứng đánh trúng: each plays the hit animation once at a map point.
public final class Effects {
    // AnimationPlayers whose x, y are map pixels.
    public static Vector list = new Vector();

    public static final void add(int x, int y) {
        if (GameData.animations[1] != null) {
            list.addElement(new AnimationPlayer(GameData.animations[1], x, y, 0));
        }
    }

    public static final void paint(Graphics g) {
        int[] at = new int[2];
        for (int i = list.size() - 1; i >= 0; i--) {
            AnimationPlayer p = (AnimationPlayer) list.elementAt(i);
            at[0] = p.x - Camera.x;
            at[1] = p.y - Camera.y;
            p.paintFrame(g, at);
            p.update();
            if (p.animation == null || p.frame == 0 && p.hasReached(1)) {
                list.removeElementAt(i);
            }
        }
    }
}
