package gg.solvenor.blastpunk.client.mixin;

import gg.solvenor.blastpunk.client.BlastInput;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sensibilité de visée à la lunette : avant que le mouvement de souris
 * accumulé soit appliqué, on divise le dx et le dy par le facteur de zoom
 * du moment.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class MouseMixin {

    @Shadow private double field_1789;
    @Shadow private double field_1787;

    /**
     * Runs at HEAD, so the rest of this method sees the divided deltas. An injection point further
     * down would leave this frame's movement unscaled.
     */
    @Inject(method = "method_1606", at = @At("HEAD"))
    private void frag$sensibiliteDeVisee(double ecoule, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        // Hors jeu ou écran ouvert : sensibilité normale.
        if (mc.field_1724 == null || mc.field_1755 != null) {
            return;
        }
        float zoom = BlastInput.zoomCourant();
        // At a zoom of 1 or just above it, nothing is divided. The small margin keeps float noise
        // just above 1 from changing the sensitivity.
        if (zoom <= 1.001F) {
            return;
        }
        // With a zoom of 4, a delta of 8 becomes 2.
        field_1789 /= zoom;
        field_1787 /= zoom;
    }
}
