// Stand-in for Paper's LivingEntity.
package org.bukkit.entity;

public class LivingEntity extends Entity {
}
