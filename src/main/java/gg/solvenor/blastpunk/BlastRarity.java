/*
 * Defines six rarity tiers in ascending order, each with a bright and a dark colour, a text
 * format, a damage multiplier and a beam strength. Lookups by id or by index fall back to a valid
 * tier instead of failing, and monte steps up one tier, stopping at the top.
 */
package gg.solvenor.blastpunk;

import net.minecraft.class_124;
import net.minecraft.class_2561;

/** Les six raretés. couleur = teinte vive ; ombre = ton sombre de la même teinte. */
public enum BlastRarity {
    COMMUN     ("commun",     0xB7C4B2, 0x6E7A6A, class_124.field_1080, 1.00f, 0.0f),
    PEU_COMMUN ("peu_commun", 0x5CE06B, 0x2E8A3A, class_124.field_1060, 1.12f, 0.6f),
    RARE       ("rare",       0xFF5AC8, 0xA02676, class_124.field_1076, 1.25f, 1.1f),
    EPIQUE     ("epique",     0xA45BFF, 0x5B2B9A, class_124.field_1064, 1.40f, 1.6f),
    LEGENDAIRE ("legendaire", 0xFFC93C, 0xA9760A, class_124.field_1065, 1.58f, 2.2f),
    MYTHIQUE   ("mythique",   0xFF4D4D, 0xA31414, class_124.field_1061, 1.80f, 3.0f);

    public final String id;
    public final int couleur, ombre;
    public final class_124 format;
    /** Multiplicateur de dégâts. */
    public final float degats;
    /** Force du faisceau (0 = aucun). */
    public final float faisceau;

    /**
     * Cached once, because values() builds a new array on every call.
     */
    public static final BlastRarity[] TOUTES = values();

    BlastRarity(String id, int c, int ombre, class_124 f, float degats, float faisceau) {
        this.id = id;
        this.couleur = c;
        this.ombre = ombre;
        this.format = f;
        this.degats = degats;
        this.faisceau = faisceau;
    }

    /**
     * Linear search; an unknown or null id yields COMMUN, never null.
     */
    public static BlastRarity parId(String id) {
        for (BlastRarity r : TOUTES) if (r.id.equals(id)) return r;
        return COMMUN;
    }

    public static BlastRarity parIndice(int i) {
        // Clamps into 0..5, so parIndice(-3) gives COMMUN and parIndice(9) gives MYTHIQUE.
        return TOUTES[Math.max(0, Math.min(TOUTES.length - 1, i))];
    }

    public String cle() {
        return "blastpunk.rarete." + id;
    }

    public class_2561 nom() {
        return class_2561.method_43471(cle()).method_27692(format);
    }

    public BlastRarity monte() {
        // MYTHIQUE has ordinal 5, so 6 is clamped back to 5 and the top tier returns itself.
        return parIndice(ordinal() + 1);
    }

    /**
     * For LEGENDAIRE, 0xFFC93C gives r 1.0, g 201/255 ≈ 0.79 and b 60/255 ≈ 0.24.
     */
    public float r() { return ((couleur >> 16) & 0xFF) / 255f; }
    public float g() { return ((couleur >> 8) & 0xFF) / 255f; }
    public float b() { return (couleur & 0xFF) / 255f; }
}
