// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/**
 * Declares only some of Bukkit's Block methods.
 */
public interface Block {
    Material getType();
    void setType(Material type);
    Location getLocation();
    BlockData getBlockData();
}
