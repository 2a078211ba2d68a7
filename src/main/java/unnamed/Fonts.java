package unnamed;

import javax.microedition.lcdui.Font;

// Phông chữ và bảng màu dùng chung.
public final class Fonts {
    public static final Font regular = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static final Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public static final Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public static final int lineHeight = regular.getHeight();

    // Width of a wide char; layouts that count chars use it as the char cell.
    public static final int charWidth = regular.charWidth('M');

    // Colour ids of the text styles (GameData.textStyles); id 0 is white.
    public static final int[] palette = { 0xFFFFFF, 0xFF0000, 0x00FF00, 0xFFFF00, 0x00FFFF, 0xFF00FF, 0xFF8000 };

    public static final String[] softKeys = { "Chọn", "Trở về" };
}
