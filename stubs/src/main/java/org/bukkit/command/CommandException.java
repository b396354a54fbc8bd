// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.command;

public class CommandException extends RuntimeException {
    public CommandException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
