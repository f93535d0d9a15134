// Stand-in for Paper's FileConfiguration, over a SnakeYAML tree.
package org.bukkit.configuration.file;

import java.util.List;
import java.util.Map;

public class FileConfiguration {

  private final Object root;

  public FileConfiguration(Object root) { this.root = root; }

  private Object get(String path) {
    Object value = root;
    for (String key : path.split("\\.")) {
      value = value instanceof Map<?, ?> map ? map.get(key) : null;
    }
    return value;
  }

  public boolean getBoolean(String path, boolean fallback) {
    return get(path) instanceof Boolean value ? value : fallback;
  }

  public int getInt(String path, int fallback) {
    return get(path) instanceof Number value ? value.intValue() : fallback;
  }

  /**
   * A non-string value such as a number gives the fallback here, where Bukkit returns its
   * toString.
   */
  public String getString(String path, String fallback) {
    return get(path) instanceof String value ? value : fallback;
  }

  public List<String> getStringList(String path) {
    return get(path) instanceof List list ? list : List.of();
  }
}
