package unnamed;

// Nhiệm vụ. kind: 0 main (reach map target), 1 side (kill goal enemies of type target), 2 side
// like 1 but counted within one visit of a map. state: 0 not taken, 1 taken, 99 done but not
// handed in, 100 handed in. Reward fields are GameScreen.describeReward's stat codes and values,
// a bag item and gear; -32768 leaves one unused.
public final class Quest {
    public static Quest[] all;

    public byte kind;

    public String title;

    public String description;

    public String acceptText;

    public String completeText;

    public int state;

    public int target;

    public int goal;

    public int bonusStat;

    public int bonusValue;

    public int extraStat;

    public int extraValue;

    public int itemId;

    public int itemCount;

    public int equipId;

    public int equipCount;

    public Quest(int kind, int target, int goal, String title, String description, String acceptText,
            String completeText, int[] reward) {
        this.kind = (byte) kind;
        this.target = target;
        this.goal = goal;
        this.title = title;
        this.description = description;
        this.acceptText = acceptText;
        this.completeText = completeText;
        bonusStat = reward[0];
        bonusValue = reward[1];
        extraStat = reward[2];
        extraValue = reward[3];
        itemId = reward[4];
        itemCount = reward[5];
        equipId = reward[6];
        equipCount = reward[7];
    }
}
