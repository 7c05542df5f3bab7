// Stand-in for Forge 47's SimpleChannel: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.Net;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class SimpleChannel {
    private record Message<M>(Class<M> type, int index, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAccepted;
    private final Predicate<String> serverAccepted;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    /**
     * The direction argument is ignored in this stub, so a message is accepted whichever way it
     * travels. Forge uses it to limit which side may receive the message.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index);
    }

    /**
     * Each target player's copy is encoded into a FriendlyByteBuf, decoded again and recorded in
     * standin.Net; the copy for the player the client mirrors is handed to the message's consumer
     * with a client-side context, at once, in this JVM.
     */
    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        for (ServerPlayer player : target.players(Net.server())) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            buf.m_130130_(m.index());
            m.encoder().accept(message, buf);
            int index = buf.m_130242_();
            Message<M> read = (Message<M>) byIndex.get(index);
            M copy = read.decoder().apply(buf);
            if (buf.readableBytes() != 0)
                throw new IllegalStateException("Packet " + m.type().getSimpleName() + " left " + buf.readableBytes() + " unread bytes");
            buf.release();
            Net.record(name, player, copy);
            if (Net.isClient(player)) {
                NetworkEvent.Context ctx = new NetworkEvent.Context();
                read.consumer().accept(copy, () -> ctx);
            }
        }
    }

    // --- host side ---

    public ResourceLocation getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /** Whether client and server (both this JVM) accept the channel's own version. */
    public boolean versionsAccepted() {
        return clientAccepted.test(version) && serverAccepted.test(version);
    }

    private void add(Message<?> m) {
        if (byIndex.containsKey(m.index())) throw new IllegalArgumentException("Duplicate discriminator " + m.index() + " on " + name);
        byIndex.put(m.index(), m);
        byType.put(m.type(), m);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index) {
            this.channel = channel;
            this.type = type;
            this.index = index;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the main thread; the packet is marked handled afterwards. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            channel.add(new Message<>(type, index, encoder, decoder, consumer));
        }
    }
}
