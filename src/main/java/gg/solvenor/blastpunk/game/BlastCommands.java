/*
 * Registers the operator commands under the "frag" literal through Fabric's command registration
 * callback. Each branch calls into Match, Zone, Bots or Duel and then usually answers through dit,
 * which sends a translation key as feedback and returns 1 as the command result. Every branch
 * requires permission level 2, except "map", which also opens when the server's method_3724
 * returns true. The give branch checks the gun id and rarity against Guns before BlastItems builds
 * the stack. The positional duel branch first checks Duel.ACTIF and fails with 0 when it is off.
 */
package gg.solvenor.blastpunk.game;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.item.BlastItems;

import java.util.Arrays;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Les commandes d'opérateur, sous /frag.
 */
public final class BlastCommands {

    /**
     * Static holder only; the commands have no per-instance state.
     */
    private BlastCommands() {}

    /**
     * Must run during mod setup so the callback is already registered when Fabric builds the
     * dispatcher; the tree is then re-registered each time that event fires.
     */
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registre, env) ->
                dispatcher.register(class_2170.method_9247("frag")

                .then(class_2170.method_9247("start")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> { Match.lance(ctx.getSource().method_9211()); return dit(ctx.getSource(), "blastpunk.cmd.start"); }))

                .then(class_2170.method_9247("stop")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> { Match.arrete(ctx.getSource().method_9211()); return dit(ctx.getSource(), "blastpunk.cmd.stop"); }))

                // Forcer une phase du match.
                .then(class_2170.method_9247("phase")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("n", IntegerArgumentType.integer(0, 5))
                                .executes(ctx -> { Match.forcePhase((byte) IntegerArgumentType.getInteger(ctx, "n")); return dit(ctx.getSource(), "blastpunk.cmd.phase"); })))

                // Passer au palier suivant de la zone.
                .then(class_2170.method_9247("skip")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> { Zone.sauteLePalier(ctx.getSource().method_9211()); return dit(ctx.getSource(), "blastpunk.cmd.skip"); }))

                // Retour à la phase 0 : ouvert aussi hors opérateur selon le serveur.
                .then(class_2170.method_9247("map")
                        .requires(src -> src.method_9259(2)
                                || (src.method_9211() != null && src.method_9211().method_3724()))
                        .executes(ctx -> { Match.forcePhase((byte) 0); return dit(ctx.getSource(), "blastpunk.cmd.map"); }))

                .then(class_2170.method_9247("bots")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("n", IntegerArgumentType.integer(0, 16))
                                .executes(ctx -> {
                                    // The server comes from the command source, so Bots acts on
                                    // the same server that ran the command.
                                    MinecraftServer s = ctx.getSource().method_9211();
                                    int n = IntegerArgumentType.getInteger(ctx, "n");
                                    // Zero is handled apart: /frag bots 0 removes every bot and
                                    // replies with the "vide" key, instead of passing 0 to
                                    // Bots.pose.
                                    if (n == 0) { Bots.retireTous(s); return dit(ctx.getSource(), "blastpunk.cmd.bots.vide"); }
                                    // Any other value from 1 to 16 goes to Bots.pose unchanged;
                                    // for example, /frag bots 4 calls Bots.pose(s, 4).
                                    Bots.pose(s, n);
                                    return dit(ctx.getSource(), "blastpunk.cmd.bots");
                                })))

                // Donner une arme, commune si la rareté n'est pas précisée.
                .then(class_2170.method_9247("give")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("arme", StringArgumentType.word())
                                .suggests((ctx, b) -> { for (GunDef d : Guns.bases()) b.suggest(d.id()); return b.buildFuture(); })
                                .executes(ctx -> donne(ctx.getSource(), StringArgumentType.getString(ctx, "arme"),
                                        BlastRarity.COMMUN))
                                .then(class_2170.method_9244("rarete", StringArgumentType.word())
                                        .suggests((ctx, b) -> class_2172.method_9265(Arrays.stream(BlastRarity.TOUTES).map(r -> r.id).toList(), b))
                                        .executes(ctx -> donne(ctx.getSource(), StringArgumentType.getString(ctx, "arme"),
                                                BlastRarity.parId(StringArgumentType.getString(ctx, "rarete")))))))

                // Le banc de duel.
                .then(class_2170.method_9247("duel")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9247("stop")
                                .executes(ctx -> { Duel.lache(); return 1; }))
                        .then(class_2170.method_9247("nu")
                                .executes(ctx -> { Duel.aNu(Duel.partenaire(ctx.getSource().method_9211())); return 1; }))
                        .then(class_2170.method_9247("neuf")
                                .executes(ctx -> { Duel.remetANeuf(Duel.partenaire(ctx.getSource().method_9211())); return 1; }))
                        .then(class_2170.method_9247("riposte")
                                .then(class_2170.method_9244("cadence", IntegerArgumentType.integer(0, 200))
                                        .executes(ctx -> { Duel.riposte(IntegerArgumentType.getInteger(ctx, "cadence")); return 1; })))
                        .then(class_2170.method_9244("distance", IntegerArgumentType.integer(1, 120))
                                .then(class_2170.method_9244("secteur", IntegerArgumentType.integer(-180, 180))
                                        .then(class_2170.method_9244("arme", StringArgumentType.word())
                                                .suggests((ctx, b) -> { for (GunDef d : Guns.bases()) b.suggest(d.id()); return b.buildFuture(); })
                                                .executes(ctx -> {
                                                    // Returning 0 marks the command as failed for
                                                    // Brigadier, unlike the other duel branches, which
                                                    // always return 1.
                                                    if (!Duel.ACTIF) { ctx.getSource().method_9213(class_2561.method_43470("pas de banc de duel : lancer avec -Pduel")); return 0; }
                                                    // Distance (1 to 120) and sector (-180 to 180) are
                                                    // already bounded by the argument types; the gun id
                                                    // is passed as typed, because the suggestions do not
                                                    // restrict input.
                                                    Duel.poste(ctx.getSource().method_9211(), IntegerArgumentType.getInteger(ctx, "distance"),
                                                            IntegerArgumentType.getInteger(ctx, "secteur"),
                                                            StringArgumentType.getString(ctx, "arme"));
                                                    return 1;
                                                })))))));
    }

    /**
     * Shared by both give forms; with no rarity argument, the caller passes BlastRarity.COMMON.
     */
    private static int donne(class_2168 src, String arme, BlastRarity rarete) {
        class_3222 joueur = src.method_44023();
        // A source without a player entity, such as one where method_44023 yields null, gets 0 and
        // no message.
        if (joueur == null) return 0;
        // Unknown id and rarity pairs are rejected before any item is built, with the id echoed in
        // the error.
        if (Guns.variante(arme, rarete) == null) {
            src.method_9213(class_2561.method_43469("blastpunk.cmd.give.inconnue", arme));
            return 0;
        }
        // A second guard with the same error key covers the case where the item factory returns
        // null or an empty stack for a pair that Guns accepted.
        var pile = BlastItems.pileArme(arme, rarete);
        if (pile == null || pile.method_7960()) {
            src.method_9213(class_2561.method_43469("blastpunk.cmd.give.inconnue", arme));
            return 0;
        }
        // When the inventory will not take the stack, it is dropped in the world instead, so the
        // gun is never silently lost.
        if (!joueur.method_31548().method_7394(pile)) joueur.method_7328(pile, false);
        return dit(src, "blastpunk.cmd.give");
    }

    /**
     * Feedback goes only to the caller (the false flag), and the constant 1 lets every executes
     * lambda return this call directly.
     */
    private static int dit(class_2168 src, String cle) {
        // The supplier builds the translatable text lazily, only when the source actually sends
        // the feedback.
        src.method_9226(() -> class_2561.method_43471(cle), false);
        return 1;
    }
}
