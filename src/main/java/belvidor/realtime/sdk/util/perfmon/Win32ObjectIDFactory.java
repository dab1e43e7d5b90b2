package belvidor.realtime.sdk.util.perfmon;

/** 
  * A factory for obtaining a static or dynamic system index for an object
  */
class Win32ObjectIDFactory extends ObjectIDFactory
    {
    Win32ObjectIDFactory(String map_name)
        {
        super(map_name);
        }
    
    /**
     * Ids are shared per map name and id string, so repeated calls return the same object.
     */
    public ObjectID getObjectIDInstance(String id_str)
        {
        return Win32ObjectID.getWin32ObjectIDInstance(getMapName(), id_str);
        }
    
    public String toString()
        {
        return "Win32ObjectIDFactory[" + getMapName() + "]";
        }

    protected void setBaseIndex(long base_index)
    	{
    	// The base index is set on the superclass before referencers are notified, so they read
    	// the new value.
    	super.setBaseIndex(base_index);
    	Win32ObjectID.setWin32BaseIndex(getMapName(), base_index);
    	}
    }
