/*
 * Implements a summoning item: using it spends half the user's health to spawn one of five owned
 * summon kinds under per-kind caps, or spawns a shadow when a particular off-hand item is held,
 * and using it while sneaking dismisses summons in exchange for two timed effects. Per-player
 * state lives in static UUID-keyed maps shared by every instance: toggle flags, the aim selection,
 * throttle timestamps and no-heal deadlines. A key press flips the local flag and sends
 * SwitchTogglePacket, and isFunctionEnabled picks a flag by level.m_5776_(). Forge handlers block
 * healing after a summon, protect and strengthen the holder, and reset the maps on session events.
 */
package com.norlatix.lwwwwmod.item;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.client.renderer.item.ChimericContractRenderer;
import com.norlatix.lwwwwmod.entity.FireEntity;
import com.norlatix.lwwwwmod.entity.GhostEntity;
import com.norlatix.lwwwwmod.entity.GrassEntity;
import com.norlatix.lwwwwmod.entity.ShadowEntity;
import com.norlatix.lwwwwmod.entity.SporeEntity;
import com.norlatix.lwwwwmod.entity.TreeEntity;
import com.norlatix.lwwwwmod.network.SwitchTogglePacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.lwjgl.glfw.GLFW;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtils;

/**
 * GeckoLib drives the model through registerControllers, the cache and getTick. All gameplay logic
 * sits in m_7203_ and the event handlers. Every per-player value is kept in the static maps below,
 * not in the ItemStack, so two stacks held by the same player share one state.
 */
public class ChimericContractItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Maps a player UUID to the m_46467_ time at which the no-heal window ends. setNoHealPeriod
     * writes entries. isNoHealPeriod removes them lazily once that time is reached, and
     * onPlayerLoggedOut removes them on logout.
     */
    private static final HashMap<UUID, Long> noHealPlayers = new HashMap<>();
    /**
     * Maps a UUID to the entity id of the summon the player is aiming at while sneaking with the
     * item in the main hand. Only onPlayerTick writes it. getPlayerSelectedEntityId and m_7203_'s
     * message choice read it. It is cleared whenever the aim, the sneak or the held item stops
     * matching.
     */
    private static final HashMap<UUID, Integer> playerSelectedEntities = new HashMap<>();
    /**
     * Holds the last time onPlayerTick ran its ray search, so that search runs at most once every
     * 5 ticks per player.
     */
    private static final HashMap<UUID, Long> lastTargetCheckTime = new HashMap<>();
    /**
     * The key handler flips playerToggleStates, and setServerToggleState fills serverToggleStates.
     * isFunctionEnabled reads one or the other depending on level.m_5776_(). A missing entry in
     * either map counts as enabled.
     */
    private static final HashMap<UUID, Boolean> playerToggleStates = new HashMap<>();
    private static final HashMap<UUID, Boolean> serverToggleStates = new HashMap<>();
    /**
     * Holds the time of the last effect-immunity sound per player, so that sound plays at most
     * once every 30 ticks.
     */
    private static final HashMap<UUID, Long> lastPotionImmuneSoundTime = new HashMap<>();
    /**
     * Only registerKeyBinding assigns this. onKeyInput dereferences it without a null check, so
     * the registration event must run before any key input reaches this item.
     */
    @OnlyIn(Dist.CLIENT)
    private static KeyMapping toggleKey;

    public ChimericContractItem(Properties pProperties) {
        super(pProperties);
        MinecraftForge.EVENT_BUS.register(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Adds one controller named controller with a transition length of 0. Its predicate sets
        // the looping idle animation and returns CONTINUE every time GeckoLib evaluates it, so the
        // item has no other animation state.
        controllers.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    private PlayState predicate(AnimationState<ChimericContractItem> animationState) {
        animationState.getController().setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object itemStack) {
        // Animation time comes from the global render tick, not from the stack, so every rendered
        // copy of the item plays idle on the same clock.
        return RenderUtils.getCurrentTick();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is built on the first request and then reused by this extensions object, so
        // it is never constructed until rendering asks for it.
        consumer.accept(new IClientItemExtensions() {
            private ChimericContractRenderer renderer;

            @Override
            public ChimericContractRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new ChimericContractRenderer();
                }
                return renderer;
            }
        });
    }

    @OnlyIn(Dist.CLIENT)
    public static void registerKeyBinding(RegisterKeyMappingsEvent event) {
        // The default binding is H, active only in game through KeyConflictContext.IN_GAME. The
        // two translation keys name the binding and its category in the controls list.
        toggleKey = new KeyMapping(
            "key.lwwwwmod.toggle_chimeric_contract",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            "category.lwwwwmod.general"
        );
        event.register(toggleKey);
    }

    @SubscribeEvent
    @OnlyIn(Dist.CLIENT)
    public void onKeyInput(InputEvent.Key event) {
        // Each time toggleKey.m_90859_() is true, the local flag flips from its enabled default:
        // the first press stores false and the second stores true. The new value goes to the
        // server in SwitchTogglePacket so both copies agree. Feedback is a sound at pitch 0.8 for
        // on and 1.2 for off, plus a translated message through m_5661_.
        if (toggleKey.m_90859_()) {
            Minecraft minecraft = Minecraft.m_91087_();
            Player player = minecraft.f_91074_;

            if (player != null) {
                UUID playerId = player.m_20148_();
                boolean currentState = playerToggleStates.getOrDefault(playerId, true);
                boolean newState = !currentState;

                playerToggleStates.put(playerId, newState);

                NetworkHandler.sendToServer(new SwitchTogglePacket(newState));

                player.m_5496_(newState ? SoundEvents.f_12490_.get() : SoundEvents.f_11871_, 0.5F, 
                    newState ? 0.8F : 1.2F);

                String messageKey = newState ? "item.lwwwwmod.chimeric_contract.toggle_on" : 
                                   "item.lwwwwmod.chimeric_contract.toggle_off";
                player.m_5661_(net.minecraft.network.chat.Component.m_237115_(messageKey), true);
            }
        }
    }

    /**
     * Stores the flag that isFunctionEnabled reads when level.m_5776_() is false. It is public and
     * static so code outside this class can apply the state carried by SwitchTogglePacket. The
     * value stays until onPlayerLoggedOut removes it.
     */
    public static void setServerToggleState(UUID playerId, boolean enabled) {
        serverToggleStates.put(playerId, enabled);
    }

    /**
     * When level.m_5776_() is true it reads playerToggleStates, and when false it reads
     * serverToggleStates. Both default to true, so a player with no entry yet can still use the
     * item.
     */
    private boolean isFunctionEnabled(Player player) {
        Level level = player.m_9236_();
        if (level.m_5776_()) {
            return playerToggleStates.getOrDefault(player.m_20148_(), true);
        } else {
            return serverToggleStates.getOrDefault(player.m_20148_(), true);
        }
    }

    /**
     * The cooldown is applied to this item type through m_36335_ and skipped when
     * player.m_150110_().f_35937_ is set. Every use outcome in m_7203_ that reaches a cooldown
     * goes through here.
     */
    private void setCooldown(Player player, int ticks) {
        if (!player.m_150110_().f_35937_) {
            player.m_36335_().m_41524_(this, ticks);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = event.getEntity();
            UUID playerId = player.m_20148_();
            serverToggleStates.remove(playerId);
            playerSelectedEntities.remove(playerId);
            lastTargetCheckTime.remove(playerId);
            noHealPlayers.remove(playerId);
            lastPotionImmuneSoundTime.remove(playerId);
        }
    }

    @SubscribeEvent
    @OnlyIn(Dist.CLIENT)
    public void onClientConnectedToServer(ClientPlayerNetworkEvent.LoggingIn event) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player != null) {
            playerToggleStates.put(player.m_20148_(), true);
        }
    }

    @SubscribeEvent
    @OnlyIn(Dist.CLIENT)
    public void onClientDisconnectedFromServer(ClientPlayerNetworkEvent.LoggingOut event) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player != null) {
            UUID playerId = player.m_20148_();
            playerToggleStates.remove(playerId);
            playerSelectedEntities.remove(playerId);
            lastTargetCheckTime.remove(playerId);
        }
    }

    /**
     * Handles use of the item. When level.m_5776_() is false this method makes every state change:
     * dismissal, summoning, health cost, cooldowns and messages. When it is true it only spawns
     * particles that roughly mirror the chosen branch. A disabled toggle ends the call early on
     * both sides with the m_19100_ result, before any other work.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.m_21120_(hand);

        if (!level.m_5776_()) {
            if (!isFunctionEnabled(player)) {
                // The disabled message is sent only for MAIN_HAND, so a use attempt from the off
                // hand fails silently.
                if (hand == InteractionHand.MAIN_HAND) {
                    player.m_5661_(Component.m_237115_("item.lwwwwmod.chimeric_contract.function_disabled"), true);
                }
                return InteractionResultHolder.m_19100_(itemStack);
            }
        } else {
            if (!isFunctionEnabled(player)) {
                return InteractionResultHolder.m_19100_(itemStack);
            }
        }

        if (!level.m_5776_()) {
            // Sneaking dismisses summons. From the off hand, every owned summon within 128 blocks
            // on each axis is discarded and the selection cleared. From the main hand, only the
            // aimed summon is discarded when one is found. With nothing in sight, every owned
            // summon is discarded, as on the off-hand path.
            if (player.m_6047_()) {
                int removedCount = 0;
                boolean isOffHand = (hand == InteractionHand.OFF_HAND);
                boolean isSingleSacrifice = false;

                if (isOffHand) {
                    removedCount = removePlayerOwnedEntities(level, player);
                    playerSelectedEntities.remove(player.m_20148_());
                } else {
                    // The id is looked up here with findTargetedEntity, because the selection
                    // map is only filled on the client. The checks below still guard it; if
                    // they fail, nothing is removed.
                    Integer selectedEntityId = findTargetedEntity(level, player);
                    if (selectedEntityId != null) {
                        Entity selectedEntity = level.m_6815_(selectedEntityId);
                        if (selectedEntity instanceof SporeEntity || selectedEntity instanceof GrassEntity || 
                            selectedEntity instanceof TreeEntity || selectedEntity instanceof FireEntity || 
                            selectedEntity instanceof GhostEntity) {
                            if (selectedEntity instanceof TamableAnimal tamable && 
                                tamable.m_269323_() != null && 
                                tamable.m_269323_().equals(player)) {
                                selectedEntity.m_146870_();
                                removedCount = 1;
                                isSingleSacrifice = true;
                                playerSelectedEntities.remove(player.m_20148_());
                            }
                        }
                    } else {
                        removedCount = removePlayerOwnedEntities(level, player);
                    }
                }

                // The reward grows with the number dismissed. The duration in seconds is 5 plus 10
                // for each summon beyond the first, converted at 20 ticks per second, and both
                // effects get amplifier removedCount + 1. For 1 summon that is 5 s, 100 ticks and
                // amplifier 2. For 3 it is 25 s, 500 ticks and amplifier 4.
                if (removedCount > 0) {
                    int duration = 5 + (removedCount - 1) * 10;
                    int durationTicks = duration * 20;
                    int effectLevel = Math.max(0, removedCount + 1);

                    player.m_7292_(new MobEffectInstance(MobEffects.f_19616_, durationTicks, effectLevel));
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, durationTicks, effectLevel));

                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11894_, SoundSource.PLAYERS, 1.3F, 0.5F);
                }

                // The removed count is passed as the translation argument. For the main hand, the
                // fail key is chosen only while playerSelectedEntities still holds an entry for
                // this player. Otherwise the plain removed key is used, including after the
                // fallback removed everything.
                String messageKey;
                if (isOffHand) {
                    messageKey = "item.lwwwwmod.chimeric_contract.removed";
                } else {
                    // A successful single sacrifice has already cleared the selection
                    messageKey = isSingleSacrifice ? "item.lwwwwmod.chimeric_contract.removed_selected" :
                        playerSelectedEntities.get(player.m_20148_()) != null ?
                        "item.lwwwwmod.chimeric_contract.removed_selected_fail" :
                        "item.lwwwwmod.chimeric_contract.removed";
                }
                player.m_5661_(net.minecraft.network.chat.Component.m_237110_(messageKey, removedCount), true);
                
                // A single dismissal costs a 20-tick cooldown. Every other outcome of the sneak
                // path, including removing nothing, costs 100.
                int cooldownTicks = isSingleSacrifice ? 20 : 100;
                setCooldown(player, cooldownTicks);
            } else {
                // 普通右键使用
                if (hand == InteractionHand.MAIN_HAND) {
                    // Holding Items.f_42686_ in the off hand while using from the main hand
                    // replaces the random summon. A ShadowEntity bound to the player is spawned
                    // one block above them and marked as contract-summoned. The call then returns
                    // early, so this path has no health cost, no no-heal window and no cap.
                    ItemStack offhandItem = player.m_21206_();
                    if (offhandItem.m_150930_(Items.f_42686_)) {
                        ShadowEntity shadow = new ShadowEntity(EntityRegister.SHADOW_ENTITY.get(), level);
                        shadow.m_21828_(player);
                        shadow.m_21816_(player.m_20148_());
                        shadow.setContractSummoned(true);
                        shadow.m_6027_(player.m_20185_(), player.m_20186_() + 1, player.m_20189_());
                        level.m_7967_(shadow);

                        if (shadow.isSpecial()) {
                            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                                SoundEvents.f_11860_, SoundSource.PLAYERS, 1.0F, 0.6F);
                            player.m_5661_(Component.m_237115_("item.lwwwwmod.chimeric_contract.success.special_shadow"), true);
                        } else {
                            player.m_5661_(Component.m_237115_("item.lwwwwmod.chimeric_contract.success.shadow"), true);
                        }

                        // One off-hand item is consumed unless player.m_150110_().f_35937_ is set.
                        // Once the stack reports m_41619_(), the hand is set to
                        // ItemStack.f_41583_.
                        if (!player.m_150110_().f_35937_) {
                            offhandItem.m_41774_(1);
                            if (offhandItem.m_41619_()) {
                                player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
                            }
                        }
                        setCooldown(player, 100);
                        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0F, 0.8F);
                        return InteractionResultHolder.m_19092_(itemStack, level.m_5776_());
                    }
                }

                // These counts include only summons owned by this player within 64 blocks on each
                // axis. Summons farther away do not count toward the caps of 1 spore, 3 grass, 1
                // tree, 2 fire and 1 ghost.
                int sporeCount = getPlayerOwnedSporesCount(level, player);
                int grassCount = getPlayerOwnedGrassesCount(level, player);
                int treeCount = getPlayerOwnedTreesCount(level, player);
                int fireCount = getPlayerOwnedFiresCount(level, player);
                int ghostCount = getPlayerOwnedGhostsCount(level, player);

                Random random = new Random();
                int summonType = random.nextInt(5);

                boolean canSummonSpore = sporeCount < 1;
                boolean canSummonGrass = grassCount < 3;
                boolean canSummonTree = treeCount < 1;
                boolean canSummonFire = fireCount < 2;
                boolean canSummonGhost = ghostCount < 1;

                // A uniform roll picks a kind. If that kind is at its cap, the first kind with
                // room is taken in the fixed order spore, grass, tree, fire, ghost. Example: a
                // roll of 3 (fire) with 2 fires, 1 spore and 1 grass owned falls through to grass.
                // canSummon stays false only when every kind is at its cap.
                boolean canSummon = false;
                if (summonType == 0 && canSummonSpore) {
                    canSummon = true;
                } else if (summonType == 1 && canSummonGrass) {
                    canSummon = true;
                } else if (summonType == 2 && canSummonTree) {
                    canSummon = true;
                } else if (summonType == 3 && canSummonFire) {
                    canSummon = true;
                } else if (summonType == 4 && canSummonGhost) {
                    canSummon = true;
                } else {
                    if (canSummonSpore) {
                        summonType = 0;
                        canSummon = true;
                    } else if (canSummonGrass) {
                        summonType = 1;
                        canSummon = true;
                    } else if (canSummonTree) {
                        summonType = 2;
                        canSummon = true;
                    } else if (canSummonFire) {
                        summonType = 3;
                        canSummon = true;
                    } else if (canSummonGhost) {
                        summonType = 4;
                        canSummon = true;
                    }
                }

                if (canSummon) {
                    setCooldown(player, 100);

                    // Health is halved but never taken below 1. At 20 it drops to 10. At 1.5, half
                    // would leave 0.75, so the deduction becomes 0.5 and health ends at 1. At
                    // exactly 1 the deduction is 0. Below 1 the deduction is negative, so health
                    // is set to 1.
                    float currentHealth = player.m_21223_();
                    float healthToDeduct = currentHealth * 0.5f;
                    if (currentHealth - healthToDeduct < 1.0f) {
                        healthToDeduct = currentHealth - 1.0f;
                    }
                    player.m_21153_(currentHealth - healthToDeduct);

                    // For 100 ticks after the cost, onLivingHeal cancels every heal of this
                    // player, so the lost health cannot regenerate straight away.
                    setNoHealPeriod(player, 100);

                    if (summonType == 0) {
                        SporeEntity spore = new SporeEntity(EntityRegister.SPORE_ENTITY.get(), level);
                        spore.setSummoner(player);
                        spore.m_6027_(player.m_20185_(), player.m_20186_() + 1, player.m_20189_());
                        level.m_7967_(spore);
                        player.m_5661_(Component.m_237115_("item.lwwwwmod.chimeric_contract.success.spore"), true);
                    } else if (summonType == 1) {
                        GrassEntity grass = new GrassEntity(EntityRegister.GRASS_ENTITY.get(), level);
                        grass.setSummoner(player);

                        // Only grass is placed on ground found below the player's feet. Spore,
                        // fire and ghost spawn one block above the player, and the tree goes to a
                        // random nearby spot.
                        double groundY = findGroundPosition(level, player.m_20185_(), player.m_20186_(), player.m_20189_());
                        grass.m_6027_(player.m_20185_(), groundY, player.m_20189_());
                        level.m_7967_(grass);
                        player.m_5661_(Component.m_237115_("item.lwwwwmod.chimeric_contract.success.grass"), true);
                    } else if (summonType == 2) {
                        TreeEntity tree = new TreeEntity(EntityRegister.TREE_ENTITY.get(), level);
                        tree.setSummoner(player);

                        // 找到一个合适的生成位置
                        Vec3 spawnPos = findTreeSpawnPosition(level, player);
                        tree.m_6027_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
                        level.m_7967_(tree);
                        player.m_5661_(Component.m_237115_("item.lwwwwmod.chimeric_contract.success.tree"), true);
                    } else if (summonType == 3) {
                        FireEntity fire = new FireEntity(EntityRegister.FIRE_ENTITY.get(), level);
                        fire.setSummoner(player);
                        fire.m_6027_(player.m_20185_(), player.m_20186_() + 1, player.m_20189_());
                        level.m_7967_(fire);
                        player.m_5661_(Component.m_237115_("item.lwwwwmod.chimeric_contract.success.fire"), true);
                    } else {
                        GhostEntity ghost = new GhostEntity(EntityRegister.GHOST_ENTITY.get(), level);
                        ghost.setSummoner(player);
                        ghost.m_6027_(player.m_20185_(), player.m_20186_() + 1, player.m_20189_());
                        level.m_7967_(ghost);
                        player.m_5661_(Component.m_237115_("item.lwwwwmod.chimeric_contract.success.ghost"), true);
                    }

                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11862_, SoundSource.PLAYERS, 0.7F, 1.0F);
                } else {
                    setCooldown(player, 20);
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12599_, SoundSource.PLAYERS, 0.7F, 0.5F);
                    player.m_5661_(Component.m_237115_("item.lwwwwmod.chimeric_contract.fail.all"), true);
                }
            }
        } else {
            // These particles follow the server's branches without its randomness: 10 when
            // sneaking, and 20 when the off-hand item matches Items.f_42686_, whatever hand was
            // used. The 15 summon particles appear only if at least one kind still has room, so a
            // fully capped attempt shows none. Nothing else changes on this side.
            if (player.m_6047_()) {
                for (int i = 0; i < 10; i++) {
                    level.m_7106_(ParticleTypes.f_123746_,
                        player.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * 2,
                        player.m_20186_() + 1 + (level.f_46441_.m_188500_() - 0.5),
                        player.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * 2,
                        0, 0.1, 0);
                }
            } else {
                ItemStack offhandItem = player.m_21206_();
                if (offhandItem.m_150930_(Items.f_42686_)) {
                    for (int i = 0; i < 20; i++) {
                        level.m_7106_(ParticleTypes.f_123760_,
                            player.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * 2,
                            player.m_20186_() + 1 + (level.f_46441_.m_188500_() - 0.5),
                            player.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * 2,
                            (level.f_46441_.m_188500_() - 0.5) * 0.5, level.f_46441_.m_188500_() * 0.5, (level.f_46441_.m_188500_() - 0.5) * 0.5);
                    }
                } else {
                    int sporeCount = getPlayerOwnedSporesCount(level, player);
                    int grassCount = getPlayerOwnedGrassesCount(level, player);
                    int treeCount = getPlayerOwnedTreesCount(level, player);
                    int fireCount = getPlayerOwnedFiresCount(level, player);
                    int ghostCount = getPlayerOwnedGhostsCount(level, player);

                    boolean canSummonSpore = sporeCount < 1;
                    boolean canSummonGrass = grassCount < 3;
                    boolean canSummonTree = treeCount < 1;
                    boolean canSummonFire = fireCount < 2;
                    boolean canSummonGhost = ghostCount < 1;

                    if (canSummonSpore || canSummonGrass || canSummonTree || canSummonFire || canSummonGhost) {
                        for (int i = 0; i < 15; i++) {
                            level.m_7106_(ParticleTypes.f_123745_,
                                player.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * 2,
                                player.m_20186_() + 1 + (level.f_46441_.m_188500_() - 0.5),
                                player.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * 2,
                                (level.f_46441_.m_188500_() - 0.5) * 0.5, level.f_46441_.m_188500_() * 0.5, (level.f_46441_.m_188500_() - 0.5) * 0.5);
                        }
                    }
                }
            }
        }

        return InteractionResultHolder.m_19092_(itemStack, level.m_5776_());
    }

    /**
     * Stores an absolute end time rather than a countdown, so no per-tick update is needed. At
     * time 1000 with 100 ticks, the end is 1100. A later call replaces the stored end with its own
     * current time plus ticks.
     */
    private void setNoHealPeriod(Player player, int ticks) {
        long endTime = player.m_9236_().m_46467_() + ticks;
        noHealPlayers.put(player.m_20148_(), endTime);
    }

    /**
     * Expired entries are removed when read. With an end of 1100, time 1099 returns true, while
     * time 1100 returns false and deletes the entry. The time is read from the player's own level.
     */
    private boolean isNoHealPeriod(Player player) {
        UUID playerId = player.m_20148_();
        if (noHealPlayers.containsKey(playerId)) {
            long currentTime = player.m_9236_().m_46467_();
            long endTime = noHealPlayers.get(playerId);
            if (currentTime >= endTime) {
                noHealPlayers.remove(playerId);
                return false;
            }
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = event.getEntity();
            UUID playerId = player.m_20148_();
            serverToggleStates.putIfAbsent(playerId, true);
            playerSelectedEntities.remove(playerId);
            lastTargetCheckTime.remove(playerId);
        }
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = event.getEntity();
            playerSelectedEntities.remove(player.m_20148_());
            lastTargetCheckTime.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public void onLivingHeal(LivingHealEvent event) {
        if (event.getEntity() instanceof Player player) {
            if (isNoHealPeriod(player)) {
                event.setCanceled(true);

                if (player.m_9236_().m_5776_()) {
                    player.m_9236_().m_6263_(player, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11937_, SoundSource.PLAYERS, 0.5F, 1.5F);
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Player player = event.player;
        Level level = player.m_9236_();

        if (!level.m_5776_()) {
            return;
        }

        boolean isMainHandWithItem = player.m_21205_().m_41720_() == this;
        boolean isSneakingWithItem = player.m_6047_() && isMainHandWithItem;

        long currentTime = level.m_46467_();
        Long lastCheck = lastTargetCheckTime.get(player.m_20148_());
        if (lastCheck != null && currentTime - lastCheck < 5) {
            if (!isSneakingWithItem) {
                playerSelectedEntities.remove(player.m_20148_());
            }
            return;
        }
        lastTargetCheckTime.put(player.m_20148_(), currentTime);

        if (isSneakingWithItem) {
            Integer newTargetId = findTargetedEntity(level, player);

            Integer currentTargetId = playerSelectedEntities.get(player.m_20148_());
            // An unchanged id is left in place and a lost target clears the entry, so the map is
            // written only when the result actually differs.
            if (newTargetId != null && !newTargetId.equals(currentTargetId)) {
                playerSelectedEntities.put(player.m_20148_(), newTargetId);
            } else if (newTargetId == null && currentTargetId != null) {
                playerSelectedEntities.remove(player.m_20148_());
            }
        } else {
            playerSelectedEntities.remove(player.m_20148_());
        }
    }

    /**
     * Returns the entity id of the nearest owned summon near the view line, or null. The box runs
     * from the eyes to 15 blocks along the look vector and is grown by 3 on every side. Each
     * candidate must pass isPlayerOwnedSummon and isEntityInSight within 15 blocks. Distance is
     * measured to the same point isEntityInSight uses, and on a tie the first entity in list order
     * wins.
     */
    private Integer findTargetedEntity(Level level, Player player) {
        Vec3 lookVec = player.m_20252_(1.0F);
        Vec3 eyePos = player.m_20299_(1.0F);

        Vec3 endPos = eyePos.m_82520_(lookVec.f_82479_ * 15, lookVec.f_82480_ * 15, lookVec.f_82481_ * 15);

        net.minecraft.world.phys.AABB searchArea = new net.minecraft.world.phys.AABB(eyePos, endPos).m_82400_(3.0);

        List<LivingEntity> entities = level.m_6443_(LivingEntity.class, searchArea,
            entity -> isPlayerOwnedSummon(entity, player) && isEntityInSight(eyePos, lookVec, entity, 15));

        LivingEntity closestEntity = null;
        double closestDistance = Double.MAX_VALUE;

        for (LivingEntity entity : entities) {
            double distance = eyePos.m_82554_(entity.m_20191_().m_82399_());
            if (distance < closestDistance) {
                closestDistance = distance;
                closestEntity = entity;
            }
        }

        return closestEntity != null ? closestEntity.m_19879_() : null;
    }

    /**
     * Accepts an entity whose point lies within maxDistance of the eyes and whose direction, after
     * m_82541_(), has a dot product above 0.85 with lookVec. With both vectors of unit length,
     * that is a cone of about 32 degrees around the view line.
     */
    private boolean isEntityInSight(Vec3 eyePos, Vec3 lookVec, LivingEntity entity, double maxDistance) {
        Vec3 entityPos = entity.m_20191_().m_82399_();
        Vec3 toEntity = entityPos.m_82546_(eyePos);

        double distance = toEntity.m_82553_();
        if (distance > maxDistance) {
            return false;
        }

        toEntity = toEntity.m_82541_();
        double dot = lookVec.m_82526_(toEntity);

        return dot > 0.85;
    }

    /**
     * Only TamableAnimal summons of the five listed kinds whose m_269323_() equals the player
     * qualify. ShadowEntity is not in the list, so shadows are never selected, counted toward caps
     * or dismissed.
     */
    private boolean isPlayerOwnedSummon(LivingEntity entity, Player player) {
        if (entity instanceof TamableAnimal tamable) {
            return tamable.m_269323_() != null && tamable.m_269323_().equals(player) && 
                   (entity instanceof SporeEntity || entity instanceof GrassEntity || 
                    entity instanceof TreeEntity || entity instanceof FireEntity || 
                    entity instanceof GhostEntity);
        }
        return false;
    }

    /**
     * Returns null when nothing is selected. Entries exist only where onPlayerTick runs its
     * search, which is where level.m_5776_() is true.
     */
    public static Integer getPlayerSelectedEntityId(Player player) {
        return playerSelectedEntities.get(player.m_20148_());
    }

    /**
     * Walks down at most 10 blocks from the block holding startY. It returns the first Y whose
     * cell passes the first test and whose cell below passes the second. Reaching the level's
     * m_141937_() height returns one above it, and ten failures return floor(startY). Example:
     * from 70.4, cells 70 down to 61 are tested, and if none qualifies the result is 70.0.
     */
    private double findGroundPosition(Level level, double x, double startY, double z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, startY, z);

        for (int i = 0; i < 10; i++) {
            BlockState blockState = level.m_8055_(pos);
            BlockState blockStateBelow = level.m_8055_(pos.m_7495_());
            net.minecraft.world.level.material.FluidState fluidState = level.m_6425_(pos);
            net.minecraft.world.level.material.FluidState fluidStateBelow = level.m_6425_(pos.m_7495_());

            boolean isValidGround = (blockState.m_60795_() || !fluidState.m_76178_()) &&
                (blockStateBelow.m_280296_() || !blockStateBelow.m_60795_());

            if (isValidGround) {
                return pos.m_123342_();
            }

            pos.m_122184_(0, -1, 0);
            if (pos.m_123342_() <= level.m_141937_()) {
                return level.m_141937_() + 1;
            }
        }

        return Math.floor(startY);
    }

    /**
     * Each candidate point is scanned down up to 10 blocks with the same ground test as
     * findGroundPosition, and the first passing cell wins. X and z keep their fractional values,
     * while Y is a whole block height. Reaching the m_141937_() height abandons only that point,
     * and the next random point is tried. The fallback position gets no ground check.
     */
    private Vec3 findTreeSpawnPosition(Level level, Player player) {
        Random random = new Random();

        // 尝试多个位置，直到找到一个合适的
        for (int i = 0; i < 10; i++) {
            // 在玩家周围随机选择一个位置
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = 2 + random.nextDouble() * 3; // 2-5格距离
            double x = player.m_20185_() + Math.cos(angle) * distance;
            double z = player.m_20189_() + Math.sin(angle) * distance;
            double startY = player.m_20186_();

            // 查找地面
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, startY, z);

            for (int j = 0; j < 10; j++) {
                BlockState blockState = level.m_8055_(pos);
                BlockState blockStateBelow = level.m_8055_(pos.m_7495_());
                net.minecraft.world.level.material.FluidState fluidState = level.m_6425_(pos);
                net.minecraft.world.level.material.FluidState fluidStateBelow = level.m_6425_(pos.m_7495_());

                boolean isValidGround = (blockState.m_60795_() || !fluidState.m_76178_()) &&
                    (blockStateBelow.m_280296_() || !blockStateBelow.m_60795_());

                if (isValidGround) {
                    // 找到合适的位置！
                    return new Vec3(x, pos.m_123342_(), z);
                }

                pos.m_122184_(0, -1, 0);
                if (pos.m_123342_() <= level.m_141937_()) {
                    break;
                }
            }
        }

        // 如果找不到合适位置，就在玩家旁边两格处
        return new Vec3(player.m_20185_() + 2, player.m_20186_(), player.m_20189_());
    }

    /**
     * Each of the five counting methods builds the same box, 128 blocks wide and centred on the
     * player. It counts entities of one class whose m_269323_() is non-null and equals the player;
     * only the class differs between them.
     */
    private int getPlayerOwnedFiresCount(Level level, Player player) {
        net.minecraft.world.phys.AABB searchArea = new net.minecraft.world.phys.AABB(
            player.m_20185_() - 64, player.m_20186_() - 64, player.m_20189_() - 64,
            player.m_20185_() + 64, player.m_20186_() + 64, player.m_20189_() + 64);

        List<FireEntity> fires = level.m_6443_(FireEntity.class, searchArea,
            fire -> fire.m_269323_() != null && fire.m_269323_().equals(player));
        return fires.size();
    }

    private int getPlayerOwnedGhostsCount(Level level, Player player) {
        net.minecraft.world.phys.AABB searchArea = new net.minecraft.world.phys.AABB(
            player.m_20185_() - 64, player.m_20186_() - 64, player.m_20189_() - 64,
            player.m_20185_() + 64, player.m_20186_() + 64, player.m_20189_() + 64);

        List<GhostEntity> ghosts = level.m_6443_(GhostEntity.class, searchArea,
            ghost -> ghost.m_269323_() != null && ghost.m_269323_().equals(player));
        return ghosts.size();
    }

    private int getPlayerOwnedSporesCount(Level level, Player player) {
        net.minecraft.world.phys.AABB searchArea = new net.minecraft.world.phys.AABB(
            player.m_20185_() - 64, player.m_20186_() - 64, player.m_20189_() - 64,
            player.m_20185_() + 64, player.m_20186_() + 64, player.m_20189_() + 64);

        List<SporeEntity> spores = level.m_6443_(SporeEntity.class, searchArea,
            spore -> spore.m_269323_() != null && spore.m_269323_().equals(player));
        return spores.size();
    }

    private int getPlayerOwnedGrassesCount(Level level, Player player) {
        net.minecraft.world.phys.AABB searchArea = new net.minecraft.world.phys.AABB(
            player.m_20185_() - 64, player.m_20186_() - 64, player.m_20189_() - 64,
            player.m_20185_() + 64, player.m_20186_() + 64, player.m_20189_() + 64);

        List<GrassEntity> grasses = level.m_6443_(GrassEntity.class, searchArea,
            grass -> grass.m_269323_() != null && grass.m_269323_().equals(player));
        return grasses.size();
    }

    private int getPlayerOwnedTreesCount(Level level, Player player) {
        net.minecraft.world.phys.AABB searchArea = new net.minecraft.world.phys.AABB(
            player.m_20185_() - 64, player.m_20186_() - 64, player.m_20189_() - 64,
            player.m_20185_() + 64, player.m_20186_() + 64, player.m_20189_() + 64);

        List<TreeEntity> trees = level.m_6443_(TreeEntity.class, searchArea,
            tree -> tree.m_269323_() != null && tree.m_269323_().equals(player));
        return trees.size();
    }

    /**
     * Gathers owned summons of all five kinds within 128 blocks on each axis, twice the counting
     * range, then calls m_146870_() on each. All lists are built before any removal starts. The
     * returned total drives the reward and message in m_7203_.
     */
    private int removePlayerOwnedEntities(Level level, Player player) {
        net.minecraft.world.phys.AABB searchArea = new net.minecraft.world.phys.AABB(
            player.m_20185_() - 128, player.m_20186_() - 128, player.m_20189_() - 128,
            player.m_20185_() + 128, player.m_20186_() + 128, player.m_20189_() + 128);

        List<SporeEntity> spores = level.m_6443_(SporeEntity.class, searchArea,
            spore -> spore.m_269323_() != null && spore.m_269323_().equals(player));
        List<GrassEntity> grasses = level.m_6443_(GrassEntity.class, searchArea,
            grass -> grass.m_269323_() != null && grass.m_269323_().equals(player));
        List<TreeEntity> trees = level.m_6443_(TreeEntity.class, searchArea,
            tree -> tree.m_269323_() != null && tree.m_269323_().equals(player));
        List<FireEntity> fires = level.m_6443_(FireEntity.class, searchArea,
            fire -> fire.m_269323_() != null && fire.m_269323_().equals(player));
        List<GhostEntity> ghosts = level.m_6443_(GhostEntity.class, searchArea,
            ghost -> ghost.m_269323_() != null && ghost.m_269323_().equals(player));

        for (SporeEntity spore : spores) {
            spore.m_146870_();
        }
        for (GrassEntity grass : grasses) {
            grass.m_146870_();
        }
        for (TreeEntity tree : trees) {
            tree.m_146870_();
        }
        for (FireEntity fire : fires) {
            fire.m_146870_();
        }
        for (GhostEntity ghost : ghosts) {
            ghost.m_146870_();
        }

        return spores.size() + grasses.size() + trees.size() + fires.size() + ghosts.size();
    }

    /**
     * Either hand counts, and the test is by item type. Any stack of this item therefore enables
     * the protections and bonus in onLivingHurt and onPotionApplicable, whatever its toggle state.
     */
    private boolean isPlayerHoldingItem(Player player) {
        ItemStack mainHandItem = player.m_21205_();
        ItemStack offHandItem = player.m_21206_();
        return mainHandItem.m_41720_() == this || offHandItem.m_41720_() == this;
    }

    /**
     * With no entry, there is no cooldown. A sound stamped at time 500 blocks further ones until
     * 530.
     */
    private boolean isPotionImmuneSoundOnCooldown(Player player) {
        UUID playerId = player.m_20148_();
        if (lastPotionImmuneSoundTime.containsKey(playerId)) {
            long lastTime = lastPotionImmuneSoundTime.get(playerId);
            long currentTime = player.m_9236_().m_46467_();
            return currentTime - lastTime < 30;
        }
        return false;
    }

    private void setPotionImmuneSoundCooldown(Player player) {
        lastPotionImmuneSoundTime.put(player.m_20148_(), player.m_9236_().m_46467_());
    }

    /**
     * Three stages run in order. First, a player holding the item ignores damage that
     * isMagicDamage accepts: the event is cancelled, its amount zeroed, and the method returns, so
     * the later stages never see it. Second, if the source's m_7639_() is a player holding the
     * item, the amount is multiplied by 1.3 and m_20254_(1) is called on the victim. Third, a
     * victim holding the item has a 50% chance to pass the hit to a random owned summon within 32
     * blocks.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (isPlayerHoldingItem(player)) {
                if (isMagicDamage(event.getSource())) {
                    event.setCanceled(true);
                    event.setAmount(0);

                    if (player.m_9236_().m_5776_()) {
                        for (int i = 0; i < 8; i++) {
                            player.m_9236_().m_7106_(ParticleTypes.f_123809_,
                                player.m_20185_() + (player.m_9236_().f_46441_.m_188500_() - 0.5) * 2,
                                player.m_20186_() + 1 + player.m_9236_().f_46441_.m_188500_(),
                                player.m_20189_() + (player.m_9236_().f_46441_.m_188500_() - 0.5) * 2,
                                0, 0.1, 0);
                        }
                    }
                    return;
                }
            }
        }

        // This stage runs before the redirect, so a hit from one holder on another is multiplied
        // first: 10 damage becomes 13, and 13 is what a chosen summon receives.
        if (event.getSource().m_7639_() instanceof Player) {
            Player player = (Player) event.getSource().m_7639_();
            if (isPlayerHoldingItem(player)) {
                event.setAmount(event.getAmount() * 1.3f);
                event.getEntity().m_20254_(1);
            }
        }

        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (isPlayerHoldingItem(player)) {
                // The summon is picked uniformly from the combined list, so a kind with more
                // members is more likely to be hit. It receives the original source and the
                // current amount through m_6469_(), and the player's event is cancelled. With no
                // summons in range, the player takes the damage normally.
                if (new Random().nextFloat() < 0.5f) {
                    net.minecraft.world.phys.AABB searchArea = new net.minecraft.world.phys.AABB(
                        player.m_20185_() - 32, player.m_20186_() - 32, player.m_20189_() - 32,
                        player.m_20185_() + 32, player.m_20186_() + 32, player.m_20189_() + 32);

                    List<SporeEntity> spores = player.m_9236_().m_6443_(SporeEntity.class, searchArea,
                        spore -> spore.m_269323_() != null && spore.m_269323_().equals(player));
                    List<GrassEntity> grasses = player.m_9236_().m_6443_(GrassEntity.class, searchArea,
                        grass -> grass.m_269323_() != null && grass.m_269323_().equals(player));
                    List<TreeEntity> trees = player.m_9236_().m_6443_(TreeEntity.class, searchArea,
                        tree -> tree.m_269323_() != null && tree.m_269323_().equals(player));
                    List<FireEntity> fires = player.m_9236_().m_6443_(FireEntity.class, searchArea,
                        fire -> fire.m_269323_() != null && fire.m_269323_().equals(player));
                    List<GhostEntity> ghosts = player.m_9236_().m_6443_(GhostEntity.class, searchArea,
                        ghost -> ghost.m_269323_() != null && ghost.m_269323_().equals(player));

                    List<LivingEntity> allEntities = new java.util.ArrayList<>();
                    allEntities.addAll(spores);
                    allEntities.addAll(grasses);
                    allEntities.addAll(trees);
                    allEntities.addAll(fires);
                    allEntities.addAll(ghosts);

                    if (!allEntities.isEmpty()) {
                        LivingEntity selectedEntity = allEntities.get(new Random().nextInt(allEntities.size()));
                        selectedEntity.m_6469_(event.getSource(), event.getAmount());
                        event.setCanceled(true);

                        if (player.m_9236_().m_5776_()) {
                            for (int i = 0; i < 5; i++) {
                                player.m_9236_().m_7106_(ParticleTypes.f_123809_,
                                    player.m_20185_() + (player.m_9236_().f_46441_.m_188500_() - 0.5) * 2,
                                    player.m_20186_() + 1 + player.m_9236_().f_46441_.m_188500_(),
                                    player.m_20189_() + (player.m_9236_().f_46441_.m_188500_() - 0.5) * 2,
                                    0, 0.1, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches the m_19385_() string against four fixed ids; any source with another id is not
     * treated as magic.
     */
    private boolean isMagicDamage(DamageSource source) {
        String msgId = source.m_19385_();
        return msgId.equals("magic") || msgId.equals("indirectMagic") || 
               msgId.equals("wither") || msgId.equals("dragonBreath");
    }

    @SubscribeEvent
    public void onPotionApplicable(MobEffectEvent.Applicable event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (isPlayerHoldingItem(player)) {
                MobEffectInstance effect = event.getEffectInstance();
                if (effect != null && !effect.m_19544_().m_19486_()) {
                    if (effect.m_19564_() >= 1 && effect.m_19564_() <= 3) {
                        event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);

                        if (!isPotionImmuneSoundOnCooldown(player)) {
                            if (!player.m_9236_().m_5776_()) {
                                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                                    SoundEvents.f_11887_, SoundSource.PLAYERS, 0.6F, 1.5F);
                            }
                            setPotionImmuneSoundCooldown(player);
                        }

                        if (player.m_9236_().m_5776_()) {
                            for (int i = 0; i < 5; i++) {
                                player.m_9236_().m_7106_(ParticleTypes.f_123771_,
                                    player.m_20185_() + (player.m_9236_().f_46441_.m_188500_() - 0.5) * 2,
                                    player.m_20186_() + 1 + player.m_9236_().f_46441_.m_188500_(),
                                    player.m_20189_() + (player.m_9236_().f_46441_.m_188500_() - 0.5) * 2,
                                    0, 0.05, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the local player's toggle status, read through isFunctionEnabled, and a toggle hint.
     * Holding either Shift key swaps the hold_shift line for four description lines. Nothing is
     * added when there is no local player.
     */
    @Override
    @OnlyIn(Dist.CLIENT)
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;

        if (player != null) {
            boolean isEnabled = isFunctionEnabled(player);
            String statusKey = isEnabled ? "item.lwwwwmod.chimeric_contract.status.enabled" : 
                                          "item.lwwwwmod.chimeric_contract.status.disabled";
            tooltip.add(net.minecraft.network.chat.Component.m_237115_(statusKey));

            tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.lwwwwmod.chimeric_contract.toggle_hint"));

            boolean isShiftDown = InputConstants.m_84830_(minecraft.m_91268_().m_85439_(), GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.m_84830_(minecraft.m_91268_().m_85439_(), GLFW.GLFW_KEY_RIGHT_SHIFT);

            if (isShiftDown) {
                tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.lwwwwmod.chimeric_contract.desc.line1"));
                tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.lwwwwmod.chimeric_contract.desc.line2"));
                tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.lwwwwmod.chimeric_contract.desc.line3"));
                tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.lwwwwmod.chimeric_contract.desc.line4"));
            } else {
                tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.lwwwwmod.chimeric_contract.hold_shift"));
            }
        }
    }
}
