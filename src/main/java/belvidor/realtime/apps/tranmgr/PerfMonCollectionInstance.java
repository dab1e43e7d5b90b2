/*
 * Publishes collection sizes to performance counters. Each instance wraps one collection-size
 * counter. The static updateCollectionSizes pass reads every collection named in
 * CollectionRegistry, pushes each size through PerfMonManager and sums them. At most once per 30
 * seconds it also walks source and sink nodes, their store-and-forward queues, their recon
 * entities and the pin-velocity table, and publishes those sums under fixed names. The total
 * counter then gets this call's registered sizes plus the dynamic sizes kept from the last scan,
 * held in the shared static fields last and dynamic_size.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.Enumeration;

import belvidor.realtime.apps.tranmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonCollectionInstance extends PerfMonInstance
{
// -----------------------------------------------------------------------------------------------------------
// initialisation
// -----------------------------------------------------------------------------------------------------------

	private static boolean disabled = CollectionRegistry.getInstance().isDisabled();

	private PerfMonCollectionInstance total_instance;

	PerfMonCollectionInstance( PerfObject profiler_perf_object, String name )
	{
		this( profiler_perf_object, null, name );
	}
	
	PerfMonCollectionInstance( PerfObject profiler_perf_object, PerfMonCollectionInstance total_instance, String name )
	{
		super( profiler_perf_object, name );
		// On a PerfMonManager init error the constructor returns before fetching the counter or
		// calling open(), leaving collection_size null.
		if ( PerfMonManager.initError() )
			return;
		
		this. total_instance = total_instance;

		// get counters
		collection_size = getNumericCounter( PerfDefns.COLLECTION_SIZE );
		super.open();
	}

	public void initializeCounterValues()
	{
		if ( isClosed() )
			return;
	}
	
	/**
	 * Overwrites the counter with the absolute size and forwards nothing to total_instance. The
	 * total is written by updateCollectionSizes.
	 */
	public void updateCollectionSize( int size )
	{
		if ( isClosed() )
			return;

		collection_size.setValue( size );
	}
	
	/**
	 * Set at class load, so the first dynamic scan happens only after 30 seconds have passed since
	 * then. Until that scan dynamic_size stays 0 and the total equals the registered sizes alone.
	 */
	static long last = System.currentTimeMillis();
	
	/**
	 * Sum of the dynamic collection sizes found by the last scan.
	 */
	private static int dynamic_size = 0;
	
	static void updateCollectionSizes()
	{
		try
		{
			// disabled is read once when the class loads, so later changes in CollectionRegistry
			// do not alter it.
			if ( disabled )
				return;

			// On calls between scans the total adds the dynamic sizes found by the last 30-second
			// scan.
			int total_size = 0;
			Enumeration collections = CollectionRegistry.getInstance().getCollectionNames();
			while ( collections.hasMoreElements() )
			{
				String name = (String) collections.nextElement();
				
				int collection_size = CollectionRegistry.getInstance().getCollectionSize( name );
				PerfMonManager.updateCollectionSize( name, collection_size );
				total_size += collection_size;
			}
			
			// Snapshot of the registered sum taken before dynamic sizes are added. It is used for
			// the published total and to isolate dynamic_size below.
			int registered_size = total_size;

			// every 30 secs
			if ( (System.currentTimeMillis() - last) >= 30 * 1000 )
			{
				// The timestamp moves before scanning, so a scan that throws is not retried until
				// the next 30-second window, and dynamic_size keeps its previous value meanwhile.
				last = System.currentTimeMillis();
			
				// dynamic collections
				int node_entities = 0;
				int node_timers = 0;
				int recon_entity_batch_date_mapping_size = 0;
				int recon_entity_batch_nr_mapping_size = 0;
				int trans_in_flight = 0;
				int tran_maps = 0;
				int tran_reservation_keys = 0;
				int allocated_send_slots = 0;

				// calculate the sizes of dynamic collections
				Enumeration source_nodes = Config.source_node_mgr.getNodes();
				// When getNodes returns null, the source side adds 0 to every dynamic sum.
				if ( source_nodes != null )
				{
					while ( source_nodes.hasMoreElements() )
					{
						SourceNode src = (SourceNode)source_nodes.nextElement();
						
						// source node collections
						node_timers += src.getNrTimers();
						node_entities += src.getNrReconEntities();

						// saf
						StoreAndForwardQueue safq = src.getStoreAndForwardQueue();
						trans_in_flight += safq.getNrTransInFlight();
						tran_maps += safq.getTranMapsSize(); 
						tran_reservation_keys += safq.getTranReservationKeysSize(); 
						allocated_send_slots += safq.getAllocatedSendSlotsSize(); 
								
						// entities
						Enumeration recon_entities = src.getReconEntities();
						while ( recon_entities.hasMoreElements() )
						{
							ReconEntity re = (ReconEntity)recon_entities.nextElement();
							recon_entity_batch_date_mapping_size  += re.getBatchDateToBatchMappingSize();
							recon_entity_batch_nr_mapping_size  += re.getBatchNrToBatchMappingSize();
						}
					}
				}

				Enumeration sink_nodes = Config.sink_node_mgr.getNodes();
				if ( sink_nodes != null )
				{
					while ( sink_nodes.hasMoreElements() )
					{
						SinkNode snk = (SinkNode)sink_nodes.nextElement();
						
						// sink node collections
						node_timers += snk.getNrTimers();
						node_entities += snk.getNrReconEntities();

						// saf
						StoreAndForwardQueue safq = snk.getStoreAndForwardQueue();
						trans_in_flight += safq.getNrTransInFlight();
						tran_maps += safq.getTranMapsSize(); 
						tran_reservation_keys += safq.getTranReservationKeysSize(); 
						allocated_send_slots += safq.getAllocatedSendSlotsSize(); 
								
						// entities
						Enumeration recon_entities = snk.getReconEntities();
						while ( recon_entities.hasMoreElements() )
						{
							ReconEntity re = (ReconEntity)recon_entities.nextElement();
							recon_entity_batch_date_mapping_size  += re.getBatchDateToBatchMappingSize();
							recon_entity_batch_nr_mapping_size  += re.getBatchNrToBatchMappingSize();
						}
					}
				}

				total_size += node_entities;
				total_size += node_timers;
				total_size += recon_entity_batch_date_mapping_size;
				total_size += recon_entity_batch_nr_mapping_size;
				total_size += trans_in_flight;
				total_size += tran_maps;
				total_size += tran_reservation_keys;
				total_size += allocated_send_slots;
				
				// node collections
				PerfMonManager.updateCollectionSize( "Node.entities", node_entities );
				PerfMonManager.updateCollectionSize( "Node.timers", node_timers );
				
				// recon entity collections
				PerfMonManager.updateCollectionSize( "ReconEntity.batch_nr_to_batch_mapping", recon_entity_batch_nr_mapping_size );
				PerfMonManager.updateCollectionSize( "ReconEntity.batch_date_to_batch_mapping", recon_entity_batch_date_mapping_size );
				
				// saf collections
				PerfMonManager.updateCollectionSize( "SAFQ.trans_in_flight", trans_in_flight );
				PerfMonManager.updateCollectionSize( "SAFQ.tran_maps", tran_maps );
				PerfMonManager.updateCollectionSize( "SAFQ.tran_reservation_keys", tran_reservation_keys );
				PerfMonManager.updateCollectionSize( "SAFQ.allocated_send_slots", allocated_send_slots );

				// pin velocity
				total_size += updateCounter( "PinVelocity.pin_tries", PinVelocityManager.getTotalPinTriesSize() );
				// Example: registered collections total 120 and the scan finds 80 dynamic entries,
				// including pin tries, so dynamic_size becomes 80 and the total shows 200. A call
				// 10 seconds later with registered sizes at 130 shows 210, reusing the 80.
				dynamic_size = total_size - registered_size;
			}	

			// update totals
			PerfMonManager.updateCollectionSize( "Collection " + PerfInstance.getTotalInstanceName(), registered_size + dynamic_size );
		}
		catch ( Exception e )
		{
			// Any Exception is printed and swallowed, so none reaches the caller, and the total
			// counter is not updated on that call.
			e.printStackTrace();
		}
	}
	
	/**
	 * Publishes one named size and returns it, so the caller can add it to the running total in
	 * one expression.
	 */
	private static int updateCounter( String name, int value )
	{
		PerfMonManager.updateCollectionSize( name, value );
		return value;
	}

// -----------------------------------------------------------------------------------------------------------
// private
// -----------------------------------------------------------------------------------------------------------

	private ICounterNumeric collection_size;
}
