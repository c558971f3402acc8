/*
 * Holds a chest's per-position data: a loot table name, a richness level, a fallback rarity byte
 * and two timestamps. regle, ouvre and creve each update fields and then call pousse. pousse marks
 * the change and, on the server, signals a block update so that clients refresh through the packet
 * built at the bottom. method_11007 and method_11014 save and load the same five keys, falling
 * back to defaults when keys are missing.
 */
package gg.solvenor.blastpunk.block;

import gg.solvenor.blastpunk.BlastRarity;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/**
 * L'âme d'un coffre: sa table, sa richesse, sa rareté, et les heures
 * d'ouverture et de crevaison ({@code -1} tant qu'elles ne sont pas fixées).
 */
public class CoffreBlockEntity extends class_2586 {

    /**
     * A fresh entity starts with table coffre, richness 1, rarity index 0, and -1 for both times,
     * meaning not set.
     */
    private String table = "coffre";
    private int richesse = 1;
    private byte rarete = 0;
    private long ouvertA = -1;
    private long creveA = -1;

    public CoffreBlockEntity(class_2338 pos, class_2680 state) {
        super(BlastBlocks.COFFRE_BE(), pos, state);
    }

    public String table() { return table; }
    public int richesse() { return richesse; }

    /** La rareté lue dans l'état du bloc (fait foi), retombe sur celle du coffre. */
    public BlastRarity rarete() {
        class_2680 etat = method_11010();
        // The block state wins whenever it carries RARETE. The byte field only serves a state
        // without that property, or no state at all.
        if (etat != null && etat.method_28498(BlastBlocks.RARETE)) {
            return BlastRarity.parIndice(etat.method_11654(BlastBlocks.RARETE));
        }
        return BlastRarity.parIndice(rarete);
    }

    /**
     * Any non-negative opening time counts as opened, so tick 0 reads as opened while -1 does not.
     */
    public boolean ouvert() { return ouvertA >= 0L; }
    public long ouvertA() { return ouvertA; }
    public long creveA() { return creveA; }

    public void regle(String table, int richesse, BlastRarity rarete) {
        // A null or empty table falls back to coffre. Richness is clamped to 0..3, so 5 becomes 3
        // and -2 becomes 0. A null rarity stores index 0; otherwise its ordinal is stored.
        this.table = table == null || table.isEmpty() ? "coffre" : table;
        this.richesse = Math.max(0, Math.min(3, richesse));
        this.rarete = (byte) (rarete == null ? 0 : rarete.ordinal());
        pousse();
    }

    /** Note l'heure d'ouverture et celle de crevaison. */
    public void ouvre(long quand, long quandCreve) {
        // Both times are stored as given, and ouvert() then reports true whenever quand is
        // non-negative.
        this.ouvertA = quand;
        this.creveA = quandCreve;
        pousse();
    }

    /** Efface l'heure de crevaison. */
    public void creve() {
        // Only the burst time is reset. ouvertA stays, so the chest still reads as opened.
        this.creveA = -1L;
        pousse();
    }

    private void pousse() {
        method_5431();
        // field_9236 is true on the client side. The update call runs only on the server and
        // passes the same state as both old and new, with flag 3.
        if (field_11863 != null && !field_11863.field_9236) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        // The keys written here must match the ones method_11014 reads.
        super.method_11007(nbt, registries);
        nbt.method_10582("table", table);
        nbt.method_10569("richesse", richesse);
        nbt.method_10567("rarete", rarete);
        nbt.method_10544("ouvertA", ouvertA);
        nbt.method_10544("creveA", creveA);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        // A missing table key keeps the current value, while the other missing keys reset to their
        // defaults. Loaded richness is taken as stored; only regle applies the 0..3 range.
        if (nbt.method_10545("table")) table = nbt.method_10558("table");
        richesse = nbt.method_10545("richesse") ? nbt.method_10550("richesse") : 1;
        rarete = nbt.method_10571("rarete");
        ouvertA = nbt.method_10545("ouvertA") ? nbt.method_10537("ouvertA") : -1L;
        creveA = nbt.method_10545("creveA") ? nbt.method_10537("creveA") : -1L;
    }

    // Synchronisation avec le client.

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // Reuses method_38244 with the same registries for the tag sent to the client.
        return method_38244(registries);
    }
    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
