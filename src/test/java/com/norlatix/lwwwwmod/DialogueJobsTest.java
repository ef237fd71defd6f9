// Dialogue, story, vending and trade jobs and their packets, driven as the game drives them.
package com.norlatix.lwwwwmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.blocks.NeonVendingMachineBlock;
import com.norlatix.lwwwwmod.client.gui.DialogueScreen;
import com.norlatix.lwwwwmod.client.gui.NeonInvadeStoryScreen;
import com.norlatix.lwwwwmod.client.screen.OrigaTradeScreen;
import com.norlatix.lwwwwmod.client.screen.OrimiTradeScreen;
import com.norlatix.lwwwwmod.client.screen.VendingTradeScreen;
import com.norlatix.lwwwwmod.dialogue.DialogueScene;
import com.norlatix.lwwwwmod.dialogue.story.StoryLines;
import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.entity.HunterKamiyoOrimiEntity;
import com.norlatix.lwwwwmod.entity.HunterKamishiroOrigaEntity;
import com.norlatix.lwwwwmod.entity.MemoryButterflyEntity;
import com.norlatix.lwwwwmod.entity.NeonHeadEntity;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.menu.OrimiTradeMenu;
import com.norlatix.lwwwwmod.network.DialogueEventPacket;
import com.norlatix.lwwwwmod.network.StoryStageRequestPacket;
import com.norlatix.lwwwwmod.network.VendingTradeBuyPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import com.norlatix.lwwwwmod.util.NeonCradleManager;
import com.norlatix.lwwwwmod.vending.VendingTradeCatalog;
import com.norlatix.lwwwwmod.vending.VendingTradeCatalogManager;
import com.norlatix.lwwwwmod.vending.VendingTradeEntry;
import com.norlatix.lwwwwmod.vending.VendingTradeSavedData;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.fml.loading.host.Host;
import net.minecraftforge.fml.loading.host.HostGame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test drives the one host game as a player would: commands, packets sent from the client,
 * screen clicks, and item or entity use. It then checks inventory, screens or server state.
 * Inventory and experience are saved before and restored after each test, and each test undoes its
 * own other changes (entities, positions, advancements) in finally blocks.
 */
class DialogueJobsTest {
    private static HostGame game;
    /**
     * JUnit makes a new instance for each test method, so this list starts empty for each test and
     * holds only that test's copies.
     */
    private final List<ItemStack> inventory = new ArrayList<>();
    private int xpLevels, xpTotal;

    @BeforeAll
    static void start() {
        game = Host.start();
    }

    @BeforeEach
    void save() {
        Inventory inv = game.player.m_150109_();
        // Stores a copy of every slot, so changes to the live stacks during the test cannot alter
        // the saved state.
        for (int i = 0; i < inv.m_6643_(); i++) inventory.add(inv.m_8020_(i).m_41777_());
        xpLevels = game.player.f_36078_;
        xpTotal = game.player.f_36079_;
    }

    @AfterEach
    void restore() {
        Inventory inv = game.player.m_150109_();
        // Puts each saved copy back at its own index, relying on the slot count being the same as
        // when it was saved.
        for (int i = 0; i < inv.m_6643_(); i++) inv.m_6836_(i, inventory.get(i));
        game.player.f_36078_ = xpLevels;
        game.player.f_36079_ = xpTotal;
        // The null call leaves no screen from this test open for the next one.
        game.minecraft.m_91152_(null);
    }

    /**
     * Reads a field declared on owner itself, not an inherited one, bypassing access checks; pass
     * null as target for a static field.
     */
    private static Object field(Class<?> owner, Object target, String name) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Sums the stack sizes over every inventory slot holding the given item, so split stacks count
     * together.
     */
    private static int count(Item item) {
        Inventory inv = game.player.m_150109_();
        int n = 0;
        for (int i = 0; i < inv.m_6643_(); i++) if (inv.m_8020_(i).m_41720_() == item) n += inv.m_8020_(i).m_41613_();
        return n;
    }

    /**
     * Tests check the outcome right after this call with no tick, so the host handles the packet
     * on the server within the send.
     */
    private static void event(String name, String data) {
        NetworkHandler.sendToServer(new DialogueEventPacket(name, data));
    }

    /**
     * One full click: the press, the release and then the follow-up call on the screen, in that
     * order.
     */
    private static void click(DialogueScreen screen, double x, double y) {
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
        screen.m_86600_();
    }

    @Test
    void dialogueSceneOpensAndItsOptionRunsItsEvent() {
        int biscuits = count(ItemInit.NEON_BISCUIT.get());
        // The command must report 1, and the screen appears after one tick.
        assertEquals(1, game.command("/lwwww opendialogue story_koharu_1_first_contact"));
        game.tick();
        DialogueScreen screen = assertInstanceOf(DialogueScreen.class, game.minecraft.f_91080_);
        double x = screen.f_96543_ / 2.0, y = screen.f_96544_ / 2.0;
        // Three clicks at the centre move through the scene without changing the biscuit count.
        for (int i = 0; i < 3; i++) click(screen, x, y);
        assertEquals(biscuits, count(ItemInit.NEON_BISCUIT.get()));
        // 14 pixels above centre lands on the option whose event gives two biscuits.
        click(screen, x, y - 14);
        assertEquals(biscuits + 2, count(ItemInit.NEON_BISCUIT.get()));
    }

    @Test
    void aSceneWithoutNodesClosesItsScreen() {
        DialogueScene empty = new DialogueScene();
        // With no nodes, opening the screen leaves no current screen at once, without any tick.
        empty.setNodes(List.of());
        game.minecraft.m_91152_(new DialogueScreen(empty));
        assertNull(game.minecraft.f_91080_);
    }

    @Test
    void dialogueEventsRunOnTheServer() {
        Item biscuit = ItemInit.NEON_BISCUIT.get(), display = ItemInit.NEON_DATA_DISPLAY.get();
        int biscuits = count(biscuit), displays = count(display);
        // Asking for 100 adds only 64, and an id without its namespace adds nothing.
        event("give_item", "lwwwwmod:neon_biscuit 100");
        assertEquals(biscuits + 64, count(biscuit));
        event("give_item", "neon_biscuit 5");
        assertEquals(biscuits + 64, count(biscuit));
        boolean rewarded = game.player.getPersistentData().m_128471_("NeonDataDisplayRewarded");
        // The reward flag is cleared so the first event can give a display; the second must not,
        // leaving exactly one more. The flag's old value is then put back.
        game.player.getPersistentData().m_128473_("NeonDataDisplayRewarded");
        event("give_neon_data_display", "lwwwwmod:neon_data_display");
        event("give_neon_data_display", "lwwwwmod:neon_data_display");
        assertEquals(displays + 1, count(display));
        game.player.getPersistentData().m_128379_("NeonDataDisplayRewarded", rewarded);

        NeonCradleManager cradle = NeonCradleManager.get(game.player.m_284548_());
        boolean triggered = cradle.hasBeenTriggered();
        // disable clears and enable sets the cradle's triggered state; a run that started
        // untriggered ends with disable to leave it that way.
        event("neon_cradle_toggle", "disable");
        assertFalse(cradle.hasBeenTriggered());
        event("neon_cradle_toggle", "enable");
        assertTrue(cradle.hasBeenTriggered());
        if (!triggered) event("neon_cradle_toggle", "disable");
    }

    @Test
    void unfinishedDreamOpensTheFirstSceneThenTheStoryAndItsStages() throws ReflectiveOperationException {
        game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.UNFINISHED_DREAM_ITEM.get()));
        // The first use of the dream item opens a dialogue scene; a second use, with two ticks
        // after it, opens the story screen.
        game.player.m_21205_().m_41682_(game.player.m_9236_(), game.player, InteractionHand.MAIN_HAND);
        game.tick();
        assertInstanceOf(DialogueScreen.class, game.minecraft.f_91080_);
        game.player.m_21205_().m_41682_(game.player.m_9236_(), game.player, InteractionHand.MAIN_HAND);
        game.tick(2);
        NeonInvadeStoryScreen story = assertInstanceOf(NeonInvadeStoryScreen.class, game.minecraft.f_91080_);
        // Static flag that must be true once the server's requirements have reached the story
        // screen.
        assertTrue((Boolean) field(NeonInvadeStoryScreen.class, null, "serverRequirementsKnown"));
        Object first = ((List<?>) field(NeonInvadeStoryScreen.class, story, "nodes")).get(0);
        // Aims 4 pixels inside the first node's top-left corner, whose x and y are shifted by the
        // screen's current pan.
        double x = (int) field(first.getClass(), first, "x") + (int) field(NeonInvadeStoryScreen.class, story, "panX") + 4;
        double y = (int) field(first.getClass(), first, "y") + (int) field(NeonInvadeStoryScreen.class, story, "panY") + 4;
        story.m_6375_(x, y, 0);
        // Moves down by 1, 2, 3, 4 and back through 3, 2, 1, 0, ending where it began; this drag
        // and its release must leave the story screen open.
        for (int i = 1; i <= 8; i++) story.m_7979_(x, y + (i < 5 ? i : 8 - i), 0, 0, 0);
        story.m_6348_(x, y, 0);
        assertSame(story, game.minecraft.f_91080_);
        // A plain press and release on the same node closes the story screen, and the next tick
        // opens a dialogue screen.
        story.m_6375_(x, y, 0);
        story.m_6348_(x, y, 0);
        assertNull(game.minecraft.f_91080_);
        game.tick();
        assertInstanceOf(DialogueScreen.class, game.minecraft.f_91080_);
        game.minecraft.m_91152_(null);
        // A request for exis stage 1 opens nothing here, since the player has not yet met what
        // that stage needs.
        NetworkHandler.sendToServer(new StoryStageRequestPacket("exis", 1));
        game.tick();
        assertNull(game.minecraft.f_91080_);
    }

    @Test
    void vendingMachineSellsForXpAndRefreshesTheScreen() throws ReflectiveOperationException {
        // The machine goes far out at x 30000 and is placed by using its item on a face pointing
        // UP, as a player would.
        BlockPos pos = new BlockPos(30000, 64, 6);
        BlockState machine = BlockInit.NEON_VENDING_MACHINE.get().m_49966_();
        game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.NEON_VENDING_MACHINE_ITEM.get()));
        game.player.m_21205_().m_41661_(new UseOnContext(game.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos.m_7495_(), false)));
        try {
            BlockState placed = game.player.m_284548_().m_8055_(pos);
            // The machine fills several cells, listed by machineCells from the origin and the
            // placed facing; every one must hold the machine block.
            for (BlockPos cell : NeonVendingMachineBlock.machineCells(pos, placed.m_61143_(NeonVendingMachineBlock.FACING)))
                assertTrue(game.player.m_284548_().m_8055_(cell).m_60713_(machine.m_60734_()));
            // Interacting with the placed machine opens the vending screen one tick later.
            machine.m_60734_().m_6227_(machine, game.player.m_284548_(), pos, game.player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false));
            game.tick();
            VendingTradeScreen screen = assertInstanceOf(VendingTradeScreen.class, game.minecraft.f_91080_);
            // Needs a biscuit offer with more than one in stock, so two purchases both fit.
            VendingTradeEntry offer = offers().stream().filter(o -> o.itemId().equals("lwwwwmod:neon_biscuit") && o.stock() > 1).findFirst().orElseThrow();
            Item item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(offer.itemId()));
            int before = count(item);
            // Zeroes both experience fields so the amounts added next are all the player has.
            game.player.f_36079_ = game.player.f_36078_ = 0;
            game.player.m_6756_(19);
            // With only 19 added, the purchase must fail and leave the item count as it was.
            NetworkHandler.sendToServer(new VendingTradeBuyPacket(offer.id(), ""));
            assertEquals(before, count(item));
            // After 141 more the level reads 10; two purchases must then leave 120 in the second
            // field and level 8, give twice the offer's count and lower its stock by 2.
            game.player.m_6756_(141);
            assertEquals(10, game.player.f_36078_);
            NetworkHandler.sendToServer(new VendingTradeBuyPacket(offer.id(), ""));
            NetworkHandler.sendToServer(new VendingTradeBuyPacket(offer.id(), ""));
            assertEquals(120, game.player.f_36079_);
            assertEquals(8, game.player.f_36078_);
            assertEquals(before + 2 * offer.count(), count(item));
            assertEquals(offer.stock() - 2, offers().stream().filter(o -> o.id().equals(offer.id())).findFirst().orElseThrow().stock());

            // Changing the field on the server and waiting 20 ticks must show 10 in the screen's
            // own playerXp copy, so the screen refreshes that copy while open.
            game.player.f_36079_ = 10;
            game.tick(20);
            assertEquals(10, field(VendingTradeScreen.class, screen, "playerXp"));
        } finally {
            // Runs even when an assertion fails, so the machine's position is cleared either way.
            game.player.m_284548_().m_7471_(pos, false);
        }
    }

    /**
     * Builds the current offer list from saved stock at the overworld's game time, over the loaded
     * catalogue or the default one when the manager has none, flattened across all tiers.
     */
    private static List<VendingTradeEntry> offers() {
        VendingTradeCatalog catalog = VendingTradeCatalogManager.get();
        return VendingTradeSavedData.get(game.server).snapshot(catalog == null ? VendingTradeCatalog.defaultValue() : catalog, game.server.m_129783_().m_46467_())
                .stream().flatMap(t -> t.offers().stream()).toList();
    }

    /** Clicks row 0 (trade) or 1 (tame) of a hunter's trade screen. */
    private static void clickRow(AbstractContainerScreen<?> screen, int row) {
        // Assumes a 176 by 166 panel centred on screen: with a width of 480 the left edge is (480
        // - 176) / 2 = 152, so x is 212; rows sit 26 pixels apart, starting 30 below the panel's
        // top.
        screen.m_6375_((screen.f_96543_ - 176) / 2 + 60, (screen.f_96544_ - 166) / 2 + 30 + 26 * row, 0);
    }

    @Test
    void hunterTradeScreensTradeAndTameForResinBuds() {
        Vec3 pos = game.player.m_20182_();
        AttributeInstance affinity = game.player.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // Base value kept so the finally block can put the affinity back.
        double base = affinity.m_22115_();
        AbstractContainerMenu open = game.player.f_36096_;
        HunterKamiyoOrimiEntity orimi = new HunterKamiyoOrimiEntity(EntityRegister.HUNTER_KAMIYO_ORIMI.get(), game.player.m_284548_());
        HunterKamishiroOrigaEntity origa = new HunterKamishiroOrigaEntity(EntityRegister.HUNTER_KAMISHIRO_ORIGA.get(), game.player.m_284548_());
        orimi.m_6034_(30002.5, 64, 30.5);
        origa.m_6034_(30002.5, 64, 28.5);
        game.player.m_284548_().m_7967_(orimi);
        game.player.m_284548_().m_7967_(origa);
        game.player.m_6034_(30000.5, 64, 30.5);
        try {
            // Affinity base is set to -1 before interacting with the hunters.
            affinity.m_22100_(-1);
            game.tick();
            orimi.m_6096_(game.player, InteractionHand.MAIN_HAND);
            game.tick();
            OrimiTradeScreen screen = assertInstanceOf(OrimiTradeScreen.class, game.minecraft.f_91080_);
            OrimiTradeMenu menu = assertInstanceOf(OrimiTradeMenu.class, game.player.f_36096_);
            // The client screen holds its own menu, a different object from the server-side menu
            // the player refers to.
            assertNotSame(menu, screen.m_6262_());
            int cloaks = count(ItemInit.DARK_CLOAK.get());
            // Two resin buds go into the first slot of the server menu; the trade row turns one
            // into a dark cloak, and the tame row makes Orimi tamed and owned by the player.
            menu.f_38839_.get(0).m_5852_(new ItemStack(ItemInit.RESIN_BUD.get(), 2));
            game.tick();
            clickRow(screen, 0);
            assertEquals(cloaks + 1, count(ItemInit.DARK_CLOAK.get()));
            game.tick();
            clickRow(screen, 1);
            assertTrue(orimi.isTamed() && orimi.isOwnedBy(game.player));
            // Once Orimi is tamed, the menu call with id 0 must return false.
            assertFalse(menu.m_6366_(game.player, 0));

            origa.m_6071_(game.player, InteractionHand.MAIN_HAND);
            game.tick();
            OrigaTradeScreen origaScreen = assertInstanceOf(OrigaTradeScreen.class, game.minecraft.f_91080_);
            int petals = count(ItemInit.PURPLE_PETALS.get());
            game.player.f_36096_.f_38839_.get(0).m_5852_(new ItemStack(ItemInit.RESIN_BUD.get(), 2));
            game.tick();
            clickRow(origaScreen, 0);
            assertEquals(petals + 1, count(ItemInit.PURPLE_PETALS.get()));
            int buds = count(ItemInit.RESIN_BUD.get());
            // Key 256 is the GLFW escape code; closing the screen must hand back the leftover
            // resin bud and leave the player's two menu fields pointing at the same menu.
            origaScreen.m_7933_(256, 0, 0);
            assertEquals(buds + 1, count(ItemInit.RESIN_BUD.get()));
            assertEquals(game.player.f_36095_, game.player.f_36096_);
        } finally {
            // Restores the affinity, the menu field and the player's position, and clears both
            // hunters, even after a failed assertion.
            affinity.m_22100_(base);
            game.player.f_36096_ = open;
            orimi.m_146870_();
            origa.m_146870_();
            game.player.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
    }

    // The advancements that dialogue options and story stages rest on, earned as their criteria say.

    /** Drops the player's progress on these advancements, so a test earns them from the start and leaves none behind. */
    private static void forget(String... ids) throws ReflectiveOperationException {
        // Reaches the private progress map of PlayerAdvancements and removes each id's entry,
        // looked up through the server's advancement list.
        Map<?, ?> progress = (Map<?, ?>) field(PlayerAdvancements.class, game.player.m_8960_(), "progress");
        for (String id : ids) progress.remove(game.server.m_129889_().m_136041_(new ResourceLocation(id)));
    }

    /** Opens the reconnect scene and reads the server's answer for its fourth option, shown only with the exis advancement. */
    @SuppressWarnings("unchecked")
    private static boolean exisOptionShown() throws ReflectiveOperationException {
        // The screen's static cache of server answers, keyed by node and then option; clearing it
        // first means the value read comes from this opening.
        Map<Integer, Map<Integer, Boolean>> answers = (Map<Integer, Map<Integer, Boolean>>) field(DialogueScreen.class, null, "achievementVisibilityCache");
        answers.clear();
        game.command("/lwwww opendialogue story_reconnect");
        game.tick();
        assertInstanceOf(DialogueScreen.class, game.minecraft.f_91080_);
        // Node 0, option index 3, which is the fourth option.
        return answers.get(0).get(3);
    }

    @Test
    void exisDialogueEventEarnsTheAdvancementThatShowsAGatedOption() throws ReflectiveOperationException {
        forget(StoryLines.ACH_EXIS);
        try {
            assertFalse(exisOptionShown());
            // An id that names no advancement must not make the option show.
            event("complete_achievement", "lwwwwmod:no_such_advancement");
            assertFalse(exisOptionShown());
            event("complete_achievement", StoryLines.ACH_EXIS);
            assertTrue(exisOptionShown());
            // After a 1000-point hit and a tick the advancement must still be held, so the option
            // stays shown.
            game.player.m_6469_(game.player.m_269291_().m_269264_(), 1000);
            game.tick();
            assertTrue(exisOptionShown());
        } finally {
            forget(StoryLines.ACH_EXIS);
        }
    }

    private static boolean stageOpens(String line, int stage) {
        // Clears any screen first, so one left from an earlier step cannot count as an opened
        // stage.
        game.minecraft.m_91152_(null);
        NetworkHandler.sendToServer(new StoryStageRequestPacket(line, stage));
        game.tick();
        // True only when the server's answer opened a dialogue screen.
        return game.minecraft.f_91080_ instanceof DialogueScreen;
    }

    @Test
    void storyLinesOpenOnceThePlayerEarnsTheirAdvancements() throws ReflectiveOperationException {
        String[] ids = {StoryLines.ACH_MEMORY_INFLUX, StoryLines.ACH_VISIT_DIMENSION, StoryLines.ACH_BROKEN_LOG, StoryLines.ACH_NEON_HEAD};
        forget(ids);
        ServerLevel overworld = game.server.m_129783_(), universe = game.server.m_129880_(ModDimensions.UNIVERSE_41);
        Vec3 pos = game.player.m_20182_();
        ItemStack hand = game.player.m_21205_();
        // The dream item goes into the main hand; the original stack is kept and put back at the
        // end.
        game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.UNFINISHED_DREAM_ITEM.get()));
        MemoryButterflyEntity butterfly = new MemoryButterflyEntity(EntityRegister.MEMORY_BUTTERFLY.get(), overworld);
        NeonHeadEntity head = new NeonHeadEntity(EntityRegister.NEON_HEAD_ENTITY.get(), overworld);
        try {
            assertFalse(stageOpens("koharu", 0));
            // After the butterfly call, koharu stage 0 must open.
            butterfly.m_6123_(game.player);
            assertTrue(stageOpens("koharu", 0));

            assertFalse(stageOpens("xiaoke", 0));
            // The empty ITeleporter keeps the interface's default methods; being taken into the
            // universe dimension is what opens xiaoke stage 0.
            game.player.changeDimension(universe, new ITeleporter() {
            });
            assertTrue(stageOpens("xiaoke", 0));
            game.player.changeDimension(overworld, new ITeleporter() {
            });

            // Exis stage 0 opens with nothing more. Stages 1 and 2 must both stay closed, and ||
            // asks for stage 2 only when stage 1 did not open.
            assertTrue(stageOpens("exis", 0));
            assertFalse(stageOpens("exis", 1) || stageOpens("exis", 2));
            // A broken log in the inventory opens stage 1, and a neon head added 20 blocks along x
            // opens stage 2.
            game.player.m_150109_().m_36054_(new ItemStack(ItemInit.BROKEN_LOG.get()));
            assertTrue(stageOpens("exis", 1));
            head.m_6034_(game.player.m_20185_() + 20, game.player.m_20186_(), game.player.m_20189_());
            overworld.m_7967_(head);
            assertTrue(stageOpens("exis", 2));
        } finally {
            forget(ids);
            head.m_146870_();
            // Cleanup also covers the MEMORY_INFLUX effect and the dimension, changing back only
            // when the player is not already in the overworld, before position and hand are
            // restored.
            game.player.m_21195_(EffectInit.MEMORY_INFLUX.get());
            if (game.player.m_9236_() != overworld) game.player.changeDimension(overworld, new ITeleporter() {
            });
            game.player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            game.player.m_21008_(InteractionHand.MAIN_HAND, hand);
        }
    }
}
