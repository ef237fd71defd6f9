// Checks that every mixin of lwwwwmod.mixins.json is merged into its stand-in target (MixinSessionListener starts them).
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.lang.reflect.AnnotatedElement;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

class MixinsAppliedTest {
    private static final String[] TARGETS = {"world.entity.Entity", "world.entity.LivingEntity", "world.entity.player.Player",
        "world.level.block.entity.AbstractFurnaceBlockEntity", "world.level.block.Block", "world.level.block.state.BlockBehaviour",
        "world.level.block.state.BlockBehaviour$Properties", "world.entity.animal.Bee", "world.entity.monster.Blaze",
        "client.multiplayer.ClientLevel", "nbt.CompoundTag", "world.entity.monster.EnderMan", "world.item.ItemStack",
        "world.entity.projectile.LargeFireball", "world.level.Level", "client.model.geom.ModelPart", "world.level.levelgen.PhantomSpawner",
        "world.entity.projectile.SmallFireball", "world.entity.projectile.Snowball", "world.level.chunk.ChunkGenerator",
        "world.level.levelgen.feature.ConfiguredFeature", "world.level.levelgen.structure.StructureStart",
        "world.level.pathfinder.WalkNodeEvaluator", "world.entity.monster.warden.Warden", "world.entity.boss.wither.WitherBoss",
        "client.renderer.entity.LivingEntityRenderer"};

    @Test
    void everyMixinIsMerged() throws Exception {
        JsonObject config;
        try (var in = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("lwwwwmod.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        Set<String> expected = new TreeSet<>();
        for (String list : new String[] {"mixins", "client"}) {
            for (JsonElement e : config.getAsJsonArray(list)) expected.add(config.get("package").getAsString() + "." + e.getAsString());
        }
        Set<String> merged = new TreeSet<>();
        for (String target : TARGETS) {
            Class<?> c = Class.forName("net.minecraft." + target);
            Stream.concat(Stream.of(c.getDeclaredMethods()), Stream.of(c.getDeclaredFields())).map(m -> ((AnnotatedElement) m).getAnnotation(MixinMerged.class))
                .filter(a -> a != null).forEach(a -> merged.add(a.mixin()));
        }
        assertEquals(expected, merged);
    }
}
