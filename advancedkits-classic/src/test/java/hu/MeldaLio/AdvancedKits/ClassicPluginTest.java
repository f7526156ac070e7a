/*
 * Tests drive the plugin end to end: each test builds a Console over a temporary data folder,
 * optionally loads Vault, loads the compiled plugin classes and starts it, then feeds console
 * lines and checks the printed text and the YAML files under AdvancedKits/. The run helper returns
 * everything printed since its previous call and clears the buffer, so each assertion sees only
 * the output of its own lines. Player commands are written as a player name followed by the
 * command, and those lines come back prefixed with that name in brackets. The after-each hook
 * stops whichever console the test started, and stopping is what writes kits.yml back to disk, as
 * the first test checks.
 */
package hu.MeldaLio.AdvancedKits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.milkbowl.vault.Vault;

import org.bukkit.Console;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the plugin in the stand-in server, on a fresh data folder, and talks to it through the console. */
class ClassicPluginTest {
    /**
     * JUnit gives each test its own empty folder, so files copied or written by one test never
     * reach another.
     */
    @TempDir
    File folder;
    /**
     * Shared sink for all console output, read and emptied by run.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Console console;

    /**
     * Vault is loaded before the plugin classes when requested; with withVault false only the
     * plugin is loaded, which the disabling test relies on. Returns the startup log.
     */
    private String start(boolean withVault) throws Exception {
        console = new Console(folder, new PrintStream(out, true, "UTF-8"));
        // The Vault file is the classpath entry, jar or folder, that the Vault class was loaded
        // from.
        if (withVault) console.load(new File(Vault.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        console.load(new File("target/classes"));
        console.start();
        return run();
    }

    /**
     * Called with no lines it only drains the buffer, which is how start returns the startup log.
     */
    private String run(String... lines) {
        for (String line : lines) console.run(line);
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        out.reset();
        return text;
    }

    /**
     * The plugin keeps its files in an AdvancedKits subfolder of the data folder.
     */
    private File file(String name) {
        return new File(folder, "AdvancedKits/" + name);
    }

    @AfterEach
    void stop() {
        // console is only set by start, so a test that fails before starting has nothing to stop.
        if (console != null) console.stop();
    }

    @Test
    void startCopiesDefaultsLoadsKitsHooksVaultAndStopSaves() throws Exception {
        String log = start(true);
        assertTrue(log.contains("3 kit(s) loaded.") && log.contains("Found an economy plugin"), log);
        assertTrue(file("messages.yml").exists() && file("config.yml").exists());
        // Deleting the file while running, then finding Warrior in it after stop, shows the
        // in-memory kits are written on shutdown.
        assertTrue(file("kits.yml").delete());
        assertTrue(run("/kits").contains("Kits you can buy:"));
        console.stop();
        assertTrue(new String(Files.readAllBytes(file("kits.yml").toPath()), StandardCharsets.UTF_8).contains("Warrior"));
    }

    @Test
    void aConfigWithoutTheEconomyKeyStartsAndABrokenKitsFileIsNotSavedOver() throws Exception {
        file("kits.yml").getParentFile().mkdirs();
        // Files are written before start, so the plugin sees them as existing and copies no
        // defaults over them.
        Files.write(file("config.yml").toPath(), "# no keys\n".getBytes(StandardCharsets.UTF_8));
        // An unclosed list is unparseable YAML, so no kits load and the byte-for-byte check below
        // shows the file is never overwritten.
        Files.write(file("kits.yml").toPath(), "Kits: [\n".getBytes(StandardCharsets.UTF_8));
        String log = start(true);
        assertTrue(log.contains("Plugin loaded successfully.") && !log.contains("Found an economy plugin"), log);
        // Op holds every permission, so not-found here comes from the empty kit set, not from
        // access.
        assertTrue(run("Steve op", "Steve /kit use Starter").contains("Kit Starter not found."));
        console.stop();
        assertEquals("Kits: [\n", new String(Files.readAllBytes(file("kits.yml").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void withoutVaultTheEconomyPluginDisablesItself() throws Exception {
        String log = start(false);
        assertTrue(log.contains("Can't find Vault. Disabling..."), log);
        // Once disabled, commands are answered with the server's disabled message.
        assertTrue(run("Steve /kits").contains("plugin is disabled"));
    }

    @Test
    void kitsSplitsBoughtFromTheRest() throws Exception {
        start(true);
        String kits = run("Steve money 100", "Steve /kit buy Warrior", "Steve /kits");
        // The exact sequence checks that the owned kit is listed alone under its title, directly
        // before the buy title.
        assertTrue(kits.contains("Kits you own:\n[Steve] - Warrior\n[Steve] [AdvancedKits] Kits you can buy:"), kits);
        assertTrue(run("Alex /kits").contains("Kits you own:\n[Alex] - none"));
    }

    @Test
    void useNeedsAccessGivesItemsAndHoldsTheCooldown() throws Exception {
        start(true);
        assertTrue(run("Steve /kit use Starter").contains("You can't use this kit."));
        // Each use adds 16 bread: the blocked use keeps the count at 16 instead of 32, and two
        // bypassed uses take it to 48.
        String used = run("Steve perm advancedkits.use.Starter", "Steve /kit use Starter", "Steve inv");
        assertTrue(used.contains("You got the kit Starter.") && used.contains("again at") && used.contains("STONE_SWORD x1 \"Starter Sword\""), used);
        String again = run("Steve /kit use Starter", "Steve inv");
        assertFalse(again.contains("You got the kit"), again);
        assertTrue(again.contains("again at") && !again.contains("BREAD x32"), again);
        String bypass = run("Steve perm advancedkits.bypass.*", "Steve /kit use Starter", "Steve /kit use Starter", "Steve inv");
        assertTrue(bypass.contains("BREAD x48") && !bypass.contains("again at"), bypass);
        // A wildcard use node grants kits without naming them.
        assertTrue(run("Alex perm advancedkits.use.*", "Alex /kit use Admin").contains("You got the kit Admin."));
        // A bought kit can be used without any use permission.
        assertTrue(run("Bob money 100", "Bob /kit buy Warrior", "Bob /kit use Warrior").contains("You got the kit Warrior."));
    }

    @Test
    void viewShowsTheKitAndItsInfoAndGivesNothing() throws Exception {
        start(true);
        String view = run("Steve /kit view Warrior", "Steve window");
        assertTrue(view.contains("* window: Kit preview: Warrior"), view);
        assertTrue(view.contains("* 0: IRON_SWORD x1 \"Warrior Blade\" lore [Sharp / and heavy] {DAMAGE_ALL=2, KNOCKBACK=1}"), view);
        // Slot 53 is the last slot of a six-row window and holds the kit's cost and delay.
        assertTrue(view.contains("* 53: DOUBLE_PLANT x1 \"Kit: Warrior\" lore [Cost: 100 / Delay: 24 hour(s)]"), view);
        String click = run("Steve click 0", "Steve window");
        // Clicking a preview slot leaves the item in place and puts nothing on the cursor.
        assertTrue(!click.contains("on the cursor") && click.contains("* 0: IRON_SWORD"), click);
        // After close, no window is open to put an item into.
        assertTrue(run("Steve close", "Steve put 0 STONE 1", "Steve window").contains("no window open"));
    }

    @Test
    void viewWithEconomyOffShowsThePermissionNode() throws Exception {
        file("config.yml").getParentFile().mkdirs();
        Files.write(file("config.yml").toPath(), "use-economy: false\n".getBytes(StandardCharsets.UTF_8));
        start(true);
        String view = run("Steve /kit view Starter", "Steve window");
        // With economy off, the info lore shows the permission node instead of a cost.
        assertTrue(view.contains("lore [Permission: advancedkits.use.Starter / Delay: 1 hour(s)]"), view);
        assertTrue(run("Steve /kit buy Starter").contains("The economy is disabled"));
    }

    @Test
    void buyRefusesEachCaseThenRecordsAndWithdraws() throws Exception {
        start(true);
        // Warrior costs 100, so a balance of 99.9 is refused.
        assertTrue(run("Steve money 99.9", "Steve /kit buy Warrior").contains("You don't have enough money."));
        String bought = run("Steve money 150", "Steve /kit buy Warrior", "Steve inv");
        // 150 minus the cost of 100 leaves 50.0.
        assertTrue(bought.contains("You bought the kit Warrior.") && bought.contains("balance: 50.0"), bought);
        assertTrue(run("Steve /kit buy Warrior").contains("You have this kit already."));
        // Holding the use permission counts as already owning the kit.
        assertTrue(run("Steve perm advancedkits.use.Starter", "Steve /kit buy Starter").contains("You have this kit already."));
        assertTrue(run("Steve /kit buy Admin").contains("not for sale"));
        // Purchases are stored as a list under UnlockedKits and the player name.
        assertTrue(new String(Files.readAllBytes(file("kits.yml").toPath()), StandardCharsets.UTF_8).contains("UnlockedKits:\n  Steve:\n  - Warrior"));
    }

    @Test
    void createStoresTheInventoryAsAKitUsableAtOnce() throws Exception {
        start(true);
        run("Alex give DIAMOND_SWORD 1 PROTECTION_FALL:4 ARROW_FIRE:1 LOOT_BONUS_BLOCKS:3", "Alex give BREAD 5");
        // Without the create node nothing is stored.
        assertTrue(run("Alex /kit create Feather 10 2").contains("You don't have permission"));
        assertTrue(run("Alex perm advancedkits.create", "Alex /kit create Feather 10 2").contains("Kit Feather created."));
        String view = run("Alex /kit view Feather", "Alex window");
        // Enchantments on held items are kept in the stored kit.
        assertTrue(view.contains("* 0: DIAMOND_SWORD x1 {PROTECTION_FALL=4, ARROW_FIRE=1, LOOT_BONUS_BLOCKS=3}") && view.contains("* 1: BREAD x5"), view);
        assertTrue(view.contains("lore [Cost: 10 / Delay: 2 hour(s)]"), view);
        // An existing kit name is refused even for a player allowed to create.
        assertTrue(run("Alex /kit create Feather 1 1").contains("Cannot create that kit"));
        // A non-numeric cost creates no kit, so viewing it reports not-found.
        assertTrue(run("Alex /kit create Other ten 1", "Alex /kit view Other").contains("Kit Other not found."));
    }

    @Test
    void removeNeedsItsPermissionAndTheKitIsGone() throws Exception {
        start(true);
        assertTrue(run("Steve /kit remove Starter").contains("You don't have permission"));
        assertTrue(run("Steve perm advancedkits.remove", "Steve /kit remove Starter").contains("Kit removed."));
        // Op cannot reach the removed kit, so removal drops it from memory as well as from the
        // listing.
        assertTrue(run("Steve op", "Steve /kit use Starter").contains("Kit Starter not found."));
        assertFalse(run("Steve /kits").contains("Starter"));
    }

    @Test
    void reloadNeedsItsPermissionAndRereadsKits() throws Exception {
        start(true);
        String refused = run("Steve /kit reload");
        // A refused reload is also logged as a warning naming the player.
        assertTrue(refused.contains("You don't have permission") && refused.contains("[WARNING] [AdvancedKits] Steve tried to reload"), refused);
        String kits = new String(Files.readAllBytes(file("kits.yml").toPath()), StandardCharsets.UTF_8);
        // Renaming the Admin key on disk lets the reload be seen in the /kits listing.
        Files.write(file("kits.yml").toPath(), kits.replace("Admin:", "Archer:").getBytes(StandardCharsets.UTF_8));
        String reloaded = run("Steve perm advancedkits.reload", "Steve /kit reload", "Steve /kits");
        assertTrue(reloaded.contains("reloaded.") && reloaded.contains("- Archer") && !reloaded.contains("- Admin"), reloaded);
    }

    @Test
    void usageShowsAdminLinesOnlyWithTheirPermissions() throws Exception {
        start(true);
        String usage = run("Steve /kit");
        // Without admin nodes only the player lines are shown.
        assertTrue(usage.contains("/kit use <kitname>") && !usage.contains("/kit reload") && !usage.contains("/kit create"), usage);
        String admin = run("Steve op", "Steve /kit");
        assertTrue(admin.contains("/kit reload - ") && admin.contains("/kit create <kitname> <cost> <delay> - "), admin);
        assertTrue(run("Steve /kit view Nope").contains("Kit Nope not found."));
        // A line without a player name is sent by the console, which /kit use refuses.
        assertTrue(run("/kit use Starter").contains("You must be a player to do this."));
    }

    @Test
    void signsAreTaggedClaimedPreviewedAndGuarded() throws Exception {
        start(true);
        // Without the sign creation node the text stays exactly as typed.
        assertTrue(run("Bob sign Kit Starter").contains("* sign: Kit | Starter"));
        // An unknown kit name turns the first line into the error tag.
        assertTrue(run("Alex perm advancedkits.sign.create", "Alex sign Kit Nope").contains("* sign: Kit | &8[&cKit&8]"));
        assertTrue(run("Alex sign Kit Starter").contains("* sign: &8[&6Kit&8] | Starter"));
        String claimed = run("Bob perm advancedkits.use.Starter", "Bob rightclick", "Bob inv");
        assertTrue(claimed.contains("STONE_SWORD x1"), claimed);
        // Right-clicking while sneaking opens the preview instead of claiming.
        assertTrue(run("Bob sneak", "Bob rightclick", "Bob window").contains("window: Kit preview: Starter"));
        // Breaking a kit sign is refused for a player without the sign node and allowed for one
        // who holds it.
        assertTrue(run("Bob break").contains("the sign did not break"));
        assertTrue(run("Alex break").contains("the sign broke"));
    }
}
