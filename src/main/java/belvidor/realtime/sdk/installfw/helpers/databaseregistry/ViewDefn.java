/*
 * Holds a view's name and the lines of its definition.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

public class ViewDefn extends ADatabaseObjectDefn {
    
    
    public ViewDefn (String view_name, String[] defn) {
        super (view_name, defn);
    }
}
