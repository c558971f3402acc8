// Stand-in for Minecraft's net.minecraft.client.resource.language.I18n (host type): client-side translation
// from the lang table (standin.Lang); a missing key gives the key.
package net.minecraft;

public final class class_1074 {
    private class_1074() {}

    public static String method_4662(String key, Object... args) {
        String pattern = standin.Lang.get(key);
        return standin.Lang.format(pattern == null ? key : pattern, args);
    }
    public static boolean method_4663(String key) { return standin.Lang.get(key) != null; }
}
