/*
 * Hands out view create and drop handlers bound to this strategy's datasource. Views cannot be
 * renamed.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

public class ViewStrategy extends ADatabaseObjectStrategy {
    
    
    public ViewStrategy (String datasource) {
        super (datasource);
    }
    
    @Override
    public ViewCreateHandler getObjectCreateHandler () {
        return new ViewCreateHandler (datasource); 
    }

    @Override
    public ViewDropHandler getObjectDropHandler () {
        return new ViewDropHandler (datasource);
    }
    
    @Override
    public ADatabaseObjectRenameHandler getObjectRenameHandler () {
        // This always throws, so no rename handler is ever returned.
        throw new XUnsupportedOperation ("The renaming of views is not supported.");
    }       
    
}
