// Stand-in for NeoForge 21.1's FML: marks a mod's main class.
package net.neoforged.fml.common;

public @interface Mod {
    String value();
}
