package gg.solvenor.blastpunk.mixin;

import gg.solvenor.blastpunk.game.Mobilite;

import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pose à plat ventre du joueur. Voir {@link Mobilite}.
 */
@Mixin(class_1657.class)
public abstract class MobilitePoseMixin {
    /** Un joueur à plat ventre renvoie toujours {@code false} ici. */
    @Inject(method = "method_21825", at = @At("HEAD"), cancellable = true, require = 0)
    private void blastpunk$bordLibre(CallbackInfoReturnable<Boolean> cir) {
        // Cancelling at HEAD skips the vanilla body for a player lying flat. With require = 0, a
        // missing target does not stop the mixin from loading.
        if (Mobilite.aPlatVentre((class_1657) (Object) this)) cir.setReturnValue(false);
    }

    /**
     * Après le calcul vanilla de la pose : un joueur à plat ventre passe en
     * pose {@code field_18079} si sa boîte, un peu élargie, y a la place.
     */
    @Inject(method = "method_7318", at = @At("RETURN"), require = 0)
    private void blastpunk$poseBasse(CallbackInfo ci) {
        class_1657 moi = (class_1657) (Object) this;
        if (!Mobilite.aPlatVentre(moi)) return;
        // Already in the low pose: nothing to change.
        if (moi.method_18376() == class_4050.field_18079) return;
        // Box of the low pose, placed at the player's current position.
        class_238 couche = moi.method_18377(class_4050.field_18079).method_30757(moi.method_19538());
        // Grown by 0.02 on X and Z only, so the pose is taken only with a little sideways slack.
        // Since this runs at RETURN, it overrides the pose vanilla just set.
        if (moi.method_37908().method_8587(moi, couche.method_35580(0.02, 0, 0.02))) {
            moi.method_18380(class_4050.field_18079);
        }
    }
}
