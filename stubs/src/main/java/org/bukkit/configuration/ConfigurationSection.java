// Stand-in for the server API: a section of a YAML configuration, read by dotted paths such as
// "settings.debug-log". A missing or mistyped value gives the default. As on the server, a key
// that holds a dot, such as 17.5, is loaded as the nested path 17 -> 5.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final Map<?, ?> values;

    protected ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    private Object get(String path) {
        Object value = values;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) {
                return null;
            }
            value = map.get(part);
        }
        return value;
    }

    /** Turns the keys, which YAML may read as numbers, into text and each dot into a nested map. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> nest(Map<?, ?> raw) {
        Map<String, Object> nested = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : raw.entrySet()) {
            String[] parts = String.valueOf(entry.getKey()).split("\\.");
            Map<String, Object> target = nested;
            for (int i = 0; i < parts.length - 1; i++) {
                if (!(target.get(parts[i]) instanceof Map)) {
                    target.put(parts[i], new LinkedHashMap<String, Object>());
                }
                target = (Map<String, Object>) target.get(parts[i]);
            }
            Object value = entry.getValue();
            target.put(parts[parts.length - 1], value instanceof Map<?, ?> map ? nest(map) : value);
        }
        return nested;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    /** Deep keys are the dotted paths to every value and section below this one. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(String.valueOf(key));
            if (deep && value instanceof Map<?, ?> map) {
                new ConfigurationSection(map).getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        return keys;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> raw) {
            raw.forEach(item -> list.add(String.valueOf(item)));
        }
        return list;
    }
}
