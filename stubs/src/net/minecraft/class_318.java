// Stand-in for Minecraft's net.minecraft.client.util.ScreenshotRecorder (host type): copies the framebuffer's
// image and saves it as PNG under <game dir>/screenshots.
package net.minecraft;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

public class class_318 {
    private class_318() {
    }

    /** takeScreenshot(Framebuffer): a copy of the current frame. */
    public static class_1011 method_1663(class_276 framebuffer) {
        return new class_1011(framebuffer.standinCopy());
    }

    /**
     * saveScreenshot(gameDirectory, fileName, framebuffer, messageReceiver): writes
     * gameDirectory/screenshots/fileName (a dated name when fileName is null) and reports
     * "screenshot.success" or "screenshot.failure" to the receiver.
     */
    public static void method_22690(File gameDirectory, String fileName, class_276 framebuffer,
            Consumer<class_2561> messageReceiver) {
        File dir = new File(gameDirectory, "screenshots");
        dir.mkdirs();
        File file = fileName == null
                ? new File(dir, new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png")
                : new File(dir, fileName);
        try (class_1011 image = method_1663(framebuffer)) {
            image.method_4325(file);
            messageReceiver.accept(class_2561.method_43469("screenshot.success", file.getName()));
        } catch (Exception e) {
            System.err.println("[stand-in] Couldn't save screenshot " + file + ": " + e);
            messageReceiver.accept(class_2561.method_43469("screenshot.failure", String.valueOf(e.getMessage())));
        }
    }
}
