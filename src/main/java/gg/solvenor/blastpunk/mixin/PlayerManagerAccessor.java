/*
 * Generates a setter for the player manager's field_14347, so other code can replace that value at
 * runtime.
 */
package gg.solvenor.blastpunk.mixin;

import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Rend modifiable le nombre maximal de joueurs. */
@Mixin(class_3324.class)
public interface PlayerManagerAccessor {
    @Mutable
    @Accessor("field_14347")
    void blastpunk$setMaxPlayers(int max);
}
