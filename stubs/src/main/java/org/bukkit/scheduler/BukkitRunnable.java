// Stand-in for the Paper server's API: not the real one.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    private long ticksLeft;
    private long period;
    private boolean cancelled;

    // Delay and period are counted in server ticks
    public void runTaskTimer(Plugin plugin, long delay, long period) {
        // Unlike Bukkit, scheduling twice is not refused here.
        this.ticksLeft = delay;
        this.period = period;
        Bukkit.getServer().schedule(this);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    // Called by the server once a tick: runs the task each time its delay, then its period, has passed
    public void tick() {
        if (!cancelled && --ticksLeft <= 0) {
            ticksLeft = period;
            run();
        }
    }
}
