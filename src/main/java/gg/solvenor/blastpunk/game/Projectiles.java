package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Les projectiles en vol, gérés côté serveur à chaque tick.
 * <ul>
 *   <li><b>OBUS</b> — un objet qui vole, tombe un peu (léger arc), et <i>explose au
 *       contact</i> en infligeant les dégâts à rayon dans son voisinage (avec dégradé :
 *       pleins dégâts au centre, moins au bord).</li>
 *   <li><b>FLECHE</b> (arc) — part vite, tombe peu, tape une cible sur sa trajectoire
 *       (dégâts × multiplicateur de tête selon la hauteur d'impact). Les coéquipiers
 *       du tireur ne sont pas touchés.</li>
 * </ul>
 * Le tracé est diffusé à chaque tick aux joueurs qui suivent la zone.
 */
public final class Projectiles {
    private Projectiles() {}

    public enum Genre { OBUS, FLECHE, CONFETTI, FUMEE, MIEL }

    /**
     * One entry is either a projectile in flight or a posed puddle; a puddle is a smoke or honey
     * entry with flaque > 0 and near-zero speed.
     */
    private static final class Vol {
        Genre genre;
        class_3218 monde;
        class_3222 tireur;
        class_243 pos;
        class_243 vitesse;      // blocs / tick
        float degats;
        float multTete;
        double rayon;           // rayon d'explosion ou de flaque
        int couleur;
        byte style;             // style de traceur (BlastNet.ShotFx)
        int vie;                // ticks avant péremption (sans contact)
        int rebonds;            // confetti : rebonds déjà faits
        int flaque;             // persistants : ticks restants une fois posés (fumée / miel)
        String armeId;          // arme créditée des dégâts
        int age;
    }

    /**
     * Posed puddles stay in this list, so they count toward PLAFOND as well.
     */
    private static final List<Vol> EN_VOL = new ArrayList<>();
    /** Plafond dur : nombre maximal de projectiles en vol. */
    private static final int PLAFOND = 256;

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(Projectiles::tick);
    }

    public static void lance(class_3218 monde, class_3222 tireur, GunDef def,
                             class_243 depart, class_243 direction, float degats) {
        // At the cap the launch is dropped silently, with nothing sent back to the shooter.
        if (EN_VOL.size() >= PLAFOND) return;
        boolean arc = def.famille().equals("arc");
        Vol v = new Vol();
        v.genre = arc ? Genre.FLECHE : Genre.OBUS;
        v.monde = monde;
        v.tireur = tireur;
        v.pos = depart;
        // Arrows leave at 3.6 blocks per tick and shells at 2.6.
        v.vitesse = direction.method_1029().method_1021(arc ? 3.6 : 2.6);
        v.degats = degats;
        v.multTete = def.multTete();
        v.armeId = def.id();
        v.couleur = def.couleur();
        v.style = def.styleTraceur();
        // Rayon de l'onde selon les dégâts, plafonné à 6.
        v.rayon = arc ? 0 : Math.min(6, 2.8 + degats / 110.0 * 2.4);
        // Radius example: 110 damage gives 2.8 + 2.4 = 5.2, and the cap of 6 applies from about
        // 147 damage. Lifetime uses the initial speed: range 60 at 2.6 gives ceil(39.2) + 6 = 46
        // ticks.
        v.vie = (int) Math.ceil(def.portee() * 1.7 / v.vitesse.method_1033()) + 6; // un obus monte : marge
        EN_VOL.add(v);
    }

    /**
     * Un objet lancé à la main : grenade fumigène, pot de miel ou, par défaut, grenade
     * d'improvisation à confetti. Fumée et miel se posent ensuite en flaque persistante.
     */
    public static void jette(class_3218 monde, class_3222 lanceur, String id,
                             class_243 depart, class_243 direction) {
        if (EN_VOL.size() >= PLAFOND) return;
        Vol v = new Vol();
        v.monde = monde;
        v.tireur = lanceur;
        v.pos = depart;
        // Every thrown item leaves at 1.25 blocks per tick with trace style 4.
        v.vitesse = direction.method_1029().method_1021(1.25);
        v.style = 4;
        v.armeId = id;
        switch (id) {
            case "grenade_fumee" -> {
                v.genre = Genre.FUMEE;
                v.couleur = 0xFF5AC8;
                v.rayon = 5.0;
                // vie counts flight ticks. When it runs out, the grenade is posed where it is, and
                // flaque then counts puddle ticks.
                v.vie = 40;
                v.flaque = 160; // 8 s de flaque, puis ça se dissipe
            }
            case "pot_de_miel" -> { // ralentit ceux qui restent dans la flaque (tickFlaque)
                v.genre = Genre.MIEL;
                v.couleur = 0xFFC93C;
                v.rayon = 4.0;
                v.vie = 40;
                // 120 ticks, so 6 s of puddle.
                v.flaque = 120;
            }
            default -> { // grenade d'improvisation : explose en confettis
                v.genre = Genre.CONFETTI;
                v.couleur = 0xFF5AC8;
                v.degats = 40f;
                v.rayon = 4.2;
                v.vie = 60;
            }
        }
        EN_VOL.add(v);
    }

    private static void tick(MinecraftServer serveur) {
        var it = EN_VOL.iterator();
        while (it.hasNext()) {
            Vol v = it.next();
            // An owner that is gone removes the entry, puddles included, because every later step
            // uses the owner.
            if (v.tireur == null || v.tireur.method_31481()) { it.remove(); continue; }

            // Flaque posée : plus de vol, seulement des effets.
            if (v.flaque > 0 && v.vitesse.method_1027() < 1e-4) {
                // A posed entry skips flight, life and collisions. tickFlaque returns false once
                // the puddle has expired.
                if (!tickFlaque(v)) it.remove();
                continue;
            }

            // vie is decremented before the move, so a value of 46 allows 45 moves.
            if (--v.vie <= 0) {
                // Fin de vie en vol : obus et confetti explosent sur place.
                if (v.genre == Genre.OBUS || v.genre == Genre.CONFETTI) { explose(v); it.remove(); continue; }
                // Fumée / miel au moins POSÉS quelque part, pas effacés de l'existence.
                if (v.flaque > 0) { v.vitesse = class_243.field_1353; continue; }
                // An arrow that runs out of life vanishes with no effect.
                it.remove(); continue;
            }
            v.age++;

            // Gravité selon le genre.
            double g = switch (v.genre) { case OBUS -> -0.020; case FLECHE -> -0.016; default -> -0.055; };
            v.vitesse = v.vitesse.method_1031(0, g, 0);
            class_243 suivant = v.pos.method_1019(v.vitesse);

            // Le projectile disparaît s'il entre dans un chunk non chargé.
            class_2338 vers = class_2338.method_49638(suivant);
            // Shifting by 4 turns block coordinates into chunk coordinates. The entry is dropped
            // without exploding.
            if (!v.monde.method_8393(vers.method_10263() >> 4, vers.method_10260() >> 4)) { it.remove(); continue; }

            class_3965 bloc = v.monde.method_17742(new class_3959(
                    v.pos, suivant, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, v.tireur));
            boolean touchePlein = bloc.method_17783() != class_239.class_240.field_1333;

            class_1309 touche = null;
            class_243 impact = null;
            class_243 fin = touchePlein ? bloc.method_17784() : suivant;
            // The box spans the whole segment grown by 0.45 on every side, so near misses count as
            // hits. The query already leaves out the shooter.
            class_238 balayage = new class_238(v.pos, suivant).method_1014(0.45);
            for (class_1297 e : v.monde.method_8333(v.tireur, balayage,
                    x -> x instanceof class_1309 le && le.method_5805() && !le.method_7325() && !(le instanceof class_3222 j && Vitals.etat(j) == 2))) {
                // A teammate is passed over without stopping the shot, and the first other living
                // entity is taken.
                if (e instanceof class_3222 sp && Squads.memeEquipe(v.tireur.method_5667(), sp.method_5667())) continue;
                // Only a target crossed by the flight line, before any block hit, counts; a shot
                // starting inside the grown box strikes where it starts.
                var gonfle = e.method_5829().method_1014(0.45);
                var passage = gonfle.method_1006(v.pos) ? java.util.Optional.of(v.pos) : gonfle.method_992(v.pos, fin);
                if (passage.isEmpty()) continue;
                touche = (class_1309) e; impact = passage.get(); break;
            }

            // Le tracé de ce tick est diffusé, arrêté au bloc touché le cas échéant.
            diffuse(v.monde, v.pos, new BlastNet.ShotFx(v.pos, fin, v.couleur, v.style, false));
            // Une étincelle tous les 3 ticks derrière tout ce qui n'est pas une flèche.
            if (v.genre != Genre.FLECHE && v.age % 3 == 1) {
                diffuse(v.monde, v.pos, new BlastNet.WorldFx(v.pos, "divers_etoiles", 0.42f, v.couleur, 6));
            }

            // A living target takes precedence over a block hit found in the same tick.
            if (touche != null) {
                // The impact point moves to the target's mid-height before any effect.
                v.pos = touche.method_19538().method_1031(0, touche.method_17682() * 0.5, 0);
                if (v.genre == Genre.FLECHE) {
                    boolean tete = impact.field_1351 > touche.method_23320() - 0.25;
                    frappe(v, touche, v.degats * (tete ? v.multTete : 1f), tete);
                    diffuse(v.monde, v.pos, new BlastNet.ShotFx(v.pos, v.pos, v.couleur, v.style, true));
                    it.remove();
                } else if (v.genre == Genre.CONFETTI || v.genre == Genre.OBUS) {
                    explose(v); it.remove();
                } else {
                    v.vitesse = class_243.field_1353; // fumée / miel : posés sur place
                }
                continue;
            }
            if (touchePlein) {
                class_243 normale = class_243.method_24954(bloc.method_17780().method_10163());
                // The point is pushed 0.05 out along the face normal, so the explosion or puddle
                // sits outside the block.
                v.pos = bloc.method_17784().method_1019(normale.method_1021(0.05));
                switch (v.genre) {
                    case OBUS -> { explose(v); it.remove(); }
                    case FLECHE -> { // impact de la flèche contre le bloc
                        diffuse(v.monde, v.pos, new BlastNet.ShotFx(v.pos, v.pos, v.couleur, v.style, true));
                        it.remove();
                    }
                    case CONFETTI -> {
                        // Rebond réfléchi, amorti : ça ricoche dans la géométrie et
                        // s'arrête sous un seuil de vitesse.
                        v.vitesse = v.vitesse.method_1020(normale.method_1021(2 * v.vitesse.method_1026(normale))).method_1021(0.45);
                        // The bounce reflects the speed as v − 2(v·n)n and then scales it by 0.45:
                        // 1.25 straight into a wall comes back at 0.5625. Below a squared speed of
                        // 0.02 (about 0.14) it stops.
                        if (v.vitesse.method_1027() < 0.02) v.vitesse = class_243.field_1353;
                        v.rebonds++;
                        v.monde.method_8396(null, class_2338.method_49638(v.pos), BlastSounds.POP,
                                class_3419.field_15248, 0.5f, 1.4f);
                    } // pop aigu à chaque rebond
                    default -> v.vitesse = class_243.field_1353; // fumée / miel : posées contre le bloc
                }
                continue;
            }
            // The entry only advances when nothing was hit this tick.
            v.pos = suivant;
        }
    }

    /** Persistants posés : le miel ralentit, la fumée s'affiche… puis tout s'efface. */
    private static boolean tickFlaque(Vol v) {
        // Decrement first: flaque 160 gives 159 active ticks.
        if (--v.flaque <= 0) return false;
        if (v.flaque % 10 == 0) { // 2×/s, particules diffusées aux joueurs proches
            diffuse(v.monde, v.pos, new BlastNet.WorldFx(v.pos,
                    v.genre == Genre.FUMEE ? "aura_manteau" : "divers_fleur",
                    (float) v.rayon * 0.4f, v.couleur, 20));
        }
        // Le miel ralentit les vivants présents dans la zone.
        if (v.genre == Genre.MIEL && v.flaque % 10 == 0) {
            // The box reaches rayon horizontally and 1.5 above and below the centre.
            class_238 zone = new class_238(v.pos.method_1023(v.rayon, 1.5, v.rayon), v.pos.method_1031(v.rayon, 1.5, v.rayon));
            // No entity is excluded, so the thrower and teammates are slowed too. The effect lasts
            // 25 ticks and is refreshed every 10, so it outlives leaving the zone by up to 15
            // ticks.
            for (class_1297 e : v.monde.method_8333(null, zone,
                    x -> x instanceof class_1309 le && le.method_5805())) {
                ((class_1309) e).method_6092(new class_1293(
                        class_1294.field_5909, 25, 2, false, false, true));
            }
        }
        return true;
    }

    /** Obus & confetti : onde à rayon — dégâts DÉGRADÉS (plein au centre, 30 % au bord), impulsion, son, signatures. */
    private static void explose(Vol v) {
        double r = v.rayon;
        class_238 zone = new class_238(v.pos.method_1023(r, r, r), v.pos.method_1031(r, r, r));
        // The query covers a cube, and the distance check below keeps only the sphere.
        for (class_1297 e : v.monde.method_8333(null, zone, x -> x instanceof class_1309 le && le.method_5805() && !le.method_7325() && !(le instanceof class_3222 j && Vitals.etat(j) == 2))) {
            class_1309 le = (class_1309) e;
            // memeEquipe is true for the shooter himself, so he is kept in here and takes the
            // reduced self damage instead.
            if (le instanceof class_3222 sp && sp != v.tireur && Squads.memeEquipe(v.tireur.method_5667(), sp.method_5667())) continue;
            // Distance is measured from the middle of the body's height.
            double d = le.method_19538().method_1031(0, le.method_17682() * 0.5, 0).method_1022(v.pos);
            if (d > r) continue;
            // At d = r/2 the factor is 0.65, and at d = r it is 0.3.
            float part = (float) (1 - (d / r) * 0.7); // plein au centre → 30 % au bord
            float degats = v.degats * part;
            // A shooter at the centre of a 100-damage shell takes 45.
            if (le == v.tireur) degats *= 0.45f;      // l'auto-soufflage fait moins mal

            frappe(v, le, degats, false);
            // The push is 0.65 away from the centre plus 0.3 upward, whatever the distance.
            class_243 poussee = le.method_19538().method_1020(v.pos).method_1029().method_1021(0.65).method_1031(0, 0.3, 0);
            le.method_5762(poussee.field_1352, poussee.field_1351, poussee.field_1350);
            // This flags the entity so the new velocity is sent out.
            le.field_6037 = true;
        }
        // Son d'explosion, plus un pop de confettis pour la grenade d'improvisation.
        v.monde.method_8396(null, class_2338.method_49638(v.pos), class_3417.field_15152.comp_349(),
                class_3419.field_15248, 1.0f, 1.25f);
        if (v.genre == Genre.CONFETTI) {
            v.monde.method_8396(null, class_2338.method_49638(v.pos), BlastSounds.CONFETTI,
                    class_3419.field_15248, 1f, 1f);
        }
        diffuse(v.monde, v.pos, new BlastNet.WorldFx(v.pos, "divers_eclats", (float) r * 0.5f, v.couleur, 24));
        diffuse(v.monde, v.pos, new BlastNet.WorldFx(v.pos, "impact_onde", (float) r * 0.7f, v.couleur, 16));
        diffuse(v.monde, v.pos, new BlastNet.ShotFx(v.pos, v.pos, v.couleur, (byte) 4, true)); // burst central

        // Secousse d'écran pour les joueurs proches, atténuée avec la distance.
        double portee = r * 5;
        // The shake reaches 5 times the radius. Intensity is force² × 2 capped at 1.6: at half
        // range it gives 0.5, and the cap applies above a force of about 0.89.
        for (class_3222 spectateur : PlayerLookup.around(v.monde, v.pos, portee)) {
            double d = spectateur.method_33571().method_1022(v.pos);
            float force = (float) (1 - d / portee);
            if (force <= 0.05f) continue;
            BlastNet.vers(spectateur, new BlastNet.ScreenFx((byte) 2,
                    Math.min(1.6f, force * force * 2f), v.couleur));
        }
    }

    private static void frappe(Vol v, class_1309 cible, float degats, boolean tete) {
        // Zero or negative damage sends nothing. The explosion fall-off never drops below 30 %.
        if (degats <= 0) return;
        GunDef def = Guns.get(v.armeId);
        class_243 ou = cible.method_19538().method_1031(0, cible.method_17682() * 0.8, 0);
        // A null weapon id is credited as "jetable".
        Shooting.applique(v.monde, v.tireur, def, v.armeId == null ? "jetable" : v.armeId,
                cible, degats, tete, ou);
    }

    private static void diffuse(class_3218 monde, class_243 pos, class_8710 fx) {
        class_2338 bp = class_2338.method_49638(pos);
        // Only players tracking the chunk that holds pos receive the effect.
        for (class_3222 v : PlayerLookup.tracking(monde, bp)) BlastNet.vers(v, fx);
    }
}
