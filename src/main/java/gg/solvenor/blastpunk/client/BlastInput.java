package gg.solvenor.blastpunk.client;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.client.render.ViewModel;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Manip;
import gg.solvenor.blastpunk.game.GroundLoot;
import gg.solvenor.blastpunk.item.GunItem;
import gg.solvenor.blastpunk.net.BlastNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_746;

/**
 * Les entrées du joueur : la gâchette (attaque), l'épaule (utiliser), le rechargement, l'interaction
 * (coffre, butin, relevage, abandon), le saut de l'avion et la voile, les repères.
 *
 * <p>Le client tient l'état de l'arme (course, sortie de course, dégainage, dispersion) et ne fait
 * que demander : le serveur tranche. Il baisse l'arme {@code Manip.sortieCourse} ticks après une
 * course, le serveur {@link Manip#TOLERANCE_SERVEUR} de moins : un coup parti à l'heure passe
 * malgré le réseau.</p>
 */
@Environment(EnvType.CLIENT)
public final class BlastInput {
    private BlastInput() {
    }

    /** Portée de la main : coffre, butin, coéquipier à terre. */
    private static final double PORTEE = 4.5;
    /** Portée d'un repère. */
    private static final double PORTEE_REPERE = 256.0;
    /** Ticks d'interaction tenue pour quitter la partie, à terre ou éliminé. */
    private static final int TENUE_QUITTER = 20;

    /** Pourquoi le dernier coup de gâchette n'est pas parti ; null s'il est parti. */
    private static String refus = null;
    private static boolean epauleVitrine;
    /** Ticks qui restent au clic gardé. */
    private static int memoire;
    private static long tic, prochainTir;
    /** L'arme tenue au tick d'avant ("" main vide, null hors partie). */
    private static String enMain;
    /** Amorçage de la dispersion par les tirs répétés. */
    private static float fleur;
    private static boolean sautTenu;
    private static int tenueQuitter;
    /** Un clic de gâchette, pris en tête de tick avant que l'hôte ne le consomme pour son attaque. */
    private static boolean clicPris;

    public static void init() {
        ClientTickEvents.START_CLIENT_TICK.register(mc -> {
            while (mc.field_1690.field_1886.method_1436()) clicPris = true;
        });
        ClientTickEvents.END_CLIENT_TICK.register(BlastInput::tick);
    }

    /** Le grossissement de la visée du moment (au moins 1), divisé par la sensibilité de visée. */
    public static float zoomCourant() {
        double z = ViewModel.facteurZoom();
        if (z >= 0.999) return 1f;
        return Math.max(1f, (float) (1.0 / z) / BlastPrefs.facteurVisee());
    }

    /** L'épaule de la vitrine : comme le clic droit tenu, par le même chemin. */
    public static void vitrineEpaule(boolean oui) {
        epauleVitrine = oui;
        epaule(class_310.method_1551());
    }

    /** Un coup de gâchette de la vitrine, par le même chemin que le clic. */
    public static void vitrineGachette() {
        gachette(class_310.method_1551());
    }

    /** Null si le dernier coup de gâchette est parti, sinon pourquoi il n'est pas parti. */
    public static String refus() {
        return refus;
    }

    private static void tick(class_310 mc) {
        tic++;
        boolean clic = clicPris;
        clicPris = false;
        class_746 j = mc.field_1724;
        if (j == null || mc.field_1687 == null || mc.method_1562() == null) {
            enMain = null;
            return;
        }
        GunDef def = GunItem.def(j.method_6047());
        boolean ecran = mc.field_1755 != null;
        boolean marque = BlastKeys.MARQUER != null && BlastKeys.MARQUER.method_1434();

        // Le dégainage court dès que l'arme en main change, comme le serveur le compte.
        String id = def == null ? "" : def.id();
        if (enMain != null && !enMain.equals(id)) {
            BlastClientState.degaine = BlastClientState.degaineTotal = def == null ? 0 : def.degaineTicks();
            fleur = 0f;
        } else if (BlastClientState.degaine > 0) {
            BlastClientState.degaine--;
        }
        enMain = id;

        // La gâchette tenue (ou un clic gardé) coupe la course ; sortir de la course baisse l'arme.
        boolean court = j.method_5624();
        if (court && (BlastClientState.clicEnAttente || !ecran && !marque && mc.field_1690.field_1886.method_1434())) {
            j.method_5728(false);
            court = false;
        }
        // La sortie de course s'arme au lâcher (si la gâchette ne l'a pas déjà armée), puis se décompte.
        if (BlastClientState.sprint && !court && BlastClientState.sortieCourse <= 0) {
            BlastClientState.sortieCourse = Manip.de(def).sortieCourse();
        } else if (BlastClientState.sortieCourse > 0) {
            BlastClientState.sortieCourse--;
        }
        BlastClientState.sprint = court;

        // La dispersion : la gerbe de la fiche, plus l'amorçage des tirs, qui retombe.
        float base = def == null ? 0f : BlastClientState.ads ? def.dispersionVisee() : def.dispersion();
        fleur = Math.max(0f, fleur - base * 0.18f);
        BlastClientState.dispersion = base + fleur;

        epaule(mc);

        // Le clic gardé part dès que l'arme est prête, sinon il s'oublie.
        if (BlastClientState.clicEnAttente) {
            if (BlastClientState.armePrete()) {
                BlastClientState.clicEnAttente = false;
                gachette(mc);
            } else if (--memoire <= 0) {
                BlastClientState.clicEnAttente = false;
                refus = "clic oublie : l'arme n'a pas ete prete a temps";
            }
        }
        if (ecran) return;

        if (marque) {
            // Touche de marquage tenue : le clic pose un repère, le serveur en devine le genre.
            if (clic) repere(mc, j);
        } else if (clic || def != null && def.auto() && mc.field_1690.field_1886.method_1434()) {
            gachette(mc);
        }
        if (BlastKeys.RECHARGER != null) {
            while (BlastKeys.RECHARGER.method_1436()) ClientPlayNetworking.send(new BlastNet.Reload());
        }
        interagit(mc, j);

        // Le saut : hors de l'avion à bord, puis la voile (le serveur ne l'ouvre qu'en chute libre).
        boolean saut = BlastKeys.SAUTER != null && BlastKeys.SAUTER.method_1434()
                || mc.field_1690.field_1903.method_1434();
        if (saut && !sautTenu && BlastClientState.enVol()) {
            interaction(BlastClientState.aBord ? 4 : 5, class_2338.field_10980, 0);
        }
        sautTenu = saut;
    }

    /** Un coup de gâchette : il part, il est gardé (arme pas prête) ou refusé, et {@link #refus} le dit. */
    private static void gachette(class_310 mc) {
        class_746 j = mc.field_1724;
        if (j == null || mc.method_1562() == null) {
            refus = "pas de partie";
            return;
        }
        if (BlastClientState.etat != 0 || j.method_7325()) {
            refus = "hors d'etat de tirer (etat " + BlastClientState.etat + ")";
            return;
        }
        GunDef def = GunItem.def(j.method_6047());
        if (def == null) {
            // Main vide : le coup de crosse (alt-feu), que le serveur résout comme pour les robots.
            ClientPlayNetworking.send(new BlastNet.Fire(j.method_31548().field_7545, true));
            refus = null;
            return;
        }
        // En pleine course, la gâchette coupe le sprint : l'arme remonte pendant la sortie.
        if (j.method_5624() || BlastClientState.sprint) {
            j.method_5728(false);
            if (BlastClientState.sortieCourse <= 0) BlastClientState.sortieCourse = Manip.de(def).sortieCourse();
        }
        // Arme baissée ou pas encore dégainée : le clic est gardé, il partira quand elle sera prête.
        if (!BlastClientState.armePrete()) {
            BlastClientState.clicEnAttente = true;
            memoire = Manip.MEMOIRE_DU_CLIC;
            refus = "clic garde : sortie de course " + BlastClientState.sortieCourse
                    + " t, degaine " + BlastClientState.degaine + " t";
            return;
        }
        if (tic < prochainTir) {
            refus = "cadence : encore " + (prochainTir - tic) + " t";
            return;
        }
        // Le tir est permis pendant un rechargement : le serveur le coupe s'il reste des balles.
        ClientPlayNetworking.send(new BlastNet.Fire(j.method_31548().field_7545, false));
        prochainTir = tic + Math.max(1, def.cadenceTicks());
        // Chargeur vide : le serveur fait le clic à vide et recharge, rien ne part.
        if (def.chargeur() > 0 && GunItem.munitions(j.method_6047()) <= 0) {
            refus = "chargeur vide";
            return;
        }
        BlastClientState.dernierTir = System.nanoTime();
        ViewModel.coupDeFeu(def, def.famille().equals("melee"));
        float base = BlastClientState.ads ? def.dispersionVisee() : def.dispersion();
        fleur = Math.min(base, fleur + base * 0.22f);
        refus = null;
    }

    /** L'épaule : clic droit tenu (ou la vitrine), une arme en main, ni course ni sortie de course. */
    private static void epaule(class_310 mc) {
        class_746 j = mc.field_1724;
        boolean vise = j != null && mc.field_1755 == null && BlastClientState.etat == 0
                && (epauleVitrine || mc.field_1690.field_1904.method_1434())
                && GunItem.def(j.method_6047()) != null
                && !j.method_5624() && BlastClientState.sortieCourse <= 0;
        if (vise == BlastClientState.ads) return;
        BlastClientState.ads = vise;
        if (mc.method_1562() != null) ClientPlayNetworking.send(new BlastNet.Ads(vise));
    }

    /**
     * L'interaction : un coffre fermé visé s'ouvre, un coéquipier visé se relève (touche tenue), sinon
     * le butin visé ou le plus proche se ramasse. À terre ou éliminé, la touche tenue fait quitter.
     */
    private static void interagit(class_310 mc, class_746 j) {
        class_304 k = BlastKeys.INTERAGIR;
        if (k == null) return;
        boolean presse = false;
        while (k.method_1436()) presse = true;
        if (BlastClientState.etat != 0) {
            tenueQuitter = k.method_1434() ? tenueQuitter + 1 : 0;
            if (tenueQuitter == TENUE_QUITTER) interaction(6, class_2338.field_10980, 0);
            return;
        }
        tenueQuitter = 0;
        if (!presse && !k.method_1434()) return;
        class_3965 bloc = visee(mc, j, PORTEE);
        class_243 oeil = j.method_33571();
        class_243 fin = bloc.method_17783() == class_239.class_240.field_1333
                ? oeil.method_1019(j.method_5828(1f).method_1021(PORTEE)) : bloc.method_17784();
        class_3966 e = class_1675.method_18075(j, oeil, fin, new class_238(oeil, fin).method_1014(1.0),
                x -> x instanceof class_1657 || x.method_5864() == GroundLoot.TYPE(), PORTEE * PORTEE);
        class_1297 cible = e == null ? null : e.method_17782();
        // Le relevage se redemande à chaque tick tant que la touche est tenue.
        if (cible instanceof class_1657) interaction(2, class_2338.field_10980, cible.method_5628());
        else if (!presse) return;
        else if (cible == null && bloc.method_17783() == class_239.class_240.field_1332
                && coffreFerme(mc.field_1687.method_8320(bloc.method_17777()))) {
            interaction(0, bloc.method_17777(), 0);
        } else {
            interaction(1, class_2338.field_10980, cible == null ? 0 : cible.method_5628());
        }
    }

    /** Un coffre ou une caisse pas encore ouverts ; devant un coffre ouvert, la touche ramasse ce qu'il a lâché. */
    private static boolean coffreFerme(class_2680 etat) {
        return (etat.method_27852(BlastBlocks.COFFRE()) || etat.method_27852(BlastBlocks.CAISSE()))
                && !etat.method_11654(BlastBlocks.OUVERT);
    }

    /** Pose un repère au bloc visé. */
    private static void repere(class_310 mc, class_746 j) {
        class_3965 b = visee(mc, j, PORTEE_REPERE);
        if (b.method_17783() != class_239.class_240.field_1333) {
            ClientPlayNetworking.send(new BlastNet.MarkUp(b.method_17784(), (byte) 0));
        }
    }

    /** Le bloc dans l'axe du regard, à {@code portee} blocs au plus. */
    private static class_3965 visee(class_310 mc, class_746 j, double portee) {
        class_243 oeil = j.method_33571();
        return mc.field_1687.method_17742(new class_3959(oeil, oeil.method_1019(j.method_5828(1f).method_1021(portee)),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, j));
    }

    private static void interaction(int genre, class_2338 pos, int entite) {
        ClientPlayNetworking.send(new BlastNet.Interact((byte) genre, pos, entite));
    }
}
