package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.server.MinecraftServer;

/**
 * Marqueurs d'appui tactique.
 * <p>
 * Un joueur pose un repère ; lui et ses coéquipiers le voient.
 * <ul>
 *   <li><b>genre</b> : DANGER et ON_Y_VA viennent du paquet ;
 *       sinon le serveur le devine (ennemi proche, butin au sol,
 *       ou simplement "ici") ;</li>
 *   <li><b>un seul repère par joueur</b> : poser le suivant
 *       efface le précédent ;</li>
 *   <li><b>ils s'éteignent seuls</b> après {@link #DUREE_S}
 *       secondes.</li>
 * </ul>
 */
public final class Marks
{
	/** Genres tactiques envoyés au client. */
	public static final byte ICI = 0;
	public static final byte ENNEMI = 1;
	public static final byte BUTIN = 2;
	public static final byte DANGER = 3;
	public static final byte ON_Y_VA = 4;

	/** Vie d'un repère, en secondes. */
	private static final int DUREE_S = 30;

	/** Rayon de recherche du butin autour du point visé. */
	private static final double RAYON_BUTIN = 3.5;
	/** Rayon de recherche d'un ennemi autour du point visé. */
	private static final double RAYON_ENNEMI = 6.0;
	/** Distance maximale entre le poseur et son repère. */
	private static final double PORTEE_MAX = 400.0;
	/** Anti-spam : délai minimal entre deux repères d'un même joueur. */
	private static final long REPOS_MS = 400;

	/** Couleur par défaut quand l'escouade n'en fournit pas. */
	private static final int VERT = 0xFF5CE06B;

	/** Uuid du poseur → son repère en vol. */
	private static final Map<UUID, Pose> POSES = new HashMap<>();
	/** Uuid du poseur → moment de sa dernière note (anti-spam). */
	private static final Map<UUID, Long> DERNIER = new HashMap<>();

	private static int compteur;

	private Marks()
	{
	}

	public static void init()
	{
		// The handler hops onto the server thread, so POSES and DERNIER, which are plain HashMaps,
		// change on the same thread that runs tick.
		ServerPlayNetworking.registerGlobalReceiver(BlastNet.MarkUp.ID,
				(paquet, ctx) -> ctx.server().execute(
						() -> pose(ctx.player(), paquet)));
		ServerTickEvents.END_SERVER_TICK.register(Marks::tick);
		ServerPlayConnectionEvents.DISCONNECT.register((gestionnaire, serveur) ->
		{
			// Dropping the entry here also means tick never sends a timed removal for this
			// player's mark, so the removal goes out now.
			UUID id = gestionnaire.method_32311().method_5667();
			Pose p = POSES.remove(id);
			if (p != null)
			{
				BlastNet.tous(serveur, new BlastNet.Mark(class_243.field_1353, p.genre(),
						p.nom(), 0, true));
			}
			DERNIER.remove(id);
		});
	}

	// ---------------------------------------------------------------
	// La pose
	// ---------------------------------------------------------------

	private static void pose(class_3222 de, BlastNet.MarkUp paquet)
	{
		if (de == null || paquet.pos() == null || de.method_7325())
		{
			return;
		}
		long maintenant = System.currentTimeMillis();
		Long avant = DERNIER.get(de.method_5667());
		// A mark within 400 ms of the last accepted one is dropped.
		if (avant != null && maintenant - avant < REPOS_MS)
		{
			return;
		}
		// Squared distances avoid a square root: 400 blocks becomes 160000.
		if (de.method_19538().method_1025(paquet.pos()) > PORTEE_MAX * PORTEE_MAX)
		{
			return;
		}
		// The cooldown is stamped only after the range check, so a rejected far mark does not open
		// a new 400 ms window.
		DERNIER.put(de.method_5667(), maintenant);

		// Only DANGER and ON_Y_VA come from the client; any other byte, even an out-of-range one,
		// is replaced by the server's guess.
		byte genre = paquet.genre() == Marks.DANGER || paquet.genre() == Marks.ON_Y_VA
				? paquet.genre() : devine(de, paquet.pos()); // Les autres genres se devinent d'après le monde.
		String nom = de.method_7334().getName();
		int couleur = couleurDe(de);

		// Un SEUL repère par joueur : le nouveau efface d'abord
		// l'ancien, avant de se poser.
		List<class_3222> auditoire = auditoire(de);
		// The removal reuses the new position and kind with the flag set, and is sent before the
		// new mark to the same listeners.
		if (POSES.containsKey(de.method_5667()))
		{
			BlastNet.Mark efface = new BlastNet.Mark(paquet.pos(), genre, nom, couleur, true);
			for (class_3222 c : auditoire)
			{
				BlastNet.vers(c, efface);
			}
		}
		BlastNet.Mark neuf = new BlastNet.Mark(paquet.pos(), genre, nom, couleur, false);
		for (class_3222 c : auditoire)
		{
			BlastNet.vers(c, neuf);
		}
		// Expiry is absolute wall-clock time: now plus 30000 ms.
		POSES.put(de.method_5667(), new Pose(genre, nom, maintenant + DUREE_S * 1000L));

		class_3414 son = genre == ENNEMI ? BlastSounds.REPERE_ENNEMI : BlastSounds.REPERE;
		float hauteur = genre == ENNEMI ? 0.9F : 1.2F;
		for (class_3222 c : auditoire)
		{
			BlastSounds.pour(c, son, 0.8F, hauteur);
		}
	}

	/**
	 * Devine le genre d'un repère d'après le monde autour du point
	 * visé : un ennemi proche, sinon un butin au sol, sinon "ici".
	 */
	private static byte devine(class_3222 de, class_243 pos)
	{
		class_3218 monde = de.method_51469();
		// The search area is a cube of side 12, so its corners reach about 10.4 blocks from the
		// point.
		class_238 large = new class_238(pos.method_1023(RAYON_ENNEMI, RAYON_ENNEMI, RAYON_ENNEMI),
				pos.method_1031(RAYON_ENNEMI, RAYON_ENNEMI, RAYON_ENNEMI));
		// Enemies are checked before loot, so a spot with both becomes ENNEMI; the poser is
		// excluded from the search.
		for (class_1297 e : monde.method_8333(de, large, x -> x instanceof class_3222))
		{
			class_3222 autre = (class_3222) e;
			if (!autre.method_7325() && autre.method_5805()
					&& !Squads.memeEquipe(de.method_5667(), autre.method_5667()))
			{
				return ENNEMI;
			}
		}
		class_1299<?> butin = GroundLoot.TYPE();
		// Without a loot type, BUTIN is never guessed.
		if (butin != null)
		{
			class_238 serre = new class_238(pos.method_1023(RAYON_BUTIN, RAYON_BUTIN, RAYON_BUTIN),
					pos.method_1031(RAYON_BUTIN, RAYON_BUTIN, RAYON_BUTIN));
			if (!monde.method_8333(de, serre, x -> x.method_5864() == butin).isEmpty())
			{
				return BUTIN;
			}
		}
		return ICI;
	}

	/** Le poseur d'abord, puis ses coéquipiers. */
	private static List<class_3222> auditoire(class_3222 de)
	{
		// A null teammate list leaves only the poser; skipping the poser in the list keeps them
		// from being listed twice.
		List<class_3222> out = new ArrayList<>();
		out.add(de);
		List<class_3222> l = Squads.coequipiers(de);
		if (l != null)
		{
			for (class_3222 c : l)
			{
				if (c != de)
				{
					out.add(c);
				}
			}
		}
		return out;
	}

	/** Couleur de l'escouade, ou le vert par défaut si elle n'a pas d'alpha. */
	private static int couleurDe(class_3222 p)
	{
		int c = Squads.couleur(p.method_5667());
		// The unsigned shift reads alpha as 0 to 255: 0x00FF0000 gives VERT, while 0x80FF0000 is
		// kept.
		return (c >>> 24) == 0 ? VERT : c;
	}

	// ---------------------------------------------------------------
	// Vie et mort
	// ---------------------------------------------------------------

	private static void tick(MinecraftServer serveur)
	{
		// Expiry is checked only on every 10th server tick.
		if (++compteur % 10 != 0)
		{
			return;
		}
		long maintenant = System.currentTimeMillis();
		Iterator<Map.Entry<UUID, Pose>> it = POSES.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<UUID, Pose> e = it.next();
			Pose p = e.getValue();
			if (p.jusqua() > maintenant)
			{
				continue;
			}
			// Extinction naturelle : signal de retrait vers l'escouade du poseur.
			BlastNet.Mark efface = new BlastNet.Mark(class_243.field_1353, p.genre(),
					p.nom(), 0, true);
			class_3222 de = serveur.method_3760().method_14602(e.getKey());
			if (de != null)
			{
				// S'il est encore en ligne, l'auditoire se lit en direct.
				for (class_3222 c : auditoire(de))
				{
					BlastNet.vers(c, efface);
				}
			}
			else
			{
				// Poseur hors ligne : son escouade est inconnue,
				// le retrait part à tout le monde.
				BlastNet.tous(serveur, efface);
			}
			// Removal goes through the iterator, since removing from POSES directly would break
			// the iteration.
			it.remove();
		}
	}

	private record Pose(byte genre, String nom, long jusqua)
	{
	}
}
