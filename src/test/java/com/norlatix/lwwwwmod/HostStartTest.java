// Starts the game with lwwwwmod as the host's main does (without the input loop) and checks that the mod loaded.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.spawn.HorrorSpawnManager;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.stream.StreamSupport;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HostStartTest {
    private static HostGame game;

    @BeforeAll
    static void start() {
        // Runs once before any test, so every test works on the same started game and server.
        game = Host.start();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int assertAllRegistered(Class<?> holder, IForgeRegistry registry) throws IllegalAccessException {
        int n = 0;
        // getFields returns only public fields, inherited ones included, so non-public
        // RegistryObject fields are neither checked nor counted.
        for (Field f : holder.getFields()) {
            // The static check must come first: the && stops before f.get(null), which would throw
            // for an instance field.
            if (Modifier.isStatic(f.getModifiers()) && f.get(null) instanceof RegistryObject<?> ro) {
                // Checks that the registry maps the held value back to the id the RegistryObject
                // carries; the field name is the failure message.
                assertEquals(ro.getId(), registry.getKey(ro.get()), f.getName());
                n++;
            }
        }
        // The number of registry-object fields checked, for example 82 for EntityRegister.
        return n;
    }

    private static long modEntries(IForgeRegistry<?> registry) {
        // Walks every entry in the registry and keeps those whose key's m_135827_() equals
        // "lwwwwmod"; cast is needed because getKey expects the registry's own element type, which
        // the wildcard hides.
        return StreamSupport.stream(registry.spliterator(), false).filter(v -> registry.getKey(cast(v)).m_135827_().equals("lwwwwmod")).count();
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        // Unchecked cast with no runtime check.
        return (T) o;
    }

    @Test
    void registriesHoldTheModsEntitiesItemsAndBlocks() throws IllegalAccessException {
        int entities = assertAllRegistered(EntityRegister.class, ForgeRegistries.ENTITY_TYPES);
        assertEquals(82, entities);
        // Equal counts mean every lwwwwmod entity type in the registry sits in a public static
        // field of EntityRegister.
        assertEquals(entities, modEntries(ForgeRegistries.ENTITY_TYPES));
        assertTrue(assertAllRegistered(ItemInit.class, ForgeRegistries.ITEMS) > 100);
        assertTrue(assertAllRegistered(BlockInit.class, ForgeRegistries.BLOCKS) >= 30);
        // These totals count all lwwwwmod items and blocks, including any not held in ItemInit or
        // BlockInit fields, so they are fixed exactly while the field counts only have lower
        // bounds.
        assertEquals(146, modEntries(ForgeRegistries.ITEMS));
        assertEquals(47, modEntries(ForgeRegistries.BLOCKS));
        assertEquals(BlockInit.SOUL_GLASS_BLOCK.get(), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("lwwwwmod", "soul_glass")));
        assertFalse(game.blockEntityRenderers.isEmpty());
    }

    @Test
    void serverRunsTheModsDimensionAndThePlayer() {
        // Returns null when no level with this key is loaded, which the next assertion catches.
        ServerLevel universe = game.server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation("lwwwwmod", "41_universe")));
        assertNotNull(universe);
        assertTrue(game.server.m_129783_().m_6907_().contains(game.player));
        assertFalse(game.lootModifiers.isEmpty());
        assertNotNull(game.server.m_206579_().m_175515_(Registries.f_268580_).m_7745_(new ResourceLocation("lwwwwmod", "neon_affinity")));
        TagKey<Item> secretCache = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("lwwwwmod", "secret_cache"));
        assertTrue(ForgeRegistries.ITEMS.tags().getTag(secretCache).contains(ForgeRegistries.ITEMS.getValue(new ResourceLocation("lwwwwmod", "neon_badge"))));
    }

    @Test
    void horrorStatusAnswersThePlayer() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes each println reach buf before System.out is restored.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        int result;
        try {
            result = game.command("/lwwww horrorstatus");
        } finally {
            // Restored in finally so a throwing command cannot leave later tests printing into
            // buf.
            System.setOut(out);
        }
        String expected = "[Dev] " + HorrorSpawnManager.get(game.server.m_129783_()).getSpawnStatus(game.player);
        assertEquals(1, result);
        // strip drops the trailing line break so the printed line matches the built string.
        assertEquals(expected, buf.toString(StandardCharsets.UTF_8).strip());
    }
}
