/*
 * Runs a timed challenge in which each online player destroys mobs and solid blocks in a half-ball
 * around them and earns money for each one, and a larger balance unlocks a larger radius. A
 * command starts and stops the run, clears balances, or reads and changes the winning total. While
 * the run is active, two repeating scheduler tasks share the balances map. One destroys things and
 * pays out. The other redraws each player's action-bar progress toward the goal and a boss bar
 * showing progress to the next radius. The first award that brings a balance up to the goal
 * announces the winner and calls stop, which cancels both tasks.
 */
package com.solterex;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class SolteRex extends JavaPlugin implements Listener {

    // --- CONFIGURATION ---
    private long goal = 100_000_000L;
    /**
     * Growing from radius r to r+1 costs this base amount plus RADIUS_STEP_INCREASE for each step
     * above radius 1, so each step costs 25,000 more than the one before.
     */
    private static final int DOLLARS_PER_RADIUS = 40_000;
    private static final int RADIUS_STEP_INCREASE = 25_000;
    private static final int MAX_RADIUS = 40;

    // THRESHOLDS[r] is the balance needed to reach radius r
    private final static long[] THRESHOLDS = new long[MAX_RADIUS + 1];
    static {
        // Running sum of step costs: THRESHOLDS[1] is 0, [2] is 40,000, [3] is 105,000 (40,000 +
        // 65,000), [4] is 195,000, and [40] is 20,085,000. Index 0 is never written, and the total
        // computed on the last pass is never stored.
        long total = 0;
        for (int r = 1; r <= MAX_RADIUS; r++) {
            THRESHOLDS[r] = total;
            total += (DOLLARS_PER_RADIUS + (long) (r - 1) * RADIUS_STEP_INCREASE);
        }
    }

    /**
     * Set by start and cleared by stop. Start checks it so a running challenge is torn down before
     * a new one begins.
     */
    private boolean active = false;
    private BukkitTask eatTask;
    private BukkitTask hudTask;

    /**
     * Keyed by player UUID, so a balance survives a reconnect. A missing entry counts as 0
     * everywhere it is read.
     */
    private final Map<UUID, Long> balances = new HashMap<>();
    private final Map<UUID, BossBar> radiusBars = new HashMap<>();
    /**
     * US locale puts commas between digit groups, for example 100,000,000.
     */
    private final NumberFormat FMT = NumberFormat.getInstance(Locale.US);

    /**
     * Block prices. A block missing from this map pays 10, and a mob missing from MOB_PRICES pays
     * 100 (the defaults are in eatBlocks).
     */
    private static final Map<Material, Long> PRICES = new HashMap<>();
    private static final Map<EntityType, Long> MOB_PRICES = new HashMap<>();

    /**
     * Listing the same key in a later call overwrites its earlier price.
     */
    private static void p(long v, Material... ms) { for (Material m : ms) PRICES.put(m, v); }
    private static void m(long v, EntityType... ms) { for (EntityType t : ms) MOB_PRICES.put(t, v); }

    static {
        // Terrain (Dirt, Sand, Stone, etc)
        p(50,  Material.DIRT, Material.GRASS_BLOCK, Material.COARSE_DIRT, Material.ROOTED_DIRT, Material.PODZOL, Material.MYCELIUM, Material.MOSS_BLOCK, Material.MUD);
        p(30,  Material.GRAVEL, Material.CLAY);
        p(80,  Material.SAND, Material.RED_SAND, Material.SANDSTONE, Material.RED_SANDSTONE, Material.SMOOTH_SANDSTONE);
        p(40,  Material.SNOW_BLOCK, Material.POWDER_SNOW);
        p(60,  Material.ICE, Material.PACKED_ICE, Material.BLUE_ICE);
        p(200, Material.STONE, Material.COBBLESTONE, Material.DEEPSLATE, Material.COBBLED_DEEPSLATE, Material.SMOOTH_STONE, Material.STONE_BRICKS, Material.GRANITE, Material.DIORITE, Material.ANDESITE, Material.CALCITE, Material.TUFF);
        p(300, Material.NETHERRACK, Material.BASALT, Material.BLACKSTONE, Material.SOUL_SAND, Material.SOUL_SOIL, Material.MAGMA_BLOCK);
        p(500, Material.OBSIDIAN, Material.CRYING_OBSIDIAN);
        p(800, Material.END_STONE, Material.END_STONE_BRICKS, Material.PURPUR_BLOCK);
        p(100, Material.OAK_LOG, Material.OAK_PLANKS, Material.BIRCH_LOG, Material.BIRCH_PLANKS, Material.SPRUCE_LOG, Material.SPRUCE_PLANKS);
        p(150, Material.DARK_OAK_LOG, Material.DARK_OAK_PLANKS);
        p(200, Material.MANGROVE_LOG, Material.MANGROVE_PLANKS, Material.WARPED_STEM, Material.CRIMSON_STEM);

        // The Good Stuff (Ores, Lighting, Treasures)
        p(500,     Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE, Material.COAL_BLOCK);
        p(800,     Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE, Material.COPPER_BLOCK);
        p(3000,    Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE, Material.IRON_BLOCK);
        p(1500,    Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE, Material.REDSTONE_BLOCK);
        p(2000,    Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE, Material.LAPIS_BLOCK);
        p(5000,    Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE, Material.NETHER_GOLD_ORE, Material.GOLD_BLOCK);
        p(75000,   Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE, Material.DIAMOND_BLOCK);
        p(120000,  Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE, Material.EMERALD_BLOCK);
        p(400000,  Material.ANCIENT_DEBRIS, Material.NETHERITE_BLOCK);
        p(10000,   Material.GLOWSTONE, Material.SEA_LANTERN);
        p(5000,    Material.SPONGE);
        p(500000,  Material.BEACON);
        p(1000000, Material.DRAGON_EGG);

        // Animals
        m(200,  EntityType.CHICKEN, EntityType.RABBIT);
        m(400,  EntityType.PIG, EntityType.SHEEP, EntityType.COW, EntityType.MOOSHROOM);
        m(600,  EntityType.FROG, EntityType.TURTLE, EntityType.BEE, EntityType.AXOLOTL);
        m(1000, EntityType.CAT, EntityType.OCELOT, EntityType.FOX, EntityType.WOLF, EntityType.PANDA, EntityType.LLAMA);
        m(2000, EntityType.CAMEL, EntityType.STRIDER, EntityType.HORSE, EntityType.DONKEY, EntityType.MULE);
        m(3000, EntityType.POLAR_BEAR, EntityType.HOGLIN, EntityType.SNIFFER);

        // Monsters (Zombies, Skeletons, etc)
        m(1500,  EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER, EntityType.CAVE_SPIDER, EntityType.HUSK, EntityType.DROWNED);
        m(3000, EntityType.CREEPER, EntityType.ENDERMAN, EntityType.WITCH, EntityType.PILLAGER, EntityType.VINDICATOR);
        m(6000, EntityType.RAVAGER, EntityType.EVOKER, EntityType.PIGLIN_BRUTE, EntityType.WARDEN);
        m(50000,EntityType.WITHER, EntityType.ENDER_DRAGON);
    }

    @Override
    public void onEnable() {
        // Every path returns true, so Bukkit never falls back to printing the command's usage
        // text.
        getCommand("hole").setExecutor((sender, cmd, label, args) -> {
            if (args.length < 1) {
                sender.sendMessage("§7Usage: /hole <start|stop|reset|threshold>");
                return true;
            }
            switch (args[0].toLowerCase()) {
                case "start" -> start();
                case "stop" -> stop();
                // Clears balances only. The tasks and boss bars keep running, so every player
                // drops back to radius 1 on the next tick.
                case "reset" -> {
                    balances.clear();
                    sender.sendMessage("§aBalances reset.");
                }
                case "threshold" -> {
                    if (args.length < 2) {
                        sender.sendMessage("§eCurrent threshold: §a$" + FMT.format(goal));
                        return true;
                    }
                    try {
                        // Non-numeric or out-of-range input throws NumberFormatException, which is
                        // caught below. Zero and negative values are rejected explicitly.
                        long newGoal = Long.parseLong(args[1]);
                        if (newGoal <= 0) {
                            sender.sendMessage("§cThreshold must be greater than 0.");
                            return true;
                        }
                        goal = newGoal;
                        sender.sendMessage("§aThreshold set to $" + FMT.format(goal));
                    } catch (NumberFormatException e) {
                        sender.sendMessage("§cInvalid number: " + args[1]);
                    }
                }
                default -> sender.sendMessage("§7Usage: /hole <start|stop|reset|threshold>");
            }
            return true;
        });
    }

    @Override
    public void onDisable() {
        // Cancels the tasks and detaches viewers from the bars, but skips the broadcast and
        // action-bar clearing that stop performs.
        stopTasks();
        radiusBars.values().forEach(BossBar::removeAll);
    }

    private void start() {
        getServer().broadcastMessage("§7Thank you for watching §bBlockmuncher§7!");

        getServer().getOnlinePlayers().forEach(p -> p.sendTitle("§bBlockmuncher", "§7Thank you for watching!", 10, 60, 20));

        // Stopping first unregisters the listener and cancels the old tasks, so the registration
        // and scheduling below never leave duplicates behind.
        if (active) stop();
        active = true;
        balances.clear();

        getServer().getPluginManager().registerEvents(this, this);
        broadcast("§8§l🕳 HOLE CHALLENGE STARTED! §r§7Eat blocks and mobs to grow your hole and reach §e§l$" + FMT.format(goal) + "§r§7!");

        // Both tasks start on the current tick. Eating runs every 3 ticks and the HUD every 5.
        eatTask = getServer().getScheduler().runTaskTimer(this, this::eatBlocks, 0, 3);
        hudTask = getServer().getScheduler().runTaskTimer(this, this::updateHud, 0, 5);
    }

    private void stop() {
        active = false;
        // Removes every listener this plugin registered.
        HandlerList.unregisterAll(this);
        stopTasks();

        getServer().getOnlinePlayers().forEach(p -> p.sendActionBar(Component.empty()));
        radiusBars.values().forEach(BossBar::removeAll);
        // Forgetting the bars means the next start creates fresh ones.
        radiusBars.clear();

        broadcast("§7Hole Challenge stopped.");
    }

    private void stopTasks() {
        // Nulling each field makes a repeat call do nothing, as when onDisable runs after stop.
        if (eatTask != null) { eatTask.cancel(); eatTask = null; }
        if (hudTask != null) { hudTask.cancel(); hudTask = null; }
    }

    private void eatBlocks() {
        for (Player p : getServer().getOnlinePlayers()) {
            // Radius is read once per player per run, so money earned during this pass only widens
            // the sweep from the next run.
            int radius = getRadius(balances.getOrDefault(p.getUniqueId(), 0L));
            Location loc = p.getLocation();
            int px = loc.getBlockX(), py = loc.getBlockY(), pz = loc.getBlockZ();
            World world = p.getWorld();

            // The nearby search covers a box. The distance check trims it to a ball, and the Y
            // check keeps only entities at or above the player's feet.
            for (Entity entity : world.getNearbyEntities(loc, radius, radius, radius)) {
                if (!(entity instanceof LivingEntity living) || entity instanceof Player) continue;
                if (living.getLocation().distanceSquared(loc) > radius * radius) continue;
                if (living.getLocation().getY() < loc.getY()) continue;

                long price = MOB_PRICES.getOrDefault(entity.getType(), 100L);
                Location center = living.getLocation().add(0, living.getHeight() / 2, 0);

                world.spawnParticle(Particle.POOF, center, 8, 0.3, 0.3, 0.3);
                living.remove();

                // A true result means stop has already run, so returning here skips the remaining
                // entities, blocks and players.
                if (award(p, price, center)) return; // Stops loop if win occurs
            }

            // Scans the upper half of a ball: y goes from foot level up to radius, while x and z
            // span the full width. At radius 1 that is six blocks: the player's own block, its
            // four horizontal neighbours and the block above.
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    for (int y = 0; y <= radius; y++) {
                        if ((x * x + y * y + z * z) <= (radius * radius)) {
                            Block block = world.getBlockAt(px + x, py + y, pz + z);
                            Material mat = block.getType();
                            // Air, non-solid blocks such as water, and bedrock are left alone and
                            // pay nothing.
                            if (mat.isAir() || !mat.isSolid() || mat == Material.BEDROCK) continue;

                            long price = PRICES.getOrDefault(mat, 10L);
                            Location center = block.getLocation().add(0.5, 0.5, 0.5);

                            world.spawnParticle(Particle.BLOCK, center, 4, 0.3, 0.3, 0.3, block.getBlockData());
                            block.setType(Material.AIR);

                            if (award(p, price, center)) return; // Stops loop if win occurs
                        }
                    }
                }
            }
        }
    }

    private boolean award(Player p, long price, Location center) {
        long prev = balances.getOrDefault(p.getUniqueId(), 0L);
        // Adds the price to the stored balance before any checks, so the HUD and radius see the
        // new total right away.
        long total = prev + price;
        balances.put(p.getUniqueId(), total);

        // The consumer configures the display before it appears. The scheduled task removes it 12
        // ticks later.
        TextDisplay td = center.getWorld().spawn(center, TextDisplay.class, t -> {
            t.text(Component.text("+$" + FMT.format(price), NamedTextColor.GREEN));
            t.setBillboard(Display.Billboard.CENTER);
            t.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            t.setShadowed(true);
        });
        getServer().getScheduler().runTaskLater(this, td::remove, 12L);

        int newRadius = getRadius(total);
        // For example, 39,900 plus a 200 animal gives 40,100, which crosses THRESHOLDS[2] =
        // 40,000. The radius goes from 1 to 2, so the title and sound play once.
        if (newRadius > getRadius(prev)) {
            p.sendTitle("", "§8§lHOLE GROWING! §7Radius: §e" + newRadius, 5, 30, 10);
            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.5f);
        }

        // A changed goal takes effect on the very next award. Balances are kept after a win until
        // the next start or reset.
        if (total >= goal) {
            broadcast("§6§l★ §e§l" + p.getName() + " §6§lREACHED $" + FMT.format(goal) + "! §6§l★");

            getServer().getOnlinePlayers().forEach(q -> {
                q.sendTitle("§6§l$" + FMT.format(goal), "§e§l" + p.getName() + " WON!", 5, 100, 20);
                q.playSound(q.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 0.8f);
            });

            // Stop runs before returning, so the caller must not keep destroying things after a
            // true result.
            stop();
            return true; // Return true so the eatBlocks loop knows to break
        }
        return false;
    }

    private void updateHud() {
        for (Player p : getServer().getOnlinePlayers()) {
            long bal = balances.getOrDefault(p.getUniqueId(), 0L);
            int radius = getRadius(bal);

            // For example, 25,000,000 out of 100,000,000 gives 0.25 and 2 filled segments. They
            // use the leading green code, and each empty segment switches to gray. The cap keeps
            // filled at 10 or below when the goal was lowered under the balance.
            double pct = Math.min(1.0, (double) bal / goal);
            int filled = (int) (pct * 10);
            StringBuilder bar = new StringBuilder("§a");
            for (int i = 0; i < 10; i++) bar.append(i < filled ? "█" : "§7░");

            String hud = "§8🕳 §e§l$" + FMT.format(bal) + " §r" + bar + " §7" + abbreviate(goal);
            p.sendActionBar(Component.text(hud));

            // One bar per player, created on first refresh and reused afterwards, and shown on each
            // refresh, as a reconnect brings a new Player. stop() removes and forgets all of them.
            BossBar radiusBar = radiusBars.computeIfAbsent(p.getUniqueId(), id -> getServer().createBossBar("", BarColor.BLUE, BarStyle.SOLID));
            radiusBar.addPlayer(p);

            // Handling the maximum separately avoids reading THRESHOLDS[MAX_RADIUS + 1], which is
            // outside the array.
            if (radius >= MAX_RADIUS) {
                radiusBar.setTitle("§bRadius: " + radius + " §7(MAX)");
                radiusBar.setProgress(1.0);
                radiusBar.setColor(BarColor.PURPLE);
            } else {
                long prevThreshold = THRESHOLDS[radius];
                long nextThreshold = THRESHOLDS[radius + 1];
                // For example, a balance of 60,000 at radius 2 gives (60,000 − 40,000) / (105,000
                // − 40,000) ≈ 0.31, with $45,000 to grow. The clamp below keeps progress within
                // 0..1, which setProgress requires.
                double radiusPct = (double) (bal - prevThreshold) / (nextThreshold - prevThreshold);

                radiusBar.setTitle("§bRadius: " + radius + " §7(+$" + FMT.format(nextThreshold - bal) + " to grow)");
                radiusBar.setProgress(Math.max(0, Math.min(1, radiusPct)));
                radiusBar.setColor(BarColor.BLUE);
            }
        }
    }

    /**
     * Walks up from radius 1 while the balance reaches the next threshold. For example, 0 gives 1,
     * 104,999 gives 2, 105,000 gives 3, and anything from 20,085,000 up stops at 40.
     */
    private int getRadius(long balance) {
        int radius = 1;
        while (radius < MAX_RADIUS && balance >= THRESHOLDS[radius + 1]) {
            radius++;
        }
        return radius;
    }

    private String abbreviate(long n) {
        // Uses the largest unit that divides evenly: 100,000,000 gives "100M", 1,500,000 gives
        // "1500K" because it is not a whole number of millions, and 1,234 falls through to
        // "1,234".
        if (n >= 1_000_000_000L && n % 1_000_000_000L == 0) return (n / 1_000_000_000L) + "B";
        if (n >= 1_000_000L && n % 1_000_000L == 0) return (n / 1_000_000L) + "M";
        if (n >= 1000L && n % 1000L == 0) return (n / 1000L) + "K";
        return FMT.format(n);
    }

    /**
     * Sends the message to every online player and to the console.
     */
    private void broadcast(String msg) {
        getServer().broadcastMessage(msg);
    }
}
