package gg.solvenor.blastpunk.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_284;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5944;
import net.minecraft.class_757;

/**
 * Trame d'impression posée sur plusieurs shaders du rendu via l'uniforme {@code BlastTrame}.
 * Les écrans l'allument avec {@link #debut()} et l'éteignent avec {@link #fin()}.
 */
@Environment(EnvType.CLIENT)
public final class Trame {

    private Trame() {
    }

    /** Force par défaut de la trame ; une force quasi nulle la laisse éteinte. */
    public static float force = 0.48f;

    /** Pas de la trame en pixels GUI, multiplié par l'échelle de la fenêtre. */
    private static final float PAS_UI = 3.0f;
    private static final float ANGLE = 0.2618f; // ~15°

    /**
     * Set only when debut actually posed values, so fin does nothing after a skipped debut.
     */
    private static boolean allumee;

    public static void debut() {
        // Reads force at call time, so changes to the field apply on the next call.
        debut(force);
    }

    /** Force explicite. */
    public static void debut(float f) {
        debut(f, 0f);
    }

    /** Variante avec décalage de phase ajouté au temps. */
    public static void debut(float f, float decalage) {
        if (f <= 0.001f) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // The pitch scales with the window scale: 3 × 2 = 6 px at scale 2, and 9 px with no
        // window.
        float pas = PAS_UI * (mc.method_22683() == null ? 3.0f : (float) mc.method_22683().method_4495());
        pose(class_757.method_34543(), f, pas, decalage);
        pose(class_757.method_34542(), f, pas, decalage);
        pose(class_757.method_51771(), f, pas, decalage);
        pose(class_757.method_51772(), f, pas, decalage);
        allumee = true;
    }

    /** Vide les dessins en attente du contexte, puis éteint la trame. */
    public static void fin(class_332 ctx) {
        if (ctx != null) {
            // Queued draws are flushed while the uniform is still set; resetting first would draw
            // them without the pattern.
            ctx.method_51452();
        }
        fin();
    }

    public static void fin() {
        if (!allumee) {
            return;
        }
        // Cleared before posing zero force, so a repeated fin returns early.
        allumee = false;
        pose(class_757.method_34543(), 0f, 8.0f, 0f);
        pose(class_757.method_34542(), 0f, 8.0f, 0f);
        pose(class_757.method_51771(), 0f, 8.0f, 0f);
        pose(class_757.method_51772(), 0f, 8.0f, 0f);
    }

    private static void pose(class_5944 p, float f, float pas, float decalage) {
        if (p == null) {
            return;
        }
        class_284 u = p.method_34582("BlastTrame");
        if (u != null) {
            u.method_35657(f, pas, ANGLE, temps() + decalage);
        }
    }

    private static float temps() {
        // Taking milliseconds modulo one hour keeps the value below 3600 s, where a float still
        // resolves milliseconds. The phase jumps back to 0 every hour.
        return (System.currentTimeMillis() % 3_600_000L) / 1000.0f;
    }
}
