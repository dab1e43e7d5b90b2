package belvidor.realtime.sdk.eventrecorder;

import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * The abstract class extended by all Event Recorder events.
 */
public abstract class AEventRecord
{
    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------
    /**
     * This value is returned to the {@link #getEventId()} method if the event ID is undefined.
     */
    public static final int ID_UNDEFINED = -1987;

    /** 
     * Used by Event instances to indicate that they close all previous Events of the same class. 
     * This constant is designed to accompany the {@link #getClosesEventIds()} method.
     */
    public static final int[] CLOSES_ALL = new int[0];

    /**
     * Used by Event instances to indicate that they close all previous Events of the same class without 
     * using Trap Notifications.
     * This constant is designed to accompany the {@link #getClosesEventIds()} method.
     */
    public static final int[] CLOSES_ALL_NO_NOTIFY = new int[0];

    private static final String UNKNOWN_PARAM = "[unknown]";

    //-------------------------------------------------------------------------
    // Class fields
    //-------------------------------------------------------------------------
    private static String clear_binary_evt_data_evt_ids_str = null;
    private static HashSet<String> clear_binary_evt_data_evt_ids = new HashSet<String>();


    //-------------------------------------------------------------------------
    // Instance fields
    //-------------------------------------------------------------------------
    private Hashtable categories     = new Hashtable();  // Values are classes.
    private ContextMap context_map   = new ContextMap(); // This is hidden within a class that takes care of the details.
    private String event_package;    // This will be set by the constructor to provide a reference to the package that holds the EventDescriptions resources.
    private String support_interface; 
    private int event_id;
    private int support_event_id;
    private Object[] detail            = new Object[0];
    private BinaryEventData binary_event_data;
    private long time_stamp; 
    private Object[] parameter_sources;
    private String[] parameters;                       // Will be generated as needed.
    private String[] sanitized_parameters;             // Will be generated as needed.
    private int[] closes_event_ids;              
    private int[] closes_support_event_ids;


    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------
    /**
     * The constructor for the abstract class.
     * <P>
     * The categories and contexts are added to private maps.
     * <P>
     * The following arrays are stored directly: detail, parameter_sources, closes_event_ids 
     * and closes_support_event_ids. The closes ID arrays are reduced to their low words in place.
     *
     * @param event_id The unique identifier for the event that has occurred.
     * @param support_interface The interface that the event occurred on.
     * @param support_event_id The event ID as assigned by the provider of the support interface.
     * @param categories The array containing instances of classes that implement the ACategory abstract class.
     * @param context The array containing instances of classes that implement the AContext abstract class.
     * @param detail The array of event specific information. This is to be used as a sequence of parameters to build a formatted message.
     * @param parameter_sources An array of objects defining the sources of the parameters required to complete a formatted message etc. Entries to this array are either an Integer for event specific environment information or the Class that must be used to obtain {@link AContext} information held by this AEventRecord instance.
     * @param closes_event_ids Used to supply the {@link belvidor.realtime.sdk.eventrecorder.categories.Corrective Corrective} Class with a list of {@link belvidor.realtime.sdk.eventrecorder.categories.Error Error} Event IDs that the Event being constructed closes. To automatically close all similar recent {@link belvidor.realtime.sdk.eventrecorder.categories.Error Error} events, set this to {@link AEventRecord#CLOSES_ALL} or {@link AEventRecord#CLOSES_ALL_NO_NOTIFY}.
     * @param closes_support_event_ids Used to supply the {@link belvidor.realtime.sdk.eventrecorder.categories.Corrective Corrective} Class with a list of {@link belvidor.realtime.sdk.eventrecorder.categories.Error Error} Support Event IDs that the Event being constructed closes. To automatically close all similar recent {@link belvidor.realtime.sdk.eventrecorder.categories.Error Error} events, set this to {@link AEventRecord#CLOSES_ALL} or {@link AEventRecord#CLOSES_ALL_NO_NOTIFY}.
     * @param data A byte array for use by {@link #getData}. 
     */
    protected AEventRecord (int event_id, String support_interface, int support_event_id, ACategory[] categories, AContext[] context, Object[] detail, Object[] parameter_sources, int[] closes_event_ids, int[] closes_support_event_ids, byte[] data)
    {
        // Stores the clear data together with a same-length copy made of '*' bytes. Null data
        // leaves no binary data.
        setData (data);
        // The resource bundle is looked up in the package of the concrete subclass, as
        // <package>.EventDescriptions. Each event class therefore needs its descriptions in its
        // own package.
        this.event_package = this.getClass ().getPackage ().getName ();
        // Taken once at construction, so a record logged later keeps this time.
        this.time_stamp    = System.currentTimeMillis ();
        this.event_id      = event_id;
        this.support_interface = support_interface;
        this.support_event_id  = support_event_id;
        this.detail            = detail;
        this.parameter_sources = parameter_sources;
        // The arrays are kept by reference, not copied, so CLOSES_ALL and CLOSES_ALL_NO_NOTIFY
        // reach getClosesEventIds() as the same instances. Both are empty, so only an identity
        // comparison tells them apart. The masking below therefore also rewrites the caller's
        // arrays.
        this.closes_event_ids  = closes_event_ids;
        this.closes_support_event_ids  = closes_support_event_ids;

        // Add in the order provided.
        if (categories != null)
        {
            // Categories are added in order. A null entry throws NullPointerException in
            // addCategory, while null contexts below are skipped.
            for (int i=0; i<categories.length; i++)
            {
                addCategory (categories [i]);
            }
        }

        // A later context of the same class replaces an earlier one. A context that would replace
        // a more specific or an aggregated entry throws XSoftwareFailure.
        if (context != null)
        {
            for (int i=0; i<context.length; i++)
            {
                addContext (context [i]);
            }
        } 

        if (closes_event_ids != null)
        {
            for (int i=0; i<closes_event_ids.length; i++)
            {
                // Keep only the low 16 bits. For example, 0x00031234 becomes 0x1234 and -1 becomes
                // 65535.
                closes_event_ids [i] = AEventRecord.getLowWord (closes_event_ids [i]);
            } 
        }

        if (closes_support_event_ids != null)
        {
            for (int i=0; i<closes_support_event_ids.length; i++)
            {
                // Only positive support IDs are masked. Zero and negative values such as -1 are
                // kept as given, unlike the event IDs above.
                if (closes_support_event_ids [i] > 0)
                {
                    closes_support_event_ids [i] = AEventRecord.getLowWord (closes_support_event_ids [i]);
                }
            } 
        }
    }


    //-------------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------------    
    /** 
     * Add a context to the Event Record. Replace if the Context Class already exists.
     *
     * @param context The Context to be added.
     */
    public void addContext (AContext context)
    {
        // A null context is ignored rather than stored.
        if (context == null)
        {
            return;
        }

        this.context_map.add (context);
    }

    /** 
     * Gets an AContext object from the Event Record. If "context == ApplicationContext.class", then 
     * return an ApplicationContext object only if one has not been set. Otherwise, delegate the 
     * call to context_map.get(). 
     *
     * @param context The Context to be fetched.
     * @see belvidor.realtime.sdk.env.App
     */
    public AContext getContext (Class context)
    {
        // Have a default ApplicationContext be put in here automatically
        if (context == ApplicationContext.class && this.context_map.get (context) == null)
        {
            // The default ApplicationContext is built on every call and never stored, so it does
            // not appear in getContext() enumerations or in describe(). When App.getName() is
            // null, the lookup below returns null.
            String app_name = App.getName ();
            if (app_name != null)
            {
                return (new ApplicationContext(app_name));
            }
        }

        return this.context_map.get (context);
    }


    /** 
     * Add a category to the Event Record. Will replace if the Category Class already exists.
     *
     * @param category The Category to be added.
     */
    public void addCategory (ACategory category)
    {
        // Only the category's class is kept, as both key and value, so the instance and any state
        // it holds are dropped. A null category throws NullPointerException.
        this.categories.put (category.getClass (), category.getClass ());
    }

    /**
     * Find out if the Event Record is a member of the provided Category.
     *
     * @param category The Category Class to test the Event against. The Class must be a descendant of the ACategory class.
     * @return true when the Event does belong to the Category Class.
     */
    public boolean belongsTo (Class category)
    {
        if (category == null)
        {
            throw new XInvalidParameter ("AEventRecord.belongsTo", "category", "null");
        }

        // An event with no categories belongs to nothing, not even ACategory. With at least one
        // category, it always belongs to ACategory. Otherwise a match is the class itself or any
        // subclass of it, so asking for a general category finds events filed under a more
        // specific one.
        if (this.categories.size () == 0)
        {
            // There's nothing in the categories list, so nothing can be found.
            return false;
        }
        else if (category.equals (ACategory.class))
        {
            // Speed up the common case.
            return true;
        }
        else if (this.categories.containsKey (category))
        {
            // Maybe we're lucky and find what we're looking for right away.
            return true;
        }
        else
        {
            // Iterate through all the HashTable keys and see if there's an isAssignableFrom() match.
            Enumeration enumeration = this.categories.keys ();
            while (enumeration.hasMoreElements ())
            {
                Class temp = (Class) enumeration.nextElement ();
                if (category.isAssignableFrom (temp))
                {
                    // Found one!  
                    return true;
                }
            }
        }

        // None of these match.
        return false;
    }

    /**
     * Get the Event ID.
     *
     * @return The Event ID.
     */
    public int getEventId ()
    {
        return this.event_id;
    }

    /**
     * Get the Support Event ID.
     *
     * @return The Support Event ID as assigned by the Support Interface responsible.
     */
    public int getSupportEventId ()
    {
        return this.support_event_id;
    }

    /**
     * Get the Support Interface that the event was logged for.
     *
     * @return The Support Interface.
     */
    public String getSupportInterface ()
    {
        return this.support_interface;
    }

    /**
     * Get the time that this Event Record was created.
     *
     * @return The creation time as a number of milliseconds as given by java.lang.System.currentTimeMillis().
     */
    public long getTimeStamp ()
    {
        return this.time_stamp;
    }

    /**
     * Get the Event IDs that the Event Record closes if it is a {@link belvidor.realtime.sdk.eventrecorder.categories.Corrective Corrective} Event. 
     * <p>
     * Events give the Corrective Class an array of IDs of {@link belvidor.realtime.sdk.eventrecorder.categories.Error Error} events to close. 
     * <p>
     * To automatically close all similar recent {@link belvidor.realtime.sdk.eventrecorder.categories.Error Error} events, set this to {@link AEventRecord#CLOSES_ALL} or {@link AEventRecord#CLOSES_ALL_NO_NOTIFY}. 
     *
     * @return The array of event IDs.
     * @see #CLOSES_ALL
     */
    public int[] getClosesEventIds ()
    {
        // Returns the stored array itself, after low-word masking, so changes made by the caller
        // are seen by this record.
        return this.closes_event_ids;
    }

    /**
     * Get the Support Event IDs that the Event Record closes if it is a {@link belvidor.realtime.sdk.eventrecorder.categories.Corrective Corrective} Event. 
     * <p>
     * Events give the Corrective Class an array of IDs of {@link belvidor.realtime.sdk.eventrecorder.categories.Error Error} events to close. 
     * <p>
     * To automatically close all similar recent {@link belvidor.realtime.sdk.eventrecorder.categories.Error Error} events, set this to {@link AEventRecord#CLOSES_ALL} or {@link AEventRecord#CLOSES_ALL_NO_NOTIFY}. 
     *
     * @return The array of support event IDs.
     */
    public int[] getClosesSupportEventIds ()
    {
        return this.closes_support_event_ids;
    }

    /**
     * Returns an internationalized message ready for display in the running Locale and correctly sanitized.
     *
     * @return The formatted Event Title as a String.
     */
    public String getFormattedTitle ()
    {
        return getFormattedTitle (Locale.getDefault ());
    }

    /**
     * Returns an internationalized message ready for display in the provided Locale and correctly sanitized.
     *
     * @return The formatted Event Title as a String.
     */
    public String getFormattedTitle (Locale locale)
    {
        // Formatted titles and messages default to sanitized parameters. getParameters() without
        // an argument follows SystemProperties.shouldDesensitizeEventData() instead.
        return getFormattedTitle (locale, true);
    }

    /**
     * Returns an internationalized message ready for display in the provided Locale.
     *
     * @return The formatted Event Title as a String.
     */
    public String getFormattedTitle(Locale locale, boolean sanitized)
    {
        String msg = getUnformattedTitle(locale);
        // Without a formatter, the parameter strings come from the per-record cache filled by
        // getParameters(boolean).
        String[] parameters = getParameters(sanitized);

        return format(msg, parameters);
    }

    /**
     * Returns an internationalized message ready for display in a user defined Locale with a user defined Parameter Formatter and correctly sanitized.
     *
     * @param formatter A class that implements the IParameterFormatter interface to use custom parameter substitution. This is to supplement the default substitution of toString() on each parameter. Can be null.
     * @return The formatted Event Title as a string.
     */
    public String getFormattedTitle (IParameterFormatter formatter)
    {
        return getFormattedTitle (Locale.getDefault (), formatter);
    }


    /**
     * Returns an internationalized message ready for display in a user defined Locale with a user defined Parameter Formatter and correctly sanitized.
     *
     * @param formatter A class that implements the IParameterFormatter interface to use custom parameter substitution. This is to supplement the default substitution of toString() on each parameter. Can be null.
     * @return The formatted Event Title as a string.
     */
    public String getFormattedTitle (Locale locale, IParameterFormatter formatter)
    {
        return getFormattedTitle (locale, formatter, true);
    }

    /**
     * Returns an internationalized message ready for display in a user defined Locale with a user defined Parameter Formatter.
     *
     * @param formatter A class that implements the IParameterFormatter interface to use custom parameter substitution. This is to supplement the default substitution of toString() on each parameter. Can be null.
     * @return The formatted Event Title as a string.
     */
    public String getFormattedTitle (Locale locale, IParameterFormatter formatter, boolean sanitized)
    {
        String msg = getUnformattedTitle (locale);
        String[] parameters;

        if (formatter == null)
        {
            parameters = getParameters (sanitized);
        }
        else
        {
            parameters = getParameters (formatter, sanitized);
        }
        return format(msg, parameters);
    }


    /**
     * Returns an unformatted message ready for internationalization to be done outside the Event Recorder.
     *
     * @return The unformatted Event Title as a string.
     * @see #getFormattedTitle
     */
    public String getUnformattedTitle ()
    {
        return getUnformattedTitle (Locale.getDefault ());
    }

    /**
     * Returns an unformatted message ready for internationalization to be done outside the Event Recorder.
     *
     * @param locale The Locale that unformatted string will be used in.
     * @return The unformatted Event Title as a string.
     */
    public String getUnformattedTitle (Locale locale)
    {
        // Bundle keys use only the low 16 bits of the ID. Example: event ID 0x00020007 looks up
        // "7.title". When that key is missing, the title falls back to text such as "Error event
        // 7".
        int lo_word_portion = AEventRecord.getLowWord (this.event_id);
        ResourceBundle sdk;
        try
        {
            // A missing bundle does not throw here. The exception text, which carries the full
            // event ID, is returned as the title.
            sdk = getEventResourceBundle (locale);
        }
        catch (ResourceBundleNotFoundException e) 
        {
            return e.getMessage ();
        } 
        try
        {
            return sdk.getString (getTitleKey (lo_word_portion));
        }
        catch (java.util.MissingResourceException e) 
        {
            return this.getSeverityString () + " event "+lo_word_portion;
        }
    }


    /**
     * Returns an internationalized message ready for display in the current Locale with the correct sanitization.
     *
     * @return The formatted Event Message as a string.
     */
    public String getFormattedMessage ()
    {
        return getFormattedMessage (Locale.getDefault ());
    }

    /**
     * Returns an internationalized message ready for display in the provided Locale with the current sanitization.
     *
     * @return The formatted Event Message as a string.
     */
    public String getFormattedMessage (Locale locale)
    {
        return getFormattedMessage (locale, true);
    }

    /**
     * Returns an internationalized message ready for display in the provided Locale with the correct sanitization.
     *
     * @return The formatted Event Message as a string.
     */
    public String getFormattedMessage (Locale locale, boolean sanitize)
    {
        String msg = getUnformattedMessage (locale);
        String[] parameters = getParameters (sanitize);

        return format(msg, parameters);
    }

    /**
     * Returns an internationalized message ready for display in a user defined Locale with a user defined Parameter Formatter.
     * This will have the correct sanitization.
     *
     * @param formatter A class that implements the IParameterFormatter interface to use custom parameter substitution. This is to supplement the default substitution of toString() on each parameter. Can be null.
     * @return The formatted Event Message as a string.
     */
    public String getFormattedMessage (IParameterFormatter formatter)
    {
        return getFormattedMessage (Locale.getDefault (), formatter);
    }

    /**
     * Returns an internationalized message ready for display in a user defined Locale with a user defined Parameter Formatter.
     * This will have the current sanitization.
     *
     * @param formatter A class that implements the IParameterFormatter interface to use custom parameter substitution. This is to supplement the default substitution of toString() on each parameter. Can be null.
     * @return The formatted Event Message as a string.
     */
    public String getFormattedMessage (Locale locale, IParameterFormatter formatter)
    {
        return getFormattedMessage (locale, formatter, true);
    }


    /**
     * Returns an internationalized message ready for display in a user defined Locale with a user defined Parameter Formatter.
     * This will have the correct sanitization.
     *
     * @param formatter A class that implements the IParameterFormatter interface to use custom parameter substitution. This is to supplement the default substitution of toString() on each parameter. Can be null.
     * @return The formatted Event Message as a string.
     */
    public String getFormattedMessage (Locale locale, IParameterFormatter formatter, boolean sanitized)
    {
        String msg = getUnformattedMessage (locale);
        String[] parameters;

        if (formatter == null)
        {
            parameters = getParameters (sanitized);
        }
        else
        {
            parameters = getParameters (formatter, sanitized);
        }

        return format(msg, parameters);
    }


    /**
     * Returns an unformatted message ready for internationalization to be done outside the Event Recorder.
     *
     * @return The unformatted Event Message as a string.
     * @see #getFormattedMessage
     */
    public String getUnformattedMessage ()
    {
        return getUnformattedMessage (Locale.getDefault ());
    }

    /**
     * Returns an unformatted message ready for internationalization to be done outside the Event Recorder.
     *
     * @param locale The Locale that the unformatted string will be used in.
     * @return The unformatted Event Message as a string.
     */
    public String getUnformattedMessage (Locale locale)
    {
        ResourceBundle sdk;
        try
        {
            sdk = getEventResourceBundle (locale);
        }
        catch (ResourceBundleNotFoundException e) 
        {
            return e.getMessage ();
        } 
        try
        {
            // Unlike the title, a missing message key returns the exception class name and message
            // as the text, rather than a generic fallback.
            return sdk.getString (getMessageKey ());
        }
        catch (java.util.MissingResourceException e)
        {
            return e.getClass ().getName () + ": " + e.getMessage ();
        }
    }


    /**
     * Returns all the parameters that have been provided for the message and title in the current sanitization.
     *
     * @return String [] Returns the parameters as a String[].
     */
    public String[] getParameters ()
    {
        // The default sanitization comes from the system property, not from the true used by the
        // getFormatted overloads.
        return getParameters (SystemProperties.shouldDesensitizeEventData ());
    }


    /**
     * Returns all the parameters that have been provided for the message and title with a user defined IParameterFormatter in the current sanitization.
     *
     * @param formatter A class that implements the IParameterFormatter interface to use custom parameter substitution. This is to supplement the default substitution of toString () on each parameter. Can be null.
     * @return String [] Returns the parameters as a String[].
     */
    public String[] getParameters (IParameterFormatter formatter)
    {
        return getParameters (formatter, SystemProperties.shouldDesensitizeEventData ());
    }

    /**
     * Returns all the parameters that have been provided for the message and title in the given sanitization.
     *
     * @param sanitized Whether the parameters should be sanitized.
     * @return String [] Returns the parameters as a String[].
     */
    public String[] getParameters (boolean sanitized)
    {
        if (sanitized)
        {
            // Each sanitization is computed once and cached. Later setDetail() or addContext()
            // calls do not refresh an existing cache. Callers receive the cached array itself, so
            // changing its elements changes later formatted output.
            if (this.sanitized_parameters == null)
            {
                this.sanitized_parameters = this.generateParameters (this.parameter_sources, null, sanitized);
            }

            return this.sanitized_parameters;
        }
        else
        {
            if (this.parameters == null)
            {
                this.parameters = this.generateParameters (this.parameter_sources, null, sanitized);
            }

            return this.parameters;
        }
    }


    /**
     * Returns all the parameters that have been provided for the message and title with a user defined IParameterFormatter in the given sanitization.
     *
     * @param formatter A class that implements the IParameterFormatter interface to use custom parameter substitution. This is to supplement the default substitution of toString () on each parameter. Can be null.
     * @param sanitized Whether the parameters should be sanitized.
     * @return String [] Returns the parameters as a String[].
     */
    public String[] getParameters (IParameterFormatter formatter, boolean sanitized)
    {
        // Results with a formatter are not cached. Each call regenerates them from the current
        // details and contexts.
        return this.generateParameters (this.parameter_sources, formatter, sanitized);
    }


    /**
     * This method either sets detail element (if the index is within bounds) or adds detail element (if the index is out of bounds).
     *
     * @param index Zero-based position of the element in the detail information.
     * @param param The detail element to set.
     */
    public void setDetail (int index, Object param)
    {
        // A null detail array starts at exactly index + 1 slots, and a short one grows to that
        // size. Any gap is filled with nulls that render as [unknown]. A negative index throws
        // ArrayIndexOutOfBoundsException. Writes within bounds may land in the array passed to the
        // constructor, and cached parameter strings are not updated.
        if (detail == null)
        {
            detail = new Object[index+1];
        }

        if (index >= detail.length)
        {
            Object [] new_detail = new Object [index + 1];
            System.arraycopy(detail, 0, new_detail, 0, detail.length);
            detail = new_detail;
        }

        detail[index] = param;
    }

    public Object[] getDetail () { return detail; } // the array itself, not a copy

    /**
     * Returns the parameter source information.
     *
     * This method is most helpful to custom event viewers that wish to reformat the event parameters using custom toString() methods.
     *
     * @return Object[] A copy of the parameter source information for these events.
     */
    public Object[] getParameterSources ()
    {
        // The copy is shallow: the array is new, but the Integer and Class entries are shared.
        if (this.parameter_sources == null)
        {
            return null;
        }

        Object[] tmp = new Object[this.parameter_sources.length];
        System.arraycopy (this.parameter_sources, 0, tmp, 0, tmp.length);
        return tmp;
    }


    // ------------------------------------------------------------------
    // Return the Object's category Enumeration.
    // ------------------------------------------------------------------
    Enumeration getCategories ()
    {
        // The values are Class objects, not ACategory instances, because addCategory stores only
        // classes.
        return this.categories.elements ();
    }


    // ------------------------------------------------------------------
    // Return the Object's context Enumeration. 
    // ------------------------------------------------------------------
    Enumeration getContext ()
    {
        // The values include the AGGREGATE_FLAG marker string for aggregated superclass keys, and
        // the same context repeated under each of its superclass keys. Not every element is a
        // distinct AContext.
        return this.context_map.map.elements ();
    }

    /**
     * Generate the internal title / message string parameters, sanitized. This is achieved by
     * working out what each parameter means from the detail items and the
     * contexts held by this Event Record.
     *
     * Then, if the detail items are longer than the parameter sources, append these
     * items to the list in sequence, up to 9 parameters in total.
     *
     * @param parameter_sources An array of objects defining the sources of the
     * parameters required to complete a formatted message etc. 
     * entries to this array are either an Integer for event specific environment
     * information or the Class that must be used to obtain Context
     * information held by this Event instance.
     */
    protected String[] generateParameters (Object[] parameter_sources, IParameterFormatter formatter )
    {     
        return generateParameters(parameter_sources, formatter, true);
    }

    /**
     * Generate the internal title / message string parameters. This is achieved by
     * working out what each parameter means from the detail items and the
     * contexts held by this Event Record.
     *
     * Then, if the detail items are longer than the parameter sources, append these
     * items to the list in sequence, up to 9 parameters in total.
     *
     * @param parameter_sources An array of objects defining the sources of the
     * parameters required to complete a formatted message etc. 
     * entries to this array are either an Integer for event specific environment
     * information or the Class that must be used to obtain Context
     * information held by this Event instance.
     */
    protected String[] generateParameters (Object[] parameter_sources, IParameterFormatter formatter, boolean sanitized )
    {
        String[] temp_parameters;
        int max_detail_index = -1;

        // Without parameter sources, every detail item becomes a parameter in order, with no limit
        // of nine. Null items become [unknown].
        if (parameter_sources == null)
        {
            const_length_check :
            {
                if (this.detail == null)
                {
                    temp_parameters = new String[0];
                    break const_length_check;
                }

                temp_parameters = new String[this.detail.length];
                for (int i=0; i<temp_parameters.length; i++)
                {
                    temp_parameters[i] = getParamString(detail[i], formatter, null);
                }
            }
            return temp_parameters;
        }
        temp_parameters = new String[parameter_sources.length];


        for (int i=0; i<temp_parameters.length; i++)
        {
            if (parameter_sources [i] == null)
            {
                temp_parameters [i] = UNKNOWN_PARAM;
            }
            else if (parameter_sources [i] instanceof java.lang.Integer)
            {
                //-------------------------------------------------------------
                // Get the detail item referred to by this index.
                //-------------------------------------------------------------
                int detail_index = (Integer) parameter_sources [i];

                if (detail_index > max_detail_index)
                {
                    max_detail_index = detail_index;
                }

                if (detail == null || detail_index >= detail.length  || detail [detail_index] == null)
                {
                    temp_parameters [i] = UNKNOWN_PARAM;
                }
                else
                {
                    temp_parameters[i] = getParamString(detail [detail_index], formatter, parameter_sources [i]) ;
                }
            }
            else //Assume it's an AContext class.
            {
                //-------------------------------------------------------------
                // Get the Context particular about this Event Record.
                //-------------------------------------------------------------
                AContext parameter_context;
                // Any source that is neither null nor an Integer must be a Class, or the cast
                // throws ClassCastException. ApplicationContext gets the default from
                // getContext(Class) when none was added.
                parameter_context = getContext((Class) parameter_sources [i]);
                if (parameter_context == null)
                {
                    temp_parameters [i] = UNKNOWN_PARAM;
                }
                else
                {
                    // The context decides what sanitizing removes. The formatter then sees the
                    // resulting String, with the context Class as its source.
                    temp_parameters [i] = getParamString(parameter_context.toParameterString(sanitized), formatter, parameter_sources [i]);
                }
            }
        }     

        // Detail items after the highest index named by an Integer source are appended as extra
        // parameters, up to nine in total. Sources already numbering nine or more are returned
        // whole, even past nine. Items at or below the highest named index that no source refers
        // to are never appended.
        if (this.detail == null || (max_detail_index >= this.detail.length-1) || temp_parameters.length >= 9) // no more than 9 parameters please
        {
            return temp_parameters;
        }

        // Example: sources {Integer 0, a context class, Integer 2} with five detail items give
        // max_detail_index 2, extra_detail 5 - 1 - 2 = 2 and len min(3 + 2, 9) = 5. So detail[3]
        // and detail[4] become parameters 4 and 5. With no Integer sources, max_detail_index stays
        // -1 and every item is appended.
        int extra_detail = detail.length - 1 - max_detail_index;
        int len = Math.min(temp_parameters.length + extra_detail, 9);
        String[] new_params = new String[len];
        System.arraycopy(temp_parameters,0,new_params,0,temp_parameters.length);
        for(int i=0;i<extra_detail;i++)
        {
            int param_index = temp_parameters.length + i;
            // When the sources plus the extra details exceed nine, len is 9 and the later extra
            // items fall outside new_params. This check drops them.
            if(param_index < 9)
            {
                new_params[param_index] = detail[max_detail_index +1 + i] == null ? UNKNOWN_PARAM : getParamString(detail[max_detail_index + 1 + i], formatter, null);
            }
        }
        temp_parameters = new_params;
        return temp_parameters;
    }

    private String getParamString(Object parameter, IParameterFormatter formatter, Object source)
    {
        // Null parameters become [unknown] before they reach the formatter. The formatter gets the
        // raw object and its source: the Integer index, the context Class, or null for detail
        // items appended without a source.
        boolean formatter_is_null = formatter == null;
        boolean param_is_null = parameter == null;
        if(formatter_is_null)
        {
            return param_is_null ? UNKNOWN_PARAM : parameter.toString();
        }
        return param_is_null ? UNKNOWN_PARAM : formatter.format(parameter, source);
    }


    //-------------------------------------------------------------------------
    // Private methods
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------------
    // getEventResourceBundle
    //-------------------------------------------------------------------------------
    private ResourceBundle getEventResourceBundle (Locale locale) throws ResourceBundleNotFoundException
    {
        try
        {
            // When a context class loader is set, it lets bundles be found for event classes
            // loaded by a loader other than this class's own.
            ClassLoader context_class_loader = Thread.currentThread ().getContextClassLoader ();
            if (context_class_loader == null)
            {
                return ResourceBundle.getBundle(getEventDescriptionKey (), locale);
            }
            else
            {
                return ResourceBundle.getBundle (getEventDescriptionKey (), locale, Thread.currentThread ().getContextClassLoader ());
            }
        }
        catch (java.util.MissingResourceException e)
        {
            // Carries the full event ID, not the low word, into the returned text.
            throw new ResourceBundleNotFoundException (e, event_id);
        }
    }



    // ------------------------------------------------------------------
    // replace
    // ------------------------------------------------------------------
    private static String replace(String input, String marker, Object parameter)
    {
        String str_parameter;
        String result = input;
        int idx = 0;
        int marker_len = marker.length();

        // A null parameter is written as (null), which differs from the [unknown] placeholder.
        if (parameter != null)
        {
            str_parameter = parameter.toString ();
        }
        else
        {
            str_parameter = "(null)";
        }

        // The search resumes after the inserted text, so a parameter that itself contains the
        // marker is not substituted again and the loop always ends.
        while((idx = result.indexOf(marker, idx)) > -1)
        {
            result = result.substring(0, idx) + str_parameter + result.substring(idx+marker_len);
            idx+=str_parameter.length();
        }
        return result;
    }


    // ------------------------------------------------------------------
    // Replace the identifiers in the format with the provided parameter.
    // ------------------------------------------------------------------
    private static String format (String template, Object[] data)
    {
        String result = template;

        // Markers are replaced from the highest number down so that %1 does not consume the start
        // of %10 to %19. Text inserted for a higher marker is still scanned afterwards by the
        // lower markers and by %n.
        for(int i=data.length;i>0; i--)
        {
            String marker="%"+i;
            result = replace(result,marker, data[i-1]);
        }
        // %n becomes the line separator of the running JVM.
        result = replace (result,"%n", System.lineSeparator ());
        return result;
    }


    // ------------------------------------------------------------------
    // Returns the event severity as a string 
    // ------------------------------------------------------------------
    private String getSeverityString ()
    {
        // Only exact category classes count here, unlike belongsTo(). When several are present,
        // Error wins over Warning, and Warning wins over Informational.
        if ( isError() ) 
        {
            return "Error";
        }
        else if( isWarning() )
        {
            return "Warning";
        }
        else if (isInformational())
        {
            return "Informational";
        }
        else
        {
            return ("(Unknown severity)");
        }
    }


    // ------------------------------------------------------------------
    // Return the event 'title' key to use with ResourceBundle.getString ();
    // ------------------------------------------------------------------
    private String getTitleKey (int event_id_low_word)
    {
        // Callers pass the masked ID, so event ID 65537 (0x00010001) gives "1.title".
        return String.valueOf (event_id_low_word) + ".title";
    }


    // ------------------------------------------------------------------
    // Return the event 'message' key to use with ResourceBundle.getString ();
    // ------------------------------------------------------------------
    private String getMessageKey ()
    {
        return String.valueOf (getLowWord (getEventId())) + ".message";
    }


    // ------------------------------------------------------------------
    // getEventDescriptionKey
    // ------------------------------------------------------------------
    private String getEventDescriptionKey ()
    {
        return this.event_package + ".EventDescriptions";
    }

    /**
     * Output a debug representation of this event record.
     * 
     * @return The debug representation.
     */
    public String describe ()
    {
        String temp = "";
        temp = temp + "Class:            [" + this.toString () + "]\n";
        temp = temp + "Title:            [" + getUnformattedTitle ()+ "]\n";
        temp = temp + "Event ID:         [" + AEventRecord.getLowWord (this.event_id)+ "]\n";
        temp = temp + "Support Event ID: [" + AEventRecord.getLowWord (this.support_event_id)+ "]\n";
        temp = temp + "Support Interface:[" + this.support_interface + "]\n";
        temp = temp + "Timestamp:        [" + new Date (this.time_stamp) + "]\n";

        temp = temp + "Closes Events:\n";
        if (this.closes_event_ids == null)
        {
            temp = temp + " - null.\n";
        }
        else
        {
            temp = temp + " - ";
            for (int i=0; i<this.closes_event_ids.length; i++)
            {
                temp = temp + this.closes_event_ids [i] + ", ";
            }
            temp = temp + "\n";
        }

        temp = temp + "Closes Support Events:\n";
        if (this.closes_support_event_ids == null)
        {
            temp = temp + " - null.\n";
        }
        else
        {
            temp = temp + " - ";
            for (int i=0; i<this.closes_support_event_ids.length; i++)
            {
                temp = temp + this.closes_support_event_ids [i] + ", ";
            }
            temp = temp + "\n";
        }

        temp = temp + "Detail:\n";
        if (this.detail == null)
        {
            temp = temp + " - null.\n";
        }
        else
        {
            for (int i=0; i<this.detail.length; i++)
            {
                temp = temp + " - [" + this.detail [i] + "]\n";
            }
        }

        temp = temp + "Param Sources:\n";
        if (this.parameter_sources == null)
        {
            temp = temp + " - null.\n";
        }
        else
        {
            for (int i=0; i<this.parameter_sources.length; i++)
            {
                temp = temp + " - [" + this.parameter_sources [i] + "]\n";
            }
        }

        temp = temp + "Parameters:\n";
        // Shows only the unsanitized cache, which stays null until unsanitized parameters have
        // been requested.
        if (this.parameters == null)
        {
            temp = temp + " - null.\n";
        }
        else
        {
            for (int i=0; i<this.parameters.length; i++)
            {
                temp = temp + " - [" + this.parameters [i] + "]\n";
            }
        }

        temp = temp + "Categories:\n";
        Enumeration enumeration = this.categories.keys ();
        while (enumeration.hasMoreElements ())
        {
            temp = temp + " - [" + ((Class) enumeration.nextElement ()).getName () + "]\n";
        }

        temp = temp + "Context:\n";
        Enumeration e = this.context_map.map.keys ();
        while (e.hasMoreElements ())
        {
            Class key = (Class) e.nextElement ();
            // For an aggregated superclass key this builds a new AggregateContext, so the line
            // shows the combined contexts rather than the marker.
            AContext context = this.context_map.get (key);

            temp = temp + " - [" + key.getName () + "] [" + context.toParameterString () + "]\n";
        }

        if (binary_event_data != null)
        {
            // Decodes the bytes with the platform default charset, so binary content may not print
            // as readable text.
            byte[] data = binary_event_data.getData(event_id);
            temp = temp + "Data: [" + new String(data) + "]\n";
        } 

        return temp;
    }

    /**
     * Set Data to be associated with this Event Record. This is useful in cases 
     * where the Event Record needs to include a set of bytes that have values 
     * ranging from 0x00..0xff inclusive where Event Record instances need 
     * to be logged for user display and/or translation to a persisted format 
     * such as a relational database. The desensitized version is filled with '*'.
     * 
     * @param data The data to be set.
     */
    public void setData (byte[] data)
    {
        if (data == null)
        {
            this.binary_event_data = null;
        }
        else
        {
            // The masked copy matches the clear data's length, so 4 bytes give "****".
            byte[] desensitized_data = new byte[data.length];
            Arrays.fill (desensitized_data, (byte)'*');
            this.binary_event_data = new BinaryEventData (data, desensitized_data);
        }
    }

    /**
     * Set Data to be associated with this Event Record. This is useful in cases 
     * where the Event Record needs to include a set of bytes that have values 
     * ranging from 0x00..0xff inclusive where Event Record instances need 
     * to be logged for user display and/or translation to a persisted format 
     * such as a relational database.
     * <p>
     * This overload allows the developer to set the 'desensitized' version of 
     * the byte[] data.
     * 
     * @param clear_data The (clear) data to be set.
     * @param desensitized_data The desensitized version of the data.
     */
    public void setData (byte[] clear_data, byte[] desensitized_data)
    {
        // Both arrays or neither must be given. Their lengths are not compared.
        if ( (clear_data != null && desensitized_data == null) ||
                (clear_data == null && desensitized_data != null) )
        {
            throw new XInvalidInput ("The 'clear_data' and 'desensitized_data' parameters must both either be null or not null.");
        }

        if (clear_data == null && desensitized_data == null)
        {
            this.binary_event_data = null;
        }
        else
        {
            this.binary_event_data = new BinaryEventData (clear_data, desensitized_data);
        }
    } 

    /**
     * Set Data to be associated with this Event Record. This is useful in cases 
     * where the Event Record needs to include a set of bytes that have values 
     * ranging from 0x00..0xff inclusive where Event Record instances need 
     * to be logged for user display and/or translation to a persisted format 
     * such as a relational database.
     * <p>
     * This overload allows the developer to set both the clear and the 
     * 'desensitized' version of the data in one object.
     * 
     * @param binary_event_data The data to be set.
     */
    public void setData (BinaryEventData binary_event_data)
    {
        this.binary_event_data = binary_event_data;
    }

    /**
     * Get the Data currently associated with this Event Record. This may be of use 
     * in cases where there is
     * a requirement to save an event to a persistent location such as a relational
     * database.
     *
     * @return The data associated with the Event.
     * @see #setData
     */
    public byte[] getData ()
    {
        if (binary_event_data != null)
        {
            // Passes the full event ID. Which of the two stored versions comes back is decided by
            // BinaryEventData.
            return binary_event_data.getData (this.event_id);
        }
        else
        {
            return null;
        }
    }

    /**
     * Get the low word from the int event id.
     * @param id The ID you need the low word from.
     */ 
    public static int getLowWord (int id)
    {
        // Example: 0x0001002A gives 42 and -1 gives 65535. The result always lies between 0 and
        // 65535.
        return id & 0xffff;
    }

    /**
     * Find out whether the Event Record is an Error.
     *
     * @return true when the Event is an Error, otherwise false.
     */
    public boolean isError ()
    {
        // Exact class match only, so a subclass of Error is not counted here, although belongsTo()
        // would accept it.
        return this.categories.containsKey (belvidor.realtime.sdk.eventrecorder.categories.Error.class);
    }

    /**
     * Find out whether the Event Record is a Warning.
     *
     * @return true when the Event is a Warning, otherwise false.
     */
    public boolean isWarning ()
    {
        return this.categories.containsKey (Warning.class);
    }

    /** 
     * Find out whether the Event Record is an Informational Event.
     *
     * @return true when the Event is an Informational Event, otherwise false.
     */
    public boolean isInformational ()
    {
        return this.categories.containsKey (Informational.class);

    }

    /**
     * Keeps each context under its own class and under every superclass below AContext, so a
     * lookup by a general context class finds the specific context. When two different classes
     * share a superclass, that superclass key, and every key above it, holds AGGREGATE_FLAG
     * instead of a context. get() then builds the combined context on demand.
     */
    private static class ContextMap
    {
        /**
         * A marker compared by identity that stands in for a context when several different
         * context classes share a key.
         */
        private final static String AGGREGATE_FLAG = "AF";
        private Hashtable map = new Hashtable ();

        ContextMap()
        {
        }

        /**
         * Synchronized with get() so a lookup never sees a half-finished upward walk. Both throws
         * happen before anything is put, so a refused context leaves the map unchanged.
         */
        synchronized void add(AContext context)
        {
            Class context_class = context.getClass();
            Object value = this.map.get(context_class);

            if(value == null)   // context does not exist - put it in
            {
                this.map.put(context_class, context);
            }
            else if (value == AGGREGATE_FLAG)
            {
                //we have an aggregate context, can't put new one in for this class
                throw new XSoftwareFailure("Attempt to replace an aggregated context with a simple context: [" + context.getName() + "]");
            }
            else
            {
                Class old_context_class = value.getClass();
                // Only an instance of exactly the same class may replace the stored one. A
                // different class here means a subclass context reached this key through the
                // upward walk, for example adding a plain C after a D that extends C, and that is
                // refused below.
                if (old_context_class == context_class)
                {
                    this.map.put (context_class, context);
                }
                else
                {
                    throw new XSoftwareFailure("Attempt to replace a specific context with a generic context: [" + context_class.getName() + "] replacing [" + old_context_class.getName() + "]");
                }
            }

            // traverse up the heirarchy adding/aggregating the context
            boolean propagate_aggregate = false;
            // Walk from the direct superclass up to, but not including, AContext. Example: with D
            // and E both extending C, and C extending B, adding a D maps D, C and B to it. Adding
            // an E then maps E to it, turns C into the aggregate flag and, through
            // propagate_aggregate, turns B into it as well.
            Class current_class = context_class.getSuperclass();
            while(current_class != belvidor.realtime.sdk.eventrecorder.AContext.class)
            {
                // Once a level has become an aggregate, every level above it must be one too,
                // because more than one concrete context now sits below it.
                if (propagate_aggregate)
                {
                    this.map.put (current_class, AGGREGATE_FLAG);
                }
                else
                {
                    Object current_value = this.map.get(current_class);

                    if(current_value == null)
                    {
                        this.map.put(current_class, context);
                    }
                    else if (current_value == AGGREGATE_FLAG)
                    {
                        // Set as aggregate - no point in carrying on
                        return;
                    }
                    else
                    {
                        Class current_value_class = current_value.getClass();
                        // The slot holds a direct instance of this superclass that was added on
                        // its own earlier, or an earlier instance of the same class. The new
                        // context takes its place.
                        if(current_value_class == current_class || current_value_class == context_class)
                        {
                            this.map.put(current_class, context);
                        }
                        else if (current_value_class != context_class)
                        {
                            // Two different concrete contexts now sit under this superclass, so it
                            // can no longer name just one of them.
                            this.map.put(current_class, AGGREGATE_FLAG);
                            propagate_aggregate = true;
                        }
                    }
                }
                current_class = current_class.getSuperclass();
            }
        }

        synchronized AContext get(Class context_class)
        {
            Object value = this.map.get(context_class);
            // An aggregate key gathers every stored context whose key is the requested class or a
            // subclass of it, skipping other flags. The result is a new AggregateContext on each
            // call, and nothing is cached.
            if (value == AGGREGATE_FLAG)
            {
                AggregateContext aggregate = new AggregateContext();
                Enumeration e = this.map.keys();
                while(e.hasMoreElements())
                {
                    Class c  = (Class)e.nextElement();
                    if(context_class.isAssignableFrom(c))
                    {
                        Object v = this.map.get(c);
                        if (v != AGGREGATE_FLAG)
                        {
                            aggregate.addContext((AContext)v);
                        }
                    }
                }
                return aggregate;
            }
            // Null when nothing was added under this class or any subclass of it.
            return (AContext)value;
        }
    }

    private static class ResourceBundleNotFoundException extends Exception
    {
        private int eventid;

        ResourceBundleNotFoundException (Exception exception, int event_id)
        {
            super (exception);
            this.eventid = event_id;
        }

        public String getMessage ()
        {
            // The superclass message is the cause's toString(), so the text names both the bundle
            // lookup failure and the full event ID.
            return "Resource bundle not found for EventID (" + eventid + ") " + super.getMessage ();
        }
    }
}
