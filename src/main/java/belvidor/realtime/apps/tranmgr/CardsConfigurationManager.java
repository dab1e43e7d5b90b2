/*
 * Keeps the current cards configuration for the transaction manager through the ConfigManager
 * cycle. `createNewConfigData` makes an empty `ConfigData`, `loadConfiguration` fills it with a
 * freshly refreshed `CardsConfiguration`, and `activate` installs it both here and as
 * `CardScheme`'s static configuration. `getCardsConfiguration` returns whatever was last
 * activated.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.card.CardScheme;
import belvidor.realtime.sdk.card.CardsConfiguration;
import belvidor.realtime.sdk.util.ConfigManager;

// -----------------------------------------------------------------------------------------------------
class CardsConfigurationManager extends ConfigManager.AConfig
// -----------------------------------------------------------------------------------------------------
{
	/**
	 * This stays null until the first `activate`, so `getCardsConfiguration` throws
	 * `NullPointerException` before then.
	 */
	private ConfigData config_data = null;

	// -------------------------------------------------------------------------------------------------
	public CardsConfigurationManager()
	// -------------------------------------------------------------------------------------------------
	{
		super(ConfigData.class);
	}

	public CardsConfiguration getCardsConfiguration()
	{
		return config_data.getCardsConfiguration();
	}
	
	// -------------------------------------------------------------------------------------------------
	@Override
	public void activate(ConfigManager.AConfigData new_config_data)
	// -------------------------------------------------------------------------------------------------
	{
		// Replacing the reference swaps the whole configuration at once; a caller holding the
		// previous `CardsConfiguration` keeps using that object.
		config_data = (ConfigData) new_config_data;

		//register the new CardsConfiguration with CardScheme so that callers that don't 
		//explicitly get the configuration and pass it in will get the latest/updated one
		CardScheme.setCardsConfiguration(((ConfigData)new_config_data).getCardsConfiguration());
	}

	// -------------------------------------------------------------------------------------------------
	@Override
	public ConfigManager.AConfigData createNewConfigData() throws Exception
	// -------------------------------------------------------------------------------------------------
	{
		// The returned data is empty until `loadConfiguration` fills it.
		return new ConfigData();
	}

	
	/**
	 * Encapsulates all the data in the configuration. 
	 *
	 */
	// -----------------------------------------------------------------------------------------------------
	public static class ConfigData extends ConfigManager.AConfigData
	// -----------------------------------------------------------------------------------------------------
	{
		private CardsConfiguration cards_configuration;

		
		@Override
		public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception
		{
			// Both config sets are ignored: every load builds a new object from scratch, leaving
			// the active one untouched until `activate`.
			cards_configuration = new CardsConfiguration();
			cards_configuration.refresh();
		}

		/**
		 * @return the cards_configuration
		 */
		public CardsConfiguration getCardsConfiguration() {
			return cards_configuration;
		}

	}	
}
