// Stand-in for Minecraft's net.minecraft.client.network.ServerAddress (host type): host and port parsed from
// "host[:port]" (default port 25565).
package net.minecraft;

public final class class_639 {
    private final String host;
    private final int port;

    public class_639(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** parse: "host", "host:port" or "[v6]:port"; a bad port gives the default address with port 25565. */
    public static class_639 method_2950(String address) {
        String s = address == null ? "" : address.trim();
        String h = s;
        int p = 25565;
        int colon = s.lastIndexOf(':');
        boolean v6 = s.startsWith("[");
        if (v6) {
            int end = s.indexOf(']');
            h = end > 0 ? s.substring(1, end) : s;
            if (end > 0 && end + 1 < s.length() && s.charAt(end + 1) == ':') p = port(s.substring(end + 2));
        } else if (colon > 0 && s.indexOf(':') == colon) {
            h = s.substring(0, colon);
            p = port(s.substring(colon + 1));
        }
        if (p < 0) return new class_639(s, 25565);
        return new class_639(h, p);
    }

    private static int port(String s) {
        try {
            int p = Integer.parseInt(s);
            return p > 0 && p <= 65535 ? p : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** getAddress */
    public String method_2952() {
        return host;
    }

    /** getPort */
    public int method_2954() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
