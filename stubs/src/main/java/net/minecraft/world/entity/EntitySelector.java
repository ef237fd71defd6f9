// Stand-in for Minecraft's EntitySelector (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;

public class EntitySelector {
    public static final Predicate<Entity> f_20406_ = e -> !(e instanceof Player p && (p.m_5833_() || p.m_7500_()));
}
