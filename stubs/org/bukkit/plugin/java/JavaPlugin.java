// Stand-in for Paper's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {

  private final Map<String, Command> commands = new HashMap<>();
  private Server server;
  private File config;
  private Logger logger;
  private FileConfiguration configuration;

  public final void init(Server server, File folder, Map<String, Object> description) {
    this.server = server;
    config = new File(folder, "config.yml");
    ((Map<String, Map<String, String>>) description.get("commands"))
        .forEach((name, command) -> commands.put(name, new Command(command.get("usage"))));
    logger = new Logger((String) description.get("name"), null) {
      @Override
      public void log(LogRecord record) {
        server.print("[" + getName() + "] " + record.getMessage());
      }
    };
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  public Server getServer() { return server; }
  public Logger getLogger() { return logger; }
  public Command getCommand(String name) { return commands.get(name); }

  public FileConfiguration getConfig() {
    if (configuration == null) {
      reloadConfig();
    }
    return configuration;
  }

  public void saveDefaultConfig() {
    try {
      if (!config.exists()) {
        config.getParentFile().mkdirs();
        Files.copy(getClass().getResourceAsStream("/config.yml"), config.toPath());
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * A missing or unreadable file throws here. Bukkit instead keeps an empty config that falls back
   * to the jar's config.yml defaults.
   */
  public void reloadConfig() {
    try {
      configuration = new FileConfiguration(new Yaml().load(Files.readString(config.toPath())));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
