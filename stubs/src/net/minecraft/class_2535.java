// Stand-in for Minecraft's net.minecraft.network.ClientConnection (host type): a netty handler at the end of a
// channel's pipeline. Packets sent go out through the channel as objects (no encoder: a bot's EmbeddedChannel
// keeps them in outboundMessages()); packets read from the channel go to the play handler on the server thread.
package net.minecraft;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import java.util.function.Consumer;

public class class_2535 extends SimpleChannelInboundHandler<class_2596<?>> {
    private final class_2598 side;
    private volatile Channel channel;
    private volatile class_3244 playHandler;
    private volatile Consumer<class_2596<?>> sink;
    private volatile Consumer<class_2596<?>> inbound;
    private volatile boolean disconnected;
    private volatile class_2561 disconnectReason;

    public class_2535(class_2598 side) {
        this.side = side;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        this.channel = ctx.channel();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        this.channel = ctx.channel();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        standinDisconnect(class_2561.method_43471("disconnect.endOfStream"));
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, class_2596<?> packet) {
        standinReceive(packet);
    }

    /** Stand-in: set by ServerPlayNetworkHandler's constructor. */
    public void standinSetPlayHandler(class_3244 handler) {
        this.playHandler = handler;
    }

    public class_3244 standinPlayHandler() {
        return playHandler;
    }

    /**
     * Stand-in: hands every sent packet to {@code sink} instead of the channel (the local client's side of an
     * in-process connection, group E). Without a sink, packets go to the netty channel.
     */
    public void standinSetSink(Consumer<class_2596<?>> sink) {
        this.sink = sink;
    }

    /** Stand-in: receives inbound packets the play handler does not know (e.g. the payload wire's packets). */
    public void standinSetInbound(Consumer<class_2596<?>> inbound) {
        this.inbound = inbound;
    }

    /** Stand-in: sends a packet (vanilla send): to the sink if set, else written and flushed on the channel. */
    public void standinSend(class_2596<?> packet) {
        if (disconnected) return;
        Consumer<class_2596<?>> s = sink;
        if (s != null) {
            s.accept(packet);
            return;
        }
        Channel ch = channel;
        if (ch != null && ch.isOpen()) {
            synchronized (this) {
                ch.writeAndFlush(packet);
            }
        }
    }

    /**
     * Stand-in: a packet arrives from the other side. A move packet goes to the play handler's onPlayerMove, which
     * reschedules itself on the server thread; anything else to the inbound consumer, if set.
     */
    public void standinReceive(class_2596<?> packet) {
        if (disconnected) return;
        class_3244 h = playHandler;
        if (h != null && packet instanceof class_2828 move) {
            try {
                h.method_12063(move);
            } catch (class_3244.StandinOffThread rescheduled) {
                // handled again on the server thread
            }
            return;
        }
        Consumer<class_2596<?>> in = inbound;
        if (in != null) in.accept(packet);
    }

    public boolean standinIsDisconnected() {
        return disconnected;
    }

    public class_2561 standinDisconnectReason() {
        return disconnectReason;
    }

    /** Stand-in: ticks the play handler (the server calls this for connections in its network IO list). */
    public void standinTick() {
        class_3244 h = playHandler;
        if (h != null && !disconnected) h.method_18784();
    }

    /**
     * Stand-in: closes the connection (vanilla disconnect). For a connection in the server's network IO list, the
     * server's next tick then lets the play handler leave the game (DISCONNECT event, player removed); a connection
     * outside it (a bot's) is just closed, as on the host.
     */
    public void standinDisconnect(class_2561 reason) {
        if (disconnected) return;
        disconnected = true;
        disconnectReason = reason;
        Channel ch = channel;
        if (ch != null && ch.isOpen()) ch.close();
    }
}
