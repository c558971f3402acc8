package gg.solvenor.blastpunk.client.mixin;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.render.ViewModel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gifle de combat et secousse d'onde de choc. Au RETOUR de {@code method_19321}, la caméra est
 * positionnée et orientée ; on y ajoute un léger déplacement ({@code method_19324}) et un décalage
 * de yaw/pitch ({@code method_19325}), la secousse étant proportionnelle à
 * {@link BlastClientState#secousse}. Sous le seuil, la méthode s'arrête là.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraMixin {
    @Shadow
    private float field_18718;
    @Shadow
    private float field_18717;

    @Shadow
    protected abstract void method_19324(float x, float y, float z);

    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    /**
     * At RETURN the vanilla position and angles are already set, so the offsets below add to them
     * rather than being overwritten.
     */
    @Inject(method = "method_19321", at = @At("RETURN"), require = 0)
    private void blastpunk$secousse(class_1922 area, class_1297 entity,
                                    boolean thirdPerson, boolean inverseView, float tickDelta, CallbackInfo ci) {
        // On avance l'état du view model juste avant de lire la gifle.
        ViewModel.avance();
        // A null result means no slap this frame.
        float[] gifle = ViewModel.gifleCamera();
        if (gifle != null) {
            // field_18718 goes in as yaw and field_18717 as pitch, so gifle[1] shifts yaw and
            // gifle[0] shifts pitch.
            method_19325(field_18718 + gifle[1], field_18717 + gifle[0]);
            // Léger recul de la caméra, proportionnel à la poussée.
            method_19324(-Math.abs(gifle[0]) * 0.02F, 0.0F, 0.0F);
        }

        float s = BlastClientState.secousse;
        // Below 0.001 the shake is treated as zero, and only the slap applies.
        if (s <= 0.001F) {
            return;
        }
        // Wall-clock seconds, not ticks, so the tremble speed does not depend on tickDelta or
        // frame rate.
        double t = System.nanoTime() / 1.0E9;
        // Sommes de sinusoïdes déphasées = tremblement déterministe sans état.
        float sin43 = (float) Math.sin(t * 43.0);
        float sin57 = (float) Math.sin(t * 57.0 + 1.7);
        float sin31 = (float) Math.sin(t * 31.0 + 0.6);
        // Déplacement : proportionnel à la secousse.
        method_19324(0.0F, sin57 * 0.035F * s, sin43 * 0.04F * s);
        // Yaw : secoué latéralement ; Pitch : tremble un peu moins.
        method_19325(field_18718 + sin31 * 1.4F * s, field_18717 + sin57 * 1.0F * s);
    }
}
