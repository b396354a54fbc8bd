// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

import java.util.Date;

public interface BanEntry<T> {
    Date getExpiration();
    String getReason();
}
