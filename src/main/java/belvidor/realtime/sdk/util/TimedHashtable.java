package belvidor.realtime.sdk.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each key is held twice: in elems (key to Node) for lookup, and in heap ordered by absolute
 * expiry time; every insert or removal must update both or the two drift apart.
 */
public class 	TimedHashtable
	implements	ICollection
{
	// Constants
	private static final int	DEFAULT_INITIAL_TABLE_SIZE = 11;

	// Variables
	private Hashtable	elems;
	private MinimumBinaryHeap heap;	
	/**
	 * Default per-item timeout, added to the insertion time by put(); each Node stores the
	 * resulting absolute time.
	 */
	private long		expiry_time;  // ms, between creation and expiry
	private Vector expiry_queues,
		callback_users;
	/**
	 * Gets every expiry synchronously on the cleaner thread, before IUser objects and queues;
	 * while package_user_active is set, the table is kept off the manager's polling.
	 */
	private IPackageUser package_user = null;
	private boolean timeout_enabled = true, // Set to false while timeouts are disabled for this table
		package_user_active = false;  // Is the package-user currently active?
	
	// Constructors
	public	TimedHashtable(long expiry_time)  { this.create(null, null, expiry_time, DEFAULT_INITIAL_TABLE_SIZE); }

	public	TimedHashtable(long expiry_time, int initial_size)  { this.create(null, null, expiry_time, initial_size); }

	public	TimedHashtable(Queue q, long expiry_time)  { this.create(null, q, expiry_time, DEFAULT_INITIAL_TABLE_SIZE); }

	public	TimedHashtable(Queue q, long expiry_time, int initial_size)  { this.create(null, q, expiry_time, initial_size); }

	public	TimedHashtable(IUser user, long expiry_time)  { this.create(user, null, expiry_time, DEFAULT_INITIAL_TABLE_SIZE); }

	public	TimedHashtable(IUser user, long expiry_time, int initial_size)  { this.create(user, null, expiry_time, initial_size); }

	// Public methods

	/**
	 * De-register the specified Queue to receive expiration events. When no more IUser objects nor Queue objects
	 * are registered, the class stops processing events (ie it does not continue polling).
	 */
	public synchronized void deregister(Queue q)  {
		// Matches by identity, not equals(), so only the exact registered instance is removed; an
		// unknown queue is ignored.
		for (int i = 0; i < this.expiry_queues.size(); i++)
			if (this.expiry_queues.elementAt(i) == q) {
				this.expiry_queues.removeElementAt(i);
				// Once no listener remains the table stops being polled, so elements stay in it
				// past their expiry time.
				if (this.expiry_queues.isEmpty() && this.callback_users.isEmpty())
					TimedHashtableManager.deregister(this);  // Stops background processing of this table
				break;
			}
	}

	/**
	 * De-register the specified IUser to receive notice of element expiration events. When no more IUser objects nor
	 * Queue objects are registered, the class stops processing events (ie it does not continue polling).
	 */
	public synchronized void deregister(IUser user)  {
		// Identity match, the same as deregister(Queue).
		for (int i = 0; i < this.callback_users.size(); i++)
			if (this.callback_users.elementAt(i) == user) {
				this.callback_users.removeElementAt(i);
				if (this.expiry_queues.isEmpty() && this.callback_users.isEmpty())
					TimedHashtableManager.deregister(this);  // Stops background processing of this table
				break;
			}
	}

	/**
	 * Register the specified Queue to receive expiration message of expired element objects.
	 */
	public synchronized void register(Queue q)  {
		// Duplicates are refused so that each expired element is appended to a given queue only
		// once.
		for (int i = 0; i < this.expiry_queues.size(); i++)
			if (this.expiry_queues.elementAt(i) == q)  // Already registered, so quit
				return;
		this.expiry_queues.addElement(q);
		// Polling is only started when there is something to expire and neither timeouts being
		// disabled nor the package user block it.
		if (!this.elems.isEmpty() && this.timeout_enabled && !this.package_user_active)
			TimedHashtableManager.register(this);
	}

	/**
	 * Register the specified IUser to receive callback expiration messages of expired element objects.
	 */
	public synchronized void register(IUser user)  {
		for (int i = 0; i < this.callback_users.size(); i++)
			if (this.callback_users.elementAt(i) == user)  // Already registered, so quit
				return;
		this.callback_users.addElement(user);
		if (!this.elems.isEmpty() && this.timeout_enabled && !this.package_user_active)
			TimedHashtableManager.register(this);
	}

	/**
	 * Remove (ie deregister) all elements.
	 */
	public synchronized void clear()  {
		// An empty table is never registered, so there is nothing to deregister.
		if (this.elems.isEmpty())  return;
		this.heap.clear();
		this.elems.clear();
		TimedHashtableManager.deregister(this);
	}

	/**
	 * Stops elements of this table from expiring until <tt>enableTimeouts()</tt> is called. The elements
	 * themselves are kept.
	 */
	public synchronized void disableTimeouts()  {
		if (!this.timeout_enabled)  return;
		// Removing the table from polling first keeps the cleaner thread from taking it up again
		// between the two steps.
		TimedHashtableManager.deregister(this);  // deregister before setting timeout_enabled
		this.timeout_enabled = false;
	}

	/**
	 * Enable timeout after they have been disabled by a call to <tt>disableTimeouts()</tt>.
	 */
	public synchronized void enableTimeouts()  {
		if (this.timeout_enabled)  return;
		this.timeout_enabled = true;
		// Same three conditions as in put() and register(); an empty table is registered later by
		// the next put().
		if (!this.elems.isEmpty() && !this.package_user_active)
			TimedHashtableManager.register(this);  // Heap only processed if the class contains elements
	}

	/**
	 * Delivers the expired element to every registered IUser, iterating over a copy of the user list.
	 */
	protected void notifyUsersOfTimout(TimedHashtable.Element element)  {
		// First make a copy of users, allowing dynamic de-registration
		Vector callback_users_copy = null;
		// Only the copy is made under the lock, and the callbacks run outside it, so a callback
		// may register or deregister users, or use this table, without deadlocking.
		synchronized(this)  {
			callback_users_copy = new Vector(this.callback_users.size());
			Enumeration enumeration = this.callback_users.elements();
			while (enumeration.hasMoreElements())  callback_users_copy.addElement(enumeration.nextElement());
		}
		Enumeration enumeration = callback_users_copy.elements();
		while (enumeration.hasMoreElements())  {
			IUser hashtable_user = (IUser) enumeration.nextElement();
			hashtable_user.processElementTimeout(element);
		}
		
	}

	/**
	 * Returns an enumeration of the keys contained in this class.
	 */
	public Enumeration keys()  { return this.elems.keys(); }

	/**
	 * Returns an enumeration of the elements contained in this class.
	 */
	public Enumeration elements()  { return new NodeEnumeration(this.elems.elements()); }

	/**
	 * Returns 'true' if the given key currently has an associated value.
	 */
	public synchronized boolean containsKey(Object key)  { return this.elems.containsKey(key); }
	
	/**
	 * Returns 'true' if the given object is contained in this collection.
	 */
	public synchronized boolean contains(Object value)  {
		Enumeration enumeration = this.elems.elements();
		while (enumeration.hasMoreElements())
			if (value.equals(((Node) enumeration.nextElement()).value))  return true;
		return false;
	}

	/**
	 * Retrieves the object value associated with the given key. NULL is returned if the key has no
	 * associated object.
	 */
	public synchronized Object get(Object key)  { Node node = (Node) this.elems.get(key);  return (node != null) ? node.value : null; }

	/**
	 * Returns the oldest element stored in this collection (or NULL if collection is empty). No
	 * element is removed.
	 */
	public synchronized TimedHashtable.Element getOldest()  {
	    // getSmallest() is only reached when the heap holds at least one node.
	    if (this.elems.isEmpty())  return null;
		Node elem = (Node) this.heap.getSmallest();
		return new TimedHashtable.Element(elem.key, elem.value, elem.expiry_time);
	}

	/**
	 * Returns the time at which the specified element will be timed-out, expressed in System.millis.
	 * Returns -1 if the key is not present.
	 */
	public synchronized long getTimeOfExpiry(Object key)  {
		// -1 can't be told apart from a real expiry time of -1, which put(key, value, t) gives
		// when now + t == -1.
		Node node = (Node) this.elems.get(key);
		return (node != null) ? node.expiry_time : -1;
	}

	/**
	 * Returns 'true' if this class does not contain any elements.
	 */
	public synchronized boolean isEmpty()  { return this.elems.isEmpty(); }
	
	/**
	 * Maps the specified key to the specified value. The key cannot be <code>null</code>.
	 * The value can be retrieved by calling the <code>get</code> method with a key that is equal to the original key.
	 */
	public synchronized Object put(Object key, Object value)  { return this.put(key, value, this.expiry_time); }

	/**
	 * Maps the specified key to the specified value with the specified timeout value, where the timeout
	 * is measured from the point of insertion and is expressed in milliseconds. The key cannot be
	 * <code>null</code>. The value can be retrieved by calling the <code>get</code> method
	 * with a key that is equal to the original key.
	 */
	public synchronized Object put(Object key, Object value, long item_expiry_time)  {
		// The expiry time is absolute: with now=1000 and item_expiry_time=500 the node expires at
		// 1500; a negative timeout gives a time already past.
		long now = System.currentTimeMillis();
		Node node = new Node(now + item_expiry_time, key, value),
			orig_node = (Node) this.elems.put(key, node);
		Object ret = null;
		if (orig_node != null)  {
			// On a replaced key the old Node has to leave the heap, or it would expire later and
			// remove the new entry by key.
			this.heap.removeValue(orig_node);
			ret = orig_node.value;
		}
		this.heap.insert(node.expiry_time, node);
		// Registering on every put is allowed because the manager stores the table as a Hashtable
		// key, so it is held only once.
		if (this.timeout_enabled && !this.package_user_active)  TimedHashtableManager.register(this);
		return ret;
	}

	/**
	 * Removes the key (and its corresponding value) from this collection. This method does
	 * nothing if the key is not in the map.
	 */
	public synchronized Object remove(Object key)  {
		// A missing key leaves the heap and the registration as they were.
		Node node = (Node) this.elems.remove(key);
		if (node == null)  return null;
		this.heap.removeValue(node);
		if (this.elems.isEmpty())
			TimedHashtableManager.deregister(this);
		return node.value;
	}

	/**
	 * Removes the oldest element stored in this collection (or NULL if collection is empty).
	 */
	public synchronized TimedHashtable.Element removeOldest()  {
	    if (this.elems.isEmpty())  return null;
		// The heap gives the node with the earliest expiry time; its key is then removed from
		// elems so both structures stay in step.
		Node oldest_node = (Node) this.heap.removeSmallest();
		this.elems.remove(oldest_node.key);
		if (this.elems.isEmpty())
			TimedHashtableManager.deregister(this);
		return new TimedHashtable.Element(oldest_node.key, oldest_node.value, oldest_node.expiry_time);
	}

	/**
	 * Return the number of keys in this collection.
	 */
	public synchronized int size()  { return this.elems.size(); }

	/**
	 * Return a string representation of this collection.
	 */
	public synchronized String toString()  { return this.elems.toString(); }

	// Same as put(), except order of keys not honoured and the table is not registered for expiry processing.
	// Useful if the caller adds objects in an orderly fashion.
	protected synchronized Object putWithoutOrder(Object key, Object value)  { return this.putWithoutOrder(key, value, this.expiry_time); }

	/**
	 * insertUnordered keeps heap order only if the caller inserts in non-decreasing expiry order;
	 * unlike put(), this does not register the table for polling.
	 */
	protected synchronized Object putWithoutOrder(Object key, Object value, long item_expiry_time)  {
		long now = System.currentTimeMillis();
		Node node = new Node(now + item_expiry_time, key, value),
			orig_node = (Node) this.elems.put(key, node);
		Object ret = null;
		if (orig_node != null)  {
			this.heap.removeValue(orig_node);
			ret = orig_node.value;
		}
		this.heap.insertUnordered(node.expiry_time, node);
		return ret;
	}
	/**
	 * Starting with the oldest element, expires each element whose expiry time is not after the given
	 * deadline. Expired elements are removed and passed to the package user, the registered IUser objects
	 * and the registered queues. Processing stops once more than a second has passed beyond the deadline.
	 */
	protected synchronized void refreshHeap(long deadline)  {
		// Returns without expiring anything while timeouts are disabled or the package user is
		// active, even when called straight from the manager.
		if (!this.timeout_enabled || this.package_user_active)  return;
		while (!this.heap.isEmpty()) {
			Node node = (Node) this.heap.getSmallest();
			// The heap is ordered by expiry, so the first node not yet due means no later node is
			// due.
			if (node.expiry_time > deadline)  return;  // If timeout hasn't expired, quit here.
			this.expireOldest();
			long current_time = System.currentTimeMillis();
			// Caps the time spent on one table: with deadline 5000, the loop stops after an expiry
			// that ends past 6000, and the rest waits for the next pass.
			if (current_time > deadline + 1000)  return;  // adding 1000ms to be "fair" between multiple timed hashtables
		}
	}

	/**
	 * Checks and expires all timed-out elements.
	 */
	protected void refreshHeap()  { this.refreshHeap(System.currentTimeMillis()); }

	// Package-private methods for the package user
	synchronized void register(TimedHashtable.IPackageUser user)  { this.package_user = user; }

	/**
	 * Not synchronized, but it is called from expireOldest() while the table lock is already held.
	 */
	void notifyPackageUserOfExpiry(TimedHashtable.Element expired_key)  {
		if (this.package_user == null)  return;
		this.package_user.notifyExpiry(expired_key);
	}

	synchronized void notifyPackageUserActive()  {
		if (this.package_user_active)  return;
		// Same order as disableTimeouts(): deregister first, then set the flag.
		TimedHashtableManager.deregister(this);  // Stops background processing of this table
		this.package_user_active = true;
	}

	synchronized void notifyPackageUserInactive()  {
		if (!this.package_user_active)  return;
		this.package_user_active = false;
		if (!this.elems.isEmpty() && timeout_enabled)
			TimedHashtableManager.register(this);  // Heap only processed if the class contains elements
	}

	// Private Methods
	
	// Proper construction carried out at this point.
	private void	create(IUser user, Queue q, long expiry_time, int initial_size)  {
		this.elems = new Hashtable(initial_size);
		this.expiry_queues = new Vector();
		this.callback_users = new Vector();
		this.heap = new MinimumBinaryHeap();
		this.expiry_time = expiry_time;
		// register() runs against empty elems, so it never starts polling during construction.
		if (user != null)  this.register(user);
		if (q != null)  this.register(q);
	}
	
	private void expireOldest()  {
		Node expired_node = (Node) this.heap.removeSmallest();
		// This guard only works if removeSmallest() returns null for an empty heap.
		if (expired_node == null)  return;  // Check if there are elements to process
		this.elems.remove(expired_node.key);
		Element expired_element = new TimedHashtable.Element(expired_node.key, expired_node.value, expired_node.expiry_time);
		this.notifyPackageUserOfExpiry(expired_element);
		// IUser callbacks go to the notifier thread, while queues are appended to here under the
		// table lock.
		if (this.callback_users.size() > 0)
			TimedHashtableManager.notifyExpired(this, expired_element);
		for (int i = 0; i < this.expiry_queues.size(); i++)
			((Queue) this.expiry_queues.elementAt(i)).append(expired_element);
		// Stops polling once the last element expires; the next put() registers the table again.
		if (this.elems.isEmpty())
			TimedHashtableManager.deregister(this);
	}
	
	// Inner class IUser
	/**
	 * Callback interface, for delivering timed-out elements.
	 */
	public interface IUser  {
		public void processElementTimeout(TimedHashtable.Element expired_element);
	}
	
	// Inner class IPackageUser (version of IUser, but with package visibility)
	interface IPackageUser  { public void notifyExpiry(TimedHashtable.Element expired_key); }

	// Inner class Node: combines object with its timer.
	class Node  {
		// Attributes
		public long expiry_time = 0;
		public Object key = null,
			value = null;
		public TimedHashtable table = null;
		// Constructor
		public Node(long expiry_time, Object key, Object value)  { this.table = TimedHashtable.this;  this.expiry_time = expiry_time;  this.key = key;  this.value = value; }
		// Methods
		public boolean equals(Object b)  {
			// The hash is taken from value while equals compares keys, so two Nodes that are equal
			// need not share a hashCode, and a null value throws here.
			if (b instanceof Node)  return this.equals((Node) b);
			if (this.key == null)  return (b == null);
			return this.key.equals(b);
		}
		public boolean equals(Node b)  {
			if (this.key == null)  return (b != null && b.key == null);
			if (b == null)  return false;
			return this.key.equals(b.key);
		}
		public int hashCode()  { return this.value.hashCode(); }
		public String toString() {
			long expires_in = this.expiry_time - System.currentTimeMillis();
			return "{" + this.value + "," + expires_in + "}";
		}
	}

	// Inner class NodeEnumeration:  enumerates the values of a Hashtable of key-to-Node (rather than Object) mappings
	class NodeEnumeration implements Enumeration  {
		// Attributes
		private Enumeration e;
		// Constructor
		public NodeEnumeration(Enumeration e)  { this.e = e; }
		// Public Methods
		/**
		 * Tests if this enumeration contains more elements. This allows sequential access to the elements
		 * of the collection.
		 * @return <code>true</code> if this enumeration contains more elements; <code>false</code> otherwise.
		 */
		public boolean hasMoreElements()  { return this.e.hasMoreElements(); }
		/**
		 * Returns the next object of this enumeration.
		 * @return The object at the next location.
		 */
		public Object nextElement()  {  Node node = (Node) this.e.nextElement();  return node.value; }
	}
	
	/**
	 * The class returned as part of the call-back message when an object/element timeout occurs.
	 */
	public class Element  {
		/**
		 * The value and key of the expired or removed entry.
		 */
		public Object key, value;  // The object 'value' ('key' for the Hashtable)
		public long expiry_time;  // The time at which the element expired, in System.currentTimeMillis() terms
		public Element(Object key, Object value, long expiry_time)  {
			this.key = key;
			this.value = value;
			this.expiry_time = expiry_time;
		}
	}
}
