// Stand-in for the server API: what a plug-in's plugin.yml says of it.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final Set<String> commands = new LinkedHashSet<>();

    public PluginDescriptionFile(InputStream pluginYml) {
        Map<?, ?> yml = new Yaml().load(pluginYml);
        // A missing name, version or main becomes the text "null" here, whereas Bukkit rejects
        // such a file with InvalidDescriptionException.
        this.name = String.valueOf(yml.get("name"));
        this.version = String.valueOf(yml.get("version"));
        this.main = String.valueOf(yml.get("main"));
        if (yml.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(command -> commands.add(String.valueOf(command)));
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Set<String> getCommands() {
        return commands;
    }
}
