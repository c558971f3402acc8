package gg.solvenor.blastpunk.client.hud;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.client.BlastPalette;
import gg.solvenor.blastpunk.client.ui.BlastKit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Barre d'objets du HUD. {@link #peint} renvoie TRUE si la barre a ete dessinee,
 * FALSE sinon (HUD inactif, pas de joueur ou erreur de rendu).
 *
 * La main gauche est une 10e case placee a cote de la barre. Chaque case : plaque
 * penchee, contour (BlastKit), accent de rarete au toit, teinte de categorie ; la case
 * choisie est agrandie et entouree d'un halo pulsant. Le nom de l'objet choisi flotte
 * au-dessus de sa case.
 */
@Environment(EnvType.CLIENT)
public final class BarreObjets {
	private static final int CASE = 18;
	private static final int ECART = 2;
	private static final int PAS = 20;
	private static final int DEBORD = 2;

	private BarreObjets() {
	}

	public static int largeur() {
		return 9 * 20 - 2;
	}

	public static int hauteurTotale() {
		return 18 + 10;
	}

	public static boolean peint(class_332 ctx) {
		if (!BlastHud.actif()) {
			return false;
		}
		class_310 mc = class_310.method_1551();
		if (mc == null || mc.field_1724 == null) {
			return false;
		}
		// Reset each frame so the unwinding below pops only the tilts pushed while drawing this
		// bar.
		empile = 0;
		try {
			dessine(ctx, mc, ctx.method_51421(), ctx.method_51443());
			return true;
		} catch (Throwable t) {
			// Defait les penches encore empilees avant de couper le HUD.
			while (empile > 0) {
				empile--;
				try {
					ctx.method_51448().method_22909();
				} catch (RuntimeException ignore) {
					// Stop unwinding once a pop fails instead of trying further pops.
					break;
				}
			}
			BlastHud.disjoncte("barre d'objets", t);
			return false;
		}
	}

	private static void dessine(class_332 ctx, class_310 mc, int largeurEcran, int hauteurEcran) {
		class_1661 inv = mc.field_1724.method_31548();
		// Clamp to 0..8 so the chosen case and its name plate always land on one of the nine
		// hotbar slots.
		int choisi = Math.max(0, Math.min(8, inv.field_7545));
		int x0 = BlastHud.barreGauche(largeurEcran);
		int y = hauteurEcran - 8 - CASE;

		// Main gauche = 10e case, du cote oppose a la main principale.
		class_1799 gauche = inv.field_7544.isEmpty() ? class_1799.field_8037 : inv.field_7544.get(0);
		if (!gauche.method_7960()) {
			boolean aDroite = mc.field_1690.method_42552().method_41753() == class_1306.field_6182;
			// Sits 6 px clear of the bar, e.g. x0 + 178 + 6 on one side or x0 - 20 - 6 on the
			// other.
			int xg = aDroite ? x0 + largeur() + 6 : x0 - PAS - 6;
			// Index 9 gives the off-hand case its own palette tilt ("case9"); it is never drawn as
			// chosen.
			caseDeLaBarre(ctx, mc, xg, y, gauche, false, 9);
		}

		for (int i = 0; i < 9; i++) {
			caseDeLaBarre(ctx, mc, x0 + i * PAS, y, inv.method_5438(i), i == choisi, i);
		}
		// Drawn after every case so the label stays on top.
		plaqueDuNom(ctx, x0 + choisi * PAS, y, inv.method_5438(choisi));
	}

	private static void caseDeLaBarre(class_332 ctx, class_310 mc, int x, int y,
			class_1799 pile, boolean choisie, int index) {
		int accent = BlastHud.accentRarete(pile);
		int cx = x + 9;
		int cy = y + 9;

		// Halo pulsant de la case choisie, teinte par la rarete.
		if (choisie) {
			float pouls = 0.5F + 0.5F * (float) Math.sin(BlastHud.tics() * 0.16);
			// Alpha is dropped because plaqueTeintee takes a separate opacity, here pulsing
			// between 0.20 and 0.36.
			int rgb = (accent != 0 ? accent : 0xFFFFF2D8) & 0xFFFFFF;
			BlastKit.plaqueTeintee(ctx, x - DEBORD - 3, y - DEBORD - 3,
					CASE + DEBORD * 2 + 6, CASE + DEBORD * 2 + 6, rgb, 0.20F + 0.16F * pouls);
		}

		// Plaque de la case, dessinee penchee autour de son centre.
		int decalage = choisie ? DEBORD : 0;
		// The chosen case grows by DEBORD per side to 22x22 and keeps the same centre.
		int px = x - decalage;
		int py = y - decalage;
		int taille = CASE + decalage * 2;
		// Each tilt must be matched by droit before the item is drawn, so items and counters stay
		// upright and empile stays balanced.
		pencheLaCase(ctx, index, cx, cy);
		BlastKit.case_(ctx, px, py, taille, choisie);
		if (accent != 0) {
			ctx.method_25294(px + 2, py + 1, px + taille - 2, py + 3, accent); // accent de rarete au toit
		}
		// Teinte de categorie de l'objet.
		int cat = BlastHud.categorie(pile);
		if (cat != 0) {
			BlastKit.plaqueTeintee(ctx, px + 2, py + 3, taille - 4, taille - 5, cat & 0xFFFFFF, 0.26F);
			ctx.method_25294(px + 2, py + taille - 3, px + taille - 2, py + taille - 1, cat); // liseret bas
		}
		droit(ctx);

		if (pile.method_7960()) {
			return;
		}
		// Rendu de l'objet et de ses decorations.
		ctx.method_51427(pile, x + 1, y + 1);
		ctx.method_51431(mc.field_1772, pile, x + 1, y + 1);

		// Compteur de munitions en bas a gauche de la case : rien si negatif, rouge a zero.
		int mun = BlastHud.munitionsDe(pile);
		if (mun < 0) {
			return;
		}
		String s = String.valueOf(mun);
		BlastHud.texteDevant(ctx, s, x + 1, y + CASE - 7,
				mun == 0 ? 0xFFFF4D4D : 0xFFFFF2D8, 0.70F);
	}

	/** Etiquette du nom de l'objet choisi, au-dessus de sa case, teintee par sa rarete. */
	private static void plaqueDuNom(class_332 ctx, int xCase, int yCase, class_1799 pile) {
		if (pile.method_7960()) {
			return;
		}
		BlastRarity r = BlastHud.rarete(pile);
		int accent = r == null ? 0xFFFFF2D8 : 0xFF000000 | r.couleur;
		String nom = BlastHud.coupe(pile.method_7964().getString(), 24);
		String rarete = r == null ? "" : r.nom().getString();

		int wn = BlastHud.largeur(nom, 0.9F);
		int wr = rarete.isEmpty() ? 0 : BlastHud.largeur(rarete, 0.7F) + 6;
		int w = wn + wr + 14;
		int hauteur = 13;
		// Centred on the case centre, e.g. wn = 60 with no rarity gives w = 74 and x = xCase - 28.
		int x = xCase + 9 - w / 2;
		int y = yCase - DEBORD - 6 - hauteur;

		// Etiquette penchee autour de son centre.
		penche(ctx, BlastPalette.penche("nomobjet"), x + w / 2, y + hauteur / 2);
		BlastKit.etiquette(ctx, x, y, w, hauteur);
		ctx.method_25294(x + 3, y + hauteur - 3, x + w - 3, y + hauteur - 1, accent); // liseret de rarete
		droit(ctx);
		BlastHud.texte(ctx, nom, x + 7, y + 3, accent, 0.90F);
		if (!rarete.isEmpty()) {
			BlastHud.texte(ctx, rarete, x + 7 + wn + 6, y + 4, 0xFFBDB29C, 0.7F);
		}
	}

	private static int empile = 0;

	/** Penche la case {@code index} a son angle de palette, attenue de moitie au-dela de 1 degre. */
	private static void pencheLaCase(class_332 ctx, int index, int cx, int cy) {
		float angle = gg.solvenor.blastpunk.client.BlastPalette.penche("case" + index);
		// Angles above 1 degree shrink toward 1 (3 → 2, -5 → -3), smaller ones grow toward 1 (0.5
		// → 0.75), and 0 stays 0.
		penche(ctx, Math.signum(angle) * (1.0F + (Math.abs(angle) - 1.0F) * 0.5F), cx, cy);
	}

	/** Penche et compte les niveaux empiles, pour que {@link #peint} puisse les defaire
	 *  en cas d'erreur. */
	private static void penche(class_332 ctx, float degres, int cx, int cy) {
		BlastHud.penche(ctx, degres, cx, cy);
		empile++;
	}

	private static void droit(class_332 ctx) {
		BlastHud.droit(ctx);
		empile--;
	}

}
