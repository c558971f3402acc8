// Stand-in for Minecraft's net.minecraft.entity.effect.StatusEffect (host type): a kind of effect, known by its
// translation key.
package net.minecraft;

public class class_1291 {
    private final String translationKey;

    /** Stand-in: an effect kind. */
    public class_1291(String translationKey) { this.translationKey = translationKey; }

    /** Stand-in: the translation key (the host's getTranslationKey). */
    public String method_5567() { return translationKey; }

    @Override public String toString() { return translationKey; }
}
