package gg.solvenor.blastpunk.client.render;

import gg.solvenor.blastpunk.block.BlastFlore;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.minecraft.class_1921;
import net.minecraft.class_2248;

/**
 * La flore côté client : ses textures sont découpées (herbes, fougères, pétales),
 * elles passent donc dans la couche cutout.
 */
@Environment(EnvType.CLIENT)
public final class BlastFloreClient {
	private BlastFloreClient() {}

	public static void init() {
		BlockRenderLayerMap.INSTANCE.putBlocks(class_1921.method_23581(), BlastFlore.perces().toArray(new class_2248[0]));
	}
}
