package belvidor.realtime.apps.systeminfo.infocollection.items;

/**
 * A property whose value is always null; only the name and the directory flag carry information.
 */
public class DirListingEntry extends Property
{
    private boolean is_directory = false;

    /**
     * Create this property.
     * </p>
     * @param unique_name   the unique name of this directory listing entry. For example, configuration
     *                      file name, or product layer path.
     */
    public DirListingEntry(String unique_name)
    {
        this(unique_name, false);
    }
    
    /**
     * Create this property.
     * </p>
     * @param unique_name   the unique name of this directory listing entry. For example, configuration
     *                      file name, or product layer path.
     * @param is_directory  true if this entry represents a directory
     */
    public DirListingEntry(String unique_name, boolean is_directory)
    {
        // The name goes through AInfoItem escaping, so paths with backslashes are stored with
        // doubled backslashes.
        super(unique_name, null);
        this.is_directory = is_directory;
    }
    
    /**
     * Returns a flag indicating whether this entry represents a directory.
     * </p>
     * @return a flag indicating whether this entry represents a directory
     */
    public boolean isDirectory()
    {
        return is_directory;
    }
}
