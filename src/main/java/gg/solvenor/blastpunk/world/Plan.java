/*
 * Surveys the built arena and writes top-down and annotated PNG maps, a Markdown report and
 * isometric slices under plan/, then stops the server. When the mode is on, init hooks server
 * start and the end of every server tick, and tick then runs a state machine that moves forward
 * only. It waits for the map builder, then scans chunks under a per-tick time budget. The scan
 * fills per-column colour, height and family arrays and the lists of anchored giants and chests.
 * Each writing step reads those arrays, so they must be complete first. All state is static and
 * shared across ticks, and any failure logs and ends the run.
 */
package gg.solvenor.blastpunk.world;

import gg.solvenor.blastpunk.BlastPunk;
import gg.solvenor.blastpunk.block.CoffreBlockEntity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Relevé de la carte, actif quand la propriété {@code blastpunk.plan} est posée.
 *
 * <p>Le serveur bâtit la carte, balaye ses colonnes de surface, puis écrit dans
 * {@code plan/} : {@code plan.png} (la carte vue d'en haut), {@code plan_lieux.png}
 * (la même avec les lieux, les liaisons, les emprises et les coffres), {@code releve.md}
 * (les chiffres) et {@code coupes/*.png} (des vues isométriques), avant de couper le serveur.
 */
public final class Plan {

	/**
	 * Never instantiated; everything is static and driven by the two server hooks registered in
	 * init.
	 */
	private Plan() {
	}

	/**
	 * Read once when the class loads; any value of the property, whatever it is, turns the survey
	 * on.
	 */
	public static final boolean ACTIF = System.getProperty("blastpunk.plan") != null;

	/** Pixels par bloc, sur le plan d'ensemble. */
	private static final int ZOOM = 2;

	/**
	 * Side of the surveyed square in blocks, centred on the origin, so world x and z run from
	 * -DEMI to DEMI-1.
	 */
	private static final int COTE = 1000;
	/**
	 * Column index is (z + DEMI) * COTE + (x + DEMI): world (-500, -500) maps to 0 and (0, 0) maps
	 * to 500500.
	 */
	private static final int DEMI = COTE / 2;

	/** Jusqu'où l'on regarde en hauteur pour trouver le sol. */
	private static final int PLAFOND = 200;

	/** Rayon du cercle dans lequel on cherche si une place est occupée. */
	private static final int RAYON_VIDE = 24;

	/** Temps passé à balayer par tick serveur, le reste continue au tick suivant. */
	private static final long BUDGET_MS = 250;

	// ------------------------------------------------------------------- le sol

	/** Familles des blocs de surface. */
	private static final int F_VIDE = 0, F_EAU = 1, F_SABLE = 2, F_HERBE = 3,
			F_TERRE = 4, F_PIERRE = 5, F_EBOULIS = 6, F_FEUILLAGE = 7,
			F_TRONC = 8, F_DALLE = 9, F_CHEMIN = 10, F_BORDURE = 11,
			F_BATIMENT = 12, F_COFFRE = 13, F_PLANTE = 14, F_DECOR = 15,
			F_ARBRE = 16;

	/**
	 * Indexed by the F_ constants, so the order here must stay 0 to 16 as declared above; the
	 * report and the legend read names through it.
	 */
	private static final String[] NOM_FAMILLE = {
			"vide", "eau", "sable", "herbe", "terre", "pierre", "éboulis",
			"feuillage", "tronc", "dalle", "chemin", "bordure", "bâtiment",
			"coffre", "plante", "décor", "arbre"};

	/** Par colonne : couleur vue d'en haut, hauteur du sol et famille. */
	private static int[] couleur;
	/**
	 * The y of the first non-empty block found going down, kept between 36 and PLAFOND, which fits
	 * in a short.
	 */
	private static short[] hauteur;
	/**
	 * Holds an F_ value per column; the report uses it directly as an index into per-family
	 * counters.
	 */
	private static byte[] famille;

	/** Familles qui rendent une place occupée, pour la mesure du vide. */
	private static boolean marqueur(int famille) {
		// Trees, foliage, plants and bare ground are not markers, so a forest with nothing built
		// in it still measures as empty.
		return famille == F_BATIMENT || famille == F_COFFRE || famille == F_DECOR
				|| famille == F_DALLE || famille == F_CHEMIN || famille == F_BORDURE;
	}

	/** Nombre de colonnes par bloc de surface, et celles dont le bloc n'a pas de teinte. */
	private static final Map<String, int[]> COMPTE_BLOCS = new HashMap<>();
	/**
	 * Values are one-element arrays so computeIfAbsent can return a counter that is bumped in
	 * place; COMPTE_BLOCS counts every scanned column, HORS_TABLE only those whose id has no TABLE
	 * entry.
	 */
	private static final Map<String, int[]> HORS_TABLE = new HashMap<>();

	// ------------------------------------------------------------ les bâtiments

	private static final int G_BATIMENT = 0, G_ARBRE = 1, G_SCENETTE = 2;

	/** Un géant posé est soit un bâtiment que le plan d'un lieu réclame, soit un arbre de
	 *  lisière, soit une scènette de {@code Decors} (une barrière, un gravier, un lampadaire). */
	private static int sorte(String modele) {
		// The tree test runs first, so a tree model is counted as a tree even if some lieu also
		// lists it.
		if (Geants.estArbre(modele)) return G_ARBRE;
		// Built lazily on the first call from every lieu's list of giants, passed through
		// Geants.nomReel so it matches the model name an anchor reports.
		if (MODELES_DE_LIEU == null) {
			MODELES_DE_LIEU = new HashSet<>();
			for (Lieux.Lieu l : Lieux.TOUS)
				for (String m : l.geants)
					MODELES_DE_LIEU.add(Geants.nomReel(m));
		}
		return MODELES_DE_LIEU.contains(modele) ? G_BATIMENT : G_SCENETTE;
	}

	/**
	 * Stays null until sorte is first called during the scan.
	 */
	private static Set<String> MODELES_DE_LIEU;

	/**
	 * One placed giant's footprint. cx and cz are its centre. hx and hz are the half-sides of the
	 * axis-aligned box around the rotated footprint, used for cheap overlap and gap tests. coins
	 * holds the four rotated corners in positive orientation, as the polygon clipping needs.
	 */
	private static final class Bati {
		final String modele;
		final int sorte;
		final double cx, cz;
		final double hx, hz;
		final double[] coins; // 4 coins (x, z), dans le sens de l'affichage
		/**
		 * Index into Lieux.TOUS of the nearest lieu, or -1 when outside all of them; set only
		 * after the whole scan by classeLesArbres.
		 */
		int lieu = -1;
		Bati(String modele, int sorte, double cx, double cz, double hx, double hz, double[] coins) {
			this.modele = modele; this.sorte = sorte;
			this.cx = cx; this.cz = cz; this.hx = hx; this.hz = hz; this.coins = coins;
		}
		boolean arbre() { return sorte == G_ARBRE; }
	}

	/**
	 * Filled during the scan in chunk order; the overlap count and the report iterate it.
	 */
	private static final List<Bati> BATIS = new ArrayList<>();

	/** Les coffres posés, pour les poser aussi sur le plan. */
	private static final List<int[]> COFFRES = new ArrayList<>();

	// ------------------------------------------------------------------ le relevé

	private static final int ETAT_CARTE = 0;
	/**
	 * The states follow each other in this order. Scanning may span many ticks, each slice takes
	 * one tick, and PLAN, LIEUX and RELEVE take one tick each.
	 */
	private static final int ETAT_BALAYAGE = 1;
	private static final int ETAT_PLAN = 2;
	private static final int ETAT_LIEUX = 3;
	private static final int ETAT_RELEVE = 4;
	private static final int ETAT_COUPES = 5;
	private static final int ETAT_FINI = 6;

	/**
	 * Only ever moves forward; once at ETAT_FINI every later tick returns at once.
	 */
	private static int etat = ETAT_CARTE;
	/**
	 * Counts consecutive ticks with the map ready; a not-ready tick resets it to zero.
	 */
	private static int attente;
	/**
	 * Next chunk to scan, from 0 to 4095, carried over between ticks so the scan resumes where the
	 * budget stopped it.
	 */
	private static int chunkCourant;
	/**
	 * Index of the next entry of COUPES to render.
	 */
	private static int coupeCourante;
	private static class_3218 monde;
	private static Path dossier;
	/**
	 * Wall-clock start, used only for the elapsed time logged by termine.
	 */
	private static long depart;

	/** {nom de fichier, titre, centre X, centre Z, demi-côté} */
	private static final List<Object[]> COUPES = new ArrayList<>();

	/**
	 * With the mode off, nothing is registered and the class stays inert. The headless property is
	 * set before any image or font work happens. The seed default applies only when none is given
	 * on the command line.
	 */
	public static void init() {
		if (!ACTIF) return;
		// Dessin sans écran.
		System.setProperty("java.awt.headless", "true");
		// Graine par défaut du relevé.
		if (System.getProperty("blastpunk.graine") == null)
			System.setProperty("blastpunk.graine", "plan");
		ServerLifecycleEvents.SERVER_STARTED.register(Plan::demarre);
		ServerTickEvents.END_SERVER_TICK.register(Plan::tick);
		BlastPunk.LOG.info("[Plan] mode plan : la carte sera relevée puis le serveur coupé");
	}

	/**
	 * Runs once at server start. It fixes the output folder as plan under the path the server
	 * returns, rebuilds the arenas through BlastWorlds.neuve, and keeps the arena world that
	 * scanning and slices read from.
	 */
	private static void demarre(MinecraftServer s) {
		depart = System.currentTimeMillis();
		dossier = s.method_3831().resolve("plan");
		BlastWorlds.neuve(s);
		monde = BlastWorlds.arene(s);
	}

	/**
	 * Dispatches one step per tick on etat. Each finished step sets the next state, so the images
	 * and the report are written on separate ticks.
	 */
	private static void tick(MinecraftServer s) {
		if (!ACTIF || etat == ETAT_FINI) return;
		try {
			switch (etat) {
				case ETAT_CARTE -> attendLaCarte();
				case ETAT_BALAYAGE -> balaye();
				case ETAT_PLAN -> { ecrisPlan(false); etat = ETAT_LIEUX; }
				case ETAT_LIEUX -> { ecrisPlan(true); etat = ETAT_RELEVE; }
				case ETAT_RELEVE -> { ecrisReleve(); prepareLesCoupes(); etat = ETAT_COUPES; }
				case ETAT_COUPES -> {
					// The end check comes before taking a slice, so with three slices the run ends
					// on the fourth tick of this state.
					if (coupeCourante >= COUPES.size()) { termine(s); return; }
					var c = COUPES.get(coupeCourante++);
					coupe((String) c[0], (String) c[1], (int) c[2], (int) c[3], (int) c[4]);
				}
				default -> { }
			}
		} catch (Throwable e) {
			// Throwable is caught, Error included, so any failure still goes through termine and
			// stops the server instead of repeating on every tick.
			BlastPunk.LOG.error("[Plan] le relevé a cassé", e);
			termine(s);
		}
	}

	/**
	 * Waits for MapBuilder, then allocates the three column arrays with a million entries each.
	 * The scan writes into them, so this must happen before state BALAYAGE.
	 */
	private static void attendLaCarte() {
		// On attend que la carte soit entièrement posée, puis encore vingt ticks.
		if (!MapBuilder.pret()) { attente = 0; return; }
		// Twenty consecutive ready ticks are needed; a single not-ready tick in between starts the
		// count again.
		if (++attente < 20) return;
		BlastPunk.LOG.info("[Plan] carte bâtie ({} tâche(s) perdue(s)) — balayage de {} × {} blocs",
				MapBuilder.perdues(), COTE, COTE);
		couleur = new int[COTE * COTE];
		hauteur = new short[COTE * COTE];
		famille = new byte[COTE * COTE];
		etat = ETAT_BALAYAGE;
	}

	/**
	 * etat is set to FINI first, so ticks after the stop request do nothing; method_3747(false) is
	 * then called on the server to end the run.
	 */
	private static void termine(MinecraftServer s) {
		etat = ETAT_FINI;
		BlastPunk.LOG.info("[Plan] relevé écrit dans {} en {} ms", dossier,
				System.currentTimeMillis() - depart);
		s.method_3747(false);
	}

	/**
	 * Scans whole chunks until the 250 ms budget runs out. Time is checked only between chunks, so
	 * one chunk may overrun it. On the next tick the scan resumes at chunkCourant.
	 */
	private static void balaye() {
		long fin = System.nanoTime() + BUDGET_MS * 1_000_000L;
		// 1000 / 16 + 2 gives 64 chunks per side, 4096 in all. Chunk coordinates run from -32
		// to 31, blocks -512 to 511; the columns outside -500..499 are skipped.
		int cotesChunks = COTE / 16 + 2;
		int total = cotesChunks * cotesChunks;
		class_2338.class_2339 p = new class_2338.class_2339();
		while (chunkCourant < total && System.nanoTime() < fin) {
			// The index is advanced before the chunk is read, so a chunk is never scanned twice
			// across ticks.
			int ci = chunkCourant++;
			// Chunks are walked row by row from the north-west corner. ci = 0 gives chunk (-32,
			// -32); ci = 65 gives (-31, -31).
			int cx = ci % cotesChunks - cotesChunks / 2;
			int cz = ci / cotesChunks - cotesChunks / 2;
			class_2818 chunk = monde.method_8497(cx, cz);
			for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
				int wx = cx * 16 + lx, wz = cz * 16 + lz;
				// The outer ring of the 64-chunk grid lies partly outside the 1000-block square;
				// those columns are skipped and leave no trace in the arrays.
				if (wx < -DEMI || wx >= DEMI || wz < -DEMI || wz >= DEMI) continue;
				// Hauteur du relief, bornée, puis on descend jusqu'au premier bloc non vide.
				int y = Math.min(PLAFOND, chunk.method_12005(class_2902.class_2903.field_13202, wx, wz));
				// The search never goes below y = 36, so a column empty all the way down records
				// height 36 and whatever block sits there.
				y = Math.max(36, y);
				p.method_10103(wx, y, wz);
				// The mutable position is reused and only its y changes. For example, a sampled
				// height of 71 with blocks 71 to 66 empty stops at 65.
				while (y > 36 && chunk.method_8320(p).method_26215()) { y--; p.method_33098(y); }
				class_2680 e = chunk.method_8320(p);
				// Same index rule as everywhere else: row by z, then x, both shifted by DEMI.
				int i = (wz + DEMI) * COTE + (wx + DEMI);
				hauteur[i] = (short) y;
				peint(i, e);
			}
			// Block entities are read once per chunk, after its columns, so anchors and chests
			// outside the square are still recorded.
			releveLesEntites(chunk);
		}
		// Tree repainting and lieu assignment need the full arrays and every Bati, so they run
		// only after the last chunk.
		if (chunkCourant >= total) {
			classeLesArbres();
			BlastPunk.LOG.info("[Plan] balayage fini — {} bâtiment(s), {} arbre(s), {} scènette(s) en géant, {} coffre(s)",
					compte(G_BATIMENT), compte(G_ARBRE), compte(G_SCENETTE), COFFRES.size());
			etat = ETAT_PLAN;
		}
	}

	/**
	 * Looks up the block's registry id, such as minecraft:grass_block, and counts it. Ids missing
	 * from TABLE are also counted apart and take the HORS family and colour, which the report
	 * lists as décor.
	 */
	private static void peint(int i, class_2680 e) {
		class_2248 b = e.method_26204();
		String id = class_7923.field_41175.method_10221(b).toString();
		COMPTE_BLOCS.computeIfAbsent(id, k -> new int[1])[0]++;
		int[] t = TABLE.get(id);
		if (t == null) { HORS_TABLE.computeIfAbsent(id, k -> new int[1])[0]++; t = HORS; }
		famille[i] = (byte) t[0];
		couleur[i] = t[1];
	}

	/**
	 * Walks the chunk's block-entity positions: anchors of giants become Bati, chest entities are
	 * kept as an {x, z} pair.
	 */
	private static void releveLesEntites(class_2818 chunk) {
		// Les ancres de géants deviennent des bâtis, les coffres sont notés.
		for (class_2338 pos : chunk.method_12021()) {
			class_2586 be = chunk.method_8321(pos);
			if (be instanceof Geants.AncreEntity a)
				ajouteBati(pos, a.modele(), a.lacet());
			else if (be instanceof CoffreBlockEntity)
				COFFRES.add(new int[] { pos.method_10263(), pos.method_10260() });
		}
	}

	/**
	 * A model with no known hull is dropped and appears nowhere. The centre is the anchor plus
	 * half the hull, whatever the rotation, and the footprint turns about that centre. Example: sx
	 * = 10, sz = 4, lacet = 90 gives cos 0 and sin 1, so hx = 2 and hz = 5; the straight box swaps
	 * its sides.
	 */
	private static void ajouteBati(class_2338 ancre, String modele, float lacet) {
		Geants.Coque c = Geants.coque(modele);
		if (c == null) return;
		double sx = c.sx(), sz = c.sz();
		// Le centre est l'ancre décalée de la moitié de la coque.
		double cx = ancre.method_10263() + sx / 2.0, cz = ancre.method_10260() + sz / 2.0;
		// Coins de l'emprise tournée du lacet ; hx, hz sont les demi-côtés de sa boîte droite.
		double rad = Math.toRadians(lacet);
		double cos = Math.cos(rad), sin = Math.sin(rad);
		// u is the hull's local x axis and v its local z axis, both expressed in world x and z for
		// the given yaw.
		double ux = cos, uz = -sin, vx = sin, vz = cos;
		double hx = (sx * Math.abs(cos) + sz * Math.abs(sin)) / 2, hz = (sx * Math.abs(sin) + sz * Math.abs(cos)) / 2;
		double dx = sx / 2.0, dz = sz / 2.0;
		// Corners go -u-v, +u-v, +u+v, -u+v around the centre, a consistent loop whose orientation
		// aire then checks.
		double[] coins = {
				cx - dx * ux - dz * vx, cz - dx * uz - dz * vz,
				cx + dx * ux - dz * vx, cz + dx * uz - dz * vz,
				cx + dx * ux + dz * vx, cz + dx * uz + dz * vz,
				cx - dx * ux + dz * vx, cz - dx * uz + dz * vz,
		};
		// Le découpage de Sutherland-Hodgman exige un polygone orienté : on le retourne
		// s'il ne l'est pas.
		if (aire(coins) < 0) coins = retourne(coins);
		// This call to sorte is what first builds MODELES_DE_LIEU, so Lieux must be ready by the
		// time the scan runs.
		BATIS.add(new Bati(modele, sorte(modele), cx, cz, hx, hz, coins));
	}

	/** Les cases « bâtiment » couvertes par la boîte d'un arbre de lisière sont repeintes
	 *  en arbre, puis chaque bâti est rattaché au lieu le plus proche. */
	private static void classeLesArbres() {
		// Giant hulls paint as family bâtiment (coque, marche, geant in TABLE), so cells under a
		// tree's straight box are recoloured with the legend's tree colour. The box is widened by
		// floor and ceil and clamped to the square.
		for (Bati b : BATIS) {
			if (!b.arbre()) continue;
			int x0 = Math.max(-DEMI, (int) Math.floor(b.cx - b.hx)), x1 = Math.min(DEMI - 1, (int) Math.ceil(b.cx + b.hx));
			int z0 = Math.max(-DEMI, (int) Math.floor(b.cz - b.hz)), z1 = Math.min(DEMI - 1, (int) Math.ceil(b.cz + b.hz));
			for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
				int i = (z + DEMI) * COTE + (x + DEMI);
				if (famille[i] == F_BATIMENT) { famille[i] = F_ARBRE; couleur[i] = 0x3F8A32; }
			}
		}
		// Chaque bâti dit auquel des lieux il appartient ; au-delà de rayon + 20 blocs de
		// tout centre, il est hors lieu.
		for (Bati b : BATIS) {
			// Distance is measured to the centre and compared with rayon + 20. With a strict
			// comparison, the earlier lieu in TOUS wins a tie.
			double mieux = Double.MAX_VALUE;
			for (int i = 0; i < Lieux.TOUS.length; i++) {
				Lieux.Lieu l = Lieux.TOUS[i];
				double dx = b.cx - l.x, dz = b.cz - l.z;
				double d = Math.sqrt(dx * dx + dz * dz);
				if (d <= l.rayon + 20 && d < mieux) { mieux = d; b.lieu = i; }
			}
		}
	}

	// --------------------------------------------------------- table des couleurs

	private static final Map<String, int[]> TABLE = new HashMap<>();
	/**
	 * Fallback for ids not in TABLE: family décor and the colour the report calls violet.
	 */
	private static final int[] HORS = { F_DECOR, 0xA86BD0 };
	/**
	 * Set while writing the report and read by prepareLesCoupes, which therefore must run after
	 * ecrisReleve, as tick orders them.
	 */
	private static double[] loinX;

	static {
		// Several ids share one family and colour. Air and barrier are family vide, which the
		// slices leave undrawn.
		met("blastpunk:sol_herbe", F_HERBE, 0x6FA83C);
		met("blastpunk:sol_herbe_vive", F_HERBE, 0x86C24A);
		met("blastpunk:sol_terre", F_TERRE, 0x8B6844);
		met("blastpunk:sol_pierre", F_PIERRE, 0x94A0A8);
		met("blastpunk:sol_roche", F_PIERRE, 0xC2C8CB);
		met("blastpunk:sol_sable", F_SABLE, 0xE6D296);
		met("blastpunk:sol_dalle", F_DALLE, 0xCBC7BC);
		met("blastpunk:sol_chemin", F_CHEMIN, 0xD9BE8E);
		met("blastpunk:sol_bordure", F_BORDURE, 0xEFE3C2);
		met("blastpunk:sol_planche", F_DECOR, 0xC08A4E);
		met("blastpunk:feuillage", F_FEUILLAGE, 0x4C9B3A);
		met("blastpunk:tronc", F_TRONC, 0x6B4A2B);
		met("blastpunk:mur_bonbon", F_DECOR, 0xE87FA0);
		met("blastpunk:sol_gravier", F_EBOULIS, 0x7D8186);
		met("blastpunk:sol_mousse", F_HERBE, 0x5E8F3A);
		met("blastpunk:feuillage_rose", F_FEUILLAGE, 0xE98FC4);
		met("blastpunk:sol_roche_mouillee", F_PIERRE, 0x6E8474);
		met("blastpunk:herbe_haute_bas", F_PLANTE, 0x82B84A);
		met("blastpunk:herbe_haute_haut", F_PLANTE, 0x8ABE52);
		met("blastpunk:herbe_courte", F_PLANTE, 0x8DBE4E);
		met("blastpunk:fougere_haute_bas", F_PLANTE, 0x6FA442);
		met("blastpunk:fougere_haute_haut", F_PLANTE, 0x76AC48);
		met("blastpunk:fougere", F_PLANTE, 0x79AE46);
		met("blastpunk:broussaille", F_PLANTE, 0xA8873E);
		met("blastpunk:fleurs", F_PLANTE, 0xCBBE5C);
		met("blastpunk:champignons", F_PLANTE, 0xB05848);
		met("blastpunk:petales", F_PLANTE, 0xE0A6C4);
		met("blastpunk:tapis_mousse", F_PLANTE, 0x5E8F3A);
		met("blastpunk:coque", F_BATIMENT, 0xC24A3C);
		met("blastpunk:marche", F_BATIMENT, 0xD9705E);
		met("blastpunk:geant", F_BATIMENT, 0xE08070);
		met("blastpunk:coffre", F_COFFRE, 0xFFC94A);
		met("blastpunk:caisse", F_COFFRE, 0xA8E060);
		met("minecraft:air", F_VIDE, 0x0E1116);
		met("minecraft:water", F_EAU, 0x2C6CA6);
		met("minecraft:grass_block", F_HERBE, 0x6FA83C);
		met("minecraft:moss_block", F_HERBE, 0x5E8F3A);
		met("minecraft:dirt", F_TERRE, 0x8B6844);
		met("minecraft:coarse_dirt", F_TERRE, 0x7C5C3C);
		met("minecraft:stone", F_PIERRE, 0x94A0A8);
		met("minecraft:calcite", F_PIERRE, 0xC2C8CB);
		met("minecraft:andesite", F_PIERRE, 0x8E9498);
		met("minecraft:polished_andesite", F_DALLE, 0xCBC7BC);
		met("minecraft:tuff", F_EBOULIS, 0x7D8186);
		met("minecraft:gravel", F_EBOULIS, 0x8A8A88);
		met("minecraft:sand", F_SABLE, 0xE6D296);
		met("minecraft:sandstone", F_BORDURE, 0xEFE3C2);
		met("minecraft:smooth_sandstone", F_CHEMIN, 0xD9BE8E);
		met("minecraft:cut_sandstone", F_BORDURE, 0xE8DCB8);
		met("minecraft:mossy_cobblestone", F_PIERRE, 0x77836A);
		met("minecraft:bedrock", F_PIERRE, 0x30343A);
		met("minecraft:barrier", F_VIDE, 0x1A1D22);
		met("minecraft:cherry_leaves", F_FEUILLAGE, 0xE98FC4);
		met("minecraft:flowering_azalea_leaves", F_FEUILLAGE, 0x6EA84A);
		met("minecraft:azalea_leaves", F_FEUILLAGE, 0x5E9840);
		met("minecraft:oak_leaves", F_FEUILLAGE, 0x4C9B3A);
		met("minecraft:birch_leaves", F_FEUILLAGE, 0x71A94C);
		met("minecraft:spruce_leaves", F_FEUILLAGE, 0x35703A);
		met("minecraft:dark_oak_leaves", F_FEUILLAGE, 0x3C8232);
		met("minecraft:oak_log", F_TRONC, 0x6B4A2B);
		met("minecraft:birch_log", F_TRONC, 0xB9AB88);
		met("minecraft:spruce_log", F_TRONC, 0x4F3A22);
		met("minecraft:cherry_log", F_TRONC, 0x7A4A4A);
		met("minecraft:tall_grass", F_PLANTE, 0x82B84A);
		met("minecraft:short_grass", F_PLANTE, 0x8DBE4E);
		met("minecraft:fern", F_PLANTE, 0x79AE46);
		met("minecraft:large_fern", F_PLANTE, 0x6FA442);
		met("minecraft:dead_bush", F_PLANTE, 0xA8873E);
		met("minecraft:moss_carpet", F_PLANTE, 0x5E8F3A);
		met("minecraft:dandelion", F_PLANTE, 0xD6D24E);
		met("minecraft:poppy", F_PLANTE, 0xCC5548);
		met("minecraft:pink_tulip", F_PLANTE, 0xDE8FB8);
		met("minecraft:cornflower", F_PLANTE, 0x6C86C8);
		met("minecraft:oxeye_daisy", F_PLANTE, 0xDCDCC4);
		met("minecraft:allium", F_PLANTE, 0xB08CD0);
		met("minecraft:azure_bluet", F_PLANTE, 0xC8D2B2);
		met("minecraft:lily_of_the_valley", F_PLANTE, 0xCFE0C0);
		met("minecraft:pink_petals", F_PLANTE, 0xE0A6C4);
		met("minecraft:red_mushroom", F_PLANTE, 0xB05848);
		met("minecraft:brown_mushroom", F_PLANTE, 0x9A7A56);
	}

	/**
	 * A second call with the same id replaces the earlier entry.
	 */
	private static void met(String id, int fam, int rvb) { TABLE.put(id, new int[] { fam, rvb }); }

	// ------------------------------------------------------- la carte annotée

	private static void ecrisPlan(boolean annote) throws Exception {
		BufferedImage img = new BufferedImage(COTE * ZOOM, COTE * ZOOM, BufferedImage.TYPE_INT_RGB);
		int[] px = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
		int larg = COTE * ZOOM;
		for (int z = 0; z < COTE; z++) for (int x = 0; x < COTE; x++) {
			int i = z * COTE + x;
			int c = couleur[i];
			// Ombrage au relief : sans lui, une vallée et un plateau sont la même couleur.
			int voisin = (x > 0 && z > 0) ? hauteur[i - COTE - 1] : hauteur[i];
			// Clamped to ±6, so the brightness factor runs from 0.49 to 1.51. Example: 3 blocks
			// higher than the neighbour gives k = 1.255 and a channel of 100 becomes 125.
			int pente = Math.max(-6, Math.min(6, hauteur[i] - voisin));
			float k = 1f + pente * 0.085f;
			int r = borne((int) (((c >> 16) & 0xFF) * k));
			int v = borne((int) (((c >> 8) & 0xFF) * k));
			int b = borne((int) ((c & 0xFF) * k));
			int rvb = (r << 16) | (v << 8) | b;
			for (int oz = 0; oz < ZOOM; oz++) {
				int base = (z * ZOOM + oz) * larg + x * ZOOM;
				for (int ox = 0; ox < ZOOM; ox++) px[base + ox] = rvb;
			}
		}
		if (annote) { annote(img); }
		Files.createDirectories(dossier);
		// The folder is created on every write, so the order of the output steps does not matter
		// for it.
		javax.imageio.ImageIO.write(img, "png", dossier.resolve(annote ? "plan_lieux.png" : "plan.png").toFile());
	}

	/**
	 * World coordinate to pixel: (x + 500) × 2, rounded. So x = -500 maps to 0, x = 0 to 1000 and
	 * x = 499.5 to 1999.
	 */
	private static int pxi(double x) { return (int) Math.round((x + DEMI) * ZOOM); }

	/**
	 * Draws in layers, each over the one before: links, footprints, chests, then lieu circles and
	 * labels, then the legend and the scale bar.
	 */
	private static void annote(BufferedImage img) {
		var g = img.createGraphics();
		g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// Les liaisons, les emprises, les centres.
		g.setStroke(new java.awt.BasicStroke(2f));
		g.setColor(new Color(0, 220, 255, 140));
		// Each ribbon is {x1, z1, x2, z2} in world blocks, converted with pxi like every overlay.
		for (float[] r : Lieux.rubans())
			g.drawLine(pxi(r[0]), pxi(r[1]), pxi(r[2]), pxi(r[3]));

		// Les bâtiments avant leurs lieux : ces derniers se dessinent par-dessus, sinon
		// les étiquettes sont barrées de contours.
		g.setStroke(new java.awt.BasicStroke(1f));
		for (Bati b : BATIS) {
			int[] xs = new int[4], zs = new int[4];
			for (int i = 0; i < 4; i++) {
				xs[i] = pxi(b.coins[i * 2]);
				zs[i] = pxi(b.coins[i * 2 + 1]);
			}
			// Trois encres : rouge pour un bâtiment, mauve pour une scènette, vert pour un arbre.
			Color color;
			// The default branch covers G_BATIMENT and any other value.
			switch (b.sorte) {
				case G_ARBRE -> color = new Color(60, 200, 90, 120);
				case G_SCENETTE -> color = new Color(200, 110, 255, 150);
				default -> color = new Color(255, 70, 40, 230);
			}
			g.setColor(color);
			g.drawPolygon(xs, zs, 4);
		}

		// Les coffres, avant les lieux.
		g.setColor(new Color(255, 210, 60));
		// A 3 × 3 pixel square centred on the chest's pixel.
		for (int[] c : COFFRES)
			g.fillRect(pxi(c[0]) - 1, pxi(c[1]) - 1, 3, 3);

		g.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 17));
		for (Lieux.Lieu l : Lieux.TOUS) {
			int cx = pxi(l.x), cz = pxi(l.z);
			// The radius is in blocks, so it is scaled by ZOOM to match pxi.
			int r = l.rayon * ZOOM;
			g.setStroke(new java.awt.BasicStroke(2f));
			g.setColor(new Color(255, 255, 255, 200));
			g.drawOval(cx - r, cz - r, r * 2, r * 2);
			g.fillRect(cx - 2, cz - 2, 5, 5);
			String s = l.id + "  r" + l.rayon;
			int lx = cx + r + 6, lz = cz + 6;
			g.setColor(Color.BLACK);
			g.drawString(s, lx + 1, lz + 1);
			g.setColor(Color.WHITE);
			g.drawString(s, lx, lz);
		}

		// Légende.
		int[] montre = { F_BATIMENT, F_ARBRE, F_CHEMIN, F_DALLE, F_HERBE, F_FEUILLAGE, F_SABLE, F_PIERRE, F_EAU, F_DECOR, F_COFFRE };
		// Paired index by index with montre; the values repeat TABLE colours and the tree repaint
		// colour, so a change in either place must be copied here.
		int[] teintes = { 0xC24A3C, 0x3F8A32, 0xD9BE8E, 0xCBC7BC, 0x6FA83C, 0x4C9B3A, 0xE6D296, 0x94A0A8, 0x2C6CA6, 0xA86BD0, 0xFFC94A };
		g.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 15));
		g.setColor(new Color(0, 0, 0, 170));
		// The dark box height follows the number of legend entries, so entries can be added
		// without resizing by hand.
		g.fillRect(16, 12, 300, 19 * montre.length + 48);
		int ly = 34;
		for (int i = 0; i < montre.length; i++) {
			g.setColor(new Color(teintes[i]));
			g.fillRect(28, ly - 12, 14, 14);
			g.setColor(Color.BLACK);
			g.drawString(NOM_FAMILLE[montre[i]], 49, ly + 1);
			g.setColor(Color.WHITE);
			g.drawString(NOM_FAMILLE[montre[i]], 48, ly);
			ly += 21;
		}
		g.setColor(Color.BLACK);
		g.drawString("cercle blanc = clairière · trait cyan = liaison", 29, ly + 1);
		g.setColor(Color.WHITE);
		g.drawString("cercle blanc = clairière · trait cyan = liaison", 28, ly);

		// Une échelle : 100 blocs.
		g.setStroke(new java.awt.BasicStroke(3f));
		g.setColor(Color.BLACK);
		// 100 blocks × ZOOM 2 = 200 pixels, from x 40 to 240. The fixed y of 1960 sits near the
		// bottom of the 2000-pixel image.
		g.drawLine(40, 1960, 240, 1960);
		g.setColor(Color.WHITE);
		g.drawLine(40, 1958, 240, 1958);
		g.drawString("100 blocs", 40, 1950);
		g.dispose();
	}

	/**
	 * Clamps a scaled channel into 0..255.
	 */
	private static int borne(int v) { return v < 0 ? 0 : Math.min(v, 255); }

	// -------------------------------------------------- Le relevé en chiffres

	private static void ecrisReleve() throws Exception {
		// Assembles the whole report in one buffer, section after section: soil, families,
		// namespaces, emptiness, crowding, lieux, then ids without colour. It is written in one go
		// at the end, so a failure midway leaves no partial file.
		var t = new StringBuilder();
		t.append("# Relevé de la carte — `-Pplan`\n\n");
		t.append("Mesuré sur le monde bâti, pas sur le code : chaque chiffre vient d'un bloc\n");
		t.append("posé, d'une ancre retrouvée dans un morceau de monde ou d'un coffre existant.\n\n");
		// The sea level printed here is a fixed 60, the same threshold the land and water split
		// below uses.
		t.append(String.format(Locale.ROOT, "Carte : %d × %d blocs · mer à y=%d · graine `%s`\n\n",
				COTE, COTE, 60, System.getProperty("blastpunk.graine")));

		// -------------------------------------------------------------- le sol
		long terre = 0, eau = 0;
		// A column counts as water if its family is water or its height is at most 60, so low dry
		// ground falls on the water side. terre + eau always equals 1,000,000.
		for (int i = 0; i < famille.length; i++)
			if (famille[i] == F_EAU || hauteur[i] <= 60) eau++; else terre++;
		long surface = (long) COTE * COTE;
		t.append("## Le sol\n\n");
		t.append(ligne("surface du carré de jeu", surface + " blocs²"));
		t.append(ligne("dont terre ferme", pct(terre, surface) + "  (" + terre + " blocs²)"));
		t.append(ligne("dont eau", pct(eau, surface) + "  (" + eau + " blocs²)"));
		t.append("\n");

		// ----------------------------------------------------- familles de surface
		long[] parFamille = new long[NOM_FAMILLE.length];
		// Families are 0 to 16, so each byte indexes the counter array directly.
		for (byte f : famille) parFamille[f]++;
		t.append("## Répartition des blocs de surface\n\n");
		t.append("| famille | blocs | part |\n|---|---:|---:|\n");
		// Boxed indices let the comparator sort families by count, largest first; families with
		// zero columns are skipped.
		Integer[] ordre = new Integer[NOM_FAMILLE.length];
		for (int i = 0; i < ordre.length; i++) ordre[i] = i;
		Arrays.sort(ordre, (a, b) -> Long.compare(parFamille[b], parFamille[a]));
		for (int f : ordre) {
			if (parFamille[f] == 0) continue;
			t.append(String.format(Locale.ROOT, "| %s | %d | %s |\n", NOM_FAMILLE[f], parFamille[f], pct(parFamille[f], surface)));
		}
		t.append("\n");

		// ------------------------------------------------ vanilla ou fait main

		long vanilla = 0, mod = 0, autre = 0;
		List<Map.Entry<String, int[]>> blocs = new ArrayList<>(COMPTE_BLOCS.entrySet());
		// Sorted by count, largest first, once; the namespace totals and the top-twenty table both
		// use this order.
		blocs.sort((a, b) -> Integer.compare(b.getValue()[0], a.getValue()[0]));
		for (var e : blocs) {
			// Registry ids carry namespace:path, so the text before the colon picks the bucket.
			String ns = e.getKey().substring(0, e.getKey().indexOf(':'));
			if (ns.equals("minecraft")) vanilla += e.getValue()[0];
			else if (ns.equals("blastpunk")) mod += e.getValue()[0];
			else autre += e.getValue()[0];
		}
		t.append("## Vanilla ou maison\n\n");
		t.append(ligne("blocs de surface `minecraft:`", pct(vanilla, surface) + "  (" + vanilla + ")"));
		t.append(ligne("blocs de surface `blastpunk:`", pct(mod, surface) + "  (" + mod + ")"));
		if (autre > 0) t.append(ligne("autres espaces de noms", String.valueOf(autre)));
		t.append("\nLes vingt blocs de surface les plus fréquents :\n\n");
		t.append("| bloc | blocs | part |\n|---|---:|---:|\n");
		for (int i = 0; i < Math.min(20, blocs.size()); i++) {
			var e = blocs.get(i);
			t.append(String.format(Locale.ROOT, "| `%s` | %d | %s |\n", e.getKey(), e.getValue()[0], pct(e.getValue()[0], surface)));
		}
		t.append("\n");

		// -------------------------------------- le vide, à l'échelle du monde
		long[] vide = mesureLeVide();
		t.append("## Le vide\n\n");
		t.append("Une colonne de terre ferme est « vide » quand il n'y a, dans un rayon de 24\n"
				+ "blocs, aucun bâtiment, aucune scènette, aucun chemin et aucune dalle.\n"
				+ "Les arbres ne comptent pas : une forêt sans rien dedans est le vide qu'on mesure.\n\n");
		t.append(ligne("terre ferme examinée", vide[0] + " blocs²"));
		t.append(ligne("dont vide", pct(vide[1], vide[0]) + "  (" + vide[1] + " blocs²)"));
		t.append(ligne("dont occupé", pct(vide[0] - vide[1], vide[0])));
		// Searched twice: over almost the whole square (half-side 444) and over the inner
		// half-side 250. The inner result is kept in loinX for the slice prepared next.
		double[] partout = leProfond(444);
		loinX = leProfond(250);
		t.append(ligne("point de terre ferme le plus loin de toute clairière",
				String.format(Locale.ROOT, "%.0f blocs du bord du lieu le plus proche, en %d / %d", partout[2], (int) partout[0], (int) partout[1])));
		t.append(ligne("le même, en restant à l'intérieur (hors ceinture côtière)",
				String.format(Locale.ROOT, "%.0f blocs, en %d / %d", loinX[2], (int) loinX[0], (int) loinX[1])));
		t.append("\n");

		t.append(entassement());

		// ------------------------------------------------------------ les lieux
		t.append("## Les dix lieux\n\n");
		t.append("| lieu | rayon | surface | bâtiments | densité /1000 blocs² | arbres | scènettes | coffres |\n");
		t.append("|---|---:|---:|---:|---:|---:|---:|---:|\n");
		int batisHors = 0, arbresHors = 0, scenettesHors = 0, coffresHors = 0;
		// Buildings are counted by their assigned nearest lieu, but chests by distance to each
		// centre, so a chest within reach of two lieux counts in both rows.
		for (int i = 0; i < Lieux.TOUS.length; i++) {
			Lieux.Lieu l = Lieux.TOUS[i];
			// Area comes from the radius, not from the map. Example: rayon 40 gives 5026.5
			// blocks², and 12 buildings give a density of 2.39 per 1000 blocks².
			double aire = Math.PI * l.rayon * l.rayon;
			int nb = 0, na = 0, ns = 0;
			for (Bati b : BATIS) {
				if (b.lieu != i) continue;
				if (b.sorte == G_ARBRE) na++; else if (b.sorte == G_SCENETTE) ns++; else nb++;
			}
			int nc = 0;
			for (int[] c : COFFRES) {
				double dx = c[0] - l.x, dz = c[1] - l.z;
				if (dx * dx + dz * dz <= (l.rayon + 20.0) * (l.rayon + 20.0)) nc++;
			}
			t.append(String.format(Locale.ROOT, "| %s | %d | %.0f | %d | %.2f | %d | %d | %d |\n",
					l.id, l.rayon, aire, nb, nb * 1000.0 / aire, na, ns, nc));
		}
		// Uses the same three-way split as the rows above, so the outside row lines up with the
		// columns.
		for (Bati b : BATIS) if (b.lieu < 0) {
			// Scènettes outside every lieu are counted apart from buildings, as in the lieu rows.
			if (b.sorte == G_ARBRE) arbresHors++; else if (b.sorte == G_SCENETTE) scenettesHors++; else batisHors++;
		}
		// A chest is outside only if it is beyond rayon + 20 of every centre.
		for (int[] c : COFFRES) {
			boolean dedans = false;
			for (Lieux.Lieu l : Lieux.TOUS) {
				double dx = c[0] - l.x, dz = c[1] - l.z;
				if (dx * dx + dz * dz <= (l.rayon + 20.0) * (l.rayon + 20.0)) { dedans = true; break; }
			}
			if (!dedans) coffresHors++;
		}
		t.append(String.format(Locale.ROOT, "| **hors lieu** | — | — | %d | — | %d | %d | %d |\n", batisHors, arbresHors, scenettesHors, coffresHors));
		t.append("\n« Hors lieu » compte ce qui est à plus de `rayon + 20` blocs des dix centres.\n"
				+ "C'est la ligne qui dit s'il se passe quelque chose entre les lieux.\n\n");

		// -------------------------------------------- les blocs sans couleur
		if (!HORS_TABLE.isEmpty()) {
			// Only the thirty most frequent unknown ids are listed.
			List<Map.Entry<String, int[]>> h = new ArrayList<>(HORS_TABLE.entrySet());
			h.sort((a, b) -> Integer.compare(b.getValue()[0], a.getValue()[0]));
			t.append("## Blocs de surface hors table de couleurs\n\n");
			t.append("Peints en violet, comptés en « décor ». À ajouter à `Plan.TABLE` si l'un\n");
			t.append("d'eux mérite sa propre teinte.\n\n");
			for (int i = 0; i < Math.min(30, h.size()); i++)
				t.append(String.format(Locale.ROOT, "- `%s` — %d\n", h.get(i).getKey(), h.get(i).getValue()[0]));
			t.append("\n");
		}

		Files.createDirectories(dossier);
		// Files.writeString writes UTF-8, which keeps the accented French text intact.
		Files.writeString(dossier.resolve("releve.md"), t.toString());
		BlastPunk.LOG.info("[Plan] relevé : vide {} · vanilla {} · bâtiments {}", pct(vide[1], vide[0]),
				pct(vanilla, surface), compte(G_BATIMENT));
	}

	/**
	 * Linear count over BATIS, called a few times for the log and the report.
	 */
	private static int compte(int sorte) {
		int n = 0;
		for (Bati b : BATIS) if (b.sorte == sorte) n++;
		return n;
	}

	private static String ligne(String quoi, String combien) {
		return "- **" + quoi + "** : " + combien + "\n";
	}

	/**
	 * One decimal with a dot whatever the locale. Example: 250000 of 1000000 gives 25.0 %, and a
	 * zero total gives a dash.
	 */
	private static String pct(long part, long tout) {
		if (tout <= 0) return "—";
		return String.format(Locale.ROOT, "%.1f %%", 100.0 * part / tout);
	}

	/** Le point de terre ferme, pris un bloc sur deux dans le carré de demi-côté
	 *  {@code limite}, le plus éloigné du bord de tout lieu. Retourne {x, z, distance}. */
	private static double[] leProfond(int limite) {
		// Checks only even coordinates, so limit 444 gives 445 × 445 samples. Distance is to the
		// nearest circle edge and is negative inside a lieu. If no land qualifies, the result
		// stays {0, 0, -1}. Ties keep the first point found, scanning from the north-west.
		double mieux = -1;
		int mx = 0, mz = 0;
		for (int z = -limite; z <= limite; z += 2) for (int x = -limite; x <= limite; x += 2) {
			int i = (z + DEMI) * COTE + (x + DEMI);
			// Land here needs a height above 61.
			if (famille[i] == F_EAU || hauteur[i] <= 61) continue;
			double d = Double.MAX_VALUE;
			for (Lieux.Lieu l : Lieux.TOUS) {
				double dx = x - l.x, dz = z - l.z;
				d = Math.min(d, Math.sqrt(dx * dx + dz * dz) - l.rayon);
			}
			if (d > mieux) { mieux = d; mx = x; mz = z; }
		}
		return new double[] { mx, mz, mieux };
	}

	/** {terre ferme examinée, terre vide} : une colonne est vide quand aucun marqueur
	 *  n'est à moins de {@link #RAYON_VIDE} blocs. */
	private static long[] mesureLeVide() {
		// Sommes préfixes des marqueurs, ligne par ligne.
		int[] pref = new int[(COTE + 1) * COTE];
		// Each row holds COTE + 1 prefix sums with a leading zero, so the markers from x0 to x1
		// number pref[x1 + 1] - pref[x0]. Example: a row with one marker at x = 3 gives 1 for the
		// range 2..5.
		for (int z = 0; z < COTE; z++) {
			int base = z * (COTE + 1);
			for (int x = 0; x < COTE; x++)
				pref[base + x + 1] = pref[base + x] + (marqueur(famille[z * COTE + x]) ? 1 : 0);
		}
		int r = RAYON_VIDE;
		// Half-width of the disk on each row offset, for r = 24: dz = 0 gives 24, dz = 10 gives
		// floor(√476) = 21, dz = 24 gives 0.
		int[] demiLigne = new int[2 * r + 1];
		for (int dz = -r; dz <= r; dz++)
			demiLigne[dz + r] = (int) Math.floor(Math.sqrt((double) r * r - dz * dz));

		long ferme = 0, vides = 0;
		for (int z = 0; z < COTE; z++) for (int x = 0; x < COTE; x++) {
			int i = z * COTE + x;
			// Same land test as the soil section, so vide[0] equals its terre count.
			if (famille[i] == F_EAU || hauteur[i] <= 60) continue;
			ferme++;
			boolean trouve = false;
			// At most 49 row lookups per column, stopping at the first row that holds a marker.
			for (int dz = -r; dz <= r && !trouve; dz++) {
				int zz = z + dz;
				if (zz < 0 || zz >= COTE) continue;
				int d = demiLigne[dz + r];
				int x0 = Math.max(0, x - d), x1 = Math.min(COTE - 1, x + d);
				if (x1 < x0) continue;
				int base = zz * (COTE + 1);
				if (pref[base + x1 + 1] - pref[base + x0] > 0) trouve = true;
			}
			if (!trouve) vides++;
		}
		return new long[] { ferme, vides };
	}

	/** Chevauchements entre bâtis et écart entre bâtiments voisins, mis en texte. */
	private static String entassement() {
		// Only G_BATIMENT giants take part in the gap statistics; overlaps are tested over every
		// Bati.
		List<Bati> maisons = new ArrayList<>();
		for (Bati b : BATIS) if (b.sorte == G_BATIMENT) maisons.add(b);

		// Chevauchement des emprises tournées, paire par paire.
		int paires = 0, paireArbre = 0, paireScenette = 0;
		double totalCroise = 0, pire = 0;
		String pireNom = "—";
		// Every pair of Bati is tested, quadratic in the number of giants; the straight-box test
		// rejects far pairs before any polygon clipping.
		for (int i = 0; i < BATIS.size(); i++) for (int j = i + 1; j < BATIS.size(); j++) {
			Bati a = BATIS.get(i), b = BATIS.get(j);
			// L'essai bon marché d'abord : la plupart des paires sont loin.
			if (Math.abs(a.cx - b.cx) > a.hx + b.hx || Math.abs(a.cz - b.cz) > a.hz + b.hz) continue;
			double aire = aireCroisee(a.coins, b.coins);
			// Overlaps under one block² are ignored. Trees are classed before scènettes, so a tree
			// touching a scènette is counted as a tree pair.
			if (aire < 1.0) continue;
			if (a.sorte == G_ARBRE || b.sorte == G_ARBRE) { paireArbre++; continue; }
			if (a.sorte == G_SCENETTE || b.sorte == G_SCENETTE) { paireScenette++; continue; }
			paires++; totalCroise += aire;
			if (aire > pire) { pire = aire; pireNom = a.modele + " × " + b.modele; }
		}

		// L'écart au plus proche voisin, entre bâtiments seulement.
		double[] ecarts = new double[maisons.size()];
		double mini = Double.MAX_VALUE;
		for (int i = 0; i < maisons.size(); i++) {
			Bati a = maisons.get(i);
			double mieux = Double.MAX_VALUE;
			for (int j = 0; j < maisons.size(); j++) {
				if (i == j) continue;
				Bati b = maisons.get(j);
				// Gap between straight boxes, zero on any axis where they overlap. Example:
				// centres 20 apart on x, hx 5 and 6, same z, gives 9 blocks.
				double gx = Math.max(0, Math.abs(a.cx - b.cx) - (a.hx + b.hx));
				double gz = Math.max(0, Math.abs(a.cz - b.cz) - (a.hz + b.hz));
				double d = Math.sqrt(gx * gx + gz * gz);
				if (d < mieux) mieux = d;
			}
			// A lone building, with no neighbour, records a gap of 0.
			ecarts[i] = mieux == Double.MAX_VALUE ? 0 : mieux;
			if (ecarts[i] < mini) mini = ecarts[i];
		}
		java.util.Arrays.sort(ecarts);
		// Taken on the sorted gaps: the middle value for an odd count, the mean of the two middle
		// values for an even count, 0 when there are no buildings.
		double mediane = ecarts.length == 0 ? 0 : (ecarts.length % 2 == 1) ? ecarts[ecarts.length / 2]
				: (ecarts[ecarts.length / 2 - 1] + ecarts[ecarts.length / 2]) / 2;

		var t = new StringBuilder();
		t.append("## L'entassement\n\n");
		t.append("Un « bâtiment » est un modèle que le plan d'un lieu réclame ; le reste des\n");
		t.append("géants posés est soit un arbre de lisière, soit une scènette de `Decors`\n");
		t.append("(clôture, lampadaire, tas de gravier). Les compter ensemble donnait un écart\n");
		t.append("médian de vingt centimètres, qui est celui d'une clôture contre un mur.\n\n");
		t.append(ligne("bâtiments posés", String.valueOf(maisons.size())));
		t.append(ligne("arbres de lisière posés", String.valueOf(compte(G_ARBRE))));
		t.append(ligne("scènettes posées en géant", String.valueOf(compte(G_SCENETTE))));
		t.append(ligne("coffres posés", String.valueOf(COFFRES.size())));
		t.append(ligne("paires de bâtiments dont les emprises se chevauchent", String.valueOf(paires)));
		t.append(ligne("surface chevauchée au total", String.format(Locale.ROOT, "%.0f blocs²", totalCroise)));
		t.append(ligne("pire chevauchement", String.format(Locale.ROOT, "%.0f blocs²  (%s)", pire, pireNom)));
		t.append(ligne("paires scènette × bâtiment qui se chevauchent", String.valueOf(paireScenette)));
		t.append(ligne("paires arbre × bâti qui se chevauchent", String.valueOf(paireArbre)));
		t.append(ligne("écart médian entre un bâtiment et son plus proche voisin",
				String.format(Locale.ROOT, "%.1f blocs", mediane)));
		t.append(ligne("écart minimal", String.format(Locale.ROOT, "%.1f blocs", mini == Double.MAX_VALUE ? 0 : mini)));
		t.append("\nL'écart se prend entre boîtes droites, donc c'est une borne basse : la vraie\n");
		t.append("distance entre deux façades tournées est un peu plus grande.\n\n");
		return t.toString();
	}

	/** Aire signée d'un polygone (formule du lacet). */
	private static double aire(double[] p) {
		// Shoelace sum over the flat {x, z} array. Example: (0,0), (1,0), (1,1), (0,1) gives +1,
		// and the reversed order gives -1.
		double s = 0;
		int n = p.length / 2;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			s += p[i * 2] * p[j * 2 + 1] - p[j * 2] * p[i * 2 + 1];
		}
		return s / 2;
	}

	/**
	 * Reverses the vertex order, which flips the sign of aire while keeping the same shape.
	 */
	private static double[] retourne(double[] p) {
		int n = p.length / 2;
		double[] q = new double[p.length];
		for (int i = 0; i < n; i++) {
			q[i * 2] = p[(n - 1 - i) * 2];
			q[i * 2 + 1] = p[(n - 1 - i) * 2 + 1];
		}
		return q;
	}

	/** Aire de l'intersection de deux polygones convexes (Sutherland-Hodgman). */
	private static double aireCroisee(double[] a, double[] b) {
		// Clips polygon a by each of b's four edges in turn. This needs b convex, with four
		// corners and positive orientation, as ajouteBati ensures. Fewer than three vertices left
		// means no overlap, and the area of what remains is returned unsigned.
		double[] sortie = a;
		for (int i = 0; i < 4; i++) {
			if (sortie.length < 6) return 0;
			double x1 = b[i * 2], z1 = b[i * 2 + 1];
			double x2 = b[((i + 1) % 4) * 2], z2 = b[((i + 1) % 4) * 2 + 1];
			sortie = rogne(sortie, x1, z1, x2, z2);
		}
		if (sortie.length < 6) return 0;
		double aire = 0;
		for (int i = 0, n = sortie.length / 2; i < n; i++) {
			int j = (i + 1) % n;
			aire += sortie[i * 2] * sortie[j * 2 + 1] - sortie[j * 2] * sortie[i * 2 + 1];
		}
		return Math.abs(aire / 2);
	}

	/**
	 * Keeps the part of polygon p on the non-negative side of the line from (x1, z1) to (x2, z2).
	 * The buffer is sized for a few extra vertices and trimmed to the k values written.
	 */
	private static double[] rogne(double[] p, double x1, double z1, double x2, double z2) {
		int n = p.length / 2;
		double[] out = new double[(n + 4) * 2];
		int k = 0;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			double ax = p[i * 2], az = p[i * 2 + 1];
			double bx = p[j * 2], bz = p[j * 2 + 1];
			double da = (x2 - x1) * (az - z1) - (z2 - z1) * (ax - x1);
			double db = (x2 - x1) * (bz - z1) - (z2 - z1) * (bx - x1);
			// Points exactly on the line count as inside.
			if (da >= 0) { out[k++] = ax; out[k++] = az; }
			if ((da >= 0) != (db >= 0)) {
				// Fraction along the edge where the sign changes. Example: da = 2 and db = -2 give
				// t = 0.5, the midpoint.
				double t = da / (da - db);
				out[k++] = ax + (bx - ax) * t;
				out[k++] = az + (bz - az) * t;
			}
		}
		return Arrays.copyOf(out, k);
	}

	// --------------------------------------------------------------- les coupes

	private static void prepareLesCoupes() {
		// Le bourg.
		Lieux.Lieu bourg = Lieux.TOUS[1];
		// Three slices, rendered one per tick: the second lieu, the far inland point stored in
		// loinX, and the pink cascade. A half-side of 58 gives a 117 × 117 window.
		COUPES.add(new Object[] { "coupe_bourg.png", "Bourg-Bancal — un village", bourg.x, bourg.z, 58 });

		// Le point de terre ferme le plus loin des lieux, hors ceinture côtière.
		COUPES.add(new Object[] { "coupe_desert.png",
				String.format(Locale.ROOT, "Entre les lieux — %.0f blocs du plus proche", loinX[2]), (int) loinX[0], (int) loinX[1], 58 });

		// La cascade rose si elle tombe ; sinon le centre du cinquième lieu.
		int cx = Lieux.TOUS[4].x, cz = Lieux.TOUS[4].z;
		for (var c : Cascades.TOUTES) if (c.rose && c.chute > 0) {
			cx = (int) c.bassin.field_1352; cz = (int) c.bassin.field_1350;
		}
		// A half-side of 48 gives a 97 × 97 window.
		COUPES.add(new Object[] { "coupe_cascade.png", "Cascade Rose", cx, cz, 48 });
	}

	/** Vue isométrique du carré de demi-côté {@code demi} autour de ({@code cx}, {@code cz}),
	 *  peinte du fond vers l'avant. */
	private static void coupe(String fichier, String titre, int cx, int cz, int demi) throws Exception {
		// The window is square with an odd side, centred on (cx, cz).
		int nx = demi * 2 + 1, nz = demi * 2 + 1;
		// Bande de hauteur : du sol le plus bas au plus haut de la fenêtre.
		int x0 = cx - demi, z0 = cz - demi;
		// The band is found from the scanned heights; columns outside the square are skipped, and
		// if every column is outside, no image is written.
		int bas = Integer.MAX_VALUE, haut = Integer.MIN_VALUE;
		for (int z = 0; z < nz; z++) for (int x = 0; x < nx; x++) {
			int wx = x0 + x, wz = z0 + z;
			if (wx < -DEMI || wx >= DEMI || wz < -DEMI || wz >= DEMI) continue;
			int h = hauteur[(wz + DEMI) * COTE + (wx + DEMI)];
			bas = Math.min(bas, h);
			haut = Math.max(haut, h);
		}
		if (bas > haut) return;
		// Six layers below the lowest ground, one above the highest, and at most 80 kept from the
		// top down. Example: heights 62 to 75 give bas 56, haut 76, ny 21.
		bas = Math.max(36, bas - 6);
		haut = Math.min(PLAFOND, haut + 1);
		int ny = haut - bas + 1;
		if (ny > 80) { bas = haut - 79; ny = 80; } // au plus 80 couches

		// vox[y][z][x] = couleur, -1 si air.
		int[] vox = new int[nx * ny * nz];
		// -1 marks an undrawn cell; a voxel sits at (y × nz + z) × nx + x.
		Arrays.fill(vox, -1);
		class_2338.class_2339 p = new class_2338.class_2339();
		// Reads the live world block by block rather than the scan arrays, so the full column
		// appears, even outside the 1000-block square.
		for (int z = 0; z < nz; z++) for (int x = 0; x < nx; x++) {
			int wx = x0 + x, wz = z0 + z;
			for (int y = bas; y <= haut; y++) {
				p.method_10103(wx, y, wz);
				class_2680 e = monde.method_8320(p);
				if (e.method_26215()) continue;
				int[] t = TABLE.get(class_7923.field_41175.method_10221(e.method_26204()).toString());
				// Unknown ids take the HORS colour and are always drawn; only known ids of family
				// vide are left out.
				int c = t != null ? t[1] : HORS[1];
				if (t != null && t[0] == F_VIDE) continue; // les familles vides ne se dessinent pas
				vox[(y - bas) * nx * nz + z * nx + x] = c;
			}
		}

		// Projection isométrique, six pixels par bloc, marge de 24.
		double ISO = 0.866;
		double pxMin = (0 - nz) * ISO, pxMax = nx * ISO;
		double pyMin = 0, pyMax = ny + 0.5 * (nx + nz);
		int larg = (int) Math.ceil((pxMax - pxMin) * 6) + 48, hautPx = (int) Math.ceil((pyMax - pyMin) * 6) + 48;
		var img = new BufferedImage(larg, hautPx, BufferedImage.TYPE_INT_RGB);
		var g = img.createGraphics();
		g.setColor(new Color(0x11161C));
		g.fillRect(0, 0, larg, hautPx);

		// Tri par seaux des cubes visibles selon leur profondeur, pour les peindre du fond
		// vers l'avant.
		int nk = ny + nx + nz; // clé = y - x - z + nx + nz, bornée
		int[] combien = new int[nk + 1];
		int visibles = 0;
		// A cube counts if at least one of its three drawn faces is open: west, north or top. The
		// second pass must use the same test, or the counting sort would overrun range.
		for (int y = 0; y < ny; y++) for (int z = 0; z < nz; z++) for (int x = 0; x < nx; x++)
			if (vox[y * nx * nz + z * nx + x] >= 0
					&& (!plein(vox, nx, ny, nz, x - 1, y, z) || !plein(vox, nx, ny, nz, x, y, z - 1)
					|| !plein(vox, nx, ny, nz, x, y + 1, z))) { visibles++; combien[cle(x, y, z, nx, nz, nk)]++; }
		int[] debut = new int[nk + 2];
		// Bucket starts as a running sum of the counts.
		for (int i = 0; i <= nk; i++) debut[i + 1] = debut[i] + combien[i];
		int[] range = new int[visibles];
		// Per-bucket write cursors, so debut itself is left unchanged.
		int[] curseur = debut.clone();
		for (int y = 0; y < ny; y++) for (int z = 0; z < nz; z++) for (int x = 0; x < nx; x++) {
			int i = y * nx * nz + z * nx + x;
			if (vox[i] >= 0 && (!plein(vox, nx, ny, nz, x - 1, y, z) || !plein(vox, nx, ny, nz, x, y, z - 1)
					|| !plein(vox, nx, ny, nz, x, y + 1, z)))
				range[curseur[cle(x, y, z, nx, nz, nk)]++] = i;
		}
		int[] qx = new int[4], qy = new int[4];
		// Decodes the flat index back into x, z and y.
		for (int n = 0; n < range.length; n++) { int i = range[n];
			int x = i % nx, z = (i / nx) % nz, y = i / (nx * nz); {
					int c = vox[i];
					// Dessus.
					if (!plein(vox, nx, ny, nz, x, y + 1, z)) {
						pose(qx, qy, 0, x, y + 1, z, larg, hautPx, pxMin, pyMin);
						pose(qx, qy, 1, x + 1, y + 1, z, larg, hautPx, pxMin, pyMin);
						pose(qx, qy, 2, x + 1, y + 1, z + 1, larg, hautPx, pxMin, pyMin);
						pose(qx, qy, 3, x, y + 1, z + 1, larg, hautPx, pxMin, pyMin);
						g.setColor(new Color(teinte(c, 1.0f)));
						g.fillPolygon(qx, qy, 4);
					}
					// Face gauche (x décroissant) et face droite (z décroissant), ombrées.
					if (!plein(vox, nx, ny, nz, x - 1, y, z)) {
						pose(qx, qy, 0, x, y, z, larg, hautPx, pxMin, pyMin);
						pose(qx, qy, 1, x, y + 1, z, larg, hautPx, pxMin, pyMin);
						pose(qx, qy, 2, x, y + 1, z + 1, larg, hautPx, pxMin, pyMin);
						pose(qx, qy, 3, x, y, z + 1, larg, hautPx, pxMin, pyMin);
						g.setColor(new Color(teinte(c, 0.78f)));
						g.fillPolygon(qx, qy, 4);
					}
					if (!plein(vox, nx, ny, nz, x, y, z - 1)) {
						pose(qx, qy, 0, x, y, z, larg, hautPx, pxMin, pyMin);
						pose(qx, qy, 1, x + 1, y, z, larg, hautPx, pxMin, pyMin);
						pose(qx, qy, 2, x + 1, y + 1, z, larg, hautPx, pxMin, pyMin);
						pose(qx, qy, 3, x, y + 1, z, larg, hautPx, pxMin, pyMin);
						g.setColor(new Color(teinte(c, 0.60f)));
						g.fillPolygon(qx, qy, 4);
					}
				}}
		g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 20));
		String s = String.format(Locale.ROOT, "%s — centre %d / %d · %d × %d blocs", titre, cx, cz, nx, nz);
		g.setColor(Color.BLACK);
		g.drawString(s, 17, 31);
		g.setColor(Color.WHITE);
		g.drawString(s, 16, 30);
		g.dispose();
		Path d = dossier.resolve("coupes");
		Files.createDirectories(d);
		javax.imageio.ImageIO.write(img, "png", d.resolve(fichier).toFile());
		BlastPunk.LOG.info("[Plan] coupe {} — {} cubes visibles", fichier, visibles);
	}

	/** Seau du peintre d'un cube, borné à [0, nk]. */
	private static int cle(int x, int y, int z, int nx, int nz, int nk) {
		int k = (y - x - z) + nx + nz;
		return Math.max(0, Math.min(nk, k));
	}

	/**
	 * Cells outside the volume count as empty, so faces on the window's edges are always drawn.
	 */
	private static boolean plein(int[] vox, int nx, int ny, int nz, int x, int y, int z) {
		if (x < 0 || y < 0 || z < 0 || x >= nx || y >= ny || z >= nz) return false;
		return vox[y * nx * nz + z * nx + x] >= 0;
	}

	/**
	 * Projects a corner to pixels: 6 per unit, 24-pixel margin, y flipped so higher blocks sit
	 * higher in the image. Example for 117 × 117: corner (0, 0, 0) lands at x = 24 + 101.322 × 6,
	 * rounded to 632.
	 */
	private static void pose(int[] qx, int[] qy, int i, double x, double y, double z,
			int larg, int haut, double pxMin, double pyMin) {
		final double ISO = 0.866;
		final int ECHELLE = 6, MARGE = 24;
		qx[i] = (int) Math.round(MARGE + ((x - z) * ISO - pxMin) * ECHELLE);
		qy[i] = (int) Math.round(haut - MARGE - ((y + 0.5 * (x + z)) - pyMin) * ECHELLE);
	}

	/**
	 * Scales each channel by k and clamps it, the same as the map shading. Example: a channel of
	 * 200 at 0.78 becomes 156.
	 */
	private static int teinte(int rvb, float k) {
		int r = borne((int) (((rvb >> 16) & 0xFF) * k));
		int v = borne((int) (((rvb >> 8) & 0xFF) * k));
		int b = borne((int) ((rvb & 0xFF) * k));
		return (r << 16) | (v << 8) | b;
	}
}
