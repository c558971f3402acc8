// Stand-in for Minecraft's net.minecraft.entity.player.PlayerInventory (host type): 36 main slots (0-8 the
// hotbar), 4 armour slots and the off hand, with the selected hotbar slot; insertStack merges then fills.
package net.minecraft;

public class class_1661 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037); // main
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);  // armor
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);  // offHand
    public int field_7545;          // selectedSlot
    public final class_1657 field_7546; // player

    public class_1661(class_1657 player) { this.field_7546 = player; }

    public int method_5439() { return 41; }  // size

    public class_1799 method_5438(int slot) {  // getStack
        if (slot < 0) return class_1799.field_8037;
        if (slot < 36) return field_7547.get(slot);
        if (slot < 40) return field_7548.get(slot - 36);
        if (slot == 40) return field_7544.get(0);
        return class_1799.field_8037;
    }

    public void method_5447(int slot, class_1799 stack) {  // setStack
        if (stack == null) stack = class_1799.field_8037;
        if (slot >= 0 && slot < 36) field_7547.set(slot, stack);
        else if (slot >= 36 && slot < 40) field_7548.set(slot - 36, stack);
        else if (slot == 40) field_7544.set(0, stack);
    }

    public void method_5448() {  // clear
        field_7547.clear();
        field_7548.clear();
        field_7544.clear();
    }

    public void method_5431() { }  // markDirty: nothing is cached

    /** Stand-in: the stack in the selected hotbar slot (the host's getMainHandStack). */
    public class_1799 method_7391() {
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    /**
     * insertStack: merges into stacks of the same item and components (the selected slot first, then the off
     * hand, then the main slots), then puts the rest in the first empty main slot. The given stack shrinks by
     * what went in; true if anything did.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        int before = stack.method_7947();
        int guard = 64;
        while (!stack.method_7960() && guard-- > 0) {
            int slot = standinSlotWithRoom(stack);
            if (slot < 0) slot = standinEmptySlot();
            if (slot < 0) break;
            class_1799 there = method_5438(slot);
            if (there.method_7960()) {
                int n = Math.min(stack.method_7947(), stack.method_7914());
                method_5447(slot, stack.method_7971(n));
            } else {
                int n = Math.min(stack.method_7947(), there.method_7914() - there.method_7947());
                there.method_7933(n);
                stack.method_7934(n);
            }
        }
        return stack.method_7947() < before;
    }

    private boolean standinCanMerge(class_1799 there, class_1799 stack) {
        return !there.method_7960() && class_1799.method_31577(there, stack) && there.method_7946()
                && there.method_7947() < there.method_7914();
    }

    private int standinSlotWithRoom(class_1799 stack) {
        if (standinCanMerge(method_5438(field_7545), stack)) return field_7545;
        if (standinCanMerge(method_5438(40), stack)) return 40;
        for (int i = 0; i < 36; i++) if (standinCanMerge(field_7547.get(i), stack)) return i;
        return -1;
    }

    private int standinEmptySlot() {
        for (int i = 0; i < 36; i++) if (field_7547.get(i).method_7960()) return i;
        return -1;
    }
}
