// Stand-in for Vault's economy service: balances by player name, withdrawals.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    double getBalance(String playerName);

    double getBalance(OfflinePlayer player);

    /** False, and nothing taken, when the balance is short. */
    boolean withdrawPlayer(String playerName, double amount);

    boolean withdrawPlayer(OfflinePlayer player, double amount);
}
