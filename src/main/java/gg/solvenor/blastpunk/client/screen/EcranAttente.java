/*
 * Matchmaking screen where the player picks one of three modes and joins or leaves the queue,
 * while BlastClientState supplies the countdown, player and team counts, and squad badges. The
 * queue flag enFile is set true when a join is sent, false when a cancel is sent, and forced true
 * each frame once BlastClientState.phase reaches 1. Joining and cancelling each send a
 * BlastNet.Queue packet carrying the current mode and a boolean. They act only when connecte
 * confirms that a network handler exists and the server accepts that packet id. Tab click areas
 * are declared through zone, and the buttons through bouton, during each render pass.
 */
package gg.solvenor.blastpunk.client.screen;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.ui.BlastKit;
import gg.solvenor.blastpunk.client.ui.BlastLayout;
import gg.solvenor.blastpunk.client.ui.BlastScreen;
import gg.solvenor.blastpunk.client.ui.BlastSobre;
import gg.solvenor.blastpunk.net.BlastNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * File d'attente de partie : trois modes en onglets, un compte à rebours,
 * l'état de la file et l'escouade.
 */
@Environment(EnvType.CLIENT)
public final class EcranAttente extends BlastScreen {

    /**
     * Index of the selected tab, 0 to 2; the screen starts on the third mode.
     */
    private int mode = 2;
    private boolean enFile = false;

    public EcranAttente() {
        super(class_2561.method_43471("blastpunk.attente.titre"));
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        nouvelleImage();
        fond(ctx);

        // Server phase only pushes one way: phase 1 or higher sets enFile, but a lower phase never
        // clears it.
        if (BlastClientState.phase >= 1) enFile = true;

        int corps = page(ctx, mx, my, class_2561.method_43471("blastpunk.attente.titre"),
                class_2561.method_43471("blastpunk.attente.sous"),
                class_2561.method_43471("blastpunk.attente.aide"));

        int l = BlastLayout.largeur(field_22789, 300, 520);
        int x = (field_22789 - l) / 2, y = corps + 6;

        // Trois modes en onglets ; changer de mode en file quitte la file.
        int onglL = BlastLayout.colL(l, 4, 3);
        for (int i = 0; i < 3; i++) {
            int ox = BlastLayout.colX(x, l, 4, 3, i);
            boolean survol = BlastSobre.dedans(mx, my, ox, y, onglL, 22);
            BlastKit.onglet(ctx, ox, y, onglL, 22, i == mode, survol);
            BlastSobre.label(ctx, field_22793,
                    class_2561.method_43471("blastpunk.attente.mode" + i),
                    ox, y, onglL, 22, i == mode ? 0xFFFFF2D8 : 0xFFBDB29C);
            // Copy of i so the lambda captures a fixed value rather than the loop variable.
            int choisi = i;
            zone(ox, y, onglL, 22, () -> {
                // Switching to a different tab while queued first sends a leave for the old mode,
                // because annule reads mode before it is reassigned.
                if (mode != choisi && enFile) annule();
                mode = choisi;
            });
        }
        y += 30;

        // Corps : compte à rebours à gauche, escouade à droite.
        int bas = field_22790 - 46;
        // The card fills down to 12 px above the action button, with a floor of 110 px.
        int hCarte = Math.max(110, bas - 12 - y);
        int dedans = carte(ctx, x, y, l, hCarte, class_2561.method_43471("blastpunk.attente.section"));

        int compteL = 120, compteH = 42;
        int compteX = x + 16, compteY = dedans + 6;
        BlastSobre.plaquePenchee(ctx, "compte", compteX, compteY, compteL, compteH);
        class_2561 tps = class_2561.method_43470(chrono(BlastClientState.secondes));
        int tl = BlastSobre.largeurTitre(field_22793, tps, 2f);
        BlastSobre.titre(ctx, field_22793, tps, compteX + (compteL - tl) / 2f,
                compteY + 12, 2f, enFile ? 0xFFFF5AC8 : 0xFFBDB29C);
        BlastSobre.label(ctx, field_22793, class_2561.method_43471("blastpunk.attente.depart"),
                compteX, compteY + compteH - 2, compteL, 10, 0xFFBDB29C);

        // The stats column starts 20 px right of the countdown plate; with l of 400, its width sl
        // is 400 - 120 - 52 = 228.
        int sx = compteX + compteL + 20, sl = l - compteL - 52, sy = dedans + 8;
        BlastSobre.stat(ctx, field_22793, sx, sy, sl,
                class_2561.method_43471("blastpunk.attente.presents"),
                class_2561.method_43470(String.valueOf(Math.max(0, BlastClientState.total))), 0xFF5CE06B);
        BlastSobre.stat(ctx, field_22793, sx, sy + 14, sl,
                class_2561.method_43471("blastpunk.attente.equipes"),
                class_2561.method_43470(String.valueOf(Math.max(0, BlastClientState.equipes))), 0xFFFFF2D8);
        BlastSobre.stat(ctx, field_22793, sx, sy + 28, sl,
                class_2561.method_43471("blastpunk.attente.etat"),
                class_2561.method_43471(enFile ? "blastpunk.attente.dans_file" : "blastpunk.attente.hors_file"),
                enFile ? 0xFFFF5AC8 : 0xFFBDB29C);

        int ey = sy + 46;
        BlastSobre.gauche(ctx, field_22793, class_2561.method_43471("blastpunk.attente.escouade"),
                sx, ey, 10, 0xFFBDB29C);
        int px = sx;
        for (BlastNet.Mate m : BlastClientState.escouade) {
            // Badges stop once the next one would start within 40 px of the card's right edge, so
            // a long squad is cut short instead of overflowing.
            if (px > x + l - 40) break;
            // Pastille 16 px à la couleur du coéquipier, avec son numéro.
            BlastKit.plaqueTeintee(ctx, px, ey + 14, 16, 16, BlastLayout.opaque(m.couleur()), 1.0f);
            BlastSobre.label(ctx, field_22793, class_2561.method_43470(String.valueOf(m.numero())),
                    px, ey + 14, 16, 16, 0xFF17141F);
            px += 20;
        }
        // An empty squad shows the solo text in the badge row instead.
        if (BlastClientState.escouade.isEmpty()) {
            BlastSobre.gauche(ctx, field_22793, class_2561.method_43471("blastpunk.attente.seul"),
                    sx, ey + 14, 16, 0xFFBDB29C);
        }

        // Bouton d'action, en bas.
        int bl = 220, bh = 30, bx = (field_22789 - bl) / 2, by = bas;
        // While queued, the cancel button gets true for that argument; otherwise the join button
        // gets connecte(), so it depends on the connection.
        if (enFile) {
            bouton(ctx, mx, my, bx, by, bl, bh, class_2561.method_43471("blastpunk.attente.annuler"),
                    BlastSobre.Genre.NEUTRE, true, this::annule);
        } else {
            bouton(ctx, mx, my, bx, by, bl, bh, class_2561.method_43471("blastpunk.attente.jouer"),
                    BlastSobre.Genre.ROSE, connecte(), this::rejoint);
        }

        // A note appears just above the button whenever queue packets cannot be sent.
        if (!connecte()) {
            BlastSobre.label(ctx, field_22793, class_2561.method_43471("blastpunk.attente.hors_serveur"),
                    0, by - 12, field_22789, 10, 0xFFBDB29C);
        }

        super.method_25394(ctx, mx, my, delta);
    }

    private void rejoint() {
        if (!connecte()) return;
        // The mode is cast to a byte for the packet; values 0 to 2 fit.
        ClientPlayNetworking.send(new BlastNet.Queue((byte) mode, true));
        // The flag changes locally right after sending, without waiting for a server reply.
        enFile = true;
    }

    private void annule() {
        if (!connecte()) return;
        ClientPlayNetworking.send(new BlastNet.Queue((byte) mode, false));
        enFile = false;
    }

    private boolean connecte() {
        return field_22787 != null && field_22787.method_1562() != null
                && ClientPlayNetworking.canSend(BlastNet.Queue.ID);
    }

    /**
     * Formats the time as minutes:seconds, with negatives clamped to 0; e.g. 125 gives 2:05.
     */
    private static String chrono(int secondes) {
        int s = Math.max(0, secondes);
        return String.format("%d:%02d", s / 60, s % 60);
    }
}
