// Stand-in for Minecraft's CompoundTag, not Minecraft's code.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** A map of named values (numbers, booleans, strings, nested tags, stored objects); equal by content. */
public class CompoundTag {
    /**
     * Values are plain Java objects rather than tag objects, and put accepts any object, where
     * Minecraft takes only a Tag.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int v) { values.put(key, v); }
    public void putLong(String key, long v) { values.put(key, v); }
    public void putDouble(String key, double v) { values.put(key, v); }
    public void putBoolean(String key, boolean v) { values.put(key, v); }
    public void putString(String key, String v) { values.put(key, v); }
    public void put(String key, Object v) { values.put(key, v); }

    public Object get(String key) { return values.get(key); }
    public void remove(String key) { values.remove(key); }
    public boolean isEmpty() { return values.isEmpty(); }

    private Optional<Number> number(String key) {
        Object v = values.get(key);
        return v instanceof Number n ? Optional.of(n) : v instanceof Boolean b ? Optional.of(b ? 1 : 0) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }
    public Optional<Long> getLong(String key) { return number(key).map(Number::longValue); }
    public Optional<Double> getDouble(String key) { return number(key).map(Number::doubleValue); }
    public Optional<Boolean> getBoolean(String key) { return number(key).map(n -> n.intValue() != 0); }
    public Optional<String> getString(String key) { return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty(); }

    public int getIntOr(String key, int d) { return getInt(key).orElse(d); }
    public long getLongOr(String key, long d) { return getLong(key).orElse(d); }
    public double getDoubleOr(String key, double d) { return getDouble(key).orElse(d); }
    public boolean getBooleanOr(String key, boolean d) { return getBoolean(key).orElse(d); }
    public String getStringOr(String key, String d) { return getString(key).orElse(d); }

    public CompoundTag copy() {
        CompoundTag t = new CompoundTag();
        // Only nested CompoundTags are duplicated and every other stored object is shared, whereas
        // Minecraft's copy duplicates each tag.
        values.forEach((k, v) -> t.values.put(k, v instanceof CompoundTag c ? c.copy() : v));
        return t;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && t.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
