package com.solterex;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.event.HandlerList;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;
import standin.StandInServer;

// Loads SolteRex through plugin.yml on the stand-in server and drives it as its console does.
class SolteRexTest {
    Console console;
    StandInServer server;
    /**
     * The first player in the server's list, which setup's join puts there.
     */
    StandInServer.StandInPlayer alex;

    @BeforeEach
    void load() throws Exception {
        console = new Console();
        server = console.server;
        // Alex's feet at 0 64 0 are the centre that the block and mob tests lay their fills and
        // summons around.
        run("join Alex 0 64 0");
        alex = server.players.get(0);
        // Dropping the join's spawn entry means whole-log comparisons, as in the usage and
        // threshold tests, see only what the test's own lines caused.
        server.log.clear();
    }

    void run(String... lines) { for (String line : lines) console.run(line); }
    Material block(int x, int y, int z) { return server.world.getBlockAt(x, y, z).getType(); }
    List<EntityType> entities() { return server.world.entities.stream().map(e -> e.getType()).toList(); }
    /**
     * The lines may appear anywhere in the log and in any order; on failure the message is the
     * whole log.
     */
    void shown(String... lines) { assertTrue(server.log.containsAll(List.of(lines)), server.log.toString()); }
    /**
     * The first boss bar created, whose text reads as the title, then progress to two decimals and
     * the colour.
     */
    String bar() { return server.bars.get(0).toString(); }

    @Test
    void holeWithoutOrWithUnknownArgumentAnswersUsage() {
        // The console strips a leading slash, so both lines reach the hole command, and both get
        // the usage line.
        run("hole", "/hole fly");
        assertEquals(Collections.nCopies(2, "console: §7Usage: /hole <start|stop|reset|threshold>"), server.log);
    }

    @Test
    void thresholdShowsSetsAndRefusesBadGoals() {
        // The last query shows that the refused and invalid values left the $5,000 goal in place.
        run("hole threshold", "hole threshold 5000", "hole threshold 0", "hole threshold -5", "hole threshold abc", "hole threshold");
        assertEquals(List.of("console: §eCurrent threshold: §a$100,000,000", "console: §aThreshold set to $5,000",
                "console: §cThreshold must be greater than 0.", "console: §cThreshold must be greater than 0.",
                "console: §cInvalid number: abc", "console: §eCurrent threshold: §a$5,000"), server.log);
    }

    @Test
    void startAnnouncesAndRestartLeavesOneListenerAndNewTimers() {
        // Bo joins so the start title can be checked for every online player, not just Alex.
        run("join Bo 9 64 9", "hole start");
        shown("broadcast: §7Thank you for watching §bBlockmuncher§7!", "Alex title: §bBlockmuncher | §7Thank you for watching!",
                "Bo title: §bBlockmuncher | §7Thank you for watching!",
                "broadcast: §8§l🕳 HOLE CHALLENGE STARTED! §r§7Eat blocks and mobs to grow your hole and reach §e§l$100,000,000§r§7!");
        // the old eat timer would run on tick 3, the new one on ticks 1 and 4
        run("tick 1", "hole start", "tick 1", "fill 0 64 0 0 64 0 stone", "tick 2");
        // HandlerList.registered is static and outlives each test, so only entries for this test's
        // plugin instance are counted. A count of one means the restart dropped the first
        // registration.
        assertEquals(1, Collections.frequency(HandlerList.registered, console.plugin));
        // Stone still standing after tick 3 shows the first start's timer was cancelled, not
        // merely joined by a second one.
        assertEquals(STONE, block(0, 64, 0));
        run("tick 1");
        assertEquals(AIR, block(0, 64, 0));
    }

    @Test
    void eatsPricedSolidBlocksOfTheUpperHalfSphereAndLabelsLast12Ticks() {
        // A 3x3x3 stone cube surrounds Alex, then one case sits at each radius-1 spot. Dirt is
        // above the head, glass a plain priced block, water a non-solid, bedrock an unpriced
        // block, and air leaves nothing to eat.
        run("fill -1 63 -1 1 65 1 stone", "fill 0 65 0 0 65 0 dirt", "fill 1 64 0 1 64 0 glass", "fill -1 64 0 -1 64 0 water",
                "fill 0 64 1 0 64 1 bedrock", "fill 0 64 -1 0 64 -1 air", "hole start", "tick 1");
        // Only the three priced solids within distance 1, at or above y 64, are eaten. 0 63 0 lies
        // below the feet, and 1 64 1 is sqrt 2 away, outside radius 1.
        assertEquals(List.of(AIR, AIR, AIR, WATER, BEDROCK, STONE, STONE),
                List.of(block(0, 64, 0), block(0, 65, 0), block(1, 64, 0), block(-1, 64, 0), block(0, 64, 1), block(0, 63, 0), block(1, 64, 1)));
        // $260 is the total for the stone, dirt and glass just eaten.
        assertTrue(alex.actionBar.contains("$260 "), alex.actionBar);
        // The three labels made on the eating tick still stand 11 ticks later and are gone after
        // the 12th, leaving only Alex.
        run("tick 11");
        assertEquals(3, Collections.frequency(entities(), EntityType.TEXT_DISPLAY));
        run("tick 1");
        assertEquals(List.of(EntityType.PLAYER), entities());
    }

    @Test
    void eatsMobsInTheSphereAtOrAboveTheFeet() {
        // Bo stands on the cow's spot, which checks that players in range are spared. The zombie
        // is below the feet, and the pig at 1 65 1 is sqrt 3 away.
        run("join Bo 0 64 1", "summon cow 0 64 1", "summon BAT 0 65 0", "summon zombie 0 63 0", "summon pig 1 65 1", "hole start", "tick 4");
        // Only the cow and the bat are gone, and each leaves a label that still stands four ticks
        // later.
        assertEquals(List.of(EntityType.PLAYER, EntityType.PLAYER, EntityType.ZOMBIE, EntityType.PIG,
                EntityType.TEXT_DISPLAY, EntityType.TEXT_DISPLAY), entities());
        // $500 is the cow and the bat together.
        assertTrue(alex.actionBar.contains("$500 "), alex.actionBar);
    }

    @Test
    void growingShowsOneTitleWithTheFinalRadius() {
        // The ore eaten on the first tick grows the radius to 2. The beacon eaten on the fourth
        // tick jumps it to 6 with one title and one sound, not one per radius step.
        run("fill 0 64 0 0 64 0 diamond_ore", "hole start", "tick 1", "fill 0 64 0 0 64 0 beacon", "tick 3");
        assertEquals(List.of("Alex title:  | §8§lHOLE GROWING! §7Radius: §e2", "Alex sound: ENTITY_PLAYER_LEVELUP",
                "Alex title:  | §8§lHOLE GROWING! §7Radius: §e6", "Alex sound: ENTITY_PLAYER_LEVELUP"),
                server.log.stream().filter(l -> l.contains("GROWING") || l.contains("sound")).toList());
    }

    @Test
    void hudShowsBalanceCellsShortGoalAndRadiusBar() {
        run("hole start", "tick 1");
        // With $0 of $100,000,000 all ten cells are empty, and a goal that is a whole number of
        // millions is shown as 100M.
        assertEquals("§8🕳 §e§l$0 §r§a" + "§7░".repeat(10) + " §7100M", alex.actionBar);
        assertEquals("§bRadius: 1 §7(+$40,000 to grow) (0.00, BLUE)", bar());
        run("hole threshold 1500000", "fill 0 64 0 0 64 0 dragon_egg", "tick 5");
        // $1,000,000 of $1,500,000 is 0.667, so 6 of the 10 cells fill. 1,500,000 is a whole
        // number of thousands but not of millions, which gives 1500K.
        assertEquals("§8🕳 §e§l$1,000,000 §r§a██████" + "§7░".repeat(4) + " §71500K", alex.actionBar);
        assertEquals("§bRadius: 8 §7(+$20,000 to grow) (0.91, BLUE)", bar());
        run("hole threshold 1234567", "tick 5");
        // 1,234,567 is neither a whole number of millions nor of thousands, so it keeps its full
        // grouped digits.
        assertTrue(alex.actionBar.endsWith(" §71,234,567"), alex.actionBar);
        // A 7 by 7 sheet of eggs drives the radius to its cap of 40, where the bar shows MAX, full
        // progress and purple.
        run("hole threshold 1000000000", "fill -3 64 -3 3 64 3 dragon_egg", "tick 5");
        assertEquals("§bRadius: 40 §7(MAX) (1.00, PURPLE)", bar());
    }

    @Test
    void reachingTheGoalWinsAndStopsTheGameInThatTick() {
        // Stone sits under Bo at 9 64 9, so a game still running after the win would eat it.
        run("join Bo 9 64 9", "hole threshold 1000", "hole start", "tick 1",
                "fill -1 64 0 -1 64 0 diamond_ore", "fill 1 64 0 1 64 0 stone", "fill 9 64 9 9 64 9 stone", "tick 3");
        shown("broadcast: §6§l★ §e§lAlex §6§lREACHED $1,000! §6§l★", "Alex title: §6§l$1,000 | §e§lAlex WON!",
                "Bo title: §6§l$1,000 | §e§lAlex WON!", "Alex sound: UI_TOAST_CHALLENGE_COMPLETE", "Bo sound: UI_TOAST_CHALLENGE_COMPLETE");
        run("tick 10");
        // The stone beside Alex and the one under Bo both stay through ten more ticks. So eating
        // ended in the tick that crossed $1,000 and did not resume.
        assertEquals(List.of(STONE, STONE), List.of(block(1, 64, 0), block(9, 64, 9)));
        // Every bar has lost its players at the win.
        assertTrue(server.bars.stream().allMatch(b -> b.players.isEmpty()));
    }

    @Test
    void stopEndsEatingAndClearsTheHud() {
        run("hole start", "tick 1", "hole stop", "fill 0 64 0 0 64 0 stone", "tick 10");
        shown("broadcast: §7Hole Challenge stopped.");
        assertEquals(STONE, block(0, 64, 0));
        assertEquals("", alex.actionBar);
        assertTrue(server.bars.get(0).players.isEmpty());
    }

    @Test
    void resetZeroesBalancesAndKeepsTheBars() {
        // The diamond ore gives Alex a balance first, so the reset has something to zero.
        run("fill 0 64 0 0 64 0 diamond_ore", "hole start", "tick 1", "hole reset", "tick 5");
        shown("console: §aBalances reset.");
        assertTrue(alex.actionBar.contains("$0 "), alex.actionBar);
        // After the reset the bar reads as at the start. Alex is still on it, and no second bar
        // was made.
        assertEquals("§bRadius: 1 §7(+$40,000 to grow) (0.00, BLUE)", bar());
        assertEquals(List.of(alex), server.bars.get(0).players);
        assertEquals(1, server.bars.size());
    }

    @Test
    void disableStopsTheTimers() {
        run("hole start", "tick 1");
        // onDisable is called directly, with no stop command first, so only the disable can have
        // cancelled the timers.
        console.plugin.onDisable();
        run("fill 0 64 0 0 64 0 stone", "tick 10");
        assertEquals(STONE, block(0, 64, 0));
    }
}
