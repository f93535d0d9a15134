// Stand-in for Paper's EntityDamageByEntityEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {

  private final Entity damager;

  public EntityDamageByEntityEvent(Entity damager, Entity entity) {
    // The cause is fixed here, while Paper passes it in.
    super(entity, DamageCause.ENTITY_ATTACK);
    this.damager = damager;
  }

  public Entity getDamager() { return damager; }
}
