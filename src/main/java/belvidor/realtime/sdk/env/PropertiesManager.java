package belvidor.realtime.sdk.env;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.ConflictingSystemPropertyValues;
import belvidor.realtime.sdk.eventrecorder.events.ImproperSystemPropertyValue;
import belvidor.realtime.sdk.eventrecorder.events.SystemPropertyValueExpired;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XInvalidInput;

public class PropertiesManager
	extends ConfigManager.AConfig
	implements Timer.ICallbackUser
{
	/**
	 * Validators are shared by a property and all its synonyms and may be called both at
	 * registration and on each load, so they must return the same result for the same input.
	 */
	static public abstract class APropertyValidator
	{
		// Attempts to return a valid value for the property specified by the
		//  parameter 'property' based on the value specified by the parameter 
		//  'value'.  
		//
		// The property manager replaces the value of the property specified
		//  by the parameter 'property' with the value returned by this method.
		//
		// The parameter 'associated_properties' contains a map of any 
		//  properties associated with the property specified by the parameter
		//  'property' to their respective values.  A property can be 
		//  associated with multiple properties.  For example, if the property
		//  'p1' is associated with 'p2' and 'p3', this method could be 
		//  invoked with 'property' set to 'p1' and 'associated_properties' 
		//  set to the map containing 1) 'p2' mapped to its value and 2) 'p3' 
		//  mapped to its value.
		// A property can be associated with another property by specifying
		//  the other property in this class's getAssociatedProperties()
		//  method.
		public abstract String validateValue
			(
			String property, 
			String value,
			HashMap<String, String> associated_properties
			);
		// Returns an array listing the property's that are associated with
		//  this property or null or a zero-length array, if none.
		protected String[] getAssociatedProperties()
		{
			// Returning null means the validator receives an empty map.
			return(null);
		}
		// Reports an improper property value setting.
		protected void logImproperPropertyValue
			(
			String property, 
			String improper_value, 
			String corrected_value
			)
		{
			EventRecorder.recordEvent
				(new ImproperSystemPropertyValue
					(new String[]
						{
						property,
						improper_value, 
						corrected_value
						}));
		}
		// Reports dependent property values which conflict with each other.  
		//  The method should only be invoked when the user specifies both 
		//  property values.
		protected void logConflictingPropertyValues
			(
			String improper_property, 
			String improper_value, 
			String corrected_value, 
			String other_property, 
			String other_value
			)
		{
			// The argument order differs from the parameter order. The event receives the values
			// first and the property names second, and the corrected value last.
			EventRecorder.recordEvent
				(new ConflictingSystemPropertyValues
					(new String[]
						{
						improper_value, 
						improper_property, 
						other_value, 
						other_property, 
						corrected_value
						}));
		}	
	}
	
	/**
	 * Used only to pick which registry is the target and which is the other one during
	 * registration, and to describe them in error messages.
	 */
	private enum EPropertyType
	{
		RESYNCABLE,
		DYNAMIC
	}
	
	private static PropertiesManager instance = null;
	
	private HashSet<String> resyncable_properties = 
		new HashSet<String>();
		
	private HashSet<String> dynamic_properties = 
		new HashSet<String>();
		
	// A map of properties (i.e. System properties) to their respective
	//  validators.
	// Each key is a property.
	// Each value is the validator for the property.
	private HashMap<String, APropertyValidator> 
		property_validators = new HashMap<String, APropertyValidator>();
		
	// A map of synonymous system properties (i.e. properties whose values are
	//  kept in sync).  A synonymous property is a property that is an alias
	//  of a given property or whose value should always match the value of
	//  a given property.
	// Each key is a system property.
	// Each value is an array of the system properties that are synonymous with
	//  the given property.
	//
	// The property names in these arrays may not be mutually exclusive.  For 
	//  example, the system property 'p1' can be synonymous with property 'p2'
	//  and the system property 'p2' can be synonymous with the system 
	//  property 'p1'.
	//
	// If a system property is registered with the property manager as a 
	//  resyncable property, all of its synonymous properties are also 
	//  registered as resyncable properties.  Likewise, if a system property 
	//  is registered with the property manager as a dynamic property, all of
	//  its synonymous properties are also registered as dynamic properties.
	private HashMap<String, String[]> synonymous_properties = 
		new HashMap<String, String[]>();

	// A map of property names to their requested/specified values for 
	//  resyncable system properties that have not yet been resynchronized.
	private Properties requested_resyncable_properties = new Properties();
	
	// A hash table of the timed (i.e. timeout-enabled) dynamic system
	//  properties.
	private Hashtable<String, TimedDynamicPropertyInfo> 
		timed_dynamic_properties = 
			new Hashtable<String, TimedDynamicPropertyInfo>();
			
	// Registers the property specified by the parameter 'property' as a 
	//  resyncable system property with the property manager.
	//
	// If the parameter 'default_value' is not null, it specifies the default 
	//  value of the property.  The default value is used as the requested
	//  value, if neither the property nor any of its synonyms is currently
	//  set.
	//
	// The validator specified by the parameter 'property_validator' is used
	//  to validate the property's requested value when the configuration is
	//  loaded.
	//
	// The parameter 'synonymous_properties' contains any names by which this
	//  property is also known or whose value should always be the same as this
	//  property.
	public synchronized void registerResyncableProperty
		(
		String property, 
		String default_value, 
		APropertyValidator property_validator,
		String[] synonymous_properties 
		)
	{
			// Validate and register the property.
		validateAndRegisterProperty
			(
			property, 
			EPropertyType.RESYNCABLE, 
			property_validator,
			synonymous_properties 
			);

			// Select the property's requested/specified value.
			//
			// If an active system property is already set, select its value.
			//  If the property isn't set, the property's default value is 
			//  selected.
		String requested_value = 
			getCurrentlyActivePropertyValue(property, synonymous_properties);
		// A resyncable value is only stored as requested here. It is not validated until
		// loadConfiguration and does not reach System properties until activateConfiguration.
		if (requested_value == null)
		{
			requested_value = default_value;
		}
		// If there is no current value and no default, nothing is requested, and the property
		// keeps no value until setProperty is called.
		if (requested_value != null)
		{
				// Set the resyncable property's requested value.
			setResyncableProperty
				(
				property,
				requested_value,
				synonymous_properties
				);
		}
	}
	
	// Registers the property specified by the parameter 'property' as a 
	//  dynamic system property with the property manager.
	//
	// If the parameter 'default_value' is not null, it specifies the default 
	//  value of the property.  The default value is used, if neither the 
	//  property nor any of its synonyms is currently set.  Like all other 
	//  values, the default value is validated by the property's validator 
	//  prior to use.
	//
	// This method attempts to validate the property value specified by the
	//  parameter 'property' using the validator specified by the parameter
	//  'property_validator'.  The validator must be consistent in the way it
	//  validates a property.  That is, if the property is specified multiple
	//  times with the same value, it should always yield the same result.
	//
	// The parameter 'synonymous_properties' contains any names by which this
	//  property is also known or whose value should always be the same as this
	//  property.
	public synchronized void registerDynamicProperty
		(
		String property, 
		String default_value, 
		APropertyValidator property_validator,
		String[] synonymous_properties
		)
	{
			// Validate and register the property.
		validateAndRegisterProperty
			(
			property, 
			EPropertyType.DYNAMIC, 
			property_validator,
			synonymous_properties
			);

			// Validate and set the property's value.
		String current_value = 
			getCurrentlyActivePropertyValue(property, synonymous_properties);
		// The value found on a synonym, or the default, is also validated and then copied to the
		// property and all its synonyms, so the whole group starts out equal.
		if (current_value == null)
		{
			current_value = default_value;
		}
		if (current_value != null)
		{
			String validated_value = 
				validateDynamicProperty
					(property, current_value, property_validator);
			// This is the three-argument overload, so any timer found for the group is cancelled.
			setSystemProperty
				(
				property, 
				validated_value,
				synonymous_properties 
				);
		}
	}
	
	// Returns true if the parameter 'property' specifies a property that is
	//  registered as a resyncable property with the property manager.  
	//  Otherwise, it returns false.
	//
	// This method may also be invoked on existing/already registered 
	//  synonymous properties of a registered property.
	public synchronized boolean isResyncableProperty(String property)
	{
		if (property == null)
		{
			throw new XInvalidInput
				("Parameter 'property' may not be null.");
		}
		return(resyncable_properties.contains(property));
	}
	
	// Returns true if the parameter 'property' specifies a property that is
	//  registered as a dynamic property with the property manager.  
	//  Otherwise, it returns false.
	//
	// This method may also be invoked on existing/already registered 
	//  synonymous properties of a registered property.
	public synchronized boolean isDynamicProperty(String property)
	{
		if (property == null)
		{
			throw new XInvalidInput
				("Parameter 'property' may not be null.");
		}
		return(dynamic_properties.contains(property));
	}
	
	// If the property specified by the parameter 'property' has not already
	//  been registered as a resyncable property, this method registers it 
	//  as a resyncable system property with the property manager, performing
	//  the same actions that the registerResyncableProperty(...) method 
	//  performs on a new property.
	//
	// If the property specified by the parameter 'property' has already been
	//  registered as a resyncable property, this method does nothing.
	//
	// For more information, see the registerResyncableProperty(...) method.
	public synchronized void registerResyncablePropIfNeeded
		(
		String property, 
		String default_value, 
		APropertyValidator property_validator,
		String[] synonymous_properties
		)
	{
		if (!isResyncableProperty(property))
		{
				// Register the resyncable property with its synonyms.
			registerResyncableProperty
				(
				property,
				default_value, 
				property_validator,
				synonymous_properties
				);		
		}
	}
	
	// If the property specified by the parameter 'property' has not already
	//  been registered as a dynamic property, this method registers it as a
	//  dynamic system property with the property manager, performing the 
	//  same actions that the registerDynamicProperty(...) method performs on
	//  a new property.
	//
	// If the property specified by the parameter 'property' has already been
	//  registered as a dynamic property, this method does nothing.
	//
	// For more information, see the registerDynamicProperty(...) method.
	public synchronized void registerDynamicPropIfNeeded
		(
		String property, 
		String default_value, 
		APropertyValidator property_validator,
		String[] synonymous_properties
		)
	{
		if (!isDynamicProperty(property))
		{
				// Register the dynamic property with its synonyms.
			registerDynamicProperty
				(
				property,
				default_value, 
				property_validator,
				synonymous_properties
				);		
		}
	}
	
	// Returns an iterator that provides access to each resyncable property
	//  registered with the property manager.
	//
	// A resyncable property is a property that requires or supports
	//  resynchronization of its state upon a configuration change.
	public synchronized Iterator<String> resyncablePropertyIterator()
	{
			// Return a new iterator for a local temporary copy of the 
			//  resyncable system properties list, because the iterator 
			//  provides direct access to the resyncable system properties 
			//  list.
		HashSet<String> temp_property_set = new HashSet<String>();
		// The copy means callers can iterate while other threads register or deregister properties
		// without a concurrent-modification failure. Removing through this iterator does not
		// change the registry.
		temp_property_set.addAll(resyncable_properties);
		return(temp_property_set.iterator());
	}
	
	// Returns an iterator that provides access to each dynamic property
	//  registered with the property manager.
	//
	// A dynamic property is a property that does not require resynchronzation
	//  of its state upon a configuration change.
	public synchronized Iterator<String> dynamicPropertyIterator()
	{
			// Return a new iterator for a local temporary copy of the 
			//  dynamic properties list, because the iterator provides direct 
			//  access to the dynamic properties list.
		HashSet<String> temp_property_set = new HashSet<String>();
		temp_property_set.addAll(dynamic_properties);
		return(temp_property_set.iterator());
	}
	
	// Returns a copy of the list of synonyms for the property specified by 
	//  the parameter 'property'.  A synonymous property is a property whose
	//  value should always be the same as the value of the property specified
	//  by the parameter 'property' or is just another name by which the 
	//  property is known.
	//
	// Returns null if the property specified by the parameter 'property' does
	//  not have any synonyms.
	public synchronized String[] getSynonymsForProperty(String property)
	{
		if (property == null)
		{
			throw new XInvalidInput
				("Parameter 'property' may not be null.");
		}
		String[] synon_properties = synonymous_properties.get(property);
		if (synon_properties == null)
		{
			return(null);
		}
		// A copy is returned so that callers cannot change the stored synonym group.
		String[] temp_synon_properties = 
			new String[synon_properties.length];
		System.arraycopy
			(
			synon_properties, 
			0, 
			temp_synon_properties, 
			0, 
			synon_properties.length
			);
		return(temp_synon_properties);
	}
	
	// Returns the validator for the property specified by the parameter
	//  'property' or null, if the property does not have a validator.
	// A property may not have a validator if it is not a registered property
	//  or was registered without a validator.
	public synchronized APropertyValidator getValidatorForProperty
		(
		String property
		)
	{
		if (property == null)
		{
			throw new XInvalidInput
				("Parameter 'property' may not be null.");
		}
		APropertyValidator property_validator = 
			property_validators.get(property);
		if (property_validator == null)
		{
			return(null);
		}
		else
		{
			return(property_validator);
		}
	}
	
	// Similar to invoking Sytem.setProperty(String, String) for the resyncable
	//  or dynamic property specified by 'property' with the value specified 
	//  by 'value', except it allows the property manager to validate the 
	//  property's value.
	//
	// The value specified by the parameter 'value' may not be null.
	public synchronized void setProperty
		(
		String property, 
		String value
		)
	{
		// A timeout of -1 cancels any running timer for the property or its synonyms and keeps the
		// new value.
		setProperty(property, value, -1L);
	}
	
	// Sets the dynamic system property specified by the parameter 'property' 
	//  to the value specified by the parameter 'value' and sets a timer to 
	//  expire 'timeout' milliseconds in the future, at which point the dynamic
	//  system property will be set to its original value.
	//
	// For a resyncable property, only its requested value is set and the 
	//  parameter 'timeout' is ignored.
	//
	// The value specified by the parameter 'value' may not be null.
	//
	// If the parameter 'timeout' is 0 or less, any existing timer for the 
	//  property is deleted and the property is set to the value specified by
	//  the parameter 'value'.  
	//
	// If this method is used to set the value of a timed property again, 
	//  the existing timer is replaced by a new one that restores the same
	//  original value.
	public synchronized void setProperty
		(
		String property, 
		String value, 
		long timeout
		)
	{
		if (property == null)
		{
			throw new XInvalidInput
				("Parameter 'property' may not be null.");
		}
		if (value == null)
		{
			throw new XInvalidInput
				("Parameter 'value' may not be null.");
		}
		// Resyncable properties are checked first, but registration keeps the two registries
		// disjoint, so at most one branch can match. For a resyncable property 'timeout' is not
		// used.
		if (resyncable_properties.contains(property))
		{
				// Set the resyncable property's requested value.
			setResyncableProperty
				(
				property,
				value,
				synonymous_properties.get(property)
				);	
		}
		else if (dynamic_properties.contains(property))
		{
				// Set the dynamic property's value.
			String validated_value = 
				validateDynamicProperty
					(
					property, 
					value, 
					property_validators.get(property)
					);
			setSystemProperty
				(
				property,
				validated_value,
				synonymous_properties.get(property),
				timeout
				);
		}
		else
		{
			// Unregistered names are rejected rather than being passed through to
			// System.setProperty.
			throw new XInvalidInput
				("Parameter 'property' does not specify a " +
				"resyncable or dynamic system property.");
		}
	}
	
	// Returns the requested/specified value for the Resyncable System property
	//  specified by the  parameter 'resyncable_property' or null, if the 
	//  property has no requested value.
	//
	// The value specified by the parameter 'resyncable_property' may not be
	//  null and must specify a resyncable system property.
	public synchronized String getRequestedResyncableProperty
		(
		String resyncable_property
		)
	{
		if (resyncable_property == null)
		{
			throw new XInvalidInput
				("Parameter 'resyncable_property' may not be null.");
		}
		if (!resyncable_properties.contains(resyncable_property))
		{
			throw new XInvalidInput
				("Parameter 'resyncable_property' does not specify a " +
				"resyncable system property.");
		}
		return(requested_resyncable_properties.getProperty(resyncable_property));
	}
	
	// Returns an object providing access to information about the active 
	//  timer of the property specified by the parameter 'dynamic_property' 
	//  or of one of its synonyms, or null, if there is no active timer.
	// A timed property's value returns to its original value after its timer
	//  has expired.  See the setProperty(...) method for more information.
	//
	// The value specified by the parameter 'dynamic_property' may not be null
	//  and must specify a dynamic system property.
	public synchronized TimedDynamicPropertyInfo getTimedDynamicPropertyInfo
		(
		String dynamic_property
		)
	{
		if (dynamic_property == null)
		{
			throw new XInvalidInput
				("Parameter 'dynamic_property' may not be null.");
		}
		if (!dynamic_properties.contains(dynamic_property))
		{
			throw new XInvalidInput
				("Parameter 'dynamic_property' does not specify a " +
				"dynamic system property.");
		}
		
			// Attempt to retrieve a timer that is mapped to the property
			//  specified by the parameter 'dynamic_property'.
		TimedDynamicPropertyInfo timed_prop_info = timed_dynamic_properties.get
			(dynamic_property);
		
			// If no timer was retrieved for the property specified by the
			//  parameter 'dynamic_property' and the property specified by the
			//  parameter 'dynamic_property' has synonyms, try to retrieve the
			//  timer from one of the synonyms.
		if (timed_prop_info == null)
		{
			String[] synonymous_properties = 
				this.synonymous_properties.get(dynamic_property);

			if (synonymous_properties != null)
			{
				for (String syn_prop : synonymous_properties)
				{
					timed_prop_info = timed_dynamic_properties.get(syn_prop);
					if (timed_prop_info != null)
					{
						return(timed_prop_info);
					}
				}
			}
		}
		
		return(timed_prop_info);
	}

	// Activates the configuration update represented by the parameter
	//  'new_config_data'.
	public synchronized void activate
		(
		ConfigManager.AConfigData new_config_data
		)
	{
			// Reset the map of requested resyncable properties.
		requested_resyncable_properties = new Properties();
	}
	
	public synchronized ConfigManager.AConfigData createNewConfigData()
	{
			// Return a new configuration that is populated by the current 
			//  requested resyncable properties.  A copy is used so that later
			//  changes to requested_resyncable_properties do not affect the
			//  new configuration.
		return
			(
			new ConfigData
				(
				(Properties) requested_resyncable_properties.clone()
				)
			);
	}
	
	public synchronized void processCallbackTimerExpired(Object user_ref)
	{
		if (user_ref instanceof TimedDynamicPropertyInfo)
		{
				// Reset the specified property to its original value.
			TimedDynamicPropertyInfo timer_prop_info = 
				(TimedDynamicPropertyInfo) user_ref;
			
				// If the TimedDynamicPropertyInfo instance is no longer 
				//  mapped to this property's name (i.e. its timer has been 
				//  replaced or cancelled), do not restore the property to its
				//  original value.
			synchronized (timed_dynamic_properties)
			{
				TimedDynamicPropertyInfo cur_prop_info = 
					timed_dynamic_properties.get(timer_prop_info.getProperty());
				// A timer that was replaced or cancelled can still fire. Only the entry currently
				// mapped to the property may restore it, otherwise a stale timer would overwrite a
				// newer value. The check and the removal share one lock on the map so that the two
				// cannot be split.
				if (timer_prop_info != cur_prop_info)
				{
					return;
				}
				timed_dynamic_properties.remove
					(timer_prop_info.getProperty());
			}
	
			if (timer_prop_info.getOriginalValue() != null)
			{
				// This goes through the public setProperty, so the original value is validated
				// again and any remaining timer on a synonym is cancelled. The entry was already
				// removed above, so it is not picked up again.
				setProperty
					(
					timer_prop_info.getProperty(), 
					timer_prop_info.getOriginalValue() 
					);
			}
			else
			{
				clearSystemProperty(timer_prop_info.getProperty());
			}
			
				// Record an event explaining the expiration of the property.
				//  Prevent password values from being logged.
			String safe_new_value = timer_prop_info.getNewValue();
			String safe_original_value = timer_prop_info.getOriginalValue();
			// The match is a case-insensitive substring match. For example, "db.Password.retry" is
			// also masked. Both values are masked so neither the old nor the new secret reaches
			// the event log.
			if (timer_prop_info.getProperty().toLowerCase().indexOf("password") >= 0)
			{
				safe_original_value = "<password>";
				safe_new_value = "<password>";
			}
			EventRecorder.recordEvent
				(new SystemPropertyValueExpired
					(new String[]
						{
						timer_prop_info.getProperty(),
						Long.toString(timer_prop_info.getTimeoutPeriod()),
						safe_new_value == null ? "<not set>" : safe_new_value,
						safe_original_value == null ? "<not set>" : 
							safe_original_value 
						}));
		}
	}

	// Deregisters the property specified by the parameter 'property' from 
	//  the list of registered resyncable or dynamic properties.  If a 
	//  property has synonymous properties, they are all deregistered.
	//
	// A deregistered property will not be affected by any future 
	//  resynchronizations of the property manager.  To reintegrate a 
	//  deregistered property, it must be registered again.
	//
	// If the property specified by the parameter 'property' is timed, the
	//  deregistration process cancels its timer.
	//
	// Returns true if the property manager succeeds in deregistering the 
	//  property specified by the parameter 'property' or false, if the 
	//  property is not registered.  This method returns false, even if a 
	//  timed property's timer has been cancelled.
	//
	// Once a property is reregistered, its synonyms should be specified as
	//  well.
	synchronized boolean deregisterProperty(String property)
	{
		if (property == null)
		{
			throw new XInvalidInput
				("Parameter 'property' may not be null.");
		}

			// Attempt to remove the property from the resyncable or dynamic
			//  property list.
		boolean property_deregistered = false;
		if (resyncable_properties.remove(property))
		{
			requested_resyncable_properties.remove(property);
			property_deregistered = true;
		}
		else if (dynamic_properties.remove(property))
		{
			property_deregistered = true;
		}

			// If the property was deregistered, remove all of its synonyms
			//  from the property manager's registry.  Synonymous properties
			//  were registered with the same type as the property specified
			//  by the parameter 'property'.
		if (property_deregistered)
		{
			// The synonym list is read before its map entry is removed. The recursive calls below
			// then see the original property already removed from both registries, so they return
			// false for it, and the recursion ends after one level.
			String[] synonymous_props = getSynonymsForProperty(property);
			property_validators.remove(property);
			synonymous_properties.remove(property);
			if (synonymous_props != null)
			{
				for (String prop : synonymous_props)
				{
					// Each synonym was registered with the same type and validator, so this call
					// removes its requested value, validator and any timer keyed under it.
					deregisterProperty(prop);
				}
			}
		}

			// Attempt to remove the property from the list of timed 
			//  properties.
		TimedDynamicPropertyInfo timed_prop_info = 
			timed_dynamic_properties.remove(property);
		if (timed_prop_info != null)
		{
			timed_prop_info.getTimer().stop();
		}

		return(property_deregistered);
	}
	
	// Clears all registered properties (i.e. properties that have been 
	//  registered as resyncable or dynamic) and their requested values.  
	//
	// The timers of any timed properties are stopped without restoring the
	//  properties to their original values.
	synchronized void clearProperties()
	{
		resyncable_properties.clear();
		dynamic_properties.clear();
		property_validators.clear();
		synonymous_properties.clear();
		requested_resyncable_properties.clear();
		// The timers are stopped but System properties keep their current, possibly timed, values.
		// Registration state, including timers, is discarded.
		for (String timed_prop : timed_dynamic_properties.keySet())
		{
			TimedDynamicPropertyInfo timed_prop_info = 
				timed_dynamic_properties.get(timed_prop);
			if (timed_prop_info != null)
			{
				timed_prop_info.getTimer().stop();
			}
		}
		timed_dynamic_properties.clear();
	}
	
	PropertiesManager()
	{
		super(PropertiesManager.ConfigData.class);
	}
	
		// Validates the property specified by the parameter 'property' and 
		//  adds it to the list of registered properties, if the parameter 
		//  'property' is valid.
		//
		// If this method registers the property, it also registers its 
		//  synonyms as the same property type.
		//
		// If the property specified by the parameter 'property' or one of its
		//  synonymous properties has already been registered with the 
		//  property manager, this method throws an XInvalidInput.
	private void validateAndRegisterProperty
		(
		String property,
		EPropertyType property_type,
		APropertyValidator property_validator,
		String[] synonymous_properties
		)
	{
		String prop_type_descr = property_type.toString().toLowerCase();		
		HashSet<String> property_registry;
		HashSet<String> other_property_registry;
		String other_prop_type_descr;
		if (property_type == EPropertyType.RESYNCABLE)
		{
			other_prop_type_descr = 
				EPropertyType.DYNAMIC.toString().toLowerCase();
			property_registry = resyncable_properties;
			other_property_registry = dynamic_properties;
		}
		else
		{
			other_prop_type_descr = 
				EPropertyType.RESYNCABLE.toString().toLowerCase();
			property_registry = dynamic_properties;
			other_property_registry = resyncable_properties;
		}
		
		if (property == null)
		{
			throw new XInvalidInput
				("Parameter 'property' may not be null.");
		}
		
			// An error will occur if the property specified by the parameter
			//  'property' has already been registered with the same type as 
			//  the parameter 'property_type'.
			// An error will also occur, if the property specified by the 
			//  parameter 'property' has already been registered, but with the 
			//  wrong type (i.e. not the same type as the parameter 
			//  'property_type').
		else if (property_registry.contains(property))
		{
			throw new XInvalidInput
				("Parameter 'property' (" + property + ") has already been " +
				"registered as " + prop_type_descr + ".  " + 
				"A property can only be " +
				"registered once as " + prop_type_descr + ".");
		}
		else if (other_property_registry.contains(property))
		{
			throw new XInvalidInput
				("Parameter 'property' (" + property + ") has already been " +
				"registered as " + other_prop_type_descr + ".  " + 
				"The same property cannot be both " + prop_type_descr +
				" and " + other_prop_type_descr + ".");
		}
		
			// Ensure each synonymous property has a unique system property 
			//  name and has not already been registered.
		if ((synonymous_properties != null) &&
			(synonymous_properties.length != 0))
		{
			HashSet<String> property_set = new HashSet<String>();
			property_set.add(property);
			for (String syn_prop : synonymous_properties)
			{
				if (syn_prop == null)
				{
					throw new XInvalidInput
						("If parameter 'synonymous_properties' is not null, " +
						"it may not contain any nulls.");
				}
				else if (property_set.contains(syn_prop))
				{
					throw new XInvalidInput
						("The synonymous system property '" + syn_prop + 
						"' specified by parameter 'synonymous_properties' is " +
						"a duplicate of a previously specified system " +
						"property.  The parameters 'property' and " +
						"'synonymous_properties' may not contain any " +
						"duplicates.");
				}
				property_set.add(syn_prop);
				
				if (property_registry.contains(syn_prop))
				{
					throw new XInvalidInput
						("The synonymous system property '" + syn_prop + 
						"' specified by parameter 'synonymous_properties' " +
						"has already been registered as " + prop_type_descr +
						".  A property can only be registered once as " +
						prop_type_descr + ".");
				}
				else if (other_property_registry.contains(syn_prop))
				{
					throw new XInvalidInput
						("The synonymous system property '" + syn_prop + 
						"' specified by parameter 'synonymous_properties' " +
						"has already been registered as " + 
						other_prop_type_descr + ".  " +
						"The same property cannot be both " + 
						prop_type_descr + " and " + other_prop_type_descr +
						".");
				}
			}
		}
		
			// Register the property specified by the parameter 'property' 
			//  as a dynamic or resyncable property.
		property_registry.add(property);
		if (property_validator != null)
		{
			// A null validator is not stored, so getValidatorForProperty returns null and values
			// pass through unvalidated.
			property_validators.put(property, property_validator);
		}

			// Register each synonymous property as the same type of property,
			//  with the same validator.
		if ((synonymous_properties != null) &&
			(synonymous_properties.length != 0))
		{
			for (String syn_prop : synonymous_properties)
			{
					// Add the synonymous property to the resyncable or dynamic 
					//  props list.  
				property_registry.add(syn_prop);
				if (property_validator != null)
				{
					property_validators.put(syn_prop, property_validator);
				}
			}
		}
		
			// Register the synonymous properties.
		registerPropertiesAsSynonyms(property, synonymous_properties);
	}
	
	// Registers each system property specified by the parameter 'property'  
	//  and each of the system properties specified through the parameter 
	//  'synonymous_properties' so that all of the synonymous properties
	//  are registered as synonymous properties of each other.
	//
	// Any previous synonymous property associations for these properties 
	//  are replaced by the new registration.
	private void registerPropertiesAsSynonyms
		(
		String property, 
		String[] synonymous_properties
		)
	{
			// No properties need to be registered as synonymous properties, if
			//  only one property is being registered.
		if ((synonymous_properties == null) ||
			(synonymous_properties.length == 0))
		{
			return;
		}

			// Create a list including the property specified by the parameter
			//  'property' and each of its synonymous properties specified
			//  through the parameter 'synonymous_properties'.
		List<String> all_synonymous_props = new ArrayList<String>
			(synonymous_properties.length + 1);
		all_synonymous_props.add(property);
		for (String syn_prop : synonymous_properties)
		{
			all_synonymous_props.add(syn_prop);
		}
		
			// Map each of the properties to all of the other properties in 
			//  the list.
		for (String syn_prop : all_synonymous_props)
		{
				// Copy the list of all synonymous properties.
			List<String> property_synonyms = 
				new ArrayList<String>(synonymous_properties.length + 1);
			property_synonyms.addAll(all_synonymous_props);

				// Remove the property (i.e. the system property's name)
				//  as a synonymous property.  A system property can not
				//  be synonymous itself..
			property_synonyms.remove(syn_prop);

				// Update the system property with the new synonymous.
			this.synonymous_properties.put
				(
				syn_prop, 
				property_synonyms.toArray
					(new String[property_synonyms.size()])
				);
		}
	}

	// Attempts to retrieve the currently set property value for the
	//  property specified by the parameter 'property' or for any one
	//  of its synonymous properties.  If no value can be succesfully
	//  retrieved, this method returns null.
	//
	// This method always returns the value specified for the 
	//  property specified by the parameter 'property'.  If this
	//  value is not available, it returns the value of the first
	//  synonymous property that specified a value.
	private String getCurrentlyActivePropertyValue
		(
		String property, 
		String[] synonymous_properties
		)
	{
			// Attempt to retrieve the property specified by the parameter 
			//  'property'.
		String current_val = System.getProperty(property);
		// The property's own value wins over its synonyms, and synonyms are checked in array
		// order. For example, if p is unset and synonyms [a, b] are both set, a's value is used.
		if (current_val != null)
		{
			return(current_val);
		}

			// Attempt to retrieve any synonymous properties, if the property
			//  specified by the parameter 'property' was not initialized.
		if ((synonymous_properties != null) && 
			(synonymous_properties.length != 0))
		{
			for (String synon_prop : synonymous_properties)
			{
				current_val = System.getProperty(synon_prop);
				if (current_val != null)
				{
					return(current_val);
				}
			}
			return(null);
		}
		
			// Return null, because the property specified by the parameter 
			//  'property' was not set and the property did not have any 
			//  synonyms.
		else
		{
			return(null);
		}			
	}

	// Sets the requested value of the resyncable property specified by 
	//  'property' AND its synonyms, if any exist, to the value specified by
	//  'value'.  The system properties themselves are set when the 
	//  configuration is activated.
	//
	// The requested value for the property specified by the parameter 
	//  'property' (and its synonyms) can be retrieved by invoking 
	//  getRequestedResyncableProperty(String).
	private void setResyncableProperty
		(
		String property, 
		String value, 
		String[] synonymous_properties
		)
	{
			// Set the resyncable property specified by the parameter 
			//  'property'.
		requested_resyncable_properties.setProperty(property, value);
		
			// Set the property specified by the parameter 'property's 
			//  synonymous properties, if any.
		if (synonymous_properties != null)
		{
			for (String syn_prop : synonymous_properties)
			{
				requested_resyncable_properties.setProperty(syn_prop, value);
			}
		}
	}
	
	// Similar to invoking Sytem.setProperty(String, String) for the 
	//  property specified by the parameter 'property' with the value specified 
	//  by the parameter 'value' AND property manager registered synonyms of 
	//  the property specified by the parameter 'property', if any exist.
	private void setSystemProperty
		(
		String property, 
		String value, 
		String[] synonymous_properties
		)
	{
			// Do not use a timer.  Any existing timer of a dynamic property
			//  is cancelled.
		setSystemProperty
			(
			property, 
			value, 
			synonymous_properties,
			-1L
			);
	}
	
	// Similar to invoking Sytem.setProperty(String, String) for the 
	//  property specified by the parameter 'property' with the value specified 
	//  by the parameter 'value' AND property manager registered synonyms of 
	//  the property specified by the parameter 'property', if any exist.
	//
	// If the property is a dynamic property and the parameter 'timeout' is 
	//  greater than 0, this method starts a timer that resets the property
	//  to its original value once the timeout period expires.
	//
	// If the parameter 'timeout' is 0 or less, any existing timer for the 
	//  property is deleted and the property is set to the value specified by
	//  the parameter 'value'.
	private void setSystemProperty
		(
		String property, 
		String value, 
		String[] synonymous_properties,
		long timeout
		)
	{
			// Reset the timer of a dynamic property, if any.
		if (dynamic_properties.contains(property))
		{			
			// The timer is reset before the value is written, so the old value is still readable
			// when a new timer captures its original value.
			resetDynamicPropertyTimeout
				(
				property, 
				value, 
				synonymous_properties, 
				timeout
				);
		}
		
			// Set the property specified by the parameter 'property'.
		System.setProperty(property, value);
		
			// Set the property specified by the parameter 'property's 
			//  synonymous properties, if any.
		if (synonymous_properties != null)
		{
			// All synonyms get the validated value of 'property'. Synonym validators are not
			// called separately.
			for (String syn_prop : synonymous_properties)
			{
				System.setProperty(syn_prop, value);
			}
		}
	}

	// Clears the property specified by the parameter 'property' and any of
	//  its synonymous property (if any).
	private synchronized void clearSystemProperty(String property)
	{
			// Get the synonyms associated with the property specified by the
			//  parameter 'property'.
		String[] synonymous_properties = this.synonymous_properties.get(property);
		
			// Clear the property specified by the parameter 'property'.
		System.clearProperty(property);
		
			// Clear any synonymous property.
		if (synonymous_properties != null)
		{
			for (String syn_prop : synonymous_properties)
			{
				System.clearProperty(syn_prop);
			}
		}
	}
	
	// Replaces any timer of the property specified by the parameter 
	//  'property' or of one of its synonyms.  If the parameter 'timeout' is
	//  greater than 0, a new timer is started which, once it expires, 
	//  restores the property's original value (i.e. the value it had before
	//  the first timed change).  If the parameter 'timeout' is 0 or less, 
	//  any timer set for the property is canceled.  This method only alters
	//  timer settings.  It does not update the value of the property 
	//  specified by the parameter 'property'.
	//
	// If the original value is null, the property is cleared upon 
	//  expiration of the timer.
	//
	// This method is called from within setSystemProperty(String, String, 
	//  String[], long).
	private void resetDynamicPropertyTimeout
		(
		String property, 
		String value, 
		String[] synonymous_properties,
		long timeout
		)
	{
		String original_value = null;
		
		// The existing entry is removed before any new one is put. So at most one entry exists for
		// the property and its synonyms, and an expiry callback for the removed entry fails the
		// identity check in processCallbackTimerExpired.
		TimedDynamicPropertyInfo timed_prop_info = 
			timed_dynamic_properties.remove(property);

			// If a timed property has synonymous properties and an active
			//  timer (mapped to one of its synonymous properties), find and 
			//  retrieve the active timer and its adjacent data.
		if ((synonymous_properties != null) && (timed_prop_info == null))
		{
			// An earlier timed change may have been made through a synonym, so its entry is keyed
			// by that synonym. The first synonym found in array order is taken. The new entry is
			// always keyed by 'property'.
			for (String syn_prop : synonymous_properties)
			{
				timed_prop_info = 
					timed_dynamic_properties.remove(syn_prop);
				if (timed_prop_info != null)
				{
					break;
				}
			}
		}

			// Stop the existing timer and keep its original value for the 
			//  new timer.
		if (timed_prop_info != null)
		{
			timed_prop_info.getTimer().stop();
			// The original value is carried over from the replaced entry. For example, if p is
			// "1", is set to "2" for 5000 ms and then to "3" for 9000 ms, the second timer still
			// restores "1". A timeout of 0 or less stops the timer and drops this original value,
			// so "3" stays permanently.
			original_value = timed_prop_info.getOriginalValue();
		}

			// Create and start a timer, if a timeout period of greater than 0
			//  has been specified.
		if (timeout > 0)
		{
				// Store the original property value, if a timer has been 
				//  specified and a timer was not found.
			if (original_value == null)
			{
				// The property still holds its pre-change value here because setSystemProperty
				// resets the timer before calling System.setProperty. That value becomes the one
				// restored on expiry. If it is null, expiry clears the property and its synonyms.
				original_value = System.getProperty(property);
			}
			
				// Create and start a new timer.
			timed_dynamic_properties.put
				(
				property, 
				new TimedDynamicPropertyInfo
					(
					property, 
					original_value, 
					value, 
					timeout
					)
				);
		}
	}
	
	// Attempt to return a valid value for the resyncable property specified
	//  by the parameter 'property' based on the value specified by the 
	//  parameter 'value'. 
	//
	// This method invokes validateValue(String, String, HashMap<String, String>)
	//  on the validator (if any) specified by the parameter 
	//  'property_validator'.  For more information, see the APropertyValidator's 
	//  validateValue(String, String, HashMap<String, String>) method.  
	//
	// The values of associated properties are taken from the parameter 
	//  'other_requested_properties', if they are specified there, or 
	//  otherwise from the system properties.
	//
	// For more information, see the APropertyValidator's 
	//  getAssociatedProperties() method.  
	private String validateResyncableProperty
		(
		String property, 
		String value,
		APropertyValidator property_validator,
		Properties other_requested_properties
		)
	{
			// If the property specified by the parameter 'property' is not
			//  associated with a validator (i.e. APropertyValidator instance),
			//  it is assumed to be valid.
		if (property_validator == null)
		{
			return(value);
		}
		
			// Construct a map of any associated properties and their values. 
		String[] associated_prop_strs = 
			property_validator.getAssociatedProperties();
		HashMap<String, String> associated_properties = 
			new HashMap<String, String>();
		if (associated_prop_strs != null)
		{
			for (String associated_prop_str : associated_prop_strs)
			{
				// Null entries in the associated-property list are skipped. An associated property
				// with no value is put into the map with a null value rather than being left out.
				if (associated_prop_str != null)
				{
						// Get the current property value specified for the 
						//  associated property by the requested/specified 
						//  properties list parameter 'other_requested_properties'
						//  or, if not available, retrieve the current property
						//  from the system properties.  The updated property 
						//  values should take precedence when validation 
						//  occurs as part of a configuration activation 
						//  process.
					if (other_requested_properties.containsKey
						(associated_prop_str))
					{
						associated_properties.put
							(
							associated_prop_str, 
							other_requested_properties.getProperty
								(associated_prop_str)
							);
					}
					else
					{
						associated_properties.put
							(
							associated_prop_str, 
							System.getProperty(associated_prop_str)
							);
					}
				}
			}
		}

			// Invoke the validator's validateValue(String, String, 
			//  HashMap<String, String>) method to validate the property and 
			//  return the property's value.
		String validated_value = 
			property_validator.validateValue
				(property, value, associated_properties);
		
		return(validated_value);
	}
	
	// Validates the dynamic property specified by the parameter 'property'
	//  and returns the property's corrected value, if any.
	//
	// This method invokes its validator's validateValue(String, String, 
	//  HashMap<String, String>).
	private String validateDynamicProperty
		(
		String property, 
		String value, 
		APropertyValidator property_validator
		)
	{
			// It is assumed this property is valid, if the property 
			//  specified by the parameter 'property' has not been associated
			//  with a APropertyValidator instance.
		if (property_validator == null)
		{
			return(value);
		}
		
			// Construct a map containing any associated properties and 
			//  their values.
		String[] associated_prop_strs = 
			property_validator.getAssociatedProperties();
		HashMap<String, String> associated_properties = new HashMap<String, String>();
		if (associated_prop_strs != null)
		{
			for (String associated_prop_str : associated_prop_strs)
			{
				// Dynamic validation reads associated values only from System properties, because
				// dynamic values have no pending requested set.
				if (associated_prop_str != null)
				{
						// Get the current property value for the associated 
						//  property.
					associated_properties.put
						(
						associated_prop_str, 
						System.getProperty(associated_prop_str)
						);
				}
			}
		}

			// Invoke the validator's validateValue(String, String, 
			//  HashMap<String, String>) method to validate the property and
			//  return the property's corrected value.
		String validated_value = 
			property_validator.validateValue
				(property, value, associated_properties);
		
		return(validated_value);
	}
	
	/**
	 * The instance is created lazily under the class lock, so concurrent first calls get the same
	 * instance.
	 */
	public static synchronized PropertiesManager getInstance()
	{
		if (instance == null)
		{
			instance = new PropertiesManager();
		}
		return(instance);
	}
	
	// The configuration data of the property manager, holding the requested
	//  values of the resyncable properties.
	public class ConfigData
		extends ConfigManager.AConfigData
	{
		private Properties requested_resyncable_properties =
			new Properties();
		
		public ConfigData(Properties requested_resyncable_properties)
		{
			this.requested_resyncable_properties = 
				requested_resyncable_properties;
		}
		
		public String getReqOrCurrResyncableProperty
			(
			String resyncable_property
			)
		{
			if (resyncable_property == null)
			{
				throw new XInvalidInput
					("Parameter 'resyncable_property' may not be null.");
			}
			// The lock is held only for the registry check. requested_resyncable_properties here
			// is this configuration's own copy, not the manager's field.
			synchronized (PropertiesManager.this)
			{
				if (!resyncable_properties.contains(resyncable_property))
				{
					throw new XInvalidInput
						("Parameter 'resyncable_property' does not specify " +
						"a resyncable system property.");
				}
			}
			
				// Returns the property's requested value (i.e. a property 
				//  that has been set but not yet resynchronized with the 
				//  property manager) or, if no requested value exists, the 
				//  current value of the property.
			String requested_value = 
				requested_resyncable_properties.getProperty(resyncable_property);
			if (requested_value != null)
			{
				return(requested_value);
			}
			else
			{
				// If there is no requested value, this falls back to the live system property,
				// which may be null.
				return(System.getProperty(resyncable_property));
			}
		}

		public void loadConfiguration
			(
			ConfigManager.ConfigSet current_config, 
			ConfigManager.ConfigSet new_config
			)
		{
				// Validate each requested resyncable property, using the
				//  other requested values for any associated properties, and
				//  then replace the requested values with the validated 
				//  values.
			HashMap<String, String> validated_properties = 
				new HashMap<String, String>();
			synchronized (PropertiesManager.this)
			{
					// Validate each of the requested resyncable properties.
				for (Object prop_obj : requested_resyncable_properties.keySet())
				{
					String property = (String) prop_obj;
					String validated_value = 
						validateResyncableProperty
							(
							property,
							(String) requested_resyncable_properties.get
								(property),
							property_validators.get(property),
							requested_resyncable_properties
							);
					validated_properties.put(property, validated_value);
				}
			}
			
				// Replace the requested values with the validated values.
			for (Map.Entry<String, String> property : 
					validated_properties.entrySet())
			{
				requested_resyncable_properties.setProperty
					(property.getKey(), property.getValue());
			}
		}
		
		public EventRecordBag activateConfiguration
			(
			ConfigManager.ConfigSet old_config, 
			ConfigManager.ConfigSet new_config
			)
		{
				// Set each requested resyncable property as a system 
				//  property.
			synchronized (PropertiesManager.this)
			{
				for (Object prop_obj : requested_resyncable_properties.keySet())
				{
					String property = (String) prop_obj;
					// Each synonym is also in this map with the same value, so synonyms are set
					// more than once with that value. The three-argument setSystemProperty cancels
					// any timer on a dynamic property, but resyncable properties have no timers.
					setSystemProperty
						(
						property, 
						requested_resyncable_properties.getProperty(property),
						synonymous_properties.get(property)
						);
				}
			}
			
			return(null);
		}
	}	
	
		// Provides access to information about a timed dynamic property.
	public class TimedDynamicPropertyInfo
	{
		private String property = null;
		private String original_value = null;
		private String new_value = null;
		private Timer timer = null;
		
		private TimedDynamicPropertyInfo
			(
			String property, 
			String original_value,
			String new_value, 
			long timeout
			)
		{
			this.property = property;
			this.original_value = original_value;
			this.new_value = new_value;
			// The info object is passed as the callback reference, and processCallbackTimerExpired
			// uses it for the identity check against the map.
			this.timer = new Timer
				(
				PropertiesManager.this,
				timeout, 
				this
				);
		}
		
		public String getProperty()
		{
			return(property);
		}
		
		public String getOriginalValue()
		{
			return(original_value);
		}
		
		public String getNewValue()
		{
			return(new_value);
		}
		
		public long getTimeoutPeriod()
		{
			return(timer.getTimeoutPeriod());
		}
		
		public long getTimeRemaining()
		{
			long remaining = timer.getTimeRemaining();
			// A timer past its expiry whose callback has not yet run can report a negative time.
			// It is clamped so that callers see 0.
			if (remaining < 0)
			{
				return(0);
			}
			else
			{
				return(remaining);
			}
		}
		
		private Timer getTimer()
		{
			return(timer);
		}
	}
}
