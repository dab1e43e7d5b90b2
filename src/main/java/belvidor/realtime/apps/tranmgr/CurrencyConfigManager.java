package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.xml.currencyconvinfo.Currency;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

/**
 * The CurrencyConfigManager contains 
 * the currency configuration information.<br> 
 */
public class CurrencyConfigManager extends ConfigManager.AConfig 
{
	/**
	 * Swapped as a whole on activate(), so readers always see one complete loaded configuration.
	 */
	private CurrencyConfigManager.ConfigData configData = null;

	/** Constructor */
	protected CurrencyConfigManager() 
	{
		super(CurrencyConfigManager.ConfigData.class);
	}

	/**
	 * Activate the new configuration.
	 * 
	 * @param	AConfigData new_config_data The new configuration data.
	 */
	protected void activate(ConfigManager.AConfigData new_config_data) 
	{
		/*
		 * We are passed the new configuration data.
		 * The old config data is still active at this stage.
		 */
		this.configData = (ConfigData)new_config_data;

		CollectionRegistry.getInstance().registerMap("CurrencyConfigManager.currencyNumericCfg", configData.currencyNumericCfg);
		CollectionRegistry.getInstance().registerMap("CurrencyConfigManager.currencyAlphaCfg", configData.currencyAlphaCfg);

		return;
	}

	/** 
	 * Get a new AConfigData object. It will be passed back to activate().
	 */
	protected ConfigManager.AConfigData createNewConfigData() throws Exception 
	{
		return new ConfigData();
	}	
	
	/**
	 * Set the currency name in the conversion info.
	 * 
	 * @param currencyConvInfo {@link CurrencyConvInfo} populated with source and target currency codes.
	 */
	public void setCurrConvInfoCurrencyNames(CurrencyConvInfo currencyConvInfo) 
	{
		this.configData.setCurrConvInfoCurrencyNames(currencyConvInfo);
	}
	
	/**
	 * Convert the currency code to a numeric code.
	 * 
	 * @param numericCode Currency code.
	 * @return Return NULL If no currency code exists otherwise it returns the numeric currency code.
	 */
	public String convertToNumericCode(String numericCode)
	{
		return this.configData.convertToNumericCode(numericCode);
	}
	
	/**
	 * Convert the currency code to an alpha code.
	 * 
	 * @param currencyCode Currency code.
	 * @return Return NULL If no currency code exists otherwise it returns the alpha currency code.
	 */
	public String convertToAlphaCode(String currencyCode)
	{
		return this.configData.convertToAlphaCode(currencyCode);
	}
	
	/**
	 * Internal class that contains all the config data for this manager and a load method.
	 */
	static class ConfigData extends ConfigManager.AConfigData 
	{
		/**
		 * Both maps hold the same CurrencyConfig objects, keyed by numeric code and by alpha code.
		 */
		private Map<String, CurrencyConfig> currencyNumericCfg = new HashMap<String, CurrencyConfig>();
		private Map<String, CurrencyConfig> currencyAlphaCfg = new HashMap<String, CurrencyConfig>();
		
		/** 
		 * Load the new configuration ready for activation. 
		 * 
		 * @param current_config The current transaction manager configuration is still active at this stage.
		 * @param new_config Use this parameter when you need to refer to the new gateway configuration.
		 */
		public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception 
		{						
			this.loadCurrencyConfig();
		}
			
		/**
		 * Accepts either form. A numeric match is checked first, so an input found in both maps is
		 * returned unchanged.
		 */
		public String convertToNumericCode(String currencyCode)
		{
			if (this.currencyNumericCfg.containsKey(currencyCode) == true)
			{
				return currencyCode;
			}
			if (this.currencyAlphaCfg.containsKey(currencyCode) == true)
			{
				return this.currencyAlphaCfg.get(currencyCode).getCurrencyCode();
			}
			
			return null;
		}
		
		public String convertToAlphaCode(String currencyCode)
		{
			if (this.currencyNumericCfg.containsKey(currencyCode) == true)
			{
				return this.currencyNumericCfg.get(currencyCode).getAlphaCode();
			}
			if (this.currencyAlphaCfg.containsKey(currencyCode) == true)
			{
				return currencyCode;
			}
			
			return null;
		}

		/**
		 * Only numeric codes are resolved here. An alpha code gives null.
		 */
		public String getCurrencyName(String currencyCode)
		{
			CurrencyConfig cfg =  this.currencyNumericCfg.get(currencyCode);
			if (cfg != null)
			{
				return cfg.getCurrencyName();
			}
			return null;			
		}
		
		public void setCurrConvInfoCurrencyNames(CurrencyConvInfo currencyConvInfo)
		{
			
			if ( currencyConvInfo != null )
			{
				Currency sourceCurr =  currencyConvInfo.getSrcCurr();
				Currency targetCurr =  currencyConvInfo.getTgtCurr();
				
				// Names already set are kept, and only missing names are filled in.
				if ( sourceCurr != null && sourceCurr.getName() == null)
				{
					sourceCurr.setName(this.getCurrencyName(sourceCurr.getCode()));
				}
				
				if ( targetCurr != null && targetCurr.getName() == null)
				{
					targetCurr.setName(this.getCurrencyName(targetCurr.getCode()));
				}
				
			}			
		}
		
		private void loadCurrencyConfig() throws SQLException
		{
			this.currencyNumericCfg.clear();
			this.currencyAlphaCfg.clear();
		
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;
			
			try
			{
				cn= JdbcManager.getDefaultConnection();
				stmt = cn.prepareCall("{call tm_currency_get_all}");

				rs = stmt.executeQuery();

				while (rs.next()) 
				{
					  String currencyCode = rs.getString(1);
					  String currencyName = rs.getString(2);
					  String alphaCode = rs.getString(3);
					  
					  CurrencyConfig cfg = new CurrencyConfig(currencyCode, currencyName, alphaCode);
					  
					  // If numeric or alpha codes repeat in the rows, the later row replaces the
					  // earlier one.
					  this.currencyNumericCfg.put(currencyCode, cfg);
					  this.currencyAlphaCfg.put(alphaCode, cfg);
				}
				JdbcManager.commit(cn, stmt, rs);
			}
			finally
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}
		}
		
		public static class CurrencyConfig
		{
			private String currencyCode;
			private String currencyName;
			private String alphaCode;
			
			public CurrencyConfig(String currencyCode, String currencyName, String alphaCode)
			{
				this.currencyCode = currencyCode;
				this.currencyName = currencyName;
				this.alphaCode = alphaCode;
			}

			public String getCurrencyCode()
			{
				return currencyCode;
			}

			public String getCurrencyName()
			{
				return currencyName;
			}

			public String getAlphaCode()
			{
				return alphaCode;
			}
			/**
			 * Equality and hash use the numeric code only. The name and alpha code are ignored.
			 */
			@Override
			public int hashCode()
			{
				return this.currencyCode.hashCode();
			}

			@Override
			public boolean equals(Object obj) 
			{
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;

				return this.currencyCode.equals(((CurrencyConfig)obj).currencyCode);
			}
		}		
	}
}
