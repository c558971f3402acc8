// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry (host type): the codec of
// each payload type id, one registry per play direction. (The host bounds B by netty's ByteBuf; the stand-in's
// RegistryByteBuf wraps a ByteBuf instead, so B is unbounded.)
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play s2c");
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play c2s");

    private final String name;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String name) { this.name = name; }

    public static PayloadTypeRegistry<class_9129> playS2C() { return PLAY_S2C; }

    public static PayloadTypeRegistry<class_9129> playC2S() { return PLAY_C2S; }

    /** Registers the codec of a payload type; a second registration of the same id is refused. */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + id + " is already registered in " + name + "!");
        }
    }

    /** Stand-in: the codec registered for {@code id}, or null. */
    public class_9139<? super B, ? extends class_8710> standinCodec(class_2960 id) { return codecs.get(id); }

    @Override public String toString() { return "PayloadTypeRegistry[" + name + "]"; }
}
