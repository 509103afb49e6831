// Stand-in for the server API: a configuration read from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    private FileConfiguration(Map<?, ?> values) {
        super(values);
    }

    /** A missing or empty file gives an empty configuration. */
    public static FileConfiguration load(File file) {
        if (!file.exists()) {
            return new FileConfiguration(Map.of());
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            Map<?, ?> values = new Yaml().load(in);
            return new FileConfiguration(values == null ? Map.of() : nest(values));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
