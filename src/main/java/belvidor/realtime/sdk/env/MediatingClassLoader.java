package belvidor.realtime.sdk.env;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.NoSuchElementException;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.ClassMediator;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * A multi purpose class loader.
 */
public class MediatingClassLoader extends ClassLoader {
   /**
    * Creates a mediating class loader.
    */
   public MediatingClassLoader() {
      // No pseudo parent is set; the second argument is ignored by the constructor it calls.
      this(null, MediatingClassLoader.class.getClassLoader());
   }

   /**
    * Creates a mediating class loader with the specified t_context_cl as a pseudo parent.
    *
    * @param   pseudo_parent_t_context_cl  - the class loader tried when a class or resource cannot be
    *                                        found by this class loader
    * @param   delegate_cl                 - not used
    */
   public MediatingClassLoader(ClassLoader pseudo_parent_t_context_cl,
					ClassLoader delegate_cl) {
	  this.pseudo_parent_t_context_cl = pseudo_parent_t_context_cl;
	  try {
			// The constructor queries the class registry, so the loader cannot be built when the
			// database is unreachable; the SQLException is wrapped.
			setClassMediator(createDefaultRealtimeMediator());
		} catch(SQLException sqle) {
			throw new XSoftwareFailure(sqle);
		}
   }
   
   /**
    * Attempts to load and return a class from the class file specified by name from the file
    * system. If this fails, the class is loaded from the pseudo parent and then from the
    * ClassMediator, and if that fails, a class loading exception is thrown.
    *
    * @param   name                 - the complete fully qualified name of the class to load
    *
    * @return  the loaded class
    *
    * @throws  ClassNotFoundException if no class by the given name can be found
    */
   @Override
   protected synchronized Class<?> findClass(String name) throws ClassNotFoundException {
	  try {
		  // ClassLoader's own findClass always throws ClassNotFoundException, so lookup always
		  // continues to the pseudo parent and then the mediator.
		  return super.findClass(name);
	  } catch(ClassNotFoundException cnfe) {
	      if(pseudo_parent_t_context_cl != null) {
			  try {
				  // Each source's failure is swallowed so the next is tried; the exception finally
				  // thrown carries only the name, not the earlier causes.
				  return pseudo_parent_t_context_cl.loadClass(name);
			  } catch(ClassNotFoundException cnfe1) {
			  }
	      }

		  if(mediator != null) {
			  try {
				  return mediator.forName(name);
			  } catch(ClassNotFoundException e1) {
			  }
		  }

	      throw new ClassNotFoundException(name);
	  }
   }

   @Override
   protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
	  // Synchronized on this loader, the same lock used by findClass and setClassMediator.
	  return super.loadClass(name, resolve);
   }


   // Interception points follow

	@Override
   protected URL findResource(String name) {
      URL resource = super.findResource(name);
      if(resource != null) {
         return resource;
      }
      if(pseudo_parent_t_context_cl != null) {
		 resource = pseudo_parent_t_context_cl.getResource(name);
         if(resource != null) {
            return resource;
         }
      }
      
      // The mediator is read under the loader's lock because setClassMediator may replace it
      // concurrently.
      synchronized(this) {
         if(mediator != null) {
            resource = mediator.getResource(name);
            if(resource != null) {
               return resource;
            }
         }
      }

      return null;
   }

   /**
    * Combines the resources found by this class loader with those found by the mediator.
    */
   @Override
   @SuppressWarnings("unchecked")
   public Enumeration<URL> getResources(String application) throws IOException {
	  // The mediator must be non-null here; this loader's own resources are listed before the
	  // mediator's.
	  return new CompositeEnumeration<URL>(super.getResources(application),
								 mediator.getResources(application));
   }

	@SuppressWarnings("unchecked")
   @Override
   protected Enumeration<URL> findResources(String application) throws IOException {
	  return new CompositeEnumeration<URL>(super.findResources(application),
								 mediator.findResources(application));
   }
 
   /**
    * Changes the Application mediator to use for locating resources to mediator.
	*/
   public synchronized void setClassMediator(ClassMediator mediator) {
      this.mediator = mediator;
   }

   /**
    * Returns the current mediator.
    */
	public synchronized ClassMediator getMediator() {
		return mediator;
	}

   static class CompositeEnumeration<E> implements Enumeration<E> {
      @SuppressWarnings("rawtypes")
	private Enumeration[] enumerations = null;
      private int index = 0;
      public CompositeEnumeration(Enumeration... enumerations) {
         if(enumerations == null) {
            throw new NullPointerException();
         }
         this.enumerations = enumerations;
      }
      // java.util.Enumeration methods
	  public boolean hasMoreElements() {
         // Null or exhausted enumerations are skipped by advancing index, which never moves back,
         // so each is drained once in order.
         while (index <= enumerations.length - 1) {
            @SuppressWarnings("rawtypes")
			Enumeration e = enumerations[index];
            if(e != null && e.hasMoreElements()) {
               return true;
            }
			index++;
         }
         return false;
      }
	  public E nextElement() {
         if(!hasMoreElements()) {
            throw new NoSuchElementException();
         }
		 // hasMoreElements has just left index on an enumeration with elements remaining.
		 return (E)enumerations[index].nextElement();
      }
   }


   // Builds a mediator from the class registry table
	public static RealtimeClassMediator createDefaultRealtimeMediator() throws SQLException {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		HashMap<String, String> mapping = new HashMap<String, String>();
		
		try {
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.createStatement();
			// If class_name repeats, the last row read wins in the map.
			rs = stmt.executeQuery("SELECT class_name, application FROM cfg_class_registry");
			while(rs.next()) {
				String class_name = rs.getString(1);
				String application = rs.getString(2);
				mapping.put(class_name, application);
			}
			JdbcManager.commit(cn, stmt, rs);
		} finally {
			// Runs on both success and failure, after the commit on the success path.
			JdbcManager.cleanup(cn, stmt, rs);
		}
		
		return new RealtimeClassMediator(mapping);
	}

   // Reference to the application's mediator
   private ClassMediator mediator;

   private ClassLoader pseudo_parent_t_context_cl;
}
