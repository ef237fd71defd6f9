// Stand-in for Minecraft's TickTask (not the game's code): only the members lwwwwmod uses.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) { this.tick = tick; this.runnable = runnable; }

    @Override
    public void run() { runnable.run(); }
}
