// Stand-in for Minecraft's net.minecraft.client.texture.NativeImage (host type): an ARGB image in memory
// (a BufferedImage) that can be written as PNG.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class class_1011 implements AutoCloseable {
    private BufferedImage image;

    /** Stand-in constructor: wraps this image (not copied). */
    public class_1011(BufferedImage image) {
        this.image = image;
    }

    /** The pixels, or null once closed. */
    public BufferedImage standinImage() {
        return image;
    }

    /** writeTo(File): PNG. */
    public void method_4325(File path) throws IOException {
        if (image == null) throw new IllegalStateException("Image is not allocated.");
        File parent = path.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        if (!ImageIO.write(image, "png", path)) throw new IOException("no PNG writer for " + path);
    }

    @Override
    public void close() {
        image = null;
    }
}
