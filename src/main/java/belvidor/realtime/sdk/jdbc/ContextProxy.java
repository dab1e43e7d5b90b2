package belvidor.realtime.sdk.jdbc;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 	* A JNDI Context proxy to route lookups for data sources to a custom
 	* Belvidor <tt>DataSource</tt> and otherwise use the default
 	* configuration.
 	*
 	*/
/*package*/ class ContextProxy implements Context
{
	private Context		initial_context;

	/**
	 	* Create a new <tt>ContextProxy</tt>.
	 	*
	 	* @param	initial_context		The real <tt>Context</tt> to delegate to the initial context.
	 	* @throws	NamingException 	Thrown if there is a problem creating the proxy.
	 	*/
	public ContextProxy(Context initial_context) throws NamingException
	{
		this.initial_context = initial_context;
	}
	
	/**
	 	* @see javax.naming.Context#addToEnvironment(java.lang.String, java.lang.Object)
	 	*/
	public Object addToEnvironment(String propName, Object propVal) throws NamingException
	{
		return initial_context.addToEnvironment(propName, propVal);
	}
	
	/**
	 	* @see javax.naming.Context#bind(java.lang.String, java.lang.Object)
	 	*/
	public void bind(String name, Object obj) throws NamingException
	{
		//	Delegate the orignal bind method to the wrapped initial context.
		//
		initial_context.bind(name, obj);
	}
	
	/**
	 	* @see javax.naming.Context#bind(javax.naming.Name, java.lang.Object)
	 	*/
	public void bind(Name name, Object obj) throws NamingException
	{
		//	Delegate the orignal bind method to the wrapped initial context.
		//
		initial_context.bind(name, obj);
	}
	
	/**
	 	* @see javax.naming.Context#close()
	 	*/
	public void close() throws NamingException
	{
		initial_context.close();
	}
	
	/**
	 	* @see javax.naming.Context#composeName(java.lang.String, java.lang.String)
	 	*/
	public String composeName(String name, String prefix) throws NamingException
	{
		return initial_context.composeName(name, prefix);
	}
	
	/**
	 	* @see javax.naming.Context#composeName(javax.naming.Name, javax.naming.Name)
	 	*/
	public Name composeName(Name name, Name prefix) throws NamingException
	{
		return initial_context.composeName(name, prefix);
	}
	
	/**
	 	* @see javax.naming.Context#createSubcontext(java.lang.String)
	 	*/
	public Context createSubcontext(String name) throws NamingException
	{
		return initial_context.createSubcontext(name);
	}

	/**
	 	* @see javax.naming.Context#createSubcontext(javax.naming.Name)
	 	*/
	public Context createSubcontext(Name name) throws NamingException
	{
		return initial_context.createSubcontext(name);
	}
	
	/**
	 	* @see javax.naming.Context#destroySubcontext(java.lang.String)
	 	*/
	public void destroySubcontext(String name) throws NamingException
	{
		initial_context.destroySubcontext(name);
	}
	
	/**
	 	* @see javax.naming.Context#destroySubcontext(javax.naming.Name)
	 	*/
	public void destroySubcontext(Name name) throws NamingException
	{
		initial_context.destroySubcontext(name);
	}
	
	/**
	 	* @see java.lang.Object#equals(java.lang.Object)
	 	*/
	public boolean equals(Object obj)
	{
		return initial_context.equals(obj);
	}
	
	/**
	 	* @see javax.naming.Context#getEnvironment()
	 	*/
	public Hashtable getEnvironment() throws NamingException
	{
		return initial_context.getEnvironment();
	}
	
	/**
	 	* @see javax.naming.Context#getNameInNamespace()
	 	*/
	public String getNameInNamespace() throws NamingException
	{
		return initial_context.getNameInNamespace();
	}
	
	/**
	 	* @see javax.naming.Context#getNameParser(java.lang.String)
	 	*/
	public NameParser getNameParser(String name) throws NamingException
	{
		return initial_context.getNameParser(name);
	}
	
	/**
	 	* @see javax.naming.Context#getNameParser(javax.naming.Name)
	 	*/
	public NameParser getNameParser(Name name) throws NamingException
	{
		return initial_context.getNameParser(name);
	}
	
	/**
	 	* @see java.lang.Object#hashCode()
	 	*/
	public int hashCode()
	{
		return initial_context.hashCode();
	}
	
	/**
	 	* @see javax.naming.Context#list(java.lang.String)
	 	*/
	public NamingEnumeration list(String name) throws NamingException
	{
		return initial_context.list(name);
	}
	
	/**
	 	* @see javax.naming.Context#list(javax.naming.Name)
	 	*/
	public NamingEnumeration list(Name name) throws NamingException
	{
		return initial_context.list(name);
	}
	
	/**
	 	* @see javax.naming.Context#listBindings(java.lang.String)
	 	*/
	public NamingEnumeration listBindings(String name) throws NamingException
	{
		return initial_context.listBindings(name);
	}
	
	/**
	 	* @see javax.naming.Context#listBindings(javax.naming.Name)
	 	*/
	public NamingEnumeration listBindings(Name name) throws NamingException
	{
		return initial_context.listBindings(name);
	}
	
	/**
	 	* @see javax.naming.Context#lookup(java.lang.String)
	 	*/
	public Object lookup(String name) throws NamingException
	{
		//	Anything but a data source, such as an environment entry or a
		//	queue name, is returned as the wrapped initial context finds it.
		//
		Object obj = initial_context.lookup(name);
		if (!(obj instanceof DataSource))
		{
			return obj;
		}

		//	This is Belvidor DataSource URL, so return a new Belvidor Data
		//	Source, with our custom get connection method.
		//
		try
		{
			return new DataSourceProxy(name);
		}
		catch (SQLException e)
		{
			throw (NamingException)new NamingException().initCause(e);
		}
	}
	
	/**
	 	* @see javax.naming.Context#lookup(javax.naming.Name)
	 	*/
	public Object lookup(Name name) throws NamingException
	{
		return initial_context.lookup(name);
	}
	
	/**
	 	* @see javax.naming.Context#lookupLink(java.lang.String)
	 	*/
	public Object lookupLink(String name) throws NamingException
	{
		return initial_context.lookupLink(name);
	}
	
	/**
	 	* @see javax.naming.Context#lookupLink(javax.naming.Name)
	 	*/
	public Object lookupLink(Name name) throws NamingException
	{
		return initial_context.lookupLink(name);
	}
	
	/**
	 	* @see javax.naming.Context#rebind(java.lang.String, java.lang.Object)
	 	*/
	public void rebind(String name, Object obj) throws NamingException
	{
		initial_context.rebind(name, obj);
	}

	/**
	 	* @see javax.naming.Context#rebind(javax.naming.Name, java.lang.Object)
	 	*/
	public void rebind(Name name, Object obj) throws NamingException
	{
		initial_context.rebind(name, obj);
	}

	/**
	 	* @see javax.naming.Context#removeFromEnvironment(java.lang.String)
	 	*/
	public Object removeFromEnvironment(String propName) throws NamingException
	{
		return initial_context.removeFromEnvironment(propName);
	}

	/**
	 	* @see javax.naming.Context#rename(java.lang.String, java.lang.String)
	 	*/
	public void rename(String oldName, String newName) throws NamingException
	{
		initial_context.rename(oldName, newName);
	}
	
	/**
	 	* @see javax.naming.Context#rename(javax.naming.Name, javax.naming.Name)
	 	*/
	public void rename(Name oldName, Name newName) throws NamingException
	{
		initial_context.rename(oldName, newName);
	}
	
	/**
	 	* @see java.lang.Object#toString()
	 	*/
	public String toString()
	{
		return initial_context.toString();
	}
	
	/**
	 	* @see javax.naming.Context#unbind(java.lang.String)
	 	*/
	public void unbind(String name) throws NamingException
	{
		initial_context.unbind(name);
	}
	
	/**
	 	* @see javax.naming.Context#unbind(javax.naming.Name)
	 	*/
	public void unbind(Name name) throws NamingException
	{
		initial_context.unbind(name);
	}
}
