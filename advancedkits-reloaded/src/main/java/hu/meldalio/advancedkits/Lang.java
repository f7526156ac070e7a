package hu.meldalio.advancedkits;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;

/**
 * Looks a key up in the lang file, fills in optional MessageFormat arguments and translates '&'
 * colour codes.
 */
public class Lang
{

    /** The Constant NODOUBLEMARK. */
    private static final Pattern NODOUBLEMARK = Pattern.compile("''");

    /** The h message format cache. */
    private transient Map<String, MessageFormat> hMessageFormatCache = new HashMap<String, MessageFormat>();

    /** The string. */
    private String string;

    /** The objects. */
    private Object[] objects;

    public Lang(String string, Object... objects)
    {
        this.string = string;
        this.objects = objects;
    }

    public String tl()
    {
        // Without arguments the text skips MessageFormat, so the doubled apostrophe that
        // MessageFormat would reduce to one is collapsed here; both paths then print the same
        // text.
        if (objects.length == 0)
        {
            return ChatColor.translateAlternateColorCodes('&', NODOUBLEMARK.matcher(translate(string)).replaceAll("'"));
        }
        return ChatColor.translateAlternateColorCodes('&', format(string, objects));
    }

    /**
     * Formats the translation of the given string with the given objects.
     *
     * @param string
     *            The String.
     * @param objects
     *            The Objects.
     * @return The String.
     */
    public String format(final String string, final Object... objects)
    {
        // Translate String
        String format = translate(string);
        // Retrieve formatter
        MessageFormat messageFormat = hMessageFormatCache.get(format);
        // Create new format if none was cached
        if (messageFormat == null)
        {
            // A pattern that MessageFormat rejects has its digit-free braces turned into brackets,
            // so "{name}" becomes "[name]" while "{0}" stays a placeholder.
            try
            {
                messageFormat = new MessageFormat(format);
            }
            catch (IllegalArgumentException iae)
            {
                // If invalid format, convert {x} to [x]
                format = format.replaceAll("\\{(\\D*?)\\}", "\\[$1\\]");
                messageFormat = new MessageFormat(format);
            }
            hMessageFormatCache.put(format, messageFormat);
        }
        // Format and return
        return messageFormat.format(objects);
    }

    /**
     * Returns translation of requested String.
     *
     * @param string
     *            The String to translate.
     * @return The translation.
     */
    private String translate(final String string)
    {
        // A key that is not in the lang file is its own translation.
        return AdvancedKits.config.fGetLang().getString(string, string);
    }

}
