// Stand-in for Forge's SimpleChannel: each message type has an index, an encoder, a decoder and a handler.
// Sending to a player writes the index and the message into a FriendlyByteBuf; the client playing that
// player reads it back, decodes the message and runs the handler.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Messages are found by class on sending and by written index on receiving.
 */
public final class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    /**
     * Direction is ignored; Forge uses it to limit which side receives the message.
     */
    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Index " + index + " is taken on " + name);
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        byType.put(type, message);
        byIndex.put(index, message);
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> type = (Message<M>) byType.get(message.getClass());
        if (type == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.m_130130_(type.index());
        type.encoder().accept(message, buffer);
        Minecraft client = Minecraft.m_91087_();
        // Forge sends over the network; this reads the buffer back at once, only when the local
        // player is the target.
        if (client.f_91074_ != null && client.f_91074_.m_20148_().equals(target.player().m_20148_())) {
            receive(buffer);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buffer) {
        Message<M> type = (Message<M>) byIndex.get(buffer.m_130242_());
        M message = type.decoder().apply(buffer);
        if (buffer.readableBytes() != 0) {
            throw new IllegalStateException(buffer.readableBytes() + " bytes left unread in " + message.getClass().getSimpleName());
        }
        NetworkEvent.Context context = new NetworkEvent.Context();
        type.handler().accept(message, () -> context);
        if (!context.getPacketHandled()) throw new IllegalStateException(message.getClass().getSimpleName() + " was not handled");
    }
}
