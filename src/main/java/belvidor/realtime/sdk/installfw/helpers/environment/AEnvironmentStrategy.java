/*
 * Abstract access to environment variables and to the path-list separator. The one-argument
 * getVariable passes a null default, so a missing variable yields null.
 */
package belvidor.realtime.sdk.installfw.helpers.environment;

public abstract class AEnvironmentStrategy {

    public abstract String getPathSeparator ();

    public String getVariable (String name) {
        return getVariable (name, null);
    }
    
    public abstract String getVariable (String name, String default_value);

    public abstract void setVariable (String name, String value) throws Exception;

    public abstract void deleteVariable (String name) throws Exception;

}
