package gg.solvenor.blastpunk.client;

import gg.solvenor.blastpunk.client.ui.BlastKit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_5481;

/**
 * Panneau de chat maison : onglets, classement des messages par canal,
 * compteurs de non-lus et animation d'arrivée (glissement + fondu).
 */
@Environment(EnvType.CLIENT)
public final class BlastChatClient {
    // canaux portés par un marqueur d'insertion discret (voir canal()).
    public static final byte TOUS = 0;
    public static final byte ESCOUADE = 1;

    private BlastChatClient() {
    }

    // onglets visibles. Le canal de transport d'un message est distinct
    // de l'onglet choisi ici.
    public static final String[] ONGLETS = { "tous", "escouade" };
    public static volatile int onglet = 0;

    /**
     * Rectangles (x, y, largeur, hauteur) des onglets et du bouton d'envoi.
     */
    public static final int[][] RECTS = { new int[4], new int[4] };
    public static final int[] RECT_ENVOYER = new int[4];

    private static final String MARQUE = "fp$";

    public static void init() {
        // remet l'état du panneau à la déconnexion (onglet, vus)
        ClientPlayConnectionEvents.DISCONNECT
                .register((gestionnaire, client) -> {
                    // Clearing the seen counts keeps unread counts from carrying over to the next
                    // session.
                    onglet = 0;
                    VUS[0] = 0;
                    VUS[1] = 0;
                });
    }

    /**
     * Affiche une ligne dans le chat. {@code canal} est enfoui dans
     * l'insertion du style (marqueur invisible), pour classer le message
     * sans rien mettre dans son texte visible.
     */
    public static void recois(byte canal, String de, String texte, int couleur) {
        if (texte == null || texte.isEmpty()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1705 == null) {
            return;
        }
        // couleur absente (alpha nul) : vert par défaut
        int teinteNom = ((couleur >>> 24) == 0) ? 0xFF5CE06B : couleur;
        class_5250 ligne = class_2561.method_43473();
        if (canal == ESCOUADE) {
            ligne.method_10852(etiquette("blastpunk.chat.tag_escouade", 0xFF5CE06B));
        } else if (canal == 3) { // mort
            ligne.method_10852(etiquette("blastpunk.chat.tag_mort", 0xFFFF4D4D));
        }
        if (de != null && !de.isEmpty()) {
            // le nom (couleur voulue, gras), puis le séparateur en gris
            ligne.method_10852(class_2561.method_43470(de).method_10862(gras(teinteNom)));
            ligne.method_10852(class_2561.method_43470(" \u203a ").method_10862(plat(0xFFBDB29C)));
        }
        // Channel 2 (system) draws its text in the name tint. Every other channel uses cream.
        int teinteTexte = canal == 2 ? teinteNom : 0xFFFFF2D8;
        ligne.method_10852(class_2561.method_43470(texte).method_10862(plat(teinteTexte)));
        // The marker plus the channel digit goes into the insertion of the whole line, and canal()
        // reads it back. The pieces built by plat() and gras() set no insertion, so they inherit
        // it. Only channels 0 to 9 survive the round trip: "fp$1" reads back as 1, while a
        // two-character suffix reads back as 0.
        ligne.method_10862(ligne.method_10866().method_10975(MARQUE + canal));
        mc.field_1705.method_1743().method_1812(ligne);
    }

    /**
     * Ouvre le chat sur l'onglet voulu, si aucun écran n'est ouvert.
     */
    public static void ouvre(byte canal) {
        // The tab is set even when no screen opens. Any channel other than ESCOUADE selects tab 0.
        onglet = canal == ESCOUADE ? 1 : 0;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null && mc.field_1755 == null) {
            mc.method_1507(new class_408(""));
        }
    }

    private static class_5250 etiquette(String cle, int teinte) {
        // libellé traduit suivi d'une espace, en gras
        return class_2561.method_43471(cle)
                .method_27693(" ")
                .method_10862(gras(teinte));
    }

    private static class_2583 gras(int argb) {
        return plat(argb).method_10982(true);
    }

    private static class_2583 plat(int argb) {
        // Only the RGB bits are kept, so 0xFF5CE06B becomes 0x5CE06B.
        return class_2583.field_24360.method_27703(class_5251.method_27717(argb & 0xFFFFFF));
    }

    /** Canal encodé dans un message rendu (insertion du premier caractère) ; 0 si non marqué. */
    public static int canal(class_5481 t) {
        final class_2583[] premier = { null };
        // Returning false stops the visit after the first character. Empty text leaves premier
        // null, so the result is 0.
        t.accept((i, style, cp) -> {
            premier[0] = style;
            return false;
        });
        class_2583 s = premier[0];
        if (s == null || s.method_10955() == null)
            return 0;
        String ins = s.method_10955();
        // The exact length check rejects longer suffixes such as "fp$12", which return 0.
        if (ins.startsWith(MARQUE) && ins.length() == MARQUE.length() + 1) {
            return ins.charAt(MARQUE.length()) - '0';
        }
        return 0;
    }

    /** Catégorie (onglet) d'un message rendu : TOUS ou ESCOUADE. Privé/système => TOUS. */
    public static int categorie(class_5481 t) {
        // Channels 2 (system) and 3 (death), and unmarked lines, all land in the TOUS tab.
        return canal(t) == ESCOUADE ? ESCOUADE : TOUS;
    }

    /** Vrai si le message porte le canal système (2). */
    public static boolean estSysteme(class_5481 t) {
        return canal(t) == 2;
    }
    public static boolean estMort(class_5481 t) { return canal(t) == 3; }

    /** Contenu texte d'une ligne rendue (sans codes de couleur). */
    public static String texte(class_5481 t) {
        final StringBuilder sb = new StringBuilder();
        t.accept((i, style, cp) -> {
            sb.appendCodePoint(cp);
            return true;
        });
        return sb.toString();
    }

    private static long dernierMs = 0;

    /** Durée du glissement vertical d'arrivée, et du fondu des lignes. */
    private static final long GLISSE_MS = 170;
    private static final long FONDU_MS = 220;

    /** Appelé à l'arrivée d'un message. */
    public static void arrive() {
        dernierMs = System.currentTimeMillis();
    }

    /** Décalage vertical (pixels) des lignes pendant l'arrivée d'un message. */
    public static float glisse(float hauteurLigne) {
        // Before any arrive(), dernierMs is 0. The elapsed time is then huge, so there is no
        // offset.
        long dt = System.currentTimeMillis() - dernierMs;
        if (dt >= GLISSE_MS) {
            return 0;
        }
        float t = dt / (float) GLISSE_MS;
        // At t = 0.5, doux = 0.875, so a 9-pixel line is still offset by 1.125 pixels.
        float doux = 1 - (1 - t) * (1 - t) * (1 - t); // easeOutCubic : ralentit en arrivant
        return hauteurLigne * (1 - doux);
    }

    /** Opacité (0..1) à appliquer au rendu des lignes pendant une arrivée. */
    public static float fondu() {
        long dt = System.currentTimeMillis() - dernierMs;
        if (dt >= FONDU_MS) {
            return 1;
        }
        float t = dt / (float) FONDU_MS;
        // At t = 0.5 the opacity is 0.75. It reaches 1 at 220 ms.
        return t * (2 - t); // easeOutQuad
    }

    private static final int[] VUS = new int[2];

    public static final int ENTETE = 20;

    /** Nombre maximal de lignes affichées. */
    public static final int LIGNES_MAX = 12;

    public static final int FOND_SYSTEME = 0x803A3350;
    public static final int FOND_ESCOUADE = 0x402E8A3A;
    public static final int FOND_MORT = 0x40A02676;

    /** Nombre de lignes pas encore vues dans l'onglet demandé (au plus 99) ; zéro quand l'onglet est affiché. */
    public static int nonLus(int quel, int total) {
        // While a tab is displayed, everything in it counts as seen.
        if (onglet == quel) {
            VUS[quel] = total;
            return 0;
        }
        // If the total drops below what was seen, the seen count follows it down. This keeps the
        // difference from going negative.
        if (total < VUS[quel]) {
            VUS[quel] = total;
        }
        // For example, total 130 with 20 seen shows 99, not 110.
        return Math.min(99, total - VUS[quel]);
    }

    /** Vrai si (x, y) tombe dans le rectangle r (largeur nulle = absent). */
    public static boolean dans(int[] r, double x, double y) {
        // The rectangle is half-open: {10, 5, 40, 12} covers x from 10 to 49 and y from 5 to 16.
        return r[2] > 0 && x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3];
    }
    /** Panneau de chat maison. */
    public static void panneau(class_332 ctx, int x, int y, int w, int h) {
        BlastKit.panneau(ctx, x, y, w, h);
    }

    public static void plaqueOnglet(class_332 ctx, int x, int y, int w, int h, boolean choisi, boolean survol) {
        BlastKit.onglet(ctx, x, y, w, h, choisi, survol);
    }

    public static void creux(class_332 ctx, int x, int y, int w, int h) {
        BlastKit.carte(ctx, "encre", x, y, w, h);
    }

    /** Bouton vert du kit d'interface. */
    public static void bouton(class_332 ctx, String etat, int x, int y, int w, int h) {
        BlastKit.bouton(ctx, "vert", etat, x, y, w, h);
    }
}
