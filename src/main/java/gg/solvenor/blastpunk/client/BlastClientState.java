package gg.solvenor.blastpunk.client;

import gg.solvenor.blastpunk.net.BlastNet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * État de la partie tenu côté client.
 */
@Environment(EnvType.CLIENT)
public final class BlastClientState {
    private BlastClientState() {
    }

    // --- manche ---
    public static volatile byte phase = 0;
    public static volatile int secondes = 0;
    /** Joueurs encore en vie. */
    public static volatile int vivants = 0;
    public static volatile int equipes = 0;
    public static volatile int elims = 0;
    public static volatile int place = 0;
    public static volatile int total = 0;

    public static volatile long phaseDepuis = 0L;

    // phases 2 à 4 : partie en cours ; 2 et 3 : en vol
    public static boolean enPartie() {
        // Phases 2 to 4 mean a match is running. Only 2 and 3 count as in flight.
        return phase >= 2 && phase <= 4;
    }

    public static boolean enVol() {
        return phase == 2 || phase == 3;
    }

    // --- zone + avion ---
    public static volatile double zoneX = 0, zoneZ = 0, zoneR = 0;   // actuelle
    public static volatile double zoneXSuiv = 0, zoneZSuiv = 0, zoneRSuiv = 0; // suivante
    public static volatile byte zonePhase = 0;
    public static volatile int zoneSecondes = 0;
    public static volatile int zonePalier = 0;
    public static volatile class_243 avionDe = class_243.field_1353;
    public static volatile class_243 avionVers = class_243.field_1353;
    public static volatile int avionDuree = 0; // durée du trajet (ticks)
    public static volatile int avionTick = 0;  // ticks écoulés
    public static volatile boolean aBord = false;

    /** Position interpolée de l'avion. */
    public static class_243 avionPos(float delta) {
        // A zero duration returns the origin instead of dividing by zero.
        if (avionDuree <= 0)
            return class_243.field_1353;
        // delta is the partial tick. For example, tick 50 with delta 0.5 over 200 ticks gives t =
        // 0.2525. Past the end, t is clamped to 1.
        float t = Math.min(1f, (avionTick + delta) / avionDuree);
        return avionDe.method_35590(avionVers, t);
    }

    // --- joueur ---
    public static volatile float vie = 20f, vieMax = 20f;
    public static volatile float bouclier = 0f, bouclierMax = 0f;
    public static volatile byte etat = 0;
    public static volatile int relevageSec = 0;
    public static volatile boolean ads = false;
    // 0..1, valeurs lissées côté client
    public static volatile float adsLisse = 0f;
    public static volatile boolean sprint = false;
    public static volatile float sprintLisse = 0f;
    public static volatile long dernierTir = 0L;
    public static volatile float dispersion = 0f;
    public static volatile float secousse = 0f;
    public static volatile String arme = "";
    public static volatile byte armeRarete = 0;
    public static volatile int munitions = 0, chargeur = 0, reserve = 0;
    public static volatile byte typeMunition = 0;
    // rechargement : > 0 => en cours
    public static volatile int rechargeTicks = 0;    // restant
    public static volatile int rechargeTotal = 0;    // durée totale
    public static volatile int sortieCourse = 0; // arme baissée après une course
    public static volatile int degaine = 0, degaineTotal = 0;
    public static volatile boolean clicEnAttente = false;
    /** Vrai quand l'arme n'est ni baissée après une course ni en train d'être dégainée. */
    public static boolean armePrete() {
        return sortieCourse <= 0 && degaine <= 0;
    }

    /** Membres de l'escouade. */
    public static final List<BlastNet.Mate> escouade = new CopyOnWriteArrayList<>();
    /** Couleur attribuée à ce joueur. */
    public static volatile int maCouleur = 0xFF5CE06B;
    /** UUID → instant (ms) de la dernière prise de parole. */
    public static final ConcurrentHashMap<UUID, Long> parlent = new ConcurrentHashMap<>();

    /** Vrai si ce joueur a parlé dans les 350 dernières ms. */
    public static boolean parle(UUID qui) {
        Long t = parlent.get(qui);
        // t is the last time this player spoke, in milliseconds.
        return t != null && System.currentTimeMillis() - t < 350;
    }

    /**
     * Repère posé par un joueur, valable jusqu'à {@code jusqua} (ms).
     */
    @Environment(EnvType.CLIENT)
    public record Repere(class_243 pos, byte genre, String de, int couleur, long jusqua) {
    }

    private static final List<Repere> REPERES = new CopyOnWriteArrayList<>();

    /** Un seul repère par (joueur, genre) : le nouveau remplace le précédent. */
    public static void poseRepere(class_243 pos, byte genre, String de, int couleur, int secondes) {
        // de on stored markers must be non-null, because equals() is called on it. Removing first
        // keeps one marker per (player, kind).
        REPERES.removeIf(r -> r.de().equals(de) && r.genre() == genre);
        // Multiplying by 1000L as a long keeps large durations from overflowing int.
        REPERES.add(new Repere(pos, genre, de, couleur, System.currentTimeMillis() + secondes * 1000L));
    }

    /** Retire tous les repères d'un joueur. */
    public static void retireRepere(String de) {
        REPERES.removeIf(r -> r.de().equals(de));
    }

    /** Repères vivants : purge les expirés au passage. */
    public static List<Repere> reperes() {
        long now = System.currentTimeMillis();
        // A marker is still listed in the millisecond equal to jusqua and is dropped after it.
        REPERES.removeIf(r -> r.jusqua() < now);
        // The view cannot be modified but is live: markers added or purged later show through it.
        return Collections.unmodifiableList(REPERES);
    }

    // Points d'intérêt de la carte.
    public static volatile List<BlastNet.Poi> poi = new ArrayList<>();
    public static volatile double carteTaille = 1024, carteX = 0, carteZ = 0;

    /**
     * -1 means nothing has been received yet.
     */
    public static volatile byte dernierTac = -1;   // -1 = rien reçu
    public static volatile long dernierTacMs = 0;
    public static void tac(byte genre) { dernierTac = genre; dernierTacMs = System.currentTimeMillis(); recuTac++; }

    /**
     * Compteurs de réception, pour vérifier que les messages arrivent.
     */
    public static volatile int recuTac = 0, recuChiffre = 0, recuEncaisse = 0;
    public static volatile byte dernierChiffreGenre = -1;
    public static volatile float dernierChiffreMontant = 0;

    public static void chiffre(byte genre, float montant) {
        dernierChiffreGenre = genre;
        dernierChiffreMontant = montant;
        recuChiffre++;
    }

    /** Remet à zéro les compteurs de réception. */
    public static void remetLesCompteurs() {
        // The reception counters are reset here only. oublie() leaves them untouched.
        recuTac = 0;
        recuChiffre = 0;
        recuEncaisse = 0;
        dernierChiffreGenre = -1;
        dernierChiffreMontant = 0;
    }

    /** Efface l'état de la partie. */
    public static void oublie() {
        phase = 0;
        secondes = 0;
        vivants = 0;
        equipes = 0;
        elims = 0;
        place = 0;
        total = 0;
        zoneRSuiv = 0;
        zoneR = 0;
        zonePalier = 0;
        avionDuree = 0;
        avionTick = 0;
        aBord = false;
        vie = 20f;
        vieMax = 20f;
        bouclier = 0;
        bouclierMax = 0;
        etat = 0;
        relevageSec = 0;
        ads = false;
        adsLisse = 0;
        sprint = false;
        sprintLisse = 0;
        dispersion = 0;
        secousse = 0;
        dernierTir = 0;
        arme = "";
        armeRarete = 0;
        munitions = 0;
        chargeur = 0;
        reserve = 0;
        rechargeTicks = 0;
        rechargeTotal = 0;
        sortieCourse = 0;
        degaine = 0;
        degaineTotal = 0;
        clicEnAttente = false;
        escouade.clear();
        parlent.clear();
        REPERES.clear();
        // A new list replaces the reference rather than clearing it. Readers still holding the old
        // list keep its contents.
        poi = new ArrayList<>();
        dernierTac = -1;
    }
}
