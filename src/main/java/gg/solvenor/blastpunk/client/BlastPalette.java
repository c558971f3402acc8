/*
 * Fixed ARGB colours for the client, plus helpers that derive new ARGB ints from them. Each colour
 * helper splits its input into four 8-bit channels, works on each channel and repacks them,
 * keeping alpha unless alpha() or melange() changes it; penche() turns a name's hash into a stable
 * tilt angle.
 */
package gg.solvenor.blastpunk.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * La palette côté client, en ARGB prêt pour le HUD, et quelques utilitaires de couleur.
 */
@Environment(EnvType.CLIENT)
public final class BlastPalette {
	private BlastPalette() {}

	public static final int ENCRE = 0xFF17141F;
	public static final int NUIT = 0xFF241E33;
	public static final int ARDOISE = 0xFF3A3350;
	/** Voile — translucide. */
	public static final int VOILE = 0xB014111C;
	public static final int VERT = 0xFF5CE06B;
	public static final int VERT_SOMBRE = 0xFF2E8A3A;
	public static final int VERT_CLAIR = 0xFFA8F79B;
	public static final int ROSE = 0xFFFF5AC8;
	public static final int ROSE_SOMBRE = 0xFFA02676;
	public static final int ROSE_CLAIR = 0xFFFFB3E6;
	public static final int CREME = 0xFFFFF2D8;
	public static final int CREME_TERNE = 0xFFBDB29C;
	public static final int OR = 0xFFFFC93C;
	public static final int VIOLET = 0xFFA45BFF;
	public static final int ROUGE = 0xFFFF4D4D;
	public static final int BLEU = 0xFF5AC8FF;

	/** Assombrit (×0,45) en gardant l'opacité. */
	public static int ombre(int couleur) {
		// >>> stops alpha from sign-extending when its top bit is set; the mask alone is enough
		// for the other channels. BLEU gives r 90→40, g 200→90 and b 255→114, with alpha left at
		// 0xFF.
		int a = couleur >>> 24 & 0xFF;
		int r = (int) ((couleur >> 16 & 0xFF) * 0.45f);
		int g = (int) ((couleur >> 8 & 0xFF) * 0.45f);
		int b = (int) ((couleur & 0xFF) * 0.45f);
		return a << 24 | r << 16 | g << 8 | b;
	}

	/** Éclaircit (×1,25 + 18, plafonné à 255) en gardant l'opacité. */
	public static int clair(int couleur) {
		int a = couleur >>> 24 & 0xFF;
		// 255×1.25+18 is 336, so any channel of 190 or more hits the cap, and a zero channel
		// becomes 18, which means the result is never pure black.
		int r = Math.min(255, (int) ((couleur >> 16 & 0xFF) * 1.25f + 18));
		int g = Math.min(255, (int) ((couleur >> 8 & 0xFF) * 1.25f + 18));
		int b = Math.min(255, (int) ((couleur & 0xFF) * 1.25f + 18));
		return a << 24 | r << 16 | g << 8 | b;
	}

	/** Même teinte, opacité redéfinie. */
	public static int alpha(int couleur, float opacite) {
		// Rounding comes before clamping, so 0.5 gives 128 and opacities outside 0..1 stick to 0
		// or 255; the RGB bits pass through untouched.
		int a = Math.max(0, Math.min(255, Math.round(opacite * 255)));
		return a << 24 | (couleur & 0x00FFFFFF);
	}

	/** Interpolation linéaire entre deux ARGB. */
	public static int melange(int a, int b, float t) {
		// Clamping t means values below 0 return a and values above 1 return b. Each channel then
		// truncates, so halfway between 0 and 255 gives 127.
		t = Math.max(0f, Math.min(1f, t));
		int aa = (int) ((a >>> 24 & 0xFF) + ((b >>> 24 & 0xFF) - (a >>> 24 & 0xFF)) * t);
		int rr = (int) ((a >> 16 & 0xFF) + ((b >> 16 & 0xFF) - (a >> 16 & 0xFF)) * t);
		int gg = (int) ((a >> 8 & 0xFF) + ((b >> 8 & 0xFF) - (a >> 8 & 0xFF)) * t);
		int bb = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
		return aa << 24 | rr << 16 | gg << 8 | bb;
	}

	/** Inclinaison par nom, de 1° à 3°, dans un sens ou l'autre. */
	public static float penche(String nom) {
		int h = nom.hashCode();
		// >>> 3 makes the hash non-negative, so the remainder is 0..20 in steps of 0.1°. The
		// lowest bit picks the sign, so the same name always tilts the same way.
		float f = 1f + ((h >>> 3) % 21) / 10f; // 1.0° à 3.0°
		return (h & 1) == 0 ? f : -f;
	}
}
