package gg.solvenor.blastpunk.client;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.client.render.Squelette;
import gg.solvenor.blastpunk.data.GunDef;

import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Les cosmétiques d'un type d'arme.
 *
 * <p>Une peau, c'est seulement un autre squelette : l'arme garde ses mécaniques
 * quel que soit son déguisement. La première peau de chaque liste est celle
 * d'origine (le squelette de base).
 */
@Environment(EnvType.CLIENT)
public final class Peaux {

    private Peaux() {}

    /**
     * Une peau = un autre squelette qui habille la même arme.
     *
     * @param squelette le squelette à dessiner
     * @param nom       la clé de traduction du nom
     * @param rarete    la rareté affichée
     */
    @Environment(EnvType.CLIENT)
    public record Peau(String squelette, String nom, BlastRarity rarete) {}

    /**
     * Keys are base model names. The first entry of each list must be the base skin, whose
     * skeleton equals its key, because choisie falls back to index 0.
     */
    public static final Map<String, List<Peau>> CATALOGUE = Map.of(
            "arme_crescendo", List.of(
                    new Peau("arme_crescendo", "blastpunk.peau.crescendo", BlastRarity.COMMUN),
                    new Peau("peau_crescendo_rafistole", "blastpunk.peau.rafistole", BlastRarity.PEU_COMMUN),
                    new Peau("peau_crescendo_rivet", "blastpunk.peau.rivet", BlastRarity.PEU_COMMUN),
                    new Peau("peau_crescendo_frimas", "blastpunk.peau.frimas", BlastRarity.RARE),
                    new Peau("peau_crescendo_voltige", "blastpunk.peau.voltige", BlastRarity.RARE),
                    new Peau("peau_crescendo_regalia", "blastpunk.peau.regalia", BlastRarity.EPIQUE),
                    new Peau("peau_crescendo_dragon", "blastpunk.peau.dragon", BlastRarity.LEGENDAIRE)),
            "arme_uzi", List.of(
                    new Peau("arme_uzi", "blastpunk.peau.uzi", BlastRarity.COMMUN),
                    new Peau("peau_uzi_rivet", "blastpunk.peau.uzi_rivet", BlastRarity.RARE),
                    new Peau("peau_uzi_jade", "blastpunk.peau.uzi_jade", BlastRarity.EPIQUE)),
            "arme_braise", List.of(new Peau("arme_braise", "blastpunk.peau.braise", BlastRarity.COMMUN)),
            "arme_frimas", List.of(new Peau("arme_frimas", "blastpunk.peau.frimas_arme", BlastRarity.COMMUN)),
            "arme_poele", List.of(new Peau("arme_poele", "blastpunk.peau.poele", BlastRarity.COMMUN)));

    /** Le squelette à appeler pour dessiner cette arme ; retombe sur la base si la peau choisie n'existe pas. */
    public static String modele(GunDef def) {
        // A null definition gives null rather than a skeleton name, so callers must handle it.
        if (def == null) return null;
        String base = def.modele();
        String choix = BlastPrefs.peaux.get(base);
        // With no choice, an empty one, or the base itself, the base is returned without looking
        // the skeleton up.
        if (choix == null || choix.isEmpty() || choix.equals(base)) return base;
        // A saved choice whose skeleton Squelette.de cannot find falls back to the base, so a
        // stale preference still draws the weapon.
        return Squelette.de(choix) != null ? choix : base;
    }

    /** La peau portée pour cette arme ; {@code null} si aucune peau n'existe. */
    public static Peau choisie(String base) {
        List<Peau> l = CATALOGUE.get(base);
        if (l == null || l.isEmpty()) return null;
        String choix = BlastPrefs.peaux.get(base);
        // A null or unknown choice matches nothing, so the loop falls through to the first, base
        // skin.
        for (Peau p : l) if (p.squelette().equals(choix)) return p;
        return l.get(0);
    }

    /** Endosse une peau à l'arme et sauve le choix. */
    public static void choisit(String base, Peau p) {
        if (p == null) return;
        // The choice is stored by skeleton name under the base key and written out at once.
        BlastPrefs.peaux.put(base, p.squelette());
        BlastPrefs.sauve();
    }
}
