/*
 * Kit options, matched from text by Config.getFlag.
 */
package hu.meldalio.advancedkits.KitManager;

public enum Flag {
    PERMONLY, VISIBLE, ICON, DELAY, COST
}
