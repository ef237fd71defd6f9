// Stand-in for Minecraft's ClientboundExplodePacket (not the real library): only the members lwwwwmod uses.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public class ClientboundExplodePacket implements Packet<ClientGamePacketListener> {
    private final double x;
    private final double y;
    private final double z;
    private final float power;
    private final List<BlockPos> toBlow;
    private final Vec3 knockback;

    public ClientboundExplodePacket(double x, double y, double z, float power, List<BlockPos> toBlow, Vec3 knockback) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
        // The caller's list is kept as is, and a null knockback stays null; the game copies the
        // list and reads a null knockback as zero.
        this.toBlow = toBlow;
        this.knockback = knockback;
    }
}
