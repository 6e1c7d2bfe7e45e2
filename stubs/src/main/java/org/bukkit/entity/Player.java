// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/**
 * Declares only a few of Bukkit's Player methods.
 */
public interface Player extends LivingEntity, CommandSender {
    String getName();
    UUID getUniqueId();
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void sendActionBar(Component message);
    void playSound(Location location, Sound sound, float volume, float pitch);
}
