// Stand-in for Minecraft's net.minecraft.client.gl.ShaderProgram (host type): a named program whose uniforms are
// those its JSON declares (read from the classpath when a resource pack provides one; none otherwise). Nothing is
// compiled.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_5944 implements AutoCloseable {
    private final String name;
    private final Map<String, class_284> uniforms = new LinkedHashMap<>();

    /** Stand-in: a core program {@code name}, reading assets/minecraft/shaders/core/<name>.json if present. */
    public class_5944(String name) {
        this.name = name;
        try (InputStream in = class_5944.class.getResourceAsStream("/assets/minecraft/shaders/core/" + name + ".json")) {
            if (in != null) standinDeclare(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("Invalid shader program " + name, e);
        }
    }

    /** Stand-in: a program from already-parsed JSON (post-effect passes). */
    public class_5944(String name, JsonObject json) {
        this.name = name;
        standinDeclare(json);
    }

    private void standinDeclare(JsonObject json) {
        if (!json.has("uniforms")) return;
        for (JsonElement e : json.getAsJsonArray("uniforms")) {
            JsonObject u = e.getAsJsonObject();
            String n = u.get("name").getAsString();
            int count = u.has("count") ? u.get("count").getAsInt() : 1;
            class_284 uniform = new class_284(n, count);
            if (u.has("values")) {
                float[] v = new float[u.getAsJsonArray("values").size()];
                for (int i = 0; i < v.length; i++) v[i] = u.getAsJsonArray("values").get(i).getAsFloat();
                uniform.standinSet(v);
            }
            uniforms.put(n, uniform);
        }
    }

    /** getUniform: the declared uniform, or null. */
    public class_284 method_34582(String uniformName) {
        return uniforms.get(uniformName);
    }

    @Override
    public void close() {
    }
}
