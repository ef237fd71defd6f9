// Stand-in for Minecraft's EntityDataSerializers (not the real library): only the members lwwwwmod uses.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Pose;
import org.joml.Vector3f;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> f_135027_ = EntityDataSerializer.simple((b, v) -> b.writeByte(v), FriendlyByteBuf::readByte);
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.simple(FriendlyByteBuf::m_130130_, FriendlyByteBuf::m_130242_);
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.simple(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    public static final EntityDataSerializer<String> f_135030_ = EntityDataSerializer.simple(FriendlyByteBuf::m_130070_, FriendlyByteBuf::m_130277_);
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.simple(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    public static final EntityDataSerializer<Optional<BlockPos>> f_135039_ = EntityDataSerializer.simple(
            (b, v) -> { b.writeBoolean(v.isPresent()); v.ifPresent(b::m_130064_); },
            b -> b.readBoolean() ? Optional.of(b.m_130135_()) : Optional.empty());
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = EntityDataSerializer.simple(
            (b, v) -> { b.writeBoolean(v.isPresent()); v.ifPresent(b::m_130077_); },
            b -> b.readBoolean() ? Optional.of(b.m_130259_()) : Optional.empty());
    public static final EntityDataSerializer<CompoundTag> f_135042_ = new EntityDataSerializer<>() {
        @Override
        public void m_6856_(FriendlyByteBuf buf, CompoundTag value) {
            buf.m_130079_(value);
        }

        @Override
        public CompoundTag m_6709_(FriendlyByteBuf buf) {
            return buf.m_130260_();
        }

        @Override
        public CompoundTag m_7020_(CompoundTag value) {
            return value.m_6426_();
        }
    };
    public static final EntityDataSerializer<Pose> f_135043_ = EntityDataSerializer.simple((b, v) -> b.m_130130_(v.ordinal()),
            b -> Pose.values()[b.m_130242_()]);
    public static final EntityDataSerializer<Vector3f> f_268676_ = EntityDataSerializer.simple(
            (b, v) -> b.writeFloat(v.x).writeFloat(v.y).writeFloat(v.z), b -> new Vector3f(b.readFloat(), b.readFloat(), b.readFloat()));
    /** Same as f_135028_ and f_135035_ (called under these names by one of the mod's files). */
    public static final EntityDataSerializer<Integer> INT = f_135028_;
    public static final EntityDataSerializer<Boolean> BOOLEAN = f_135035_;
    private static final java.util.List<EntityDataSerializer<?>> REGISTERED = new java.util.ArrayList<>();

    public static void m_135050_(EntityDataSerializer<?> serializer) {
        // Serializers only join this list; the game gives each one an id that it uses to look
        // serializers up.
        REGISTERED.add(serializer);
    }
}
