/*
 * Runs the two blade magics for the wooden and broken blades: fragment control summons three
 * flying fragments around a target, and soul reforge swaps a broken blade for a wooden one. Hit
 * counters are kept under the two public tag keys on the weapon stack itself. onBrokenBladeHit
 * checks fragment control first and soul reforge second, so a single hit can both summon fragments
 * and reforge. reforgeBrokenBlade depends on replaceStack finding the exact stack object the
 * entity holds.
 */
package com.norlatix.lwwwwmod.magic;

import com.norlatix.lwwwwmod.entity.projectile.NightmareEdgeFlyingFragmentEntity;
import com.norlatix.lwwwwmod.item.NightmareEdgeBrokenBladeItem;
import com.norlatix.lwwwwmod.item.NightmareEdgeWoodenBladeItem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class NightmareEdgeMagicEffects {
    public static final String TAG_FRAGMENT_HITS = "NightmareFragmentHits";
    public static final String TAG_SOUL_HITS = "NightmareSoulHits";
    private static final int FRAGMENT_TRIGGER_HITS = 3;
    private static final int SOUL_REFORGE_HITS = 10;

    private NightmareEdgeMagicEffects() {
    }

    public static boolean hasFragmentControl(ItemStack stack) {
        return MagicData.hasMagic(stack, MagicRegistry.FRAGMENT_CONTROL);
    }

    public static boolean hasSoulReforge(ItemStack stack) {
        return MagicData.hasMagic(stack, MagicRegistry.SOUL_REFORGE);
    }

    /**
     * Summons fragments when a target exists and the weapon has fragment control.
     */
    public static void onWoodenBladeBreak(ServerLevel level, LivingEntity attacker, LivingEntity target, ItemStack weapon) {
        if (target == null || !hasFragmentControl(weapon)) {
            return;
        }
        summonFragments(level, attacker, target);
    }

    public static void onBrokenBladeHit(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Stops when the attacker's level is not a ServerLevel, and that level is bound for the
        // later calls.
        if (stack.m_41619_() || target == null || !(attacker.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        if (hasFragmentControl(stack)) {
            int hits = stack.m_41784_().m_128451_(TAG_FRAGMENT_HITS) + 1;
            // The counter is reset before summoning, so fragments appear on every third counted
            // hit: 1, 2, then the third hit summons and stores 0.
            if (hits >= FRAGMENT_TRIGGER_HITS) {
                stack.m_41784_().m_128405_(TAG_FRAGMENT_HITS, 0);
                summonFragments(level, attacker, target);
            } else {
                stack.m_41784_().m_128405_(TAG_FRAGMENT_HITS, hits);
            }
        }

        if (hasSoulReforge(stack)) {
            int hits = stack.m_41784_().m_128451_(TAG_SOUL_HITS) + 1;
            boolean killed = target.m_21224_() || target.m_21223_() <= 0.0F;
            // Reforges on the tenth counted hit, or when this hit left the target dead, even if
            // the count is lower. In either case no count is written back.
            if (killed || hits >= SOUL_REFORGE_HITS) {
                reforgeBrokenBlade(stack, attacker);
            } else {
                stack.m_41784_().m_128405_(TAG_SOUL_HITS, hits);
            }
        }
    }

    public static void summonFragments(ServerLevel level, LivingEntity attacker, LivingEntity target) {
        // The fragments aim at the target's vertical midpoint, not at its feet.
        Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        // Damage is 2 plus the attacker's value of that attribute, so a value of 5 gives 7.
        float damage = 2.0F + (float)attacker.m_21133_(Attributes.f_22281_);

        double baseAngle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        for (int i = 1; i <= 3; i++) {
            // fragments are spread 120 degrees apart around a random starting angle
            double angle = baseAngle + (i - 1) * 2.0943951023931953D;
            // Each fragment sits 3 to 5 blocks out horizontally and 1 to 3 blocks above the
            // target's position.
            double radius = 3.0D + level.f_46441_.m_188500_() * 2.0D;
            double x = target.m_20185_() + Math.cos(angle) * radius;
            double z = target.m_20189_() + Math.sin(angle) * radius;
            double y = target.m_20186_() + 1.0D + level.f_46441_.m_188500_() * 2.0D;

            NightmareEdgeFlyingFragmentEntity fragment = new NightmareEdgeFlyingFragmentEntity(level, attacker, target, i, damage);
            fragment.m_6034_(x, y, z);

            int safety = 0;
            // While the level check on the fragment fails, the fragment is raised by 0.75 each
            // try, at most eight times (6 blocks). After that it is spawned at its last height
            // anyway.
            while (safety++ < 8 && !level.m_45786_(fragment)) {
                y += 0.75D;
                fragment.m_6034_(x, y, z);
            }

            Vec3 toward = center.m_82546_(fragment.m_20182_());
            // The fragment gets a speed of 1.5 toward the center unless it is within about 0.05 of
            // that point, where the direction cannot be normalized reliably.
            if (toward.m_82556_() > 0.0025D) {
                fragment.m_20256_(toward.m_82541_().m_82490_(1.5D));
            }
            level.m_7967_(fragment);
        }

        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 0.8F, 0.8F + level.f_46441_.m_188501_() * 0.4F);
        level.m_8767_(ParticleTypes.f_123745_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), 18, 1.8D, 1.2D, 1.8D, 0.02D);
    }

    public static void reforgeBrokenBlade(ItemStack broken, LivingEntity attacker) {
        // Only a non-empty broken-blade stack is converted.
        if (broken.m_41619_() || !(broken.m_41720_() instanceof NightmareEdgeBrokenBladeItem)) {
            return;
        }

        ItemStack wooden = NightmareEdgeWoodenBladeItem.createFromBroken(broken);
        // The sound and particles play only when the swap succeeded and the attacker is on the
        // server side.
        if (replaceStack(attacker, broken, wooden) && attacker.m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, attacker.m_20183_(), SoundEvents.f_11671_, SoundSource.PLAYERS, 0.8F, 1.0F);
            level.m_8767_(ParticleTypes.f_123745_, attacker.m_20185_(), attacker.m_20186_() + attacker.m_20206_() * 0.5D, attacker.m_20189_(), 16, 0.5D, 0.8D, 0.5D, 0.02D);
        }
    }

    /**
     * Matching uses ==, so only the identical stack object counts, not an equal copy. The search
     * checks the main hand, then the off hand, then each player inventory slot in order. It
     * returns false if the stack is not found, and nothing is changed in that case.
     */
    public static boolean replaceStack(LivingEntity entity, ItemStack expected, ItemStack replacement) {
        if (entity.m_21205_() == expected) {
            entity.m_8061_(EquipmentSlot.MAINHAND, replacement);
            return true;
        }
        if (entity.m_21206_() == expected) {
            entity.m_8061_(EquipmentSlot.OFFHAND, replacement);
            return true;
        }
        if (entity instanceof Player player) {
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                if (player.m_150109_().m_8020_(i) == expected) {
                    player.m_150109_().m_6836_(i, replacement);
                    return true;
                }
            }
        }
        return false;
    }
}
