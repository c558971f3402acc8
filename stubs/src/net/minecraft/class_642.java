// Stand-in for Minecraft's net.minecraft.client.network.ServerInfo (host type): a server entry (name, address,
// type).
package net.minecraft;

public class class_642 {
    /** name */
    public String field_3752;
    /** address */
    public String field_3761;
    private final class_8678 type;

    public class_642(String name, String address, class_8678 type) {
        this.field_3752 = name;
        this.field_3761 = address;
        this.type = type;
    }

    /** Stand-in: the entry's type. */
    public class_8678 standinType() {
        return type;
    }

    /** Stand-in for ServerInfo.ServerType: where an entry comes from. */
    public enum class_8678 {
        field_45609, // LAN
        field_45610, // REALM
        field_45611  // OTHER
    }
}
