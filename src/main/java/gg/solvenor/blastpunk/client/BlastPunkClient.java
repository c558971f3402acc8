/*
 * Client entry point that calls each subsystem's init() once, in the order listed, when Fabric
 * starts the client.
 */
package gg.solvenor.blastpunk.client;

import gg.solvenor.blastpunk.client.fx.BlastFx;
import gg.solvenor.blastpunk.client.hud.BlastHud;
import gg.solvenor.blastpunk.client.render.BlastFloreClient;
import gg.solvenor.blastpunk.client.render.BlastRenderers;
import gg.solvenor.blastpunk.client.screen.BlastScreens;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Point d'entrée client : initialise réseau, entrées, rendu, effets, HUD, chat, voix et écrans.
 */
@Environment(EnvType.CLIENT)
public class BlastPunkClient implements ClientModInitializer {

	@Override
	public void onInitializeClient() {
		// Packet receivers are registered first, ahead of keys, input, rendering, effects, HUD,
		// chat, voice and screens; moving these calls changes which subsystem is set up before
		// which.
		BlastNetClient.init();
		BlastKeys.init();
		BlastInput.init();
		BlastFloreClient.init();
		BlastRenderers.init();
		BlastCiel.init();
		BlastReve.init();
		BlastFx.init();
		BlastHud.init();
		BlastChatClient.init();
		BlastVoiceClient.init();
		BlastScreens.init();
		BlastVitrine.init();
	}
}
