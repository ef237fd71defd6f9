/*
 * Declares the mod's entity types in a single DeferredRegister under the "lwwwwmod" namespace, and
 * gives each living type its default attribute set. Each static RegistryObject field queues a name
 * and a Supplier when the class initialises. That Supplier, which runs an EntityType.Builder chain
 * around an entity constructor and a MobCategory, only runs once Forge fires the entity registry
 * event. register() attaches the shared ENTITIES register to the mod event bus and must run before
 * that event, or no entry is ever created. Later, registerAttributes reads the filled
 * RegistryObjects with get() and pairs each one with an attribute set from its entity class.
 */
package com.norlatix.lwwwwmod;

import com.norlatix.lwwwwmod.entity.BlockingEntity;
import com.norlatix.lwwwwmod.entity.BloodMoonWormEntity;
import com.norlatix.lwwwwmod.entity.BloodMoonWormPartEntity;
import com.norlatix.lwwwwmod.entity.CannonEntity;
import com.norlatix.lwwwwmod.entity.CustomEntity;
import com.norlatix.lwwwwmod.entity.CustomEntityClone;
import com.norlatix.lwwwwmod.entity.CustomEntitySecondForm;
import com.norlatix.lwwwwmod.entity.CustomEntitySecondFormClone;
import com.norlatix.lwwwwmod.entity.DistortedMemoryFragmentEntity;
import com.norlatix.lwwwwmod.entity.DistortedMemorySpineEntity;
import com.norlatix.lwwwwmod.entity.DreamEaterEntity;
import com.norlatix.lwwwwmod.entity.FireEntity;
import com.norlatix.lwwwwmod.entity.FlyFruitEntity;
import com.norlatix.lwwwwmod.entity.GhostEntity;
import com.norlatix.lwwwwmod.entity.GrassEntity;
import com.norlatix.lwwwwmod.entity.HunterKamishiroOrigaEntity;
import com.norlatix.lwwwwmod.entity.HunterKamiyoOrimiEntity;
import com.norlatix.lwwwwmod.entity.HunterOrigaDerivantEntity;
import com.norlatix.lwwwwmod.entity.MemoryButterflyEntity;
import com.norlatix.lwwwwmod.entity.MemoryCardEntity;
import com.norlatix.lwwwwmod.entity.MurderGodEntity;
import com.norlatix.lwwwwmod.entity.MurderUavEntity;
import com.norlatix.lwwwwmod.entity.NeonBugEntity;
import com.norlatix.lwwwwmod.entity.NeonCheckEntity;
import com.norlatix.lwwwwmod.entity.NeonCradleEntity;
import com.norlatix.lwwwwmod.entity.NeonFireIceEntity;
import com.norlatix.lwwwwmod.entity.NeonGeneAssemblyEntity;
import com.norlatix.lwwwwmod.entity.NeonGhostEntity;
import com.norlatix.lwwwwmod.entity.NeonHeadEntity;
import com.norlatix.lwwwwmod.entity.NeonHelpEntity;
import com.norlatix.lwwwwmod.entity.NeonInfectedBabyZombieEntity;
import com.norlatix.lwwwwmod.entity.NeonInfectedCreeperEntity;
import com.norlatix.lwwwwmod.entity.NeonInfectedSkeletonEntity;
import com.norlatix.lwwwwmod.entity.NeonInfectedSlimeLargeEntity;
import com.norlatix.lwwwwmod.entity.NeonInfectedSlimeMediumEntity;
import com.norlatix.lwwwwmod.entity.NeonInfectedSlimeSmallEntity;
import com.norlatix.lwwwwmod.entity.NeonInfectedZombieEntity;
import com.norlatix.lwwwwmod.entity.NeonJudgmentTowerEntity;
import com.norlatix.lwwwwmod.entity.NeonLanternEntity;
import com.norlatix.lwwwwmod.entity.NeonLetterEntity;
import com.norlatix.lwwwwmod.entity.NeonLightEntity;
import com.norlatix.lwwwwmod.entity.NeonLoveHateEntity;
import com.norlatix.lwwwwmod.entity.NeonMemoryAggregationEntity;
import com.norlatix.lwwwwmod.entity.NeonMnemesisMachineryEntity;
import com.norlatix.lwwwwmod.entity.NeonPainterEntity;
import com.norlatix.lwwwwmod.entity.NeonPuppetEntity;
import com.norlatix.lwwwwmod.entity.NeonRevengeEntity;
import com.norlatix.lwwwwmod.entity.NeonSerpentEntity;
import com.norlatix.lwwwwmod.entity.NeonSlipEntity;
import com.norlatix.lwwwwmod.entity.NeonStopEntity;
import com.norlatix.lwwwwmod.entity.QueenEntity;
import com.norlatix.lwwwwmod.entity.QueenPhase2Entity;
import com.norlatix.lwwwwmod.entity.QueenShadowEntity;
import com.norlatix.lwwwwmod.entity.ShadowEntity;
import com.norlatix.lwwwwmod.entity.SlimeEntity;
import com.norlatix.lwwwwmod.entity.SporeEntity;
import com.norlatix.lwwwwmod.entity.SymbiontEntity;
import com.norlatix.lwwwwmod.entity.ThunderRexEntity;
import com.norlatix.lwwwwmod.entity.TreasureHuntSuitcaseEntity;
import com.norlatix.lwwwwmod.entity.TreeEntity;
import com.norlatix.lwwwwmod.entity.TwistAroundEntity;
import com.norlatix.lwwwwmod.entity.TwistAroundHandEntity;
import com.norlatix.lwwwwmod.entity.WayfarerEntity;
import com.norlatix.lwwwwmod.entity.WindTurtleEntity;
import com.norlatix.lwwwwmod.entity.WindWarmCurrentEntity;
import com.norlatix.lwwwwmod.entity.block.BlockComposedEntity;
import com.norlatix.lwwwwmod.entity.block.BlockComposedMultiEntity;
import com.norlatix.lwwwwmod.entity.block.BlockProjectileEntity;
import com.norlatix.lwwwwmod.entity.projectile.BloodBubbleEntity;
import com.norlatix.lwwwwmod.entity.projectile.CannonBallEntity;
import com.norlatix.lwwwwmod.entity.projectile.CountercurrentFlameEntity;
import com.norlatix.lwwwwmod.entity.projectile.DarkProjectileEntity;
import com.norlatix.lwwwwmod.entity.projectile.ElementalMissileEntity;
import com.norlatix.lwwwwmod.entity.projectile.LightEnergyRayEntity;
import com.norlatix.lwwwwmod.entity.projectile.NightmareEdgeFlyingFragmentEntity;
import com.norlatix.lwwwwmod.entity.projectile.PoisonousMissileEntity;
import com.norlatix.lwwwwmod.entity.projectile.RadiantMissileEntity;
import com.norlatix.lwwwwmod.entity.projectile.ResinEntity;
import com.norlatix.lwwwwmod.entity.projectile.SpearFlyEntity;
import com.norlatix.lwwwwmod.entity.projectile.TwistHandProjectileEntity;
import com.norlatix.lwwwwmod.entity.projectile.VirusParticleEntity;
import com.norlatix.lwwwwmod.entity.projectile.WindSpiritArrowEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Subscribing on the MOD bus is what lets Forge call the static registerAttributes handler,
 * because EntityAttributeCreationEvent is posted on the mod event bus and a Forge-bus subscription
 * would never see it. The modid here and the namespace passed to ENTITIES are both "lwwwwmod";
 * keep them equal so the handler and the registry entries belong to one mod. Registry names in
 * this class use lowercase letters, digits and underscores, as resource location paths require.
 * "41cs" is valid because a path may begin with a digit.
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public class EntityRegister {
    // 创建实体注册器
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "lwwwwmod");
    //烈神
    public static final RegistryObject<EntityType<CustomEntity>> CUSTOM_ENTITY = ENTITIES.register(
            "41cs",
            () -> EntityType.Builder.m_20704_(CustomEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 2.0F) // 设置实体碰撞箱大小
                    .m_20702_(8) // 客户端追踪范围
                    .m_20712_("41cs") // id名
    );
    //烈神二阶段
    public static final RegistryObject<EntityType<CustomEntitySecondForm>> CUSTOM_ENTITY_SECOND_FORM =
            ENTITIES.register("41cs_tx2",
                    () -> EntityType.Builder.m_20704_(CustomEntitySecondForm::new, MobCategory.MONSTER)
                            .m_20699_(1.0F, 1.5F)
                            .m_20702_(10)
                            .m_20712_("41cs_tx2")
            );
    //烈神克隆战士
    public static final RegistryObject<EntityType<CustomEntityClone>> CUSTOM_ENTITY_CLONE =
            ENTITIES.register("41cs_clone",
                    () -> EntityType.Builder.m_20704_(CustomEntityClone::new, MobCategory.MISC)
                            .m_20699_(0.6F, 1.95F)  // 标准人类尺寸
                            .m_20702_(10)
                            .m_20712_("41cs_clone")
            );
    //烈神二阶段克隆战士
    public static final RegistryObject<EntityType<CustomEntitySecondFormClone>> CUSTOM_ENTITY_SECOND_FORM_CLONE =
            ENTITIES.register("41cs_tx2_clone",
                    () -> EntityType.Builder.m_20704_(CustomEntitySecondFormClone::new, MobCategory.MISC)
                            .m_20699_(1.5F, 1.95F)
                            .m_20702_(10)
                            .m_20712_("41cs_tx2_clone")
            );

    //烈神弹幕实体
    public static final RegistryObject<EntityType<DarkProjectileEntity>> DARK_PROJECTILE =
            ENTITIES.register("dark_projectile",
                    () -> EntityType.Builder.<DarkProjectileEntity>m_20704_(DarkProjectileEntity::new, MobCategory.MISC)
                            .m_20699_(0.5F, 0.5F)
                            .m_20702_(4)  // 客户端追踪范围
                            .m_20717_(10)      //服务器每10tick更新一次位置数据
                            .m_20712_("dark_projectile")
            );

    //梦魇边缘飞舞碎片
    public static final RegistryObject<EntityType<NightmareEdgeFlyingFragmentEntity>> NIGHTMARE_EDGE_FLYING_FRAGMENTS =
            ENTITIES.register("nightmare_edge_flying_fragments",
                    () -> EntityType.Builder.<NightmareEdgeFlyingFragmentEntity>m_20704_(NightmareEdgeFlyingFragmentEntity::new, MobCategory.MISC)
                            .m_20699_(0.4F, 0.4F)
                            .m_20702_(8)  // 客户端追踪范围
                            .m_20717_(5)      //服务器每x tick更新一次位置数据
                            .m_20712_("nightmare_edge_flying_fragments")
            );

    /**
     * Registered as "lwwwwmod:queen", and the same string is passed to m_20712_. Every entry in
     * this class keeps those two strings equal, so do the same when adding one. The registry name
     * is the id stored with saved entities, so after a rename, entities saved under the old id no
     * longer match any registered type. Its m_20699_ pair (1.5F, 1.95F) is shared with
     * QUEEN_PHASE_2_ENTITY and CUSTOM_ENTITY_SECOND_FORM_CLONE.
     */
    public static final RegistryObject<EntityType<QueenEntity>> QUEEN_ENTITY = ENTITIES.register(
            "queen",
            () -> EntityType.Builder.m_20704_(QueenEntity::new, MobCategory.MISC)
                    .m_20699_(1.5F, 1.95F)
                    .m_20702_(8)
                    .m_20712_("queen")
    );

    /**
     * Uses the same chain as QUEEN_ENTITY except for the class and the name. Because it is a
     * separate EntityType, it needs its own put in registerAttributes, and it has one. No explicit
     * type argument is given to m_20704_; the builder's type is inferred from
     * QueenPhase2Entity::new.
     */
    public static final RegistryObject<EntityType<QueenPhase2Entity>> QUEEN_PHASE_2_ENTITY = ENTITIES.register(
            "queen_phase_2",
            () -> EntityType.Builder.m_20704_(QueenPhase2Entity::new, MobCategory.MISC)
                    .m_20699_(1.5F, 1.95F)
                    .m_20702_(8)
                    .m_20712_("queen_phase_2")
    );

    /**
     * Passes the pair (0.6F, 1.8F), with 10 for m_20702_ where both queen types pass 8.
     * MobCategory groups types for natural spawn caps and despawning. It does not decide whether a
     * type needs attributes, which is why this MISC type still has a put in registerAttributes.
     */
    public static final RegistryObject<EntityType<QueenShadowEntity>> QUEEN_SHADOW = ENTITIES.register(
            "queen_shadow",
            () -> EntityType.Builder.m_20704_(QueenShadowEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20712_("queen_shadow")
    );

    // ===== Rose 实体注册 =====
    public static final RegistryObject<EntityType<SporeEntity>> SPORE_ENTITY = ENTITIES.register(
            "spore",
            () -> EntityType.Builder.m_20704_(SporeEntity::new, MobCategory.MISC)
                    .m_20699_(0.8F, 0.8F)
                    .m_20702_(8)
                    .m_20712_("spore")
    );

    /**
     * CREATURE category, unlike SPORE_ENTITY just above, which has the same (0.8F, 0.8F) pair but
     * is MISC and passes 8 for m_20702_.
     */
    public static final RegistryObject<EntityType<GrassEntity>> GRASS_ENTITY = ENTITIES.register(
            "grass",
            () -> EntityType.Builder.m_20704_(GrassEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.8F, 0.8F)
                    .m_20702_(10)
                    .m_20712_("grass")
    );

    /**
     * CREATURE type. Like every entry, its supplier runs only when the registry event fires, not
     * when this class loads. After that, ShadowEntity instances come from the built EntityType's
     * factory.
     */
    public static final RegistryObject<EntityType<ShadowEntity>> SHADOW_ENTITY = ENTITIES.register(
            "shadow",
            () -> EntityType.Builder.m_20704_(ShadowEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.0F, 1.3F)
                    .m_20702_(10)
                    .m_20712_("shadow")
    );

    /**
     * The pair (1.0F, 5.0F) gives a second-to-first ratio of 5.0 / 1.0 = 5. That is the highest of
     * any CREATURE entry; NEON_CRADLE's (2.0F, 7.5F) gives 3.75.
     */
    public static final RegistryObject<EntityType<TreeEntity>> TREE_ENTITY = ENTITIES.register(
            "tree",
            () -> EntityType.Builder.m_20704_(TreeEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.0F, 5.0F)
                    .m_20702_(10)
                    .m_20712_("tree")
    );

    /**
     * The explicit <ResinEntity> witness on m_20704_ and the chain (0.5F, 0.5F), 4, 10 match
     * DARK_PROJECTILE. There is no put for it in registerAttributes; only types listed there get
     * default attributes from this class.
     */
    public static final RegistryObject<EntityType<ResinEntity>> RESIN_ENTITY = ENTITIES.register(
            "resin",
            () -> EntityType.Builder.<ResinEntity>m_20704_(ResinEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(4)
                    .m_20717_(10)
                    .m_20712_("resin")
    );

    /**
     * CREATURE with (0.8F, 1.5F). NEON_CHECK_ENTITY and NEON_LIGHT_ENTITY use the same pair under
     * MONSTER, and NEON_SLIP_ENTITY uses it under CREATURE.
     */
    public static final RegistryObject<EntityType<FireEntity>> FIRE_ENTITY = ENTITIES.register(
            "fire",
            () -> EntityType.Builder.m_20704_(FireEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.8F, 1.5F)
                    .m_20702_(10)
                    .m_20712_("fire")
    );

    /**
     * CREATURE with (0.8F, 2.6F). It is distinct from NEON_GHOST_ENTITY, a separate MONSTER type
     * with its own registry name "neon_ghost" and its own attribute put.
     */
    public static final RegistryObject<EntityType<GhostEntity>> GHOST_ENTITY = ENTITIES.register(
            "ghost",
            () -> EntityType.Builder.m_20704_(GhostEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.8F, 2.6F)
                    .m_20702_(10)
                    .m_20712_("ghost")
    );

    /**
     * Same chain as GRASS_ENTITY apart from the entity class and the name: CREATURE, (0.8F, 0.8F)
     * and 10.
     */
    public static final RegistryObject<EntityType<FlyFruitEntity>> FLY_FRUIT_ENTITY = ENTITIES.register(
            "fly_fruit",
            () -> EntityType.Builder.m_20704_(FlyFruitEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.8F, 0.8F)
                    .m_20702_(10)
                    .m_20712_("fly_fruit")
    );

    /**
     * The only entry passing 2 to m_20717_; the others pass 1, 5, 10 or 20. Its second value,
     * 0.1F, is the smallest in the class. The name "slime" lives in the "lwwwwmod" namespace, so
     * it does not clash with the vanilla "minecraft:slime" id. SlimeEntity is the mod's own class
     * from its entity package. Though MISC, it has an attribute put.
     */
    public static final RegistryObject<EntityType<SlimeEntity>> SLIME_ENTITY = ENTITIES.register(
            "slime",
            () -> EntityType.Builder.m_20704_(SlimeEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 0.1F)   // 初始尺寸, 实体宽
                    .m_20702_(8)  // 客户端追踪范围
                    .m_20717_(2)  // 更新间隔（tick）
                    .m_20712_("slime")
    );

    /**
     * MONSTER with (1.9F, 3.9F) and 8 for m_20702_. Like every MONSTER entry in this class, it
     * receives attributes in registerAttributes.
     */
    public static final RegistryObject<EntityType<WayfarerEntity>> WAYFARER_ENTITY = ENTITIES.register(
            "wayfarer",
            () -> EntityType.Builder.m_20704_(WayfarerEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.9F, 3.9F)  // 初始尺寸, 实体宽
                    .m_20702_(8)  // 客户端追踪范围
                    .m_20712_("wayfarer")
    );

    // 模式回响注册
    public static final RegistryObject<EntityType<NeonCradleEntity>> NEON_CRADLE =
            ENTITIES.register("neon_cradle",
                    () -> EntityType.Builder.m_20704_(NeonCradleEntity::new, MobCategory.CREATURE)
                            .m_20699_(2.0F, 7.5F)
                            .m_20702_(16)
                            .m_20712_("neon_cradle")
            );

    /**
     * CREATURE with (0.8F, 1.0F) and 10. The "neon_" prefix is only part of the name; it is a
     * plain entry in the shared ENTITIES register like the rest.
     */
    public static final RegistryObject<EntityType<NeonLetterEntity>> NEON_LETTER_ENTITY = ENTITIES.register(
            "neon_letter",
            () -> EntityType.Builder.m_20704_(NeonLetterEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.8F, 1.0F)  // 初始尺寸, 实体宽
                    .m_20702_(10)  // 客户端追踪范围
                    .m_20712_("neon_letter")
    );

    /**
     * MONSTER with (0.6F, 0.95F). The first value equals CUSTOM_ENTITY_CLONE's 0.6F, and the
     * second is that entry's 1.95F minus exactly 1.0F.
     */
    public static final RegistryObject<EntityType<NeonStopEntity>> NEON_STOP_ENTITY = ENTITIES.register(
            "neon_stop",
            () -> EntityType.Builder.m_20704_(NeonStopEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 0.95F)  // 初始尺寸, 实体宽
                    .m_20702_(10)  // 客户端追踪范围
                    .m_20712_("neon_stop")
    );

    /**
     * CREATURE with (0.8F, 0.8F) and 10, the same chain shape as GRASS_ENTITY and
     * FLY_FRUIT_ENTITY.
     */
    public static final RegistryObject<EntityType<NeonHelpEntity>> NEON_HELP_ENTITY = ENTITIES.register(
            "neon_help",
            () -> EntityType.Builder.m_20704_(NeonHelpEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.8F, 0.8F)  // 初始尺寸, 实体宽
                    .m_20702_(10)  // 客户端追踪范围
                    .m_20712_("neon_help")
    );

    /**
     * MONSTER with (0.8F, 2.0F), using the three-call shape (m_20699_, m_20702_, m_20712_) that
     * most living entries follow.
     */
    public static final RegistryObject<EntityType<NeonRevengeEntity>> NEON_REVENGE_ENTITY = ENTITIES.register(
            "neon_revenge",
            () -> EntityType.Builder.m_20704_(NeonRevengeEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 2.0F)
                    .m_20702_(10)
                    .m_20712_("neon_revenge")
    );

    /**
     * Same (0.8F, 1.5F) pair and m_20702_ value 10 as FIRE_ENTITY, but in MONSTER. If it spawns
     * naturally, it counts toward the monster category instead of the creature one.
     */
    public static final RegistryObject<EntityType<NeonCheckEntity>> NEON_CHECK_ENTITY = ENTITIES.register(
            "neon_check",
            () -> EntityType.Builder.m_20704_(NeonCheckEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 1.5F)  // 初始尺寸, 实体宽
                    .m_20702_(10)  // 客户端追踪范围
                    .m_20712_("neon_check")
    );

    /**
     * A MISC type with an explicit <BlockingEntity> witness and m_20717_(20) that still receives
     * attributes in registerAttributes. BlockingEntity.createAttributes must therefore exist, as
     * it must for the living types. Its registry name "blocking_entity" is the only name in this
     * class that ends in "_entity".
     */
    public static final RegistryObject<EntityType<BlockingEntity>> BLOCKING_ENTITY = ENTITIES.register(
            "blocking_entity",
            () -> EntityType.Builder.<BlockingEntity>m_20704_(BlockingEntity::new, MobCategory.MISC)
                    .m_20699_(1.5F, 4.5F)
                    .m_20702_(4)  // 客户端追踪范围
                    .m_20717_(20)      //服务器每x tick更新一次位置数据
                    .m_20712_("blocking_entity")
    );

    /**
     * MONSTER with (0.8F, 1.5F), passing 16 for m_20702_ where NEON_CHECK_ENTITY passes 10.
     */
    public static final RegistryObject<EntityType<NeonLightEntity>> NEON_LIGHT_ENTITY = ENTITIES.register(
            "neon_light",
            () -> EntityType.Builder.m_20704_(NeonLightEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 1.5F)  // 初始尺寸, 实体宽
                    .m_20702_(16)  // 客户端追踪范围
                    .m_20712_("neon_light")
    );

    /**
     * MONSTER with (2.0F, 5.8F); its first value 2.0F matches NEON_CRADLE's (2.0F, 7.5F).
     */
    public static final RegistryObject<EntityType<NeonPuppetEntity>> NEON_PUPPET_ENTITY = ENTITIES.register(
            "neon_puppet",
            () -> EntityType.Builder.m_20704_(NeonPuppetEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.0F, 5.8F)  // 初始尺寸, 实体宽
                    .m_20702_(10)  // 客户端追踪范围
                    .m_20712_("neon_puppet")
    );

    /**
     * The only chain that calls m_20719_, with no argument. Its m_20702_ argument 20 * 8 evaluates
     * to 160 when the supplier runs, the same value MURDER_GOD passes as a literal. Its (12.0F,
     * 32.0F) pair is the largest in the class on both values.
     */
    public static final RegistryObject<EntityType<NeonSerpentEntity>> NEON_SERPENT_ENTITY = ENTITIES.register(
            "neon_serpent",
            () -> EntityType.Builder.m_20704_(NeonSerpentEntity::new, MobCategory.MONSTER)
                    .m_20699_(12.0F, 32.0F)
                    .m_20702_(20 * 8)
                    .m_20719_()
                    .m_20712_("neon_serpent")
    );

    /**
     * (0.3F, 0.3F) is the smallest pair among types with an attribute put. Only SPEAR_FLY_ENTITY
     * and LIGHT_ENERGY_RAY go lower, at 0.2F, and neither of them has attributes.
     */
    public static final RegistryObject<EntityType<MemoryButterflyEntity>> MEMORY_BUTTERFLY =
            ENTITIES.register("memory_butterfly",
                    () -> EntityType.Builder.m_20704_(MemoryButterflyEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.3F, 0.3F)
                            .m_20702_(10)
                            .m_20712_("memory_butterfly")
            );

    /**
     * MONSTER with (1.0F, 1.9F) and 16 for m_20702_, registered apart from GHOST_ENTITY.
     */
    public static final RegistryObject<EntityType<NeonGhostEntity>> NEON_GHOST_ENTITY = ENTITIES.register(
            "neon_ghost",
            () -> EntityType.Builder.m_20704_(NeonGhostEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 1.9F)  // 初始尺寸, 实体宽
                    .m_20702_(16)  // 客户端追踪范围
                    .m_20712_("neon_ghost")
    );

    /**
     * CREATURE with (0.9F, 1.2F). The field name drops the _ENTITY suffix most neighbours carry,
     * so look for NEON_FIRE_ICE when matching it in registerAttributes.
     */
    public static final RegistryObject<EntityType<NeonFireIceEntity>> NEON_FIRE_ICE = ENTITIES.register(
            "neon_fire_ice",
            () -> EntityType.Builder.m_20704_(NeonFireIceEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.9F, 1.2F)  // 初始尺寸, 实体宽
                    .m_20702_(10)  // 客户端追踪范围
                    .m_20712_("neon_fire_ice")
    );

    /**
     * MONSTER with (1.0F, 0.5F); WIND_TURTLE passes the same pair under CREATURE.
     */
    public static final RegistryObject<EntityType<NeonBugEntity>> NEON_BUG_ENTITY = ENTITIES.register(
            "neon_bug",
            () -> EntityType.Builder.m_20704_(NeonBugEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 0.5F) // 初始尺寸（可根据数据同步动态变化）
                    .m_20702_(10) // 客户端追踪范围
                    .m_20712_("neon_bug")
    );

    /**
     * CREATURE with (1.0F, 2.0F), the same pair that CUSTOM_ENTITY passes under MONSTER.
     */
    public static final RegistryObject<EntityType<NeonPainterEntity>> NEON_PAINTER_ENTITY = ENTITIES.register(
            "neon_painter",
            () -> EntityType.Builder.m_20704_(NeonPainterEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.0F, 2.0F)  // 初始尺寸 (男性)
                    .m_20702_(10)        // 客户端追踪范围
                    .m_20712_("neon_painter")
    );

    /**
     * Witness <CannonBallEntity>, MISC, (0.8F, 0.8F), 8 and 10, with no attribute put. It is a
     * different type from CANNON_ENTITY below, which does receive attributes.
     */
    public static final RegistryObject<EntityType<CannonBallEntity>> CANNON_BALL_ENTITY = ENTITIES.register(
            "cannon_ball",
            () -> EntityType.Builder.<CannonBallEntity>m_20704_(CannonBallEntity::new, MobCategory.MISC)
                    .m_20699_(0.8F, 0.8F)
                    .m_20702_(8)
                    .m_20717_(10)
                    .m_20712_("cannon_ball")
    );

    /**
     * The shortest chain in the class, with only m_20699_ and m_20712_, so every other builder
     * setting keeps the builder's own default. Its (0.2F, 0.2F) ties LIGHT_ENERGY_RAY for the
     * smallest pair.
     */
    public static final RegistryObject<EntityType<SpearFlyEntity>> SPEAR_FLY_ENTITY = ENTITIES.register(
            "spear_fly",
            () -> EntityType.Builder.<SpearFlyEntity>m_20704_(SpearFlyEntity::new, MobCategory.MISC)
                    .m_20699_(0.2F, 0.2F)
                    .m_20712_("spear_fly")
    );

    /**
     * MISC with (1.5F, 1.5F) and 8, and it has an attribute put in registerAttributes. DREAM_EATER
     * passes the same pair as a MONSTER.
     */
    public static final RegistryObject<EntityType<CannonEntity>> CANNON_ENTITY = ENTITIES.register(
            "cannon",
            () -> EntityType.Builder.m_20704_(CannonEntity::new, MobCategory.MISC)
                    .m_20699_(1.5F, 1.5F)
                    .m_20702_(8)
                    .m_20712_("cannon")
    );

    /**
     * MISC with (0.9F, 1.55F), 10 and 1 for m_20717_, the lowest value any entry passes there. It
     * has no attribute put.
     */
    public static final RegistryObject<EntityType<TreasureHuntSuitcaseEntity>> TREASURE_HUNT_SUITCASE =
            ENTITIES.register("treasure_hunt_suitcase",
                    () -> EntityType.Builder.m_20704_(TreasureHuntSuitcaseEntity::new, MobCategory.MISC)
                            .m_20699_(0.9F, 1.55F)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("treasure_hunt_suitcase")
            );

    /**
     * MONSTER whose builder has only m_20699_ and m_20712_, so, like SPEAR_FLY_ENTITY, it leaves
     * m_20702_ at the builder default. Unlike SPEAR_FLY_ENTITY, it does receive attributes.
     */
    public static final RegistryObject<EntityType<DreamEaterEntity>> DREAM_EATER =
            ENTITIES.register("dream_eater",
                    () -> EntityType.Builder.m_20704_(DreamEaterEntity::new, MobCategory.MONSTER)
                            .m_20699_(1.5F, 1.5F) // 基础碰撞箱大小
                            .m_20712_("dream_eater")
            );

    /**
     * Explicit witness, MISC, (1.0F, 1.0F), 10, and 20 for m_20717_. It has no attribute put.
     */
    public static final RegistryObject<EntityType<BlockComposedEntity>> BLOCK_COMPOSED_ENTITY =
            ENTITIES.register("block_composed",
                    () -> EntityType.Builder.<BlockComposedEntity>m_20704_(BlockComposedEntity::new, MobCategory.MISC)
                            .m_20699_(1.0F, 1.0F) // 尺寸会被实际方块结构覆盖，这里仅做默认占位
                            .m_20702_(10)
                            .m_20717_(20) // 20 tick = 1秒同步一次，降低网络带宽
                            .m_20712_("block_composed")
            );

    /**
     * Same (1.0F, 1.0F) pair as BLOCK_COMPOSED_ENTITY, but without that entry's m_20702_ and
     * m_20717_ calls or its witness. Those settings therefore stay at the builder defaults instead
     * of matching its sibling.
     */
    public static final RegistryObject<EntityType<BlockComposedMultiEntity>> BLOCK_COMPOSED_MULTI_ENTITY = ENTITIES.register(
            "block_composed_multi",
            () -> EntityType.Builder.m_20704_(BlockComposedMultiEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20712_("block_composed_multi")
    );

    /**
     * Uses (1.0F, 1.0F), 8 and 10. The three block-package entries share their first pair but
     * differ in the rest of the chain, and none has an attribute put.
     */
    public static final RegistryObject<EntityType<BlockProjectileEntity>> BLOCK_PROJECTILE = ENTITIES.register(
            "block_projectile",
            () -> EntityType.Builder.m_20704_(BlockProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20702_(8)
                    .m_20717_(10)
                    .m_20712_("block_projectile")
    );

    //杀戮之神
    public static final RegistryObject<EntityType<MurderGodEntity>> MURDER_GOD =
            ENTITIES.register("murder_god",
                    () -> EntityType.Builder.<MurderGodEntity>m_20704_(MurderGodEntity::new, MobCategory.MONSTER)
                            .m_20699_(6.2F, 12.5F)
                            .m_20702_(160)
                            .m_20712_("murder_god")
            );
    //杀戮无人机
    public static final RegistryObject<EntityType<MurderUavEntity>> MURDER_UAV =
            ENTITIES.register("murder_uav",
                    () -> EntityType.Builder.<MurderUavEntity>m_20704_(MurderUavEntity::new, MobCategory.MONSTER)
                            .m_20699_(2.5F, 3.5F)
                            .m_20702_(64)
                            .m_20712_("murder_uav")
            );

    /**
     * MONSTER with (1.0F, 3.5F) and 16; NEON_MNEMESIS_MACHINERY registers the identical pair and
     * value.
     */
    public static final RegistryObject<EntityType<TwistAroundEntity>> TWIST_AROUND = ENTITIES.register(
            "twist_around",
            () -> EntityType.Builder.m_20704_(TwistAroundEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 3.5F) // 初始尺寸（可根据数据同步动态变化）
                    .m_20702_(16)
                    .m_20712_("twist_around")
    );

    /**
     * MONSTER with (0.5F, 1.3F) and 16, and it has an attribute put.
     */
    public static final RegistryObject<EntityType<DistortedMemoryFragmentEntity>> DISTORTED_MEMORY_FRAGMENT =
            ENTITIES.register("distorted_memory_fragment",
                    () -> EntityType.Builder.m_20704_(DistortedMemoryFragmentEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.5F, 1.3F)
                            .m_20702_(16)
                            .m_20712_("distorted_memory_fragment")
            );

    /**
     * MISC, yet given attributes, with (0.5F, 3.5F). It shares its first value with
     * DISTORTED_MEMORY_FRAGMENT and its second with TWIST_AROUND.
     */
    public static final RegistryObject<EntityType<DistortedMemorySpineEntity>> DISTORTED_MEMORY_SPINE =
            ENTITIES.register("distorted_memory_spine",
                    () -> EntityType.Builder.m_20704_(DistortedMemorySpineEntity::new, MobCategory.MISC)
                            .m_20699_(0.5F, 3.5F)
                            .m_20702_(16)
                            .m_20712_("distorted_memory_spine")
            );

    /**
     * MISC with (1.0F, 1.5F) and 16, and it has no attribute put, unlike TWIST_AROUND, which has
     * one.
     */
    public static final RegistryObject<EntityType<TwistAroundHandEntity>> TWIST_AROUND_HAND = ENTITIES.register(
            "twist_around_hand",
            () -> EntityType.Builder.m_20704_(TwistAroundHandEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.5F) // 初始尺寸（可根据数据同步动态变化）
                    .m_20702_(16)
                    .m_20712_("twist_around_hand")
    );

    /**
     * MISC with (0.4F, 0.4F) and 16. Unlike most projectile-package entries, it gives no witness
     * on m_20704_; the type argument is inferred from TwistHandProjectileEntity::new.
     */
    public static final RegistryObject<EntityType<TwistHandProjectileEntity>> TWIST_HAND_PROJECTILE = ENTITIES.register(
            "twist_hand_projectile",
            () -> EntityType.Builder.m_20704_(TwistHandProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F) // 初始尺寸（可根据数据同步动态变化）
                    .m_20702_(16)
                    .m_20712_("twist_hand_projectile")
    );

    /**
     * MONSTER with (2.0F, 2.5F) and 16, and it has an attribute put.
     */
    public static final RegistryObject<EntityType<SymbiontEntity>> SYMBIONT_ENTITY = ENTITIES.register(
            "symbiont",
            () -> EntityType.Builder.m_20704_(SymbiontEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.0F, 2.5F) // 初始尺寸（可根据数据同步动态变化）
                    .m_20702_(16)
                    .m_20712_("symbiont")
    );

    /**
     * MONSTER with (2.5F, 2.5F) and 64; BLOOD_MOON_WORM_PART below repeats both under MISC. Both
     * get attribute puts, so the part type also needs BloodMoonWormPartEntity.createAttributes.
     */
    public static final RegistryObject<EntityType<BloodMoonWormEntity>> BLOOD_MOON_WORM = ENTITIES.register(
            "blood_moon_worm",
            () -> EntityType.Builder.m_20704_(BloodMoonWormEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.5F, 2.5F) // 很大      // 初始尺寸（可根据数据同步动态变化）
                    .m_20702_(64)
                    .m_20712_("blood_moon_worm")
    );

    //血月蠕虫身体
    public static final RegistryObject<EntityType<BloodMoonWormPartEntity>> BLOOD_MOON_WORM_PART = ENTITIES.register(
            "blood_moon_worm_part",
            () -> EntityType.Builder.m_20704_(BloodMoonWormPartEntity::new, MobCategory.MISC)
                    .m_20699_(2.5F, 2.5F)      // 初始尺寸（可根据数据同步动态变化）
                    .m_20702_(64)
                    .m_20712_("blood_moon_worm_part")
    );

    /**
     * Witness, (0.5F, 0.5F), 8 and 10, the same chain as VIRUS_PARTICLE. It has no attribute put.
     */
    public static final RegistryObject<EntityType<BloodBubbleEntity>> BLOOD_BUBBLE_ENTITY = ENTITIES.register(
            "blood_bubble",
            () -> EntityType.Builder.<BloodBubbleEntity>m_20704_(BloodBubbleEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(8)
                    .m_20717_(10)
                    .m_20712_("blood_bubble")
    );

    /**
     * Among CREATURE entries, this is the only pair whose first value is more than four times the
     * second: 3.8F / 0.8F = 4.75.
     */
    public static final RegistryObject<EntityType<MemoryCardEntity>> MEMORY_CARD_ENTITY = ENTITIES.register(
            "memory_card",
            () -> EntityType.Builder.m_20704_(MemoryCardEntity::new, MobCategory.CREATURE)
                    .m_20699_(3.8F, 0.8F)  // 初始尺寸(宽,高 这里长也归宽)
                    .m_20702_(10)        // 客户端追踪范围
                    .m_20712_("memory_card")
    );

    /**
     * MONSTER with (0.8F, 2.8F) and 10, and it has an attribute put.
     */
    public static final RegistryObject<EntityType<NeonLanternEntity>> NEON_LANTERN_ENTITY = ENTITIES.register(
            "neon_lantern",
            () -> EntityType.Builder.m_20704_(NeonLanternEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 2.8F)  // 初始尺寸, 实体宽
                    .m_20702_(10)  // 客户端追踪范围
                    .m_20712_("neon_lantern")
    );

    /**
     * CREATURE with (0.8F, 1.5F) and 10, the same values FIRE_ENTITY uses.
     */
    public static final RegistryObject<EntityType<NeonSlipEntity>> NEON_SLIP_ENTITY = ENTITIES.register(
            "neon_slip",
            () -> EntityType.Builder.m_20704_(NeonSlipEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.8F, 1.5F)  // 初始尺寸, 实体宽
                    .m_20702_(10)  // 客户端追踪范围
                    .m_20712_("neon_slip")
    );

    /**
     * CREATURE with (3.0F, 3.0F), the largest equal pair among the CREATURE entries.
     */
    public static final RegistryObject<EntityType<NeonHeadEntity>> NEON_HEAD_ENTITY = ENTITIES.register(
            "neon_head",
            () -> EntityType.Builder.m_20704_(NeonHeadEntity::new, MobCategory.CREATURE)
                    .m_20699_(3.0F, 3.0F) // 设置默认碰撞箱大小：宽 3.0F，高 3.0F
                    .m_20702_(10) // 客户端追踪范围
                    .m_20712_("neon_head")
    );

    /**
     * MONSTER with (0.8F, 1.95F). This and the six neon_infected_ entries after it are each
     * separate types with their own registry name and attribute put, even where their values are
     * close.
     */
    public static final RegistryObject<EntityType<NeonInfectedZombieEntity>> NEON_INFECTED_ZOMBIE = ENTITIES.register(
            "neon_infected_zombie",
            () -> EntityType.Builder.m_20704_(NeonInfectedZombieEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 1.95F)
                    .m_20702_(10)
                    .m_20712_("neon_infected_zombie")
    );

    /**
     * A separate EntityType rather than a variant of NEON_INFECTED_ZOMBIE, so it has its own
     * registry name and attribute put. It passes (0.5F, 0.95F).
     */
    public static final RegistryObject<EntityType<NeonInfectedBabyZombieEntity>> NEON_INFECTED_BABY_ZOMBIE = ENTITIES.register(
            "neon_infected_baby_zombie",
            () -> EntityType.Builder.m_20704_(NeonInfectedBabyZombieEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.5F, 0.95F) // 原版幼体的尺寸
                    .m_20702_(10)
                    .m_20712_("neon_infected_baby_zombie")
    );

    /**
     * MONSTER with (0.6F, 1.99F) and 10.
     */
    public static final RegistryObject<EntityType<NeonInfectedSkeletonEntity>> NEON_INFECTED_SKELETON = ENTITIES.register(
            "neon_infected_skeleton",
            () -> EntityType.Builder.m_20704_(NeonInfectedSkeletonEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.99F)
                    .m_20702_(10)
                    .m_20712_("neon_infected_skeleton")
    );

    /**
     * The only neon_infected_ entry that calls m_20717_. It passes 1, as TREASURE_HUNT_SUITCASE,
     * RADIANT_MISSILE and LIGHT_ENERGY_RAY do.
     */
    public static final RegistryObject<EntityType<NeonInfectedCreeperEntity>> NEON_INFECTED_CREEPER = ENTITIES.register(
            "neon_infected_creeper",
            () -> EntityType.Builder.m_20704_(NeonInfectedCreeperEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.7F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("neon_infected_creeper")
    );

    /**
     * The three slime sizes are three EntityTypes: (0.6F, 0.6F), (1.0F, 1.0F) and (1.5F, 1.5F).
     * Each passes 8 for m_20702_ and each has its own attribute put.
     */
    public static final RegistryObject<EntityType<NeonInfectedSlimeSmallEntity>> NEON_INFECTED_SLIME_SMALL = ENTITIES.register(
            "neon_infected_slime_small",
            () -> EntityType.Builder.m_20704_(NeonInfectedSlimeSmallEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 0.6F) // 原版史莱姆 size 1 的尺寸
                    .m_20702_(8)
                    .m_20712_("neon_infected_slime_small")
    );

    /**
     * Middle of the three: (1.0F, 1.0F), which is 0.4F above the small type and 0.5F below the
     * large one.
     */
    public static final RegistryObject<EntityType<NeonInfectedSlimeMediumEntity>> NEON_INFECTED_SLIME_MEDIUM = ENTITIES.register(
            "neon_infected_slime_medium",
            () -> EntityType.Builder.m_20704_(NeonInfectedSlimeMediumEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 1.0F) // 原版史莱姆 size 2 的尺寸
                    .m_20702_(8)
                    .m_20712_("neon_infected_slime_medium")
    );

    /**
     * Largest of the three at (1.5F, 1.5F), with the same 8 as its siblings.
     */
    public static final RegistryObject<EntityType<NeonInfectedSlimeLargeEntity>> NEON_INFECTED_SLIME_LARGE = ENTITIES.register(
            "neon_infected_slime_large",
            () -> EntityType.Builder.m_20704_(NeonInfectedSlimeLargeEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.5F, 1.5F) // 原版史莱姆 size 4 的尺寸
                    .m_20702_(8)
                    .m_20712_("neon_infected_slime_large")
    );

    /**
     * MONSTER with (1.5F, 2.5F) and 10; NEON_GENE_ASSEMBLY repeats this chain under CREATURE.
     */
    public static final RegistryObject<EntityType<NeonLoveHateEntity>> NEON_LOVE_HATE_ENTITY = ENTITIES.register(
            "neon_love_hate",
            () -> EntityType.Builder.m_20704_(NeonLoveHateEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.5F, 2.5F) // 初始尺寸，高度 2.5，宽度 1.5（碰撞箱）
                    .m_20702_(10) // 客户端追踪范围
                    .m_20712_("neon_love_hate")
    );

    /**
     * CREATURE with the same (1.5F, 2.5F) and 10 as NEON_LOVE_HATE_ENTITY; the category is the
     * only difference.
     */
    public static final RegistryObject<EntityType<NeonGeneAssemblyEntity>> NEON_GENE_ASSEMBLY = ENTITIES.register(
            "neon_gene_assembly",
            () -> EntityType.Builder.m_20704_(NeonGeneAssemblyEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.5F, 2.5F) // 初始尺寸，高度 2.5，宽度 1.5（碰撞箱）
                    .m_20702_(10) // 客户端追踪范围
                    .m_20712_("neon_gene_assembly")
    );

    /**
     * MONSTER with (4.0F, 16.0F), so the second value is 16.0 / 4.0 = 4 times the first.
     */
    public static final RegistryObject<EntityType<NeonJudgmentTowerEntity>> NEON_JUDGMENT_TOWER = ENTITIES.register(
            "neon_judgment_tower",
            () -> EntityType.Builder.m_20704_(NeonJudgmentTowerEntity::new, MobCategory.MONSTER)
                    .m_20699_(4.0F, 16.0F)
                    .m_20702_(10)
                    .m_20712_("neon_judgment_tower")
    );

    /**
     * CREATURE with (1.8F, 3.0F) and 10, and it has an attribute put.
     */
    public static final RegistryObject<EntityType<NeonMemoryAggregationEntity>> NEON_MEMORY_AGGREGATION = ENTITIES.register(
            "neon_memory_aggregation",
            () -> EntityType.Builder.m_20704_(NeonMemoryAggregationEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.8F, 3.0F)
                    .m_20702_(10)
                    .m_20712_("neon_memory_aggregation")
    );

    /**
     * Witness, MISC, (0.4F, 0.4F) and 10 for m_20717_, with no m_20702_ call; COUNTERCURRENT_FLAME
     * has the same chain shape. It has no attribute put.
     */
    public static final RegistryObject<EntityType<PoisonousMissileEntity>> POISONOUS_MISSILE = ENTITIES.register(
            "poisonous_missile",
            () -> EntityType.Builder.<PoisonousMissileEntity>m_20704_(PoisonousMissileEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20717_(10)
                    .m_20712_("poisonous_missile")
    );

    /**
     * Same chain as BLOOD_BUBBLE_ENTITY, and likewise no attribute put.
     */
    public static final RegistryObject<EntityType<VirusParticleEntity>> VIRUS_PARTICLE = ENTITIES.register(
            "virus_particle",
            () -> EntityType.Builder.<VirusParticleEntity>m_20704_(VirusParticleEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(8)
                    .m_20717_(10)
                    .m_20712_("virus_particle")
    );

    /**
     * Uses (0.5F, 0.5F), 4 and 20. The 4 matches DARK_PROJECTILE and RESIN_ENTITY, while the 20
     * matches BLOCKING_ENTITY and BLOCK_COMPOSED_ENTITY.
     */
    public static final RegistryObject<EntityType<WindSpiritArrowEntity>> WIND_SPIRIT_ARROW = ENTITIES.register(
            "wind_spirit_arrow",
            () -> EntityType.Builder.<WindSpiritArrowEntity>m_20704_(WindSpiritArrowEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F) // 小巧的碰撞箱
                    .m_20702_(4)
                    .m_20717_(20)
                    .m_20712_("wind_spirit_arrow")
    );

    //神系英灵弹幕
    public static final RegistryObject<EntityType<RadiantMissileEntity>> RADIANT_MISSILE = ENTITIES.register(
            "radiant_missile",
            () -> EntityType.Builder.<RadiantMissileEntity>m_20704_(RadiantMissileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F) // 小巧的碰撞箱
                    .m_20702_(128)
                    .m_20717_(1)  // 每tick更新位置/动画
                    .m_20712_("radiant_missile")
    );

    //信能之光能量束
    public static final RegistryObject<EntityType<LightEnergyRayEntity>> LIGHT_ENERGY_RAY = ENTITIES.register(
            "light_energy_ray",
            () -> EntityType.Builder.<LightEnergyRayEntity>m_20704_(LightEnergyRayEntity::new, MobCategory.MISC)
                    .m_20699_(0.2F, 0.2F) // 小巧的碰撞箱
                    .m_20702_(64)
                    .m_20717_(1)
                    .m_20712_("light_energy_ray")
    );

    //回忆机械
    public static final RegistryObject<EntityType<NeonMnemesisMachineryEntity>> NEON_MNEMESIS_MACHINERY = ENTITIES.register(
            "neon_mnemesis_machinery",
            () -> EntityType.Builder.m_20704_(NeonMnemesisMachineryEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 3.5F) // 初始尺寸，侧面最大为1,高度3.5 (后续会由攻击方式调整碰撞箱)
                    .m_20702_(16) // 客户端可见范围
                    .m_20712_("neon_mnemesis_machinery")
    );

    //元素飞弹
    public static final RegistryObject<EntityType<ElementalMissileEntity>> ELEMENTAL_MISSILE = ENTITIES.register(
            "elemental_missile",
            () -> EntityType.Builder.<ElementalMissileEntity>m_20704_(ElementalMissileEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20702_(8)
                    .m_20717_(10)
                    .m_20712_("elemental_missile")
    );

    /**
     * The only WATER_CREATURE entry, so it falls in that category for natural spawning. Its
     * attributes come from WindWarmCurrentEntity.m_27495_ instead of a createAttributes method.
     */
    public static final RegistryObject<EntityType<WindWarmCurrentEntity>> WIND_WARM_CURRENT = ENTITIES.register(
            "wind_warm_current",
            () -> EntityType.Builder.m_20704_(WindWarmCurrentEntity::new, MobCategory.WATER_CREATURE)
                    .m_20699_(0.8F, 0.6F)
                    .m_20702_(8)
                    .m_20712_("wind_warm_current")
    );

    /**
     * CREATURE with (1.0F, 0.5F) and 10, the same pair NEON_BUG_ENTITY uses under MONSTER.
     */
    public static final RegistryObject<EntityType<WindTurtleEntity>> WIND_TURTLE = ENTITIES.register(
            "wind_turtle",
            () -> EntityType.Builder.m_20704_(WindTurtleEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.0F, 0.5F)
                    .m_20702_(10)
                    .m_20712_("wind_turtle")
    );

    /**
     * MONSTER with (3.5F, 5.5F) and 16, and it has an attribute put.
     */
    public static final RegistryObject<EntityType<ThunderRexEntity>> THUNDER_REX = ENTITIES.register(
            "thunder_rex",
            () -> EntityType.Builder.m_20704_(ThunderRexEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.5F, 5.5F)
                    .m_20702_(16)
                    .m_20712_("thunder_rex")
    );
    /**
     * MONSTER with (0.9F, 2.2F). The two hunter types further down share the first value 0.9F but
     * are CREATURE.
     */
    public static final RegistryObject<EntityType<HunterKamiyoOrimiEntity>> HUNTER_KAMIYO_ORIMI = ENTITIES.register(
            "hunter_kamiyo_orimi",
            () -> EntityType.Builder.m_20704_(HunterKamiyoOrimiEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 2.2F)
                    .m_20702_(10)
                    .m_20712_("hunter_kamiyo_orimi")
    );

    //逆流之炎
    public static final RegistryObject<EntityType<CountercurrentFlameEntity>> COUNTERCURRENT_FLAME = ENTITIES.register(
            "countercurrent_flame",
            () -> EntityType.Builder.<CountercurrentFlameEntity>m_20704_(CountercurrentFlameEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20717_(10)
                    .m_20712_("countercurrent_flame")
    );

    /**
     * CREATURE with (0.9F, 2.0F) and 10.
     */
    public static final RegistryObject<EntityType<HunterKamishiroOrigaEntity>> HUNTER_KAMISHIRO_ORIGA = ENTITIES.register(
            "hunter_kamishiro_origa",
            () -> EntityType.Builder.m_20704_(HunterKamishiroOrigaEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.9F, 2.0F)
                    .m_20702_(10)
                    .m_20712_("hunter_kamishiro_origa")
    );

    /**
     * CREATURE with (0.9F, 1.7F); its put is the last line of registerAttributes.
     */
    public static final RegistryObject<EntityType<HunterOrigaDerivantEntity>> HUNTER_ORIGA_DERIVANT = ENTITIES.register(
            "hunter_origa_derivant",
            () -> EntityType.Builder.m_20704_(HunterOrigaDerivantEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.9F, 1.7F)
                    .m_20702_(10)
                    .m_20712_("hunter_origa_derivant")
    );

    // 注册属性（否则实体不会生成）
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Forge runs this handler on the MOD bus after entity registration, so each get() returns
        // the built EntityType; calling get() before registration would throw. Every MONSTER,
        // CREATURE and WATER_CREATURE entry has a put here. MISC entries are split: some, such as
        // QUEEN_ENTITY and SLIME_ENTITY, have one, and the projectile-package types do not. Each
        // line hands the event the result of m_22265_, which has to be the AttributeSupplier that
        // EntityAttributeCreationEvent.put accepts.
        event.put(CUSTOM_ENTITY.get(), CustomEntity.createAttributes().m_22265_());
        event.put(CUSTOM_ENTITY_SECOND_FORM.get(), CustomEntitySecondForm.createAttributes().m_22265_());
        event.put(CUSTOM_ENTITY_CLONE.get(), CustomEntityClone.createAttributes().m_22265_());
        event.put(CUSTOM_ENTITY_SECOND_FORM_CLONE.get(), CustomEntitySecondFormClone.createAttributes().m_22265_());
        // QUEEN_ENTITY is MISC yet gets attributes here; whether a type needs a put depends on its
        // entity class, not its category.
        event.put(QUEEN_ENTITY.get(), QueenEntity.createAttributes().m_22265_());
        event.put(QUEEN_PHASE_2_ENTITY.get(), QueenPhase2Entity.createAttributes().m_22265_());
        event.put(QUEEN_SHADOW.get(), QueenShadowEntity.createAttributes().m_22265_());
        event.put(SPORE_ENTITY.get(), SporeEntity.createAttributes().m_22265_());
        event.put(SHADOW_ENTITY.get(), ShadowEntity.createAttributes().m_22265_());
        event.put(TREE_ENTITY.get(), TreeEntity.createAttributes().m_22265_());
        event.put(FIRE_ENTITY.get(), FireEntity.createAttributes().m_22265_());
        event.put(GHOST_ENTITY.get(), GhostEntity.createAttributes().m_22265_());
        // The order of puts has no effect because the event keys each set by its type.
        // GRASS_ENTITY's put sits after GHOST_ENTITY's even though its field is declared first.
        event.put(GRASS_ENTITY.get(), GrassEntity.createAttributes().m_22265_());
        event.put(FLY_FRUIT_ENTITY.get(), FlyFruitEntity.createAttributes().m_22265_());
        event.put(SLIME_ENTITY.get(), SlimeEntity.createAttributes().m_22265_());
        event.put(WAYFARER_ENTITY.get(), WayfarerEntity.createAttributes().m_22265_());
        event.put(NEON_CRADLE.get(), NeonCradleEntity.createAttributes().m_22265_());
        event.put(NEON_LETTER_ENTITY.get(), NeonLetterEntity.createAttributes().m_22265_());
        event.put(NEON_STOP_ENTITY.get(), NeonStopEntity.createAttributes().m_22265_());
        event.put(NEON_HELP_ENTITY.get(), NeonHelpEntity.createAttributes().m_22265_());
        event.put(NEON_REVENGE_ENTITY.get(), NeonRevengeEntity.createAttributes().m_22265_());
        event.put(NEON_CHECK_ENTITY.get(), NeonCheckEntity.createAttributes().m_22265_());
        // BLOCKING_ENTITY is another MISC type given attributes here, so
        // BlockingEntity.createAttributes must keep returning a builder.
        event.put(BLOCKING_ENTITY.get(), BlockingEntity.createAttributes().m_22265_());
        event.put(NEON_LIGHT_ENTITY.get(), NeonLightEntity.createAttributes().m_22265_());
        event.put(NEON_PUPPET_ENTITY.get(), NeonPuppetEntity.createAttributes().m_22265_());
        // NEON_SERPENT_ENTITY gets a plain put like the others; the extra m_20719_ call in its
        // builder plays no part here.
        event.put(NEON_SERPENT_ENTITY.get(), NeonSerpentEntity.createAttributes().m_22265_());
        event.put(MEMORY_BUTTERFLY.get(), MemoryButterflyEntity.createAttributes().m_22265_());
        event.put(NEON_GHOST_ENTITY.get(), NeonGhostEntity.createAttributes().m_22265_());
        event.put(NEON_FIRE_ICE.get(), NeonFireIceEntity.createAttributes().m_22265_());
        event.put(NEON_BUG_ENTITY.get(), NeonBugEntity.createAttributes().m_22265_());
        event.put(NEON_PAINTER_ENTITY.get(), NeonPainterEntity.createAttributes().m_22265_());
        event.put(CANNON_ENTITY.get(), CannonEntity.createAttributes().m_22265_());
        event.put(DREAM_EATER.get(), DreamEaterEntity.createAttributes().m_22265_());
        event.put(MURDER_GOD.get(), MurderGodEntity.createAttributes().m_22265_());
        event.put(MURDER_UAV.get(), MurderUavEntity.createAttributes().m_22265_());
        event.put(TWIST_AROUND.get(), TwistAroundEntity.createAttributes().m_22265_());
        event.put(DISTORTED_MEMORY_FRAGMENT.get(), DistortedMemoryFragmentEntity.createAttributes().m_22265_());
        event.put(DISTORTED_MEMORY_SPINE.get(), DistortedMemorySpineEntity.createAttributes().m_22265_());
        event.put(SYMBIONT_ENTITY.get(), SymbiontEntity.createAttributes().m_22265_());
        event.put(BLOOD_MOON_WORM.get(), BloodMoonWormEntity.createAttributes().m_22265_());
        // The worm part needs its own put. Sharing the head's size values does not give it the
        // head's attributes, since each EntityType is keyed separately.
        event.put(BLOOD_MOON_WORM_PART.get(), BloodMoonWormPartEntity.createAttributes().m_22265_());
        event.put(MEMORY_CARD_ENTITY.get(), MemoryCardEntity.createAttributes().m_22265_());
        event.put(NEON_LANTERN_ENTITY.get(), NeonLanternEntity.createAttributes().m_22265_());
        event.put(NEON_SLIP_ENTITY.get(), NeonSlipEntity.createAttributes().m_22265_());
        event.put(NEON_HEAD_ENTITY.get(), NeonHeadEntity.createAttributes().m_22265_());
        event.put(NEON_INFECTED_ZOMBIE.get(), NeonInfectedZombieEntity.createAttributes().m_22265_());
        event.put(NEON_INFECTED_BABY_ZOMBIE.get(), NeonInfectedBabyZombieEntity.createAttributes().m_22265_());
        event.put(NEON_INFECTED_SKELETON.get(), NeonInfectedSkeletonEntity.createAttributes().m_22265_());
        event.put(NEON_INFECTED_CREEPER.get(), NeonInfectedCreeperEntity.createAttributes().m_22265_());
        event.put(NEON_INFECTED_SLIME_SMALL.get(), NeonInfectedSlimeSmallEntity.createAttributes().m_22265_());
        event.put(NEON_INFECTED_SLIME_MEDIUM.get(), NeonInfectedSlimeMediumEntity.createAttributes().m_22265_());
        event.put(NEON_INFECTED_SLIME_LARGE.get(), NeonInfectedSlimeLargeEntity.createAttributes().m_22265_());
        event.put(NEON_LOVE_HATE_ENTITY.get(), NeonLoveHateEntity.createAttributes().m_22265_());
        event.put(NEON_GENE_ASSEMBLY.get(), NeonGeneAssemblyEntity.createAttributes().m_22265_());
        event.put(NEON_JUDGMENT_TOWER.get(), NeonJudgmentTowerEntity.createAttributes().m_22265_());
        event.put(NEON_MEMORY_AGGREGATION.get(), NeonMemoryAggregationEntity.createAttributes().m_22265_());
        event.put(NEON_MNEMESIS_MACHINERY.get(), NeonMnemesisMachineryEntity.createAttributes().m_22265_());
        // The only line that calls something other than createAttributes on the entity class; the
        // following m_22265_ step is the same as everywhere else.
        event.put(WIND_WARM_CURRENT.get(), WindWarmCurrentEntity.m_27495_().m_22265_());
        event.put(WIND_TURTLE.get(), WindTurtleEntity.createAttributes().m_22265_());
        event.put(THUNDER_REX.get(), ThunderRexEntity.createAttributes().m_22265_());
        event.put(HUNTER_KAMIYO_ORIMI.get(), HunterKamiyoOrimiEntity.createAttributes().m_22265_());
        event.put(HUNTER_KAMISHIRO_ORIGA.get(), HunterKamishiroOrigaEntity.createAttributes().m_22265_());
        // A new living type needs a line here in addition to its field. Each registry object
        // appears only once in this method.
        event.put(HUNTER_ORIGA_DERIVANT.get(), HunterOrigaDerivantEntity.createAttributes().m_22265_());
    }

    // 注册方法
    public static void register() {
        // Calling this static method first initialises EntityRegister, so every field above has
        // queued its supplier before ENTITIES is attached to LwwwwMod.bus. DeferredRegister
        // accepts only one bus, so a second call throws. The call must happen during mod
        // construction, before Forge fires the registry event, or the RegistryObjects stay empty
        // and every get() fails.
        ENTITIES.register(LwwwwMod.bus);
    }
}
