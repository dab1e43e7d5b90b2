package belvidor.realtime.sdk.eventrecorder;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.util.SnapshotEnumerator;

/**
 * A collection of contexts.
 *
 */
public class AggregateContext 
	extends AContext
{
	/**
	 * Indicates whether the hashcode for this object is up-to-date.
	 */
	private boolean hashcode_valid = false;

	/**
	 * The cached hashcode for this object.
	 */
	private int hashcode;

	/**
	 * The component contexts of the aggregate.
	 */
	private Hashtable contexts = new Hashtable();

	/** 
	 * Creates an empty aggregate.
	 */
	AggregateContext()
	{		                                                    
	}

	/**
	 * Creates an aggregate context containing the specified context.
	 *
	 * @param context The component context.
	 * 
	 */
	AggregateContext(AContext context)
	{		
		// Only one context per class is kept; adding a second context of the same class replaces
		// the first.
		addContext(context);
	}

	/**
	 * Returns <code>null</code>.
	 *
	 * @return <code>null</code>.
	 *
	 */
	public String getName()
	{
		return(null);
	}

	/**
	 * Returns a parameter string representation of the context.
	 *
	 * <P><b>Note - the sanitize property of the event is not
	 * respected using this method.</b>
	 *
	 * @return The parameter string.
	 *
	 * @see AggregateContext#toParameterString(boolean) 
	 */
	public String toParameterString()
	{
		return renderParameterString(false);
	}
	
	/**
	 * Returns a parameter string representation of the context.
	 *
	 * @return The parameter string.
	 *
	 * @see AggregateContext#toParameterString() 
	 */
	public String toParameterString(boolean sanitized)
	{
		return renderParameterString(sanitized);
	}	

	/**
	 * Compares this context against another based on the contexts that
	 * make up the aggregate.
	 *
	 * @param other The other context.
	 *
	 * @return <code>true</code> if the context are equivalent;
	 * <code>false</code> otherwise.
	 *
	 */
	public boolean equals(Object other)
	{
		if (! (other instanceof AggregateContext))
		{
			return(false);
		}

		// The instanceof test above already rejects null, so the null check below never succeeds.
		if (this == other)
		{
			return(true);
		}

		if (other == null)
		{
			return(false);
		}

		AggregateContext other_as_ac = (AggregateContext)other;

		// The other table is copied first, so only this table's lock is held while comparing.
		Hashtable other_contexts = (Hashtable)other_as_ac.contexts.clone();
		synchronized (contexts)
		{
			synchronized (other_contexts)
			{
				// If the hashcodes are up-to-date, compare them!

				if (hashcode_valid && other_as_ac.hashcode_valid)
				{
					// Cached hashcodes are compared only when both are valid; unequal ones prove
					// inequality, equal ones still need the full comparison.
					if (hashcode != other_as_ac.hashcode)
					{
						return(false);
					}
				}

				if (contexts.size() != other_contexts.size())
				{
					return(false);
				}

				Object elt;
				Enumeration e = contexts.elements();

				while (e.hasMoreElements())
				{
					elt = e.nextElement();

					// Contexts are matched by class, since that is the key the table uses.
					Object elt_in_other = other_contexts.get(elt.getClass());

					if (elt_in_other == null)
					{
						return(false);
					}

					if (! elt.equals(elt_in_other))
					{
						return(false);
					}
				}
	
				e = other_contexts.elements();

				while (e.hasMoreElements())
				{
					elt = e.nextElement();

					Object elt_in_this = contexts.get(elt.getClass());

					if (elt_in_this == null)
					{
						return(false);
					}

					if (! elt.equals(elt_in_this))
					{
						return(false);
					}
				}
			}
		}

		return(true);
	}

	/**
	 * The hashcode of the context is defined as the XOR of the hashcode of
	 * its component contexts.
	 *
	 * @return The hashcode.
	 *
	 */
	public int hashCode()
	{
		// The cached value is read outside the lock; addContext clears the flag so the next call
		// recomputes it.
		if (hashcode_valid)
		{
			return(hashcode);
		}

		synchronized (contexts)
		{
			hashcode = 0;   
	
			Enumeration e = contexts.elements();
	
			while (e.hasMoreElements())
			{
				// XOR makes the result independent of the order the table hands back its contexts;
				// an empty aggregate hashes to 0.
				hashcode ^= e.nextElement().hashCode();
			}       

			hashcode_valid = true;
		}

		return(hashcode);
	}

	/**
	 * Returns an enumeration of the contexts that, together, comprise the
	 * aggregate.
	 *
	 * @return The enumeration over a snapshot of the contexts.
	 * 
	 * @see SnapshotEnumerator
	 */
	public Enumeration enumerateContexts()
	{
		return new SnapshotEnumerator(contexts, false);
	}

	/**
	 * Record a context as being part of the aggregate.
	 *
	 * @param context The context.
	 *
	 */
	void addContext(AContext context)
	{
		synchronized (contexts)
		{
			// Keyed by class, so adding a context replaces any earlier context of the same class
			// and the cached hashcode is invalidated.
			contexts.put(context.getClass(), context);
			hashcode_valid = false;
		}
	}

	/**
	 * Adds an array of contexts to an already existing aggregate.
	 *
	 * @param context An array of context.
	 *
	 */
	void addContext(AContext[] context)
	{
		synchronized (contexts)
		{
			// A null array or null element throws partway; contexts already put remain, but the
			// hashcode flag is left set.
			for (int i = 0; i < context.length; i++)
			{
				contexts.put(context[i].getClass(), context[i]);
			}

			hashcode_valid = false;
		}
	}

	/**
	 * A common implementation for {@link #toParameterString()} and
	 * {@link #toParameterString(boolean)}.
	 * 
	 * Returns null if no sub-context exists.
	 * 
	 * @param sanitized
	 * @return The parameter string. May be null.
	 */
	private String renderParameterString(boolean sanitized)
	{
		// If all the parameter strings are exactly the same, only the
		// first one is returned.

		if (contexts.isEmpty())
			return null;
		StringBuffer sb = new StringBuffer();

		Enumeration e = contexts.elements();

		sb.append("[");

		String value = null;
		String first_value = null;
		boolean differences = false;
		while (e.hasMoreElements())
		{
			AContext context = (AContext)e.nextElement();
			
			if (sanitized) 
				value = context.toParameterString(sanitized);
			else value = context.toParameterString();

			// The first value is taken as the reference; a null first value would be replaced by
			// the next one, so any value after it must be non-null.
			if (first_value == null)
			{
				first_value = value;
			} else
			{
				sb.append(", ");
				if (!value.equals(first_value))
					differences = true;
			}

			sb.append(value);
		}

		sb.append("]");
		// When all component strings match, only one copy is returned without brackets; for
		// example "a" and "a" give "a", while "a" and "b" give "[a, b]".
		if (!differences)
			return first_value;
		return sb.toString();
	}
}
