package gg.solvenor.blastpunk.item;

import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.game.Banc;
import gg.solvenor.blastpunk.game.Vitals;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Soin jetable. On le maintient pour {@code ticks} ; l'effet s'applique à la
 * fin, l'interruption (perte de vie ou de bouclier, mort) annule.
 */
public class HealItem extends class_1792 {

    public final float vie;        // PV rendus ; < 0 = pleine santé
    public final float bouclier;   // PV bouclier ; < 0 = plafond du plastron
    public final int ticks;

    /** Pose entamée par joueur : PV+bouclier au début (interruption si le total baisse). */
    private static final Map<UUID, Float> AU_DEPART = new HashMap<>();

    /** Amplificateur de la lenteur pendant la pose. */
    private static final int CRAN_IMMOBILE = 6;

    /** Durée (ticks) de la lenteur, réémise tous les 4 ticks pendant la pose. */
    private static final int LAISSE = 8;

    public HealItem(class_1792.class_1793 settings, float vie, float bouclier, int ticks, int parPile) {
        // The per-stack maximum comes from the constructor argument parPile.
        super(settings.method_7889(parPile));
        this.vie = vie;
        this.bouclier = bouclier;
        this.ticks = ticks;
    }

    @Override
    public class_1839 method_7853(class_1799 pile) {
        // Bouclier seul : animation de boisson ; sinon celle de manger.
        return bouclier != 0f && vie <= 0f ? class_1839.field_8946 : class_1839.field_8950;
    }

    @Override
    public int method_7881(class_1799 pile, class_1309 porteur) { return ticks; }

    @Override
    public class_1271<class_1799> method_7836(class_1937 monde, class_1657 joueur, class_1268 main) {
        class_1799 pile = joueur.method_5998(main);
        if (joueur instanceof class_3222 sp) {
            // A player who is not alive (state other than 0), or is a spectator, cannot start a
            // use.
            if (Vitals.etat(sp) != 0 || sp.method_7325()) {
                return class_1271.method_22431(pile);
            }
            // Rien à rendre : on ne peut pas faire mieux que le plein.
            if (!ilManqueQuelqueChose(sp)) {
                BlastSounds.pour(sp, BlastSounds.UI_ERREUR, 0.5f, 1.0f);
                return class_1271.method_22431(pile);
            }
            // Repère le total au début : une baisse pendant la pose l'interrompt.
            AU_DEPART.put(sp.method_5667(), total(sp));
            immobilise(sp); // ralentit le joueur pendant la pose
        }
        // Starting the hold here makes method_7852 run every tick and method_7861 run at the end.
        joueur.method_6019(main);
        return class_1271.method_22428(pile);
    }

    @Override
    public void method_7852(class_1937 monde, class_1309 porteur, class_1799 pile, int restants) {
        // Only server-side players are tracked, since AU_DEPART holds only their entries.
        if (monde.method_8608() || !(porteur instanceof class_3222 sp)) return;
        // Interrompu si le total (vie + bouclier) a baissé depuis le début.
        Float depart = AU_DEPART.get(sp.method_5667());
        // The 0.1 margin keeps float noise from counting as damage. With no recorded start, this
        // check is skipped.
        if (depart != null && total(sp) < depart - 0.1f) {
            annule(sp, "blastpunk.soin.interrompu");
            return;
        }
        // Interrompu si le joueur n'est plus vivant.
        if (Vitals.etat(sp) != 0) {
            annule(sp, "blastpunk.soin.interrompu");
            return;
        }
        // Réémet la lenteur tous les 4 ticks.
        if (restants % 4 == 0) immobilise(sp);
    }

    @Override
    public class_1799 method_7861(class_1799 pile, class_1937 monde, class_1309 porteur) {
        if (!(porteur instanceof class_3222 sp) || monde.method_8608()) return pile;
        // La pose est finie : le joueur est libéré avant tout test.
        AU_DEPART.remove(sp.method_5667());
        // The slowness is removed even when no heal follows, so the player is never left slowed.
        sp.method_6016(class_1294.field_5909);
        // Plus vivant : pas d'effet, la pile n'est pas consommée.
        if (Vitals.etat(sp) != 0) return pile;

        if (vie != 0f) {
            // A negative vie fills health to the maximum; otherwise the gain is capped. Example:
            // max 20, health 14, vie 10 gives 20.
            float cible = vie < 0f ? sp.method_6063()
                    : Math.min(sp.method_6063(), sp.method_6032() + vie);
            sp.method_6033(cible);
            BlastSounds.pour(sp, BlastSounds.SOIN_BANDAGE, 0.9f, 1.0f);
            // Effet d'écran vert de soin.
            BlastNet.vers(sp, new BlastNet.ScreenFx((byte) 6, 0.6f, 0x5CE06B));
        }
        if (bouclier != 0f) {
            // < 0 : remplit jusqu'au plafond.
            float montant = bouclier < 0f ? Vitals.bouclierMax(sp) : bouclier;
            Vitals.ajouteBouclier(sp, montant);
        }
        Vitals.envoie(sp);
        // Note le soin utilisé (identifiant de l'item).
        Banc.noteSoin(sp, class_7923.field_41178.method_10221(this).method_12832());
        // Creative-mode players keep the item.
        if (!sp.method_31549().field_7477) pile.method_7934(1);
        return pile;
    }

    @Override
    public void method_7840(class_1799 pile, class_1937 monde, class_1309 porteur, int restants) {
        if (!monde.method_8608() && porteur instanceof class_3222 sp) {
            // Pose abandonnée : le joueur est libéré tout de suite.
            AU_DEPART.remove(sp.method_5667());
            sp.method_6016(class_1294.field_5909);
        }
    }

    /** Interruption du soin : arrêt de l'utilisation, message et son d'erreur. */
    private void annule(class_3222 sp, String cleTraduction) {
        sp.method_6075(); // arrête l'utilisation en cours
        BlastNet.vers(sp, new BlastNet.Toast(cleTraduction, (byte) 2,
                0xFF5AC8, "bandage"));
        BlastSounds.pour(sp, BlastSounds.UI_ERREUR, 0.6f, 0.9f);
    }

    /** Ralentit fortement le joueur pendant la pose. */
    private static void immobilise(class_3222 sp) {
        // The three false flags hide the ambient marker, particles and icon of the slowness.
        sp.method_6092(new class_1293(class_1294.field_5909, LAISSE,
                CRAN_IMMOBILE, false, false, false));
    }

    /** PV vie (bouclier compris) : LA mesure d'une pose entamée. */
    private static float total(class_3222 sp) {
        return sp.method_6032() + Vitals.bouclier(sp);
    }

    @Override
    public void method_7851(class_1799 pile, class_1792.class_9635 ctx, List<class_2561> lignes, class_1836 type) {
        if (vie < 0f) lignes.add(ligne("blastpunk.soin.vie_pleine", class_124.field_1060));
        else if (vie > 0f) lignes.add(ligne("blastpunk.soin.vie", class_124.field_1060, "+" + (int) vie));
        if (bouclier < 0f) lignes.add(ligne("blastpunk.soin.bouclier_plein", class_124.field_1076));
        else if (bouclier > 0f) lignes.add(ligne("blastpunk.soin.bouclier", class_124.field_1076, "+" + (int) bouclier));
        // Example: 60 ticks shows "3.0 s".
        lignes.add(ligne("blastpunk.soin.duree", class_124.field_1080, (ticks / 20f) + " s"));
        lignes.add(class_2561.method_43471("blastpunk.soin.fragile").method_27692(class_124.field_1063));
    }

    private static class_2561 ligne(String cle, class_124 couleur) {
        return class_2561.method_43471(cle).method_27692(couleur);
    }

    private static class_2561 ligne(String cle, class_124 couleur, String valeur) {
        return class_2561.method_43471(cle).method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(" " + valeur).method_27692(couleur));
    }

    /** Plein = vie au max ET bouclier au plafond du plastron. */
    private boolean ilManqueQuelqueChose(class_3222 sp) {
        // Only the parts this item restores are checked. A shield-only item is refused when the
        // shield is full, even if health is low.
        if (vie != 0f && sp.method_6032() < sp.method_6063()) return true;
        return bouclier != 0f && Vitals.bouclier(sp) < Vitals.bouclierMax(sp);
    }
}
