// Stand-in for the Bukkit API.
package org.bukkit.entity;

public interface Display extends Entity {
    void setBillboard(Billboard billboard);

    enum Billboard { CENTER }
}
