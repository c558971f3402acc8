package gg.solvenor.blastpunk.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Préférences du joueur — config/blastpunk.json, chargé paresseusement.
 */
@Environment(EnvType.CLIENT)
public final class BlastPrefs {
	private BlastPrefs() {}

	/** 0..1 — sensibilité de visée. */
	public static float sensibiliteVisee = 0.5f;
	/** 0..1 — volume des voix. */
	public static float volumeVocal = 1f;
	/** Niveau crête (amplitude) sous lequel le micro reste silencieux. */
	public static float seuilMicro = 0.12f;
	/** Nom du périphérique d'entrée choisi. */
	public static String micro = "";

	/** Affichage du HUD. */
	public static boolean hud = true;
	public static boolean titreMaison = true;
	/** Le rêve — la passe d'image de BlastReve. */
	public static boolean reve = true;
	/** Peaux choisies, persistées par clé. */
	public static final Map<String, String> peaux = new HashMap<>();

	/** Facteur de courbe de visée dérivé du 0..1 (0.2 … 2.0). */
	public static float facteurVisee() {
		// Example: 0 → 0.2, 0.5 → 1.1, 1 → 2.0.
		return 0.2f + sensibiliteVisee * 1.8f;
	}

	private static boolean chargeFait = false;

	private static Path fichier() {
		return FabricLoader.getInstance().getConfigDir().resolve("blastpunk.json");
	}

	/** Charge la config (une fois). */
	public static void charge() {
		if (chargeFait) return;
		// The flag is set before reading. A missing or broken file is not retried, and later calls
		// do nothing.
		chargeFait = true;
		try {
			Path f = fichier();
			if (!Files.exists(f)) return;
			// A non-object root, a wrong value type or bad JSON throws into the catch. Fields
			// assigned before the failure keep their new values.
			JsonObject o = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
			// All three floats are clamped to 0..1, whatever the file holds.
			sensibiliteVisee = borne(lisFloat(o, "sensibilite_visee", sensibiliteVisee));
			volumeVocal = borne(lisFloat(o, "volume_vocal", volumeVocal));
			seuilMicro = borne(lisFloat(o, "seuil_micro", seuilMicro));
			if (o.has("micro")) micro = o.get("micro").getAsString();
			if (o.has("hud")) hud = o.get("hud").getAsBoolean();
			if (o.has("titre_maison")) titreMaison = o.get("titre_maison").getAsBoolean();
			if (o.has("reve")) reve = o.get("reve").getAsBoolean();
			if (o.has("peaux") && o.get("peaux").isJsonObject()) {
				// peaux is cleared only when the file has a "peaux" object. A bad entry partway
				// through leaves the map partly filled.
				peaux.clear();
				for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("peaux").entrySet()) peaux.put(e.getKey(), e.getValue().getAsString());
			}
		} catch (Exception ignorant) {
			// un fichier abîmé ne doit pas planter le jeu : les défauts restent
		}
	}

	/** Écrit la config. */
	public static void sauve() {
		try {
			JsonObject o = new JsonObject();
			o.addProperty("sensibilite_visee", sensibiliteVisee);
			o.addProperty("volume_vocal", volumeVocal);
			o.addProperty("seuil_micro", seuilMicro);
			o.addProperty("micro", micro);
			o.addProperty("hud", hud);
			o.addProperty("titre_maison", titreMaison);
			o.addProperty("reve", reve);
			JsonObject px = new JsonObject();
			for (var e : peaux.entrySet()) px.addProperty(e.getKey(), e.getValue());
			o.add("peaux", px);
			Path f = fichier();
			Files.createDirectories(f.getParent());
			// The whole file is rewritten from the current fields. Any I/O failure is silent.
			Files.writeString(f, o.toString(), StandardCharsets.UTF_8);
		} catch (Exception ignorant) {
			// sauvegarde best-effort
		}
	}

	private static float lisFloat(JsonObject o, String cle, float defaut) {
		return o.has(cle) ? o.get(cle).getAsFloat() : defaut;
	}

	private static float borne(float v) {
		return Math.max(0f, Math.min(1f, v));
	}

	/** Les noms des périphériques d'entrée capables de capturer en 16 kHz mono 16 bits signé. */
	public static List<String> micros() {
		List<String> out = new ArrayList<>();
		// 16000 Hz, 16-bit, mono, signed, little-endian.
		AudioFormat fmt = new AudioFormat(16000f, 16, 1, true, false);
		DataLine.Info info = new DataLine.Info(
			TargetDataLine.class, fmt);
		for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
			try {
				// A mixer that throws while being probed is skipped, not reported.
				if (!AudioSystem.getMixer(mi).isLineSupported(info)) continue;
				String nom = mi.getName();
				// Null, blank and repeated names are dropped, and the first occurrence keeps its
				// place.
				if (nom != null && !nom.isBlank() && !out.contains(nom)) out.add(nom);
			} catch (Exception ignorant) {
			}
		}
		return out;
	}
}
