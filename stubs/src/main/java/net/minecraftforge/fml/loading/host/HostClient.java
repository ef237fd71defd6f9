// Stand-in for what the game's packets do to the client (not the game's code), run by the host after each server tick:
// the client level is the level of the player's dimension and shows the server's blocks; each server entity has a
// client copy under the same id, made from its add-entity packet, then moved, given its changed synched data and
// equipment and put on its vehicle; the local player gets the server player's effects, attributes and curios; the open
// client menu gets the server menu's slots, data and carried stack. Then the client-bound packet work queued on Minecraft
// runs. A menu button click of MultiPlayerGameMode reaches the server player's open menu; the local player's container
// close closes it.
package net.minecraftforge.fml.loading.host;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

final class HostClient {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -1.0E5, -3.0E7, 3.0E7, 1.0E5, 3.0E7);

    private final Minecraft minecraft;
    private final Supplier<ServerPlayer> player;
    private final Map<Integer, Copy> copies = new HashMap<>();

    private record Copy(Entity server, Entity client) {
    }

    HostClient(Minecraft minecraft, Supplier<ServerPlayer> player) {
        this.minecraft = minecraft;
        this.player = player;
        minecraft.f_91072_.buttonClickHandler = this::clickButton;
        minecraft.f_91074_.containerCloseHandler = () -> player.get().m_9230_();
    }

    /** The server's changes reach the client, then the queued client-bound packet work runs. */
    void tick() {
        follow(player.get());
        minecraft.runTasks();
    }

    private void follow(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        LocalPlayer local = minecraft.f_91074_;
        ClientLevel client = minecraft.f_91073_;
        if (client == null || !client.m_46472_().equals(level.m_46472_()) || local.m_19879_() != player.m_19879_())
            client = enter(level, player, local);
        if (client.shown != level || level.m_46467_() % 20 == 0) setTime(client, level);
        client.shown = level;
        copies.put(player.m_19879_(), new Copy(player, local));
        for (Iterator<Copy> it = copies.values().iterator(); it.hasNext(); ) {
            Copy c = it.next();
            if (level.m_6815_(c.server.m_19879_()) != c.server && c.client != local) {
                c.client.m_142687_(Entity.RemovalReason.DISCARDED);
                it.remove();
            }
        }
        for (Entity e : level.m_6443_(Entity.class, EVERYWHERE, e -> true)) {
            Copy c = copies.get(e.m_19879_());
            if (c == null || c.server != e) spawn(client, e);
        }
        for (Copy c : copies.values()) move(client, c.server, c.client);
        playerState(player, local);
    }

    /** The player changed dimension (or is a new player): a fresh client level of that dimension with the local player in it. */
    private ClientLevel enter(ServerLevel level, ServerPlayer player, LocalPlayer local) {
        for (Copy c : copies.values()) if (c.client != local) c.client.m_142687_(Entity.RemovalReason.DISCARDED);
        copies.clear();
        ClientLevel client = new ClientLevel(new ClientLevel.ClientLevelData(), level.m_46472_(), level.m_9598_());
        local.m_8127_();
        local.m_20234_(player.m_19879_());
        local.m_20359_(player);
        client.m_104640_(local);
        minecraft.f_91073_ = client;
        minecraft.f_91061_.level = client;
        return client;
    }

    private static void setTime(ClientLevel client, ServerLevel level) {
        client.m_6106_().m_104849_(level.m_46467_());
        client.m_6106_().m_104863_(level.m_46468_());
    }

    private void spawn(ClientLevel client, Entity server) {
        if (server instanceof Player) return;
        Entity copy = server.m_6095_().m_20615_(client);
        if (copy == null) return;
        if (server.m_5654_() instanceof ClientboundAddEntityPacket packet) copy.m_141965_(packet);
        else {
            copy.m_20234_(server.m_19879_());
            copy.m_20359_(server);
        }
        copy.m_20088_().assignValues(server.m_20088_().packDirty(true));
        copies.put(server.m_19879_(), new Copy(server, copy));
        client.m_7967_(copy);
    }

    private static void move(ClientLevel client, Entity server, Entity copy) {
        copy.m_20088_().assignValues(server.m_20088_().packDirty(false));
        Entity vehicle = server.m_20202_() == null ? null : client.m_6815_(server.m_20202_().m_19879_());
        if (vehicle == null && copy.m_20159_()) copy.m_8127_();
        else if (vehicle != null && vehicle != copy.m_20202_()) copy.m_7998_(vehicle, true);
        if (server instanceof LivingEntity living && copy instanceof LivingEntity mine)
            for (EquipmentSlot slot : EquipmentSlot.values())
                if (differ(living.m_6844_(slot), mine.m_6844_(slot))) mine.m_8061_(slot, living.m_6844_(slot).m_41777_());
        if (copy.m_20159_() || copy.m_6109_()) return;
        copy.m_6453_(server.m_20185_(), server.m_20186_(), server.m_20189_(), server.m_146908_(), server.m_146909_(), 3, false);
        copy.m_20256_(server.m_20184_());
        copy.m_5616_(server.m_6080_());
    }

    /** What the game sends a player about itself: its effects, attributes, curios and the open menu's contents. */
    private static void playerState(ServerPlayer player, LocalPlayer local) {
        Map<MobEffect, MobEffectInstance> effects = local.m_21221_(), sent = player.m_21221_();
        effects.keySet().removeIf(effect -> !sent.containsKey(effect));
        sent.forEach((effect, e) -> {
            MobEffectInstance mine = effects.get(effect);
            if (mine == null || mine.m_19557_() != e.m_19557_() || mine.m_19564_() != e.m_19564_())
                effects.put(effect, new MobEffectInstance(effect, e.m_19557_(), e.m_19564_(), e.m_19571_(), e.m_19572_(), e.m_19575_()));
        });
        Map<String, ICurioStacksHandler> curios = CuriosApi.getCuriosInventory(local).orElseThrow().getCurios();
        CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().forEach((id, handler) -> {
            ICurioStacksHandler mine = curios.get(id);
            for (int i = 0; mine != null && i < Math.min(handler.getSlots(), mine.getSlots()); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (differ(stack, mine.getStacks().getStackInSlot(i))) mine.getStacks().setStackInSlot(i, stack.m_41777_());
            }
        });
        attributes(player, local);
        AbstractContainerMenu menu = player.f_36096_, mine = local.f_36096_;
        if (menu == null || mine == null || menu == mine || menu.f_38840_ != mine.f_38840_ || menu.getType() != mine.getType()) return;
        for (int i = 0; i < Math.min(menu.f_38839_.size(), mine.f_38839_.size()); i++) {
            ItemStack stack = menu.m_38853_(i).m_7993_();
            if (differ(stack, mine.m_38853_(i).m_7993_())) mine.m_38853_(i).m_5852_(stack.m_41777_());
        }
        for (int i = 0; i < Math.min(menu.dataCount(), mine.dataCount()); i++) mine.setData(i, menu.getData(i));
        if (differ(menu.m_142621_(), mine.m_142621_())) mine.m_142503_(menu.m_142621_().m_41777_());
    }

    private static boolean differ(ItemStack sent, ItemStack mine) {
        return !ItemStack.m_150942_(sent, mine) || sent.m_41613_() != mine.m_41613_();
    }

    private static void attributes(LivingEntity from, LivingEntity to) {
        for (AttributeInstance sent : from.m_21204_().instances()) {
            AttributeInstance mine = to.m_21204_().m_22146_(sent.attribute());
            if (mine == null) continue;
            mine.m_22100_(sent.m_22115_());
            for (AttributeModifier m : List.copyOf(mine.modifiers())) if (sent.m_22111_(m.m_22209_()) != m) mine.m_22120_(m.m_22209_());
            for (AttributeModifier m : sent.modifiers()) if (mine.m_22111_(m.m_22209_()) == null) mine.m_22118_(m);
        }
    }

    /** The game's button click packet: the server player's open menu, if it has that id and is still valid, handles it. */
    private void clickButton(int containerId, int buttonId) {
        ServerPlayer p = player.get();
        AbstractContainerMenu menu = p.f_36096_;
        if (menu != null && menu.f_38840_ == containerId && menu.m_6875_(p) && menu.m_6366_(p, buttonId)) menu.m_38946_();
    }
}
