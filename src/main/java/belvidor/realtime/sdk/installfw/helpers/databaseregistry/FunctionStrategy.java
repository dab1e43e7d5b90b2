/*
 * Supplies handlers for function objects: each call returns a new create or drop handler bound to
 * the same datasource, while asking for a rename handler always throws XUnsupportedOperation.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

public class FunctionStrategy extends ADatabaseObjectStrategy
{
    public FunctionStrategy(String datasource)
    {
        super(datasource);
    }
    
    public FunctionCreateHandler getObjectCreateHandler()
    {
        return new FunctionCreateHandler(datasource);
    }
    public FunctionDropHandler getObjectDropHandler()
    {
        return new FunctionDropHandler(datasource);
    }
    public ADatabaseObjectRenameHandler getObjectRenameHandler()
    {
        throw new XUnsupportedOperation("The renaming of functions is not supported.");
    }
}
