/*
 * Holds the settings for a PKI key pair: a required certificate alias, hardware and volatile
 * flags, an integer algorithm code, a key length and a custom algorithm name. Subclasses construct
 * it through the protected constructor. Only the key length and the volatile flag can change
 * afterwards, and clone gives an independent copy that later setter calls on either object do not
 * affect.
 */
package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.XInvalidInput;

public abstract class APkiKeyPairConfig implements Cloneable
{
	// *************************************************************************
	// Fields
	// *************************************************************************	
	private String certificate_alias;
	private boolean is_hardward_based;
	private boolean is_volatile;
	private int key_length;
	private int algorithm;
	private String custom_algorithm_name;
	
	
	// *************************************************************************
	// constructors
	// *************************************************************************
	protected APkiKeyPairConfig (
								String certificate_alias, 
								boolean is_hardward_based, 
								boolean is_volatile, 
								int algorithm, 
								int key_length, 
								String custom_algorithm_name
								)
	{
		// A null alias is rejected with XInvalidInput. All other values are stored as given, with
		// no range checks on algorithm or key length, and the custom algorithm name may be null.
		if (certificate_alias == null)
		{
			throw new XInvalidInput ("The 'certificate_alias' parameter may not be null.");
		}
		
		this.certificate_alias = certificate_alias;
		this.is_hardward_based = is_hardward_based;
		this.is_volatile = is_volatile;
		this.algorithm = algorithm;
		this.key_length = key_length;
		this.custom_algorithm_name = custom_algorithm_name;
	}
	
	
	// *************************************************************************
	// Public methods
	// *************************************************************************
	public String getCertificateAlias ()
	{
		return certificate_alias;
	}
	
	// *************************************************************************
	public boolean isHardwareBased ()
	{
		return is_hardward_based;
	}
	
	// *************************************************************************
	public boolean isVolatile ()
	{
		return is_volatile;
	}
	
	// *************************************************************************
	public int getAlgorithm ()
	{
		return algorithm;
	}
	
	// *************************************************************************
	public int getKeyLength ()
	{
		return key_length;
	}
	
	// *************************************************************************
	public String getCustomAlgorithmName ()
	{
		return custom_algorithm_name;
	}
	
	// *************************************************************************
	public void setKeyLength (int length)
	{
		key_length = length;
	}
	
	// *************************************************************************
	public void setVolatile ()
	{
		// The volatile flag can only be switched on; no method clears it again.
		is_volatile = true;
	}
	
	// *************************************************************************
	// Overrides
	// *************************************************************************
	/**
	 * Clones the <code>APkiKeyPairConfig</code> instance.
	 */
	@Override
	public Object clone()
	{
		APkiKeyPairConfig clone = null;
		try
		{
			// Object.clone copies each field; as every field is a primitive or an immutable
			// String, the clone shares no mutable state. Since the class implements Cloneable,
			// super.clone does not throw here, so the empty catch is not reached in practice.
			clone = (APkiKeyPairConfig)super.clone ();
		}
		catch (CloneNotSupportedException x) {}
		return clone;
	}
}
