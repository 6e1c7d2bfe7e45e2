// Stand-in for the Bukkit API.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Color;

/**
 * Declares only some of the TextDisplay methods.
 */
public interface TextDisplay extends Display {
    void text(Component text);
    void setBackgroundColor(Color color);
    void setShadowed(boolean shadowed);
}
