package gg.solvenor.blastpunk.client.mobilite;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.MobiliteClient;
import gg.solvenor.blastpunk.client.hud.BarreObjets;
import gg.solvenor.blastpunk.client.hud.BlastHud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * La jauge d'endurance : une barre discrète en bas à gauche, qui s'efface
 * peu après que l'endurance est pleine. Elle vire au rouge sous le quart.
 */
@Environment(EnvType.CLIENT)
public final class Jauge {
	private Jauge() {}

	private static final int LARGEUR = 110;
	private static final int HAUTEUR = 5;
	/** Marge depuis le bas de l'écran. */
	private static final int ECART = 8;

	/** La jauge reste affichée quelques images après le plein, puis s'efface. */
	private static final int REMANENCE = 20;
	private static int vuePleine;

	/**
	 * Starts at full, so a full bar does not animate in on the first frame.
	 */
	private static float lisse = 100f;

	public static void init() {
		HudRenderCallback.EVENT.register((ctx, delta) -> dessine(ctx));
	}

	private static void dessine(class_332 ctx) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 == null || mc.field_1687 == null) return;
		// While hidden, the early returns skip the smoothing below, so the bar resumes from its
		// old value.
		if (mc.field_1690.field_1842 || mc.method_53526().method_53536()) return;
		// Les phases 2 et 3 et tout état Blast ouvert masquent la jauge.
		if (BlastClientState.phase == 2) return;
		if (BlastClientState.phase == 3) return;
		if (BlastClientState.etat != 0) return;

		int cible = Math.max(0, Math.min(100, MobiliteClient.endurance));
		// Closes 35% of the gap per frame: going from 100 to 40 gives 79, then 65.4, and so on.
		// The speed therefore depends on frame rate.
		lisse += (cible - lisse) * 0.35f;

		// Pleine et stable : on l'efface après REMANENCE images.
		boolean plein = cible >= 100 && Math.abs(lisse - cible) < 0.5f;
		if (plein) {
			// Once hidden, the bar stays hidden until the target or the smoothing leaves the full
			// state.
			if (vuePleine >= REMANENCE) return;
			vuePleine++;
		} else {
			vuePleine = 0;
		}

		int l = ctx.method_51421();
		int h = ctx.method_51443();
		int x = 8;
		int bas = h - ECART;
		// Si la jauge déborderait sur la barre d'objets, elle remonte au-dessus.
		boolean colle = x + LARGEUR > BlastHud.barreGauche(l) - 6;
		// Raised by the item bar's height plus 4 pixels.
		if (colle) bas -= BarreObjets.hauteurTotale() + 4;
		// Au-dessus de la ligne de mana.
		int y = bas - 27 - ECART;

		float part = Math.max(0, Math.min(1, lisse / 100f));

		// Cadre, fond, remplissage (ARGB).
		ctx.method_25294(x - 1, y - 1, x + LARGEUR + 1, y + HAUTEUR + 1, 0xFF17141F);
		ctx.method_25294(x, y, x + LARGEUR, y + HAUTEUR, 0xFF3A3350);
		// Red is based on the smoothed value, so it lags behind the actual endurance.
		int couleur = part < 0.25f ? 0xFFFF4D4D : 0xFFFFC93C;
		ctx.method_25294(x, y, x + (int) (LARGEUR * part), y + HAUTEUR, couleur);
	}
}
