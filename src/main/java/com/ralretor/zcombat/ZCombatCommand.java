/*
 * Handles the zcombat command: the single argument reload, in any letter case, makes the combat
 * manager reload and then sends the sender the configured reload message. Any other arguments
 * return false, so the command's usage text is shown instead. Tab completion offers reload only
 * for the first argument.
 */
package com.ralretor.zcombat;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public final class ZCombatCommand implements CommandExecutor, TabCompleter {

    private final ZCombat plugin;
    private final CombatManager combatManager;

    public ZCombatCommand(ZCombat plugin, CombatManager combatManager) {
        this.plugin = plugin;
        this.combatManager = combatManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            return false;
        }

        combatManager.reload();

        // The fallback text is used when messages.reload is missing from the config.
        String message = plugin.getConfig().getString("messages.reload", "&azCombat config reloaded.");

        sender.sendMessage(CombatListener.legacy(message));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // There is no prefix filtering, so reload is offered whatever has been typed.
        return args.length == 1 ? List.of("reload") : List.of();
    }
}
