package gg.solvenor.blastpunk.client.mixin;

import gg.solvenor.blastpunk.client.screen.BlastScreens;
import gg.solvenor.blastpunk.client.screen.EcranTitre;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * L'écran d'accueil vanilla est remplacé par le nôtre à la fin de son
 * initialisation ({@code method_25426}, en TAIL).
 *
 * <p>Le drapeau empêche toute réentrée pendant le changement d'écran.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_442.class)
public abstract class TitleScreenMixin {

    /**
     * Static, because switching the screen can run a vanilla title screen's init again before this
     * call returns. The flag stops a second swap inside the first.
     */
    @Unique private static boolean blastpunk$enCours = false;

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void blastpunk$notreTitre(CallbackInfo ci) {
        if (blastpunk$enCours || !BlastScreens.titreMaison()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return;
        }
        // The flag is cleared in finally, so a failing screen change does not disable the swap for
        // the rest of the session.
        blastpunk$enCours = true;
        try {
            mc.method_1507(new EcranTitre());
        } finally {
            blastpunk$enCours = false;
        }
    }
}
