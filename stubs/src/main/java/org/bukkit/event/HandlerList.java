// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/** The @EventHandler methods registered with one plugin manager. */
public class HandlerList {
	private static final Set<HandlerList> ALL = Collections.newSetFromMap(new WeakHashMap<HandlerList, Boolean>());
	private final List<Object[]> handlers = new ArrayList<Object[]>(); // { listener, method }

	public HandlerList() {
		ALL.add(this);
	}

	public void register(Listener listener) {
		for (Method m : listener.getClass().getMethods()) {
			Class<?>[] params = m.getParameterTypes();
			if (m.isAnnotationPresent(EventHandler.class) && params.length == 1 && Event.class.isAssignableFrom(params[0])) {
				m.setAccessible(true);
				handlers.add(new Object[] { listener, m });
			}
		}
	}

	/** Calls each registered method whose parameter type accepts the event. */
	public void call(Event event) {
		// Unlike Bukkit, the priority and ignoreCancelled settings of @EventHandler are ignored:
		// handlers run in the order they were registered.
		for (Object[] h : new ArrayList<Object[]>(handlers)) {
			Method m = (Method) h[1];
			if (!m.getParameterTypes()[0].isInstance(event))
				continue;
			try {
				m.invoke(h[0], event);
			} catch (InvocationTargetException e) {
				e.getCause().printStackTrace();
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static void unregisterAll(Listener listener) {
		for (HandlerList list : ALL)
			for (Iterator<Object[]> it = list.handlers.iterator(); it.hasNext();)
				if (it.next()[0] == listener)
					it.remove();
	}
}
