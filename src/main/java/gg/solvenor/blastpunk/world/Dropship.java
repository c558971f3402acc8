package gg.solvenor.blastpunk.world;

import gg.solvenor.blastpunk.BlastPunk;
import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.game.Bots;
import gg.solvenor.blastpunk.game.Match;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_2709;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * L'appareil de largage : il traverse la carte en ligne droite, les passagers
 * collés à leur place sur le pont, jusqu'à ce qu'ils sautent ou y soient forcés.
 */
public final class Dropship {
  /** Durée du vol, en ticks (36 s). */
  public static final int DUREE = 720;
  /** Altitude du vol. */
  public static final double ALTITUDE = 250.0;
  /** Part du trajet à partir de laquelle tous les passagers sautent. */
  public static final double SAUT_FORCE = 0.62;
  /** Plafond dur du vol, en ticks (90 s). */
  public static final int PLAFOND = 1800;
  /** Réglages de la chute libre et de la voile. */
  public static final double OUVERTURE_M = 25.0;
  /**
   * These tuning values aren't read in this class.
   */
  public static final double CHUTE_MIN = 0.2;
  public static final double CHUTE_MAX = 1.05;
  public static final double GLISSE_MAX = 0.52;
  public static final double GLISSE_MIN = 0.06;
  public static final double VOILE_DESCENTE = 0.25;
  public static final double VOILE_GLISSE = 0.42;

  /** Point de sortie du saut : derrière et sous l'appareil. */
  private static final double SORTIE_ARRIERE = 16.0;
  private static final double SORTIE_DESSOUS = 10.0;
  // Hauteur du pont sous la position de l'appareil.
  private static final double PLANCHER = 2.05;

  private Dropship() {}

  /** Couleur de l'effet d'écran au saut. */
  private static final int VERT = 0xFF000000 | BlastRarity.PEU_COMMUN.couleur;

  // --- État serveur (un seul vol à la fois) ---------------------
  private static class_3218 monde;
  private static class_243 depart = class_243.field_1353;
  private static class_243 arrivee = class_243.field_1353;
  private static int horloge;
  private static boolean enVol;
  /** Passagers à bord. */
  private static final Set<UUID> A_BORD = new LinkedHashSet<>();
  /** Place du passager sur le pont — fixée à l'embarquement. */
  private static final Map<UUID, Integer> SIEGES = new HashMap<>();
  /**
   * Only grows during a flight. A seat freed by a jump isn't handed out again.
   */
  private static int prochainSiege;

  /** Remise à vide. */
  public static void init() {
    enVol = false;
    A_BORD.clear();
    SIEGES.clear();
    prochainSiege = 0;
  }

  // --- Vol --------------------------------------------------------------------

  /** Lance un vol : trajectoire tirée de la graine, à travers le centre de la carte. */
  public static void decolle(class_3218 w, long graine) {
    monde = w;
    Random alea = new Random(graine);
    class_243 c = MapBuilder.centre();
    double taille = MapBuilder.taille();
    // Cap aléatoire autour du centre, décalage latéral modéré.
    double angle = alea.nextDouble() * Math.PI * 2.0;
    double dx = Math.cos(angle), dz = Math.sin(angle);
    double px = -dz, pz = dx;
    double ecart = (alea.nextDouble() * 2.0 - 1.0) * taille * 0.30;
    // Example: with size 1000 the offset is at most ±300 and the path 1240 blocks long, about 1.7
    // blocks per tick over DUREE.
    double demi = taille * 0.62; // demi-longueur du trajet
    depart = new class_243(c.field_1352 + px * ecart - dx * demi, ALTITUDE, c.field_1350 + pz * ecart - dz * demi);
    arrivee = new class_243(c.field_1352 + px * ecart + dx * demi, ALTITUDE, c.field_1350 + pz * ecart + dz * demi);
    horloge = 0;
    enVol = true;
    // Takeoff empties the hold, so boarding has to come after decolle.
    A_BORD.clear();
    SIEGES.clear();
    prochainSiege = 0;
  }

  /** Position interpolée de l'appareil (l'origine avant le premier décollage). */
  public static class_243 position() {
    // Clamped to 1, so once DUREE has passed the ship stays at arrivee.
    double t = Math.min(1.0, horloge / (double) DUREE);
    return depart.method_35590(arrivee, t);
  }

  /** L'appareil est-il en vol ? */
  public static boolean enVol() {
    return enVol;
  }

  /** Ce joueur est-il à bord ? */
  public static boolean aBord(UUID j) {
    return A_BORD.contains(j);
  }

  /** Nombre de passagers à bord. */
  public static int passagers() {
    return A_BORD.size();
  }

  /** Point de départ du trajet. */
  public static class_243 depart() {
    return depart;
  }

  /** Point d'arrivée du trajet. */
  public static class_243 arrivee() {
    return arrivee;
  }

  public static int duree() {
    return DUREE;
  }

  /** Le temps de vol courant, en ticks. */
  public static int horloge() {
    return horloge;
  }

  /** Fait monter un joueur à bord. */
  public static void embarque(class_3222 p) {
    if (p == null) return;
    // Boarding again keeps the first seat. Flags and placement are still applied again.
    if (A_BORD.add(p.method_5667())) {
      SIEGES.put(p.method_5667(), prochainSiege++);
    }
    // Vol permis et invulnérable pendant le trajet.
    p.method_31549().field_7478 = true;
    p.method_31549().field_7479 = true;
    p.method_7355();
    p.method_5684(true);
    p.field_6017 = 0.0f;
    colle(p);
  }

  /**
   * Fait sauter un passager : il est posé derrière et sous l'appareil, lancé
   * vers l'arrière, et sa chute commence.
   */
  public static void saute(class_3222 p) {
    // Does nothing for a player who isn't aboard, so a second jump is ignored.
    if (p == null || !A_BORD.remove(p.method_5667())) return;
    SIEGES.remove(p.method_5667());
    p.method_31549().field_7478 = false;
    p.method_31549().field_7479 = false;
    p.method_7355();
    p.method_5684(false);
    p.field_6017 = 0.0f;
    // Téléporté derrière et sous l'appareil, sans toucher à la vue.
    class_243 pos = position(), axe = axe();
    p.field_13987.method_14360(
        pos.field_1352 - axe.field_1352 * SORTIE_ARRIERE,
        pos.field_1351 - SORTIE_DESSOUS,
        pos.field_1350 - axe.field_1350 * SORTIE_ARRIERE,
        0.0f,
        0.0f,
        Set.of(class_2709.field_12397, class_2709.field_12401));
    p.method_18800(-axe.field_1352 * 0.45, -0.35, -axe.field_1350 * 0.45);
    p.field_6037 = true;
    BlastSounds.pour(p, BlastSounds.SAUT, 1.0f, 1.0f);
    BlastNet.vers(p, new BlastNet.ScreenFx((byte) 4, 1.0f, VERT));
    Match.commenceLaChute(p);
    // Sent after the removal, so the client is told it is no longer aboard.
    envoieA(p);
  }

  /** Boucle du vol, appelée à chaque tick serveur. */
  public static void tick(MinecraftServer s) {
    if (!enVol) return;
    if (monde == null) {
      enVol = false;
      diffuse(s);
      return;
    }
    horloge++;
    double part = horloge / (double) DUREE;

    // Les bots sautent d'eux-mêmes, chacun à son moment.
    for (UUID id : new LinkedHashSet<>(A_BORD)) {
      if (!Bots.estUnBot(id) || part < momentDeSaut(id)) continue;
      class_3222 p = s.method_3760().method_14602(id);
      if (p == null) { debarque(id); continue; }
      saute(p);
    }
    // Passé SAUT_FORCE, ou au plafond, tout le monde saute.
    boolean plafond = horloge >= PLAFOND;
    // SAUT_FORCE is reached at tick 447 (0.62 × 720 = 446.4). After this loop the hold is empty.
    if (part >= SAUT_FORCE || plafond) {
      for (UUID id : new LinkedHashSet<>(A_BORD)) {
        class_3222 p = s.method_3760().method_14602(id);
        if (p == null) { debarque(id); continue; }
        saute(p);
      }
    }
    // Un joueur absent est débarqué.

    // Chaque tick, les passagers sont recollés à leur place.
    for (UUID id : new LinkedHashSet<>(A_BORD)) {
      class_3222 p = s.method_3760().method_14602(id);
      if (p == null) { debarque(id); continue; }
      colle(p);
    }
    // Engine sound every 40 ticks, state broadcast every 10.
    if (horloge % 40 == 0) {
      BlastSounds.joue(monde, position(), BlastSounds.AVION, 3.0f, 0.9f);
    }
    if (horloge % 10 == 0) diffuse(s);

    // The 60-tick grace keeps a flight from ending before anyone has had time to board.
    boolean souteVide = A_BORD.isEmpty() && horloge >= 60;
    // Fin de vol : soute vide, trajet fini ou plafond atteint.
    if (souteVide || horloge >= DUREE || plafond) {
      if (plafond) {
        BlastPunk.LOG.warn("[Dropship] plafond de 90 s atteint : vol coupe d office");
      }
      enVol = false;
      rangeLAppareil(s);
    }
  }

  /** Prévient chaque client que l'appareil disparaît (durée et horloge à zéro). */
  private static void rangeLAppareil(MinecraftServer s) {
    if (s == null) return;
    for (class_3222 p : s.method_3760().method_14571()) {
      BlastNet.vers(p, new BlastNet.Dropship(depart, arrivee, 0, 0, false));
    }
  }

  /**
   * Moment de saut d'un bot, en part du trajet : étalé sur [0.15 ; 0.55] selon
   * son identifiant.
   */
  private static double momentDeSaut(UUID id) {
    // The mask keeps the hash non-negative. Example: hash % 41 = 20 gives 0.35, which is tick 252.
    int h = id.hashCode() & 0x7fffffff;
    return 0.15 + (h % 41) / 100.0;
  }

  private static void debarque(UUID id) {
    A_BORD.remove(id);
    SIEGES.remove(id);
  }

  /** Cap unitaire horizontal de l'appareil (départ → arrivée). */
  private static class_243 axe() {
    class_243 delta = arrivee.method_1020(depart);
    double len = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
    // Covers depart == arrivee, as before the first takeoff, by falling back to +z.
    if (len < 1.0e-6) return new class_243(0, 0, 1);
    return new class_243(delta.field_1352 / len, 0, delta.field_1350 / len);
  }

  /** Pose le joueur à sa place sur le pont. */
  private static void colle(class_3222 p) {
    class_243 pos = position(), axe = axe();
    int siege = SIEGES.getOrDefault(p.method_5667(), 0);
    // Four seats per row and 12 rows. From seat 48 places repeat, so seat 48 shares seat 0's spot.
    // Example: seat 5 is row 1, column 1, giving recul -3 and cote -0.95.
    int rangee = (siege / 4) % 12, colonne = siege % 4;
    double recul = -2.0 - rangee * 1.0; // les rangées reculent vers l'arrière
    double cote = (colonne - 1.5) * 1.9; // quatre places par rangée
    double x = pos.field_1352 + axe.field_1352 * recul - axe.field_1350 * cote;
    double z = pos.field_1350 + axe.field_1350 * recul + axe.field_1352 * cote;
    p.field_6017 = 0.0f;
    // Debout sur le pont, PLANCHER sous l'appareil, sans toucher à la vue.
    p.field_13987.method_14360(x, pos.field_1351 - PLANCHER, z, 0.0f, 0.0f, Set
        .of(class_2709.field_12397, class_2709.field_12401));
  }

  /** Pousse l'état partagé à tous les joueurs connectés. */
  private static void diffuse(MinecraftServer s) {
    if (s == null) return;
    for (class_3222 joueur : s.method_3760().method_14571()) {
      envoieA(joueur);
    }
  }

  private static void envoieA(class_3222 p) {
    // The aboard flag is worked out for each recipient.
    BlastNet.vers(p, new BlastNet.Dropship(depart, arrivee, DUREE, horloge, A_BORD.contains(p.method_5667())));
  }

  /**
   * Coupe le vol et vide la soute ; les clients ne sont prévenus que si
   * l'appareil volait.
   */
  public static void range() {
    // Clients are told only while flying. horloge is reset too, so position() then returns depart.
    if (enVol && monde != null) rangeLAppareil(monde.method_8503());
    enVol = false;
    A_BORD.clear();
    SIEGES.clear();
    prochainSiege = 0;
    horloge = 0;
  }
}
