package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.BlastPunk;
import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Frontieres du mode Battle Royal — portee par la manche en cours.
 *
 * <p>Chaque palier de {@link #PALIERS} prevoit une attente, un retrecissement
 * (interpolation lineaire du rayon ET du centre) et un DPS. Le centre suivant est
 * pioche cote serveur, inscrit dans la zone courante.
 */
public final class Zone {
    private Zone() {}

    /** Un palier de fermeture. {@code facteur} = rayon du palier suivant / rayon courant. */
    private record Palier(int attenteSec, int fermetureSec, double facteur, float degatsParSeconde) {}

    /** Le decoupage standard du Battle Royal, du premier au dernier palier. */
    private static final Palier[] PALIERS = {
        new Palier(100, 85, 0.62, 2f),
        new Palier(70,  65, 0.60, 3f),
        new Palier(60,  55, 0.58, 5f),
        new Palier(50,  45, 0.56, 8f),
        new Palier(40,  38, 0.55, 12f),
        new Palier(32,  30, 0.54, 18f),
        new Palier(25,  25, 0.52, 30f),
        new Palier(20,  22, 0.50, 50f),
    };
    private static final int ALERTE_SEC = 10;

    /** Grace apres le dernier palier, avant la mort subite. */
    private static final int GRACE_FINALE_SEC = 30;

    /** Plafond dur de duree de partie. */
    private static final int DUREE_MAX_SEC = 900;

    /**
     * Sudden death takes 8 s, which is 160 ticks, to bring the radius from its current value down
     * to 0.
     */
    private static final int MORT_SUBITE_SEC = 8;

    /** DPS de la mort subite. */
    private static final float DPS_MORT_SUBITE = 75f;
    /** Teinte des toasts et des effets d'ecran de la zone. */
    private static final int ROSE = 0xFF000000 | gg.solvenor.blastpunk.BlastRarity.RARE.couleur;

    /**
     * Only players standing in this world can be bitten. The check compares references.
     */
    private static class_3218 monde;
    private static boolean active;

    private static double cx;
    private static double cz;
    private static double rayon;

    private static double cxSuiv;
    private static double czSuiv;
    private static double rayonSuiv;

    /** Instantane de l'interpolation en cours. */
    private static double cxDebut;
    private static double czDebut;
    private static double rayonDebut;

    private static int palier;
    /** 0 = attente, 1 = fermeture en cours. */
    private static byte etape;
    /** Ticks restants avant la fin de l'etape courante. */
    private static int ticksRestants;
    private static boolean alerteFaite;
    /** True une fois le dernier palier atteint : on ne le depasse pas, la grace finale court. */
    private static boolean fini;
    /** True une fois la mort subite declenchee : la zone se referme vers 0 d'une traite,
     * sans attente ni palier. */
    private static boolean mortSubite;

    /** Compteur propre de la zone, en ticks. */
    private static int horloge;

    /**
     * This generator is reseeded in demarre, so a given world seed and starting radius always give
     * the same series of next centers.
     */
    private static final Random ALEA = new Random();

    /**
     * Resets only the flags. The geometry keeps its last values until demarre runs.
     */
    public static void init() {
        active = false;
        monde = null;
        palier = 0;
    }

    /** Demarre la cloture de la manche depuis son centre et son rayon de depart. */
    public static void demarre(class_3218 mondeCible, double cxDepart, double czDepart, double rayonDepart) {
        monde = mondeCible;
        active = true;
        cxDebut = cxDepart;
        cx = cxDepart;
        czDebut = czDepart;
        cz = czDepart;
        rayonDebut = rayonDepart;
        rayon = rayonDepart;
        palier = 0;
        etape = 0;
        horloge = 0;
        fini = false;
        mortSubite = false;
        alerteFaite = false;
        // Timers count in ticks at 20 per second. For example, the first wait of 100 s is 2000
        // ticks.
        ticksRestants = PALIERS[0].attenteSec() * 20;
        // The seed must be set before tireLeSuivant so that the first target is reproducible as
        // well.
        ALEA.setSeed(mondeCible.method_8412() ^ Double.doubleToLongBits(rayonDepart));
        // The first target is drawn now so that the initial broadcast already carries it.
        tireLeSuivant();
        diffuse(mondeCible.method_8503());
    }

    public static void arrete() {
        active = false;
    }

    public static boolean active() {
        return active;
    }

    /** Index du palier courant. */
    public static int palier() {
        return palier;
    }

    /**
     * Avance la zone d'un tick ; la duree maximale de partie sert de filet et declenche
     * la mort subite.
     */
    public static void tick(MinecraftServer serveur) {
        if (!active || monde == null) return;
        horloge++;
        // The countdown stops at 0. The stage handlers read 0 as the end of the stage.
        if (ticksRestants > 0) ticksRestants--;

        if (mortSubite) {
            avanceMortSubite();
        } else if (!fini) {
            if (etape == 0) {
                avanceAttente(serveur);
            } else {
                avanceFermeture(serveur);
            }
        } else {
            // Grace finale ecoulee : on arme la mort subite.
            if (ticksRestants <= 0) declencheLaMortSubite(serveur, "l'arene finale n'a pas fait de mort");
        }

        // This safety net is checked on every tick, whatever the stage. The same cutoff also
        // covers a zone still inside its normal stages.
        if (!mortSubite && Match.secondeDePartie() >= DUREE_MAX_SEC) {
            declencheLaMortSubite(serveur, "duree maximale depassee");
        }

        // Damage and broadcasts happen once every 20 ticks, so each bite applies one full second
        // of DPS. The first bite comes at tick 20.
        if (horloge % 20 == 0) mordLesRetardataires(serveur);
        if (horloge % 20 == 0) diffuse(serveur);
    }

    // ---- mort subite ----

    /**
     * La zone abandonne ses paliers pour un retrait court vers 0 sur son centre. Commune a la
     * duree max et a la fin de la grace finale.
     */
    private static void declencheLaMortSubite(MinecraftServer serveur, String raison) {
        // Repeat calls do nothing, so the duration cutoff and the end of the grace period cannot
        // both start it.
        if (mortSubite) return;
        mortSubite = true;
        fini = true;
        // Closing stage with the alert already spent, so previens is not sent again through
        // avanceAttente.
        etape = 1;
        alerteFaite = true;

        // The center stays put and only the radius shrinks. The target is set to the center so
        // clients draw a target circle of radius 0 on it.
        rayonDebut = rayon;
        cxSuiv = cx;
        czSuiv = cz;
        rayonSuiv = 0;
        ticksRestants = MORT_SUBITE_SEC * 20;

        BlastPunk.LOG.warn("[Zone] mort subite : {} — {} vivant(s) a la seconde {}",
                raison, Match.vivants(), Match.secondeDePartie());
        previens(serveur);
        diffuse(serveur);
    }

    private static void avanceMortSubite() {
        // The floor of 1 avoids a division by zero if the duration were set to 0.
        int duree = Math.max(1, MORT_SUBITE_SEC * 20);
        // With 40 of 160 ticks left, t = 0.75 and the radius is a quarter of its starting value.
        double t = 1.0 - (double) ticksRestants / duree;
        t = Math.max(0, Math.min(1, t));
        rayon = rayonDebut * (1.0 - t);
        if (ticksRestants <= 0) rayon = 0;
    }

    // ---- machine a etats ----

    private static void avanceAttente(MinecraftServer serveur) {
        // Integer seconds: 219 ticks still gives 10, so the alert fires about 11 s before the
        // closing starts.
        int sec = ticksRestants / 20;
        if (!alerteFaite && sec <= ALERTE_SEC) {
            alerteFaite = true;
            previens(serveur);
        }
        if (ticksRestants > 0) return;

        etape = 1;
        // Freezes the starting point, so the interpolation runs from fixed values and does not
        // compound tick after tick.
        cxDebut = cx;
        czDebut = cz;
        rayonDebut = rayon;
        ticksRestants = PALIERS[palier].fermetureSec() * 20;
        if (serveur != null) {
            for (class_3222 joueur : serveur.method_3760().method_14571()) {
                BlastSounds.pour(joueur, BlastSounds.ZONE, 0.7f, 1.0f);
            }
        }
        diffuse(serveur);
    }

    private static void avanceFermeture(MinecraftServer serveur) {
        // For example, 85 s is 1700 ticks. With 425 ticks left, t = 0.75 and the zone has covered
        // three quarters of its path.
        int duree = Math.max(1, PALIERS[palier].fermetureSec() * 20);
        double t = 1.0 - (double) ticksRestants / duree;
        t = Math.max(0, Math.min(1, t));

        cx = cxDebut + (cxSuiv - cxDebut) * t;
        cz = czDebut + (czSuiv - czDebut) * t;
        rayon = rayonDebut + (rayonSuiv - rayonDebut) * t;

        if (ticksRestants > 0) return;

        // Cran complet : la zone est exactement a la cible.
        cx = cxSuiv;
        cz = czSuiv;
        rayon = rayonSuiv;
        // Records the stage that just ended, with its own DPS, before the index moves on.
        Banc.notePalier(palier, rayon, dehors(serveur), PALIERS[palier].degatsParSeconde(),
                Match.secondeDePartie());
        palier++;
        if (palier >= PALIERS.length) {
            // Dernier palier atteint : la zone se fige et la grace finale commence avant la
            // mort subite.
            palier = PALIERS.length - 1;
            etape = 0;
            fini = true;
            ticksRestants = GRACE_FINALE_SEC * 20;
            alerteFaite = true;
            diffuse(serveur);
            return;
        }
        etape = 0;
        alerteFaite = false;
        ticksRestants = PALIERS[palier].attenteSec() * 20;
        // The next target is drawn from the circle just reached, using the new stage's factor.
        tireLeSuivant();
        diffuse(serveur);
    }

    /** Pioche la prochaine zone : inscrite dans la courante, jamais a cheval dessus. */
    private static void tireLeSuivant() {
        // Example: radius 400 with factor 0.62 gives 248. The margin is 152, so the new circle can
        // at most touch the current edge.
        rayonSuiv = rayon * PALIERS[palier].facteur();
        double marge = Math.max(0, rayon - rayonSuiv);
        double angle = ALEA.nextDouble() * Math.PI * 2;
        // The square root spreads the centers evenly over the disc. Without it, draws would
        // cluster near the middle.
        double dist = Math.sqrt(ALEA.nextDouble()) * marge;
        cxSuiv = cx + Math.cos(angle) * dist;
        czSuiv = cz + Math.sin(angle) * dist;
    }

    // ---- morsure ----

    private static void previens(MinecraftServer serveur) {
        if (serveur == null) return;
        for (class_3222 joueur : serveur.method_3760().method_14571()) {
            BlastNet.vers(joueur, new BlastNet.Toast("blastpunk.toast.zone", (byte) 2, ROSE, "zone"));
            BlastSounds.pour(joueur, BlastSounds.ZONE_ALERTE, 0.8f, 1.0f);
        }
    }

    /**
     * Les vivants dehors prennent leurs degats. En mort subite, les plus loin dehors
     * passent en premier.
     */
    private static void mordLesRetardataires(MinecraftServer serveur) {
        if (serveur == null) return;
        float dps = degatsCourants();
        for (class_3222 joueur : ordreDeMorsure(serveur)) {
            if (!mordable(joueur)) continue;
            // The current radius is used here, and a player exactly on the edge counts as inside.
            if (dedans(joueur.method_19538())) continue;
            Banc.noteCause(joueur, "zone");
            Vitals.encaisse(joueur, null, dps, false);
            BlastNet.vers(joueur,
                    new BlastNet.ScreenFx((byte) 1,
                            Math.min(1f, 0.25f + dps / 40f), ROSE));
        }
    }

    private static float degatsCourants() {
        return mortSubite ? DPS_MORT_SUBITE : PALIERS[palier].degatsParSeconde();
    }

    private static List<class_3222> ordreDeMorsure(MinecraftServer serveur) {
        List<class_3222> liste = serveur.method_3760().method_14571();
        // Outside sudden death, the server's own list is walked unchanged.
        if (!mortSubite) return liste;
        // Sorts a copy, so the server's player list is never reordered.
        List<class_3222> tries = new ArrayList<>(liste);
        // Descending overshoot: the players farthest outside are bitten first.
        tries.sort((a, b) -> Double.compare(depassement(b.method_19538()), depassement(a.method_19538())));
        return tries;
    }

    private static boolean mordable(class_3222 joueur) {
        if (joueur.method_37908() != monde) return false;
        if (!Match.estVivant(joueur.method_5667())) return false;
        // Spectateurs et joueurs en creatif ne sont pas mordus.
        return !joueur.method_7325() && !joueur.method_7337();
    }

    private static void diffuse(MinecraftServer serveur) {
        if (serveur == null) return;
        BlastNet.tous(serveur, new BlastNet.ZoneState(cx, cz, rayon,
                cxSuiv, czSuiv, rayonSuiv, etape, Math.max(0, ticksRestants / 20), palier));
    }

    // ---- lecture ----

    public static double cx()      { return cx; }
    public static double cz()      { return cz; }
    public static double rayon()   { return rayon; }
    public static double cxSuiv()  { return cxSuiv; }
    public static double czSuiv()  { return czSuiv; }
    public static double rayonSuiv(){ return rayonSuiv; }
    public static byte etape()     { return etape; }

    /** Nombre de joueurs mordables hors de la zone. */
    private static int dehors(MinecraftServer serveur) {
        if (serveur == null) return 0;
        int n = 0;
        for (class_3222 joueur : serveur.method_3760().method_14571()) {
            if (!mordable(joueur)) continue;
            if (!dedans(joueur.method_19538())) n++;
        }
        return n;
    }

    /** Ignore l'altitude : le cylindre est une colonne. */
    public static boolean dedans(class_243 point) {
        // While inactive, every point counts as inside, so nobody is bitten or counted outside.
        if (!active) return true;
        double dx = point.field_1352 - cx;
        double dz = point.field_1350 - cz;
        return dx * dx + dz * dz <= rayon * rayon;
    }

    public static class_243 centre() {
        // Altitude is set to 0 because the zone only measures horizontally.
        return new class_243(cx, 0, cz);
    }

    /** Depassement horizontal hors du cercle (negatif a l'interieur). */
    public static double depassement(class_243 point) {
        double dx = point.field_1352 - cx;
        double dz = point.field_1350 - cz;
        return Math.sqrt(dx * dx + dz * dz) - rayon;
    }

    /** Saute la fin de l'etape courante — debug et supervision. */
    public static void sauteLePalier(MinecraftServer serveur) {
        if (!active) return;
        if (mortSubite) {
            ticksRestants = 0;
            avanceMortSubite();
            return;
        }
        // In the final grace period, only the counter is zeroed. The next tick then starts sudden
        // death.
        if (fini) {
            ticksRestants = 0;
            return;
        }
        if (etape == 0) {
            ticksRestants = 0;
            avanceAttente(serveur);
        } else {
            ticksRestants = 0;
            avanceFermeture(serveur);
        }
    }

}
