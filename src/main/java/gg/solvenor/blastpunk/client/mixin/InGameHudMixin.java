/*
 * Runs at the start of the in-game HUD's item-bar drawing method and skips the vanilla drawing
 * whenever the mod's own bar reports that it painted.
 */
package gg.solvenor.blastpunk.client.mixin;

import gg.solvenor.blastpunk.client.hud.BarreObjets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** La barre d'objets maison ({@link BarreObjets}) remplace celle de vanilla lorsqu'elle a dessiné. */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class InGameHudMixin {
    /**
     * Injecting at HEAD runs before any vanilla drawing, and cancellable lets the callback stop
     * the rest of the method.
     */
    @Inject(method = "method_1759", at = @At("HEAD"), cancellable = true)
    private void blastpunk$barre(class_332 ctx, class_9779 compteur, CallbackInfo ci) {
        // When peint returns false, nothing is cancelled and the vanilla bar draws as usual.
        if (BarreObjets.peint(ctx)) ci.cancel();
    }
}
