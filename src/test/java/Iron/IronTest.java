package Iron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IronTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private Server server;
	private plugin plugin;
	private Player alex;
	private World world;

	@Before
	public void forget() {
		BlockListener.reg.clear();
	}

	/** Starts the server with the plugin; config.yml is written first with each "old", "new" pair replaced. */
	private void start(String... replaced) throws Exception {
		if (replaced.length > 0) {
			String config = read(new File("src/main/resources/config.yml"));
			for (int i = 0; i < replaced.length; i += 2) {
				config = config.replace(replaced[i], replaced[i + 1]);
			}
			configFile().getParentFile().mkdirs();
			Files.write(configFile().toPath(), config.getBytes(StandardCharsets.UTF_8));
		}
		server = new Server(new PrintStream(printed, true, "UTF-8"));
		plugin = (plugin) server.loadPlugin(getClass().getClassLoader(), folder.getRoot());
		alex = server.join("alex", "world", false);
		world = alex.getWorld();
	}

	private File configFile() {
		return new File(folder.getRoot(), "Iron/config.yml");
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private String printed() throws Exception {
		return printed.toString("UTF-8");
	}

	private Location at(int x) {
		return new Location(world, x, 0, 0);
	}

	private Material set(int x, Material type) {
		at(x).getBlock().setType(type);
		return type;
	}

	private Material type(int x) {
		return at(x).getBlock().getType();
	}

	@Test
	public void startWritesTheConfigAndRegistersTheListener() throws Exception {
		start();
		String config = read(configFile());
		for (String key : "regenBlockID removeable safe reload removed regenerate".split(" ")) {
			assertTrue(key, config.contains("\n" + key + ":"));
		}
		assertTrue(config.contains("\nno_perm cancel:") && config.contains("\nno permission:"));
		for (String ore : "iron coal gold lapis redstone diamond emerald quartz".split(" ")) {
			assertTrue(ore, config.contains(ore + "-exp:") && config.contains(ore + "-chance:") && config.contains(ore + "-time:"));
		}
		alex.addPermission("iron.break.iron");
		set(1, Material.IRON_ORE);
		assertEquals(1, server.breakBlock(alex, 1, 0, 0).getExpToDrop());
	}
}
