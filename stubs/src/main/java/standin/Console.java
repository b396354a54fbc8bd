// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Material;
import org.bukkit.command.CommandException;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/**
 * The console start: {@code java -cp "stubs/target/stubs.jar:stubs/target/lib/*" standin.Console PLUGIN_JAR [SERVER_DIR]}.
 * Starts the stand-in server in SERVER_DIR (default ./run), loads and enables the plugin, ticks 20 times a second and reads
 * standard input. A plain line is a console command; these verbs play the players' part:
 * join NAME, quit NAME, op NAME, as NAME COMMAND..., damage VICTIM ATTACKER AMOUNT, kill VICTIM [KILLER],
 * click NAME SLOT [CLICKTYPE], use NAME MATERIAL, tick N, stop. At end of input or "stop" the plugins are disabled.
 */
public final class Console {
    private static final String EOF = "\u0000eof";

    private Console() {}

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: standin.Console PLUGIN_JAR [SERVER_DIR]");
            System.exit(2);
        }
        File dir = new File(args.length > 1 ? args[1] : "run");
        StandInServer server = StandInServer.start(dir);
        server.out("Stand-in server started in " + dir.getAbsolutePath() + "; verbs: join, quit, op, as, damage, kill, click, use, tick, stop");
        try {
            server.loadPlugin(new File(args[0]));
        } catch (IllegalStateException e) {
            server.out("Could not load the plugin: " + e.getMessage());
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.put(l);
            } catch (Exception ignored) {
                // end of input
            }
            lines.add(EOF);
        }, "StandIn console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        loop:
        while (true) {
            String line;
            while ((line = lines.poll()) != null) {
                if (line.equals(EOF) || line.trim().equals("stop")) break loop;
                run(server, line.trim());
            }
            server.tick(1);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            line = lines.poll(Math.max(0, wait), TimeUnit.NANOSECONDS);
            if (line != null) {
                if (line.equals(EOF) || line.trim().equals("stop")) break;
                run(server, line.trim());
                long left = next - System.nanoTime();
                if (left > 0) Thread.sleep(left / 1_000_000, (int) (left % 1_000_000));
            }
        }
        server.out("Stopping the stand-in server");
        server.shutdown();
        System.exit(0);
    }

    /** One console line: a verb or a command. */
    static void run(StandInServer server, String line) {
        if (line.isEmpty()) return;
        String[] w = line.split("\\s+");
        try {
            switch (w[0].toLowerCase()) {
                case "join" -> {
                    if (server.join(w[1]) == null) server.out(w[1] + " could not join");
                }
                case "quit" -> server.quit(online(server, w[1]));
                case "op" -> {
                    server.op(w[1]);
                    server.out("Made " + w[1] + " a server operator");
                }
                case "as" -> {
                    String[] parts = line.split("\\s+", 3);
                    server.as(online(server, w[1]), parts.length > 2 ? parts[2] : "");
                }
                case "damage" -> server.damage(online(server, w[1]), online(server, w[2]), Double.parseDouble(w[3]));
                case "kill" -> server.kill(online(server, w[1]), w.length > 2 ? online(server, w[2]) : null);
                case "click" -> server.click(online(server, w[1]), Integer.parseInt(w[2]), w.length > 3 ? ClickType.valueOf(w[3].toUpperCase()) : ClickType.LEFT);
                case "use" -> {
                    Material m = Material.matchMaterial(w[2]);
                    if (m == null) throw new IllegalArgumentException("unknown material " + w[2]);
                    server.use(online(server, w[1]), m);
                }
                case "tick" -> server.tick(Integer.parseInt(w[1]));
                default -> {
                    if (!server.dispatch(server.console(), line)) server.console().sendMessage("Unknown command. Type \"/help\" for help.");
                }
            }
        } catch (CommandException e) {
            server.getLogger().log(java.util.logging.Level.SEVERE, e.getMessage(), e.getCause());
        } catch (ArrayIndexOutOfBoundsException e) {
            server.out("Missing argument: " + line + " (verbs: " + String.join(", ", Arrays.asList("join NAME", "quit NAME", "op NAME", "as NAME COMMAND",
                    "damage VICTIM ATTACKER AMOUNT", "kill VICTIM [KILLER]", "click NAME SLOT [CLICKTYPE]", "use NAME MATERIAL", "tick N", "stop")) + ")");
        } catch (RuntimeException e) {
            server.out("Error: " + e);
        }
    }

    private static Player online(StandInServer server, String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }
}
