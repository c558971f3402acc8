// Stand-in glue (no host type; plays the part of vanilla's PlaySoundS2CPacket): a sound played to one player at
// its position, sent down its connection (playback itself is not rebuilt).
package standin;

import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

public record PlayerSound(class_3414 sound, class_3419 category, double x, double y, double z, float volume, float pitch)
        implements class_2596<class_2602> {
}
