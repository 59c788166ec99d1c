/*
 * Stand-in for a Minecraft server's players, written from this plug-in's calls; it is not Bukkit.
 * Reads player actions as text lines and fires, for each, the events the real server fires for that
 * action, then applies what the events allow. '#' starts a comment. Coordinates are whole blocks,
 * faces are Bukkit face names (up, down, north, south, east, west), worlds default to "world".
 *
 *   join NAME [x y z] | quit NAME | op NAME | creative NAME | sneak NAME on|off
 *   give NAME MATERIAL [amount [slot]] | lore NAME SLOT text | hold NAME SLOT
 *   set x y z MATERIAL [world] | fill x1 y1 z1 x2 y2 z2 MATERIAL [world]
 *   rclick NAME x y z FACE | rclick NAME air | lclick NAME x y z FACE | swing NAME
 *   (a right-click on a container that no handler cancels opens it)
 *   place NAME x y z FACE | break NAME x y z | move NAME x y z [world]
 *   ride NAME x y z (gets into the boat or minecart at that block; a rider's move steers it, with its passengers)
 *   drop NAME (throws the held stack; it lands where the player stands, and burns there in fire or lava)
 *   pickup NAME (takes up the items lying within a block of the player) | wear NAME SLOT (puts that slot's item on the head)
 *   sign NAME x y z line1|line2|line3|line4 | redstone x y z OLD NEW [world]
 *   shoot NAME FORCE x y z FACE | shoot NAME FORCE PLAYER   (a bow in the main hand, force 0 to 1; when
 *       the shot is cancelled, an arrow the shooter launched in its place flies to the hit)
 *   raise NAME on|off (shield up) | click NAME SLOT (shift-click a raw slot of the open window: the window's slots,
 *   then the player's) | close NAME
 *   spawn TYPE x y z [world] (says when it was cancelled)
 *   kill x y z [world] (the creatures at that block, which drop their usual drop)
 *   explode [TYPE] x y z POWER [world] (the block blows up, or a TYPE creature there, such as a creeper, does)
 *   chat NAME text (also from a player who has just left) | damage NAME amount [CAUSE] | death NAME | respawn NAME
 *   tick [n] | block x y z [world] | state NAME | stop
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Actions {
	private final StandInServer server;

	public Actions(StandInServer server) {
		this.server = server;
	}

	/** Plays one line; false when it was stop. Every action is followed by one tick. */
	public boolean run(String line) {
		String l = line.trim();
		if (l.isEmpty() || l.startsWith("#")) {
			return true;
		}
		StandInServer.out("> " + l);
		String[] a = l.split("\\s+");
		try {
			if (a[0].equals("stop")) {
				return false;
			}
			play(a, l);
		} catch (RuntimeException e) {
			StandInServer.out("[error] " + e);
		}
		server.flushChanges();
		return true;
	}

	private void play(String[] a, String line) {
		switch (a[0]) {
			case "join": {
				StandInPlayer p = server.players.get(a[1]);
				Location at = a.length > 4 ? loc(a, 2, "world") : world("world").getSpawnLocation();
				if (p == null) {
					p = new StandInPlayer(server, a[1], at);
					server.players.put(a[1], p);
				} else {
					p.online = true;
					((StandInWorld) p.getWorld()).entities.add(p);
					p.teleport(at);
				}
				server.getPluginManager().callEvent(new PlayerJoinEvent(p));
				break;
			}
			case "quit": {
				StandInPlayer p = player(a[1]);
				server.getPluginManager().callEvent(new PlayerQuitEvent(p));
				p.online = false;
				((StandInWorld) p.getWorld()).entities.remove(p);
				break;
			}
			case "op":
				player(a[1]).setOp(true);
				break;
			case "creative":
				player(a[1]).setGameMode(GameMode.CREATIVE);
				break;
			case "sneak":
				player(a[1]).sneaking = a[2].equals("on");
				break;
			case "give": {
				StandInPlayer p = player(a[1]);
				ItemStack item = new ItemStack(material(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
				if (a.length > 4) {
					p.getInventory().setItem(Integer.parseInt(a[4]), item);
				} else {
					p.getInventory().addItem(item);
				}
				break;
			}
			case "lore": {
				ItemStack item = player(a[1]).getInventory().getItem(Integer.parseInt(a[2]));
				ItemMeta meta = item.getItemMeta();
				List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
				lore.add(rest(line, 3));
				meta.setLore(lore);
				item.setItemMeta(meta);
				break;
			}
			case "hold": {
				StandInPlayer p = player(a[1]);
				int slot = Integer.parseInt(a[2]);
				PlayerItemHeldEvent e = new PlayerItemHeldEvent(p, p.getInventory().getHeldItemSlot(), slot);
				server.getPluginManager().callEvent(e);
				if (!e.isCancelled()) {
					p.getInventory().setHeldItemSlot(slot);
				}
				break;
			}
			case "set":
				world(a.length > 5 ? a[5] : "world").getBlockAt(i(a[1]), i(a[2]), i(a[3])).setType(material(a[4]));
				break;
			case "fill": {
				World w = world(a.length > 8 ? a[8] : "world");
				for (int x = Math.min(i(a[1]), i(a[4])); x <= Math.max(i(a[1]), i(a[4])); x++) {
					for (int y = Math.min(i(a[2]), i(a[5])); y <= Math.max(i(a[2]), i(a[5])); y++) {
						for (int z = Math.min(i(a[3]), i(a[6])); z <= Math.max(i(a[3]), i(a[6])); z++) {
							w.getBlockAt(x, y, z).setType(material(a[7]));
						}
					}
				}
				break;
			}
			case "rclick":
			case "lclick": {
				StandInPlayer p = player(a[1]);
				boolean right = a[0].equals("rclick");
				ItemStack hand = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
				if (a[2].equals("air")) {
					server.getPluginManager().callEvent(new PlayerInteractEvent(p, right ? Action.RIGHT_CLICK_AIR : Action.LEFT_CLICK_AIR, hand,
							null, BlockFace.SELF, EquipmentSlot.HAND));
					break;
				}
				Block b = p.getWorld().getBlockAt(i(a[2]), i(a[3]), i(a[4]));
				BlockFace face = face(a[5]);
				PlayerInteractEvent e = new PlayerInteractEvent(p, right ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, hand, b, face,
						EquipmentSlot.HAND);
				server.getPluginManager().callEvent(e);
				if (!right && !e.isCancelled()) {
					server.getPluginManager().callEvent(new BlockDamageEvent(p, b));
				} else if (right && !e.isCancelled() && b.getState() instanceof InventoryHolder) {
					p.openInventory(((InventoryHolder) b.getState()).getInventory());
				}
				break;
			}
			case "swing":
				server.getPluginManager().callEvent(new PlayerAnimationEvent(player(a[1]), PlayerAnimationType.ARM_SWING));
				break;
			case "place": {
				StandInPlayer p = player(a[1]);
				Block against = p.getWorld().getBlockAt(i(a[2]), i(a[3]), i(a[4]));
				BlockFace face = face(a[5]);
				ItemStack hand = p.getInventory().getItemInMainHand();
				PlayerInteractEvent click = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, hand.getType().isAir() ? null : hand, against, face,
						EquipmentSlot.HAND);
				server.getPluginManager().callEvent(click);
				if (click.isCancelled() || !hand.getType().isBlock() || hand.getType().isAir()) {
					break;
				}
				Block target = against.getRelative(face);
				BlockState replaced = target.getState();
				target.setType(hand.getType());
				BlockPlaceEvent e = new BlockPlaceEvent(target, replaced, against, hand, p, true, EquipmentSlot.HAND);
				server.getPluginManager().callEvent(e);
				if (e.isCancelled() || !e.canBuild()) {
					replaced.update(true, false);
				} else if (p.getGameMode() != GameMode.CREATIVE) {
					hand.setAmount(hand.getAmount() - 1);
					p.getInventory().setItemInMainHand(hand);
				}
				break;
			}
			case "drop": {
				StandInPlayer p = player(a[1]);
				ItemStack hand = p.getInventory().getItemInMainHand();
				if (hand.getType().isAir()) {
					throw new IllegalArgumentException(a[1] + " holds nothing");
				}
				Item thrown = p.getWorld().dropItem(p.getLocation(), hand);
				PlayerDropItemEvent e = new PlayerDropItemEvent(p, thrown);
				server.getPluginManager().callEvent(e);
				if (e.isCancelled()) {
					thrown.remove();
				} else {
					p.getInventory().setItemInMainHand(null);
				}
				break;
			}
			case "pickup": {
				StandInPlayer p = player(a[1]);
				for (Entity en : p.getWorld().getNearbyEntities(p.getLocation(), 1, 1, 1)) {
					if (en instanceof StandInItem && ((StandInItem) en).pickupDelay == 0) {
						// No pickup event is fired, so no handler can stop this, unlike on the
						// server.
						p.getInventory().addItem(((Item) en).getItemStack());
						en.remove();
					}
				}
				break;
			}
			case "wear": {
				StandInPlayer p = player(a[1]);
				ItemStack worn = p.getInventory().getHelmet();
				p.getInventory().setHelmet(p.getInventory().getItem(i(a[2])));
				p.getInventory().setItem(i(a[2]), worn);
				break;
			}
			case "break": {
				StandInPlayer p = player(a[1]);
				Block b = p.getWorld().getBlockAt(i(a[2]), i(a[3]), i(a[4]));
				BlockBreakEvent e = new BlockBreakEvent(b, p);
				server.getPluginManager().callEvent(e);
				if (!e.isCancelled()) {
					Material m = b.getType();
					b.setType(Material.AIR);
					if (p.getGameMode() != GameMode.CREATIVE && m.isItem()) {
						// The broken block goes straight into the inventory as its own material,
						// where the server drops items in the world by its tool and drop rules.
						p.getInventory().addItem(new ItemStack(m));
					}
				}
				break;
			}
			case "move": {
				StandInPlayer p = player(a[1]);
				Location to = loc(a, 2, a.length > 5 ? a[5] : p.getWorld().getName());
				to.setYaw(p.getLocation().getYaw());
				to.setPitch(p.getLocation().getPitch());
				if (p.vehicle != null) {
					// The vehicle moves with its passengers; the server then tells of the move.
					Location from = p.vehicle.getLocation();
					p.vehicle.location = to.clone();
					for (Entity rider : p.vehicle.getPassengers()) {
						((StandInEntity) rider).location = to.clone();
					}
					server.getPluginManager().callEvent(new VehicleMoveEvent((Vehicle) p.vehicle, from, to));
					break;
				}
				PlayerMoveEvent e = new PlayerMoveEvent(p, to);
				server.getPluginManager().callEvent(e);
				if (!e.isCancelled()) {
					p.teleport(e.getTo());
				}
				break;
			}
			case "ride": {
				StandInPlayer p = player(a[1]);
				Entity ridden = null;
				for (Entity en : p.getWorld().getEntities()) {
					Location l = en.getLocation();
					if (en instanceof Vehicle && l.getBlockX() == i(a[2]) && l.getBlockY() == i(a[3]) && l.getBlockZ() == i(a[4])) {
						ridden = en;
					}
				}
				if (ridden == null) {
					throw new IllegalArgumentException("no boat or minecart at " + a[2] + " " + a[3] + " " + a[4]);
				}
				ridden.setPassenger(p);
				break;
			}
			case "sign": {
				StandInPlayer p = player(a[1]);
				Block b = p.getWorld().getBlockAt(i(a[2]), i(a[3]), i(a[4]));
				String[] lines = Arrays.copyOf(rest(line, 5).split("\\|", -1), 4);
				for (int k = 0; k < 4; k++) {
					lines[k] = lines[k] == null ? "" : lines[k];
				}
				SignChangeEvent e = new SignChangeEvent(b, p, lines);
				server.getPluginManager().callEvent(e);
				if (!e.isCancelled() && b.getState() instanceof Sign) {
					Sign sign = (Sign) b.getState();
					for (int k = 0; k < 4; k++) {
						sign.setLine(k, e.getLine(k));
					}
					sign.update();
				}
				break;
			}
			case "raise":
				player(a[1]).handRaised = a[2].equals("on");
				break;
			case "click": {
				StandInPlayer p = player(a[1]);
				StandInInventoryView view = p.openView();
				if (view == null) {
					throw new IllegalArgumentException(a[1] + " has no window open");
				}
				int slot = i(a[2]);
				boolean top = slot < view.top().getSize();
				InventoryClickEvent e = new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, slot, ClickType.SHIFT_LEFT,
						InventoryAction.MOVE_TO_OTHER_INVENTORY);
				server.getPluginManager().callEvent(e);
				ItemStack taken = view.getItem(slot);
				if (e.isCancelled() || taken == null || p.openView() != view) {
					break;
				}
				if (top) {
					view.top().setItem(slot, null);
					p.getInventory().addItem(taken);
				} else {
					Map<Integer, ItemStack> left = view.top().addItem(taken);
					p.getInventory().setItem(slot - view.top().getSize(), left.isEmpty() ? null : left.get(0));
				}
				break;
			}
			case "close":
				player(a[1]).closeInventory();
				break;
			case "spawn": {
				World w = world(a.length > 5 ? a[5] : "world");
				Entity spawned = w.spawnEntity(new Location(w, i(a[2]) + 0.5, i(a[3]), i(a[4]) + 0.5), EntityType.valueOf(a[1].toUpperCase(Locale.ROOT)));
				if (spawned.isDead()) {
					StandInServer.out("[spawn] " + a[1] + " was cancelled");
				}
				break;
			}
			case "explode": {
				// explode [TYPE] x y z POWER [world]: without TYPE the block blows up, with it a creature standing there
				int k = a[1].matches("-?\\d+") ? 1 : 2;
				World w = world(a.length > k + 4 ? a[k + 4] : "world");
				Location at = new Location(w, i(a[k]) + 0.5, i(a[k + 1]), i(a[k + 2]) + 0.5);
				Entity source = k == 1 ? null : w.spawnEntity(at, EntityType.valueOf(a[1].toUpperCase(Locale.ROOT)));
				((StandInWorld) w).explode(source, at, Float.parseFloat(a[k + 3]), false, true);
				if (source != null) {
					source.remove();
				}
				break;
			}
			case "kill": {
				World w = world(a.length > 4 ? a[4] : "world");
				for (Entity en : w.getEntities()) {
					Location l = en.getLocation();
					if (en instanceof LivingEntity && !(en instanceof Player) && l.getBlockX() == i(a[1]) && l.getBlockY() == i(a[2])
							&& l.getBlockZ() == i(a[3])) {
						((LivingEntity) en).setHealth(0);
						EntityDeathEvent e = new EntityDeathEvent((LivingEntity) en, StandInDrops.drops(en.getType()), 0);
						server.getPluginManager().callEvent(e);
						en.remove();
						for (ItemStack drop : e.getDrops()) {
							w.dropItemNaturally(l, drop);
						}
					}
				}
				break;
			}
			case "shoot":
				shoot(player(a[1]), Float.parseFloat(a[2]), a);
				break;
			case "redstone": {
				Block b = world(a.length > 6 ? a[6] : "world").getBlockAt(i(a[1]), i(a[2]), i(a[3]));
				server.getPluginManager().callEvent(new BlockRedstoneEvent(b, i(a[4]), i(a[5])));
				break;
			}
			case "chat": {
				// Chat arrives apart from the main thread, so it may come from a player who has just left.
				StandInPlayer speaker = server.players.get(a[1]);
				AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(speaker != null ? speaker : player(a[1]), rest(line, 2));
				// Fired on the thread that plays the actions, where the server fires it apart from
				// the main thread.
				server.getPluginManager().callEvent(e);
				if (!e.isCancelled()) {
					StandInServer.out("<" + a[1] + "> " + e.getMessage());
				}
				break;
			}
			case "damage": {
				StandInPlayer p = player(a[1]);
				EntityDamageEvent e = new EntityDamageEvent(p,
						a.length > 3 ? EntityDamageEvent.DamageCause.valueOf(a[3].toUpperCase(Locale.ROOT)) : EntityDamageEvent.DamageCause.CONTACT,
						Double.parseDouble(a[2]));
				server.getPluginManager().callEvent(e);
				if (!e.isCancelled()) {
					p.damage(e.getDamage());
					StandInServer.out("[player] " + a[1] + " took " + e.getDamage() + " damage, health " + p.getHealth());
				}
				break;
			}
			case "death": {
				StandInPlayer p = player(a[1]);
				List<ItemStack> drops = new ArrayList<>();
				for (ItemStack s : p.getInventory().getContents()) {
					if (s != null) {
						drops.add(s);
					}
				}
				PlayerDeathEvent e = new PlayerDeathEvent(p, drops, 0, a[1] + " died");
				p.setHealth(0);
				server.getPluginManager().callEvent(e);
				if (!e.getKeepInventory()) {
					// The items are cleared without being dropped, where the server drops what
					// getDrops() holds.
					p.getInventory().clear();
				}
				StandInServer.out("[player] " + e.getDeathMessage() + (e.getKeepInventory() ? ", keeping the inventory" : ""));
				break;
			}
			case "respawn": {
				StandInPlayer p = player(a[1]);
				PlayerRespawnEvent e = new PlayerRespawnEvent(p, world("world").getSpawnLocation());
				p.setHealth(20);
				server.getPluginManager().callEvent(e);
				p.teleport(e.getRespawnLocation());
				break;
			}
			case "tick":
				server.tick(a.length > 1 ? Integer.parseInt(a[1]) - 1 : 0);
				break;
			case "block": {
				Block b = world(a.length > 4 ? a[4] : "world").getBlockAt(i(a[1]), i(a[2]), i(a[3]));
				StandInServer.out("[block] " + b.getWorld().getName() + " " + b.getX() + " " + b.getY() + " " + b.getZ() + " is " + b.getBlockData().getAsString());
				break;
			}
			case "state": {
				StandInPlayer p = player(a[1]);
				Location at = p.getLocation();
				StandInServer.out("[player] " + p.getName() + " at " + at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " " + at.getZ()
						+ ", health " + p.getHealth() + ", held slot " + p.getInventory().getHeldItemSlot() + (p.isFlying() ? ", flying" : "")
						+ (p.getAllowFlight() && !p.isFlying() ? ", may fly" : "") + (p.isGlowing() ? ", glowing" : "")
						+ (p.vehicle != null ? ", riding " + p.vehicle.getName() : "")
						+ (p.getVelocity().lengthSquared() > 0 ? ", velocity " + p.getVelocity() : ""));
				for (StandInBossBar bar : server.bars) {
					if (bar.shows(p)) {
						StandInServer.out("[player]   bar: " + ChatColor.stripColor(bar.getTitle()) + " (" + bar.getProgress() + ")");
					}
				}
				ItemStack[] items = p.getInventory().getContents();
				for (int k = 0; k < items.length; k++) {
					if (items[k] != null) {
						StandInServer.out("[player]   slot " + k + ": " + items[k]);
					}
				}
				break;
			}
			default:
				StandInServer.out("[error] unknown action " + a[0]);
				return;
		}
		server.tick(1);
	}

	/**
	 * Shoots the bow in the main hand at a block face or a player: the EntityShootBowEvent, then, for
	 * a shot not cancelled, an arrow used up, a point of wear on the bow, and the ProjectileHitEvent
	 * (and, on a player, the arrow's damage). For a cancelled shot, an arrow the shooter launched
	 * during the event takes its place.
	 */
	private void shoot(StandInPlayer p, float force, String[] a) {
		ItemStack bow = p.getInventory().getItemInMainHand();
		if (bow.getType() != Material.BOW) {
			throw new IllegalArgumentException(p.getName() + " holds no bow");
		}
		boolean creative = p.getGameMode() == GameMode.CREATIVE;
		if (!creative && !p.getInventory().contains(Material.ARROW)) {
			throw new IllegalArgumentException(p.getName() + " has no arrow");
		}
		StandInPlayer target = a.length == 4 ? player(a[3]) : null;
		Block hitBlock = target == null ? p.getWorld().getBlockAt(i(a[3]), i(a[4]), i(a[5])) : null;
		BlockFace face = target == null ? face(a[6]) : null;
		Location eye = p.getEyeLocation();
		Location hit = target != null ? target.getLocation().add(0, 1, 0)
				: hitBlock.getLocation().add(0.5 + face.getModX() * 0.5, 0.5 + face.getModY() * 0.5, 0.5 + face.getModZ() * 0.5);
		Arrow arrow = p.getWorld().spawnArrow(eye, hit.toVector().subtract(eye.toVector()), force * 3, 1);
		arrow.setShooter(p);
		List<Entity> before = p.getWorld().getEntities();
		EntityShootBowEvent shot = new EntityShootBowEvent(p, bow, force);
		server.getPluginManager().callEvent(shot);
		if (shot.isCancelled()) {
			arrow.remove();
			// An arrow a plug-in launched in place of the cancelled shot flies to the same hit.
			arrow = null;
			for (Entity en : p.getWorld().getEntities()) {
				if (en instanceof Arrow && !before.contains(en) && ((Arrow) en).getShooter() == p) {
					arrow = (Arrow) en;
				}
			}
			if (arrow == null) {
				return;
			}
		} else if (!creative) {
			p.getInventory().removeItem(new ItemStack(Material.ARROW));
			ItemMeta meta = bow.getItemMeta();
			if (!meta.isUnbreakable()) {
				// Wear is always one point, with no PlayerItemDamageEvent and no Unbreaking roll,
				// unlike the server.
				bow.setDurability((short) (bow.getDurability() + 1));
				if (bow.getDurability() >= bow.getType().getMaxDurability()) {
					server.getPluginManager().callEvent(new PlayerItemBreakEvent(p, bow));
					p.getInventory().setItemInMainHand(null);
				}
			}
		}
		arrow.teleport(hit);
		server.getPluginManager().callEvent(new ProjectileHitEvent(arrow, target, hitBlock, face));
		if (target != null && !arrow.isDead()) {
			// Damage is always ceil(force × 6), so 6 at force 1; the server adds a random bonus
			// for a critical arrow.
			EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(target, EntityDamageEvent.DamageCause.PROJECTILE, Math.ceil(force * 3 * 2));
			server.getPluginManager().callEvent(e);
			if (!e.isCancelled()) {
				target.damage(e.getDamage());
				StandInServer.out("[player] " + target.getName() + " took " + e.getDamage() + " damage, health " + target.getHealth());
			}
			arrow.remove();
		}
	}

	private StandInPlayer player(String name) {
		StandInPlayer p = server.players.get(name);
		if (p == null || !p.isOnline()) {
			throw new IllegalArgumentException("no player " + name + " online");
		}
		return p;
	}

	private World world(String name) {
		World w = server.getWorld(name);
		if (w == null) {
			throw new IllegalArgumentException("no world " + name);
		}
		return w;
	}

	private Location loc(String[] a, int from, String world) {
		return new Location(world(world), Double.parseDouble(a[from]), Double.parseDouble(a[from + 1]), Double.parseDouble(a[from + 2]));
	}

	private static Material material(String name) {
		Material m = Material.matchMaterial(name);
		if (m == null) {
			throw new IllegalArgumentException("unknown material " + name);
		}
		return m;
	}

	private static BlockFace face(String name) {
		return BlockFace.valueOf(name.toUpperCase(Locale.ROOT));
	}

	private static int i(String s) {
		return Integer.parseInt(s);
	}

	private static String rest(String line, int words) {
		String[] parts = line.trim().split("\\s+", words + 1);
		return parts.length > words ? parts[words] : "";
	}
}
