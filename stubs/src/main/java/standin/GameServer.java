// Stand-in for the game server: loads a plug-in's jar as the server does, ticks 20 times a second
// and runs console lines between ticks. Usage: java -jar standin-1.0.jar <plug-in jar>
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class GameServer {

    /** The console holds every permission, a player who is not op none. */
    private record Sender(boolean op) implements CommandSender {
        @Override
        public void sendMessage(String message) {
            System.out.println(message.replaceAll("\u00A7.", ""));
        }

        @Override
        public boolean hasPermission(String permission) {
            return op;
        }
    }

    private GameServer() {
    }

    /**
     * Reads plugin.yml from the jar (or classes folder), creates its main class, registers its
     * commands and enables it, with its data folder named after it inside pluginsFolder.
     */
    public static JavaPlugin load(Server server, File jar, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, GameServer.class.getClassLoader());
        URL pluginYml = loader.findResource("plugin.yml");
        if (pluginYml == null) {
            throw new IllegalArgumentException("Keine plugin.yml in " + jar);
        }
        PluginDescriptionFile description;
        try (InputStream in = pluginYml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        description.getCommands().forEach(server::registerCommand);
        plugin.init(server, description, new File(pluginsFolder, description.getName()));
        // A real server calls a plug-in's onLoad when loading it and enables it in a separate
        // step; here loading and enabling are one call.
        plugin.onEnable();
        return plugin;
    }

    public static void main(String[] args) throws Exception {
        File jar = new File(args[0]).getAbsoluteFile();
        Server server = new Server();
        JavaPlugin plugin = load(server, jar, jar.getParentFile());

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ex) {
                System.out.println("Konsole nicht lesbar: " + ex.getMessage());
            }
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();

        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (line == null) {
                // Ticks follow a fixed 50 ms schedule, and getTPS reports only what the last tps
                // line set, whereas a real server measures its TPS from how long its ticks take.
                server.tick();
                nextTick += TimeUnit.MILLISECONDS.toNanos(50);
            } else if (line.trim().equals("stop")) {
                break;
            } else {
                runLine(server, line);
            }
        }
        plugin.onDisable();
    }

    private static void runLine(Server server, String line) {
        // A trailing space gives an empty last argument, as the server splits it.
        String[] words = line.split(" ", -1);
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "tps" -> {
                    server.setTPS(Double.parseDouble(words[1]));
                    System.out.println("TPS gesetzt: " + server.getTPS()[0]);
                }
                case "spawn" -> {
                    EntityType type = EntityType.valueOf(words[1]);
                    CreatureSpawnEvent.SpawnReason reason = CreatureSpawnEvent.SpawnReason.valueOf(words[2]);
                    int count = words.length > 3 ? Integer.parseInt(words[3]) : 1;
                    int cancelled = spawn(server, type, reason, count);
                    System.out.println(type + " " + reason + ": " + (count - cancelled) + " gespawnt, " + cancelled + " abgebrochen");
                }
                case "tab" -> System.out.println(command(server, words[1])
                        .tabComplete(new Sender(true), words[1], Arrays.copyOfRange(words, 2, words.length)));
                case "player" -> command(server, words[1])
                        .execute(new Sender(false), words[1], Arrays.copyOfRange(words, 2, words.length));
                default -> command(server, words[0])
                        .execute(new Sender(true), words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        } catch (IndexOutOfBoundsException ex) {
            System.out.println("Zu wenige Angaben: " + line);
        } catch (IllegalArgumentException ex) {
            System.out.println("Unbekannter Name oder ungueltige Zahl: " + line);
        } catch (IllegalStateException ex) {
            System.out.println(ex.getMessage());
        }
    }

    private static PluginCommand command(Server server, String name) {
        PluginCommand command = server.getPluginCommand(name);
        if (command == null) {
            throw new IllegalStateException("Unbekannter Befehl: " + name);
        }
        return command;
    }

    /** Calls count spawn events of this mob and reason and returns how many were cancelled. */
    public static int spawn(Server server, EntityType type, CreatureSpawnEvent.SpawnReason reason, int count) {
        int cancelled = 0;
        for (int i = 0; i < count; i++) {
            CreatureSpawnEvent event = new CreatureSpawnEvent(type, reason);
            // Each event is handed straight to the handlers with no world or entity behind it, so
            // the only result is whether it was cancelled.
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                cancelled++;
            }
        }
        return cancelled;
    }
}
