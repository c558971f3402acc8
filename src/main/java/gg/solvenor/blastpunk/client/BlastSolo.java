package gg.solvenor.blastpunk.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_7712;

/**
 * Lancement d'une partie solo dans un dossier dédié, par le même flux que le menu solo.
 */
@Environment(EnvType.CLIENT)
public final class BlastSolo {

    /**
     * Every launch reuses this save folder name, so a solo world left there by an earlier launch
     * is deleted first.
     */
    public static final String DOSSIER = "blastpunk_solo";
    /** Valeur par défaut de la propriété blastpunk.bots. */
    private static final int BOTS = 9;
    /** Valeur par défaut de la propriété blastpunk.demarrage. */
    private static final int DEMARRAGE = 12;

    private BlastSolo() {
    }

    /** Crée le monde solo dédié puis y connecte le joueur : même flux que le menu solo vanilla. */
    public static void lance(class_437 parent) {
        // With no client instance nothing is launched, and the system properties stay untouched.
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return;
        }
        // Valeurs par défaut posées avant la création du monde ; une propriété déjà fixée à la
        // main prime toujours.
        if (System.getProperty("blastpunk.bots") == null) {
            System.setProperty("blastpunk.bots", String.valueOf(BOTS));
        }
        if (System.getProperty("blastpunk.demarrage") == null) {
            System.setProperty("blastpunk.demarrage", String.valueOf(DEMARRAGE));
        }
        String dossier = DOSSIER;
        // Only when the name is taken and its deletion fails is another name chosen. For example,
        // with blastpunk_solo undeletable and blastpunk_solo_2 taken, the world goes to
        // blastpunk_solo_3.
        if (mc.method_1586().method_230(dossier)) {
            // Dossier existant impossible à effacer : on prend le premier suffixe libre.
            if (!efface(mc, dossier)) {
                int numero = 2;
                // The search stops at 50, so the chosen name never goes past blastpunk_solo_50.
                while (numero < 50 && mc.method_1586().method_230(DOSSIER + "_" + numero)) {
                    numero++;
                }
                dossier = DOSSIER + "_" + numero;
            }
        }
        class_1940 infos = new class_1940("BlastPunk", class_1934.field_9216, false,
                class_1267.field_5802, true, regles(), class_7712.field_40260);
        class_5285 generation = new class_5285(graine(), false, false);
        mc.method_41735().method_41895(dossier, infos, generation, class_5317::method_41598, parent);
    }

    /**
     * Efface récursivement le dossier de sauvegarde, du plus profond au plus haut : false s'il
     * subsiste.
     */
    private static boolean efface(class_310 mc, String dossier) {
        // This path is resolved under field_1697 and uses the same folder name that is handed to
        // world creation.
        java.io.File racine = new java.io.File(mc.field_1697, "saves/" + dossier);
        if (!racine.exists()) {
            return true;
        }
        // Files.walk lists each directory before its contents, so deleting in reverse order
        // empties every directory before removing it.
        try (java.util.stream.Stream<java.nio.file.Path> chemins =
                     java.nio.file.Files.walk(racine.toPath())) {
            java.util.List<java.nio.file.Path> tout = chemins.toList();
            for (int i = tout.size() - 1; i >= 0; i--) {
                // A single failed deletion is ignored here; the final exists check alone decides
                // the result.
                try {
                    java.nio.file.Files.deleteIfExists(tout.get(i));
                } catch (java.io.IOException ignore) {
                }
            }
        } catch (java.io.IOException echec) {
            // If the tree cannot be listed, the folder counts as still present.
            return false;
        }
        return !racine.exists();
    }

    /** Graine du monde : fixée par `-Dblastpunk.graine` (répétabilité des essais), le hash sinon. */
    private static long graine() {
        // The same property value always gives the same seed. An empty or non-numeric value falls
        // through to the default.
        String impose = System.getProperty("blastpunk.graine");
        if (impose != null) {
            try {
                return Long.parseLong(impose);
            } catch (NumberFormatException ignore) {
                // graine non numérique : on garde le hash habituel.
            }
        }
        // The default is the hash of a constant string, so runs without the property all get the
        // same world seed.
        return "blastpunk".hashCode();
    }

    /**
     * Règles du monde solo, posées à la création : une série d'interrupteurs et deux règles
     * entières à zéro.
     */
    private static class_1928 regles() {
        // Rules not listed here keep the values of a fresh instance.
        class_1928 reglages = new class_1928();
        regleBooleenne(reglages, class_1928.field_19390, false);
        regleBooleenne(reglages, class_1928.field_21831, false);
        regleBooleenne(reglages, class_1928.field_21832, false);
        regleBooleenne(reglages, class_1928.field_38975, false);
        regleBooleenne(reglages, class_1928.field_20637, false);
        regleBooleenne(reglages, class_1928.field_19406, false);
        regleBooleenne(reglages, class_1928.field_19396, false);
        regleBooleenne(reglages, class_1928.field_19395, false);
        regleBooleenne(reglages, class_1928.field_19387, false);
        regleBooleenne(reglages, class_1928.field_19388, false);
        regleBooleenne(reglages, class_1928.field_19398, false);
        regleBooleenne(reglages, class_1928.field_19409, false);
        regleBooleenne(reglages, class_1928.field_20638, true);
        regleBooleenne(reglages, class_1928.field_19407, true);
        regleBooleenne(reglages, class_1928.field_19389, false);
        regleEntiere(reglages, class_1928.field_19403, 0);
        regleEntiere(reglages, class_1928.field_19399, 0);
        return reglages;
    }

    private static void regleBooleenne(class_1928 reglages, class_1928.class_4313<class_1928.class_4310> cle,
                                       boolean valeur) {
        reglages.method_20746(cle).method_20758(valeur, null);
    }

    private static void regleEntiere(class_1928 reglages, class_1928.class_4313<class_1928.class_4312> cle,
                                     int valeur) {
        reglages.method_20746(cle).method_35236(valeur, null);
    }
}
