// Stand-in for Minecraft's net.minecraft.client.util.InputUtil (host type): keys named as the host names them
// ("key.keyboard.space", "key.mouse.left") over GLFW codes, and the key state of the stand-in window.
package net.minecraft;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class class_3675 {
    private static final Map<String, class_306> BY_NAME = new HashMap<>();

    /** fromTranslationKey: "key.keyboard.w", "key.mouse.left" ...; an unknown name gives UNKNOWN_KEY. */
    public static class_306 method_15981(String translationKey) {
        synchronized (BY_NAME) {
            class_306 k = BY_NAME.get(translationKey);
            if (k != null) return k;
        }
        for (class_307 t : class_307.values()) {
            String prefix = t.prefix + ".";
            if (translationKey != null && translationKey.startsWith(prefix)) {
                int code = t.codeOf(translationKey.substring(prefix.length()));
                if (code != Integer.MIN_VALUE) return t.method_1447(code);
            }
        }
        // Minecraft's fromTranslationKey throws IllegalArgumentException for a name it cannot
        // place; this stub returns UNKNOWN_KEY instead, also for a null key.
        return field_16237;
    }

    /** isKeyPressed: whether the key with this GLFW code is held in the window with this handle. */
    public static boolean method_15987(long handle, int code) {
        class_310 mc = class_310.method_1551();
        // Minecraft asks GLFW for the key state of any window handle; this stub answers only for
        // the client's own window and gives false when there is no client, no window or another
        // handle.
        return mc != null && mc.method_22683() != null && mc.method_22683().method_4490() == handle
                && mc.method_22683().standinIsKeyDown(code);
    }

    /** Stand-in: a short key name as the input script writes it ("w", "space", "left.shift", "mouse.left")
     *  to its key; null when unknown. */
    public static class_306 standinParse(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.startsWith("key.")) {
            class_306 k = method_15981(n);
            return k == field_16237 ? null : k;
        }
        class_306 k = n.startsWith("mouse.") ? method_15981("key." + n) : method_15981("key.keyboard." + n);
        return k == field_16237 ? null : k;
    }

    /** Stand-in for InputUtil.Key: one key or mouse button. */
    public static final class class_306 {
        private final String translationKey;
        private final class_307 type;
        private final int code;

        private class_306(String translationKey, class_307 type, int code) {
            this.translationKey = translationKey;
            this.type = type;
            this.code = code;
        }

        /** Stand-in: the host's translation key of this key. */
        public String standinTranslationKey() {
            return translationKey;
        }

        public class_307 standinType() {
            return type;
        }

        public int standinCode() {
            return code;
        }

        /** Stand-in: a readable name ("Space", "Left Shift", "W", "Left Button"). */
        public String standinDisplayName() {
            String last = translationKey.substring(translationKey.indexOf('.', 4) + 1);
            if (type == class_307.field_1672 && !Character.isDigit(last.charAt(0))) last = last + ".button";
            StringBuilder b = new StringBuilder();
            for (String part : last.split("\\.")) {
                if (part.isEmpty()) continue;
                if (b.length() > 0) b.append(' ');
                b.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            return b.toString();
        }

        @Override
        public String toString() {
            return translationKey;
        }
    }

    /** Stand-in for InputUtil.Type: keyboard keys by GLFW key code, scan codes, mouse buttons. */
    public enum class_307 {
        field_1668("key.keyboard"), // KEYSYM
        field_1671("scancode"),     // SCANCODE
        field_1672("key.mouse");    // MOUSE

        final String prefix;
        private final Map<Integer, class_306> byCode = new HashMap<>();

        class_307(String prefix) {
            this.prefix = prefix;
        }

        /** createFromCode: the (single) key object of this type with this code. */
        public class_306 method_1447(int code) {
            synchronized (BY_NAME) {
                class_306 k = byCode.get(code);
                if (k == null) {
                    k = new class_306(prefix + "." + nameOf(code), this, code);
                    byCode.put(code, k);
                    BY_NAME.putIfAbsent(k.translationKey, k);
                }
                return k;
            }
        }

        private String nameOf(int code) {
            if (this == field_1672) {
                return switch (code) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> String.valueOf(code + 1);
                };
            }
            if (this == field_1671) return String.valueOf(code);
            if (code >= 65 && code <= 90) return String.valueOf((char) ('a' + code - 65));
            if (code >= 48 && code <= 57) return String.valueOf((char) code);
            if (code >= 290 && code <= 314) return "f" + (code - 289);
            if (code >= 320 && code <= 329) return "keypad." + (code - 320);
            String n = NAMED.get(code);
            // Keyboard codes outside these ranges and the table, such as num lock or the keypad
            // operators, all get the name unknown here, where Minecraft gives each GLFW key its
            // own name.
            return n != null ? n : "unknown";
        }

        int codeOf(String name) {
            if (this == field_1672) {
                switch (name) {
                    case "left": return 0;
                    case "right": return 1;
                    case "middle": return 2;
                    default:
                        try {
                            return Integer.parseInt(name) - 1;
                        } catch (NumberFormatException e) {
                            return Integer.MIN_VALUE;
                        }
                }
            }
            if (this == field_1671) {
                try {
                    return Integer.parseInt(name);
                } catch (NumberFormatException e) {
                    return Integer.MIN_VALUE;
                }
            }
            if (name.length() == 1) {
                char c = name.charAt(0);
                if (c >= 'a' && c <= 'z') return 65 + c - 'a';
                if (c >= '0' && c <= '9') return c;
            }
            if (name.matches("f([1-9]|1[0-9]|2[0-5])")) return 289 + Integer.parseInt(name.substring(1));
            if (name.matches("keypad\\.[0-9]")) return 320 + (name.charAt(7) - '0');
            for (Map.Entry<Integer, String> e : NAMED.entrySet()) if (e.getValue().equals(name)) return e.getKey();
            if (name.equals("unknown")) return -1;
            return Integer.MIN_VALUE;
        }
    }

    /** GLFW key codes that have a word name. */
    private static final Map<Integer, String> NAMED = Map.ofEntries(
            Map.entry(32, "space"), Map.entry(39, "apostrophe"), Map.entry(44, "comma"), Map.entry(45, "minus"),
            Map.entry(46, "period"), Map.entry(47, "slash"), Map.entry(59, "semicolon"), Map.entry(61, "equal"),
            Map.entry(91, "left.bracket"), Map.entry(92, "backslash"), Map.entry(93, "right.bracket"),
            Map.entry(96, "grave.accent"), Map.entry(256, "escape"), Map.entry(257, "enter"), Map.entry(258, "tab"),
            Map.entry(259, "backspace"), Map.entry(260, "insert"), Map.entry(261, "delete"), Map.entry(262, "right"),
            Map.entry(263, "left"), Map.entry(264, "down"), Map.entry(265, "up"), Map.entry(266, "page.up"),
            Map.entry(267, "page.down"), Map.entry(268, "home"), Map.entry(269, "end"), Map.entry(280, "caps.lock"),
            Map.entry(340, "left.shift"), Map.entry(341, "left.control"), Map.entry(342, "left.alt"),
            Map.entry(343, "left.win"), Map.entry(344, "right.shift"), Map.entry(345, "right.control"),
            Map.entry(346, "right.alt"), Map.entry(347, "right.win"), Map.entry(-1, "unknown"));

    /** UNKNOWN_KEY */
    public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);
}
