package belvidor.realtime.sdk.util.perfmon;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Format;
import belvidor.realtime.sdk.util.win32.RegistryException;
import belvidor.realtime.sdk.util.win32.RegistryKey;
import belvidor.realtime.sdk.util.win32.SharedMemory;
import belvidor.realtime.sdk.util.win32.StructUtil;
import belvidor.realtime.sdk.util.win32.Win32Mutex;

/**
* Win32 specific implementation of <code>Publisher</code> which is
* responsible for packing a collection of perf objects, counters and
* instances into a collection of packed memory mapped buffers and
* registry keys.
* 
*/
class Win32Publisher extends Publisher
{
   //=========================================================================
   // PRIVATE CONSTANTS
   
   /** Our version number const. */
   private static final int PERF_MAP_VERSION = 1;

   
   //=========================================================================
   // MEMBER VARIABLES
   
   /** Map byte array. */
   private byte[] map_buffer;
   
   /** Used to ensure that a unique name is used for the shared memory map. */
   private long map_mutator;

   /** Shared memory which keeps the latest version of the perf map. */
   private SharedMemory shared_mem;
   
   /** Mutex for sync'ing access to the shared memory map. */
   private Win32Mutex shared_mem_mutex;
   
   /** The base index into the counter names vector for our counters. */
   private long base_index;

   /** Offest into the current objects counter block to allocate for a new 
    *  counter defn.
    */
   private int current_counter_data_offset;

   /** The last heartbeat time in ms. */
   private long last_heartbeat = -1;
   
   /** Has the structure of the map changed since the last flush to the shared
    *  memory buffer.
    */
   private boolean instances_changed_since_last_flush = true;
   
   
   
   //=========================================================================
   // CONSTRUCTORS
   
   /**
    * Constructor.
    * 
    * @param perf_map Perf map that we must publish.
    */
   Win32Publisher(PerfMap perf_map)
   {
      super(perf_map);
   } // ctor

   
   
   //=========================================================================
   // PUBLIC/PROTECTED METHODS
   
   
   /**
    * <p>
    * Pack the perfcounter hierachy into a shared memory buffer.
    * </p>
    * <p>
    * Rules for when to call this method:
    * - When the map's definition is complete 
    * - When a new instance has been created
    * 
    * The shared memory is only reallocated when the packed map no longer
    * fits into it.
    * </p>
    */
   public void pack(boolean initial_packing)
   {
      getPerfMap().getObjectDefns();
   
      //
      // Calculate the final size all the structures will need to be.
      //
      SizeCalculator size_calc = new SizeCalculator(); 
      // The first walk only sums sizes, so passing initial_packing here lets getImpl rebuild the
      // impls before anything is measured; the later walks reuse those same impls and must see the
      // same structures in the same order, or the packed data would not fit the sized buffer.
      this.walkMap(size_calc, initial_packing);

      //
      // Allocate data space for the mapping.
      //
      PerfMonDebugFile.getInstance().writeLine("size: "+ size_calc.getSize());
      // A fresh buffer is allocated on every pack, so instances already created keep writing into
      // the old array until the packer overlays them onto this one.
      this.map_buffer = new byte[size_calc.getSize()];

      //
      // Pack the data into the allocated space.
      //
      DataPacker data_packer = new DataPacker(map_buffer, 
                                              size_calc.getPerfDataOffset());
      // Packing writes each struct at the offset just past the quick reference list, which
      // SizeCalculator measured as 10 header bytes plus 12 per object; with 3 objects perf data
      // begins at 46.
      this.walkMap(data_packer, false);
      PerfMonDebugFile.getInstance().writeLine("packed");
      if (initial_packing)
      {
         //
         // Calculate the hashes for the new mapping.
         //
         HashCalculator hc = new HashCalculator();
         // Hashes are taken only on initial packing, because they identify the map's definition to
         // RegistryManager; later packs only add instances and leave the definition unchanged.
         this.walkMap(hc, false);
         
         byte[] md5_hash = hc.getMd5Hash();
         byte[] sha_hash = hc.getShaHash();
         
         PerfMonDebugFile.getInstance().writeLine("MD5="+Convert.toStringHex(md5_hash));
         PerfMonDebugFile.getInstance().writeLine("SHA="+Convert.toStringHex(sha_hash));
         
         //
         // Install the map using the hashes from above, and get our base 
         // counter index from the install. If the map already exists, then 
         // base index will be the index into the counter names vector.
         //
         ALanguageResources lang_resources = 
            this.getPerfMap().loadEnglishResources();

         ObjectID[] counter_list = hc.getIDList();
         
         // The returned base index must reach the ID factory before the map is published, since
         // counter IDs are resolved against it.
         this.base_index = RegistryManager.install(
            md5_hash, 
            sha_hash, 
            this.getComponentName(), 
            lang_resources, 
            counter_list);
         
         PerfMonDebugFile.getInstance().writeLine("Base index=" + base_index);
         
         //
         // Set the new base index on the object ID factory.
         //
         this.getPerfMap().getObjectIDFactory().setBaseIndex(this.base_index);
         
         //
         // Allocate a new shared memory segment to contain the map, and flush
         // the map to the new segment.
         //
         this.initSharedMemory(this.map_buffer);
         // The packed buffer is stored as the component's default map, which is why this runs only
         // after initSharedMemory has published the same buffer.
         RegistryManager.storeDefaultMap(this.getComponentName(), map_buffer);
         
         //
         // Write object ID list.
         //
         PerfMonDebugFile.getInstance().writeLine("=====================================");
         for (int i = 0; i < counter_list.length; i++)
            PerfMonDebugFile.getInstance().writeLine(counter_list[i].toString());
         PerfMonDebugFile.getInstance().writeLine("=====================================");
         
         //
         // Notify via the registry that a sync is required.
         //
         this.notifyAppSyncRequired();
      }
      else
      {
         //
         // Reallocate the shared memory if the map has outgrown it.
         //
         if (this.shared_mem.getSize() < this.map_buffer.length)
            this.initSharedMemory(this.map_buffer);
      }
   } // pack
   
   
   /**
    * <p>
    * Flush any packed data that has not already been flushed. The 
    * implementation detail here is Win32 specific, the generic behaviour is
    * to flush the perf data to whatever transport is used to publish the 
    * perfmap.
    * </p>
    * <p>
    * Win32 flushes rarely, instances use an alternative technique, they 
    * write directly to the perf map buffer in main memory directly like
    * they don't affect or move anything in the map buffer (except for 
    * creating new instances, which is done via the <code>pack</code> call.) 
    * They can influence what's in main memory by altering only counter
    * values. This means they don't need to flush buffer memory to the 
    * shared area. Instead what happens is that periodically the whole 
    * in-memory buffer is copied into the shared buffer.
    * </p>
    */
   public void flush()
   {
      this.flushMapBuffer();
   } // flush
   

   /**
    * Called to inform that the perf map initialisation is complete. This 
    * allows classes extending from Publisher to add initialisation code that
    * is post map heirarchy construction.
    */
   public void initCompleted()
   {
   } // initCompleted
   
   
   /**
    * Returns the base index for this map.
    * @return base index.
    */
   public long getBaseIndex()
   {
      return this.base_index;
   } // getBaseIndex
   
   
   /**
    * <p>
    * Sub-class generic construction method for an OS-aware 
    * <code>ObjectDefnImpl</code> implementation,
    * </p>
    * <p>
    * Unlike other platforms. the Win32 implementation is different because
    * we must store additional data structures (registry settings) so we must
    * use a custom implementation. Other Publishers may use the 
    * <code>ObjectDefnImpl</code> default implmentation directly. 
    * </p>
    * @param object_defn Associated object definition.
    * @param id Initialised object's identifier,
    * @param default_counter Default counter.
    * @param detail_level Detail level to associate with the object.
    * @param counter_defns Counters.
    * @param num_counters The number of counters the object will support.
    * @param num_instances Number of instances allowed.
    * @return implementation object.
    */
   protected ObjectDefnImpl newObjectDefnImpl(ObjectDefn object_defn, 
                                              ObjectID id, 
                                              ObjectID default_counter, 
                                              DetailLevel detail_level, 
                                              CounterDefn[] counter_defns,
                                              int num_counters, 
                                              long num_instances)
   {
      //
      // Resolve dynamic objects.
      //
      if (num_instances == -1)
         num_instances = -1;

      //
      // Calculate the length of the structures used to describe this object's 
      // counters. This length is included in the object defn's record length.
      //
      int ctr_defns_size = 0;
      for (int i = 0; i < counter_defns.length; i++)
         ctr_defns_size += 
            ((IWin32Packable)counter_defns[i].getImpl(false)).toMsgSize();
      
      //
      // Reset the counter data offset.
      //
      this.current_counter_data_offset = 0;
      
      return new Win32ObjectDefnImpl(
         object_defn,
         (Win32ObjectID)id, 
         detail_level, 
         num_counters, 
         (Win32ObjectID)default_counter, 
         num_instances,
         ctr_defns_size);
   } // newObjectDefnImpl
   
   
   /**
    * <p>
    * Sub-class generic construction method for an OS-aware 
    * <code>InstanceDefnImpl</code> implementation,
    * </p>
    * <p>
    * The Win32 implementation is different because we must fill a shared 
    * memory buffer with the same data structure.
    * </p>
    * @param object_defn Associated <code>ObjectDefn</code>.
    * @param name The instance's name.
    * @param counter_list The list of counters with which to populate the
    *                     instance.
    * @return implementation object.
    * @throws OutOfMapSpaceException Thrown if the map can't allow the data
    *                                that will be published by this action.
    */
   protected InstanceDefnImpl newInstanceDefnImpl(
      ObjectDefn object_defn, 
      String name, 
      PerfCounter[] counter_list) 
   throws OutOfMapSpaceException
   {
      //
      // NOTE: There is _NO_ check on the validity of the request to add the 
      //       instance and corresponding data to the map. It should always 
      //       be ok if correct sizes were calculated in the first place.
      //
      
      //
      // Allocate space for the instance's counter data.
      //
      Win32InstanceDefnImpl win32_instance_defn;
      Win32CounterBlockImpl win32_counter_block;
      
      if (object_defn.allowInstances())
      {
         //
         // Calculate the byte offset for this instance.
         //
         Win32ObjectDefnImpl win32_obj_defn = 
            (Win32ObjectDefnImpl)object_defn.getImpl();

         // Each instance takes the next slot in the padding space reserved after the object's
         // instances; nothing here checks that the slot fits inside that space.
         int inst_ofs = win32_obj_defn.getNextInstanceOffset();
         
         PerfMonDebugFile.getInstance().writeLine("Next instance offset: "+inst_ofs);
         
         //
         // Use a local variable to track the offset into the map's data 
         // buffer so that we can later simply add the total space used by the 
         // instance and counter block to the object defn & instance defn 
         // offset pointer.
         //
         int ctr_block_ofs = inst_ofs;
         
         //
         // Create the new Win32 structures that will overlay on the data
         // buffer.
         //
         win32_instance_defn = 
            new Win32InstanceDefnImpl(
               name, 
               this.getMapBuffer(),
               inst_ofs);

         //
         // Calculate the size of the instance defn struct and adjust the 
         // offset at which the counter block struct should be overlayed.
         //
         ctr_block_ofs += win32_instance_defn.toMsgSize();
         
         PerfMonDebugFile.getInstance().writeLine("Counter block offset: "+ctr_block_ofs);
   
         // The counter block sits right after the instance definition; for a 40-byte instance
         // definition at offset 200 it starts at 240.
         win32_counter_block = 
            new Win32CounterBlockImpl(
               counter_list,
               this.getMapBuffer(),
               ctr_block_ofs);

         //
         // Now we know the total size to advance the object defn's instance
         // offset pointer. So tell the object defn to do so.
         //
         PerfMonDebugFile.getInstance().writeLine("Advance instance offset by delta: "+
            (win32_instance_defn.toMsgSize() + win32_counter_block.toMsgSize()) + 
            " = "+ win32_instance_defn.toMsgSize() + " + " +
            win32_counter_block.toMsgSize());
         
         // Advancing by both sizes keeps the next instance from overlapping this one's counter
         // block.
         win32_obj_defn.advanceInstanceOffset(
            win32_instance_defn.toMsgSize() + 
            win32_counter_block.toMsgSize());
      }
      else
      {
         //
         // Create an instance of the struct implementations used.
         //
         win32_instance_defn = new Win32InstanceDefnImpl(name);
         // Objects without instances get structs not bound to the map buffer; their data is packed
         // through the total instance during walkMap.
         win32_counter_block = new Win32CounterBlockImpl(counter_list);
      }
      
      //
      // Tell the instance defn that its buffered data must be initialised 
      // when it is used. 
      //
      win32_instance_defn.registerCounterBlockImpl(win32_counter_block);
      
      //
      // Return the new instance to the superclass for final approval.
      //
      return win32_instance_defn;
   } // newInstanceDefnImpl
   

   /**
    * Allows each <code>Publisher</code> implementation to construct an
    * array of <code>CounterDefnImpl</code> objects.
    * 
    * @param id Identifier for new CounterDefnImpl object.
    * @param default_scale Default scaling factor.
    * @param detail_level The counter's detail level.
    * @param counter_type The counter's type.
    * @param size Size of counter (bytes).
    * @return New <code>CounterDefnImpl</code> specific to the current 
    *         platform on which the publisher is running.
    */
   protected CounterDefnImpl newCounterDefnImpl(
      ObjectID id, 
      long default_scale, 
      DetailLevel detail_level,
      CounterType counter_type, 
      int size)
   {
      //
      // Create counter.
      //
      Win32CounterDefnImpl ctr_defn = 
         new Win32CounterDefnImpl(
            (Win32ObjectID)id, 
            default_scale, 
            detail_level, 
            counter_type, 
            size,
            this.current_counter_data_offset);
         
      //
      // Advance the counter data buffer offset.
      //
      this.current_counter_data_offset += 
         StructUtil.adjustSizeToDWordBoundary(ctr_defn.getDataSize());
      
      return ctr_defn;
   } // newCounterDefnImpl
   

   /**
    * <p>
    * {@inheritDoc}
    * </p>
    * @return The content of the map buffer as an easy to read string.
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("==== "+this.getComponentName()+" MAP =====\r\n");
      
      if (this.map_buffer == null)
         sb.append("null map");
      else
         sb.append(Convert.toStringHexDump(this.map_buffer));

      sb.append("\r\n==============\r\n");
      return sb.toString();
   } // toString


   /**
    * Getter for the map buffer. Is the main buffer which gets copied to
    * the shared memory.
    * @return The map buffer.
    */
   byte[] getMapBuffer()
   {
      return this.map_buffer;
   } // getMapBuffer
   
   
   protected PerfCounterImpl newPerfCounterNumericImpl()
   {
      return new Win32PerfCounterNumericImpl();
   }

   
   protected PerfCounterImpl newPerfCounterFractionalImpl()
   {
      return new Win32PerfCounterFractionalImpl();
   }

   
   /**
    * Notification that a new instance has been created.
    * @param instance New instance.
    */
   public synchronized void notifyInstanceCreated(PerfInstance instance)
   {
      this.instances_changed_since_last_flush = true;
   } // notifyInstanceCreated
   

   /**
    * Notification that an instance has been removed. Should not be called
    * by client classes.
    * @param instance Instance being removed.
    */
   public synchronized void notifyInstanceDestroyed(PerfInstance instance)
   {
      this.instances_changed_since_last_flush = true;
   } // notifyInstanceDestroyed
   

   //=========================================================================
   // PRIVATE METHODS
   
   /**
    * Copies the map's counter data into shared memory. 
    */
   private synchronized void flushMapBuffer()
   {
      // Before the first initial pack there is no shared memory, so flushes do nothing.
      if (this.shared_mem == null)
         return;

      //
      // Just in case the map has got bigger but the new shared mem map
      // hasn't been initialised (var not previously set), re initialise the
      // shared memory map.
      //
      if (shared_mem.getSize() < this.map_buffer.length)
      {
         this.initSharedMemory(this.map_buffer);
         return;
      }
      
      //
      // Update the heart beat.
      //
      long current_heartbeat = 
         this.updateHeartbeat(this.map_buffer, 2);
     
      //
      // Check there hasn't been a big delay in the system clock change, and
      // send sync request if so.
      //
      if (this.last_heartbeat != -1)
      {
         // A jump of more than 3000 ms between flushes, for example a clock change, triggers a
         // global sync notification.
         if (current_heartbeat - this.last_heartbeat > 3000L)
         {
            //
            // System clock has changed dramatically, send sync notification.
            //
            this.notifyAppSyncRequired();
         }
      }
      this.last_heartbeat = current_heartbeat;
      
      try
      {
         //
         // Lock the shared memory using the mutex.
         //
         this.shared_mem_mutex.acquire();
         
         // The flag is cleared only when debug output is on, so with debug off it stays true with
         // no effect.
         if (this.instances_changed_since_last_flush)
            if (PerfMonDebugFile.getInstance().isDebugEnabled())
            {
               //
               // Write contents of buffer to debug file.
               //
               this.instances_changed_since_last_flush = false;
               PerfMonDebugFile.getInstance().writeHeader("Flushing buffer to shared memory, size="+this.map_buffer.length);
               if (PerfMonDebugFile.getInstance().getDebugLevel() >= 2)
                  PerfMonDebugFile.getInstance().writeLine(
                     "\n\n" + Format.toHexDump(this.map_buffer) + "\n\n", 2);
            }
         
         this.shared_mem.write(this.map_buffer, 
                               0, 
                               0, 
                               this.map_buffer.length);
      }
      finally
      {
         this.shared_mem_mutex.release();
      }
   } // flushMapBuffer
   
   
   /**
    * Updates the map's heartbeat using System.currentTimeMillis.
    * Heartbeat is saved to the buffer and is returned from this call.
    * @param buffer Buffer to update.
    * @param offset Offset to save heartbeat at.
    * @return The heartbeat.
    */
   private long updateHeartbeat(byte[] buffer, int offset)
   {
      long heartbeat = System.currentTimeMillis();
      
      // Only the low DWORD of the millisecond time is stored, so the stored value wraps.
      StructUtil.store_long_as_DWORD(heartbeat, buffer, offset);

      return heartbeat;
   } // updateHeartbeat
      
   
   /**
    * Allocates and initialises a new shared memory area for the perf map,
    * and flushes the map buffer to it if this process created the area.
    * 
    * @param buffer Buffer contents to initialise the new memory area.
    */
   private void initSharedMemory(byte[] buffer)
   {
      //
      // Build the names of the mutex and the shared memory based on the 
      // current map mutator.
      //
      int reqd_size = buffer.length;
      String prefix = "PerfData: " + this.getComponentName();
      String mutex_name = prefix + ": MapMutex";
      // The map name is built before map_mutator changes below, so a reallocation first reuses the
      // old name; if that segment still exists this process is not its creator and the recursive
      // retry then uses the new mutator.
      String map_name = prefix + "[" + Long.toHexString(this.map_mutator) + "]";

      if (this.shared_mem != null)
      {
         this.shared_mem.free();
         this.shared_mem = null;
         // A new mutator gives the next segment a distinct name so it cannot clash with a segment
         // still open elsewhere under the old name.
         this.map_mutator = System.currentTimeMillis();
      }
      
      //
      // Create the map's mutex.
      //
      if (this.shared_mem_mutex == null)
      {
         //
         // Create mutex. Do it here so we are only done once since this is
         // reqd once regardless of how many times the mem gets recreated.
         //
         this.shared_mem_mutex = new Win32Mutex(mutex_name);
         PerfMonDebugFile.getInstance().writeLine(this.shared_mem_mutex.toString());
      }
      
      //
      // We have the name of the shared memory mapping, create it now.
      // 
      this.shared_mem = new SharedMemory(
         map_name,
         reqd_size);
      
      // Only the creator of a segment fills it and records its name, which keeps the registry
      // pointing at a segment this process owns.
      if (this.shared_mem.isCreator())
      {
         //
         // Flush the current memory map to the newly created shared area.
         //
         this.flushMapBuffer();
      
         //
         // Maintain the map name in the registry.
         //
         RegistryManager.updateMapName(this.getComponentName(), 
                                       this.shared_mem.getName());
         
         //
         // Notify the publisher host app via a registry flag that a sync
         // is required.
         //
         this.notifyComponentSyncRequired();
         PerfMonDebugFile.getInstance().writeLine(this.shared_mem.toString());
      }
      else
      {
         //
         // Someone else has created the shared memory area - try again.
         //
         PerfMonDebugFile.getInstance().writeLine("We didn't create this map .. trying again");
         // The retry ends only once a newly named segment is created; because shared_mem is set,
         // this call frees it and changes map_mutator first.
         this.initSharedMemory(buffer);
      }
   } // initSharedMemory
   
   
   /**
    * Updates a DWORD registry value under HKLM at:
    * 
    * "SYSTEM\\CurrentControlSet\\Services\\PostRTFWPerf", "SyncNotification"
    * 
    * with the current system clock. Only one value exists for all perf 
    * objects so that anyone can peek the value.
    */
   private void notifyAppSyncRequired()
   {
      PerfMonDebugFile.getInstance().writeLine("Global sync notification");
      try
      {
         // The millisecond time is cast to int, so the stored value only needs to differ from the
         // previous one.
         RegistryKey perf_ext = new RegistryKey(
            2,
            "SYSTEM\\CurrentControlSet\\Services\\PostRTFWPerf",
            4);
            
         perf_ext.setValue(
            "SyncNotification", 
            (int)System.currentTimeMillis());
   
         perf_ext.close();
      }
      catch (RegistryException e)
      {
         //
         // No diagnosis reqd.
         //
         PerfMonDebugFile.getInstance().writeLine(e.toString());
      }
   } // notifyAppSyncRequired
  
   
   /**
    * Updates a DWORD registry value under HKLM at:
    * 
    * "SYSTEM\\CurrentControlSet\\Services\\PostRTFWPerf\\Components\\" + 
    *  Publisher.getComponentName(), "SyncNotification"
    * 
    * with the current system clock.
    */
   private void notifyComponentSyncRequired()
   {
      PerfMonDebugFile.getInstance().writeLine("Sync notification for [" + this.getComponentName()+"]");
      try
      {
         // Same notification as notifyAppSyncRequired but scoped to this component's key, raised
         // whenever a new segment is published.
         RegistryKey perf_ext = new RegistryKey(
            2,
            "SYSTEM\\CurrentControlSet\\Services\\PostRTFWPerf\\Components\\" + 
               this.getComponentName(),
            4);
            
         perf_ext.setValue(
            "SyncNotification", 
            (int)System.currentTimeMillis());
   
         perf_ext.close();
      }
      catch (RegistryException e)
      {
         //
         // No diagnosis reqd.
         //
         PerfMonDebugFile.getInstance().writeLine(e.toString());
      }
   } // notifyComponentSyncRequired
  
   
   /**
    * Supreme Win32 map structure -> buffer map engine.
    * 
    * The main method call runs through all the objects in the map and packs
    * them into the buffer line by line.
    *
    * Concrete implementations process the map data via the processor
    * methods.
    * 
    * Done via visitor pattern as per GOF Design Patterns. The map *really* 
    * must be walked and processed in the exact same way for:
    *   a) calculation of the length of the map.
    *   b) marshalling the map data into a byte array
    *   c) calculating the hashes from the rep'd objects.
    *   d) allocating instance padding space in the buffer.
    */
   private void walkMap(Win32ImplProcessor processor, boolean force_init)
   {
      //
      // Reference to the defn being processed.
      //
      ObjectDefn[] object_defns = this.getPerfMap().getObjectDefns();
   
      //
      // Process all objects.
      //
      for (int object_idx = 0; 
           object_idx < object_defns.length; 
           object_idx++)
      {
         //
         // Get the currently processed object.
         //
         ObjectDefn cur_obj_defn = object_defns[object_idx];
         IWin32Packable cur_obj_struct = 
            (Win32ObjectDefnImpl) cur_obj_defn.getImpl(force_init);
   
         //
         // Process the new object via object defn struct.
         //
         processor.preProcessStruct(cur_obj_struct);
   
         //
         // Process the child counter definitions of the object.
         //
         CounterDefn[] ctr_defns = cur_obj_defn.getCounterDefns();
         
         for (int ctr_idx = 0; ctr_idx < ctr_defns.length; ctr_idx++)
         {
            //
            // Get the counter defn.
            //
            CounterDefn cur_ctr_defn = ctr_defns[ctr_idx];
            IWin32Packable cur_ctr_defn_struct = 
               (IWin32Packable) cur_ctr_defn.getImpl(force_init);
   
            //
            // Proces the counter defn structure.
            //
            processor.preProcessStruct(cur_ctr_defn_struct);
            // Counter definitions are hashed, so any change to them changes the map's MD5 and SHA
            // and leads to a new registry install.
            processor.postProcessStruct(cur_ctr_defn_struct);
            processor.updateHash(cur_ctr_defn);
         }
   
         //
         // If the Object defn. allows instances, process their instance and
         // counter block structures.
         // Else process the hidden instance defn to get the default counter
         // block.
         //
         if (cur_obj_defn.allowInstances())
         {
            Enumeration inst_e = cur_obj_defn.enumerateInstances();
   
            while (inst_e.hasMoreElements())
            {
               //
               // Get the instance.
               //
               PerfInstance cur_inst = (PerfInstance) inst_e.nextElement();
               InstanceDefn cur_inst_defn = cur_inst.getInstanceDefn();
               IWin32Packable cur_inst_defn_struct = 
                  (IWin32Packable) cur_inst_defn.getImpl();
   
               //
               // Process the instance definition.
               //
               processor.preProcessStruct(cur_inst_defn_struct);
               processor.postProcessStruct(cur_inst_defn_struct);
   
               //
               // Process the counter block.
               //
               IWin32Packable ctr_block_struct = 
                  (IWin32Packable) cur_inst_defn.getImpl().getCounterBlockImpl();
   
               processor.preProcessStruct(ctr_block_struct);
               processor.postProcessStruct(ctr_block_struct);
            }
   
            //
            // Complete the step to get enough padding space allocated. The
            // value will be written here by another thread, and it must not
            // exceed the allocated size, or buffer overrun will result.
            //
            processor.processPostInstances(
               (Win32ObjectDefnImpl)cur_obj_struct);
         }
         else
         {
            //
            // Get the dummy instance defn.
            //
            InstanceDefn dummy_inst_defn = cur_obj_defn.getTotalInstanceDefn();
   
            //
            // Process the counter block.
            //
            IWin32Packable ctr_block_struct = 
               (IWin32Packable) dummy_inst_defn.getImpl().getCounterBlockImpl();
   
            processor.preProcessStruct(ctr_block_struct);
            processor.postProcessStruct(ctr_block_struct);
         }
   
         // The object struct is finished last, so its end mark covers its counters, instances and
         // padding.
         processor.postProcessStruct(cur_obj_struct);
         processor.postProcessObjectDefn(cur_obj_defn);
         // Objects are hashed after their counters, so hash order and ID list order follow the
         // walk order.
         processor.updateHash(cur_obj_defn);
      } // for (object_defns)
   } // walkMap
   

   
   //**************************************************************************
   //
   // INNER CLASS DEFINTIONS
   //
   //**************************************************************************
   
   
   /**
    * Abstract class for the processing of the perf map data buffer.
    */
   private abstract class Win32ImplProcessor
   {
      /**
       * Called to pre process the <code>Win32Struct</code> given.
       * 
       * @param struct reference to the object that represents the object.
       */
      protected void preProcessStruct(IWin32Packable struct)
      {
      } // preProcessStruct
      
      
      /**
       * Allow implementing processors to do post instance processing.
       * @param struct Object defn struct whose instances were processed.
       */
      protected void processPostInstances(Win32ObjectDefnImpl struct)
      {
      }
      

      /**
       * Called to post process the <code>Win32Struct</code> given.
       * 
       * @param struct reference to the object that represents the object.
       */
      protected void postProcessStruct(IWin32Packable struct)
      {
      } // postProcessStruct
      
      
      /**
       * Called to post process the <code>ObjectDefn</code> given.
       * 
       * @param defn The object that represents the object.
       */
      protected void postProcessObjectDefn(ObjectDefn defn)
      {
      } // postProcessObjectDefn
      
      
      /**
       * Update the hash with an object implementation.
       * @param hashable Object that is at the bit vector source.
       */
      protected void updateHash(IHashable hashable)
      {
      }
   } // class Win32ImplProcessor
   
   
   
   /**
    * Searches for the size of the data structures required to hold all 
    * objects instances and counters.
    */
   private class SizeCalculator extends Win32ImplProcessor
   {
      /** Our calculated size. */
      int map_size = 0;
      
      /** Offset into our map's buffer that perf data is at. */
      int perf_data_offset = 0;
      
      /** 3 * DWORDS. */
      int QUICK_REF_ENTRY_SIZE = 12;
      
      
      /**
       * Main update method.
       * @param struct Struct.
       */
      protected void preProcessStruct(IWin32Packable struct)
      {
         map_size += struct.toMsgSize();
      } // preProcessStruct

      
      protected void processPostInstances(Win32ObjectDefnImpl struct)
      {
         this.map_size += struct.getInstancePaddingSize();
      } // processPostInstances
      
      
      /**
       * Called on each object definition, add the size of the object 
       * definition's quick reference entry in the map's quck reference
       * list.
       * @param defn Unused.
       */
      protected void postProcessObjectDefn(ObjectDefn defn)
      {
         this.map_size += QUICK_REF_ENTRY_SIZE;
         this.perf_data_offset += QUICK_REF_ENTRY_SIZE;
      } // postProcessObjectDefn
      
      
      /**
       * Retrieve the map size that we have calculated.
       * @return calculated size.
       */
      private int getSize()
      {
         return this.map_size;
         
      } // getSize

      
      /**
       * Retreive the offset into the data buffer at which the perf data 
       * starts. The 'simple' data defs are stored at the start of the buffer.
       * @return The map offset of the perf data.
       */
      private int getPerfDataOffset()
      {
         return this.perf_data_offset;
      } // getPerfDataOffset
      

      /**
       * Constructor.
       */
      private SizeCalculator()
      {
         super();

         //
         // Map header length (version WORD, heartbeat DWORD, quick ref 
         // length DWORD).
         //
         this.perf_data_offset = 10;

         //
         // Adjust data length.
         //
         this.map_size = this.perf_data_offset;
      } // SizeCalculator
      
   } // class SizeCalculator
   
   
   
   /**
    * Packs an object definition structure into the buffer.
    */
   private class DataPacker extends Win32ImplProcessor
   {
      /** The map being packed. */
      private byte[] map;
      
      /** The index into the buffer-under-packing at which the quick ref 
       *  length is serialised.
       */
      private int quick_ref_len_idx;
      
      /** The index into the buffer-under-packing at which the current object 
       *  defn quick reference entry is to be stored.
       */
      private int quick_ref_idx;
      
      /** The index into the buffer-under-packing at which the current perf
       *  data object defn/counter block/instance block is to be stored.
       */
      private int perf_data_idx;
      
      /** The total number of processed objects. */
      private int object_count;
      
      
      /**
       * Main update method.
       * @param struct Struct.
       */
      protected void preProcessStruct(IWin32Packable struct)
      {
         this.perf_data_idx = struct.toMsg(this.map, this.perf_data_idx);
      } // preProcessStruct
      
      
      protected void processPostInstances(Win32ObjectDefnImpl struct)
      {
         this.perf_data_idx = struct.allocInstancePadding(this.perf_data_idx);
      } // processPostInstances
      

      /**
       * Main update method.
       * @param struct Struct.
       */
      protected void postProcessStruct(IWin32Packable struct)
      {
         struct.markPackFinish(this.perf_data_idx);
      } // postProcessStruct
      
      
      /**
       * Allow processors to do post object defn processing. 
       * @param defn Corresponding defn.
       */
      protected void postProcessObjectDefn(ObjectDefn defn)
      {
         this.quick_ref_idx = 
            ((Win32ObjectDefnImpl)defn.getImpl()).storeQuickReferenceEntry(
               this.quick_ref_idx);
         
         //
         // New object packed successfully.
         //
         this.object_count++;
         
         //
         // Pack the quick reference list length.
         //
         StructUtil.store_long_as_DWORD(
            this.object_count, 
            this.map, 
            this.quick_ref_len_idx);
      } // postProcessObjectDefn
      
            
      /**
       * Constructor.
       */
      private DataPacker(byte[] map, int perf_data_offset)
      {
         super();
         
         //
         // Allow usage across methods.
         //
         this.map = map;
         
         //
         // Set the quick ref length idx to just where it goes in the map.
         // The map version number and the heartbeat take the first fields 
         // of the buffer.
         //
         this.quick_ref_len_idx = 6;
         
         //
         // The actual quick ref block starts straight after the quick ref
         // len field.
         //
         this.quick_ref_idx = this.quick_ref_len_idx + 4;
   
         //
         // Perf data starts where the quick ref obj defn entries finish.
         //
         this.perf_data_idx = perf_data_offset;
         
         this.object_count = 0;
   
         //
         // Add map version number.
         //
         StructUtil.store_int_as_WORD(PERF_MAP_VERSION, this.map, 0);
         
         //
         // Update heartbeat.
         //
         Win32Publisher.this.updateHeartbeat(map, 2);
      } // DataPacker
      
   } // class DataPacker



   /**
    * Object that calculates and stores the MD5 and SHA hashes for the given
    * map. 
    */
   private class HashCalculator extends Win32ImplProcessor
   {
      MessageDigest md5;
      MessageDigest sha;
      
      /** Counter names used by our counters/objects. */
      Vector id_list = new Vector();
      
      
      /**
       * Main update method.
       * @param hashable Object that represents the component that the bit
       *                 vector will be retrieved from.
       */
      protected void updateHash(IHashable hashable)
      {
         byte[] input = hashable.getHashableComponents();
         this.md5.update(input);
         this.sha.update(input);
         
         //
         // Add our counter names.
         //
         ObjectID[] id_sublist = hashable.getIDList();
         for (int i = 0; i < id_sublist.length; i++)
            this.id_list.addElement(id_sublist[i]);
      } // updateHash
      
      
      /**
       * Getter for MD5 HASH.
       * @return The calculated Md5 hash.
       */
      private byte[] getMd5Hash()
      {
         // digest() resets the MessageDigest, so each getter gives the hash only on its first
         // call.
         return this.md5.digest();
      } // getMd5Hash
      
      
      /**
       * Getter for the SHA HASH.
       * @return The calculated sha hash.
       */
      private byte[] getShaHash()
      {
         return this.sha.digest();
      } // getShaHash
      
      
      /**
       * Getter for the list of ID's that has been used in the report. This 
       * list is a result of the hahes done 'already' so is only valid after
       * hash calculation.
       * @return List of ID's used in this report.
       */
      private ObjectID[] getIDList()
      {
         ObjectID[] list = new ObjectID[this.id_list.size()];
         this.id_list.copyInto(list);
         
         return list;
      } // getIDList
      
      
      /**
       * Constructor.
       */
      private HashCalculator()
      {
         super();

         //
         // Construce security objects.
         //
         this.registerIAIKProvider();
         
         try
         {
            this.md5 = MessageDigest.getInstance("MD5");
            // Neither digest is optional; a missing algorithm becomes an unchecked exception and
            // the pack is aborted.
            this.sha = MessageDigest.getInstance("SHA");
         }
         catch (NoSuchAlgorithmException e)
         {
            //
            // We are dead in the water at this point if the security 
            // providers are not available.
            //
            throw new RuntimeException(e.toString());
         }
      } // HashCalculator


      /**
       * Registers the necessary IAIK provider.
       */
      private void registerIAIKProvider()
      {
         try
         {
            //
            // Initialise the default security provider.
            //
            KeyStoreManager.initialiseDefaultProvider();
         }
         catch (Exception e)
         {
            throw new XSoftwareFailure("Failed to register IAIK security provider", e);
         }
      } // registerIAIKProvider

   } // HashCalculator
 

   protected PerfCounter newPerfCounter(CounterDefn ctr_defn, CounterDefn base_defn, final InstanceDefn inst_defn) {
      final PerfmonValueBufferBuilder valueBufferBuilder = new PerfmonValueBufferBuilder();
      final PerfCounterBuilder perfCounterBuilder = new PerfCounterBuilder();

      return perfCounterBuilder.buildPerfCounter(ctr_defn, base_defn, inst_defn, valueBufferBuilder);
   }
   
} // class Win32Publisher
