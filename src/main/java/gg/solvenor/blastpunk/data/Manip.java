package gg.solvenor.blastpunk.data;

/**
 * Les temps de manipulation d'arme, par famille.
 */
public final class Manip {

    private Manip() {}

    public static final int TOLERANCE_SERVEUR = 2;

    public static final int MEMOIRE_DU_CLIC = 10;

    /** Les temps de chaque phase de manipulation d'une arme. */
    public record Temps(int sortieCourse, int epauleEntree, int epauleSortie, int rangement) {}

    /** Temps de phase par famille ; une famille inconnue ou nulle prend les temps par défaut. */
    public static Temps de(String famille) {
        // A null family becomes "" first, because a switch on a null String throws.
        return switch (famille == null ? "" : famille) {
            case "pistolet"      -> new Temps(2, 4, 3, 2);
            case "smg"           -> new Temps(2, 4, 3, 2);
            case "magie"         -> new Temps(3, 5, 4, 3);
            case "assaut"        -> new Temps(4, 6, 4, 3);
            case "arc"           -> new Temps(4, 7, 5, 4);
            case "pompe"         -> new Temps(5, 6, 4, 4);
            case "lance"         -> new Temps(6, 8, 5, 5);
            case "sniper"        -> new Temps(7, 10, 6, 6);
            case "mitrailleuse"  -> new Temps(8, 11, 7, 6);
            // Melee phases are instant apart from putting the weapon away.
            case "melee"         -> new Temps(0, 0, 0, 2);
            // The default matches the "assaut" timings.
            default              -> new Temps(4, 6, 4, 3);
        };
    }

    public static Temps de(GunDef g) {
        // A null weapon gets the "assaut" timings, the same as an unknown family.
        return de(g == null ? "assaut" : g.famille());
    }

    /** Les familles connues. */
    public static final String[] FAMILLES = {
            "pistolet", "smg", "magie", "assaut", "arc",
            "pompe", "lance", "sniper", "mitrailleuse", "melee"
    };
}
