package belvidor.realtime.apps.certmgr;

import java.util.Enumeration;

import belvidor.realtime.apps.certmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Instance class responsible for the collection counters of the {@link PerfMonManager}. Each instance 
 * reports the size of one registered collection.
*/
class PerfMonCollectionInstance extends PerfMonInstance
{
  // if set true, the collection registry is disabled and collection sizes are not updated.
  private static boolean disabled = CollectionRegistry.getInstance().isDisabled();
  
  /**
   * Creates the collection instance with the given name and with the passed perf. object.
   */
  PerfMonCollectionInstance( PerfObject profiler_perf_object, String name )
  {
    this( profiler_perf_object, null, name );
  }

  /**
   * Creates the collection instance with the given name and with the passed perf object & total instance. 
   */
  PerfMonCollectionInstance( PerfObject profiler_perf_object, PerfMonCollectionInstance total_instance, String name )
  {
    super( profiler_perf_object, name );
    
    // Returning before open leaves the instance flagged closed, so updateCollectionSize returns
    // early and never touches the unset counter.
    if( PerfMonManager.initError() )
      return;
    
    this.total_instance = total_instance;

    //  get the perfmon counters for this collection 
    collection_size = getNumericCounter( PerfDefns.COLLECTION_SIZE );
    
    // Opened only once the counter is assigned, so no update can see a null counter.
    super.open();
  }

  public void initializeCounterValues()
  {
    // if the instance is closed, then there is nothing to initialize
    if( isClosed() )
      return;
  }
 
  public void updateCollectionSize( int size )
  {
    if( isClosed() )
      return;
    
    collection_size.setValue( size ) ;
  }

  static void updateCollectionSizes() 
  {
    try
    {
      // disabled is read once, when the class loads; a later change to the registry's disabled
      // state is not picked up.
      if( disabled )
        return;
      
      int total_size = 0;
      for( Enumeration eenum = CollectionRegistry.getInstance().getCollectionNames(); eenum.hasMoreElements(); )
      {
        String name = ( String )eenum.nextElement();
        
        int collection_size = CollectionRegistry.getInstance().getCollectionSize( name ); 
        // Each collection is reported under its own registered name, then the running total is
        // added.
        PerfMonManager.updateCollectionSize( name, collection_size );

        total_size += collection_size;
      }
      // The total is reported last, under "Collection " followed by the total instance name.
      PerfMonManager.updateCollectionSize( "Collection " + PerfInstance.getTotalInstanceName(), total_size );
    }
    catch( Exception e )
    {
      // Any failure stops the loop; sizes already reported keep their new values and the total is
      // not updated.
      EventRecorder.recordEvent( e );
    }
  }

  private PerfMonCollectionInstance total_instance;  
  private ICounterNumeric collection_size;
}
