// Stand-in for the Vault plugin and an economy plugin behind it: registers an in-memory economy as
// the Economy service. The console's money line sets a balance.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new MemoryEconomy(), this);
    }

    public static class MemoryEconomy implements Economy {
        private final Map<String, Double> balances = new HashMap<>();

        public void setBalance(String playerName, double amount) {
            balances.put(playerName, amount);
        }

        public double getBalance(String playerName) {
            return balances.getOrDefault(playerName, 0.0);
        }

        public double getBalance(OfflinePlayer player) {
            return getBalance(player.getName());
        }

        public boolean withdrawPlayer(String playerName, double amount) {
            if (getBalance(playerName) < amount) return false;
            balances.put(playerName, getBalance(playerName) - amount);
            return true;
        }

        public boolean withdrawPlayer(OfflinePlayer player, double amount) {
            return withdrawPlayer(player.getName(), amount);
        }
    }
}
