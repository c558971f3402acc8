/*
 * Draws and drives the game's title screen each frame: a gradient backdrop with drifting bands, a
 * tab bar with a player card, a four-slot squad column, a floating logo, a mode selector, and the
 * play, quit and exit controls. The render method clears the inherited click zones, measures the
 * frame time, then calls each section in a fixed order; each section both paints and re-registers
 * its clickable zones. Hover and press effects read per-element Anim values stored in a map keyed
 * by string, so they persist between frames. Entrance slides derive from the time elapsed since
 * construction, staggered by a per-section delay.
 */
package gg.solvenor.blastpunk.client.screen;

import gg.solvenor.blastpunk.client.BlastPalette;
import gg.solvenor.blastpunk.client.BlastSolo;
import gg.solvenor.blastpunk.client.ui.BlastKit;
import gg.solvenor.blastpunk.client.ui.BlastScreen;
import gg.solvenor.blastpunk.client.ui.BlastSobre;
import gg.solvenor.blastpunk.client.ui.Trame;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_7833;

/**
 * L'écran titre de Blastpunk : barre d'onglets, escouade, logo animé,
 * sélecteur de mode et plaque JOUER. Chaque mouvement est porté par une
 * valeur lissée vers une cible ({@link Anim}), y compris l'entrée au
 * chargement (éléments qui glissent en place l'un après l'autre).
 */
@Environment(EnvType.CLIENT)
public final class EcranTitre extends BlastScreen {

    // --- asset & palette ---
    private static final class_2960 LOGO =
        class_2960.method_60655("blastpunk", "textures/gui/logo.png");
    /**
     * Pixel size of the logo texture; logo() keeps this 512:235 ratio when it scales the drawn
     * logo.
     */
    private static final int LOGO_L = 512;
    private static final int LOGO_H = 235;

    private static final int ROUGE = 0xFFF04848;
    private static final int ROUGE_SOMBRE = 0xFFB52F2F;
    private static final int BLEU = 0xFF1878F0;
    private static final int MARINE = 0xFF0C1836;
    private static final int MARINE_BAS = 0xFF060D1F;
    private static final int ARDOISE = 0xFF1B2A4E;
    private static final int ARDOISE_BAS = 0xFF101A33;
    private static final int AMBRE = 0xFFF0C048;
    private static final int BLANC = 0xFFFFFFFF;
    private static final int OMBRE = 0xC0060A16;

    // --- onglets & modes ---
    private static final String[] ONGLETS = {
        "blastpunk.titre.onglet.jouer", "blastpunk.titre.onglet.armes",
        "blastpunk.titre.onglet.parties", "blastpunk.titre.onglet.reglages"
    };
    /**
     * Index into ONGLETS; set on click by ouvreOnglet and read each frame to pick the red active
     * tab.
     */
    private int ongletActif = 0;

    private static final String[] MODES = {
        "blastpunk.titre.mode.solo", "blastpunk.titre.mode.duo", "blastpunk.titre.mode.escouade"
    };
    /**
     * Index into MODES; the selector zone advances it cyclically, 0→1→2→0.
     */
    private int mode = 0;

    // --- entrée & animations ---
    private final long ne = System.currentTimeMillis();
    /**
     * Timestamp of the previous frame in nanoseconds, used only to derive dt; it starts at
     * construction, so the first frame's dt is the time until the first draw, capped at 0.1 s.
     */
    private long derniereImage = System.nanoTime();

    /** Une valeur lissée vers une cible, indépendamment du framerate. */
    @Environment(EnvType.CLIENT)
    private static final class Anim {
        float v;

        /** Rapproche la valeur de {@code cible} d'une fraction
         *  {@code dt * vitesse} de l'écart, plafonnée à 1. */
        void vers(float cible, float dt, float vitesse) {
            // Example: dt 0.016 s at speed 12 moves 19.2% of the gap, so from 0 toward 1 v becomes
            // 0.192. Once dt*speed reaches 1 the value snaps to the target instead of
            // overshooting.
            v += (cible - v) * Math.min(1f, dt * vitesse);
        }
    }

    /**
     * Anim state per element key such as "onglet2", "place1", "mode", "jouer" or "quitter"; keys
     * must stay unique per element or two elements would share one animation.
     */
    private final Map<String, Anim> anims = new HashMap<>();

    private Anim anim(String cle) {
        // Creates a zero-valued Anim on first use, so new elements start fully at rest.
        return anims.computeIfAbsent(cle, k -> new Anim());
    }

    /** Progression 0→1 de l'entrée d'un élément sur 0,32 s, décalée de
     *  {@code retard} secondes pour que les groupes arrivent l'un après l'autre. */
    private float entree(float retard) {
        // Worked value: with a 0.16 s delay, 0.32 s after construction t is 0.16, giving 0.5 after
        // division; douce then turns this into 0.875.
        float t = (System.currentTimeMillis() - ne) / 1000f - retard;
        return class_3532.method_15363(t / 0.32f, 0f, 1f);
    }

    private static float douce(float t) { // ease-out cubique
        // Fast at the start, slow at the end: douce(0.5) = 1 - 0.125 = 0.875, and douce(0) = 0,
        // douce(1) = 1.
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    public EcranTitre() {
        super(class_2561.method_43471("blastpunk.titre.jeu"));
    }

    /** Échap ne ferme pas l'écran titre. */
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Zones are rebuilt from scratch every frame, so hit areas always match what was just
        // drawn, including positions shifted by the entrance offsets.
        zones.clear();
        long now = System.nanoTime();
        // Capping at 0.1 s keeps a stalled frame from producing a huge step; at speed 12, 0.1 s
        // already gives a factor of 1.2, which vers clips to 1.
        float dt = Math.min(0.1f, (now - derniereImage) / 1_000_000_000f);
        derniereImage = now;

        // Fond : dégradé de marque + bandes animées.
        ctx.method_25296(0, 0, this.field_22789, this.field_22790, MARINE, MARINE_BAS);
        fondAnime(ctx);

        // Below 300 px of height the layout shrinks its controls and drops the squad column
        // entirely.
        boolean etroit = this.field_22790 < 300;
        int marge = 8;
        // --- barre du haut : pastilles d'onglet + carte joueur ---
        barreHaute(ctx, mx, my, dt, marge, etroit);
        // --- roster escouade, travée gauche ---
        if (!etroit) {
            escouade(ctx, mx, my, dt, marge);
        }
        // --- logo ---
        logo(ctx, etroit);
        // --- bas de page : barre mode + plaque JOUER + bande d'accroche ---
        basDePage(ctx, mx, my, dt, marge, etroit);
        // The parent render runs last, so whatever it draws lands on top of this screen's own
        // drawing.
        super.method_25394(ctx, mx, my, delta);
    }

    private void barreHaute(class_332 ctx, int mx, int my, float dt, int marge, boolean etroit) {
        // Horizontal strip darkening the top; its height also follows dy, so it grows with the bar
        // during the entrance.
        int h = etroit ? 20 : 26;
        int y = marge;
        float e = douce(entree(0f));
        // At e = 0.875 this gives (0.125 × -18) truncated to -2, so the bar sits 2 px above its
        // rest position.
        int dy = (int)((1f - e) * -18); // descend de 18 px à l'entrée
        ctx.method_25294(0, 0, this.field_22789, y + h + 6 + dy, 0x66060D1F);
        int x = marge;
        for (int i = 0; i < ONGLETS.length; i++) {
            class_2561 t = class_2561.method_43471(ONGLETS[i]);
            // Each tab is as wide as its translated label plus padding, so tab positions depend on
            // the current language.
            int l = this.field_22793.method_27525(t) + (etroit ? 16 : 26);
            boolean actif = i == ongletActif;
            // A copy of the loop index is captured by the click lambda, since i itself changes and
            // cannot be captured.
            final int k = i;
            Anim a = anim("onglet" + i);
            boolean survol = BlastSobre.dedans(mx, my, x, y + dy, l, h);
            // The active tab keeps its animation at 1 even without hover, so its red fill stays
            // fully opaque.
            a.vers(actif || survol ? 1f : 0f, dt, 12f);
            // Fond : rouge pour l'onglet actif, voile blanc au survol, en fondu.
            if (actif || a.v > 0.01f) {
                ctx.method_25294(x, y + dy, x + l, y + h + dy,
                    melange(0, actif ? ROUGE : 0x40FFFFFF, a.v));
            }
            if (actif) {
                int demi = (int)(l * 0.5f * e); // le soulignement s'étend avec l'entrée
                ctx.method_25294(x + l / 2 - demi, y + h + dy, x + l / 2 + demi, y + h + 2 + dy, AMBRE);
            }
            ctx.method_27534(this.field_22793, t, x + l / 2, y + (h - 8) / 2 + dy,
                actif ? BLANC : melange(0x9FFFFFFF, BLANC, a.v));
            zones.add(new Zone(x, y + dy, l, h, () -> ouvreOnglet(k), true));
            // Tabs are laid out left to right with a 4 px gap.
            x += l + 4;
        }
        // carte joueur, droite
        String pseudo = this.field_22787 != null && this.field_22787.method_1548() != null
            ? this.field_22787.method_1548().method_1676() : "?";
        class_2561 nom = class_2561.method_43470(pseudo);
        // The card is at least 110 px wide; 54 px covers the amber stripe, the blue square and
        // margins beside the name.
        int cl = Math.max(110, this.field_22793.method_27525(nom) + 54);
        int cx = this.field_22789 - marge - cl;
        ctx.method_25294(cx, y + dy, cx + cl, y + h + dy, 0x59101A33);
        ctx.method_25294(cx, y + dy, cx + 2, y + h + dy, AMBRE); // trait d'ambre
        ctx.method_25294(cx + 6, y + 4 + dy, cx + 6 + h - 8, y + h - 4 + dy, BLEU);
        ctx.method_27535(this.field_22793, nom, cx + h + 4, y + (h - 8) / 2 - 4 + dy, BLANC);
        ctx.method_27535(this.field_22793,
            class_2561.method_43469("blastpunk.titre.niveau", 1), cx + h + 4,
            y + (h - 8) / 2 + 5 + dy, 0x9FF0C048);
    }

    private void ouvreOnglet(int i) {
        ongletActif = i;
        if (i == 3) { // Réglages ouvre l'écran d'options
            this.field_22787.method_1507(new EcranOptions(this));
        }
    }

    private void escouade(class_332 ctx, int mx, int my, float dt, int marge) {
        // Coulisse depuis la gauche à l'entrée.
        float e = douce(entree(0.08f));
        // The column starts 60 px left of its place and slides in, starting 0.08 s after the top
        // bar.
        int dx = (int)((1f - e) * -60);
        int l = 132;
        int x = marge + dx;
        int y = marge + 46;
        ctx.method_27535(this.field_22793, class_2561.method_43471("blastpunk.titre.escouade"), x, y,
            0xC0FFFFFF);
        y += 12;
        // Four fixed slots; slot 0 is always the local player and the other three are always shown
        // as free.
        for (int i = 0; i < 4; i++) {
            int h = 30;
            int py = y + i * (h + 4);
            boolean moi = i == 0;
            Anim a = anim("place" + i);
            // Hover is ignored for the player's own slot, so it never lifts or shows the amber
            // line.
            boolean survol = !moi && BlastSobre.dedans(mx, my, x, py, l, h);
            a.vers(survol ? 1f : 0f, dt, 14f);
            int lift = (int)(a.v * -2f); // cartouche qui se soulève au survol
            ctx.method_25294(x + 2, py + 3, x + l + 2, py + h + 3, OMBRE);
            // Debut and fin bracket the gradient in try/finally so they stay paired even if the
            // draw throws.
            Trame.debut(moi ? 0.5f : 0.3f, i * 0.7f);
            try {
                ctx.method_25296(x, py + lift, x + l, py + h + lift,
                    moi ? ARDOISE : 0xFF16223E, ARDOISE_BAS);
            } finally {
                Trame.fin(ctx);
            }
            // bande de couleur à gauche
            ctx.method_25294(x, py + lift, x + 3, py + h + lift, moi ? BLEU : 0x40FFFFFF);
            // trait ambre en haut au survol
            if (a.v > 0.01f) {
                ctx.method_25294(x, py + lift, x + l, py + 1 + lift, melange(0x00F0C048, AMBRE, a.v));
            }
            if (moi) {
                ctx.method_25294(x + 7, py + 6 + lift, x + 25, py + 24 + lift, BLEU);
                ctx.method_27535(this.field_22793,
                    class_2561.method_43470(this.field_22787.method_1548().method_1676()), x + 30, py + 11 + lift,
                    BLANC);
            } else {
                // Place libre : un clic ouvre la liste des serveurs.
                ctx.method_27535(this.field_22793,
                    class_2561.method_43471("blastpunk.titre.place_libre"), x + 10, py + 11 + lift,
                    0x70FFFFFF);
                ctx.method_27535(this.field_22793, class_2561.method_43470("+"), x + l - 16, py + 11 + lift,
                    melange(0x70FFFFFF, AMBRE, a.v));
                // The zone uses the resting py, not the lifted position, so the hit area does not
                // move with the hover lift.
                zones.add(new Zone(x, py, l, h,
                    () -> this.field_22787.method_1507(new class_500(this)), true));
            }
        }
    }

    private void logo(class_332 ctx, boolean etroit) {
        float e = douce(entree(0.04f));
        // Width is 36% of the screen clamped to 230..520: a 800 px screen gives 288, a 500 px
        // screen rises to 230, a 1600 px screen stops at 520.
        int logoL = Math.min(520, Math.max(230, (int)(this.field_22789 * 0.36f)));
        // Height keeps the texture ratio: 288 × 235 / 512 = 132 after integer division; the max
        // keeps it at least 1.
        int logoH = Math.max(1, logoL * LOGO_H / LOGO_L);
        int logoX = (this.field_22789 - logoL) / 2;
        int logoY = (int)(this.field_22790 * (etroit ? 0.14f : 0.17f));
        // Descend d'en haut à l'entrée, puis flotte légèrement.
        float flotte = (float)Math.sin((System.currentTimeMillis() - ne) / 950.0) * 1.5f;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0f, flotte + (1f - e) * -26f, 0f);
        // The entrance progress also sets the logo's alpha; the colour is reset right after so
        // later draws are not faded.
        ctx.method_51422(1f, 1f, 1f, e);
        ctx.method_25293(LOGO, logoX, logoY, logoL, logoH, 0f, 0f, LOGO_L, LOGO_H, LOGO_L, LOGO_H);
        ctx.method_51422(1f, 1f, 1f, 1f);
        // Pops the matrix pushed above; the push and pop must stay balanced or the shift would
        // carry into later drawing.
        ctx.method_51448().method_22909();
    }

    private void basDePage(class_332 ctx, int mx, int my, float dt, int marge, boolean etroit) {
        float e = douce(entree(0.16f)); // le bloc bas monte à l'entrée
        // The bottom block starts 40 px low and rises last, with a 0.16 s delay.
        int dy = (int)((1f - e) * 40f);
        // --- plaque JOUER ---
        int gh = etroit ? 28 : 46;
        int gl = Math.min(420, Math.max(220, (int)(this.field_22789 * 0.34f)));
        int gx = (this.field_22789 - gl) / 2;
        // The play plate sits 96 px above the bottom margin, or 48 px on short screens, and the
        // mode bar is stacked 4 px above it.
        int gy = this.field_22790 - marge - (etroit ? 48 : 96) + dy;
        // barre de mode, au-dessus de la plaque
        int sh = etroit ? 16 : 20;
        int sy = gy - sh - 4;
        // Sélecteur de mode : un clic passe au mode suivant.
        Anim sa = anim("mode");
        boolean sSurvol = BlastSobre.dedans(mx, my, gx, sy, gl, sh);
        sa.vers(sSurvol ? 1f : 0f, dt, 14f);
        ctx.method_25294(gx, sy, gx + gl, sy + sh, melange(0x66101A33, 0x9916223E, sa.v));
        ctx.method_27534(this.field_22793, class_2561.method_43471(MODES[mode]),
            gx + gl / 2, sy + (sh - 8) / 2, melange(0xC0FFFFFF, BLANC, sa.v));
        ctx.method_27535(this.field_22793, class_2561.method_43470("<"), gx + 8, sy + (sh - 8) / 2,
            melange(0x80FFFFFF, AMBRE, sa.v));
        ctx.method_27535(this.field_22793, class_2561.method_43470(">"), gx + gl - 14, sy + (sh - 8) / 2,
            melange(0x80FFFFFF, AMBRE, sa.v));
        // Clicking anywhere on the bar advances the mode; the "<" and ">" marks are drawn only and
        // have no separate zones.
        zones.add(new Zone(gx, sy, gl, sh,
            () -> mode = (mode + 1) % MODES.length, true));

        // Plaque JOUER : lance la partie solo.
        plaque(ctx, mx, my, dt, "jouer", gx, gy, gl, gh, ROUGE, ROUGE_SOMBRE,
            class_2561.method_43471("blastpunk.titre.solo"), 1.4f, 0f, () -> BlastSolo.lance(this));

        // --- bande basse : accroche + QUITTER ---
        int nh = etroit ? 14 : 18;
        int ny = this.field_22790 - marge - nh + dy;
        ctx.method_25294(0, ny - 3, this.field_22789, this.field_22790, 0x73060D1F);
        ctx.method_27535(this.field_22793,
            class_2561.method_43471("blastpunk.titre.accroche"), marge, ny + (nh - 8) / 2, 0x8CFFFFFF);
        int ql = 70;
        int qh = etroit ? 16 : 20;
        int qx = this.field_22789 - marge - ql;
        int qy = ny + (nh - qh) / 2;
        // The quit plate uses the overload with contour set to false, so it gets no white border.
        plaque(ctx, mx, my, dt, "quitter", qx, qy, ql, qh, 0xFF2A3A5E, 0xFF16213B,
            class_2561.method_43471("blastpunk.titre.quitter"), 1f, 1.1f, false,
            () -> this.field_22787.method_1592());
        // Bouton de sortie vers l'écran titre vanilla.
        int ex = qx - 24;
        // Centres the 18 px exit button vertically on the quit plate and places it 6 px to its
        // left.
        int ey = qy + (qh - 18) / 2;
        bouton(ctx, mx, my, ex, ey, 18, 18, null, BlastSobre.Genre.NEUTRE, true,
            () -> { BlastScreens.titreLache = true; this.field_22787.method_1507(new class_442()); });
        BlastKit.symbole(ctx, "sortie", ex + 4, ey + 4, 10);
    }

    /** Une plaque cliquable de l'écran titre : se soulève au survol,
     *  s'enfonce à la pression, trame sur le corps. */
    private void plaque(class_332 ctx, int mx, int my, float dt, String cle, int x, int y, int l, int h,
                        int fond, int fondSombre, class_2561 label, float echelleTexte, float decalage,
                        Runnable action) {
        // Convenience overload that always draws the white border.
        plaque(ctx, mx, my, dt, cle, x, y, l, h, fond, fondSombre, label, echelleTexte, decalage, true, action);
    }

    private void plaque(class_332 ctx, int mx, int my, float dt, String cle, int x, int y, int l, int h,
                        int fond, int fondSombre, class_2561 label, float echelleTexte, float decalage,
                        boolean contour, Runnable action) {
        boolean survol = BlastSobre.dedans(mx, my, x, y, l, h);
        // Pressed requires both hovering now and the stored press point lying inside the plate, so
        // a press that began elsewhere does not push it down.
        boolean presse = survol && presseX >= x && presseX < x + l && presseY >= y && presseY < y + h;
        Anim a = anim(cle);
        a.vers(survol ? 1f : 0f, dt, 15f);
        // Pressed plates drop 1 px while hovered ones rise up to 3 px, and the shadow below
        // shrinks or grows to match.
        int lift = presse ? 1 : (int)(a.v * -3f);
        int ombre = presse ? 2 : 4 + (int)(a.v * 2f);
        ctx.method_25294(x + 3, y + ombre, x + l + 3, y + h + ombre, OMBRE);
        if (contour) {
            ctx.method_25294(x - 2, y - 2 + lift, x + l + 2, y + h + 2 + lift, BLANC);
        }
        // The pattern strengthens and shifts with hover; try/finally keeps fin paired with debut.
        Trame.debut(0.44f + a.v * 0.3f, decalage - a.v * 1.6f);
        try {
            ctx.method_25294(x, y + lift, x + l, y + h + lift, melange(fond, eclaircit(fond), a.v));
            ctx.method_25294(x, y + h - 4 + lift, x + l, y + h + lift, fondSombre); // lèvre sombre
            ctx.method_25294(x, y + lift, x + l, y + 2 + lift, eclaircit(eclaircit(fond))); // lèvre claire
        } finally {
            Trame.fin(ctx);
        }
        if (a.v > 0.01f) {
            // The amber top line thickens from 2 to 4 px as the hover value rises.
            int t = (int)(2 + a.v * 2f);
            ctx.method_25294(x - 2, y - 2 + lift, x + l + 2, y - 2 + t + lift, melange(0x00F0C048, AMBRE, a.v));
        }
        if (label != null) {
            int tx = x + l / 2;
            // Vertical centring uses the scaled glyph height: with h 46 and scale 1.4, 8 × 1.4
            // truncates to 11, so ty is y + lift + 17.
            int ty = y + lift + (h - (int)(8 * echelleTexte)) / 2;
            // Le texte centré prend des int : la mise à l'échelle passe par la matrice.
            if (echelleTexte == 1f) {
                ctx.method_27534(this.field_22793, label, tx, ty, BLANC);
            } else {
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(tx, ty, 0f);
                ctx.method_51448().method_22905(echelleTexte, echelleTexte, 1f);
                // After translating to (tx, ty) and scaling, drawing at the origin keeps the label
                // centred on tx.
                ctx.method_27534(this.field_22793, label, 0, 0, BLANC);
                ctx.method_51448().method_22909();
            }
        }
        // Like the squad slots, the zone uses the unlifted rectangle.
        zones.add(new Zone(x, y, l, h, action, true));
    }

    private static int eclaircit(int argb) {
        // Each colour channel gains 26 and is capped at 255 while alpha is kept: 0xFFF04848
        // becomes 0xFFFF6262.
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 26);
        int v = Math.min(255, ((argb >> 8) & 0xFF) + 26);
        int b = Math.min(255, (argb & 0xFF) + 26);
        return (argb & 0xFF000000) | (r << 16) | (v << 8) | b;
    }

    /** Mélange linéaire de deux ARGB, chaque canal à part. */
    private static int melange(int a, int b, float f) {
        f = class_3532.method_15363(f, 0f, 1f);
        int out = 0;
        // Walks alpha, red, green and blue in turn (shifts 24, 16, 8, 0); the unsigned shift keeps
        // the alpha byte from carrying the sign bit.
        for (int d = 24; d >= 0; d -= 8) {
            int ca = (a >>> d) & 0xFF;
            int cb = (b >>> d) & 0xFF;
            out |= ((int)(ca + (cb - ca) * f)) << d;
        }
        return out;
    }

    /** Bandes rouge/bleu/ambre qui traversent le fond en boucle. */
    private void fondAnime(class_332 ctx) {
        // Elapsed time folded into a 30-second loop, so the bands repeat with that period.
        long t = (System.currentTimeMillis() - ne) % 30000L; // période 30 s
        float phase = t / 30000f;
        for (int i = 0; i < 9; i++) {
            // Chaque bande est décalée d'un neuvième de période.
            float p = (phase + i / 9f) % 1f;
            // Bands travel from 140 px left of the screen to 140 px past its right edge, far
            // enough that they enter and leave off-screen.
            int bx = (int)(-140 + p * (this.field_22789 + 280));
            // Rows are spaced by 9.5% of the height, starting near 10% and raised by 40 px; band 4
            // sits at 48% of the height minus 40.
            int by = (int)(this.field_22790 * (0.10f + 0.095f * i)) - 40;
            int bl = 120 + (i % 3) * 60;
            int bh = 14 + (i % 2) * 10;
            // Colours cycle red, blue, amber by index, and widths (120, 180, 240) follow the same
            // cycle.
            int couleur = i % 3 == 0 ? ROUGE : (i % 3 == 1 ? BLEU : AMBRE);
            // Inclinaison propre à chaque bande.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(bx + bl / 2f, by + bh / 2f, 0f);
            ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(BlastPalette.penche("bande" + i)));
            // The band's own alpha is replaced with 0x26, so every band is drawn faint whatever
            // its palette colour.
            ctx.method_25294(-bl / 2, -bh / 2, bl / 2, bh / 2, (couleur & 0xFFFFFF) | 0x26000000);
            ctx.method_51448().method_22909();
        }
    }
}
