package gg.solvenor.blastpunk.client.hud;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastPalette;
import gg.solvenor.blastpunk.client.ui.BlastKit;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.item.BlastItems;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7923;

/**
 * Les toasts Blastpunk.
 *
 * <ul>
 *   <li>{@link #BANNIERE} : grand bandeau en haut, une seule à la fois, se fane seul.</li>
 *   <li>{@link #ANNONCE} : accroche centrale d'une ligne, une seule à la fois.</li>
 *   <li>{@link #FANFARE}, {@link #ALERTE}, {@link #INFO}, {@link #RAMASSAGE} :
 *       barres empilées sous le réticule ; l'alerte et la fanfare ont leur
 *       propre accent, les autres prennent la couleur donnée.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class Toasts {
    private Toasts() {}

    // --- Cycles de vie ---

    /** Durée de vie d'une barre sous le réticule. */
    private static final long VIE = 2500L;
    /** Nombre de barres gardées : les plus anciennes s'effacent tout de suite. */
    private static final int MAX = 5;
    /** Hauteur d'une barre sous le réticule. */
    private static final int HAUTEUR = 17;
    /** Durée de vie de l'annonce. */
    private static final long VIE_ANNONCE = 2600L;
    /** Durée de vie de la bannière. */
    private static final long VIE_BANNIERE = 9000L;

    // --- Les genres ---

    /** Barre sous le réticule, avec suffixe de rareté déduit de la couleur. */
    public static final byte RAMASSAGE = 0;
    /** Confirmation silencieuse. */
    public static final byte INFO = 1;
    /** L'accent d'avertissement l'emporte sur la couleur donnée. */
    public static final byte ALERTE = 2;
    /** Récompense : accent propre, quelle que soit la couleur donnée. */
    public static final byte FANFARE = 3;
    /** L'événement majeur : bandeau en haut, grand, qui se fane seul. */
    public static final byte BANNIERE = 4;
    /** Accroche centrale : une ligne lue du premier coup d'œil. */
    public static final byte ANNONCE = 5;

    /** Une entrée. {@code ne} borne la vie et rythme l'animation. */
    @Environment(EnvType.CLIENT)
    private record Bulle(String texte, byte genre, int couleur, String icone, long ne) {}

    /** Barres sous le réticule. */
    private static final List<Bulle> BULLES = new ArrayList<>();
    /** Bandeau en haut : une seule à la fois, la précédente cède la place. */
    private static volatile Bulle banniere;
    /** Accroche centrale : une seule à la fois, la précédente cède la place. */
    private static volatile Bulle bandeau;

    /**
     * Empile un toast.
     *
     * @param texte clé de traduction ou texte brut
     * @param couleur RRGGBB ; seul le bas sert
     */
    public static void ajoute(String texte, byte genre, int couleur, String icone) {
        // Null or empty text is dropped, so an empty entry can never replace a live banner or
        // announcement.
        if (texte == null || texte.isEmpty()) return;
        Bulle b = new Bulle(texte, genre, couleur, icone, System.currentTimeMillis());
        // Banner and announcement each hold a single slot. A new one replaces the current one at
        // once and restarts the clock; nothing is queued.
        if (genre == BANNIERE) {
            banniere = b; // une cérémonie à la fois : la précédente cède la place
            return;
        }
        if (genre == ANNONCE) {
            bandeau = b; // une accroche à la fois : la précédente cède la place
            return;
        }
        // Bars evict from the front once past MAX (5), so the sixth add drops the oldest.
        BULLES.add(b);
        while (BULLES.size() > MAX) BULLES.remove(0);
    }

    /**
     * Annonce centrale : une ligne.
     *
     * @param couleur RRGGBB du filet d'accent
     */
    static public void annonce(String texte, int couleur) {
        ajoute(texte, ANNONCE, couleur, "");
    }

    // --- Le rendu ---

    /**
     * Peint l'annonce, la bannière, puis les barres sous le réticule ; la plus
     * récente au plus bas.
     */
    static public void dessine(class_332 ctx, int largeur, int hauteur, float delta) {
        // One timestamp serves the whole frame, so expiry and every animation agree.
        long now = System.currentTimeMillis();
        // Runs before drawing, so an announcement it queues shows in this same frame.
        regardeLaPremiereArme();
        dessineAnnonce(ctx, largeur, hauteur, now);
        dessineBanniere(ctx, largeur, hauteur, now);
        if (BULLES.isEmpty()) return;
        // Expired bars (older than 2500 ms) are removed before layout, so the stack closes up at
        // once.
        BULLES.removeIf(b -> now - b.ne() > VIE);

        // The stack grows upward from 32 px above the bottom, 20 px per bar (HAUTEUR + 3). The
        // last bar in the list, the newest, sits lowest: with height 240 it lands at y = 188.
        int y = hauteur - 8 - 24;
        for (int i = BULLES.size() - 1; i >= 0; i--) {
            y -= HAUTEUR + 3;
            dessineBulle(ctx, largeur, y, BULLES.get(i), now);
        }
    }

    /** Une barre : accent, icône, texte, suffixe de rareté. */
    private static void dessineBulle(class_332 ctx, int largeur, int y, Bulle b, long now) {
        long age = now - b.ne();
        // Fades over the last 400 ms: at age 2300, opacity is (2500 - 2300) / 400 = 0.5.
        float opacite = age > VIE - 400 ? Math.max(0f, (VIE - age) / 400f) : 1f;
        // Glissement à l'apparition : dix pixels, en cent quatre-vingts millisecondes.
        int glisse = age < 180 ? Math.round((1f - age / 180f) * 10f) : 0;
        // At age 90 ms the bar sits round(0.5 * 10) = 5 px low and rises to its place by 180 ms.
        y += glisse;

        String texte = BlastHud.coupe(mot(b.texte()), 26);
        // Only pickup bars look up a rarity, and only by exact colour match. Other kinds never get
        // a suffix.
        BlastRarity rarete = b.genre() == RAMASSAGE ? rareteDe(b.couleur()) : null;
        // Suffixe de rareté, à partir de Rare seulement.
        String suffixe = rarete != null && rarete.ordinal() >= BlastRarity.RARE.ordinal()
                ? " \u00B7 " + mot(rarete.cle()) : "";
        int wt = BlastHud.largeur(texte, 0.9f) + BlastHud.largeur(suffixe, 0.9f);
        class_1799 icone = pile(b.icone());
        int wi = icone.method_7960() ? 0 : 20;
        // Padding 12 + 10, plus a 20 px icon slot only when the icon exists. Text 80 and suffix 30
        // with an icon give w = 152.
        int w = 12 + wi + wt + 10;
        int x = (largeur - w) / 2;
        // Alert and fanfare keep fixed accents. Other kinds drop the given alpha, so opacity alone
        // drives the fade.
        int accent = BlastPalette.alpha(
                b.genre() == ALERTE ? 0xFFFF4D4D : b.genre() == FANFARE ? 0xFFFF5AC8
                        : 0xFF000000 | (b.couleur() & 0xFFFFFF), opacite);

        BlastHud.penche(ctx, BlastPalette.penche("toast" + b.ne()), x + w / 2, y + HAUTEUR / 2);
        BlastKit.etiquette(ctx, x, y, w, HAUTEUR);
        ctx.method_25294(x + 2, y + 2, x + 5, y + HAUTEUR - 2, accent);
        BlastHud.droit(ctx);
        if (!icone.method_7960()) ctx.method_51427(icone, x + 9, y + 1);
        int tx = x + 10 + wi;
        BlastHud.texte(ctx, texte, tx, y + 5,
                BlastPalette.alpha(0xFFFFF2D8, opacite), 0.9f);
        if (!suffixe.isEmpty()) {
            // The suffix starts right after the measured text and takes the pickup colour, the
            // colour its rarity was matched from.
            BlastHud.texte(ctx, suffixe, tx + BlastHud.largeur(texte, 0.9f), y + 5,
                    BlastPalette.alpha(0xFF000000 | (b.couleur() & 0xFFFFFF), opacite), 0.9f);
        }
    }

    /**
     * Accroche centrale. Non cumulative : une seule à la fois, la nouvelle
     * remplace l'ancienne.
     */
    private static void dessineAnnonce(class_332 ctx, int largeur, int hauteur, long now) {
        // The field is read once into a local, so a replacement arriving mid-draw cannot mix two
        // entries.
        Bulle b = bandeau;
        if (b == null) return;
        long age = now - b.ne();
        if (age > VIE_ANNONCE) {
            // Only this draw or a newer announcement ever clears the slot.
            bandeau = null; // expirée
            return;
        }
        float opacite = age > VIE_ANNONCE - 500 ? Math.max(0f, (VIE_ANNONCE - age) / 500f) : 1f;
        // Drops 8 px into place over the first 140 ms: at age 70 the offset is -4.
        float pousse = age < 140 ? 1f - (age / 140f) : 0f;

        String texte = mot(b.texte());
        // The room for the text is the width minus a 16 px margin and the same 26 px padding added
        // to w. The scale never exceeds 1.35 and never falls below 0.675.
        float ech = tient(texte, 1.35f, largeur - 16 - 26);
        int wt = BlastHud.largeur(texte, ech);
        int w = wt + 26;
        int ht = 20;
        int x = (largeur - w) / 2;
        int y = Math.round(hauteur * 0.11f) + Math.round(pousse * -8f);
        int couleur = 0xFF000000 | (b.couleur() & 0xFFFFFF);

        BlastHud.penche(ctx, BlastPalette.penche("annonce" + b.ne()), x + w / 2, y + ht / 2);
        // Étiquette, avec un filet d'accent en bas.
        BlastKit.etiquette(ctx, x, y, w, ht);
        ctx.method_25294(x + 3, y + ht - 4, x + w - 3, y + ht - 2,
                BlastPalette.alpha(couleur, opacite));
        BlastHud.droit(ctx);

        BlastHud.texte(ctx, texte, x + 13, y + 5,
                BlastPalette.alpha(0xFFFFF2D8, opacite), ech);
    }

    /**
     * Le bandeau : grand, sur une ou deux lignes (le titre, puis des chiffres
     * après un saut de ligne), il entre par le haut et se retire seul.
     */
    private static void dessineBanniere(class_332 ctx, int largeur, int hauteur, long now) {
        Bulle b = banniere;
        if (b == null) return;
        long age = now - b.ne();
        if (age > VIE_BANNIERE) {
            banniere = null; // expirée
            return;
        }
        // Fades over the last 900 ms.
        float opacite = age > VIE_BANNIERE - 900 ? Math.max(0f, (VIE_BANNIERE - age) / 900f) : 1f;

        String brut = mot(b.texte());
        // Only the first newline splits. Any later newline stays inside the figures.
        int saut = brut.indexOf('\n');
        String titre = saut < 0 ? brut : brut.substring(0, saut);
        String chiffres = saut < 0 ? "" : brut.substring(saut + 1);
        class_1799 icone = pile(b.icone());
        int wi = icone.method_7960() ? 0 : 28;
        // The 44 here matches the padding added to w. The title shares its row with the icon, so
        // its room loses wi.
        int dispo = largeur - 16 - 44;
        float echTitre = tient(titre, 2.1f, dispo - wi);
        float echChiffres = tient(chiffres, 1.0f, dispo);
        int wTitre = BlastHud.largeur(titre, echTitre);
        int wChiffres = BlastHud.largeur(chiffres, echChiffres);
        // Title 150, icon 28 and figures 120 give w = max(178, 120) + 44 = 222.
        int w = Math.max(wTitre + wi, wChiffres) + 44;

        int ht = chiffres.isEmpty() ? 46 : 62;
        int x = (largeur - w) / 2;
        int y = Math.round(hauteur * 0.2f);
        float entree = age < 420 ? 1f - (age / 420f) : 0f;
        // Squared ease from 18 px above: at age 210, entree = 0.5 and dy = round(-4.5) = -4.
        int dy = Math.round(entree * entree * -18f); // entre par le haut
        y += dy;
        int couleur = 0xFF000000 | (b.couleur() & 0xFFFFFF);

        // A fixed key, whereas toasts and announcements use keys that include their birth time.
        BlastHud.penche(ctx, BlastPalette.penche("banniere"), x + w / 2, y + ht / 2);
        // Modale encadrée de deux filets d'accent.
        BlastKit.modale(ctx, x, y, w, ht);
        ctx.method_25294(x + 6, y + 4, x + w - 6, y + 7, BlastPalette.alpha(couleur, opacite));
        ctx.method_25294(x + 6, y + ht - 7, x + w - 6, y + ht - 4, BlastPalette.alpha(couleur, opacite));
        BlastHud.droit(ctx);

        int tx = x + (w - wTitre - wi) / 2;
        if (!icone.method_7960()) {
            // Push and pop confine the 1.6 scale to the icon, which is drawn at the translated
            // origin.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(tx, y + 13, 0f);
            ctx.method_51448().method_22905(1.6f, 1.6f, 1f);
            ctx.method_51427(icone, 0, 0);
            ctx.method_51448().method_22909();
            tx += wi;
        }
        BlastHud.texte(ctx, titre, tx, y + 14, BlastPalette.alpha(couleur, opacite), echTitre);
        if (!chiffres.isEmpty()) {
            BlastHud.texte(ctx, chiffres, x + (w - wChiffres) / 2, y + ht - 20,
                    BlastPalette.alpha(0xFFFFF2D8, opacite), echChiffres);
        }
    }

    /**
     * Échelle qui fait tenir {@code texte} dans {@code largeurDispo} pixels
     * GUI, plancher à la moitié de l'échelle voulue. Plafond à l'échelle
     * voulue : on ne grossit jamais un texte court. Une largeur nulle rend
     * l'échelle voulue, pas une division par zéro.
     */
    private static float tient(String texte, float voulue, int largeurDispo) {
        int w = BlastHud.largeur(texte, voulue);
        // Both checks keep the division safe. Example: 2.1 at w 300 in 200 px gives 1.4; at w 600
        // the floor of 1.05 applies.
        if (w > largeurDispo && largeurDispo > 0 && w > 0) {
            return Math.max(voulue * 0.5f, voulue * largeurDispo / w);
        }
        return voulue;
    }

// --- La première arme du match ---

    /** La dernière phase vue : l'état se remet à zéro à ses transitions. */
    private static byte phaseVue = -1;

    /** Vrai une fois annoncée la première arme de la partie. */
    private static boolean premiereArmeDite;

    /** La dernière arme repérée : son changement dit que la prise est neuve. */
    private static String armeVue = "";

    /**
     * Annonce la première arme (hors corps à corps) tenue dans la partie.
     * Remis à zéro quand la phase retombe à 1 ou moins.
     */
    private static void regardeLaPremiereArme() {
        byte phase = BlastClientState.phase;
        // phaseVue starts at -1, so the first call always counts as a change. Staying in a phase
        // never resets again.
        if (phase != phaseVue) {
            phaseVue = phase;
            if (phase <= 1) { premiereArmeDite = false; armeVue = ""; }
        }
        // Once announced, nothing more is checked until the next reset.
        if (premiereArmeDite || !BlastClientState.enPartie()) return;

        String id = BlastClientState.arme;
        if (id == null || id.isEmpty() || id.equals(armeVue)) return;
        // Melee and unknown weapons are remembered too, so the same id is not looked up again
        // every frame.
        armeVue = id; // notée dès qu'elle change, retenue ou non
        GunDef d = Guns.get(Guns.base(id));
        if (d == null || "melee".equals(d.famille())) return; // le corps à corps ne compte pas

        premiereArmeDite = true;
        BlastRarity rarete = BlastRarity.parIndice(BlastClientState.armeRarete);
        // The rarity colour is forced opaque for the accent line.
        annonce(class_1074.method_4662("blastpunk.plaisir.premiere_arme") + " \u00B7 " + nomDe(id, d),
                0xFF000000 | rarete.couleur);
    }

    /** Le nom d'affichage de l'arme. */
    private static String nomDe(String id, GunDef d) {
        // The item's display name is preferred. A RuntimeException falls back to the definition's
        // name, then to the flattened id.
        try {
            class_1792 item = BlastItems.arme(id);
            if (item != null) return item.method_7848().getString();
        } catch (RuntimeException ignore) { } // on retombe sur le nom de la définition
        return d.nom() != null && !d.nom().isEmpty() ? d.nom() : mot(id);
    }

    // --- Divers ---

    /** Traduit une clé connue, sinon aplatit {@code "blastpunk.booster.gun.unique"} en « Unique ». */
    private static String mot(String s) {
        if (s == null || s.isEmpty()) return "";
        // Une clé de traduction passe par la table du client.
        if (class_1074.method_4663(s)) {
            return class_1074.method_4662(s);
        }
        // Text containing a space, or with no dot, is returned untouched. "a.b.fire_rate" becomes
        // "Fire rate". A trailing dot leaves fin empty, so the input comes back as is.
        if (s.indexOf(' ') >= 0 || s.indexOf('.') < 0) return s;
        String fin = s.substring(s.lastIndexOf('.') + 1).replace('_', ' ');
        return fin.isEmpty() ? s : Character.toUpperCase(fin.charAt(0)) + fin.substring(1);
    }

    /** Retrouve une rareté par sa couleur, ou {@code null}. */
    private static BlastRarity rareteDe(int couleur) {
        // Alpha is ignored. If two rarities share a colour, the first in TOUTES wins.
        int rgb = couleur & 0xFFFFFF;
        for (BlastRarity r : BlastRarity.TOUTES) {
            if ((r.couleur & 0xFFFFFF) == rgb) return r;
        }
        return null;
    }

    /** L'item d'une icône : {@code espace:xxx}, ou nu (espace blastpunk), ou vide. */
    private static class_1799 pile(String icone) {
        if (icone == null || icone.isEmpty()) return class_1799.field_8037;
        // A bare name gets the blastpunk namespace: "stone" becomes "blastpunk:stone". An
        // unparsable id gives the empty stack.
        class_2960 id = class_2960.method_12829(icone.indexOf(':') >= 0 ? icone : "blastpunk:" + icone);
        if (id == null) return class_1799.field_8037;
        class_1792 item = class_7923.field_41178.method_10223(id);
        // field_8162 counts as no icon, so callers only need the emptiness test.
        return item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
    }
}
