// Stand-in for Paper's Player.
package org.bukkit.entity;

import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;

public class Player extends LivingEntity implements CommandSender {

  private final Server server;
  private final String name;
  private boolean dead;
  private String actionBar = "";

  public Player(Server server, String name) {
    this.server = server;
    this.name = name;
  }

  public String getName() { return name; }
  public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }
  public boolean isOnline() { return server.players.get(name) == this; }
  public boolean isDead() { return dead; }

  /**
   * Health above zero is ignored here, unlike Paper, which sets it.
   */
  public void setHealth(double health) {
    if (health <= 0 && !dead) {
      dead = true;
      server.callEvent(new PlayerDeathEvent(this));
      server.print(name + " died");
    }
  }

  @Override
  public void sendMessage(String message) { server.print("[" + name + "] " + message); }

  /**
   * Repeating the last text prints nothing here, whereas Paper sends on every call.
   */
  public void sendActionBar(Component message) {
    String text = LegacyComponentSerializer.legacySection().serialize(message);
    if (!text.equals(actionBar)) {
      actionBar = text;
      server.print("[" + name + " bar] " + text);
    }
  }
}
