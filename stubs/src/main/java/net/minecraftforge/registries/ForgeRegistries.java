// Stand-in for Forge's ForgeRegistries (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.fluids.FluidType;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = GameData.registry("minecraft", "block");
    public static final IForgeRegistry<Fluid> FLUIDS = GameData.registry("minecraft", "fluid");
    public static final IForgeRegistry<Item> ITEMS = GameData.registry("minecraft", "item");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = GameData.registry("minecraft", "mob_effect");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = GameData.registry("minecraft", "sound_event");
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = GameData.registry("minecraft", "enchantment");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = GameData.registry("minecraft", "entity_type");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = GameData.registry("minecraft", "block_entity_type");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = GameData.registry("minecraft", "particle_type");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = GameData.registry("minecraft", "menu");
    public static final IForgeRegistry<Attribute> ATTRIBUTES = GameData.registry("minecraft", "attribute");
    public static final IForgeRegistry<Feature<?>> FEATURES = GameData.registry("minecraft", "worldgen/feature");

    public static final class Keys {
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = ResourceKey.m_135788_(new ResourceLocation("forge", "fluid_type"));
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.m_135788_(new ResourceLocation("forge", "global_loot_modifier_serializers"));
    }
}
