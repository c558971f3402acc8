package gg.solvenor.blastpunk.mixin;

import gg.solvenor.blastpunk.game.Mobilite;

import net.minecraft.class_2828;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Mobilité côté serveur. Voir {@link Mobilite}. */
@Mixin(class_3244.class)
public abstract class MobiliteFenetreMixin {
    @Shadow
    public class_3222 field_14140;

    /** Compteur de ticks en l'air — remis à zéro tant que la fenêtre de {@link Mobilite} est ouverte. */
    @Shadow
    private int field_14138;

    /** À chaque tick, efface le compteur de vol si la fenêtre est ouverte. */
    @Inject(method = "method_18784", at = @At("HEAD"))
    private void blastpunk$fenetreDeVol(CallbackInfo ci) {
        // The counter is only written when above zero. Outside the window it keeps counting.
        // Running at HEAD clears it before the rest of method_18784 reads it.
        if (this.field_14138 > 0 && Mobilite.fenetreOuverte(this.field_14140)) {
            this.field_14138 = 0;
        }
    }

    /** Compte chaque paquet de mouvement reçu. */
    @Inject(method = "method_12063", at = @At("RETURN"))
    private void blastpunk$comptePaquet(class_2828 packet, CallbackInfo ci) {
        // Runs at every return of method_12063. The network-thread pass leaves by throwing after
        // rescheduling, so each packet is counted once, on the server thread.
        Mobilite.notePaquet();
    }

    /** Note le recul juste avant que le serveur renvoie le joueur à sa position. */
    @Inject(method = "method_12063", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3244;method_14363(DDDFF)V"))
    private void blastpunk$noteRecul(class_2828 packet, CallbackInfo ci) {
        // Fires just before each call to method_14363 inside method_12063, so only paths that make
        // that call are noted.
        Mobilite.noteRecul(this.field_14140);
    }
}
