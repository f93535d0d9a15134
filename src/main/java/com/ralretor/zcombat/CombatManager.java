/*
 * Keeps each tagged player's combat deadline in epoch milliseconds, keyed by UUID, and shows a
 * countdown on their action bar. enterCombat sets the deadline; isInCombat and getRemainingSeconds
 * also drop expired entries when they find them. A repeating task started in the constructor
 * refreshes or clears each bar every server tick and removes expired entries. Death, quit and
 * clearAll remove entries, and clearAll also cancels that task, which nothing here restarts.
 */
package com.ralretor.zcombat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class CombatManager {

    private final ZCombat plugin;
    /**
     * A ConcurrentHashMap lets the ticker remove entries while it iterates over keySet without a
     * ConcurrentModificationException.
     */
    private final Map<UUID, Long> combatUntil = new ConcurrentHashMap<>();
    private BukkitTask ticker;

    private final LegacyComponentSerializer legacy = LegacyComponentSerializer.legacyAmpersand();

    public CombatManager(ZCombat plugin) {
        this.plugin = plugin;
        startTicker();
    }

    public void enterCombat(Player player) {
        // A configured duration of 0 or below becomes 1 second.
        int duration = Math.max(1, plugin.getConfig().getInt("combat.duration", 15));
        enterCombat(player, duration);
    }

    public void enterCombat(Player player, int durationSeconds) {
        // Re-tagging replaces the deadline instead of adding to it: a hit with 10 s left and a
        // duration of 15 leaves 15 s; the 1000L keeps the multiplication in long.
        long until = System.currentTimeMillis() + (Math.max(1, durationSeconds) * 1000L);
        combatUntil.put(player.getUniqueId(), until);
        sendActionBar(player);
    }

    public boolean isInCombat(Player player) {
        Long until = combatUntil.get(player.getUniqueId());

        if (until == null) {
            return false;
        }

        // A deadline equal to the current time already counts as expired.
        if (until <= System.currentTimeMillis()) {
            combatUntil.remove(player.getUniqueId());
            return false;
        }

        return true;
    }

    public long getRemainingSeconds(Player player) {
        Long until = combatUntil.get(player.getUniqueId());

        if (until == null) {
            return 0L;
        }

        long remaining = until - System.currentTimeMillis();

        if (remaining <= 0L) {
            combatUntil.remove(player.getUniqueId());
            return 0L;
        }

        // Rounds up to whole seconds: 14001 ms gives (14001+999)/1000 = 15, and 1 ms gives 1, so a
        // tagged player never sees 0.
        return (remaining + 999L) / 1000L;
    }

    public void endCombat(Player player) {
        combatUntil.remove(player.getUniqueId());
        // Clears the bar at once instead of waiting for the ticker, which no longer sees this
        // player.
        player.sendActionBar(Component.empty());
    }

    public void handleDeath(Player player) {
        if (plugin.getConfig().getBoolean("combat.end-on-death", true)) {
            endCombat(player);
        }
    }

    public void handleQuit(Player player) {
        // isInCombat also drops an expired entry, so a player whose timer has just run out can
        // quit unpunished.
        if (!isInCombat(player)) {
            return;
        }

        boolean enabled = plugin.getConfig().getBoolean("combat-logout.enabled", true);
        boolean kill = plugin.getConfig().getBoolean("combat-logout.kill-player", true);

        // The kill happens only when both flags are true; the entry is removed below either way.
        if (enabled && kill && !player.isDead()) {
            player.setHealth(0.0D);

            plugin.getServer().broadcast(
                    legacy.deserialize(
                            plugin.getConfig().getString(
                                    "messages.logout",
                                    "&c%player% &7logged out while in combat and died."
                            ).replace("%player%", player.getName())
                    )
            );
        }

        combatUntil.remove(player.getUniqueId());
    }

    public void reload() {
        // Only the config is reloaded; tags and the ticker stay as they are, and new values apply
        // the next time each key is read.
        plugin.reloadConfig();
    }

    public void clearAll() {
        combatUntil.clear();

        if (ticker != null) {
            ticker.cancel();
        }
    }

    private void startTicker() {
        ticker = plugin.getServer().getScheduler().runTaskTimer(
                plugin,
                () -> {
                    // Every entry in this pass is compared against the same instant.
                    long now = System.currentTimeMillis();

                    for (UUID uuid : combatUntil.keySet()) {
                        Long until = combatUntil.get(uuid);
                        Player player = plugin.getServer().getPlayer(uuid);

                        if (until == null || until <= now) {
                            combatUntil.remove(uuid);

                            if (player != null && player.isOnline()) {
                                player.sendActionBar(Component.empty());
                            }

                            continue;
                        }

                        if (player != null && player.isOnline()) {
                            sendActionBar(player);
                        }
                    }
                },
                0L,
                1L
        );
    }

    private void sendActionBar(Player player) {
        if (!plugin.getConfig().getBoolean("combat.actionbar.enabled", true)) {
            return;
        }

        String format = plugin.getConfig().getString(
                "combat.actionbar.format",
                "⚔ &cIN COMBAT &7• &f%time%s"
        );

        String message = format.replace("%time%", String.valueOf(getRemainingSeconds(player)));

        player.sendActionBar(legacy.deserialize(message));
    }
}
