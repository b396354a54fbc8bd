// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
