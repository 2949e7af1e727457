// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A tree of sections (maps); a dotted path reaches into nested sections. */
public abstract class FileConfiguration {
	protected final Map<String, Object> root = new LinkedHashMap<String, Object>();
	private FileConfiguration defaults;

	public abstract void save(File file) throws IOException;

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public List<String> getStringList(String path) {
		List<String> result = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List)
			for (Object o : (List<?>) value)
				if (o != null)
					result.add(String.valueOf(o));
		return result;
	}

	/** The top-level keys (the plug-in asks for no deeper ones). */
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>(root.keySet());
		if (defaults != null)
			keys.addAll(defaults.getKeys(deep));
		return keys;
	}

	public void createSection(String path, Map<?, ?> values) {
		set(path, values == null ? new LinkedHashMap<String, Object>() : values);
	}

	/** Sets the value at path; null removes it, a Map becomes a section. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = section.get(keys[i]);
			if (!(next instanceof Map)) {
				if (value == null)
					return;
				next = new LinkedHashMap<String, Object>();
				section.put(keys[i], next);
			}
			section = (Map<String, Object>) next;
		}
		if (value == null)
			section.remove(keys[keys.length - 1]);
		else
			section.put(keys[keys.length - 1], copy(value));
	}

	private Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
			if (value == null)
				return defaults == null ? null : defaults.get(path);
		}
		return value;
	}

	/** Maps become sections with String keys, lists plain ArrayLists, all the way down. */
	static Object copy(Object value) {
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				map.put(String.valueOf(e.getKey()), copy(e.getValue()));
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object o : (List<?>) value)
				list.add(copy(o));
			return list;
		}
		return value;
	}
}
