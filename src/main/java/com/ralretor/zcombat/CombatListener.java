/*
 * Turns Bukkit damage events into combat tags through CombatManager, with each trigger switched on
 * or off by a boolean under combat.triggers in the config, and blocks listed commands while a
 * player is tagged. The damage handlers run at MONITOR and skip cancelled events, so only damage
 * that actually goes through tags anyone. Death and quit are passed straight to the manager, which
 * decides whether to clear or punish the tag. Config is read again on every event, so a config
 * reload takes effect at once.
 */
package com.ralretor.zcombat;

import java.util.Locale;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class CombatListener implements Listener {

    private final ZCombat plugin;
    private final CombatManager combatManager;

    public CombatListener(ZCombat plugin, CombatManager combatManager) {
        this.plugin = plugin;
        this.combatManager = combatManager;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        Entity attackerEntity = event.getDamager();
        Entity victimEntity = event.getEntity();

        // In a player-versus-player hit, both sides are tagged, and the early return keeps the mob
        // rules below from also applying to that hit.
        if (attackerEntity instanceof Player attacker && victimEntity instanceof Player victim) {
            if (!enabled(CombatTrigger.PLAYER_VS_PLAYER)) {
                return;
            }

            enter(attacker);
            enter(victim);
            return;
        }

        if (!enabled(CombatTrigger.PLAYER_VS_MOB)) {
            return;
        }

        // These two checks are independent: a player hitting a non-player living entity tags only
        // the attacker, and a Mob hitting a player tags only the victim.
        if (attackerEntity instanceof Player attacker && victimEntity instanceof LivingEntity && !(victimEntity instanceof Player)) {
            enter(attacker);
        }

        if (victimEntity instanceof Player victim && attackerEntity instanceof Mob) {
            enter(victim);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        // A null trigger means this damage cause has no trigger, so the player is left untagged
        // whatever the config says.
        CombatTrigger trigger = mapDamageCause(event.getCause());
        if (trigger != null && enabled(trigger)) {
            enter(player);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        // Unlike the damage handlers, this one has no ignoreCancelled, so every death reaches the
        // manager.
        combatManager.handleDeath(event.getEntity());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent event) {
        combatManager.handleQuit(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();

        // Untagged players return here before any config lookup.
        if (!combatManager.isInCombat(player)) {
            return;
        }

        if (!plugin.getConfig().getBoolean("blocked-commands.enabled", true)) {
            return;
        }

        String raw = event.getMessage();

        if (!raw.startsWith("/")) {
            return;
        }

        // Example: "/Essentials:TPA bob" becomes "Essentials:TPA bob", then "Essentials:TPA", then
        // "essentials:tpa", and the greedy ".*:" strips up to the last colon, giving "tpa".
        String command = raw.substring(1).split("\\s+")[0].toLowerCase(Locale.ROOT).replaceFirst(".*:", "");

        // The allowed list is checked first, so a command listed as both allowed and blocked is
        // let through.
        if (isAllowed(command)) {
            return;
        }

        // Entries are lowercased and lose one leading slash, so "/TPA" matches "tpa"; entries keep
        // any "name:" prefix, while the typed command has had its prefix stripped.
        boolean blocked = plugin.getConfig()
                .getStringList("blocked-commands.commands")
                .stream()
                .map(value -> value.toLowerCase(Locale.ROOT).replaceFirst("^/", ""))
                .anyMatch(command::equals);

        if (!blocked) {
            return;
        }

        // Cancelling the event stops the command from running, and then the player is told why.
        event.setCancelled(true);

        String message = plugin.getConfig().getString(
                "blocked-commands.message",
                "&cYou cannot use this command while in combat!"
        );

        player.sendMessage(legacy(message));
    }

    private void enter(Player player) {
        // Dead or offline players are never tagged, even when the trigger is enabled.
        if (player.isDead() || !player.isOnline()) {
            return;
        }

        combatManager.enterCombat(player);
    }

    private boolean enabled(CombatTrigger trigger) {
        // A missing key reads as false, so every trigger stays off unless the config turns it on.
        return plugin.getConfig().getBoolean("combat.triggers." + trigger.path(), false);
    }

    private boolean isAllowed(String command) {
        return plugin.getConfig()
                .getStringList("blocked-commands.allowed-commands")
                .stream()
                .map(value -> value.toLowerCase(Locale.ROOT).replaceFirst("^/", ""))
                .anyMatch(command::equals);
    }

    /**
     * Several causes share one trigger: FIRE and FIRE_TICK give FIRE, and MAGIC, DRAGON_BREATH,
     * SONIC_BOOM and WITHER give MAGIC; any unlisted cause, such as ENTITY_ATTACK, yields null.
     */
    private CombatTrigger mapDamageCause(EntityDamageEvent.DamageCause cause) {
        return switch (cause) {
            case PROJECTILE -> CombatTrigger.PROJECTILE;
            case ENTITY_EXPLOSION -> CombatTrigger.ENTITY_EXPLOSION;
            case BLOCK_EXPLOSION -> CombatTrigger.BLOCK_EXPLOSION;
            case FIRE, FIRE_TICK -> CombatTrigger.FIRE;
            case LAVA -> CombatTrigger.LAVA;
            case FALL -> CombatTrigger.FALL_DAMAGE;
            case VOID -> CombatTrigger.VOID;
            case SUFFOCATION -> CombatTrigger.SUFFOCATION;
            case DROWNING -> CombatTrigger.DROWNING;
            case CONTACT -> CombatTrigger.CACTUS;
            case FREEZE -> CombatTrigger.POWDER_SNOW;
            case LIGHTNING -> CombatTrigger.LIGHTNING;
            case THORNS -> CombatTrigger.THORNS;
            case MAGIC, DRAGON_BREATH, SONIC_BOOM, WITHER -> CombatTrigger.MAGIC;
            default -> null;
        };
    }

    /**
     * Existing section signs are first turned into ampersands, then every ampersand code for
     * colours 0-9 and a-f or formats k-o and r becomes a section-sign code, ignoring case: "&cHi
     * &Lx" gives "§cHi §Lx", while "&z" is left as is.
     */
    static String legacy(String text) {
        return text
                .replace("§", "&")
                .replaceAll("(?i)&([0-9a-fk-or])", "§$1");
    }
}
