// Stand-in for the server API: the base of a plugin, with its data folder under the server's plugins folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {
    private final Server server = Bukkit.getServer();
    private FileConfiguration config;

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return server.dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(getDataFolder().getName());
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        }
        return config;
    }

    // Copies a file that the plugin's jar ships into the data folder, where a file there stays unless replace.
    public void saveResource(String name, boolean replace) {
        File file = new File(getDataFolder(), name);
        if (file.exists() && !replace) {
            return;
        }
        getDataFolder().mkdirs();
        try (InputStream in = getResource(name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // A file that the plugin's jar ships, or null.
    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        return false;
    }
}
