/*
 * Plugin entry point: on enable it writes the default config if none exists, creates the
 * CombatManager (which starts its ticker), registers the listener and binds the zcombat executor
 * and tab completer. On disable it clears all tags and stops the ticker.
 */
package com.ralretor.zcombat;

import org.bukkit.plugin.java.JavaPlugin;

public final class ZCombat extends JavaPlugin {

    private CombatManager combatManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        combatManager = new CombatManager(this);

        getServer().getPluginManager().registerEvents(
                new CombatListener(this, combatManager),
                this
        );

        ZCombatCommand command = new ZCombatCommand(this, combatManager);

        // getCommand returns null when plugin.yml does not declare the command, and binding is
        // then skipped.
        if (getCommand("zcombat") != null) {
            getCommand("zcombat").setExecutor(command);
            getCommand("zcombat").setTabCompleter(command);
        }

        getLogger().info("zCombat enabled.");
        getLogger().info("Author: SampleAuthor");
    }

    @Override
    public void onDisable() {
        if (combatManager != null) {
            combatManager.clearAll();
        }

        getLogger().info("zCombat disabled.");
    }

    public CombatManager getCombatManager() {
        return combatManager;
    }
}
