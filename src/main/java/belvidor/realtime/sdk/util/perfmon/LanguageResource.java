package belvidor.realtime.sdk.util.perfmon;

/**
 * The name and help string of an object or counter in one language.
 */
public class LanguageResource {

    private String language_code;
    private String name;
    private String help;

    /**
     * Constructs a new (single) resource string resource for an object or
     * counter.
     *
     * @param lang_code 3-digit language code, see the
     *       belvidor.realtime.sdk.util.perfmon.Language class.
     * @param name The name of the object/counter.
     * @param help The help string for this object/counter.
     */
    public LanguageResource(String lang_code, String name, String help) {
        // The code must be a value from Language, for example "009"; a language name is rejected.
        if (!Language.isValidLanguageCode(lang_code)) {
            throw new RuntimeException("Invalid Language Code: " + lang_code);
        }

        language_code = lang_code;
        this.name = name;
        this.help = help;
    }

    /**
     * Gets the language code for this resource.
     *
     * @return the language code, valid according to the
     *       belvidor.realtime.sdk.util.perfmon.Language class.
     */
    public String getLanguageCode() {
        return language_code;
    }

    /**
     * Gets the name for the target object/counter for this resource.
     *
     * @return Returns the name.
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the help description for the target object/counter for this
     * resource.
     *
     * @return Returns the help.
     */
    public String getHelp() {
        return help;
    }
}
