// The stand-in server's start: loads the plugin jar named on the command line as a server loads a
// plugin, then takes one action a line from standard input (README.md lists them) until stop.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.inventory.ItemStack;

public class Main {
	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		// Server is built here with a constructor that takes the output stream, unlike Bukkit,
		// where org.bukkit.Server is an interface whose instance the running server supplies.
		Server server = new Server(out);
		File jar = new File(args[0]).getAbsoluteFile();
		server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Main.class.getClassLoader()), jar.getParentFile());
		out.println("Loaded " + jar + "; type actions, or stop.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				run(server, out, line.trim());
			} catch (NumberFormatException e) {
				out.println("not a number in: " + line);
			} catch (ArrayIndexOutOfBoundsException e) {
				out.println("a word is missing in: " + line);
			} catch (IllegalArgumentException e) {
				out.println(e.getMessage());
			}
		}
		server.stop();
		out.println("Stopped.");
	}

	private static void run(Server server, PrintStream out, String line) {
		String[] w = line.split(" +");
		switch (w[0]) {
		case "":
			break;
		case "join":
			server.join(w[1], w[2], w.length > 3 && w[3].equals("op"));
			break;
		case "grant":
			player(server, w[1]).addPermission(w[2]);
			break;
		case "hold":
			player(server, w[1]).setItemInHand(new ItemStack(material(w[2]), 1));
			break;
		case "set":
			location(server, w[1], w).getBlock().setType(material(w[5]));
			break;
		case "block":
			Location l = location(server, w[1], w);
			out.println(l + ": " + l.getBlock().getType());
			break;
		case "break":
			BlockBreakEvent broken = server.breakBlock(player(server, w[1]), number(w[2]), number(w[3]), number(w[4]));
			out.println(broken.isCancelled() ? "break cancelled" : "broken, dropping " + broken.getExpToDrop() + " exp");
			break;
		case "place":
			Material type = material(w[5]);
			boolean cancelled = server.placeBlock(player(server, w[1]), number(w[2]), number(w[3]), number(w[4]), type).isCancelled();
			out.println(cancelled ? "place cancelled" : "placed");
			break;
		case "cmd":
			String command = line.split(" +", 3)[2];
			server.dispatchCommand(w[1].equals("console") ? server.getConsole() : player(server, w[1]), command);
			break;
		case "tick":
			// The scheduler here is moved on by hand a given number of ticks, unlike Bukkit's
			// BukkitScheduler, which has no tick method and runs tasks on the server's own tick
			// loop.
			server.getScheduler().tick(Long.parseLong(w[1]));
			break;
		case "show":
			Player p = player(server, w[1]);
			out.println(w[1] + ": inventory " + p.getInventory() + ", exp " + p.getTotalExperience() + ", in hand " + p.getItemInHand());
			break;
		case "unload":
			server.getPluginManager().callEvent(new WorldUnloadEvent(server.getWorld(w[1])));
			break;
		default:
			out.println("unknown action: " + w[0] + " (join, grant, hold, set, block, break, place, cmd, tick, show, unload, stop)");
		}
	}

	private static Player player(Server server, String name) {
		Player player = server.getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException("no player " + name + " has joined");
		}
		return player;
	}

	private static Material material(String name) {
		try {
			return Material.valueOf(name.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("unknown Material: " + name);
		}
	}

	private static int number(String word) {
		return Integer.parseInt(word);
	}

	/** The spot at words 2 to 4 of that world. */
	private static Location location(Server server, String world, String[] w) {
		return new Location(server.getWorld(world), number(w[2]), number(w[3]), number(w[4]));
	}
}
