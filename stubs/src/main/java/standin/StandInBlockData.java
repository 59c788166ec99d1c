/*
 * Stand-in for a Minecraft server's block data, written from this plug-in's calls; it is not Bukkit.
 * One handler serves every kind of block data: it implements, for each material, the BlockData
 * interfaces that fit that material and keeps their states by name.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class StandInBlockData implements InvocationHandler {
	/** The BlockData sub-interfaces, each with the test that says which materials have it. */
	private static final List<Object[]> KINDS = new ArrayList<>();

	static {
		BlockKinds.register(KINDS);
	}

	private final Material material;
	private final TreeMap<String, Object> states;

	private StandInBlockData(Material material, TreeMap<String, Object> states) {
		this.material = material;
		this.states = states;
	}

	/**
	 * Any material gets block data here, even one that is not a block; Bukkit rejects such a
	 * material with IllegalArgumentException.
	 */
	public static BlockData create(Material material) {
		TreeMap<String, Object> states = new TreeMap<>();
		List<Class<?>> interfaces = new ArrayList<>();
		interfaces.add(BlockData.class);
		for (Object[] kind : KINDS) {
			if (((java.util.function.Predicate<String>) kind[1]).test(material.name())) {
				interfaces.add((Class<?>) kind[0]);
				states.putAll((Map<String, Object>) kind[2]);
			}
		}
		return make(material, states, interfaces);
	}

	private static BlockData make(Material material, TreeMap<String, Object> states, List<Class<?>> interfaces) {
		return (BlockData) Proxy.newProxyInstance(StandInBlockData.class.getClassLoader(), interfaces.toArray(new Class<?>[0]),
				new StandInBlockData(material, states));
	}

	/** Reads "minecraft:name[key=value,...]" as getAsString writes it. */
	public static BlockData parse(String s) {
		int b = s.indexOf('[');
		Material m = Material.matchMaterial(b < 0 ? s : s.substring(0, b));
		if (m == null) {
			throw new IllegalArgumentException("Unknown block data " + s);
		}
		BlockData data = create(m);
		if (b >= 0) {
			StandInBlockData h = (StandInBlockData) Proxy.getInvocationHandler(data);
			for (String kv : s.substring(b + 1, s.length() - 1).split(",")) {
				String[] p = kv.split("=");
				Object old = h.states.get(p[0]);
				// A key the material does not have is kept as a plain string here, while Bukkit
				// rejects such block data with IllegalArgumentException.
				h.states.put(p[0], old instanceof Enum ? Enum.valueOf(((Enum) old).getDeclaringClass(), p[1].toUpperCase(Locale.ROOT))
						: old instanceof Boolean ? (Object) Boolean.valueOf(p[1]) : old instanceof Integer ? (Object) Integer.valueOf(p[1]) : p[1]);
			}
		}
		return data;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		switch (name) {
			case "getMaterial":
				return material;
			case "getAsString":
				return asString();
			case "clone":
				return make(material, new TreeMap<>(states), List.of(proxy.getClass().getInterfaces()));
			case "equals":
				return args[0] != null && Proxy.isProxyClass(args[0].getClass())
						&& Proxy.getInvocationHandler(args[0]) instanceof StandInBlockData
						&& asString().equals(((StandInBlockData) Proxy.getInvocationHandler(args[0])).asString());
			case "hashCode":
				return asString().hashCode();
			case "toString":
				return "BlockData{" + asString() + "}";
			default:
				return BlockKinds.call(material, states, name, args);
		}
	}

	private String asString() {
		StringBuilder sb = new StringBuilder("minecraft:").append(material.name().toLowerCase(Locale.ROOT));
		if (!states.isEmpty()) {
			List<String> parts = new ArrayList<>();
			states.forEach((k, v) -> parts.add(k + "=" + String.valueOf(v).toLowerCase(Locale.ROOT)));
			sb.append('[').append(String.join(",", parts)).append(']');
		}
		return sb.toString();
	}
}
