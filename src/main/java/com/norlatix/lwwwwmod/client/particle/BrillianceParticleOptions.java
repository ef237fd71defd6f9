/*
 * Holds the three target coordinates for the brilliance particle and carries them in three forms.
 * CODEC maps them to the target_x, target_y and target_z fields. m_7711_ and DESERIALIZER.m_6507_
 * carry them as three doubles in a buffer, and m_5942_ and DESERIALIZER.m_5739_ carry them as
 * text.
 */
package com.norlatix.lwwwwmod.client.particle;

import com.norlatix.lwwwwmod.init.ParticleInit;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/**
 * “散光”粒子的参数：飞行目标坐标。
 */
public final class BrillianceParticleOptions implements ParticleOptions {
    private final double targetX;
    private final double targetY;
    private final double targetZ;

    public BrillianceParticleOptions(double targetX, double targetY, double targetZ) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    /** 飞行目标坐标。 */
    public Vec3 target() {
        return new Vec3(this.targetX, this.targetY, this.targetZ);
    }

    public static final Codec<BrillianceParticleOptions> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.fieldOf("target_x").forGetter(o -> o.targetX),
            Codec.DOUBLE.fieldOf("target_y").forGetter(o -> o.targetY),
            Codec.DOUBLE.fieldOf("target_z").forGetter(o -> o.targetZ)
    ).apply(instance, BrillianceParticleOptions::new));

    @Override
    public ParticleType<?> m_6012_() {
        return ParticleInit.BRILLIANCE_PARTICLE.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        // The write order x, y, z must match the read order in m_6507_, whose three reads are
        // evaluated left to right as constructor arguments.
        buf.writeDouble(this.targetX);
        buf.writeDouble(this.targetY);
        buf.writeDouble(this.targetZ);
    }

    @Override
    public String m_5942_() {
        // Coordinates are rounded to two decimals, so a trip through m_5739_ loses precision:
        // target 1.234, 5, 6 prints as 1.23 5.00 6.00 and parses back as 1.23, 5.0, 6.0.
        return String.format("%s %.2f %.2f %.2f",
                ParticleInit.BRILLIANCE_PARTICLE.get(), this.targetX, this.targetY, this.targetZ);
    }

    public static final ParticleOptions.Deserializer<BrillianceParticleOptions> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        @Override
        public BrillianceParticleOptions m_5739_(ParticleType<BrillianceParticleOptions> type, StringReader reader) throws CommandSyntaxException {
            // Parsing starts after the type name, and each coordinate must be preceded by one
            // space; expect throws CommandSyntaxException when the space is missing.
            reader.expect(' ');
            double tx = reader.readDouble();
            reader.expect(' ');
            double ty = reader.readDouble();
            reader.expect(' ');
            double tz = reader.readDouble();
            return new BrillianceParticleOptions(tx, ty, tz);
        }

        @Override
        public BrillianceParticleOptions m_6507_(ParticleType<BrillianceParticleOptions> type, FriendlyByteBuf buf) {
            return new BrillianceParticleOptions(buf.readDouble(), buf.readDouble(), buf.readDouble());
        }
    };
}
