/*
 * An item type carrying a calibre byte: its constructor applies a per-stack amount to the
 * settings, a static lookup maps the calibre to a carry cap, a static tally sums matching stacks
 * in the first nine slots, and the tooltip shows the calibre name, the cap and a help line.
 */
package gg.solvenor.blastpunk.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/** Pile de munitions — un item par calibre. */
public class AmmoItem extends class_1792 {
    public final byte type;
    /** Plafond de munitions par calibre. */
    private static final int[] PLAFONDS = {200, 120, 40, 160, 12, 60};

    public AmmoItem(class_1792.class_1793 settings, byte type, int parPile) {
        // parPile must be applied to the settings before they reach the superclass constructor,
        // since the settings cannot be changed afterwards here.
        super(settings.method_7889(parPile));
        this.type = type;
    }

    public static int plafond(byte type) {
        // Calibres outside 0 to 5 return 0 instead of throwing; for example, type 4 gives 12.
        return type >= 0 && type < PLAFONDS.length ? PLAFONDS[type] : 0;
    }

    /** Munitions du calibre demande portees, toutes piles dans la barre confondues. */
    public static int porte(class_1661 inv, byte type) {
        int n = 0;
        // Only slots 0 to 8 are scanned, so ammo elsewhere in the inventory is not counted.
        for (int i = 0; i < 9; i++) {
            class_1799 pile = inv.method_5438(i);
            if (pile.method_7909() instanceof AmmoItem ammo && ammo.type == type) {
                n += pile.method_7947();
            }
        }
        return n;
    }

    @Override
    public void method_7851(class_1799 pile, class_1792.class_9635 ctx,
                            List<class_2561> lignes,
                            class_1836 genre) {
        lignes.add(class_2561.method_43471("blastpunk.munition." + type)
                .method_27692(class_124.field_1080));
        // The cap is appended as a separate styled text with a leading space, e.g. " 200" for
        // calibre 0.
        lignes.add(class_2561.method_43471("blastpunk.munition.plafond")
                .method_27692(class_124.field_1063)
                .method_10852(class_2561.method_43470(" " + plafond(type))
                        .method_27692(class_124.field_1080)));
        lignes.add(class_2561.method_43471("blastpunk.munition.aide")
                .method_27692(class_124.field_1063));
    }
}
