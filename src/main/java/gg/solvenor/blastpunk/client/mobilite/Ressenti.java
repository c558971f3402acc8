package gg.solvenor.blastpunk.client.mobilite;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_7833;

/**
 * Le ressenti des gestes : la caméra et l'arme en main suivent la prise, le hissage,
 * la glissade et la roulade. Les gestes (à la tique) posent des cibles et des coups ;
 * la caméra et le view-model (à l'image) les lissent et les amortissent sur l'horloge.
 */
@Environment(EnvType.CLIENT)
public final class Ressenti {
	private Ressenti() {}

	private static Gestes.Local geste = Gestes.Local.AUCUN;

	/** Le dernier coup (degrés de tangage et de roulis, recul vertical) et son horodatage. */
	private static float coupTangage, coupRoulis, coupBas;
	private static long coupNano;

	/** Les poses tenues pendant un geste : cibles posées à la tique, valeurs lissées à l'image. */
	private static float priseCible, priseLisse;
	private static float glisseCible, glisseLisse;
	private static float penteCible, penteLisse;
	private static float rouleCible, rouleLisse;
	private static float vibre;
	private static long dernierNano;

	/** Tout remis à zéro (plus de monde). */
	public static void oublie() {
		geste = Gestes.Local.AUCUN;
		coupTangage = coupRoulis = coupBas = 0f;
		coupNano = 0L;
		priseCible = priseLisse = glisseCible = glisseLisse = 0f;
		penteCible = penteLisse = rouleCible = rouleLisse = vibre = 0f;
	}

	/** Un geste s'ouvre ; AUCUN à l'abandon relâche toutes les poses. */
	public static void debut(Gestes.Local quoi) {
		geste = quoi;
		switch (quoi) {
			case GLISSADE -> coup(2.5f, 0f, 0.05f);
			case ROULADE -> coup(4f, 0f, 0.08f);
			case AUCUN -> relache();
			default -> { }
		}
	}

	/** Fin ordonnée du geste. */
	public static void fin() {
		geste = Gestes.Local.AUCUN;
		relache();
	}

	/** La main accroche le rebord : le choc croît avec la vitesse de chute, et penche du côté du glissé. */
	public static void prise(class_746 j, class_243 regard) {
		class_243 v = j.method_18798();
		float force = class_3532.method_15363((float) -v.field_1351 * 6f, 0.4f, 1.5f);
		// Lateral speed across the gaze (positive to the right) tilts the roll.
		double lateral = v.field_1352 * regard.field_1350 - v.field_1350 * regard.field_1352;
		coup(5f * force, class_3532.method_15363((float) lateral * 20f, -4f, 4f), 0.10f * force);
		priseCible = 1f;
	}

	/** Chaque tique pendue : la pose tenue reste posée. */
	public static void pendantPrise() {
		priseCible = 1f;
	}

	/** Le hissage est fini : la tête bascule par-dessus le rebord. */
	public static void hisse() {
		priseCible = 0f;
		coup(7f, 0f, -0.06f);
	}

	/** Rebond contre le mur : la tête part en arrière. */
	public static void rebond() {
		priseCible = 0f;
		coup(-6f, 2.5f, -0.08f);
	}

	/** Saut depuis la glissade. */
	public static void relance() {
		glisseCible = 0f;
		coup(-3.5f, 0f, -0.05f);
	}

	/** Chaque tique de glissade : la vitesse dose la pose et la vibration, le braquage penche la tête. */
	public static void pendantGlissade(class_746 j, class_243 avant, double vitesse, int ticks) {
		glisseCible = class_3532.method_15363((float) (vitesse / 0.62), 0f, 1f);
		// The gap between the gaze and the heading: the head leans into the turn.
		float cap = (float) Math.toDegrees(Math.atan2(-avant.field_1352, avant.field_1350));
		penteCible = class_3532.method_15363(class_3532.method_15393(j.method_36454() - cap) * 0.12f, -6f, 6f);
		vibre = (float) vitesse * (ticks % 2 == 0 ? 0.9f : -0.9f);
	}

	/** Chaque tique de roulade : la tête plonge en avant puis revient, penchée du côté de l'élan. */
	public static void pendantRoulade(class_746 j, class_243 avant, int ticks) {
		float p = class_3532.method_15363(ticks / 10f, 0f, 1f);
		rouleCible = class_3532.method_15374(p * (float) Math.PI) * (j.method_24828() ? 28f : 14f);
		float rad = j.method_36454() * 0.017453292F;
		// Heading across the gaze: a roll taken sideways tilts the head that way.
		double lateral = -class_3532.method_15374(rad) * avant.field_1350 - class_3532.method_15362(rad) * avant.field_1352;
		penteCible = (float) lateral * -8f;
	}

	/** Les effets sur la caméra, à la fin du balancement. */
	public static void camera(class_4587 ms) {
		float k = avance();
		float respire = priseLisse * (float) Math.sin(dernierNano / 1e9 * 1.7) * 0.8f;
		float roulis = coupRoulis * k + penteLisse + vibre * glisseLisse * 0.4f + respire;
		float tangage = coupTangage * k + rouleLisse - priseLisse * 3f;
		if (coupBas != 0f && k != 0f) ms.method_46416(0f, -coupBas * k, 0f);
		if (roulis != 0f) ms.method_22907(class_7833.field_40718.rotationDegrees(roulis));
		if (tangage != 0f) ms.method_22907(class_7833.field_40714.rotationDegrees(tangage));
	}

	/** Les effets sur l'arme : écartée pendant la prise, inclinée en glissade, baissée en roulade. */
	public static void viewmodel(class_4587 ms, float cote, float hanche) {
		float k = avance();
		float bas = (priseLisse * 0.28f + glisseLisse * 0.06f + rouleLisse / 28f * 0.3f + coupBas * k) * hanche;
		if (bas != 0f) ms.method_46416(priseLisse * 0.14f * cote * hanche, -bas, 0f);
		float tangage = (-priseLisse * 28f + coupTangage * k * 1.5f) * hanche;
		if (tangage != 0f) ms.method_22907(class_7833.field_40714.rotationDegrees(tangage));
		float roulis = (glisseLisse * 14f + penteLisse * 0.8f) * cote * hanche;
		if (roulis != 0f) ms.method_22907(class_7833.field_40718.rotationDegrees(roulis));
	}

	private static void coup(float tangage, float roulis, float bas) {
		coupTangage = tangage;
		coupRoulis = roulis;
		coupBas = bas;
		coupNano = System.nanoTime();
	}

	private static void relache() {
		priseCible = glisseCible = penteCible = rouleCible = vibre = 0f;
	}

	/** Lisse les poses vers leurs cibles depuis la dernière image ; rend l'amorti du dernier coup. */
	private static float avance() {
		long now = System.nanoTime();
		float dt = dernierNano == 0L ? 0f : class_3532.method_15363((now - dernierNano) / 1e9f, 0f, 0.1f);
		dernierNano = now;
		priseLisse = vers(priseLisse, priseCible, 10f, dt);
		glisseLisse = vers(glisseLisse, glisseCible, 12f, dt);
		penteLisse = vers(penteLisse, penteCible, 8f, dt);
		rouleLisse = vers(rouleLisse, rouleCible, 20f, dt);
		if (coupNano == 0L) return 0f;
		double age = (now - coupNano) / 1e9;
		// A damped spring, cut after 0.6 s.
		return age > 0.6 ? 0f : (float) (Math.exp(-age * 9.0) * Math.cos(age * 12.0));
	}

	private static float vers(float v, float cible, float vitesse, float dt) {
		return v + (cible - v) * (1f - (float) Math.exp(-vitesse * dt));
	}
}
