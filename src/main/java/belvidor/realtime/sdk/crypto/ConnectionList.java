package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * 
 * A list of IP connections to the HSM.
 * 
 */
class ConnectionList implements IConnectionStack
{
		
	/**
	 * Items are kept as a singly linked list; head and tail are both null exactly when size is 0.
	 */
	private Element head;
	private Element tail;
	private int size;
	
	public ConnectionList()
	{
		tail = null;
		head = null;
		size = 0;
	}
	
	/**
	 * gets the number of items in the list 
	 * @return the number of items in the list
	 */
	public synchronized int getSize()
	{
		return size;
	}

	
	/**
	 * tests to see if the list is empty
	 * @return true if the list is empty, false otherwise
	 */
	public synchronized boolean isEmpty()
	{
		return size == 0;
	}
		
	
	/**
	 * Removes a connection from the list. If the connection
	 * is not present, then this method does nothing.
	 * 
	 * @param connection the connection to remove
	 */
	public synchronized void remove(CryptoConnection connection)
	{
		Element prev = null;
		Element current = head;
		
		if (connection == null)
			return;
		
		if (head == null)
			return;
		
		//find the object in the list
		while ((current.next != null) && (current.connection != connection))
		{
			prev = current;
			current = current.next;
		}

		//the object is not in the list
		if (current.connection != connection)
			return;
		
		//the element will be removed
		--size;
		
		if (current == head) 
		{
			//current == tail, empty the list
			if (current == tail) 
			{
				head = null;
				tail = null;
			}
			// set the pointer to the next element in the list
			else
			{
				head = current.next;
			}
		}
		//current is not the head of the list, so prev should not be null
		else
		{
			//current == tail
			if (current == tail) 
			{
				tail = prev;
				// Without a back link the predecessor found during the search must become the new
				// tail.
				prev.next = null;
			}
			//remove current from the list by advancing prev.next
			else
			{
				prev.next = current.next;
			}	
		}
	}
	
	
	/**
	 * returns the connection at the head of the list
	 * 
	 * @return the connection at the head of the list if the list is not 
	 *  empty, null otherwise
	 */
	public synchronized CryptoConnection getHead()
	{
		Element tmp = head;
		
		// list is empty
		if (tmp == null) return null;
			
		// getHead removes the head rather than just reading it, which is what makes pop() work.
		--size;
		// list has 1 item
		if (tmp == tail) 
		{
			tail = null;
			head = null;
		} 
		else 
		{
			head = head.next;
		}
		return tmp.connection;
	}

	
	/**
	 * Appends a connection to a list
	 * 
	 * @param connection the connection to append
	 */
	public synchronized void append(CryptoConnection connection)
	{
		if (connection == null)
			throw new XInvalidParameter("append", "connection", "null");
		
		if (tail == null) 
		{
			head = tail = new Element(null, connection);
		} 
		else 
		{		
			Element tmp = new Element(null, connection);
			tail.next = tmp;
			tail = tmp;
		}
		++size;
	}
	
	/**
	 * prepend a connection to a list
	 * @param connection the connection to prepend
	 */
	public synchronized void prepend(CryptoConnection connection)
	{
		if (connection == null)
			throw new XInvalidParameter("prepend", "connection", "null");
		
		if (head == null) 
		{
			head = tail = new Element(null, connection);
		} 
		else 
		{		
			// The new element links to the old head; the tail stays the same because the list is
			// not empty.
			head = new Element(head, connection);
		}
		++size;		
	}

	
	/**
	 * push and pop both work at the head, so the list acts as a LIFO stack and the most recently
	 * returned connection is reused first.
	 */
	public void push(CryptoConnection connection)
	{
		prepend(connection);		
	}
	
	public CryptoConnection pop()
	{
		return getHead();
	}

	
	private class Element
	{
		Element next;
        CryptoConnection connection;
		
		Element(Element next, CryptoConnection connection)
		{
			this.next = next;
			this.connection = connection;
		}
	}
}
