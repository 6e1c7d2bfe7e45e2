// Stand-in for the Bukkit/Paper server: one world, its players, a scheduler that runs when ticked, and a log of what was shown.
package standin;

import java.util.*;
import java.util.function.Consumer;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.*;
import org.bukkit.entity.*;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    public final List<String> log = new ArrayList<>();
    public final StandInWorld world = new StandInWorld();
    public final List<StandInPlayer> players = new ArrayList<>();
    public final List<StandInBar> bars = new ArrayList<>();
    private final List<StandInTask> tasks = new ArrayList<>();
    private long now;

    static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    @Override public Collection<StandInPlayer> getOnlinePlayers() { return players; }
    @Override public int broadcastMessage(String message) { log.add("broadcast: " + message); return players.size(); }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public void registerEvents(Listener listener, Plugin plugin) { HandlerList.registered.add(listener); }

    /**
     * Style and flags are ignored here, unlike Bukkit's bar, which keeps and shows them.
     */
    @Override public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        StandInBar bar = new StandInBar(title, color);
        bars.add(bar);
        return bar;
    }

    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        StandInTask t = new StandInTask(task, now + delay, period);
        tasks.add(t);
        return t;
    }

    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

    /** Runs one tick: each task that is due and not cancelled, in the order it was scheduled. */
    public void tick() {
        for (StandInTask t : List.copyOf(tasks)) {
            if (t.cancelled || t.next > now) continue;
            // A period of 0, which runTaskLater passes, runs the task once. Bukkit's runTaskTimer
            // treats a period of 0 as 1 and repeats every tick.
            if (t.period > 0) t.next += t.period; else t.cancel();
            t.task.run();
        }
        tasks.removeIf(t -> t.cancelled);
        now++;
    }

    static class StandInTask implements BukkitTask {
        final Runnable task;
        final long period;
        long next;
        boolean cancelled;

        StandInTask(Runnable task, long next, long period) { this.task = task; this.next = next; this.period = period; }
        @Override public void cancel() { cancelled = true; }
    }

    public class StandInBar implements BossBar {
        public String title;
        public double progress = 1;
        public BarColor color;
        public final List<Player> players = new ArrayList<>();
        String shown;

        StandInBar(String title, BarColor color) { this.title = title; this.color = color; }
        @Override public void setTitle(String title) { this.title = title; }
        @Override public void setColor(BarColor color) { this.color = color; }
        @Override public void addPlayer(Player player) { if (!players.contains(player)) players.add(player); }
        @Override public void removeAll() { players.forEach(p -> log.add(p.getName() + " boss bar removed")); players.clear(); }

        @Override public void setProgress(double progress) {
            if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
            this.progress = progress;
        }

        @Override public String toString() { return String.format("%s (%.2f, %s)", title, progress, color); }
    }

    public class StandInWorld implements World {
        public final Map<List<Integer>, Material> blocks = new HashMap<>();
        public final List<Entity> entities = new ArrayList<>();

        @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }

        /**
         * Each entity's position is tested as a point against the box. Bukkit instead takes
         * entities whose bounding boxes overlap it.
         */
        @Override public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z) {
            List<Entity> near = new ArrayList<>();
            for (Entity e : entities) {
                Location o = e.getLocation();
                if (Math.abs(o.getX() - l.getX()) <= x && Math.abs(o.getY() - l.getY()) <= y && Math.abs(o.getZ() - l.getZ()) <= z) near.add(e);
            }
            return near;
        }

        /**
         * Builds a text display whatever type is asked for, so other types fail the cast. Bukkit
         * spawns the requested type.
         */
        @Override public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
            T entity = type.cast(new StandInLabel(location));
            function.accept(entity);
            add((StandInEntity) entity);
            return entity;
        }

        public void add(StandInEntity entity) { entities.add(entity); log.add("spawned " + entity); }

        @Override public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
            spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, null);
        }

        @Override public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data) {
            log.add("particle " + particle + (data instanceof BlockData d ? " " + d.getMaterial() : "") + " x" + count + " at " + location);
        }
    }

    record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {
        @Override public Material getType() { return world.blocks.getOrDefault(List.of(x, y, z), Material.AIR); }
        @Override public void setType(Material type) { world.blocks.put(List.of(x, y, z), type); }
        @Override public Location getLocation() { return new Location(world, x, y, z); }
        @Override public BlockData getBlockData() { Material type = getType(); return () -> type; }
    }

    public class StandInEntity implements Entity {
        final EntityType type;
        public Location location;

        public StandInEntity(EntityType type, Location location) { this.type = type; this.location = location; }
        @Override public EntityType getType() { return type; }
        @Override public Location getLocation() { return location.clone(); }
        @Override public World getWorld() { return world; }
        /**
         * Every entity is one block tall here, whereas in Bukkit the height depends on the entity,
         * 1.8 for a player.
         */
        @Override public double getHeight() { return 1; }
        @Override public void remove() { if (world.entities.remove(this)) log.add("removed " + this); }
        @Override public String toString() { return type + " at " + location; }
    }

    public class StandInMob extends StandInEntity implements LivingEntity {
        public StandInMob(EntityType type, Location location) { super(type, location); }
    }

    public class StandInPlayer extends StandInEntity implements Player {
        final String name;
        final UUID id = UUID.randomUUID();
        public String actionBar = "";

        public StandInPlayer(String name, Location location) { super(EntityType.PLAYER, location); this.name = name; }
        @Override public String getName() { return name; }
        @Override public UUID getUniqueId() { return id; }
        @Override public void sendMessage(String message) { log.add(name + " chat: " + message); }
        @Override public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { log.add(name + " title: " + title + " | " + subtitle); }
        @Override public void playSound(Location location, Sound sound, float volume, float pitch) { log.add(name + " sound: " + sound); }
        @Override public String toString() { return name + " at " + location; }

        @Override public void sendActionBar(Component message) {
            String text = plain(message);
            if (!text.equals(actionBar)) log.add(name + " action bar: " + text);
            actionBar = text;
        }
    }

    public class StandInLabel extends StandInEntity implements TextDisplay {
        Component text = Component.empty();
        Billboard billboard;
        Color background;
        boolean shadowed;

        StandInLabel(Location location) { super(EntityType.TEXT_DISPLAY, location); }
        @Override public void text(Component text) { this.text = text; }
        @Override public void setBillboard(Billboard billboard) { this.billboard = billboard; }
        @Override public void setBackgroundColor(Color color) { background = color; }
        @Override public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }
        @Override public String toString() { return "'" + plain(text) + "' " + super.toString(); }
    }
}
