package gg.solvenor.blastpunk.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Rendu d'un maillage statique texturé. Les coordonnées du mesh sont en
 *  pixels de bloc (1/16). */
@Environment(EnvType.CLIENT)
public final class MeshRenderer {
    private static final Logger LOG = LoggerFactory.getLogger("blastpunk-mesh");

    private final float[][] tris;          //chaque tri : [x,y,z,u,v, x,y,z,u,v, x,y,z,u,v, nx,ny,nz]
    private final class_2960 texture;

    public MeshRenderer(String nom, class_2960 texture) {
        this.texture = texture;
        this.tris = charge(nom);
    }

    /** Charge un maillage (assets/blastpunk/mesh/<nom>.mesh.json) sans créer
     *  d'instance, avec le même cache que le rendu d'instance. Un fichier absent
     *  ou illisible donne un tableau vide. */
    public static float[][] charge(String nom) {
        // Failed loads are cached too, as an empty array, so a missing or broken file is read and
        // logged only once per name. Callers get the cached array itself, so writing into it
        // changes every user of that mesh.
        float[][] cache = CACHE.get(nom);
        if (cache != null) return cache;
        float[][] t;
        try (InputStream in = MeshRenderer.class.getResourceAsStream("/assets/blastpunk/mesh/" + nom + ".mesh.json")) {
            if (in == null) { t = new float[0][]; }
            else {
                JsonArray arr = JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("tris");
                // Each triangle needs at least 18 numbers and extra ones are ignored. A short
                // triangle throws, which empties the whole mesh rather than dropping that
                // triangle.
                t = new float[arr.size()][18];
                for (int i = 0; i < arr.size(); i++) {
                    JsonArray tri = arr.get(i).getAsJsonArray();
                    for (int k = 0; k < 18; k++) t[i][k] = tri.get(k).getAsFloat();
                }
            }
        } catch (Exception e) {
            LOG.warn("maillage illisible : {} ({})", nom, e.toString());
            t = new float[0][];
        }
        CACHE.put(nom, t);
        return t;
    }

    public float[][] triangles() { return tris; }
    public class_2960 texture() { return texture; }

    public void rendre(class_4587 ms, class_4597 vcp, int light) {
        rendreBrut(ms, vcp, light, tris, texture, false);
    }

    /** Rendu de maillage brut (sans instance) : mêmes règles que l'instance.
     *  fantome = true : rendu translucide (alpha 150). Chaque triangle est émis
     *  en quad dont le dernier sommet répète le troisième. */
    public static void rendreBrut(class_4587 ms, class_4597 vcp, int light,
                                  float[][] tris, class_2960 tex, boolean fantome) {
        if (tris == null || tris.length == 0) return;
        class_4588 vc = vcp.getBuffer(fantome ? class_1921.method_42600(tex) : class_1921.method_23578(tex));
        class_4587.class_4665 entree = ms.method_23760();
        Matrix4f mat = entree.method_23761();
        // Mesh coordinates are block pixels, so x = 16 becomes 1.0 block.
        float s = 1 / 16f;
        int a = fantome ? 150 : 255;
        for (float[] t : tris) {
            // Offsets 0, 5 and 10 pick the three x,y,z,u,v groups of the triangle.
            sommet(vc, mat, entree, t, 0, s, light, a);
            sommet(vc, mat, entree, t, 5, s, light, a);
            sommet(vc, mat, entree, t, 10, s, light, a);
            sommet(vc, mat, entree, t, 10, s, light, a);
        }
    }

    private static void sommet(class_4588 vc, Matrix4f mat, class_4587.class_4665 entree, float[] t, int d, float s, int light, int alpha) {
        // Only the position is scaled. u and v pass as stored, and all three vertices share the
        // triangle normal at indices 15 to 17.
        vc.method_22918(mat, t[d] * s, t[d + 1] * s, t[d + 2] * s)
                .method_1336(255, 255, 255, alpha)
                .method_22913(t[d + 3], t[d + 4])
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(entree, t[15], t[16], t[17]);
    }

    /** Cache des maillages ; un échec y est gardé aussi (tableau vide), il n'est tenté qu'une fois. */
    private static final Map<String, float[][]> CACHE = new HashMap<>();
}
