/*
 * Drives the plug-in end to end: each load builds it from target/classes through GameServer.load
 * into this test's Server, and the tests then set the TPS, advance ticks, fire spawn events and
 * run /dml, checking the multiplier, cancellation counts, messages and parsed settings. With the
 * bundled 5 s interval the monitor is first due at tick 100 and then every 100 ticks, hence the
 * tick counts.
 */
package GardeLia.gardeLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameServer;

/**
 * Loads the plug-in from the build's classes and resources through the stand-in server's loader,
 * then drives it as the server does.
 */
class GardeLiaTest {

    /**
     * Keeps what /dml sends back and answers every permission check with its op flag.
     */
    private record Sender(boolean op, List<String> messages) implements CommandSender {
        @Override
        public void sendMessage(String message) {
            // Strips each section sign and the character after it, so a message built as
            // ChatColor.GREEN + "ok" is compared as plain "ok".
            messages.add(message.replaceAll("\u00A7.", ""));
        }

        @Override
        public boolean hasPermission(String permission) {
            return op;
        }
    }

    @TempDir
    Path plugins;

    private final Server server = new Server();

    private Path config() {
        return plugins.resolve("GardeLia").resolve("config.yml");
    }

    /** Loads the plug-in; a given config.yml is written first, else the bundled one is used. */
    private GardeLia load(String configYml) throws Exception {
        // Written before loading, the file already exists when onEnable calls saveDefaultConfig,
        // so the bundled copy is not put over it.
        if (configYml != null) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), configYml);
        }
        return (GardeLia) GameServer.load(server, new File("target/classes"), plugins.toFile());
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    private String dml(boolean op, String... args) {
        Sender sender = new Sender(op, new ArrayList<>());
        server.getPluginCommand("dml").execute(sender, "dml", args);
        return String.join("\n", sender.messages());
    }

    private int cancelled(EntityType type, SpawnReason reason, int count) {
        return GameServer.spawn(server, type, reason, count);
    }

    @Test
    void enableWritesConfigAndRegistersDmlAndDisableStopsTheMonitor() throws Exception {
        GardeLia plugin = load(null);
        assertTrue(Files.exists(config()));
        assertNotNull(server.getPluginCommand("dml"));

        // With the monitor cancelled, 200 ticks at TPS 5 leave the multiplier at its start value
        // of 1.0.
        plugin.onDisable();
        server.setTPS(5.0);
        tick(200);
        assertEquals(1.0, plugin.getSpawnRateController().getCurrentMultiplier());
    }

    @Test
    void monitorUpdatesAfterTheIntervalAndLogsAChangeOnce() throws Exception {
        // The debug flag is only read in onEnable, so it has to be in the file before loading.
        GardeLia plugin = load(Files.readString(Path.of("src/main/resources/config.yml"))
                .replace("debug-log: false", "debug-log: true"));
        List<String> logged = new ArrayList<>();
        // Log records are collected here instead of printed.
        plugin.getLogger().setFilter(record -> !logged.add(record.getMessage()));
        server.setTPS(15.0);

        // The monitor is due at tick 100, so after 99 ticks nothing has changed, and the hundredth
        // tick sets 0.5 for TPS 15.
        tick(99);
        assertEquals(1.0, plugin.getSpawnRateController().getCurrentMultiplier());
        tick(1);
        assertEquals(0.5, plugin.getSpawnRateController().getCurrentMultiplier());
        // Two more runs, at ticks 200 and 300, see the same TPS; the single expected line shows
        // that only a change is logged.
        tick(200);
        assertEquals(List.of("TPS: 15.00 -> Spawn-Rate-Multiplikator: 50%"), logged);
    }

    @Test
    void spawnsAreCancelledByRateExceptWhitelistedMobsAndUnaffectedReasons() throws Exception {
        load(null);
        server.setTPS(5.0);
        // At TPS 5 the rate is 0, so each affected spawn is cancelled; the zeros expected next
        // rely on the bundled config whitelisting VILLAGER and leaving BREEDING out of the
        // affected reasons.
        tick(100);
        assertEquals(100, cancelled(EntityType.ZOMBIE, SpawnReason.NATURAL, 100));
        assertEquals(0, cancelled(EntityType.VILLAGER, SpawnReason.NATURAL, 100));
        assertEquals(0, cancelled(EntityType.ZOMBIE, SpawnReason.BREEDING, 100));

        server.setTPS(20.0);
        // The run at tick 200 sees TPS 20 and sets the rate back to 1.0, so all SPAWNER spawns
        // pass.
        tick(100);
        assertEquals(0, cancelled(EntityType.ZOMBIE, SpawnReason.SPAWNER, 100));

        server.setTPS(15.0);
        tick(100);
        // At 0.5 about 1000 of 2000 are expected, and the count is only checked to lie between 800
        // and 1200.
        int half = cancelled(EntityType.ZOMBIE, SpawnReason.NATURAL, 2000);
        assertTrue(half > 800 && half < 1200, "cancelled " + half);
    }

    @Test
    void statusShowsTpsThresholdRateIntervalReasonsAndStepsHighestFirst() throws Exception {
        load(null);
        assertEquals("""
                ===== GardeLia Status =====
                TPS (1m Avg): 20.00
                Min. TPS Threshold: 18.0
                Aktive Spawn-Rate: 100%
                Check-Intervall: 5s
                Betroffene Spawn-Gruende: NATURAL, SPAWNER
                Throttling-Stufen:
                  < 17.0 TPS -> 75%
                  < 15.0 TPS -> 50%
                  < 12.0 TPS -> 25%
                  < 10.0 TPS -> 0%""", dml(true, "status"));
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        load(null);
        // Adds a 16 -> 0.6 step after the bundled 10 -> 0.0 line; the replace only has an effect
        // if config.yml holds that exact line.
        Files.writeString(config(), Files.readString(config()).replace("  10: 0.0", "  10: 0.0\n  16: 0.6"));

        assertEquals("[GardeLia] Konfiguration neu geladen.", dml(true, "reload"));
        assertTrue(dml(true, "status").contains("< 16.0 TPS -> 60%"));
    }

    @Test
    void senderWithoutPermissionIsRefusedAndNothingIsReloaded() throws Exception {
        load(null);
        Files.writeString(config(), Files.readString(config()).replace("  10: 0.0", "  10: 0.0\n  16: 0.6"));

        assertEquals("Dazu hast du keine Berechtigung.", dml(false, "reload"));
        assertEquals("Dazu hast du keine Berechtigung.", dml(false, "status"));
        // No 16.0 in the status shows that the refused reload left the old config in place.
        assertFalse(dml(true, "status").contains("16.0"));
    }

    @Test
    void missingOrUnknownSubcommandShowsUsageWithVersion() throws Exception {
        load(null);
        String usage = dml(true);
        assertTrue(usage.startsWith("GardeLia 1.0\n/dml reload"), usage);
        assertEquals(usage, dml(true, "foo"));
    }

    @Test
    void tabCompletesTheFirstArgumentOnly() throws Exception {
        load(null);
        Sender sender = new Sender(true, new ArrayList<>());
        PluginCommand dml = server.getPluginCommand("dml");
        assertEquals(List.of("reload", "status"), dml.tabComplete(sender, "dml", new String[] {""}));
        assertEquals(List.of("reload"), dml.tabComplete(sender, "dml", new String[] {"re"}));
        assertEquals(List.of(), dml.tabComplete(sender, "dml", new String[] {"status", ""}));
    }

    @Test
    void configIsClampedAndInvalidEntriesAreSkipped() throws Exception {
        // Interval 0 is raised to 1, the missing threshold falls back to 18.0, 1.5 and -0.2 are
        // clamped to 1.0 and 0.0, abc is dropped, ' natural ' and zombie are trimmed and matched
        // regardless of case, and BOGUS and NOPE are left out.
        ConfigManager config = load("""
                settings:
                  check-interval-seconds: 0
                tps-throttling-steps:
                  17.5: 0.75
                  15: 1.5
                  12: -0.2
                  abc: 0.5
                affected-spawn-reasons: [' natural ', BOGUS]
                whitelist-mobs: [zombie, NOPE]
                """).getConfigManager();
        assertEquals(1, config.getCheckIntervalSeconds());
        assertEquals(18.0, config.getMinTpsThreshold());
        assertEquals(Map.of(17.5, 0.75, 15.0, 1.0, 12.0, 0.0), config.getThrottlingSteps());
        assertEquals(EnumSet.of(SpawnReason.NATURAL), config.getAffectedSpawnReasons());
        assertEquals(EnumSet.of(EntityType.ZOMBIE), config.getWhitelistedMobs());

        // A second load into the same server, from a file with none of the keys, gives the
        // defaults 5 and 18.0 and empty steps, reasons and whitelist.
        config = load("other: 1\n").getConfigManager();
        assertEquals(5, config.getCheckIntervalSeconds());
        assertEquals(18.0, config.getMinTpsThreshold());
        assertTrue(config.getThrottlingSteps().isEmpty());
        assertTrue(config.getAffectedSpawnReasons().isEmpty());
        assertTrue(config.getWhitelistedMobs().isEmpty());
    }

    @Test
    void rateFollowsThresholdFloorStepAndLowestStep() throws Exception {
        GardeLia plugin = load(null);
        SpawnRateController controller = plugin.getSpawnRateController();
        ConfigManager config = plugin.getConfigManager();

        // 18.0 is not below the 18.0 threshold, so nothing changes and update returns false; below
        // it, 17.5 gets the 17 step's 0.75 and 16.0 the 15 step's 0.5.
        assertFalse(controller.update(18.0, config));
        assertEquals(1.0, controller.getCurrentMultiplier());
        assertTrue(controller.update(17.5, config));
        assertEquals(0.75, controller.getCurrentMultiplier());
        assertTrue(controller.update(16.0, config));
        assertEquals(0.5, controller.getCurrentMultiplier());
        // 5.0 is below every step, so the lowest, 10 -> 0.0, applies; 9.0 then gives the same rate
        // and update returns false.
        assertTrue(controller.update(5.0, config));
        assertEquals(0.0, controller.getCurrentMultiplier());
        assertFalse(controller.update(9.0, config));

        Files.writeString(config(), "settings:\n  min-tps-threshold: 18.0\n");
        config.reload();
        // With no steps left, the expected rate is 1.0 even at TPS 5.
        assertTrue(controller.update(5.0, config));
        assertEquals(1.0, controller.getCurrentMultiplier());
    }
}
