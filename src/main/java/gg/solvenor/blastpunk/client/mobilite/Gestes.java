package gg.solvenor.blastpunk.client.mobilite;

import gg.solvenor.blastpunk.client.MobiliteClient;
import gg.solvenor.blastpunk.game.Mobilite;
import gg.solvenor.blastpunk.game.MobiliteSonde;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_746;
import net.minecraft.class_8710;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Les gestes d'agilité côté joueur : agrippe et hissage, glissade, roulade.
 * Le client décide quand un geste s'ouvre ou se termine et en avertit le
 * serveur par paquet ; s'il ne le confirme pas à temps, le geste est
 * abandonné. Le mouvement pendant le geste est appliqué localement, le
 * ressenti (caméra, effets) passe par {@link Ressenti}.
 */
@Environment(EnvType.CLIENT)
public final class Gestes {
	private Gestes() {}

	public static final float GLISSADE_GERBE = 0.5F;

	/** Le geste en cours côté client. */
	public enum Local { AUCUN, AGRIPPE, HISSAGE, GLISSADE, ROULADE }

	private static Local geste = Local.AUCUN;
	private static int ticks;

	/**
	 * Délai (en tiques) laissé au serveur pour confirmer le geste ouvert :
	 * au-delà, le client l'abandonne.
	 */
	private static final int GRACE_ACCORD = 20;

	// Mesure (diagnostic) : -Dblastpunk.mobilite consigne le bilan de chaque geste.
	private static final boolean MESURE = System.getProperty("blastpunk.mobilite") != null;
	private static final Logger LOG = LoggerFactory.getLogger("blastpunk-mobilite");

	/** Cap du geste (horizontal). */
	private static class_243 avant = class_243.field_1353;
	/** Vitesse propre du geste (bloc/tick). */
	private static double vitesse;
	private static double priseY;
	private static double yPrec;
	private static int glissadeEnLAir;

	/** La prise ne se reprend qu'après être revenu au sol. */
	private static boolean agrippeUtilise;
	/** Repos après une glissade : pas d'enchaînement immédiat. */
	private static int reposGlissade;

	private static byte etatServeurVu; // dernier état reçu du serveur

	public static Local geste() { return geste; }
	public static int ticks() { return ticks; }
	public static double vitesse() { return vitesse; }

	/**
	 * Vrai seulement si le client glisse et que le serveur confirme lui aussi
	 * l'état de glissade.
	 */
	public static boolean aPlatVentre() {
		return geste == Local.GLISSADE
				&& etatServeurVu == (byte) Mobilite.Etat.GLISSADE.ordinal();
	}

	/** Appelé à chaque tique client. */
	public static void tick(class_310 mc, class_746 j, boolean auSol,
			boolean horsJeu, boolean espaceNouveau, byte etatServer) {

		// Stored before the early return, so aPlatVentre reflects the server's latest state even
		// on ticks where no gesture can run.
		etatServeurVu = etatServer;

		// With no player, no world, or play paused, an open gesture is dropped; abandonne sends
		// nothing when the player is null.
		if (j == null || mc.field_1687 == null || horsJeu) {
			if (geste != Local.AUCUN) abandonne(j);
			return;
		}

		// Touching the ground is the only thing that re-arms the ledge grab.
		if (auSol) agrippeUtilise = false;
		if (reposGlissade > 0) reposGlissade--;

		boolean accroupi = mc.field_1690.field_1832.method_1434();
		boolean avancer = mc.field_1690.field_1894.method_1434();

		if (geste != Local.AUCUN) {
			continue_(mc, j, auSol, accroupi, avancer, espaceNouveau, etatServer);
		} else {
			cherche(mc, j, auSol, accroupi, espaceNouveau);
		}
		// Recorded after the gesture has run, so on the next tick glisse compares the new height
		// against this tick's height.
		yPrec = j.method_23318();
	}

	/** Aucun geste ouvert : guette les déclenchements (glissade > agrippe > roulade). */
	private static void cherche(class_310 mc, class_746 j, boolean auSol,
			boolean accroupi, boolean espaceNouveau) {

		class_243 v = j.method_18798();

		// Glissade : accroupi au sol en plein sprint, bien lancé, hors repos.
		if (auSol && accroupi && j.method_5624() && reposGlissade == 0
				&& v.method_37267() > 0.12
				&& MobiliteClient.endurance >= 25) {
			ouvreGlissade(j, v);
			return;
		}

		// Prise : espace en l'air face à un rebord à portée.
		if (!auSol && espaceNouveau && !agrippeUtilise
				&& MobiliteClient.endurance >= 6) {
			class_243 regard = regardHorizontal(j);
			double y = MobiliteSonde.rebord(mc.field_1687, j.method_19538(), regard);
			if (!Double.isNaN(y)) {
				avant = regard;
				priseY = y;
				agrippeUtilise = true;
				entre(Local.AGRIPPE, j);
				envoie(new BlastNet.MobiliteUp((byte) Mobilite.Etat.AGRIPPE.ordinal(), true));
				Ressenti.prise(j, regard);
				return;
			}
		}

		// Roulade : accroupi en chute, avec du sol à portée sous les pieds.
		if (!auSol && accroupi && v.field_1351 < -0.15 && j.field_6017 > 3.0F
				&& MobiliteClient.endurance >= 15) {
			// The probe window grows with fall speed, with a floor of 0.6: falling at -0.5 gives
			// 1.15 blocks.
			double fenetre = Math.max(0.6, -v.field_1351 * 2.3);
			if (MobiliteSonde.solSous(mc.field_1687, j.method_19538(), fenetre) <= fenetre) {
				avant = elanOuRegard(j);
				vitesse = Math.max(0.26, v.method_37267());
				entre(Local.ROULADE, j);
				envoie(new BlastNet.MobiliteUp((byte) Mobilite.Etat.ROULADE.ordinal(), true));
			}
		}
	}

	/**
	 * Ouvre une glissade. L'entrée reprend l'élan horizontal (au moins 0,28),
	 * multiplié par 1,65 et plafonné à 0,62 bloc/tick.
	 */
	private static void ouvreGlissade(class_746 j, class_243 v) {
		// With near-zero horizontal speed, normalizing would give no direction, so the gaze is
		// used instead.
		avant = v.method_37267() < 1e-4 ? regardHorizontal(j)
				: new class_243(v.field_1352, 0, v.field_1350).method_1029();
		// Examples: 0.30 gives 0.495; 0.15 is raised to 0.28 and gives 0.462; 0.40 gives 0.66,
		// capped to 0.62.
		vitesse = Math.min(0.62, Math.max(0.28, v.method_37267()) * 1.65);
		glissadeEnLAir = 0;
		entre(Local.GLISSADE, j);
		envoie(new BlastNet.MobiliteUp((byte) Mobilite.Etat.GLISSADE.ordinal(), true));
		if (MESURE) {
			LOG.info("glissade ouverte — entree {} bloc/tick, cap {}°, elan d'avant {}",
					String.format(Locale.FRANCE, "%.3f", vitesse),
					String.format(Locale.FRANCE, "%.0f",
							Math.toDegrees(Math.atan2(-avant.field_1352, avant.field_1350))),
					String.format(Locale.FRANCE, "%.3f", v.method_37267()));
		}
		// Coupe le sprint pendant la glissade.
		j.method_5728(false);
	}

	/** Fait avancer le geste ouvert d'une tique. */
	private static void continue_(class_310 mc, class_746 j, boolean auSol,
			boolean accroupi, boolean avancer, boolean espaceNouveau, byte etatServeur) {
		// Incremented before the grace check, so an unconfirmed gesture is dropped on tick 21.
		ticks++;

		// Le serveur n'a pas confirmé le geste à temps : on l'abandonne.
		if (ticks > GRACE_ACCORD && !accorde(etatServeur)) {
			if (MESURE) {
				LOG.info("geste {} abandonne au tick {} — le serveur dit etat {}, pas {}",
						geste, ticks, etatServeur, (byte) etatDe(geste).ordinal());
			}
			abandonne(j);
			return;
		}

		switch (geste) {
			case AGRIPPE -> tientLaPrise(mc, j, auSol, accroupi, avancer, espaceNouveau);
			case HISSAGE -> seHisse(j);
			case GLISSADE -> glisse(mc, j, auSol, accroupi, espaceNouveau);
			case ROULADE -> roule(j, auSol, avancer);
			default -> { }
		}
	}

	// --- les gestes ----------------------------------------------------------

	/**
	 * Agrippé au rebord : espace rebondit en arrière, avancer hisse, sinon on
	 * tient la prise en glissant doucement.
	 */
	private static void tientLaPrise(class_310 mc, class_746 j, boolean auSol,
			boolean accroupi, boolean avancer, boolean espaceNouveau) {
		// Sol sous les pieds ou accroupi : on lâche.
		if (auSol || accroupi) {
			lache(j);
			return;
		}
		if (espaceNouveau) {
			// Rebond inversé : l'espace repousse d'où l'on vient.
			j.method_18800(-avant.field_1352 * 0.26, 0.55, -avant.field_1350 * 0.26);
			// Le saut part avant la fin de l'agrippe : le serveur ne l'admet que depuis l'agrippe.
			envoie(new BlastNet.MobiliteUp((byte) Mobilite.Etat.SAUT.ordinal(), true));
			termine(j, Mobilite.Etat.AGRIPPE);
			Ressenti.rebond();
			return;
		}
		if (avancer) {
			// Avancer : on se hisse sur le rebord.
			geste = Local.HISSAGE;
			ticks = 0;
			return;
		}
		// Tenu : presque immobile, glissant doucement le long du mur.
		j.method_18800(avant.field_1352 * 0.02, -0.01, avant.field_1350 * 0.02);
		j.field_6017 = 0;
		Ressenti.pendantPrise();
	}

	/** Hissage : le joueur s'élève vers le rebord, puis est poussé dessus. */
	private static void seHisse(class_746 j) {
		// Example: ledge at 65.0 and feet at 64.2 gives a need of 0.9 and a lift of min(0.45,
		// 0.59) = 0.45. A need of 0.2 gives 0.24.
		double besoin = priseY + 0.1 - j.method_23318(); // pieds juste au-dessus du rebord
		// After 14 ticks the push onto the ledge happens even if the height was not reached.
		if (besoin > 0.03 && ticks < 14) {
			j.method_18800(avant.field_1352 * 0.1, Math.min(0.45, besoin * 0.5 + 0.14), avant.field_1350 * 0.1);
			j.field_6017 = 0;
			return;
		}
		j.method_18800(avant.field_1352 * 0.3, 0.1, avant.field_1350 * 0.3);
		j.field_6017 = 0;
		// The climb closes as AGRIPPE and is counted with the grabs.
		termine(j, Mobilite.Etat.AGRIPPE);
		Ressenti.hisse();
	}

	private static void lache(class_746 j) {
		termine(j, Mobilite.Etat.AGRIPPE);
	}

	/**
	 * Glissade locale : vitesse conservée de tique en tique, avec un léger
	 * frottement ; la descente accélère, la montée freine.
	 */
	private static void glisse(class_310 mc, class_746 j, boolean auSol,
			boolean accroupi, boolean espaceNouveau) {
		if (espaceNouveau) {
			// Saut depuis la glissade : garde une partie de la vitesse dans le cap.
			j.method_18800(avant.field_1352 * vitesse * 0.9, 0.52, avant.field_1350 * vitesse * 0.9);
			termine(j, Mobilite.Etat.GLISSADE); // le saut, MobiliteClient l'annonce au décollage
			reposGlissade = 14;
			Ressenti.relance();
			return;
		}
		// Quelques tiques sans sol proche sous le joueur mettent fin à la glissade.
		if (!auSol) {
			double sous = MobiliteSonde.solSous(mc.field_1687, j.method_19538(), 1.5);
			if (sous > 1.5) {
				// The slide ends on the fifth consecutive tick with no ground within 1.5 blocks.
				if (++glissadeEnLAir > 4) { finGlissade(j); return; }
			} else {
				glissadeEnLAir = 0;
			}
		} else {
			glissadeEnLAir = 0;
		}

		// Descending 0.1 block adds 0.115 - 0.011 = 0.104. On flat ground the loss is only 0.011
		// per tick, so 0.62 is still 0.444 at tick 16 and the tick limit usually ends the slide
		// first.
		double pente = yPrec - j.method_23318(); // > 0 en descente
		vitesse += pente * 1.15 - 0.011;
		vitesse = Math.min(0.62, vitesse);

		// Checked after the speed update, so a climb that drops the speed under 0.135 ends the
		// slide on the same tick.
		if (ticks >= 16 || vitesse < 0.135 || !accroupi) {
			finGlissade(j);
			return;
		}

		// Braquage : le cap suit la caméra, au plus 2,2° par tique.
		avant = braque(avant, j.method_36454(), 2.2f);
		// Vertical : toujours au moins une légère descente.
		class_243 v = j.method_18798();
		// Vertical speed is kept at -0.08 or lower so the player stays pressed against the slope.
		j.method_18800(avant.field_1352 * vitesse, Math.min(v.field_1351, -0.08), avant.field_1350 * vitesse);
		// Pas de sprint pendant la glissade.
		j.method_5728(false);
		Ressenti.pendantGlissade(j, avant, vitesse, ticks);
	}

	private static void finGlissade(class_746 j) {
		if (MESURE) {
			LOG.info("glissade finie au tick {} — vitesse {} bloc/tick, air {} t,"
					+ " collision {}, x {}, y {}, pose {}, haut {}",
					ticks,
					String.format(Locale.FRANCE, "%.3f", vitesse),
					glissadeEnLAir, j.field_5976,
					String.format(Locale.FRANCE, "%.2f", j.method_23317()),
					String.format(Locale.FRANCE, "%.2f", j.method_23318()),
					j.method_18376(),
					String.format(Locale.FRANCE, "%.2f", j.method_17682()));
		}
		termine(j, Mobilite.Etat.GLISSADE);
		// Repos avant de pouvoir rouvrir une glissade.
		reposGlissade = 14;
	}

	/**
	 * Roulade locale : au sol, l'élan freine de 0,006 bloc/tick par tique
	 * (plancher 0,208) ; après 10 tiques elle se termine, et le sprint
	 * reprend si le joueur avance.
	 */
	private static void roule(class_746 j, boolean auSol, boolean avancer) {
		if (!auSol) {
			Ressenti.pendantRoulade(j, avant, ticks);
			// In the air, no velocity is imposed, but the roll still ends at tick 10.
			if (ticks >= 10) termine(j, Mobilite.Etat.ROULADE);
			return;
		}
		j.field_6017 = 0;
		// The floor is 0.208: from 0.26, ninety ticks of braking would be needed, but the floor is
		// reached only if the starting speed is already close to it.
		vitesse = Math.max(0.26 * 0.80, vitesse - 0.006);
		class_243 v = j.method_18798();
		j.method_18800(avant.field_1352 * vitesse, v.field_1351, avant.field_1350 * vitesse);
		Ressenti.pendantRoulade(j, avant, ticks);
		if (ticks >= 10) {
			termine(j, Mobilite.Etat.ROULADE);
			if (avancer) j.method_5728(true); // reprend le sprint au déroulé
		}
	}

	// --- transitions ---------------------------------------------------------

	private static void entre(Local quoi, class_746 j) {
		geste = quoi;
		ticks = 0;
		yPrec = j.method_23318();
		Ressenti.debut(quoi);
	}

	/** Fin ordonnée : compte le geste et prévient le serveur. */
	private static void termine(class_746 j, Mobilite.Etat quoi) {
		// The counters read geste, so counting has to happen before it is reset below.
		Ressenti.fin();
		switch (geste) {
			case GLISSADE -> comptes0++;
			case AGRIPPE, HISSAGE -> comptes1++;
			case ROULADE -> comptes2++;
			default -> { }
		}
		geste = Local.AUCUN;
		ticks = 0;
		envoie(new BlastNet.MobiliteUp((byte) quoi.ordinal(), false));
	}

	/** Abandon (hors jeu ou refus du serveur) : remise à zéro sans compter. */
	private static void abandonne(class_746 j) {
		// Uses Ressenti.debut(AUCUN) rather than fin, and increments no counter.
		Local avant0 = geste;
		geste = Local.AUCUN;
		ticks = 0;
		Ressenti.debut(Local.AUCUN);
		if (j != null && avant0 != Local.AUCUN) {
			envoie(new BlastNet.MobiliteUp((byte) etatDe(avant0).ordinal(), false));
		}
	}

	private static Mobilite.Etat etatDe(Local l) {
		return switch (l) {
			case GLISSADE -> Mobilite.Etat.GLISSADE;
			case AGRIPPE, HISSAGE -> Mobilite.Etat.AGRIPPE;
			case ROULADE -> Mobilite.Etat.ROULADE;
			default -> Mobilite.Etat.DEBOUT;
		};
	}

	private static boolean accorde(byte etatServeur) {
		return etatServeur == (byte) etatDe(geste).ordinal();
	}

	// --- calculs -------------------------------------------------------------

	/** Regard horizontal : lacet 0 = +Z. */
	private static class_243 regardHorizontal(class_746 j) {
		// Degrees to radians. A yaw of 0 gives (0, 0, 1).
		float rad = j.method_36454() * 0.017453292F;
		return new class_243(-class_3532.method_15374(rad), 0, class_3532.method_15362(rad)).method_1029();
	}

	/** Sens de l'élan, ou regard si l'on tombait à la verticale. */
	private static class_243 elanOuRegard(class_746 j) {
		class_243 v = j.method_18798();
		return v.method_37267() < 0.05 ? regardHorizontal(j)
				: new class_243(v.field_1352, 0, v.field_1350).method_1029();
	}

	/** Tourne le cap vers le lacet du joueur, au plus {@code max} degrés par tique. */
	private static class_243 braque(class_243 dir, float yawJoueur, float max) {
		double angle = Math.toDegrees(Math.atan2(-dir.field_1352, dir.field_1350));
		// The difference is wrapped so the turn takes the short way. With a heading of 0° and a
		// yaw of 10°, the step is 2.2°.
		double ecart = class_3532.method_15338((double) yawJoueur - angle);
		double pas = class_3532.method_15350(ecart, -max, max);
		double a = Math.toRadians(angle + pas);
		// The result is a unit vector using the same convention as regardHorizontal.
		return new class_243(-Math.sin(a), 0, Math.cos(a));
	}

	/**
	 * Packets are dropped silently. The server then never confirms, and the gesture is abandoned
	 * after GRACE_ACCORD ticks unless the reported state already matches.
	 */
	private static void envoie(class_8710 paquet) {
		class_310 mc = class_310.method_1551();
		if (mc.method_1562() == null) return; // pas connecté
		if (!ClientPlayNetworking.canSend(paquet.method_56479())) return; // canal absent côté serveur
		ClientPlayNetworking.send(paquet);
	}

	/** Compteurs locaux : glissades, prises, roulades. */
	public static int[] comptes() { return new int[]{comptes0, comptes1, comptes2}; }
	private static int comptes0, comptes1, comptes2;

	/** Tout remis à zéro. */
	public static void oublie() {
		geste = Local.AUCUN;
		ticks = 0;
		vitesse = 0;
		agrippeUtilise = false;
		reposGlissade = 0;
		glissadeEnLAir = 0;
	}
}
