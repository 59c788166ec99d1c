/*
 * Repeating task that keeps a sphere of a given radius around a caster. Every two seconds it draws
 * the sphere's shell in particles, and on each run it turns back projectiles and pushes living
 * mobs inside the radius, charging energyCostToPush of the caster's energy for each push.
 * Projectiles are handled before mobs, and a run stops at the first charge the caster cannot
 * afford, leaving the rest untouched until the next run.
 */
package net.zallazo.llama.runecraft.tasks;

import java.util.Collection;

import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.util.Vector;

public class ForceField extends TimedRuneTask {

    private int radius;
    private int energyCostToPush;
    /**
     * Time of the last particle drawing in epoch milliseconds; it starts at construction, so the
     * first shell appears about two seconds later.
     */
    private long effectTimer = System.currentTimeMillis();

    public ForceField(final RuneEntity player, final int radius, final int energyCostToPush) {
        this.player = player;
        this.world = player.getWorld();
        this.radius = radius;
        this.energyCostToPush = energyCostToPush;
    }

    /**
     * Vector from the projectile to one block above the shooter's position; its length equals that
     * distance, so a farther shooter gets a faster return.
     */
    private Vector getHeadshotVelocity(final Entity arrow, final Entity projectileShooter) {
        final Location shooterLocation = projectileShooter.getLocation();
        final Location arrowLocation = arrow.getLocation();

        return new Vector(
                shooterLocation.getX() - arrowLocation.getX(),
                shooterLocation.getY() + 1.0 - arrowLocation.getY(), // aim one block above the shooter's feet
                shooterLocation.getZ() - arrowLocation.getZ()
        );
    }

    /**
     * Example: caster at (10, 64, 0), entity at (13, 60, 0): y = (64 - 60) * -0.1 = -0.4, x = -0.4
     * + (10 - 13) * -2 = 5.6, z = -0.4 + 0 = -0.4, so the push points away from the caster
     * horizontally, with the vertical part also added into x and z.
     */
    private Vector getVelocityToPushBackEntity(final RuneEntity player, final Entity entityToPush) {

        double velocityY = (player.y() - entityToPush.getLocation().getY()) * -0.1;
        double velocityX = velocityY + (player.x() - entityToPush.getLocation().getX()) * -2;
        double velocityZ = velocityY + (player.z() - entityToPush.getLocation().getZ()) * -2;

        return new Vector(velocityX,velocityY,velocityZ);
    }

    @Override
    public void run() {
        if (System.currentTimeMillis() - effectTimer > 2000) {
            for (WorldXYZ locs : SphereUtils.getShell(player.getPos(), radius)) {
                // Drawn for the caster and for every player within 50 blocks of the caster, once
                // per shell point.
                player.getPlayer().spawnParticle(Particle.ENTITY_EFFECT, locs, 1, Color.WHITE);
                for (Entity e : player.getPlayer().getNearbyEntities(50, 50, 50)) {
                    if (e instanceof Player)
                        ((Player) e).spawnParticle(Particle.ENTITY_EFFECT, locs, 1, Color.WHITE);
                }
            }
            effectTimer = System.currentTimeMillis();
        }

        final Collection<Entity> entitiesToPush = player.getPlayer().getNearbyEntities(radius, radius, radius);
        // Every projectile in the world is fetched, then filtered by distance below.
        final Collection<Projectile> projectilesToPush = world.getWorld().getEntitiesByClass(Projectile.class);
        // Distances are measured from the floored caster x and z and the floored eye height, not
        // from the feet.
        final WorldXYZ playerLocation = new WorldXYZ(player.getWorld(), Math.floor(player.x()), Math.floor(player.getPlayer().getEyeLocation().getY()), Math.floor(player.z()));

        for (final Projectile projectile : projectilesToPush) {
            double distance = playerLocation.distance(projectile.getLocation());

            // Projectiles lying on the ground or outside the radius cost nothing.
            if (projectile.isOnGround()
                  || distance > radius){
                continue;
            }
            // Projectiles fired by the caster are left alone. Those from other players are
            // reassigned to the caster before being turned back. Those with no shooting entity (a
            // dispenser's, or none) are pushed away from the caster.
            Entity OriginalShooter = projectile.getShooter() instanceof Entity ? (Entity) projectile.getShooter() : null;
            if(projectile.getShooter() instanceof Player) {
                if (OriginalShooter.getUniqueId().equals(player.getPlayer().getUniqueId())){
                    continue;
                }else {
                    // change ownership of arrows so they don't hurt the player when redirected
                    projectile.setShooter(player.getPlayer());
                }
            }

            try {
                Energy.spendPlayerEnergy(player, energyCostToPush);
            } catch (final NotEnoughRunicEnergyException e) {
                return; // stop pushing once out of energy
            }

            // Projectiles with a shooting entity fly back toward it; the rest get the push-away
            // vector.
            projectile.setVelocity(OriginalShooter != null ? getHeadshotVelocity(projectile, OriginalShooter) : getVelocityToPushBackEntity(player, projectile));
        }

        for (final Entity entity : entitiesToPush) {
            // exclude armor stands
            if (entity instanceof LivingEntity && !(entity instanceof ArmorStand)) {
                // getNearbyEntities searches a box, so this distance check trims it to the sphere.
                final double distance = playerLocation.distance(entity.getLocation());
                if (distance > radius)
                    continue;

                try {
                    Energy.spendPlayerEnergy(player, energyCostToPush);
                } catch (final NotEnoughRunicEnergyException e) {
                    return; // stop pushing once out of energy
                }
                // Dividing by the distance scales the push: an entity at distance 2 gets half the
                // vector, one at 0.5 gets twice it.
                entity.setVelocity(
                        getVelocityToPushBackEntity(player, entity).multiply(1.0 / distance)
                );
            }
        }
    }
}
