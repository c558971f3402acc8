package gg.solvenor.blastpunk.game;

import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;

/**
 * Sondes de collision : rebord grimpable devant le joueur
 * ({@link #rebord}), sol sous les pieds ({@link #solSous}) et
 * paroi à portée de main ({@link #paroiAutour}). Elles ne lisent
 * que les boîtes de collision du monde.
 */
public final class MobiliteSonde
{
	/** Pas vertical de la sonde de rebord. */
	public static final double PAS = 0.0625;

	/** Pas du chercheur de sol. */
	public static final double PAS_SOL = 0.125;

	/** Portée de la main devant les pieds. */
	public static final double PORTEE_MAIN = 0.55;

	/** Demi-largeur de la silhouette sondée. */
	public static final double DEMI_LARGEUR = 0.30;

	/** Début de la bande sondée au-dessus des pieds. */
	public static final double BANDE_BASSE = 0.10;
	/** Fin de la bande sondée au-dessus des pieds. */
	public static final double BANDE_HAUTE = 2.40;

	/** Hauteur debout à caser au-dessus du rebord. */
	private static final double HAUTEUR_DEBOUT = 1.8;

	private MobiliteSonde()
	{
	}

	/**
	 * Y du dessus du bloc grimpable face au joueur, là où une
	 * position debout tient — ou {@code NaN} s'il n'y a ni mur
	 * grimpable, ni place pour la tête au-dessus.
	 */
	public static double rebord(class_1937 monde, class_243 pieds, class_243 avant)
	{
		// The column sits 0.55 ahead of the feet along avant's horizontal parts.
		double mx = pieds.field_1352 + avant.field_1352 * PORTEE_MAIN;
		double mz = pieds.field_1350 + avant.field_1350 * PORTEE_MAIN;
		double haut = Double.NaN;
		// The 1e-9 margin keeps floating-point drift from skipping the last slice.
		for (double dy = BANDE_BASSE; dy <= BANDE_HAUTE + 1e-9; dy += PAS)
		{
			double y = pieds.field_1351 + dy;
			if (!monde.method_18026(new class_238(mx - DEMI_LARGEUR, y, mz - DEMI_LARGEUR,
					mx + DEMI_LARGEUR, y + PAS, mz + DEMI_LARGEUR)))
			{
				// Later hits overwrite earlier ones, so gaps below do not matter and the top of
				// the highest occupied slice wins.
				haut = y + PAS; // la tranche occupée la plus haute l'emporte
			}
		}
		if (Double.isNaN(haut))
		{
			return Double.NaN; // du vide devant nous : rien à grimper
		}
		// la tête tiendra-t-elle au-dessus de ce rebord ?
		class_238 dessus = new class_238(mx - DEMI_LARGEUR, haut + 0.02, mz - DEMI_LARGEUR,
				mx + DEMI_LARGEUR, haut + 0.02 + HAUTEUR_DEBOUT, mz + DEMI_LARGEUR);
		return monde.method_18026(dessus) ? haut : Double.NaN;
	}

	/**
	 * Distance descendante jusqu'au premier sol sous les pieds,
	 * bornée à {@code max} ; {@code POSITIVE_INFINITY} si aucun.
	 */
	public static double solSous(class_1937 monde, class_243 pieds, double max)
	{
		// The result is a multiple of 0.125; a max of 4 means up to 32 probes.
		for (double d = PAS_SOL; d <= max + 1e-9; d += PAS_SOL)
		{
			double y = pieds.field_1351 - d;
			if (!monde.method_18026(new class_238(pieds.field_1352 - DEMI_LARGEUR, y,
					pieds.field_1350 - DEMI_LARGEUR, pieds.field_1352 + DEMI_LARGEUR,
					y + PAS_SOL, pieds.field_1350 + DEMI_LARGEUR)))
			{
				return d; // premier bloc sous les pieds
			}
		}
		return Double.POSITIVE_INFINITY; // aucun sol jusqu'à max
	}

	/**
	 * Y a-t-il une paroi à portée de main ? Couronnes autour de la
	 * silhouette, élargies de la portée de la main, à partir d'un
	 * bloc au-dessus des pieds.
	 */
	public static boolean paroiAutour(class_1937 monde, class_243 pieds)
	{
		double y = pieds.field_1351 + 1.0;
		// The 1e-9 margin keeps floating-point drift from skipping the top ring, so boxes are
		// tested at +1.0, +1.4, +1.8 and +2.2.
		for (double dy = 0.0; dy <= 1.2 + 1e-9; dy += 0.4)
		{
			// Each box is a solid 1.7-block square 0.0625 tall, including the player's own column.
			class_238 couronne = new class_238(
					pieds.field_1352 - DEMI_LARGEUR - PORTEE_MAIN, y + dy,
					pieds.field_1350 - DEMI_LARGEUR - PORTEE_MAIN,
					pieds.field_1352 + DEMI_LARGEUR + PORTEE_MAIN, y + dy + PAS,
					pieds.field_1350 + DEMI_LARGEUR + PORTEE_MAIN);
			if (!monde.method_18026(couronne))
			{
				return true;
			}
		}
		return false;
	}
}
