package gg.solvenor.blastpunk.client.ui;

import gg.solvenor.blastpunk.client.BlastPalette;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_7833;

/**
 * Base des écrans BlastPunk. Les vues héritent des helpers ici (page, carte, zone, bouton…)
 * au lieu de redessiner leur chrome à chaque fois, et déclarent leurs zones cliquables
 * pendant le dessin.
 */
@Environment(EnvType.CLIENT)
public abstract class BlastScreen extends class_437 {

    /** Une zone sensible déclarée pendant le dessin, pour résoudre les clics (dernière posée = au-dessus). */
    @Environment(EnvType.CLIENT)
    public record Zone(int x, int y, int l, int h, Runnable action, boolean actif) {
    }

    /**
     * Cleared by nouvelleImage and refilled while drawing. Clicks are resolved against the last
     * frame's list, searched from the end, so where zones overlap the one declared last wins.
     */
    protected final List<Zone> zones = new ArrayList<>();

    /** Position du dernier appui gauche — pilote l'état « enfoncé » du bouton. */
    protected int presseX = -1;
    /**
     * -1 in both means no left press is in progress. A button shows as pressed only while both the
     * cursor and this point lie inside it.
     */
    protected int presseY = -1;

    protected BlastScreen(class_2561 titre) {
        super(titre);
    }

    /** Les écrans ne mettent pas le jeu en pause. */
    @Override
    public boolean method_25421() {
        return false;
    }

    /** Pas de fond par défaut : chaque écran dessine le sien (voile ou fond). */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float deltaTicks) {
    }

    /** Voile translucide : laisse deviner le monde derrière. */
    protected void voile(class_332 ctx) {
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, BlastSobre.VOILE);
    }

    /** Aplat opaque du fond BlastPunk. */
    protected void fond(class_332 ctx) {
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, BlastSobre.FOND);
    }

    // ---- chrome : page, carte, zones, boutons ----------------------------------------------

    /**
     * Bandeau d'en-tête : plaque penchée portant le titre, sous-titre facultatif, croix de
     * fermeture à droite, règle, puis pied (aide à gauche, rappel de fermeture à droite).
     * Retourne l'y où commence le contenu.
     */
    protected int page(class_332 ctx, int mx, int my, class_2561 titre, class_2561 sous, class_2561 aide) {
        // The plate is the title width at scale 2 plus 40, capped at screen width minus 60. A
        // 100-px title gives 240, which is cut to 140 on a 200-px screen.
        int plaqueL = Math.min(this.field_22789 - 60, BlastSobre.largeurTitre(this.field_22793, titre, 2) + 40);
        BlastKit.penchee(ctx, "carte", BlastSobre.MARGE / 2, BlastSobre.MARGE / 2, plaqueL, 34,
                BlastPalette.penche("entete"));
        // Titre penché du même angle que la plaque.
        ctx.method_51448().method_22903();
        // Pushed and popped around the title so the rotation does not carry over to the close
        // button and rule drawn after it.
        ctx.method_51448().method_46416(BlastSobre.MARGE + 6, 10, 0);
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(BlastPalette.penche("entete")));
        BlastSobre.titre(ctx, this.field_22793, titre, 0, 0, 2, BlastSobre.TEXTE);
        ctx.method_51448().method_22909();
        if (sous != null) {
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(BlastSobre.MARGE + 7, 28, 0);
            ctx.method_51448().method_22905(0.8F, 0.8F, 1);
            ctx.method_51439(this.field_22793, sous, 0, 0, BlastSobre.TEXTE_TERNE, false);
            ctx.method_51448().method_22909();
        }
        int cx = this.field_22789 - BlastSobre.MARGE - BlastSobre.H_PETIT;
        // The close button registers its zone before the caller's content, so anything the caller
        // declares later over the same spot takes the click.
        bouton(ctx, mx, my, cx, BlastSobre.MARGE, BlastSobre.H_PETIT, BlastSobre.H_PETIT, null,
                BlastSobre.Genre.NEUTRE, true, this::method_25419);
        // The 10-px cross is centred in the 18-px button: (18 - 10) / 2 = 4 px inset.
        BlastKit.symbole(ctx, "croix", cx + (BlastSobre.H_PETIT - 10) / 2,
                BlastSobre.MARGE + (BlastSobre.H_PETIT - 10) / 2, 10);
        // Règle sous la plaque d'en-tête.
        regle(ctx, BlastSobre.MARGE, 40, this.field_22789 - BlastSobre.MARGE * 2);
        // Pied : l'aide à gauche, le rappel de fermeture collé à droite.
        int py = this.field_22790 - 12;
        if (aide != null) {
            ctx.method_51439(this.field_22793, aide, BlastSobre.MARGE, py, BlastSobre.TEXTE_TERNE, false);
        }
        class_2561 esc = class_2561.method_43471("blastpunk.ui.fermer");
        ctx.method_51439(this.field_22793, esc, this.field_22789 - BlastSobre.MARGE - this.field_22793.method_27525(esc),
                py, BlastSobre.TEXTE_TERNE, false);
        // This is a fixed value. The rule spans y 40 to 43 and its diamond reaches 44, so content
        // starts just below both, whatever the title or subtitle.
        return 44;
    }

    /** Règle : séparateur + losange accent au milieu. */
    protected void regle(class_332 ctx, int x, int y, int w) {
        BlastSobre.separateur(ctx, x, y, w);
        // The 5-px diamond is shifted 2 left to centre it on w / 2, and 1 up so its middle row
        // sits on the 3-px separator.
        BlastSobre.losange(ctx, x + w / 2 - 2, y - 1, BlastSobre.ACCENT);
    }

    /**
     * Panneau cadré + titre d'encart facultatif. Le contenu commence à l'y retourné.
     */
    protected int carte(class_332 ctx, int x, int y, int w, int h, class_2561 section) {
        BlastSobre.panneau(ctx, x, y, w, h);
        if (section == null) {
            // Content starts 14 px down without a section title and 26 px down with one.
            return y + 14;
        }
        BlastSobre.losange(ctx, x + BlastSobre.MARGE + 2, y + 13, BlastSobre.ACCENT);
        ctx.method_51439(this.field_22793, section, x + 20, y + 12, BlastSobre.TEXTE, false);
        return y + 26;
    }

    /**
     * Un bouton du chrome, enregistré comme zone : enfoncé quand l'appui a commencé dessus,
     * survolé sous le curseur, terni si inactif.
     */
    protected void bouton(class_332 ctx, int mx, int my, int x, int y, int l, int h, class_2561 label,
            BlastSobre.Genre genre, boolean actif, Runnable action) {
        boolean survol = BlastSobre.dedans(mx, my, x, y, l, h);
        // Both tests are needed. A press that began elsewhere, or a cursor dragged off after
        // pressing, shows hover or rest rather than pressed.
        boolean presse = survol && presseX >= x && presseX < x + l && presseY >= y && presseY < y + h;
        BlastSobre.Etat etat = !actif ? BlastSobre.Etat.REPOS
                : presse ? BlastSobre.Etat.ENFONCE : survol ? BlastSobre.Etat.SURVOL : BlastSobre.Etat.REPOS;
        BlastSobre.bouton(ctx, this.field_22793, x, y, l, h, label == null ? class_2561.method_43473() : label,
                actif ? genre : BlastSobre.Genre.INACTIF, etat);
        // Inactive buttons still register a zone, so clicks on them are absorbed with the low
        // sound instead of reaching whatever lies beneath.
        zones.add(new Zone(x, y, l, h, action, actif));
    }

    /** Une zone cliquable sans chrome attaché (l'appelant a dessiné ce qu'il voulait). */
    protected void zone(int x, int y, int l, int h, Runnable action) {
        zones.add(new Zone(x, y, l, h, action, true));
    }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        // Only the left button records a press. The event still reaches the superclass.
        if (bouton == 0) {
            this.presseX = (int) mx;
            this.presseY = (int) my;
        }
        return super.method_25402(mx, my, bouton);
    }

    @Override
    public boolean method_25406(double mx, double my, int bouton) {
        // Cleared on every release, of any button, before hit testing, so the pressed look never
        // outlives the press.
        this.presseY = -1;
        this.presseX = -1;
        if (bouton == 0) {
            // The first hit consumes the release, even for an inactive zone or a null action.
            for (int i = this.zones.size() - 1; i >= 0; i--) {
                Zone z = this.zones.get(i);
                if (BlastSobre.dedans(mx, my, z.x(), z.y(), z.l(), z.h())) {
                    clic(z.actif());
                    if (z.actif() && z.action() != null) {
                        z.action().run();
                    }
                    return true;
                }
            }
        }
        // Releases outside every zone, or from other buttons, fall through to the superclass.
        return super.method_25406(mx, my, bouton);
    }

    /** Son de clic : deux tons selon que l'action répond. */
    protected void clic(boolean possible) {
        // No sound plays without a client and a player.
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            // Played at half volume, with pitch 1.4 when the action runs and 0.8 when the zone is
            // inactive.
            this.field_22787.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.5F, possible ? 1.4F : 0.8F);
        }
    }

    /** À appeler en tête de chaque image, avant de déclarer les zones. */
    protected void nouvelleImage() {
        // Without this call, zones would pile up across frames and clicks would hit positions from
        // earlier frames.
        this.zones.clear();
    }

    // ---- tampons ----------------------------------------------------------------------------

    /**
     * Flèche de pixels centrée sur (x, y), orientée selon un lacet en degrés, avec contour d'encre.
     */
    public static void fleche(class_332 ctx, float x, float y, float lacetDegres, int couleur) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        // The unrotated tip points toward negative y, so a yaw of 0 gives a 180° turn and the tip
        // points down.
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-lacetDegres + 180));
        int o = BlastSobre.ENCRE;
        // Outline rows are 2i + 3 wide (3 to 11 px) from y = -4 to 0. The fill rows below, 2i + 1
        // wide, sit one pixel inside, leaving ink at the sides and the base.
        for (int i = 0; i < 5; i++) {
            ctx.method_25294(-i - 1, i - 4, i + 2, i - 3, o);
        }
        for (int i = 0; i < 4; i++) {
            ctx.method_25294(-i, i - 4, i + 1, i - 3, couleur);
        }
        ctx.method_51448().method_22909();
    }

    /** Une pastille pleine centrée sur (x, y). */
    public static void pastille(class_332 ctx, int x, int y, int taille, int couleur) {
        // The top-left corner is the centre minus half the size, rounded down. An odd size such as
        // 5 spans x - 2 to x + 3.
        BlastKit.plaqueTeintee(ctx, x - taille / 2, y - taille / 2, taille, taille, couleur, 1f);
    }
}
