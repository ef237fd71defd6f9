// Stand-in for Minecraft's DefaultAttributes (not the real library): the attribute suppliers per entity type,
// the vanilla living types here, the mod's added by the attribute events at start.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.f_20532_, Player.m_36340_().m_22265_());
        for (EntityType<?> type : List.of(EntityType.f_20501_, EntityType.f_20524_, EntityType.f_20562_, EntityType.f_20558_,
                EntityType.f_20551_, EntityType.f_20566_, EntityType.f_20526_, EntityType.f_20458_, EntityType.f_20530_,
                EntityType.f_20481_, EntityType.f_20497_, EntityType.f_20509_, EntityType.f_20531_, EntityType.f_20500_)) {
            SUPPLIERS.put(type, Monster.m_33035_().m_22265_());
        }
        SUPPLIERS.put(EntityType.f_217015_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 500.0).m_22268_(Attributes.f_22279_, 0.3F)
                .m_22268_(Attributes.f_22278_, 1.0).m_22268_(Attributes.f_22282_, 1.5).m_22268_(Attributes.f_22281_, 30.0).m_22265_());
        SUPPLIERS.put(EntityType.f_20496_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 300.0).m_22268_(Attributes.f_22279_, 0.6F)
                .m_22268_(Attributes.f_22280_, 0.6F).m_22268_(Attributes.f_22277_, 40.0).m_22268_(Attributes.f_22284_, 4.0).m_22265_());
        for (EntityType<?> type : List.of(EntityType.f_20492_, EntityType.f_20460_, EntityType.f_20528_, EntityType.f_20549_,
                EntityType.f_20550_, EntityType.f_20553_, EntityType.f_20480_, EntityType.f_20519_, EntityType.f_20556_, EntityType.f_20559_)) {
            SUPPLIERS.put(type, Mob.m_21552_().m_22265_());
        }
    }

    /**
     * Minecraft returns null for a type with no attributes; this stub returns a new empty supplier
     * instead.
     */
    public static AttributeSupplier m_22297_(EntityType<?> type) {
        return SUPPLIERS.getOrDefault(type, new AttributeSupplier.Builder().m_22265_());
    }

    public static boolean m_22301_(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
