package gg.solvenor.blastpunk.client.mobilite;

import gg.solvenor.blastpunk.game.Mobilite;
import gg.solvenor.blastpunk.game.MobiliteSonde;
import gg.solvenor.blastpunk.world.Parcours;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1132;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3222;
import net.minecraft.class_746;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Le banc des gestes : une suite d'épreuves de mobilité jouées
 * automatiquement. Une glissade à plat, une autre en pente, une paroi à
 * gravir, une chute témoin sans roulade, puis une chute avec roulade.
 *
 * <p>Les mesures vues du client sont écrites dans le log
 * {@code blastpunk-mobilite}, avec les compteurs du serveur intégré.
 */
@Environment(EnvType.CLIENT)
public final class BancGestes {

    private BancGestes() {}

    private static final Logger LOG = LoggerFactory.getLogger("blastpunk-mobilite");

    /** Vers l'est (+X) : la course d'élan, la voie de glissade. */
    private static final float VERS_EST = -90.0F;

    /**
     * Indexes the switch in tick. Any value past 32 falls to default and ends the bench.
     */
    private static int etape = 0;
    /**
     * Counts the ticks to skip before the next step runs. pas sets it and suivant clears it.
     */
    private static int minuteur = 0;
    /**
     * Never cleared, so once the bench ends, tick returns at once for the rest of the session.
     */
    private static boolean fini = false;

    // Comptes rendus par épreuve.
    private static double x0, y0, z0, vMax;
    private static double yMax;
    /**
     * t0 is the value of horloge when a trial is armed. Every wait cap and ticks_ test counts from
     * it.
     */
    private static int t0, horloge;
    private static double chuteVue;
    private static double vitesseAuSol;
    private static Gestes.Local rouladeVue = Gestes.Local.AUCUN;
    private static int diagnostic = 0;
    private static int derniereEtapeVue = -1;
    private static boolean priseEnBoite = false;
    private static boolean attendaitLeServeur = false;

    private static int essaisElan = 0;

    public static void tick(class_310 mc, class_746 j, boolean auSol, boolean horsJeu) {
        if (fini || j == null || mc.field_1687 == null) {
            return;
        }
        // Counted before the suspension check, so time spent suspended still counts toward each
        // trial's caps.
        horloge++;
        if (horsJeu) {
            // Phase de jeu (avion, chute, à terre) ou écran ouvert : on
            // se suspend sans toucher au minuteur, et on le signale
            // toutes les 60 ticks.
            if (++diagnostic % 60 == 0) {
                LOG.info("banc des gestes : suspendu a l'etape {} — phase de jeu qui refuse "
                        + "la mobilite (avion, chute, a terre ou ecran ouvert)", etape);
            }
            return;
        }
        // Checked before the timer, so waits are not used up while the integrated server lags.
        if (!serveurAJour(mc)) {
            return;
        }
        if (minuteur > 0) {
            minuteur--;
            return;
        }
        // Only reached once the timer is spent. The pulse therefore counts ticks spent polling a
        // step, not timed waits.
        raconte(j, auSol);

        switch (etape) {
            case 0 -> {
                // The teleport runs later on the server thread. The 25-tick wait gives it time to
                // land.
                pose(mc, j, Parcours.postePlat(0, -1100, 208));
                pas(25);
            }
            case 1 -> {
                court(mc, true);
                // On laisse prendre son élan avant la glissade.
                pas(20);
            }
            case 2 -> {
                // On attend le sprint ; prendLElan le force au bout de
                // quinze essais.
                if (prendLElan(mc, j)) {
                    ouvre(j);
                    accroupi(mc, true);
                    suivant();
                } else {
                    // Retries every third tick: two are skipped, then prendLElan is called again.
                    // The fifteenth try forces the sprint, about 43 ticks in.
                    minuteur = 2; // l'allure ne vient pas : on attend
                }
            }
            case 3 -> {
                // Forward, sprint and jump are released. Crouch is pressed again because the slide
                // is measured with it held.
                court(mc, false);
                accroupi(mc, true);
                suivant();
            }
            case 4 -> {
                // Photo huit ticks après le départ de la glissade.
                if (ticks_(8)) {
                    photo(mc, "1_glissade_plat");
                }
                // Caps the wait at 44 ticks after ouvre. attendFin moves on sooner once no gesture
                // is seen after tick 4.
                attendFin(j, 44);
            }
            case 5 -> {
                accroupi(mc, false);
                ecrit("glissade a plat", j, "");
                court(mc, false);
                pas(45);
            }
            case 6 -> {
                pose(mc, j, Parcours.posteGlissade(0, -1100, 208));
                releveLaVoie(mc);
                pas(25);
            }
            case 7 -> {
                court(mc, true);
                pas(14);
            }
            case 8 -> {
                if (prendLElan(mc, j)) {
                    ouvre(j);
                    accroupi(mc, true);
                    suivant();
                } else {
                    minuteur = 2; // l'allure ne vient pas : on attend
                }
            }
            case 9 -> {
                court(mc, false);
                accroupi(mc, true);
                suivant();
            }
            case 10 -> {
                if (ticks_(8)) {
                    photo(mc, "2_glissade_pente");
                }
                attendFin(j, 70);
            }
            case 11 -> {
                // Le verdict dit si le joueur est arrivé à plus de deux
                // blocs dans le couloir bas.
                double dedans = j.method_23317() - Parcours.xCouloir(0);
                accroupi(mc, false);
                ecrit("glissade en pente", j, dedans > 2.0
                        ? String.format(java.util.Locale.FRANCE,
                                "  — COULOIR BAS : %.2f blocs dedans", dedans)
                        : String.format(java.util.Locale.FRANCE,
                                "  — couloir non atteint (%.2f)", dedans));
                court(mc, false);
                pas(45);
            }
            case 12 -> {
                pose(mc, j, Parcours.posteParoi(0, -1100, 208));
                pas(25);
            }
            case 13 -> {
                court(mc, true);
                pas(10);
            }
            case 14 -> {
                ouvre(j);
                // Double appui sur le saut face à la paroi.
                mc.field_1690.field_1903.method_23481(true);
                pas(2);
            }
            case 15 -> {
                mc.field_1690.field_1903.method_23481(false);
                pas(3);
            }
            case 16 -> {
                mc.field_1690.field_1903.method_23481(true);
                pas(2);
            }
            case 17 -> {
                mc.field_1690.field_1903.method_23481(false);
                suivant();
            }
            case 18 -> {
                Gestes.Local g = Gestes.geste();
                // Une seule photo, dès que la prise ou le hissage est vu.
                if (!priseEnBoite && (g == Gestes.Local.AGRIPPE || g == Gestes.Local.HISSAGE)) {
                    priseEnBoite = true;
                    photo(mc, "3_agrippement");
                }
                attendFin(j, 70);
            }
            case 19 -> {
                // Measured from y0, which ouvre set at step 14. A climb of more than 3.5 blocks
                // counts as clearing the wall.
                double montee = j.method_23318() - y0;
                ecrit("agrippement", j, montee > 3.5
                        ? "  — PAROI FRANCHIE"
                        : "  — paroi non franchie");
                court(mc, false);
                pas(45);
            }
            case 20 -> {
                pose(mc, j, Parcours.postePlongeoir(0, -1100, 208));
                pas(25);
            }
            case 21 -> {
                // Chute témoin : on avance dans le vide du plongeoir.
                ouvre(j);
                // Reset so that the maximum kept by attendSol only covers this fall.
                chuteVue = 0;
                // Forward stays held through the fall until court(false) at step 24.
                mc.field_1690.field_1894.method_23481(true);
                suivant();
            }
            case 22 -> {
                // Leaving the ground re-arms t0, so the landing checks count from take-off. If the
                // player is still grounded after 60 ticks, the bench moves on anyway.
                quandEnLAir(auSol, 60);
            }
            case 23 -> {
                attendSol(j, auSol, 120);
            }
            case 24 -> {
                // La chute témoin, sans roulade, sert de comparaison à la
                // roulade qui suit.
                LOG.info("chute temoin — {} blocs, sans roulade : reception seche, elan {} bloc/tick",
                        nb(chuteVue), nb(vitesseAuSol));
                court(mc, false);
                pas(45);
            }
            case 25 -> {
                // La roulade : même plongeoir que la chute témoin.
                pose(mc, j, Parcours.postePlongeoir(0, -1100, 208));
                pas(25);
            }
            case 26 -> {
                ouvre(j);
                chuteVue = 0;
                mc.field_1690.field_1894.method_23481(true);
                suivant();
            }
            case 27 -> {
                quandEnLAir(auSol, 60);
            }
            case 28 -> {
                // Crouch is pressed only once airborne and stays held until step 31.
                accroupi(mc, true);
                suivant();
            }
            case 29 -> {
                // Can fire on more than one grounded tick before attendSol advances. Every shot
                // uses the same name.
                if (auSol && horloge - t0 > 3) {
                    photo(mc, "4_roulade");
                }
                attendSol(j, auSol, 120);
            }
            case 30 -> {
                // Read on the tick after the landing was confirmed, not during the fall.
                rouladeVue = Gestes.geste();
                LOG.info("roulade — {} blocs de chute, geste vu {} a l'arrivee, elan garde {} bloc/tick",
                        nb(chuteVue), rouladeVue, nb(vitesseAuSol));
                // The server work is queued, so its log lines can come after this step's.
                amortiChute(mc, j);
                pas(14);
            }
            case 31 -> {
                accroupi(mc, false);
                court(mc, false);
                pas(20);
            }
            case 32 -> {
                // Indices 0, 1 and 2 are slides, climbs and rolls, in that order.
                int[] c = Gestes.comptes();
                LOG.info("banc des gestes : {} glissades, {} agrippements, {} roulades "
                        + "jouees cote client — les refus et les reculs sont dans le rapport serveur",
                        c[0], c[1], c[2]);
                LOG.info("banc des gestes : c'est fini — les chiffres sont au-dessus");
                fini = true;
            }
            default -> fini = true;
        }
    }

    /**
     * En solo, le banc attend que le tick moyen du serveur intégré repasse
     * sous 50 ms : pendant que la carte se bâtit, aucune mesure ne vaut.
     * L'attente et la reprise sont signalées une fois chacune.
     *
     * @return vrai si l'on peut agir ; sinon on patiente d'un tick
     */
    private static boolean serveurAJour(class_310 mc) {
        class_1132 serveur = mc.method_1576();
        if (serveur == null) {
            return true; // pas de serveur intégré
        }
        // 50 ms is one tick at 20 ticks a second. Above that, the server is behind.
        if (serveur.method_54832() <= 50.0F) {
            if (attendaitLeServeur) {
                attendaitLeServeur = false;
                LOG.info("banc des gestes : le serveur a rattrape son retard, on reprend");
            }
            return true;
        }
        // The flag gives one log line per wait, not one per tick.
        if (!attendaitLeServeur) {
            attendaitLeServeur = true;
            LOG.info("banc des gestes : on attend — le serveur tourne a {} ms par tick "
                    + "(la carte se batit), aucune mesure ne vaudrait rien maintenant",
                    String.format(java.util.Locale.FRANCE, "%.0f",
                            serveur.method_54832()));
        }
        return false;
    }

    /**
     * Le relevé de la pente : la hauteur du sol sous chaque bloc de la voie
     * de glissade, de x+0 à x+19.
     */
    private static void releveLaVoie(class_310 mc) {
        if (mc.field_1687 == null) {
            return;
        }
        class_243 depart = Parcours.posteGlissade(0, -1100, 208);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i <= 19; i++) {
            // Each probe sits i blocks east of the post and 4 blocks above it. An infinite result,
            // logged as "--", means no ground was found within 12 blocks.
            class_243 ou = depart.method_1031(i, 4.0, 0.0);
            double sous = MobiliteSonde.solSous(mc.field_1687, ou, 12.0);
            b.append(Double.isInfinite(sous) ? " --"
                    : String.format(java.util.Locale.FRANCE, " %.1f", ou.field_1351 - sous));
        }
        LOG.info("voie de glissade, hauteur du sol de x+0 a x+19 (couloir des x+{}) :{}",
                (int) (Parcours.xCouloir(0) - depart.field_1352), b);
    }

    /**
     * Advances and skips the next attente calls. For example, after pas(25) the next step runs on
     * the 26th call.
     */
    private static void pas(int attente) {
        etape++;
        minuteur = attente;
    }

    /**
     * Advances with no wait, so the next step runs on the very next tick.
     */
    private static void suivant() {
        etape++;
        minuteur = 0;
    }

    /** Vrai le tick où le compte des ticks depuis l'armement tombe pile sur {@code n}. */
    private static boolean ticks_(int n) {
        // Exact equality is true on a single tick, so an action gated on it happens once per
        // trial.
        return horloge - t0 == n;
    }

    /**
     * Le pouls du banc : toutes les 60 ticks passés sur une même étape, on
     * journalise l'état du joueur et des touches.
     */
    private static void raconte(class_746 j, boolean auSol) {
        // A new step resets the count, so the first report comes 60 calls into a step. The counter
        // is shared with the suspension notice.
        if (etape != derniereEtapeVue) {
            derniereEtapeVue = etape;
            diagnostic = 0;
            return;
        }
        if (++diagnostic % 60 != 0) {
            return;
        }
        class_310 mc = class_310.method_1551();
        LOG.info("banc des gestes : etape {} — au sol {}, sprint {}, geste {}, y {}, "
                + "touche avant {}, entree avant {}, vitesse {}, accroupi {}, collision {}, faim {}",
                etape, auSol, j.method_5624(), Gestes.geste(), nb(j.method_23318()),
                mc.field_1690.field_1894.method_1434(), nb(j.field_3913.field_3905),
                nb(j.method_18798().method_37267()), j.method_5715(),
                j.field_5976, j.method_7344().method_7586());
    }

    /**
     * Prend l'élan pour une épreuve de course. Vrai quand le joueur sprinte ;
     * au bout de quinze essais, on force le sprint et on le dit.
     */
    private static boolean prendLElan(class_310 mc, class_746 j) {
        // A success clears the try count, so the next trial gets its full fifteen tries.
        if (j.method_5624()) {
            essaisElan = 0;
            return true;
        }
        if (++essaisElan < 15) {
            return false;
        }
        // Sets sprint on the client player directly, bypassing the key state.
        j.method_5728(true);
        LOG.info("banc des gestes : sprint force a l'etape {} — la course vanilla ne partait pas", etape);
        essaisElan = 0;
        return true;
    }

    /** Compte rendu de départ d'une épreuve. */
    private static void ouvre(class_746 j) {
        x0 = j.method_23317();
        y0 = j.method_23318();
        z0 = j.method_23321();
        vMax = 0;
        yMax = j.method_23318();
        t0 = horloge;
    }

    /**
     * Attend que le geste soit fini (plus de quatre ticks après le départ),
     * ou que le plafond soit atteint, en relevant la vitesse de pointe.
     */
    private static void attendFin(class_746 j, int plafond) {
        vMax = Math.max(vMax, Gestes.vitesse());
        yMax = Math.max(yMax, j.method_23318());
        // The 4-tick floor stops the step ending before the gesture has had time to start.
        if (Gestes.geste() == Gestes.Local.AUCUN && horloge - t0 > 4) {
            etape++;
            return;
        }
        // The cap keeps a gesture that never ends from blocking the bench.
        if (horloge - t0 > plafond) {
            etape++;
        }
    }

    /** Attend que le joueur quitte le sol, ou que le plafond soit atteint. */
    private static void quandEnLAir(boolean auSol, int plafond) {
        if (!auSol) { // a quitté le sol : en l'air
            t0 = horloge; // la réception se compte à partir d'ici
            etape++;
            return;
        }
        if (horloge - t0 > plafond) { // n'est pas parti : on ne reste pas bloqué
            etape++;
        }
    }

    /** La réception : au sol durablement, ou limite atteinte sans chute. */
    private static void attendSol(class_746 j, boolean auSol, int plafond) {
        // Keeps the largest fall distance seen during the whole descent.
        chuteVue = Math.max(chuteVue, j.field_6017);
        // Overwritten every tick, so it holds the speed from the tick this step ends.
        vitesseAuSol = j.method_18798().method_37267(); // la reprise d'élan, bloc/tick
        // Being grounded is not enough during the first 4 ticks after take-off.
        if (auSol && horloge - t0 > 4) {
            etape++;
            return;
        }
        if (horloge - t0 > plafond) {
            etape++;
        }
    }

    private static void court(class_310 mc, boolean oui) {
        mc.field_1690.field_1894.method_23481(oui);
        mc.field_1690.field_1867.method_23481(oui);
        // Jump is only ever released here. Starting a run leaves jump as it is.
        if (!oui) {
            mc.field_1690.field_1903.method_23481(false);
        }
    }

    private static void accroupi(class_310 mc, boolean oui) {
        mc.field_1690.field_1832.method_23481(oui);
    }

    private static void ecrit(String nom, class_746 j, String verdict) {
        double dist = Math.hypot(j.method_23317() - x0, j.method_23321() - z0);
        LOG.info("{} — {} blocs parcourus, {} t, pointe {} bloc/tick, denivele {}{}",
                nom, nb(dist), horloge - t0, nb(vMax), nb(j.method_23318() - y0), verdict);
    }

    /**
     * Pose le joueur face à l'est en le téléportant depuis le serveur
     * intégré ; sans serveur intégré, seules les touches sont relâchées.
     */
    private static void pose(class_310 mc, class_746 j, class_243 ou) {
        court(mc, false);
        accroupi(mc, false);
        class_1132 serveur = mc.method_1576();
        if (serveur == null) {
            return;
        }
        // The UUID is captured so the server thread can look the player up by identity. The move
        // happens after this method returns.
        UUID qui = j.method_5667();
        serveur.execute(() -> {
            class_3222 sp = serveur.method_3760().method_14602(qui);
            // The player may have left by the time the task runs.
            if (sp != null) {
                sp.method_14251(sp.method_51469(), ou.field_1352, ou.field_1351, ou.field_1350, VERS_EST, 0.0F);
            }
        });
    }

    /**
     * Sur le serveur intégré : applique l'amorti de roulade à la hauteur du
     * plongeoir, compare les dégâts avec et sans, et journalise les
     * compteurs de mobilité du serveur.
     */
    private static void amortiChute(class_310 mc, class_746 j) {
        class_1132 serveur = mc.method_1576();
        if (serveur == null) {
            return;
        }
        UUID qui = j.method_5667();
        float blocs = Parcours.hauteurPlongeoir();
        serveur.execute(() -> {
            class_3222 sp = serveur.method_3760().method_14602(qui);
            if (sp == null) {
                return;
            }
            float apres = Mobilite.amortiChute(sp, blocs);
            // Damage is 6 per block past 8. For example, 12 blocks gives 24, and 8 or fewer gives
            // 0.
            float sec = Math.max(0f, (blocs - 8F) * 6F);
            float roule = Math.max(0f, (apres - 8F) * 6F);
            int[] c = Mobilite.compteurs();
            LOG.info("amorti de chute — {} blocs comptes {} en roulant ; degats {} -> {} "
                    + "(la salle d'attente les annule tous, voir Vitals)",
                    nb(blocs), nb(apres), nb(sec), nb(roule));
            LOG.info("serveur — etat {} ; accordes : {} sauts, {} glissades, {} agrippements, {} roulades ; "
                    + "{} gestes refuses ; {} reculs sur {} paquets juges",
                    Mobilite.etat(sp), c[0], c[1], c[2], c[3], c[4],
                    Mobilite.reculs(), Mobilite.paquets());
        });
    }

    /**
     * La photo du passage : le framebuffer est encodé directement dans
     * {@code mobilite/}, en PNG nommé d'après l'épreuve, avant que le banc
     * l'annonce.
     */
    private static void photo(class_310 mc, String nom) {
        File dossier = new File(mc.field_1697, "mobilite");
        // If the folder cannot be created, the photo is skipped and the bench carries on.
        if (!dossier.exists() && !dossier.mkdirs()) {
            LOG.warn("banc des gestes : dossier d'images impossible a creer — {}", dossier);
            return;
        }
        // try-with-resources closes the image even when writing fails.
        try (class_1011 img = class_318.method_1663(mc.method_1522())) {
            img.method_4325(new File(dossier, nom + ".png"));
            LOG.info("banc des gestes : image {} rangee dans run/mobilite", nom);
        } catch (Exception e) {
            LOG.warn("banc des gestes : image {} perdue — {}", nom, String.valueOf(e));
        }
    }

    /**
     * Locale.FRANCE uses a decimal comma. For example, 1.5 is written as "1,50".
     */
    private static String nb(double v) {
        return String.format(java.util.Locale.FRANCE, "%.2f", v);
    }
}
