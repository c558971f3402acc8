package gg.solvenor.blastpunk.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * La caisse de largage qui descend : ses positions reçues par {@link #vu}
 * sont interpolées d'une vue à la suivante, et la caisse est tracée avec le
 * clip {@code descente} tant que les vues se suivent.
 */
@Environment(EnvType.CLIENT)
public final class LargageRenderer {

	private LargageRenderer() {
	}

	/** Le silence maximum entre deux vues, en ticks. */
	private static final int SILENCE_MAX = 8;

	private static class_243 avant, apres;
	private static long vuA = -1, neA = -1, horloge;

	/** Une position reçue. */
	public static void vu(class_243 pos) {
		// A sighting within 8 ticks of the last continues the fall. Otherwise a new descent starts
		// and its clock resets.
		if (apres != null && vuA >= 0 && horloge - vuA <= SILENCE_MAX) {
			avant = apres; // la chute avance
		} else {
			avant = pos; // descente nouvelle
			neA = horloge;
		}
		apres = pos;
		vuA = horloge;
	}

	/** Trace la caisse si une position a été vue récemment. */
	public static void rendre(WorldRenderContext ctx) {
		// horloge advances only here, so vu() compares against the last rendered tick.
		if (ctx.world() != null)
			horloge = ctx.world().method_8510();
		if (apres == null || vuA < 0)
			return;
		if (horloge - vuA > SILENCE_MAX) {
			// After 8 silent ticks the crate is dropped until the next sighting.
			apres = null; // plus de nouvelles : la caisse disparaît
			return;
		}
		var vcp = ctx.consumers();
		var ms = ctx.matrixStack();
		if (vcp == null || ms == null || ctx.camera() == null)
			return;
		var s = Squelette.de("largage");
		if (s == null)
			return;

		float delta = ctx.tickCounter().method_60637(false);
		// Interpolates from the previous to the latest position, with delta capped at 1.
		var pos = avant == null ? apres : avant.method_35590(apres, Math.min(1.0, delta));

		var cam = ctx.camera().method_19326();
		/*
		 * Temps en secondes depuis le début de la descente.
		 */
		float t = (horloge - neA + delta) / 20f;

		ms.method_22903();
		// The crate is placed relative to the camera position.
		ms.method_22904(pos.field_1352 - cam.field_1352, pos.field_1351 - cam.field_1351,
				pos.field_1350 - cam.field_1350);
		s.rendreMonde(ms, vcp, 0x00F000F0, s.clip("descente"), t);
		ms.method_22909();
	}
}
