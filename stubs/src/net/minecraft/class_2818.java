// Stand-in for Minecraft's net.minecraft.world.chunk.WorldChunk (host type): a chunk that belongs to a world.
package net.minecraft;

import java.util.Collections;
import java.util.Map;

public class class_2818 extends class_2791 {
    private final class_1937 world;
    private final boolean empty;

    public class_2818(class_1937 world, class_1923 pos) { this(world, pos, false); }

    /** Stand-in: empty = the placeholder a client world answers for a chunk it does not have (host EmptyChunk). */
    class_2818(class_1937 world, class_1923 pos, boolean empty) {
        super(pos, world);
        this.world = world;
        this.empty = empty;
    }

    @Override protected class_1937 standinWorld() { return world; }

    public class_1937 method_12200() { return world; }

    public Map<class_2338, class_2586> method_12214() { return Collections.unmodifiableMap(field_34543); }

    /** True for the placeholder of a chunk that is not there (host EmptyChunk). */
    public boolean method_12223() { return empty; }
}
