// Stand-in for Minecraft's PlayerAdvancements (not the game's code): one player's progress on each advancement.
package net.minecraft.server;

import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.m_138325_().keySet()));
    }

    public boolean m_135988_(Advancement advancement, String criterion) { return m_135996_(advancement).m_8196_(criterion); }

    public void m_135992_(ServerPlayer player) {}

    /** A criterion trigger fired for the player: awards every criterion with that trigger whose conditions hold. */
    public void trigger(ServerPlayer player, String trigger, Predicate<JsonObject> conditions) {
        for (Advancement advancement : player.f_8924_.m_129889_().all())
            advancement.m_138325_().forEach((name, criterion) -> {
                if (criterion.trigger().toString().equals(trigger) && conditions.test(criterion.conditions())) m_135988_(advancement, name);
            });
    }
}
