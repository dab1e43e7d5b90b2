package belvidor.realtime.apps.tranmgr;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

class TranCacheTimedHashtable implements Iterable<Tran> {

	/**
	 * Used to keep track of the current number of nodes in the doubly linked list
	 */
	private int n                   = 0; 
	
	/**
	 * Internal HashTable's key cahce used by getWithSourceNodeKey(Object source_key)
	 */
	private Hashtable source_node_cache = null;

	/**
	 * Internal HashTable's key cahce used by getWithSinkNodeKey(Object sink_key)
	 */
	private Hashtable sink_node_cache = null;
	
	/**
	 * Root node with fake data to mark the head and tail of the doubly linked list 
	 */
	private Node root = null;
	
	/**
	 * expiry time
	 */
	private long expiry_time = 0;
	
	/**
	 * max size
	 */
	private long max_size;
	
	/**
	 * Constructs a new TimedHashtable object.
	 * 
	 * @param expiry_time			The expiry time in milliseconds of nodes in the cache.
	 * @param max_size				The maximum number of nodes in the cache.
	 */
	public TranCacheTimedHashtable(long expiry_time, long max_size) {

		if (expiry_time <= 0) {
			throw new XInvalidInput("Parameter 'expiry_time' must be > 0.");
		}

		if (max_size <= 0) {
			throw new XInvalidInput("Parameter 'max_size' must be > 0.");
		}

		// Root is a sentinel that links to itself when the list is empty. This means no add or
		// remove has to test for null neighbours.
		this.n = 0;
		this.source_node_cache = new Hashtable();
		this.sink_node_cache = new Hashtable();
		// The reported size is reset to 0 so monitoring starts from an empty cache.
		PerfMonManager.updateTranCacheSize(0);
		CollectionRegistry.getInstance().registerDictionary("TranCacheTimedHashtable.source_node_cache", this.source_node_cache);
		CollectionRegistry.getInstance().registerDictionary("TranCacheTimedHashtable.sink_node_cache", this.sink_node_cache);

		// create root node and mark as empty
		this.root       = new Node(0, null, null, null);
		// root.next is the oldest node and root.prev is the newest.
		this.root.next  = this.root;
		this.root.prev  = this.root;

		// store expiry_time and max_size
		this.expiry_time = expiry_time;
		this.max_size = max_size;
	}

	/**
	 * Getter for the expiry_time field.
	 * @return the expiry_time
	 */
	public long getExpiryTime() {
		return this.expiry_time;
	}
	/**
	 * Getter for the max_size field.
	 * @return the max size
	 */
	public long getMaxSize() {
		return this.max_size;
	}
	/**
	 * Removes all of the elements from this TimedHashtable object.  The
	 * TimedHashtable will be empty after this method returns.
	 */
	public synchronized void clear() {
		// The maps and the list are reset together, but the in_cache flags of the dropped trans
		// are left unchanged.
		this.source_node_cache.clear();
		this.sink_node_cache.clear();
		PerfMonManager.updateTranCacheSize(0);
		this.root.next = this.root;
		this.root.prev = this.root;
		this.n = 0;
	}

	/**
	 * Tests if this TimedHashtable object contains a node with the specified
	 * source node key.
	 *
	 * @param source_key 	the source node key to test.
	 * @return true if the key exists in the cache, false otherwise.
	 */
	public synchronized boolean containsSourceNodeKey(Object source_key) {

		this.refreshList(System.currentTimeMillis());

		return this.source_node_cache.containsKey(source_key);
	}

	/**
	 * Tests if this TimedHashtable object contains a node with the specified
	 * sink node key.
	 *
	 * @param sink_key 		the sink node key to test
	 * @return true if the key exists in the cache, false otherwise.
	 */
	public synchronized boolean containsSinkNodeKey(Object sink_key) {

		this.refreshList(System.currentTimeMillis());

		return this.sink_node_cache.containsKey(sink_key);
	}

	/**
	 * Returns the value stored under the specified source node key and
	 * refreshes its expiry time.
	 *
	 * @param source_key null or the source node key to look up
	 * @return the value, or null if a node with the specified source node key does not exist
	 */
	public synchronized Object getWithSourceNodeKey(Object source_key) {

		long current_millis = System.currentTimeMillis();
		
		this.refreshList(current_millis);

		// A null source_key returns null without consulting the map, because Hashtable.get throws
		// on a null key.
		if (source_key != null) {

			Node node = (Node)this.source_node_cache.get(source_key);

			if (node != null) {

				// touch node
				this.touchNode(node, current_millis);
				return node.value;

			} else {
				return null;
			}

		} else {
			return null;
		}

	}

	/**
	 * Returns the value stored under the specified sink node key and
	 * refreshes its expiry time.
	 *
	 * @param sink_key the sink node key to look up
	 * @return the value, or null if a node with the specified sink node key does not exist
	 */
	public synchronized Object getWithSinkNodeKey(Object sink_key) {

		long current_millis = System.currentTimeMillis();
		
		this.refreshList(current_millis);

		// Unlike the source-key variant, there is no null check here, so a null sink_key throws
		// NullPointerException from Hashtable.get.
		Node node = (Node)this.sink_node_cache.get(sink_key);

		if (node != null) {

			// touch node
			this.touchNode(node, current_millis);
			return node.value;

		} else {
			return null;
		}
	}

	/**
	 * Returns true if this TimedHashtable maps no keys to values.
	 *
	 * @return true if this TimedHashtable maps no keys to values.
	 */
	public synchronized boolean isEmpty() {

		this.refreshList(System.currentTimeMillis());

		return this.n == 0;
	}
	/**
	 * Stores the value under the specified source and sink node keys, unless a
	 * value is already stored under the source node key.
	 *
	 * @return the value already stored under the source node key, otherwise the given value.
	 */
	public synchronized Tran putIfNotAlreadyPresent(Object source_key, Object sink_key, Tran value) {

		// source_key must not be null
		if (source_key != null) {

			long current_millis = System.currentTimeMillis();
			
			this.refreshList(current_millis);

			// A null source_key skips this whole block. In that case nothing is stored, in_cache
			// is left unchanged, and the given value is returned as if it had been stored.
			Node node = new Node(current_millis + this.expiry_time, source_key, sink_key, value);
			// Hashtable.put replaces any existing mapping and returns it. That lets one call both
			// test and insert, but any existing mapping has to be put back on the next path.
			Node source_node = (Node)this.source_node_cache.put(source_key, node);

			if (source_node != null) {

				// indeed already present - restore value
				this.source_node_cache.put(source_key, source_node);

				// touch node
				this.touchNode(source_node, System.currentTimeMillis());

				// if it already exists, return the currently stored value
				return source_node.value;

			} else {

				// Hashtable rejects a null key or value with NullPointerException, so sink_key
				// must not be null here.
				Node sink_node = (Node)this.sink_node_cache.put(sink_key, node);

				// An existing sink mapping under a new source key means the two maps disagree, so
				// this is treated as a fatal inconsistency rather than a duplicate.
				if (sink_node != null) {

					// indeed already present - restore value
					this.sink_node_cache.put(sink_key, sink_node);

					// there's a bad problem if we end up here
					throw new XSoftwareFailure("Source Node key (" + source_key + ") - Sink Node key (" + sink_key + ") mismatch:" + this.toString());

				} else {
					// not already present, was appended - node added to head
					this.addHead(node);
					PerfMonManager.updateTranCacheSize(this.source_node_cache.size());
					// in_cache is set only after the node is linked. The remove methods use this
					// flag to ignore trans that were never stored or were already evicted.
					value.in_cache = true;
				}
			}


		}
		// return the value which got stored
		return value;
	}

	/**
	 * Removes the node with the specified source node key.
	 * Only remove this tram from the cache if the in_cache flag is true.
	 *
	 * @param source_key the source node key of the node to remove
	 * @param value The tran which we think we are removing (used for making sure 'in_cache' flag is on the correct value.
	 */
	public synchronized void removeWithSourceNodeKey(Object source_key, Tran value) {
		
		// check before removing key
		if (value.in_cache == false) {
			return;
		}

		this.refreshList(System.currentTimeMillis());

		Node node = (Node)this.source_node_cache.remove(source_key);

		if (node == null) {
			return;
		}

		this.removeNode(node);

		// Each node must be held under both of its keys. If removing by one key frees a different
		// object under the other key, the maps no longer mirror each other.
		Object obj = this.sink_node_cache.remove(node.sink_key);

		// make sure we removed the same object
		if (obj != node) {
			throw new XSoftwareFailure("TranCacheTimedHashtable inconsistent");
		}

		node.value.in_cache = false;
		PerfMonManager.updateTranCacheSize(this.source_node_cache.size());

		return;
	}

	/**
	 * Removes the node with the specified sink node key.
	 * Only remove this tram from the cache if the in_cache flag is true.
	 *
	 * @param sink_key the sink node key of the node to remove
	 * @param value The tran which we think we are removing (used for making sure 'in_cache' flag is on the correct value.
	 */
	public synchronized void removeWithSinkNodeKey(Object sink_key, Tran value) {
		
		// check before removing key
		if (value.in_cache == false) {
			return;
		}

		this.refreshList(System.currentTimeMillis());

		Node node = (Node)this.sink_node_cache.remove(sink_key);

		if (node == null) {
			return;
		}

		this.removeNode(node);

		// This mirrors the sink-key lookup above: each node must be the same object under both
		// keys.
		Object obj = this.source_node_cache.remove(node.source_key);

		// make sure we removed the same object
		if (obj != node) {
			throw new XSoftwareFailure("TranCacheTimedHashtable inconsistent");
		}

		node.value.in_cache = false;
		PerfMonManager.updateTranCacheSize(this.sink_node_cache.size());

		return;
	}

	/**
	 * Returns the number of keys in this hashtable.
	 *
	 * @return the number of keys in this hashtable.
	 */
	public synchronized int size() {

		this.refreshList(System.currentTimeMillis());

		return this.n;
	}

	/**
	 * Writes a "dump" of the cache to the specified output stream.
	 *
	 * @param output_stream The stream to write the dump to.
	 */
	public void dump(java.io.OutputStream output_stream) throws java.io.IOException {

		if (output_stream == null) {
			throw new XInvalidInput("Parameter 'output_stream' may not be null.");
		}

		PrintWriter writer = new PrintWriter(output_stream);
		
		// isEmpty locks and refreshes on its own call. The cache can change before the snapshot
		// below, so the snapshot may hold zero rows and still print the header.
		if (this.isEmpty()) {
			writer.println("The transaction cache is empty at present.");
			if(writer.checkError()) {
				throw new IOException("An I/O error occurred while writing to the dump file.");
			}
			return;
		}

		//
		// Freeze the hashtable's contents and hide synchronisation issues by
		// copying everything into a linked list. Then unlock the cache so 
		// other threads can have access while we write out the contents.
		//
		java.util.LinkedList<TranDetails> tran_details_list = new java.util.LinkedList<TranDetails>();
		// Only the copy is made under the lock. The slower writing that follows runs without
		// holding it. Rows come out oldest first.
		synchronized (this) {
			Node current_node = this.root.next;
			while (current_node != this.root) {
				TranDetails tran_details = new TranDetails();
				Tran tran = current_node.value;
				tran_details.tran_nr = tran.db.tran_nr;
				tran_details.expiry_time = current_node.expiry_time;
				tran_details.in_cache = tran.in_cache;
				tran_details.state = tran.db.state;
				tran_details.msg_type = tran.db.msg_type;
				tran_details.source_node = tran.db.source_node;
				tran_details.source_node_key = tran.db.source_node_key;
				tran_details.sink_node = tran.db.sink_node;
				tran_details.source_node_original_node = tran.db.source_node_original_node;
				tran_details.source_node_original_key = tran.db.source_node_original_key;
				tran_details.source_node_original_tran_nr = tran.mem.source_node_original_tran_nr;
				tran_details.tran_nr_next = tran.db.tran_nr_next;
				tran_details.tran_nr_prev = tran.db.tran_nr_prev;
				tran_details.in_activ_adv = tran.db.in_activ_adv;
				tran_details.in_activ_adv_rsp = tran.db.in_activ_adv_rsp;
				tran_details.in_adv = tran.db.in_adv;
				tran_details.in_adv_rsp = tran.db.in_adv_rsp;
				tran_details.in_cmp = tran.db.in_cmp;
				tran_details.in_cmp_rsp = tran.db.in_cmp_rsp;
				tran_details.in_notify_adv_rsp = tran.db.in_notify_adv_rsp;
				tran_details.in_recon_adv = tran.db.in_recon_adv;
				tran_details.in_recon_adv_rsp = tran.db.in_recon_adv_rsp;
				tran_details.in_req = tran.db.in_req;
				tran_details.in_req_rsp = tran.db.in_req_rsp;
				tran_details.in_rev = tran.db.in_rev;
				tran_details.in_rev_rsp = tran.db.in_rev_rsp;
				tran_details.out_activ_adv = tran.db.out_activ_adv;
				tran_details.out_activ_adv_rsp = tran.db.out_activ_adv_rsp;
				tran_details.out_adv = tran.db.out_adv;
				tran_details.out_adv_rsp = tran.db.out_adv_rsp;
				tran_details.out_cmp = tran.db.out_cmp;
				tran_details.out_cmp_rsp = tran.db.out_cmp_rsp;
				tran_details.out_recon_adv = tran.db.out_recon_adv;
				tran_details.out_recon_adv_rsp = tran.db.out_recon_adv_rsp;
				tran_details.out_req = tran.db.out_req;
				tran_details.out_req_rsp = tran.db.out_req_rsp;
				tran_details.out_rev = tran.db.out_rev;
				tran_details.out_rev_rsp = tran.db.out_rev_rsp;
				tran_details.out_notify_adv = tran.db.out_notify_adv;
				tran_details.source_node_sys_trace = tran.db.source_node_sys_trace;
				tran_details.sink_node_req_sys_trace = tran.db.sink_node_req_sys_trace;
				tran_details.sink_node_adv_sys_trace = tran.db.sink_node_adv_sys_trace;
				tran_details.sink_node_rev_sys_trace = tran.db.sink_node_rev_sys_trace;
				tran_details.retransmit_count = tran.mem.retransmit_count;
				tran_details.retransmit_max = tran.mem.retransmit_max;
				tran_details.in_flight_counter = tran.mem.in_flight_counter;
				java.lang.Thread thread = tran.getExclusiveLockThread();
				if (thread == null) {
					tran_details.exclusive_lock_thread = null;
				} else {
					tran_details.exclusive_lock_thread = thread.getName();
				}
				tran_details.nr_exclusive_locks_requested = tran.getNrExclusiveLocksRequested();
				
				// A null notification list and an empty one are both recorded as a null array,
				// which prints as "null".
				if((tran.db.notification_trans != null) && (tran.db.notification_trans.isEmpty() == false)) {
					int nr_notif_trans = tran.db.notification_trans.size();
					tran_details.control_nodes_details = new NotifTranDetails[nr_notif_trans];
					for(int i = 0; i < nr_notif_trans; i++) {
						tran_details.control_nodes_details[i] = new NotifTranDetails();
						tran_details.control_nodes_details[i].control_node = tran.db.notification_trans.get(i).getControlNodeName();
						tran_details.control_nodes_details[i].state = tran.db.notification_trans.get(i).getState();
						tran_details.control_nodes_details[i].in_notify_adv_rsp = tran.db.notification_trans.get(i).getInNotifyAdvRspTime();
						tran_details.control_nodes_details[i].out_notify_adv = tran.db.notification_trans.get(i).getOutNotifyAdvTime();
					}
				}
				
				tran_details_list.add(tran_details);
				current_node = current_node.next;
			}
		}

		//
		// Write out the data for each entry
		// Separate the columns with commas so the dump file can be imported into a CSV
		// 
		writer.println("Transaction cache size: " + tran_details_list.size());
		writer.println();
		writer.println("Transaction details:");        
		writer.println("tran_nr,expiry_time,in_cache,state,msg_type,source_node,source_node_key,sink_node,source_node_original_node,source_node_original_key,source_node_original_tran_nr,tran_nr_next,tran_nr_prev,in_activ_adv,in_activ_adv_rsp,in_adv,in_adv_rsp,in_cmp,in_cmp_rsp,in_notify_adv_rsp,in_recon_adv,in_recon_adv_rsp,in_req,in_req_rsp,in_rev,in_rev_rsp,out_activ_adv,out_activ_adv_rsp,out_adv,out_adv_rsp,out_cmp,out_cmp_rsp,out_recon_adv,out_recon_adv_rsp,out_req,out_req_rsp,out_rev,out_rev_rsp,out_notify_adv,source_node_sys_trace,sink_node_req_sys_trace,sink_node_adv_sys_trace,sink_node_rev_sys_trace,retransmit_count,retransmit_max,in_flight_counter,exclusive_lock_thread,nr_exclusive_locks_requested,control_nodes");
		SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		for (TranDetails tran_details : tran_details_list) {
			writer.print(tran_details.tran_nr + "," +
					toDateString(tran_details.expiry_time, date_format) + "," +
					tran_details.in_cache + "," +
					tran_details.state + "," +
					Integer.toString(tran_details.msg_type, 16) + "," +
					tran_details.source_node + "," +
					tran_details.source_node_key + "," +
					tran_details.sink_node + "," +
					tran_details.source_node_original_node + "," +
					tran_details.source_node_original_key + "," +
					tran_details.source_node_original_tran_nr + "," +
					tran_details.tran_nr_next + "," +
					tran_details.tran_nr_prev + "," +
					toDateString(tran_details.in_activ_adv, date_format) + "," +
					toDateString(tran_details.in_activ_adv_rsp, date_format) + "," +
					toDateString(tran_details.in_adv, date_format) + "," +
					toDateString(tran_details.in_adv_rsp, date_format) + "," +
					toDateString(tran_details.in_cmp, date_format) + "," +
					toDateString(tran_details.in_cmp_rsp, date_format) + "," +
					toDateString(tran_details.in_notify_adv_rsp, date_format) + "," +
					toDateString(tran_details.in_recon_adv, date_format) + "," +
					toDateString(tran_details.in_recon_adv_rsp, date_format) + "," +
					toDateString(tran_details.in_req, date_format) + "," +
					toDateString(tran_details.in_req_rsp, date_format) + "," +
					toDateString(tran_details.in_rev, date_format) + "," +
					toDateString(tran_details.in_rev_rsp, date_format) + "," +
					toDateString(tran_details.out_activ_adv, date_format) + "," +
					toDateString(tran_details.out_activ_adv_rsp, date_format) + "," +
					toDateString(tran_details.out_adv, date_format) + "," +
					toDateString(tran_details.out_adv_rsp, date_format) + "," +
					toDateString(tran_details.out_cmp, date_format) + "," +
					toDateString(tran_details.out_cmp_rsp, date_format) + "," +
					toDateString(tran_details.out_recon_adv, date_format) + "," +
					toDateString(tran_details.out_recon_adv_rsp, date_format) + "," +
					toDateString(tran_details.out_req, date_format) + "," +
					toDateString(tran_details.out_req_rsp, date_format) + "," +
					toDateString(tran_details.out_rev, date_format) + "," +
					toDateString(tran_details.out_rev_rsp, date_format) + "," +
					toDateString(tran_details.out_notify_adv, date_format) + "," +
					tran_details.source_node_sys_trace + "," +
					tran_details.sink_node_req_sys_trace + "," +
					tran_details.sink_node_adv_sys_trace + "," +
					tran_details.sink_node_rev_sys_trace + "," +
					tran_details.retransmit_count + "," +
					tran_details.retransmit_max + "," +
					tran_details.in_flight_counter + "," +
					tran_details.exclusive_lock_thread + "," +
					tran_details.nr_exclusive_locks_requested
					);
					// Control node entries are separated by spaces and wrapped in parentheses
					// without commas. This keeps them in the single last CSV column.
					writer.print(",");
					if(tran_details.control_nodes_details != null) {
						String separator = "";
						for(int i = 0; i < tran_details.control_nodes_details.length; i++) {
							writer.print(separator);
							separator = " ";
							
							writer.print(tran_details.control_nodes_details[i].control_node);
							writer.print("(state:");
							writer.print(tran_details.control_nodes_details[i].state);
							writer.print("|in_notify_adv_rsp:");
							writer.print(tran_details.control_nodes_details[i].in_notify_adv_rsp);
							writer.print("|out_notify_adv:");
							writer.print(tran_details.control_nodes_details[i].out_notify_adv);
							writer.print(")");
						}
					} else {
						writer.print("null");
					}
				writer.println();
				
				// PrintWriter does not throw on I/O errors, so each row is checked explicitly and
				// the dump stops at the first failure.
				if(writer.checkError()) {
					throw new java.io.IOException("An I/O error occurred while writing to the dump file.");
				}
			}

		writer.flush();
		if(writer.checkError()) {
			throw new java.io.IOException("An I/O error occurred while writing to the dump file.");
		}

		return;
	}

	/**
	 * A primitive long cannot be null, so this overload always formats a date. Only the Timestamp
	 * fields can print "null".
	 */
	private static String toDateString(long date, DateFormat date_format) {
		return toDateString(new Date(date), date_format);
	}

	private static String toDateString(Date date, DateFormat date_format) {

		if (date == null) {
			return "null";
		} else {
			return date_format.format(date);
		}
	}

	/**
	 * @return a human readable string representation of this object.
	 */
	public synchronized String toString() {
		
		this.refreshList(System.currentTimeMillis());
		
		String ret = "{";
		Node elem = this.root.next;
		while (elem != this.root) {
			ret += "(" + elem.source_key + "," + elem.sink_key + ")=" + elem.value;
			elem = elem.next;
			if (elem != this.root) {
				ret += ", ";
			}
		}
		ret += "}";

		return ret;
	}
	
	/**
	 * Doubly linked list node
	 */
	class Node {
		
		public long   expiry_time  = 0;
		public Object source_key   = null;
		public Object sink_key     = null;
		public Tran   value        = null;
		public Node   next         = null;
		public Node   prev         = null;
		
		
		/**
		 * Constructs a new Node object.
		 * 
		 * @param value				The value to store in the node
		 */
		public Node(long expiry_time, Object source_key, Object sink_key, Tran value) {

			this.expiry_time = expiry_time;
			this.source_key  = source_key;
			this.sink_key    = sink_key;
			this.value       = value;
		}
	}

	private static class NotifTranDetails {
		java.lang.String control_node;
		int state;
		java.sql.Timestamp in_notify_adv_rsp;
		java.sql.Timestamp out_notify_adv;
	}
	
	/**
	 * Used when printing out the contents of a tran
	 */
	private static class TranDetails {
		long tran_nr;
		long expiry_time;
		boolean in_cache;
		int state;
		int msg_type;
		java.lang.String source_node;
		java.lang.String source_node_key;
		java.lang.String sink_node;
		java.lang.String source_node_original_node;
		java.lang.String source_node_original_key;
		long source_node_original_tran_nr;
		long tran_nr_next;
		long tran_nr_prev;
		java.sql.Timestamp in_activ_adv;
		java.sql.Timestamp in_activ_adv_rsp;
		java.sql.Timestamp in_adv;
		java.sql.Timestamp in_adv_rsp;
		java.sql.Timestamp in_cmp;
		java.sql.Timestamp in_cmp_rsp;
		java.sql.Timestamp in_notify_adv_rsp;
		java.sql.Timestamp in_recon_adv;
		java.sql.Timestamp in_recon_adv_rsp;
		java.sql.Timestamp in_req;
		java.sql.Timestamp in_req_rsp;
		java.sql.Timestamp in_rev;
		java.sql.Timestamp in_rev_rsp;
		java.sql.Timestamp out_activ_adv;
		java.sql.Timestamp out_activ_adv_rsp;
		java.sql.Timestamp out_adv;
		java.sql.Timestamp out_adv_rsp;
		java.sql.Timestamp out_cmp;
		java.sql.Timestamp out_cmp_rsp;
		java.sql.Timestamp out_recon_adv;
		java.sql.Timestamp out_recon_adv_rsp;
		java.sql.Timestamp out_req;
		java.sql.Timestamp out_req_rsp;
		java.sql.Timestamp out_rev;
		java.sql.Timestamp out_rev_rsp;
		java.sql.Timestamp out_notify_adv;
		java.lang.String source_node_sys_trace;
		java.lang.String sink_node_req_sys_trace;
		java.lang.String sink_node_adv_sys_trace;
		java.lang.String sink_node_rev_sys_trace;
		int retransmit_count;
		int retransmit_max;
		int in_flight_counter;
		java.lang.String exclusive_lock_thread;
		int nr_exclusive_locks_requested;
		
		NotifTranDetails[] control_nodes_details;
	}

	/**
	 * An iterator over this tran cache
	 */
	private class TranCacheTimedHashtableIterator implements java.util.Iterator<Tran> 
	{

		private Node current_node = TranCacheTimedHashtable.this.root;

		/**
		 * The iterator does not lock or refresh. It walks the live list from oldest to newest, so
		 * callers must hold the cache's lock to avoid seeing it change mid-walk.
		 */
		public boolean hasNext() {
			return (this.current_node.next != TranCacheTimedHashtable.this.root);
		}

		public Tran next() {

			this.current_node = this.current_node.next;

			// The sentinel marks the end, so calling next past the last node throws instead of
			// returning root's null value.
			if (this.current_node == TranCacheTimedHashtable.this.root) {
				throw new NoSuchElementException();
			} else {
				return this.current_node.value;
			}

		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	};

	/**
	 * Return an iterator over the trans in the hashtable.
	 *
	 * @return an iterator over the trans in the hashtable.
	 */
	public Iterator<Tran> iterator() {
		return new TranCacheTimedHashtableIterator();
	}

	/**
	 * Eviction runs before every public read or write, so callers never see expired entries. The
	 * first loop trims by size and the second by age. The size loop stops at max_size - 1, not
	 * max_size, which leaves room for one insert. For example, with max_size 3 and n 3, one node
	 * is evicted and a following put brings n back to 3. With max_size 1, every refresh empties
	 * the cache.
	 */
	private final void refreshList(long current_millis) {
		// The n > 0 guard ends the loop even if max_size is 0 or smaller. The constructor rejects
		// such values anyway.
		while (this.n > 0 && this.n >= this.max_size) {
			removeTailFromCache();
		}
		// root.next is the least recently added or touched node. Every node's expiry is its last
		// touch time plus the same expiry_time, so the list is sorted by expiry. Stopping at the
		// first unexpired node is therefore enough. A node is kept while its expiry equals
		// current_millis and dropped only once it is strictly earlier.
		while (this.n > 0 && this.root.next.expiry_time < current_millis) {
			removeTailFromCache();
		}
	}


	/**
	 * Both key maps and the in_cache flag must change together with the list. If they did not, a
	 * later lookup would return a node that is no longer linked, and n would disagree with the map
	 * sizes.
	 */
	private void removeTailFromCache() {

		Node tail = this.removeTail();
		
		if (tail != null) {
			
			// remove key from cache
			this.source_node_cache.remove(tail.source_key);
			this.sink_node_cache.remove(tail.sink_key);
			tail.value.in_cache = false;
			PerfMonManager.updateTranCacheSize(this.source_node_cache.size());
		}

	}

	/**
	 * Returns null only when n is 0. Otherwise the oldest node is unlinked and returned, and the
	 * caller still has to drop its keys from both maps.
	 */
	private Node removeTail() {

		if (this.n == 0) {
			return null;
		} else {
			Node tail = this.root.next;
			this.removeNode(tail);
			return tail;
		}
	}

	/**
	 * The node goes in just before root, at the newest end. The oldest end is root.next, which is
	 * where removeTail and the expiry scan look. The prev links are set before node.prev.next, so
	 * that line updates the old newest node, or root when the list is empty.
	 */
	private void addHead(Node node) {
		node.prev = this.root.prev;
		node.next = this.root;
		this.root.prev = node;
		node.prev.next = node;
		this.n++;
	}

	/**
	 * Only the neighbours are relinked and n is decremented. The node's own next and prev are left
	 * pointing into the list, so touchNode can re-add it straight away.
	 */
	private void removeNode(Node node) {
		node.prev.next = node.next;
		node.next.prev = node.prev;
		this.n--;
	}

	/**
	 * Moving the node to the newest end keeps the list sorted by expiry. For example, with
	 * expiry_time 30000 and a touch at 1000, the node expires at 31000 and must sit after every
	 * node touched earlier.
	 */
	private void touchNode(Node node, long current_millis) {
		node.expiry_time = current_millis + this.expiry_time;
		this.removeNode(node);
		this.addHead(node);
	}
}
