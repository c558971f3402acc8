/*
 * Serves as the mod entry point: onInitialize runs each subsystem's setup once, in a fixed
 * sequence, and then logs how long that took along with the weapon and rarity counts. It also
 * holds the shared mod id and logger, and a helper that builds identifiers under that id, which
 * BlastSounds uses when it registers sounds.
 */
package gg.solvenor.blastpunk;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.game.Banc;
import gg.solvenor.blastpunk.game.BlastChat;
import gg.solvenor.blastpunk.game.BlastCommands;
import gg.solvenor.blastpunk.game.Celebration;
import gg.solvenor.blastpunk.game.Duel;
import gg.solvenor.blastpunk.game.GroundLoot;
import gg.solvenor.blastpunk.game.Loot;
import gg.solvenor.blastpunk.game.Marks;
import gg.solvenor.blastpunk.game.Match;
import gg.solvenor.blastpunk.game.Shooting;
import gg.solvenor.blastpunk.game.Squads;
import gg.solvenor.blastpunk.game.Vitals;
import gg.solvenor.blastpunk.game.Zone;
import gg.solvenor.blastpunk.item.BlastItems;
import gg.solvenor.blastpunk.net.BlastNet;
import gg.solvenor.blastpunk.voice.VoiceRelay;
import gg.solvenor.blastpunk.world.BlastWorlds;
import gg.solvenor.blastpunk.world.Dropship;
import gg.solvenor.blastpunk.world.Geants;
import gg.solvenor.blastpunk.world.Plan;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlastPunk implements ModInitializer {

    public static final String MOD_ID = "blastpunk";
    public static final Logger LOG = LoggerFactory.getLogger("blastpunk");

    /**
     * Combines MOD_ID with the given path, so id("tir_smg") is built from "blastpunk" and
     * "tir_smg".
     */
    public static class_2960 id(String chemin) {
        return class_2960.method_60655(MOD_ID, chemin);
    }

    @Override
    public void onInitialize() {
        // The calls below run strictly in the listed order. BlastSounds.init must come before
        // anything reads its sound fields, because they stay null until it runs.
        long t0 = System.currentTimeMillis();
        BlastNet.enregistre();
        BlastSounds.init();
        Guns.init();
        BlastItems.init();
        BlastBlocks.init();
        Geants.init();
        GroundLoot.init();
        Loot.init();
        Shooting.init();
        Vitals.init();
        BlastWorlds.init();
        Dropship.init();
        Zone.init();
        Squads.init();
        Match.init();
        Celebration.init();
        BlastChat.init();
        VoiceRelay.init();
        Marks.init();
        BlastCommands.init();
        Banc.init();
        Duel.init();
        Plan.init();
        // BlastRarity.TOUTES.length is always 6, one per enum constant.
        LOG.info("BlastPunk prêt en {} ms — {} armes, {} raretés",
                System.currentTimeMillis() - t0, Guns.combien(), BlastRarity.TOUTES.length);
    }
}
