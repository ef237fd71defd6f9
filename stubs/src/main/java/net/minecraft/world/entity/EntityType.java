// Stand-in for Minecraft's EntityType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0F, 0F, true);
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, false);
    public static final EntityType<Skeleton> f_20524_ = vanilla("skeleton", Skeleton::new, MobCategory.MONSTER, 0.6F, 1.99F, false);
    public static final EntityType<Drowned> f_20562_ = vanilla("drowned", Drowned::new, MobCategory.MONSTER, 0.6F, 1.95F, false);
    public static final EntityType<Creeper> f_20558_ = vanilla("creeper", Creeper::new, MobCategory.MONSTER, 0.6F, 1.7F, false);
    public static final EntityType<Blaze> f_20551_ = vanilla("blaze", Blaze::new, MobCategory.MONSTER, 0.6F, 1.8F, true);
    public static final EntityType<EnderMan> f_20566_ = vanilla("enderman", EnderMan::new, MobCategory.MONSTER, 0.6F, 2.9F, false);
    public static final EntityType<Slime> f_20526_ = vanilla("slime", Slime::new, MobCategory.MONSTER, 2.04F, 2.04F, false);
    public static final EntityType<Villager> f_20492_ = vanilla("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F, false);
    public static final EntityType<IronGolem> f_20460_ = vanilla("iron_golem", IronGolem::new, MobCategory.MISC, 1.4F, 2.7F, false);
    public static final EntityType<SnowGolem> f_20528_ = vanilla("snow_golem", SnowGolem::new, MobCategory.MISC, 0.7F, 1.9F, false);
    public static final EntityType<Bat> f_20549_ = vanilla("bat", Bat::new, MobCategory.MISC, 0.5F, 0.9F, false);
    public static final EntityType<net.minecraft.world.entity.monster.warden.Warden> f_217015_ = vanilla("warden", net.minecraft.world.entity.monster.warden.Warden::new, MobCategory.MONSTER, 0.9F, 2.9F, true);
    public static final EntityType<net.minecraft.world.entity.boss.wither.WitherBoss> f_20496_ = vanilla("wither", net.minecraft.world.entity.boss.wither.WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F, true);
    public static final EntityType<Bee> f_20550_ = vanilla("bee", Bee::new, MobCategory.CREATURE, 0.7F, 0.6F, false);
    public static final EntityType<Cat> f_20553_ = vanilla("cat", Cat::new, MobCategory.CREATURE, 0.6F, 0.7F, false);
    public static final EntityType<EndCrystal> f_20564_ = vanilla("end_crystal", EndCrystal::new, MobCategory.MISC, 2.0F, 2.0F, false);
    public static final EntityType<SmallFireball> f_20527_ = vanilla("small_fireball", SmallFireball::new, MobCategory.MISC, 0.3125F, 0.3125F, false);
    public static final EntityType<net.minecraft.world.entity.projectile.LargeFireball> f_20463_ = vanilla("fireball", net.minecraft.world.entity.projectile.LargeFireball::new, MobCategory.MISC, 1.0F, 1.0F, false);
    public static final EntityType<net.minecraft.world.entity.projectile.WitherSkull> f_20498_ = vanilla("wither_skull", net.minecraft.world.entity.projectile.WitherSkull::new, MobCategory.MISC, 0.3125F, 0.3125F, false);
    public static final EntityType<net.minecraft.world.entity.projectile.Snowball> f_20477_ = vanilla("snowball", net.minecraft.world.entity.projectile.Snowball::new, MobCategory.MISC, 0.25F, 0.25F, false);
    public static final EntityType<net.minecraft.world.entity.projectile.ThrownPotion> f_20486_ = vanilla("potion", net.minecraft.world.entity.projectile.ThrownPotion::new, MobCategory.MISC, 0.25F, 0.25F, false);
    public static final EntityType<net.minecraft.world.entity.projectile.ThrownEnderpearl> f_20484_ = vanilla("ender_pearl", net.minecraft.world.entity.projectile.ThrownEnderpearl::new, MobCategory.MISC, 0.25F, 0.25F, false);
    public static final EntityType<net.minecraft.world.entity.projectile.Arrow> f_20548_ = vanilla("arrow", net.minecraft.world.entity.projectile.Arrow::new, MobCategory.MISC, 0.5F, 0.5F, false);
    public static final EntityType<net.minecraft.world.entity.projectile.EvokerFangs> f_20568_ = vanilla("evoker_fangs", net.minecraft.world.entity.projectile.EvokerFangs::new, MobCategory.MISC, 0.5F, 0.8F, false);
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> f_20461_ = vanilla("item", net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, false);
    public static final EntityType<net.minecraft.world.entity.monster.Phantom> f_20509_ = vanilla("phantom", net.minecraft.world.entity.monster.Phantom::new, MobCategory.MONSTER, 0.9F, 0.5F, false);
    public static final EntityType<AreaEffectCloud> f_20476_ = vanilla("area_effect_cloud", AreaEffectCloud::new, MobCategory.MISC, 6.0F, 0.5F, true);
    public static final EntityType<Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F, false);
    // Zombie and skeleton kinds without a stand-in class of their own are built as their base kind.
    public static final EntityType<Zombie> f_20458_ = vanilla("husk", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, false);
    public static final EntityType<Zombie> f_20530_ = vanilla("zombie_villager", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, false);
    public static final EntityType<Skeleton> f_20481_ = vanilla("stray", Skeleton::new, MobCategory.MONSTER, 0.6F, 1.99F, false);
    public static final EntityType<Zombie> f_20531_ = vanilla("zombified_piglin", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, true);
    // Kinds the mod only compares, lists or spawns by type; no stand-in class exists, so create() gives null.
    public static final EntityType<Mob> f_20497_ = vanilla("pillager", null, MobCategory.MONSTER, 0.6F, 1.95F, false);
    public static final EntityType<Mob> f_20500_ = vanilla("witch", null, MobCategory.MONSTER, 0.6F, 1.95F, false);
    public static final EntityType<Mob> f_20480_ = vanilla("dolphin", null, MobCategory.WATER_CREATURE, 0.9F, 0.6F, false);
    public static final EntityType<Mob> f_20519_ = vanilla("salmon", null, MobCategory.WATER_AMBIENT, 0.7F, 0.4F, false);
    public static final EntityType<Mob> f_20556_ = vanilla("cod", null, MobCategory.WATER_AMBIENT, 0.5F, 0.3F, false);
    public static final EntityType<Mob> f_20559_ = vanilla("squid", null, MobCategory.WATER_CREATURE, 0.8F, 0.8F, false);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final String name;

    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, String name) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.name = name;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, @Nullable EntityFactory<T> f, MobCategory c, float w, float h, boolean fireImmune) {
        EntityType<T> type = new EntityType<>(f, c, EntityDimensions.m_20395_(w, h), fireImmune, "minecraft:" + id);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(id), type);
        return type;
    }

    @Nullable
    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }

    @Nullable
    public T m_262496_(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, MobSpawnType spawnType) {
        T entity = m_20615_(level);
        if (entity == null) return null;
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.f_20885_ = mob.m_146908_();
            mob.f_20883_ = mob.m_146908_();
            mob.m_6518_(level, level.m_6436_(pos), spawnType, null, null);
        }
        level.m_7967_(entity);
        return entity;
    }

    public EntityDimensions m_20680_() { return dimensions; }
    public MobCategory m_20674_() { return category; }
    public boolean m_20672_() { return fireImmune; }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return key != null ? key : new ResourceLocation(type.name.contains(":") ? type.name : "minecraft:" + type.name);
    }

    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return rl == null ? Optional.empty() : Optional.ofNullable(ForgeRegistries.ENTITY_TYPES.getValue(rl));
    }

    public String m_20675_() {
        ResourceLocation key = m_20613_(this);
        return "entity." + key.m_135827_() + "." + key.m_135815_();
    }

    public net.minecraft.network.chat.Component m_20676_() { return net.minecraft.network.chat.Component.m_237115_(m_20675_()); }

    // The type parameter is raw so that constructor references to classes with several constructors infer T from
    // the constructed class (EntityRegister passes such references without a type argument).
    @FunctionalInterface
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        /**
         * The range argument is ignored here and nothing is stored, unlike Minecraft, where it
         * sets the client tracking range of the built type.
         */
        public Builder<T> m_20702_(int range) { return this; }
        /**
         * The interval argument is ignored here, unlike Minecraft, where it sets how often the
         * built type sends position updates.
         */
        public Builder<T> m_20717_(int interval) { return this; }
        public Builder<T> m_20719_() { fireImmune = true; return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, dimensions, fireImmune, id); }
    }
}
