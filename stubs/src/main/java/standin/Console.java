// Stand-in for the server's console: loads the plug-in through plugin.yml, then takes one line a command from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

public class Console implements CommandSender {
    public final StandInServer server = new StandInServer();
    public final JavaPlugin plugin;

    public Console() throws Exception { plugin = JavaPlugin.load(server); }

    @Override public void sendMessage(String message) { server.log.add("console: " + message); }

    public static void main(String[] args) throws Exception {
        Console console = new Console();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                console.run(line);
            } catch (RuntimeException e) {
                console.sendMessage("error in '" + line.trim() + "': " + e);
            }
            console.print();
        }
        console.plugin.onDisable();
        console.print();
    }

    /** Carries out one console line: a change to the world, ticks, or a command that plugin.yml declares. */
    public void run(String line) {
        String[] w = line.trim().replaceFirst("^/", "").split("\\s+");
        StandInServer.StandInWorld world = server.world;
        switch (w[0]) {
            case "join" -> {
                StandInServer.StandInPlayer player = server.new StandInPlayer(w[1], at(w, 2));
                server.players.add(player);
                world.add(player);
            }
            case "tp" -> server.players.stream().filter(p -> p.getName().equals(w[1])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no player " + w[1])).location = at(w, 2);
            case "fill" -> {
                Material type = Material.valueOf(w[7].toUpperCase());
                Location a = at(w, 1), b = at(w, 4);
                for (int x = Math.min(a.getBlockX(), b.getBlockX()); x <= Math.max(a.getBlockX(), b.getBlockX()); x++)
                    for (int y = Math.min(a.getBlockY(), b.getBlockY()); y <= Math.max(a.getBlockY(), b.getBlockY()); y++)
                        for (int z = Math.min(a.getBlockZ(), b.getBlockZ()); z <= Math.max(a.getBlockZ(), b.getBlockZ()); z++)
                            world.getBlockAt(x, y, z).setType(type);
            }
            case "summon" -> world.add(server.new StandInMob(EntityType.valueOf(w[1].toUpperCase()), at(w, 2)));
            // A tick here only runs the scheduler, while a real server also updates entities and
            // blocks on their own each tick.
            case "tick" -> { for (int i = Integer.parseInt(w[1]); i > 0; i--) server.tick(); }
            default -> {
                PluginCommand command = plugin.getCommand(w[0]);
                if (command == null) sendMessage("Unknown command: " + w[0]);
                else command.execute(this, w[0], Arrays.copyOfRange(w, 1, w.length));
            }
        }
    }

    private Location at(String[] w, int i) {
        return new Location(server.world, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]));
    }

    /** Prints what the server showed since the last call, and each boss bar that changed. */
    private void print() {
        server.log.forEach(l -> System.out.println(l.replaceAll("§.", "")));
        server.log.clear();
        for (StandInServer.StandInBar bar : server.bars) {
            String shown = bar.players.isEmpty() ? null : bar.players.get(0).getName() + " boss bar: " + bar;
            if (shown != null && !shown.equals(bar.shown)) System.out.println(shown.replaceAll("§.", ""));
            bar.shown = shown;
        }
    }
}
