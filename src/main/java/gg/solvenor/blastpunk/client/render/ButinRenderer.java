package gg.solvenor.blastpunk.client.render;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.client.BlastPalette;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_897;

import org.joml.Matrix4f;

/**
 * Rendu d'un butin au sol : sa pile tourne et flotte doucement, surmontée
 * d'une plaque en {@link MicroFonte}, nom en haut et rang en couleur de
 * rareté dessous.
 *
 * <p>
 * La pile et la rareté sont lues directement sur un objet au sol vanilla, ou
 * par réflexion sur les autres entités.
 */
@Environment(EnvType.CLIENT)
public class ButinRenderer extends class_897<class_1297> {

	/** Texture blanche : la plaque est colorée par ses sommets. */
	private static final class_2960 BLANC = class_2960.method_60655("minecraft", "textures/misc/white.png");
	/**
	 * Packed light with both halves at 0xF0, so the plate ignores world light and stays fully lit.
	 */
	private static final int PLEIN_JOUR = 0x00F000F0;
	/** Échelle de la plaque tracée en monde. */
	private static final float ECH = 0.025F;
	/** Tailles de la MicroFonte : petit pour le rang, gros pour le nom. */
	private static final int T_PETIT = 1;
	private static final int T_GROS = 2;
	/** Portée de la plaque, en blocs. */
	private static final double PORTEE_PLAQUE = 26.0;

	public ButinRenderer(class_5617.class_5618 ctx) {
		super(ctx);
		field_4673 = 0.22F;
	}

	@Override
	public void method_3936(
			class_1297 butin,
			float lacet,
			float tickDelta,
			class_4587 ms,
			class_4597 vcp,
			int light) {
		var pile = pileDe(butin);
		var rarete = rareteDe(butin);
		var temps = butin.field_6012 + tickDelta;
		// Spreads the bobbing by entity id over about one sine period: id 40 gives 8 × 0.196 =
		// 1.568 rad, and id 31 gives 6.076, just under 2π.
		var phase = butin.method_5628() % 32 * 0.196F;
		// Height swings between 0.25 and 0.39 blocks.
		var hauteur = 0.32F + (float) Math.sin(temps * 0.09F + phase) * 0.07F;

		if (!pile.method_7960()) {
			ms.method_22903();
			ms.method_46416(0.0F, hauteur, 0.0F);
			ms.method_22907(class_7833.field_40716.rotationDegrees(temps * 2.2F));
			ms.method_22905(0.75F, 0.75F, 0.75F);
			class_310.method_1551().method_1480().method_23178(
					pile, class_811.field_4318, light, class_4608.field_21444,
					ms, vcp, butin.method_37908(), butin.method_5628());
			ms.method_22909();
		}
		// Squared distance is compared with 26² = 676, so no square root is taken.
		if (field_4676.method_23168(butin) < PORTEE_PLAQUE * PORTEE_PLAQUE) {
			plaque(butin, pile, rarete, hauteur, ms, vcp);
		}
		super.method_3936(butin, lacet, tickDelta, ms, vcp, light);
	}

	/**
	 * La plaque au-dessus du butin, tournée vers la caméra et légèrement
	 * penchée selon le nom.
	 */
	private void plaque(
			class_1297 butin,
			class_1799 pile,
			BlastRarity rarete,
			float hauteur,
			class_4587 ms,
			class_4597 vcp) {
		// An empty stack falls back to the entity's own name.
		var nom = MicroFonte.capitales(pile.method_7960()
				? butin.method_5477().getString()
				: pile.method_7964().getString());
		var rang = MicroFonte.capitales(nomDe(rarete));
		var teinte = 0xFF000000 | rarete.couleur;

		var wNom = MicroFonte.largeur(nom, T_GROS);
		var wRang = MicroFonte.largeur(rang, T_PETIT);
		var hg = MicroFonte.hauteur(T_GROS);
		var hp = MicroFonte.hauteur(T_PETIT);
		// Width adds fixed margins around the wider line, so a 60-wide name gives 14 + 60 + 8 =
		// 82.
		var w = 14 + Math.max(wNom, wRang) + 8;
		var h = 5 + hg + 3 + hp + 5;

		ms.method_22903();
		ms.method_46416(0.0F, hauteur + 0.55F, 0.0F);
		ms.method_22907(field_4676.method_24197());
		ms.method_22907(class_7833.field_40718.rotationDegrees(BlastPalette.penche(nom)));
		// The negative Y scale makes y grow downward, as text is laid out.
		ms.method_22905(ECH, -ECH, ECH);

		var m = ms.method_23760().method_23761();
		var vc = vcp.getBuffer(class_1921.method_49045()); // quads sans texture
		// With y = -h the plate's bottom sits at the translated origin and the pointer hangs below
		// it. Integer halving shifts odd widths half a unit left.
		var x = -w / 2;
		var y = -h;

		// fond : bord sombre, face, liserés haut et bas, puis la barre de rareté et la pointe sous la plaque.
		piece(m, vc, x, y, w, h, 0.0F, 0xFF241E33, 0xFF3A3350, BlastPalette.ombre(0xFF241E33));
		rect(m, vc, x + 3, y + 3, 3, h - 6, 0.30F, teinte);
		// Pointer rows narrow by two each step (widths 8, 6, 4, 2), each centred on x = 0.
		for (int i = 0; i < 4; i++) {
			rect(m, vc, -4 + i, y + h + i, 8 - i * 2, 1.0F, 0.0F, 0xFF17141F);
		}

		MicroFonte.ecrit(m, vc, nom, x + 11, y + 5, 0.6F, T_GROS, 0xFFFFF2D8);
		MicroFonte.ecrit(m, vc, rang, x + 11, y + 5 + hg + 3, 0.6F, T_PETIT, teinte);
		ms.method_22909();
	}

	private static void piece(
			Matrix4f m,
			class_4588 vc,
			int x,
			int y,
			int w,
			int h,
			float z,
			int face,
			int haut,
			int bas) {
		// Each layer sits 0.10 further along z, so later quads do not depth-fight earlier ones.
		rect(m, vc, x, y, w, h, z, 0xFF17141F);
		rect(m, vc, x + 2, y + 2, w - 4, h - 4, z + 0.10F, face);
		rect(m, vc, x + 2, y + 2, w - 4, 2, z + 0.20F, haut);
		rect(m, vc, x + 2, y + h - 4, w - 4, 2, z + 0.20F, bas);
	}

	private static void rect(
			Matrix4f m,
			class_4588 vc,
			float x,
			float y,
			float w,
			float h,
			float z,
			int argb) {
		vc.method_22918(m, x, y + h, z).method_39415(argb).method_60803(PLEIN_JOUR);
		vc.method_22918(m, x + w, y + h, z).method_39415(argb).method_60803(PLEIN_JOUR);
		vc.method_22918(m, x + w, y, z).method_39415(argb).method_60803(PLEIN_JOUR);
		vc.method_22918(m, x, y, z).method_39415(argb).method_60803(PLEIN_JOUR);
	}

	/*
	 * Accesseurs de pile et de rareté lus par réflexion, cherchés une fois par
	 * classe d'entité.
	 */
	private static final Map<Class<?>, Method[]> ACCES = new HashMap<>();
	private static final String[] NOMS_PILE = { "pile", "getStack", "butin", "getPile" };
	private static final String[] NOMS_RARETE = { "rarete", "getRarete", "rang" };

	private static class_1799 pileDe(class_1297 e) {
		if (e instanceof class_1542 it)
			return it.method_6983();
		// Index 0 holds the stack accessor, and null means the class has none.
		var m = acces(e.getClass())[0];
		if (m == null)
			return class_1799.field_8037;
		try {
			Object v = m.invoke(e);
			return v instanceof class_1799 s ? s : class_1799.field_8037;
		} catch (Exception ex) {
			return class_1799.field_8037;
		}
	}

	/**
	 * An enum, a number index and a string id are accepted. Anything else, a missing accessor or a
	 * failing call gives COMMUN.
	 */
	private static BlastRarity rareteDe(class_1297 e) {
		var m = acces(e.getClass())[1];
		if (m != null) {
			try {
				Object v = m.invoke(e);
				if (v instanceof BlastRarity r)
					return r;
				if (v instanceof Number n)
					return BlastRarity.parIndice(n.intValue());
				if (v instanceof String s)
					return BlastRarity.parId(s);
			} catch (Exception ignore) {
			}
		}
		return BlastRarity.COMMUN;
	}

	/**
	 * The result is cached even when no accessor is found, so the reflective search runs once per
	 * class.
	 */
	private static Method[] acces(Class<?> k) {
		var m = ACCES.get(k);
		if (m != null)
			return m;
		m = new Method[2];
		for (var n : NOMS_PILE) {
			if (m[0] != null)
				break;
			m[0] = sans(k, n);
			// Only an accessor returning a stack is kept; otherwise the next name is tried.
			if (m[0] != null && m[0].getReturnType() != class_1799.class)
				m[0] = null;
		}
		for (var n : NOMS_RARETE) {
			if (m[1] != null)
				break;
			// The first public no-arg rarity method wins whatever its return type, and unusable
			// types end in COMMUN at the call.
			m[1] = sans(k, n);
		}
		ACCES.put(k, m);
		return m;
	}

	private static Method sans(Class<?> k, String nom) {
		try {
			return k.getMethod(nom);
		} catch (Exception e) {
			return null;
		}
	}

	/** Le nom traduit de la rareté, ou son id si la traduction manque. */
	private static String nomDe(BlastRarity r) {
		var t = r.nom().getString();
		// Text still starting with the key prefix means no translation. The id is then shown with
		// underscores as spaces, so "a_b" reads "a b".
		return t.startsWith("blastpunk.") ? r.id.replace('_', ' ') : t;
	}

	@Override
	protected boolean method_3921(class_1297 entity) {
		// The base label is never drawn because the plate replaces it.
		return false; // la plaque est dessinée par plaque()
	}

	@Override
	public class_2960 method_3931(class_1297 entity) {
		return BLANC;
	}
}
