package gg.solvenor.blastpunk.client.fx;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.client.mixin.WorldRendererAccessor;
import gg.solvenor.blastpunk.client.render.LargageRenderer;
import gg.solvenor.blastpunk.net.BlastNet;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SequencedMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_9799;

import org.joml.Matrix4f;

/**
 * Le rendu client des effets de Blastpunk.
 *
 * <p>Les effets du monde se dessinent après la passe translucide, ceux de
 * l'écran dans le rendu de l'interface. Les recettes (modèle et sprite-sheet)
 * sont lues dans les ressources {@code models/fx/} et {@code textures/fx/}.
 */
@Environment(EnvType.CLIENT)
public final class BlastFx {
    /** Plafonds du nombre d'effets par famille. */
    static final int MAX_TRACEURS = 400;
    static final int MAX_IMPACTS = 200;
    static final int MAX_CONFETTIS = 3000;
    static final int MAX_MONDE = 120;
    static final int MAX_AMBIANCE = 220;
    static final int MAX_PAS = 260;
    static final int MAX_LUEURS = 24;
    static final int MAX_SIFFLETS = 24;
    static final int MAX_EMOTES = 6;

    /** Rayon de vision des effets. */
    static final double PORTEE = 128.0;

    /** {@link #PORTEE} au carré. */
    static final double PORTEE2 = 16384.0;

    /** Portée des particules décoratives. */
    static final double PORTEE_DECOR = 64.0;
    /**
     * Derived from PORTEE_DECOR, so it follows any change to it: 64² = 4096.
     */
    static final double PORTEE_DECOR2 = PORTEE_DECOR * PORTEE_DECOR;

    /** Images d'un sprite-sheet animé (le curseur défile à travers). */
    static final int IMAGES = 8;

    private BlastFx() {}

    public static void init() {
        WorldRenderEvents.AFTER_TRANSLUCENT.register(BlastFx::rendMonde);
        HudRenderCallback.EVENT.register((ctx, delta) -> {
            EffetsEcran.dessine(ctx);
            Confettis.dessineEcran(ctx);
            dessineCompteur(ctx);
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Leaving the world drops every effect, so none carries over into the next world.
            if (client.field_1687 == null) {
                oublie();
                return;
            }
            // While this flag is set no effect ages, so effects freeze in place instead of
            // expiring.
            if (client.method_1493()) return;
            Traceurs.tick();
            Impacts.tick();
            Confettis.tick();
            EffetsEcran.tick();
            Ambiance.tick();
            Pas.tick();
            Emotes.tick();
            FaisceauRarete.tick();
            MurDeZone.tick();
            tickMonde();
        });
    }

    private static void oublie() {
        Traceurs.oublie();
        Impacts.oublie();
        Confettis.oublie();
        Ambiance.oublie();
        Pas.oublie();
        Emotes.oublie();
        FaisceauRarete.oublie();
        MurDeZone.oublie();
        synchronized (ACTIFS) {
            ACTIFS.clear();
        }
    }

    /**
     * Les compteurs actifs/plafond à l'écran, affichés avec l'écran de débogage.
     */
    private static void dessineCompteur(class_332 ctx) {
        var mc = class_310.method_1551();
        if (mc.method_53526() == null || !mc.method_53526().method_53536()) return;
        int actifs;
        synchronized (ACTIFS) {
            actifs = ACTIFS.size();
        }
        String[] lignes = {
                "[fx] recettes " + actifs + "/" + MAX_MONDE,
                "[fx] ambiance " + Ambiance.combien() + "/" + MAX_AMBIANCE,
                "[fx] pas      " + Pas.combien() + "/" + MAX_PAS,
                "[fx] traceurs " + Traceurs.combien() + "/" + MAX_TRACEURS,
                "[fx] impacts  " + Impacts.combien() + "/" + MAX_IMPACTS,
                "[fx] confetti " + Confettis.combien() + "/" + MAX_CONFETTIS,
                "[fx] emotes   " + Emotes.combien() + "/" + MAX_EMOTES
        };
        // Room for a header plus seven lines of 12 px, with a 4 px margin. Seven lines give a top
        // at height - 100.
        int y = ctx.method_51443() - 12 * (lignes.length + 1) - 4;
        ctx.method_51439(mc.field_1772,
                class_2561.method_43471("blastpunk.fx.compteur"), 4, y, 0xFFFFF2D8, true);
        y += 12;
        for (String l : lignes) {
            ctx.method_51433(mc.field_1772, l, 4, y, 0xFFA8F79B, true);
            y += 12;
        }
    }

    public static void tir(BlastNet.ShotFx fx) {
        Traceurs.ajoute(fx.debut(), fx.fin(), fx.couleur(), fx.style(), fx.impact());
        if (fx.impact()) Impacts.au(fx.debut(), fx.fin(), fx.couleur(), fx.style());
    }

    /**
     * L'explosion et la gerbe d'un coffre qu'on ouvre, plus fournies selon la
     * rareté.
     */
    public static void coffre(class_243 pos, byte rarete, int couleur) {
        // Particle count grows by 45 per rarity step. Example: rarity 2 gives 150 confetti and a
        // shard scale of 1.64.
        int n = 60 + rarete * 45;
        Confettis.gerbe(pos.method_1031(0, 0.6, 0), couleur, n, 0.55f);
        monde(pos.method_1031(0, 0.5, 0), "divers_eclats", 1.4f + rarete * 0.12f, couleur, 12);
        monde(pos.method_1031(0, 0.9, 0), "divers_etoiles", 1.1f, couleur, 16);
        Impacts.onde(pos.method_1031(0, 0.1, 0), couleur, 2.2f);
    }

    /**
     * Lance une recette par son nom. Une recette absente est ignorée en
     * silence ; au plafond, la plus ancienne laisse sa place.
     */
    public static void monde(class_243 pos, String recette, float echelle, int couleur, int dureeTicks) {
        // This name is passed to LargageRenderer.vu even when no recipe resolves for it.
        if ("trainee_fumee_fumee".equals(recette)) LargageRenderer.vu(pos);
        Recette r = recette(recette, couleur);
        if (r == null) return;
        synchronized (ACTIFS) {
            // The list is kept in insertion order, so index 0 is the oldest effect. It is dropped
            // to keep at most MAX_MONDE recipes.
            if (ACTIFS.size() >= MAX_MONDE) ACTIFS.remove(0);
            // A duration of at least 1 keeps the frame division in dessineRecettes away from zero.
            // A scale of at least 0.05 keeps the quads visible.
            ACTIFS.add(new Effet(pos, r, Math.max(0.05f, echelle), couleur, Math.max(1, dureeTicks), 0));
        }
    }

    public static void ecran(byte genre, float force, int couleur) {
        EffetsEcran.declenche(genre, force, couleur);
    }

    /**
     * Un coup encaissé : l'écran marque la direction de la source et se
     * teinte en rouge pour le genre 0, en bleu sinon.
     */
    public static void encaisse(class_243 source, float force, byte genre) {
        EffetsEcran.venuDe(source);
        EffetsEcran.declenche((byte) 0, force, genre == 0 ? 0xFF5AC8 : 0x5AC8FF);
    }

    /** Un quad de la recette : ses 4 coins (en blocs, centrés) et son UV normalisé. */
    @Environment(EnvType.CLIENT)
    record Plan(float[] coins, float u0, float v0, float u1, float v1) {}

    /** Une recette résolue : ses plans et la texture du sprite-sheet associé. */
    @Environment(EnvType.CLIENT)
    record Recette(List<Plan> plans, class_2960 texture) {}

    @Environment(EnvType.CLIENT)
    private record Effet(class_243 pos, Recette r, float echelle, int couleur, int duree, int age) {}

    private static final List<Effet> ACTIFS = new ArrayList<>();
    private static final Map<String, Recette> CACHE = new HashMap<>();
    private static final Recette ABSENTE =
            new Recette(List.of(), class_2960.method_60655("blastpunk", "absente"));

    /** Anciens noms de recettes vers leurs équivalents actuels. */
    private static final Map<String, String> ALIAS = Map.ofEntries(
            Map.entry("impact_gerbe", "impact_eclats"),
            Map.entry("faisceau_trait", "faisceau_fin"),
            Map.entry("faisceau_onde", "faisceau_electrique"),
            Map.entry("faisceau_colonne", "faisceau_epais"),
            Map.entry("divers_eclats", "eclat_verre"),
            Map.entry("divers_etoiles", "impact_etoile"),
            Map.entry("divers_fleur", "impact_fleur"),
            Map.entry("divers_confetti", "impact_etoile"),
            Map.entry("aura_manteau", "aura_halo"),
            Map.entry("impact_onde", "onde_de_choc"),
            Map.entry("flash_muzzle", "flash_etoile"));

    /** Rampes de couleur disponibles pour les recettes. */
    private static final String[] RAMPES =
            {"feu", "or", "poison", "glace", "plasma", "vide", "sang", "fumee"};

    /** Teinte (0-360) de chaque rampe, pour retenir la plus proche d'une couleur ; -1 : sans teinte. */
    private static final float[] TEINTES = {17f, 41f, 109f, 195f, 218f, 272f, 354f, -1f};

    /**
     * Résout une recette par nom et couleur. Un nom sans rang ni rampe reçoit
     * la rampe la plus proche de la couleur. Le résultat, même absent, est
     * gardé en cache.
     */
    private static Recette recette(String demande, int couleur) {
        // un nom qui porte son rang ne passe pas par les alias
        String nom = porteUnRang(demande) ? demande : ALIAS.getOrDefault(demande, demande);
        // The key keeps only the 24 colour bits, so colours differing only in their top byte share
        // one cache entry. Example: 0xFF5AC8 and 0x805AC8 both give "name#5949384".
        String cle = nom + "#" + (couleur & 0xFFFFFF);
        Recette dedans;
        synchronized (CACHE) {
            dedans = CACHE.get(cle);
        }
        // ABSENTE marks a name already tried and not found, so a missing file is looked up only
        // once per name and colour; callers still get null for it.
        if (dedans != null) return dedans == ABSENTE ? null : dedans;
        // A name that already ends with a ramp or a rarity id is used as the file name unchanged.
        // Otherwise the ramp nearest the colour is appended, so "impact_etoile" with 0xFF5AC8
        // loads "impact_etoile_sang".
        String fichier = aUneRampe(nom) ? nom : nom + "_" + rampe(couleur);
        Recette chargee = charge(fichier);
        synchronized (CACHE) {
            // A failed load is cached too. A resource added later stays unseen until CACHE is
            // cleared, and nothing in this class clears it.
            CACHE.put(cle, chargee == null ? ABSENTE : chargee);
        }
        return chargee;
    }

    /** Vrai si la recette existe pour cette couleur. */
    static boolean aRecette(String recette, int couleur) {
        // The check loads and caches the recipe as a side effect, so a later monde call with the
        // same name and colour finds it in CACHE.
        return recette(recette, couleur) != null;
    }

    private static boolean aUneRampe(String nom) {
        for (String r : RAMPES) if (nom.endsWith("_" + r)) return true;
        return porteUnRang(nom);
    }

    /** Vrai si le nom finit par l'identifiant d'une rareté. */
    private static boolean porteUnRang(String nom) {
        for (var r : BlastRarity.TOUTES)
            if (nom.endsWith("_" + r.id)) return true;
        return false;
    }

    /**
     * La rampe la plus proche de la teinte d'une couleur ; les couleurs peu
     * saturées vont à la fumée.
     */
    static String rampe(int couleur) {
        float r = ((couleur >> 16) & 0xFF) / 255f;
        float v = ((couleur >> 8) & 0xFF) / 255f;
        float b = (couleur & 0xFF) / 255f;
        float max = Math.max(r, Math.max(v, b));
        float min = Math.min(r, Math.min(v, b));
        // A spread of channels under 0.12 counts as grey and goes to "fumee" before any hue is
        // computed. Example: 0x808080 has a spread of 0.
        if (max - min < 0.12f) return "fumee";
        float h;
        // Java's % keeps the sign of the dividend, so a red-dominant colour with more blue than
        // green gives a negative hue here. The step below brings it back into 0..360. Example:
        // 0xFF5AC8 gives -40, then 320.
        if (max == r) h = 60f * (((v - b) / (max - min)) % 6f);
        else if (max == v) h = 60f * ((b - r) / (max - min) + 2f);
        else h = 60f * ((r - v) / (max - min) + 4f);
        if (h < 0f) h += 360f;
        String meilleure = "or";
        float ecart = 999f;
        for (int i = 0; i < RAMPES.length; i++) {
            // Skipping the -1 entry means the hue search can never pick "fumee"; only the grey
            // test above returns it.
            if (TEINTES[i] < 0f) continue;
            float d = Math.abs(h - TEINTES[i]);
            // Hue distance wraps around the circle. 320 is 34 from 354 ("sang") rather than 326,
            // and 48 from 272 ("vide"), so "sang" wins. On equal distance the earlier ramp in
            // RAMPES stays.
            if (d > 180f) d = 360f - d;
            if (d < ecart) {
                ecart = d;
                meilleure = RAMPES[i];
            }
        }
        return meilleure;
    }

    private static Recette charge(String fichier) {
        var mc = class_310.method_1551();
        class_2960 modele = class_2960.method_60655("blastpunk", "models/fx/" + fichier + ".json");
        class_2960 texture = class_2960.method_60655("blastpunk", "textures/fx/" + fichier + ".png");
        // The texture is checked before the model, and both must exist. A model without its png
        // gives null, which is then cached as absent.
        if (mc.method_1478().method_14486(texture).isEmpty()) return null;
        var res = mc.method_1478().method_14486(modele);
        if (res.isEmpty()) return null;
        try (var flux = res.get().method_14482()) {
            JsonObject racine = JsonParser.parseReader(
                    new InputStreamReader(flux, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray elements = racine.getAsJsonArray("elements");
            List<Plan> plans = new ArrayList<>();
            for (int i = 0; i < elements.size(); i++) {
                JsonObject e = elements.get(i).getAsJsonObject();
                float[] de = trois(e.getAsJsonArray("from"));
                float[] fin = trois(e.getAsJsonArray("to"));
                // seuls les éléments plats comptent : l'axe sans épaisseur porte le quad
                int axe = de[0] == fin[0] ? 0 : de[1] == fin[1] ? 1 : de[2] == fin[2] ? 2 : -1;
                // Only elements with no thickness on one axis become quads; a box with depth on
                // all three axes is skipped. When several axes are flat, x is preferred, then y.
                if (axe < 0) continue;
                // The face whose uv is read depends on the flat axis. An element lacking that
                // face, or with no faces at all, is dropped.
                String face = axe == 0 ? "east" : axe == 1 ? "up" : "south";
                JsonObject faces = e.getAsJsonObject("faces");
                if (faces == null || !faces.has(face)) continue;
                JsonArray uv = faces.getAsJsonObject(face).getAsJsonArray("uv");
                float[] coins = coinsDuPlan(axe, de, fin);
                if (e.has("rotation")) tourne(coins, e.getAsJsonObject("rotation"));
                // Model coordinates run 0..16 per block. This step centres them on 0 and converts
                // them to blocks: 0 gives -0.5, 8 gives 0, 16 gives 0.5. The rotation above must
                // come first, because its origin is given in the same 0..16 units.
                for (int k = 0; k < coins.length; k++) coins[k] = (coins[k] - 8f) / 16f;
                plans.add(new Plan(coins, uv.get(0).getAsFloat() / 16f, uv.get(1).getAsFloat() / 16f,
                        uv.get(2).getAsFloat() / 16f, uv.get(3).getAsFloat() / 16f));
            }
            // A model with no usable flat element counts as missing, as does any JSON or read
            // error below. Both give null, which is then cached as ABSENTE.
            return plans.isEmpty() ? null : new Recette(plans, texture);
        } catch (Exception ignore) {
            // Any exception while reading or parsing, including a missing "elements", "from", "to"
            // or "uv", ends in null.
            return null;
        }
    }

    private static float[] trois(JsonArray tableau) {
        return new float[]{tableau.get(0).getAsFloat(), tableau.get(1).getAsFloat(), tableau.get(2).getAsFloat()};
    }

    /** Les 4 coins d'un élément plat, selon son axe sans épaisseur. */
    private static float[] coinsDuPlan(int axe, float[] de, float[] fin) {
        return switch (axe) {
            // Twelve floats, x y z for four corners taken in order around the rectangle.
            // planTexture pairs them with uv corners (u0,v0), (u0,v1), (u1,v1), (u1,v0).
            case 0 -> new float[]{de[0], de[1], de[2], de[0], de[1], fin[2], de[0], fin[1], fin[2], de[0], fin[1], de[2]};
            case 1 -> new float[]{de[0], de[1], de[2], fin[0], de[1], de[2], fin[0], de[1], fin[2], de[0], de[1], fin[2]};
            default -> new float[]{de[0], de[1], de[2], fin[0], de[1], de[2], fin[0], fin[1], de[2], de[0], fin[1], de[2]};
        };
    }

    /** La rotation de l'élément, appliquée aux 4 coins par rapport à son origine. */
    private static void tourne(float[] coins, JsonObject rot) {
        // The angle is read in degrees. Any axis string other than "x" or "y" rotates about z.
        float angle = (float) Math.toRadians(rot.get("angle").getAsFloat());
        String axe = rot.get("axis").getAsString();
        float[] o = trois(rot.getAsJsonArray("origin"));
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        for (int i = 0; i < coins.length; i += 3) {
            float x = coins[i] - o[0];
            float y = coins[i + 1] - o[1];
            float z = coins[i + 2] - o[2];
            switch (axe) {
                case "x" -> {
                    coins[i + 1] = o[1] + y * c - z * s;
                    coins[i + 2] = o[2] + y * s + z * c;
                }
                case "y" -> {
                    coins[i] = o[0] + x * c + z * s;
                    coins[i + 2] = o[2] - x * s + z * c;
                }
                default -> {
                    coins[i] = o[0] + x * c - y * s;
                    coins[i + 1] = o[1] + x * s + y * c;
                }
            }
        }
    }

    // -- Passe PERSISTANTE (rendue dans le monde) -----------------------------

    private static void tickMonde() {
        synchronized (ACTIFS) {
            // Effet is an immutable record, so ageing replaces each entry with a copy.
            ACTIFS.replaceAll(e -> new Effet(e.pos(), e.r(), e.echelle(),
                    e.couleur(), e.duree(), e.age() + 1));
            // The age starts at 0 and an effect is removed once it exceeds its duration. It is
            // therefore drawn for duree + 1 ticks; a duration of 12 covers ages 0 to 12.
            ACTIFS.removeIf(e -> e.age() > e.duree());
        }
    }

    private static void rendMonde(WorldRenderContext ctx) {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_4587 piles = ctx.matrixStack();
        if (piles == null) return;
        class_4184 cam = ctx.camera();
        class_243 oeil = cam.method_19326();
        float delta = mc.method_60646().method_60637(true);
        piles.method_22903();
        // Positions passed to the passes are in world space. This translation makes them relative
        // to the eye, and the pop at the end undoes it.
        piles.method_22904(-oeil.field_1352, -oeil.field_1351, -oeil.field_1350); // positions ramenées à la caméra
        Matrix4f mat = piles.method_23760().method_23761();
        class_243[] repere = repereCamera(cam);

        Ambiance.dessine(ctx, mat, oeil, delta, repere);
        FaisceauRarete.dessine(ctx, mat, oeil, delta, repere);
        MurDeZone.dessine(ctx, mat, oeil, delta, repere);
        Pas.dessine(ctx, mat, oeil, delta, repere);
        Traceurs.dessine(ctx, mat, oeil, delta, repere);
        Impacts.dessine(ctx, mat, oeil, delta, repere);
        Confettis.dessine(ctx, mat, oeil, delta, repere);
        dessineRecettes(ctx, piles, oeil, delta);
        Emotes.dessine(ctx, mat, oeil, delta, repere);
        // Everything drawn into the class's own buffers is flushed here, after all passes and
        // before the pop. The recipes go through ctx.consumers() instead and are not flushed by
        // this call.
        vide(); // trace ce que les passes ont posé dans nos tampons
        piles.method_22909();
    }

    /** Les recettes au sprite-sheet : UV animés pour le défilement, lumière pleine comme les autres passes. */
    private static void dessineRecettes(WorldRenderContext ctx, class_4587 piles, class_243 oeil, float delta) {
        List<Effet> copie;
        synchronized (ACTIFS) {
            if (ACTIFS.isEmpty()) return;
            // Drawing uses a copy, so the lock is not held while vertices are written.
            copie = new ArrayList<>(ACTIFS);
        }
        Matrix4f mat = piles.method_23760().method_23761();
        class_4587.class_4665 entree = piles.method_23760();
        for (Effet e : copie) {
            // PORTEE2 is written as a literal and must stay equal to PORTEE * PORTEE (128² =
            // 16384) if PORTEE changes.
            if (e.pos().method_1025(oeil) > PORTEE2) continue;
            float age = e.age() + delta;
            // The frame runs 0 to 7 across the lifetime. It is clamped because age + delta can
            // pass duree and would give 8. Example: duration 12, age 6, delta 0.5 gives 6.5 / 12 *
            // 8 = 4.33, so frame 4.
            int image = Math.min(IMAGES - 1, (int) (age / e.duree() * IMAGES));
            class_4588 vc = ctx.consumers().getBuffer(
                    class_1921.method_42600(e.r().texture()));
            int r = e.couleur() >> 16 & 0xFF;
            int v = e.couleur() >> 8 & 0xFF;
            int b = e.couleur() & 0xFF;
            // couleur éclaircie vers le blanc
            r = 160 + r * 95 / 255;
            // Each channel is mapped from 0..255 to 160..255, so every recipe is tinted but light.
            // Example: 0 gives 160, 90 gives 193, 255 gives 255.
            v = 160 + v * 95 / 255;
            b = 160 + b * 95 / 255;
            int alpha = 0xFF;
            for (Plan p : e.r().plans()) {
                float[] c = p.coins();
                // The sprite-sheet holds IMAGES frames stacked vertically. The model's v range is
                // shifted by the frame and shrunk to 1/8 of the height. Example: v 0..1 in frame 3
                // gives 0.375..0.5.
                float v0 = (p.v0() + image) / IMAGES;
                float v1 = (p.v1() + image) / IMAGES;
                planTexture(vc, mat, entree, e.pos(), c,
                        e.echelle(), p.u0(), v0, p.u1(), v1, r, v, b, alpha);
            }
        }
    }

    // -- Utilitaires de géométrie (rendu MONDE, statics du paquet) ------------

    /** Le frustum du rendu du monde, ou null s'il n'existe pas encore. */
    static class_4604 cone() {
        var mc = class_310.method_1551();
        if (mc.field_1769 == null) return null;
        return ((WorldRendererAccessor) mc.field_1769).blastpunk$frustum();
    }

    /** Repère de la caméra : {droite, haut, avant}, unitaires. */
    static class_243[] repereCamera(class_4184 cam) {
        double yaw = Math.toRadians(cam.method_19330());
        double pitch = Math.toRadians(cam.method_19329());
        class_243 avant = new class_243(
                -Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        class_243 droite = new class_243(Math.cos(yaw), 0, Math.sin(yaw));
        class_243 haut = avant.method_1036(droite).method_1029();
        return new class_243[]{droite, haut, avant};
    }

    /** Tampons propres aux effets, tracés à la fin de chaque passe monde. */
    private static class_4597.class_4598 fournisseur;
    /** Le tampon couvrant en cours ; ses sommets reçoivent une lumière pleine. */
    private static class_4588 couvrantCourant;

    /**
     * Built on first use and reused for every frame. The LinkedHashMap keeps the additive layer
     * ahead of the covering one. Each layer gets 1 << 18 = 262144, the fallback 1 << 16 = 65536.
     */
    private static class_4597.class_4598 fournisseur() {
        if (fournisseur == null) {
            SequencedMap<class_1921, class_9799> couches = new LinkedHashMap<>();
            couches.put(class_1921.method_23593(), new class_9799(1 << 18)); // additif
            couches.put(class_1921.method_49045(), new class_9799(1 << 18)); // couvrant
            fournisseur = class_4597.method_22992(couches, new class_9799(1 << 16));
        }
        return fournisseur;
    }

    /** Trace tout ce qu'on a posé, puis oublie le tampon couvrant. */
    private static void vide() {
        if (fournisseur != null) fournisseur.method_22993();
        // Clearing this after the flush stops som from adding light to a buffer taken in a past
        // frame. couvrant must be called again each frame before its vertices receive light.
        couvrantCourant = null;
    }

    /** Le tampon additif des effets lumineux. */
    static class_4588 additif(WorldRenderContext ctx) {
        return fournisseur().getBuffer(class_1921.method_23593());
    }

    /** Le tampon couvrant ; ses sommets portent une lumière pleine (voir {@code som}). */
    static class_4588 couvrant(WorldRenderContext ctx) {
        couvrantCourant = fournisseur().getBuffer(class_1921.method_49045());
        return couvrantCourant;
    }

    /** Un quad d'une seule couleur et d'un seul alpha, tracé des deux faces, lumière pleine. */
    static void quadPlat(class_4588 vc, Matrix4f mat, class_243 p1, class_243 p2,
            class_243 p3, class_243 p4, int couleur, float alpha) {
        // Alpha is rounded and clamped to 0..255, so 1.2 gives 255 and -0.1 gives 0. Unlike som,
        // full light is set on every vertex whatever the buffer.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255)));
        int r = r(couleur), v = v(couleur), b = b(couleur);
        vc.method_22918(mat, (float) p1.field_1352, (float) p1.field_1351, (float) p1.field_1350)
                .method_1336(r, v, b, a).method_60803(0xF000F0);
        vc.method_22918(mat, (float) p2.field_1352, (float) p2.field_1351, (float) p2.field_1350)
                .method_1336(r, v, b, a).method_60803(0xF000F0);
        vc.method_22918(mat, (float) p3.field_1352, (float) p3.field_1351, (float) p3.field_1350)
                .method_1336(r, v, b, a).method_60803(0xF000F0);
        vc.method_22918(mat, (float) p4.field_1352, (float) p4.field_1351, (float) p4.field_1350)
                .method_1336(r, v, b, a).method_60803(0xF000F0);
        // le même quad en sens inverse, pour la face arrière
        vc.method_22918(mat, (float) p4.field_1352, (float) p4.field_1351, (float) p4.field_1350)
                .method_1336(r, v, b, a).method_60803(0xF000F0);
        vc.method_22918(mat, (float) p3.field_1352, (float) p3.field_1351, (float) p3.field_1350)
                .method_1336(r, v, b, a).method_60803(0xF000F0);
        vc.method_22918(mat, (float) p2.field_1352, (float) p2.field_1351, (float) p2.field_1350)
                .method_1336(r, v, b, a).method_60803(0xF000F0);
        vc.method_22918(mat, (float) p1.field_1352, (float) p1.field_1351, (float) p1.field_1350)
                .method_1336(r, v, b, a).method_60803(0xF000F0);
    }

    /** Pseudo-aléatoire stable dans [0, 1) d'une graine et d'un rang. */
    static double bruit(long graine, int rang) {
        // Both multiplications wrap on overflow by design of long arithmetic. The same seed and
        // rank always give the same value.
        long x = graine * 6364136223846793005L + rang * 1442695040888963407L;
        x ^= x >>> 33;
        x *= -49064778989728563L;
        x ^= x >>> 33;
        // The top 53 bits divided by 2^53 give a double in [0, 1) that never reaches 1.
        return ((x >>> 11) & 0x1FFFFFFFFFFFFFL) / (double) (1L << 53);
    }

    static int r(int c) {
        return c >> 16 & 0xFF;
    }

    static int v(int c) {
        return c >> 8 & 0xFF;
    }

    static int b(int c) {
        return c & 0xFF;
    }

    /** Un quad à alpha par coin, tracé des deux faces. */
    static void quad(class_4588 vc, Matrix4f mat, class_243 p1, class_243 p2,
            class_243 p3, class_243 p4, int couleur, float a1, float a2, float a3, float a4) {
        int r = r(couleur);
        int v = v(couleur);
        int b = b(couleur);
        som(vc, mat, p1, r, v, b, a1);
        som(vc, mat, p2, r, v, b, a2);
        som(vc, mat, p3, r, v, b, a3);
        som(vc, mat, p4, r, v, b, a4);
        som(vc, mat, p4, r, v, b, a4);
        som(vc, mat, p3, r, v, b, a3);
        som(vc, mat, p2, r, v, b, a2);
        som(vc, mat, p1, r, v, b, a1);
    }

    /** Un sommet coloré ; sur le tampon couvrant, il reçoit aussi une lumière pleine. */
    static void som(class_4588 vc, Matrix4f mat, class_243 p, int r, int v, int b, float alpha) {
        var s = vc.method_22918(mat, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
                .method_1336(r, v, b, Math.max(0, Math.min(255, Math.round(alpha * 255))));
        // The test is by identity: only the buffer last returned by couvrant() gets full light.
        // Vertices on any other buffer get none from this method.
        if (vc == couvrantCourant) {
            s.method_60803(0xF000F0);
        }
    }

    /** Le drapeau {@code couvre} est ignoré : c'est le tampon qui décide de la lumière. */
    static void som(class_4588 vc, Matrix4f mat, class_243 p, int r, int v, int b, float alpha, boolean couvre) {
        // The flag has no effect. Light depends only on which buffer is passed.
        som(vc, mat, p, r, v, b, alpha);
    }

    /**
     * Un ruban entre deux points, tourné vers l'œil, opaque sur son axe et
     * transparent sur ses bords.
     */
    static void ruban(class_4588 vc, Matrix4f mat, class_243 oeil, class_243 de, class_243 fin,
            double largeurDe, double largeurA, int couleur, float alphaDe, float alphaA) {
        class_243 axe = fin.method_1020(de);
        double lg = axe.method_1033();
        // A zero-length ribbon has no axis to orient, so it is skipped. The later check skips it
        // when the eye lies on the axis line, where no sideways direction exists.
        if (lg < 0.0001) return;
        axe = axe.method_1021(1 / lg);
        class_243 versOeil = oeil.method_1020(de.method_1019(fin).method_1021(0.5));
        class_243 cote = axe.method_1036(versOeil);
        if (cote.method_1027() < 1e-8) return;
        cote = cote.method_1029();
        class_243 c1 = cote.method_1021(largeurDe);
        class_243 c2 = cote.method_1021(largeurA);
        // Two strips, one on each side of the axis. Alpha is 0 on the outer edges and
        // alphaDe..alphaA along the axis.
        quad(vc, mat, de.method_1019(c1), fin.method_1019(c2), fin, de,
                couleur, 0, 0, alphaA, alphaDe);
        quad(vc, mat, de, fin, fin.method_1020(c2), de.method_1020(c1),
                couleur, alphaDe, alphaA, 0, 0);
    }

    /**
     * Une plaque carrée orientée face à la caméra, roulée de {@code roulis}
     * radians. Les axes sont ceux de la caméra ({@link #repereCamera}).
     */
    static void plaque(class_4588 vc, Matrix4f mat, class_243[] repere, class_243 centre,
            double taille, double roulis, int couleur, float alpha) {
        double c = Math.cos(roulis);
        double s = Math.sin(roulis);
        // d and h are the camera's right and up vectors turned by the roll. The plate spans 2 *
        // taille on each side, since corners sit at centre ± d ± h.
        class_243 d = repere[0].method_1021(c).method_1019(repere[1].method_1021(s)).method_1021(taille);
        class_243 h = repere[0].method_1021(-s).method_1019(repere[1].method_1021(c)).method_1021(taille);
        quad(vc, mat, centre.method_1020(d).method_1020(h), centre.method_1019(d).method_1020(h),
                centre.method_1019(d).method_1019(h), centre.method_1020(d).method_1019(h),
                couleur, alpha, alpha, alpha, alpha);
    }

    /**
     * Une étoile à n branches dans le plan porté par {@code repere[0..1]},
     * pivotée de {@code phase} radians : centre opaque, creux à demi, pointes
     * transparentes.
     */
    static void etoile(class_4588 vc, Matrix4f mat, class_243[] repere, class_243 centre,
            double rayon, int branches, double phase, int couleur, float alphaCentre) {
        int r = r(couleur), v = v(couleur), b = b(couleur);
        float alphaCreux = alphaCentre * 0.5f;
        for (int i = 0; i < branches; i++) {
            double a0 = phase + 2 * Math.PI * i / branches;
            // Half the angular share of a branch, narrowed to 55 %. Example: 5 branches give π/5 *
            // 0.55 ≈ 0.346 rad either side of the tip.
            double largeur = (Math.PI / branches) * 0.55; // demi-largeur de branche
            class_243 p = point(repere, centre, a0, rayon);
            // The hollows sit at 32 % of the radius. Zero branches draw nothing.
            class_243 g = point(repere, centre, a0 - largeur, rayon * 0.32);
            class_243 d = point(repere, centre, a0 + largeur, rayon * 0.32);
            // Each branch is written as four vertices, then the same four reversed, so it shows
            // from both sides.
            som(vc, mat, centre, r, v, b, alphaCentre);
            som(vc, mat, g, r, v, b, alphaCreux);
            som(vc, mat, p, r, v, b, 0);
            som(vc, mat, d, r, v, b, alphaCreux);
            som(vc, mat, d, r, v, b, alphaCreux);
            som(vc, mat, p, r, v, b, 0);
            som(vc, mat, g, r, v, b, alphaCreux);
            som(vc, mat, centre, r, v, b, alphaCentre);
        }
    }

    private static class_243 point(class_243[] repere, class_243 centre, double angle, double rayon) {
        return centre.method_1019(repere[0].method_1021(Math.cos(angle) * rayon))
                .method_1019(repere[1].method_1021(Math.sin(angle) * rayon));
    }

    /** Un disque en éventail dans le plan de {@code repere[0..1]}, centre et bord à leur alpha. */
    static void rond(class_4588 vc, Matrix4f mat, class_243[] repere, class_243 centre,
            double rayon, int couleur, float alphaCentre, float alphaBord, int segments) {
        rond(vc, mat, repere, centre, rayon, couleur, alphaCentre, alphaBord, segments, false);
    }

    /** Même disque, le drapeau {@code couvre} transmis à chaque sommet. */
    static void rond(class_4588 vc, Matrix4f mat, class_243[] repere, class_243 centre,
            double rayon, int couleur, float alphaCentre, float alphaBord, int segments, boolean couvre) {
        int r = r(couleur), v = v(couleur), b = b(couleur);
        for (int i = 0; i < segments; i++) {
            double a0 = 2 * Math.PI * i / segments;
            double a1 = 2 * Math.PI * (i + 1) / segments;
            class_243 p0 = point(repere, centre, a0, rayon);
            class_243 p1 = point(repere, centre, a1, rayon);
            // deux faces par triangle : recto + verso
            som(vc, mat, centre, r, v, b, alphaCentre, couvre);
            // The centre is repeated to fill the fourth vertex, so each slice is a triangle drawn
            // front and back. Zero segments draw nothing.
            som(vc, mat, p0, r, v, b, alphaBord, couvre);
            som(vc, mat, p1, r, v, b, alphaBord, couvre);
            som(vc, mat, centre, r, v, b, alphaCentre, couvre);
            som(vc, mat, centre, r, v, b, alphaCentre, couvre);
            som(vc, mat, p1, r, v, b, alphaBord, couvre);
            som(vc, mat, p0, r, v, b, alphaBord, couvre);
            som(vc, mat, centre, r, v, b, alphaCentre, couvre);
        }
    }

    /**
     * Un polygone plat tracé en éventail depuis le centre, dans le plan du
     * repère, tourné de {@code roulis} et mis à l'échelle de {@code taille}.
     * Le contour est une liste de paires x, y lues dans l'ordre.
     */
    static void polygone(class_4588 vc, Matrix4f mat, class_243[] repere, class_243 centre,
            double[] contour, double taille, double roulis, int couleur, float alpha,
            boolean couvre) {
        int n = contour.length / 2;
        // Fewer than three x, y pairs make no surface. An odd trailing value in contour is
        // ignored.
        if (n < 3) return;
        int r = r(couleur), v = v(couleur), b = b(couleur);
        double c = Math.cos(roulis);
        double s = Math.sin(roulis);
        for (int i = 0; i < n; i++) {
            // The last point links back to the first to close the outline.
            int j = (i + 1) % n;
            class_243 p0 = plan(repere, centre, contour[i * 2], contour[i * 2 + 1], taille, c, s);
            class_243 p1 = plan(repere, centre, contour[j * 2], contour[j * 2 + 1], taille, c, s);
            // deux faces par triangle : recto + verso
            som(vc, mat, centre, r, v, b, alpha, couvre);
            som(vc, mat, p0, r, v, b, alpha, couvre);
            som(vc, mat, p1, r, v, b, alpha, couvre);
            som(vc, mat, centre, r, v, b, alpha, couvre);
            som(vc, mat, centre, r, v, b, alpha, couvre);
            som(vc, mat, p1, r, v, b, alpha, couvre);
            som(vc, mat, p0, r, v, b, alpha, couvre);
            som(vc, mat, centre, r, v, b, alpha, couvre);
        }
    }

    /**
     * Un segment épais de {@code (ax,ay)} à {@code (bx,by)} dans le plan du
     * repère, tourné de {@code roulis} et mis à l'échelle de {@code taille} ;
     * d'une seule couleur sur le tampon couvrant.
     */
    static void segment(class_4588 vc, Matrix4f mat, class_243[] repere, class_243 centre,
            double ax, double ay, double bx, double by, double taille, double epaisseur,
            double roulis, int couleur, float alpha, boolean couvre) {
        double c = Math.cos(roulis);
        double s = Math.sin(roulis);
        double dx = bx - ax;
        double dy = by - ay;
        double lg = Math.sqrt(dx * dx + dy * dy);
        // A zero-length segment has no direction for its thickness, so it is skipped.
        if (lg < 1e-6) return;
        // épaisseur ⟂ le segment (dans le plan, donc inchangée par l'angle)
        double nx = -dy / lg * epaisseur * 0.5;
        double ny = dx / lg * epaisseur * 0.5;
        class_243 p1 = plan(repere, centre, ax + nx, ay + ny, taille, c, s);
        class_243 p2 = plan(repere, centre, bx + nx, by + ny, taille, c, s);
        class_243 p3 = plan(repere, centre, bx - nx, by - ny, taille, c, s);
        class_243 p4 = plan(repere, centre, ax - nx, ay - ny, taille, c, s);
        // With couvre, the flat quad sets full light on every vertex. Otherwise the light depends
        // on whether vc is the current covering buffer.
        if (couvre) {
            quadPlat(vc, mat, p1, p2, p3, p4, couleur, alpha);
        } else {
            quad(vc, mat, p1, p2, p3, p4, couleur, alpha, alpha, alpha, alpha);
        }
    }

    /** Point du plan du repère autour du centre, tourné puis mis à l'échelle. */
    private static class_243 plan(class_243[] repere, class_243 centre, double x, double y,
            double taille, double cos, double sin) {
        // The rotation is applied before the scale, both in the plane of repere[0] and repere[1].
        double rx = x * cos - y * sin;
        double ry = x * sin + y * cos;
        return centre.method_1019(repere[0].method_1021(rx * taille))
                .method_1019(repere[1].method_1021(ry * taille));
    }

    /** Anneau horizontal, opaque en son milieu et transparent sur ses deux bords. */
    static void anneau(class_4588 vc, Matrix4f mat, class_243 centre, double rayon,
            double epaisseur, int couleur, float alpha, int segments) {
        // The ring spans rayon ± epaisseur / 2. Example: radius 2, thickness 0.5 gives 1.75 to
        // 2.25, fully opaque only on the 2.0 circle.
        double r0 = rayon - epaisseur * 0.5;
        double r1 = rayon + epaisseur * 0.5;
        for (int i = 0; i < segments; i++) {
            double a0 = 2 * Math.PI * i / segments;
            double a1 = 2 * Math.PI * (i + 1) / segments;
            class_243 i0 = centre.method_1031(Math.cos(a0) * r0, 0, Math.sin(a0) * r0);
            class_243 i1 = centre.method_1031(Math.cos(a1) * r0, 0, Math.sin(a1) * r0);
            class_243 m0 = centre.method_1031(Math.cos(a0) * rayon, 0, Math.sin(a0) * rayon);
            class_243 m1 = centre.method_1031(Math.cos(a1) * rayon, 0, Math.sin(a1) * rayon);
            class_243 e0 = centre.method_1031(Math.cos(a0) * r1, 0, Math.sin(a0) * r1);
            class_243 e1 = centre.method_1031(Math.cos(a1) * r1, 0, Math.sin(a1) * r1);
            quad(vc, mat, i0, i1, m1, m0, couleur, 0, 0, alpha, alpha); // bord intérieur: transparent
            quad(vc, mat, m0, m1, e1, e0, couleur, alpha, alpha, 0, 0); // bord extérieur: transparent
        }
    }

    /** Disque plat (centre opaque → bord transparent) pour les halos de sol. */
    static void disque(class_4588 vc, Matrix4f mat, class_243 centre, double rayon,
            int couleur, float alpha, int segments) {
        int r = r(couleur), v = v(couleur), b = b(couleur);
        for (int i = 0; i < segments; i++) {
            double a0 = 2 * Math.PI * i / segments;
            double a1 = 2 * Math.PI * (i + 1) / segments;
            class_243 p0 = centre.method_1031(Math.cos(a0) * rayon, 0, Math.sin(a0) * rayon);
            class_243 p1 = centre.method_1031(Math.cos(a1) * rayon, 0, Math.sin(a1) * rayon);
            // DEUX faces par lame : recto + verso, sinon vu d'un côté seul c'est vide
            som(vc, mat, centre, r, v, b, alpha);
            // The centre is written twice and the rim points at alpha 0, so each slice fades
            // outward. The second group repeats it in reverse for the back face.
            som(vc, mat, centre, r, v, b, alpha);
            som(vc, mat, p0, r, v, b, 0);
            som(vc, mat, p1, r, v, b, 0);
            som(vc, mat, p1, r, v, b, 0);
            som(vc, mat, p0, r, v, b, 0);
            som(vc, mat, centre, r, v, b, alpha);
            som(vc, mat, centre, r, v, b, alpha);
        }
    }

    /** Quad texturé à 4 coins, tracé des deux faces. */
    private static void planTexture(class_4588 vc, Matrix4f mat, class_4587.class_4665 entree,
            class_243 pos, float[] c, float echelle, float u0, float v0, float u1, float v1,
            int r, int v, int b, int a) {
        float[] xs = new float[4];
        float[] ys = new float[4];
        float[] zs = new float[4];
        for (int i = 0; i < 4; i++) {
            // Corners are in blocks around the effect's position and scaled by echelle. A corner
            // at 0.5 with scale 2 lands one block from pos.
            xs[i] = (float) pos.field_1352 + c[i * 3] * echelle;
            ys[i] = (float) pos.field_1351 + c[i * 3 + 1] * echelle;
            zs[i] = (float) pos.field_1350 + c[i * 3 + 2] * echelle;
        }
        float[][] uv = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
        // 2 faces (recto ET verso) : un panache vu de dessous doit tenir aussi.
        for (int i = 0; i < 4; i++) somTexture(vc, mat, entree, xs[i], ys[i], zs[i], uv[i][0], uv[i][1], r, v, b, a);
        // The same four corners in reverse order give the back face.
        for (int i = 3; i >= 0; i--) somTexture(vc, mat, entree, xs[i], ys[i], zs[i], uv[i][0], uv[i][1], r, v, b, a);
    }

    private static void somTexture(class_4588 vc, Matrix4f mat, class_4587.class_4665 e, float x, float y, float z,
            float u, float v, int r, int vert, int b, int a) {
        // Every textured vertex gets full light and an upward normal, whatever the plane's actual
        // orientation.
        vc.method_22918(mat, x, y, z).method_1336(r, vert, b, a).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(0xF000F0)
                // normale vers le haut
                .method_60831(e, 0f, 1f, 0f);
    }
}
