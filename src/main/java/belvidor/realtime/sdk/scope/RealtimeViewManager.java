package belvidor.realtime.sdk.scope;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.scope.events.RealtimeViewableEvent;
import belvidor.realtime.sdk.scope.util.ShorthandDictionary;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Provides Realtime View Manager
 * <p>
 * 
 * <b>Usage:</b><br>
 * View endpoints are registered from system properties that start with
 * {@link #PROPERTY_PREFIX} and have the value "true".
 * 
 */
public class RealtimeViewManager
{
   /**
    * the singleton instance of the class
    */ 
   private static RealtimeViewManager instance = new RealtimeViewManager();

   /**
    * mutext for threads
    */
   private Object mutex = new Object();

   /**
    * flag indicating whether this application is currently publishing through 
    * the Realtime Viewer.
    */
   private boolean should_publish = true;
   
   /**
    * the name of the application
    */
   private String application_name = null;

   /**
    * All the view endpoints that have been registered
    */
   private Hashtable registration = new Hashtable();

   /**
    * Which registered view endpoints are active for publishing
    */
   private Hashtable active_entities = new Hashtable();

   /**
    * The publisher.
    */
   private Publisher publisher = null;
   
   /**
    * Dictionary of shorthand names for applications, locations and events. 
    */
   private ShorthandDictionary shorthand = new ShorthandDictionary();
   
   /**
    * Prefix used in property names that refer to SAPs
    */
   public static final String PROPERTY_PREFIX = "belvidor.realtime.sdk.scope.saps.";
   
   /**
    * Constructor for the class
    */
   protected RealtimeViewManager()
   {
      // Any failure here is recorded rather than thrown, because this runs from the static
      // initializer; a throw would leave the class unusable. The manager then starts with no
      // registrations.
      try
      { 
         // The system property wins; App.getName() is only the default when the property is unset.
         this.application_name = System.getProperty("belvidor.realtime.sdk.scope.application_name", App.getName());
         setupViewEntitiesFromProperties();
      }
      catch (Throwable ex)
      {
         EventRecorder.recordEvent(new XSoftwareFailure("Could not setup postview entities from the properties file", ex));
      }
   }

   /**
    * Provides an instance of the singleton class
    * 
    * @return the instance of the class that is used
    */
   public static RealtimeViewManager getInstance()
   {
      // Created eagerly when the class loads, so every caller shares one instance and no
      // lazy-creation race exists.
      return instance;
   }

   /**
    * Publish a viewable event
    * 
    * @param e the viewable event
    */
   public void publish(RealtimeViewableEvent e)
   {
      // The publisher is created only by activate(), and isPublishing(name) requires an active
      // endpoint, so publisher is non-null whenever sendEvent runs. A null location fails inside
      // Hashtable.containsKey.
      if (isPublishing(e.getLocation()))
         publisher.sendEvent(e);
   }

   /**
    * Register a view endpoint
    * 
    * @param name the name of the endpoint to register
    */
   public void register(String name)
   {
      synchronized (mutex)
      {
         // Registering the same name twice is a no-op. A null name fails because Hashtable rejects
         // null keys.
         if (!registration.containsKey(name))
            registration.put(name, name);
      }
   }

   /**
    * Set an endpoint to active, i.e. it'll publish details to the Realtime Viewer
    * 
    * @param name the name of an already registered endpoint to activate
    * @return true if it successfully activated the endpoint and false otherwise
    */
   public boolean activate(String name)
   {
      boolean activated = false;
      synchronized (mutex)
      {
         // Only registered names can be activated; unknown names return false and leave the
         // publisher untouched.
         if (registration.containsKey(name))
         {
            active_entities.put(name, name);
            activated = true;
            // Called while already holding mutex; this is fine because Java monitors are
            // reentrant.
            ensurePublisherInitialized();
         }
         else
            activated = false;
      }
      return activated;
   }

   /**
    * Contrast to activate()
    * 
    * @param name the name of an already registered endpoint to de-activate
    * @return true if it successfully deactivated the named endpoint and false otherwise
    * @see #activate
    */
   public boolean deactivate(String name)
   {
      boolean deactivated;
      synchronized (mutex)
      {
         // Deactivation succeeds for any registered name, even one that was never active. The
         // publisher is never torn down.
         if (registration.containsKey(name))
         {
            active_entities.remove(name);
            deactivated = true;
         }
         else
            deactivated = false;
      }
      return deactivated;
   }

   /**
    * Determine whether a named endpoint is active (publishing)
    * 
    * @param name the endpoint name
    * @return true if the endpoint is active and false otherwise
    */
   public boolean isActive(String name)
   {
      boolean is_active;
      synchronized (mutex)
      {
         is_active = active_entities.containsKey(name);
      }
      return is_active;
   }

   /**
    * Determine whether a named endpoint is registered
    * 
    * @param name the endpoint name
    * @return true if the endpoint is registered and false otherwise
    */
   public boolean isRegistered(String name)
   {
      boolean is_registered;
      synchronized (mutex)
      {
         is_registered = registration.containsKey(name);
      }
      return is_registered;
   }
   
   /**
    * Provide the name of this application instance
    * 
    * @return the name of the application
    */
   public String getApplicationName()
   {
      return application_name;
   }
   
   /**
    * Provide the ShorthandDictionary for locations, events, etc
    * 
    * @return the shorthand dictionary of this Realtime Viewer instancce
    */
   public ShorthandDictionary getShorthand()
   {
      return shorthand;
   }
   
   /**
    * Determine whether the application is CURRENTLY publishing
    * 
    * @return true it the application is publishing and false otherwise
    */
   public boolean isPublishing()
   {
      boolean is_publishing;
      synchronized (mutex)
      {
         is_publishing = should_publish;
      }
      return is_publishing;
   }

   /**
    * Determine whether a named endpoint is publishing
    * 
    * @param name the name of the endpoint
    * @return true if the endpoint is publishing and false otherwise
    */
   public boolean isPublishing(String name)
   {
      // The two checks take the lock separately, so a concurrent setShouldPublish or deactivate
      // can land between them.
      return isPublishing() && isActive(name);
   }

   /**
    * Request that the application commence or cease publishing events to
    *    the Realtime Viewer. 
    * 
    * @param should_publish true if the application should publish and false if it should not publish 
    */
   public void setShouldPublish(boolean should_publish)
   {
      synchronized (mutex)
      {
         this.should_publish = should_publish;
      }
   }

   /**
    * List all the registered postview entities
    * 
    * @return a list of all the registered postview entities
    */
   public Hashtable listRegistration()
   {
      String registered_name = null;
      Hashtable list;
      synchronized (mutex)
      {
         list = new Hashtable();
         // Runs under mutex, so registration cannot change while being enumerated.
         for (Enumeration registered_names = registration.keys(); registered_names.hasMoreElements();)
         {
            registered_name = (String) registered_names.nextElement();
            // isActive takes mutex again; reentrancy makes this nested lock safe.
            if (isActive(registered_name))
               registered_name += "(Active)";
            else
               registered_name += "(Inactive)";
            // Keys gain an "(Active)" or "(Inactive)" suffix, e.g. "ATM" becomes "ATM(Active)".
            // Callers must strip it to get the raw endpoint name.
            list.put(registered_name, registered_name);
         }
      }
      return list;
   }

   /**
    * Ensure that the publisher is initialized
    */
   protected void ensurePublisherInitialized()
   {
      synchronized (mutex)
      {
         if (publisher == null)
            publisher = new Publisher();
      }
   }

   /**
    * Configure the set of view entities via property settings.
    */
   private void setupViewEntitiesFromProperties()
   {
      // Only keys with the prefix and a value parsing as true register. For example
      // "belvidor.realtime.sdk.scope.saps.ATM=true" registers "ATM"; any other value, including
      // "TRUE " with a space, is ignored. Registered endpoints still start inactive.
      Properties properties = System.getProperties();

      // Non-String keys in System properties would throw ClassCastException here, which the
      // constructor records and then stops setup.
      for (Enumeration enumeration = properties.keys(); enumeration.hasMoreElements();)
      {
         String key = (String) enumeration.nextElement();
         if (key.startsWith(PROPERTY_PREFIX))
         {   
            String value = properties.getProperty(key);
            String sap_name = key.substring(PROPERTY_PREFIX.length());
            if(Boolean.valueOf(value))
               register(sap_name);
         }
      }
   }
   
}
