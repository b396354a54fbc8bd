// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Persistent data held as primitive values per key. */
public class StandInPdc implements PersistentDataContainer, PersistentDataAdapterContext {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, type.toPrimitive(value, this));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        return v != null && type.getPrimitiveType().isInstance(v);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v == null) return null;
        if (!type.getPrimitiveType().isInstance(v)) {
            throw new IllegalArgumentException("The found tag instance (" + v.getClass().getSimpleName() + ") cannot store " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(v), this);
    }

    @Override public void remove(NamespacedKey key) { values.remove(key); }
    @Override public boolean isEmpty() { return values.isEmpty(); }

    StandInPdc copy() {
        StandInPdc c = new StandInPdc();
        c.values.putAll(values);
        return c;
    }

    /** key to [type, value], for YAML. */
    Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        values.forEach((k, v) -> m.put(k.toString(), List.of(v.getClass().getSimpleName(), v)));
        return m;
    }

    static StandInPdc deserialize(Map<?, ?> m) {
        StandInPdc c = new StandInPdc();
        for (Map.Entry<?, ?> e : m.entrySet()) {
            if (!(e.getValue() instanceof List<?> l) || l.size() != 2) continue;
            Object v = l.get(1);
            Object value = switch (String.valueOf(l.get(0))) {
                case "Byte" -> ((Number) v).byteValue();
                case "Short" -> ((Number) v).shortValue();
                case "Integer" -> ((Number) v).intValue();
                case "Long" -> ((Number) v).longValue();
                case "Float" -> ((Number) v).floatValue();
                case "Double" -> ((Number) v).doubleValue();
                // Every type tag other than the six number types is read back as a string, so
                // arrays and nested containers do not round-trip through YAML as they would in a
                // real container.
                default -> String.valueOf(v);
            };
            c.values.put(NamespacedKey.fromString(String.valueOf(e.getKey())), value);
        }
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof StandInPdc p && p.serialize().equals(serialize()); }
    @Override public int hashCode() { return serialize().hashCode(); }
    @Override public String toString() { return values.toString(); }
}
