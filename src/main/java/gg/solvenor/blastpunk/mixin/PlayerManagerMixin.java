package gg.solvenor.blastpunk.mixin;

import gg.solvenor.blastpunk.game.Bots;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Les bots sont de vrais joueurs dans l'engin : ce mixin les retire du
 * nombre de joueurs et tait leurs messages d'arrivée et de départ.
 */
@Mixin(class_3324.class)
public abstract class PlayerManagerMixin {
    /** Nombre de joueurs, bots exclus. */
    @Inject(method = "method_14574", at = @At("HEAD"), cancellable = true)
    private void blastpunk$compterLesVrais(CallbackInfoReturnable<Integer> cir) {
        // Replaces the result outright, so the vanilla count never runs.
        class_3324 moi = (class_3324) (Object) this;
        int vrais = 0;
        for (var p : moi.method_14571()) {
            // Bots are matched here by UUID, while the message filter below matches them by
            // displayed name.
            if (!Bots.estUnBot(p.method_5667())) vrais++;
        }
        cir.setReturnValue(vrais);
    }

    /** Annule les messages « multiplayer.player.* » dont le premier argument est le nom d'un bot. */
    @Inject(method = "method_43514(Lnet/minecraft/class_2561;Z)V", at = @At("HEAD"), cancellable = true)
    private void blastpunk$tairLesBots(class_2561 message, boolean overlay, CallbackInfo ci) {
        // Only translatable messages can be filtered. Anything else is broadcast as usual.
        if (!(message.method_10851() instanceof class_2588 traduction)) return;
        if (!traduction.method_11022().startsWith("multiplayer.player.")) return;
        Object[] args = traduction.method_11023();
        // A message with no arguments, or whose first argument is not text, is left alone.
        if (args.length == 0 || !(args[0] instanceof class_2561 nom)) return;
        // Cancelling drops the whole broadcast, for every recipient.
        if (Bots.estUnNomDeBot(nom.getString())) ci.cancel();
    }
}
