// Stand-in for Minecraft's MinecraftServer (not the game's code): only the members lwwwwmod uses.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import org.apache.logging.log4j.LogManager;

public class MinecraftServer implements Executor {
    public final Map<ResourceKey<Level>, ServerLevel> f_129762_ = new LinkedHashMap<>();
    private final RegistryAccess registryAccess;
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Map<UUID, Integer> opLevels = new LinkedHashMap<>();
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private Thread serverThread = Thread.currentThread();
    private int tickCount;
    private boolean stopped;

    public MinecraftServer(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    public RegistryAccess m_206579_() { return registryAccess; }
    public PlayerList m_6846_() { return playerList; }
    public ServerAdvancementManager m_129889_() { return advancements; }
    public ServerLevel m_129783_() { return f_129762_.get(Level.f_46428_); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return f_129762_.get(key); }
    public Iterable<ServerLevel> m_129785_() { return f_129762_.values(); }
    public int m_129921_() { return tickCount; }
    public boolean m_129918_() { return stopped; }
    /** A player's permission level: 0 unless opped. */
    public int m_129944_(GameProfile profile) { return opLevels.getOrDefault(profile.getId(), 0); }
    /** Ops a player at a level (the host ops the single player, as a world with cheats on does). */
    public void op(GameProfile profile, int level) { opLevels.put(profile.getId(), level); }
    public void m_213846_(Component message) { LogManager.getLogger().info(message.getString()); }
    /**
     * The wait flag is ignored, and only the stopped flag is set; the game's halt also joins the
     * server thread when wait is true.
     */
    public void m_7570_(boolean wait) { stopped = true; }

    @Override
    public void execute(Runnable task) {
        // Once stopped, a task from the server thread is queued in this stub; the game's server
        // runs any task at once on any thread after it stops.
        if (Thread.currentThread() == serverThread && !stopped) task.run();
        else pending.add(task);
    }

    public void m_6937_(TickTask task) { pending.add(task); }

    public void m_5705_(BooleanSupplier hasTime) {
        serverThread = Thread.currentThread();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ServerTickEvent(net.minecraftforge.event.TickEvent.Phase.START, hasTime, this));
        tickCount++;
        List<Runnable> due = new ArrayList<>();
        for (Runnable r; (r = pending.poll()) != null; ) due.add(r);
        due.forEach(Runnable::run);
        for (ServerLevel level : List.copyOf(f_129762_.values())) level.m_8793_(hasTime);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ServerTickEvent(net.minecraftforge.event.TickEvent.Phase.END, hasTime, this));
    }
}
