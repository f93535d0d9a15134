// Stand-in for Paper's server, plugin manager and scheduler, with the host's main.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server {

  public final Map<String, Player> players = new HashMap<>();
  public final JavaPlugin plugin;
  private final PrintStream out;
  private final List<Listener> listeners = new ArrayList<>();
  private final List<Runnable> tasks = new ArrayList<>();

  public Server(File folder, PrintStream out) throws Exception {
    this.out = out;
    Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
    plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
    plugin.init(this, new File(folder, "plugins/" + description.get("name")), description);
    plugin.onEnable();
  }

  public static void main(String[] args) throws Exception {
    Server server = new Server(new File("."), System.out);
    Scanner in = new Scanner(System.in);
    while (in.hasNextLine()) {
      server.run(in.nextLine());
    }
    server.plugin.onDisable();
  }

  public void run(String line) throws Exception {
    String[] words = line.split(" ", 3);
    Player player = players.get(words.length > 1 ? words[1] : "");
    switch (words[0]) {
      case "join" -> players.put(words[1], new Player(this, words[1]));
      case "attack" -> callEvent(new EntityDamageByEntityEvent(entity(words[1]), entity(words[2])));
      case "damage" -> callEvent(new EntityDamageEvent(player,
          EntityDamageEvent.DamageCause.valueOf(words[2].toUpperCase())));
      case "chat" -> {
        if (!callEvent(new PlayerCommandPreprocessEvent(player, words[2])).isCancelled()) {
          print(words[1] + " issued server command: " + words[2]);
          dispatch(player, words[2].substring(1), false);
        }
      }
      case "tab" -> dispatch(player, words[2].substring(1), true);
      case "die" -> player.setHealth(0);
      case "quit" -> {
        callEvent(new PlayerQuitEvent(player));
        players.remove(words[1]);
      }
      case "wait" -> {
        for (long ticks = Math.round(Double.parseDouble(words[1]) * 20); ticks > 0; ticks--) {
          Thread.sleep(50);
          List.copyOf(tasks).forEach(Runnable::run);
        }
      }
      default -> dispatch(this::print, line, false);
    }
  }

  private Entity entity(String name) { return players.containsKey(name) ? players.get(name) : new Mob(); }

  private void dispatch(CommandSender sender, String line, boolean complete) {
    String[] words = line.split(" ", -1);
    Command command = plugin.getCommand(words[0]);
    String[] args = Arrays.copyOfRange(words, 1, words.length);
    if (complete) {
      print(command.tabComplete(sender, words[0], args).toString());
    } else if (command != null) {
      command.execute(sender, words[0], args);
    }
  }

  public void print(String text) { out.println(text.replaceAll("§.", "")); }

  /**
   * Paper's callEvent returns nothing, while this one returns the event. Every event here carries
   * a cancelled flag, so ignoreCancelled applies to all of them, not just Cancellable ones.
   */
  public <T extends Event> T callEvent(T event) {
    for (EventPriority priority : EventPriority.values()) {
      for (Listener listener : listeners) {
        for (Method method : listener.getClass().getMethods()) {
          EventHandler info = method.getAnnotation(EventHandler.class);
          if (info != null && info.priority() == priority && method.getParameterTypes()[0].isInstance(event)
              && !(info.ignoreCancelled() && event.isCancelled())) {
            try {
              method.invoke(listener, event);
            } catch (ReflectiveOperationException e) {
              throw new IllegalStateException(e);
            }
          }
        }
      }
    }
    return event;
  }

  public Server getPluginManager() { return this; }
  public Server getScheduler() { return this; }
  /**
   * The owning plugin is ignored here.
   */
  public void registerEvents(Listener listener, JavaPlugin owner) { listeners.add(listener); }

  /**
   * Delay and period are ignored: every task runs once per simulated tick during wait, whereas
   * Paper honours both.
   */
  public BukkitTask runTaskTimer(JavaPlugin owner, Runnable task, long delay, long period) {
    tasks.add(task);
    return () -> tasks.remove(task);
  }

  public Player getPlayer(UUID id) {
    return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
  }

  /**
   * This prints the message once instead of sending it to each player.
   */
  public void broadcast(Component message) {
    print(LegacyComponentSerializer.legacySection().serialize(message));
  }
}
