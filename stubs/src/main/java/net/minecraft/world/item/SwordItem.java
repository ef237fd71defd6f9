// Stand-in for Minecraft's SwordItem (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public class SwordItem extends TieredItem {
    static final UUID DAMAGE_ID = UUID.fromString("3b63290a-8b55-4339-b19d-c4fa62cb12d9");
    static final UUID SPEED_ID = UUID.fromString("671a3a40-ad68-462f-9382-523a2792dc6e");
    private final float attackDamage;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public SwordItem(Tier tier, int damage, float speed, Properties properties) {
        super(tier, properties);
        attackDamage = damage + tier.m_6631_();
        modifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(DAMAGE_ID, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(SPEED_ID, "Weapon modifier", speed, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(1, attacker, e -> e.m_21190_(InteractionHand.MAIN_HAND));
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? modifiers : super.m_7167_(slot);
    }

    /**
     * Only SWORD_SWEEP gives true here, whereas Forge's SwordItem also accepts SWORD_DIG.
     */
    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) { return action == ToolActions.SWORD_SWEEP; }
}
