// Stand-in for the Paper server's API: not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    public FileConfiguration(Map<String, Object> values) {
        super(values);
    }

    // Block style, so the file reads like the hand-written ones
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Unlike Bukkit, this makes no parent folders.
        Files.writeString(file.toPath(), new Yaml(options).dump(values));
    }
}
