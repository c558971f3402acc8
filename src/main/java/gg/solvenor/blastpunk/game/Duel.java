package gg.solvenor.blastpunk.game;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

/**
 * Outil de développement (clé {@code blastpunk.duel}) : poste un bot à distance
 * fixe du premier joueur humain, tourné vers lui, et le fait riposter à une
 * cadence réglable.
 */
public final class Duel {
    private Duel() {
    }

    /** Réservé au développement : actif seulement avec {@code -Dblastpunk.duel}. */
    public static final boolean ACTIF = System.getProperty("blastpunk.duel") != null;

    /**
     * A distance of 0 or less turns the duel off: tick returns at once and tientLaLaisse is false.
     */
    private static double distance = 0;
    /** Secteur autour de l'angle de vue, en degrés (0 = droit devant). */
    private static float secteur = 0;
    /** Cadence de riposte, en ticks entre deux tirs (0 = pas de riposte). */
    private static int cadence = 0;
    /**
     * Advances only on ticks where both a shooter and a bot are present.
     */
    private static int horloge = 0;
    /** Dernier chunk du poste : le suivi des chunks du bot n'est rafraîchi que lorsqu'il en change. */
    private static int dernierCx = Integer.MIN_VALUE;
    private static int dernierCz = Integer.MIN_VALUE;
    /** Tirs partis et refusés, résumés tous les vingt essais. */
    private static int tires = 0;
    private static int refuses = 0;

    public static void init() {
        if (!ACTIF) {
            return;
        }
        ServerTickEvents.END_SERVER_TICK.register(Duel::tick);
    }

    public static void poste(MinecraftServer s, double d, float angle, String arme) {
        // Distance and sector are stored even with no bot, so tick picks up the post once one
        // appears.
        distance = d;
        secteur = angle;
        class_3222 bot = partenaire(s);
        if (bot == null) {
            return;
        }
        remetANeuf(bot);
        // A null or empty weapon name keeps the bot's current gear.
        if (arme != null && !arme.isEmpty()) {
            equipe(bot, arme);
        }
        class_3222 moi = humain(s);
        System.out.println("[BlastPunk] duel : partenaire " + bot.method_7334().getName()
                + " etat=" + Vitals.etat(bot)
                + " spectateur=" + bot.method_7325()
                + " meme equipe que le tireur="
                + (moi != null && Squads.memeEquipe(moi.method_5667(), bot.method_5667()))
                + (moi == null ? " (aucun tireur humain !)" : ""));
    }

    public static void riposte(int ticks) {
        cadence = Math.max(0, ticks);
    }

    public static void lache() {
        distance = 0;
        cadence = 0;
    }

    /** Remet le bot debout, à 45 PV et sans bouclier. */
    public static void aNu(class_3222 bot) {
        if (bot == null) {
            return;
        }
        // Any state other than 0 is woken first, before health is set.
        if (Vitals.etat(bot) != 0) {
            Vitals.reveille(bot);
        }
        bot.method_6033(45.0f);
        Vitals.setBouclierMax(bot, 50.0f);
        // Adding minus the current shield brings it to zero.
        Vitals.ajouteBouclier(bot, -Vitals.bouclier(bot));
    }

    /** Remet le bot debout, avec 100 PV et 100 de bouclier. */
    public static void remetANeuf(class_3222 bot) {
        if (bot == null) {
            return;
        }
        if (Vitals.etat(bot) != 0) {
            Vitals.reveille(bot);
        }
        bot.method_6033(100.0f);
        Vitals.setBouclierMax(bot, 100.0f);
        Vitals.ajouteBouclier(bot, 100.0f);
    }

    /** Le premier bot connecté, ou {@code null}. */
    public static class_3222 partenaire(MinecraftServer s) {
        if (s == null) {
            return null;
        }
        // The first bot in player-list order, so the same bot is chosen each tick while the list
        // is unchanged.
        for (class_3222 p : s.method_3760().method_14571()) {
            if (Bots.estUnBot(p.method_5667())) {
                return p;
            }
        }
        return null;
    }

    public static class_3222 humain(MinecraftServer s) {
        if (s == null) {
            return null;
        }
        for (class_3222 p : s.method_3760().method_14571()) {
            if (!Bots.estUnBot(p.method_5667())) {
                return p;
            }
        }
        return null;
    }

    /** Vrai pour un bot tant que le duel le tient en poste. */
    public static boolean tientLaLaisse(class_3222 p) {
        return ACTIF && distance > 0 && Bots.estUnBot(p.method_5667());
    }

    private static void tick(MinecraftServer s) {
        if (distance <= 0) {
            return;
        }
        class_3222 moi = humain(s);
        class_3222 bot = partenaire(s);
        if (moi == null || bot == null) {
            return;
        }
        horloge++;

        // Le bot est posé à la distance voulue, dans le secteur choisi autour du regard du tireur.
        float lacet = moi.method_36454() + secteur;
        double rad = Math.toRadians(lacet);
        double x = moi.method_23317() - Math.sin(rad) * distance;
        double z = moi.method_23321() + Math.cos(rad) * distance;
        bot.method_5814(x, moi.method_23318(), z);
        bot.field_6017 = 0;
        bot.method_5728(false);

        // Flooring before the shift keeps negative coordinates right, e.g. x = -0.5 gives chunk
        // -1, not 0.
        int cx = class_3532.method_15357(x) >> 4;
        int cz = class_3532.method_15357(z) >> 4;
        if (cx != dernierCx || cz != dernierCz) {
            dernierCx = cx;
            dernierCz = cz;
            bot.method_51469().method_14178().method_14096(bot);
        }

        // Tourné vers le tireur.
        double dx = moi.method_23317() - x;
        double dz = moi.method_23321() - z;
        // This is the inverse of the placement formula. A shooter straight toward -z, with dx 0
        // and dz -10, gives a yaw of -180.
        float versMoi = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        bot.method_36456(versMoi);
        bot.method_5847(versMoi);
        bot.method_5636(versMoi);
        // The bot aims at one block above the shooter's y. Pitch is negated, so a target above
        // gives a negative pitch.
        double dy = (moi.method_23318() + 1.0) - bot.method_23320();
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));

        if (cadence <= 0) {
            return;
        }
        // Le tireur repasse à 100 PV dès qu'il descend sous 60.
        if (moi.method_6032() < 100.0f * 0.6f) {
            moi.method_6033(100);
        }
        // cadence is above 0 by this point, so the modulo cannot divide by zero.
        if (horloge % cadence != 0) {
            return;
        }
        // A bot not in state 0 holds fire, and the skipped shot counts as neither fired nor
        // refused.
        if (Vitals.etat(bot) != 0) {
            return;
        }
        boolean sonne = Shooting.tire(bot, false);
        if (sonne) {
            tires++;
        } else {
            refuses++;
        }
        // The counts are reported every 20 attempts, then reset.
        if (tires + refuses >= 20) {
            System.out.println("[BlastPunk] duel riposte : " + tires + " coups partis,"
                    + " " + refuses + (" refuses — cible en creatif=" + moi.method_7337()
                    + " vie=" + Math.round(moi.method_6032())
                    + " chargeur=" + gg.solvenor.blastpunk.item.GunItem.munitions(bot.method_6047())));
            tires = 0;
            refuses = 0;
        }
    }

    /** Met l'arme (rareté rare) en main du bot, avec des munitions, et envoie son équipement aux joueurs alentour. */
    private static void equipe(class_3222 bot, String arme) {
        net.minecraft.class_1799 pile =
                gg.solvenor.blastpunk.item.BlastItems.pileArme(arme, gg.solvenor.blastpunk.BlastRarity.RARE);
        // An unknown weapon name gives an empty stack, and nothing is equipped.
        if (pile.method_7960()) {
            return;
        }
        bot.method_31548().method_5447(0, pile);
        bot.method_31548().field_7545 = 0;
        // Et des munitions de son type.
        gg.solvenor.blastpunk.data.GunDef def = gg.solvenor.blastpunk.item.GunItem.def(pile);
        if (def != null && def.typeMunition() >= 0) {
            // The weapon's ammo type goes into slot 9 as a stack of 64. Weapons with a negative
            // ammo type get none.
            bot.method_31548().method_5447(9,
                    gg.solvenor.blastpunk.item.BlastItems.pileMunition(def.typeMunition(), 64));
        }
        bot.field_7498.method_7623();
        // A copy of the stack is sent, not the stack held in the inventory.
        bot.method_51469().method_14178().method_18754(bot,
                new net.minecraft.class_2744(bot.method_5628(), java.util.List.of(
                        com.mojang.datafixers.util.Pair.of(
                                net.minecraft.class_1304.field_6173, pile.method_7972()))));
    }

    /** Le secteur du poste, ramené entre -180 et 180 degrés. */
    public static float secteur() {
        return class_3532.method_15393(secteur);
    }

    public static class_243 poste(MinecraftServer s) {
        class_3222 bot = partenaire(s);
        return bot == null ? null : bot.method_19538();
    }
}
