/*
 * Stores, reads and removes installer data types in a JNDI naming service. Each operation builds a
 * fresh InitialContext from the given factory class name and provider URL, then binds, looks up or
 * unbinds a name. Any NamingException is wrapped in an InstallException. normalizeProviderURL
 * tidies file: provider URLs through FileHelper.normalize.
 */
package belvidor.realtime.sdk.installfw.helpers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.typedefs.ADataType;

// TODO: Add JavaDoc and comment class
public class JNDIHelper
{
    
    // ////////////// //
    // Member Fields  //
    // ////////////// //
    
    private static JNDIHelper jndi_helper = null;     /** Unique instance of the class (singleton) */
    
    private Project project = null;
    
    
    // ////////////// //
    // Class Methods  //
    // ////////////// //
    
    protected JNDIHelper(Project project)
    {
        this.project = project;
    }
    
    /**
     * Only the project from the first call is kept. Later calls get the same instance whatever
     * project they pass.
     */
    public static JNDIHelper getInstance(Project project)
    {
        if (jndi_helper == null)
        {
            jndi_helper = new JNDIHelper(project);
        }
        return jndi_helper;
    }
    
    
    // ////////////// //
    // JNDI Methods   //
    // ////////////// //
    
    public ADataType loadDataType(String ref_id, String context_factory, String context_url)
    {
        try
        {
            Context initial_context = getInitialContext(context_factory, context_url);
            // The cast assumes the name resolves to an ADataType; any other bound object raises
            // ClassCastException.
            return (ADataType) initial_context.lookup(ref_id);
        }
        catch (NamingException e)
        {
            throw new InstallException("Unable to check if reference exists.", 1, e);
        }
    }
    
    public void removeDataType(String ref_id, String context_factory, String context_url)
    {
        try
        {
            Context initial_context = getInitialContext(context_factory, context_url);
            // Under the JNDI Context contract, unbinding a name that is not bound succeeds without
            // error.
            initial_context.unbind(ref_id);
        }
        catch (NamingException e)
        {
            throw new InstallException("Unable to delete reference \"" + ref_id + "\"", 1, e);
        }
    }
    
    
    public void storeDataType(String ref_id, ADataType datatype, String context_factory, String context_url)
        throws InstallException
    {
        try
        {
            Context initial_context = getInitialContext(context_factory, context_url);
            // rebind replaces any existing binding under ref_id. What gets bound is the data
            // type's reference, not the object itself.
            initial_context.rebind(ref_id, datatype.getReference());
        }
        catch (NamingException e)
        {
            throw new InstallException("Unable to bind reference \"" + ref_id + "\".", 1, e);
        }
    }
    
    
    public String normalizeProviderURL(String context_url) throws MalformedURLException
    {
        if (context_url != null)
        {
            // A non-null input must be a well-formed URL or MalformedURLException propagates. A
            // null URL is returned as null.
            URL url = new URL(context_url);
            if (url.getProtocol().equals("file"))
            {
                String path = FileHelper.getInstance().normalize(url.getPath()).getAbsolutePath();
                // Only the protocol and the normalized path are kept, so any host or query is
                // dropped. For example, "file:/opt/x/../jndi" becomes "file:/opt/jndi" on Unix.
                // normalize throws if the path is not absolute.
                context_url = url.getProtocol() + ":" + path;
            }
        }
        return context_url;
    }
    

    // ///////////// //
    // Internal    //
    // ///////////// //
    
    protected Context getInitialContext(String factory, String url) throws InstallException
    {
        try
        {
            // The system properties are cloned so the two entries below do not change the JVM-wide
            // settings. Because Properties is a Hashtable, a null factory or URL makes put throw
            // NullPointerException.
            Properties environment = (Properties) System.getProperties().clone();
            environment.put(Context.INITIAL_CONTEXT_FACTORY, factory);
            environment.put(Context.PROVIDER_URL, url);
            return new InitialContext(environment);
        }
        catch (NamingException e)
        {
            throw new InstallException("Unable to retrieve initial context.", 1, e);
        }
    }

}
