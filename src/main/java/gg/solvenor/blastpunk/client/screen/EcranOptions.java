/*
 * Edits the client preferences in BlastPrefs: three mouse-driven sliders, a microphone picker, a
 * live mic level bar and two toggles. Each render pass redraws the controls and records each
 * slider's position in reglettes; the mouse handlers read those positions back to map a click or
 * drag to a value. Slider drags save only when the button is released, while the picker and
 * toggles save on each change. Opening reloads the preferences and the microphone list; closing
 * saves and returns to the parent screen.
 */
package gg.solvenor.blastpunk.client.screen;

import gg.solvenor.blastpunk.client.BlastPrefs;
import gg.solvenor.blastpunk.client.BlastVoiceClient;
import gg.solvenor.blastpunk.client.ui.BlastLayout;
import gg.solvenor.blastpunk.client.ui.BlastScreen;
import gg.solvenor.blastpunk.client.ui.BlastSobre;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Les options Blast : sensibilité de visée, volume vocal, seuil et choix du
 * micro, affichage du HUD et titre maison.
 */
@Environment(EnvType.CLIENT)
public final class EcranOptions extends BlastScreen {

    private final class_437 parent;

    /** Les reglettes, pour l'interaction à la souris : x, y, largeur. */
    private final int[][] reglettes = new int[3][3];
    /**
     * Index of the slider being dragged, or -1 when no drag is in progress.
     */
    private int glisse = -1;

    /** Les micros branchés, lus à l'ouverture. */
    private List<String> micros = new ArrayList<>();

    public EcranOptions(class_437 parent) {
        super(class_2561.method_43471("blastpunk.options.titre"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Reloads preferences on every open, and captures the microphone list once, so devices
        // plugged in later appear only after reopening.
        BlastPrefs.charge();
        this.micros = BlastPrefs.micros();
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        nouvelleImage();
        voile(ctx);

        int corps = page(ctx, mx, my,
                class_2561.method_43471("blastpunk.options.titre"),
                class_2561.method_43471("blastpunk.options.sous"),
                class_2561.method_43471("blastpunk.options.aide"));

        int l = BlastLayout.largeur(this.field_22789, 300, 480);
        int x = (this.field_22789 - l) / 2;
        int y = corps + 4;
        int bas = this.field_22790 - 36;
        // The card reaches down to 8 pixels above the close button but is never shorter than 120.
        int h = Math.max(120, bas - 8 - y);
        int dedans = carte(ctx, x, y, l, h, class_2561.method_43471("blastpunk.options.section"));

        // Les réglages, de haut en bas dans la carte ; le bouton de fermeture en bas de l'écran.
        int ry = dedans + 4;
        // The controls start 130 pixels into the card, leaving a label column on the left, and end
        // 20 pixels before the right edge, leaving room for the right-aligned value.
        int rl = l - 150;
        int rx = x + 130;

        // Les trois réglettes.
        reglette(ctx, mx, my, x, rx, ry, rl, 0,
                class_2561.method_43471("blastpunk.options.visee"),
                BlastPrefs.sensibiliteVisee,
                "%.2f\u00d7".formatted(BlastPrefs.facteurVisee()), l);
        ry += 22;
        reglette(ctx, mx, my, x, rx, ry, rl, 1,
                class_2561.method_43471("blastpunk.options.volume"),
                BlastPrefs.volumeVocal,
                "%d %%".formatted(Math.round(BlastPrefs.volumeVocal * 100.0f)), l);
        ry += 22;
        reglette(ctx, mx, my, x, rx, ry, rl, 2,
                class_2561.method_43471("blastpunk.options.seuil"),
                BlastPrefs.seuilMicro,
                "%d %%".formatted(Math.round(BlastPrefs.seuilMicro * 100.0f)), l);

        // Le niveau du micro en direct, coloré selon qu'il passe le seuil ou non.
        ry += 17;
        float niveau = BlastVoiceClient.niveau();
        BlastSobre.jauge(ctx, rx, ry, rl, 6, niveau,
                niveau >= BlastPrefs.seuilMicro ? 0xFF5CE06B : 0xFFBDB29C);
        ry += 17;

        // Le micro : son nom, qu'on fait tourner avec les flèches ; vide, c'est le micro par défaut.
        ligne(ctx, x, ry, class_2561.method_43471("blastpunk.options.micro"));
        bouton(ctx, mx, my, rx, ry, 18, 18, class_2561.method_43470("<"), BlastSobre.Genre.NEUTRE,
                !micros.isEmpty(), () -> tourneMicro(-1));
        bouton(ctx, mx, my, x + l - 32, ry, 18, 18, class_2561.method_43470(">"), BlastSobre.Genre.NEUTRE,
                !micros.isEmpty(), () -> tourneMicro(1));
        int champL = (x + l - 32) - (rx + 22);
        BlastSobre.champ(ctx, rx + 22, ry, champL, 18, false);
        class_2561 nomMicro = BlastPrefs.micro.isEmpty()
                ? class_2561.method_43471("blastpunk.options.micro_defaut")
                : class_2561.method_43470(this.field_22793.method_27523(BlastPrefs.micro, champL - 10));
        BlastSobre.label(ctx, this.field_22793, nomMicro, rx + 22, ry, champL, 18, 0xFFFFF2D8);
        ry += 22;

        // Le HUD : une bascule, avec son état écrit à côté.
        ligne(ctx, x, ry, class_2561.method_43471("blastpunk.options.hud"));
        BlastSobre.bascule(ctx, rx, ry + 2, BlastPrefs.hud);
        // The 24 by 18 area over the toggle flips the preference and saves at once.
        zone(rx, ry, 24, 18, () -> {
            BlastPrefs.hud = !BlastPrefs.hud;
            BlastPrefs.sauve();
        });
        BlastSobre.gauche(ctx, this.field_22793,
                class_2561.method_43471(BlastPrefs.hud ? "blastpunk.options.montre" : "blastpunk.options.cache"),
                rx + 32, ry, 18, 0xFFBDB29C);
        ry += 22;

        // Le titre maison : une bascule.
        ligne(ctx, x, ry, class_2561.method_43471("blastpunk.options.titre_maison"));
        BlastSobre.bascule(ctx, rx, ry + 2, BlastPrefs.titreMaison);
        zone(rx, ry, 24, 18, () -> {
            BlastPrefs.titreMaison = !BlastPrefs.titreMaison;
            BlastPrefs.sauve();
        });

        // Le bouton de fermeture, en bas de l'écran.
        int bl = 180;
        int bh = 26;
        bouton(ctx, mx, my, (this.field_22789 - bl) / 2, bas, bl, bh,
                class_2561.method_43471("blastpunk.options.termine"), BlastSobre.Genre.ROSE, true, this::method_25419);

        super.method_25394(ctx, mx, my, delta);
    }

    /** Une étiquette de ligne, à gauche de la carte. */
    private void ligne(class_332 ctx, int x, int y, class_2561 nom) {
        BlastSobre.gauche(ctx, this.field_22793, nom, x + 14, y, 18, 0xFFFFF2D8);
    }

    /** La valeur d'un réglage, alignée sur le bord droit. */
    private void valeur(class_332 ctx, int bordDroit, int y, class_2561 v) {
        BlastSobre.droite(ctx, this.field_22793, v, bordDroit, y, 18, 0xFF5CE06B);
    }

    private void reglette(class_332 ctx, int mx, int my, int x, int rx, int ry, int rl, int quel,
                          class_2561 nom, float valeur, String libelle, int largeur) {
        ligne(ctx, x, ry, nom);
        // Records this slider's left edge, top and width for the mouse handlers; before the first
        // render these stay zero.
        reglettes[quel] = new int[]{rx, ry, rl};
        BlastSobre.reglette(ctx, rx, ry, rl, valeur,
                glisse == quel || BlastSobre.dedans(mx, my, rx, ry, rl, 16));
        valeur(ctx, x + largeur - 14, ry, class_2561.method_43470(libelle));
    }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        if (bouton == 0) {
            for (int i = 0; i < reglettes.length; i++) {
                int[] r = reglettes[i];
                // A width of zero means the slider has not been drawn yet, so it cannot be hit; a
                // left click on a drawn one starts the drag and applies the value at once.
                if (r[2] > 0 && BlastSobre.dedans(mx, my, r[0], r[1], r[2], 16)) {
                    glisse = i;
                    applique(i, mx);
                    return true;
                }
            }
        }
        return super.method_25402(mx, my, bouton);
    }

    @Override
    public boolean method_25403(double mx, double my, int bouton, double dx, double dy) {
        // While a drag is in progress, every movement updates the same slider, even if the pointer
        // has left its row.
        if (glisse >= 0) {
            applique(glisse, mx);
            return true;
        }
        return super.method_25403(mx, my, bouton, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int bouton) {
        if (glisse >= 0) {
            glisse = -1;
            // Saving happens once here, on release, rather than on every drag step.
            BlastPrefs.sauve();
            return true;
        }
        return super.method_25406(mx, my, bouton);
    }

    private void applique(int quel, double mx) {
        int[] r = reglettes[quel];
        // The pointer's x is turned into a value using the position and width recorded at the last
        // render.
        float v = (float) BlastSobre.regletteValeur(mx, r[0], r[2]);
        switch (quel) {
            case 0 -> BlastPrefs.sensibiliteVisee = v;
            case 1 -> BlastPrefs.volumeVocal = v;
            // The default branch covers slider 2, the mic threshold.
            default -> BlastPrefs.seuilMicro = v;
        }
    }

    /** Tourne le sélecteur dans la liste des micros, le micro par défaut compris. */
    private void tourneMicro(int sens) {
        if (micros.isEmpty()) return;
        // Positions run 0 for the default device, then 1 to n for the listed devices; a stored
        // name missing from the list gives indexOf -1, so it is treated as the default.
        int i = BlastPrefs.micro.isEmpty() ? 0 : micros.indexOf(BlastPrefs.micro) + 1;
        if (i < 0) i = 0;
        // Wraps over n + 1 positions, and adding n + 1 keeps the sum non-negative when stepping
        // back; e.g. with two devices, stepping back from the default gives (0 - 1 + 3) % 3 = 2,
        // the last device, and stepping forward from it returns to 0.
        i = (i + sens + micros.size() + 1) % (micros.size() + 1);
        BlastPrefs.micro = (i == 0) ? "" : micros.get(i - 1);
        BlastPrefs.sauve();
    }

    @Override
    public void method_25419() {
        BlastPrefs.sauve();
        // Returns to the screen this one was opened from; the preferences are saved first whether
        // or not a client is present.
        if (field_22787 != null) field_22787.method_1507(parent);
    }
}
