// Stand-in for the Bukkit API.
package org.bukkit.boss;

import org.bukkit.entity.Player;

/**
 * Declares only some of Bukkit's BossBar methods.
 */
public interface BossBar {
    void setTitle(String title);
    void setProgress(double progress);
    void setColor(BarColor color);
    void addPlayer(Player player);
    void removeAll();
}
