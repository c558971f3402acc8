// Stand-in for Minecraft's net.minecraft.util.Identifier (host type): a namespaced id "namespace:path".
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace, path;

    private class_2960(String namespace, String path) { this.namespace = namespace; this.path = path; }

    /** Builds an id; throws IllegalArgumentException on characters the host refuses. */
    public static class_2960 method_60655(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        return new class_2960(namespace, path);
    }
    /** "ns:path", or "minecraft:path" without a colon; throws when invalid (the host's Identifier.of(String)). */
    public static class_2960 method_60654(String id) {
        int c = id.indexOf(':');
        return c < 0 ? method_60655("minecraft", id) : method_60655(c == 0 ? "minecraft" : id.substring(0, c), id.substring(c + 1));
    }
    /** The "minecraft" namespace (the host's ofVanilla). */
    public static class_2960 method_60656(String path) { return method_60655("minecraft", path); }
    /** Like method_60654 but null when invalid. */
    public static class_2960 method_12829(String id) {
        try { return method_60654(id); } catch (IllegalArgumentException e) { return null; }
    }

    private static boolean valid(String s, boolean path) {
        if (s.isEmpty() && !path) return false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            boolean ok = ch == '_' || ch == '-' || ch == '.' || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || (path && ch == '/');
            if (!ok) return false;
        }
        return true;
    }

    public String method_12832() { return path; }
    public String method_12836() { return namespace; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(class_2960 o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
