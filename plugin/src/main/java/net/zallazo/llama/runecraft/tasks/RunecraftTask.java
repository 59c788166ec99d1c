package net.zallazo.llama.runecraft.tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.RunecraftParser;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.Signature;
import net.zallazo.llama.runecraft.Teleporters;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.PositionRune;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.runes.RunePad;
import net.zallazo.llama.runecraft.runes.RuneRegistry;
import net.zallazo.llama.runecraft.util.Numbers;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Lightable;
import org.bukkit.util.Vector;

/**
 * Runecraft Task. Timed action for tool runes, sign functions and rune pad updates.
 * New condition triggers should go through the TimedRuneTask class; this task remains for sign functions, but avoid using it.
 * 
 * @deprecated
 *
 */
@Deprecated
public class RunecraftTask extends TimedRuneTask {
	/**
	 * Replace Block Function
	 */
	public static final int REPLACE_BLOCK = 4;
	/**
	 * RunePad Proximity Function
	 */
	public static final int RUNEPAD_FAR_PROXIMITY = 5;
	/**
	 * RunePad Proximity Function
	 */
	public static final int RUNEPAD_CLOSE_PROXIMITY = 6;
	/**
	 * Redstone Lock block locking function.
	 */
	public static final int REDSTONE_LOCKBLOCKS = 7;
	/**
	 * Causes the tool to break the block at its location.
	 */
	public static final int TOOL_BREAKS_BLOCK = 8;
	/**
	 * Number of uses left on a rune. See inputArgs
	 */
	private static final int usesID = 3;
	/**
	 * Indices of the location in inputArgs
	 */
	private static final int xID = 1, yID = 2, zID = 3;
	private boolean playerHasBeenNotifiedRecently;
	int[] inputArgs = null;
	private int x, y, z;
	boolean isEnchantment;
	String[] stringContents;
	private RunePad pad;
	public static Map<String, long[]> playerEnchants = new HashMap<String, long[]>();

	/**
	 * Tool Triggered Perk Rune Task
	 * @param world
	 * @param player
	 * @param rune
	 */
	private RunecraftTask(RuneWorld world, RuneEntity player, Rune rune) {
		this.world = world;
		this.player = player;
		this.info = rune;
		if (info.origin != null) {
			location = new WorldXYZ(info.origin);
		}
		this.runeTaskNumber = -rune.runeID;
	}

	/**
	 * Use this constructor to execute rune specific tasks with a WorldXYZ reference.
	 * @param coordinates
	 *            The location of the task
	 * @param player
	 *            The user
	 * @param rune
	 *            The rune that triggers the task
	 */
	public RunecraftTask(WorldXYZ coordinates, RuneEntity player, Rune rune) {
		this(coordinates.getRuneWorld(), player, rune);
		this.setXyz(coordinates.x(), coordinates.y(), coordinates.z());
		this.face = coordinates.face;
		this.location = new WorldXYZ(coordinates);
	}

	/**
	 * Use this constructor to execute numbered tasks. The location is read from the inputs, if present.
	 * @param world
	 *            The RuneWorld
	 * @param player
	 *            The user
	 * @param task
	 *            The task number
	 * @param inputs
	 *            The task arguments
	 */
	public RunecraftTask(RuneWorld world, RuneEntity player, int task, int... inputs) {
		this.world = world;
		this.player = player;
		this.runeTaskNumber = task;
		this.inputArgs = inputs;
		// With fewer than 4 inputs no location is set; cases 5, 6 and 65000 need none.
		if (inputs == null || inputs.length < 4) return;
		this.setXyz(world, inputs[xID], inputs[yID], inputs[zID]);
	}

	/**
	 * Use this constructor to execute pad tasks (the negated pad rune ID).
	 * @param world
	 *            The RuneWorld
	 * @param player
	 *            The entity on the pad
	 * @param task
	 *            The task number
	 * @param pad
	 *            The pad that triggers the task
	 */
	public RunecraftTask(RuneWorld world, RuneEntity player, int task, RunePad pad) {
		this(world, player, task, (Rune) pad);
		this.pad = pad;
	}

	/**
	 * Use this constructor to execute position rune tasks (83, 89, 94, 161). The location is the
	 * rune's origin.
	 */
	public RunecraftTask(RuneWorld world, RuneEntity player, int task, Rune rune) {
		this(world, player, rune);
		this.runeTaskNumber = task;
		this.setXyz(rune.x(), rune.y(), rune.z());
	}

	/**
	 * Overridden to record an int (x,y,z) position.
	 */
	@Override
	public void setXyz(int x, int y, int z) {
		super.setXyz(x, y, z);
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Runs the task on the calling thread and returns the flag that the judgement case sets.
	 */
	public boolean runSign(String[] lns, int x, int y, int z) {
		this.setXyz(x, y, z);
		this.stringContents = lns;
		this.run();
		return this.playerHasBeenNotifiedRecently;
	}

	@Override
	synchronized public void run() {
		try {
			// Negative task numbers are negated rune IDs, so only rune-driven tasks need the rune
			// permission.
			if (runeTaskNumber < 0 && !Permissions.runeAllowed(-runeTaskNumber, player)) return;
			WorldXYZ playerPos = null;
			if (player != null) {
				playerPos = player.getPos();
			}
			switch (runeTaskNumber) {
			case -148:
			case -101:
			case -88:
				cancelCallingEvent = false;
				if (Permissions.notifyIfBlockedByWard(player, player.getPos(), Rune.WardType.Tool)) {
					Logger.fine(player, ChatColor.RED + "Blocked: " + ChatColor.GOLD + runeTaskNumber);
					break;
				}
				Material b = location.getMaterial();
				if (b != Material.SNOW && b != Material.SHORT_GRASS) { // Allows Placing onto Snow
					location.pull();
				}
				// The block is read again because pull can change what location points at.
				b = location.getMaterial();
				if (b.isAir() || b == Material.SNOW || location.getBlock().isLiquid()) {
					if (location.isValidPlacement(player.getHeldItem())) {
						// The placed block is the ink and the tool rune's signature is kept. Rune
						// 148 always gets AIR.
						PositionRune e = new PositionRune(-runeTaskNumber, runeTaskNumber == -148 ? Material.AIR : player.getHeldItem(), new WorldXYZ(location), Material.AIR, info.strength_or_signature);
						if (!Runecraft_MAIN.getInstance().addPositionRune(e)) {
							player.sendMessage(ChatColor.RED + "Another magical block here interferes.");
							player.sendMessage(ChatColor.RED + "You have placed an unenchanted block.");
							// Returns before notifyUsages, so a failed placement uses up no
							// charge.
							playerHasBeenNotifiedRecently = false;
							return;
						}
						// TODO: Align with signature. Break By using tool. Block will always save whatever level enchantment you put in it.
						notifyUsages();
					}
				}
				break;
			case -110: // Debug, Identify Type of Rune
				// TODO: Remove This at Production (Or Change to block identification rune)
				if (Permissions.notifyIfBlockedByWard(player, player.getPos(), Rune.WardType.Tool)) {
					Logger.fine(player, ChatColor.RED + "Blocked " + ChatColor.GOLD + runeTaskNumber);
					break;
				}
				// Meta 5 prints "0101 5"; meta 0 prints nothing.
				String out = Integer.toBinaryString(world.getMeta(x, y, z));
				if (!out.equals("0")) {
					for (int i = out.length(); i < 4; i++) {
						out = "0" + out;
					}
					out = out + " " + world.getMeta(x, y, z);
					player.sendMessage(ChatColor.RED + out);
				}
				Rune e = Runecraft_MAIN.getInstance().getPositionRune(new WorldXYZ(x, y, z, world.getWorldId()));
				if (e != null) {
					Logger.fine(player, ChatColor.AQUA + "RCM task is: " + ChatColor.GOLD + e.name + ChatColor.AQUA + ", and its ink is " + ChatColor.GOLD + e.inkBlock);
					// 131077 becomes "00000000,00000010,00000000,00000101" once padded to 32 bits
					// and grouped by 8.
					out = Integer.toBinaryString(e.strength_or_signature);
					for (int i = out.length(); i < 32; i++)
						out = "0" + out;
					out = insertPeriodically(out, ",", 8);
					Logger.fine(ChatColor.GOLD + out + " " + e.strength_or_signature);
					out = Integer.toBinaryString(e.metaData);
					for (int i = out.length(); i < 32; i++)
						out = "0" + out;
					out = insertPeriodically(out, ",", 8);
					Logger.fine(ChatColor.GOLD + out + " " + e.metaData);
				}
				for (PositionRune ta : Runecraft_MAIN.logicDestinationRuneList) {
					if (ta.x() == x && ta.y() == y && ta.z() == z && world.getWorldId() == ta.worldID()) {
						Logger.fine(player, ChatColor.AQUA + "Found an automation designation at this location.");
						out = Integer.toBinaryString(ta.strength_or_signature);
						for (int i = out.length(); i < 32; i++)
							out = "0" + out;
						out = insertPeriodically(out, ",", 8);
						Logger.fine(ChatColor.GOLD + out + " " + ta.strength_or_signature);
						out = Integer.toBinaryString(ta.metaData);
						for (int i = out.length(); i < 32; i++)
							out = "0" + out;
						out = insertPeriodically(out, ",", 8);
						Logger.fine(ChatColor.GOLD + out + " " + ta.metaData);
					}
				}
				break;
			case -91: // Pressure Sensor - Triggers right click sockets through redstone logic
				if (RunePad.padStillExists(player, 91, pad.getOrigin())) {
					int time = (int) (System.currentTimeMillis() % 10000);
					// time wraps every 10 seconds, so the second test handles a wrap. For example,
					// last = 9800 and now = 200 gives 400, so nothing fires; now = 400 gives 600,
					// which is over 500, so it fires.
					if (time - pad.getLastHit() > 500 || (time < pad.getLastHit() && (time + 10000) - pad.getLastHit() > 500)) {
						Logger.fine(player, ChatColor.GOLD + player.getName() + ChatColor.GREEN + " triggered a Pressure Sensor.");
						// TODO: Change inputArgs meaning here, so range can be different for each PerkID type (As opposed to just level 4)
						Integer uses = Runecraft_MAIN.getUses(91, pad.inkBlock, pad.metaData);
						// Range is 0 for that material; otherwise the registered use count is used
						// as the range.
						int range = (pad.inkBlock == Material.BEDROCK ? 0 : uses);
						Runecraft_MAIN.getInstance().triggerAllRightClickByLogic(player, player.getHeldItem(), -1, new Signature(pad.strength_or_signature), pad.toolArmorType, location, range);
						pad.setLastHit(time);
					}
					// For players the timestamp moves on every run, fired or not. A player only
					// triggers again after more than 500 ms with no run. Other entities only reset
					// when the sensor fires.
					if (player.isPlayer()) {
						pad.setLastHit(time);
					}
				} else {
					Logger.fine(ChatColor.RED + "Glitched pressure sensor destruct at [" + ChatColor.GOLD + pad.x() + "," + pad.y() + "," + pad.z() + "," + world.getWorldId() + ChatColor.RED + "]");
				}
				break;
			case -80: { // Force Field
				WorldXYZ location = pad.getOrigin();
				if (RunePad.padStillExists(player, 80, location)) {
					try {
						double distance = playerPos.getDistance(location);
						// strength_or_signature is the expiry in epoch seconds and lastHit holds the
						// last value seen. For example, expiry 1000 at second 940 gives 60.
						int timeRemaining = (((pad.strength_or_signature - (int) (System.currentTimeMillis() / 1000))));
						if (pad.getLastHit() == -1) {
							// 87 stands for "no new second": it is not a multiple of 60 or 30, it
							// is above 30, and it is positive, so no message and no expiry happen
							// twice in the same second.
							timeRemaining = 87;
						} else if (pad.getLastHit() == timeRemaining) {
							timeRemaining = 87;
						} else {
							pad.setLastHit((timeRemaining < 0) ? 0 : timeRemaining);
						}
						// Near the edge of the pad's radius the player is moved only when time is
						// up or the held item differs from the key item. Between r-6
						// and r-3 the velocity points toward the centre; beyond r-3 it is flipped
						// outward.
						if (distance > pad.getRadius() - 6) {
							// TODO: Add Field Explosion. Knockback should 0.5 or 1.
							if (pad.getLastHit() == 0 || player.getHeldItem() != pad.toolArmorType) {
								// TODO: Make This Function Work Better (Buttons, too)
								double a = Math.atan2(player.x() - pad.x(), player.z() - pad.z());
								double velocityX = -Math.sin(a);
								double velocityY = -Math.sin(Math.atan2(player.y() - pad.y(), pad.getRadius()));
								double velocityZ = -Math.cos(a);
								if (distance > pad.getRadius() - 3) {
									velocityX = velocityX * -1;
									velocityY = velocityY * -1;
									velocityZ = velocityZ * -1;
								}
								player.setVelocity(velocityX * 0.5, velocityY * 0.5, velocityZ * 0.5);
							}
						} else if (timeRemaining % 60 == 0) {
							player.sendMessage(ChatColor.GOLD + Numbers.timeString(timeRemaining) + ChatColor.AQUA + "of Force Field left.");
						} else if (timeRemaining <= 5 || (timeRemaining <= 30 && timeRemaining % 30 == 0)) {
							player.sendMessage(ChatColor.GOLD + Numbers.timeString(timeRemaining) + ChatColor.AQUA + "of force field left.");
						}
						if (timeRemaining <= 0) {
							player.sendMessage(ChatColor.RED + "Your Force Field has dissipated.");
							Logger.console("A force field ran out of power.");
							world.setBlock(pad.x(), pad.y(), pad.z(), Material.AIR);
							RunePad.removeRunePad(pad.getOrigin());
						}
					} catch (Exception ex) {
					}
				}
				break;
			}
			case -73: // Accelerator (Pressure Plate)
				// TODO: When running through an accelerator, on every block glide, the same input strength is sent,
				// causing the player to proceed down a hallway at an
				// unmodifyable speed, whatever its power. Solution:
				// Permanently record the velocity of the sign "moving".
				// But a steady acceleration should occur when moving through a sequence as well as when turned on to the
				// same state repeatedly, and a slow down, rather than sudden stop should occur when switches are
				// disabled.
				// TODO: Add Acceleration to Repeatring Strengths if below max.

				// Check for Acceleration Module in surrounding facades.
				if (RunePad.padStillExists(player, 73, pad.getOrigin())) {
					double mg = 1;
					double vx = 0;
					double vy = 0;
					double vz = 0;
					double a = -1;
					boolean got = false;
					int zz = 3, xx = 0;
					// Walks the 24 cells of the square ring at distance 3 around the pad. It
					// starts at (-1, 3), goes to x = -3, then z = -3, then x = 3, then back along
					// z = 3. The last three steps, i = 24 to 26, wrap to case 0 and end at (0, 3),
					// so each cell is visited once.
					for (int i = 3; i < 27; i++) {
						switch ((i % 24) / 6) {
						case 0:
							xx--;
							break;
						case 1:
							zz--;
							break;
						case 2:
							xx++;
							break;
						case 3:
							zz++;
							break;
						}
						for (int yy = 0; yy < 2; yy++) {
							if (isLitRedstoneTorch(pad.x() + xx, pad.y() + yy, pad.z() + zz)) {
								// A second hit clears got, so two modules cancel the sideways
								// push; a third hit sets it again. vy keeps any 0.13 already set.
								if (got) {
									got = false;
									break;
								}
								a = Math.atan2(zz, xx);
								if (yy == 1) {
									vy = 0.13;
								}
								got = true;
							}
						}
					}
					if (got) {
						// Adding about pi/2 turns sin and -cos into cos(a) and sin(a), so the push
						// points toward the module. For example, a module at (3, 0) with strength
						// 2 gives vx of about 1.7; after mg = 4 this becomes about 6.8, then it is
						// clamped to plus or minus 10.
						vx = Math.sin(a + 1.57) * (pad.strength_or_signature - 0.3);
						vz = -Math.cos(a + 1.57) * (pad.strength_or_signature - 0.3);
					}
					// A module straight above the pad adds lift. If a side module at the upper
					// level already gave lift, the sideways speed is halved and the lift doubled
					// first.
					if (isLitRedstoneTorch(pad.x(), pad.y() + 1, pad.z())) {
						if (vy > 0) {
							vx = vx * 0.5;
							vz = vz * 0.5;
							vy = vy * 2;
						}
						vy += 0.36;
					}
					mg *= (pad.strength_or_signature * 2);
					if ((vx + vz) != 0 && vy != 0) {
						mg *= 0.7;
					}
					// With no module found nothing moves, so the teleport and message are skipped.
					if ((vx == 0 && vy == 0 && vz == 0)) {
						break;
					}
					// TODO: Add Repeating Run Mode (Every second/3rd second set's player's velocity to 0)
					vx = Math.max(-10, Math.min(vx * mg, 10));
					vy = Math.max(-10, Math.min(vy * mg, 10));
					vz = Math.max(-10, Math.min(vz * mg, 10));
					Teleporters.safelyTeleportPlayer(player, player, new WorldXYZ(world, pad.x(), pad.y(), pad.z()));
					player.setVelocity(vx, vy, vz);
					player.setCurrentFallDistance(-100);
					player.sendMessage(ChatColor.AQUA + "Setting Velocity " + ChatColor.GOLD + new Vector(vx, vy, vz).toString() + ChatColor.AQUA + ".");
				} else {
					Logger.fine(ChatColor.RED + "Glitched Accelerator destruct at [" + ChatColor.GOLD + pad.x() + "," + pad.y() + "," + pad.z() + "," + world.getWorldId() + ChatColor.RED + "]");
				}
				break;
			case -7: // Break the block if it still has the expected ID
				// This case keeps coordinates in slots 0 to 2 and the expected ID in slot 3,
				// unlike the pad cases.
				if (world.getBlockType(inputArgs[0], inputArgs[1], inputArgs[2]).ordinal() == inputArgs[3]) {
					world.breakBlockAndDrop(player, inputArgs[0], inputArgs[1], inputArgs[2]);
				}
				break;
			case -4: // Clear the block
				world.setBlock(inputArgs[1], inputArgs[2], inputArgs[3], Material.AIR);
				break;
			case 1:
				player.sendMessage(ChatColor.RED + "Waypoint destroyed.");
				Logger.console(ChatColor.GOLD + player.getName() + ChatColor.RESET + " destroyed a waypoint.");
				break;
			// TODO: Charge lit signs on hit.
			case REPLACE_BLOCK:
				WorldXYZ location2 = new WorldXYZ(world, inputArgs[0], inputArgs[1], inputArgs[2]);
				if (location2.getMaterial().ordinal() == inputArgs[3]) {
					world.setBlock(location2.x(), location2.y(), location2.z(), Material.values()[inputArgs[4]]);
				}
				break;
			case RUNEPAD_FAR_PROXIMITY:
				synchronized (RuneWorld.worlds) {
					// Every player's proximity is updated once for each world in the map, then
					// that world's mobs.
					for (RuneWorld world : RuneWorld.worlds.values()) {
						for (RuneEntity p : RuneWorld.getPlayers()) {
							RunePad.updateRunePadProximity(p);
						}
						RunePad.updateMobRunePadProximity(world);
					}
				}
				break;
			// TODO: Update old RPP regardless of whether the player has moved out of range.
			case RUNEPAD_CLOSE_PROXIMITY:
				Set<WorldXYZ> alreadyProcessed = new HashSet<WorldXYZ>();
				synchronized (RuneWorld.worlds) {
					for (RuneWorld world : RuneWorld.worlds.values()) {
						for (RuneEntity player : RuneWorld.getPlayers()) {
							// Players with no distance list are skipped. alreadyProcessed makes
							// each pad check its mobs only once per run, even when several players
							// are near it.
							if (RunePad.runePadPlayerDistance.get(player.getName()) == null) continue;
							for (Integer i : RunePad.runePadPlayerDistance.get(player.getName())) {
								//TODO: Add system for figuring out whether player is really close to rplm entity AND make turn into one task to save instructions.
								RunePad padRune = RunePad.runePadList.get(i);
								if (padRune == null || world.getWorldId() != padRune.worldID()) continue;
								/*
								 * TODO: Move the mob here.
								 * Every updateFrequency value, update mobs.
								 * (different RP support mobs will be updated at different times)(grid will be global rather than individual)
								 */
								WorldXYZ padOrigin = padRune.getOrigin();
								if (!alreadyProcessed.contains(padOrigin)) {
									alreadyProcessed.add(padOrigin);
									if (RunePad.rplm.get(padOrigin) != null) {
										for (RuneEntity mob : RunePad.rplm.get(padOrigin)) {
											if (RunePad.insidePadRuneField(padRune, mob)) {
												// The negated rune ID sends the task to the rune
												// cases and the permission check in run.
												new RunecraftTask(world, mob, -padRune.runeID, padRune).scheduleSync(1);
											}
										}
									}
								}
								if (RunePad.insidePadRuneField(padRune, player)) {
									// Pad rune 17 starts a LevitationField instead of a scheduled
									// task.
									if (padRune.runeID == 17) {
										new LevitationField(player, padRune);
									} else {
										new RunecraftTask(world, player, -padRune.runeID, padRune).scheduleSync(1);
									}
								}
							}
						}
					}
				}
				break;
			case TOOL_BREAKS_BLOCK:
				// TODO: Subtle Runecraft Tool Usage Graphical Effects.
				// Extendable Energy Usage (like durability) can be determined in accordance with this functions; too look
				// for interfering magic will use energy.
				// 1 bright F Rune in Act. Table or 2 bright E Runes in Act. Table, or 1 med. E and 2 small E Runes in
				// Act. Table
				if (player.getHeldItem() == Material.SHEARS) {
					Material bl = location.getMaterial();
					// With shears, leaves and the listed blocks are broken alone, without the log
					// handling below.
					if (Runecraft_MAIN.isLeaves(bl) || bl == Material.VINE || bl == Material.SHORT_GRASS || bl == Material.DEAD_BUSH) {
						player.breakBlockAndDrop(location, info); // Viny stuff
						break;
					}
				}
				if (Runecraft_MAIN.isLog(location.getMaterial())) {
					// Leaves touching a log on the four sides are broken before the log itself.
					for (int[] dir : Vector3.around2d) {
						WorldXYZ offset = location.offset(dir[0], 0, dir[1]);
						if (Runecraft_MAIN.isLeaves(offset.getMaterial())) {
							player.breakBlockAndDrop(offset, info);
						}
					}
				}
				player.breakBlockAndDrop(location, info);
				// TODO: Move Loin Strength to onBlockBreak (Filters out creative damage)
				break;
			case 18: // TODO: Add Inconvenience Grid ???
				// Phase counter for the warp: any value but 9 moves one step away from zero each
				// run (3 becomes 4, -2 becomes -3). At 9 the template is checked again; if it is
				// gone the phase becomes -1 and teardown starts, otherwise it stays 9 and waits
				// for a player.
				inputArgs[0] = (inputArgs[0] != 9 ? inputArgs[0] += Math.signum(inputArgs[0]) : (RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[inputArgs[6]], world, inputArgs[1], inputArgs[2], inputArgs[3]) == Material.AIR ? -1 : inputArgs[0]));
				if (inputArgs[0] == 4) {
					// TODO: Animated Portal
					RunecraftParser.buildBlocks(Runecraft_MAIN.wz_half, world, inputArgs[1], inputArgs[4], inputArgs[3], 3, 3, Material.values()[inputArgs[5]], false);
				} else if (inputArgs[0] == 8) {
					Energy.clearWarpZone(world, new Rune(inputArgs[1], inputArgs[4], inputArgs[3], world.getWorldId()), 3, 3, 0, Material.values()[inputArgs[5]]);
					RunecraftParser.buildBlocks(RuneRegistry.runeTemplateArray[inputArgs[6]], world, inputArgs[1], inputArgs[6] == 18 ? inputArgs[4] + 1 : inputArgs[4], inputArgs[3], 3, 3, Material.values()[inputArgs[5]], false);
				} else if (inputArgs[0] == -4) {
					RunecraftParser.buildBlocks(Runecraft_MAIN.wz_half, world, inputArgs[1], inputArgs[6] != 18 ? inputArgs[2] - 1 : inputArgs[2], inputArgs[3], 3, 3, Material.values()[inputArgs[5]], false);
					Energy.clearWarpZone(world, new Rune(inputArgs[1], inputArgs[4], inputArgs[3], world.getWorldId()), 3, 3, inputArgs[7], Material.values()[inputArgs[5]]);
					RunecraftParser.buildBlocks(Runecraft_MAIN.wz_half, world, inputArgs[1], inputArgs[4], inputArgs[3], 3, 3, Material.values()[inputArgs[5]], false);
					Energy.clearWarpZone(world, new Rune(inputArgs[1], inputArgs[6] != 18 ? inputArgs[2] - 1 : inputArgs[2], inputArgs[3], world.getWorldId()), 3, 3, -inputArgs[7], Material.values()[inputArgs[5]]);
				} else if (inputArgs[0] == -8) {
					Energy.clearWarpZone(world, new Rune(inputArgs[1], inputArgs[6] != 18 ? inputArgs[2] - 1 : inputArgs[2], inputArgs[3], world.getWorldId()), 3, 3, 0, Material.values()[inputArgs[5]]);
					Energy.clearWarpZone(world, new Rune(inputArgs[1], inputArgs[4], inputArgs[3], world.getWorldId()), 3, 3, 0, Material.values()[inputArgs[5]]);
					// Teardown ends here. Phase -8 stops the repeating schedule.
					cancelSync();
				}
				for (RuneEntity p : RuneWorld.getPlayers()) {
					if ((Math.floor(p.x()) == inputArgs[1] && Math.floor(p.z()) == inputArgs[3])) {
						int y1 = 0, y2 = 0, d = 0;
						// At phase 9 a player within 3 blocks of either end starts the trip. y1 is
						// the start, y2 the far end and d the direction, all saved in slots 8 to
						// 10 so later phases reuse them.
						if (inputArgs[0] == 9) {
							if (Math.abs(p.y() + 1.0 - inputArgs[2]) < 3) {
								inputArgs[8] = y1 = inputArgs[2];
								inputArgs[9] = y2 = inputArgs[4];
								inputArgs[10] = d = inputArgs[7];
							} else if (Math.abs(p.y() + 1.0 - inputArgs[4]) < 3) {
								inputArgs[8] = y1 = inputArgs[4];
								inputArgs[9] = y2 = inputArgs[2];
								inputArgs[10] = d = -inputArgs[7];
							} else {
								continue;
							}
						} else {
							y1 = inputArgs[8];
							y2 = inputArgs[9];
							d = inputArgs[10];
						}
						double iph, oph;
						if (inputArgs[6] == 18 ? d == inputArgs[7] : d != inputArgs[7]) {
							iph = 0.0;
							oph = 1.5;
						} else {
							iph = 1.5;
							oph = -0.5;
						}
						if (d == 0) continue;
						// Phase 9 jumps to 15 and the next run makes it 16. Phases 16 to 20 move
						// toward y1, then jump to 30; phases 31 to 35 approach y2, and 35 becomes
						// -1. Counting down from there reaches the -4 and -8 teardown steps.
						if (inputArgs[0] == 9) {
							inputArgs[0] = 15;
							p.teleportPlayer(new Vector3(inputArgs[1], y1 - ((double) d) * 2.5, inputArgs[3]));
						} else if (inputArgs[0] > 15 && inputArgs[0] < 21) {
							int ofs = -(15 - inputArgs[0]);
							// The offset grows with the phase and the direction. For example,
							// phase 17 with d = 2 gives ofs = 2, then (int)(2 * 0.6) = 1.
							ofs = (int) (ofs * (((double) d) * 0.3));
							p.teleportPlayer(new Vector3(inputArgs[1] + 0.5, (y1 - ((double) d) * 2.5) - iph + ofs, inputArgs[3] + 0.5));
							if (inputArgs[0] == 20) {
								inputArgs[0] = 30;
							}
						} else if (inputArgs[0] > 30 && inputArgs[0] < 36) {
							int ofs = inputArgs[0] - 30;
							ofs = (int) (ofs * (((double) d) * 0.3));
							p.teleportPlayer(new Vector3(inputArgs[1] + 0.5, y2 - oph + ofs, inputArgs[3] + 0.5));
							if (inputArgs[0] == 35) {
								inputArgs[0] = -1;
							}
						}
					}
				}
				break;
			case 83: // On Judgement Break
				Logger.fine(ChatColor.GREEN + "Judgement Position Rune Triggered.");
				// The position rune is dropped only once the altar pattern below is no longer
				// detected.
				if (RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[83], this.world, x, y - 1, z) == Material.AIR) {
					synchronized (Runecraft_MAIN.getInstance().positionRune) {
						Runecraft_MAIN.removePositionRune(this.location);
					}
				}
				if (stringContents == null) {
					playerHasBeenNotifiedRecently = false;
					return;
				}
				String fs = "";
				String ss = "";
				double dst = -1;
				// The nearest player is the one who wrote on the altar
				for (RuneEntity p : RuneWorld.getPlayers()) {
					// dst starts at -1, so the first player always counts; the nearest player then
					// becomes this task's player.
					double pdst = Math.sqrt((p.x() - x) * (p.x() - x) + (p.y() - y) * (p.y() - y) + (p.z() - z) * (p.z() - z));
					if (dst < 0 || pdst < dst) {
						player = p;
						dst = pdst;
					}
				}
				if (player == null) {
					playerHasBeenNotifiedRecently = false;
					return;
				}
				// The first non-blank line starts fs, and a line starting with "-" adds to fs
				// without the dash, even after ss has begun. Any other line starts or extends ss.
				// For example, "rune", "-craft", "tool" gives fs "runecraft" and ss "tool".
				for (String stringContent : stringContents) {
					if (!stringContent.trim().equals("")) {
						if (fs.equals("")) {
							fs = stringContent;
							Logger.fine(ChatColor.AQUA + "Condition 0: " + ChatColor.GOLD + stringContent);
						} else if (stringContent.startsWith("-")) {
							fs = fs + stringContent.substring(1);
							Logger.fine(ChatColor.AQUA + "Condition 1: " + ChatColor.GOLD + stringContent);
						} else if (ss.equals("")) {
							ss = stringContent;
							Logger.fine(ChatColor.AQUA + "Condition 2: " + ChatColor.GOLD + stringContent);
						} else {
							ss = ss + stringContent;
							Logger.fine(ChatColor.AQUA + "Condition 3: " + ChatColor.GOLD + stringContent);
						}
					}
				}
				if (fs.equals("")) {
					playerHasBeenNotifiedRecently = false;
					return;
				}
				Logger.fine(ChatColor.BLUE + "-----Judgement input-----");
				Logger.fine(ChatColor.AQUA + "First String" + ChatColor.GOLD + fs);
				Logger.fine(ChatColor.AQUA + "Second String" + ChatColor.GOLD + ss);
				Logger.console(ChatColor.GOLD + player.getName() + ChatColor.RESET + " wrote on the altar of judgement.");
				new RunecraftTask(world, player, REPLACE_BLOCK, x, y, z, world.getBlockType(x, y, z).ordinal(), Material.LAVA.ordinal()).scheduleSync(4); // Judge Side 1
				new RunecraftTask(world, player, REPLACE_BLOCK, x, y, z, Material.LAVA.ordinal(), Material.BEDROCK.ordinal()).scheduleSync(8); // Judge Side 2
				new RunecraftTask(world, player, REPLACE_BLOCK, x, y, z, Material.BEDROCK.ordinal(), Material.AIR.ordinal()).scheduleSync(12); // Judge Side 3

				// The two blocks beside the altar name the material. Two different non-air blocks
				// are refused, and otherwise the first non-air one is used.
				Material a1 = world.getBlockType(x + 1, y, z - 1), a2 = world.getBlockType(x + 1, y, z + 1);
				if (!a1.isAir() && !a2.isAir() && a1 != a2) {
					player.sendMessage(ChatColor.RED + "You may only judge one material at a time.");
					playerHasBeenNotifiedRecently = false;
					return;
				} else {
					String qr = fs;
					Material am = Material.AIR;
					if (!ss.equals("")) {
						qr = qr + " " + ss;
					}
					if (!a1.isAir() || !a2.isAir()) {
						am = !a1.isAir() ? a1 : a2;
						qr = qr + " " + am;
					}
					if (qr.equals("judgement") || qr.equals("initiation")) {
						player.sendMessage(ChatColor.RED + "Such a Judgement may not be made through an Altar.");
						playerHasBeenNotifiedRecently = true;
						return;
					} else if (fs.equals("tier") && !am.isAir()) {
						qr = fs + " " + am + " " + ss;
					} else if (Permissions.disabledRunesContains(qr)) {
						player.sendMessage(ChatColor.GREEN + "The Aether no longer rejects " + (am.isAir() && ss.equals("") ? "" : "any ") + (ss.equals("") ? fs : ss + " from " + fs) + (!am.isAir() ? " made of this material." : "."));
					} else {
						player.sendMessage(ChatColor.GREEN + "The Aether will now reject " + (am.isAir() && ss.equals("") ? "" : "any ") + (ss.equals("") ? fs : ss + " from " + fs) + (!am.isAir() ? " made of this material." : "."));
					}
					// The list is read again right after the toggle so the change applies at once.
					Permissions.toggleDisabledRunesTxt(qr);
					Permissions.readDisabledRunesList();
				}
				break;
			case 89: // On Redstone Sensor Break
				player.sendMessage(ChatColor.RED + "Redstone Sensor destroyed.");
				synchronized (Runecraft_MAIN.positionRune) {
					Runecraft_MAIN.removePositionRune(new WorldXYZ(world, x, y, z));
				}
				Logger.console(ChatColor.GOLD + player.getName() + ChatColor.RESET + " destroyed a Redstone Sensor.");
				break;
			case 94: // On Block Sensor Break
				player.sendMessage(ChatColor.RED + "Block Sensor destroyed.");
				// Scans a 3x3 column above the sensor, tier*2 blocks high. Tier 2 checks y+1 to
				// y+4, which is 36 cells, and removes only rune 94 entries.
				int sz = Tiers.getTier(info.inkBlock)*2;
				synchronized (Runecraft_MAIN.positionRune) {
					for (int ox = -1; ox < 2; ox++) {
						for (int oz = -1; oz < 2; oz++) {
							for (int oy = 0; oy < sz; oy++) {
								WorldXYZ location = new WorldXYZ(x + ox, y + oy + 1, z + oz, world.getWorldId());
								Rune rune = Runecraft_MAIN.getInstance().getPositionRune(location);
								if (rune != null) {
									if (rune.runeID == 94) {
										Runecraft_MAIN.removePositionRune(rune.getOrigin());
									}
								}
							}
						}
					}
				}
				Logger.console(ChatColor.GOLD + player.getName() + ChatColor.RESET + " destroyed a Block Sensor.");
				break;
			case 161: // On Sticky Redstone Sensor Break
				player.sendMessage(ChatColor.RED + "Sticky Redstone Sensor destroyed.");
				synchronized (Runecraft_MAIN.positionRune) {
					new Rune(161, Material.AIR, x, y, z, world.getWorldId(), 0, Material.AIR);
					Runecraft_MAIN.removePositionRune(new WorldXYZ(world, x, y, z));
				}
				Logger.console(ChatColor.GOLD + player.getName() + ChatColor.RESET + " destroyed a Sticky Redstone Sensor.");
				break;
			case 65000: // Save the magic data file
				Runecraft_MAIN.doSaveToMagicDat();
				break;
			}
		} catch (NotEnoughRunicEnergyException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void notifyUsages() {
		if (inputArgs != null) {
			// The count is lowered inside notifyUsages before it is printed, so 2 becomes "1 more
			// use".
			notifyUsages(inputArgs[usesID] == 2 ? " more use" : " more uses");
		} else if (info == null) {
			Logger.fine(ChatColor.RED + "This tool rune should have RuneInfo.");
		}
	}

	private boolean notifyUsages(String message) {
		if (inputArgs != null) {
			inputArgs[usesID]--;
			Runecraft_MAIN.setMagicDatNeedsSaved();
			int uses = inputArgs[usesID];
			// Reports at multiples of 5 and under 5. From 10 down this prints 10, 5, 4, 3, 2 and
			// 1; 7 stays silent. It never prints at 0.
			if (uses > 0 && (uses % 5 == 0 || uses < 5)) {
				player.sendMessage(inputArgs[usesID] + message);
			}
			setUsages(inputArgs[usesID]);
			if (inputArgs[usesID] <= 0) return true;
		}
		return false;
	}

	private void setUsages(int usages) {
		if (inputArgs != null) {
			if (inputArgs.length < 4) {
				Logger.console("setUsages Error in for task number " + runeTaskNumber + ", please report this bug!");
				return;
			}
			inputArgs[usesID] = usages;
			if (isEnchantment) {
				if (usages <= 0) {
					if (inputArgs[1] == 0 || inputArgs[1] == 1 || inputArgs[1] == -2) {
						player.sendMessage(ChatColor.AQUA + "You can no longer channel through this tool.");
					} else if (inputArgs[1] >= 2) {
						player.sendMessage(ChatColor.AQUA + "You sense a passive effect escaping through this tool.");
					}
				}
			} else {
				if (usages <= 0) {
					// Tool runes now live in the item's lore, so no per-tool-type enchantment is
					// left to remove when a non-enchantment task runs out.
					Logger.fine(ChatColor.AQUA + "Ping triggerType[" + ChatColor.GOLD + triggerType + ChatColor.AQUA + "], ia2[" + ChatColor.GOLD + inputArgs[2] + ChatColor.AQUA + "]");
				}
				Runecraft_MAIN.setMagicDatNeedsSaved();
			}
		}
	}

	/**
	 * Maps variant materials to one base material so they compare as equal.
	 */
	public static Material normalizeBlock(Material material) {
		if (material == Material.GRASS_BLOCK) return Material.DIRT;
		return material;
	}
	
	/**
	 * The acceleration module is a lit redstone torch, standing or on a wall.
	 */
	private boolean isLitRedstoneTorch(int x, int y, int z) {
		BlockData data = world.getWorld().getBlockAt(x, y, z).getBlockData();
		return (data.getMaterial() == Material.REDSTONE_TORCH || data.getMaterial() == Material.REDSTONE_WALL_TORCH) && ((Lightable) data).isLit();
	}

	private static String insertPeriodically(String text, String insert, int period) {
	    // Capacity covers the text plus one separator per full period. The prefix starts empty, so
	    // the result has no leading separator. For example, 16 bits with a period of 8 give
	    // "00000000,11111111".
	    StringBuilder builder = new StringBuilder(text.length() + insert.length() * (text.length() / period) + 1);
	    String prefix = "";
	    for (int index = 0; index < text.length(); index += period) {
	        builder.append(prefix);
	        prefix = insert;
	        builder.append(text.substring(index, Math.min(index + period, text.length())));
	    }
	    return builder.toString();
	}
}
