/*
 * Runs the plugin end to end: each test writes optional config text into a temporary data folder,
 * loads Vault and the compiled plugin classes into a Console, and sends console lines whose
 * printed output is captured and checked. All tests share one capture buffer; start writes
 * config.yml before the Console is built, then loads, starts and returns the startup log, and run
 * sends lines and returns only what was printed since the last call. A test that restarts the
 * plugin stops the current console first, and stop after each test stops whatever is left. Files
 * are read back from the plugin's own folder to check what it saved.
 */
package hu.meldalio.advancedkits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.milkbowl.vault.Vault;

import org.bukkit.Console;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the plugin in the stand-in server, on a fresh data folder, and talks to it through the console. */
class ReloadedPluginTest {
    /**
     * A new empty folder per test, so every test starts with freshly copied default files.
     */
    @TempDir
    File folder;
    /**
     * Collects everything the console prints; run drains it after each call.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Console console;
    /**
     * Cleared in one test to start without Vault; each test gets a new instance, so it is true
     * again for the next one.
     */
    private boolean withVault = true;

    /**
     * A null config writes no config.yml, so Config.createConfigs copies the bundled default;
     * otherwise the text is written as is, even when it is malformed YAML.
     */
    private String start(String config) throws Exception {
        if (config != null) {
            file("config.yml").getParentFile().mkdirs();
            Files.write(file("config.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        console = new Console(folder, new PrintStream(out, true, "UTF-8"));
        // Vault is loaded from the jar or folder that holds its class, before the plugin, so the
        // plugin can find it on start.
        if (withVault) console.load(new File(Vault.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        console.load(new File("target/classes"));
        console.start();
        // With no lines, run only drains the buffer, which here holds the startup log.
        return run();
    }

    private String run(String... lines) {
        for (String line : lines) console.run(line);
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        // Reset after decoding so the next call returns only new output.
        out.reset();
        return text;
    }

    private File file(String name) {
        return new File(folder, "AdvancedKitsReloaded/" + name);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    @AfterEach
    void stop() {
        // Still null when start threw before the Console was built.
        if (console != null) console.stop();
    }

    @Test
    void startCopiesDefaultsLoadsKitsWithFlagsHooksTheEconomyAndNeedsVaultForIt() throws Exception {
        String log = start(null);
        assertTrue(log.contains("3 kit(s) loaded.") && file("config.yml").exists() && file("messages-en.yml").exists(), log);
        assertTrue(read("kits.yml").contains("      cost: -1\n      visible: 'true'\n      icon: default\n      delay: '0'"), read("kits.yml"));
        assertTrue(run("Steve money 100", "Steve /kit buy Warrior").contains("[Steve] [AdvancedKits]  You bought the kit Warrior."));
        console.stop();
        // '&7<Kits>' is colour-translated and followed by one space as in Config.initConfig, and
        // language: de makes the plugin create messages-de.yml.
        start("use-economy: true\nchat-prefix: '&7<Kits>'\nlanguage: de\n");
        assertTrue(file("messages-de.yml").exists());
        assertTrue(run("/kits").startsWith("> /kits\n<Kits>  Kits:"));
        console.stop();
        withVault = false;
        // Without Vault and with the economy on by default, the plugin disables itself and later
        // commands report it disabled.
        assertTrue(start(null).contains("[WARNING] [AdvancedKitsReloaded] Can't find Vault. Disabling..."));
        assertTrue(run("Steve /kit buy Warrior").contains("plugin is disabled"));
        console.stop();
        // withVault is still false here, so use-economy: false is what lets the plugin start.
        assertTrue(start("use-economy: false\n").contains("3 kit(s) loaded."));
        assertTrue(run("Steve /kit use Starter").contains("Here is your kit."));
    }

    @Test
    void kitsWithoutFlagsOrWithAnUnknownItemLoadAndUnreadableFilesAreNotSavedOver() throws Exception {
        file("kits.yml").getParentFile().mkdirs();
        // BREADX names no material; the kit must still load and give the bread, and the line must
        // survive in the file.
        Files.write(file("kits.yml").toPath(), "Kits:\n  Plain:\n    Items:\n    - BREADX 0 2 none none\n    - BREAD 0 2 none none\n".getBytes(StandardCharsets.UTF_8));
        start(null);
        String used = run("Steve /kit", "Steve window", "Steve /kit use Plain", "Steve inv");
        assertTrue(used.contains("* 0: EMERALD_BLOCK x1 \"Plain\"") && used.contains("Here is your kit.") && used.contains("* 0: BREAD x2\n* balance"), used);
        console.stop();
        // Malformed YAML in both messages-en.yml and config.yml makes Config.loadFiles drop their
        // paths, so saveFiles must leave both untouched.
        Files.write(file("messages-en.yml").toPath(), "kitlist: [\n".getBytes(StandardCharsets.UTF_8));
        start("use-economy: [\n");
        // With the lang file unreadable, Lang.translate falls back to the key itself, so the raw
        // key is printed.
        assertTrue(run("Alex /kit use Plain").contains("kituse_success"));
        console.stop();
        assertEquals("use-economy: [\n", read("config.yml"));
        assertEquals("kitlist: [\n", read("messages-en.yml"));
        // kits.yml was read fine, so it is still saved, with Alex's cooldown entry and the unknown
        // item line intact.
        assertTrue(read("kits.yml").contains("- BREADX 0 2 none none") && read("kits.yml").contains("  Alex:\n    Plain:"), read("kits.yml"));
    }

    @Test
    void kitOpensTheSelectorOfVisibleKits() throws Exception {
        start(null);
        String selector = run("Steve /kit", "Steve window");
        assertTrue(selector.contains("* window: Kits\n* 0: IRON_SWORD x1 \"Warrior\"\n* 1: EMERALD_BLOCK x1 \"Starter\"\n* 2: EMERALD_BLOCK x1 \"VIP\""), selector);
        // A line without a player name is sent by the console itself, which has no inventory to
        // open.
        assertTrue(run("/kit").contains("Only a player can do this."));
    }

    @Test
    void panelsShowTheKitAndUseBuyAndBackWork() throws Exception {
        start(null);
        String locked = run("Steve /kit", "Steve click 0", "Steve window");
        // Slot 49 describes the kit; Warrior is not yet bought, so it reads Locked and offers Buy
        // instead of Use.
        assertTrue(locked.contains("* 49: ENCHANTED_BOOK x1 \"Information\" lore [- Cost: 100 / - Delay: 24 hour(s) / - Permission needed: false /  / Locked]"), locked);
        assertTrue(locked.contains("* 52: REDSTONE_BLOCK x1 \"Buy\"") && locked.contains("* 45: PAPER x1 \"Back\"") && !locked.contains("\"Use\""), locked);
        // A second click in the panel must not leave the clicked item on the cursor.
        assertFalse(run("Steve click 0", "Steve window").contains("on the cursor"));
        // Exactly the Warrior cost of 100, so the balance drops to 0.0.
        String bought = run("Steve money 100", "Steve click 52", "Steve inv");
        assertTrue(bought.contains("You bought the kit Warrior.") && bought.contains("balance: 0.0"), bought);
        String used = run("Steve /kit", "Steve click 0", "Steve window", "Steve click 53", "Steve inv");
        assertTrue(used.contains("Unlocked]") && used.contains("Here is your kit.") && used.contains("IRON_CHESTPLATE x1"), used);
        assertTrue(used.contains("particles: 100 x FIREWORKS_SPARK"), used);
        assertTrue(run("Steve /kit", "Steve click 1", "Steve click 45", "Steve window").contains("* window: Kits"));
    }

    @Test
    void infoListAndKitsName() throws Exception {
        start(null);
        String info = run("Steve /kit info");
        assertTrue(info.contains("Plugin: AdvancedKitsReloaded") && info.contains("Author(s): [MeldaLio]") && info.contains("Verion: 2.0") && info.contains("Website: https://"), info);
        assertTrue(run("Steve /kit list").contains("Kits:\n[Steve] - Warrior\n[Steve] - Starter\n[Steve] - VIP"));
        assertTrue(run("Steve /kits").contains("Kits:\n[Steve] - Warrior\n[Steve] - Starter\n[Steve] - VIP"));
    }

    @Test
    void buyRefusesEachCaseThenRecordsAndWithdraws() throws Exception {
        start(null);
        // 99.5 is just under the cost of 100.
        assertTrue(run("Steve money 99.5", "Steve /kit buy Warrior").contains("You do not have enough money."));
        assertTrue(run("Steve /kit buy VIP").contains("You do not have permission"));
        String bought = run("Steve money 150", "Steve /kit buy Warrior", "Steve inv");
        assertTrue(bought.contains("You bought the kit Warrior.") && bought.contains("balance: 50.0"), bought);
        assertTrue(run("Steve /kit buy Warrior").contains("You bought this kit already."));
        // Alex is made operator so the setflag command is allowed.
        run("Alex op", "Alex /kitadmin setflag VIP permOnly false");
        assertTrue(run("Steve /kit buy VIP").contains("not for sale"));
        String panel = run("Steve /kit", "Steve click 2", "Steve click 52", "Steve inv");
        // The balance stays at 50.0, so nothing is withdrawn for a kit that is not for sale.
        assertTrue(panel.contains("not for sale") && panel.contains("balance: 50.0"), panel);
        console.stop();
        start("use-economy: false\n");
        assertTrue(run("Steve /kit buy Warrior").contains("The economy is disabled."));
    }

    @Test
    void useChecksAccessAndHoldsTheDelayAsCooldown() throws Exception {
        start(null);
        assertTrue(run("Steve /kit use VIP").contains("You do not have permission"));
        assertTrue(run("Steve /kit use Warrior").contains("You do not have permission"));
        String used = run("Steve money 100", "Steve /kit buy Warrior", "Steve /kit use Warrior", "Steve inv");
        assertTrue(used.contains("Here is your kit.") && used.contains("IRON_SWORD x1 \"Warrior Blade\"") && used.contains("100 x FIREWORKS_SPARK"), used);
        // Expiry is now plus 24 hours, formatted like Config.sGetCooldown but only to the hour;
        // for example 10:30 today gives 10 tomorrow.
        String inDay = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date(System.currentTimeMillis() + 24 * 3600_000L));
        assertTrue(run("Steve /kit use Warrior").contains("You can use this kit again at " + inDay), inDay);
        // The bypass permission lets the kit be used again during its cooldown.
        assertTrue(run("Steve perm advancedkits.kit.bypass.Warrior", "Steve /kit use Warrior").contains("Here is your kit."));
        assertTrue(run("Alex perm advancedkits.kit.use.VIP", "Alex /kit use VIP").contains("Here is your kit."));
        console.stop();
        start("use-economy: false\nuse-animations: false\n");
        // With the economy off Bob uses Warrior without buying it, and use-animations: false shows
        // no particles.
        assertTrue(run("Bob /kit use Warrior", "Bob inv").contains("particles: none"));
    }

    @Test
    void reloadRereadsTheFiles() throws Exception {
        start(null);
        assertTrue(run("Steve /kitadmin reload").contains("You do not have permission"));
        // Renaming the VIP section on disk must show up only after a reload.
        Files.write(file("kits.yml").toPath(), read("kits.yml").replace("VIP:", "Archer:").getBytes(StandardCharsets.UTF_8));
        String reloaded = run("Steve perm advancedkits.admin.reload", "Steve /kitadmin reload", "Steve /kits");
        assertTrue(reloaded.contains("reloaded.") && reloaded.contains("- Archer") && !reloaded.contains("- VIP"), reloaded);
    }

    @Test
    void deleteRemovesTheKitEverywhere() throws Exception {
        start(null);
        assertTrue(run("Steve /kitadmin delete VIP").contains("You do not have permission"));
        assertTrue(run("Steve perm advancedkits.admin.delete", "Steve /kitadmin delete VIP").contains("Kit deleted."));
        // The deletion is written to kits.yml at once.
        assertFalse(read("kits.yml").contains("VIP"));
        assertFalse(run("Steve /kits", "Steve /kit", "Steve window").contains("VIP"));
        assertTrue(run("Steve /kitadmin delete VIP").contains("No such kit."));
    }

    @Test
    void createSavesThePanelAsAKitUsableAtOnce() throws Exception {
        start(null);
        assertTrue(run("Alex /kitadmin create Archer 0 2").contains("You do not have permission"));
        assertTrue(run("/kitadmin create Archer 0 2").contains("Only a player can do this."));
        run("Alex perm advancedkits.admin.create");
        assertTrue(run("Alex /kitadmin create Starter 0 2").contains("A kit of that name exists already."));
        // "x" is not a whole number for the cost.
        assertTrue(run("Alex /kitadmin create Archer x 2").contains("Cost and delay must be whole numbers."));
        String panel = run("Alex /kitadmin create Archer 0 2", "Alex window");
        assertTrue(panel.contains("* window: New kit: Archer\n* 53: DIAMOND_BLOCK x1 \"Create\""), panel);
        assertTrue(run("Alex put 0 BOW 1 ARROW_FIRE:1 PROTECTION_FALL:2 DEPTH_STRIDER:3", "Alex put 1 ARROW 32", "Alex click 53").contains("Kit created."));
        // An item with no enchantments ends in a space, so YAML writes that line in quotes.
        assertTrue(read("kits.yml").contains("  Archer:\n    Items:\n    - BOW 0 1 none none fire:1,fall_protection:2,DEPTH_STRIDER:3\n    - 'ARROW 0 32 none none '\n    Flags:\n      cost: 0\n      delay: 2"), read("kits.yml"));
        String used = run("Alex /kit use Archer", "Alex inv");
        assertTrue(used.contains("BOW x1 {ARROW_FIRE=1, PROTECTION_FALL=2, DEPTH_STRIDER=3}") && used.contains("ARROW x32"), used);
    }

    @Test
    void editReplacesItemsCostAndDelay() throws Exception {
        start(null);
        assertTrue(run("Alex /kitadmin edit Starter 5 3").contains("You do not have permission"));
        String panel = run("Alex perm advancedkits.admin.edit", "Alex /kitadmin edit Starter 5 3", "Alex window");
        assertTrue(panel.contains("* window: Edit kit: Starter\n* 53: BOOK_AND_QUILL x1 \"Edit\""), panel);
        assertTrue(run("Alex put 0 APPLE 3", "Alex click 53").contains("Kit saved."));
        // The old items are replaced by the single APPLE, and the new delay and cost are saved.
        assertTrue(read("kits.yml").contains("  Starter:\n    Items:\n    - 'APPLE 0 3 none none '\n    Flags:\n      delay: 3\n      cost: 5"), read("kits.yml"));
    }

    @Test
    void setflagChangesEachFlag() throws Exception {
        start(null);
        assertTrue(run("Alex /kitadmin setflag Starter cost 5").contains("You do not have permission"));
        // Alex holds a golden apple because setting the icon flag takes the held item, whatever
        // value is typed.
        run("Alex perm advancedkits.admin.create", "Alex hold GOLDEN_APPLE");
        assertTrue(run("Alex /kitadmin setflag Starter cost abc").contains("Cost and delay must be whole numbers."));
        // An unknown flag name lists the five names that Config.getFlag accepts.
        assertTrue(run("Alex /kitadmin setflag Starter colour red").contains("- PermOnly\n[Alex] - Visible\n[Alex] - Icon\n[Alex] - Delay\n[Alex] - Cost"));
        assertTrue(run("Alex /kitadmin setflag Starter cost 5").contains("Flag cost set to 5."));
        run("Alex /kitadmin setflag Starter delay 7", "Alex /kitadmin setflag Starter permOnly true", "Alex /kitadmin setflag Starter icon x", "Alex /kitadmin setflag VIP visible false");
        // permOnly and visible are stored as quoted strings, and the icon is the held item, not
        // "x".
        assertTrue(read("kits.yml").contains("      delay: 7\n      cost: 5\n      permOnly: 'true'\n      visible: 'true'\n      icon: 'GOLDEN_APPLE 0 1 none none '"), read("kits.yml"));
        String selector = run("Alex /kit", "Alex window");
        assertTrue(selector.contains("* 1: GOLDEN_APPLE x1 \"Starter\"") && !selector.contains("VIP"), selector);
    }

    @Test
    void helpShowsAdminLinesOnlyToAdmins() throws Exception {
        start(null);
        String help = run("Steve /kits extra", "Steve /kit use", "Steve /kitadmin foo");
        // Four pieces mean the help line appears three times, once for each malformed command,
        // with no admin lines.
        assertTrue(help.split("/kit info - List plugin information.").length == 4 && !help.contains("/kitadmin create"), help);
        // One admin permission is enough to show the admin lines in the help.
        assertTrue(run("Steve perm advancedkits.admin.delete", "Steve /kit foo bar baz").contains("/kitadmin setflag <String:kitName> <Flag:flag> <value>"));
    }
}
