package gg.solvenor.blastpunk.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

import org.lwjgl.glfw.GLFW;

/**
 * Les touches du mod, rangées sous « BlastPunk » dans les contrôles. Aucune ne reprend une touche vanilla :
 * le saut de l'avion accepte aussi la touche de saut vanilla (Saut, MobiliteClient).
 */
@Environment(EnvType.CLIENT)
public final class BlastKeys {
	private static final String CATEGORIE = "key.categories.blastpunk";

	public static class_304 SAUTER;
	public static class_304 MARQUER;
	public static class_304 CARTE;
	public static class_304 EMOTE;
	public static class_304 PARLER;
	public static class_304 RECHARGER;
	public static class_304 INTERAGIR;

	private BlastKeys() {
	}

	public static void init() {
		if (SAUTER != null) return;
		SAUTER = touche("sauter", GLFW.GLFW_KEY_J);
		MARQUER = touche("marquer", GLFW.GLFW_KEY_Z);
		CARTE = touche("carte", GLFW.GLFW_KEY_M);
		EMOTE = touche("emote", GLFW.GLFW_KEY_B);
		PARLER = touche("parler", GLFW.GLFW_KEY_V);
		RECHARGER = touche("recharger", GLFW.GLFW_KEY_R);
		INTERAGIR = touche("interagir", GLFW.GLFW_KEY_G);
	}

	private static class_304 touche(String nom, int code) {
		return KeyBindingHelper.registerKeyBinding(new class_304("key.blastpunk." + nom, code, CATEGORIE));
	}
}
