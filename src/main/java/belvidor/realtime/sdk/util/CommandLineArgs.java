package belvidor.realtime.sdk.util;

import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.env.Shell;

/**
 * Splits the arguments passed via the commandline into named and unnamed arguments.
 *
 * A named argument starts with '-' (or '/' on Windows) and may carry a value after a ':',
 * eg. "-debug:true" or "-myflag". All other arguments are unnamed and are kept in order.
 */
public class CommandLineArgs
{
    //================================================================================
    // CLASS Variables
    //================================================================================
    /**
     * Specifies that a parameter is preceeded by a '-'.
     */
    public static String SWITCH_CHAR_1 = "-";
    /**
     * Specifies that a parameter is preceeded by a '/' (only recognised on Windows).
     */
    public static String SWITCH_CHAR_2 = "/";

    /**
     * Specifies that a named parameter has no value.
     * (ie. "-myflag" vs.  "-debug:true")
     */
    public static String NAMED_PARAM_EMPTY_VALUE = "";

    /**
     * Specifies that a named parameter uses a seperator to delineate
     * the pamater's name from it's value.
     */
    public static String NAME_AND_VALUE_SEPERATOR = ":";

    //================================================================================
    // INSTANCE Variables
    //================================================================================
    protected String[]   stored_args = null;

    /**
     * Names are looked up without regard to case, so "-Debug" and "-debug" count as the same
     * argument and, given twice, trip the duplicate check.
     */
    protected CaselessHashtable named_parameters   = new CaselessHashtable();
    protected Vector            unnamed_parameters = new Vector();

    //================================================================================
    /**
     * Constructor
     * It is expected that as part of the creation of the CommandLineArgs
     * instance, a complete parsing activity will be performed.
     *
     * If a named argument is repeated then an XInvalidCommandlineArg
     * will be thrown.
     *
     */
    public CommandLineArgs(String[] args) throws XInvalidCommandlineArg
    {
        // A null array is kept as is: no parsing is done, both collections stay empty and
        // getOriginalArgs returns null.
        stored_args = args;
        if(stored_args != null)
        {
            parseArguments();
        }
    }

    //================================================================================
    /**
     * Parse all of the arguments found in stored_args.
     */
    private void parseArguments() throws XInvalidCommandlineArg
    {
        // A null element in the array would throw NullPointerException at startsWith.
        for(int j = 0; j < stored_args.length; j++)
        {
            // A '/' argument is named only on Windows; elsewhere "/tmp/file" stays unnamed, so
            // paths are not mistaken for switches.
            if( (stored_args[j].startsWith(SWITCH_CHAR_1))
                || ( (stored_args[j].startsWith(SWITCH_CHAR_2)) && (Shell.isWindows()))
               )
            {
                String param_name,
                       param_value;

                // Only the first ':' splits, so "-path:c:\x" gives name "path" and value "c:\x";
                // the value may itself hold further ':' characters.
                int seperator_pos = stored_args[j].indexOf(NAME_AND_VALUE_SEPERATOR);

                if (seperator_pos == -1)
                {
                    // No separator: a flag with an empty value (eg. "-myflag")
                    param_name  = stored_args[j].substring(1);
                    // Flags with no ':' store the empty string, so containsNamedArg is true for
                    // them while the numeric getters reject the value.
                    param_value = NAMED_PARAM_EMPTY_VALUE;
                }
                else
                {
                    // The leading switch character is dropped: "-port:5031" gives name "port" and
                    // value "5031"; "-:x" gives an empty name.
                    param_name  = stored_args[j].substring(1, seperator_pos);
                    param_value = stored_args[j].substring(seperator_pos + 1);
                }

                // Hashtable.put returns the previous value, so a non-null result means the name
                // was already given; "-a:1 -a:2" throws rather than letting the later value win.
                Object out_value = named_parameters.put(param_name, param_value);
                if(out_value != null)
                {
                    throw new XInvalidCommandlineArg(param_name, "Was specified more than once.");
                }
            }
            else
            {
                // Unnamed arguments keep their relative order, so index 0 is the first non-switch
                // argument whatever switches come between.
                unnamed_parameters.addElement(stored_args[j]);
            }
        }
    }

    //================================================================================
    /**
     * Returns the arguments as they were passed to the constructor.
     */
    public String[] getOriginalArgs()
    {
        // The same array passed in is returned, so changes to it by a caller show here but are not
        // reparsed.
        return stored_args;
    }

    //================================================================================
    /**
     * Returns the number of named arguments.
     * Eg. if myexe -debug:true -port:5031 MyArg1 MyArg2 was the cmdline,
     * the return value would be 2.
     */
    public int getNumberOfNamedArgs()
    {
        return named_parameters.size();
    }

    //================================================================================
    /**
     * Evals if a named command-line argument exists, regardless of its value,
     * which makes this useful for boolean flags.
     */
    public boolean containsNamedArg(String name)
    {
        return (named_parameters.containsKey(name));
    }

    //================================================================================
    /**
     * Evals if the given value was specified as an unnamed argument,
     * eg. whether "c:\file.txt" appears in the cmd line command arg1 arg2 c:\file.txt arg4.
     */
    public boolean containsUnnamedArg(String name)
    {
        return (unnamed_parameters.contains(name));
    }

    // ===============================================================================
    /**
     * Allows string valued options to be returned as a string.
     */
    public String getNamedArgAsString(String name,
                                      String default_value) throws XInvalidCommandlineArg
    {
        if (!containsNamedArg(name)) return default_value;
        return (String)(named_parameters.get(name));
    }

    // ===============================================================================
    /**
     * Allows numeric options to be returned as and integer.
     */
    public int getNamedArgAsInt(String name, String diagnostic_message) throws XInvalidCommandlineArg
    {
        if(!containsNamedArg(name))
        {
            throw new XInvalidCommandlineArg(name, diagnostic_message);
        }
        try
        {
            String str_value = (String)(named_parameters.get(name));
            // An empty value from a bare flag, or one outside int range, fails parseInt and is
            // reported with the caller's message.
            int    int_value = Integer.parseInt(str_value);
            return int_value;
        }
        catch(NumberFormatException nfe)
        {
            throw new XInvalidCommandlineArg(name, diagnostic_message);
        }
    }

    // ===============================================================================
    /**
     * If the named argument is not found, then a default_value is returned.
     * @see belvidor.realtime.sdk.util.CommandLineArgs#getNamedArgAsInt(java.lang.String,java.lang.String)
     */
    public int getNamedArgAsInt(String name, String diagnostic_message, int default_value)
                            throws XInvalidCommandlineArg
    {
        if (!containsNamedArg(name)) { return default_value; }
        // Only reached when the name is present, so the only failure left is a value that is not
        // an int.
        return getNamedArgAsInt(name, diagnostic_message);
    }

    // ===============================================================================
    /**
     * Allows numeric options to be returned as a long.
     */
    public long getNamedArgAsLong(String name, String diagnostic_message) throws XInvalidCommandlineArg
    {
        if(!containsNamedArg(name))
        {
            throw new XInvalidCommandlineArg (name, diagnostic_message);
        }
        try
        {
            String str_value  = (String)(named_parameters.get(name));
            long   long_value = Long.parseLong(str_value);
            return long_value;
        }
        catch(NumberFormatException nfe)
        {
            throw new XInvalidCommandlineArg (name, diagnostic_message);
        }
    }

    // ===============================================================================
    /**
     * If the named argument is not found, then a default_value is returned.
     * @see belvidor.realtime.sdk.util.CommandLineArgs#getNamedArgAsLong(java.lang.String,java.lang.String)
     *
     */
    public long getNamedArgAsLong(String name, String diagnostic_message, long default_value)
                            throws XInvalidCommandlineArg
    {
        if (!containsNamedArg(name)) return default_value;
        return getNamedArgAsLong(name, diagnostic_message);
    }

    // ===============================================================================
    /**
     * Allows the value of a named argument to be returned as a boolean.
     */
    public boolean getNamedArgAsBoolean(String name) throws XInvalidCommandlineArg
    {
        if (!containsNamedArg(name))
        {
            throw new XInvalidCommandlineArg(name, "Named argument is absent.");
        }
        // Boolean parsing is true only for "true" in any case; "yes", "1" or an empty flag value
        // all give false rather than an error.
        return new Boolean((String)named_parameters.get(name)).booleanValue();
    }

    // ===============================================================================
    /**
     * If the named argument is not found, then a default_value is returned.
     * @see belvidor.realtime.sdk.util.CommandLineArgs#getNamedArgAsBoolean(java.lang.String)
     *
     */
    public boolean getNamedArgAsBoolean(String name, boolean default_value)
    {
        // Unlike the one-argument form this never throws: absent gives the default, and any
        // non-"true" value gives false.
        if (!containsNamedArg(name)) return default_value;
        return new Boolean((String)named_parameters.get(name)).booleanValue();
    }

    // ===============================================================================
    /**
     *  Returns an Enumeration containing the names of the command line named args.
     *  Convience method which may be used to help support validation of the
     *  command line parameters.
     */
    public Enumeration getNamedArgs()
    {
        return named_parameters.keys();
    }

    // ===============================================================================
    /**
     * Returns the number of unnamed arguments.
     * Eg. if myexe -debug:true -port:5031 MyArg1 MyArg2 was the cmdline,
     * then the return value would be 2.
     */
    public int getNumberOfUnnamedArgs()
    {
        return unnamed_parameters.size();
    }

    // ===============================================================================
    /**
     * Allows a String to be retrieved from a specified unnamed argument.
     * Eg. for commandline -option1 -option2 -option3 Arg1 Arg2 Arg3 the
     * developer would call getUnnamedArgAsString (2) to retrieve Arg3.
     */
    public String getUnnamedArgAsString(int unnamed_index)
    {
        return (String)unnamed_parameters.elementAt(unnamed_index);
    }

    // ===============================================================================
    /**
     * Allows an integral value to be retrieved from a specified unnamed argument.
     * @see belvidor.realtime.sdk.util.CommandLineArgs#getUnnamedArgAsString(int)
     */
    public int getUnnamedArgAsInt(int unnamed_index, String diagnostic_message) throws XInvalidCommandlineArg
    {
        // An index outside 0..getNumberOfUnnamedArgs()-1 throws ArrayIndexOutOfBoundsException,
        // not XInvalidCommandlineArg.
        String str_value = (String)unnamed_parameters.elementAt(unnamed_index);
        try
        {
            int int_value = Integer.parseInt(str_value);
            return int_value;
        }
        catch(NumberFormatException nfe)
        {
            // The offending value, not a name, is passed as the first argument because unnamed
            // arguments have no name.
            throw new XInvalidCommandlineArg(str_value, diagnostic_message);
        }
    }

    // ===============================================================================
    /**
     * Allows an long value to be retrieved from a specified unnamed argument.
     * @see belvidor.realtime.sdk.util.CommandLineArgs#getUnnamedArgAsInt(int)
     */
    public long getUnnamedArgAsLong(int unnamed_index, String diagnostic_message) throws XInvalidCommandlineArg
    {
        String str_value = (String)unnamed_parameters.elementAt(unnamed_index);
        try
        {
            long long_value = Long.parseLong(str_value);
            return long_value;
        }
        catch(NumberFormatException nfe)
        {
            throw new XInvalidCommandlineArg(str_value, diagnostic_message);
        }
    }

    // ===============================================================================
    /**
     * Allows boolean value to be retrieved from a specified unnamed argument.
     * @see belvidor.realtime.sdk.util.CommandLineArgs#getUnnamedArgAsInt(int)
     */
    public boolean getUnnamedArgAsBoolean(int unnamed_index)
    {
        String str_value = (String)unnamed_parameters.elementAt(unnamed_index);
        return new Boolean(str_value).booleanValue();
    }

    // ===============================================================================
    /**
     *  Returns an Enumeration containing the command line unnamed args.
     *  Convience method which may be used to help support validation of the
     *  command line parameters.
     */
    public Enumeration getUnnamedArgs()
    {
        return unnamed_parameters.elements();
    }
}
