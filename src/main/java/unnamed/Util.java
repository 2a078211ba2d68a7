package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Hàm tiện ích: ảnh, chữ, vẽ, số ngẫu nhiên và góc.
public final class Util {
    public static final Random rand = new Random();

    // Loads /bin/<name>.png; a missing image gives null.
    public static final Image loadImage(String name) {
        try {
            return Image.createImage("/bin/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    // An outline of -1 draws plain text; otherwise the outline colour goes one pixel around it.
    public static final void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
        if (outline != -1) {
            g.setColor(outline);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    // A panel in the middle of the screen with the wrapped text, and the soft key labels.
    public static final void drawPrompt(Graphics g, String s, String left, String right, int color, int outline) {
        String[] lines = wrap(s, Fonts.regular, 100);
        int h = lines.length * Fonts.lineHeight + 10;
        int top = 80 - h / 2;
        g.setClip(0, 0, 128, 160);
        Hud.paintPanel(g, 8, top, 112, h, 0xE0000000, 0);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], 64, top + 5 + i * Fonts.lineHeight, Graphics.TOP | Graphics.HCENTER, color, outline);
        }
        GameScreen.drawSoftKeys(g, left, right, color, outline);
    }

    public static final void drawBoxedText(Graphics g, String s, int x, int y, int w, int h, int color, int background) {
        g.setClip(x, y, w, h);
        g.setColor(background);
        g.fillRect(x, y, w, h);
        g.setColor(color);
        g.drawString(s, x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, 128, 160);
    }

    // argb carries the alpha in its top byte: Integer.MIN_VALUE is half-transparent black.
    public static final void fillTranslucent(Graphics g, int x, int y, int w, int h, int argb) {
        // drawRGB is kept inside the clip by hand: the emulator's does not clip it.
        int right = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
        x = Math.max(x, g.getClipX());
        y = Math.max(y, g.getClipY());
        w = right - x;
        h = bottom - y;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    // percent is the opacity of color: 100 opaque, 0 or less nothing.
    public static final void fillFade(Graphics g, int color, int x, int y, int w, int h, int percent) {
        if (percent <= 0) {
            return;
        }
        int alpha = Math.min(100, percent) * 255 / 100;
        fillTranslucent(g, x, y, w, h, alpha << 24 | color & 0xFFFFFF);
    }

    // Breaks s into lines no wider than width, at spaces where it can; '|' forces a break.
    public static final String[] wrap(String s, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lastSpace = -1;
        int length = s.length();
        for (int i = 0; i <= length; i++) {
            if (i == length || s.charAt(i) == '|') {
                lines.addElement(s.substring(start, i));
                start = i + 1;
                lastSpace = -1;
            } else if (font.substringWidth(s, start, i - start + 1) > width) {
                int end = lastSpace > start ? lastSpace : Math.max(i, start + 1);
                lines.addElement(s.substring(start, end));
                start = end < length && s.charAt(end) == ' ' ? end + 1 : end;
                lastSpace = -1;
                i = start - 1;
            } else if (s.charAt(i) == ' ') {
                lastSpace = i;
            }
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    // A whole number from lo to hi, both included.
    public static final int random(int lo, int hi) {
        if (hi <= lo) {
            return lo;
        }
        return lo + (rand.nextInt() >>> 1) % (hi - lo + 1);
    }

    // The angle in degrees (0 to 359) of the vector dx, dy, y pointing down the screen.
    public static final int angle(int dx, int dy) {
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int a = 0; a < 360; a++) {
            long dot = (long) dx * Tables.sin[(a + 90) % 360] + (long) dy * Tables.sin[a];
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }

    public static final int cosScale(int r, int a) {
        return r * Tables.sin[((a + 90) % 360 + 360) % 360] >> 10;
    }

    public static final int sinScale(int r, int a) {
        return r * Tables.sin[(a % 360 + 360) % 360] >> 10;
    }

    public static final int distance(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    // Boxes are {left, top, right, bottom}.
    public static final boolean overlaps(short[] a, short[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }
}
