// Magic infusion jobs: each test acts through the game's own paths and checks the outcome.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.client.screen.MagicInfusionTableScreen;
import com.norlatix.lwwwwmod.config.MagicInfusionConfig;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.loot.ChestMagicInfusionModifier;
import com.norlatix.lwwwwmod.magic.MagicCrystalType;
import com.norlatix.lwwwwmod.magic.MagicData;
import com.norlatix.lwwwwmod.magic.MagicInstance;
import com.norlatix.lwwwwmod.magic.MagicQuality;
import com.norlatix.lwwwwmod.magic.MagicRegistry;
import com.norlatix.lwwwwmod.menu.MagicInfusionTableMenu;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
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
        // The blade starts with BONE_ROT as an exclusive in slot 0, and the same seed 3 is used
        // for both rolls. The first roll must give ABYSS_WHISPER. Once ABYSS_WHISPER also sits in
        // slot 1, the same roll must give null, so the roll skips exclusives the stack already
        // carries.
        ItemStack blade = new ItemStack(ItemInit.DISTORTED_MEMORY.get());
        MagicData.setSlot(blade, 0, new MagicInstance(MagicRegistry.BONE_ROT, MagicQuality.EXCLUSIVE, 0));
        assertSame(MagicRegistry.ABYSS_WHISPER, MagicRegistry.rollExclusive(blade, RandomSource.m_216335_(3)));
        MagicData.setSlot(blade, 1, new MagicInstance(MagicRegistry.ABYSS_WHISPER, MagicQuality.EXCLUSIVE, 0));
        assertNull(MagicRegistry.rollExclusive(blade, RandomSource.m_216335_(3)));

        // MagicCrystalType.from maps each crystal item to its type, and the third check expects
        // null for an item that is not a crystal.
        ItemStack normal = new ItemStack(ItemInit.MAGIC_CRYSTAL.get()), advanced = new ItemStack(ItemInit.ADVANCED_MAGIC_CRYSTAL.get());
        assertSame(MagicCrystalType.NORMAL, MagicCrystalType.from(normal));
        assertSame(MagicCrystalType.ADVANCED, MagicCrystalType.from(advanced));
        assertNull(MagicCrystalType.from(new ItemStack(Items.f_42415_)));
        // These are worked numbers the registry must keep. At most 16 ADVANCED crystals may count
        // from a stack of 64. For a NORMAL crystal, a value of 40 gives 1000 permille, which is
        // certain success. For an ADVANCED crystal, a value of 16 gives 400 permille, a 40%
        // chance.
        assertEquals(16, MagicCrystalType.ADVANCED.maxForStack(64));
        assertEquals(1000, MagicCrystalType.NORMAL.getSuccessPermille(40));
        assertEquals(400, MagicCrystalType.ADVANCED.getSuccessPermille(16));
    }

    @Test
    void chestLootRollGetsMagicThroughTheLootModifier() {
        // The modifier is fetched by its id from the running game's registered loot modifiers, so
        // the test uses the instance the game would apply.
        IGlobalLootModifier modifier = game.lootModifiers.get(new ResourceLocation("lwwwwmod", "chest_magic_infusion"));
        assertInstanceOf(ChestMagicInfusionModifier.class, modifier);
        // The chance is forced to 1.0 so that whether a stack is infused does not depend on the
        // seed. The finally block loads an empty map so later tests do not see this override.
        var spec = MagicInfusionConfig.SPEC;
        spec.load(Map.of("magic_infusion.chest.chance", 1.0));
        try {
            ItemStack bow = new ItemStack(Items.f_42411_), diamond = new ItemStack(Items.f_42415_), shield = new ItemStack(Items.f_42740_);
            MagicInstance kept = new MagicInstance(MagicRegistry.ARMOR, MagicQuality.RARE, 3);
            // The shield gets a RARE ARMOR instance in slot 1 before the roll, so the test can
            // check that magic already on a stack survives.
            MagicData.setSlot(shield, 1, kept);
            ObjectArrayList<ItemStack> loot = ObjectArrayList.of(bow, diamond, shield);
            // A zombie drop table must leave the list untouched: the modifier returns the same
            // list object and the bow stays plain. Only the chest table below may infuse.
            assertSame(loot, modifier.apply(loot, new LootContext(RandomSource.m_216335_(5), new ResourceLocation("minecraft", "entities/zombie"))));
            assertFalse(MagicData.hasAnyMagic(bow));
            modifier.apply(loot, new LootContext(RandomSource.m_216335_(5), new ResourceLocation("minecraft", "chests/simple_dungeon")));
            // From the chest roll the bow must gain between 1 and 3 instances. None of them may be
            // exclusive, and the diamond must gain none.
            int count = MagicData.getMagicCount(bow);
            assertTrue(count >= 1 && count <= 3);
            for (int i = 0; i < count; i++) assertFalse(MagicData.getSlot(bow, i).type().isExclusive());
            assertFalse(MagicData.hasAnyMagic(diamond));
            // After removing empty slots, the shield must hold exactly the instance placed before
            // the roll, so the modifier neither replaced it nor added more.
            assertEquals(Set.of(kept), Set.copyOf(MagicData.getSlots(shield).stream().filter(m -> m != null).toList()));

            // With the chance still at 1.0 but enabled set to false, a fresh bow must come out
            // with no magic, so the enabled switch wins over the chance.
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
        // The zombie is placed at x 80000.5, apart from the x 30000 and x 60000 areas the other
        // test classes use.
        ServerLevel level = game.server.m_129783_();
        LivingEntity zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_7678_(80000.5, 100, 0.5, 0, 0);
        zombie.m_20242_(true);
        level.m_7967_(zombie);
        try {
            // base is read before anything is equipped. The later checks compare against it, so
            // the test does not depend on the zombie's own armor value.
            double base = zombie.m_21133_(Attributes.f_22284_);
            ItemStack sword = new ItemStack(Items.f_42383_);
            MagicData.setSlot(sword, 1, new MagicInstance(MagicRegistry.ARMOR, MagicQuality.EPIC, 6));
            // Held in the offhand, the sword with its armor magic of amount 6 must leave the
            // attribute at base after a tick.
            zombie.m_8061_(EquipmentSlot.OFFHAND, sword);
            // Each game.tick() lets the game handle the equipment change before the attribute is
            // read again.
            game.tick();
            assertEquals(base, zombie.m_21133_(Attributes.f_22284_), 1e-9);
            zombie.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
            zombie.m_8061_(EquipmentSlot.MAINHAND, sword);
            game.tick();
            // In the main hand the attribute must read base + 6, the amount given in the
            // MagicInstance. Clearing the hand must bring it back to base.
            assertEquals(base + 6, zombie.m_21133_(Attributes.f_22284_), 1e-9);
            zombie.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            game.tick();
            assertEquals(base, zombie.m_21133_(Attributes.f_22284_), 1e-9);
        } finally {
            // The zombie is removed in finally, so a failed assertion does not leave it in the
            // level.
            zombie.m_146870_();
        }
    }

    @Test
    void infusedWeaponShowsItsMagicInTheInfusionTableTooltip() {
        ItemStack sword = new ItemStack(Items.f_42383_);
        MagicInstance magic = new MagicInstance(MagicRegistry.ARMOR, MagicQuality.EPIC, 6);
        MagicData.setSlot(sword, 0, magic);
        // The menu is built from a buffer written with a block position, as the client side
        // receives it. The sword is then put into slot 0 directly.
        MagicInfusionTableMenu menu = new MagicInfusionTableMenu(0, game.localPlayer.m_150109_(), new FriendlyByteBuf().m_130064_(BlockPos.f_121853_));
        menu.m_38853_(0).m_5852_(sword);
        MagicInfusionTableScreen screen = new MagicInfusionTableScreen(menu, game.localPlayer.m_150109_(), Component.m_237119_());
        // The screen is sized to 854 by 480, which sets where its 176 by 216 panel is centered.
        screen.m_6575_(game.minecraft, 854, 480);
        List<String> lines = new ArrayList<>();
        // The anonymous GuiGraphics overrides the tooltip draw call and records the text of each
        // tooltip line instead of drawing it. The render call then shows whatever tooltip the
        // screen picks.
        screen.m_88315_(new GuiGraphics(game.minecraft, game.minecraft.m_91269_().m_110104_()) {
            @Override
            public void m_280666_(Font font, List<Component> tooltip, int x, int y) {
                tooltip.forEach(c -> lines.add(c.getString()));
            }
        }, (854 - 176) / 2 + 20, (480 - 216) / 2 + 26, 0);
        // The tooltip must contain the line for the instance at index 0, and the captured lines
        // are printed if it does not.
        assertTrue(lines.contains(magic.getTooltipLine(0).getString()), lines.toString());
    }
}
