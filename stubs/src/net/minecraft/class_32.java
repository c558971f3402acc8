// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelStorage (host type): the saves folder; a level
// is a folder in it.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;

public class class_32 {
    private final Path savesDirectory;

    public class_32(Path savesDirectory) {
        this.savesDirectory = savesDirectory;
    }

    /** levelExists: a folder of that name is in the saves folder. */
    public boolean method_230(String name) {
        return Files.isDirectory(savesDirectory.resolve(name));
    }

    /** getSavesDirectory */
    public Path method_19636() {
        return savesDirectory;
    }
}
