package unnamed;

// Tiến trình cốt truyện: chapters[0] is the chapter being played (from 1); marks[c] is the step
// reached in chapter c + 1 since the player entered the map.
public final class Progress {
    public static int[] chapters = new int[4];

    public static int[] marks = new int[8];
}
