// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public final Server getServer() { return server; }
    /**
     * Finds only the names listed in plugin.yml, not their aliases, which Bukkit's getCommand also
     * resolves.
     */
    public PluginCommand getCommand(String name) { return commands.get(name); }
    public void onEnable() {}
    public void onDisable() {}

    // The server's part: creates plugin.yml's main class, hands it the server and its commands, enables it.
    public static JavaPlugin load(Server server) throws Exception {
        Map<String, Object> description;
        try (InputStream in = JavaPlugin.class.getResourceAsStream("/plugin.yml")) { description = new Yaml().load(in); }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.server = server;
        ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet().forEach(name -> plugin.commands.put((String) name, new PluginCommand()));
        plugin.onEnable();
        return plugin;
    }
}
