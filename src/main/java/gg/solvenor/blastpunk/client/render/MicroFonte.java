package gg.solvenor.blastpunk.client.render;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/** Micro-fonte pixel (3x5) dessinée en quads planaires, sans rendu de texte :
 *  chiffres, lettres et quelques signes. */
@Environment(EnvType.CLIENT)
public final class MicroFonte {
    private MicroFonte() {}

    public static final int L = 3, H = 5;   //cellule : 3 large, 5 haut
    public static final int PAS = L + 1;    //espacement horizontal (1 gros pixel)
    private static final int PLEIN_JOUR = 15728880;

    /**
     * Packs five 3-bit rows with row 0 in the highest bits. Within a row, 4 lights the left pixel
     * and 1 the right one, so a row of 5 (binary 101) lights both outer columns.
     */
    private static int g(int l0, int l1, int l2, int l3, int l4) {
        return (l0 << 12) | (l1 << 9) | (l2 << 6) | (l3 << 3) | l4;
    }

    //glyphes en capitales ; rangs haut -> bas
    private static final int[] CHIFFRES = {
        g(7,5,5,5,7), g(2,6,2,2,7), g(7,1,7,4,7), g(7,1,7,1,7), g(5,5,7,1,1),
        g(7,4,7,1,7), g(7,4,7,5,7), g(7,1,1,1,1), g(7,5,7,5,7), g(7,5,7,1,1)
    };
    /**
     * Indexed by letter minus 'A', so the table must keep 26 entries in alphabetical order.
     */
    private static final int[] LETTRES = {
        g(7,5,7,5,5), g(7,5,6,5,7), g(7,4,4,4,7), g(6,5,5,5,6), g(7,4,7,4,7), g(7,4,7,4,4),
        g(7,4,5,5,7), g(5,5,7,5,5), g(7,2,2,2,7), g(1,1,1,5,7), g(5,5,6,5,5), g(4,4,4,4,7),
        g(5,7,7,5,5), g(6,5,5,5,5), g(7,5,5,5,7), g(7,5,7,4,4), g(7,5,5,7,1), g(7,5,7,6,5),
        g(7,4,7,1,7), g(7,2,2,2,2), g(5,5,5,5,7), g(5,5,5,5,2), g(5,5,7,7,5), g(5,5,2,5,5),
        g(5,5,2,2,2), g(7,1,2,4,7)
    };

    private static int glyphe(char c) {
        if (c >= '0' && c <= '9') return CHIFFRES[c - '0'];
        if (c >= 'A' && c <= 'Z') return LETTRES[c - 'A'];
        if (c >= 'a' && c <= 'z') return LETTRES[c - 'a'];
        return switch (c) {
            case '!' -> g(2,2,2,0,2);
            case '%' -> g(5,1,2,4,5);
            case '\'' -> g(2,2,0,0,0);
            case '+' -> g(0,2,7,2,0);
            case ',' -> g(0,0,0,2,4);
            case '-' -> g(0,0,7,0,0);
            case '.' -> g(0,0,0,0,2);
            case '/' -> g(1,1,2,4,4);
            case ':' -> g(0,2,0,2,0);
            default -> g(0,0,0,0,0); //caractère inconnu : glyphe vide
        };
    }

    /** Largeur d'une chaîne, espacement de 1 gros pixel entre glyphes. */
    public static int largeur(String t, int ech) {
        if (t.isEmpty()) return 0;
        int n = 0;
        // A space takes 2 units and any other character 4 (3 wide plus 1 gap), then the trailing
        // gap is removed. "AB" at ech 2 gives (4 + 4 - 1) * 2 = 14.
        for (int i = 0; i < t.length(); i++) n += t.charAt(i) == ' ' ? 2 : PAS;
        return (n - 1) * ech;
    }

    public static int hauteur(int ech) { return H * ech; }

    /** Dessine <code>t</code> (les minuscules s'affichent en capitales) en gros
     *  pixels carrés de côté <code>ech</code>, coin haut gauche en (x, y), sur le
     *  plan <code>z</code>, en pleine luminosité. Les pixels voisins d'une ligne
     *  sont fusionnés en une barre horizontale. */
    public static void ecrit(Matrix4f m, class_4588 vc, String t,
                             float x, float y, float z, int ech, int argb) {
        float cx = x;
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            // Spaces advance 2 units, matching largeur. Unknown characters draw nothing but still
            // advance a full cell.
            if (c == ' ') { cx += 2 * ech; continue; }
            int gl = glyphe(c);
            for (int ligne = 0; ligne < H; ligne++) {
                // Row 0 sits in the top bits, so the shift is (4 - ligne) * 3.
                int bits = (gl >> ((H - 1 - ligne) * 3)) & 7;
                if (bits == 0) continue;
                int col = 0;
                while (col < L) {
                    // The scan runs left to right, and each run of lit pixels becomes one quad. A
                    // row of 7 draws one bar 3 * ech wide; a row of 5 draws two single squares.
                    if ((bits & (1 << (L - 1 - col))) == 0) { col++; continue; }
                    int fin = col;
                    while (fin + 1 < L && (bits & (1 << (L - 1 - (fin + 1)))) != 0) fin++;
                    //y = haut du gros pixel : la ligne 0 de la cellule est en haut
                    quad(m, vc, cx + col * ech, y + ligne * ech, (fin - col + 1) * ech, ech, z, argb);
                    col = fin + 1;
                }
            }
            cx += PAS * ech;
        }
    }

    private static void quad(Matrix4f m, class_4588 vc, float x, float y, float w, float h, float z, int argb) {
        vc.method_22918(m, x,     y + h, z).method_39415(argb).method_60803(PLEIN_JOUR);
        vc.method_22918(m, x + w, y + h, z).method_39415(argb).method_60803(PLEIN_JOUR);
        vc.method_22918(m, x + w, y,     z).method_39415(argb).method_60803(PLEIN_JOUR);
        vc.method_22918(m, x,     y,     z).method_39415(argb).method_60803(PLEIN_JOUR);
    }

    /** Passe un texte en capitales sans diacritique ; la ligature Œ devient OE
     *  et l'apostrophe typographique une apostrophe droite. */
    public static String capitales(String s) {
        StringBuilder b = new StringBuilder(s.length());
        // Locale.ROOT keeps upper-casing independent of the user's locale. Upper-casing first lets
        // lower-case accents and œ reach the cases below. Unlisted characters pass through
        // unchanged, and those without a glyph draw empty.
        for (char c : s.toUpperCase(Locale.ROOT).toCharArray()) {
            switch (c) {
                case 'À', 'Â', 'Ä' -> b.append('A');
                case 'Ç' -> b.append('C');
                case 'È', 'É', 'Ê', 'Ë' -> b.append('E');
                case 'Î', 'Ï' -> b.append('I');
                case 'Ô', 'Ö' -> b.append('O');
                case 'Ù', 'Û', 'Ü' -> b.append('U');
                case 'Œ' -> b.append("OE");
                case '’' -> b.append('\'');
                default -> b.append(c);
            }
        }
        return b.toString();
    }
}
