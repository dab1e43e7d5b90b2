/*
 * Resolves an application name to the class path URLs listed in that application's .classpath
 * file, for use by ClassMediator. resolve casts the location object to a String, and
 * resolveClassPathFile then looks up the file name, checks that the file exists and wraps it in a
 * ClassPathFile. resolve finally converts the file's entries to URLs, and any failure on the way
 * is rethrown as ClassNotFoundException carrying the original cause.
 */
package belvidor.realtime.sdk.env;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import belvidor.realtime.sdk.util.ClassMediator;
import belvidor.realtime.sdk.util.ClassPathFile;

public class RealtimeClassMediator
extends ClassMediator
{
    public RealtimeClassMediator (Map _classpath_visibility)
    {
        super (_classpath_visibility);
    }
    
    /**
     * The location must be a String application name; any other type makes the cast throw
     * ClassCastException, which is not wrapped.
     */
    @Override
    protected URL [] resolve (Object _classpath_location)
    throws ClassNotFoundException
    {
        ClassPathFile cpf;
        
        try 
        {
            cpf = resolveClassPathFile((String)_classpath_location);
        } 
        catch (IOException e) 
        {
            throw new ClassNotFoundException ("Failed to resolve the classpath file for " +
                                              "[" + _classpath_location + "]", e);
        }
        
        try 
        {
            return toURLArray (cpf.getClassPathEntries ());
        } 
        catch (MalformedURLException e) 
        {
            throw new ClassNotFoundException ("Failed to resolve the classpath entries in " + 
                                              "[" + cpf.getFile ().getPath () + "]", e);
        }
    }
    
    /**
     * The classpath file lives at <location>/java/.classpath, where location is the application's
     * registered location or a directory under the Belvidor directory.
     */
    private ClassPathFile resolveClassPathFile (String _application_name)
    throws IOException
    {
        // loads the classpaths from the .classpath definition for the
        // _application_name specified, found in the <app-location>/java directory.
        //
        String classpathfile_name;
        try 
        {
            classpathfile_name = resolveClassPathFileName (_application_name);
            if (classpathfile_name == null)
            {
                throw new XClassPathFileResolutionFailure (_application_name);
            }
        } 
        catch (Exception e) 
        {
            // This catch also receives the failure thrown just above for an unknown application,
            // so that case arrives wrapped in a second XClassPathFileResolutionFailure with the
            // first as its cause.
            throw ((XClassPathFileResolutionFailure)(new XClassPathFileResolutionFailure (_application_name)).initCause (e));
        }
        
        File classpathfile = new File (classpathfile_name);
        if (!classpathfile.exists ())
        {
            throw new XClassPathFileNotFound (classpathfile_name);
        }
        return new ClassPathFile (classpathfile);
    }

    private String resolveClassPathFileName (final String _application_name) throws Exception
    {
        ApplicationRegistry app_registry = Shell.getApplicationRegistry ();
        ApplicationRegistry.ApplicationDefn application = app_registry.getApplicationDefn (_application_name);
        if (application == null)
        {
            // Null marks an unregistered application; the caller turns it into
            // XClassPathFileResolutionFailure.
            return null;
        }
        
        String location = application.getLocation ();
        
        if (location == null)
        {
            // With no registered location, an application named My App resolves to <Belvidor
            // directory>/my_app, and the name built below becomes <Belvidor
            // directory>/my_app/java/.classpath.
            location = Shell.joinPaths (Shell.getBelvidorDirectory (), 
                                        _application_name.toLowerCase ().replace (' ', '_'));
        }
        
        String classpath_filename = Shell.joinPaths (location, "java", ".classpath");
        return classpath_filename;
    }
}
