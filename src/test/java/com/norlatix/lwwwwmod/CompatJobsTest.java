// Jade tooltips and Curios rules driven through the shared host.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.blocks.NeonCrimeBlock;
import com.norlatix.lwwwwmod.blocks.RedPortalBlock;
import com.norlatix.lwwwwmod.entity.NeonLetterEntity;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.item.neon.NeonDataDisplayItem;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.ITooltip;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Each test acts on the one host game started once for the class, so every change to shared state
 * (spawned entities, equipped curios) is undone in a finally block before the test ends.
 */
class CompatJobsTest {
    /**
     * Far-off x coordinate for the spawned entities, so they sit in their own area of the world.
     */
    private static final int X = 70200;
    private static HostGame game;

    @BeforeAll
    static void start() {
        game = Host.start();
    }

    /** Jade's round trip: the server data providers fill the tag, then the client components read it into lines. */
    private static List<String> tooltip(Entity e, CompoundTag data) {
        // The server providers and the client components share the one tag: whatever the server
        // side writes is what the client side reads. The caller can also inspect the tag
        // afterwards, as the GrowthLevel and Affinity checks do.
        game.jadeCommon.getEntityDataProviders(e).forEach(p -> p.appendServerData(data, new EntityAccessor(e, data)));
        ITooltip t = new ITooltip();
        game.jadeClient.getEntityComponents(e).forEach(p -> p.appendTooltip(t, new EntityAccessor(e, data), game.jadeClient.getConfig()));
        // Lines come back as plain strings, so tests compare text and line counts.
        return t.getLines().stream().map(Component::getString).toList();
    }

    /**
     * Blocks get no server phase here: the client components read only the block state, so
     * properties set on the state alone decide the lines.
     */
    private static List<String> tooltip(BlockState state) {
        ITooltip t = new ITooltip();
        game.jadeClient.getBlockComponents(state.m_60734_()).forEach(p -> p.appendTooltip(t, new BlockAccessor(state), game.jadeClient.getConfig()));
        return t.getLines().stream().map(Component::getString).toList();
    }

    @Test
    void jadeTooltipsForCradleLetterCrimeAndPortal() {
        var level = game.server.m_129783_();
        var cradle = EntityRegister.NEON_CRADLE.get().m_20615_(level);
        NeonLetterEntity letter = EntityRegister.NEON_LETTER_ENTITY.get().m_20615_(level);
        cradle.m_6034_(X, 70, 0);
        letter.m_6034_(X, 70, 4);
        level.m_7967_(cradle);
        level.m_7967_(letter);
        try {
            // The cradle gives two lines even with an empty tag.
            assertEquals(2, tooltip(cradle, new CompoundTag()).size());
            // After growth level 2 is set, the server side must copy it into the tag under
            // GrowthLevel, and the client side renders one line.
            letter.setGrowthLevel(2);
            CompoundTag data = new CompoundTag();
            assertEquals(1, tooltip(letter, data).size());
            assertEquals(2, data.m_128451_("GrowthLevel"));
        } finally {
            cradle.m_146870_();
            letter.m_146870_();
        }
        var bug = EntityRegister.NEON_BUG_ENTITY.get().m_20615_(level);
        // The bug is never added to the level; its tooltip is read from the bare entity before and
        // after its affinity is set to 3, and only the second line must change.
        List<String> weak = tooltip(bug, new CompoundTag());
        bug.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(3);
        CompoundTag bugData = new CompoundTag();
        List<String> strong = tooltip(bug, bugData);
        assertEquals(3, bugData.m_128459_("Affinity"));
        assertEquals(2, strong.size());
        assertNotEquals(weak.get(1), strong.get(1));
        List<String> crime = tooltip(BlockInit.NEON_CRIME_BLOCK.get().m_49966_().m_61124_(NeonCrimeBlock.AFFINITY_STORED, 3));
        assertEquals(2, crime.size());
        // Counts the occurrences of "§c" in the second line. Split with limit -1 keeps trailing
        // empty pieces, so "a§cb§c" gives three pieces and two occurrences; ten are expected for 3
        // stored affinity.
        assertEquals(10, crime.get(1).split("§c", -1).length - 1);
        BlockState portal = BlockInit.RED_PORTAL_BLOCK.get().m_49966_();
        // The same portal block with ACTIVE false and true must give different lines, the active
        // one exactly one line.
        List<String> off = tooltip(portal.m_61124_(RedPortalBlock.ACTIVE, false)), on = tooltip(portal.m_61124_(RedPortalBlock.ACTIVE, true));
        assertEquals(1, on.size());
        assertNotEquals(off, on);
    }

    @Test
    void curiosRefuseDuplicatesAndRefreshDropsStaleSlotModifiers() {
        // The player's curio handlers by slot id; head and charm must both exist, since a missing
        // one comes back null and the next calls fail.
        var curios = CuriosApi.getCuriosInventory(game.player).orElseThrow().getCurios();
        ICurioStacksHandler head = curios.get("head"), charm = curios.get("charm");
        ItemStack display = new ItemStack(ItemInit.NEON_DATA_DISPLAY.get());
        try {
            head.getStacks().setStackInSlot(0, display);
            assertEquals(display, head.getStacks().getStackInSlot(0));
            // With the display in head slot 0 the head handler reports more than one slot; that
            // count is kept to check that the respawn leaves it unchanged.
            int headSlots = head.getSlots();
            assertTrue(headSlots > 1);
            charm.getStacks().setStackInSlot(0, new ItemStack(ItemInit.NEON_DATA_DISPLAY.get()));
            // A second display put into the charm slot reads back empty, so it is refused while
            // one is already worn.
            assertTrue(charm.getStacks().getStackInSlot(0).m_41619_());
            // A transient modifier under the display's own UUID adds 3 to charm, so after update
            // charm has 1 + 3 = 4 slots. The respawn event must drop it and bring charm back to 1,
            // while the head slots and the worn display stay as they were.
            charm.addTransientModifier(new AttributeModifier(NeonDataDisplayItem.HEAD_SLOT_MODIFIER_UUID, "head", 3, AttributeModifier.Operation.ADDITION));
            charm.update();
            assertEquals(4, charm.getSlots());
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(game.player, false));
            assertEquals(1, charm.getSlots());
            assertEquals(headSlots, head.getSlots());
            assertEquals(display, head.getStacks().getStackInSlot(0));
        } finally {
            // Putting the empty stack in head slot 0 takes the display off, and the head handler
            // then falls back to a single slot.
            head.getStacks().setStackInSlot(0, ItemStack.f_41583_);
        }
        assertEquals(1, head.getSlots());
    }
}
