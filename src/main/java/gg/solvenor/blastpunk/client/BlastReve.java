package gg.solvenor.blastpunk.client;

import gg.solvenor.blastpunk.client.mixin.PostEffetAccessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_757;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Le rêve — une passe d'image post. `force` dose l'amplitude (0 = off … 1,5 max),
 * `Loin` reçoit la distance de vue, `Coup` est le pic de choc avec déclin sur 0,26 s.
 */
@Environment(EnvType.CLIENT)
public final class BlastReve {
	private static final Logger LOG = LoggerFactory.getLogger("blastpunk-reve");
	/** La passe d'image — id vers assets/blastpunk/shaders/post/reve.json. */
	public static final class_2960 EFFET = class_2960.method_60655("blastpunk", "shaders/post/reve.json");

	private static boolean pret;
	/** Le post‑effet est chargé dans le renderer. */
	private static boolean charge;
	/** La passe a déjà échoué à se charger → plus de relance. */
	private static boolean casse;
	/** Le pic de coup et son horodatage (millisecondes). */
	private static long chocDepuis;
	private static float chocForce;
	private static final long CHOC_DUREE = 260;
	/** L'intensité du rêve. */
	private static float force = 1.0f;

	public static void init() {
		if (pret) return;
		pret = true;
	}

	/** Le rêve est‑il actif ? */
	public static boolean actif() {
		return BlastPrefs.reve;
	}

	public static void bascule() {
		BlastPrefs.reve = !BlastPrefs.reve;
		BlastPrefs.sauve();
	}

	/** Le prochain monde rechargera la passe. */
	public static void oublie() {
		charge = false;
	}

	/** Déclenche le coup (force 0..1). */
	public static void coup(float intensite) {
		float reste = chocForce * chocReste();
		chocDepuis = System.currentTimeMillis();
		// The new peak never falls below what remains of the current one, so a weak hit cannot cut
		// short a strong one. Intensity is ×2.5, capped at 1: 0.3 → 0.75, 0.4 or more → 1.
		chocForce = Math.max(reste, Math.min(1f, intensite * 2.5f));
	}

	/** Fraction du pic encore présente (1 → 0) sur 0,26 s. */
	private static float chocReste() {
		long dt = System.currentTimeMillis() - chocDepuis;
		if (dt >= CHOC_DUREE) return 0f;
		// The decay is quadratic. At 130 ms, u = 0.5, so 0.25 of the peak remains. From 260 ms on,
		// nothing remains.
		float u = 1f - dt / (float) CHOC_DUREE;
		return u * u;
	}

	/** Le réglage d'intensité. */
	public static float force() {
		return force;
	}

	public static void force(float valeur) {
		force = Math.max(0f, Math.min(1.5f, valeur));
	}

	/**
	 * Hook de rendu : maintient la passe chargée tant qu'on est en jeu (et que le rêve
	 * n'est pas coupé), y pousse ses valeurs, et la lâche sinon.
	 */
	public static void image(class_757 renderer) {
		class_310 mc = class_310.method_1551();
		PostEffetAccessor accessor = (PostEffetAccessor) renderer;
		// Outside a world only the flag is dropped, so the next world loads the pass again.
		// Nothing is released here.
		if (mc.field_1687 == null) { charge = false; return; } // jamais hors‑monde
		if (!actif()) {
			// The pass is released only if this class loaded it.
			if (charge) { renderer.method_3207(); charge = false; }
			return;
		}
		// Nothing shown clears casse. After one failed load, the pass is never tried again.
		if (casse) return; // la passe n'a jamais chargé → jouer sans
		// The pass is also reloaded when the renderer no longer holds it, even if charge is still
		// true.
		if (!charge || accessor.blastpunk$post() == null) {
			accessor.blastpunk$charge(EFFET);
			if (accessor.blastpunk$post() == null) { casse = true; LOG.warn("la passe d'image blastpunk:reve ne s'est pas charg\u00e9e \u2014 on joue sans"); return; }
			charge = true;
		}
		accessor.blastpunk$active(true);
		class_279 post = accessor.blastpunk$post();
		post.method_57799("Loin", renderer.method_32796());
		post.method_57799("Coup", chocForce * chocReste());
		post.method_57799("Force", force);
	}

	private BlastReve() {}
}
