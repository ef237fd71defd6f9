// Stand-in for Minecraft's ClientboundAddEntityPacket (not the real library): only the members lwwwwmod uses.
// What the client needs to make its copy of an entity: id, uuid, position, rotation and motion at the time it is built.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    public final int id;
    public final UUID uuid;
    public final double x, y, z;
    public final float yRot, xRot;
    public final Vec3 motion;

    public ClientboundAddEntityPacket(Entity entity) {
        this.id = entity.m_19879_();
        this.uuid = entity.m_20148_();
        this.x = entity.m_20185_();
        this.y = entity.m_20186_();
        this.z = entity.m_20189_();
        this.yRot = entity.m_146908_();
        this.xRot = entity.m_146909_();
        this.motion = entity.m_20184_();
    }
}
