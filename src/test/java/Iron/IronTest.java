/*
 * Drives the plugin end to end on the stub server. Each test calls start, which writes any config
 * variant first, builds a fresh Server that prints into one shared buffer, loads the plugin with
 * its data folder in a temporary directory, and joins the non-op player alex into world. Tests
 * then set blocks along the x axis, fire break and place events, dispatch commands and advance
 * scheduler ticks. They compare blocks, inventories, exp and the captured text; BlockListener.reg
 * is static and is cleared before each test.
 */
package Iron;

import static org.bukkit.Material.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IronTest {
	/**
	 * The stub Player puts "[to name] " before each message and println ends the line; the
	 * regenerate test swaps in console to match the console's copy.
	 */
	private static final String NO_PERMISSION = "[to alex] §cYou do not have permission to do that.\n";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * A second start in the same test wraps a new PrintStream around this same buffer, so
	 * printed() holds everything since the test began.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private Server server;
	private plugin plugin;
	private Player alex;
	private World world;

	@Before
	public void forget() {
		// reg is static, so entries left by one test's breaks would otherwise reach the next
		// test's isEmpty checks.
		BlockListener.reg.clear();
	}

	/** Starts the server with the plugin; config.yml is written first with each "old", "new" pair replaced. */
	private void start(String... replaced) throws Exception {
		// With no pairs nothing is written beforehand, so creating config.yml is left to the
		// plugin, as the first test checks.
		if (replaced.length > 0) {
			config(replaced);
		}
		server = new Server(new PrintStream(printed, true, "UTF-8"));
		// The data folder is named after plugin.yml's name inside folder, which configFile takes
		// to be Iron.
		plugin = (plugin) server.loadPlugin(getClass().getClassLoader(), folder.getRoot());
		alex = server.join("alex", "world", false);
		world = alex.getWorld();
	}

	/** Writes the default config.yml with each "old", "new" pair replaced to the data folder. */
	private void config(String... replaced) throws Exception {
		String config = read(new File("src/main/resources/config.yml"));
		// Pairs come as old, new in turn; an odd count throws at replaced[i + 1], and text that is
		// not found leaves the config unchanged without notice.
		for (int i = 0; i < replaced.length; i += 2) {
			config = config.replace(replaced[i], replaced[i + 1]);
		}
		configFile().getParentFile().mkdirs();
		Files.write(configFile().toPath(), config.getBytes(StandardCharsets.UTF_8));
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

	private BlockBreakEvent breaks(Player player, int x) {
		return server.breakBlock(player, x, 0, 0);
	}

	private void tick(long ticks) {
		server.getScheduler().tick(ticks);
	}

	@Test
	public void startWritesTheConfigAndRegistersTheListener() throws Exception {
		start();
		String config = read(configFile());
		// The "\n" prefix means each key must start a line, and that line cannot be the file's
		// first.
		for (String key : "regenBlockID removeable safe reload removed regenerate".split(" ")) {
			assertTrue(key, config.contains("\n" + key + ":"));
		}
		assertTrue(config.contains("\nno_perm cancel:") && config.contains("\nno permission:"));
		for (String ore : "iron coal gold lapis redstone diamond emerald quartz".split(" ")) {
			assertTrue(ore, config.contains(ore + "-exp:") && config.contains(ore + "-chance:") && config.contains(ore + "-time:"));
		}
		alex.addPermission("iron.break.iron");
		set(1, IRON_ORE);
		assertEquals(1, breaks(alex, 1).getExpToDrop());
	}

	@Test
	public void ironreloadReadsTheFileAgainWithItsPermission() throws Exception {
		start();
		// Without iron.reload this only prints the no-permission line; the second call, with a
		// leading slash, shows that the slash is stripped.
		server.dispatchCommand(alex, "ironreload");
		alex.addPermission("iron.reload");
		config("iron-exp: 1", "iron-exp: 7");
		server.dispatchCommand(alex, "/ironreload");
		assertEquals(7, plugin.getConfig().getInt("iron-exp"));
		assertEquals(NO_PERMISSION + "[to alex] §aIron: config.yml reloaded.\n", printed());
	}

	@Test
	public void updateWritesTheMissingDefaultsWithItsPermission() throws Exception {
		// Deletes the quartz-time line; update from a sender without iron.update leaves it out,
		// and with the permission the key comes back with its shipped 60.
		start("quartz-time: 60\n", "");
		server.dispatchCommand(alex, "update");
		assertFalse(read(configFile()).contains("quartz-time"));
		alex.addPermission("iron.update");
		server.dispatchCommand(alex, "update");
		assertTrue(read(configFile()).contains("quartz-time: 60"));
		assertEquals(NO_PERMISSION + "[to alex] §6No update found.\n", printed());
	}

	@Test
	public void regenerateRestoresTheSendersWorldOnly() throws Exception {
		start();
		// bob is op in nether; after the tick below his break leaves BEDROCK there, which alex's
		// regenerate must leave alone.
		Player bob = server.join("bob", "nether", true);
		Location nether = new Location(bob.getWorld(), 1, 0, 0);
		nether.getBlock().setType(IRON_ORE);
		breaks(bob, 1);
		alex.addPermission("iron.break.iron");
		alex.addPermission("iron.regen");
		set(1, IRON_ORE);
		breaks(alex, 1);
		tick(1);
		server.dispatchCommand(alex, "regenerate");
		// The console holds every permission in the stub, yet it still gets the no-permission
		// line, as the expected text shows.
		server.dispatchCommand(server.getConsole(), "regenerate");
		assertEquals(IRON_ORE, type(1));
		assertEquals(BEDROCK, nether.getBlock().getType());
		assertEquals("[to alex] §f[§7Iron§f] §7Put back §f1 §7ores in §fworld§7.\n"
				+ NO_PERMISSION.replace("alex", "console"), printed());
	}

	@Test
	public void unprotectedBreakSetsThePlaceholderThenTheOre() throws Exception {
		start();
		alex.addPermission("iron.break.coal");
		set(1, COAL_ORE);
		// Timeline: the break leaves AIR, one tick later BEDROCK stands in, and the coal ore
		// returns exactly 600 ticks after the break (1 + 598 + 1).
		BlockBreakEvent event = breaks(alex, 1);
		assertFalse(event.isCancelled());
		assertEquals(1, event.getExpToDrop());
		assertEquals(AIR, type(1));
		tick(1);
		assertEquals(BEDROCK, type(1));
		tick(598);
		assertEquals(BEDROCK, type(1));
		tick(1);
		assertEquals(COAL_ORE, type(1));
	}

	@Test
	public void protectedBreakHandsOutDropsExpAndWear() throws Exception {
		// With safe on the break is cancelled, BEDROCK goes in at once without a tick, and drops,
		// exp and pickaxe wear all go to op.
		start("safe: false", "safe: true");
		Player op = server.join("op", "world", true);
		op.setItemInHand(new ItemStack(STONE_PICKAXE, 1));
		set(1, LAPIS_ORE);
		set(2, REDSTONE_ORE);
		set(3, IRON_ORE);
		assertTrue(breaks(op, 1).isCancelled());
		assertEquals(BEDROCK, type(1));
		breaks(op, 2);
		breaks(op, 3);
		// Lapis arrives as INK_SACK with durability 4, next to 4 redstone and the iron ore itself.
		assertEquals("[6 INK_SACK durability 4, 4 REDSTONE, 1 IRON_ORE]", op.getInventory().toString());
		// 3 exp each for lapis and redstone and 1 for iron; the pickaxe wears by 1 per break, and
		// lapis returns at tick 2400.
		assertEquals(3 + 3 + 1, op.getTotalExperience());
		assertEquals(3, op.getItemInHand().getDurability());
		tick(2399);
		assertEquals(BEDROCK, type(1));
		tick(1);
		assertEquals(LAPIS_ORE, type(1));
		// A fresh server with iron-chance 0, so op must join again; this time the ore stays and
		// there is no exp or wear.
		start("safe: false", "safe: true", "iron-chance: 100", "iron-chance: 0");
		op = server.join("op", "world", true);
		op.setItemInHand(new ItemStack(STONE_PICKAXE, 1));
		set(1, IRON_ORE);
		breaks(op, 1);
		assertEquals(IRON_ORE, type(1));
		assertEquals(0, op.getTotalExperience());
		assertEquals(0, op.getItemInHand().getDurability());
	}

	@Test
	public void breakWithoutPermissionIsNotTracked() throws Exception {
		start();
		set(1, DIAMOND_ORE);
		assertTrue(breaks(alex, 1).isCancelled());
		assertEquals(NO_PERMISSION, printed());
		// With no_perm cancel off the same unpermitted break goes through and nothing is added to
		// reg.
		start("no_perm cancel: true", "no_perm cancel: false");
		set(1, DIAMOND_ORE);
		assertFalse(breaks(alex, 1).isCancelled());
		assertTrue(BlockListener.reg.isEmpty());
	}

	@Test
	public void placeholderBreaksOnlyWhenRemoveableWithPermission() throws Exception {
		start();
		alex.addPermission("iron.break.gold");
		set(1, GOLD_ORE);
		breaks(alex, 1);
		tick(1);
		// The placeholder resists until iron.remove is granted, then breaks with the Placeholder
		// removed line.
		assertTrue(breaks(alex, 1).isCancelled());
		alex.addPermission("iron.remove");
		assertFalse(breaks(alex, 1).isCancelled());
		assertTrue(printed().endsWith("[to alex] §7Placeholder removed.\n"));
		// With removeable off, even a holder of iron.remove cannot break a BEDROCK block.
		start("removeable: true", "removeable: false");
		alex.addPermission("iron.remove");
		set(1, BEDROCK);
		assertTrue(breaks(alex, 1).isCancelled());
	}

	@Test
	public void placingAnOreNeedsItsPermission() throws Exception {
		start();
		assertTrue(server.placeBlock(alex, 1, 0, 0, EMERALD_ORE).isCancelled());
		assertEquals(NO_PERMISSION, printed());
		alex.addPermission("iron.place.emerald");
		assertFalse(server.placeBlock(alex, 1, 0, 0, EMERALD_ORE).isCancelled());
	}

	@Test
	public void worldUnloadAndDisablePutTheOresBack() throws Exception {
		start();
		Player op = server.join("op", "world", true);
		set(1, QUARTZ_ORE);
		breaks(op, 1);
		tick(1);
		// Unloading world puts the quartz back at once, reported for world; stopping the server
		// does so again, reported for all.
		server.getPluginManager().callEvent(new WorldUnloadEvent(world));
		assertEquals(QUARTZ_ORE, type(1));
		breaks(op, 1);
		tick(1);
		server.stop();
		assertEquals(QUARTZ_ORE, type(1));
		assertTrue(printed().contains("[to console] §f[§7Iron§f] §7Put back §f1 §7ores in §fworld§7.\n"));
		assertTrue(printed().contains("[to console] §f[§7Iron§f] §7Put back §f1 §7ores in §fall§7.\n"));
	}

	@Test
	public void getChanceKeepsToItsBands() throws Exception {
		start();
		BlockListener listener = new BlockListener(plugin);
		int[] highest = new int[3];
		// Highest of 300 draws: 100 always gives 1, 50 tops out at 1, 25 at 3 and 1 at 7; 0 gives
		// 0 and 101 comes back unchanged.
		for (int i = 0; i < 300; i++) {
			assertEquals(1, listener.getChance(100));
			highest[0] = Math.max(highest[0], listener.getChance(50));
			highest[1] = Math.max(highest[1], listener.getChance(25));
			highest[2] = Math.max(highest[2], listener.getChance(1));
		}
		assertEquals("[1, 3, 7]", java.util.Arrays.toString(highest));
		assertEquals(0, listener.getChance(0));
		assertEquals(101, listener.getChance(101));
	}

	@Test
	public void growingBackNeedsAHitAndLeavesAChangedBlock() throws Exception {
		// With emerald-chance 0 the emerald stays AIR; the coal placeholder is swapped for STONE
		// before its time, and the STONE is left when that time comes.
		start("emerald-chance: 100", "emerald-chance: 0");
		alex.addPermission("iron.break.emerald");
		alex.addPermission("iron.break.coal");
		set(1, EMERALD_ORE);
		breaks(alex, 1);
		set(2, COAL_ORE);
		breaks(alex, 2);
		tick(1);
		set(2, STONE);
		tick(6000);
		assertEquals(AIR, type(1));
		assertEquals(STONE, type(2));
		assertTrue(BlockListener.reg.isEmpty());
	}
}
