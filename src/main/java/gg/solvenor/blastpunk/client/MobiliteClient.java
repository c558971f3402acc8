package gg.solvenor.blastpunk.client;

import gg.solvenor.blastpunk.client.mobilite.BancGestes;
import gg.solvenor.blastpunk.client.mobilite.Gestes;
import gg.solvenor.blastpunk.client.mobilite.Jauge;
import gg.solvenor.blastpunk.client.mobilite.Ressenti;
import gg.solvenor.blastpunk.client.screen.EcranTitre;
import gg.solvenor.blastpunk.game.Mobilite;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_442;
import net.minecraft.class_746;
import net.minecraft.class_8710;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Côté client de la mobilité : état reçu du serveur, prédiction du Saut, gestes, et banc de mesure
 * optionnel.
 */
@Environment(EnvType.CLIENT)
public final class MobiliteClient implements ClientModInitializer {

    private static final Logger LOG = LoggerFactory.getLogger("blastpunk-mobilite");
    /** Banc de mesure du Saut, activé par `-Dblastpunk.mobilite` : inactif en exploitation. */
    private static final boolean MESURE = System.getProperty("blastpunk.mobilite") != null;

    /** État autoritaire reçu du serveur (HUD + prédiction). */
    public static volatile byte etatServeur = 0;
    public static volatile int endurance = 100;
    public static volatile int ticksRestants = 0;

    @Override public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(
                BlastNet.MobiliteSync.ID, (sync, ctx) -> ctx.client().execute(() -> {
                    etatServeur = sync.etat();
                    // The mask keeps only the low 8 bits, so the value always reads 0..255 and
                    // never goes negative.
                    endurance = sync.endurance() & 0xFF;
                    ticksRestants = sync.ticks() & 0xFF;
                }));
        // Sonde côté client : vraie pour le joueur local quand il est à plat ventre.
        Mobilite.sondeClient(j ->
                j == class_310.method_1551().field_1724 && Gestes.aPlatVentre());
        ClientTickEvents.END_CLIENT_TICK.register(MobiliteClient::tick);
        Jauge.init();
    }

    /** Touche de saut tenue au tick précédent, pour en détecter le front montant. */
    private static boolean espaceTenu = false;
    private static boolean auSolAvant = true;
    /** Heure du monde à la dernière pression de saut. */
    private static long derniereDemandeSaut = -100;

    private static double yPrec, xPrec, zPrec;
    /** Départ et sommet du saut en cours. */
    private static double yDepart, xDepart, zDepart, yPic;
    /** Durées de montée et de chute du saut en cours, en ticks. */
    private static int ticksMontee, ticksChute;
    private static boolean descend;

    /** Cadences du banc de mesure. */
    private static final int ENTRE_ESSAIS = 22, ESSAIS_SUR_PLACE = 4, ESSAIS_TOTAL = 8;
    private static int essais, attente = 60, tenirSaut, diagnostic;
    private static boolean lance;

    private static void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null) {
            // With no player or world, the prediction and gesture state are reset so nothing
            // carries into the next world.
            enSaut = false;
            auSolAvant = true;
            Gestes.oublie();
            Ressenti.oublie();
            if (MESURE) {
                banc(mc, null, false, true);
            }
            return;
        }
        // Hors jeu : phases 2 et 3, état non nul, ou écran ouvert.
        boolean horsJeu = BlastClientState.phase == 2
                || BlastClientState.phase == 3
                || BlastClientState.etat != 0
                || mc.field_1755 != null;

        boolean espace = BlastKeys.SAUTER.method_1434() || mc.field_1690.field_1903.method_1434();
        // Only a fresh press counts, and never while out of play, so holding the key or pressing
        // it in a menu starts nothing.
        boolean espaceNouveau = espace && !espaceTenu && !horsJeu;

        // Nouvelle pression en jeu : on note l'heure du monde.
        if (espaceNouveau) derniereDemandeSaut = mc.field_1687.method_8510();
        espaceTenu = espace;

        boolean auSol = player.method_24828();
        class_243 v = player.method_18798();

        // Un déplacement de deux blocs ou plus en un tick (téléportation) annule la prédiction.
        boolean saute = Math.hypot(player.method_23317() - xPrec, player.method_23321() - zPrec) < 2.0
                && Math.abs(player.method_23318() - yPrec) < 2.0;
        if (!saute && enSaut) {
            enSaut = false;
            envoie(new BlastNet.MobiliteUp((byte) Mobilite.Etat.SAUT.ordinal(), false));
        }

        // Départ du Saut prédit : sol → air en montée, dans les 3 ticks de la touche.
        if (saute && !horsJeu && auSolAvant && !auSol && v.field_1351 > 0.1
                && mc.field_1687.method_8510() - derniereDemandeSaut <= 3) {
            enSaut = true;
            descend = false;
            ticksMontee = ticksChute = 0;
            // yPrec is still last tick's value here, that is, the position on the ground just
            // before take-off.
            yDepart = yPrec;
            yPic = player.method_23318();
            xDepart = xPrec;
            zDepart = zPrec;
            // The server hears of the jump only through this message, sent once at take-off.
            envoie(new BlastNet.MobiliteUp((byte) Mobilite.Etat.SAUT.ordinal(), true));
        }

        if (enSaut && !auSol) {
            if (player.method_23318() > yPic) yPic = player.method_23318();
            if (v.field_1351 < 0) descend = true;
            if (descend) ticksChute++;
            else ticksMontee++;

            // en descente : gravité renforcée tant que la chute reste plus lente que 1,2
            if (peutAccelerer(player) && v.field_1351 < 0 && v.field_1351 > -1.2) {
                // Adds -0.1 per tick to the vertical speed, so a fall at -0.5 becomes -0.6.
                player.method_18800(v.field_1352, v.field_1351 - 0.1, v.field_1350);
            }
        }
        if (enSaut && auSol) {
            if (MESURE) {
                double portee = Math.hypot(player.method_23317() - xDepart, player.method_23321() - zDepart);
                LOG.info("saut mesuré — pic {} bloc, montée {} t ({} s), chute {} t ({} s), portée {} blocs, sprint {}",
                        String.format(Locale.FRANCE, "%.3f", yPic - yDepart),
                        ticksMontee, String.format(Locale.FRANCE, "%.2f", ticksMontee / 20.0),
                        ticksChute, String.format(Locale.FRANCE, "%.2f", ticksChute / 20.0),
                        String.format(Locale.FRANCE, "%.2f", portee),
                        player.method_5624());
            }
            enSaut = false;
            // The landing is always reported, even when the bench is off, so the server state does
            // not stay stuck in SAUT.
            envoie(new BlastNet.MobiliteUp((byte) Mobilite.Etat.SAUT.ordinal(), false));
        }

        // Gestes de mobilité, avec l'état reçu du serveur.
        Gestes.tick(mc, player, auSol, horsJeu, espaceNouveau, etatServeur);

        // The previous-tick values are updated only after every check above has used them.
        auSolAvant = auSol;
        yPrec = player.method_23318();
        xPrec = player.method_23317();
        zPrec = player.method_23321();

        if (MESURE) banc(mc, player, auSol, horsJeu);
    }

    private static boolean enSaut = false;

    /**
     * Banc de mesure du Saut : ouvre une partie solo depuis l'écran titre, puis enchaîne des sauts,
     * d'abord sur place puis en courant, avant de passer la main au banc des gestes.
     */
    private static void banc(class_310 mc, class_746 player, boolean auSol, boolean horsJeu) {
        // Releases the jump key exactly two ticks after the bench pressed it.
        if (tenirSaut > 0 && --tenirSaut == 0) {
            mc.field_1690.field_1903.method_23481(false);
        }
        if (essais >= ESSAIS_TOTAL) {
            if (player != null) {
                BancGestes.tick(mc, player, auSol, horsJeu);
            }
            return;
        }
        if (attente > 0) {
            attente--;
            return;
        }
        // pas de monde : depuis l'écran titre, on ouvre une partie solo.
        if (mc.field_1687 == null) {
            boolean auTitre = mc.field_1755 instanceof class_442
                    || mc.field_1755 instanceof EcranTitre;
            if (!lance && auTitre) {
                lance = true;
                mc.field_1690.field_1837 = false;   // le banc tourne hors focus
                LOG.info("banc du saut : ouverture d'une partie solo");
                BlastSolo.lance(mc.field_1755);
            }
            // On the title screen the wait is 100 ticks, leaving time for the world to load.
            // Elsewhere the check repeats after 20 ticks.
            attente = auTitre ? 100 : 20;
            return;
        }
        // prochain essai : joueur au sol, en jeu, hors saut
        if (player != null && !horsJeu && auSol && !enSaut) {
            // série sur place, puis série en courant.
            boolean enCourse = essais >= ESSAIS_SUR_PLACE;
            mc.field_1690.field_1894.method_23481(enCourse);
            mc.field_1690.field_1867.method_23481(enCourse);
            // This return comes before essais++, so a try without sprint is not counted.
            if (enCourse && !player.method_5624()) {
                attente = 6; // on attend que le sprint prenne
                return;
            }
            // touche de saut tenue deux ticks
            mc.field_1690.field_1903.method_23481(true);
            tenirSaut = 2;
            essais++;
            // pause entre deux essais
            attente = ENTRE_ESSAIS;
            if (essais >= ESSAIS_TOTAL) {
                mc.field_1690.field_1894.method_23481(false);
                mc.field_1690.field_1867.method_23481(false);
                LOG.info("banc du saut : {} essais, c'est fini — les chiffres sont au-dessus", ESSAIS_TOTAL);
            }
        } else {
            attente = 5;
            // Diagnostic périodique tant que le banc attend.
            if (++diagnostic % 12 == 0) {
                LOG.info("banc du saut : on attend — joueur {}, phase {}, etat {}, ecran {}, au sol {}, en saut {}",
                        player != null, BlastClientState.phase, BlastClientState.etat,
                        mc.field_1755 == null ? "aucun" : ((Object) mc.field_1755).getClass().getSimpleName(),
                        auSol, enSaut);
            }
        }
    }

    /** Conditions dans lesquelles la gravité renforcée du Saut s'applique. */
    private static boolean peutAccelerer(class_746 p) {
        return !p.method_5799() && !p.method_5771() && !p.method_6101()
                && !p.method_6128() && !p.method_31549().field_7479;
    }

    private static void envoie(class_8710 p) {
        class_310 mc = class_310.method_1551();
        // With no connection, or when the server does not accept this payload, the message is
        // silently dropped.
        if (mc.method_1562() == null) {
            return;
        }
        if (!ClientPlayNetworking.canSend(p.method_56479())) {
            return;
        }
        ClientPlayNetworking.send(p);
    }
}
