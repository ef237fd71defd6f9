// Stand-in for Forge's PacketDistributor (not the real library): only the members lwwwwmod uses. With one client in
// the process, every target reaches that client once; the target keeps who it was meant for.
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>("player");
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>("all");
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>("tracking_entity_and_self");
    private final String name;

    private PacketDistributor(String name) {
        this.name = name;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(name, input.get());
    }

    public PacketTarget noArg() {
        return new PacketTarget(name, null);
    }

    public record PacketTarget(String kind, Object target) {
    }
}
