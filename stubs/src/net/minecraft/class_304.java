// Stand-in for Minecraft's net.minecraft.client.option.KeyBinding (host type): a named binding to one key, held
// state (isPressed) and a count of presses not yet consumed (wasPressed), both fed by the host's input.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_304 implements Comparable<class_304> {
    private static final Map<String, class_304> BY_ID = new LinkedHashMap<>();

    private final String translationKey;
    private final String category;
    private final class_3675.class_306 defaultKey;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.defaultKey = type.method_1447(code);
        this.boundKey = defaultKey;
        synchronized (BY_ID) {
            BY_ID.put(translationKey, this);
        }
    }

    /** onKeyPressed: one more press for every binding on this key. */
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 b : on(key)) b.timesPressed++;
    }

    /** setKeyPressed: holds or releases every binding on this key. */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        for (class_304 b : on(key)) b.method_23481(pressed);
    }

    /** unpressAll */
    public static void method_1437() {
        for (class_304 b : standinAll()) b.reset();
    }

    private static List<class_304> on(class_3675.class_306 key) {
        List<class_304> out = new ArrayList<>();
        for (class_304 b : standinAll()) if (b.boundKey == key) out.add(b);
        return out;
    }

    /** Stand-in: every binding made so far (vanilla's and the mod's), in creation order. */
    public static List<class_304> standinAll() {
        synchronized (BY_ID) {
            return new ArrayList<>(BY_ID.values());
        }
    }

    /** Stand-in: whether a binding with this translation key exists. */
    public static boolean standinExists(String translationKey) {
        synchronized (BY_ID) {
            return BY_ID.containsKey(translationKey);
        }
    }

    /** isPressed */
    public boolean method_1434() {
        return pressed;
    }

    /** matchesKey: whether this binding is bound to that keyboard key (the key code a screen's keyPressed gets). */
    public boolean method_1417(int keyCode, int scanCode) {
        return boundKey.standinType() == class_3675.class_307.field_1668 && boundKey.standinCode() == keyCode;
    }

    /** wasPressed: consumes one press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** setPressed */
    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    private void reset() {
        timesPressed = 0;
        pressed = false;
    }

    /** getTranslationKey */
    public String method_1431() {
        return translationKey;
    }

    /** getCategory */
    public String method_1423() {
        return category;
    }

    /** getBoundKeyTranslationKey */
    public String method_1428() {
        return boundKey.standinTranslationKey();
    }

    /** getBoundKeyLocalizedText: the bound key's readable name. */
    public class_2561 method_16007() {
        return class_2561.method_43470(boundKey.standinDisplayName());
    }

    /** setBoundKey */
    public void method_1422(class_3675.class_306 key) {
        this.boundKey = key;
    }

    /** Stand-in: the key this binding is bound to. */
    public class_3675.class_306 standinBoundKey() {
        return boundKey;
    }

    @Override
    public int compareTo(class_304 o) {
        int c = category.compareTo(o.category);
        return c != 0 ? c : translationKey.compareTo(o.translationKey);
    }
}
