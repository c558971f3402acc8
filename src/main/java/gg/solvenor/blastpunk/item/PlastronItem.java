/*
 * Raises a player's shield ceiling, on a server-side right click, to a value picked from the
 * stack's rarity. The rarity is the only entry that pile writes into the stack's data component,
 * and rarete reads it back, falling to COMMUN when either is missing. The use handler compares
 * that value with Vitals.bouclierMax and only ever raises it, so an equal or lower plate is
 * refused and kept. The tooltip and the coloured name read the same rarity.
 */
package gg.solvenor.blastpunk.item;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.game.Vitals;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Plastron : relève le plafond de bouclier du joueur selon sa rareté.
 *
 * <p>Sans effet (et non consommé) si le plafond actuel est déjà au moins
 * aussi haut. La rareté vit dans le composant {@code frag_rarete} de la
 * pile.</p>
 */
public class PlastronItem extends class_1792 {

    public PlastronItem(class_1792.class_1793 settings) {
        // Settings are limited to a count of one before reaching the superclass, so each stack
        // holds a single plate.
        super(settings.method_7889(1));
    }

    /** Plafond de bouclier selon la rareté. */
    public static float plafond(BlastRarity rarete) {
        // Named rarities map in pairs, for example EPIQUE gives 75; any rarity not listed here
        // falls to 100.
        return switch (rarete) {
            case COMMUN, PEU_COMMUN -> 50f;
            case RARE, EPIQUE -> 75f;
            default -> 100f;
        };
    }

    /**
     * No component or no frag_rarete key both give COMMUN, so a plain stack acts as a 50-point
     * plate.
     */
    public static BlastRarity rarete(class_1799 pile) {
        class_9279 composant = pile.method_57824(class_9334.field_49628);
        if (composant == null) return BlastRarity.COMMUN;
        class_2487 tag = composant.method_57461();
        return tag.method_10545("frag_rarete")
                ? BlastRarity.parId(tag.method_10558("frag_rarete")) : BlastRarity.COMMUN;
    }

    /** Fabrique une pile de plastron à la rareté donnée. */
    public static class_1799 pile(class_1792 objet, BlastRarity rarete) {
        class_1799 pile = new class_1799(objet);
        class_2487 tag = new class_2487();
        tag.method_10582("frag_rarete", rarete.id);
        pile.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return pile;
    }

    // Le nom prend la couleur de la rareté (commun par défaut).
    @Override
    public class_2561 method_7864(class_1799 pile) {
        // The base name is copied before styling, so the rarity colour is applied to this stack's
        // text only.
        return super.method_7864(pile).method_27661().method_27692(rarete(pile).format);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 monde, class_1657 joueur, class_1268 main) {
        class_1799 pile = joueur.method_5998(main);
        if (joueur instanceof class_3222 sp) {
            if (Vitals.etat(sp) != 0 || sp.method_7325()) {
                return class_1271.method_22431(pile);
            }
            float nouveau = plafond(rarete(pile));
            // Strictly higher only: with a current ceiling of 75, an EPIQUE plate (75) is refused
            // with the error sound and not consumed.
            if (nouveau <= Vitals.bouclierMax(sp)) {
                BlastSounds.pour(sp, BlastSounds.UI_ERREUR, 0.5f, 1.0f);
                return class_1271.method_22431(pile);
            }
            Vitals.setBouclierMax(sp, nouveau);
            BlastSounds.pour(sp, BlastSounds.SOIN_BOUCLIER, 1.0f, 0.9f);
            // When the abilities flag field_7477 is set, the ceiling still rises but the plate is
            // kept.
            if (!sp.method_31549().field_7477) {
                pile.method_7934(1);
            }
            return class_1271.method_22427(pile);
        }
        // Outside a server player the stack is untouched and the result hangs on monde.field_9236.
        return class_1271.method_29237(pile, monde.field_9236);
    }

    @Override
    public void method_7851(class_1799 pile, class_1792.class_9635 ctx, List<class_2561> lignes, class_1836 type) {
        BlastRarity rarete = rarete(pile);
        lignes.add(class_2561.method_43471("blastpunk.plastron.plafond").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(" " + (int) plafond(rarete)).method_27692(rarete.format)));
        lignes.add(class_2561.method_43471("blastpunk.plastron.aide").method_27692(class_124.field_1063));
    }
}
