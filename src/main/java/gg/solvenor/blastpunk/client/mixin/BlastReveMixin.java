package gg.solvenor.blastpunk.client.mixin;

import gg.solvenor.blastpunk.client.BlastReve;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Point d'ancrage côté client : {@link BlastReve} reçoit le renderer au début de chaque image et
 * oublie son état lorsque la caméra change.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class BlastReveMixin {
    /**
     * Runs at HEAD, so BlastReve gets the renderer before anything of the frame is drawn. With
     * require = 0, a missing target leaves the hook inactive instead of failing at load.
     */
    @Inject(method = "method_3192(Lnet/minecraft/class_9779;Z)V", at = @At("HEAD"), require = 0)
    private void blastpunk$avantImage(class_9779 compteur, boolean tick, CallbackInfo ci) {
        // The cast through Object is needed because, to the compiler, the mixin class is not a
        // class_757.
        BlastReve.image((class_757) (Object) this);
    }

    /** Changement d'entité caméra : l'état mémorisé tombe. */
    @Inject(method = "method_3167", at = @At("TAIL"), require = 0)
    private void blastpunk$cameraChangee(class_1297 e, CallbackInfo ci) {
        BlastReve.oublie();
    }

    /** Même remise à zéro en fin de {@code method_3207}. */
    @Inject(method = "method_3207", at = @At("TAIL"), require = 0)
    private void blastpunk$coupee(CallbackInfo ci) {
        // Both hooks clear the same state, so the next image call starts from nothing.
        BlastReve.oublie();
    }
}
