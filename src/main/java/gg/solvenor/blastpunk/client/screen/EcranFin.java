/*
 * Shows the end-of-match screen: a large verdict, a card with rank, eliminations, damage and squad
 * size, a row of ally tiles and two buttons. The match figures are copied from the client state
 * when the screen is built, so later changes to that state do not alter what is shown. On a win, a
 * four-second confetti animation is drawn over the background, timed from the moment the screen
 * was created. Replay opens EcranAttente and close calls the screen's close method.
 */
package gg.solvenor.blastpunk.client.screen;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastPalette;
import gg.solvenor.blastpunk.client.ui.BlastKit;
import gg.solvenor.blastpunk.client.ui.BlastLayout;
import gg.solvenor.blastpunk.client.ui.BlastScreen;
import gg.solvenor.blastpunk.client.ui.BlastSobre;
import gg.solvenor.blastpunk.net.BlastNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_7833;

/**
 * L'écran de fin : le verdict, le bilan de la partie, l'escouade, et des
 * confettis quand on a gagné. Deux boutons : rejouer ou fermer.
 */
@Environment(EnvType.CLIENT)
public final class EcranFin extends BlastScreen {

    private final boolean victoire;
    /**
     * Creation time in milliseconds; the confetti animation measures its progress from here.
     */
    private final long ne = System.currentTimeMillis();

    private final int place;
    private final int total;
    private final int elims;
    private final float degats;

    public EcranFin(boolean victoire) {
        super(class_2561.method_43471(victoire ? "blastpunk.fin.victoire" : "blastpunk.fin.fini"));
        this.victoire = victoire;
        this.place = BlastClientState.place;
        this.total = BlastClientState.total;
        this.elims = BlastClientState.elims;
        // Damage comes from BlastScreens rather than BlastClientState, but is likewise fixed at
        // construction.
        this.degats = BlastScreens.degats();
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        nouvelleImage();
        fond(ctx);
        if (victoire) fanfare(ctx);

        int corps = page(ctx, mx, my,
                class_2561.method_43471(victoire ? "blastpunk.fin.victoire" : "blastpunk.fin.fini"),
                class_2561.method_43471("blastpunk.fin.sous"),
                class_2561.method_43471("blastpunk.fin.aide"));

        // Le verdict d'abord : la victoire ou la place.
        class_2561 verdict = victoire
                ? class_2561.method_43471("blastpunk.fin.gagne")
                : class_2561.method_43469("blastpunk.fin.place", place);
        float ech = 3.0f;
        // The verdict's width at three times the normal size, used to centre both the title and
        // the tilted card behind it, which is 40 pixels wider.
        int vw = BlastSobre.largeurTitre(this.field_22793, verdict, ech);
        int py = corps + 14;
        BlastKit.penchee(ctx, "carte", (this.field_22789 - vw - 40) / 2, py - 8, vw + 40, 40,
                BlastPalette.penche("verdict"));
        BlastSobre.titre(ctx, this.field_22793, verdict, (this.field_22789 - vw) / 2.0f, py, ech,
                victoire ? 0xFFFF5AC8 : 0xFFFFF2D8);

        // Le bilan de la partie, en quatre stats.
        int l = BlastLayout.largeur(this.field_22789, 280, 420);
        int x = (this.field_22789 - l) / 2;
        int y = py + 52;
        int h = 96;
        int dedans = carte(ctx, x, y, l, h, class_2561.method_43471("blastpunk.fin.section"));

        BlastSobre.stat(ctx, this.field_22793, x + 14, dedans + 4, l - 28,
                class_2561.method_43471("blastpunk.fin.rang"),
                class_2561.method_43470(place > 0 ? place + " / " + Math.max(place, total) : "\u2014"),
                0xFF5CE06B);
        BlastSobre.stat(ctx, this.field_22793, x + 14, dedans + 20, l - 28,
                class_2561.method_43471("blastpunk.fin.elims"),
                class_2561.method_43470(String.valueOf(elims)), 0xFFFFF2D8);
        BlastSobre.stat(ctx, this.field_22793, x + 14, dedans + 36, l - 28,
                class_2561.method_43471("blastpunk.fin.degats"),
                class_2561.method_43470(degats > 0 ? String.valueOf(Math.round(degats)) : "\u2014"), 0xFFFFF2D8);
        BlastSobre.stat(ctx, this.field_22793, x + 14, dedans + 52, l - 28,
                class_2561.method_43471("blastpunk.fin.escouade"),
                class_2561.method_43470(String.valueOf(Math.max(1, BlastClientState.escouade.size()))), 0xFFFFF2D8);

        // Les pastilles des alliés.
        int px = x + 14;
        int ey = dedans + 68;
        for (BlastNet.Mate m : BlastClientState.escouade) {
            // Tiles step by 20 pixels and stop before the card's right edge, so a large squad is
            // cut off rather than drawn past the card.
            if (px > x + l - 30) break;
            BlastKit.plaqueTeintee(ctx, px, ey, 16, 16, BlastLayout.opaque(m.couleur()), 1.0f);
            BlastSobre.label(ctx, this.field_22793, class_2561.method_43470(String.valueOf(m.numero())),
                    px, ey, 16, 16, 0xFF17141F);
            px += 20;
        }

        // Rejouer ramène à l'écran d'attente ; fermer quitte l'écran.
        int bl = 170;
        int bh = 28;
        int by = this.field_22790 - 42;
        bouton(ctx, mx, my, this.field_22789 / 2 - bl - 6, by, bl, bh,
                class_2561.method_43471("blastpunk.fin.rejouer"), victoire ? BlastSobre.Genre.VERT : BlastSobre.Genre.ROSE, true,
                () -> field_22787.method_1507(new EcranAttente()));
        bouton(ctx, mx, my, this.field_22789 / 2 + 6, by, bl, bh,
                class_2561.method_43471("blastpunk.fin.fermer"), BlastSobre.Genre.NEUTRE, true, this::method_25419);

        super.method_25394(ctx, mx, my, delta);
    }

    /** La fanfare de victoire, brève : des plaques qui montent en tournant. */
    private void fanfare(class_332 ctx) {
        long t = System.currentTimeMillis() - ne;
        // Past four seconds nothing is drawn; avance runs from 0 to 1 over that span and fondu
        // fades the alpha from 1 to 0.
        if (t > 4000) return;
        float avance = t / 4000.0f;
        float fondu = 1.0f - avance;
        for (int i = 0; i < 24; i++) {
            // Chaque confetti a son départ, sa colonne et sa rotation — stables d'une image à
            // l'autre, juste le temps qui passe.
            float retard = (i % 8) / 8.0f;
            // Delays come in eight steps of 1/8, and p is each confetti's own progress; e.g. i = 0
            // rises from the bottom at t = 0 and leaves the top at avance 0.625 (2.5 s), while i =
            // 7 starts at about 2.2 s and reaches only p = 0.725 before the four seconds end.
            float p = avance * 1.6f - retard;
            if (p <= 0 || p >= 1) continue;
            // Columns spread across the width by i * 37 mod 100 percent; e.g. i = 3 gives 111 mod
            // 100, so 11% of the width.
            int cx = (int) (this.field_22789 * ((i * 37 % 100) / 100.0f));
            // p = 0 is the bottom edge and p = 1 is 40 pixels above the top, so each piece fully
            // leaves the screen.
            int cy = (int) (this.field_22790 - p * (this.field_22790 + 40));
            int c = (i % 3 == 0) ? 0xFF5CE06B : 0xFFFF5AC8;
            // The push and pop around each piece keep its translation and rotation from carrying
            // over to the next piece or the rest of the screen.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(cx, cy, 0.0f);
            ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(p * 260.0f + i * 15.0f));
            BlastKit.plaqueTeintee(ctx, -5, -3, 10, 6, c, Math.max(0.0f, fondu));
            ctx.method_51448().method_22909();
        }
    }
}
