/*
 * Handles the /dml command and its tab completion. The first argument, matched case-insensitively,
 * either reloads the configuration through ConfigManager or prints a status report. That report
 * combines the last observed TPS and the active multiplier from SpawnRateController with the
 * configured threshold, interval, spawn reasons and throttling steps. Each subcommand checks its
 * own permission, and a missing or unknown subcommand falls back to the usage text.
 */
package GardeLia.gardeLia;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Implements /dml with the subcommands {@code reload} and {@code status}.
 */
public final class DmlCommand implements CommandExecutor, TabCompleter {

    /**
     * Also serves as the candidate list for tab completion, so a new subcommand belongs both here
     * and in the switch below.
     */
    private static final List<String> SUBCOMMANDS = List.of("reload", "status");

    private final GardeLia plugin;
    private final ConfigManager configManager;
    private final SpawnRateController spawnRateController;

    public DmlCommand(GardeLia plugin, ConfigManager configManager, SpawnRateController spawnRateController) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.spawnRateController = spawnRateController;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        // Locale.ROOT keeps the lowercasing independent of the server locale, so 'RELOAD' still
        // matches 'reload'.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                if (!sender.hasPermission("gardelia.reload")) {
                    sender.sendMessage(ChatColor.RED + "Dazu hast du keine Berechtigung.");
                    return true;
                }
                // Replaces the cached config values, but the monitor task keeps the period
                // scheduled at enable, the debug flag stays as read at enable, and the multiplier
                // is not recomputed until the task's next run.
                configManager.reload();
                sender.sendMessage(ChatColor.GREEN + "[GardeLia] Konfiguration neu geladen.");
            }
            case "status" -> {
                if (!sender.hasPermission("gardelia.status")) {
                    sender.sendMessage(ChatColor.RED + "Dazu hast du keine Berechtigung.");
                    return true;
                }
                sendStatus(sender);
            }
            default -> sendUsage(sender);
        }
        // Returning true on every path stops the server from printing the plugin.yml usage string,
        // since each branch already sends its own feedback.
        return true;
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + "GardeLia " + plugin.getPluginVersion());
        sender.sendMessage(ChatColor.GRAY + "/dml reload " + ChatColor.DARK_GRAY + "- Config neu laden");
        sender.sendMessage(ChatColor.GRAY + "/dml status " + ChatColor.DARK_GRAY + "- Aktuelle TPS & Spawn-Rate anzeigen");
    }

    private void sendStatus(CommandSender sender) {
        double tps = spawnRateController.getLastObservedTps();
        double multiplier = spawnRateController.getCurrentMultiplier();

        sender.sendMessage(ChatColor.AQUA + "===== GardeLia Status =====");
        sender.sendMessage(ChatColor.GRAY + "TPS (1m Avg): " + formatTps(tps));
        sender.sendMessage(ChatColor.GRAY + "Min. TPS Threshold: " + ChatColor.WHITE + configManager.getMinTpsThreshold());
        sender.sendMessage(ChatColor.GRAY + "Aktive Spawn-Rate: " + formatMultiplier(multiplier));
        sender.sendMessage(ChatColor.GRAY + "Check-Intervall: " + ChatColor.WHITE + configManager.getCheckIntervalSeconds() + "s");

        StringBuilder reasons = new StringBuilder();
        for (String reason : configManager.getAffectedSpawnReasonNames()) {
            // Puts a separator only before the second and later names; with no affected reasons
            // the builder stays empty and a dash is shown instead.
            if (!reasons.isEmpty()) {
                reasons.append(", ");
            }
            reasons.append(reason);
        }
        sender.sendMessage(ChatColor.GRAY + "Betroffene Spawn-Gruende: " + ChatColor.WHITE
                + (reasons.isEmpty() ? "-" : reasons));

        sender.sendMessage(ChatColor.GRAY + "Throttling-Stufen:");
        // descendingMap lists the highest TPS key first, e.g. steps {15.0=0.25, 18.0=0.5} print '<
        // 18.0 TPS -> 50%' and then '< 15.0 TPS -> 25%'.
        for (Map.Entry<Double, Double> entry : configManager.getThrottlingSteps().descendingMap().entrySet()) {
            sender.sendMessage(ChatColor.DARK_GRAY + "  < " + entry.getKey() + " TPS -> "
                    + ChatColor.WHITE + String.format(Locale.ROOT, "%.0f%%", entry.getValue() * 100.0));
        }
    }

    private String formatTps(double tps) {
        ChatColor color;
        // With a threshold of 18.0, values of 18.0 and up are green, 16.0 up to below 18.0 yellow,
        // and below 16.0 red.
        if (tps >= configManager.getMinTpsThreshold()) {
            color = ChatColor.GREEN;
        } else if (tps >= configManager.getMinTpsThreshold() - 2.0) {
            color = ChatColor.YELLOW;
        } else {
            color = ChatColor.RED;
        }
        return color + String.format(Locale.ROOT, "%.2f", tps);
    }

    private String formatMultiplier(double multiplier) {
        ChatColor color;
        // Full rate is green, a partial rate yellow and zero red; %.0f rounds, so 0.333 is shown
        // as 33%.
        if (multiplier >= 1.0) {
            color = ChatColor.GREEN;
        } else if (multiplier > 0.0) {
            color = ChatColor.YELLOW;
        } else {
            color = ChatColor.RED;
        }
        return color + String.format(Locale.ROOT, "%.0f%%", multiplier * 100.0);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> matches = new ArrayList<>();
            for (String sub : SUBCOMMANDS) {
                // Prefix match on the lowercased argument: 're' yields only reload, and an empty
                // argument yields both subcommands.
                if (sub.startsWith(args[0].toLowerCase(Locale.ROOT))) {
                    matches.add(sub);
                }
            }
            return matches;
        }
        // An empty list rather than null offers no suggestions past the first argument.
        return List.of();
    }
}
