package unnamed;

// Nhóm nhiệm vụ của một người giao nhiệm vụ (GameScreen.npcIndex - 1). questIds has three spare
// rows after the last quest, since the quest list reads three rows ahead.
public final class QuestGroup {
    public static QuestGroup[] groups;

    public int[] questIds;

    public int count;

    public QuestGroup(int[] ids) {
        count = ids.length;
        questIds = new int[count + 3];
        System.arraycopy(ids, 0, questIds, 0, count);
    }
}
