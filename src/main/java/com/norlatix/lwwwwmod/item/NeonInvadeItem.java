/*
 * Keeps per-stack progress flags in the item's tag and turns them into a dialogue choice, a model
 * state and a tooltip. Two flags copy whether the holder has certain advancements; the server
 * refreshes them on every tick path and use. The other three record which one-time dialogues were
 * already shown. m_7203_, getState and m_7373_ each apply the same priority: first use, then Eye
 * Hronos, then Kamiyama, then reconnect. A change to that order must be made in all three, or the
 * model and tooltip will stop matching the dialogue that actually opens.
 */
package com.norlatix.lwwwwmod.item;

import com.norlatix.lwwwwmod.network.OpenDialoguePacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.PacketDistributor;

public class NeonInvadeItem extends Item {
    /**
     * Read only by hasPlayerCompletedAchievement; each string must parse as a namespace:path
     * resource location.
     */
    private static final String FIRST_USE_ADVANCEMENT_ID = "lwwwwmod:use_neon_invade";
    private static final String MEMORY_INFLUX_ADVANCEMENT_ID = "lwwwwmod:get_memory_influx";
    private static final String VISIT_DIMENSION_ADVANCEMENT_ID = "lwwwwmod:visit_dimension";
    /**
     * Tag keys for the flags; renaming one drops the stored progress of stacks that already exist.
     */
    private static final String NBT_KEY_HAS_USED_FIRST = "neon_invade_has_used_first";
    private static final String NBT_KEY_HAS_MEMORY_INFLUX = "neon_invade_has_memory_influx";
    private static final String NBT_KEY_HAS_VISIT_DIMENSION = "neon_invade_has_visit_dimension";
    private static final String NBT_KEY_HAS_USED_KAMIYAMA = "neon_invade_has_used_kamiyama";
    private static final String NBT_KEY_HAS_USED_EYE_HRONOS = "neon_invade_has_used_eye_hronos";
    
    // State values for CustomModelData-like property system
    private static final int STATE_RECONNECT = 0;
    private static final int STATE_FIRST_USE = 1;
    private static final int STATE_KAMIYAMA = 2;
    private static final int STATE_EYE_HRONOS = 3;

    public NeonInvadeItem(Properties properties) {
        super(properties);
        
        // registerModelProperties is client-only, so this guard keeps the dedicated server from
        // calling it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registerModelProperties();
        }
    }
    
    @OnlyIn(Dist.CLIENT)
    private void registerModelProperties() {
        // Register a float property that acts like CustomModelData
        // This allows predicates to match specific values
        ItemProperties.register(this, new ResourceLocation("lwwwwmod:state"), (stack, level, entity, seed) -> {
            // The int from getState widens to the float the property function returns, so model
            // predicates see 0.0 to 3.0.
            return getState(stack);
        });
    }

    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        super.m_7836_(stack, level, player);
        // Runs the parent logic first, then fills in missing flags for the stack passed in.
        initializeNBT(stack, player);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);
        
        // Flags are refreshed only where this check passes and the holder is a ServerPlayer, so
        // other entities holding the stack never change it.
        if (!level.m_5776_() && entity instanceof ServerPlayer player) {
            checkAndUpdateNBT(stack, player);
        }
    }

    /**
     * Writes false only for use flags that are absent, so existing progress is kept. The two
     * advancement flags are left to checkAndUpdateNBT.
     */
    private void initializeNBT(ItemStack stack, Player player) {
        CompoundTag tag = stack.m_41784_();
        
        if (!tag.m_128441_(NBT_KEY_HAS_USED_FIRST)) {
            tag.m_128379_(NBT_KEY_HAS_USED_FIRST, false);
        }
        if (!tag.m_128441_(NBT_KEY_HAS_USED_KAMIYAMA)) {
            tag.m_128379_(NBT_KEY_HAS_USED_KAMIYAMA, false);
        }
        if (!tag.m_128441_(NBT_KEY_HAS_USED_EYE_HRONOS)) {
            tag.m_128379_(NBT_KEY_HAS_USED_EYE_HRONOS, false);
        }
        
        if (player instanceof ServerPlayer serverPlayer) {
            checkAndUpdateNBT(stack, serverPlayer);
        }
    }

    /**
     * Overwrites both mirrored flags on every call, so a flag can go back to false if the
     * advancement is no longer done or cannot be found.
     */
    private void checkAndUpdateNBT(ItemStack stack, Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            boolean hasMemoryInflux = hasPlayerCompletedAchievement(serverPlayer, MEMORY_INFLUX_ADVANCEMENT_ID);
            boolean hasVisitDimension = hasPlayerCompletedAchievement(serverPlayer, VISIT_DIMENSION_ADVANCEMENT_ID);
            
            CompoundTag tag = stack.m_41784_();
            tag.m_128379_(NBT_KEY_HAS_MEMORY_INFLUX, hasMemoryInflux);
            tag.m_128379_(NBT_KEY_HAS_VISIT_DIMENSION, hasVisitDimension);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        
        // All state changes happen only in this branch; the other branch returns without touching
        // the tag.
        if (!level.m_5776_()) {
            ServerPlayer serverPlayer = (ServerPlayer) player;
            // Refreshes the advancement flags before reading them, so a freshly earned advancement
            // counts on this same use.
            checkAndUpdateNBT(itemstack, serverPlayer);
            
            // Same defaults as initializeNBT, because a stack can reach this point without having
            // passed through it.
            CompoundTag tag = itemstack.m_41784_();
            if (!tag.m_128441_(NBT_KEY_HAS_USED_FIRST)) {
                tag.m_128379_(NBT_KEY_HAS_USED_FIRST, false);
            }
            if (!tag.m_128441_(NBT_KEY_HAS_USED_KAMIYAMA)) {
                tag.m_128379_(NBT_KEY_HAS_USED_KAMIYAMA, false);
            }
            if (!tag.m_128441_(NBT_KEY_HAS_USED_EYE_HRONOS)) {
                tag.m_128379_(NBT_KEY_HAS_USED_EYE_HRONOS, false);
            }
            
            boolean hasUsedFirst = tag.m_128471_(NBT_KEY_HAS_USED_FIRST);
            boolean hasMemoryInflux = tag.m_128471_(NBT_KEY_HAS_MEMORY_INFLUX);
            boolean hasVisitDimension = tag.m_128471_(NBT_KEY_HAS_VISIT_DIMENSION);
            boolean hasUsedKamiyama = tag.m_128471_(NBT_KEY_HAS_USED_KAMIYAMA);
            boolean hasUsedEyeHronos = tag.m_128471_(NBT_KEY_HAS_USED_EYE_HRONOS);
            
            // Example: with first-use done, both advancements earned and neither one-time flag
            // set, the first use opens eye_hronos, the next opens kamiyama_koharu, and every use
            // after that opens neon_invade_reconnect.
            String dialogueFile;
            
            // State logic priority:
            // 1. First use (not hasUsedFirst)
            // 2. Eye Hronos (hasVisitDimension && !hasUsedEyeHronos)
            // 3. Kamiyama (hasMemoryInflux && !hasUsedKamiyama)
            // 4. Reconnect (default)
            
            if (!hasUsedFirst) {
                // Fires this criteria trigger for the player and stack only on the very first use,
                // before the flag is set.
                CriteriaTriggers.f_145090_.m_163865_(serverPlayer, itemstack);
                tag.m_128379_(NBT_KEY_HAS_USED_FIRST, true);
                dialogueFile = "neon_invade_first_use";
            } else if (hasVisitDimension && !hasUsedEyeHronos) {
                tag.m_128379_(NBT_KEY_HAS_USED_EYE_HRONOS, true);
                dialogueFile = "eye_hronos";
            } else if (hasMemoryInflux && !hasUsedKamiyama) {
                tag.m_128379_(NBT_KEY_HAS_USED_KAMIYAMA, true);
                dialogueFile = "kamiyama_koharu";
            } else {
                dialogueFile = "neon_invade_reconnect";
            }
            
            // Sends the chosen dialogue name only to the using player's connection.
            NetworkHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                new OpenDialoguePacket(dialogueFile)
            );
            
            return InteractionResultHolder.m_19090_(itemstack);
        }
        
        // Reached only when the check at the top is true, so the second argument is always true
        // here.
        return InteractionResultHolder.m_19092_(itemstack, level.m_5776_());
    }

    /**
     * Looks the advancement up through the server's registry by id. An unknown id gives false, as
     * does any exception during the lookup. Otherwise it returns the player's progress result for
     * that advancement.
     */
    private boolean hasPlayerCompletedAchievement(ServerPlayer player, String advancementId) {
        try {
            PlayerAdvancements advancements = player.m_8960_();
            ResourceLocation id = new ResourceLocation(advancementId);
            Advancement advancement = player.m_20194_().m_129889_().m_136041_(id);
            
            if (advancement == null) {
                return false;
            }
            
            return advancements.m_135996_(advancement).m_8193_();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Mirrors the dialogue priority so the model shows the dialogue the next use will open. It
     * reads the tag without creating one.
     */
    private int getState(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag at all reports STATE_FIRST_USE.
        if (tag == null) {
            return STATE_FIRST_USE;
        }
        
        // A valid forced state stored in NBT takes precedence
        if (tag.m_128441_("__force_state")) {
            int forcedState = tag.m_128451_("__force_state");
            if (forcedState >= 0 && forcedState <= 3) {
                return forcedState;
            }
        }
        
        // Otherwise calculate state based on flags
        boolean hasUsedFirst = tag.m_128471_(NBT_KEY_HAS_USED_FIRST);
        boolean hasMemoryInflux = tag.m_128471_(NBT_KEY_HAS_MEMORY_INFLUX);
        boolean hasVisitDimension = tag.m_128471_(NBT_KEY_HAS_VISIT_DIMENSION);
        boolean hasUsedKamiyama = tag.m_128471_(NBT_KEY_HAS_USED_KAMIYAMA);
        boolean hasUsedEyeHronos = tag.m_128471_(NBT_KEY_HAS_USED_EYE_HRONOS);
        
        if (!hasUsedFirst) {
            return STATE_FIRST_USE;
        } else if (hasVisitDimension && !hasUsedEyeHronos) {
            return STATE_EYE_HRONOS;
        } else if (hasMemoryInflux && !hasUsedKamiyama) {
            return STATE_KAMIYAMA;
        } else {
            return STATE_RECONNECT;
        }
    }

    /**
     * Picks one pair of translation keys with the same priority. Missing tag data counts as false,
     * so a new stack shows the first-use lines.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
        
        CompoundTag tag = stack.m_41783_();
        boolean hasUsedFirst = false;
        boolean hasMemoryInflux = false;
        boolean hasVisitDimension = false;
        boolean hasUsedKamiyama = false;
        boolean hasUsedEyeHronos = false;
        
        if (tag != null) {
            hasUsedFirst = tag.m_128471_(NBT_KEY_HAS_USED_FIRST);
            hasMemoryInflux = tag.m_128471_(NBT_KEY_HAS_MEMORY_INFLUX);
            hasVisitDimension = tag.m_128471_(NBT_KEY_HAS_VISIT_DIMENSION);
            hasUsedKamiyama = tag.m_128471_(NBT_KEY_HAS_USED_KAMIYAMA);
            hasUsedEyeHronos = tag.m_128471_(NBT_KEY_HAS_USED_EYE_HRONOS);
        }
        
        if (!hasUsedFirst) {
            tooltipComponents.add(Component.m_237115_("item.lwwwwmod.neon_invade.first_use.desc.line1"));
            tooltipComponents.add(Component.m_237115_("item.lwwwwmod.neon_invade.first_use.desc.line2"));
        } else if (hasVisitDimension && !hasUsedEyeHronos) {
            tooltipComponents.add(Component.m_237115_("item.lwwwwmod.neon_invade.eye_hronos.ready.desc.line1"));
            tooltipComponents.add(Component.m_237115_("item.lwwwwmod.neon_invade.eye_hronos.ready.desc.line2"));
        } else if (hasMemoryInflux && !hasUsedKamiyama) {
            tooltipComponents.add(Component.m_237115_("item.lwwwwmod.neon_invade.kamiyama.ready.desc.line1"));
            tooltipComponents.add(Component.m_237115_("item.lwwwwmod.neon_invade.kamiyama.ready.desc.line2"));
        } else {
            tooltipComponents.add(Component.m_237115_("item.lwwwwmod.neon_invade.reconnect.desc.line1"));
            tooltipComponents.add(Component.m_237115_("item.lwwwwmod.neon_invade.reconnect.desc.line2"));
        }
    }

    /**
     * Returns true for every stack, whatever its tag holds.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
