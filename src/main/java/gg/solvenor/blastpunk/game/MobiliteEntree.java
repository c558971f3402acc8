package gg.solvenor.blastpunk.game;

import net.fabricmc.api.ModInitializer;

/**
 * Point d'entrée : initialise la mobilité.
 */
public final class MobiliteEntree implements ModInitializer
{
	@Override
	public void onInitialize()
	{
		// The mobility packet receiver is registered later, on the first server tick.
		Mobilite.init();
	}
}
