// Stand-in for Minecraft's net.minecraft.client.gui.DrawContext (host type): paints GUI fills, gradients,
// text, textures and items into a java.awt BufferedImage, in GUI coordinates under the matrix stack's
// transform (times the window's GUI scale), clipped by the scissor stack and tinted by the shader colour.
// Textures are drawn from assets/<ns>/<path> on the classpath when present, else as flat placeholder
// rectangles; items are placeholder squares.
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.joml.Matrix4f;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_332 {
    private static final Map<String, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();

    private final BufferedImage target;
    private final Graphics2D g;
    private final float guiScale;
    private final int scaledWidth;
    private final int scaledHeight;
    private final class_4587 matrices = new class_4587();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    /**
     * Stand-in constructor: a context painting into target, whose pixels are guiScale times the GUI
     * units; the scaled window size is what getScaledWindowWidth/Height answer.
     */
    public class_332(BufferedImage target, float guiScale, int scaledWidth, int scaledHeight) {
        this.target = target;
        this.g = target.createGraphics();
        this.guiScale = guiScale;
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setComposite(AlphaComposite.SrcOver);
    }

    /** Releases the AWT graphics (end of frame). */
    public void standinDispose() {
        g.dispose();
    }

    /** The image painted into. */
    public BufferedImage standinTarget() {
        return target;
    }

    // ---- size, matrices, flush ----

    /** getScaledWindowWidth */
    public int method_51421() {
        return scaledWidth;
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return scaledHeight;
    }

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** draw(): flushes batched drawing; painting is immediate here, so nothing is pending. */
    public void method_51452() {
    }

    /** setShaderColor: the colour every later draw is multiplied by (as RenderSystem.setShaderColor). */
    public void method_51422(float red, float green, float blue, float alpha) {
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    // ---- scissor ----

    /** enableScissor(x1, y1, x2, y2): clips later draws to that rectangle (transformed, nested ones intersect). */
    public void method_44379(int x1, int y1, int x2, int y2) {
        AffineTransform t = transform();
        Rectangle r = t.createTransformedShape(new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1)).getBounds();
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        if (r.width < 0 || r.height < 0) r = new Rectangle(r.x, r.y, 0, 0);
        scissors.push(r);
    }

    /** disableScissor */
    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    // ---- fills ----

    /** fill(x1, y1, x2, y2, argb): corners in any order. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        int ax = Math.min(x1, x2), bx = Math.max(x1, x2), ay = Math.min(y1, y2), by = Math.max(y1, y2);
        if (ax == bx || ay == by) return;
        begin();
        g.setColor(tint(color));
        g.fill(new Rectangle2D.Float(ax, ay, bx - ax, by - ay));
        end();
    }

    /** fillGradient(x1, y1, x2, y2, colorTop, colorBottom): vertical gradient. */
    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
        int ax = Math.min(x1, x2), bx = Math.max(x1, x2), ay = Math.min(y1, y2), by = Math.max(y1, y2);
        if (ax == bx || ay == by) return;
        begin();
        g.setPaint(new GradientPaint(0, ay, tint(colorStart), 0, by, tint(colorEnd)));
        g.fill(new Rectangle2D.Float(ax, ay, bx - ax, by - ay));
        end();
    }

    // ---- textures and items ----

    /**
     * drawTexture(id, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight):
     * the region (u, v, regionWidth, regionHeight) of a textureWidth x textureHeight texture stretched over
     * (x, y, width, height).
     */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0) return;
        BufferedImage img = texture(texture);
        begin();
        if (img == null) {
            g.setColor(tint(placeholderColour(texture.toString())));
            g.fill(new Rectangle2D.Float(x, y, width, height));
        } else {
            float sx = img.getWidth() / (float) textureWidth, sy = img.getHeight() / (float) textureHeight;
            int u0 = Math.round(u * sx), v0 = Math.round(v * sy);
            int u1 = Math.round((u + regionWidth) * sx), v1 = Math.round((v + regionHeight) * sy);
            BufferedImage region = tinted(img, u0, v0, Math.max(u0 + 1, u1), Math.max(v0 + 1, v1));
            g.drawImage(region, x, y, width, height, null);
        }
        end();
    }

    /** drawItem: a 16x16 placeholder square coloured after the item (nothing for an empty stack). */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        int c = placeholderColour(stack.method_7922());
        method_25294(x + 1, y + 1, x + 15, y + 15, c);
        method_25294(x + 1, y + 1, x + 15, y + 2, 0x60FFFFFF);
    }

    /** drawItemInSlot: the stack count (when above 1) at the slot's bottom right. */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960() || stack.method_7947() == 1) return;
        String n = String.valueOf(stack.method_7947());
        matrices.method_22903();
        matrices.method_46416(0, 0, 200);
        method_51433(textRenderer, n, x + 19 - 2 - textRenderer.method_1727(n), y + 6 + 3, 0xFFFFFFFF, true);
        matrices.method_22909();
    }

    // ---- text ----

    /** drawText(String): returns the x after the text (plus 1 with a shadow). */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        return paint(textRenderer, class_327.standinChars(text), x, y, color, shadow);
    }

    /** drawText(Text) */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        return paint(textRenderer, class_327.chars(text), x, y, color, shadow);
    }

    /** drawTextWithShadow(Text) */
    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51439(textRenderer, text, x, y, color, true);
    }

    /** drawTextWithShadow(OrderedText) */
    public int method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        if (text == null) return x;
        return paint(textRenderer, class_327.chars(text), x, y, color, true);
    }

    /** drawCenteredTextWithShadow(Text): centred on centerX. */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        List<class_327.StyledChar> chars = class_327.chars(text);
        int w = textRenderer.method_27525(text);
        paint(textRenderer, chars, centerX - w / 2, y, color, true);
    }

    private int paint(class_327 tr, List<class_327.StyledChar> chars, int x, int y, int color, boolean shadow) {
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        float[] sc = RenderSystem.getShaderColor();
        int a = Math.round((argb >>> 24) * sc[3]);
        if (a <= 0) return x + tr.standinWidth(class_327.ordered(chars)) + (shadow ? 1 : 0);
        int r = Math.round(((argb >> 16) & 0xFF) * sc[0]);
        int gr = Math.round(((argb >> 8) & 0xFF) * sc[1]);
        int b = Math.round((argb & 0xFF) * sc[2]);
        begin();
        float w = tr.standinPaint(g, chars, x, y, (Math.max(a, 4) << 24) | (clamp(r) << 16) | (clamp(gr) << 8) | clamp(b), shadow);
        end();
        return x + (int) Math.ceil(w) + (shadow ? 1 : 0);
    }

    // ---- internals ----

    private AffineTransform transform() {
        Matrix4f m = matrices.method_23760().method_23761();
        AffineTransform t = AffineTransform.getScaleInstance(guiScale, guiScale);
        // 2D part of the position matrix: x' = m00 x + m10 y + m30, y' = m01 x + m11 y + m31
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return t;
    }

    private void begin() {
        g.setTransform(transform());
        g.setClip(null);
        if (!scissors.isEmpty()) {
            AffineTransform t = g.getTransform();
            g.setTransform(new AffineTransform());
            g.setClip(scissors.peek());
            g.setTransform(t);
        }
    }

    private void end() {
        g.setPaint(null);
    }

    private static Color tint(int argb) {
        float[] sc = RenderSystem.getShaderColor();
        int a = clamp(Math.round((argb >>> 24) * sc[3]));
        int r = clamp(Math.round(((argb >> 16) & 0xFF) * sc[0]));
        int gr = clamp(Math.round(((argb >> 8) & 0xFF) * sc[1]));
        int b = clamp(Math.round((argb & 0xFF) * sc[2]));
        return new Color(r, gr, b, a);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** A copy of the texture region multiplied by the shader colour. */
    private static BufferedImage tinted(BufferedImage img, int u0, int v0, int u1, int v1) {
        u0 = Math.max(0, Math.min(img.getWidth() - 1, u0));
        v0 = Math.max(0, Math.min(img.getHeight() - 1, v0));
        u1 = Math.max(u0 + 1, Math.min(img.getWidth(), u1));
        v1 = Math.max(v0 + 1, Math.min(img.getHeight(), v1));
        float[] sc = RenderSystem.getShaderColor();
        BufferedImage out = new BufferedImage(u1 - u0, v1 - v0, BufferedImage.TYPE_INT_ARGB);
        for (int j = v0; j < v1; j++) {
            for (int i = u0; i < u1; i++) {
                int p = img.getRGB(i, j);
                int a = clamp(Math.round((p >>> 24) * sc[3]));
                int r = clamp(Math.round(((p >> 16) & 0xFF) * sc[0]));
                int gr = clamp(Math.round(((p >> 8) & 0xFF) * sc[1]));
                int b = clamp(Math.round((p & 0xFF) * sc[2]));
                out.setRGB(i - u0, j - v0, (a << 24) | (r << 16) | (gr << 8) | b);
            }
        }
        return out;
    }

    /** The texture image from assets/<namespace>/<path> on the classpath, or null when absent. */
    private static BufferedImage texture(class_2960 id) {
        String path = "/assets/" + id.method_12836() + "/" + id.method_12832();
        return TEXTURES.computeIfAbsent(path, p -> {
            try (InputStream in = class_332.class.getResourceAsStream(p)) {
                return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
            } catch (Exception e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    /** An opaque mid-tone colour that stays the same for the same name. */
    private static int placeholderColour(String name) {
        int h = name.hashCode();
        int r = 70 + (h & 0x7F), gr = 70 + ((h >> 8) & 0x7F), b = 70 + ((h >> 16) & 0x7F);
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }
}
