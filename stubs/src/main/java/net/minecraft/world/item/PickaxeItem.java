// Stand-in for Minecraft's PickaxeItem (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tool-action queries stay false here, unlike Forge's pickaxe.
 */
public class PickaxeItem extends TieredItem {
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public PickaxeItem(Tier tier, int damage, float speed, Properties properties) {
        super(tier, properties);
        modifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(SwordItem.DAMAGE_ID, "Tool modifier", damage + tier.m_6631_(), AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(SwordItem.SPEED_ID, "Tool modifier", speed, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) { return state.m_204336_(BlockTags.f_144283_) ? m_43314_().m_6624_() : 1.0F; }

    /**
     * Only the tag is tested here, while Forge also checks that the tier is high enough for the
     * block.
     */
    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return state.m_204336_(BlockTags.f_144283_); }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(2, attacker, e -> e.m_21190_(InteractionHand.MAIN_HAND));
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? modifiers : super.m_7167_(slot);
    }
}
