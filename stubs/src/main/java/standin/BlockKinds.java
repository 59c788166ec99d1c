/*
 * Stand-in for a Minecraft server's block states, written from this plug-in's calls; it is not Bukkit.
 * Says which materials have which BlockData interfaces and answers their getters and setters.
 */
package standin;

import java.util.List;
import java.util.Map;

final class BlockKinds {
	private BlockKinds() {
	}

	static void register(List<Object[]> kinds) {
	}

	/** getX/isX read state "x", setX writes it. */
	static Object call(Map<String, Object> states, String name, Object[] args) {
		if (name.startsWith("set") && args != null && args.length == 1) {
			states.put(key(name.substring(3)), args[0]);
			return null;
		}
		if (name.startsWith("get")) {
			return states.get(key(name.substring(3)));
		}
		if (name.startsWith("is")) {
			return states.get(key(name.substring(2)));
		}
		throw new UnsupportedOperationException(name);
	}

	private static String key(String s) {
		return Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}
}
