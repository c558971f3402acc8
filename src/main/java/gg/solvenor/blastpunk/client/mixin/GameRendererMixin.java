package gg.solvenor.blastpunk.client.mixin;

import gg.solvenor.blastpunk.client.render.ViewModel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Deux retouches de la caméra :
 *  - ZOOM : le FOV ({@code method_3196}, seulement quand {@code changingFov}) est multiplié par le
 *    zoom de visée et le coup de FOV du view model ;
 *  - BALANCEMENT : {@code method_3186} est remplacé par le balancement du view model.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererMixin {
    /**
     * At RETURN the vanilla FOV is final, so the factor scales it: 70 × 0.5 gives 35.
     */
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void blastpunk$zoomVisee(class_4184 camera, float tickDelta, boolean changingFov,
                                     CallbackInfoReturnable<Double> cir) {
        // Avance l'état du view model avant d'en lire le zoom.
        ViewModel.avance();
        // avance has already run, even when the FOV is not being changed.
        if (!changingFov) return;
        double facteur = ViewModel.facteurZoom() * ViewModel.coupDeFov();
        // Facteur neutre : la valeur vanilla reste.
        if (Math.abs(facteur - 1.0) > 0.001) {
            cir.setReturnValue(cir.getReturnValue() * facteur);
        }
    }

    /** Remplace le balancement vanilla par celui du view model. */
    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true)
    private void blastpunk$balancement(class_4587 ms, float tickDelta, CallbackInfo ci) {
        // Cancelling means vanilla bobbing never runs, so balanceCamera is the only bobbing
        // applied to ms.
        ViewModel.balanceCamera(ms);
        ci.cancel();
    }
}
