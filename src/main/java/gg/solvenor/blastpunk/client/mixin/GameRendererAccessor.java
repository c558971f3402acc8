package gg.solvenor.blastpunk.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accès en écriture au drapeau {@code renderHand} du renderer. */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public interface GameRendererAccessor {
    /**
     * Mixin generates the body. The prefixed name keeps it distinct from other accessors on
     * class_757.
     */
    @Accessor("field_3992")
    void blastpunk$setRenderHand(boolean value);
}
