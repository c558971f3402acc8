/*
 * Registers every sound of the mod under its own identifiers and keeps each one in a public static
 * field. It also offers helpers to play a sound at a point, from an entity, to one player, or
 * around a point for everyone but one player, all in the same sound category. init must run before
 * any field is read, and each registration is also recorded in TOUS so noms can list the names.
 * tirDe and porteeTir turn a weapon definition's family into its shot sound and a range value.
 */
package gg.solvenor.blastpunk;

import gg.solvenor.blastpunk.data.GunDef;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/**
 * Les sons de Blast Punk, enregistrés sous l'espace de noms du mod.
 */
public final class BlastSounds {
    private BlastSounds() {}

    /**
     * Insertion-ordered, so names come back in the order init registered them; keyed by short
     * name, so a repeated name would replace the earlier entry here.
     */
    private static final Map<String, class_3414> TOUS = new LinkedHashMap<>();

    /** Enregistre un son sous l'id du mod et le garde dans TOUS. */
    private static class_3414 son(String nom) {
        // The one identifier serves both as the registry key and to build the sound, so the two
        // always match.
        class_2960 id = BlastPunk.id(nom);
        class_3414 s = class_2378.method_10230(class_7923.field_41172, id,
                class_3414.method_47908(id));
        TOUS.put(nom, s);
        return s;
    }

    // ---- Coups de feu : un son par FAMILLE d'arme ----
    public static class_3414 TIR_PISTOLET, TIR_SMG, TIR_ASSAUT, TIR_POMPE,
            TIR_SNIPER, TIR_MITRAILLEUSE, TIR_LANCE, TIR_ARC, TIR_LASER, TIR_BULLE, TIR_VIDE;
    // ---- Armes & tir ----
    public static class_3414 RECHARGE_DEBUT, RECHARGE_CLIC, RECHARGE_FIN, DEGAINE,
            VISEE_ON, VISEE_OFF, TOUCHE, TOUCHE_TETE, BOUCLIER_TOUCHE,
            BOUCLIER_CASSE, ELIMINATION, ABATTU, RICOCHET;
    // ---- Loot & soins ----
    public static class_3414 COFFRE_OUVRE, COFFRE_ECLATE, RAMASSE, RAMASSE_RARE,
            RAMASSE_LEGENDAIRE, FAISCEAU, SOIN_BANDAGE, SOIN_BOUCLIER, RELEVAGE, RELEVE;
    // ---- Match & vol ----
    public static class_3414 AVION, SAUT, PARACHUTE, ATTERRISSAGE, ZONE_ALERTE, ZONE,
            DEPART, VICTOIRE, DEFAITE, COMPTE, TOP_ELIM;
    // ---- Interface ----
    public static class_3414 UI_CLIC, UI_SURVOL, UI_OUVRE, UI_FERME, UI_ERREUR,
            UI_VALIDE, REPERE, REPERE_ENNEMI;
    // ---- Divers ----
    public static class_3414 BOING, POP, CONFETTI, RESSORT, KLAXON, GLISSADE, AGRIPPE, ROULADE;

    /**
     * Call once before any field is read, since every field starts null; the order of the calls
     * sets the order noms reports.
     */
    public static void init() {
        TIR_PISTOLET = son("tir_pistolet"); TIR_SMG = son("tir_smg");
        TIR_ASSAUT = son("tir_assaut"); TIR_POMPE = son("tir_pompe");
        TIR_SNIPER = son("tir_sniper"); TIR_MITRAILLEUSE = son("tir_mitrailleuse");
        TIR_LANCE = son("tir_lance"); TIR_ARC = son("tir_arc");
        TIR_LASER = son("tir_laser"); TIR_BULLE = son("tir_bulle");
        TIR_VIDE = son("tir_vide"); RECHARGE_DEBUT = son("recharge_debut");
        RECHARGE_CLIC = son("recharge_clic"); RECHARGE_FIN = son("recharge_fin");
        DEGAINE = son("degaine"); VISEE_ON = son("visee_on");
        VISEE_OFF = son("visee_off"); TOUCHE = son("touche");
        TOUCHE_TETE = son("touche_tete"); BOUCLIER_TOUCHE = son("bouclier_touche");
        BOUCLIER_CASSE = son("bouclier_casse"); ELIMINATION = son("elimination");
        ABATTU = son("abattu"); RICOCHET = son("ricochet");
        COFFRE_OUVRE = son("coffre_ouvre"); COFFRE_ECLATE = son("coffre_eclate");
        RAMASSE = son("ramasse"); RAMASSE_RARE = son("ramasse_rare");
        RAMASSE_LEGENDAIRE = son("ramasse_legendaire"); FAISCEAU = son("faisceau");
        SOIN_BANDAGE = son("soin_bandage"); SOIN_BOUCLIER = son("soin_bouclier");
        RELEVAGE = son("relevage"); RELEVE = son("releve");
        AVION = son("avion"); SAUT = son("saut"); PARACHUTE = son("parachute");
        ATTERRISSAGE = son("atterrissage"); ZONE_ALERTE = son("zone_alerte");
        ZONE = son("zone"); DEPART = son("depart"); VICTOIRE = son("victoire");
        DEFAITE = son("defaite"); COMPTE = son("compte"); TOP_ELIM = son("top_elim");
        UI_CLIC = son("ui_clic"); UI_SURVOL = son("ui_survol");
        UI_OUVRE = son("ui_ouvre"); UI_FERME = son("ui_ferme");
        UI_ERREUR = son("ui_erreur"); UI_VALIDE = son("ui_valide");
        REPERE = son("repere"); REPERE_ENNEMI = son("repere_ennemi");
        BOING = son("boing"); POP = son("pop"); CONFETTI = son("confetti");
        RESSORT = son("ressort"); KLAXON = son("klaxon");
        GLISSADE = son("glissade"); AGRIPPE = son("agrippe"); ROULADE = son("roulade");
    }

    /** Tous les noms enregistrés, dans l'ordre d'enregistrement. */
    public static Iterable<String> noms() {
        // Returns the map's live key view rather than a copy, so it is empty before init and
        // reflects everything registered since.
        return TOUS.keySet();
    }

    /** Tout le monde autour, en précisant le point d'émission. */
    public static void joue(class_1937 monde, class_243 pos, class_3414 son, float volume, float hauteur) {
        // Unpacks the vector into its three coordinates and uses the same category as every other
        // helper.
        monde.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350, son, class_3419.field_15248, volume, hauteur);
    }

    public static void joue(class_1937 monde, class_2338 pos, class_3414 son, float volume, float hauteur) {
        // Same call as autour, but with null in the slot where autour passes the player to leave
        // out.
        monde.method_8396(null, pos, son, class_3419.field_15248, volume, hauteur);
    }

    /** Émis depuis une entité (tout le monde l'entend). */
    public static void sur(class_1297 entite, class_3414 son, float volume, float hauteur) {
        // World and coordinates are read from the entity at the moment of the call.
        entite.method_37908().method_43128(null, entite.method_23317(), entite.method_23318(), entite.method_23321(),
                son, class_3419.field_15248, volume, hauteur);
    }

    /** Envoyé à UN joueur. */
    public static void pour(class_3222 joueur, class_3414 son, float volume, float hauteur) {
        // A null player is quietly ignored; the other helpers have no such check on their world or
        // entity argument.
        if (joueur != null) {
            joueur.method_17356(son, class_3419.field_15248, volume, hauteur);
        }
    }

    /** Autour d'un point, sauf pour le joueur donné. */
    public static void autour(class_1937 monde, class_1657 sauf, class_2338 pos, class_3414 son, float volume, float hauteur) {
        monde.method_8396(sauf, pos, son, class_3419.field_15248, volume, hauteur);
    }

    // ---- Son de tir d'une arme ----

    /** Le son de coup de feu selon la FAMILLE de l'arme ; le style de
     *  traceur 6 joue tir_bulle. */
    public static class_3414 tirDe(GunDef def) {
        // A null definition falls back to BOING. Tracer style 6 is checked before the family, so a
        // sniper with style 6 still plays TIR_BULLE. "magie" maps to TIR_LASER, and any family not
        // listed, such as "baton", gives BOING.
        if (def == null) return BOING;
        if (def.styleTraceur() == 6) return TIR_BULLE;
        return switch (def.famille()) {
            case "pistolet" -> TIR_PISTOLET;
            case "smg" -> TIR_SMG;
            case "assaut" -> TIR_ASSAUT;
            case "pompe" -> TIR_POMPE;
            case "sniper" -> TIR_SNIPER;
            case "mitrailleuse" -> TIR_MITRAILLEUSE;
            case "lance" -> TIR_LANCE;
            case "arc" -> TIR_ARC;
            case "magie" -> TIR_LASER;
            default -> BOING;
        };
    }

    /** Portée d'un son de tir selon la famille de l'arme. */
    public static float porteeTir(GunDef def) {
        // A null definition gives 1.4, which is not the same as the 1.2 returned for an unknown
        // family. sniper has the largest value, 5.0, while mitrailleuse and lance share 3.6.
        // Unlike tirDe, the tracer style is not consulted, so a style-6 sniper still returns 5.0.
        if (def == null) return 1.4f;
        return switch (def.famille()) {
            case "sniper" -> 5.0f;
            case "mitrailleuse" -> 3.6f;
            case "lance" -> 3.6f;
            case "pompe" -> 3.2f;
            case "assaut" -> 2.8f;
            case "smg" -> 2.4f;
            case "pistolet" -> 2.2f;
            case "magie" -> 2.0f;
            case "arc" -> 1.5f;
            default -> 1.2f;
        };
    }
}
