package gg.solvenor.blastpunk.game;

import java.util.Random;
import java.util.UUID;

import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3959;

/**
 * World-model aim: the bot aims where it *believes* its quarry is, not where it stands.
 *
 * The believed point follows the quarry by interpolation while it is seen, bounded by a
 * maximum lag; when the line is lost, the belief stays frozen. Aim error grows with the
 * quarry's speed and is bounded by the gun's cone.
 */
public final class BotVisee {

    public static final float PLAFOND_TETE = 0.25f;  // plafond du taux de visée à la tête
    public static final int MEMOIRE = 20;            // ticks de perte de vue avant d'oublier
    public static final double RAYON_CIBLE = 0.52;   // rayon de la cible

    private BotVisee() {}

    public record Reglage(int reactionMin, int reactionMax,
                          float ecartBase, float ecartVitesse, float suivi,
                          float retardMax, float tremblement, float tauxTete,
                          float rotationMax, float cone, float audace) {
        /**
         * Clamps: tauxTete 0..0.25, suivi 0.02..0.9, retardMax at least 0, audace 0.5..4,
         * reactionMin at least 1, reactionMax at least reactionMin. This keeps the nextInt bound
         * in prend at 1 or more, e.g. (0, -3) becomes (1, 1).
         */
        public Reglage {
            tauxTete = Math.min(0.25f, Math.max(0f, tauxTete));
            suivi = Math.min(0.9f, Math.max(0.02f, suivi));
            retardMax = Math.max(0f, retardMax);
            audace = Math.min(4f, Math.max(0.5f, audace));
            reactionMin = Math.max(1, reactionMin);
            reactionMax = Math.max(reactionMin, reactionMax);
        }
    }

    /** État de visée d'un bot. */
    public static final class Main {
        private final float phase;          // respiration décorrélée entre bots
        private final Random alea;

        private UUID cible;
        private class_243 point;            // où le bot croit la cible
        private class_243 precedent;
        private int reaction;               // ticks d'attente après prise de cible
        /**
         * Starts above MEMOIRE, matching oublie, so a fresh hand reads as expired.
         */
        private int perdue = 21;            // ticks sans ligne
        private boolean tete;               // vise la tête cette rafale ?

        private float derive, deriveVoulue, pique, piqueVoulu;
        private int prochaineDerive;

        public Main(int graine) {
            // With graine 5, 685 % 628 = 57, so phase is 0.57. A negative seed gives a negative
            // phase.
            this.phase = (graine * 137 % 628) / 100f;
            this.alea = new Random(graine * 2654435761L + 17);
        }

        public UUID cible() { return cible; }
        public int perdueDepuis() { return perdue; }
        public boolean cibleExpiree() { return cible == null || perdue > MEMOIRE; }

        /** Change de cible : le point cru repart de zéro. */
        public void prend(UUID nouvelle, Reglage r) {
            if (nouvelle == null) { oublie(); return; }
            // Re-taking the same target keeps the belief, the reaction countdown and the head
            // draw.
            if (nouvelle.equals(cible)) return;
            cible = nouvelle;
            point = null;
            precedent = null;
            perdue = 0;
            // Uniform over reactionMin..reactionMax inclusive, e.g. 3..6 is 3 + nextInt(4).
            reaction = r.reactionMin() + alea.nextInt(r.reactionMax() - r.reactionMin() + 1);
            nouvelleRafale(r);
        }

        public void oublie() {
            cible = null;
            point = null;
            precedent = null;
            perdue = MEMOIRE + 1;
        }

        /**
         * Always advances at least one tick, even for 0 or negative input.
         */
        public void perdDeVue(int ticks) { perdue += Math.max(1, ticks); }

        /** Tirée par rafale, jamais par tick. */
        public void nouvelleRafale(Reglage r) {
            this.tete = alea.nextFloat() < r.tauxTete();
        }

        /**
         * Tourne le bot vers le point cru et dit si l'arme peut partir.
         *
         * @param vuMaintenant la cible est-elle vue à cet instant
         */
        public boolean pointe(class_3222 bot, class_3222 vise, boolean vuMaintenant,
                              Reglage r, long horloge) {
            class_243 oeil = bot.method_33571();
            class_243 pieds = vise.method_19538();
            double hauteur = vise.method_17682();
            class_243 vrai = pieds.method_1031(0, hauteur * (tete ? 0.83 : 0.5), 0);

            double vitesse = 0;
            if (precedent != null) {
                // Speed is the feet displacement between successive calls. precedent updates even
                // when the target is unseen.
                vitesse = pieds.method_1020(precedent).method_37267();   // blocs/tick
            }
            precedent = pieds;

            if (vuMaintenant) {
                perdue = 0;
                if (reaction > 0) reaction--;
                // Each seen tick closes the fraction suivi of the gap, e.g. 0.2 closes 20%.
                point = point == null ? vrai : point.method_35590(vrai, r.suivi());
                // The lerp runs first, then the clamp, so the belief never trails by more than
                // retardMax while seen.
                point = borneLeRetard(point, vrai, r.retardMax());
            }
            // Only when nothing was ever seen does the true point become the belief.
            if (point == null) point = vrai;   // aucune évidence : première fixation

            class_243 vers = point.method_1020(oeil);
            double plat = Math.sqrt(vers.field_1352 * vers.field_1352 + vers.field_1350 * vers.field_1350);
            // Floors of 2 blocks keep the offset angles bounded at point-blank range.
            double platEcart = Math.max(2, plat);
            double distance = Math.max(2, vers.method_1033());

            // The speed times 20 is capped at 6. At 0.15 blocks per call that gives 3, so ecart =
            // ecartBase + 3 * ecartVitesse.
            double ecart = r.ecartBase() + r.ecartVitesse() * Math.min(6, vitesse * 20);
            // L'écart se borne à ce que le cône de l'arme permet à cette distance.
            ecart = Math.min(ecart, distance * Math.tan(Math.toRadians(r.cone())));

            // La dérive change de cible à intervalles aléatoires et s'en approche doucement.
            if (--prochaineDerive <= 0) {
                // The next drift target comes after 18..43 calls.
                prochaineDerive = 18 + alea.nextInt(26);
                deriveVoulue = alea.nextFloat() * 2 - 1;
                piqueVoulu = alea.nextFloat() * 2 - 1;
            }
            // Drift covers 9% of the remaining gap per call.
            derive += (deriveVoulue - derive) * 0.09f;
            pique += (piqueVoulu - pique) * 0.09f;

            double t = horloge + phase;
            double decaleLacet = ecart * (0.62 * derive + 0.38 * Math.sin(t * 0.11))
                    + r.tremblement() * Math.sin(t * 0.83);
            double decalePique = ecart * 0.55 * (0.62 * pique + 0.38 * Math.cos(t * 0.083))
                    + r.tremblement() * 0.7 * Math.cos(t * 1.07);

            // Same yaw convention as lacetVers, with the lateral offset turned into an angle over
            // the floored horizontal distance.
            float lacetVoulu = (float) (Math.toDegrees(Math.atan2(-vers.field_1352, vers.field_1350))
                    + Math.toDegrees(Math.atan2(decaleLacet, platEcart)));
            float piqueVoulu2 = (float) (-Math.toDegrees(Math.atan2(vers.field_1351, plat))
                    + Math.toDegrees(Math.atan2(decalePique, distance)));
            piqueVoulu2 = class_3532.method_15363(piqueVoulu2, -89, 89);

            // Le bot tourne vers la visée, borné par rotationMax.
            tourne(bot, lacetVoulu, piqueVoulu2, r.rotationMax());

            // Feu seulement si la cible est vue, la réaction écoulée et la visée à 1,5° près.
            if (!vuMaintenant || reaction > 0) return false;
            // The fire check compares against the angles after the bounded turn, so a turn larger
            // than rotationMax cannot fire this tick. Wrapping makes 359 versus 1 a gap of 2.
            float resteLacet = class_3532.method_15393(lacetVoulu - bot.method_36454());
            float restePique = class_3532.method_15393(piqueVoulu2 - bot.method_36455());
            return Math.abs(resteLacet) <= 1.5f && Math.abs(restePique) <= 1.5f;
        }

        /** Rapproche le point cru du réel : jamais plus loin que le retard maximal. */
        private static class_243 borneLeRetard(class_243 point, class_243 vrai, float retardMax) {
            class_243 reste = vrai.method_1020(point);
            double longueur = reste.method_1033();
            // The near-zero test avoids dividing by a vanishing length.
            if (longueur <= retardMax || longueur < 1e-6) return point;
            // Puts the point exactly retardMax back from the true point, along the old gap
            // direction.
            return vrai.method_1020(reste.method_1021(retardMax / longueur));
        }
    }

    /** Un pas de visée borné : écrit le lacet, le tangage, la tête et le corps. */
    public static void tourne(class_3222 bot, float lacet, float piqueDeg, float pas) {
        float lacetFinal = approche(bot.method_36454(), lacet, pas);
        float piqueFinale = class_3532.method_15363(approche(bot.method_36455(), piqueDeg, pas), -89, 89);
        bot.method_36456(lacetFinal);
        bot.method_36457(piqueFinale);
        // La tête et le corps suivent le lacet.
        bot.method_5847(lacetFinal);
        bot.method_5636(lacetFinal);
    }

    /** Lacet vers un point, dans le repère de Minecraft. */
    public static float lacetVers(double dx, double dz) {
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    private static float approche(float actuel, float voulu, float pas) {
        // Signed shortest difference, clamped to ±pas. From 170 toward -170 with pas 5, the gap is
        // 20 and the result is 175.
        float ecart = class_3532.method_15393(voulu - actuel);
        if (ecart > pas) ecart = pas;
        if (ecart < -pas) ecart = -pas;
        return class_3532.method_15393(actuel + ecart);
    }

    /**
     * Ligne de vue par lancer de rayon sur les blocs, seulement si les chunks
     * traversés sont chargés.
     */
    public static boolean voit(class_3218 monde, class_3222 bot, class_3222 vise) {
        class_243 depart = bot.method_33571();
        // Aims 0.35 below the target's eye point.
        class_243 arrivee = vise.method_33571().method_1023(0, 0.35, 0);
        // An unloaded chunk on the way counts as no sight, and the raycast is skipped.
        if (!segmentCharge(monde, depart, arrivee)) return false;
        class_239 resultat = monde.method_17742(new class_3959(depart, arrivee,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, bot));
        return resultat.method_17783() == class_239.class_240.field_1333;
    }

    /** Tout chunk traversé est chargé. */
    public static boolean segmentCharge(class_3218 monde, class_243 depart, class_243 arrivee) {
        double dx = arrivee.field_1352 - depart.field_1352;
        double dz = arrivee.field_1350 - depart.field_1350;
        // Samples at most 8 blocks apart, ends included, so no 16-wide chunk is skipped. A
        // 20-block span takes 3 steps. Height is ignored.
        int pas = (int) Math.ceil(Math.sqrt(dx * dx + dz * dz) / 8.0);
        for (int i = 0; i <= pas; i++) {
            double t = pas == 0 ? 0 : (double) i / pas;
            // Flooring before >> 4 keeps negative coordinates in the right chunk.
            int x = class_3532.method_15357(depart.field_1352 + dx * t);
            int z = class_3532.method_15357(depart.field_1350 + dz * t);
            if (!monde.method_8393(x >> 4, z >> 4)) return false;
        }
        return true;
    }
}
