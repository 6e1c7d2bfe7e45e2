// Stand-in for the Bukkit API.
package org.bukkit;

public final class Color {
    private final int argb;

    private Color(int argb) { this.argb = argb; }

    /**
     * No range check on the channels here, unlike Bukkit, which rejects values outside 0 to 255.
     */
    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(alpha << 24 | red << 16 | green << 8 | blue); }
}
