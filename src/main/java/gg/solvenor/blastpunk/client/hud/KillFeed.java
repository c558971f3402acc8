package gg.solvenor.blastpunk.client.hud;

import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.client.BlastPalette;
import gg.solvenor.blastpunk.client.ui.BlastKit;
import gg.solvenor.blastpunk.item.BlastItems;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_1109;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;

/**
 * Fil d'élimination.
 *
 * <p>Nom du tueur · <b>icône de l'arme</b> · nom de la victime. Le headshot est un <b>sceau</b> posé à
 * cheval sur l'icône, et la ligne entière porte une <b>arête d'éclat</b> dont la couleur suit les fanions
 * (ou la couleur du tueur). Si TU es la victime, la ligne porte aussi une arête en bas, et une annonce te
 * dit <b>qui t'a tué, avec quoi</b>. Tes éliminations enchaînées annoncent une <b>série</b>. Quatre lignes
 * max, qui s'estompent.
 */
@Environment(EnvType.CLIENT)
public final class KillFeed {

    private static final int MAX = 4;
    private static final long VIE = 4500; // 4,5 s
    private static final int LARGEUR_MAX = 158;
    private static final int HAUTEUR = 20;

    private KillFeed() {}

    /** Une ligne : noms déjà résolus, id d'arme, couleur du tueur, fanions, date. */
    @Environment(EnvType.CLIENT)
    private record Ligne(String tueur, String victime, String arme, int couleur, byte fanions, long ne) {}

    private static final List<Ligne> LIGNES = new ArrayList<>();

    /** Série d'éliminations du joueur : 2→double, 3→multi… */
    private static int serie;
    private static long derniereElim;
    private static final long SERIE_MS = 10_000;

    /** Ajoute une élimination. L'icône d'arme est résolue sur le client. */
    public static void ajoute(String tueur, String victime, String arme, int couleur, byte fanions) {
        // Nulls become empty strings, so later isEmpty and equals calls never see null.
        Ligne li = new Ligne(tueur == null ? "" : tueur, victime == null ? "" : victime,
                arme == null ? "" : arme, couleur, fanions, System.currentTimeMillis());
        // Past four lines, the oldest are dropped from the front.
        LIGNES.add(li);
        while (LIGNES.size() > MAX) LIGNES.remove(0);

        // Flag 4 marks a kill made by the local player. Only those feed the streak.
        if ((fanions & 4) != 0) compteLaSerie();
        // The victim is matched by name against the local player's profile name.
        if (cestMoi(li.victime())) direQuiMaTue(li);
    }

    /**
     * La série monte tant que les éliminations se suivent dans {@link #SERIE_MS} ; chaque palier a son texte
     * ({@code blastpunk.plaisir.serie.N}) et un son dont la hauteur monte avec le palier.
     */
    private static void compteLaSerie() {
        long now = System.currentTimeMillis();
        // A gap over 10 s restarts the streak at 1. With derniereElim still 0, the first kill
        // always does.
        serie = now - derniereElim <= SERIE_MS ? serie + 1 : 1;
        derniereElim = now;
        if (serie < 2) return;
        // The tier is capped at 5, so the text keys run serie.2..serie.5. Pitch rises 1.0, 1.22,
        // 1.44, 1.66.
        int rang = Math.min(serie, 5);
        Toasts.annonce(class_1074.method_4662("blastpunk.plaisir.serie." + rang), 0xFFFF5AC8);
        joue(BlastSounds.TOP_ELIM, 1.0F + (rang - 2) * 0.22F, 0.9F); // la rafale qui monte
    }

    /**
     * La victime lit qui l'a tuée et avec quoi ; une mort dans la zone, ou sans tueur, a son propre texte.
     */
    private static void direQuiMaTue(Ligne li) {
        // derniereElim is left as is, but with serie at 0 the next kill can only reach 1.
        serie = 0; // mourir remet la série à zéro
        boolean zone = (li.fanions() & 8) != 0;
        // Flag 8 or an empty killer name both take the zone text, whatever the weapon.
        if (zone || li.tueur().isEmpty()) {
            Toasts.annonce(class_1074.method_4662("blastpunk.plaisir.tue_zone"), 0xFFA02676);
            return;
        }
        String arme = nomArme(li.arme());
        // An unknown weapon falls back to the text without the weapon name.
        Toasts.annonce(arme.isEmpty()
                ? class_1074.method_4662("blastpunk.plaisir.tue_par", li.tueur())
                : class_1074.method_4662("blastpunk.plaisir.tue_par_avec", li.tueur(), arme), 0xFFFF4D4D);
    }

    /** Le nom affiché de l'arme, ou une chaîne vide si elle est inconnue. */
    private static String nomArme(String id) {
        if (id == null || id.isEmpty()) return "";
        class_1792 it = item(id);
        return it == null ? "" : it.method_7848().getString();
    }

    private static boolean cestMoi(String nom) {
        class_310 mc = class_310.method_1551();
        // An empty name never matches, so a line with no victim is never taken as your own death.
        return mc.field_1724 != null && !nom.isEmpty() && nom.equals(mc.field_1724.method_7334().getName());
    }

    /** Joue un son d'interface côté client. */
    private static void joue(class_3414 son, float hauteur, float volume) {
        if (son == null) return;
        class_310 mc = class_310.method_1551();
        if (mc.method_1483() == null) return;
        mc.method_1483().method_4873(
                class_1109.method_4757(son, hauteur, volume));
    }

    /** Dessine les lignes vivantes, alignées à droite en haut de l'écran ; l'arête d'éclat porte la couleur
     * de la ligne. */
    public static void dessine(class_332 ctx, int l, int h, float delta) {
        if (LIGNES.isEmpty()) return;
        long now = System.currentTimeMillis();
        // Lines expire only here, when drawn.
        LIGNES.removeIf(li -> now - li.ne() > VIE);

        int y = 8;
        for (Ligne li : LIGNES) {
            dessineLigne(ctx, l, y, li, now);
            // Rows step 23 px down, oldest at the top, in insertion order.
            y += HAUTEUR + 3;
        }
    }

    private static void dessineLigne(class_332 ctx, int l, int y, Ligne li, long now) {
        boolean moi = (li.fanions() & 4) != 0;
        boolean tete = (li.fanions() & 1) != 0;
        boolean abattu = (li.fanions() & 2) != 0;
        boolean zone = (li.fanions() & 8) != 0;
        boolean maMort = cestMoi(li.victime());

        String tueur = BlastHud.coupe(li.tueur(), 12);
        String victime = BlastHud.coupe(li.victime(), 12);
        int wt = BlastHud.largeur(tueur, 0.9F);
        int wv = BlastHud.largeur(victime, 0.9F);
        // Names are cut to 12 characters first, and the total width is then capped at 158.
        int w = Math.min(LARGEUR_MAX, 8 + wt + 6 + 18 + 6 + wv + 8); // noms + pastille d'arme 16 px
        int x = l - 8 - w;

        // fondu dans les 500 derniers ms
        long age = now - li.ne();
        // Fade over the last 500 ms: at an age of 4250 ms the alpha is 0.5.
        float a = age > VIE - 500 ? Math.max(0f, (VIE - age) / 500f) : 1f;

        // couleur de l'arête : sa propre mort d'abord, puis selon les fanions, sinon la couleur du tueur
        int accent = maMort ? 0xFFFF4D4D
                : moi ? 0xFFFF5AC8
                : zone ? 0xFFA02676
                : abattu ? 0xFFBDB29C
                : 0xFF000000 | (li.couleur() & 0xFFFFFF);
        // incline la ligne pour le fond et les arêtes
        BlastHud.penche(ctx, BlastPalette.penche("kill" + li.ne()), x + w / 2, y + HAUTEUR / 2);
        BlastKit.etiquette(ctx, x, y, w, HAUTEUR);
        // Accent priority: own death, then own kill, then zone, then flag 2, then the killer's
        // colour. So a zone kill by you still shows pink.
        ctx.method_25294(x + 3, y + 1, x + w - 3, y + 3, BlastPalette.alpha(accent, a)); // l'arête d'éclat
        if (maMort) ctx.method_25294(x + 3, y + HAUTEUR - 3, x + w - 3, y + HAUTEUR - 1,
                BlastPalette.alpha(accent, a)); // arête du bas : la ligne qui compte le plus

        // textes et icône — pixels DROITS
        BlastHud.droit(ctx);
        // Text and icon are drawn after straightening, so they stay on the pixel grid.
        int ty = y + (HAUTEUR - 8) / 2;
        int colT = BlastPalette.alpha(moi ? 0xFFFFB3E6 : 0xFFFFF2D8, a); // tueur — teinte à part si c'est soi
        BlastHud.texte(ctx, tueur, x + 8, ty, colT, 0.9F);
        // The icon goes 6 px after the killer name. The victim starts 24 px later: 16 px of icon
        // plus 8.
        int ix = x + 8 + wt + 6;
        icone(ctx, li.arme(), ix, y + (HAUTEUR - 16) / 2, tete, a);
        BlastHud.texte(ctx, victime, ix + 24, ty, BlastPalette.alpha(maMort ? 0xFFFF4D4D : 0xFFBDB29C, a), 0.9F);
    }

    /** Icône d'arme (16×16, coin haut-gauche en {@code x,y}) + sceau de headshot s'il y a lieu. Repli sur une
     * petite forme neutre si l'arme est inconnue (voir {@link BlastItems#arme}). */
    private static void icone(class_332 ctx, String arme, int x, int y, boolean tete, float a) {
        class_1792 it = item(arme);
        if (it != null) {
            ctx.method_51427(new class_1799(it), x, y);
        } else {
            // repli : petite forme neutre
            for (int i = 0; i < 4; i++) {
                // Four nested rectangles, each 1 px narrower per side, make the fallback shape.
                ctx.method_25294(x + 4 + i, y + 8 - i, x + 12 - i, y + 9 + i, BlastPalette.alpha(0xFFBDB29C, a));
            }
        }
        // The 4×4 seal overlaps the icon's top-right corner by 3 px and sticks out 1 px above and
        // to the right.
        if (tete) {
            // sceau posé à cheval sur le coin haut-droit de l'icône
            ctx.method_25294(x + 13, y - 1, x + 17, y + 3, BlastPalette.alpha(0xFFFF5AC8, a));
        }
    }

    /** L'item d'une arme par son id, ou {@code null} si l'id est vide ou inconnu. */
    private static class_1792 item(String arme) {
        if (arme == null || arme.isEmpty()) return null;
        try {
            // Any runtime failure in the lookup is treated as an unknown weapon, giving the
            // fallback icon and no weapon name.
            return BlastItems.arme(arme);
        } catch (RuntimeException ignore) {
            return null;
        }
    }
}
