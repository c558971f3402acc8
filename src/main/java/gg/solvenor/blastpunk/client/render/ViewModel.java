package gg.solvenor.blastpunk.client.render;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.Peaux;
import gg.solvenor.blastpunk.client.mobilite.Ressenti;
import gg.solvenor.blastpunk.data.Manip;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Le view-model de l'arme en main, rendu cote client et lisse en permanence :
 *  <ul>
 *   <li>balancement selon la vitesse, sprint qui ecarte l'arme, sway et chute ;</li>
 *   <li>la recharge et la degaine se lisent depuis l'etat de {@link BlastClientState} ;</li>
 *   <li>MANIP ({@link Manip}) : les durees de visee et de sortie de course viennent de l'arme.</li>
 *  </ul>
 */
@Environment(EnvType.CLIENT)
public final class ViewModel {
    private ViewModel() {}

    private static long dernierNano = 0L;

    private static float vitesseLisse = 0f;
    private static float phaseBob = 0f;
    private static float swayLacet = 0f;
    private static float swayTangage = 0f;
    private static float swayVitesseL = 0f;
    private static float swayVitesseT = 0f;
    private static float dernierLacetJoueur = 0f;
    private static float dernierTangageJoueur = 0f;

    private static float chuteLisse = 0f;

    private static long rechargeDebut = 0L;
    private static int rechargeMs = 0;
    private static int dernierRechargeTicks = 0;
    private static long degaineDebut = 0L;
    private static int degaineMs = 0;
    private static int dernierDegaineTicks = 0;

    private static long coupNano = 0L;
    private static Profil coupProfil = Profil.DEFAUT;
    private static float coupForce = 1f;
    private static float coupSens = 1f;

    private static boolean coupMelee = false;

    /** Enregistre un coup de feu (ou de melee) pour les animations de recul. Le sens alterne a chaque coup. */
    public static void coupDeFeu(gg.solvenor.blastpunk.data.GunDef def, boolean melee) {
        coupNano = System.nanoTime();
        coupMelee = melee;
        // The sign flips on every call, melee included.
        coupSens = -coupSens;
        coupProfil = profil(def == null ? "assaut" : def.famille());
        // A recul of 2.4 gives force 1. The result is bounded between 0.45 and 1.9.
        coupForce = def == null ? 1f
                : net.minecraft.class_3532.method_15363(def.recul() / 2.4f, 0.45f, 1.9f);
    }

    /** Age du dernier coup en secondes, ou -1 s'il n'y en a pas ou s'il depasse {@code duree}. */
    private static double ageDuCoup(long now, double duree) {
        if (coupNano <= 0L) {
            return -1.0;
        }
        double age = (now - coupNano) / 1e9;
        // A negative age also returns -1.
        return age >= 0 && age <= duree ? age : -1.0;
    }

    /** Secousse de camera du dernier tir, ou null hors coup. */
    public static float[] gifleCamera() {
        long now = System.nanoTime();
        // The camera kick is cut at 0.22 s even when the profile lasts longer.
        double duree = Math.min(0.22, coupProfil.duree());
        double age = ageDuCoup(now, duree);
        if (age < 0) {
            return null;
        }
        float k = (float) (Math.exp(-age * 22.0) * Math.cos(age * 30.0));
        float epaule = 1f - BlastClientState.adsLisse * 0.45f;
        float f = coupProfil.camera() * coupForce * k * epaule;
        // The first component is the negated kick. The second is 35% of it, signed by coupSens.
        return new float[]{-f, f * 0.35f * coupSens};
    }

    /** Roulis de camera du dernier tir, en degres ; 0 hors coup. */
    public static float roulisDeTir() {
        double age = ageDuCoup(System.nanoTime(), Math.min(0.26, coupProfil.duree()));
        if (age < 0) {
            return 0f;
        }
        float k = (float) (Math.exp(-age * 18.0) * Math.sin(age * 26.0));
        return coupProfil.roule() * 0.28f * coupForce * coupSens * k * (1f - BlastClientState.adsLisse * 0.6f);
    }

    /** Leger elargissement du champ de vue au tir des armes lourdes ; 1.0 = aucun effet. */
    public static double coupDeFov() {
        // Only profiles with camera ≥ 1 get the widening: pompe, sniper and lance. It falls
        // linearly over 0.16 s from at most 1 + 0.022 × force, for example 1.0418 at force 1.9.
        if (coupProfil.camera() < 1f) {
            return 1.0;
        }
        double age = ageDuCoup(System.nanoTime(), 0.16);
        if (age < 0) {
            return 1.0;
        }
        return 1.0 + 0.022 * coupForce * (1.0 - age / 0.16);
    }

    /** Parametres de recul par famille d'arme. */
    @Environment(EnvType.CLIENT)
    private record Profil(float recule, float monte, float roule, float duree, float pulse, float camera) {
        /**
         * DEFAUT applies before the first shot and to unknown families.
         */
        static final Profil DEFAUT = new Profil(0.16f, 7f, 2.2f, 0.34f, 24f, 0.5f);
    }

    private static Profil profil(String famille) {
        return switch (famille) {
            case "pistolet" -> new Profil(0.13f, 7.5f, 2.4f, 0.26f, 30f, 0.55f);
            case "smg" -> new Profil(0.085f, 4.2f, 1.6f, 0.17f, 38f, 0.30f);
            case "assaut" -> new Profil(0.14f, 6.5f, 2.0f, 0.24f, 28f, 0.48f);
            case "pompe" -> new Profil(0.42f, 17f, 5.5f, 0.52f, 13f, 1.45f);
            case "sniper" -> new Profil(0.50f, 13f, 3.0f, 0.60f, 11f, 2.00f);
            case "mitrailleuse" -> new Profil(0.075f, 3.4f, 2.6f, 0.15f, 44f, 0.26f);
            case "lance" -> new Profil(0.46f, 14f, 4.0f, 0.55f, 12f, 1.70f);
            // A negative recule makes the bow move opposite to the other weapons.
            case "arc" -> new Profil(-0.07f, 5f, 1.2f, 0.34f, 16f, 0.35f);
            case "magie" -> new Profil(0.10f, 3f, 5f, 0.30f, 19f, 0.22f);
            // Melee has no recoil. Its 0.36 s only sets the length of the swing.
            case "melee" -> new Profil(0f, 0f, 0f, 0.36f, 0f, 0.30f);
            default -> Profil.DEFAUT;
        };
    }

    /** Avance la physique du view-model d'une image. */
    public static void avance() {
        long maintenant = System.nanoTime();
        // The first frame assumes 16 ms. Frames shorter than 1 ms return without touching
        // dernierNano, so their time carries into the next frame. The 50 ms cap keeps a hitch from
        // kicking the springs: a 200 ms stall advances as 50 ms.
        float dt = dernierNano == 0L ? 0.016f : (maintenant - dernierNano) / 1e9f;
        if (dt < 0.001f) {
            return;
        }
        dt = Math.min(0.05f, dt);
        dernierNano = maintenant;

        var temps = Manip.de(armeSynchro());
        float cible = BlastClientState.ads ? 1f : 0f;
        int dureeAds = Math.max(1, cible > 0 ? temps.epauleEntree() : temps.epauleSortie());
        // Durations are in ticks of 0.05 s. Four ticks last 0.2 s, so at 16 ms per frame adsLisse
        // moves by 0.08. The floor of 1 tick prevents a zero divisor.
        float pasAds = dt / (dureeAds * 0.05f);
        BlastClientState.adsLisse = cible > 0
                ? Math.min(1f, BlastClientState.adsLisse + pasAds)
                : Math.max(0f, BlastClientState.adsLisse - pasAds);

        // This is the same 350 ms window dessine uses to damp the walk bob. A recent shot also
        // blocks the sprint pose, and sprint never starts above 20% aim.
        boolean tirRecent = coupNano > 0 && maintenant - coupNano < 350_000_000L;
        float cibleSprint = BlastClientState.sprint && !tirRecent && BlastClientState.adsLisse < 0.2f
                ? 1f : 0f;
        // Entering sprint always takes 3 ticks. The floor of 2 only affects the weapon's exit
        // duration.
        int dureeSprint = Math.max(2, cibleSprint > 0 ? 3 : temps.sortieCourse());
        float pasSprint = dt / (dureeSprint * 0.05f);
        BlastClientState.sprintLisse = cibleSprint > 0
                ? Math.min(1f, BlastClientState.sprintLisse + pasSprint)
                : Math.max(0f, BlastClientState.sprintLisse - pasSprint);

        BlastClientState.secousse *= (float) Math.exp(-dt * 5.5);
        if (BlastClientState.secousse < 0.004f) {
            BlastClientState.secousse = 0f;
        }

        var joueur = net.minecraft.class_310.method_1551().field_1724;
        // Without a player, all smoothed motion is zeroed so nothing jumps back on return. The bob
        // phase and the last yaw and pitch are kept.
        if (joueur == null) {
            vitesseLisse = 0f;
            swayVitesseT = 0f;
            swayVitesseL = 0f;
            swayTangage = 0f;
            swayLacet = 0f;
            chuteLisse = 0f;
            return;
        }

        float v = (float) joueur.method_18798().method_37267();
        vitesseLisse += (v - vitesseLisse) * Math.min(1f, dt * 10f);
        phaseBob += vitesseLisse * dt * 34f;
        // 128 pi : la phase reste bornee sans saut visible du balancement
        if (phaseBob > 402.12387f) {
            phaseBob -= 402.12387f;
        }

        float vy = net.minecraft.class_3532.method_15363(
                (float) joueur.method_18798().field_1351, -1.4f, 0.8f);
        chuteLisse += (vy - chuteLisse) * Math.min(1f, dt * (joueur.method_24828() ? 9f : 5f));

        float dLacet = net.minecraft.class_3532.method_15393(
                joueur.method_36454() - dernierLacetJoueur);
        float dTangage = joueur.method_36455() - dernierTangageJoueur;
        dernierLacetJoueur = joueur.method_36454();
        dernierTangageJoueur = joueur.method_36455();
        // Turn deltas are bounded to ±10 degrees, so a large jump, such as the first frame after a
        // reset, cannot launch the spring.
        dLacet = net.minecraft.class_3532.method_15363(dLacet, -10f, 10f);
        dTangage = net.minecraft.class_3532.method_15363(dTangage, -10f, 10f);
        float raideur = 70f + BlastClientState.adsLisse * 90f;
        float frein = 13f + BlastClientState.adsLisse * 9f;
        // The damped spring updates velocity first and then position with the new velocity. Its
        // target is the player's per-frame turn. Aiming raises stiffness from 70 to 160 and
        // damping from 13 to 22, so the weapon follows faster and settles sooner.
        swayVitesseL += (dLacet - swayLacet) * raideur * dt - swayVitesseL * frein * dt;
        swayVitesseT += (dTangage - swayTangage) * raideur * dt - swayVitesseT * frein * dt;
        swayLacet += swayVitesseL * dt;
        swayTangage += swayVitesseT * dt;

        int ticksRecharge = BlastClientState.rechargeTicks;
        // A new timer starts when the tick count rises since the last frame or no timer is
        // running. A restarted reload therefore restarts the animation. The animation then runs on
        // wall-clock time for rechargeTotal × 50 ms, not on the tick countdown.
        if (ticksRecharge > 0 && (rechargeDebut == 0L || ticksRecharge > dernierRechargeTicks)) {
            rechargeDebut = maintenant;
            rechargeMs = Math.max(1, BlastClientState.rechargeTotal) * 50;
        } else if (ticksRecharge <= 0) {
            rechargeDebut = 0L;
        }
        dernierRechargeTicks = ticksRecharge;
        int ticksDegaine = BlastClientState.degaine;
        if (ticksDegaine > 0 && (degaineDebut == 0L || ticksDegaine > dernierDegaineTicks)) {
            degaineDebut = maintenant;
            degaineMs = Math.max(1, BlastClientState.degaineTotal) * 50;
        } else if (ticksDegaine <= 0) {
            degaineDebut = 0L;
        }
        dernierDegaineTicks = ticksDegaine;
    }

    /** Progression de la recharge en 0..1, ou -1 hors recharge. */
    private static float rechargeProgres() {
        if (rechargeDebut == 0L || rechargeMs <= 0) {
            return -1f;
        }
        float p = ((System.nanoTime() - rechargeDebut) / 1e6f) / rechargeMs;
        // Past the end, this returns -1 even if rechargeTicks is still positive, so dessine falls
        // back to the swing or the recoil.
        return p >= 1f ? -1f : Math.max(0f, p);
    }

    /** Reste de la degaine, de 1 a 0 ; 0 hors degaine. */
    private static float degaineProgres() {
        if (degaineDebut == 0L || degaineMs <= 0) {
            return 0f;
        }
        float p = ((System.nanoTime() - degaineDebut) / 1e6f) / degaineMs;
        return p >= 1f ? 0f : 1f - Math.max(0f, p);
    }

    /** Roles de la machine a clips du squelette : repos, montee, boucle de souffle, arret. */
    private static final int REPOS = 0, MONTEE = 1, BOUCLE = 2, ARRET = 3;
    private static int clipRole = REPOS;
    private static long clipDebut = 0L;

    /** Delai sans nouveau coup avant de considerer le tir comme relache. */
    private static final long SILENCE_AVANT_ARRET = 150_000_000L;

    /** Avance la machine a clips d'une image. {@code sq} nul = rien a jouer. */
    private static void avanceLeSouffle(Squelette sq, gg.solvenor.blastpunk.data.GunDef def, long now) {
        if (sq == null) {
            return;
        }
        double depuisCoup = coupNano <= 0 ? 1e9 : (now - coupNano) / 1e9;
        // With no shot yet, the age is set to 1e9 s, so souffle is false. Sustained fire must land
        // a new shot every 150 ms or the machine leaves the loop for the stop clip.
        boolean souffle = depuisCoup * 1e9 < SILENCE_AVANT_ARRET;
        float age = (now - clipDebut) / 1e9f;
        switch (clipRole) {
            case REPOS -> {
                if (souffle) { clipRole = MONTEE; clipDebut = now; }
            }
            case MONTEE -> {
                Squelette.Clip m = sq.clip(nomMontee(def));
                // tir relache AVANT la fin de la montee : on passe directement a l'arret.
                if (!souffle) { clipRole = ARRET; clipDebut = now; }
                else if (m == null || age >= m.duree()) { clipRole = BOUCLE; clipDebut = now; }
            }
            case BOUCLE -> {
                // on boucle tant que ca tire, on s'arrete au relachement.
                if (!souffle) { clipRole = ARRET; clipDebut = now; }
            }
            case ARRET -> {
                Squelette.Clip a = sq.clip("arret");
                // tir repris PENDANT l'arret : on relance la montee.
                if (souffle) { clipRole = MONTEE; clipDebut = now; }
                else if (a == null || age >= a.duree()) { clipRole = REPOS; clipDebut = now; }
            }
            default -> clipRole = REPOS;
        }
    }

    /** L'intro de chaque arme : les Frimas ont leur propre clip. */
    private static String nomMontee(gg.solvenor.blastpunk.data.GunDef def) {
        // A null def becomes an empty id, so startsWith still works.
        String id = def == null ? "" : def.id();
        return id.startsWith("frimas") ? "charge_froide" : "allumage";
    }

    /** Le clip de boucle de l'arme. */
    private static String nomBoucle(gg.solvenor.blastpunk.data.GunDef def) {
        String id = def == null ? "" : def.id();
        return id.startsWith("frimas") ? "souffle_glacial" : "souffle";
    }

    /** Le clip que le gestionnaire veut rendre a cette image. */
    private static String clipCourant(gg.solvenor.blastpunk.data.GunDef def) {
        return switch (clipRole) {
            case MONTEE -> nomMontee(def);
            case BOUCLE -> nomBoucle(def);
            case ARRET -> "arret";
            default -> "repos";
        };
    }

    /** La pile est-elle une arme du mod ? */
    public static boolean estUneArme(net.minecraft.class_1799 pile) {
        // The empty check comes first.
        return !pile.method_7960() && pile.method_7909() instanceof gg.solvenor.blastpunk.item.GunItem;
    }

    /** L'arme synchronisee pour les durees de {@link Manip}, ou null si introuvable. */
    private static gg.solvenor.blastpunk.data.GunDef armeSynchro() {
        // A lookup exception becomes null, as if no weapon were found.
        try {
            return gg.solvenor.blastpunk.data.Guns.get(BlastClientState.arme);
        } catch (RuntimeException ignore) {
            return null;
        }
    }

    /**
     * Facteur de zoom en visee, applique au champ de vue. 1.0 = aucun effet.
     * Les armes de melee ne zooment pas.
     */
    public static double facteurZoom() {
        float ads = BlastClientState.adsLisse;
        if (ads < 0.001f) {
            return 1.0;
        }
        var d = gg.solvenor.blastpunk.data.Guns.get(BlastClientState.arme);
        if (d != null && d.famille().equals("melee")) {
            return 1.0;
        }
        // The zoom has a floor of 0.15. Eased by smoothstep, half-way aim with a zoom of 0.6 gives
        // 1 - 0.5 × 0.4 = 0.8.
        float zoom = d == null ? 0.85f : Math.max(0.15f, d.zoom());
        float e = ads * ads * (3f - 2f * ads);
        return 1.0 - e * (1.0 - zoom);
    }

    /** Le balancement de CAMERA : demarche, inclinaison en sprint et roulis de tir. */
    public static void balanceCamera(net.minecraft.class_4587 matrices) {
        // En ADS le balancement est fortement reduit pour garder la vue sur la cible.
        float amp = Math.min(1f, vitesseLisse / 0.22f) * (1f - BlastClientState.adsLisse * 0.75f);
        // The bob reaches full amplitude at a speed of 0.22. Full aim leaves 25% of it.
        if (amp > 0.01f) {
            matrices.method_22904(Math.sin(phaseBob) * 0.022f * amp,
                    -Math.abs(Math.cos(phaseBob)) * 0.018f * amp, 0.0);
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(
                    (float) Math.sin(phaseBob) * 0.9f * amp));
            matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(
                    (float) Math.abs(Math.cos(phaseBob - 0.2f)) * 1.1f * amp));
        }
        float sp = BlastClientState.sprintLisse;
        if (sp > 0.01f) {
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(
                    (-1.8f + (float) Math.sin(phaseBob * 0.5f) * 0.6f) * sp));
        }
        // Roulis du dernier tir.
        float roulis = roulisDeTir();
        if (roulis != 0f) {
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(roulis));
        }
        // Effets de Ressenti sur la camera.
        Ressenti.camera(matrices);
    }

    /** Pose a la hanche par famille : position, echelle et rotations {@code rx/ry/rz}. */
    @Environment(EnvType.CLIENT)
    private record Pose(float x, float y, float z, float ech, float rx, float ry, float rz) {}

    private static Pose pose(String famille) {
        return switch (famille) {
            case "pistolet" -> new Pose(0.56f, -0.47f, -0.60f, 1f, 0f, -6f, 0f);
            case "smg" -> new Pose(0.58f, -0.50f, -0.66f, 1f, 0f, -6f, 0f);
            case "pompe" -> new Pose(0.61f, -0.53f, -0.74f, 1.05f, 0f, -5f, 0f);
            case "sniper" -> new Pose(0.62f, -0.52f, -0.80f, 1.05f, 0f, -4f, 0f);
            case "mitrailleuse" -> new Pose(0.64f, -0.57f, -0.76f, 1.10f, 0f, -5f, 0f);
            case "lance" -> new Pose(0.62f, -0.55f, -0.74f, 1.08f, 0f, -6f, 0f);
            case "arc" -> new Pose(0.56f, -0.49f, -0.66f, 1.00f, 0f, -8f, 0f);
            case "magie" -> new Pose(0.54f, -0.46f, -0.62f, 1.00f, 0f, -8f, 0f);
            case "melee" -> new Pose(0.58f, -0.50f, -0.60f, 1.00f, 0f, -10f, 0f);
            default -> new Pose(0.60f, -0.52f, -0.70f, 1f, 0f, -6f, 0f);
        };
    }

    /** Pose de visee par famille : l'arme ramenee pres du centre de l'ecran. */
    private static Pose poseVisee(String famille) {
        return switch (famille) {
            case "sniper" -> new Pose(0.00f, -0.468f, -0.72f, 1f, 0f, 0f, 0f);
            case "pistolet" -> new Pose(0.03f, -0.454f, -0.58f, 1f, 0f, 0f, 0f);
            case "smg" -> new Pose(0.03f, -0.47f, -0.62f, 1f, 0f, 0f, 0f);
            case "pompe" -> new Pose(0.06f, -0.473f, -0.66f, 1f, 0f, 0f, 0f);
            case "lance" -> new Pose(0.05f, -0.52f, -0.70f, 1f, 0f, 0f, 0f);
            case "arc" -> new Pose(0.07f, -0.46f, -0.62f, 1f, 0f, 0f, 0f);
            case "magie" -> new Pose(0.04f, -0.445f, -0.60f, 1f, 0f, 0f, 0f);
            case "mitrailleuse" -> new Pose(0.03f, -0.525f, -0.70f, 1f, 0f, 0f, 0f);
            default -> new Pose(0.03f, -0.475f, -0.64f, 1f, 0f, 0f, 0f);
        };
    }

    /** Rendu de l'arme en main dans le cadrage du porteur. @return vrai si le rendu est pris en charge. */
    public static boolean dessine(net.minecraft.class_1309 porteur, net.minecraft.class_1799 pile,
                                  float equip, net.minecraft.class_4587 matrices,
                                  net.minecraft.class_4597 consommateurs, int light) {
        if (!estUneArme(pile)) {
            return false;
        }
        var client = net.minecraft.class_310.method_1551();
        if (client.field_1687 == null) {
            return false;
        }
        // La LUNETTE posee masque l'arme.
        if (gg.solvenor.blastpunk.client.hud.Lunette.posee()) {
            return true;
        }

        String id = gg.solvenor.blastpunk.item.GunItem.gunId(pile);
        // When the stack has no id, the synced weapon id is used.
        if (id == null || id.isEmpty()) {
            id = BlastClientState.arme;
        }
        var def = gg.solvenor.blastpunk.data.Guns.get(id);
        String famille = def == null ? "assaut" : def.famille();
        Pose p = pose(famille);
        Pose vz = poseVisee(famille);
        float ads = BlastClientState.adsLisse;
        float e = ads * ads * (3f - 2f * ads);            // smoothstep : transition adoucie
        float hanche = 1f - e;                            // part de la pose a la hanche
        long now = System.nanoTime();
        // Miroir pour les gauchers : bras principal gauche.
        boolean gaucher = porteur instanceof net.minecraft.class_1657 j
                ? j.method_6068() == net.minecraft.class_1306.field_6182 : false;
        float cote = gaucher ? -1f : 1f;

        // Every path after this push reaches the pop at the end. The early returns above all
        // happen before the push.
        matrices.method_22903();

        // ─── Degaine active : l'arme sort du bas de l'ecran et MONTE au passage. ─────────────
        float sortie = Math.max(equip, degaineProgres());
        if (sortie > 0.001f) {
            matrices.method_46416(0f, -0.62f * sortie, 0.10f * sortie);
            matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-38f * sortie));
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(14f * sortie * cote));
        }

        // ─── Pose : hanche (famille, miroitee si gaucher) melangee a la pose de visee. ───
        matrices.method_46416(lerp(p.x() * cote, vz.x() * cote, e),
                lerp(p.y(), vz.y(), e), lerp(p.z(), vz.z(), e));
        // L'echelle de famille.
        if (p.ech() != 1f) {
            matrices.method_22905(p.ech(), p.ech(), p.ech());
        }
        // Rotations de la pose, attenuees en visee et miroitees si gaucher.
        if (p.rx() != 0f) {
            matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(p.rx() * hanche));
        }
        if (p.ry() != 0f) {
            matrices.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(p.ry() * hanche * cote));
        }
        if (p.rz() != 0f) {
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(p.rz() * hanche * cote));
        }

        // ─── Effets de Ressenti, doses par la hanche. ───────
        Ressenti.viewmodel(matrices, cote, hanche);

        float recharge = rechargeProgres();
        // Balancement de marche, attenue juste apres un tir.
        boolean tirRecent = coupNano > 0 && now - coupNano < 350_000_000L;
        float amortiTir = tirRecent ? 0.35f : 1f;
        float amp = Math.min(1f, vitesseLisse / 0.22f) * hanche * amortiTir;
        if (amp > 0.01f) {
            matrices.method_22904(Math.sin(phaseBob) * 0.03f * amp * cote,
                    -Math.abs(Math.cos(phaseBob)) * 0.04f * amp, 0.0);
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(
                    (float) Math.sin(phaseBob) * 2.0f * amp * cote));
        }
        // L'embardee en chute : l'arme suit la vitesse verticale.
        if (Math.abs(chuteLisse) > 0.01f) {
            float c = net.minecraft.class_3532.method_15363(chuteLisse, -1f, 0.8f) * hanche;
            matrices.method_46416(0f, -c * 0.085f, 0.0f);
            matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(c * 7f));
        }

        // Sway runs at 1.0 at the hip and falls to 0.3 at full aim.
        float fs = 1f - e * 0.7f;            // le sway s'attenue en visee
        matrices.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(-swayLacet * 1.15f * fs));
        matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(swayTangage * 0.8f * fs));
        matrices.method_46416(-swayLacet * 0.0045f * fs, swayTangage * 0.0030f * fs, 0.0f);
        matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(
                net.minecraft.class_3532.method_15363(swayLacet, -8f, 8f) * 0.9f * fs * cote));

        float sp = BlastClientState.sprintLisse * hanche;
        if (sp > 0.01f) {
            matrices.method_46416(-0.06f * sp * cote, -0.09f * sp, 0.05f * sp);
            matrices.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(26f * sp * cote));
            matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-9f * sp));
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(16f * sp * cote));
        }

        // Reload takes priority over the melee swing, which takes priority over firing recoil.
        // Only one of them runs per frame.
        if (recharge >= 0f) {
            appliqueRecharge(matrices, recharge, cote);
        } else if (coupMelee) {
            appliqueBalancement(matrices, now, cote);
        } else {
            appliqueRecul(matrices, now, cote, e);
        }

        // Respiration permanente sur un cycle de 8 s.
        float t = (now % 8_000_000_000L) / 8e9f * (float) (2 * Math.PI);
        float souffle = 0.004f * (1f - e * 0.6f);
        matrices.method_22904(Math.sin(t) * souffle, Math.sin(t * 2f) * souffle * 0.75, 0.0);

        // Squelette si le modele en a un, avec le clip choisi par la machine a clips ;
        // sinon le rendu d'item classique.
        var sq = def == null ? null : Squelette.de(Peaux.modele(def));
        if (sq != null) {
            // The clip machine advances only while a skeleton is rendered. Without one, clipRole
            // keeps its last value.
            avanceLeSouffle(sq, def, now);
            sq.rendre(matrices, consommateurs, light, sq.clip(clipCourant(def)),
                    (now - clipDebut) / 1e9f);
        } else {
            // A null wearer passes seed 0.
            client.method_1480().method_23178(pile, gaucher
                            ? net.minecraft.class_811.field_4321 : net.minecraft.class_811.field_4322,
                    light, net.minecraft.class_4608.field_21444, matrices, consommateurs, client.field_1687,
                    porteur == null ? 0 : porteur.method_5628());
        }

        matrices.method_22909();
        return true;
    }

    /** Recul du dernier coup : recul, cabrage et roulis en oscillation amortie, miroites avec le cote. */
    private static void appliqueRecul(net.minecraft.class_4587 matrices, long now, float cote, float ads) {
        double age = ageDuCoup(now, coupProfil.duree());
        if (age < 0) {
            return;
        }
        var pr = coupProfil;
        // The damping rate scales with the profile duration, so the envelope has fallen to e^-4.2,
        // about 1.5%, just as ageDuCoup stops returning an age. The recoil therefore fades out
        // instead of snapping off. For pompe, 4.2 / 0.52 ≈ 8.1 per second. The 0.08 floor caps the
        // rate at 52.5.
        double amorti = 4.2 / Math.max(0.08, pr.duree());
        float k = (float) (Math.exp(-age * amorti) * Math.cos(age * pr.pulse())) * coupForce;
        float epaule = 1f - ads * 0.55f;          // ADS : recul reduit
        float s = coupSens * cote;                // miroir pour les gauchers
        matrices.method_46416(s * 0.045f * pr.recule() * k * epaule,
                0.11f * pr.recule() * k * epaule,
                (pr.recule()) * k * epaule);
        matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(pr.monte() * k * epaule));
        matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(pr.roule() * s * k * epaule));
        matrices.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(pr.roule() * 0.7f * s * k * epaule));
    }

    /** Le balancement de corps a corps : armement, passage du coup, puis retour. */
    private static void appliqueBalancement(net.minecraft.class_4587 matrices, long now, float cote) {
        double age = ageDuCoup(now, coupProfil.duree());
        if (age < 0) {
            return;
        }
        // t goes from 0 to 1 over the profile duration. The wind-up rises over the first 30% and
        // falls over the remaining 70%. The strike peaks at 37.5% and is back to zero from 75%.
        float t = (float) (age / coupProfil.duree());            // enveloppe 0→1
        float s = coupSens * cote;
        float arme = t < 0.3f ? adoucis(t / 0.3f) : 1f - adoucis((t - 0.3f) / 0.7f);
        float passage = (float) Math.sin(Math.min(1f, t / 0.75f) * Math.PI);
        matrices.method_46416(s * (0.10f - passage * 0.26f), 0.16f * arme - passage * 0.1f, 0.1f * arme);
        matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-34f * arme + passage * 52f));
        matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(s * (26f * arme - passage * 62f)));
        matrices.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(s * passage * 30f));
    }

    /** Animation de recharge : l'arme bascule, puis une suite de gestes selon la progression {@code p}. */
    private static void appliqueRecharge(net.minecraft.class_4587 matrices, float p, float cote) {
        // The tilt eases in over the first 16% and out over the last 16%.
        float bascule = p < 0.16f ? adoucis(p / 0.16f) :
                p > 0.84f ? 1f - adoucis((p - 0.84f) / 0.16f) : 1f;
        matrices.method_46416(0.04f * bascule * cote, -0.26f * bascule, 0.09f * bascule);
        matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(34f * bascule * cote));
        matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-22f * bascule));
        matrices.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(-16f * bascule * cote));
        // Petite secousse vers le haut.
        if (p > 0.20f && p < 0.34f) {
            float coup = (float) Math.sin((p - 0.20f) / 0.14f * Math.PI);
            matrices.method_46416(0f, 0.03f * coup, 0f);
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(6f * coup * cote));
        }
        // L'arme descend un peu.
        if (p > 0.30f && p < 0.56f) {
            float creux = (float) Math.sin((p - 0.30f) / 0.26f * Math.PI);
            matrices.method_46416(0f, -0.075f * creux, 0f);
        }
        // Enfoncement avec le canon qui plonge.
        if (p > 0.54f && p < 0.68f) {
            float enfonce = (float) Math.sin((p - 0.54f) / 0.14f * Math.PI);
            matrices.method_46416(0f, -0.085f * enfonce, 0f);
            matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-11f * enfonce));
        }
        // Claquement : recul lateral bref.
        if (p > 0.68f && p < 0.80f) {
            float claque = (float) Math.sin((p - 0.68f) / 0.12f * Math.PI);
            matrices.method_46416(-0.045f * claque * cote, 0f, 0.055f * claque);
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(-17f * claque * cote));
        }
        // Rebond final, qui s'amortit.
        if (p > 0.86f) {
            // The bounce ends at zero at p = 1.
            float fin = (p - 0.86f) / 0.14f;
            float rebond = (float) Math.sin(fin * Math.PI) * (1f - fin * 0.4f);
            matrices.method_46416(0f, 0.022f * rebond, 0f);
            matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(4.5f * rebond));
        }
    }

    /** smoothstep. */
    private static float adoucis(float x) {
        x = net.minecraft.class_3532.method_15363(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
