// Stand-in for NeoForge 21.1's FML.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type { SERVER }
}
