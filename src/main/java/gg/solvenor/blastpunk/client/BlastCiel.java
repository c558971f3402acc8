package gg.solvenor.blastpunk.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.DimensionRenderingRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1937;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Ciel des dimensions blastpunk, tout en polygones colorés par code :
 * <ul>
 *   <li>DÔME : bandes horizontales de couleur, du zénith au bas du ciel.</li>
 *   <li>SOLEIL : disques empilés, halos d'abord, cœur au-dessus.</li>
 *   <li>NUAGES : paquets de plaques claires qui dérivent lentement.</li>
 * </ul>
 * Les nuages vanilla sont désactivés et le brouillard est teinté de crème.
 */
@Environment(EnvType.CLIENT)
public final class BlastCiel {
    private BlastCiel() {}

    /** Rayon du dôme du ciel. */
    private static final float R = 100f;

    private static final Set<class_5321<class_1937>> INSCRITS = new HashSet<>();
    private static boolean pret;

    public static void init() {
        // This guard keeps a second call from registering the tick and fog handlers twice.
        if (pret) return;
        pret = true;
        ClientTickEvents.END_CLIENT_TICK.register(BlastCiel::tic);
        WorldRenderEvents.AFTER_SETUP.register(BlastCiel::brouillard);
    }

    private static void tic(class_310 mc) {
        class_638 monde = mc.field_1687;
        if (monde == null) return;
        class_5321<class_1937> cle = monde.method_27983();
        // Only dimensions in the "blastpunk" namespace get the custom sky.
        if (!"blastpunk".equals(cle.method_29177().method_12836())) return;
        // add() returns false for a key already seen, so each dimension registers its renderers
        // once. Registration waits for the first tick spent in that dimension.
        if (!INSCRITS.add(cle)) return;
        DimensionRenderingRegistry.registerSkyRenderer(cle, BlastCiel::rendre);
        // Nuages vanilla coupés : les nôtres sont dessinés avec le ciel.
        DimensionRenderingRegistry.registerCloudRenderer(cle, ctx -> { });
    }

    private static boolean notre(class_638 monde) {
        return monde != null && "blastpunk".equals(monde.method_27983().method_29177().method_12836());
    }

    /**
     * Après la mise en place du brouillard, on le teinte de crème pour que
     * l'horizon se fonde dans le ciel.
     */
    private static void brouillard(WorldRenderContext ctx) {
        if (!notre(ctx.world())) return;
        RenderSystem.setShaderFogColor(0.92F, 0.90F, 0.79F);
    }

    // --- DÔME : bandes horizontales, (élévation°, r, v, b), zénith en haut.
    private static final float[][] BANDES = {
            { 90f, 0.24f, 0.55f, 0.88f },
            { 58f, 0.30f, 0.68f, 0.90f },
            { 34f, 0.45f, 0.82f, 0.85f },
            { 17f, 0.68f, 0.93f, 0.79f },
            { 7f, 0.92f, 0.95f, 0.76f },
            { 2f, 1.00f, 0.79f, 0.85f },
            { 0f, 1.00f, 0.71f, 0.84f },
            { -5f, 0.95f, 0.88f, 0.80f },
            { -90f, 0.86f, 0.83f, 0.74f },
    };

    private static void rendre(WorldRenderContext ctx) {
        class_638 monde = ctx.world();
        if (monde == null) return;
        Matrix4f vue = new Matrix4f(ctx.positionMatrix());

        // Brouillard coupé le temps du ciel (sinon il dévore le rayon 100),
        // puis rétabli à la fin.
        float fogD = RenderSystem.getShaderFogStart();
        float fogF = RenderSystem.getShaderFogEnd();
        RenderSystem.setShaderFogStart(Float.MAX_VALUE);
        RenderSystem.setShaderFogEnd(Float.MAX_VALUE);

        // With depth writes off, the sky never hides the world drawn after it.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off so the quads show from inside the dome whatever their winding order.
        RenderSystem.disableCull();
        RenderSystem.setShader(class_757::method_34540);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Wrapping at 60 hours keeps the float seconds between 0 and 216000, which preserves their
        // precision. Every drift speed in PAQUETS makes a whole number of turns in that time.
        float t = (System.currentTimeMillis() % 216_000_000L) / 1000f;
        dome(vue);
        // The sky angle is read at this frame's partial tick, so the sun moves smoothly between
        // ticks.
        soleil(vue, monde.method_30274(ctx.tickCounter().method_60637(false)));
        nuages(vue, t);

        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.setShaderFogStart(fogD);
        RenderSystem.setShaderFogEnd(fogF);
    }

    /** Sommet du dôme à (azimut, élévation), de couleur c. Y = haut. */
    private static void point(class_287 tampon, Matrix4f m, float azimut, float elevation, float[] c) {
        // This converts spherical coordinates to a point. Elevation 90° gives (0, R, 0), the
        // zenith. Elevation 0 with azimuth 0 gives (R, 0, 0).
        float x = (float) (Math.cos(elevation) * Math.cos(azimut)) * R;
        float y = (float) Math.sin(elevation) * R;
        float z = (float) (Math.cos(elevation) * Math.sin(azimut)) * R;
        // c[0] holds the elevation, so the colour is read from c[1] to c[3].
        tampon.method_22918(m, x, y, z).method_22915(c[1], c[2], c[3], 1f);
    }

    private static void dome(Matrix4f m) {
        // 48 sectors of 7.5° each. The 9 bands form 8 rings, so 384 quads in total.
        int n = 48;
        class_287 tampon = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        // BANDES must run from 90° down to -90°. Each adjacent pair forms one ring, shaded from
        // the upper colour to the lower.
        for (int k = 0; k < BANDES.length - 1; k++) {
            float[] haut = BANDES[k], bas = BANDES[k + 1];
            float eh = (float) Math.toRadians(haut[0]), eb = (float) Math.toRadians(bas[0]);
            for (int i = 0; i < n; i++) {
                float azimutA = (float) (Math.PI * 2 * i / n);
                float azimutB = (float) (Math.PI * 2 * (i + 1) / n);
                point(tampon, m, azimutA, eh, haut);
                point(tampon, m, azimutB, eh, haut);
                point(tampon, m, azimutB, eb, bas);
                point(tampon, m, azimutA, eb, bas);
            }
        }
        class_286.method_43433(tampon.method_60800());
    }

    private static final float[][] PAQUETS = {
        // (azimut°, élévation°, demi-largeur, demi-hauteur, vitesse de dérive)
        {  0f, 13f, 30f, 6.0f, 1.00f },
        { 36f, 19f, 21f, 4.5f, 1.55f },
        { 74f,  9f, 38f, 7.0f, 0.70f },
        {110f, 24f, 17f, 3.6f, 1.75f },
        {146f, 14f, 27f, 5.5f, 1.10f },
        {178f, 30f, 14f, 3.0f, 1.90f },
        {204f, 10f, 35f, 6.6f, 0.80f },
        {238f, 21f, 19f, 4.0f, 1.60f },
        {272f, 12f, 33f, 6.2f, 0.95f },
        {308f, 26f, 16f, 3.4f, 1.80f },
        {338f, 16f, 24f, 5.0f, 1.25f },
    };

    /**
     * @param heureJour angle du ciel vanilla (fraction de tour).
     */
    private static void soleil(Matrix4f vue, float heureJour) {
        // The sun starts at the zenith and turns about X with the sky angle. An angle of 0.25
        // turns it 90°, down to the horizon.
        Matrix4f m = new Matrix4f(vue).rotateY((float) Math.toRadians(-90.0))
                .rotateX((float) Math.toRadians(heureJour * 360f));
        // L'ordre de dessin fait la boule (grands halos d'abord, cœur au-dessus).
        Vector3f c = new Vector3f(0f, R, 0f), u = new Vector3f(1f, 0f, 0f), v = new Vector3f(0f, 0f, 1f);
        // The halo is wider than the dome radius. Its alpha fades from 0.2 at the centre to 0 at
        // the edge. Only the core is fully opaque.
        disque(m, c, u, v, 120f, 120f, 1.00f, 0.72f, 0.82f, 0.20f, 0f);
        disque(m, c, u, v, 58f, 58f, 1.00f, 0.88f, 0.76f, 0.38f, 0f);
        disque(m, c, u, v, 17f, 17f, 0.98f, 0.86f, 1.00f, 1.00f, 1f);
    }

    /** Paquets de nuages qui dérivent lentement autour du ciel. */
    private static void nuages(Matrix4f vue, float t) {
        for (float[] p : PAQUETS) {
            // Drift is t × speed / 6 degrees. At speed 1 that is 10° per minute, a full turn in 36
            // minutes.
            float az = (float) Math.toRadians(p[0] + t * p[4] / 6f);
            float el = (float) Math.toRadians(p[1]);
            Vector3f dir = new Vector3f(
                    (float) (Math.cos(el) * Math.cos(az)), (float) Math.sin(el),
                    (float) (Math.cos(el) * Math.sin(az)));
            Vector3f c = new Vector3f(dir).mul(R);
            // u, v = axes « large » et « haut » du paquet (dans le monde).
            Vector3f u = new Vector3f(-(float) Math.sin(az), 0f, (float) Math.cos(az));
            Vector3f v = new Vector3f(dir).cross(u).normalize();
            float l = p[2], h = p[3];
            // Base plus sombre dessous, corps, puis deux bosses au-dessus.
            plaque(vue, new Vector3f(c).fma(-h * 0.55f, v), u, v, l * 0.96f, h * 0.80f, 0.96f, 0.80f, 0.90f, 0.92f);
            plaque(vue, c,                                   u, v, l, h, 1f, 0.99f, 0.98f, 0.96f);
            plaque(vue, new Vector3f(c).fma(-l * 0.34f, u).fma(h * 0.70f, v), u, v, l * 0.40f, h * 0.85f, 1f, 0.99f, 0.98f, 0.96f);
            plaque(vue, new Vector3f(c).fma( l * 0.22f, u).fma(h * 0.92f, v), u, v, l * 0.30f, h * 0.70f, 1f, 1f, 1f, 0.96f);
        }
    }

    private static void plaque(Matrix4f m, Vector3f c, Vector3f u, Vector3f v,
                               float rx, float ry, float r, float g, float b, float a) {
        // Clouds use 14 segments and the same alpha at centre and edge.
        disque(m, c, u, v, rx, ry, r, g, b, a, a, 14);
    }

    /** Disque en éventail, alpha dégradé du centre au bord. */
    private static void disque(Matrix4f m, Vector3f c, Vector3f u, Vector3f v,
                               float rx, float ry, float r, float g, float b, float alphaCentre, float alphaBord) {
        // The sun defaults to 24 segments.
        disque(m, c, u, v, rx, ry, r, g, b, alphaCentre, alphaBord, 24);
    }

    private static void disque(Matrix4f m, Vector3f c, Vector3f u, Vector3f v,
                               float rx, float ry, float r, float g, float b,
                               float alphaCentre, float alphaBord, int n) {
        // This is a triangle list of n triangles, each centre, a, d. Each disc is a separate draw.
        class_287 tampon = class_289.method_1348().method_60827(class_293.class_5596.field_27379, class_290.field_1576);
        Vector3f a = new Vector3f(), d = new Vector3f();
        for (int i = 0; i < n; i++) {
            float t0 = (float) (Math.PI * 2 * i / n), t1 = (float) (Math.PI * 2 * (i + 1) / n);
            a.set(c).fma((float) Math.cos(t0) * rx, u).fma((float) Math.sin(t0) * ry, v);
            d.set(c).fma((float) Math.cos(t1) * rx, u).fma((float) Math.sin(t1) * ry, v);
            tampon.method_22918(m, c.x, c.y, c.z).method_22915(r, g, b, alphaCentre);
            tampon.method_22918(m, a.x, a.y, a.z).method_22915(r, g, b, alphaBord);
            tampon.method_22918(m, d.x, d.y, d.z).method_22915(r, g, b, alphaBord);
        }
        class_286.method_43433(tampon.method_60800());
    }
}
