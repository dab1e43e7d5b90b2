/*
 * Keeps a static two-way table between upper-case language names and three-character numeric
 * codes, filled once when the class loads. Name lookups upper-case their argument first, so any
 * letter case works, while codes are compared exactly as stored. Each code is the decimal form of
 * a hex constant, resized to three characters by Pack.resize.
 */
package belvidor.realtime.sdk.util.perfmon;

import belvidor.realtime.sdk.util.BidirectionalHashtable;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Maps language names to 3-digit language codes.
 */
public class Language {

    public static boolean isValidLanguageName(String language) {
        // A null name throws from toUpperCase instead of returning false.
        return names_to_codes.containsKey(language.toUpperCase());
    }

    public static boolean isValidLanguageCode(String code) {
        // Codes are matched exactly as strings, so a code must be given in its stored
        // three-character form.
        return names_to_codes.containsValue(code);
    }

    public static String getLanguageName(String code) {
        // Reverse lookup from code to name; the name comes back in upper case, as stored.
        return (String) names_to_codes.getKey(code);
    }

    public static String getLanguageCode(String language) {
        return (String) names_to_codes.get(language.toUpperCase());
    }

    public static String getDefaultLanguageName() {
        // The returned name is a key in the table, so getLanguageCode on it resolves to the code
        // built from 0x09.
        return "ENGLISH";
    }

    // ---------------------------------------------------------- Private Methods
    private static String formatCode(int code) {
        // Converts to decimal before resizing: 0x36 becomes "54" and 0x0C becomes "12", and each
        // is then sized to three characters with '0'.
        return Pack.resize(String.valueOf(code), 3, '0', false);
    }
    /**
     * Static initializers run in source order, so this table exists before the static block below
     * fills it, even though it is declared after the methods.
     */
    private static BidirectionalHashtable names_to_codes =
            new BidirectionalHashtable();

    static {
        // doesn't have to be alphabetical (but looks nicer)
        names_to_codes.put("AFRIKAANS", formatCode(0x36));
        names_to_codes.put("ALBANIAN", formatCode(0x1C));
        names_to_codes.put("ARABIC", formatCode(0x01));
        names_to_codes.put("ARMENIAN", formatCode(0x2B));
        names_to_codes.put("ASSAMESE", formatCode(0x4D));
        names_to_codes.put("AZERI", formatCode(0x2C));
        names_to_codes.put("BASQUE", formatCode(0x2D));
        names_to_codes.put("BELARUSIAN", formatCode(0x23));
        names_to_codes.put("BENGALI", formatCode(0x45));
        names_to_codes.put("BULGARIAN", formatCode(0x02));
        names_to_codes.put("CATALAN", formatCode(0x03));
        names_to_codes.put("CHINESE", formatCode(0x04));
        names_to_codes.put("CROATIAN", formatCode(0x1A));
        names_to_codes.put("CZECH", formatCode(0x05));
        names_to_codes.put("DANISH", formatCode(0x06));
        names_to_codes.put("DUTCH", formatCode(0x13));
        names_to_codes.put("ENGLISH", formatCode(0x09));
        names_to_codes.put("ESTONIAN", formatCode(0x25));
        names_to_codes.put("FAEROESE", formatCode(0x38));
        names_to_codes.put("FARSI", formatCode(0x29));
        names_to_codes.put("FINNISH", formatCode(0x0B));
        names_to_codes.put("FRENCH", formatCode(0x0C));
        names_to_codes.put("GEORGIAN", formatCode(0x37));
        names_to_codes.put("GERMAN", formatCode(0x07));
        names_to_codes.put("GREEK", formatCode(0x08));
        names_to_codes.put("GUJARATI", formatCode(0x47));
        names_to_codes.put("HEBREW", formatCode(0x0D));
        names_to_codes.put("HINDI", formatCode(0x39));
        names_to_codes.put("HUNGARIAN", formatCode(0x0E));
        names_to_codes.put("ICELANDIC", formatCode(0x0F));
        names_to_codes.put("INDONESIAN", formatCode(0x21));
        names_to_codes.put("ITALIAN", formatCode(0x10));
        names_to_codes.put("JAPANESE", formatCode(0x11));
        names_to_codes.put("KANNADA", formatCode(0x4B));
        names_to_codes.put("KASHMIRI", formatCode(0x60));
        names_to_codes.put("KAZAK", formatCode(0x3F));
        names_to_codes.put("KONKANI", formatCode(0x57));
        names_to_codes.put("KOREAN", formatCode(0x12));
        names_to_codes.put("LATVIAN", formatCode(0x26));
        names_to_codes.put("LITHUANIAN", formatCode(0x27));
        names_to_codes.put("MACEDONIAN", formatCode(0x2F));
        names_to_codes.put("MALAY", formatCode(0x3E));
        names_to_codes.put("MALAYALAM", formatCode(0x4C));
        names_to_codes.put("MANIPURI", formatCode(0x58));
        names_to_codes.put("MARATHI", formatCode(0x4E));
        names_to_codes.put("NEPALI", formatCode(0x61));
        names_to_codes.put("NORWEGIAN", formatCode(0x14));
        names_to_codes.put("ORIYA", formatCode(0x48));
        names_to_codes.put("POLISH", formatCode(0x15));
        names_to_codes.put("PORTUGUESE", formatCode(0x16));
        names_to_codes.put("PUNJABI", formatCode(0x46));
        names_to_codes.put("ROMANIAN", formatCode(0x18));
        names_to_codes.put("RUSSIAN", formatCode(0x19));
        names_to_codes.put("SANSKRIT", formatCode(0x4F));
        // This entry gets the same code as CROATIAN; getLanguageName returns one name per code, so
        // that code maps back to only one of the two.
        names_to_codes.put("SERBIAN", formatCode(0x1A));
        names_to_codes.put("SINDHI", formatCode(0x59));
        names_to_codes.put("SLOVAK", formatCode(0x1B));
        names_to_codes.put("SLOVENIAN", formatCode(0x24));
        names_to_codes.put("SPANISH", formatCode(0x0A));
        names_to_codes.put("SWAHILI", formatCode(0x41));
        names_to_codes.put("SWEDISH", formatCode(0x1D));
        names_to_codes.put("TAMIL", formatCode(0x49));
        names_to_codes.put("TATAR", formatCode(0x44));
        names_to_codes.put("TELUGU", formatCode(0x4A));
        names_to_codes.put("THAI", formatCode(0x1E));
        names_to_codes.put("TURKISH", formatCode(0x1F));
        names_to_codes.put("UKRAINIAN", formatCode(0x22));
        names_to_codes.put("URDU", formatCode(0x20));
        names_to_codes.put("UZBEK", formatCode(0x43));
        names_to_codes.put("VIETNAMESE", formatCode(0x2A));
    }
}
