package gg.solvenor.blastpunk.client.mixin;

import gg.solvenor.blastpunk.client.render.ViewModel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * View model maison (voir {@link ViewModel}) :
 *  - pas d'animation de ré-équipement quand l'arme tenue reste du même item ;
 *  - rendu de l'arme en main principale par {@link ViewModel#dessine}, qui remplace le rendu
 *    vanilla lorsqu'il a dessiné.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {
    @Shadow private class_1799 field_4047;
    @Shadow private class_1799 field_4048;

    /** Garde les piles tenues à jour pour une même arme, sans relancer l'équipement. */
    @Inject(method = "method_3220", at = @At("HEAD"))
    private void blastpunk$pasDeRearmement(CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        // No player, nothing to compare.
        if (mc.field_1724 == null) return;

        class_1799 main = mc.field_1724.method_6047();
        // Swapping in the live stack when the item matches keeps both stacks equal, so a change on
        // the same weapon does not trigger a re-equip.
        if (ViewModel.estUneArme(main) && field_4047.method_7909() == main.method_7909()) {
            field_4047 = main;
        }
        class_1799 gauche = mc.field_1724.method_6079();
        // Same rule for the off hand.
        if (ViewModel.estUneArme(gauche) && field_4048.method_7909() == gauche.method_7909()) {
            field_4048 = gauche;
        }
    }

    @Inject(method = "method_3228", at = @At("HEAD"), cancellable = true)
    private void blastpunk$viewmodel(class_742 joueur, float tickDelta, float st, class_1268 main, float speed, class_1799 pile, float equipement, class_4587 ms, class_4597 vcp, int light, CallbackInfo ci) {
        // Only the main hand goes through the view model. The off hand keeps vanilla rendering.
        if (main != class_1268.field_5808) return;

        // Pas une arme : rendu vanilla.
        if (!ViewModel.estUneArme(pile)) return;

        // If dessine returns false, vanilla rendering still runs as a fallback.
        if (ViewModel.dessine(joueur, pile, equipement, ms, vcp, light)) {
            ci.cancel();
        }
    }
}
