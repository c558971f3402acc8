package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.net.BlastNet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Les ESCOUADES : répartition des joueurs en équipes, chacune avec sa couleur, et
 * synchronisation de l'état des membres vers leurs coéquipiers.
 * <p>Les joueurs hors escouade n'ont aucun coéquipier.
 */
public final class Squads {
    private Squads() {}

    /** Couleurs d'équipe, indexées par numéro d'équipe. */
    private static final int[] PALETTE = {
            -10690453, -42296, -12602113, -14020,
            -6005761, -13727174, -30148, -11016487
    };

    /**
     * Maps each player to a team number starting at 0. A player absent from the map is in no
     * squad.
     */
    private static final Map<UUID, Integer> EQUIPES = new HashMap<>();
    private static int taille = 1;

    public static void init() {
        EQUIPES.clear();
        taille = 1;
    }

    /** Index d'équipe du joueur, ou -1 s'il n'est d'aucune escouade. */
    public static int equipe(UUID joueur) {
        Integer e = EQUIPES.get(joueur);
        return e == null ? -1 : e;
    }

    /** Couleur d'équipe ; un joueur hors escouade a la première couleur de la palette. */
    public static int couleur(UUID joueur) {
        int e = equipe(joueur);
        // A player outside any squad shares team 0's colour.
        if (e < 0) return PALETTE[0];
        // floorMod wraps past eight teams, so team 9 gets the same colour as team 1.
        return PALETTE[Math.floorMod(e, PALETTE.length)];
    }

    /** Les coéquipiers en ligne du joueur, lui exclu. */
    public static List<class_3222> coequipiers(class_3222 p) {
        List<class_3222> out = new ArrayList<>();
        if (p == null || p.method_5682() == null) return out;
        int e = equipe(p.method_5667());
        if (e < 0) return out;
        for (class_3222 q : p.method_5682().method_3760().method_14571()) {
            // The identity check leaves out the player himself.
            if (q == p) continue;
            if (equipe(q.method_5667()) == e) out.add(q);
        }
        return out;
    }

    /** Vrai pour un même joueur ou deux membres d'une même escouade. */
    public static boolean memeEquipe(UUID a, UUID b) {
        if (a == null || b == null) return false;
        // The same UUID counts as a teammate even outside any squad, so callers must exclude the
        // player where that matters.
        if (a.equals(b)) return true;
        int ea = equipe(a);
        return ea >= 0 && ea == equipe(b);
    }

    /** Forme les escouades à la taille demandée, sur la liste mélangée. */
    public static void forme(List<class_3222> joueurs, int taille) {
        // The size is clamped to at least 1 and stored even when the list is empty. Old teams are
        // cleared first.
        Squads.taille = Math.max(1, taille);
        EQUIPES.clear();
        if (joueurs == null || joueurs.isEmpty()) return;
        List<class_3222> melange = new ArrayList<>(joueurs);
        Collections.shuffle(melange);
        int numero = 0, place = 0;
        for (class_3222 p : melange) {
            // Teams fill in order: 10 players at size 4 give 0,0,0,0,1,1,1,1,2,2, and only the
            // last team can be short.
            EQUIPES.put(p.method_5667(), numero);
            if (++place >= Squads.taille) { place = 0; numero++; }
        }
    }

    /** Fin de partie : les couleurs d'équipe tombent (et avec elles les coéquipiers). */
    public static void dissous() {
        EQUIPES.clear();
    }

    public static int taille() { return taille; }

    /** Nombre d'escouades ayant encore au moins un membre vivant. */
    public static int equipesVivantes(MinecraftServer s) {
        if (s == null) return 0;
        // Integer keys for squads and UUID keys for solos never collide in this set.
        Set<Object> vues = new HashSet<>();
        for (class_3222 p : s.method_3760().method_14571()) {
            if (!Match.estVivant(p.method_5667())) continue;
            int e = equipe(p.method_5667());
            vues.add(e < 0 ? p.method_5667() : e); // un solo vivant = son escouade à lui seul
        }
        return vues.size();
    }

    /** Envoie à chaque escouade l'état de ses membres (positions, PV, bouclier, état, couleur). */
    public static void diffuse(MinecraftServer s) {
        if (s == null || EQUIPES.isEmpty()) return;
        // Teams keep the order in which their first member appears in the player list.
        Map<Integer, List<class_3222>> parEquipe = new LinkedHashMap<>();
        for (class_3222 p : s.method_3760().method_14571()) {
            int e = equipe(p.method_5667());
            if (e < 0) continue;
            parEquipe.computeIfAbsent(e, k -> new ArrayList<>()).add(p);
        }
        for (var e : parEquipe.entrySet()) {
            List<class_3222> membres = e.getValue();
            List<BlastNet.Mate> liste = new ArrayList<>(membres.size());
            // Member numbers start at 1 within each team, following the player list order.
            int numero = 1;
            for (class_3222 m : membres) {
                liste.add(new BlastNet.Mate(m.method_5667(), m.method_7334().getName(),
                        m.method_6032(), Vitals.bouclier(m), Vitals.bouclierMax(m), m.method_23317(), m.method_23318(), m.method_23321(),
                        etatDe(m), couleur(m.method_5667()), numero++));
            }
            BlastNet.SquadSync paquet = new BlastNet.SquadSync(liste);
            // Every member gets the whole list, himself included.
            for (class_3222 m : membres) BlastNet.vers(m, paquet);
        }
    }

    // 0 vivant, 1 à terre, 2 mort
    private static byte etatDe(class_3222 p) {
        // Dead takes precedence over downed.
        if (!Match.estVivant(p.method_5667())) return 2;
        if (Vitals.aTerre(p)) return 1;
        return 0;
    }
}
