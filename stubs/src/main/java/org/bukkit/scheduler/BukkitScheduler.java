// Stand-in for Bukkit's BukkitScheduler: delayed tasks, run as the server's ticks (20 a second) pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long now;

	private static class Task {
		final JavaPlugin plugin;
		final Runnable run;
		final long due;

		Task(JavaPlugin plugin, Runnable run, long due) {
			this.plugin = plugin;
			this.run = run;
			this.due = due;
		}
	}

	/** Runs the task that many ticks from now, on the next tick at the soonest. */
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new Task(plugin, task, now + Math.max(delay, 1)));
		// The id is the count of pending tasks, so ids can repeat, where Bukkit hands out a fresh
		// id each time.
		return tasks.size();
	}

	/** Lets that many ticks pass; tasks falling due together run in the order they were scheduled. */
	public void tick(long ticks) {
		for (long end = now + ticks; now < end;) {
			now++;
			for (Task task = due(); task != null; task = due()) {
				tasks.remove(task);
				task.run.run();
			}
		}
	}

	private Task due() {
		for (Task task : tasks) {
			if (task.due <= now) {
				return task;
			}
		}
		return null;
	}

	public void cancelTasks(JavaPlugin plugin) {
		for (Iterator<Task> i = tasks.iterator(); i.hasNext();) {
			if (i.next().plugin == plugin) {
				i.remove();
			}
		}
	}
}
