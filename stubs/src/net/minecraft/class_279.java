// Stand-in for Minecraft's net.minecraft.client.gl.PostEffectProcessor (host type): reads a post-chain JSON and
// the program JSON of each pass through the resource manager (a missing file fails the load, as in the host;
// minecraft: programs ship with the host and are taken as present). Keeps uniforms; draws nothing.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class class_279 implements AutoCloseable {
    private final class_2960 id;
    private final List<class_5944> passes = new ArrayList<>();
    private boolean closed;

    /** Stand-in constructor: throws IOException for a missing file and JsonParseException/IllegalStateException for bad JSON. */
    public class_279(class_5912 resources, class_2960 id) throws IOException {
        this.id = id;
        JsonObject chain = read(resources, id);
        for (JsonElement e : chain.getAsJsonArray("passes")) {
            JsonObject pass = e.getAsJsonObject();
            String program = pass.get("name").getAsString();
            int colon = program.indexOf(':');
            class_2960 pid = colon < 0 ? class_2960.method_60655("minecraft", program)
                    : class_2960.method_60655(program.substring(0, colon), program.substring(colon + 1));
            JsonObject programJson = new JsonObject();
            if (!"minecraft".equals(pid.method_12836())) {
                programJson = read(resources, class_2960.method_60655(pid.method_12836(),
                        "shaders/program/" + pid.method_12832() + ".json"));
            }
            class_5944 p = new class_5944(pid.toString(), programJson);
            if (pass.has("uniforms")) {
                for (JsonElement ue : pass.getAsJsonArray("uniforms")) {
                    JsonObject u = ue.getAsJsonObject();
                    class_284 target = p.method_34582(u.get("name").getAsString());
                    if (target == null) throw new IllegalStateException("Uniform '" + u.get("name") + "' does not exist for " + pid);
                    float[] v = new float[u.getAsJsonArray("values").size()];
                    for (int i = 0; i < v.length; i++) v[i] = u.getAsJsonArray("values").get(i).getAsFloat();
                    target.standinSet(v);
                }
            }
            passes.add(p);
        }
    }

    private static JsonObject read(class_5912 resources, class_2960 file) throws IOException {
        class_3298 r = resources.method_14486(file).orElseThrow(() -> new FileNotFoundException(file.toString()));
        try (InputStream in = r.method_14482()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** setUniforms(name, value): every pass that declares the uniform gets it; others ignore it. */
    public void method_57799(String name, float value) {
        for (class_5944 p : passes) {
            class_284 u = p.method_34582(name);
            if (u != null) u.standinSet(value);
        }
    }

    /** Stand-in: apply the chain to the frame (the host's render(tickDelta)); no pass is drawn. */
    public void standinApply(float tickDelta) {
        if (closed) throw new IllegalStateException("Post effect " + id + " is closed");
    }

    @Override
    public void close() {
        closed = true;
        passes.clear();
    }
}
