/*
 * Draws a pause overlay every frame: a darkening veil, a tab bar with the match phase and clock, a
 * left squad panel, the content of the chosen tab, and a bottom strip with resume and quit plates.
 * Each render clears the inherited click-zone list and rebuilds it as elements are drawn, so hit
 * areas follow their animated positions. Hover and entry effects use smoothed values kept per key
 * across frames, with entry offsets staggered by delay from when the screen was built. The mouse
 * wheel scrolls the locker only while its tab is active, bounded by the height measured on the
 * previous draw.
 */
package gg.solvenor.blastpunk.client.screen;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastPalette;
import gg.solvenor.blastpunk.client.Peaux;
import gg.solvenor.blastpunk.client.ui.BlastScreen;
import gg.solvenor.blastpunk.client.ui.BlastSobre;
import gg.solvenor.blastpunk.client.ui.Trame;
import gg.solvenor.blastpunk.game.Vitals;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_7833;

/**
 * Écran Échap unique — onglets Escouade / Casier / Réglages, panneau équipe latéral.
 */
@Environment(EnvType.CLIENT)
public final class EcranPause extends BlastScreen {

	/**
	 * Colours are ARGB with alpha in the top byte; all are opaque except OMBRE, which is partly
	 * transparent.
	 */
	private static final int ROUGE = 0xFFF04848;
	private static final int ROUGE_SOMBRE = 0xFFB52F2F;
	private static final int BLEU = 0xFF1878F0;
	private static final int MARINE_BAS = 0xFF060D1F;
	private static final int ARDOISE = 0xFF1B2A4E;
	private static final int ARDOISE_BAS = 0xFF101A33;
	private static final int AMBRE = 0xFFF0C048;
	private static final int BLANC = 0xFFFFFFFF;
	private static final int OMBRE = 0xC0060A16;

	/**
	 * Indexed by onglet; index 1 shows the locker, any other index shows the match stats in the
	 * content area, and index 2 also opens the options screen.
	 */
	private static final String[] ONGLETS = {
		"blastpunk.pause.onglet.escouade",
		"blastpunk.pause.onglet.casier",
		"blastpunk.pause.onglet.reglages"
	};

	/**
	 * Weapon bases in the order the locker lists them; a base with no catalogue entries is
	 * skipped.
	 */
	private static final String[] BASES = { "arme_crescendo", "arme_uzi", "arme_braise", "arme_frimas", "arme_poele" };

	private int onglet = 0;
	/**
	 * Wall-clock opening time, the zero point for every staggered entry animation.
	 */
	private final long ouverture = System.currentTimeMillis();
	/**
	 * Timestamp of the previous frame, used to derive the per-frame dt.
	 */
	private long derniereImage = System.nanoTime();

	/** Lissage exponentiel vers une cible. */
	@Environment(EnvType.CLIENT)
	private static final class Anim {
		float v;
		/**
		 * Moves v a fraction of the remaining distance each frame, capped at 1 so a long frame
		 * lands on the target instead of overshooting; with dt 0.016 and vitesse 12 the factor is
		 * 0.192, so v goes from 0 to 0.192 toward 1.
		 */
		void vers(float cible, float dt, float vitesse) { this.v += (cible - this.v) * Math.min(1f, dt * vitesse); }
	}
	/**
	 * Entries are created on first use and never removed, so each key keeps its value from frame
	 * to frame.
	 */
	private final Map<String, Anim> anims = new HashMap<>();

	private Anim anim(String cle) { return anims.computeIfAbsent(cle, k -> new Anim()); }

	/** Progression d'apparition 0..1 décalée. */
	private float entree(float retard) {
		// Each element ramps over 0.28 s after its delay; 0.2 s after opening with a 0.06 s delay
		// gives 0.14 / 0.28 = 0.5.
		float t = (System.currentTimeMillis() - ouverture) / 1000f - retard;
		return class_3532.method_15363(t / 0.28f, 0f, 1f);
	}

	/**
	 * Cubic ease-out: fast at first, settling at 1; t = 0.5 gives 0.875.
	 */
	private static float douce(float t) { return 1f - (1f - t) * (1f - t) * (1f - t); }

	public EcranPause() {
		super(class_2561.method_43471("blastpunk.pause.titre"));
	}

	@Override
	public boolean method_25422() { return true; }

	@Override
	public boolean method_25421() { return false; }

	@Override
	public void method_25394(class_332 ctx, int mx, int my, float delta) {
		// Every clickable element re-adds its zone below, so old zones must go or they would pile
		// up at stale positions.
		zones.clear();
		long now = System.nanoTime();
		// dt is capped at 0.1 s so a long gap between frames does not make the animations jump.
		float dt = Math.min(0.1f, (now - derniereImage) / 1.0e9f);
		derniereImage = now;
		float e = douce(entree(0.0f));

		// Voile qui s'assombrit pendant l'apparition.
		ctx.method_25294(0, 0, field_22789, field_22790, melange(0x00060D1F, 0xBE060D1F, e));
		// Below 300 px of height the compact layout uses smaller bars, hides the squad panel and
		// gives the content the full width.
		boolean etroit = field_22790 < 300;
		int marge = 8;
		barreHaute(ctx, mx, my, dt, marge, etroit);
		if (!etroit) escouade(ctx, mx, my, dt, marge);
		contenu(ctx, mx, my, dt, marge, etroit);
		basDePage(ctx, mx, my, dt, marge, etroit);
		super.method_25394(ctx, mx, my, delta);
	}

	private void barreHaute(class_332 ctx, int mx, int my, float dt, int marge, boolean etroit) {
		int h = etroit ? 20 : 26, y = marge;
		float e = douce(entree(0.0f));
		// Slides the bar from 18 px above its place down to 0 as e reaches 1.
		int dy = (int) ((1f - e) * -18);
		ctx.method_25294(0, 0, field_22789, y + h + 6 + dy, 0x80060D1F);
		int x = marge;
		for (int i = 0; i < ONGLETS.length; i++) {
			class_2561 t = class_2561.method_43471(ONGLETS[i]);
			int l = field_22793.method_27525(t) + (etroit ? 16 : 26);
			boolean actif = i == onglet, survol = BlastSobre.dedans(mx, my, x, y + dy, l, h);
			// The lambda needs an effectively final copy of the loop index.
			final int indexOnglet = i;
			Anim a = anim("onglet" + i);
			a.vers(survol || actif ? 1f : 0f, dt, 12f);
			// The background fades from transparent to red for the active tab or translucent white
			// for hover, following the animated value.
			if (actif || a.v > 0.01f) ctx.method_25294(x, y + dy, x + l, y + h + dy,
				melange(0, actif ? ROUGE : 0x40FFFFFF, a.v));
			if (actif) {
				// The amber underline grows outward from the tab centre as the entry animation
				// progresses.
				int demi = (int) (l * 0.5f * e);
				ctx.method_25294(x + l / 2 - demi, y + h + dy, x + l / 2 + demi, y + h + 2 + dy, AMBRE);
			}
			ctx.method_27534(field_22793, t, x + l / 2, y + (h - 8) / 2 + dy,
				actif ? BLANC : melange(0x9FFFFFFF, BLANC, a.v));
			// The zone uses the same slide offset as the drawing, so clicks match what is seen
			// while the bar moves in.
			zones.add(new Zone(x, y + dy, l, h, () -> ouvreOnglet(indexOnglet), true));
			x += l + 4;
		}

		// Chrono : phase en cours + horloge.
		String horloge = chrono();
		// The phase is clamped to 0..6 so the translation key always stays in that range.
		class_2561 phase = class_2561.method_43471("blastpunk.pause.phase"
				+ Math.max(0, Math.min(6, BlastClientState.phase)));
		// At least 150 px wide, with room for the label, padding and the clock counted twice
		// because it is drawn at 1.6 scale.
		int cl = Math.max(150, field_22793.method_27525(phase) + 24 + field_22793.method_1727(horloge) * 2);
		int cx = field_22789 - marge - cl;
		ctx.method_25294(cx, y + dy, cx + cl, y + h + dy, 0x59101A33);
		ctx.method_25294(cx, y + dy, cx + 2, y + h + dy, AMBRE);
		ctx.method_27535(field_22793, phase, cx + 8, y + (h - 8) / 2 + dy, 0xC0FFFFFF);
		// The clock turns red in phase 1 or earlier once 10 seconds or fewer remain.
		boolean urgent = BlastClientState.phase <= 1 && BlastClientState.secondes <= 10;
		ctx.method_51448().method_22903();
		ctx.method_51448().method_46416(cx + cl - 8, y + dy + (h - 14) / 2.0f, 0);
		ctx.method_51448().method_22905(1.6f, 1.6f, 1f);
		// Drawn at minus its own width after the translate and scale, so the clock ends exactly at
		// the box's right inner edge.
		ctx.method_27535(field_22793, class_2561.method_43470(horloge), -field_22793.method_1727(horloge), 0,
				urgent ? ROUGE : AMBRE);
		ctx.method_51448().method_22909();
	}

	/** Horloge de bataille : temps écoulé depuis la phase 4, sinon secondes restantes. */
	public static String chrono() {
		int s;
		// From phase 4 the clock counts up from phaseDepuis; before that it shows the remaining
		// seconds; both are floored at zero.
		if (BlastClientState.phase >= 4) {
			s = (int) Math.max(0, (System.currentTimeMillis() - BlastClientState.phaseDepuis) / 1000);
		} else s = Math.max(0, BlastClientState.secondes);
		// Formats minutes and zero-padded seconds; 125 s gives "2:05".
		return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
	}

	/**
	 * Sets the locker tab directly, without the screen switch that ouvreOnglet does for index 2.
	 */
	public void ongletCasier() { onglet = 1; }

	/** Change d'onglet ; Réglages ouvre l'écran d'options. */
	private void ouvreOnglet(int index) {
		onglet = index;
		// The options screen receives this screen as its argument.
		if (index == 2) field_22787.method_1507(new EcranOptions(this));
	}

	// === Escouade : panneau latéral gauche ===

	private void escouade(class_332 ctx, int mx, int my, float dt, int marge) {
		float e = douce(entree(0.06f));
		// The panel slides in from 60 px to the left after a 0.06 s delay.
		int dx = (int) ((1f - e) * -60);
		int l = 138, x = marge + dx, y = marge + 46;
		ctx.method_27535(field_22793, class_2561.method_43471("blastpunk.pause.escouade"), x, y, 0xC0FFFFFF);
		y += 12;

		List<BlastNet.Mate> mates = BlastClientState.escouade;
		String moi = field_22787 != null && field_22787.method_1548() != null
				? field_22787.method_1548().method_1676() : "?";
		// Always four slots, filled from the squad list in order and shown as free when the list
		// is shorter.
		for (int i = 0; i < 4; i++) {
			int h = 34, py = y + i * (h + 4);
			BlastNet.Mate m = i < mates.size() ? mates.get(i) : null;
			// Slot 0 counts as occupied even when the list is empty, so the local player is shown.
			boolean occupe = m != null || i == 0; // le slot 0 c'est toi même seul
			Anim a = anim("place" + i);
			boolean survol = BlastSobre.dedans(mx, my, x, py, l, h);
			// La fiche se soulève de 2 px au survol.
			a.vers(survol ? 1f : 0f, dt, 14f);
			int lift = (int) (a.v * -2f);
			ctx.method_25294(x + 2, py + 3, x + l + 2, py + h + 3, OMBRE); // ombre décalée
			Trame.debut(occupe ? 0.46f : 0.26f, i * 0.7f);
			try {
				ctx.method_25296(x, py + lift, x + l, py + h + lift,
					occupe ? ARDOISE : 0xFF16223E, ARDOISE_BAS);
			} finally { Trame.fin(ctx); }
			// A mate's colour is forced opaque; the local player uses maCouleur as stored.
			int couleur = m != null ? m.couleur() | 0xFF000000 : BlastClientState.maCouleur;
			ctx.method_25294(x, py + lift, x + 3, py + h + lift,
				occupe ? couleur : 0x40FFFFFF); // filet de couleur
			if (!occupe) {
				ctx.method_27535(field_22793, class_2561.method_43471("blastpunk.titre.place_libre"),
					x + 10, py + 13 + lift, 0x70FFFFFF);
				continue;
			}
			String nom = m != null ? m.nom() : moi;
			float vie = m != null ? m.vie() : BlastClientState.vie;
			// Mate health is read against the server's 100, the shield against its cap. The maxima
			// are held at 1 or more, so the divisions below never use zero.
			float vieMax = m != null ? Vitals.VIE_MAX : Math.max(1f, BlastClientState.vieMax);
			float bouclier = m != null ? m.bouclier() : BlastClientState.bouclier;
			float bouclierMax = Math.max(1f, m != null ? m.bouclierMax() : BlastClientState.bouclierMax);
			byte etat = m != null ? m.etat() : BlastClientState.etat;
			// Pastille de couleur avec le numéro.
			ctx.method_25294(x + 7, py + 7 + lift, x + 25, py + 25 + lift, couleur);
			ctx.method_27534(field_22793,
				class_2561.method_43470(String.valueOf(m != null ? m.numero() : 1)),
				x + 16, py + 12 + lift, MARINE_BAS);
			ctx.method_27535(field_22793, class_2561.method_43470(nom), x + 30, py + 6 + lift, BLANC);
			// Barre vie + barre bouclier.
			int bx = x + 30, bl = l - 38, by = py + 19 + lift;
			ctx.method_25294(bx, by, bx + bl, by + 4, 0x66000000);
			// Fill width is the clamped ratio times the bar width, so 50 of 100 health fills 50
			// px; green in state 0, red otherwise.
			ctx.method_25294(bx, by, bx + (int) (bl * class_3532.method_15363(vie / vieMax, 0f, 1f)), by + 4,
				etat == 0 ? 0xFF5CE06B : ROUGE);
			ctx.method_25294(bx, by + 6, bx + bl, by + 9, 0x66000000);
			ctx.method_25294(bx, by + 6, bx + (int) (bl * class_3532.method_15363(bouclier / bouclierMax, 0f, 1f)), by + 9,
				BLEU);
			if (etat != 0) {
				// States above 2 share the key for state 2.
				ctx.method_27535(field_22793, class_2561.method_43471("blastpunk.pause.etat" + Math.min(2, etat)),
					x + 30, py + 24 + lift, ROUGE);
			}
		}
	}

	// === Contenu selon onglet ===

	private void contenu(class_332 ctx, int mx, int my, float dt, int marge, boolean etroit) {
		// When wide, content starts 150 px past the margin, leaving room for the 138 px squad
		// panel and a gap.
		int x0 = etroit ? marge : marge + 150, x1 = field_22789 - marge, y0 = marge + 46;
		int y1 = field_22790 - marge - (etroit ? 50 : 74);
		// Nothing is drawn when the area is under 80 by 40 px.
		if (x1 - x0 < 80 || y1 - y0 < 40) return;
		float e = douce(entree(0.12f));
		int dy = (int) ((1f - e) * 24f);
		if (onglet == 1) casier(ctx, mx, my, dt, x0, y0 + dy, x1 - x0, y1 - y0);
		else equipe(ctx, x0, y0 + dy, x1 - x0, y1 - y0);
	}

	private void equipe(class_332 ctx, int x, int y, int l, int h) {
		ctx.method_27535(field_22793, class_2561.method_43471("blastpunk.pause.partie"), x, y, 0xC0FFFFFF);
		int ly = y + 14;
		int[] valeurs = { BlastClientState.vivants, BlastClientState.equipes,
			BlastClientState.elims, BlastClientState.zonePalier };
		String[] cles = { "blastpunk.hud.vivants", "blastpunk.attente.equipes",
			"blastpunk.hud.elims", "blastpunk.pause.zone" };
		// Four cards with 4 px gaps, each at most 120 px; 12 is the three gaps.
		int cl = Math.min(120, (l - 12) / 4);
		for (int i = 0; i < 4; i++) {
			int cx = x + i * (cl + 4);
			ctx.method_25294(cx + 2, ly + 3, cx + cl + 2, ly + 40 + 3, OMBRE); // ombre
			Trame.debut(0.34f, 2.0f + i);
			try { ctx.method_25296(cx, ly, cx + cl, ly + 40, ARDOISE, ARDOISE_BAS); }
			finally { Trame.fin(ctx); }
			// The third card, eliminations, gets a red top band; the others get blue.
			ctx.method_25294(cx, ly, cx + cl, ly + 2, i == 2 ? ROUGE : BLEU);
			ctx.method_51448().method_22903();
			ctx.method_51448().method_46416(cx + 8, ly + 8, 0);
			ctx.method_51448().method_22905(2f, 2f, 1f);
			// The large number is floored at zero and drawn at double scale; the caption below
			// receives the raw value as its format argument.
			ctx.method_27535(field_22793, class_2561.method_43470(String.valueOf(Math.max(0, valeurs[i]))), 0, 0, BLANC);
			ctx.method_51448().method_22909();
			ctx.method_27535(field_22793, class_2561.method_43469(cles[i], new Object[] { valeurs[i] }), cx + 8, ly + 28,
				0x9FFFFFFF);
		}
		ctx.method_27535(field_22793, class_2561.method_43471("blastpunk.pause.aide"),
			x, ly + 52, 0x80FFFFFF);
	}

	// === Casier ===

	private int defilement = 0;
	/**
	 * Scrollable overshoot computed at the end of the previous locker draw; it can be negative
	 * when everything fits.
	 */
	private int casierHauteur = 0;

	@Override
	public boolean method_25401(double mx, double my, double dx, double dy) {
		if (onglet == 1) { // le casier défile, rien d'autre
			// Each wheel step moves 18 px, subtracted so scrolling down raises the offset; the
			// offset is clamped to 0..casierHauteur, treating a negative range as 0.
			defilement = Math.max(0,
				Math.min(Math.max(0, casierHauteur), defilement - (int) (dy * 18)));
			// The event is consumed so nothing else reacts to the wheel on the locker tab.
			return true;
		}
		return super.method_25401(mx, my, dx, dy);
	}

	private void casier(class_332 ctx, int mx, int my, float dt, int x, int y, int l, int h) {
		ctx.method_27535(field_22793, class_2561.method_43471("blastpunk.pause.casier.aide"),
			x, y, 0xC0FFFFFF);
		// Le contenu défile sous l'en-tête : scissor sur la zone utile.
		int haut = y + 12, bas = y + h;
		// The scissor limits drawing to the band between the header and the bottom and is closed
		// after the loop.
		ctx.method_44379(x, haut, x + l, bas);
		int ly = haut + 2 - defilement, cl = 84, ch = 28;
		// Cells are 84 px plus a 4 px gap; adding 4 to l leaves no gap after the last one, so l =
		// 260 fits 264 / 88 = 3 per row, and never fewer than 1.
		int parLigne = Math.max(1, (l + 4) / (cl + 4));
		final int debut = ly;
		for (String base : BASES) {
			List<Peaux.Peau> peaux = Peaux.CATALOGUE.get(base);
			if (peaux == null || peaux.isEmpty()) continue;
			ctx.method_27535(field_22793, class_2561.method_43471("blastpunk.peau.arme." + base), x, ly, AMBRE);
			ly += 12;
			Peaux.Peau choisie = Peaux.choisie(base);
			int k = 0;
			for (Peaux.Peau p : peaux) {
				int cx = x + (k % parLigne) * (cl + 4);
				int cy = ly + (k / parLigne) * (ch + 4);
				boolean visible = cy + ch > haut && cy < bas; // hors zone = non tracé
				// The equipped skin is matched by squelette, not by object identity.
				boolean equipee = choisie != null && choisie.squelette().equals(p.squelette());
				Anim a = anim("peau" + p.squelette());
				// Hover also requires the mouse inside the clipped band, so cards scrolled under
				// the header do not react.
				boolean survol = visible && BlastSobre.dedans(mx, my, cx, cy, cl, ch)
					&& my >= haut && my < bas;
				a.vers(survol ? 1f : 0f, dt, 14f);
				int lift = (int) (a.v * -2f);
				// Hidden cards still advance k, keeping the grid positions of the cards after them
				// unchanged.
				if (!visible) { k++; continue; }
				ctx.method_25294(cx + 2, cy + 3, cx + cl + 2, cy + ch + 3, OMBRE);
				if (equipee) // anneau blanc autour de la peau équipée
					ctx.method_25294(cx - 2, cy - 2 + lift, cx + cl + 2, cy + ch + 2 + lift, BLANC);
				Trame.debut(0.36f + a.v * 0.2f, k * 0.9f);
				try {
					ctx.method_25296(cx, cy + lift, cx + cl, cy + ch + lift,
						melange(ARDOISE, eclaircit(ARDOISE), a.v), ARDOISE_BAS);
				} finally { Trame.fin(ctx); }
				ctx.method_25294(cx, cy + lift, cx + cl, cy + 3 + lift, p.rarete().couleur | 0xFF000000);
				ctx.method_27535(field_22793, class_2561.method_43471(p.nom()), cx + 5, cy + 7 + lift, BLANC);
				ctx.method_27535(field_22793, class_2561.method_43471(equipee
					? "blastpunk.pause.equipee" : "blastpunk.rarete." + p.rarete().id),
					cx + 5, cy + 17 + lift, equipee ? AMBRE : p.rarete().couleur | 0xFF000000);
				// Zone cliquée clippée à la fenêtre.
				final Peaux.Peau choix = p;
				// The click zone is cut to the visible band; a card starting 10 px above haut with
				// height 28 gets a 18 px zone.
				int zy = Math.max(cy, haut), zh = Math.min(cy + ch, bas) - zy;
				if (zh > 0) zones.add(new Zone(cx, zy, cl, zh,
					() -> Peaux.choisit(base, choix), true));
				k++;
			}
			// Moves past ceil(k / parLigne) rows of 32 px plus a 6 px gap before the next weapon.
			ly += ((k + parLigne - 1) / parLigne) * (ch + 4) + 6;
		}
		ctx.method_44380();
		// Amplitude utile en coordonnées contenu — bornée au défilement.
		casierHauteur = ly - debut - (bas - haut) + 4;
	}

	// === Bas : accroche / reprendre / quitter ===

	private void basDePage(class_332 ctx, int mx, int my, float dt, int marge, boolean etroit) {
		float e = douce(entree(0.14f));
		int dy = (int) ((1f - e) * 40f);
		int gh = etroit ? 26 : 34;
		// The resume plate is 26% of the screen width, kept between 180 and 340 px.
		int gl = Math.min(340, Math.max(180, (int) (field_22789 * 0.26f)));
		int gx = (field_22789 - gl) / 2, gy = field_22790 - marge - (etroit ? 42 : 62) + dy;
		plaque(ctx, mx, my, dt, "reprendre", gx, gy, gl, gh, ROUGE, ROUGE_SOMBRE,
			class_2561.method_43471("blastpunk.pause.reprendre"), 1.4f, 0f, true,
			() -> field_22787.method_1507(null));

		// Accroche en bas de page.
		int nh = etroit ? 14 : 18;
		int ny = field_22790 - marge - nh + dy;
		ctx.method_25294(0, ny - 3, field_22789, field_22790, 0x73060D1F);
		ctx.method_27535(field_22793, class_2561.method_43471("blastpunk.pause.accroche"),
			marge, ny + (nh - 8) / 2, 0x8CFFFFFF);

		// Quitter : petite plaque en bas à droite.
		int ql = 120, qh = etroit ? 16 : 20;
		// The quit plate is centred vertically in the footer strip.
		int qx = field_22789 - marge - ql, qy = ny + (nh - qh) / 2;
		plaque(ctx, mx, my, dt, "quitter", qx, qy, ql, qh, 0xFF2A3A5E, 0xFF16213B,
			class_2561.method_43471("blastpunk.pause.quitter"), 1.0f, 1.1f, false,
			this::quitte);
	}

	/** Déconnecte et revient à l'écran titre. */
	private void quitte() {
		if (field_22787 == null) return;
		// The world call comes first and only when a world exists, then the client call, then the
		// switch to the title screen.
		if (field_22787.field_1687 != null) field_22787.field_1687.method_8525();
		field_22787.method_18099();
		field_22787.method_1507(new EcranTitre());
	}

	// === Plaque : grille, hover animé, relief ===

	private void plaque(class_332 ctx, int mx, int my, float dt, String cle, int x, int y,
			int l, int h, int fond, int fondSombre, class_2561 label, float echelleTexte,
			float decalage, boolean contour, Runnable action) {
		boolean survol = BlastSobre.dedans(mx, my, x, y, l, h);
		// Pressed only when the stored press position and the current mouse are both inside the
		// plate.
		boolean presse = survol && presseX >= x && presseX < x + l && presseY >= y && presseY < y + h;
		Anim a = anim(cle);
		a.vers(survol ? 1f : 0f, dt, 15f);
		// A pressed plate sinks 1 px and its shadow shrinks to 2; hover lifts it up to 3 px and
		// lengthens the shadow.
		int lift = presse ? 1 : (int) (a.v * -3f);
		int ombre = presse ? 2 : 4 + (int) (a.v * 2f);
		ctx.method_25294(x + 3, y + ombre, x + l + 3, y + h + ombre, OMBRE);
		if (contour) ctx.method_25294(x - 2, y - 2 + lift, x + l + 2, y + h + 2 + lift, BLANC);
		Trame.debut(0.44f + a.v * 0.3f, decalage - a.v * 1.6f);
		try {
			ctx.method_25294(x, y + lift, x + l, y + h + lift, melange(fond, eclaircit(fond), a.v));
			ctx.method_25294(x, y + h - 4 + lift, x + l, y + h + lift, fondSombre);
			ctx.method_25294(x, y + lift, x + l, y + 2 + lift, eclaircit(eclaircit(fond)));
		} finally { Trame.fin(ctx); }
		if (a.v > 0.01f) { // fil ambre au survol
			// The amber strip grows from 2 to 4 px thick as hover increases.
			int t = (int) (2 + a.v * 2);
			ctx.method_25294(x - 2, y - 2 + lift, x + l + 2, y - 2 + t + lift,
				melange(0x00F0C048, AMBRE, a.v));
		}
		if (label != null) {
			// Centres the scaled 8 px text height; h = 34 at scale 1.4 gives (34 - 11) / 2 = 11.
			int tx = x + l / 2, ty = y + lift + (h - (int) (8 * echelleTexte)) / 2;
			// Scale 1 is drawn directly; any other scale goes through a pushed and scaled matrix.
			if (echelleTexte == 1f) {
				ctx.method_27534(field_22793, label, tx, ty, BLANC);
			} else {
				ctx.method_51448().method_22903();
				ctx.method_51448().method_46416(tx, ty, 0);
				ctx.method_51448().method_22905(echelleTexte, echelleTexte, 1f);
				ctx.method_27534(field_22793, label, 0, 0, BLANC);
				ctx.method_51448().method_22909();
			}
		}
		// The zone ignores lift and covers the plate's resting rectangle.
		zones.add(new Zone(x, y, l, h, action, true));
	}

	// === Fond : bandes inclinées qui défilent ===

	private void fondAnime(class_332 ctx, float e) {
		long t = (System.currentTimeMillis() - ouverture) % 30000L;
		float phase = t / 30000f;
		int alpha = (int) (34 * e) << 24;
		for (int i = 0; i < 7; i++) {
			float p = (phase + i / 7f) % 1f;
			int bx = (int) (-140 + p * (field_22789 + 280));
			int by = (int) (field_22790 * (0.12f + i * 0.11f)) - 40;
			int bl = 120 + (i % 3) * 60, bh = 12 + (i % 2) * 8;
			int couleur = switch (i % 3) {
				case 0 -> ROUGE;
				case 1 -> BLEU;
				default -> AMBRE;
			};
			ctx.method_51448().method_22903();
			ctx.method_51448().method_46416(bx + bl / 2.0f, by + bh / 2.0f, 0);
			ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(BlastPalette.penche("pause" + i)));
			ctx.method_25294(-bl / 2, -bh / 2, bl / 2, bh / 2, (couleur & 0xFFFFFF) | alpha);
			ctx.method_51448().method_22909();
		}
	}

	/** +26 sur chaque canal. */
	private static int eclaircit(int argb) {
		// Each colour channel gains 26, capped at 255, and alpha is kept; 0xFF1B2A4E becomes
		// 0xFF354468.
		int r = Math.min(255, ((argb >> 16) & 0xFF) + 26);
		int v = Math.min(255, ((argb >> 8) & 0xFF) + 26);
		int b = Math.min(255, (argb & 0xFF) + 26);
		return (argb & 0xFF000000) | (r << 16) | (v << 8) | b;
	}

	/** Mélange linéaire des canaux ARGB, f dans 0..1. */
	private static int melange(int a, int b, float f) {
		// f is clamped so colours outside the two inputs are never produced.
		f = class_3532.method_15363(f, 0f, 1f);
		int out = 0;
		// Interpolates each byte from alpha down to blue, truncating; blending 0x00060D1F toward
		// 0xBE060D1F at 0.5 gives alpha 0x5F with unchanged colour.
		for (int d = 24; d >= 0; d -= 8) {
			int ca = (a >>> d) & 0xFF, cb = (b >>> d) & 0xFF;
			out |= (int) (ca + (cb - ca) * f) << d;
		}
		return out;
	}
}
