package gg.solvenor.blastpunk.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Accès aux internes du rendu de jeu nécessaires à l'application d'un
 * post-effet : lecture de la chaîne courante, activation et chargement.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public interface PostEffetAccessor {

    /**
     * Each accessor and invoker binds to the target's member by name. If a name no longer matches,
     * the mixin fails to apply.
     */
    @Accessor("field_4024")
    class_279 blastpunk$post();

    /**
     * Only a setter is generated here, so the flag can be written but not read.
     */
    @Accessor("field_4013")
    void blastpunk$active(boolean actif);

    @Invoker("method_3168")
    void blastpunk$charge(class_2960 ressource);
}
