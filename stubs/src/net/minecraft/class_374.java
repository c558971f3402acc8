// Stand-in for Minecraft's net.minecraft.client.toast.ToastManager (host type): the vanilla toasts waiting to
// show (none are drawn; the stand-in adds none itself).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_374 {
    private final List<Object> toasts = new ArrayList<>();

    /** clear */
    public void method_2000() {
        toasts.clear();
    }

    /** Stand-in: how many toasts wait. */
    public int standinCount() {
        return toasts.size();
    }
}
