/*
 * Holds the area map for each level and draws it as a grid of coloured cells with walls, a pulsing
 * marker at the player's position, a scrolling ticker, a colour legend and a back label. loadLevel
 * copies a level's packed row from levelData into levelCells on first use. It also sets the shared
 * rows, cols and levelIndex statics, which revealCell, revealAll and drawBoard then read, so a
 * level must be loaded before those are called. Each cell is a bit mask: revealCell clears bit 8
 * and sets bit 1, and drawBoard picks a colour and wall segments from the bits. handleInput leaves
 * the map screen on one key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Quản lý dữ liệu bản đồ.
 */
public final class LevelMap {
    /** Dữ liệu bản đồ của từng level */
    public static int[][] levelCells = new int[20][];
    /** Số hàng và cột bản đồ */
    public static int rows, cols;
    /** Level hiện tại */
    public static int levelIndex = 0;

    /**
     * Radius of the player pulse in pixels; drawPulse grows it by one on each call and wraps from
     * 12 back to 2, so it cycles through 2 to 11.
     */
    private static int pulseRadius = 2;

    /** Mảng dữ liệu cho các level: số hàng, số cột, rồi các ô */
    public static int[][] levelData = {
        {2, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 520, 8456, 4616, 776, 776, 264, 0, 0, 0},
        {1, 8, 520, 8472, 4620, 776, 8456, 4616, 776, 264},
        {3, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8328, 12300, 4744, 392, 680, 424, 0, 0, 8328, 4616, 776, 8456, 4120, 0,
         0, 0, 0, 200, 0, 584, 8520, 4712, 8552, 4616, 280, 8264, 4616, 8456, 4616, 8456, 4616, 8456, 4616, 8456,
         4168, 0, 0, 0, 0, 0, 0, 0},
        {3, 17, 8328, 4616, 8456, 4616, 776, 8456, 4232, 648, 904, 904, 8584, 4616, 776, 776, 8456, 4744, 392, 8264,
         4744, 392, 648, 904, 8584, 4168, 584, 840, 840, 8520, 4232, 8202, 4744, 8584, 4680, 328, 8216, 4680, 328,
         584, 840, 8520, 12300, 4616, 776, 776, 8456, 4168, 0, 584, 8520, 4616, 280},
        {3, 17, 648, 904, 8584, 4744, 904, 392, 0, 648, 904, 8584, 4744, 904, 392, 648, 904, 4488, 4120, 712, 968,
         456, 712, 968, 456, 0, 712, 968, 456, 712, 968, 456, 712, 968, 456, 0, 600, 840, 328, 584, 840, 8520, 12300,
         4680, 840, 328, 584, 840, 8520, 4680, 840, 328, 0},
        {3, 17, 8216, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4232,
         8202, 4616, 8456, 4744, 8584, 4744, 904, 392, 648, 904, 8584, 12300, 4744, 392, 648, 8584, 4168, 8216, 4616,
         8456, 4680, 328, 584, 840, 8520, 4680, 840, 8520, 4106, 584, 8520, 4680, 8520, 4106},
        {1, 10, 8216, 4616, 776, 8456, 4616, 776, 8456, 4648, 8488, 4120},
        {1, 10, 8216, 4616, 776, 8456, 4616, 776, 8456, 4616, 8456, 4120},
        {3, 17, 8328, 4616, 776, 776, 776, 8456, 4232, 648, 8584, 4616, 8456, 4616, 776, 776, 8456, 4744, 392, 8264,
         4744, 392, 648, 904, 8584, 4168, 584, 8520, 4616, 8456, 12424, 4106, 648, 8584, 4680, 328, 8216, 4680, 328,
         584, 840, 8520, 12300, 4616, 776, 776, 8456, 4168, 0, 584, 8520, 4120, 0},
        {8, 9, 0, 0, 0, 664, 904, 392, 0, 0, 0, 0, 0, 0, 712, 968, 456, 0, 0, 0, 0, 0, 0, 584, 840, 8520, 4744, 904,
         392, 0, 0, 0, 0, 0, 0, 712, 968, 456, 0, 0, 0, 0, 648, 8584, 4680, 840, 328, 648, 904, 8584, 4120, 584,
         8520, 4744, 904, 392, 712, 968, 456, 712, 968, 456, 716, 968, 456, 584, 840, 8520, 4680, 840, 8520, 4680,
         840, 328},
        {4, 17, 8202, 12424, 4616, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4232,
         8216, 4168, 8202, 4744, 8584, 4744, 904, 392, 648, 904, 8584, 12300, 4616, 776, 776, 8456, 4296, 8328, 4616,
         8456, 4680, 328, 584, 840, 8520, 4680, 840, 328, 0, 0, 0, 0, 8202, 4168, 8264, 4616, 776, 8456, 4616, 776,
         8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4120},
        {2, 10, 0, 0, 0, 0, 0, 0, 0, 680, 424, 0, 8216, 4616, 776, 8456, 4616, 776, 8456, 4712, 8552, 4120},
        {4, 17, 8328, 4744, 392, 0, 0, 0, 648, 904, 8584, 4744, 392, 648, 8584, 4616, 776, 8456, 4120, 200, 584,
         8520, 4616, 776, 8456, 4680, 840, 328, 584, 8520, 4680, 8520, 4106, 0, 0, 0, 8264, 4744, 392, 648, 904,
         8584, 4232, 648, 8584, 4744, 392, 648, 8584, 4744, 904, 8584, 4106, 8204, 4680, 8520, 4680, 840, 328, 8264,
         4680, 328, 584, 8520, 4680, 328, 584, 840, 8520, 4120},
        {3, 17, 664, 904, 392, 648, 904, 8584, 12300, 4744, 904, 392, 648, 904, 8584, 4744, 904, 392, 0, 712, 968,
         456, 712, 968, 456, 0, 712, 968, 456, 712, 968, 456, 712, 968, 456, 0, 584, 840, 8520, 4680, 840, 328, 0,
         584, 840, 8520, 4680, 840, 328, 584, 840, 8520, 4120},
        {6, 15, 8328, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 776, 8456, 4120, 200, 648, 8584,
         4744, 8584, 4744, 904, 392, 648, 904, 8584, 4616, 776, 8456, 4232, 8264, 4680, 328, 584, 328, 584, 840,
         8520, 4680, 840, 8520, 4106, 648, 8584, 4168, 8328, 4616, 776, 776, 8456, 12300, 4744, 904, 8584, 4616, 776,
         8456, 4680, 8520, 4106, 200, 648, 8584, 4744, 904, 392, 584, 840, 328, 648, 8584, 4744, 904, 8584, 4106,
         8264, 4680, 328, 584, 840, 8520, 4616, 776, 8456, 4680, 328, 584, 840, 8520, 4120},
        {2, 10, 0, 0, 0, 0, 0, 0, 0, 680, 424, 0, 8216, 4616, 776, 8456, 4616, 776, 8456, 4712, 8552, 4120}
    };

    /** Tọa độ vẽ lưới */
    public static int originX = 50, originY = 30;
    /**
     * Length in pixels of each of the two short segments drawn when a wall side has its split bit
     * set, leaving an opening between them.
     */
    public static int markSize = 4;
    /**
     * Pixels the ticker has scrolled so far; drawBoard advances it by 2 per frame and resets it to
     * 0 once the text has fully passed.
     */
    public static int scrollingTextOffset = 0;

    /**
     * Load dữ liệu level index lvl (bắt đầu từ 0 đến n).
     */
    public static final void loadLevel(int lvl) {
        // When the slot is already filled by an earlier call, only the shared dimensions and index
        // are refreshed, so reveal bits set on that copy are kept rather than reloaded from
        // levelData.
        if (levelCells[lvl] != null) {
            rows = levelData[lvl][0];
            cols = levelData[lvl][1];
            levelIndex = lvl;
            return;
        }
        levelIndex = lvl;
        rows = levelData[lvl][0];
        cols = levelData[lvl][1];
        // Entries after the two header values are copied in row-major order; for level 1, {1, 8,
        // ...} gives a 1 by 8 grid of 8 cells.
        levelCells[lvl] = new int[rows * cols];
        for (int i = 2; i < levelData[lvl].length; i++) {
            levelCells[lvl][i - 2] = levelData[lvl][i];
        }
    }

    /**
     * Lộ 1 cell chưa thăm dò.
     */
    public static final void revealCell(int x, int y) {
        // Row-major index using the current level's cols; with cols 17, cell (2, 1) is 1*17+2 =
        // 19.
        int idx = y * cols + x;
        // Only unexplored cells (bit 8) change, so revealing the same cell a second time does
        // nothing and reports nothing.
        if ((levelCells[levelIndex][idx] & 8) != 0) {
            levelCells[levelIndex][idx] &= ~8;
            levelCells[levelIndex][idx] |= 1;
            // Exploration stats are reported only on maps 1 and 3 through 15; other maps still get
            // the bit change.
            if (GameScreen.currentMap == 1 || (GameScreen.currentMap >= 3 && GameScreen.currentMap <= 15)) {
                StatsReporter.beginReport();
                // Bit 2 is the cell type the legend labels as a secret room, so such cells get an
                // extra report.
                if ((levelCells[levelIndex][idx] & 2) != 0)
                    StatsReporter.reportTrap();
                System.out.println("Tỷ số thăm dò bản đồ:" + StatsReporter.mapHits);
                System.out.println("Tỷ số thăm dò mật thất:" + StatsReporter.trapHits);
            }
        }
    }

    /**
     * Xử lý phím thoát khỏi bản đồ.
     */
    public static final void handleInput() {
        // Only this key is handled here; on any other input the map stays open.
        if (Input.isPressed(8192)) {
            // The flag sends the player to screen 20 with the first menu entry selected, and it is
            // cleared so the next exit goes to screen 4 instead.
            if (Menu.returnToMenu) {
                GameScreen.setScreen(20);
                Menu.select(0);
                Menu.returnToMenu = false;
                return;
            }
            GameScreen.setScreen(4);
        }
    }

    /**
     * Vẽ vòng tròn nhấp nháy tại ô chứa vị trí người chơi.
     */
    private static void drawPulse(Graphics g) {
        // Shifting right by 8 drops the low 8 bits of the position, giving the whole-pixel
        // coordinate.
        int playerX = GameScreen.player.posX >> 8;
        int playerY = GameScreen.player.posY >> 8;
        int w = 240, h = 320;
        // Each 240 by 320 block of the world maps to one cell at a 7-pixel pitch; for example x
        // 500 gives 500/240 = 2, so boxX is originX + 14.
        int boxX = originX + 7 * (playerX / w);
        int boxY = originY + 7 * (playerY / h);
        int cx = boxX - 1 + 3;
        int cy = boxY - 1 + 3;

        g.setColor(0xFFFFFF);
        g.drawArc(cx - pulseRadius, cy - pulseRadius, 2 * pulseRadius, 2 * pulseRadius, 0, 360);

        // The radius advances after drawing, and drawBoard calls this on every paint, so the ring
        // grows one pixel per frame.
        pulseRadius++;
        if (pulseRadius >= 12) pulseRadius = 2;
    }

    /** Lộ tất cả các cell. */
    public static final void revealAll() {
        // Uses the rows and cols of the currently loaded level and goes through revealCell, so
        // each newly revealed cell is also reported on the maps that report.
        for (int y = 0; y < rows; ++y)
            for (int x = 0; x < cols; ++x)
                revealCell(x, y);
    }

    /**
     * Vẽ bản đồ chính.
     */
    public static final void drawBoard(Graphics g) {
        // The world is painted first and then darkened by a translucent overlay clipped to the 176
        // by 208 screen, so the map sits over a dimmed scene.
        GameScreen.paintWorldFrame(g);
        g.setClip(0, 0, 176, 208);
        Util.fillTranslucent(g, 0, 0, 176, 208, Integer.MIN_VALUE);
        // With originY 30 the panel starts at y 20 and is 208 - 10 - 30 - 10 = 158 pixels high.
        Hud.paintPanel(g, 15, originY - 10, 146, 208 - (originY - 20) - 30 - 10, Integer.MIN_VALUE, 0);

        int fx = 6, fy = 6;
        // Centres the grid horizontally; for 17 columns originX is (176 - 18*6)/2 = 34. It is
        // recomputed every frame, and drawPulse, called later, uses this value.
        originX = (176 - (cols + 1) * fx) / 2;

        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < cols; ++x) {
                // Cells are 6 pixels wide on a 7-pixel pitch, leaving a one-pixel gap between
                // them.
                int px = originX + x * (fx + 1), py = originY + y * (fy + 1);
                int val = levelCells[levelIndex][y * cols + x];
                // Màu nền ô chính
                int squareFillColor = -1;
                // Phần nền tràn ra quanh ô
                final int PAD = 1;
                // Ưu tiên trạng thái
                if ((val & 8) != 0) {
                    // Unexplored wins over every other bit, so a cell's type stays hidden until
                    // revealCell clears bit 8; after that red, cyan, yellow, magenta and purple
                    // are tried in that order, and a cell with none of these bits is not drawn at
                    // all.
                    squareFillColor = 0x808080;
                } else if ((val & 4) != 0) {
                    squareFillColor = 0xFF0000;
                } else if ((val & 2) != 0) {
                    squareFillColor = 0x00FFFF;
                } else if ((val & 16) != 0) {
                    squareFillColor = 0xFFFF00;
                } else if ((val & 32) != 0) {
                    squareFillColor = 0xFF00FF;
                } else if ((val & 1) != 0) {
                    squareFillColor = 0x8000FF;
                }
                if (squareFillColor != -1) {
                    g.setColor(squareFillColor);
                    // The fill spreads PAD pixels past each side, giving an 8 by 8 square.
                    g.fillRect(px - PAD, py - PAD, fx + 2 * PAD, fy + 2 * PAD);
                    g.setColor(0xFFFFFF);
                    // Each side has its own bit pair: 0x40 top, 0x80 bottom, 0x100 left and 0x200
                    // right suppress that wall, while 0x400, 0x800, 0x1000 and 0x2000 split it
                    // into two markSize segments with an opening. For example 8456 is
                    // 0x2000|0x100|8: an unexplored cell with no left wall, a split right wall and
                    // full top and bottom walls.
                    if ((val & 0x40) == 0) {
                        if ((val & 0x400) != 0) {
                            g.fillRect(px - 2, py - 2, markSize, 2);
                            g.fillRect(px + fx - markSize + PAD, py - 2, markSize, 2);
                        } else {
                            // A full top or bottom wall is 9 pixels long starting at px-2, the
                            // same column as the left wall, so the corners meet.
                            g.fillRect(px - 2, py - 2, 9, 2);
                        }
                    }
                    if ((val & 0x80) == 0) {
                        if ((val & 0x800) != 0) {
                            g.fillRect(px - 2, py + fy - PAD, markSize, 2);
                            g.fillRect(px + fx - markSize + PAD, py + fy - PAD, markSize, 2);
                        } else {
                            g.fillRect(px - 2, py + fy - PAD, 9, 2);
                        }
                    }
                    if ((val & 0x100) == 0) {
                        if ((val & 0x1000) != 0) {
                            g.fillRect(px - 2, py - 2, 2, markSize);
                            g.fillRect(px - 2, py + fy - markSize + PAD, 2, markSize);
                        } else {
                            g.fillRect(px - 2, py - 2, 2, 9);
                        }
                    }
                    if ((val & 0x200) == 0) {
                        if ((val & 0x2000) != 0) {
                            g.fillRect(px + fx - PAD, py - 2, 2, markSize);
                            g.fillRect(px + fx - PAD, py + fy - markSize + PAD, 2, markSize);
                        } else {
                            g.fillRect(px + fx - PAD, py - 2, 2, 9);
                        }
                    }
                }
            }
        }

        // Vòng tròn tại vị trí người chơi
        drawPulse(g);

        // Thanh text chạy ngang
        if (Texts.ticker != null && Texts.ticker.length() > 0) {
            // The ticker strip is drawn only when there is text, and its dark band is laid under
            // the text on each frame.
            Util.fillTranslucent(g, 0, 151, 176, Fonts.lineHeight, 0xA0000000);
            // The text starts just off the right edge and moves left 2 pixels per frame. When the
            // offset reaches the screen width plus the text width, the text has left the screen,
            // so the offset is reset to 0 and that frame draws no text. With 10 characters of
            // width 6 the cycle is 176 + 60 = 236 pixels, or 118 frames.
            if (scrollingTextOffset < 176 + Texts.ticker.length() * Fonts.charWidth) {
                scrollingTextOffset += 2;
                Util.drawText(g, Texts.ticker,
                        176 + Texts.ticker.length() * Fonts.charWidth - scrollingTextOffset, 168, 40, 0x03ACFF, 0xFFFFFFFF);
            } else {
                scrollingTextOffset = 0;
            }
        }

        // Chú thích màu
        int oldOffsetX = TextBox.offsetX, oldOffsetY = TextBox.offsetY;
        // TextBox offsets are cleared so the legend labels land at absolute screen positions, and
        // they are restored afterwards so other TextBox users keep their offsets.
        TextBox.offsetX = 0;
        TextBox.offsetY = 0;
        // Legend swatches use the same colours as the cell fills above, so each label names one
        // fill state.
        g.setColor(0x00FFFF);
        g.fillRect(18, 128, 12, 12);
        TextBox.drawText(g, "Mật thất", new short[]{33, 128, 51, 20}, 0, 0xFFFFFF, 0);
        g.setColor(0xFF00FF);
        g.fillRect(88, 128, 12, 12);
        TextBox.drawText(g, "Trùm", new short[]{103, 128, 51, 20}, 0, 0xFFFFFF, 0);
        g.setColor(0xFF0000);
        g.fillRect(18, 108, 12, 12);
        TextBox.drawText(g, "Điểm lưu trữ", new short[]{33, 108, 51, 20}, 0, 0xFFFFFF, 0);
        g.setColor(0xFFFF00);
        g.fillRect(88, 108, 12, 12);
        TextBox.drawText(g, "Truyền Tống Điểm", new short[]{103, 108, 51, 20}, 0, 0xFFFFFF, 0);
        g.setColor(0x808080);
        g.fillRect(18, 88, 12, 12);
        TextBox.drawText(g, "Chưa thăm dò", new short[]{33, 88, 51, 20}, 0, 0xFFFFFF, 0);
        g.setColor(0x8000FF);
        g.fillRect(88, 88, 12, 12);
        TextBox.drawText(g, "Đã thăm dò", new short[]{103, 88, 51, 20}, 0, 0xFFFFFF, 0);
        TextBox.offsetX = oldOffsetX;
        TextBox.offsetY = oldOffsetY;

        // Quay về
        g.setColor(0x00FF00);
        // Anchor 40 is Graphics.RIGHT | Graphics.BOTTOM, so the label sits in the bottom-right
        // corner of the 176 by 208 screen.
        g.drawString("Trở về", 176, 208, 40);
    }
}
