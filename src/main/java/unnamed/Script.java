package unnamed;

// Một đoạn kịch bản đang chạy: its commands, the next one (pc) and the actor that talks in it.
public final class Script {
    public byte[][] commands;

    public int pc;

    // True when the part that runs in play has finished and state 16 takes over.
    public boolean done;

    public Actor actor;

    public Script(byte[][] commands, Actor actor) {
        this.commands = commands;
        this.actor = actor;
    }
}
