// Stand-in glue (no host type): the lang table, read once from assets/blastpunk/lang/en_us.json on the
// classpath; used by Text.getString (class_2561) and I18n (class_1074).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2561;

public final class Lang {
    private Lang() {}
    private static volatile Map<String, String> table;

    private static Map<String, String> table() {
        Map<String, String> t = table;
        if (t != null) return t;
        synchronized (Lang.class) {
            if (table != null) return table;
            Map<String, String> m = new HashMap<>();
            try (InputStream in = Lang.class.getClassLoader().getResourceAsStream("assets/blastpunk/lang/en_us.json")) {
                if (in != null) {
                    JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : o.entrySet())
                        if (e.getValue().isJsonPrimitive()) m.put(e.getKey(), e.getValue().getAsString());
                } else {
                    System.err.println("[standin] assets/blastpunk/lang/en_us.json not on the classpath: keys stay raw");
                }
            } catch (Exception e) {
                System.err.println("[standin] unreadable lang file: " + e);
            }
            table = m;
            return m;
        }
    }

    /** The pattern for key, or null when the table lacks it. */
    public static String get(String key) { return table().get(key); }

    /** Fills "%s" (in order) and "%n$s" (by position); "%%" is '%'. Texts give their getString(). */
    public static String format(String pattern, Object... args) {
        if (args == null) args = new Object[0];
        StringBuilder b = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { b.append(c); continue; }
            char d = pattern.charAt(i + 1);
            if (d == '%') { b.append('%'); i++; continue; }
            if (d == 's') { b.append(arg(args, next++)); i++; continue; }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (j > i + 1 && j + 2 < pattern.length() + 1 && pattern.startsWith("$s", j)) {
                b.append(arg(args, Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                i = j + 1;
                continue;
            }
            // Any other conversion, such as %d or %1$d, is copied as written, where
            // java.util.Formatter would fill it. An index beyond the arguments gives "" through
            // arg, where Formatter throws MissingFormatArgumentException.
            b.append(c);
        }
        return b.toString();
    }

    private static String arg(Object[] args, int i) {
        if (i < 0 || i >= args.length) return "";
        Object a = args[i];
        return a instanceof class_2561 t ? t.getString() : String.valueOf(a);
    }
}
