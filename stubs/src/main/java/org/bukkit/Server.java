// Stand-in for the game server: its main loads the plugin that plugin.yml names and takes console lines,
// "NAME[:LOCALE] COMMAND [ARGS]" for a player or "console COMMAND", printing what the plugin does to the world.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final CommandSender console = new CommandSender("console");
    public final Queue<Runnable> mainThread = new ConcurrentLinkedQueue<>();
    public final Queue<Future<?>> background = new ConcurrentLinkedQueue<>();
    public final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<?, ?> commands;
    public final File dataFolder;
    public final JavaPlugin plugin;

    public Server(File pluginsFolder) throws Exception {
        Map<?, ?> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        commands = (Map<?, ?>) description.get("commands");
        dataFolder = new File(pluginsFolder, (String) description.get("name"));
        Bukkit.server = this;
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        runTasks();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.console(line);
        }
        server.plugin.onDisable();
        server.pool.shutdown();
    }

    public void console(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if (words.length < 2) {
            return;
        }
        String[] who = words[0].split(":");
        CommandSender sender = who[0].equals("console") ? console : new Player(who[0], who.length > 1 ? who[1] : "en_us");
        if (commands.containsKey(words[1])) {
            plugin.onCommand(sender, new Command(words[1]), words[1], Arrays.copyOfRange(words, 2, words.length));
        } else {
            sender.sendMessage("Unknown command: " + words[1]);
        }
        runTasks();
    }

    // Runs the main thread's queue and waits for the background work until both are empty.
    private void runTasks() throws Exception {
        for (;;) {
            Runnable task = mainThread.poll();
            if (task != null) {
                task.run();
                continue;
            }
            Future<?> work = background.poll();
            if (work == null) {
                return;
            }
            work.get();
        }
    }

    /**
     * Returns a new manager on each call, whose registerEvents does nothing, unlike Bukkit, which
     * returns the server's one manager that fires events.
     */
    public PluginManager getPluginManager() {
        return new PluginManager();
    }

    /**
     * Only prints the line and returns true, unlike Bukkit, which runs the command and reports
     * whether it was found.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        System.out.println("[" + sender.getName() + "] " + commandLine);
        return true;
    }
}
