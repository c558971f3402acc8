package gg.solvenor.blastpunk.client.render;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.game.GroundLoot;
import gg.solvenor.blastpunk.world.Geants;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_2586;
import net.minecraft.class_5616;

/**
 * Branche les rendus du mod : le butin au sol, les coffres et la caisse posée,
 * les géants, et la caisse de largage qui descend.
 */
@Environment(EnvType.CLIENT)
public final class BlastRenderers {
	private BlastRenderers() {}

	public static void init() {
		EntityRendererRegistry.<class_1297>register(GroundLoot.TYPE(), ButinRenderer::new);
		class_5616.<class_2586>method_32144(BlastBlocks.COFFRE_BE(), CoffreRenderer::new);
		class_5616.<class_2586>method_32144(Geants.TYPE(), GeantRenderer::new);
		// La caisse qui descend se trace avec les entités.
		WorldRenderEvents.AFTER_ENTITIES.register(LargageRenderer::rendre);
	}
}
