// Stand-in for Minecraft's net.minecraft.client.gl.Framebuffer (host type): the frame's colour buffer as two
// BufferedImages: each frame paints into the back one (through a DrawContext at the window's GUI scale) and
// the finished frame becomes the front one, which screenshots read.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_276 {
    private BufferedImage front;
    private BufferedImage back;

    /** Stand-in constructor: a colour buffer of this size in pixels. */
    public class_276(int width, int height) {
        standinResize(width, height);
    }

    /** Makes the colour buffer this size (new, black images when the size changes). */
    public synchronized void standinResize(int width, int height) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        if (front == null || front.getWidth() != width || front.getHeight() != height) {
            front = blank(width, height);
            back = blank(width, height);
        }
    }

    /** Starts a frame: clears the back image and gives a DrawContext over it in GUI units. */
    public synchronized class_332 standinBeginFrame(class_310 client) {
        class_1041 w = client.method_22683();
        Graphics2D g = back.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, back.getWidth(), back.getHeight());
        g.dispose();
        return new class_332(back, (float) w.method_4495(), w.method_4486(), w.method_4502());
    }

    /** Ends the frame: the painted image becomes the one shown (and read by screenshots). */
    public synchronized void standinEndFrame(class_332 context) {
        context.standinDispose();
        if (context.standinTarget() != back) return;
        BufferedImage done = back;
        back = front;
        front = done;
    }

    /** The last finished frame. */
    public synchronized BufferedImage standinImage() {
        return front;
    }

    /** A copy of the last finished frame, opaque (as a screenshot reads it). */
    public synchronized BufferedImage standinCopy() {
        BufferedImage out = new BufferedImage(front.getWidth(), front.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(front, 0, 0, null);
        g.dispose();
        return out;
    }

    private static BufferedImage blank(int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return img;
    }
}
