/*
 * Names each combat trigger and holds the key suffix for it; CombatListener reads the boolean at
 * "combat.triggers." + path() to decide whether that trigger may tag a player.
 */
package com.ralretor.zcombat;

public enum CombatTrigger {
    PLAYER_VS_PLAYER("player-vs-player"),
    PLAYER_VS_MOB("player-vs-mob"),
    PROJECTILE("projectile"),
    TRIDENT("trident"),
    POTION("potion"),
    FIRE("fire"),
    LAVA("lava"),
    FALL_DAMAGE("fall-damage"),
    VOID("void"),
    SUFFOCATION("suffocation"),
    DROWNING("drowning"),
    CACTUS("cactus"),
    BERRY_BUSH("berry-bush"),
    POWDER_SNOW("powder-snow"),
    THORNS("thorns"),
    LIGHTNING("lightning"),
    ENTITY_EXPLOSION("entity-explosion"),
    BLOCK_EXPLOSION("block-explosion"),
    FIREWORK("firework"),
    MAGIC("magic"),
    CUSTOM("custom");

    private final String path;

    CombatTrigger(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }
}
