package gg.solvenor.blastpunk.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7833;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Rendu animé d'un géant : un SQUELETTE hiérarchique (.os) posé par un
 *  CLIP (.anim).
 *
 *  Formats :
 *   - .os    JSON : os[] = { os, pivot[x,y,z], parent, mesh }. Chaque os porte
 *            un maillage (ou aucun si mesh est vide) et un pivot autour duquel
 *            il s'articule. os[0] est la racine, chaque fils hérite de la pose
 *            de son parent.
 *   - .anim binaire : 6 octets "FRAGA1", uint16 nOs, puis nOs noms (uint8 len
 *            + UTF-8, mêmes indices que le .os), uint16 nClips ; puis par clip
 *            : uint8 len + nom, float32 durée, uint8 boucle(0/1), uint16
 *            nImg, puis images x os x {rx,ry,rz, dx,dy,dz, sx,sy,sz} en 9
 *            float32. Rotation en degrés, échelle multiplicative.
 *
 *  {@link #rendre} cadre le corps entier (échelle commune et ancre) ;
 *  {@link #rendreMonde} dessine sans ce cadrage. {@code clip} peut être null
 *  (pose neutre). */
@Environment(EnvType.CLIENT)
public final class Squelette {
    private static final Logger LOG = LoggerFactory.getLogger("blastpunk-squelette");

    /** Un os : pivot, maillage, index du parent (-1 = sans parent, rattaché à la racine). */
    @Environment(EnvType.CLIENT)
    public record Os(String nom, float pvx, float pvy, float pvz,
                     GeantRenderer.Maillage maillage, int parent) {}

    /** Un clip : durée, boucle, et images {rx,ry,rz,dx,dy,dz,sx,sy,sz} par os. */
    @Environment(EnvType.CLIENT)
    public record Clip(String nom, float duree, boolean boucle, int images, float[] canaux) {}

    private final String prefixe;
    private final class_2960 texture;
    private final Os[] os;
    private final Map<String, Clip> clips;
    /** Cadrage : l'échelle commune et l'ancre que l'on retranche, pour que le
     *  corps tienne dans la taille visée. */
    private final float ech, ancreX, ancreY, ancreZ;
    /** Fils de chaque os (parallèle à {@link #os}), calculés une seule fois au chargement. */
    private final int[][] enfants;

    private Squelette(String prefixe, class_2960 texture, Os[] os, Map<String, Clip> clips) {
        this.prefixe = prefixe; this.texture = texture; this.os = os; this.clips = clips;
        /* Boîte englobante : sur le maillage de la racine s'il existe, sinon sur
         * l'ensemble des maillages. */
        float x0 = 1e9f, y0 = 1e9f, z0 = 1e9f, x1 = -1e9f, y1 = -1e9f, z1 = -1e9f;
        // When the root has a mesh, only that mesh sets the box, so outstretched limbs do not
        // change the framing.
        boolean racineDessinee = os.length > 0 && os[0].maillage() != null;
        for (Os o : os) {
            GeantRenderer.Maillage m = o.maillage(); if (m == null || (racineDessinee && o != os[0])) continue;
            float[] v = m.sommets();
            // Stride is 5 values per vertex. A trailing group with fewer than three values is
            // skipped.
            for (int i = 0; i + 2 < v.length; i += 5) { //pas des sommets (pos xyz + uv)
                x0 = Math.min(x0, v[i]); x1 = Math.max(x1, v[i]); y0 = Math.min(y0, v[i + 1]); y1 = Math.max(y1, v[i + 1]);
                z0 = Math.min(z0, v[i + 2]); z1 = Math.max(z1, v[i + 2]);
            }
        }
        /* Graphe des fils par index de parent. Un parent hors bornes ou l'os
         * lui-même est remplacé par la racine, ce qui évite une boucle infinie au dessin. */
        List<List<Integer>> fils = new ArrayList<>();
        for (int i = 0; i < os.length; i++) fils.add(new ArrayList<>());
        // The loop starts at 1, so the root is never anyone's child. Since charge only gives
        // earlier indices or -1, every bone ends up under the root exactly once.
        for (int i = 1; i < os.length; i++) {
            int pa = os[i].parent();
            if (pa < 0 || pa >= os.length || pa == i) pa = 0;
            fils.get(pa).add(i);
        }
        this.enfants = new int[os.length][];
        for (int i = 0; i < os.length; i++) this.enfants[i] = fils.get(i).stream().mapToInt(Integer::intValue).toArray();
        // With no vertex at all the box stays inverted, which gives no scaling and no anchor.
        if (x1 < x0) { ech = 1f; ancreX = ancreY = ancreZ = 0f; }
        else {
            // The 0.05 floor limits the scale for a nearly flat mesh. A largest side of 24 gives
            // ech = 0.48 / 24 = 0.02. With y from 0 to 32, ancreY = 14.08, and the anchor's z sits
            // 28% of the depth below the highest z.
            float lg = Math.max(0.05f, Math.max(z1 - z0, Math.max(x1 - x0, y1 - y0)));
            ech = CIBLE / lg; ancreX = (x0 + x1) / 2f; ancreY = y0 + (y1 - y0) * 0.44f; ancreZ = z1 - (z1 - z0) * 0.28f;
        }
    }

    public String prefixe() { return prefixe; }
    public int nombreDOs() { return os.length; }

    public Clip clip(String nom) { return nom == null ? null : clips.get(nom); }
    public boolean aLeClip(String nom) { return clip(nom) != null; }

    private static final Map<String, Squelette> CACHE = new HashMap<>();

    /** Charge (avec cache) prefixe.os + prefixe.anim ; null si le .os manque ou est illisible. */
    public static Squelette de(String prefixe) {
        if (prefixe == null || prefixe.isEmpty()) return null;
        // This uses containsKey, not get, because a failed load is cached as null and must not be
        // retried.
        if (CACHE.containsKey(prefixe)) return CACHE.get(prefixe);
        Squelette s = null;
        // Any exception, including a truncated .anim, discards the whole skeleton, not just its
        // clips.
        try { s = charge(prefixe); }
        catch (Exception e) { LOG.warn("squelette illisible : {} ({})", prefixe, e.toString()); }
        CACHE.put(prefixe, s); return s;
    }

    private static Squelette charge(String prefixe) throws Exception {
        List<Os> liste = new ArrayList<>(); List<String> noms = new ArrayList<>();
        try (InputStream in = Squelette.class.getResourceAsStream("/assets/blastpunk/geants/" + prefixe + ".os")) {
            if (in == null) return null;
            JsonObject racine = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray tab = racine.getAsJsonArray("os");
            for (int i = 0; i < tab.size(); i++) {
                JsonObject o = tab.get(i).getAsJsonObject();
                String nom = o.get("os").getAsString();
                JsonArray p = o.getAsJsonArray("pivot");
                String mesh = o.get("mesh").getAsString();
                String parent = o.has("parent") && !o.get("parent").isJsonNull() ? o.get("parent").getAsString() : "";
                // indexOf only sees earlier bones. A parent listed later, missing or empty gives
                // -1, so the bone hangs under the root. With duplicate names, the first one wins.
                int ip = noms.indexOf(parent);
                noms.add(nom);
                liste.add(new Os(nom, p.get(0).getAsFloat(), p.get(1).getAsFloat(), p.get(2).getAsFloat(),
                        mesh.isEmpty() ? null : GeantRenderer.maillage(mesh), ip));
            }
        }
        Map<String, Clip> clips = new HashMap<>();
        //le .anim suit l'ordre des os du .os : un écart de nombre ou de noms est signalé dans le journal.
        try (InputStream in = Squelette.class.getResourceAsStream("/assets/blastpunk/geants/" + prefixe + ".anim")) {
            if (in != null) {
                DataInputStream d = new DataInputStream(in);
                byte[] magie = new byte[6]; d.readFully(magie);
                if (!new String(magie, StandardCharsets.US_ASCII).equals("FRAGA1")) {
                    LOG.warn("{}.anim : magie inattendue", prefixe);
                } else {
                    int nOs = d.readUnsignedShort();
                    // On a count mismatch the clips are still read to the end of the file but not
                    // kept.
                    boolean coherent = nOs == noms.size(); //même nombre d'os que le .os
                    if (!coherent) {
                        LOG.warn("{}.anim : {} os pour {} au manifeste, clips ignor\u00e9s", prefixe, nOs, noms.size());
                    }
                    for (int i = 0; i < nOs; i++) {
                        byte[] b = new byte[d.readUnsignedByte()]; d.readFully(b);
                        String nom = new String(b, StandardCharsets.UTF_8);
                        // Name mismatches are only logged, because channels are matched by
                        // position, not by name.
                        if (i < noms.size() && !noms.get(i).equals(nom))
                            LOG.warn("{} : l'os {} du clip ne suit pas le manifeste ({} attendu)", prefixe, nom, noms.get(i));
                    }
                    int nClips = d.readUnsignedShort();
                    for (int c = 0; c < nClips; c++) {
                        byte[] b = new byte[d.readUnsignedByte()]; d.readFully(b);
                        String nom = new String(b, StandardCharsets.UTF_8);
                        float duree = d.readFloat(); boolean boucle = d.readByte() != 0;
                        int nImg = d.readUnsignedShort();
                        // The layout is image-major: channel j of bone o in image i sits at (i *
                        // nOs + o) * 9 + j. For example, image 2, bone 1 of 3 starts at 63.
                        float[] canaux = new float[nImg * nOs * 9];
                        for (int k = 0; k < canaux.length; k++) canaux[k] = d.readFloat();
                        if (coherent) clips.put(nom, new Clip(nom, duree, boucle, nImg, canaux));
                    }
                }
            }
        }
        return new Squelette(prefixe, class_2960.method_60655("blastpunk", "textures/geant/" + prefixe + ".png"),
                liste.toArray(new Os[0]), clips);
    }

    /** Taille visée du plus grand côté de la boîte englobante après cadrage. */
    private static final float CIBLE = 0.48f;

    //------------------------------------------------------------------ pose
    /** Écrase {@code sortie} (float[9] : rx,ry,rz,dx,dy,dz,sx,sy,sz) avec la pose
     *  de l'os au temps {@code t}, interpolée linéairement entre deux images.
     *  Sans clip ou sans image, la sortie reçoit la pose neutre. */
    private static final float[] NEUTRE = {0f, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f};

    private static void pose(Clip c, float t, int idxOs, int nOs, float[] sortie) {
        if (c == null || c.images() <= 0) {
            System.arraycopy(NEUTRE, 0, sortie, 0, 9); return;
        }
        // The floor avoids dividing by zero for a zero duration.
        float duree = Math.max(0.0001f, c.duree());
        // Looping time wraps into [0, duree) even when negative, so t = -0.5 with duree 2 gives
        // 1.5. A non-looping clip stops at its last image.
        float u = c.boucle() ? (t % duree + duree) % duree : Math.min(t, duree);
        // Images span the whole duration, the first at 0 and the last at duree. With 5 images over
        // 2 s, u = 1.5 gives f = 3, which is exactly image 3.
        float f = (u / duree) * (c.images() - 1);
        int i0 = (int) Math.floor(f), i1 = Math.min(i0 + 1, c.images() - 1);
        if (i0 < 0) i0 = 0; if (i0 > c.images() - 1) i0 = c.images() - 1;
        float k = f - i0;
        float[] a = c.canaux();
        int b0 = (i0 * nOs + idxOs) * 9, b1 = (i1 * nOs + idxOs) * 9;
        for (int j = 0; j < 9; j++) sortie[j] = a[b0 + j] + (a[b1 + j] - a[b0 + j]) * k;
    }

    /** Tampon de pose réutilisé à chaque os. */
    private final float[] canaux = new float[9];

    //------------------------------------------------------------------ rendu
    /** Rendu cadré (échelle commune et ancre). */
    public void rendre(class_4587 ms, class_4597 vcp, int light, Clip clip, float temps) {
        rendre(ms, vcp, light, clip, temps, true);
    }

    /** Rendu sans cadrage, dans les coordonnées du squelette. */
    public void rendreMonde(class_4587 ms, class_4597 vcp, int light, Clip clip, float temps) {
        rendre(ms, vcp, light, clip, temps, false);
    }

    /** @param enMain true : cadré par l'échelle et l'ancre ; false : sans cadrage. */
    private void rendre(class_4587 ms, class_4597 vcp, int light, Clip clip, float temps, boolean enMain) {
        class_4588 vc = vcp.getBuffer(class_1921.method_23576(texture));
        int n = os.length; if (n == 0) return;
        ms.method_22903();
        if (enMain) {
            // Scale first, then shift. This moves the anchor to the origin and scales the body
            // around it, so each vertex becomes ech * (v - anchor).
            ms.method_22905(ech, ech, ech);
            ms.method_46416(-ancreX, -ancreY, -ancreZ);
        }
        dessine(0, ms, vc, light, clip, temps);
        ms.method_22909();
    }

    private void dessine(int i, class_4587 ms, class_4588 vc, int light, Clip clip, float temps) {
        Os o = os[i];
        pose(clip, temps, i, os.length, canaux);
        // Near-zero scale on all three axes hides the bone and its whole subtree. The root is
        // never hidden this way.
        if (i > 0 && canaux[6] < 0.02f && canaux[7] < 0.02f && canaux[8] < 0.02f) return; //os caché
        ms.method_22903();
        // The shared pose buffer is consumed here, before the children's calls overwrite it.
        applique(ms, o, canaux);
        if (o.maillage() != null) GeantRenderer.dessine(o.maillage(), ms, vc, light);
        for (int e : enfants[i]) dessine(e, ms, vc, light, clip, temps); //enfants déjà dans l'espace du père
        ms.method_22909();
    }

    /** Pose d'un os : translation au pivot + décalage, puis rotations (Z, Y, X)
     *  et échelle autour du pivot. */
    private static void applique(class_4587 ms, Os o, float[] c) {
        // Pivot plus offset comes first and minus pivot last, so a neutral pose cancels out and
        // meshes stay where they were modelled. Rotation and scale turn about the pivot, while the
        // offset itself is neither rotated nor scaled.
        ms.method_46416(o.pvx() + c[3], o.pvy() + c[4], o.pvz() + c[5]);
        if (c[2] != 0) ms.method_22907(class_7833.field_40718.rotationDegrees(c[2]));
        if (c[1] != 0) ms.method_22907(class_7833.field_40716.rotationDegrees(c[1]));
        if (c[0] != 0) ms.method_22907(class_7833.field_40714.rotationDegrees(c[0]));
        if (c[6] != 1f || c[7] != 1f || c[8] != 1f) ms.method_22905(c[6], c[7], c[8]);
        ms.method_46416(-o.pvx(), -o.pvy(), -o.pvz());
    }
}
