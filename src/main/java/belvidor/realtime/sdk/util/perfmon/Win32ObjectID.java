/*
 * Interns ID objects per map name and per ID string, and relays base-index changes to the
 * definitions that use them. getWin32ObjectIDInstance returns the same instance for the same pair,
 * creating the inner table and the ID on first request. Definition impls register themselves with
 * addCallback. setWin32BaseIndex walks every ID created for a map and calls notifyOwner, which
 * calls refresh on each registered callback so it can recompute title indices from getSystemIndex.
 */
package belvidor.realtime.sdk.util.perfmon;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 
   * A mapping from objects to their corresponding IDs
 */
class Win32ObjectID extends ObjectID
    {
    //---------------------------------------------------------------------------------------------
    // CLASS DATA
    //---------------------------------------------------------------------------------------------
    
    private static Hashtable map_instances = new Hashtable();

    //---------------------------------------------------------------------------------------------
    // MEMBER DATA
    //---------------------------------------------------------------------------------------------

	private static Hashtable	next_id_map = new Hashtable();
	private static Hashtable	base_indices = new Hashtable();
    /**
     * Kept alongside the same values passed to ObjectID.
     */
    private String              map_name;
    private String              id_str;
    /**
     * Every registered callback; duplicates are not filtered, so a callback added twice is
     * refreshed twice.
     */
    private Vector              callbacks = new Vector();
    
    //---------------------------------------------------------------------------------------------
    // PRIVATE CONSTRUCTOR 
    //---------------------------------------------------------------------------------------------
    
    private Win32ObjectID(String map_name, String id_str)
		{
		super(map_name, id_str);
		this.id_str = id_str;
		this.map_name = map_name;
		}

    //---------------------------------------------------------------------------------------------
    // CALLBACK SUPPORT
    //---------------------------------------------------------------------------------------------

	void addCallback(ICallback callback)
		{
		// register referencer to be notified when we are changed
		callbacks.addElement(callback);
		}
	
	void notifyOwner()
		{
		// notify referencer when we are changed
    	Enumeration e = callbacks.elements();
    	// Callbacks run in the order they were added.
    	while (e.hasMoreElements())
    	    {
    	    ICallback callback = (ICallback)e.nextElement();
    	    callback.refresh(this);
    	    }
		}

	//---------------------------------------------------------------------------------------------
	// NON-PUBLIC INTERFACE
	//---------------------------------------------------------------------------------------------

    protected long getSystemIndex()
        {
        return super.getSystemIndex();
        }
    
    protected long getRelativeIndex()
        {
        return super.getRelativeIndex();
        }
    
    //---------------------------------------------------------------------------------------------
    // FACTORY METHOD
    //---------------------------------------------------------------------------------------------
    
    static synchronized Win32ObjectID getWin32ObjectIDInstance(String map_name, String id_str)
        {
        // The method is synchronized, so the check-and-create is atomic and two threads asking for
        // the same pair share one ID.
        Hashtable instances = (Hashtable)map_instances.get(map_name);
        if (instances == null)
            {
            instances = new Hashtable();
            map_instances.put(map_name, instances);
            }
        
        Win32ObjectID id = (Win32ObjectID)instances.get(id_str);
        if (id == null)
            {
            id = new Win32ObjectID(map_name, id_str);
            instances.put(id_str, id);
            }
        
        return id;
        }
    
    /**
     * base_index itself is not stored here; Win32ObjectIDFactory.setBaseIndex calls its superclass
     * first, so callbacks run after the superclass has the new base. The map must already hold an
     * ID table, created by an earlier getWin32ObjectIDInstance call for map_name.
     */
    static void setWin32BaseIndex(String map_name, long base_index)
        {
        Enumeration e = ((Hashtable)map_instances.get(map_name)).elements();
        while (e.hasMoreElements())
            {
            Win32ObjectID id = (Win32ObjectID)e.nextElement();
            id.notifyOwner();
            }
        }
    
    //---------------------------------------------------------------------------------------------
    // CALLBACK INTERFACE
    //---------------------------------------------------------------------------------------------
    
    interface ICallback
        {
        void refresh(Win32ObjectID id);
        }
    }
