// Stand-in for the Bukkit API.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;

public class HandlerList {
    /**
     * A flat list of listeners that Bukkit's HandlerList lacks; Bukkit keeps its handlers per
     * event.
     */
    public static final List<Listener> registered = new ArrayList<>();

    public static void unregisterAll(Listener listener) { registered.removeIf(l -> l == listener); }
}
