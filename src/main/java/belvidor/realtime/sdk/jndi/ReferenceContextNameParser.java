/*
 * Parses JNDI name strings into compound names split on the platform file separator. The syntax
 * properties are set once in a static initializer and shared by every parser instance.
 */
package belvidor.realtime.sdk.jndi;

import java.io.File;
import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

class ReferenceContextNameParser implements NameParser
{
    public static Name EMPTY_NAME = null;
    private static Properties syntax_properties = new Properties();

    static
    {
        /**
         * Names are left-to-right lists of components separated by the
         * platform file separator; case and blanks are significant.
         */
        try
        {
            // Built with empty syntax properties, unlike parse(), and any exception is swallowed,
            // so EMPTY_NAME stays null if construction fails.
            EMPTY_NAME = new CompoundName("", new Properties());
        }
        catch (Exception ignored) { }

        syntax_properties.put("jndi.syntax.direction", "left_to_right");
        syntax_properties.put("jndi.syntax.separator", File.separator);
        syntax_properties.put("jndi.syntax.ignorecase", "false");
        syntax_properties.put("jndi.syntax.trimblanks", "false");
    }

    public Name parse(String string) throws NamingException
    {
        // Each call builds a new name from the shared properties; on Unix "a/b" yields the two
        // components "a" and "b".
        return new CompoundName(string, syntax_properties);
    }
}
