package gg.solvenor.blastpunk.client.render;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.block.CoffreBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * Rendu d'un coffre par squelette animé : fermé, il joue {@code repos} ;
 * ouvert, il déroule {@code ouverture} une fois puis reste sur
 * {@code ouvert}. Le décalage de {@code repos} dépend de la position du bloc.
 *
 * <p>
 * La caisse utilise le modèle {@code largage}.
 */
@Environment(EnvType.CLIENT)
public final class CoffreRenderer
		implements
			class_827<class_2586> {

	public CoffreRenderer(class_5614.class_5615 ctx) {
	}

	/** Le modèle à tracer, d'après le bloc et la rareté du coffre. */
	private static String modeleDe(class_2680 e, CoffreBlockEntity c) {
		if (e.method_27852(BlastBlocks.CAISSE()))
			return "largage";
		/*
		 * Un coffre fort ou mythique prend le modèle légendaire.
		 */
		var r = c.rarete();
		// The property is checked first, since reading an absent property throws.
		boolean fort = e.method_28498(BlastBlocks.FORT) && e.method_11654(BlastBlocks.FORT);
		// Strong chests take the legendary model whatever their stored rarity.
		if (fort || r == BlastRarity.MYTHIQUE) r = BlastRarity.LEGENDAIRE;
		return switch (r) {
			case PEU_COMMUN -> "coffre_inhabituel";
			case RARE -> "coffre_rare";
			case EPIQUE -> "coffre_epique";
			case LEGENDAIRE, MYTHIQUE -> "coffre_legendaire";
			default -> "coffre_commun";
		};
	}

	@Override
	public void method_3569(class_2586 be, float tickDelta,
			class_4587 ms, class_4597 vcp, int light, int overlay) {
		if (!(be instanceof CoffreBlockEntity c))
			return;
		var e = c.method_11010();
		if (e == null)
			return; // pas d'état de bloc : rien
		var s = Squelette.de(modeleDe(e, c));
		if (s == null)
			return; // modèle absent : rien à tracer
		class_1937 w = c.method_10997();
		// Without a world, time stays at zero.
		long now = w == null ? 0 : w.method_8510();
		class_2338 p = c.method_11016();

		/*
		 * Temps en secondes : depuis l'ouverture pour un coffre ouvert, sinon
		 * le temps du monde décalé selon la position.
		 */
		Squelette.Clip clip;
		float t;
		if (c.ouvert()) {
			// Ticks become seconds: 30 ticks after opening with tickDelta 0.5 gives 1.525 s.
			float depuis = ((float) (now - c.ouvertA()) + tickDelta) / 20f, jouer;
			var ouv = s.clip("ouverture");
			if (ouv != null && depuis < ouv.duree()) {
				clip = ouv;
				jouer = depuis;
			} else {
				clip = s.clip("ouvert");
				// The open clip starts at zero when the opening clip ends, or at the moment of
				// opening if there is no opening clip.
				jouer = depuis - (ouv == null ? 0 : ouv.duree());
			}
			t = jouer;
		} else {
			clip = s.clip("repos");
			// The hash is masked to 0..63, even for negative coordinates, then divided by 21 to
			// give 0 to 3 s, so neighbouring chests idle out of step. For (1, 0, 2), 65 & 63 = 1,
			// about 0.048 s.
			float dec = ((p.method_10263() * 31 + p.method_10260() * 17 + p.method_10264() * 7) & 63) / 21f;
			t = ((float) now + tickDelta) / 20f + dec;
		}
		ms.method_22903();
		// Blocks without a facing use north.
		class_2350 f = e.method_28498(class_2741.field_12481)
				? e.method_11654(class_2741.field_12481)
				: class_2350.field_11043;
		float angle = 180 - f.method_10144();

		/*
		 * Pivot au centre de la base du bloc, tourné selon la façade.
		 */
		ms.method_22904(0.5, 0.0, 0.5);
		if (angle != 0)
			ms.method_22907(class_7833.field_40716.rotationDegrees(angle));
		s.rendreMonde(ms, vcp, light, clip, t);
		ms.method_22909();
	}

	/** Tracé même hors de la boîte du bloc. */
	@Override
	public boolean method_3563(class_2586 be) {
		return true;
	}

	/** Portée de rendu, en blocs. */
	@Override
	public int method_33893() {
		return 96;
	}
}
