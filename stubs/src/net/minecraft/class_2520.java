// Stand-in for Minecraft's net.minecraft.nbt.NbtElement (host type): one NBT tag.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte field_33251 = 0, field_33252 = 1, field_33253 = 2, field_33254 = 3, field_33255 = 4, field_33256 = 5,
         field_33257 = 6, field_33258 = 7, field_33259 = 8, field_33260 = 9, field_33261 = 10, field_33262 = 11,
         field_33263 = 12, field_33264 = 99; // END BYTE SHORT INT LONG FLOAT DOUBLE BYTE_ARRAY STRING LIST COMPOUND INT_ARRAY LONG_ARRAY NUMBER

    /** The tag's type id. */
    byte method_10711();
    /** A deep copy. */
    class_2520 method_10707();
    /** Writes the payload (no type, no name). */
    void method_10713(DataOutput out) throws IOException;
    /** A readable SNBT-like form (the host's asString). */
    String method_10714();
}
