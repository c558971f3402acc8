/*
 * Declares the network messages as records, each holding its own payload type id and a codec that
 * writes its fields to a buffer and reads them back in the same order. Records before the
 * registration method form a server-to-client set and a client-to-server set, and enregistre
 * registers each with Fabric's matching play registry so both ends decode the same layout. The
 * broadcast helpers send one payload to one player, to players tracking a position, to the
 * server's player list or to any iterable, always through the single-player sender. Positions in
 * several payloads share one three-double layout from two private helpers.
 */
package gg.solvenor.blastpunk.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public final class BlastNet {
	/**
	 * Private constructor: every member is static, so the class is never instantiated.
	 */
	private BlastNet() {}

	/**
	 * Builds a payload type id in the "blastpunk" namespace with the given path, so id("shot_fx")
	 * names the shot_fx payload of that namespace; each path must be distinct or two payloads
	 * would share an id at registration.
	 */
	private static <T extends class_8710> class_8710.class_9154<T> id(String chemin) {
		return new class_8710.class_9154<>(class_2960.method_60655("blastpunk", chemin));
	}

	// SERVEUR → CLIENT
	public record ShotFx(class_243 debut, class_243 fin, int couleur, byte style, boolean impact)
		implements class_8710 {
		/**
		 * The same id object is returned by method_56479 below, which is what vers passes to
		 * canSend and what enregistre registers.
		 */
		public static final class_8710.class_9154<ShotFx> ID = id("shot_fx");
		public static final class_9139<class_9129, ShotFx> CODEC =
			class_9139.method_56438((p, b) -> {
				// Both vectors go through ecrisVec; the reader calls lisVec twice, and since Java
				// evaluates constructor arguments left to right the first vector read becomes
				// debut, matching the write order.
				ecrisVec(b, p.debut); ecrisVec(b, p.fin);
				// After the 48 bytes of vectors come an int, a byte and a boolean, read back by
				// readInt, readByte and readBoolean in that order.
				b.method_53002(p.couleur); b.method_52997(p.style); b.method_52964(p.impact);
			}, b -> new ShotFx(lisVec(b), lisVec(b), b.readInt(), b.readByte(), b.readBoolean()));
		/**
		 * Returns the shared ID so the networking layer can find this payload's codec; every
		 * record below repeats this pattern.
		 */
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Marqueur de touche sur le viseur. */
	public record HitMark(byte genre)
		implements class_8710 {
		public static final class_8710.class_9154<HitMark> ID = id("hit_mark");
		/**
		 * A single byte on the wire, so genre keeps only the byte value given to the record.
		 */
		public static final class_9139<class_9129, HitMark> CODEC =
			class_9139.method_56438((p, b) -> b.method_52997(p.genre),
				b -> new HitMark(b.readByte()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Nombre de dégâts au point d'impact, avec l'entité ciblée. */
	public record DamageNum(class_243 pos, float montant, byte genre, int cible)
		implements class_8710 {
		public static final class_8710.class_9154<DamageNum> ID = id("damage_num");
		public static final class_9139<class_9129, DamageNum> CODEC =
			class_9139.method_56438((p, b) -> { ecrisVec(b, p.pos); b.method_52941(p.montant);
					b.method_52997(p.genre); b.method_10804(p.cible); },
				b -> new DamageNum(lisVec(b), b.readFloat(), b.readByte(), b.method_10816()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Coup encaissé par soi-même : source, force et genre. */
	public record Encaisse(class_243 source, float force, byte genre)
		implements class_8710 {
		public static final class_8710.class_9154<Encaisse> ID = id("encaisse");
		public static final class_9139<class_9129, Encaisse> CODEC =
			class_9139.method_56438((p, b) -> { ecrisVec(b, p.source); b.method_52941(p.force);
					b.method_52997(p.genre); },
				b -> new Encaisse(lisVec(b), b.readFloat(), b.readByte()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Fil d'élims : [tueur] [victime] [arme], couleur et fanions. */
	public record KillFeed(String tueur, String victime, String arme,
			int couleur, byte fanions) implements class_8710 {
		public static final class_8710.class_9154<KillFeed> ID = id("kill_feed");
		public static final class_9139<class_9129, KillFeed> CODEC =
			class_9139.method_56438((p, b) -> { b.method_10788(p.tueur, 64);
					b.method_10788(p.victime, 64); b.method_10788(p.arme, 64);
					b.method_53002(p.couleur); b.method_52997(p.fanions); },
				b -> new KillFeed(b.method_10800(64), b.method_10800(64),
					b.method_10800(64), b.readInt(), b.readByte()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** État de match : phase + secondes de la phase + compteurs + placement. */
	public record MatchState(byte phase, int secondes, int vivants, int equipes,
			int elims, int place, int total) implements class_8710 {
		public static final class_8710.class_9154<MatchState> ID = id("match_state");
		public static final class_9139<class_9129, MatchState> CODEC =
			class_9139.method_56438((p, b) -> { b.method_52997(p.phase);
					b.method_10804(p.secondes); b.method_10804(p.vivants);
					b.method_10804(p.equipes); b.method_10804(p.elims);
					b.method_10804(p.place); b.method_10804(p.total); },
				b -> new MatchState(b.readByte(), b.method_10816(), b.method_10816(),
					b.method_10816(), b.method_10816(), b.method_10816(),
					b.method_10816()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Zone : cercle courant + le suivant + phase, secondes et palier. */
	public record ZoneState(double cx, double cz, double rayon,
			double cxSuiv, double czSuiv, double rayonSuiv,
			byte phase, int secondes, int palier) implements class_8710 {
		public static final class_8710.class_9154<ZoneState> ID = id("zone_state");
		public static final class_9139<class_9129, ZoneState> CODEC =
			class_9139.method_56438((p, b) -> { b.method_52940(p.cx); b.method_52940(p.cz);
					b.method_52940(p.rayon); b.method_52940(p.cxSuiv);
					b.method_52940(p.czSuiv); b.method_52940(p.rayonSuiv);
					b.method_52997(p.phase); b.method_10804(p.secondes);
					b.method_10804(p.palier); },
				b -> new ZoneState(b.readDouble(), b.readDouble(), b.readDouble(),
					b.readDouble(), b.readDouble(), b.readDouble(),
					b.readByte(), b.method_10816(), b.method_10816()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Dropship : trajet départ → arrivée, durée et tick courant ; aBord = le
	 *  joueur est à bord. */
	public record Dropship(class_243 depart, class_243 arrivee, int duree, int tick,
			boolean aBord) implements class_8710 {
		public static final class_8710.class_9154<Dropship> ID = id("dropship");
		public static final class_9139<class_9129, Dropship> CODEC =
			class_9139.method_56438((p, b) -> { ecrisVec(b, p.depart); ecrisVec(b, p.arrivee);
					b.method_10804(p.duree); b.method_10804(p.tick);
					b.method_52964(p.aBord); },
				b -> new Dropship(lisVec(b), lisVec(b), b.method_10816(),
					b.method_10816(), b.readBoolean()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** PV/bouclier/état de soi. relevageSec : secondes restantes de relevage. */
	public record VitalsSync(float vie, float vieMax, float bouclier,
			float bouclierMax, byte etat, int relevageSec)
			implements class_8710 {
		public static final class_8710.class_9154<VitalsSync> ID = id("vitals");
		public static final class_9139<class_9129, VitalsSync> CODEC =
			class_9139.method_56438((p, b) -> { b.method_52941(p.vie); b.method_52941(p.vieMax);
					b.method_52941(p.bouclier); b.method_52941(p.bouclierMax);
					b.method_52997(p.etat); b.method_10804(p.relevageSec); },
				b -> new VitalsSync(b.readFloat(), b.readFloat(), b.readFloat(),
					b.readFloat(), b.readByte(), b.method_10816()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Membre du squad et état du squad. */
	public record Mate(UUID id, String nom, float vie, float bouclier, float bouclierMax,
			double x, double y, double z, byte etat, int couleur, int numero) {}
	/**
	 * Squad snapshot as a list; the codec frames it with a count so any number of members,
	 * including zero, fits one payload.
	 */
	public record SquadSync(List<Mate> membres) implements class_8710 {
		public static final class_8710.class_9154<SquadSync> ID = id("squad");
		public static final class_9139<class_9129, SquadSync> CODEC =
			class_9139.method_56438((p, b) -> {
				// The count is written first so the reader knows how many member blocks follow; an
				// empty list writes just 0 and reads back as an empty list.
				b.method_10804(p.membres.size());
				for (Mate m : p.membres) {
					// Per member: UUID, name up to 64, three floats, three doubles, a byte, an int
					// through method_53002 and numero through method_10804; with two members the
					// count 2 is followed by two such blocks back to back.
					b.method_10797(m.id); b.method_10788(m.nom, 64);
					b.method_52941(m.vie); b.method_52941(m.bouclier); b.method_52941(m.bouclierMax);
					b.method_52940(m.x); b.method_52940(m.y); b.method_52940(m.z);
					b.method_52997(m.etat); b.method_53002(m.couleur);
					b.method_10804(m.numero);
				}
			}, b -> {
				// Reads the count written above and sizes the list to it before filling it.
				int n = b.method_10816();
				List<Mate> out = new ArrayList<>(n);
				for (int i = 0; i < n; i++) {
					// The Mate constructor arguments are evaluated left to right, so each read
					// runs in the order the writer used and lands in the matching field.
					out.add(new Mate(b.method_10790(), b.method_10800(64),
						b.readFloat(), b.readFloat(), b.readFloat(), b.readDouble(), b.readDouble(),
						b.readDouble(), b.readByte(), b.readInt(), b.method_10816()));
				}
				return new SquadSync(out);
			});
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Toast stylisé : texte, genre, couleur et icone. */
	public record Toast(String texte, byte genre, int couleur, String icone)
			implements class_8710 {
		public static final class_8710.class_9154<Toast> ID = id("toast");
		public static final class_9139<class_9129, Toast> CODEC =
			class_9139.method_56438((p, b) -> { b.method_10788(p.texte, 256);
					b.method_52997(p.genre); b.method_53002(p.couleur);
					b.method_10788(p.icone, 64); },
				b -> new Toast(b.method_10800(256), b.readByte(), b.readInt(),
					b.method_10800(64)));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Message de chat : canal, auteur, texte et couleur. */
	public record ChatMsg(byte canal, String de, String texte, int couleur)
			implements class_8710 {
		public static final class_8710.class_9154<ChatMsg> ID = id("chat_msg");
		public static final class_9139<class_9129, ChatMsg> CODEC =
			class_9139.method_56438((p, b) -> { b.method_52997(p.canal); b.method_10788(p.de, 64);
					b.method_10788(p.texte, 512); b.method_53002(p.couleur); },
				b -> new ChatMsg(b.readByte(), b.method_10800(64),
					b.method_10800(512), b.readInt()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Paquet vocal relayé. volume = atténuation ; etouffe = son étouffé. */
	public record VoiceDown(UUID orateur, byte[] pcm, float volume,
			boolean etouffe) implements class_8710 {
		public static final class_8710.class_9154<VoiceDown> ID = id("voice_down");
		public static final class_9139<class_9129, VoiceDown> CODEC =
			class_9139.method_56438((p, b) -> { b.method_10797(p.orateur); b.method_10813(p.pcm);
					b.method_52941(p.volume); b.method_52964(p.etouffe); },
				b -> new VoiceDown(b.method_10790(), b.method_10795(),
					b.readFloat(), b.readBoolean()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Qui parle. */
	public record VoiceWho(UUID orateur, boolean parle)
			implements class_8710 {
		public static final class_8710.class_9154<VoiceWho> ID = id("voice_who");
		public static final class_9139<class_9129, VoiceWho> CODEC =
			class_9139.method_56438((p, b) -> { b.method_10797(p.orateur); b.method_52964(p.parle); },
				b -> new VoiceWho(b.method_10790(), b.readBoolean()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Marqueur posé : position, genre, auteur, couleur ; retire = marqueur retiré. */
	public record Mark(class_243 pos, byte genre, String de, int couleur, boolean retire)
			implements class_8710 {
		public static final class_8710.class_9154<Mark> ID = id("mark");
		public static final class_9139<class_9129, Mark> CODEC =
			class_9139.method_56438((p, b) -> { ecrisVec(b, p.pos); b.method_52997(p.genre);
					b.method_10788(p.de, 64); b.method_53002(p.couleur);
					b.method_52964(p.retire); },
				b -> new Mark(lisVec(b), b.readByte(), b.method_10800(64),
					b.readInt(), b.readBoolean()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Flash plein écran : genre, force et couleur du flash. */
	public record ScreenFx(byte genre, float force, int couleur)
			implements class_8710 {
		public static final class_8710.class_9154<ScreenFx> ID = id("screen_fx");
		public static final class_9139<class_9129, ScreenFx> CODEC =
			class_9139.method_56438((p, b) -> { b.method_52997(p.genre); b.method_52941(p.force);
					b.method_53002(p.couleur); },
				b -> new ScreenFx(b.readByte(), b.readFloat(), b.readInt()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Éclat de coffre : position, rareté et couleur. */
	public record ChestBurst(class_243 pos, byte rarete, int couleur)
			implements class_8710 {
		public static final class_8710.class_9154<ChestBurst> ID = id("chest_burst");
		public static final class_9139<class_9129, ChestBurst> CODEC =
			class_9139.method_56438((p, b) -> { ecrisVec(b, p.pos); b.method_52997(p.rarete);
					b.method_53002(p.couleur); },
				b -> new ChestBurst(lisVec(b), b.readByte(), b.readInt()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Effet dans le monde : recette, échelle, couleur et durée en ticks. */
	public record WorldFx(class_243 pos, String recette, float echelle, int couleur,
			int dureeTicks) implements class_8710 {
		public static final class_8710.class_9154<WorldFx> ID = id("world_fx");
		public static final class_9139<class_9129, WorldFx> CODEC =
			class_9139.method_56438((p, b) -> { ecrisVec(b, p.pos); b.method_10788(p.recette, 96);
					b.method_52941(p.echelle); b.method_53002(p.couleur);
					b.method_10804(p.dureeTicks); },
				b -> new WorldFx(lisVec(b), b.method_10800(96), b.readFloat(), b.readInt(),
					b.method_10816()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Carte : POI + taille + centre (cx, cz). */
	public record MapInfo(List<Poi> poi, double taille, double cx,
			double cz) implements class_8710 {
		public static final class_8710.class_9154<MapInfo> ID = id("map_info");
		public static final class_9139<class_9129, MapInfo> CODEC =
			class_9139.method_56438((p, b) -> { b.method_52940(p.taille); b.method_52940(p.cx);
					b.method_52940(p.cz); b.method_10804(p.poi.size());
					for (Poi q : p.poi) { b.method_10788(q.nom, 64); b.method_52940(q.x);
						b.method_52940(q.z); b.method_52997(q.genre); b.method_52997(q.richesse); } },
				b -> { double t = b.readDouble(), cx = b.readDouble(), cz = b.readDouble();
					// Reads the POI count and sizes the list to it; a count of 0 yields an empty
					// list and no POI reads.
					int n = b.method_10816(); List<Poi> out = new ArrayList<>(n);
					for (int i = 0; i < n; i++)
						out.add(new Poi(b.method_10800(64), b.readDouble(), b.readDouble(), b.readByte(), b.readByte()));
					return new MapInfo(out, t, cx, cz); });
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}
	/**
	 * Poi has no id or codec; it is only written and read inside MapInfo's codec.
	 */
	public record Poi(String nom, double x, double z, byte genre, byte richesse) {}

	/** Arme tenue : munitions du chargeur, réserve, type de munition, recharge
	 *  en cours et sa durée totale en ticks. */
	public record WeaponSync(String arme, byte rarete, int munitions, int chargeur,
			int reserve, byte typeMunition, int rechargeTicks, int rechargeTotal) implements class_8710 {
		public static final class_8710.class_9154<WeaponSync> ID = id("weapon");
		public static final class_9139<class_9129, WeaponSync> CODEC =
			class_9139.method_56438((p, b) -> { b.method_10788(p.arme, 64); b.method_52997(p.rarete);
					b.method_10804(p.munitions); b.method_10804(p.chargeur);
					b.method_10804(p.reserve); b.method_52997(p.typeMunition);
					b.method_10804(p.rechargeTicks); b.method_10804(p.rechargeTotal); },
				b -> new WeaponSync(b.method_10800(64), b.readByte(), b.method_10816(),
					b.method_10816(), b.method_10816(), b.readByte(), b.method_10816(), b.method_10816()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Mobilité pour le HUD : état, endurance et ticks restants. */
	public record MobiliteSync(byte etat, byte endurance, byte ticks) implements class_8710 {
		public static final class_8710.class_9154<MobiliteSync> ID = id("mobilite_sync");
		public static final class_9139<class_9129, MobiliteSync> CODEC =
			class_9139.method_56438((p, b) -> { b.method_52997(p.etat); b.method_52997(p.endurance);
					b.method_52997(p.ticks); },
				b -> new MobiliteSync(b.readByte(), b.readByte(), b.readByte()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	// CLIENT → SERVEUR
	/** Geste de mobilité : début ou fin. */
	public record MobiliteUp(byte geste, boolean debut) implements class_8710 {
		public static final class_8710.class_9154<MobiliteUp> ID = id("mobilite_up");
		public static final class_9139<class_9129, MobiliteUp> CODEC =
			class_9139.method_56438((p, b) -> { b.method_52997(p.geste); b.method_52964(p.debut); },
				b -> new MobiliteUp(b.readByte(), b.readBoolean()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Tir. slot = slot du hotbar annoncé. */
	public record Fire(int slot, boolean alt) implements class_8710 {
		public static final class_8710.class_9154<Fire> ID = id("fire");
		public static final class_9139<class_9129, Fire> CODEC =
			class_9139.method_56438((p, b) -> { b.method_10804(p.slot); b.method_52964(p.alt); },
				b -> new Fire(b.method_10816(), b.readBoolean()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}
	/** Demande de recharge. */
	public record Reload() implements class_8710 {
		public static final class_8710.class_9154<Reload> ID = id("reload");
		public static final class_9139<class_9129, Reload> CODEC =
			class_9139.method_56438((p, b) -> {}, b -> new Reload());
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Visée activée ou non. */
	public record Ads(boolean actif) implements class_8710 {
		public static final class_8710.class_9154<Ads> ID = id("ads");
		public static final class_9139<class_9129, Ads> CODEC =
			class_9139.method_56438((p, b) -> b.method_52964(p.actif), b -> new Ads(b.readBoolean()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Interaction visée : genre, bloc (pos) et entité. */
	public record Interact(byte genre, class_2338 pos, int entite) implements class_8710 {
		public static final class_8710.class_9154<Interact> ID = id("interact");
		public static final class_9139<class_9129, Interact> CODEC =
			class_9139.method_56438((p, b) -> { b.method_52997(p.genre); b.method_10807(p.pos); b.method_10804(p.entite); },
				b -> new Interact(b.readByte(), b.method_10811(), b.method_10816()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Marqueur demandé par le client : position + genre. */
	public record MarkUp(class_243 pos, byte genre) implements class_8710 {
		public static final class_8710.class_9154<MarkUp> ID = id("mark_up");
		public static final class_9139<class_9129, MarkUp> CODEC =
			class_9139.method_56438((p, b) -> { ecrisVec(b, p.pos); b.method_52997(p.genre); },
				b -> new MarkUp(lisVec(b), b.readByte()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Chat saisi (canal + texte). */
	public record ChatSend(byte canal, String texte) implements class_8710 {
		public static final class_8710.class_9154<ChatSend> ID = id("chat_send");
		public static final class_9139<class_9129, ChatSend> CODEC =
			class_9139.method_56438((p, b) -> { b.method_52997(p.canal); b.method_10788(p.texte, 512); },
				b -> new ChatSend(b.readByte(), b.method_10800(512)));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** Paquet de voix du micro client, avec le salon visé. */
	public record VoiceUp(byte salon, byte[] pcm) implements class_8710 {
		public static final class_8710.class_9154<VoiceUp> ID = id("voice_up");
		public static final class_9139<class_9129, VoiceUp> CODEC =
			class_9139.method_56438((p, b) -> { b.method_52997(p.salon); b.method_10813(p.pcm); },
				b -> new VoiceUp(b.readByte(), b.method_10795()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/** File d'attente : {@code mode} choisi, {@code rejoindre} = entrer dans la
	 *  file (faux : la quitter, le vote est retiré). */
	public record Queue(byte mode, boolean rejoindre) implements class_8710 {
		public static final class_8710.class_9154<Queue> ID = id("queue");
		public static final class_9139<class_9129, Queue> CODEC =
			class_9139.method_56438((p, b) -> { b.method_52997(p.mode); b.method_52964(p.rejoindre); },
				b -> new Queue(b.readByte(), b.readBoolean()));
		@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
	}

	/**
	 * Registers every payload's id and codec with Fabric; it must run before any of these payloads
	 * is sent or received.
	 */
	public static void enregistre() {
		// Registers the twenty-one server-to-client payloads, each record declared before the
		// client-to-server marker.
		PayloadTypeRegistry<class_9129> s2c = PayloadTypeRegistry.playS2C();
		s2c.register(ShotFx.ID, ShotFx.CODEC);
		s2c.register(HitMark.ID, HitMark.CODEC);
		s2c.register(DamageNum.ID, DamageNum.CODEC);
		s2c.register(Encaisse.ID, Encaisse.CODEC);
		s2c.register(KillFeed.ID, KillFeed.CODEC);
		s2c.register(MatchState.ID, MatchState.CODEC);
		s2c.register(ZoneState.ID, ZoneState.CODEC);
		s2c.register(Dropship.ID, Dropship.CODEC);
		s2c.register(VitalsSync.ID, VitalsSync.CODEC);
		s2c.register(SquadSync.ID, SquadSync.CODEC);
		s2c.register(Toast.ID, Toast.CODEC);
		s2c.register(ChatMsg.ID, ChatMsg.CODEC);
		s2c.register(VoiceDown.ID, VoiceDown.CODEC);
		s2c.register(VoiceWho.ID, VoiceWho.CODEC);
		s2c.register(Mark.ID, Mark.CODEC);
		s2c.register(ScreenFx.ID, ScreenFx.CODEC);
		s2c.register(ChestBurst.ID, ChestBurst.CODEC);
		s2c.register(WorldFx.ID, WorldFx.CODEC);
		s2c.register(MapInfo.ID, MapInfo.CODEC);
		s2c.register(WeaponSync.ID, WeaponSync.CODEC);
		s2c.register(MobiliteSync.ID, MobiliteSync.CODEC);
		// Registers the nine client-to-server payloads, including MobiliteUp, which is declared
		// under that marker.
		PayloadTypeRegistry<class_9129> c2s = PayloadTypeRegistry.playC2S();
		c2s.register(Fire.ID, Fire.CODEC);
		c2s.register(Reload.ID, Reload.CODEC);
		c2s.register(Ads.ID, Ads.CODEC);
		c2s.register(Interact.ID, Interact.CODEC);
		c2s.register(MarkUp.ID, MarkUp.CODEC);
		c2s.register(ChatSend.ID, ChatSend.CODEC);
		c2s.register(VoiceUp.ID, VoiceUp.CODEC);
		c2s.register(Queue.ID, Queue.CODEC);
		c2s.register(MobiliteUp.ID, MobiliteUp.CODEC);
	}

	// --- diffuseurs ---
	public static void vers(class_3222 joueur, class_8710 paquet) {
		// A null player is skipped, so the broadcasters below tolerate null entries from their
		// sources.
		if (joueur == null) return;
		// N'envoie qu'aux clients qui acceptent ce type de paquet.
		if (!ServerPlayNetworking.canSend(joueur, paquet.method_56479())) return;
		// Sent only after both checks pass; a client that cannot receive this type gets nothing
		// and no error.
		ServerPlayNetworking.send(joueur, paquet);
	}

	/**
	 * Sends to each player PlayerLookup.tracking returns for that world and block position,
	 * through vers, so the same null and canSend filtering applies.
	 */
	public static void autour(class_3218 monde, class_2338 pos, class_8710 paquet) {
		for (class_3222 v : PlayerLookup.tracking(monde, pos)) vers(v, paquet);
	}

	/**
	 * Sends to each player in the list returned by method_3760().method_14571(), again through
	 * vers.
	 */
	public static void tous(MinecraftServer serveur, class_8710 paquet) {
		for (class_3222 p : serveur.method_3760().method_14571()) vers(p, paquet);
	}

	/**
	 * Iterable overload; a single player argument resolves to the class_3222 overload instead, and
	 * each element passes through the same checks.
	 */
	public static void vers(Iterable<class_3222> joueurs, class_8710 paquet) {
		for (class_3222 p : joueurs) vers(p, paquet);
	}

	/**
	 * Writes the vector's three double fields in a fixed order; every payload carrying a vector
	 * uses this layout of 24 bytes.
	 */
	private static void ecrisVec(class_9129 b, class_243 v) {
		b.method_52940(v.field_1352); b.method_52940(v.field_1351); b.method_52940(v.field_1350);
	}
	/**
	 * Reads three doubles and passes them to the constructor in read order, which must line up
	 * with the field order ecrisVec writes.
	 */
	private static class_243 lisVec(class_9129 b) {
		return new class_243(b.readDouble(), b.readDouble(), b.readDouble());
	}
}
