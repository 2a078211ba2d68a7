/*
 * Holds the cell grids of up to eight hand-built dungeon floors and draws the current floor as a
 * small map inside a fixed 128×160 panel. Each floor is a row-major array of int cells whose bits
 * mark whether a cell is hidden or visited, its colour class and its walls and doorways. loadLevel
 * must run first: it selects the floor and sets the shared counts rows and cols, which
 * revealCell, refreshAll and render all use. render redraws the grid and a legend, and animates a
 * growing ring at the player's position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Giao diện bản đồ thăm dò
 *
 */
public final class MinesweeperBoard {
    /**
     * Live per-floor cell arrays, indexed by floor number; each slot stays null until loadLevel
     * copies that floor's initial cells in, and later reveal changes are kept here.
     */
    public static int[][]   levelCells;           // Bản đồ các tầng
    /**
     * Initial floor data, one row per floor: element 0 is the row count, element 1 is the column
     * count, and the remaining elements are the rows*cols cells in row-major order.
     */
    public static int[][]   levelData;     // Dữ liệu ban đầu được lưu trữ cho mỗi tầng của bản đồ
    /**
     * Floor that revealCell, refreshAll and render currently work on; only loadLevel sets it.
     */
    public static int levelIndex=0;    // Tầng bản đồ hiện tại
    /**
     * offsetX is recomputed on every render to centre the grid horizontally, while offsetY stays
     * as the fixed top edge of the grid.
     */
    public static int      offsetX  = 50,
                            offsetY  = 30; // Top-left

    /**
     * Selects the floor and sets rows and cols from its header. The cells are copied only on the
     * first visit, so a later visit keeps the reveal bits already set in levelCells[floor]. floor
     * must be a valid row of levelData (0 to 7), even though levelCells has 20 slots.
     */
    public static final void loadLevel(int floor) {
        if (levelCells[floor] == null) {
            levelIndex = floor;
            rows = levelData[floor][0];
            cols = levelData[floor][1];
            
            levelCells[floor] = new int[rows * cols];

            // Skips the two header entries, so levelData[floor][2] becomes cell 0. For floor 3 (1
            // row, 10 columns), entries 2 to 11 fill cells 0 to 9.
            for (int i = 2; i < levelData[floor].length; i++) levelCells[floor][i - 2] = levelData[floor][i];
        }
        else {
            levelIndex = floor;
            rows = levelData[floor][0];
            cols = levelData[floor][1];
        }
    }
    
    /**
     * Marks cell (column i, row j) as visited, but only if it is still hidden (bit 0x0008). A cell
     * that is already revealed is left alone, so repeated calls have no further effect and are not
     * reported twice.
     */
    public final static void revealCell(int i, int j) {         
        if ((levelCells[levelIndex][j * cols + i] & 0x0008) == 0x0008) {
            // Forcing the bit on and then XOR-ing it off clears 0x0008 whatever the other bits
            // are. For example, 0x0009 first becomes 0x0001; the next line then ORs in the visited
            // bit 0x0001.
            levelCells[levelIndex][j * cols + i] = (levelCells[levelIndex][j * cols + i] | 0x0008) ^ 0x0008;

            levelCells[levelIndex][j * cols + i] = levelCells[levelIndex][j * cols + i] | 0x0001;
        
        
            // Reveals are reported only in game mode 1 or modes 3 to 15. A cell that also carries
            // bit 0x0002 is counted as a trap as well.
            if (GameScreen.currentMap == 1 || (GameScreen.currentMap >= 3 && GameScreen.currentMap <= 15)) {
                StatsReporter.beginReport();
                
                if ((levelCells[levelIndex][j * cols + i] & 0x0002) == 0x0002) {
                    StatsReporter.reportTrap();
                }

                System.out.println("Tỷ số thăm dò bản đồ:" + StatsReporter.mapHits);
                System.out.println("Tỷ số thăm dò mật thất:" + StatsReporter.trapHits);
            }
        }
    }
    
    /**
     Xử lý đầu vào
     **/
    public final static void handleInput() {
        // Key mask 8192 leaves the map screen by switching GameScreen to screen 4; the map takes
        // no other input.
        if (Input.isPressed(8192)) GameScreen.setScreen(4);
    }

    /**
     * Current ring size for drawPulse; it runs from 2 to 11 and grows by one on every render.
     */
    private static int pulseRadius = 0x2;
    private static void drawPulse(Graphics g) {
        // The player position is a fixed-point value, so >> 8 gives pixels. Dividing by 240 and
        // 320 gives the screen-sized area the player is in, which is mapped to a 5-pixel map cell.
        // With pulseRadius 2, x1 = x - 2 + 2 - 1 = x - 1, the left edge of that cell's 6×6 fill.
        int tx = GameScreen.player.posX >> 8,
            ty = GameScreen.player.posY >> 8,
            ix = tx / 240,
            iy = ty / 320,
            x  = offsetX + ix * 5,
            y  = offsetY + iy * 5 - 1,
            x1 = x - pulseRadius + (5 >> 1) - 1,
            y1 = y - pulseRadius + (5 >> 1);
        g.setColor(0xFFFFFF);
        g.drawArc(x1, y1, (pulseRadius << 1), (pulseRadius << 1), 0, 360);
        // Wraps the ring back to radius 2 after 11, so the animation cycles every 10 frames.
        if (++pulseRadius >= 12) pulseRadius = 0x2;
    }
    
    /**
     * Reveals every cell on the current floor through revealCell, so each still-hidden cell is
     * also counted by the reporting in revealCell.
     */
    public final static void refreshAll() {
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < cols; i++) {
                revealCell(i, j);
            }
        }
    }

    /**
     * Length in pixels of each half of a wall that has a doorway gap; render splits a 7-pixel wall
     * into two bars of this length.
     */
    public static int barWidth = 3;
	/**
	 * Row and column counts of the current floor. They are set only by loadLevel and
	 * read by every grid loop and index j * cols + i.
	 */
	public static int rows;
	public static int cols;
    
    public final static void render(Graphics g) {
        // Bảng màu bên ngoài
        GameScreen.paintWorldFrame(g);

        final int panelW = 128,
                  panelH = 160,
                  panelX = 0,
                  panelY = 0;
        // Limits all drawing below to the 128×160 panel. With offsetY at 30, the list area height
        // works out to 160 - 10 - 90 = 60.
        g.setClip(panelX, panelY, panelW, panelH);
        Hud.paintPanel( g, panelX, panelY, panelW, panelH, Integer.MIN_VALUE, 0);

        // Khu vực bản đồ đầy đủ
        final int gridX = 15,
                  gridY = 10,
                  gridW = 98,
                  gridH = panelH - (offsetY - 20) - 90;
        Hud.paintPanel( g, gridX, gridY, gridW, gridH, Integer.MIN_VALUE, 0);

        // Cân bằng phía mặt phẳng
        offsetX = (128 - (cols + 1) * 4) >> 1;

        // Hình chữ nhật đường viền cố định
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < cols; i++) {
				// Cells sit on a 5-pixel pitch. offsetX was centred just above, so with cols = 17 it
				// is (128 - 72) >> 1 = 28, and column 0 starts at x = 28.
				int x    = offsetX + i * 5,
                    y    = offsetY + j * 5,
                    item = levelCells[levelIndex][j * cols + i];

				// The checks run in a fixed order, so a hidden cell always shows grey whatever
				// other bits it has. Otherwise red, cyan, yellow, magenta and purple are tried in
				// turn. A cell with none of these bits is skipped, together with its walls.
				if ((item & 0x0008) == 0x0008) g.setColor(0x808080);
				else if ((item & 0x0004) == 0x0004) g.setColor(0xFF0000);
				else if ((item & 0x0002) == 0x0002) g.setColor(0x00FFFF);
				else if ((item & 0x0010) == 0x0010) g.setColor(0xFFFF00);
				else if ((item & 0x0020) == 0x0020) g.setColor(0xFF00FF);
				else if ((item & 0x0001) == 0x0001) g.setColor(0x8000FF);
				else continue;

				// The fill covers x-1 to x+4, leaving a 1-pixel seam inside the 7-pixel wall
				// frame.
				g.fillRect(x - 1, y - 1, 6, 6);

				g.setColor(0xFFFFFF);

                // Each side follows the same pattern: bits 0x0040, 0x0080, 0x0100 and 0x0200
                // remove the top, bottom, left and right wall. Otherwise bits 0x0400, 0x0800,
                // 0x1000 and 0x2000 draw that wall with a central doorway, and without them the
                // wall is a solid 7-pixel bar.
                if ((item & 0x0040) != 0x0040) {
                    if ((item & 0x0400) == 0x0400) {
                        // With barWidth 3, the halves cover x-2..x and x+2..x+4, leaving a 1-pixel
                        // gap at x+1 in the middle of the 7-pixel span.
                        g.fillRect(x - 2, y - 2, barWidth, 2);
                        g.fillRect(x + 4 - barWidth + 1, y - 2, barWidth, 2);
					}
					else g.fillRect(x - 2, y - 2, 7, 2);
                }
                if ((item & 0x0080) != 0x0080) {
                    if ((item & 0x0800) == 0x0800) {
                        g.fillRect(x - 2, y + 4 - 1, barWidth, 2);
                        g.fillRect(x + 4 - barWidth + 1, y + 4 - 1, barWidth, 2);
					}
					else g.fillRect(x - 2, y + 4 - 1, 7, 2);
                }
                if ((item & 0x0100) != 0x0100) {
                    if ((item & 0x1000) == 0x1000) {
                        g.fillRect(x - 2, y - 2, 2, barWidth);
                        g.fillRect(x - 2, y + 4 - barWidth + 1, 2, barWidth);
					}
					else g.fillRect(x - 2, y - 2, 2, 7);
                }
                if ((item & 0x0200) != 0x0200) {
                    if ((item & 0x2000) == 0x2000) {
                        g.fillRect(x + 4 - 1, y - 2, 2, barWidth);
                        g.fillRect(x + 4 - 1, y + 4 - barWidth + 1, 2, barWidth);
					}
					else g.fillRect(x + 4 - 1, y - 2, 2, 7);
                }
			}
		}

        // Saves the shared UiDraw offsets and zeroes them while the legend is drawn. They are
        // restored afterwards so that other UiDraw callers see the values they had before.
        int x1 = TextBox.offsetX,
            y1 = TextBox.offsetY,
            x2 = 0,
            y2 = 0;
        TextBox.offsetX = x2;
        TextBox.offsetY = y2;

        // Drawn after the grid so that the ring shows on top of the cell fills.
        drawPulse(g);

        // Legend swatches are 10-pixel squares in two columns, at x 3 and 67, stacked 22 and 42
        // pixels above row 120. Each colour matches a branch of the cell colour chain above.
        int rCol = 3,
            rRow = 120,
            rSpacing = 10;

        g.setColor(0xFF00FF);
        g.fillRect(rCol, rRow, rSpacing, rSpacing);
        TextBox.drawText( g, "Trùm", new short[]{(short) (rCol + 12), (short) (rRow - 1), 48, 20}, 0, 0xFFFFFF, 0);
        g.setColor(0xFF0000);
        g.fillRect(rCol, rRow - 22, rSpacing, rSpacing);
        TextBox.drawText( g, "Điểm lưu trữ", new short[]{(short) (rCol + 12), (short) (rRow - 24), 48, 20}, 0, 0xFFFFFF, 0);
        g.setColor(0xFFFF00);
        g.fillRect(rCol + 64, rRow - 22, rSpacing, rSpacing);
        TextBox.drawText( g, "Truyền tống", new short[]{(short) (rCol + 64 + 12), (short) (rRow - 24), 48, 20}, 0, 0xFFFFFF, 0);
        g.setColor(0x808080);
        g.fillRect(rCol, rRow - 42, rSpacing, rSpacing);
        TextBox.drawText( g, "Chưa thăm", new short[]{(short) (rCol + 12), (short) (rRow - 45), 48, 20}, 0, 0xFFFFFF, 0);
        g.setColor(0x8000FF);
        g.fillRect(rCol + 64, rRow - 42, rSpacing, rSpacing);
        TextBox.drawText( g, "Đã thăm", new short[]{(short) (rCol + 64 + 12), (short) (rRow - 45), 48, 20}, 0, 0xFFFFFF, 0);

        // Restores the UiDraw offsets saved before the legend.
        TextBox.offsetX = x1;
        TextBox.offsetY = y1;

        // Nút lệnh - cố định
        g.drawString("Trở về", 126, 157, 40);
    }
    
    static {
		// Reserves 20 floor slots, while levelData below defines eight floors (0 to 7). Each floor
		// row has rows*cols cell words after its two header values.
		levelCells = new int[20][];
		levelData = new int[][] 
                    { // Bản đồ 0
                    { 3,     // hàng - rows
                      17,    // cột - cols
                      0, 0, 0, 0, 0, 0, 0, 0, 0, 8328, 12300, 4744, 392, 648, 392, 0, 0, 8328, 4616,
                      776, 8456, 4120, 0, 0, 0, 0, 200, 0, 584, 8520, 4680, 8520, 4616, 280, 8264, 4616, 8456, 4616, 8456, 4616,
                      8456, 4616, 8456, 4168, 0, 0, 0, 0, 0, 0, 0
                    },
                      // Bản đồ 1
                      { 3, 17, 8216, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4232,
                        8200, 4616, 8456, 4744, 8584, 4744, 904, 392, 648, 904, 8584, 12300, 4744, 392, 648, 8584, 4168, 8216, 4616,
                        8456, 4680, 328, 584, 840, 8520, 4680, 840, 8520, 4104, 584, 8520, 4680, 8520, 4104
                      },
                      // Bản đồ 2
                      { 3, 17, 8328, 4616, 8456, 4616, 776, 8456, 4232, 648, 904, 904, 8584, 4616, 776, 776, 8456, 4744, 392, 8264,
                        4744, 392, 648, 904, 8584, 4168, 584, 840, 840, 8520, 4232, 8200, 4744, 8584, 4680, 328, 8216, 4680, 328,
                        584, 840, 8520, 12300, 4616, 776, 776, 8456, 4168, 0, 584, 8520, 4616, 280
                      },
                      // Bản đồ 3
                      { 1, 10, 8216, 4616, 776, 8456, 4616, 776, 8456, 4648, 8488, 4120
                      },
                      // Bản đồ 4
                      { 3, 17, 8328, 4616, 776, 776, 776, 8456, 4232, 648, 8584, 4616, 8456, 4616, 776, 776, 8456, 4744, 392, 8264,
                        4744, 392, 648, 904, 8584, 4168, 584, 8520, 4616, 8456, 12424, 4104, 648, 8584, 4680, 328, 8216, 4680, 328,
                        584, 840, 8520, 12300, 4616, 776, 776, 8456, 4168, 0, 584, 8520, 4120, 0
                      },
                      // Bản đồ 5
                      { 4, 17, 8200, 12424, 4616, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4232,
                        8216, 4168, 8200, 4744, 8584, 4744, 904, 392, 648, 904, 8584, 12300, 4616, 776, 776, 8456, 4296, 8328, 4616,
                        8456, 4680, 328, 584, 840, 8520, 4680, 840, 328, 0, 0, 0, 0, 8200, 4168, 8264, 4616, 776, 8456, 4616, 776,
                        8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4120
                      },
                      // Bản đồ 6
                      { 4, 17, 8328, 4744, 392, 0, 0, 0, 648, 904, 8584, 4744, 392, 648, 8584, 4616, 776, 8456, 4120, 200, 584,
                        8520, 4616, 776, 8456, 4680, 840, 328, 584, 8520, 4680, 8520, 4104, 0, 0, 0, 8264, 4744, 392, 648, 904,
                        8584, 4232, 648, 8584, 4744, 392, 648, 8584, 4744, 904, 8584, 4104, 8204, 4680, 8520, 4680, 840, 328, 8264,
                        4680, 328, 584, 8520, 4680, 328, 584, 840, 8520, 4120
                      },
                      // Bản đồ 7
                      { 2, 9, 0, 0, 0, 0, 0, 0, 0, 680, 424, 8216, 4616, 776, 8456, 4616, 776, 8456, 4712, 360
                      }
                    };
	}

    
}
