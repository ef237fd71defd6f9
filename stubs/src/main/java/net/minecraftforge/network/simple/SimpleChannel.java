// Stand-in for Forge's SimpleChannel (not the real library): only the members lwwwwmod uses. Each message is encoded
// to a FriendlyByteBuf with its index, decoded again and handed to its handler in this process: client-bound ones to
// the client side, server-bound ones with the sending player (set by the host through setClientPlayer).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SimpleChannel {
    private static final Logger LOGGER = LogManager.getLogger();
    private static Supplier<ServerPlayer> clientPlayer = () -> null;
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /** Host hook: the server-side player of the local client, the sender of server-bound messages. */
    public static void setClientPlayer(Supplier<ServerPlayer> player) {
        clientPlayer = player;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byIndex.containsKey(index)) {
            throw new IllegalArgumentException("Duplicate message index " + index + " on channel " + name);
        }
        Message<M> m = new Message<>(index, encoder, decoder, handler);
        byType.put(type, m);
        byIndex.put(index, m);
    }

    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, clientPlayer.get());
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // The target is ignored and the message always goes to the one local client, whereas Forge
        // sends to the players the target selects.
        deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        // The connection is ignored; Forge writes to that connection.
        deliver(message, direction, direction == NetworkDirection.PLAY_TO_SERVER ? clientPlayer.get() : null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(m.index);
        m.encoder.accept(message, buf);
        Message<Object> received = (Message<Object>) byIndex.get(buf.m_130242_());
        Object decoded = received.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        try {
            // The handler runs at once on the calling thread, whereas Forge calls it on the
            // network thread after transport.
            received.handler.accept(decoded, () -> context);
        } catch (RuntimeException e) {
            LOGGER.error("Error handling message {} on channel {} ({})", message.getClass().getSimpleName(), name, direction, e);
        }
        if (!context.getPacketHandled()) {
            LOGGER.debug("Message {} on channel {} was not marked handled", message.getClass().getSimpleName(), name);
        }
    }
}
