// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.entity;

public interface Tameable extends LivingEntity {
}
