// Stand-in for Minecraft's net.minecraft.client.render.model.json.ModelTransformationMode (host type).
package net.minecraft;

public enum class_811 {
    field_4321, // FIRST_PERSON_LEFT_HAND
    field_4322, // FIRST_PERSON_RIGHT_HAND
    field_4318  // GROUND
}
