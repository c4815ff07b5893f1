// Stand-in for NeoForge 21.1: named values with defaults (ranges are not checked).
package net.neoforged.neoforge.common;

import java.util.*;
import java.util.function.*;

public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values = new HashMap<>();

    /** Takes a loaded config's values by name; a missing one is the default. */
    public void load(Properties loaded) {
        values.forEach((name, value) -> value.load(loaded.getProperty(name)));
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();

        /**
         * Comments are dropped; NeoForge writes them into the config file.
         */
        public Builder comment(String... comment) { return this; }
        public BooleanValue define(String path, boolean value) { return add(path, new BooleanValue(), value, Boolean::valueOf); }
        public IntValue defineInRange(String path, int value, int min, int max) { return add(path, new IntValue(), value, Integer::valueOf); }
        public DoubleValue defineInRange(String path, double value, double min, double max) { return add(path, new DoubleValue(), value, Double::valueOf); }
        public ModConfigSpec build() { return spec; }

        private <T, V extends ConfigValue<T>> V add(String path, V value, T defaultValue, Function<String, T> parser) {
            value.defaultValue = defaultValue;
            value.parser = parser;
            spec.values.put(path, value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        T defaultValue, value;
        Function<String, T> parser;

        public T get() { return value == null ? defaultValue : value; }
        public void set(T value) { this.value = value; }
        /**
         * An unparsable number throws here, whereas NeoForge corrects invalid entries to their
         * defaults.
         */
        void load(String raw) { value = raw == null ? null : parser.apply(raw); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> { }
    public static class IntValue extends ConfigValue<Integer> { }
    public static class DoubleValue extends ConfigValue<Double> { }
}
