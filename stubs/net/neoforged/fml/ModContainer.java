// Stand-in for NeoForge 21.1's FML: reads a SERVER config from serverconfig/<modid>-server.toml.
package net.neoforged.fml;

import java.io.*;
import java.util.Properties;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Properties values = new Properties();
        // The file is parsed as Java properties at once, not as TOML when the server starts.
        try (Reader in = new FileReader("serverconfig/" + modId + "-server.toml")) {
            values.load(in);
        } catch (IOException e) {
            return;
        }
        spec.load(values);
    }
}
