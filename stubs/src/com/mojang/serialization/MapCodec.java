// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec (host type): the mod only names codecs
// (block and chunk-generator codecs); nothing is serialised, so a codec here just supplies its value.
package com.mojang.serialization;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /** Stand-in: the value this codec decodes to (a unit codec's constant). */
    public abstract A standinDecode();

    public static <A> MapCodec<A> unit(A value) { return unit(() -> value); }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public A standinDecode() { return value.get(); }
            @Override public String toString() { return "UnitCodec"; }
        };
    }
}
