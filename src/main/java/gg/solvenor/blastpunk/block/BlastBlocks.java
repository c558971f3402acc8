package gg.solvenor.blastpunk.block;

import com.mojang.serialization.MapCodec;

import gg.solvenor.blastpunk.BlastPunk;
import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.game.GroundLoot;
import gg.solvenor.blastpunk.game.Interactions;
import gg.solvenor.blastpunk.game.Loot;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2758;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Coffres et caisses de BlastPunk.
 *
 *   - POSER : place le coffre et règle sa table, sa richesse et la rareté affichée.
 *   - ATTENTE : à l'ouverture, le coffre fume pendant un délai qui dépend de sa sorte.
 *   - CRÈVE : le butin tiré de la table jaillit en gerbe autour du coffre.
 *
 * Trois sortes de coffres :
 *   ORDINAIRE : coffre commun.
 *   FORTE     : coffre fort, rareté affichée entre épique et légendaire.
 *   LARGAGE   : caisse larguée du ciel, toujours légendaire.
 *
 * Les coffres fermés proches d'un joueur brillent et soufflent (voir veille()).
 */
public final class BlastBlocks {

    private BlastBlocks() {}

    /** OUVERT : true une fois le coffre ouvert. */
    public static final class_2746 OUVERT = class_2746.method_11825("ouvert");

    /** Indice de la rareté affichée (0..5). */
    public static final class_2758 RARETE = class_2758.method_11867("rarete", 0, 5);

    /** FORT : true pour un coffre fort ou une caisse de largage. */
    public static final class_2746 FORT = class_2746.method_11825("fort");

    /** Portée d'ouverture, en blocs. */
    private static final double PORTEE = 5.0;

    private static class_2248 COFFRE;
    private static class_2248 CAISSE;
    private static class_2591<CoffreBlockEntity> COFFRE_BE;

    // Sortes de coffre et délai d'attente (en ticks) de chacune.
    private static final byte ORDINAIRE = 0, FORTE = 1, LARGAGE = 2;
    /**
     * Indexed by the sort byte, so the order must stay ORDINAIRE, FORTE, LARGAGE. A strong chest
     * waits 34 ticks and a drop crate 20.
     */
    private static final int[] ATTENTE = { 12, 34, 20 };

    // Largage : la caisse tombe du ciel puis se pose à l'impact.
    private static final int HAUTEUR_CHUTE = 70;
    private static final double VITESSE_CHUTE = 2.5;

    /** Ouvertures en attente : le butin sort quand le délai passe. */
    private static final List<Ouverture> OUVERTURES = new ArrayList<>();
    
    private static final List<Chute> CHUTES = new ArrayList<>();

    // Veille : les coffres fermés proches d'un joueur brillent de leur couleur
    // et soufflent ; seuls les plus proches brillent à chaque passe.
    private static final int PORTEE_LUEUR = 30; // portée de la lueur, en blocs
    private static final int PORTEE_SOUFFLE = 11; // portée des souffles
    private static final int REPOS_SOUFFLE = 170; // ticks entre deux souffles
    private static final int SOUFFLES_PAR_PASSE = 8; // lueurs au plus par passe
    private static final int VEILLE_MAXI = 512; // au-delà, on n'ajoute plus
    private static final List<Endormi> VEILLE = new ArrayList<>();
    private static class_3218 veilleMonde;
    private static int horloge;

    public static void init() {
        // Both blocks must be registered before the block entity type that lists them.
        COFFRE = class_2378.method_10230(class_7923.field_41175, BlastPunk.id("coffre"),
                new CoffreBlock(reglages(class_3620.field_16030)));
        CAISSE = class_2378.method_10230(class_7923.field_41175, BlastPunk.id("caisse"),
                new CoffreBlock(reglages(class_3620.field_15999)));
        COFFRE_BE = class_2378.method_10230(class_7923.field_41181, BlastPunk.id("coffre"),
                class_2591.class_2592.method_20528(CoffreBlockEntity::new, COFFRE, CAISSE).method_11034(null));
        BlastSols.init();
        Interactions.branche();
        ServerTickEvents.END_SERVER_TICK.register(BlastBlocks::bat);
    }

    /**
     * Réglages partagés du coffre et de la caisse : incassables, lueur selon
     * l'état du bloc.
     */
    private static class_4970.class_2251 reglages(class_3620 couleur) {
        // Hardness -1 makes the block unbreakable. The huge resistance keeps explosions from
        // removing it.
        return class_4970.class_2251.method_9637()
                .method_31710(couleur)
                .method_9629(-1.0F, 3_600_000.0F)
                .method_42327()
                .method_22488()
                .method_45477()
                .method_50012(class_3619.field_15972)
                .method_26235((s, w, p, t) -> false)
                .method_26236((s, w, p) -> false)
                .method_26243((s, w, p) -> false)
                .method_26245((s, w, p) -> false)
                .method_9631(BlastBlocks::lueur)
                .method_26249((s, w, p) -> !s.method_11654(OUVERT));
    }

    /** Lueur du bloc selon son état. */
    private static int lueur(class_2680 e) {
        if (e.method_11654(OUVERT)) return 4;
        // Closed chests glow at 6 plus the rarity index, plus 3 if strong. Rarity 5 on a strong
        // chest gives 14. RARETE stops at 5, so the cap of 15 is never reached.
        int n = 6 + e.method_11654(RARETE);
        if (e.method_11654(FORT)) n += 3;
        return Math.min(15, n);
    }

    public static class_2248 COFFRE() { return COFFRE; }
    public static class_2248 CAISSE() { return CAISSE; }
    public static class_2591<?> COFFRE_BE() { return COFFRE_BE; }

    private static byte sorteDe(class_2680 e) {
        if (e.method_26204() == CAISSE) return LARGAGE;
        return e.method_11654(FORT) ? FORTE : ORDINAIRE;
    }

    /** Tire si le coffre sera un coffre fort (4 à 19 % selon la richesse). */
    private static boolean tireUnCoffreFort(class_5819 r, int richesse) {
        // richesse is clamped to 0..3, giving a 4, 9, 14 or 19 percent chance.
        return r.method_43048(100) < 4 + 5 * Math.max(0, Math.min(3, richesse));
    }

    /** Un coffre fort a besoin de deux blocs libres au-dessus de lui. */
    private static boolean placePourUnFort(class_3218 w, class_2338 pos) {
        // A chunk that is not loaded never gets a strong chest. This avoids reading blocks there.
        if (!w.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) return false;
        return w.method_8320(pos.method_10084()).method_45474() && w.method_8320(pos.method_10086(2)).method_45474();
    }

    /**
     * Pose un coffre : table explicite ou tirée selon la richesse, rareté
     * affichée bornée selon la table, puis mise en veille.
     */
    public static void poseCoffre(class_3218 w, class_2338 pos, String table, int richesse, float lacet) {
        if (w == null || pos == null || COFFRE == null) return;
        class_5819 r = w.method_8409();
        // The space check runs only when the roll succeeds. A strong roll without two free blocks
        // above gives a plain chest.
        boolean fort = tireUnCoffreFort(r, richesse) && placePourUnFort(w, pos);
        // A strong chest always uses coffre_rare, whatever table was passed. An empty or null
        // table is drawn from richesse.
        String t = fort ? "coffre_rare" : (table == null || table.isEmpty() ? tableDe(r, richesse) : table);
        BlastRarity montre = couleurAffichee(r,t, richesse, fort);
        class_2680 etat = COFFRE.method_9564()
                .method_11657(class_2741.field_12481, class_2350.method_10150(lacet))
                .method_11657(OUVERT, false)
                .method_11657(FORT, fort)
                .method_11657(RARETE, montre.ordinal());
        // Flag 3 notifies neighbours and sends the change to clients.
        w.method_8652(pos, etat, 3);
        // The block entity exists only after the block is set, so it is configured afterwards.
        if (w.method_8321(pos) instanceof CoffreBlockEntity c) c.regle(t, richesse, montre);
        veilleAjoute(w, pos, montre, fort ? FORTE : ORDINAIRE);
    }
    public static void poseCoffre(class_3218 w, class_2338 pos, int richesse, float lacet) { poseCoffre(w, pos, null, richesse, lacet); }

    /** Pose une caisse de largage, toujours forte et légendaire. */
    public static void poseCaisse(class_3218 w, class_2338 pos, float lacet) {
        if (w == null || pos == null || CAISSE == null) return;
        class_2680 etat = CAISSE.method_9564()
                .method_11657(class_2741.field_12481, class_2350.method_10150(lacet))
                .method_11657(OUVERT, false)
                .method_11657(FORT, true)
                .method_11657(RARETE, BlastRarity.LEGENDAIRE.ordinal());
        w.method_8652(pos, etat, 3);
        if (w.method_8321(pos) instanceof CoffreBlockEntity c) c.regle("largage", 3, BlastRarity.LEGENDAIRE);
        veilleAjoute(w, pos, BlastRarity.LEGENDAIRE, LARGAGE);
    }
    /** Table tirée selon la richesse : coffre_rare plus souvent quand elle monte. */
    private static String tableDe(class_5819 r, int richesse) {
        int rich = Math.max(0, Math.min(3, richesse));
        // coffre_rare chance is 0, 20, 40 or 60 percent for richesse 0 to 3.
        return r.method_43048(10) < rich * 2 ? "coffre_rare" : "coffre";
    }

    /**
     * Largue une caisse au-dessus de la surface : elle tombe du ciel puis se
     * pose à l'impact.
     */
    public static void largue(class_3218 w, class_2338 cible) {
        if (w == null || cible == null) return;
        if (!w.method_8393(cible.method_10263() >> 4, cible.method_10260() >> 4)) return;
        // The crate lands on the top block of the heightmap column, not at the target's own y.
        int y = w.method_8624(class_2902.class_2903.field_13203, cible.method_10263(), cible.method_10260());
        class_2338 pos = new class_2338(cible.method_10263(), y, cible.method_10260());
        BlastSounds.joue(w, pos.method_10086(40), BlastSounds.AVION, 4.0F, 0.75F);
        CHUTES.add(new Chute(w, pos, y + HAUTEUR_CHUTE));
    }

    /**
     * Rareté affichée : tirée selon la richesse, puis bornée selon la table
     * et la sorte du coffre.
     */
    private static BlastRarity couleurAffichee(class_5819 r, String table, int richesse, boolean fort) {
        // The draw bias rises with clamped richesse: 0.25, 0.37, 0.49, 0.61.
        BlastRarity tire = Loot.tireRarete(r, 0.25F + 0.12F * Math.max(0, Math.min(3, richesse)));
        boolean rare = "coffre_rare".equals(table);
        int bas = fort ? BlastRarity.EPIQUE.ordinal() : (rare ? BlastRarity.RARE.ordinal() : 0);
        int haut = fort ? BlastRarity.LEGENDAIRE.ordinal() : (rare ? BlastRarity.EPIQUE.ordinal() : BlastRarity.RARE.ordinal());
        // The drawn rarity is clamped to the chest's range. Strong chests show EPIQUE..LEGENDAIRE,
        // coffre_rare shows RARE..EPIQUE, and others show up to RARE. A legendary draw on a plain
        // chest therefore shows RARE.
        return BlastRarity.parIndice(Math.max(bas, Math.min(haut, tire.ordinal())));
    }

    /**
     * Ouvre le coffre le plus proche. La sorte du coffre fixe le délai
     * d'attente ; le butin sort ensuite au tick.
     */
    public static void ouvre(class_3218 w, class_2338 pos, class_3222 par) {
        if (w == null || pos == null) return;
        // The clicked position may be next to the chest, so the nearest chest in the 3x3x3 cube is
        // used.
        class_2338 vrai = coffreProche(w, pos);
        if (vrai == null) return;
        class_2680 etat = w.method_8320(vrai);
        if (etat.method_11654(OUVERT)) {
            BlastSounds.pour(par, BlastSounds.UI_ERREUR, 0.5F, 1.3F); return;
        }
        // Squared distance against 5 squared, 25. With no player the range check is skipped.
        if (par != null && par.method_5707(class_243.method_24953(vrai)) > PORTEE * PORTEE) return;

        byte sorte = sorteDe(etat);
        BlastRarity annonce = BlastRarity.parIndice(etat.method_11654(RARETE));
        // OUVERT is set before the opening is queued, so a second click sees an open chest and
        // cannot queue it twice.
        w.method_8652(vrai, etat.method_11657(OUVERT, true), 3);
        veilleOublie(vrai); // un coffre ouvert ne souffle plus

        long maintenant = w.method_8510();
        // The stored sort is always 0..2, so the index stays in range.
        int attente = ATTENTE[sorte];
        if (w.method_8321(vrai) instanceof CoffreBlockEntity c) c.ouvre(maintenant, maintenant + attente);

        class_243 centre = class_243.method_26410(vrai, 0.6);
        BlastSounds.joue(w, vrai, BlastSounds.COFFRE_OUVRE, 1.1F, sorte == LARGAGE ? 0.62F : (sorte == FORTE ? 0.70F : 0.95F));
        // The smoke scale grows with the sort: 0.9, 1.2, 1.5.
        BlastNet.autour(w,vrai, new BlastNet.WorldFx(centre, "impact_gerbe_fumee", 0.9F + sorte * 0.3F, annonce.couleur, 7));

        OUVERTURES.add(new Ouverture(w, vrai, par, maintenant + attente, sorte));
    }

    /**
     * Draws the loot and bursts it out. Without a block entity it falls back to the coffre table
     * at richesse 1.
     */
    private static void creve(Ouverture o) {
        class_3218 w = o.monde;
        // garde chunk : pas de butin si le chunk n'est plus chargé.
        if (!w.method_8393(o.pos.method_10263() >> 4, o.pos.method_10260() >> 4)) return;
        String table = "coffre";
        int richesse = 1;
        if (w.method_8321(o.pos) instanceof CoffreBlockEntity c) {
            table = c.table(); richesse = c.richesse(); c.creve();
        }

        // Le vrai contenu vient de la table, pas de la rareté affichée.
        List<Loot.Lot> lots = Loot.tireLots(table, w.method_8409(), richesse);

        // La rareté du meilleur lot donne la couleur et le son de l'éclatement.
        BlastRarity sortie = BlastRarity.COMMUN;
        // Only ordinals are compared. With no lots, sortie stays COMMUN.
        for (Loot.Lot l : lots) if (l.rarete().ordinal() > sortie.ordinal()) sortie = l.rarete();
        class_243 centre = class_243.method_26410(o.pos, 0.6);
        BlastNet.autour(w, o.pos,
                new BlastNet.ChestBurst(centre, (byte) sortie.ordinal(), sortie.couleur));
        BlastNet.autour(w, o.pos,
                new BlastNet.WorldFx(centre, "onde_de_choc_fumee",1.6F + o.sorte * 0.5F, sortie.couleur, 10));
        // The pitch rises 0.1 per rarity step from 0.8.
        float hauteur = 0.8F + 0.1F * sortie.ordinal();
        BlastSounds.joue(w, o.pos, BlastSounds.COFFRE_ECLATE, 1.2F, hauteur);
        if (sortie.ordinal() >= BlastRarity.EPIQUE.ordinal())
            BlastSounds.joue(w, o.pos, BlastSounds.RAMASSE_LEGENDAIRE, 0.9F, hauteur);

        // Le joueur qui a ouvert, s'il est encore là et dans ce monde.
        class_3222 vers = (o.joueur != null && !o.joueur.method_31481() && o.joueur.method_37908() == w)
                ? o.joueur : null;

        gerbe(w, o.pos, centre, vers, lots);

        if (vers != null) {
            BlastNet.vers(vers, new BlastNet.Toast(
                    o.sorte == LARGAGE ? "blastpunk.caisse.largage_ouvert"
                            : (o.sorte == FORTE ? "blastpunk.caisse.fort_ouvert" : "blastpunk.caisse.ouverte"),
                    (byte) 1, sortie.couleur, o.sorte == LARGAGE ? "caisse" : (o.sorte == FORTE ? "coffre_fort" : "coffre")));
        }
    }

    /**
     * Répand le butin en arc de 150° tourné vers le joueur, ou devant le
     * coffre sans joueur.
     */
    private static void gerbe(class_3218 w, class_2338 pos, class_243 centre, class_3222 vers, List<Loot.Lot> lots) {
        // Spreads the lots along the arc. An empty list places nothing.
        int n = lots.size();
        if (n == 0) return;

        // Axe de l'arc.
        double cap = 0;
        // 0.04 is 0.2 squared. A player almost on the centre gives no stable direction, so the
        // chest facing is used instead.
        if (vers != null && vers.method_5707(centre) > 0.04) {
            class_243 d = vers.method_19538().method_1020(centre);
            // atan2(z, x), so cos gives the x part and sin the z part of each direction below.
            cap = Math.atan2(d.field_1350, d.field_1352);
        } else {
            class_2680 e = w.method_8320(pos);
            if (estUnCoffre(e)) {
                class_2350 face = e.method_11654(class_2741.field_12481);
                // Uses the same (z, x) order as the player branch, so the arc centres on the
                // chest's front.
                cap = Math.atan2(face.method_10165(), face.method_10148());
            }
        }
        double arc = Math.toRadians(150);

        for (int i = 0; i < n; i++) {
            // Lots spread evenly from one edge of the arc to the other. Three lots land at -75, 0
            // and +75 degrees from the axis, and a single lot lands on the axis.
            double t = (n == 1) ? 0.5 : (double) i / (n - 1);
            double a = cap - arc / 2 + arc * t;
            double cx = Math.cos(a);
            double cz = Math.sin(a);
            // Radius cycles 0.9, 1.5, 2.1 so neighbouring lots do not stack.
            double rayon = 0.9 + (i % 3) * 0.6;
            class_243 ou = libre(w, centre, cx, cz, rayon);
            // A squared distance under 0.2 means the point moved less than about 0.45 blocks,
            // usually because the first step was blocked. The flip also reverses the push
            // direction, even if the other side is blocked too.
            if (ou.method_1025(centre) < 0.2) {
                // bloqué de ce côté : on essaie le côté opposé.
                ou = libre(w, centre, -cx, -cz, rayon);
                cx = -cx; cz = -cz;
            }
            // Horizontal push cycles 0.16, 0.21, 0.26. Vertical push alternates 0.30 and 0.38.
            double force = 0.16 + (i % 3) * 0.05;
            class_243 elan = new class_243(cx * force, 0.30 + (i % 2) * 0.08, cz * force);
            GroundLoot.pose(w, ou, lots.get(i).pile(), lots.get(i).rarete(), elan);
        }
    }

    /** libre(...) avec un rayon de 1,5. */
    private static class_243 libre(class_3218 w, class_243 centre, double cx, double cz) {
        return libre(w, centre, cx, cz, 1.5);
    }

    /**
     * Avance depuis le centre par pas de 0,3 jusqu'à `rayon`, tant que la
     * place est libre ; rend le dernier point libre.
     */
    private static class_243 libre(class_3218 w, class_243 centre, double cx, double cz, double rayon) {
        class_243 bon = centre;
        // A radius of 0.9 gives 3 steps, 1.5 gives 5 and 2.1 gives 7. There is always at least one
        // step.
        int pas_max = Math.max(1, (int) Math.round(rayon / 0.3));
        for (int pas = 1; pas <= pas_max; pas++) {
            double d = pas * 0.3;
            class_243 essai = centre.method_1031(cx * d, 0, cz * d);
            class_2338 q = class_2338.method_49638(essai);
            // Stops at the first unloaded chunk or non-replaceable block and never skips past an
            // obstacle. If the first step fails, the centre itself is returned.
            if (!w.method_8393(q.method_10263() >> 4, q.method_10260() >> 4)) break;
            if (!w.method_8320(q).method_45474()) break;
            bon = essai;
        }
        return bon;
    }

    /** Le coffre à cette position, ou le plus proche dans le cube 3x3x3 autour. */
    private static class_2338 coffreProche(class_3218 w, class_2338 autour) {
        // A chest directly at the position wins without scanning.
        if (estUnCoffre(w.method_8320(autour))) return autour;

        class_2338 mieux = null; double courte = Double.MAX_VALUE;
        for (class_2338 q : class_2338.method_10097(autour.method_10069(-1, -1, -1), autour.method_10069(1, 1, 1))) {
            if (!estUnCoffre(w.method_8320(q))) continue;
            double d = q.method_10262(autour);
            // The iterated position is mutable and reused, so it is copied before being kept. On
            // equal distance the first one found wins.
            if (d < courte) { courte = d; mieux = q.method_10062(); }
        }
        return mieux;
    }

    private static boolean estUnCoffre(class_2680 e) {
        return e.method_26204() == COFFRE || e.method_26204() == CAISSE;
    }

    private static void bat(MinecraftServer serveur) {
        tickOuvertures();
        tickChutes();
        veille();
    }

    /** Une entrée est périmée si son monde est nul. */
    private static boolean perimee(class_3218 w) {
        // Pending openings and falls keep their own world, whatever world is currently watched.
        // Only entries with a null world count as stale.
        return w == null;
    }

    /** Fait fumer les coffres en attente tous les 6 ticks, puis les fait crever. */
    private static void tickOuvertures() {
        if (OUVERTURES.isEmpty()) return;
        java.util.Iterator<Ouverture> it = OUVERTURES.iterator();
        while (it.hasNext()) {
            Ouverture o = it.next();
            if (perimee(o.monde)) { it.remove(); continue; }
            if (o.monde.method_8510() < o.quand) {
                // Smokes on world time, so entries share the same 6-tick beat.
                if (o.monde.method_8510() % 6 != 0) continue;
                if (!o.monde.method_8393(o.pos.method_10263() >> 4, o.pos.method_10260() >> 4)) continue;
                class_2680 e = o.monde.method_8320(o.pos);
                if (!estUnCoffre(e)) continue;
                BlastNet.autour(o.monde,o.pos,
                        new BlastNet.WorldFx(class_243.method_26410(o.pos, 0.7), "aura_fumee_fumee", 0.7F,
                                BlastRarity.parIndice(e.method_11654(RARETE)).couleur, 8));
                continue;
            }
            // The entry is removed before creve runs. If its chunk is unloaded, the loot is lost
            // rather than retried.
            it.remove();
            creve(o);
        }
    }

    // Une caisse en chute : sa position au sol et sa hauteur courante.
    private static final class Chute {
        final class_3218 monde;
        final class_2338 pos;
        double y;
        Chute(class_3218 monde, class_2338 pos, double y) {
            this.monde = monde; this.pos = pos; this.y = y;
        }
    }

    private static void tickChutes() {
        if (CHUTES.isEmpty()) return;
        java.util.Iterator<Chute> it = CHUTES.iterator();
        while (it.hasNext()) {
            Chute c = it.next();
            if (perimee(c.monde)) { it.remove(); continue; }
            // The chunk check comes before the fall step, so a crate in an unloaded chunk is
            // placed at once instead of hanging in the air.
            if (!c.monde.method_8393(c.pos.method_10263() >> 4, c.pos.method_10260() >> 4)) {
                // chunk déchargé pendant la chute : la caisse est posée tout de suite.
                it.remove();
                // A random yaw from 0 to 360 degrees.
                poseCaisse(c.monde, c.pos, c.monde.method_8409().method_43057() * 360);
                continue;
            }
            // The crate falls 2.5 blocks per tick from 70 above the surface. It reaches surface +
            // 0.5 after 28 ticks.
            c.y -= VITESSE_CHUTE;
            if (c.y <= c.pos.method_10264() + 0.5) { it.remove(); atterrit(c); continue; }

            // Traînée de la chute, en couleur légendaire.
            class_243 q = new class_243(c.pos.method_10263() + 0.5, c.y, c.pos.method_10260() + 0.5);
            BlastNet.autour(c.monde, c.pos,
                    new BlastNet.WorldFx(q, "trainee_fumee_fumee", 2.2F,
                            BlastRarity.LEGENDAIRE.couleur, 14));
            BlastNet.autour(c.monde, c.pos,
                    new BlastNet.WorldFx(q.method_1031(0, -1.2, 0), "onde_de_choc_fumee", 1.4F,
                            BlastRarity.LEGENDAIRE.couleur, 6));
        }
    }

    /** Impact du largage : pose la caisse, puis sons et effets. */
    private static void atterrit(Chute c) {
        class_3218 w = c.monde;
        poseCaisse(w, c.pos, w.method_8409().method_43057() * 360);
        class_243 centre = class_243.method_26410(c.pos, 0.5);
        BlastSounds.joue(w, c.pos, BlastSounds.ATTERRISSAGE, 2.4F, 0.65F);
        BlastSounds.joue(w, c.pos, BlastSounds.KLAXON, 1.4F, 0.80F);
        BlastNet.autour(w, c.pos, new BlastNet.WorldFx(centre, "impact_onde_fumee", 3.0F, BlastRarity.LEGENDAIRE.couleur, 20));
        BlastNet.autour(w, c.pos, new BlastNet.ChestBurst(centre, (byte) BlastRarity.LEGENDAIRE.ordinal(), BlastRarity.LEGENDAIRE.couleur));
    }

    /** Un coffre ouvert en attente de crever. */
    private static final class Ouverture {
        final class_3218 monde;
        final class_2338 pos;
        final class_3222 joueur;
        final long quand;
        final byte sorte;
        Ouverture(class_3218 monde, class_2338 pos, class_3222 joueur, long quand, byte sorte) {
            this.monde = monde; this.pos = pos; this.joueur = joueur; this.quand = quand; this.sorte = sorte;
        }
    }

    // Un coffre fermé sous veille.
    private static final class Endormi {
        final class_2338 pos;
        final BlastRarity rarete;
        final byte sorte;
        long prochainSouffle;   // tick à partir duquel il peut souffler de nouveau
        double distance;        // carré de la distance au joueur le plus proche
        Endormi(class_2338 pos, BlastRarity rarete, byte sorte) {
            this.pos = pos; this.rarete = rarete; this.sorte = sorte;
        }
    }

    /** Ajoute un coffre à la veille ; un autre monde la vide d'abord. */
    private static void veilleAjoute(class_3218 w, class_2338 pos, BlastRarity rarete, byte sorte) {
        // Only one world is watched at a time. Adding a chest in another world drops every watched
        // chest first.
        if (w != veilleMonde) { VEILLE.clear(); veilleMonde = w; }
        // Past 512 entries, new chests are never watched. They get no aura or breath until some
        // leave.
        if (VEILLE.size() >= VEILLE_MAXI) return;
        VEILLE.add(new Endormi(pos.method_10062(), rarete == null ? BlastRarity.COMMUN : rarete, sorte));
    }

    /** Retire un coffre de la veille. */
    private static void veilleOublie(class_2338 pos) {
        // Removes only the first entry at that position.
        for (int i = 0; i < VEILLE.size(); i++) if (VEILLE.get(i).pos.equals(pos)) { VEILLE.remove(i); return; }
    }

    /**
     * Passe de veille, tous les 20 ticks : les coffres fermés proches d'un
     * joueur soufflent, et les plus proches brillent.
     */
    private static void veille() {
        // Counts server ticks, not world time, so a pass runs every 20 server ticks whatever the
        // world's clock does.
        if (++horloge % 20 != 0) return;
        class_3218 w = veilleMonde;
        if (w == null || VEILLE.isEmpty()) return;
        List<class_3222> joueurs = w.method_18456();
        if (joueurs.isEmpty()) return;

        long maintenant = w.method_8510();
        List<Endormi> candidates = new ArrayList<>();
        java.util.Iterator<Endormi> it = VEILLE.iterator();
        while (it.hasNext()) {
            Endormi e = it.next();
            // Chests in unloaded chunks stay watched but are skipped this pass.
            if (!w.method_8393(e.pos.method_10263() >> 4, e.pos.method_10260() >> 4)) continue;
            class_2680 etat = w.method_8320(e.pos);
            // coffre disparu ou ouvert : il quitte la veille.
            if (!estUnCoffre(etat) || etat.method_11654(OUVERT)) { it.remove(); continue; }
            double cx = e.pos.method_10263() + 0.5, cy = e.pos.method_10264() + 0.5, cz = e.pos.method_10260() + 0.5;

            class_3222 proche = null; double courte = Double.MAX_VALUE;
            for (class_3222 p : joueurs) {
                double d = p.method_5649(cx, cy, cz);
                if (d < courte) { courte = d; proche = p; }
            }
            // 30 squared is 900. Chests further from every player get neither aura nor breath.
            if (courte > (double) PORTEE_LUEUR * PORTEE_LUEUR) continue;
            e.distance = courte;
            candidates.add(e);

            // Souffle pour le joueur le plus proche seulement, avec un repos entre deux.
            if (proche != null && courte <= (double) PORTEE_SOUFFLE * PORTEE_SOUFFLE && maintenant >= e.prochainSouffle) {
                e.prochainSouffle = maintenant + REPOS_SOUFFLE;
                BlastSounds.pour(proche, e.sorte == ORDINAIRE ? BlastSounds.COFFRE_OUVRE : BlastSounds.FAISCEAU,
                        e.sorte == ORDINAIRE ? 0.22F : 0.34F, e.sorte == ORDINAIRE ? 0.55F : 0.4F);
            }
        }

        if (candidates.isEmpty()) return;
        // Closest first, so only the 8 nearest chests glow each pass.
        candidates.sort((a, b) -> Double.compare(a.distance, b.distance));
        int combien = Math.min(SOUFFLES_PAR_PASSE, candidates.size());
        for (int i = 0; i < combien; i++) {
            Endormi e = candidates.get(i);
            class_243 centre = new class_243(e.pos.method_10263() + 0.5, e.pos.method_10264() + 0.9, e.pos.method_10260() + 0.5);
            // Aura de la couleur de la rareté ; faisceau en plus pour les coffres forts,
            // les caisses et les raretés épiques ou mieux.
            BlastNet.autour(w, e.pos, new BlastNet.WorldFx(
                    centre, "aura_fumee_fumee", 0.85F + e.rarete.ordinal() * 0.06F, e.rarete.couleur, 26));
            // Strong chests, crates and chests of EPIQUE or better also get a beam.
            if (e.sorte != ORDINAIRE || e.rarete.ordinal() >= BlastRarity.EPIQUE.ordinal()) {
                BlastNet.autour(w, e.pos, new BlastNet.WorldFx(
                        centre.method_1031(0, 0.6, 0), "faisceau_epais_plasma", 0.6F, e.rarete.couleur, 26));
            }
        }
    }

    // Bloc du coffre et de la caisse.
    public static class CoffreBlock extends class_2237 {

        private static final class_265 FERME = class_259.method_1081(0.0, 0.0, 0.0, 1.0, 1.0, 1.0);
        /**
         * The open shape is the lower half, inset 0.02 on each side.
         */
        private static final class_265 ECLATE = class_259.method_1081(0.02, 0.0, 0.02, 0.98, 0.5, 0.98);

        public CoffreBlock(class_4970.class_2251 s) {
            super(s);
            // Default state is closed, not strong, rarity 0, facing north.
            method_9590(method_9564()
                    .method_11657(OUVERT, false)
                    .method_11657(FORT, false)
                    .method_11657(RARETE, 0)
                    .method_11657(class_2741.field_12481, class_2350.field_11043));
        }

        @Override
        protected MapCodec<? extends class_2237> method_53969() { return method_54094(CoffreBlock::new); }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) {
            // These four properties must match the ones set in poseCoffre and poseCaisse.
            b.method_11667(OUVERT, FORT, RARETE, class_2741.field_12481);
        }

        @Override
        public class_2586 method_10123(class_2338 pos, class_2680 state) { return new CoffreBlockEntity(pos, state); }

        @Override protected class_2464 method_9604(class_2680 state) { return class_2464.field_11455; }

        // Un coffre ouvert n'occupe plus que la moitié basse du bloc.
        @Override
        protected class_265 method_9530(class_2680 e, class_1922 w, class_2338 p, class_3726 c) {
            return e.method_11654(OUVERT) ? ECLATE : FERME;
        }
 
        @Override
        protected class_265 method_9549(class_2680 e, class_1922 w, class_2338 p, class_3726 c) {
            return e.method_11654(OUVERT) ? ECLATE : FERME;
        }

        @Override
        protected class_1269 method_55766(class_2680 etat, class_1937 w, class_2338 pos, class_1657 joueur, class_3965 coup) {
            // The client only reports the result. Opening runs on the server, and only for a
            // server player.
            if (w.field_9236) return class_1269.field_5812;
            if (w instanceof class_3218 sw && joueur instanceof class_3222 p && GroundLoot.peutPiller(p)) BlastBlocks.ouvre(sw, pos, p);
            return class_1269.field_5812;
        }
    }
}
