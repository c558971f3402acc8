package gg.solvenor.blastpunk.client.mixin;

import gg.solvenor.blastpunk.client.BlastChatClient;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Chat maison de Blast Punk. Chat ouvert : le rendu vanilla est remplacé par un panneau avec
 * titre, deux onglets (pastilles de non-lus), la pile des lignes de l'onglet courant, bornée à
 * 12 lignes visibles, et des lignes teintées selon leur canal. Chat fermé : le rendu vanilla reste,
 * décalé par la glissade d'arrivée.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public abstract class ChatHudMixin {
    @Shadow @Final private class_310 field_2062;
    @Shadow @Final private List<class_303.class_7590> field_2064;
    @Shadow private int field_2066;

    @Shadow public abstract boolean method_1819();
    @Shadow public abstract int method_1813();
    @Shadow public abstract int method_1811();
    @Shadow public abstract double method_1814();
    @Shadow public abstract int method_44752();

    /** Chat ouvert et non vide : dessine le panneau maison et annule le rendu vanilla. */
    @Inject(method = "method_1805", at = @At("HEAD"), cancellable = true)
    private void frag$panneau(class_332 ctx, int tick, int sourisX, int sourisY, boolean focus, CallbackInfo ci) {
        // The method_44752 value times the scale, truncated: 9 at scale 0.5 gives 4.
        float echelle = (float) method_1814();
        int hauteurLigne = (int) (method_44752() * echelle);
        // Bas du panneau, 40 pixels au-dessus du bas de la fenêtre.
        int bas = field_2062.method_22683().method_4502() - 40;
        // Never more rows than stored messages, so a short history gives a shorter panel.
        int lignes = Math.min(method_1813(), field_2064.size());
        if (!method_1819() || field_2064.isEmpty()) {
            // Chat fermé ou vide : les zones de clic des onglets sont désactivées.
            for (int[] r : BlastChatClient.RECTS) r[2] = 0;
            // Rendu vanilla décalé de la glissade ; la matrice est dépilée au retour.
            ctx.method_51448().method_22903();
            // Set whenever a matrix is pushed here. frag$pop pops it at RETURN, which keeps push
            // and pop balanced.
            frag$pousse = true;
            ctx.method_51448().method_46416(0, BlastChatClient.glisse(method_44752() * echelle), 0);
            return;
        }
        {
            // Panel is 12 pixels wider than the scaled chat width. Row backgrounds stop at largeur
            // - 2.
            int largeur = (int) (method_1811() * echelle) + 12;
            int hautPile = lignes * hauteurLigne + 8;
            // The 20 pixels above the stack hold the title and tabs. With 12 rows of 9, hautPile
            // is 116 and haut is bas - 136.
            int haut = bas - hautPile - 20;
            BlastChatClient.panneau(ctx, 2, haut, largeur, hautPile + 20 + 2);

            // Titre, puis nombre de messages par onglet pour les pastilles de non-lus.
            class_2561 titre = class_2561.method_43471("blastpunk.chat.titre");
            ctx.method_51439(field_2062.field_1772, titre, 12, haut + 7, -3368, false);
            int[] totaux = new int[2];
            for (class_303.class_7590 v : field_2064) {
                // Only entries whose comp_898 is true are counted. categorie must return 0 or 1 to
                // index totaux.
                if (v.comp_898()) totaux[BlastChatClient.categorie(v.comp_896())]++;
            }
            // Onglets placés après le titre.
            int ox = 12 + field_2062.field_1772.method_27525(titre) + 10;
            int oy = haut + 4;
            int ol = 58;
            int oh = 14;
            for (int i = 0; i < 2; i++) {
                // Tabs are 58 wide with a 3-pixel gap, so the second starts 61 pixels after the
                // first.
                int x = ox + i * (ol + 3);
                frag$onglet(ctx, i, x, oy, ol, oh, sourisX, sourisY);
                int nonLus = BlastChatClient.nonLus(i, totaux[i]);
                // No badge when the count is zero or negative.
                if (nonLus > 0) frag$pastille(ctx, x + ol - 6, oy - 3, Integer.toString(nonLus));
            }

            // Lignes de l'onglet courant.
            List<class_303.class_7590> pile = new ArrayList<>();
            for (class_303.class_7590 v : field_2064) {
                // The filter keeps field_2064 order, so pile index 0 is the newest line of this
                // tab.
                if (BlastChatClient.categorie(v.comp_896()) == BlastChatClient.onglet) pile.add(v);
            }

            // Décalage vertical de la glissade d'arrivée.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(0, BlastChatClient.glisse(method_44752() * echelle), 0);

            // Fondu d'arrivée de la ligne la plus récente (index 0, en bas).
            float fondu = BlastChatClient.fondu();
            // Scroll clamped to [0, pile.size() - lignes]. With 20 lines, 12 rows and field_2066 =
            // 15, decal is 8.
            int decal = Math.max(0, Math.min(field_2066, Math.max(0, pile.size() - lignes)));
            for (int k = 0; k < lignes; k++) {
                int n = k + decal;
                // The tab may hold fewer lines than rows. The remaining rows stay empty.
                if (n >= pile.size()) break;
                class_303.class_7590 v = pile.get(n);
                // k = 0 is the bottom row, one line height above bas - 4.
                int y = bas - 4 - (k + 1) * hauteurLigne;
                // Only the newest line fades, and only while the view is not scrolled.
                float opacite = (n == 0 && decal == 0) ? fondu : 1.0F;
                // Alpha never drops below 16. A fondu of 0.5 gives 127.
                int alpha = Math.max(16, (int) (opacite * 0xFF));
                // Fond et liseré selon le canal de la ligne.
                int canal = BlastChatClient.canal(v.comp_896());
                // Channels other than 1, 2 and 3 get no background.
                if (canal == 2) {
                    ctx.method_25294(4, y, largeur - 2, y + hauteurLigne, -2143669424);
                } else if (canal == 3) {
                    ctx.method_25294(4, y, largeur - 2, y + hauteurLigne, 1084237430);
                    ctx.method_25294(4, y, 6, y + hauteurLigne, -6281610);
                } else if (canal == 1) {
                    ctx.method_25294(4, y, largeur - 2, y + hauteurLigne, 1076791866);
                    ctx.method_25294(4, y, 6, y + hauteurLigne, -10690453);
                }
                ctx.method_51448().method_22903();
                // Centers 8-pixel text, scaled, within the row. A height of 9 at scale 1 gives an
                // offset of 0.5.
                ctx.method_51448().method_46416(8, y + (hauteurLigne - 8 * echelle) / 2F, 0);
                ctx.method_51448().method_22905(echelle, echelle, 1F);
                // Alpha goes in the top byte over white RGB.
                ctx.method_35720(field_2062.field_1772, v.comp_896(), 0, 0, (alpha << 24) | 0xFFFFFF);
                ctx.method_51448().method_22909();
            }

            // Pops the slide translation pushed before the loop.
            ctx.method_51448().method_22909();
            // frag$pousse stays false on this path, so frag$pop pops nothing extra.
            ci.cancel();
        }
    }

    /** Vrai quand une matrice a été poussée pour le rendu vanilla ; dépilée au retour. */
    @Unique
    private boolean frag$pousse = false;

    @Inject(method = "method_1805", at = @At("RETURN"))
    private void frag$pop(class_332 ctx, int tick, int sourisX, int sourisY, boolean focus, CallbackInfo ci) {
        // Pops only what frag$panneau pushed on the closed-chat path.
        if (frag$pousse) {
            ctx.method_51448().method_22909();
            frag$pousse = false;
        }
    }

    /** Dessine un onglet et mémorise sa zone de clic. */
    @Unique
    private void frag$onglet(class_332 ctx, int id, int x, int y, int l, int h, int sourisX, int sourisY) {
        boolean choisi = BlastChatClient.onglet == id;
        // The hit box is half-open: x + l and y + h are outside.
        boolean survol = sourisX >= x && sourisX < x + l && sourisY >= y && sourisY < y + h;
        BlastChatClient.plaqueOnglet(ctx, x, y, l, h, choisi, survol);
        class_2561 t = class_2561.method_43471("blastpunk.chat." + BlastChatClient.ONGLETS[id]);
        ctx.method_51448().method_22903();
        // Centers text drawn at 0.8 scale. 6.4 is 8 × 0.8.
        ctx.method_51448().method_46416(x + (l - field_2062.field_1772.method_27525(t) * 0.8F) / 2F,
            y + (h - 6.4F) / 2F, 0);
        ctx.method_51448().method_22905(0.8F, 0.8F, 1F);
        ctx.method_51439(field_2062.field_1772, t, 0, 0, choisi ? -3368 : -4345188, false);
        ctx.method_51448().method_22909();
        // Stored as x, y, width, height. The closed-chat path writes width 0 to disable the zone.
        int[] r = BlastChatClient.RECTS[id];
        r[0] = x;
        r[1] = y;
        r[2] = l;
        r[3] = h;
    }

    /** Pastille du nombre de messages non lus. */
    @Unique
    private void frag$pastille(class_332 ctx, int x, int y, String n) {
        // Badge width is the scaled text width plus 7. A text 6 wide gives 4 + 7 = 11.
        int l = (int) (field_2062.field_1772.method_1727(n) * 0.8F) + 7;
        ctx.method_25294(x, y, x + l, y + 10, -42296);
        ctx.method_25294(x, y, x + l, y + 1, -19482);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x + 3.5F, y + 1.5F, 0);
        ctx.method_51448().method_22905(0.8F, 0.8F, 1F);
        ctx.method_51433(field_2062.field_1772, n, 0, 0, -15264737, false);
        ctx.method_51448().method_22909();
    }

    /** Chat ouvert : au plus 12 lignes visibles. */
    @Inject(method = "method_1813", at = @At("HEAD"), cancellable = true, require = 0)
    private void frag$plafond(CallbackInfoReturnable<Integer> cir) {
        if (method_1819()) {
            // Vanilla row count capped at 12. A result of 180 gives 20 rows, which becomes 12.
            cir.setReturnValue(Math.min(12,
                class_338.method_1818(((Double) field_2062.field_1690.method_41803().method_41753()).doubleValue())
                    / 9));
        }
    }

    /** Chat ouvert : colonne de la souris recalée sur la marge du panneau. */
    @Inject(method = "method_44722", at = @At("HEAD"), cancellable = true, require = 0)
    private void frag$colonne(double x, CallbackInfoReturnable<Double> cir) {
        // Inverts the text origin at x = 8 and the chat scale, so hover and click columns match
        // the panel.
        if (method_1819()) cir.setReturnValue((x - 8) / method_1814());
    }

    /** Chat ouvert : aucun fond vanilla derrière le texte. */
    @Redirect(
        method = "method_1805",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V")
    )
    private void frag$sansBandes(class_332 ctx, int x1, int y1, int x2, int y2, int couleur) {
        // The closed chat keeps its vanilla backgrounds. The open panel draws its own.
        if (!method_1819()) {
            ctx.method_25294(x1, y1, x2, y2, couleur);
        }
    }

    /** Signale l'arrivée d'un message, même chat fermé. */
    @Inject(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V",
        at = @At("HEAD"), require = 0)
    private void frag$glisse(class_2561 message, class_7469 signature, class_7591 indicateur, CallbackInfo ci) {
        // Runs at HEAD, before vanilla stores the message.
        BlastChatClient.arrive();
    }

}
