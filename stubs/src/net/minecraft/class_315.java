// Stand-in for Minecraft's net.minecraft.client.option.GameOptions (host type): the client options as
// SimpleOption values with the host's ranges, the vanilla key bindings with their default keys, and the flags
// the mod reads.
package net.minecraft;

/**
 * Holds the client options as SimpleOption values and the vanilla key bindings on their default
 * keys, read directly by the client stub's input and render code; unlike Minecraft's GameOptions,
 * which is built from the client and the options.txt file and can load and write that file, this
 * stub takes no arguments, never reads or saves anything, and keeps only some of the bindings and
 * options (no screenshot, fullscreen or player-list key, for example).
 */
public class class_315 {
    private static final String MOVE = "key.categories.movement";
    private static final String GAME = "key.categories.gameplay";
    private static final String MISC = "key.categories.misc";
    private static final String INV = "key.categories.inventory";
    private static final String MP = "key.categories.multiplayer";

    /** forwardKey, leftKey, backKey, rightKey, jumpKey, sneakKey, sprintKey */
    public final class_304 field_1894 = new class_304("key.forward", 87, MOVE);
    public final class_304 field_1913 = new class_304("key.left", 65, MOVE);
    public final class_304 field_1881 = new class_304("key.back", 83, MOVE);
    public final class_304 field_1849 = new class_304("key.right", 68, MOVE);
    public final class_304 field_1903 = new class_304("key.jump", 32, MOVE);
    public final class_304 field_1832 = new class_304("key.sneak", 340, MOVE);
    public final class_304 field_1867 = new class_304("key.sprint", 341, MOVE);
    /** inventoryKey, dropKey, swapHandsKey */
    public final class_304 field_1822 = new class_304("key.inventory", 69, INV);
    public final class_304 field_1869 = new class_304("key.drop", 81, INV);
    public final class_304 field_1831 = new class_304("key.swapOffhand", 70, INV);
    /** useKey, attackKey, pickItemKey (mouse buttons) */
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, GAME);
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, GAME);
    public final class_304 field_1871 = new class_304("key.pickItem", class_3675.class_307.field_1672, 2, GAME);
    /** chatKey, commandKey */
    public final class_304 field_1890 = new class_304("key.chat", 84, MP);
    public final class_304 field_1845 = new class_304("key.command", 47, MP);
    /** togglePerspectiveKey */
    public final class_304 field_1824 = new class_304("key.togglePerspective", 294, MISC);
    /** hotbarKeys: 1..9 */
    public final class_304[] field_1852 = new class_304[9];

    /** hudHidden (F1) */
    public boolean field_1842;
    /** pauseOnLostFocus */
    public boolean field_1837 = true;

    private class_5498 perspective = class_5498.field_26664;

    private final class_7172<Integer> fov = new class_7172<>("options.fov", 70, v -> v >= 30 && v <= 110);
    private final class_7172<Double> gamma = new class_7172<>("options.gamma", 0.5, v -> v >= 0.0 && v <= 1.0);
    private final class_7172<Integer> guiScale = new class_7172<>("options.guiScale", 0, v -> v >= 0 && v <= 16);
    private final class_7172<Integer> viewDistance =
            new class_7172<>("options.renderDistance", 12, v -> v >= 2 && v <= 32);
    private final class_7172<Integer> simulationDistance =
            new class_7172<>("options.simulationDistance", 12, v -> v >= 5 && v <= 32);
    private final class_7172<class_1659> chatVisibility =
            new class_7172<>("options.chat.visibility", class_1659.field_7538, v -> true);
    private final class_7172<class_1306> mainArm = new class_7172<>("options.mainHand", class_1306.field_6183, v -> true);
    private final class_7172<Double> chatHeightFocused =
            new class_7172<>("options.chat.height.focused", 1.0, v -> v >= 0.0 && v <= 1.0);
    private final class_7172<Double> mouseSensitivity =
            new class_7172<>("options.sensitivity", 0.5, v -> v >= 0.0 && v <= 1.0);

    public class_315() {
        for (int i = 0; i < 9; i++) field_1852[i] = new class_304("key.hotbar." + (i + 1), 49 + i, INV);
    }

    /** getFov (degrees, Integer) */
    public class_7172<Integer> method_41808() {
        return fov;
    }

    /** getGamma */
    public class_7172<Double> method_42473() {
        return gamma;
    }

    /** getGuiScale (0 = auto) */
    public class_7172<Integer> method_42474() {
        return guiScale;
    }

    /** getViewDistance (chunks) */
    public class_7172<Integer> method_42503() {
        return viewDistance;
    }

    /** getSimulationDistance (chunks) */
    public class_7172<Integer> method_42510() {
        return simulationDistance;
    }

    /** getChatVisibility */
    public class_7172<class_1659> method_42539() {
        return chatVisibility;
    }

    /** getMainArm */
    public class_7172<class_1306> method_42552() {
        return mainArm;
    }

    /** getChatHeightFocused (0..1) */
    public class_7172<Double> method_41803() {
        return chatHeightFocused;
    }

    /** getMouseSensitivity (0..1) */
    public class_7172<Double> method_42495() {
        return mouseSensitivity;
    }

    /** getPerspective */
    public class_5498 method_31044() {
        return perspective;
    }

    /** setPerspective */
    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }
}
