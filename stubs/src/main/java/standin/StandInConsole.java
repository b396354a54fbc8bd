// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/** The console: has every permission; what it is sent is printed as "[Console] text" and kept in {@link #messages()}. */
public class StandInConsole implements ConsoleCommandSender {
    private final StandInServer server;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    public List<String> messages() { return messages; }

    private void record(String text) {
        messages.add(text);
        server.out("[Console] " + text);
    }

    @Override public void sendMessage(String message) { if (message != null) record(ChatColor.stripColor(message)); }
    @Override public void sendMessage(Component message) { record(StandInPlayer.plain(message)); }
    @Override public String getName() { return "CONSOLE"; }
    @Override public Server getServer() { return server; }
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isOp() { return true; }
    @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
}
