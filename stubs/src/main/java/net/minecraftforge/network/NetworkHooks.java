// Stand-in for Forge's NetworkHooks (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.network;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    private static int containerCounter;

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new ClientboundAddEntityPacket(entity);
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        openScreen(player, provider, buf -> buf.m_130064_(pos));
    }

    /**
     * Closes the open menu, then opens the new one on the server side; at the client's next tick the menu type builds the
     * client menu from the extra data and MenuScreens opens its screen.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        player.m_9230_();
        containerCounter = containerCounter % 100 + 1;
        int id = containerCounter;
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        FriendlyByteBuf extraData = new FriendlyByteBuf();
        extraDataWriter.accept(extraData);
        player.f_36096_ = menu;
        Component title = provider.m_5446_();
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.execute(() -> open(minecraft, menu.getType(), id, title, extraData));
    }

    private static <T extends AbstractContainerMenu> void open(Minecraft minecraft, MenuType<T> type, int id, Component title, FriendlyByteBuf extraData) {
        if (minecraft.f_91074_ != null) MenuScreens.m_96201_(type, minecraft, id, title, type.create(id, minecraft.f_91074_.m_150109_(), extraData));
    }
}
