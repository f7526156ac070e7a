package hu.meldalio.advancedkits;

/**
 * Lang under another name: the message for a key, with its arguments filled in.
 */
public class Phrases {
    public static String phrase(String key, Object... args) {
        return new Lang(key, args).tl();
    }
}
