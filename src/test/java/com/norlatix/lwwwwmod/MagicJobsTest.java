// Jobs L (magic infusion): each test acts through the game's own paths and checks the outcome.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.config.MagicInfusionConfig;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.loot.ChestMagicInfusionModifier;
import com.norlatix.lwwwwmod.magic.MagicCrystalType;
import com.norlatix.lwwwwmod.magic.MagicData;
import com.norlatix.lwwwwmod.magic.MagicInstance;
import com.norlatix.lwwwwmod.magic.MagicQuality;
import com.norlatix.lwwwwmod.magic.MagicRegistry;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MagicJobsTest {
    private static HostGame game;

    @BeforeAll
    static void start() {
        game = Host.start();
    }

    @Test
    void exclusiveRollsAndCrystalRulesFollowTheRegistry() {
        ItemStack blade = new ItemStack(ItemInit.DISTORTED_MEMORY.get());
        MagicData.setSlot(blade, 0, new MagicInstance(MagicRegistry.BONE_ROT, MagicQuality.EXCLUSIVE, 0));
        assertSame(MagicRegistry.ABYSS_WHISPER, MagicRegistry.rollExclusive(blade, RandomSource.m_216335_(3)));
        MagicData.setSlot(blade, 1, new MagicInstance(MagicRegistry.ABYSS_WHISPER, MagicQuality.EXCLUSIVE, 0));
        assertNull(MagicRegistry.rollExclusive(blade, RandomSource.m_216335_(3)));

        ItemStack normal = new ItemStack(ItemInit.MAGIC_CRYSTAL.get()), advanced = new ItemStack(ItemInit.ADVANCED_MAGIC_CRYSTAL.get());
        assertSame(MagicCrystalType.NORMAL, MagicCrystalType.from(normal));
        assertSame(MagicCrystalType.ADVANCED, MagicCrystalType.from(advanced));
        assertNull(MagicCrystalType.from(new ItemStack(Items.f_42415_)));
        assertEquals(16, MagicCrystalType.ADVANCED.maxForStack(64));
        assertEquals(1000, MagicCrystalType.NORMAL.getSuccessPermille(40));
        assertEquals(400, MagicCrystalType.ADVANCED.getSuccessPermille(16));
    }

    @Test
    void chestLootRollGetsMagicThroughTheLootModifier() {
        IGlobalLootModifier modifier = game.lootModifiers.get(new ResourceLocation("lwwwwmod", "chest_magic_infusion"));
        assertInstanceOf(ChestMagicInfusionModifier.class, modifier);
        var spec = MagicInfusionConfig.SPEC;
        spec.load(Map.of("magic_infusion.chest.chance", 1.0));
        try {
            ItemStack bow = new ItemStack(Items.f_42411_), diamond = new ItemStack(Items.f_42415_), shield = new ItemStack(Items.f_42740_);
            MagicInstance kept = new MagicInstance(MagicRegistry.ARMOR, MagicQuality.RARE, 3);
            MagicData.setSlot(shield, 1, kept);
            ObjectArrayList<ItemStack> loot = ObjectArrayList.of(bow, diamond, shield);
            assertSame(loot, modifier.apply(loot, new LootContext(RandomSource.m_216335_(5), new ResourceLocation("minecraft", "entities/zombie"))));
            assertFalse(MagicData.hasAnyMagic(bow));
            modifier.apply(loot, new LootContext(RandomSource.m_216335_(5), new ResourceLocation("minecraft", "chests/simple_dungeon")));
            int count = MagicData.getMagicCount(bow);
            assertTrue(count >= 1 && count <= 3);
            for (int i = 0; i < count; i++) assertFalse(MagicData.getSlot(bow, i).type().isExclusive());
            assertFalse(MagicData.hasAnyMagic(diamond));
            assertEquals(Set.of(kept), Set.copyOf(MagicData.getSlots(shield).stream().filter(m -> m != null).toList()));

            spec.load(Map.of("magic_infusion.chest.chance", 1.0, "magic_infusion.chest.enabled", false));
            ItemStack another = new ItemStack(Items.f_42411_);
            modifier.apply(ObjectArrayList.of(another), new LootContext(RandomSource.m_216335_(5), new ResourceLocation("minecraft", "chests/simple_dungeon")));
            assertFalse(MagicData.hasAnyMagic(another));
        } finally {
            spec.load(Map.of());
        }
    }

    @Test
    void infusedMagicCountsOnlyWhileTheWeaponIsInTheMainHand() {
        ServerLevel level = game.server.m_129783_();
        LivingEntity zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_7678_(80000.5, 100, 0.5, 0, 0);
        zombie.m_20242_(true);
        level.m_7967_(zombie);
        try {
            double base = zombie.m_21133_(Attributes.f_22284_);
            ItemStack sword = new ItemStack(Items.f_42383_);
            MagicData.setSlot(sword, 1, new MagicInstance(MagicRegistry.ARMOR, MagicQuality.EPIC, 6));
            zombie.m_8061_(EquipmentSlot.OFFHAND, sword);
            game.tick();
            assertEquals(base, zombie.m_21133_(Attributes.f_22284_), 1e-9);
            zombie.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
            zombie.m_8061_(EquipmentSlot.MAINHAND, sword);
            game.tick();
            assertEquals(base + 6, zombie.m_21133_(Attributes.f_22284_), 1e-9);
            zombie.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            game.tick();
            assertEquals(base, zombie.m_21133_(Attributes.f_22284_), 1e-9);
        } finally {
            zombie.m_146870_();
        }
    }
}
