package unnamed;

import javax.microedition.lcdui.Graphics;

// Chữ trong khung {x, y, w, h}, dời theo offsetX, offsetY.
public final class TextBox {
    public static int offsetX;

    public static int offsetY;

    // align 0 is left, 1 centred; lines wrap to the width and stop at the box's bottom.
    public static final void drawText(Graphics g, String text, short[] box, int align, int color, int outline) {
        int x = box[0] + offsetX;
        int y = box[1] + offsetY;
        String[] lines = Util.wrap(text, g.getFont(), box[2]);
        for (int i = 0; i < lines.length && (i + 1) * g.getFont().getHeight() <= box[3]; i++) {
            if (align == 1) {
                Util.drawText(g, lines[i], x + box[2] / 2, y, Graphics.TOP | Graphics.HCENTER, color, outline);
            } else {
                Util.drawText(g, lines[i], x, y, Graphics.TOP | Graphics.LEFT, color, outline);
            }
            y += g.getFont().getHeight();
        }
    }
}
