package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the screens their texts from the bundle
 * <code>belvidor/realtime/sdk/installfw/actiondefs/screens/messages.properties</code>.
 */
public class Messages {
    private static final String BUNDLE_NAME = "belvidor.realtime.sdk.installfw.actiondefs.screens.messages"; //$NON-NLS-1$

    /**
     * Loaded once when the class initializes. If the bundle is missing, getBundle throws and the
     * class fails to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Returns the text of the key as it stands in the bundle; a key that the bundle lacks
     * comes back as "!key!", so that it shows on the screen.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     * Returns the text of the key with its {0}, {1}, ... placeholders replaced by the
     * arguments, as {@link MessageFormat} does.
     */
    public static String getString(String key, Object... arguments) {
        try {
            // Placeholders are replaced only when the key is found. MessageFormat treats a single
            // quote as an escape, so the bundle must write "don''t".
            return MessageFormat.format(RESOURCE_BUNDLE.getString(key), arguments);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
