// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);
}
