/*
 * Mixin accessor interface that Mixin applies to class_761 so client code can read its private
 * field_27740.
 */
package gg.solvenor.blastpunk.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4604;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accès au frustum du rendu du monde. */
@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public interface WorldRendererAccessor {

    /**
     * Mixin generates this getter; the string must match the field's name exactly, or the mixin
     * fails to apply.
     */
    @Accessor("field_27740")
    class_4604 blastpunk$frustum();
}
