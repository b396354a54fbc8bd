// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();
    void setOp(boolean value);
}
