// Stand-in for Minecraft's DamageType (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.damagesource;

public class DamageType {
    public final String msgId;
    public final DamageScaling scaling;
    public final float exhaustion;
    public final DamageEffects effects;

    public DamageType(String msgId, DamageScaling scaling, float exhaustion, DamageEffects effects) {
        this.msgId = msgId; this.scaling = scaling; this.exhaustion = exhaustion; this.effects = effects;
    }
}
