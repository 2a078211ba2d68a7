package unnamed;

// Cổng và công tắc: the actors that act when the player walks into their box (data fields 10 to
// 13). By class id: 3 a travel gate to map paramA + 3 (open once Gate.progress reaches paramB);
// 4 a save point; 7 a timer switch that opens lock paramA for paramB seconds; 8 a barrier that
// stands while lock paramA is shut, and counts a passed trial when the player goes through it
// open; 9 a script trigger that runs script paramA (once, when paramB is 1).
public final class Gate extends Actor {
    public static int targetIndex;

    // Trials passed: barriers gone through while open.
    public static int progress;

    public static boolean[] unlocked = new boolean[8];

    // False from loading until the player stands clear of every gate.
    public static boolean ready;

    public static boolean travelPending;

    // The tile where gate n arrives on map n + 3, as {column, row} pairs.
    public static int[] targetTiles = { 3, 10 };

    // The status bars hide while a timer runs.
    public static boolean hudHidden;

    public static boolean timerShown;

    // The switches whose timers run, and their time left in ms (paintScene counts them down).
    public static Actor[] timerSources = new Actor[2];

    public static int[] timerValues = new int[2];

    public static boolean timerExpired;

    // The player was inside the box last frame.
    private boolean inside;

    public void think() {
        if (removed()) {
            return;
        }
        Player p = GameScreen.player;
        boolean touching = touches(p);
        boolean entered = touching && !inside;
        inside = touching;
        if (!ready && !touching) {
            ready = !playerOnAnyGate();
        }
        switch (GameData.classIds[type]) {
            case 3:
                if (touching && ready && !travelPending) {
                    if (progress < paramB) {
                        if (entered) {
                            p.showMessage(0, "Cổng chưa mở!", (byte) 1);
                        }
                    } else {
                        targetIndex = paramA;
                        travelPending = true;
                    }
                }
                break;
            case 4:
                if (entered && ready) {
                    SaveGame.save();
                    p.showMessage(0, "Đã lưu trò chơi", (byte) 3);
                }
                break;
            case 7:
                if (entered && timerSources[0] == null) {
                    timerSources[0] = this;
                    timerValues[0] = paramB * 1000;
                    timerShown = true;
                    timerExpired = false;
                    hudHidden = true;
                    unlocked[paramA] = true;
                } else if (timerSources[0] == this && timerValues[0] > 0) {
                    timerShown = true;
                } else if (timerSources[0] == this && timerExpired) {
                    // Time ran out before the barrier was passed: the lock shuts again.
                    timerSources[0] = null;
                    timerExpired = false;
                    hudHidden = false;
                    unlocked[paramA] = false;
                }
                break;
            case 8:
                if (!unlocked[paramA]) {
                    flags |= 8;
                    if (touching) {
                        // Pushed back out of the shut barrier.
                        p.posX -= p.vx;
                        p.posY -= p.vy;
                    }
                } else {
                    flags &= ~8;
                    if (entered && timerSources[0] != null) {
                        progress++;
                        timerSources[0] = null;
                        timerValues[0] = 0;
                        timerShown = false;
                        hudHidden = false;
                        p.showMessage(0, "Vượt qua thử thách!", (byte) 3);
                    }
                }
                break;
            case 9:
                if (entered && ScriptManager.start(paramA) && paramB == 1) {
                    setActive(false);
                }
                break;
        }
    }

    private boolean touches(Actor a) {
        return id >= 0 && Util.overlaps(GameScreen.copyActorPos(id, new short[4]), a.bodyBox(tempBox));
    }

    private static boolean playerOnAnyGate() {
        for (int i = GameScreen.actorHead; i >= 0; i = GameScreen.actorNext[i]) {
            Actor a = GameScreen.actors[i];
            if (a instanceof Gate && !a.removed() && ((Gate) a).touches(GameScreen.player)) {
                return true;
            }
        }
        return false;
    }
}
