// Stand-in for Paper's EntityDamageEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {

  /**
   * This holds only part of Paper's causes, so missing names make valueOf throw.
   */
  public enum DamageCause {
    ENTITY_ATTACK, PROJECTILE, ENTITY_EXPLOSION, BLOCK_EXPLOSION, FIRE, FIRE_TICK, LAVA, FALL, VOID,
    SUFFOCATION, DROWNING, CONTACT, FREEZE, LIGHTNING, THORNS, MAGIC, DRAGON_BREATH, SONIC_BOOM, WITHER
  }

  private final Entity entity;
  private final DamageCause cause;

  public EntityDamageEvent(Entity entity, DamageCause cause) {
    this.entity = entity;
    this.cause = cause;
  }

  public Entity getEntity() { return entity; }
  public DamageCause getCause() { return cause; }
}
