/*
 * Stand-in for a Minecraft server's plug-in manager, written from this plug-in's calls; it is not Bukkit.
 * Registers @EventHandler methods by priority and ignoreCancelled; callEvent runs the handlers of the
 * event's class and of its superclasses, in priority order.
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class StandInPluginManager implements PluginManager {
	private static final class Handler {
		final EventPriority priority;
		final boolean ignoreCancelled;
		final Listener listener;
		final Method method;

		Handler(EventHandler h, Listener listener, Method method) {
			priority = h.priority();
			ignoreCancelled = h.ignoreCancelled();
			this.listener = listener;
			this.method = method;
		}
	}

	private final Map<Class<?>, List<Handler>> handlers = new HashMap<>();
	private final Map<String, Permission> permissions = new LinkedHashMap<>();

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods, inherited ones included, are scanned, so a non-public @EventHandler
		// method is never registered here; Bukkit also registers the listener class's own declared
		// methods.
		for (Method m : listener.getClass().getMethods()) {
			EventHandler h = m.getAnnotation(EventHandler.class);
			if (h != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
				m.setAccessible(true);
				handlers.computeIfAbsent(m.getParameterTypes()[0], k -> new ArrayList<>()).add(new Handler(h, listener, m));
			}
		}
	}

	@Override
	public void callEvent(Event event) {
		List<Handler> list = new ArrayList<>();
		for (Class<?> c = event.getClass(); c != null; c = c.getSuperclass()) {
			list.addAll(handlers.getOrDefault(c, List.of()));
		}
		list.sort(Comparator.comparing(h -> h.priority));
		for (Handler h : list) {
			if (h.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
				continue;
			}
			try {
				h.method.invoke(h.listener, event);
			} catch (InvocationTargetException e) {
				StandInServer.log("Could not pass " + event.getEventName() + " to " + h.listener.getClass().getSimpleName() + ": " + e.getCause());
				e.getCause().printStackTrace(StandInServer.err());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	public Permission getPermission(String name) {
		return permissions.get(name);
	}

	@Override
	public void addPermission(Permission perm) {
		if (permissions.containsKey(perm.getName())) {
			throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined");
		}
		permissions.put(perm.getName(), perm);
	}

	void clear() {
		handlers.clear();
	}
}
