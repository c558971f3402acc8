package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.BlastPunk;
import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Les poses de mobilité, tenues côté serveur : course, saut,
 * glissade, agrippe, roulade.
 * <ul>
 *   <li><b>État</b> posé par le geste, puis corrigé chaque tick
 *       d'après l'état réel (au sol, en l'air) : CHUTE → DEBOUT
 *       à l'atterrissage, COURSE selon le sprint.</li>
 *   <li><b>Endurance</b> partagée : certains gestes coûtent à
 *       l'entrée, l'agrippe brûle en continu, et le regain ne se
 *       fait qu'au sol après un court repos.</li>
 *   <li><b>Chute</b> : pendant ou juste après une roulade, la
 *       hauteur de chute comptée est réduite.</li>
 * </ul>
 */
public final class Mobilite
{
	/** Les poses, dans l'ordre des paquets. */
	public enum Etat
	{
		/**
		 * Ordinal order is shared by ETATS, COUT, DUREE and the packet byte; reordering these
		 * constants shifts every table.
		 */
		DEBOUT,
		COURSE,
		SAUT,
		CHUTE,
		GLISSADE,
		AGRIPPE,
		ROULADE;

		/** Pas de tir en agrippe ni en roulade. */
		public boolean peutTirer()
		{
			return this != AGRIPPE && this != ROULADE;
		}

		/** Pas de visée en course, en glissade ni en roulade. */
		public boolean peutViser()
		{
			return this != COURSE && this != GLISSADE && this != ROULADE;
		}

		public boolean enLAir()
		{
			// AGRIPPE counts as airborne, so when its timer expires or it is released, the player
			// goes to CHUTE.
			return this == SAUT || this == CHUTE || this == AGRIPPE;
		}
	}

	/**
	 * Cached once; incoming gesture indices are looked up in this array.
	 */
	private static final Etat[] ETATS = Etat.values();

	// ---------------------------------------------------------------
	// Les réglages (table de vérité)
	// ---------------------------------------------------------------

	public static final int ENDURANCE_MAX = 100;
	/** Points regagnés par tick au sol. */
	private static final int ENDURANCE_REGAIN = 2;
	/** Ticks sans regain juste après une dépense. */
	private static final int ENDURANCE_REPOS = 10;

	/** Coût d'entrée par pose, indexé par ordinal. */
	private static final int[] COUT = {0, 0, 20, 0, 25, 0, 15};

	/** Durées d'action en ticks (après quoi l'arbitre corrige). */
	private static final int[] DUREE = {0, 0, 12, 0, 16, 30, 10};

	/** Coût de l'agrippe, par tick maintenu. */
	private static final int COUT_AGRIPPE_PAR_TICK = 3;

	/** Ticks avant de pouvoir glisser à nouveau. */
	private static final int REPOS_GLISSADE = 14;

	/** Roulade : distance maximale du sol sous les pieds. */
	private static final double SOL_ROULADE = 4.0;

	/** Part de la chute gardée au-delà du seuil après une roulade. */
	public static final float ROULADE_GARDE = 0.35F;

	/** Ticks après une roulade pendant lesquels la chute reste amortie. */
	private static final int GRACE_ROULADE = 6;

	/** Bonus du modificateur d'attribut de saut. */
	public static final double SAUT_SUPPLEMENT = 0.16;
	public static final double CHUTE_SUPPLEMENT = 0.1;
	public static final double CHUTE_PLAFOND = -1.2;

	private static final net.minecraft.class_2960 ID_SAUT =
			gg.solvenor.blastpunk.BlastPunk.id("mobilite_saut");
	/**
	 * A single instance with the fixed ID_SAUT lets appliqueSaut remove it by ID before adding it
	 * again.
	 */
	private static final net.minecraft.class_1322 MOD_SAUT =
			new net.minecraft.class_1322(ID_SAUT, SAUT_SUPPLEMENT,
					net.minecraft.class_1322.class_1323.field_6328);

	/** Dernière position au sol à moins d'autant de ticks → "au sol". */
	private static final int TOLERANCE_SOL = 6;

	// ---------------------------------------------------------------
	// État par joueur
	// ---------------------------------------------------------------

	private static final Map<UUID, Fiche> FICHES = new HashMap<>();

	// ---------------------------------------------------------------
	// Compteurs de diagnostic
	// ---------------------------------------------------------------

	/** [saut, glissade, agrippe, roulade, gestes refusés]. */
	private static final int[] TOTAUX = new int[5];
	private static int reculs;
	private static long paquets;
	private static boolean brancheFait;

	/** Sonde client de posture pour les joueurs non serveur ; faux par défaut. */
	private static volatile Predicate<class_1657> BAS_CLIENT = j -> false;

	private Mobilite()
	{
	}

	// ---------------------------------------------------------------
	// Boot
	// ---------------------------------------------------------------

	public static void init()
	{
		ServerTickEvents.END_SERVER_TICK.register(Mobilite::tick);

		ServerPlayConnectionEvents.JOIN.register(
				(h, s, srv) -> appliqueSaut(h.method_32311()));
		// Reapplied on the respawned entity; the remove-then-add in appliqueSaut makes this
		// harmless if the modifier is already there.
		ServerPlayerEvents.AFTER_RESPAWN.register(
				(avant, apres, vivant) -> appliqueSaut(apres));
		ServerPlayConnectionEvents.DISCONNECT.register(
				(h, srv) ->
				{
					retireSaut(h.method_32311());
					FICHES.remove(h.method_32311().method_5667());
				});
	}

	/** Pose le modificateur de saut, sans doublon. */
	private static void appliqueSaut(class_3222 p)
	{
		if (p == null)
		{
			return;
		}
		net.minecraft.class_1324 attribut =
				p.method_5996(net.minecraft.class_5134.field_23728);
		if (attribut == null)
		{
			return;
		}
		// Removing by ID first means repeated joins or respawns never stack the jump bonus.
		attribut.method_6200(ID_SAUT);
		attribut.method_26835(MOD_SAUT);
	}

	/** Retire le modificateur de saut. */
	private static void retireSaut(class_3222 p)
	{
		if (p == null)
		{
			return;
		}
		net.minecraft.class_1324 attribut =
				p.method_5996(net.minecraft.class_5134.field_23728);
		if (attribut != null)
		{
			attribut.method_6200(ID_SAUT);
		}
	}

	private static void tick(MinecraftServer serveur)
	{
		brancheLeRecepteur();
		// Fiches are created only by a packet or a demande call, so players who never sent a
		// gesture are skipped.
		if (FICHES.isEmpty())
		{
			return;
		}
		for (class_3222 p : serveur.method_3760().method_14571())
		{
			Fiche f = FICHES.get(p.method_5667());
			if (f == null)
			{
				continue;
			}
			// Contact réel avec le sol.
			if (p.method_24828())
			{
				f.depuisSol = 0;
				f.agrippeUtilise = false;
			}
			else if (f.depuisSol < 1000)
			{
				f.depuisSol++;
			}
			if (f.reposGlissade > 0)
			{
				f.reposGlissade--;
			}
			if (f.depuisRoulade < 9999)
			{
				f.depuisRoulade++;
			}
			// L'agrippe brûle de l'endurance à chaque tick.
			if (f.etat == Etat.AGRIPPE)
			{
				// From full endurance the 30-tick timer ends the grab after 90 points; starting
				// with 90 or less, exhaustion ends it no later than that.
				f.endurance -= COUT_AGRIPPE_PAR_TICK;
				f.repos = ENDURANCE_REPOS;
				if (f.endurance <= 0)
				{
					f.endurance = 0;
					passe(p, f, Etat.CHUTE);
				}
			}
			// La durée d'une pose expire seule.
			if (f.ticks > 0 && --f.ticks == 0 && f.etat != Etat.DEBOUT)
			{
				passe(p, f, f.etat.enLAir() ? Etat.CHUTE : Etat.DEBOUT);
			}
			// Le regain attend la fin du repos et ne se fait qu'au sol.
			if (f.repos > 0)
			{
				f.repos--;
			}
			else if (f.endurance < ENDURANCE_MAX && p.method_24828())
			{
				f.endurance = Math.min(ENDURANCE_MAX,
						f.endurance + ENDURANCE_REGAIN);
			}
			// L'arbitre de géométrie : l'état réel corrige la pose.
			if (p.method_24828() && f.etat.enLAir() && f.ticks == 0)
			{
				passe(p, f, Etat.DEBOUT);
			}
			if (p.method_24828())
			{
				if (p.method_5624() && f.etat == Etat.DEBOUT)
				{
					passe(p, f, Etat.COURSE);
				}
				else if (!p.method_5624() && f.etat == Etat.COURSE)
				{
					passe(p, f, Etat.DEBOUT);
				}
			}
			// Walking off an edge turns into CHUTE only after more than 6 ticks without ground.
			if (!p.method_24828() && f.depuisSol > TOLERANCE_SOL
					&& (f.etat == Etat.DEBOUT || f.etat == Etat.COURSE))
			{
				passe(p, f, Etat.CHUTE);
			}
			envoieSiChange(p, f);
		}
	}

	/** Branche le récepteur réseau une seule fois, au premier tick. */
	private static void brancheLeRecepteur()
	{
		if (brancheFait)
		{
			return;
		}
		brancheFait = true;
		ServerPlayNetworking.registerGlobalReceiver(BlastNet.MobiliteUp.ID,
				(m, ctx) -> ctx.server().execute(
						() -> recoit(ctx.player(), m)));
	}

	private static void recoit(class_3222 p, BlastNet.MobiliteUp m)
	{
		if (p == null)
		{
			return;
		}
		int g = m.geste();
		// Out-of-range gesture bytes are dropped before the array lookup.
		if (g < 0 || g >= ETATS.length)
		{
			return;
		}
		Etat vise = ETATS[g];
		Fiche f = fiche(p);
		// A release leaves the pose only if it is the current one, but the sync still runs.
		if (!m.debut())
		{
			// La pose maintenue se lève (l'agrippe, surtout).
			if (f.etat == vise)
			{
				passe(p, f, f.etat.enLAir() ? Etat.CHUTE : Etat.DEBOUT);
			}
			envoieSiChange(p, f);
			return;
		}
		demande(p, vise);
	}

	// ---------------------------------------------------------------
	// L'API serveur
	// ---------------------------------------------------------------

	/**
	 * Demande une pose. Refusée selon la phase du match ou l'état
	 * vital, si l'endurance est courte, si la transition est
	 * interdite, ou si la géométrie dit non.
	 */
	public static boolean demande(class_3222 p, Etat vise)
	{
		if (p == null)
		{
			return false;
		}
		Fiche f = fiche(p);
		// Aucun geste pendant les phases 2 et 3, ni hors de l'état vital 0.
		byte phase = Match.phase();
		if (phase == 2 || phase == 3 || Vitals.etat(p) != 0)
		{
			TOTAUX[4]++;
			return false;
		}
		// Every rejection below adds to TOTAUX[4]; endurance is spent only after all checks pass.
		int cout = COUT[vise.ordinal()];
		if (f.endurance < cout)
		{
			TOTAUX[4]++;
			return false;
		}
		if (!transitionPermise(f.etat, vise, f))
		{
			TOTAUX[4]++;
			return false;
		}
		if (!geometriePermise(p, f, vise))
		{
			TOTAUX[4]++;
			return false;
		}
		f.endurance -= cout;
		// Free poses do not restart the regain rest.
		if (cout > 0)
		{
			f.repos = ENDURANCE_REPOS;
		}
		passe(p, f, vise);
		compte(vise);
		envoieSiChange(p, f);
		switch (vise)
		{
			case SAUT -> BlastSounds.joue(p.method_51469(), p.method_19538(),
					BlastSounds.RESSORT, 0.45F, 1.2F);
			case GLISSADE -> BlastSounds.joue(p.method_51469(), p.method_19538(),
					BlastSounds.GLISSADE, 0.55F, 1.0F);
			case AGRIPPE -> BlastSounds.joue(p.method_51469(), p.method_19538(),
					BlastSounds.AGRIPPE, 0.5F, 1.0F);
			case ROULADE -> BlastSounds.joue(p.method_51469(), p.method_19538(),
					BlastSounds.ROULADE, 0.6F, 1.0F);
			default ->
			{
			} // les autres poses n'ont pas de son
		}
		return true;
	}

	/** Conditions de terrain propres à certaines poses. */
	private static boolean geometriePermise(class_3222 p, Fiche f, Etat vise)
	{
		return switch (vise)
		{
			case GLISSADE -> f.reposGlissade == 0;
			// Une agrippe par passage en l'air, et seulement près d'une paroi.
			case AGRIPPE -> !f.agrippeUtilise
					&& gg.solvenor.blastpunk.game.MobiliteSonde
							.paroiAutour(p.method_51469(), p.method_19538());
			// Roulade seulement récemment au sol ou avec le sol assez proche.
			case ROULADE -> f.depuisSol <= TOLERANCE_SOL
					|| gg.solvenor.blastpunk.game.MobiliteSonde.solSous(
							p.method_51469(), p.method_19538(), SOL_ROULADE)
							<= SOL_ROULADE;
			default -> true;
		};
	}

	/** Réduit la hauteur de chute comptée pendant ou juste après une roulade. */
	public static float amortiChute(class_3222 p, float blocs)
	{
		Fiche f = p == null ? null : FICHES.get(p.method_5667());
		if (f == null)
		{
			return blocs;
		}
		// depuisRoulade counts from the start of the roll, which lasts 10 ticks, so the 6-tick
		// grace only matters when the roll ends early.
		boolean roule = f.etat == Etat.ROULADE || f.depuisRoulade <= GRACE_ROULADE;
		if (!roule)
		{
			return blocs;
		}
		// The first 8 blocks count in full, then 35% of the rest: 20 blocks count as 8 + 12 × 0.35
		// = 12.2.
		float gratuit = 8.0F;
		return blocs <= gratuit ? blocs
				: gratuit + (blocs - gratuit) * ROULADE_GARDE;
	}

	/**
	 * La table des transitions :
	 * <pre>
	 *   SAUT : depuis l'agrippe, ou au sol depuis debout/course/glissade
	 *   GLISSADE : au sol, depuis la course
	 *   AGRIPPE : en l'air, depuis saut/chute
	 *   ROULADE : depuis chute/saut
	 *   vers debout/course/chute : toujours
	 * </pre>
	 */
	private static boolean transitionPermise(Etat de, Etat vers, Fiche f)
	{
		// A 6-tick tolerance lets ground-only moves start shortly after leaving the ground.
		boolean auSol = f.depuisSol <= TOLERANCE_SOL;
		return switch (vers)
		{
			case DEBOUT, COURSE, CHUTE -> true;
			case SAUT -> de == Etat.AGRIPPE
					|| (auSol && (de == Etat.DEBOUT || de == Etat.COURSE
					|| de == Etat.GLISSADE));
			case GLISSADE -> auSol && de == Etat.COURSE;
			// A grab needs at least one tick off the ground.
			case AGRIPPE -> f.depuisSol > 0 && (de == Etat.SAUT || de == Etat.CHUTE);
			// No default, so adding a new Etat forces this switch to be updated.
			case ROULADE -> de == Etat.CHUTE || de == Etat.SAUT;
		};
	}

	private static void passe(class_3222 p, Fiche f, Etat vers)
	{
		// Re-entering the same pose does not restart its timer.
		if (f.etat == vers)
		{
			return;
		}
		// Any exit from GLISSADE starts the 14-tick glide cooldown.
		if (f.etat == Etat.GLISSADE)
		{
			f.reposGlissade = REPOS_GLISSADE;
		}
		f.etat = vers;
		f.ticks = DUREE[vers.ordinal()];
		if (vers == Etat.AGRIPPE)
		{
			f.agrippeUtilise = true;
		}
		if (vers == Etat.ROULADE)
		{
			f.depuisRoulade = 0;
		}
	}

	private static void compte(Etat vise)
	{
		switch (vise)
		{
			case SAUT -> TOTAUX[0]++;
			case GLISSADE -> TOTAUX[1]++;
			case AGRIPPE -> TOTAUX[2]++;
			case ROULADE -> TOTAUX[3]++;
			default ->
			{
			}
		}
	}

	// ---------------------------------------------------------------
	// Lectures, synchro et télémétrie
	// ---------------------------------------------------------------

	private static Fiche fiche(class_3222 p)
	{
		return FICHES.computeIfAbsent(p.method_5667(), u -> new Fiche());
	}

	/** Ne parle au client que si l'état, l'endurance ou la durée a bougé. */
	private static void envoieSiChange(class_3222 p, Fiche f)
	{
		byte e = (byte) f.etat.ordinal();
		// Clamped into byte range; with DUREE at most 30, ticks never reach the 128 to 255 values
		// that a signed byte would show as negative.
		byte n = (byte) Math.max(0, Math.min(100, f.endurance));
		byte t = (byte) Math.max(0, Math.min(255, f.ticks));
		// The -1 starting values in Fiche force the first sync to be sent.
		if (e == f.dernierEtat && n == f.derniereEndurance && t == f.derniersTicks)
		{
			return;
		}
		f.dernierEtat = e;
		f.derniereEndurance = n;
		f.derniersTicks = t;
		BlastNet.vers(p, new BlastNet.MobiliteSync(e, n, t));
	}

	/** Vrai pendant la durée d'une pose aérienne. */
	public static boolean fenetreOuverte(class_3222 p)
	{
		if (p == null)
		{
			return false;
		}
		Fiche f = FICHES.get(p.method_5667());
		return f != null && f.etat.enLAir() && f.ticks > 0;
	}

	/** Compte un recul imposé par le serveur ; seuls les 20 premiers sont journalisés. */
	public static void noteRecul(class_3222 p)
	{
		reculs++;
		if (reculs <= 20)
		{
			BlastPunk.LOG.warn("[Mobilite] le serveur a repoussé {} (état {}) — recul n°{}",
					p == null ? "?" : p.method_7334().getName(), etat(p), reculs);
		}
	}

	public static void notePaquet()
	{
		paquets++;
	}

	public static long paquets()
	{
		return paquets;
	}

	public static int reculs()
	{
		return reculs;
	}

	/** Copie des compteurs {@code [saut, glissade, agrippe, roulade, refus]}. */
	public static int[] compteurs()
	{
		// A copy, so callers cannot alter the counters.
		return TOTAUX.clone();
	}

	public static Etat etat(class_3222 p)
	{
		Fiche f = p == null ? null : FICHES.get(p.method_5667());
		// A player without a fiche reads as DEBOUT.
		return f == null ? Etat.DEBOUT : f.etat;
	}

	// ---------------------------------------------------------------
	// Posture
	// ---------------------------------------------------------------

	/** Installe la sonde de posture client ; {@code null} est ignoré. */
	public static void sondeClient(Predicate<class_1657> sonde)
	{
		if (sonde != null)
		{
			BAS_CLIENT = sonde;
		}
	}

	/**
	 * Un joueur est-il à plat ventre ? Un joueur serveur l'est en
	 * glissade ; les autres passent par la sonde client.
	 */
	public static boolean aPlatVentre(class_1657 j)
	{
		if (j instanceof class_3222 sp)
		{
			return etat(sp) == Etat.GLISSADE;
		}
		return BAS_CLIENT.test(j);
	}

	// ---------------------------------------------------------------
	// La fiche d'un joueur
	// ---------------------------------------------------------------

	private static final class Fiche
	{
		Etat etat = Etat.DEBOUT;
		int endurance = ENDURANCE_MAX;
		int ticks;
		int repos;
		int depuisSol;
		boolean agrippeUtilise;
		int reposGlissade;
		/**
		 * Starting at 9999 puts a new fiche outside the roll grace.
		 */
		int depuisRoulade = 9999;
		byte dernierEtat = -1;
		int derniereEndurance = -1;
		int derniersTicks = -1;
	}
}
