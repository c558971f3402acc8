// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type (library type), added by group B: only named by
// BlockEntityType.Builder.build(Type), to which the mod passes null.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
