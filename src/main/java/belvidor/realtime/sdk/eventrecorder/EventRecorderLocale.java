/*
 * Gathers Locale constants that callers can pick from when formatting event records, reusing the
 * JDK's own constants where it has them and building each of the others from a bare language code.
 */
package belvidor.realtime.sdk.eventrecorder;

import java.util.Locale;

/**
 * Common <code>Locales</code> that can be specified to use when formatting
 * event records and their parameters.
 */
public class EventRecorderLocale
{
	/**
	 * Locale representing a specific geographical, political, or cultural 
	 * region.
	 */
	public static final Locale ENGLISH = Locale.ENGLISH;
	/**
	 * Like ENGLISH above, these reuse the constants already defined on java.util.Locale, so
	 * comparing against them with equals gives the same result as comparing against the JDK's own.
	 */
	public static final Locale FRENCH = Locale.FRENCH;
	public static final Locale GERMAN = Locale.GERMAN;
	public static final Locale ITALIAN = Locale.ITALIAN;
	public static final Locale JAPANESE = Locale.JAPANESE;
	public static final Locale KOREAN = Locale.KOREAN;
	public static final Locale CHINESE = Locale.CHINESE;
	/**
	 * Unlike CHINESE, which names only the language, these two JDK constants also fix a country,
	 * so they are more specific than a bare zh locale.
	 */
	public static final Locale SIMPLIFIED_CHINESE = Locale.SIMPLIFIED_CHINESE;
	public static final Locale TRADITIONAL_CHINESE = Locale.TRADITIONAL_CHINESE;
	/**
	 * From here on each locale is built from a language code alone, with empty country and
	 * variant, so it stands for the language as a whole rather than for one country's form of it.
	 */
	public static final Locale AFRIKAANS = new Locale("af", "", "");
	public static final Locale ALBANIAN = new Locale("sq", "", "");
	public static final Locale ARABIC = new Locale("ar", "", "");
	public static final Locale ARMENIAN = new Locale("hy", "", "");
	public static final Locale ASSAMESE = new Locale("as", "", "");
	public static final Locale AZERI = new Locale("az", "", "");
	/**
	 * AZERI and AZERBAIJANI are built from the same code, and Locale equality compares its fields,
	 * so the two constants are equal; the FAROESE, KAZAK and LETTISH pairs below work the same
	 * way.
	 */
	public static final Locale AZERBAIJANI = new Locale("az", "", "");
	public static final Locale BASQUE = new Locale("eu", "", "");
	public static final Locale BENGALI = new Locale("bn", "", "");
	public static final Locale BULGARIAN = new Locale("bg", "", "");
	public static final Locale CATALAN = new Locale("ca", "", "");
	public static final Locale CROATIAN = new Locale("hr", "", "");
	public static final Locale CZECH = new Locale("cs", "", "");
	public static final Locale DANISH = new Locale("da", "", "");
	public static final Locale DUTCH = new Locale("nl", "", "");
	public static final Locale ESTONIAN = new Locale("et", "", "");
	public static final Locale FAROESE = new Locale("fo", "", "");
	public static final Locale FAEROESE = new Locale("fo", "", "");
	public static final Locale FINNISH = new Locale("fi", "", "");
	public static final Locale GEORGIAN = new Locale("ka", "", "");
	public static final Locale GREEK = new Locale("el", "", "");
	public static final Locale GUJARATI = new Locale("gu", "", "");
	/**
	 * The code here is the older ISO 639 form for Hebrew, as INDONESIAN below uses the older form
	 * for Indonesian; newer JDKs can map between the old and new forms, so getLanguage may report
	 * either one.
	 */
	public static final Locale HEBREW = new Locale("iw", "", "");
	public static final Locale HINDI = new Locale("hi", "", "");
	public static final Locale HUNGARIAN = new Locale("hu", "", "");
	public static final Locale ICELANDIC = new Locale("is", "", "");
	public static final Locale INDONESIAN = new Locale("in", "", "");
	public static final Locale KANNADA = new Locale("kn", "", "");
	public static final Locale KASHMIRI = new Locale("ks", "", "");
	public static final Locale KAZAK = new Locale("kk", "", "");
	public static final Locale KAZAKH = new Locale("kk", "", "");
	public static final Locale LATVIAN = new Locale("lv", "", "");
	public static final Locale LETTISH = new Locale("lv", "", "");
	public static final Locale LITHUANIAN = new Locale("lt", "", "");
	public static final Locale MACEDONIAN = new Locale("mk", "", "");
	public static final Locale MALAY = new Locale("ms", "", "");
	public static final Locale MALAYALAM = new Locale("ml", "", "");
	public static final Locale MARATHI = new Locale("mr", "", "");
	public static final Locale NEPALI = new Locale("ne", "", "");
	public static final Locale NORWEGIAN = new Locale("no", "", "");
	public static final Locale ORIYA = new Locale("or", "", "");
	public static final Locale POLISH = new Locale("pl", "", "");
	public static final Locale PORTUGUESE = new Locale("pt", "", "");
	public static final Locale PUNJABI = new Locale("pa", "", "");
	public static final Locale ROMANIAN = new Locale("ro", "", "");
	public static final Locale RUSSIAN = new Locale("ru", "", "");
	public static final Locale SANSKRIT = new Locale("sa", "", "");
	public static final Locale SERBIAN = new Locale("sr", "", "");
	public static final Locale SINDHI = new Locale("sd", "", "");
	public static final Locale SLOVAK = new Locale("sk", "", "");
	public static final Locale SLOVENIAN = new Locale("sl", "", "");
	public static final Locale SPANISH = new Locale("es", "", "");
	public static final Locale SWAHILI = new Locale("sw", "", "");
	public static final Locale SWEDISH = new Locale("sv", "", "");
	public static final Locale TAMIL = new Locale("ta", "", "");
	public static final Locale TATAR = new Locale("tt", "", "");
	public static final Locale TELUGU = new Locale("te", "", "");
	public static final Locale THAI = new Locale("th", "", "");
	public static final Locale TURKISH = new Locale("tr", "", "");
	public static final Locale UKRAINIAN = new Locale("uk", "", "");
	public static final Locale URDU = new Locale("ur", "", "");
	public static final Locale UZBEK = new Locale("uz", "", "");
	/**
	 * A language not named in this list can be given the same way, as new Locale with its language
	 * code and empty country and variant.
	 */
	public static final Locale VIETNAMESE = new Locale("vi", "", "");
}
