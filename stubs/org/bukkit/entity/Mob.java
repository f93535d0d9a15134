// Stand-in for Paper's Mob.
package org.bukkit.entity;

public class Mob extends LivingEntity {
}
