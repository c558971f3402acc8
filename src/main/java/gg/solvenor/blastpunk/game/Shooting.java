package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.data.Manip;
import gg.solvenor.blastpunk.item.BlastItems;
import gg.solvenor.blastpunk.item.GunItem;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1675;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Cœur du tir : cadence, rechargement, hitscan, portée, dégâts, dispersion, et
 * PUSH de l’état d’arme vers le client.
 */
public final class Shooting {

    private Shooting() {}

    private static final Map<UUID, Long> PROCHAIN_TIR = new HashMap<>();
    private static final Set<UUID> VISEURS = new HashSet<>();
    /** Dernier arme tenue par joueur, pour détecter un changement de main. */
    private static final Map<UUID, String> EN_MAIN = new HashMap<>();
    /** Dernier état d'arme envoyé au client (pour ne renvoyer qu'au changement). */
    private static final Map<UUID, BlastNet.WeaponSync> DERNIER_SYNC = new HashMap<>();

    /** Dernier tick où le joueur courait sans tir ni visée récents. */
    private static final Map<UUID, Long> COURSE = new HashMap<>();
    /** Dernier tick où le joueur a tiré ou changé de visée. */
    private static final Map<UUID, Long> DEMANDE = new HashMap<>();
    /** Ticks après une demande pendant lesquels la course n'est pas notée. */
    private static final int GEL_DEMANDE = 3;

    /** Amorçage de la dispersion : chaque tir élargit le cône, qui retombe
     *  après un court répit. */
    private static final float FLEUR_PAR_TIR = 0.22f;   // amorçage du cône par tir, × base
    private static final float FLEUR_MAX = 1.0f;        // plafond de l'amorçage, × base
    private static final float FLEUR_DECROIT = 0.18f;   // retombée, × base/tick
    /** Plafond absolu de l'amorçage (en degrés). */
    private static final float FLEUR_PLAFOND_ABSOLU = 2.0f;
    /** Amorçage accumulé par joueur et son dernier tir. */
    private static final Map<UUID, Float> FLEUR = new HashMap<>();
    private static final Map<UUID, Long> FLEUR_QUAND = new HashMap<>();

    /** Ticks entre le déclenchement d'un coup au corps-à-corps et son résultat. */
    private static final int BALANCEMENT_TICKS = 5;

    /** Mêlée : portée réelle du coup. */
    public static final double PORTEE_MELEE = 3.2;
    /** Mêlée : délai minimal avant le coup suivant après un coup raté. */
    private static final int MELEE_RATE = 6;
    /** Mêlée : demi-angle du balayage (degrés, axe de visée). */
    private static final float MELEE_ARC = 18f;
    /** Crosse (alt-feu) : dégâts, portée et cadence. */
    private static final float CROSSE_DEGATS = 35f;
    private static final double CROSSE_PORTEE = 2.9;
    private static final int CROSSE_CADENCE = 14;
    /** Portée max du rayon hitscan. */
    private static final double TRACE_MAX = 240;

    /** Coups de mêlée en attente de résolution (crosse comprise). */
    private static final List<Balancement> BALANCEMENTS = new ArrayList<>();

    /** Marqueurs de toucher renvoyés au client. */
    private static final byte MARQUE_CORPS = 0, MARQUE_TETE = 1, MARQUE_BULLE = 2,
            MARQUE_ABATTU = 3, MARQUE_ELIMINE = 4, MARQUE_BULLE_CASSEE = 5;

    /**
     * Salve : tous les plombs d’une rafale se CUMULENT par cible au lieu
     * d’être annoncés un par un.
     */
    private static final Map<Integer, Salve> SALVE = new LinkedHashMap<>();
    /**
     * Set only between ouvreLaSalve and fermeLaSalve. While set, applique accumulates into SALVE
     * instead of announcing each hit.
     */
    private static boolean salveOuverte = false;

    /**
     * Per-target total for one volley: summed bubble and life damage, plus the most severe marker
     * and its sound.
     */
    private static final class Salve {
        class_1309 cible;
        class_243 ou;
        float bulle;
        float vie;
        byte marque = Shooting.MARQUE_CORPS;
        boolean tete;
        class_3414 note;
        float hauteur;
        GunDef def;
        int coups;
    }

    public static void init() {
        Projectiles.init();
        ServerPlayNetworking.registerGlobalReceiver(BlastNet.Fire.ID,
                (paquet, ctx) -> { var p = ctx.player(); ctx.server().execute(() -> tire(p, paquet.alt())); });
        ServerPlayNetworking.registerGlobalReceiver(BlastNet.Reload.ID,
                (paquet, ctx) -> { var p = ctx.player(); ctx.server().execute(() -> recharge(p)); });
        // Every aim packet counts as an action that interrupts running. The aim sound plays only
        // when the aim state actually flips.
        ServerPlayNetworking.registerGlobalReceiver(BlastNet.Ads.ID, (paquet, ctx) -> {
            var p = ctx.player();
            ctx.server().execute(() -> {
                noteDemande(p);
                boolean avant = VISEURS.contains(p.method_5667());
                if (paquet.actif()) VISEURS.add(p.method_5667()); else VISEURS.remove(p.method_5667());
                if (avant != paquet.actif())
                    BlastSounds.pour(p, paquet.actif() ? BlastSounds.VISEE_ON : BlastSounds.VISEE_OFF, 0.5f, 1.0f);
            });
        });
        ServerTickEvents.END_SERVER_TICK.register(Shooting::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> {
            // A handler without a player entity has nothing to clean up.
            if (h.method_32311() == null) return;
            UUID u = h.method_32311().method_5667();
            PROCHAIN_TIR.remove(u); VISEURS.remove(u); EN_MAIN.remove(u);
            DERNIER_SYNC.remove(u); COURSE.remove(u); DEMANDE.remove(u);
            FLEUR.remove(u); FLEUR_QUAND.remove(u);
            // Pending swings of the leaving player are dropped here. Otherwise resoutLesCoups
            // would drop them once it no longer finds the player.
            BALANCEMENTS.removeIf(b -> b.qui().equals(u));
        });
    }

    /** Le joueur vise-t-il. */
    public static boolean vise(class_3222 p) { return p != null && VISEURS.contains(p.method_5667()); }

    /** Note le tick d'une action (tir, visée) qui interrompt la course. */
    private static void noteDemande(class_3222 p) {
        if (p == null || !(p.method_37908() instanceof class_3218 monde)) return;
        DEMANDE.put(p.method_5667(), monde.method_8510());
    }

    /**
     * Sortie de course : pendant quelques ticks après la course, selon la manip
     * de l'arme, le tir est bloqué.
     */
    private static boolean enSortieDeCourse(class_3222 p, GunDef def, long now) {
        // The manip's sprint-out time is shortened by 2 ticks. At 2 or less nothing is blocked.
        // Example: sortieCourse 6 gives 4 ticks, so with running noted at tick 100, shots at 100
        // to 103 are refused and tick 104 fires.
        int sortie = Manip.de(def).sortieCourse() - 2;
        if (sortie <= 0) return false;
        Long course = COURSE.get(p.method_5667());
        if (course == null) return false;
        // A running tick later than now means the world clock went back. The stale entry is
        // dropped so it cannot block firing.
        if (course > now) { COURSE.remove(p.method_5667()); return false; } // horloge remise en arrière
        return now - course < sortie;
    }

    /** Valide et résout un tir (hitscan, projectile, mêlée ou crosse). */
    public static boolean tire(class_3222 p, boolean alt) {
        if (p == null || p.method_31481()) return false;
        // Hors de l'état vif, rien ne part.
        if (Vitals.etat(p) != 0) return false;
        if (!(p.method_37908() instanceof class_3218 monde)) return false;
        long now = monde.method_8510();
        // Noted before the alt branch, so a butt strike also counts as an action that stops
        // running from being recorded.
        noteDemande(p); // un tir signifie que le joueur n'est pas en course

        // The butt strike skips the held-weapon checks below: sprint-out, reload, per-item rate
        // and ammo.
        if (alt) return crosse(monde, p, now);

        class_1799 pile = p.method_6047();
        GunDef def = GunItem.def(pile);
        if (def == null) return false;

        if (enSortieDeCourse(p, def, now)) return false;

        // --- Rechargement en cours ------------------------------------------
        long finRecharge = GunItem.finRechargement(pile);
        // finRechargement is 0 when no reload is running, so this branch only runs during an
        // active reload.
        if (now < finRecharge) {
            // Un rechargement en cours s'interrompt au tir s'il reste des
            // munitions au chargeur.
            if (def.chargeur() > 0 && GunItem.munitions(pile) > 0) {
                // Firing cancels the reload only when rounds remain in the magazine. An empty
                // magazine must wait for the reload timer.
                GunItem.setRechargement(pile, 0L, 0);
                BlastSounds.pour(p, BlastSounds.RECHARGE_CLIC, 0.55f, 0.85f);
            } else {
                return false; // rechargement en cours, le joueur attend
            }
        }
        Long prochain = PROCHAIN_TIR.get(p.method_5667());
        // PROCHAIN_TIR is shared by shots, butt strikes, draw time and the missed-swing delay. Any
        // of them holds back the next shot.
        if (prochain != null && now < prochain) return false; // cadence client↔serveur

        // Cadence propre à l'objet.
        if (now - GunItem.dernierTir(pile) < def.cadenceTicks()) return false;

        // --- Munitions & chargeur ------------------------------------------
        boolean sansChargeur = def.chargeur() <= 0;
        // Weapons without a magazine always count as holding one round and never spend ammo.
        int mun = sansChargeur ? 1 : GunItem.munitions(pile);
        if (mun <= 0) {
            BlastSounds.pour(p, BlastSounds.TIR_VIDE, 0.8f, 1.0f);
            // petit répit anti-spam, puis rechargement automatique
            PROCHAIN_TIR.put(p.method_5667(), now + 8);
            recharge(p);
            return false;
        }

        boolean melee = def.famille().equals("melee");
        if (!sansChargeur) GunItem.setMunitions(pile, mun - 1);
        GunItem.setDernierTir(pile, now);
        // +5 ticks en mêlée : le temps du balancement.
        PROCHAIN_TIR.put(p.method_5667(), now + Math.max(1, def.cadenceTicks())
                + (melee ? BALANCEMENT_TICKS : 0));

        // N’enregistre que les tirs réellement partis.
        Banc.noteTir(p, def.id(), Math.max(1, def.plombs()));

        // ---- Dégâts de base
        float degats = def.degatsReels();

        class_243 oeil = p.method_33571();
        class_243 dir = p.method_5828(1.0f);
        class_243 canon = bouche(oeil, dir); // origine de la traînée, depuis l'arme
        // Dispersion du cône, élargie par l'amorçage des tirs répétés.
        float dispersion = gerbe(p, def, now);

        if (Guns.estProjectile(def)) {
            // Projectile : une entité simulée part de la bouche.
            class_243 tir = disperse(monde, dir, dispersion);
            Projectiles.lance(monde, p, def, canon, tir, degats);
        } else if (melee) {
            // Mêlée : le coup est armé et résolu après le balancement.
            armeLeCoup(monde, p, def, degats, now);
        } else {
            int plombs = Math.max(1, def.plombs());
            // The finally block always closes the volley, even if a ray throws. Otherwise later
            // single hits would keep piling into SALVE and never be announced.
            ouvreLaSalve();
            try {
                for (int i = 0; i < plombs; i++) {
                    // Each pellet draws its own direction inside the same cone.
                    class_243 tir = disperse(monde, dir, dispersion);
                    rayon(monde, p, def, canon, tir, degats);
                }
            } finally {
                // Annonce unique des dégâts cumulés par cible.
                fermeLaSalve(p);
            }
        }

        // Détonation entendue autour du tireur.
        BlastSounds.autour(monde, p, p.method_24515(), BlastSounds.tirDe(def),
                BlastSounds.porteeTir(def), 0.95f + monde.field_9229.method_43057() * 0.1f);

        envoieArme(p, pile, def, now); // met à jour le compteur / la recharge
        return true;
    }

    // ---- Mêlée ---------------------------------------------------------------

    /** Arme un coup au corps-à-corps : il « touche » dans {@link #BALANCEMENT_TICKS}. */
    private static void armeLeCoup(class_3218 monde, class_3222 p, GunDef def,
                                   float degats, long now) {
        // The swing lands BALANCEMENT_TICKS later, using the player's aim at that moment and not
        // at the press.
        BALANCEMENTS.add(new Balancement(p.method_5667(), now + BALANCEMENT_TICKS,
                def.id(), degats, def.multTete(), PORTEE_MELEE, false));
        // Ressort bandé.
        BlastSounds.joue(monde, p.method_24515(), BlastSounds.RESSORT, 0.7f, 1.25f);
    }

    /**
     * Alt-feu : coup de crosse UNIQUE, dégâts {@link #CROSSE_DEGATS}, multiplicateur
     * de tête ×1, portée {@link #CROSSE_PORTEE}, cadence {@link #CROSSE_CADENCE},
     * résolu quelques ticks plus tard.
     *
     * <p>La cadence de crosse est décomptée sur {@link #PROCHAIN_TIR}, commune
     * avec les tirs.</p>
     */
    private static boolean crosse(class_3218 monde, class_3222 p, long now) {
        Long prochain = PROCHAIN_TIR.get(p.method_5667());
        if (prochain != null && now < prochain) return false;
        // The butt strike cadence is written unconditionally and replaces any longer pending
        // delay.
        PROCHAIN_TIR.put(p.method_5667(), now + CROSSE_CADENCE);
        // Le bruit du coup part à la demande ; le son de contact vient quand
        // le coup touche (`traverse`).
        BlastSounds.joue(monde, p.method_24515(), BlastSounds.BOING, 0.9f, 1.0f);
        // A butt strike resolves 3 ticks after the press with a head multiplier of 1.
        BALANCEMENTS.add(new Balancement(p.method_5667(), now + 3, "crosse",
                CROSSE_DEGATS, 1.0f, CROSSE_PORTEE, true));
        return true;
    }

    /** Résout un coup arrivé à maturité : balaye autour de l'axe de visée et
     *  frappe la cible la plus proche. */
    private static boolean traverse(class_3218 monde, class_3222 p, Balancement b) {
        class_243 oeil = p.method_33571();
        float lacet = p.method_36454();
        float tangage = p.method_36455();

        class_3966 meilleur = null;
        double plusPres = Double.MAX_VALUE;
        // Three rays: along the aim, then MELEE_ARC degrees to each side in yaw. The hit point
        // nearest the eye wins.
        for (float ecart : new float[]{0f, -MELEE_ARC, MELEE_ARC}) {
            class_243 dir = direction(tangage, lacet + ecart);
            class_243 fin = oeil.method_1019(dir.method_1021(b.portee()));
            class_3966 coup = class_1675.method_18075(p, oeil, fin,
                    new class_238(oeil, fin).method_1014(0.6),
                    e -> cibleValable(p, e), b.portee() * b.portee());
            if (coup == null) continue;
            // Squared distances are enough to compare which hit is nearest.
            double d = oeil.method_1025(coup.method_17784());
            if (d < plusPres) { plusPres = d; meilleur = coup; }
        }

        if (meilleur == null || !(meilleur.method_17782() instanceof class_1309 cible)) return false;
        // Un bloc entre les deux : pas de coup à travers la paroi.
        if (mureEntre(monde, p, oeil, meilleur.method_17784())) return false;

        // A headshot is any hit point above the target's eye height minus 0.25 blocks. The same
        // rule is used by rayon.
        boolean tete = meilleur.method_17784().field_1351 > cible.method_23320() - 0.25;
        GunDef def = Guns.get(b.armeId());
        float total = b.degats() * (tete ? b.multTete() : 1.0f);
        applique(monde, p, def, b.armeId(), cible, total, tete, meilleur.method_17784());
        BlastSounds.joue(monde, p.method_24515(), BlastSounds.BOING, 1.0f, 0.85f);
        return true;
    }

    private static boolean mureEntre(class_3218 monde, class_3222 p,
                                     class_243 de, class_243 a) {
        class_2338 bp = class_2338.method_49638(a);
        // If the chunk under the target point is not loaded, no wall check is made and the hit
        // stands.
        if (!monde.method_8393(bp.method_10263() >> 4, bp.method_10260() >> 4)) return false;
        class_3965 bloc = monde.method_17742(new class_3959(de, a,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
        return bloc.method_17783() != class_239.class_240.field_1333
                && de.method_1025(bloc.method_17784()) < de.method_1025(a) - 0.04;
    }

    /** Vecteur de regard MC : tangage positif = on regarde vers le bas,
     *  lacet 0 = +Z, +90° = -X. */
    private static class_243 direction(float tangage, float lacet) {
        // Example: pitch 0, yaw 0 gives (0, 0, 1). Yaw 90 gives (-1, 0, 0). Pitch 90 gives (0, -1,
        // 0).
        float t = tangage * ((float) Math.PI / 180f);
        float l = -lacet * ((float) Math.PI / 180f);
        float cl = class_3532.method_15362(l), sl = class_3532.method_15374(l);
        float ct = class_3532.method_15362(t), st = class_3532.method_15374(t);
        return new class_243(sl * ct, -st, cl * ct);
    }

    /**
     * Un rayon hitscan : raycast en blocs, puis entité jusqu'au premier
     * obstacle ; diffuse la traînée et applique les dégâts à l'entité touchée.
     */
    private static void rayon(class_3218 monde, class_3222 tireur, GunDef def,
                              class_243 canon, class_243 dir, float degats) {
        class_243 oeil = tireur.method_33571();
        // Longueur du rayon : 2× la portée de l'arme, entre 6 blocs et TRACE_MAX ;
        // la perte de dégâts est la courbe `chute` ci-dessous.
        double max = Math.max(6.0, Math.min(def.portee() * 2.0, TRACE_MAX));
        class_243 loin = oeil.method_1019(dir.method_1021(max));
        class_243 bout = loin;          // bout effectif du rayon (bloc/entité/loin)
        boolean impact = false;

        class_3965 bloc = monde.method_17742(new class_3959(oeil, loin,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, tireur));
        // A miss leaves bout at the far end, so the trail still runs to the horizon.
        if (bloc.method_17783() != class_239.class_240.field_1333) { bout = bloc.method_17784(); impact = true; }

        // Recherche de cible bornée à la distance du premier obstacle : nul
        // besoin de fouiller les entités au-delà d'un mur.
        double jusqua = oeil.method_1022(bout);
        class_3966 coup = class_1675.method_18075(tireur, oeil, bout,
                new class_238(oeil, bout).method_1014(1.0),
                e -> cibleValable(tireur, e), jusqua * jusqua);
        if (coup != null) { bout = coup.method_17784(); impact = true; }

        // Traînée tirée depuis la bouche jusqu'au bout réellement atteint
        // (bloc, entité ou horizon), avec le style de l'arme.
        diffuseTir(monde, tireur, new BlastNet.ShotFx(
                canon, bout, def.couleur(), def.styleTraceur(), impact));

        if (coup != null && coup.method_17782() instanceof class_1309 cible) {
            // Falloff uses the distance from the eye, not from the muzzle.
            double distance = oeil.method_1022(coup.method_17784());
            boolean tete = coup.method_17784().field_1351 > cible.method_23320() - 0.25;
            float total = degats * chute(def, distance) * (tete ? def.multTete() : 1.0f);
            applique(monde, tireur, def, def.id(), cible, total, tete, coup.method_17784());
        }
    }

    /**
     * Coefficient de dégâts selon la distance : plein jusqu'à `portee` blocs,
     * puis baisse linéaire (jusqu'à -60 %) avant 2× la portée, nul au-delà.
     * Arcs et magie ne perdent rien avec la distance.
     */
    private static float chute(GunDef d, double distance) {
        if (d.famille().equals("arc") || d.famille().equals("magie")) return 1f;
        // Range is held at 1 or more so the division below never divides by zero.
        float portee = Math.max(1f, d.portee());
        if (distance <= portee) return 1f;
        if (distance >= portee * 2f) return 0f;
        // Example: range 20 at distance 30 gives t = 0.5 and a factor of 0.7. Just under 40 the
        // factor is about 0.4, and at 40 it drops straight to 0.
        double t = (distance - portee) / portee;
        return (float) (1.0 - 0.6 * t);
    }

    /** Applique un coup : aux joueurs via Vitals (bulle puis vie), aux autres
     *  entités directement ; puis l'annonce, ou le cumule pendant une salve.
     *  Marqueur de toucher : le plus grave l'emporte. */
    static void applique(class_3218 monde, class_3222 tireur, GunDef def, String armeId,
            class_1309 cible, float degats, boolean tete, class_243 ou) {
        // Zero or negative damage, such as beyond twice the range, is not recorded, applied or
        // announced.
        if (degats <= 0f) return;
        Banc.noteTouche(tireur, armeId, cible, degats, tete);

        byte marque = MARQUE_CORPS;
        class_3414 note = tete ? BlastSounds.TOUCHE_TETE : BlastSounds.TOUCHE;
        float hauteur = tete ? 1.6f : 1.2f;
        // Ce qui a été SERVI à la bulle elle-même, et après elle à la vie.
        float partBulle = 0f;
        float partVie = degats;

        if (cible instanceof class_3222 joueur) {
            if (Vitals.etat(joueur) == 2) return; // déjà éliminé
            Vitals.encaisse(joueur, tireur, degats, tete);
            // Read right after encaisse, so it holds the split of this hit.
            Vitals.Coup c = Vitals.dernierCoup();         // répartition du coup juste encaissé
            partBulle = c.bulle();
            partVie = c.vie();

            // Marqueur de toucher et son — gravité croissante.
            if (c.bulleCassee()) {
                marque  = MARQUE_BULLE_CASSEE;  // crac du bouclier
                note    = BlastSounds.BOUCLIER_CASSE;
                hauteur = 1.1f;
            } else if (partBulle > 0f && partVie <= 0f) {
                marque  = MARQUE_BULLE;          // simple tok de bulle
                note    = BlastSounds.BOUCLIER_TOUCHE;
                hauteur = 1.35f;
            } else if (tete) {
                marque = MARQUE_TETE;
            }
            // Le coup vient d’abattre ou d’éliminer : cet état prime.
            byte etat = Vitals.etat(joueur);
            if (etat == 2) {
                marque  = MARQUE_ELIMINE;
                note    = BlastSounds.ELIMINATION;
                hauteur = 1.0f;
            } else if (etat == 1) {
                marque  = MARQUE_ABATTU;
                note    = BlastSounds.ABATTU;
                hauteur = 1.0f;
            }
        } else {
            // Reset so every pellet of a volley lands, even when several hit the same entity in
            // one tick.
            cible.field_6008 = 0;
            float avant = cible.method_6032();
            cible.method_5643(monde.method_48963().method_48802(tireur), degats);
            // Dégâts réellement encaissés.
            partVie = Math.min(degats, Math.max(0f, avant - cible.method_6032()));
            if (tete) { marque = MARQUE_TETE; }
            if (!cible.method_5805()) { marque = MARQUE_ELIMINE; note = BlastSounds.ELIMINATION; hauteur = 1.0f; }
        }

        // Rien n'est entré : ni chiffre, ni étincelle.
        if (partBulle <= 0f && partVie <= 0f) return;

        // During a volley the hit is folded into that target's total and announced once by
        // fermeLaSalve.
        if (salveOuverte) {
            cumule(cible, ou, partBulle, partVie, marque, tete, note, hauteur, def);
            return; // annoncé d’un coup à la fin de la rafale
        }
        emet(monde, tireur, cible, ou, partBulle, partVie, marque, tete, note, hauteur, def);
    }

    /** Rang de gravité croissante d'un marqueur de toucher. */
    private static int gravite(byte marque) {
        // Ranks order the markers for cumule: a broken bubble outranks a headshot, and elimination
        // outranks everything. A body hit is 0.
        return switch (marque) {
            case MARQUE_BULLE -> 1;
            case MARQUE_TETE -> 2;
            case MARQUE_BULLE_CASSEE -> 3;
            case MARQUE_ABATTU -> 4;
            case MARQUE_ELIMINE -> 5;
            default -> 0;
        };
    }

    private static void ouvreLaSalve() {
        // Cleared on open as well as on close, so a volley never starts with leftovers.
        SALVE.clear();
        salveOuverte = true;
    }

    private static void cumule(class_1309 cible, class_243 ou, float bulle, float vie,
                               byte marque, boolean tete, class_3414 note, float hauteur,
                               GunDef def) {
        // Keyed by entity id. Insertion order is kept, so targets are announced in first-hit
        // order.
        Salve s = SALVE.computeIfAbsent(cible.method_5628(), k -> new Salve());
        s.cible = cible;
        // Point d'impact : celui du plomb au marqueur le plus grave.
        if (s.ou == null || gravite(marque) > gravite(s.marque)) s.ou = ou;
        s.bulle += bulle;
        s.vie += vie;
        s.coups++;
        if (def != null) s.def = def; // même arme sur toute la rafale
        if (tete) s.tete = true;
        // Son et marqueur : le plus grave l'emporte.
        if (s.note == null || gravite(marque) >= gravite(s.marque)) {
            s.note = note;
            s.hauteur = hauteur;
        }
        if (gravite(marque) > gravite(s.marque)) s.marque = marque;
    }

    private static void fermeLaSalve(class_3222 tireur) {
        salveOuverte = false;
        if (SALVE.isEmpty()) return;
        // The shooter's world is used for every target of the volley.
        class_3218 monde = tireur.method_51469();
        for (Salve s : SALVE.values()) {
            emet(monde, tireur, s.cible, s.ou, s.bulle, s.vie, s.marque, s.tete, s.note, s.hauteur, s.def);
        }
        SALVE.clear();
    }

    /** Annonce un coup (ou le cumul d'une salve) au tireur : marqueur au
     *  réticule, chiffres de dégâts bulle et vie, son ; l'étincelle d'impact
     *  est diffusée. */
    private static void emet(class_3218 monde, class_3222 tireur,
                              class_1309 cible, class_243 ou, float bulle, float vie, byte marque,
                              boolean tete, class_3414 note, float hauteur, GunDef def) {
        // Without an impact point nothing is sent, not even the hit marker.
        if (ou == null) return;
        int id = cible == null ? -1 : cible.method_5628();
        BlastNet.vers(tireur, new BlastNet.HitMark(marque));
        // Damage number kind: 2 is bubble, 1 is head life, 0 is body life.
        if (bulle > 0f) BlastNet.vers(tireur,
                new BlastNet.DamageNum(ou, bulle, (byte) 2, id));
        if (vie > 0f) BlastNet.vers(tireur,
                new BlastNet.DamageNum(ou, vie, (byte) (tete ? 1 : 0), id));
        if (note != null) BlastSounds.pour(tireur, note, 0.75f, hauteur);
        // Étincelle serveur envoyée au tireur ET aux observateurs de l’impact.
        diffuseTir(monde, tireur, new BlastNet.WorldFx(ou,
                tete ? "impact_etoile" : "impact_fleur", tete ? 0.75f : 0.55f,
                def == null ? 0xFF5AC8 : def.couleur(), 10));
    }

    /** Cible valable : vivant, pas le tireur, pas un spectateur, pas éliminé,
     *  pas un camarade de la même escouade. */
    private static boolean cibleValable(class_3222 tireur, class_1297 e) {
        // A dead or non-living entity is never a target, and neither is the shooter.
        if (!(e instanceof class_1309 le) || !le.method_5805() || e == tireur) return false;
        if (e instanceof class_3222 sp) {
            // Spectators and eliminated players are skipped. So are squadmates of the shooter.
            if (sp.method_7325() || Vitals.etat(sp) == 2) return false;
            return !Squads.memeEquipe(tireur.method_5667(), sp.method_5667());
        }
        return true;
    }

    /** Déclenchement du rechargement. */
    public static boolean recharge(class_3222 p) {
        if (p == null || p.method_31481()) return false;
        // Hors de l'état vif, pas de rechargement.
        if (Vitals.etat(p) != 0) return false;
        if (!(p.method_37908() instanceof class_3218 monde)) return false;
        class_1799 pile = p.method_6047();
        GunDef def = GunItem.def(pile);
        if (def == null || def.chargeur() <= 0) return false;
        long now = monde.method_8510();
        if (now < GunItem.finRechargement(pile)) return false; // déjà en cours
        // A full magazine does not start a reload.
        if (GunItem.munitions(pile) >= def.chargeur()) return false;

        // Munitions de réserve ?
        if (reserve(p, def.typeMunition()) <= 0) {
            BlastSounds.pour(p, BlastSounds.UI_ERREUR, 0.6f, 1.0f);
            return false;
        }
        // The end tick is at least now + 1, so a reload time of 0 still completes on the next tick
        // pass.
        GunItem.setRechargement(pile, now + Math.max(1, def.rechargeTicks()),
                def.rechargeTicks());
        BlastSounds.joue(monde, p.method_24515(), BlastSounds.RECHARGE_DEBUT, 0.8f, 1.0f);
        envoieArme(p, pile, def, now);
        return true;
    }

    /** Annule les rechargements en cours sur les objets qui ne sont pas en main. */
    private static void annuleLesRechargements(class_3222 p, class_1799 enMain) {
        class_1661 inv = p.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            // Compared by identity, so only the exact stack in hand keeps its reload.
            if (s.method_7960() || s == enMain) continue;
            if (GunItem.finRechargement(s) > 0L) {
                GunItem.setRechargement(s, 0L, 0);
            }
        }
    }

    /** Fin de rechargement : on ajoute les munitions depuis l'inventaire. */
    private static void termineRechargement(class_3222 p, class_1799 pile, GunDef def) {
        // The missing count may exceed the reserve. consomme returns what it really took, and
        // taking 0 plays the error sound.
        int manque = def.chargeur() - GunItem.munitions(pile);
        int pris = consomme(p, def.typeMunition(), manque);
        GunItem.setMunitions(pile, GunItem.munitions(pile) + pris);
        GunItem.setRechargement(pile, 0L, 0);
        BlastSounds.pour(p, pris > 0 ? BlastSounds.RECHARGE_FIN : BlastSounds.UI_ERREUR, 0.9f, 1.0f);
    }

    // ---- La réserve de munitions est le nombre d'items munition du type
    // portés en inventaire.

    /** Munitions portées pour un type (0 pour « pas d'arme à munitions »). */
    public static int reserve(class_3222 p, byte type) {
        // A negative type means the weapon uses no ammo.
        if (type < 0) return 0;
        class_1792 mun = BlastItems.munition(type);
        if (mun == null) return 0;
        int n = 0;
        class_1661 inv = p.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && s.method_31574(mun)) n += s.method_7947();
        }
        return n;
    }

    /** Prélève jusqu'à {@code voulu} munitions de ce type dans l'inventaire ;
     *  rend le nombre réellement prélevé. */
    private static int consomme(class_3222 p, byte type, int voulu) {
        if (type < 0 || voulu <= 0) return 0;
        class_1792 mun = BlastItems.munition(type);
        if (mun == null) return 0;
        int reste = voulu;
        class_1661 inv = p.method_31548();
        // Stacks are drained in inventory order until the count is met.
        for (int i = 0; i < inv.method_5439() && reste > 0; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960() || !s.method_31574(mun)) continue;
            int pris = Math.min(reste, s.method_7947());
            s.method_7934(pris);
            reste -= pris;
        }
        return voulu - reste;
    }

    private static void tick(MinecraftServer serveur) {
        // Résolution des coups de mêlée arrivés à maturité.
        resoutLesCoups(serveur);
        // Par joueur : course, changement d'arme, fin de rechargement, synchro.
        for (class_3222 p : serveur.method_3760().method_14571()) {
            if (!(p.method_37908() instanceof class_3218 monde)) continue;
            long now = monde.method_8510();

            // La course n'est notée que sans tir ni visée depuis GEL_DEMANDE ticks.
            long demande = DEMANDE.getOrDefault(p.method_5667(), -999L);
            // Running is recorded only after GEL_DEMANDE ticks without an action. A future action
            // tick means the clock went back and is ignored.
            if (p.method_5624() && (now - demande > GEL_DEMANDE || demande > now)) {
                COURSE.put(p.method_5667(), now);
            }
            class_1799 pile = p.method_6047();
            GunDef def = GunItem.def(pile);
            // An empty hand is stored as "", so putting a weapon away also counts as a switch.
            String id = def == null ? "" : def.id();
            // put returns the previous entry. On the first tick it is null, so no draw time
            // applies at login.
            String avant = EN_MAIN.put(p.method_5667(), id);
            if (avant != null && !avant.equals(id)) {
                // Changement d'arme en main.
                annuleLesRechargements(p, pile); // rechargements des autres objets annulés
                if (def != null) {
                    // temps de dégaine
                    PROCHAIN_TIR.put(p.method_5667(), now + def.degaineTicks());
                    BlastSounds.pour(p, BlastSounds.DEGAINE, 0.5f, 1.0f);
                    // L'amorçage de la dispersion part à zéro.
                    FLEUR.remove(p.method_5667());
                }
            }
            if (def != null && def.chargeur() > 0) {
                long fin = GunItem.finRechargement(pile);
                // fin > 0 means a reload is running. It completes on the first tick at or after
                // its end.
                if (fin > 0 && now >= fin) {
                    // Fin du chrono : les munitions de la réserve remplissent
                    // le chargeur, sans geste.
                    termineRechargement(p, pile, def);
                }
            }
            // Called every tick. envoieArme sends only when the state differs from the last one
            // sent.
            envoieArme(p, pile, def, now);
        }
    }

    /**
     * Les coups de mêlée en vol qui arrivent à maturité : balayage autour de
     * l'axe de visée au moment de l'impact. Appelé depuis {@link #tick}.
     */
    private static void resoutLesCoups(MinecraftServer serveur) {
        if (BALANCEMENTS.isEmpty()) return;
        Iterator<Balancement> it = BALANCEMENTS.iterator();
        while (it.hasNext()) {
            Balancement b = it.next();
            class_3222 p = serveur.method_3760().method_14602(b.qui());
            if (p == null || p.method_31481()) { it.remove(); continue; }
            if (!(p.method_37908() instanceof class_3218 monde)) { it.remove(); continue; }
            long courant = monde.method_8510();
            // Swings due 1 to 199 ticks ahead wait. Due now or earlier, they resolve.
            if (b.touche() - courant > 0 && b.touche() - courant < 200) continue; // pas encore mûr
            it.remove(); // arrivé à maturité, ou trop lointain (≥200)…
            // …auquel cas il est abandonné sans effet.
            if (b.touche() - courant >= 200) continue;
            if (Vitals.etat(p) != 0) continue;
            // A butt strike never gets the missed-swing delay, since its own cadence was already
            // set.
            if (traverse(monde, p, b) || b.crosse()) continue; // le coup a porté, ou c'est la crosse
            // Coup de mêlée raté : au moins MELEE_RATE ticks avant le suivant.
            long fin = PROCHAIN_TIR.getOrDefault(p.method_5667(), courant);
            // max keeps any longer delay already pending.
            PROCHAIN_TIR.put(p.method_5667(), Math.max(fin, courant + MELEE_RATE));
            // Son de coup dans le vide.
            BlastSounds.pour(p, BlastSounds.POP, 0.35f, 0.8f);
        }
    }

    /** Envoi ciblé de l'état de l'arme. Ne part qu'au CHANGEMENT. */
    private static void envoieArme(class_3222 p, class_1799 pile, GunDef def, long now) {
        BlastNet.WeaponSync sync;
        if (def == null) {
            // Empty state for a hand without a weapon. Ammo type -1 matches the no-ammo rule of
            // reserve.
            sync = new BlastNet.WeaponSync("", (byte) 0, 0, 0, 0, (byte) -1, 0, 0);
        } else {
            long fin = GunItem.finRechargement(pile);
            int restant = fin > now ? (int) (fin - now) : 0;
            // La réserve est celle des munitions portées en inventaire.
            sync = new BlastNet.WeaponSync(def.id(), (byte) def.rarete().ordinal(),
                    GunItem.munitions(pile), def.chargeur(), reserve(p, def.typeMunition()),
                    def.typeMunition(), restant, GunItem.rechargementTotal(pile));
        }
        // Record equality: an identical state is not sent again.
        if (sync.equals(DERNIER_SYNC.get(p.method_5667()))) return;
        DERNIER_SYNC.put(p.method_5667(), sync);
        BlastNet.vers(p, sync);
    }

    /**
     * Dispersion EFFECTIVE du cône : la gerbe de la fiche (visée ou non), plus
     * l'amorçage des tirs récents, plafonné. Entretient l'état du cône :
     * amorçage par tir, retombée depuis le dernier tir.
     */
    private static float gerbe(class_3222 p, GunDef def, long now) {
        // The base cone depends on whether the player is aiming when firing.
        float base = vise(p) ? def.dispersionVisee() : def.dispersion();
        UUID u = p.method_5667();
        float fleur = FLEUR.getOrDefault(u, 0f);
        Long quand = FLEUR_QUAND.get(u);
        // Decay starts 2 ticks after the last shot. Example: base 2° decays 0.36° per tick, so a
        // bloom of 0.88 at tick 100 is back to 0 at tick 105.
        if (quand != null && now > quand + 2) {
            // Retombée continue après un court répit de deux ticks.
            fleur = Math.max(0f, fleur - Math.min(base * FLEUR_DECROIT, 0.6f) * (now - quand - 2));
        }
        float plafond = Math.min(base * FLEUR_MAX, FLEUR_PLAFOND_ABSOLU);
        // The cone uses the bloom from earlier shots only. This shot's bloom is added afterwards,
        // so the first shot uses the base cone.
        float utilisee = base + Math.min(fleur, plafond);
        // Example: base 2° adds 0.44° per shot, capped at min(2, 2.0) = 2°, so the cone is at most
        // 4°.
        FLEUR.put(u, Math.min(plafond, fleur + Math.min(base * FLEUR_PAR_TIR, 0.9f)));
        FLEUR_QUAND.put(u, now);
        return utilisee;
    }

    /** Origine de la traînée de tir : la BOUCHE, un cran en avant de l'œil,
     *  un peu à droite du regard et en dessous. */
    private static class_243 bouche(class_243 oeil, class_243 dir) {
        class_243 haut = new class_243(0, 1, 0);
        // When looking almost straight up or down, the cross product with up nears zero, so +X is
        // used as the right axis.
        class_243 droite = Math.abs(dir.field_1351) > 0.98 ? new class_243(1, 0, 0)
                : dir.method_1036(haut).method_1029();
        // The muzzle is 0.9 blocks forward along the aim, 0.22 to the right and 0.18 below the
        // eye.
        return oeil.method_1019(dir.method_1021(0.9)).method_1019(droite.method_1021(0.22)).method_1023(0, 0.18, 0);
    }

    /** Perturbe une direction dans un cône d'angle donné (disque uniforme à
     *  l'intérieur du cône). */
    private static class_243 disperse(class_3218 monde, class_243 dir, float degres) {
        // A cone at or below 0.001° leaves the direction unchanged.
        if (degres <= 0.001f) return dir;
        class_243 haut = new class_243(0, 1, 0);
        class_243 droite = Math.abs(dir.field_1351) > 0.98 ? new class_243(1, 0, 0)
                : dir.method_1036(haut).method_1029();
        class_243 dessus = droite.method_1036(dir).method_1029();
        double angle = monde.field_9229.method_43058() * Math.PI * 2;
        // The square root spreads offsets evenly over the disk. tan turns the angle into an offset
        // at unit distance, so 3° allows up to about 0.052.
        double r = Math.sqrt(monde.field_9229.method_43058()) * Math.tan(Math.toRadians(degres));
        return dir.method_1019(droite.method_1021(Math.cos(angle) * r))
                .method_1019(dessus.method_1021(Math.sin(angle) * r)).method_1029();
    }

    /** Détonation de l'arme. */
    private static class_3414 sonDeTir(GunDef def) {
        return BlastSounds.tirDe(def);
    }

    /**
     * Diffuse un effet à tout joueur qui suit la position du tireur, plus le
     * tireur lui-même, toujours servi.
     */
    private static void diffuseTir(class_3218 monde, class_3222 tireur, class_8710 fx) {
        class_2338 bp = tireur.method_24515();
        boolean vuParLeTireur = false;
        // Players tracking the shooter's block position receive the effect, wherever the impact
        // is.
        for (class_3222 v : PlayerLookup.tracking(monde, bp)) {
            BlastNet.vers(v, fx);
            if (v == tireur) vuParLeTireur = true;
        }
        // The shooter is served once, whether or not they are in the tracking list.
        if (!vuParLeTireur) BlastNet.vers(tireur, fx); // le tireur reçoit toujours son effet
    }

    /** Coup de mêlée armé, résolu quand son balancement arrive à maturité. */
    private record Balancement(UUID qui, long touche, String armeId,
                               float degats, float multTete, double portee, boolean crosse) {}
}
