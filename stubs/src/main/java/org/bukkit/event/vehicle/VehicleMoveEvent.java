/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.vehicle;

import org.bukkit.Location;
import org.bukkit.entity.Vehicle;

public class VehicleMoveEvent extends VehicleEvent {
	private final Location from;
	private final Location to;

	public VehicleMoveEvent(Vehicle vehicle, Location from, Location to) {
		super(vehicle);
		this.from = from;
		this.to = to;
	}

	public Location getFrom() {
		return from;
	}

	public Location getTo() {
		return to;
	}
}
