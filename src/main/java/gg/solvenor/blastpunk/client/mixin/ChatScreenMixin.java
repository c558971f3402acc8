package gg.solvenor.blastpunk.client.mixin;

import gg.solvenor.blastpunk.client.BlastChatClient;
import gg.solvenor.blastpunk.net.BlastNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Écran de saisie : champ resserré, bouton ENVOYER, indication de l'onglet de destination,
 * changement d'onglet au clic ou à la tabulation. L'envoi passe par le paquet Blast avec l'onglet
 * courant quand le serveur l'accepte.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public abstract class ChatScreenMixin extends class_437 {
    @Shadow protected class_342 field_2382;

    @Shadow public abstract void method_44056(String message, boolean addToHistory);

    // Taille du bouton ENVOYER.
    private static final int ENVOYER_L = 64;
    private static final int ENVOYER_H = 16;

    protected ChatScreenMixin(class_2561 titre) {
        super(titre);
    }

    /**
     * Envoi : par le paquet Blast avec l'onglet courant si le serveur l'accepte, sinon envoi vanilla.
     */
    @Redirect(
        method = "method_44056",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_634;method_45729(Ljava/lang/String;)V"),
        require = 0
    )
    private void frag$envoie(class_634 gestionnaire, String texte) {
        // Without the Blast channel, the vanilla send runs and the tab is not transmitted.
        if (ClientPlayNetworking.canSend(BlastNet.ChatSend.ID)) {
            // The tab index is narrowed to a byte. With two tabs it is 0 or 1.
            ClientPlayNetworking.send(new BlastNet.ChatSend((byte) BlastChatClient.onglet, texte));
        } else {
            gestionnaire.method_45729(texte);
        }
    }

    /** Champ resserré pour laisser place au bouton ENVOYER. */
    @Inject(method = "method_25426", at = @At("TAIL"), require = 0)
    private void frag$champ(CallbackInfo ci) {
        // The field starts at x = 10 and ends 12 pixels short of the button. A 320-wide screen
        // gives width 234.
        field_2382.method_46421(10);
        field_2382.method_25358(field_22789 - 10 - ENVOYER_L - 12);
    }

    /** Fonds vanilla supprimés : frag$plaque peint les nôtres. */
    @Redirect(
        method = "method_25394",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V"),
        require = 0
    )
    private void frag$sansFond(class_332 ctx, int x1, int y1, int x2, int y2, int couleur) {
    }

    /**
     * At HEAD these plates are painted before vanilla draws the field text on top.
     */
    @Inject(method = "method_25394", at = @At("HEAD"), require = 0)
    private void frag$plaque(class_332 ctx, int sx, int sy, float delta, CallbackInfo ci) {
        int h = field_22790;

        // Creux de saisie et bouton ENVOYER juste à sa droite ; la zone du bouton est mémorisée
        // pour les clics.
        int large = field_22789 - 4 - ENVOYER_L - 6;
        // Same width as the field area, 18 pixels up from the bottom.
        BlastChatClient.creux(ctx, 2, h - 18, large, 16);
        // The button sits 2 pixels from the right edge. At width 320, bx is 254.
        int bx = field_22789 - 2 - ENVOYER_L;
        int by = h - 16 - 2;
        boolean survol = sx >= bx && sx < bx + ENVOYER_L && sy >= by && sy < by + ENVOYER_H;
        // A blank field, or a null one, shows the disabled look.
        boolean vide = field_2382 == null || field_2382.method_1882().isBlank();
        BlastChatClient.bouton(ctx, vide ? "disabled" : survol ? "hover" : "normal", bx, by, ENVOYER_L, ENVOYER_H);
        // Rewritten every frame, so clicks always use the current layout.
        BlastChatClient.RECT_ENVOYER[0] = bx;
        BlastChatClient.RECT_ENVOYER[1] = by;
        BlastChatClient.RECT_ENVOYER[2] = ENVOYER_L;
        BlastChatClient.RECT_ENVOYER[3] = ENVOYER_H;
    }

    @Inject(method = "method_25394", at = @At("RETURN"), require = 0)
    private void frag$libelle(class_332 ctx, int sx, int sy, float delta, CallbackInfo ci) {
        int bx = BlastChatClient.RECT_ENVOYER[0];
        int by = BlastChatClient.RECT_ENVOYER[1];
        // No label while the stored width is not positive.
        if (BlastChatClient.RECT_ENVOYER[2] <= 0) return;

        // Libellé centré du bouton ENVOYER (assombri quand le champ est vide).
        class_2561 t = class_2561.method_43471("blastpunk.chat.envoyer");
        boolean vide = field_2382 == null || field_2382.method_1882().isBlank();
        ctx.method_51448().method_22903();
        // Centered at 0.8 scale. The 4.8 vertical offset is the same (16 - 6.4) / 2 centering.
        ctx.method_51448().method_46416(bx + (ENVOYER_L - field_22793.method_27525(t) * 0.8F) / 2F, by + 4.8F, 0);
        ctx.method_51448().method_22905(0.8F, 0.8F, 1F);
        ctx.method_51439(field_22793, t, 0, 0, vide ? -4345188 : -15264737, false);
        ctx.method_51448().method_22909();

        // Onglet de destination, au-dessus du champ.
        class_2561 salon = class_2561.method_43469("blastpunk.chat.vers", class_2561.method_43471("blastpunk.chat." + BlastChatClient.ONGLETS[BlastChatClient.onglet]));
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(4, field_22790 - 27, 0);
        ctx.method_51448().method_22905(0.8F, 0.8F, 1F);
        ctx.method_27535(field_22793, salon, 0, 0, BlastChatClient.onglet == 1 ? -10690453 : -4345188);
        ctx.method_51448().method_22909();
    }

    /** Clics : bouton ENVOYER (envoie le champ) et onglets. */
    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true, require = 0)
    private void frag$clics(double sx, double sy, int bouton, CallbackInfoReturnable<Boolean> cir) {
        // Only button 0 is handled here. Other buttons go to vanilla.
        if (bouton != 0) return;
        if (BlastChatClient.dans(BlastChatClient.RECT_ENVOYER, sx, sy)) {
            String t = (field_2382 == null) ? "" : field_2382.method_1882();
            if (!t.isBlank()) {
                method_44056(t, true); // boucle → frag$envoie route selon l'onglet
                // The screen closes only after a non-blank send. A blank click is still consumed.
                if (field_22787 != null) field_22787.method_1507(null);
            }
            // Returning true stops vanilla from handling the same click.
            cir.setReturnValue(true);
            return;
        }
        // Tab zones with width 0 never match, which is the case when the chat is closed.
        for (int i = 0; i < BlastChatClient.RECTS.length; i++) {
            if (BlastChatClient.dans(BlastChatClient.RECTS[i], sx, sy)) {
                BlastChatClient.onglet = i;
                cir.setReturnValue(true);
                return;
            }
        }
    }

    /** Tabulation : bascule d'onglet (sauf commandes, où elle reste l'autocomplétion vanilla). */
    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true, require = 0)
    private void frag$tabulation(int touche, int scan, int modif, CallbackInfoReturnable<Boolean> cir) {
        if (touche != 258) return; // KEY_TAB
        // Text starting with "/" keeps vanilla Tab handling for command completion.
        if (field_2382 != null && field_2382.method_1882().startsWith("/")) return;
        // Cycles through the tabs: with two, 1 wraps to 0.
        BlastChatClient.onglet = (BlastChatClient.onglet + 1) % BlastChatClient.RECTS.length;
        cir.setReturnValue(true);
    }
}
