package gg.solvenor.blastpunk.client.screen;

import gg.solvenor.blastpunk.client.BlastKeys;
import gg.solvenor.blastpunk.client.BlastPrefs;
import gg.solvenor.blastpunk.client.hud.BlastHud;
import gg.solvenor.blastpunk.client.ui.BlastKit;
import gg.solvenor.blastpunk.client.ui.BlastSobre;
import gg.solvenor.blastpunk.item.GunItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_490;

/**
 * Pièces d'écran qui n'ont pas besoin d'un fichier chacune mais qu'il faut
 * tout de même câbler : la carte s'ouvre et se ferme sur une touche dédiée,
 * la pause est remplacée par l'écran maison, les cases du sac se teignent
 * selon le type d'objet, et la fiche arme s'ajoute par-dessus l'inventaire
 * sans le cacher.
 */
@Environment(EnvType.CLIENT)
public final class BlastScreens {

    private BlastScreens() {}

    /** Quand vrai, le titre maison n'est plus affiché. */
    public static volatile boolean titreLache = false;

    /** Dégâts infligés depuis la dernière connexion. */
    private static volatile float degats = 0f;

    /** Taille de l'inventaire vanilla. */
    private static final int INV_L = 176, INV_H = 166;

    /** Côté du bouton de fiche arme. */
    private static final int FICHE = 20;

    public static void init() {
        BlastPrefs.charge();

        // ── Carte : on l'ouvre et on la referme sur la même touche ─
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The key may not be registered yet on early ticks. The loop drains every press queued
            // since the last tick, so two presses in one tick open the map and close it again.
            if (BlastKeys.CARTE == null) return;
            while (BlastKeys.CARTE.method_1436()) ouvreCarte();
        });

        // Repart à zéro à chaque entrée en jeu.
        ClientPlayConnectionEvents.JOIN.register((h, s, client) -> degats = 0f);

        // Render and click hooks attach to one screen instance after its init, so each new
        // inventory screen gets its own pair. Every other screen returns before any hook is added.
        ScreenEvents.AFTER_INIT.register((client, ecran, largeur, hauteur) -> {
            // Pause : on substitue l'écran maison une fois en jeu.
            if (ecran instanceof class_433) {
                // Without both a player and a world, the stock pause screen stays.
                if (client.field_1724 != null && client.field_1687 != null) {
                    client.method_1507(new EcranPause());
                }
                // The pause screen never gets the inventory hooks.
                return;
            }

            if (!(ecran instanceof class_490)) return;

            ScreenEvents.afterRender(ecran).register(
                    (e, ctx, mx, my, tick) -> ficheDessine(e, ctx, mx, my));
            ScreenMouseEvents.afterMouseClick(ecran).register(
                    (e, mx, my, bouton) -> ficheClic(e, mx, my, bouton));
        });
    }

    // ── Carte ──────────────────────────────────────────────────────────────

    /** Ouvre la carte en jeu, la ferme si elle est déjà là. */
    public static void ouvreCarte() {
        class_310 mc = class_310.method_1551();
        // This is a toggle. It closes only when the map is the current screen, and opens only when
        // no screen is open and a player exists, so the key does nothing over other screens.
        if (mc.field_1755 instanceof EcranCarte) {
            mc.method_1507(null);
        } else if (mc.field_1755 == null && mc.field_1724 != null) {
            mc.method_1507(new EcranCarte());
        }
    }

    /** Ouvre l'écran de fin de manche. */
    public static void ouvreFin(boolean victoire) {
        class_310.method_1551().method_1507(new EcranFin(victoire));
    }

    public static void ouvreAttente() {
        class_310.method_1551().method_1507(new EcranAttente());
    }

    public static void ouvreArme(String gunId) {
        class_310 mc = class_310.method_1551();
        // Whatever screen is open becomes the parent that closing returns to. With no screen open,
        // the parent is null.
        mc.method_1507(new EcranArme(gunId, mc.field_1755));
    }

    /** Vrai tant qu'il faut garder le titre habillé. */
    public static boolean titreMaison() {
        // Preferences are reloaded on every call.
        BlastPrefs.charge();
        return BlastPrefs.titreMaison && !titreLache;
    }

    /** Ajoute des dégâts infligés ; les montants nuls ou négatifs sont ignorés. */
    public static void degatsInfliges(float montant) {
        // The comparison also rejects NaN, since NaN > 0 is false.
        if (montant > 0f) degats += montant;
    }

    public static float degats() {
        return degats;
    }

    // ── Inventaire : fiche arme + cases coloriées ──────────────────────────

    private static int ficheX(class_437 e) {
        // Four pixels right of the inventory panel. For a width of 400: (400 + 176) / 2 + 4 = 292.
        return (e.field_22789 + INV_L) / 2 + 4;
    }

    private static int ficheY(class_437 e) {
        // Level with the top of the panel. For a height of 300: (300 - 166) / 2 = 67.
        return (e.field_22790 - INV_H) / 2;
    }

    /** Identifiant de l'arme en main, ou {@code null}. */
    private static String armeEnMain() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return null;
        class_1799 pile = mc.field_1724.method_6047();
        // An empty stack returns null without asking GunItem.
        return pile.method_7960() ? null : GunItem.gunId(pile);
    }

    /** Teinte les cases du sac selon la catégorie de l'objet. */
    private static void casesTeintees(class_437 e, class_332 ctx) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        int x0 = (e.field_22789 - INV_L) / 2;
        int y0 = (e.field_22790 - INV_H) / 2;
        class_1661 inv = mc.field_1724.method_31548();
        for (int i = 0; i < 36; i++) {
            class_1799 pile = inv.method_5438(i);
            int cat = BlastHud.categorie(pile);
            // Category 0 means no tint.
            if (cat == 0) continue;
            int col = i % 9;
            int sx = x0 + 8 + col * 18;
            // Indices 0–8 form the bottom row at y0 + 142. Indices 9–35 fill three rows from y0 +
            // 84. For i = 20: col 2 gives sx = x0 + 44, and row (20 - 9) / 9 = 1 gives sy = y0 +
            // 102.
            int sy = i < 9 ? y0 + 142 : y0 + 84 + ((i - 9) / 9) * 18;
            // cat is a full ARGB colour. Its low 24 bits are reused with alpha 0x33 (51/255, about
            // 20 %).
            int rgb = cat & 0xFFFFFF;
            // Cadre plein à la couleur de la catégorie, fond à 20 % d'opacité.
            ctx.method_25294(sx - 1, sy - 1, sx + 17, sy, cat);
            ctx.method_25294(sx - 1, sy + 16, sx + 17, sy + 17, cat);
            ctx.method_25294(sx - 1, sy, sx, sy + 16, cat);
            ctx.method_25294(sx + 16, sy, sx + 17, sy + 16, cat);
            ctx.method_25294(sx, sy, sx + 16, sy + 16, rgb | 0x33000000);
        }
    }

    /** Bouton d'information à droite de l'inventaire, avec son étiquette au survol. */
    private static void ficheDessine(class_437 e, class_332 ctx, int mx, int my) {
        // Slots are tinted even when no gun is held.
        casesTeintees(e, ctx);

        String arme = armeEnMain();
        if (arme == null) return;

        int x = ficheX(e), y = ficheY(e);
        // For a width of 190: x = 187, and 187 + 20 = 207 > 190, so nothing is drawn.
        if (x + FICHE > e.field_22789) return; // fenêtre trop étroite : on s'efface

        boolean survol = BlastSobre.dedans(mx, my, x, y, FICHE, FICHE);
        BlastKit.bouton(ctx, "neutre", survol ? "hover" : "normal", x, y, FICHE, FICHE);
        BlastKit.symbole(ctx, "info", x + 5, y + 5, 10);

        if (!survol) return;
        class_327 tr = class_310.method_1551().field_1772;
        class_2561 quoi = class_2561.method_43471("blastpunk.arme.fiche");
        // The label is text width plus 10 px, placed 4 px left of the button.
        int lw = tr.method_27525(quoi) + 10;
        BlastKit.etiquette(ctx, x - lw - 4, y + 2, lw, 14);
        BlastSobre.label(ctx, tr, quoi, x - lw - 4, y + 2, lw, 14, 0xFFFFF2D8);
    }

    private static void ficheClic(class_437 e, double mx, double my, int bouton) {
        // Only button 0 opens the sheet.
        if (bouton != 0) return;
        String arme = armeEnMain();
        if (arme == null) return;
        if (ficheX(e) + FICHE > e.field_22789) return;
        if (!BlastSobre.dedans(mx, my, ficheX(e), ficheY(e), FICHE, FICHE)) return;
        // The inventory is the parent, so leaving the sheet goes back to it.
        class_310.method_1551().method_1507(new EcranArme(arme, e));
    }
}
