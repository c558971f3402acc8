// Stand-in for Minecraft's net.minecraft.world.chunk.Chunk (host type): a 16-wide column of blocks kept per
// 16x16x16 section (a small palette of states plus packed 4/8/16-bit indices; an untouched section holds only
// air and no array), its block entities and its heightmaps.
package net.minecraft;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class class_2791 implements class_1922 {
    protected final class_1923 field_34538; // pos
    private final int bottomY, height;
    private final Section[] sections;
    protected final Map<class_2338, class_2586> field_34543 = new ConcurrentHashMap<>(); // blockEntities
    private final Map<class_2902.class_2903, class_2902> heightmaps = new EnumMap<>(class_2902.class_2903.class);

    protected class_2791(class_1923 pos, class_5539 heightLimit) {
        this.field_34538 = pos;
        this.bottomY = heightLimit.method_31607();
        this.height = heightLimit.method_31605();
        this.sections = new Section[(height + 15) >> 4];
        for (class_2902.class_2903 t : class_2902.class_2903.values()) heightmaps.put(t, new class_2902(this, t));
    }

    public class_1923 method_12004() { return field_34538; }
    @Override public int method_31607() { return bottomY; }
    @Override public int method_31605() { return height; }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        int y = pos.method_10264() - bottomY;
        if (y < 0 || y >= height) return class_2246.field_10124.method_9564();
        Section s = sections[y >> 4];
        return s == null ? class_2246.field_10124.method_9564() : s.get(index(pos.method_10263(), y, pos.method_10260()));
    }

    @Override
    public class_2586 method_8321(class_2338 pos) { return field_34543.get(pos); }

    public class_2902 method_12032(class_2902.class_2903 type) { return heightmaps.get(type); }

    /** Y of the highest matching block in the column (x and z are masked to the chunk). */
    public int method_12005(class_2902.class_2903 type, int x, int z) { return heightmaps.get(type).method_12603(x & 15, z & 15) - 1; }

    public Set<class_2338> method_12021() { return Collections.unmodifiableSet(field_34543.keySet()); }

    /** Stand-in: the world this chunk belongs to (null for a detached chunk). */
    protected abstract class_1937 standinWorld();

    /**
     * Sets a block; returns the previous state, or null when nothing changed. Heightmaps follow, and the
     * block entity of a block-with-entity is created (or its cached state updated); a replaced block's
     * block entity is removed.
     */
    public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
        int y = pos.method_10264() - bottomY;
        if (y < 0 || y >= height) return null;
        Section s = sections[y >> 4];
        if (s == null) {
            if (state.method_26215() && state.method_26204() == class_2246.field_10124) return null;
            s = sections[y >> 4] = new Section();
        }
        int i = index(pos.method_10263(), y, pos.method_10260());
        class_2680 old = s.get(i);
        if (old == state) return null;
        s.set(i, state);
        int lx = pos.method_10263() & 15, lz = pos.method_10260() & 15;
        for (class_2902 hm : heightmaps.values()) hm.method_12597(lx, pos.method_10264(), lz, state);
        class_2338 key = pos.method_10062();
        if (old.method_26204() != state.method_26204()) {
            class_2586 gone = field_34543.remove(key);
            if (gone != null) gone.method_11012();
        }
        if (state.method_26204() instanceof class_2237 provider) {
            class_2586 be = field_34543.get(key);
            if (be == null) {
                be = provider.method_10123(key, state);
                if (be != null) {
                    be.method_31662(standinWorld());
                    field_34543.put(key, be);
                }
            } else {
                be.method_31664(state);
            }
        }
        return old;
    }

    /** Stand-in: puts a block entity made elsewhere at its position (host setBlockEntity). */
    public void standinPutBlockEntity(class_2586 be) {
        be.method_31662(standinWorld());
        class_2586 old = field_34543.put(be.method_11016(), be);
        if (old != null && old != be) old.method_11012();
    }

    /** Stand-in: drops per-section arrays whose blocks are all one state (after generation). */
    void standinCompact() {
        for (int k = 0; k < sections.length; k++) if (sections[k] != null) sections[k].compact();
    }

    private static int index(int x, int y, int z) { return ((y & 15) << 8) | ((z & 15) << 4) | (x & 15); }

    /** One 16x16x16 section: palette + packed indices (null data = every cell holds palette[0]). */
    private static final class Section {
        private class_2680[] palette = {class_2246.field_10124.method_9564()};
        private int size = 1, bits;
        private long[] data;

        synchronized class_2680 get(int i) {
            if (data == null) return palette[0];
            int per = 64 / bits;
            return palette[(int) (data[i / per] >>> ((i % per) * bits)) & ((1 << bits) - 1)];
        }

        synchronized void set(int i, class_2680 state) {
            int id = -1;
            for (int k = 0; k < size; k++) if (palette[k] == state) { id = k; break; }
            if (id < 0) {
                if (size == palette.length) palette = java.util.Arrays.copyOf(palette, size * 2);
                palette[size] = state;
                id = size++;
            }
            if (data == null) {
                if (id == 0) return;
                resize(4);
            }
            if (size > (1 << bits)) resize(size > 256 ? 16 : 8);
            int per = 64 / bits, shift = (i % per) * bits;
            long mask = ((1L << bits) - 1) << shift;
            data[i / per] = (data[i / per] & ~mask) | ((long) id << shift);
        }

        private void resize(int newBits) {
            long[] nd = new long[4096 / (64 / newBits)];
            int per = 64 / newBits;
            for (int i = 0; i < 4096; i++) {
                int id = 0;
                if (data != null) {
                    int op = 64 / bits;
                    id = (int) (data[i / op] >>> ((i % op) * bits)) & ((1 << bits) - 1);
                }
                nd[i / per] |= (long) id << ((i % per) * newBits);
            }
            data = nd;
            bits = newBits;
        }

        synchronized void compact() {
            if (data == null) return;
            class_2680 first = get(0);
            for (int i = 1; i < 4096; i++) if (get(i) != first) return;
            palette = new class_2680[] {first};
            size = 1;
            data = null;
            bits = 0;
        }
    }
}
