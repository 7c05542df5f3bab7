// Stand-in for Forge 47's ForgeConfigSpec: only the members plankrealm calls, plus what the stand-in host loads a toml file with.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(values);
    }

    /** Every value this spec defines, in definition order (for the host). */
    public List<ConfigValue<?>> values() {
        return values;
    }

    /** Reads each value from a loaded config; a number out of its range is clamped to it, another missing or invalid value falls back to its default. */
    public void setConfig(Config config) {
        for (ConfigValue<?> v : values) v.load(config);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /**
         * A comment pending when push is called is dropped here, whereas Forge attaches it to the
         * section being pushed.
         */
        public Builder push(String name) {
            path.add(name);
            comment = null;
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> pathOf(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return p;
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(pathOf(name), comment, def));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(pathOf(name), comment, def, min, max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(pathOf(name), comment, def, min, max));
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("unclosed config path " + path);
            return new ForgeConfigSpec(new ArrayList<>(values));
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T def;
        private final Predicate<Object> valid;
        private T value;

        ConfigValue(List<String> path, String comment, T def, Predicate<Object> valid) {
            this.path = List.copyOf(path);
            this.comment = comment;
            this.def = def;
            this.valid = valid;
            this.value = def;
        }

        public List<String> getPath() {
            return path;
        }

        public String comment() {
            return comment;
        }

        public T getDefault() {
            return def;
        }

        /**
         * Before setConfig has run, this gives the default; Forge throws an IllegalStateException
         * when a value is read before its config is loaded.
         */
        public T get() {
            return value;
        }

        void load(Config config) {
            Object raw = config.get(path);
            value = raw != null && valid.test(raw) ? convert(raw) : correct(raw);
        }

        T correct(Object raw) {
            return def;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean def) {
            super(path, comment, def, v -> v instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, String comment, int def, int min, int max) {
            super(path, comment, def, v -> v instanceof Number n && n.longValue() == n.doubleValue() && n.longValue() >= min && n.longValue() <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }

        @Override
        Integer correct(Object raw) {
            return raw instanceof Number n && n.longValue() == n.doubleValue() ? (int) Math.max(min, Math.min(max, n.longValue())) : getDefault();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, String comment, double def, double min, double max) {
            super(path, comment, def, v -> v instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }

        @Override
        Double correct(Object raw) {
            return raw instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : getDefault();
        }
    }
}
