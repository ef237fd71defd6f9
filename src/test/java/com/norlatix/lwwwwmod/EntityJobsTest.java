// Entity jobs: the mod's mobs spawned in the level, ticked by the server, hurt and saved as the game does.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.api.EternalEntity;
import com.norlatix.lwwwwmod.api.IUndyingEntity;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.BloodMoonWormEntity;
import com.norlatix.lwwwwmod.entity.CustomEntity;
import com.norlatix.lwwwwmod.entity.CustomEntityClone;
import com.norlatix.lwwwwmod.entity.CustomEntitySecondForm;
import com.norlatix.lwwwwmod.entity.DreamEaterEntity;
import com.norlatix.lwwwwmod.entity.FireEntity;
import com.norlatix.lwwwwmod.entity.FlyFruitEntity;
import com.norlatix.lwwwwmod.entity.GhostEntity;
import com.norlatix.lwwwwmod.entity.GrassEntity;
import com.norlatix.lwwwwmod.entity.HunterKamiyoOrimiEntity;
import com.norlatix.lwwwwmod.entity.HunterOrigaDerivantEntity;
import com.norlatix.lwwwwmod.entity.MurderGodEntity;
import com.norlatix.lwwwwmod.entity.MurderUavEntity;
import com.norlatix.lwwwwmod.entity.NeonCradleEntity;
import com.norlatix.lwwwwmod.entity.NeonFireIceEntity;
import com.norlatix.lwwwwmod.entity.NeonHelpEntity;
import com.norlatix.lwwwwmod.entity.NeonInfectedZombieEntity;
import com.norlatix.lwwwwmod.entity.NeonLetterEntity;
import com.norlatix.lwwwwmod.entity.NeonMemoryAggregationEntity;
import com.norlatix.lwwwwmod.entity.NeonMnemesisMachineryEntity;
import com.norlatix.lwwwwmod.entity.NeonPainterEntity;
import com.norlatix.lwwwwmod.entity.NeonPuppetEntity;
import com.norlatix.lwwwwmod.entity.NeonRevengeEntity;
import com.norlatix.lwwwwmod.entity.NeonSerpentEntity;
import com.norlatix.lwwwwmod.entity.QueenEntity;
import com.norlatix.lwwwwmod.entity.QueenPhase2Entity;
import com.norlatix.lwwwwmod.entity.QueenShadowEntity;
import com.norlatix.lwwwwmod.entity.ShadowEntity;
import com.norlatix.lwwwwmod.entity.SlimeEntity;
import com.norlatix.lwwwwmod.entity.SporeEntity;
import com.norlatix.lwwwwmod.entity.SymbiontEntity;
import com.norlatix.lwwwwmod.entity.ThunderRexEntity;
import com.norlatix.lwwwwmod.entity.TreeEntity;
import com.norlatix.lwwwwmod.entity.TwistAroundEntity;
import com.norlatix.lwwwwmod.entity.block.BlockComposedEntity;
import com.norlatix.lwwwwmod.entity.block.BlockComposedMultiEntity;
import com.norlatix.lwwwwmod.entity.WayfarerEntity;
import com.norlatix.lwwwwmod.entity.projectile.BloodBubbleEntity;
import com.norlatix.lwwwwmod.entity.projectile.CountercurrentFlameEntity;
import com.norlatix.lwwwwmod.entity.projectile.ElementalMissileEntity;
import com.norlatix.lwwwwmod.entity.projectile.PoisonousMissileEntity;
import com.norlatix.lwwwwmod.entity.projectile.ResinEntity;
import com.norlatix.lwwwwmod.events.laser.LaserAttackEvent;
import com.norlatix.lwwwwmod.events.linkbeam.LinkBeamEvent;
import com.norlatix.lwwwwmod.events.shield.ShieldActivateEvent;
import com.norlatix.lwwwwmod.init.ItemInit;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Exercises the mod's mobs and projectiles in a running server. A host game is started once, and
 * each test spawns entities near (40000.5, 64, 0.5), then ticks the server in bounded loops until
 * a behaviour shows or the bound runs out. It then asserts on health, state, nearby entities,
 * saved tags or posted events. Shield, laser and link-beam events are gathered into the static
 * bossEvents list by listeners registered at start. After each test, every entity but the player
 * within 200 blocks horizontally is force-removed and one tick runs, and tests that move, arm or
 * hurt the shared player or shift the day time undo it in finally blocks.
 */
class EntityJobsTest {
    /**
     * The tests here sit at x = 40000.5, y = 64, z = 0.5.
     */
    private static final double X = 40000.5, Y = 64, Z = 0.5;
    private static HostGame game;
    private static ServerLevel level;
    /**
     * Static so that the listeners added once in start keep filling it across tests. The
     * murder-god test clears it before use.
     */
    private static final List<Event> bossEvents = new ArrayList<>();

    @BeforeAll
    static void start() {
        game = Host.start();
        level = game.server.m_129783_();
        // Each listener appends one boss event type. They are registered with receiveCancelled
        // false, so cancelled events are not recorded.
        for (Class<? extends Event> type : List.of(ShieldActivateEvent.class, LaserAttackEvent.class, LinkBeamEvent.class))
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, type, bossEvents::add);
    }

    @AfterEach
    void cleanUp() {
        // The box spans 200 blocks either side of X and Z over heights -64 to 320. forceRemove is
        // used because eternal entities refuse plain discards.
        level.m_6443_(Entity.class, new AABB(X - 200, -64, Z - 200, X + 200, 320, Z + 200), e -> e != game.player).forEach(EternalEntity::forceRemove);
        game.tick();
    }

    /**
     * dx and dz are offsets from (X, Z), and y is fixed at 64.
     */
    private static <T extends Entity> T spawn(EntityType<T> type, double dx, double dz) {
        T e = type.m_20615_(level);
        e.m_6034_(X + dx, Y, Z + dz);
        level.m_7967_(e);
        return e;
    }

    /** Saves the entity, takes it out and brings it back from its tag, as a chunk unload and load do. */
    @SuppressWarnings("unchecked")
    private static <T extends Entity> T reloaded(T entity) {
        // The copy is a new entity of the same type. It reads the saved tag before it is added, so
        // it enters the level with the saved state.
        CompoundTag tag = entity.m_20240_(new CompoundTag());
        EternalEntity.forceRemove(entity);
        T again = (T) entity.m_6095_().m_20615_(level);
        again.m_20258_(tag);
        level.m_7967_(again);
        return again;
    }

    /**
     * Moves the level's day time by delta through the public dayTime field of the object m_6106_
     * returns. Tests pass the negative amount in finally to undo it.
     */
    private static void addDayTime(long delta) throws ReflectiveOperationException {
        Object data = level.m_6106_();
        Field f = data.getClass().getField("dayTime");
        f.setLong(data, f.getLong(data) + delta);
    }

    /**
     * Uses one stack of 8 biscuits n times from the player's main hand. The returned stack shows
     * how many were consumed, e.g. 5 left after three uses.
     */
    private static ItemStack feedBiscuits(LivingEntity target, int n) {
        ItemStack biscuits = new ItemStack(ItemInit.NEON_BISCUIT.get(), 8);
        for (int i = 0; i < n; i++) biscuits.m_41647_(game.player, target, InteractionHand.MAIN_HAND);
        return biscuits;
    }

    /**
     * A plain zombie dx blocks along x with m_20331_(true) set, used as a target or attacker.
     */
    private static Zombie prey(double dx) {
        Zombie prey = spawn(EntityType.f_20501_, dx, 0);
        prey.m_20331_(true);
        return prey;
    }

    /**
     * Inflates center's bounding box by r on every side and returns each entity of the type inside
     * it. center itself is included when its type matches.
     */
    private static <T extends Entity> List<T> near(Class<T> type, Entity center, double r) {
        return level.m_6443_(type, center.m_20191_().m_82400_(r), e -> true);
    }

    private static ResinEntity resin(double dx, double dy, Vec3 motion) {
        // Spawned at y 64, then lifted by dy and given its motion before the first tick.
        ResinEntity resin = spawn(EntityRegister.RESIN_ENTITY.get(), dx, 0);
        resin.m_6034_(X + dx, Y + dy, Z);
        resin.m_20256_(motion);
        return resin;
    }

    @Test
    void cradleGrowsByDayAndBiscuitCompletesATaskAndPullsTokens() throws ReflectiveOperationException {
        NeonCradleEntity cradle = spawn(EntityRegister.NEON_CRADLE.get(), 0, 0);
        // Two ticks at the current day time leave stage 0. With a full day (24000) added, the next
        // tick raises the stage to 1 and roots the cradle; the time is set back in finally.
        game.tick(2);
        assertEquals(0, cradle.getCurrentStage());
        addDayTime(24000);
        try {
            game.tick();
            assertEquals(1, cradle.getCurrentStage());
            assertTrue(cradle.isRooted());
        } finally {
            addDayTime(-24000);
        }
        // Three biscuits take it from stage 1 to 3 with neon affinity 2.0, using 3 of the 8 (5
        // left).
        ItemStack biscuits = feedBiscuits(cradle, 3);
        assertEquals(3, cradle.getCurrentStage());
        assertEquals(2.0, cradle.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()));
        assertEquals(5, biscuits.m_41613_());
        // After 41 ticks task 3 (index 2) is done and one Mnemesis machinery stands within 25
        // blocks.
        game.tick(41);
        assertTrue(cradle.getTaskCompletionStatus()[2]);
        assertEquals(1, near(NeonMnemesisMachineryEntity.class, cradle, 25).size());
        // Three items are dropped: a time token 10 blocks off, a memory token 2 off and a biscuit
        // 2 off. In 5 ticks the far token is pulled back (x motion negative), the near token is
        // taken and the biscuit stays.
        ItemEntity far = new ItemEntity(level, X + 10, Y, Z, new ItemStack(ItemInit.NEON_TOKEN_TIME.get()));
        ItemEntity near = new ItemEntity(level, X + 2, Y, Z, new ItemStack(ItemInit.NEON_TOKEN_MEMORY.get()));
        ItemEntity other = new ItemEntity(level, X + 2, Y, Z + 1, new ItemStack(ItemInit.NEON_BISCUIT.get()));
        level.m_7967_(far);
        level.m_7967_(near);
        level.m_7967_(other);
        game.tick(5);
        assertTrue(far.m_20184_().f_82479_ < 0);
        assertTrue(near.m_213877_());
        assertFalse(other.m_213877_());
        // The saved tag shows stage 3 and a CollectedItems list of 2 compound tags (tag type 10).
        CompoundTag tag = new CompoundTag();
        cradle.m_20240_(tag);
        assertEquals(3, tag.m_128451_("Stage"));
        assertEquals(2, tag.m_128437_("CollectedItems", 10).size());
    }

    @Test
    void cradleKilledInStageThreeDropsTheTokenOfATaskMetInItsDeath() {
        NeonCradleEntity cradle = spawn(EntityRegister.NEON_CRADLE.get(), 0, 0);
        // Four biscuits, then a 1000-point hit: the cradle dies, and exactly one heart token lies
        // within 3 blocks.
        feedBiscuits(cradle, 4);
        cradle.m_6469_(cradle.m_269291_().m_269425_(), 1000);
        assertTrue(cradle.m_21224_());
        assertEquals(1, near(ItemEntity.class, cradle, 3).stream().filter(i -> i.m_32055_().m_150930_(ItemInit.NEON_TOKEN_HEART.get())).count());
    }

    @Test
    void secondPhaseQueenSummonsMinionsAndItsShadowTakesTheHit() {
        Zombie prey = prey(4);
        QueenPhase2Entity queen = spawn(EntityRegister.QUEEN_PHASE_2_ENTITY.get(), 0, 0);
        queen.m_6710_(prey);
        // Holds the classes of entities seen near the queen. It is trimmed each tick to the six
        // minion classes.
        Set<Class<?>> summoned = new HashSet<>();
        // The shadow comes on a timer, the minions at random, and a skill ending may take the shadows along: ticked until
        // minions were there and the queen stands with a shadow and no skill running.
        for (int i = 0; i < 3000 && (summoned.isEmpty() || near(QueenShadowEntity.class, queen, 8).isEmpty() || queen.isUsingSkill() || queen.isDisengagedEffect()); i++) {
            game.tick();
            near(Entity.class, queen, 16).forEach(e -> summoned.add(e.getClass()));
            summoned.retainAll(List.of(GhostEntity.class, FireEntity.class, GrassEntity.class, SporeEntity.class, ShadowEntity.class, TreeEntity.class));
        }
        assertFalse(summoned.isEmpty());
        QueenShadowEntity shadow = near(QueenShadowEntity.class, queen, 8).get(0);
        float health = queen.m_21223_(), shadowHealth = shadow.m_21223_();
        // With a shadow beside her, a 5-point blow from prey is refused. Her health stays the same
        // and the shadow's drops instead.
        assertFalse(queen.m_6469_(queen.m_269291_().m_269333_(prey), 5));
        assertEquals(health, queen.m_21223_());
        assertTrue(shadow.m_21223_() < shadowHealth);
    }

    @Test
    void secondPhaseQueenAloneInHerDisengagedFieldStopsAtTenHealth() throws ReflectiveOperationException {
        QueenPhase2Entity queen = spawn(EntityRegister.QUEEN_PHASE_2_ENTITY.get(), 0, 0);
        // The private disengagedEffect flag is set by reflection, which puts her in the field
        // without waiting for the skill.
        Field disengaged = QueenPhase2Entity.class.getDeclaredField("disengagedEffect");
        disengaged.setAccessible(true);
        disengaged.setBoolean(queen, true);
        // From 15 health, a 30-point hit is taken (the call returns true), yet health stops at 10
        // and she lives.
        queen.m_21153_(15);
        assertTrue(queen.m_6469_(queen.m_269291_().m_269425_(), 30));
        assertEquals(10, queen.m_21223_());
        assertTrue(queen.m_6084_());
    }

    @Test
    void secondPhaseQueenRollingSkillOneWhileDisengagedKeepsHerTrappedTarget() throws ReflectiveOperationException {
        QueenPhase2Entity queen = spawn(EntityRegister.QUEEN_PHASE_2_ENTITY.get(), 0, 0);
        queen.m_6710_(prey(4));
        // Both private flags are set and the private useSkill is run once. The trapped flag must
        // still be true afterwards, whatever skill was rolled.
        Field disengaged = QueenPhase2Entity.class.getDeclaredField("disengagedEffect");
        Field trapped = QueenPhase2Entity.class.getDeclaredField("isTargetTrappedInField");
        Method useSkill = QueenPhase2Entity.class.getDeclaredMethod("useSkill");
        disengaged.setAccessible(true);
        trapped.setAccessible(true);
        useSkill.setAccessible(true);
        disengaged.setBoolean(queen, true);
        trapped.setBoolean(queen, true);
        useSkill.invoke(queen);
        assertTrue(trapped.getBoolean(queen));
    }

    @Test
    void modMobsDeathReachesTheCradle() {
        NeonCradleEntity cradle = spawn(EntityRegister.NEON_CRADLE.get(), 0, 0);
        feedBiscuits(cradle, 3);
        NeonInfectedZombieEntity zombie = spawn(EntityRegister.NEON_INFECTED_ZOMBIE.get(), 6, 0);
        // A mod mob killed 6 blocks from a cradle fed 3 biscuits counts as one task-1 death on it.
        // Its body is removed once 21 ticks have passed.
        zombie.m_6469_(zombie.m_269291_().m_269425_(), 100);
        assertTrue(zombie.m_21224_());
        assertEquals(1, cradle.getTask1DeathCount());
        game.tick(21);
        assertTrue(zombie.m_213877_());
    }

    @Test
    void puppetDodgesAProjectileAndFlashesAfterAHit() {
        NeonPuppetEntity puppet = spawn(EntityRegister.NEON_PUPPET_ENTITY.get(), 0, 0);
        Zombie thrower = spawn(EntityType.f_20501_, -3, 0);
        // A snowball 2 blocks off flies along +x at 1 block a tick towards the puppet. After one
        // tick the puppet is more than 3 blocks from it, the ball is still in the level and the
        // puppet keeps full health.
        Snowball ball = new Snowball(level, thrower);
        ball.m_6034_(X - 2, Y + 1, Z);
        ball.m_20334_(1, 0, 0);
        level.m_7967_(ball);
        game.tick();
        assertTrue(puppet.m_20182_().m_82554_(ball.m_20182_()) > 3);
        assertFalse(ball.m_213877_());
        assertEquals(puppet.m_21233_(), puppet.m_21223_());
        assertFalse(puppet.isImmuneFlashing());
        // After a 6-point hit, the flash starts on the next tick at progress 1/30 for partial tick
        // 0. It is over 29 ticks later, so it lasts 30 ticks in all.
        assertTrue(puppet.m_6469_(puppet.m_269291_().m_269425_(), 6));
        game.tick();
        assertTrue(puppet.isImmuneFlashing());
        assertEquals(1 / 30f, puppet.getImmuneFlashProgress(0), 1e-6);
        game.tick(29);
        assertFalse(puppet.isImmuneFlashing());
    }

    @Test
    void queenWakesAndTransformsIntoPhaseTwoBetweenCrystals() {
        Zombie prey = prey(6);
        QueenEntity queen = spawn(EntityRegister.QUEEN_ENTITY.get(), 0, 0);
        // She stays inactive through a tick and is activated by being given a target. The two
        // f_20564_ entities at opposite corners are the crystals named in the test.
        game.tick();
        assertFalse(queen.isActivated());
        queen.m_6710_(prey);
        assertTrue(queen.isActivated());
        spawn(EntityType.f_20564_, 8, 8);
        spawn(EntityType.f_20564_, -8, -8);
        // Up to 1000 ticks for her to start crawling.
        for (int i = 0; i < 1000 && !queen.isCrawling(); i++) game.tick();
        // Her own fireballs can have hit her just before; within those hurt ticks only the excess of this hit would land.
        queen.f_19802_ = 0;
        // A 1000-point blow while she crawls leaves her at 1 health. prey is then moved to the
        // other side and her removal is awaited, after which exactly one phase-two queen stands
        // within 30 blocks.
        assertTrue(queen.m_6469_(queen.m_269291_().m_269333_(prey), 1000));
        assertEquals(1, queen.m_21223_());
        prey.m_6021_(X - 6, Y, Z);
        for (int i = 0; i < 1500 && !queen.m_213877_(); i++) game.tick();
        assertTrue(queen.m_213877_());
        assertEquals(1, near(QueenPhase2Entity.class, queen, 30).size());
    }

    @Test
    void fortyOneCsLeavesClonesAndBecomesItsSecondFormBelowATenth() {
        Zombie prey = prey(12);
        CustomEntity boss = spawn(EntityRegister.CUSTOM_ENTITY.get(), 0, 0);
        boss.m_6710_(prey);
        // Up to 2000 ticks for a clone to appear within 40 blocks.
        for (int i = 0; i < 2000 && near(CustomEntityClone.class, boss, 40).isEmpty(); i++) game.tick();
        assertFalse(near(CustomEntityClone.class, boss, 40).isEmpty());
        // One blow takes 95% of max health, leaving 5%, which is below a tenth. Within 400 ticks
        // the boss is removed, and its second form starts at exactly 10% of its own max.
        assertTrue(boss.m_6469_(boss.m_269291_().m_269333_(prey), boss.m_21233_() * 0.95f));
        for (int i = 0; i < 400 && !boss.m_213877_(); i++) game.tick();
        assertTrue(boss.m_213877_());
        CustomEntitySecondForm second = near(CustomEntitySecondForm.class, boss, 30).get(0);
        assertEquals(second.m_21233_() * 0.1f, second.m_21223_(), 1e-3);
    }

    @Test
    void fortyOneCsTicksItsEffectsOncePerTick() {
        CustomEntity boss = spawn(EntityRegister.CUSTOM_ENTITY.get(), 0, 0);
        // A 100-tick effect read after 10 ticks must show 90 left; two decrements a tick would
        // show 80.
        boss.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100));
        game.tick(10);
        assertEquals(90, boss.m_21124_(MobEffects.f_19596_).m_19557_());
    }

    @Test
    void droneWhoseSummonerIsAwayStillBurnsInLava() {
        // Spawned with no summoner. A 4-point hit from the m_269549_ source must be taken and must
        // lower its health.
        MurderUavEntity drone = spawn(EntityRegister.MURDER_UAV.get(), 0, 0);
        float health = drone.m_21223_();
        assertTrue(drone.m_6469_(drone.m_269291_().m_269549_(), 4));
        assertTrue(drone.m_21223_() < health);
    }

    @Test
    void murderGodSkillsPostShieldLaserAndLinkBeamEvents() {
        Zombie prey = prey(8);
        MurderGodEntity god = spawn(EntityRegister.MURDER_GOD.get(), 0, 0);
        god.m_6710_(prey);
        // Cleared here because the listeners also recorded events from earlier tests.
        bossEvents.clear();
        // Ticks until a laser is posted, then checks that both a shield and a laser came from this
        // god.
        for (int i = 0; i < 2000 && bossEvents.stream().noneMatch(e -> e instanceof LaserAttackEvent); i++) game.tick();
        assertTrue(bossEvents.stream().anyMatch(e -> e instanceof ShieldActivateEvent s && s.getEntity() == god));
        assertTrue(bossEvents.stream().anyMatch(e -> e instanceof LaserAttackEvent l && l.getSource() == god));
        // At 40% of max health the god must fire a link beam with at least one target. Drones are
        // then awaited within 30 blocks.
        god.m_21153_(god.m_21233_() * 0.4f);
        for (int i = 0; i < 2000 && bossEvents.stream().noneMatch(e -> e instanceof LinkBeamEvent); i++) game.tick();
        assertTrue(bossEvents.stream().anyMatch(e -> e instanceof LinkBeamEvent l && l.getCaster() == god && !l.getTargets().isEmpty()));
        for (int i = 0; i < 1000 && near(MurderUavEntity.class, god, 30).isEmpty(); i++) game.tick();
        assertFalse(near(MurderUavEntity.class, god, 30).isEmpty());
    }

    @Test
    void aLaserThatLeavesNoHealthKillsItsTarget() {
        Zombie source = spawn(EntityType.f_20501_, 0, 0), target = spawn(EntityType.f_20501_, 4, 0);
        // target has 3.05 health and stands 4 blocks along +x. The event starts at the source's
        // eye, with direction (1, 0, 0) and arguments 8, 0.4 and 1.
        target.m_21153_(3.05f);
        List<LivingEntity> dead = new ArrayList<>();
        // Records each death posted while the listener is on the bus. Only target may die in the
        // tick after the laser.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingDeathEvent.class, e -> dead.add(e.getEntity()));
        MinecraftForge.EVENT_BUS.post(new LaserAttackEvent(source, source.m_146892_(), new Vec3(1, 0, 0), 8, 0.4, 1));
        game.tick();
        assertEquals(List.of(target), dead);
    }

    @Test
    void thunderRexTurnsIntoFormTwoBelowATenthAndIsInvulnerableMeanwhile() {
        Zombie prey = prey(6);
        ThunderRexEntity rex = spawn(EntityRegister.THUNDER_REX.get(), 0, 0);
        // Up to 60 rounds of a 1000-point blow followed by 11 ticks. The rounds stop as soon as it
        // is transforming.
        for (int i = 0; i < 60 && !rex.isTransforming(); i++) {
            rex.m_6469_(rex.m_269291_().m_269333_(prey), 1000);
            game.tick(11);
        }
        assertTrue(rex.isTransforming());
        assertFalse(rex.isForm2());
        float health = rex.m_21223_();
        // During the transform a 5-point blow is refused and health stays the same. 200 ticks
        // later it is in form 2 at full health.
        assertFalse(rex.m_6469_(rex.m_269291_().m_269333_(prey), 5));
        assertEquals(health, rex.m_21223_());
        game.tick(200);
        assertTrue(rex.isForm2());
        assertEquals(rex.m_21233_(), rex.m_21223_());
    }

    @Test
    void grownLetterBecomesAPainter() {
        NeonLetterEntity letter = spawn(EntityRegister.NEON_LETTER_ENTITY.get(), 0, 0);
        game.tick();
        // Biscuits make up whatever growth the letter lacks to reach 3; from growth 1 that is 2
        // biscuits. Then up to 6000 ticks follow until it is replaced by one painter within 4
        // blocks.
        feedBiscuits(letter, 3 - letter.getActualGrowthLevel());
        assertEquals(3, letter.getActualGrowthLevel());
        for (int i = 0; i < 6000 && !letter.m_213877_(); i++) game.tick();
        assertTrue(letter.m_213877_());
        assertEquals(1, near(NeonPainterEntity.class, letter, 4).size());
    }

    @Test
    void letterKeepsItsBreathInWater() {
        NeonLetterEntity letter = spawn(EntityRegister.NEON_LETTER_ENTITY.get(), 0, 0);
        BlockPos at = letter.m_20183_();
        // Places the block with flags 3 at the letter's feet and sets its air to 10. One tick
        // later the air reads 300, and the block is set back in finally.
        level.m_7731_(at, Blocks.f_49990_.m_49966_(), 3);
        try {
            letter.m_20301_(10);
            game.tick();
            assertEquals(300, letter.m_20146_());
        } finally {
            level.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @Test
    void discardedSerpentIsRespawnedWhereItWas() throws InterruptedException {
        Vec3 home = game.player.m_20182_();
        // The player is moved 20 blocks from the spawn point for this test and put back in
        // finally.
        game.player.m_6021_(X + 20, Y, Z);
        try {
            NeonSerpentEntity serpent = spawn(EntityRegister.NEON_SERPENT_ENTITY.get(), 0, 0);
            game.tick(3);
            Vec3 at = serpent.m_20182_();
            // After a forced removal, one tick, a 400 ms wall-clock pause and 8 more ticks, a new
            // serpent (not the same object) must stand exactly where the old one was.
            EternalEntity.forceRemove(serpent);
            game.tick();
            Thread.sleep(400);
            game.tick(8);
            NeonSerpentEntity again = near(NeonSerpentEntity.class, serpent, 2).get(0);
            assertNotSame(serpent, again);
            assertEquals(at, again.m_20182_());
        } finally {
            game.player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
            game.player.m_21153_(game.player.m_21233_());
        }
    }

    @Test
    void reloadedSerpentKeepsItsDamage() {
        Vec3 home = game.player.m_20182_();
        game.player.m_6021_(X + 20, Y, Z);
        try {
            NeonSerpentEntity serpent = spawn(EntityRegister.NEON_SERPENT_ENTITY.get(), 0, 0);
            game.tick(3);
            // Hurt ticks are cleared so the 20-point blow lands in full. After a save and reload,
            // the copy reports the same health, still below max.
            serpent.f_19802_ = 0;
            serpent.m_6469_(serpent.m_269291_().m_269333_(prey(3)), 20);
            float health = serpent.m_21223_();
            NeonSerpentEntity again = reloaded(serpent);
            game.tick(3);
            assertTrue(health < again.m_21233_());
            assertEquals(health, again.m_21223_());
        } finally {
            game.player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
            game.player.m_21153_(game.player.m_21233_());
        }
    }

    @Test
    void killedSerpentIsRemovedAfterItsDeathTime() throws InterruptedException {
        Vec3 home = game.player.m_20182_();
        game.player.m_6021_(X + 20, Y, Z);
        try {
            NeonSerpentEntity serpent = spawn(EntityRegister.NEON_SERPENT_ENTITY.get(), 0, 0);
            // A discard from outside the mod and the game (a bare thread) is still refused.
            Thread outside = new Thread(serpent::m_146870_);
            outside.start();
            outside.join();
            assertFalse(serpent.m_213877_());
            Zombie zombie = prey(3);
            // Up to 2000 ticks of 20-point blows, with hurt ticks cleared each time, until it
            // dies. Then at most 40 more ticks are allowed for its removal.
            for (int i = 0; i < 2000 && !serpent.m_21224_(); i++) {
                serpent.f_19802_ = 0;
                serpent.m_6469_(serpent.m_269291_().m_269333_(zombie), 20);
                game.tick();
            }
            for (int i = 0; i < 40 && !serpent.m_213877_(); i++) game.tick();
            assertTrue(serpent.m_213877_());
        } finally {
            game.player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
            game.player.m_21153_(game.player.m_21233_());
        }
    }

    @Test
    void orimiSparesThePlayerItHunts() {
        HunterKamiyoOrimiEntity hunter = spawn(EntityRegister.HUNTER_KAMIYO_ORIMI.get(), 0, 0);
        // While the hunter targets the player, a 1000-point hit from the m_269425_ source leaves
        // the player alive at full health. It also clears the hunter's target.
        hunter.m_6710_(game.player);
        try {
            game.player.m_6469_(game.player.m_269291_().m_269425_(), 1000);
            assertFalse(game.player.m_21224_());
            assertEquals(game.player.m_21233_(), game.player.m_21223_());
            assertNull(hunter.m_5448_());
        } finally {
            // Resets the player's hurt ticks and health for the tests that follow.
            game.player.f_19802_ = 0;
            game.player.m_21153_(game.player.m_21233_());
        }
    }

    @Test
    void resinHurtsAndSlowsAMobAndLeavesASlimeOnTheGround() {
        Zombie zombie = spawn(EntityType.f_20501_, 3, 0);
        game.tick();
        float health = zombie.m_21223_();
        // A resin fired from 1 block up towards the zombie 3 blocks away is gone after 3 ticks. It
        // has cost exactly 4 health and added f_19597_.
        ResinEntity hit = resin(0, 1, new Vec3(1, 0, 0));
        game.tick(3);
        assertTrue(hit.m_213877_());
        assertEquals(health - 4, zombie.m_21223_());
        assertTrue(zombie.m_21023_(MobEffects.f_19597_));
        // A second resin, dropped from 2 blocks up at x - 6 away from the mob, is gone after 4
        // ticks and leaves one slime within 3 blocks.
        ResinEntity drop = resin(-6, 2, new Vec3(0, -1, 0));
        game.tick(4);
        assertTrue(drop.m_213877_());
        assertEquals(1, near(SlimeEntity.class, drop, 3).size());
    }

    @Test
    void downedDreamEaterIsParalysedThenHealsAsAShadow() {
        Zombie prey = prey(5);
        DreamEaterEntity eater = spawn(EntityRegister.DREAM_EATER.get(), 0, 0);
        game.tick(2);
        // A blow of health + 100 is taken, and the true health goes below 0 while the eater stays
        // alive and out of shadow state. After 301 ticks it is a shadow, and 100 ticks later its
        // true health has risen.
        assertTrue(eater.m_6469_(eater.m_269291_().m_269333_(prey), eater.m_21223_() + 100));
        IUndyingEntity undying = (IUndyingEntity) eater;
        float downed = undying.lwmod$getTrueHealth();
        assertTrue(downed < 0 && eater.m_6084_());
        assertFalse(eater.isShadowState());
        game.tick(301);
        assertTrue(eater.isShadowState());
        game.tick(100);
        assertTrue(undying.lwmod$getTrueHealth() > downed);
    }

    @Test
    void grassReloadedBeforeItsSummonerKeepsIt() {
        // Both entities are saved and force-removed; the order in which they come back follows
        // below.
        Zombie summoner = prey(3);
        GrassEntity grass = spawn(EntityRegister.GRASS_ENTITY.get(), 0, 0);
        grass.setSummoner(summoner);
        CompoundTag grassTag = grass.m_20240_(new CompoundTag()), summonerTag = summoner.m_20240_(new CompoundTag());
        EternalEntity.forceRemove(grass);
        EternalEntity.forceRemove(summoner);
        // As on a chunk load: the grass reads its data before its summoner is back in the level.
        GrassEntity again = EntityRegister.GRASS_ENTITY.get().m_20615_(level);
        again.m_20258_(grassTag);
        Zombie summonerAgain = EntityType.f_20501_.m_20615_(level);
        summonerAgain.m_20258_(summonerTag);
        level.m_7967_(summonerAgain);
        level.m_7967_(again);
        game.tick(2);
        assertFalse(again.m_213877_());
        // The grass must survive two ticks and point at the reloaded summoner.
        assertEquals(summonerAgain, again.getSummoner());
    }

    @Test
    void symbiontSummonsDrownedAgainstItsTarget() {
        Zombie prey = prey(5);
        SymbiontEntity symbiont = spawn(EntityRegister.SYMBIONT_ENTITY.get(), 0, 0);
        // Loaded from a tag without the symbiont's own keys, as a summon with a tag does.
        symbiont.m_20258_(new CompoundTag());
        symbiont.m_6710_(prey);
        // Up to 3000 ticks for a drowned to appear within 16 blocks, and that summon must have max
        // health above 100.
        for (int i = 0; i < 3000 && near(Drowned.class, symbiont, 16).isEmpty(); i++) game.tick();
        assertFalse(near(Drowned.class, symbiont, 16).isEmpty());
        assertTrue(near(Drowned.class, symbiont, 16).get(0).m_21233_() > 100);
    }

    @Test
    void cradleGuardiansFireTheirMissilesAtAFleeingTarget() {
        Zombie prey = prey(10);
        NeonMemoryAggregationEntity aggregation = spawn(EntityRegister.NEON_MEMORY_AGGREGATION.get(), 0, 0);
        NeonMnemesisMachineryEntity mnemesis = spawn(EntityRegister.NEON_MNEMESIS_MACHINERY.get(), 0, -6);
        aggregation.m_6710_(prey);
        mnemesis.m_6710_(prey);
        Set<Class<?>> fired = new HashSet<>();
        // The aggregation fires at random: mostly within 100 ticks, now and then only after 1000 or more.
        for (int i = 0; i < 6000 && fired.size() < 2; i++) {
            game.tick();
            // Whenever the prey is closer than 6 blocks, it is set back 10 blocks along +x so the
            // guardians keep shooting at range. The loop ends once both missile types have been
            // seen within 40 blocks.
            if (aggregation.m_20270_(prey) < 6) prey.m_6021_(aggregation.m_20185_() + 10, Y, Z);
            near(Entity.class, aggregation, 40).forEach(e -> fired.add(e.getClass()));
            fired.retainAll(List.of(PoisonousMissileEntity.class, ElementalMissileEntity.class));
        }
        assertEquals(2, fired.size());
    }

    @Test
    void memoryAggregationKeepsTheDamageOfHitsAfterACalm() {
        Zombie attacker = prey(6);
        NeonMemoryAggregationEntity aggregation = spawn(EntityRegister.NEON_MEMORY_AGGREGATION.get(), 0, 0);
        // Two 10-point blows 25 ticks apart, with hurt ticks cleared: the aggregation must end
        // exactly 20 below max, with nothing healed or undone in between.
        for (int i = 0; i < 2; i++) {
            aggregation.f_19802_ = 0;
            aggregation.m_6469_(aggregation.m_269291_().m_269333_(attacker), 10);
            game.tick(25);
        }
        assertEquals(aggregation.m_21233_() - 20, aggregation.m_21223_());
    }

    @Test
    void commandedFlyFruitDropsResinOnItsTargetAndLeaves() {
        Zombie prey = prey(6);
        FlyFruitEntity fruit = spawn(EntityRegister.FLY_FRUIT_ENTITY.get(), 0, 0);
        // Over up to 400 ticks, a resin must appear within 10 blocks at some tick, and the fruit
        // must be removed by the end.
        fruit.startAttack(prey);
        boolean dropped = false;
        for (int i = 0; i < 400 && !fruit.m_213877_(); i++) {
            game.tick();
            dropped |= !near(ResinEntity.class, fruit, 10).isEmpty();
        }
        assertTrue(dropped);
        assertTrue(fruit.m_213877_());
    }

    @Test
    void bloodMoonWormPartsFireBloodBubblesAtTheHeadsTarget() {
        Zombie prey = prey(10);
        BloodMoonWormEntity worm = spawn(EntityRegister.BLOOD_MOON_WORM.get(), 0, 0);
        worm.m_6710_(prey);
        // Up to 1500 ticks for a blood bubble to appear within 40 blocks of the worm.
        for (int i = 0; i < 1500 && near(BloodBubbleEntity.class, worm, 40).isEmpty(); i++) game.tick();
        assertFalse(near(BloodBubbleEntity.class, worm, 40).isEmpty());
    }

    @Test
    void origaSummonsDerivantClonesAgainstItsTarget() {
        Zombie prey = prey(6);
        var origa = spawn(EntityRegister.HUNTER_KAMISHIRO_ORIGA.get(), 0, 0);
        origa.m_6710_(prey);
        // Up to 1500 ticks for a derivant to appear within 30 blocks.
        for (int i = 0; i < 1500 && near(HunterOrigaDerivantEntity.class, origa, 30).isEmpty(); i++) game.tick();
        assertFalse(near(HunterOrigaDerivantEntity.class, origa, 30).isEmpty());
    }

    @Test
    void wayfarerShadowsAFarPlayerAtNightAndTurnsOnItsAttacker() throws ReflectiveOperationException {
        Vec3 home = game.player.m_20182_();
        // Days last 24000 ticks, and this offset lands the time on tick 18000 of the day. For
        // example, time 1000 gives +17000 and time 20000 gives -2000.
        long night = 18000 - level.m_46468_() % 24000;
        addDayTime(night);
        // With the player 60 blocks off, the wayfarer must close to 45 within 200 ticks while
        // calm. It must turn angry after a 1-point blow from a fresh zombie.
        game.player.m_6021_(X + 60, Y, Z);
        try {
            WayfarerEntity wayfarer = spawn(EntityRegister.WAYFARER_ENTITY.get(), 0, 0);
            for (int i = 0; i < 200 && wayfarer.m_20270_(game.player) > 45; i++) game.tick();
            assertTrue(wayfarer.m_20270_(game.player) <= 45);
            assertFalse(wayfarer.isAngry());
            game.tick(10);
            assertTrue(wayfarer.m_6469_(wayfarer.m_269291_().m_269333_(prey(0)), 1));
            assertTrue(wayfarer.isAngry());
        } finally {
            addDayTime(-night);
            game.player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
            game.player.m_21153_(game.player.m_21233_());
        }
    }

    @Test
    void killedNeonHelpLeavesANeonRevengeBehind() {
        Zombie killer = prey(4);
        NeonHelpEntity help = spawn(EntityRegister.NEON_HELP_ENTITY.get(), 0, 0);
        game.tick(2);
        // Up to 10 rounds of 1000-point blows, with 11 ticks between them only while it is still
        // alive.
        for (int i = 0; i < 10 && help.m_6084_(); i++) {
            help.m_6469_(help.m_269291_().m_269333_(killer), 1000);
            // Checked in the tick of the death: the revenge strolls off at random once it ticks.
            if (help.m_6084_()) game.tick(11);
        }
        // By then the help is removed and one revenge stands within 3 blocks.
        assertTrue(help.m_213877_());
        assertEquals(1, near(NeonRevengeEntity.class, help, 3).size());
    }

    @Test
    void reloadedSpecialRevengeLeavesOnceItsTargetDies() {
        Zombie killer = prey(4);
        NeonRevengeEntity revenge = spawn(EntityRegister.NEON_REVENGE_ENTITY.get(), 0, 0);
        // The special target is set, then the revenge is saved and reloaded. The copy stays while
        // the killer lives and leaves within 2 ticks of m_6074_ being called on it.
        revenge.setSpecialBehavior(killer);
        NeonRevengeEntity again = reloaded(revenge);
        game.tick(2);
        assertFalse(again.m_213877_());
        killer.m_6074_();
        game.tick(2);
        assertTrue(again.m_213877_());
    }

    @Test
    void shearsRevealATwistAroundAndCutItsCloth() {
        TwistAroundEntity twist = spawn(EntityRegister.TWIST_AROUND.get(), 0, 0);
        // The main hand is swapped for fresh shears and restored in finally.
        ItemStack held = game.player.m_21120_(InteractionHand.MAIN_HAND);
        ItemStack shears = new ItemStack(Items.f_42574_);
        game.player.m_21008_(InteractionHand.MAIN_HAND, shears);
        try {
            assertFalse(twist.isRevealed());
            // One use returns CONSUME and reveals the entity. It leaves the shears' damage value
            // at 1 and drops 6 twisted cloth within 3 blocks.
            assertEquals(InteractionResult.CONSUME, twist.m_6096_(game.player, InteractionHand.MAIN_HAND));
            assertTrue(twist.isRevealed());
            assertEquals(1, shears.m_41773_());
            List<ItemEntity> cloth = near(ItemEntity.class, twist, 3);
            assertEquals(6, cloth.stream().filter(i -> i.m_32055_().m_150930_(ItemInit.TWISTED_CLOTH.get())).count());
        } finally {
            game.player.m_21008_(InteractionHand.MAIN_HAND, held);
        }
    }

    @Test
    void wokenPuppetThrowsComposedBlocksAtItsAttacker() {
        Zombie attacker = prey(8);
        NeonPuppetEntity puppet = spawn(EntityRegister.NEON_PUPPET_ENTITY.get(), 0, 0);
        // The first blow is refused (false). Once given a target, the puppet must throw a composed
        // block, single or multi, within 2000 ticks.
        assertFalse(puppet.m_6469_(puppet.m_269291_().m_269333_(attacker), 1));
        puppet.m_6710_(attacker);
        boolean thrown = false;
        for (int i = 0; i < 2000 && !thrown; i++) {
            game.tick();
            thrown = !near(BlockComposedEntity.class, puppet, 30).isEmpty() || !near(BlockComposedMultiEntity.class, puppet, 30).isEmpty();
        }
        assertTrue(thrown);
    }

    @Test
    void countercurrentFlameMovesOneStepPerTickAndFallsOnlySlightly() {
        // The owner is a zombie 10 blocks behind. The flame starts 3 blocks up with motion 0.5
        // along x.
        CountercurrentFlameEntity flame = new CountercurrentFlameEntity(level, prey(-10), X, Y + 3, Z, new Vec3(0.5, 0, 0));
        level.m_7967_(flame);
        Vec3 at = flame.m_20182_(), step = flame.m_20184_();
        game.tick();
        // After one tick the position is exactly the start plus the old motion, and the vertical
        // motion is -0.001, a slight fall.
        assertEquals(at.m_82549_(step), flame.m_20182_());
        assertEquals(-0.001, flame.m_20184_().f_82480_, 1e-9);
    }

    @Test
    void countercurrentFlameHittingAMobHurtsItOnlyWithTheHitAndOneBlast() {
        Zombie target = spawn(EntityType.f_20501_, 2, 0);
        List<LivingEntity> attacks = new ArrayList<>();
        // Counts attack events whose entity is target and ignores all others.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingAttackEvent.class, e -> {
            if (e.getEntity() == target) attacks.add(e.getEntity());
        });
        // The flame starts 1 block from target, moving 0.8 along x, and is gone after one tick.
        CountercurrentFlameEntity flame = new CountercurrentFlameEntity(level, prey(-10), X + 1, Y + 1, Z, new Vec3(0.8, 0, 0));
        level.m_7967_(flame);
        game.tick();
        assertTrue(flame.m_213877_());
        // The hit itself and its blast, each once.
        assertEquals(2, attacks.size());
    }

    @Test
    void tamedFireIceClosesOnAFarTargetWhileItsOwnerIsAway() {
        Vec3 home = game.player.m_20182_();
        ItemStack held = game.player.m_21120_(InteractionHand.MAIN_HAND);
        // Two of f_42415_ go in the main hand for the two uses, and the player moves 30 blocks
        // towards -x. Both are put back in finally.
        game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42415_, 2));
        game.player.m_6021_(X - 30, Y, Z);
        try {
            NeonFireIceEntity pet = spawn(EntityRegister.NEON_FIRE_ICE.get(), 0, 0);
            // Tamed sitting by the first use, stood up by the second.
            pet.m_6096_(game.player, InteractionHand.MAIN_HAND);
            pet.m_6096_(game.player, InteractionHand.MAIN_HAND);
            // The target stands 25 blocks along +x. After 10 ticks the pet is at x greater than X,
            // towards the target and away from its owner.
            pet.m_6710_(prey(25));
            game.tick(10);
            assertTrue(pet.m_20185_() > X);
        } finally {
            game.player.m_21008_(InteractionHand.MAIN_HAND, held);
            game.player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
