// Stand-in for the game server's console: starts the stand-in server with the given plugins and
// reads lines from standard input (see the README for the lines it takes).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Console {
    private final Server server;
    private Block lastSign;

    public Console(File pluginsFolder, PrintStream out) {
        server = new Server(pluginsFolder, out);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java -jar server.jar <data folder> <plugin jar>...");
            System.exit(2);
        }
        Console console = new Console(new File(args[0]), System.out);
        for (int i = 1; i < args.length; i++) console.load(new File(args[i]));
        console.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.run(line)) {
            // one line at a time
        }
        console.stop();
    }

    public void load(File plugin) throws Exception {
        server.loadPlugin(plugin);
    }

    public void start() {
        server.enablePlugins();
    }

    public void stop() {
        server.disablePlugins();
    }

    /** Does what one line says; false for stop. */
    public boolean run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return true;
        server.print("> " + line);
        if (line.equals("stop")) return false;
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            return true;
        }
        String[] w = line.split(" +");
        Player p = server.getPlayer(w[0]);
        String what = w.length > 1 ? w[1] : "";
        if (what.startsWith("/")) {
            server.dispatchCommand(p, line.substring(line.indexOf('/') + 1));
            return true;
        }
        try {
            act(p, what, w);
        } catch (RuntimeException e) {
            server.print("* cannot do that: " + e);
        }
        return true;
    }

    private void act(Player p, String what, String[] w) {
        Inventory window = p.getOpenInventory();
        Block sign = lastSign;
        if (what.matches("rightclick|break") && sign == null) what = "no sign";
        if (what.matches("click|put") && window == null) what = "window";
        switch (what) {
            case "op":
                p.setOp(true);
                break;
            case "perm":
                p.grantPermission(w[2]);
                break;
            case "give":
                p.getInventory().addItem(item(w, 2));
                break;
            case "hold":
                p.setItemInHand(item(w, 2));
                break;
            case "money":
                economy("setBalance", new Class<?>[] {String.class, double.class}, p.getName(), Double.parseDouble(w[2]));
                break;
            case "inv":
                list(p.getInventory());
                server.print("* balance: " + economy("getBalance", new Class<?>[] {String.class}, p.getName()));
                List<String> effects = p.takeEffectsShown();
                server.print("* particles: " + (effects.isEmpty() ? "none" : effects.size() + " x " + effects.get(0)));
                break;
            case "window":
                if (window == null) server.print("* no window open");
                else {
                    server.print("* window: " + ChatColor.stripColor(window.getTitle()));
                    list(window);
                }
                break;
            case "click":
                int slot = Integer.parseInt(w[2]);
                InventoryClickEvent click = new InventoryClickEvent(p, window, slot);
                call(click);
                // A click that goes through moves the slot's whole stack onto the cursor and
                // overwrites any stack already there, and a click on an empty slot does nothing;
                // in the game, a click while holding a stack places or swaps that stack instead.
                if (!click.isCancelled() && window.getItem(slot) != null) {
                    server.print("* on the cursor: " + describe(window.getItem(slot)));
                    p.setItemOnCursor(window.getItem(slot));
                    window.setItem(slot, null);
                }
                break;
            case "put":
                // Puts the item straight into the window without an InventoryClickEvent, unlike a
                // player moving an item in the game, which fires one.
                window.setItem(Integer.parseInt(w[2]), item(w, 3));
                break;
            case "close":
                p.closeInventory();
                break;
            case "sign":
                Sign state = new Sign();
                Block block = new Block(Material.SIGN_POST, state);
                // The third to sixth words become the four sign lines, one word each because the
                // line was split on spaces, so a line here cannot hold a space as a real sign line
                // can; lines not given become empty.
                SignChangeEvent change = new SignChangeEvent(p, Arrays.copyOf(Arrays.copyOfRange(w, 2, Math.min(w.length, 6)), 4));
                for (int i = 0; i < 4; i++) change.setLine(i, change.getLine(i) == null ? "" : change.getLine(i));
                call(change);
                if (change.isCancelled()) {
                    server.print("* the sign was not placed");
                    break;
                }
                for (int i = 0; i < 4; i++) state.setLine(i, change.getLine(i));
                lastSign = block;
                server.print("* sign: " + String.join(" | ", state.getLines()).replace(ChatColor.COLOR_CHAR, '&'));
                break;
            case "rightclick":
                call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, sign));
                break;
            case "sneak":
                // Sneaking is toggled without a PlayerToggleSneakEvent, unlike Bukkit, which fires
                // one when a player starts or stops sneaking.
                p.setSneaking(!p.isSneaking());
                server.print("* " + p.getName() + (p.isSneaking() ? " sneaks" : " stands up"));
                break;
            case "break":
                BlockBreakEvent breaking = new BlockBreakEvent(sign, p);
                call(breaking);
                if (!breaking.isCancelled()) {
                    sign.setType(Material.AIR);
                    lastSign = null;
                }
                server.print("* the sign " + (breaking.isCancelled() ? "did not break" : "broke"));
                break;
            case "quit":
                call(new PlayerQuitEvent(p));
                server.removePlayer(p);
                break;
            case "no sign":
                server.print("* no sign placed");
                break;
            default:
                server.print("* unknown line");
        }
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    /** MATERIAL [amount] [ENCHANTMENT:level ...] from word start on; the material by name or id. */
    private static ItemStack item(String[] w, int start) {
        Material material = Material.matchMaterial(w[start]);
        if (material == null) throw new IllegalArgumentException("unknown material " + w[start]);
        ItemStack item = new ItemStack(material, w.length > start + 1 ? Integer.parseInt(w[start + 1]) : 1);
        ItemMeta meta = item.getItemMeta();
        for (int i = start + 2; i < w.length; i++) {
            String[] e = w[i].split(":");
            meta.addEnchant(Enchantment.valueOf(e[0].toUpperCase()), Integer.parseInt(e[1]), true);
        }
        item.setItemMeta(meta);
        return item;
    }

    private void list(Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null) server.print("* " + i + ": " + describe(inventory.getItem(i)));
        }
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return item.getType() + " x" + item.getAmount() + (item.getDurability() != 0 ? " data " + item.getDurability() : "")
                + (meta.hasDisplayName() ? " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"" : "")
                + (meta.getLore() != null ? " lore [" + ChatColor.stripColor(String.join(" / ", meta.getLore())) + "]" : "")
                + (meta.getEnchants().isEmpty() ? "" : " " + meta.getEnchants());
    }

    /** Calls a method of the economy that the Vault stand-in registers; none registered answers "no economy". */
    private Object economy(String method, Class<?>[] types, Object... args) {
        for (Class<?> service : server.getServicesManager().getKnownServices()) {
            if (service.getName().equals("net.milkbowl.vault.economy.Economy")) {
                Object economy = server.getServicesManager().getRegistration(service).getProvider();
                try {
                    return economy.getClass().getMethod(method, types).invoke(economy, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return "no economy";
    }
}
