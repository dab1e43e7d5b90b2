/*
 * Builds an in-memory table of card acceptors from the tm_card_acceptor and tm_ca_additional_ids
 * tables, and serves lookups and transaction enrichment from it. Loading happens in a ConfigData
 * snapshot: loadConfiguration first reads the primary acceptors, then maps each additional ID onto
 * an acceptor object already loaded, so the order of the two steps matters. activate then installs
 * the snapshot, after which get and setCardAcceptorData read from it. Keys are the plain acceptor
 * ID, or "participant:ID" in a multi-tenant environment when a participant is set; the map is a
 * synchronized TreeMap owned by its snapshot.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import belvidor.realtime.sdk.card.CardsConfiguration;
import belvidor.realtime.sdk.card.PricingGroup;
import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.convert.Pack;

//===================================================================================
class CardAcceptorManager extends ConfigManager.AConfig
{
	//-------------------------------------------------------------------------------
	public CardAcceptorManager()
	{
		super(ConfigData.class);
	}

	//---------------------------------------------------------------------------------
	public CardAcceptor get(
		String 	card_acceptor_id_code,
		Integer participant_id
    )
	{
		// Requires activate to have installed a snapshot. Returns null for a null ID or an unknown
		// key.
		return this.config_data.get(card_acceptor_id_code, participant_id);
	}

	//---------------------------------------------------------------------------------
	public void setCardAcceptorData(Tran tran) throws Exception
	{
		// Merchant type is copied only if the transaction has none yet. The phone number is
		// overwritten whenever tran.mem.card_acceptor is set.
		this.config_data.setMerchantType(tran);
		this.config_data.setAdditionalData(tran);
	}

	//---------------------------------------------------------------------------------
	@Override
    public void activate(ConfigManager.AConfigData new_config_data)
	{
		// Swapping the reference switches all later lookups to the new snapshot at once. The new
		// map is then published in the CollectionRegistry under a fixed name.
		this.config_data = (ConfigData)new_config_data;
		
		CollectionRegistry.getInstance().registerMap("CardAcceptorManager.card_acceptors", this.config_data.card_acceptors);
	}

	//-------------------------------------------------------------------------------
	@Override
	public ConfigManager.AConfigData createNewConfigData() throws Exception
	{
		return new ConfigData();
	}

	//-------------------------------------------------------------------------------
	@Override
    protected void registerDependencies(ConfigManager manager) 
	{
		// The participant configuration must be part of the same config set, because
		// loadCardAcceptors reads it from new_config to resolve participant names.
		manager.register(new ParticipantCfgManager());		
	}

	//---------------------------------------------------------------------------------
	public static class ConfigData extends ConfigManager.AConfigData
	{
		public ConfigData()
		{
			super();
		}

		@Override
		public void loadConfiguration(
			ConfigManager.ConfigSet current_config,
			ConfigManager.ConfigSet new_config
	    ) throws Exception
		{
			// Additional IDs are resolved against primary entries already in card_acceptors, so
			// the primary load must come first.
			loadCardAcceptors(new_config);
			loadAdditionalIds();			
		}

		//---------------------------------------------------------------------------------
		private void loadCardAcceptors(ConfigManager.ConfigSet new_config) throws SQLException, XTmCardAcceptorInvalidConfig
		{
			// The cards configuration (for pricing groups) and the participant data are both taken
			// from the new config set. This builds the acceptors against the same generation of
			// dependent config.
			Object obj = Config.cards_config_mgr.getKey();
			CardsConfigurationManager.ConfigData cards_config_data = 
					(CardsConfigurationManager.ConfigData)new_config.getConfig(obj);
			CardsConfiguration cards_configuration = cards_config_data.getCardsConfiguration();

			obj = Config.participant_config_manager.getKey();
			ParticipantCfgManager.ConfigData participants_config_data = 
					(ParticipantCfgManager.ConfigData)new_config.getConfig(obj);

			Connection		cn = null;
			PreparedStatement stmt = null;			 
			ResultSet 		rs = null;
			
			// The map is rebuilt from scratch on each load. A row whose key repeats an earlier one
			// simply replaces the earlier entry.
			this.card_acceptors.clear();		 

	        try 
	        {
	        	cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareStatement("SELECT card_acceptor, currency_code, card_set, limits_class, " +
										   "routing_group, merchant_type, pricing_group_name, phone_nr, " +
										   "participant_id " +
										   "FROM tm_card_acceptor");
				rs = stmt.executeQuery();
					
			    while (rs.next())
			    {
				    String id = rs.getString(1);
				    String currency_code = rs.getString(2);
				    String card_set = rs.getString(3);
				    String limits_class = rs.getString(4);
				    String routing_group = rs.getString(5);
				    String merchant_type = rs.getString(6);
				    if (card_set != null) 
				    {
					    card_set = Pack.strip(card_set, ' ', true, 0);
				    }
					Pack.resize(id, 15, ' ', true);
					
					PricingGroup pricing_group = null;
					String pricing_group_name = rs.getString(7);
				    if (pricing_group_name != null) 
				    {
						pricing_group = cards_configuration.getPricingGroup(pricing_group_name);
				    }
				    String phone_nr = rs.getString(8);
				    
				    // getInt returns 0 for SQL NULL, so only a negative value means "no
				    // participant". For example, -1 becomes null, while a NULL column stays 0.
				    Integer participant_id = rs.getInt(9);
					if (participant_id.intValue() < 0) 
					{
						participant_id = null;
					}

				    String participant_name = null;
					if (participant_id != null) 
					{
					    participant_name = participants_config_data.getParticipantName(participant_id);
					}
					else if (SystemProperties.isMultiTenantEnvironment()) 
					{
						// In a multi-tenant environment, a row without a participant is a
						// configuration error. The exception propagates out of loadConfiguration,
						// and the finally block still releases the JDBC resources.
						throw new XTmCardAcceptorInvalidConfig(
							"The card acceptor '" + id + 
							"' does not have an associated participant ID. " +
							"In a multi-tenant environment, all configured " +
							"card acceptors must be associated with a participant.");
					}
				    
				    CardAcceptor card_acceptor = new CardAcceptor(
					    id, 
					    currency_code, 
					    card_set, 
					    limits_class, 
					    routing_group, 
					    merchant_type, 
					    pricing_group, 
					    phone_nr,
					    participant_id,
					    participant_name
			        );
				    
					// For example, participant 7 and ID "M1" give the key "7:M1" in a multi-tenant
					// environment and "M1" otherwise.
					String ca_key = constructCardAcceptorKey(id, participant_id);
					this.card_acceptors.put(ca_key, card_acceptor);
			    }
				JdbcManager.commit(cn, stmt, rs);
			} 
	        finally 
	        {
				// Runs on success and on failure alike, so the connection, statement and result
				// set are released either way.
				JdbcManager.cleanup(cn, stmt, rs);
			}			
		}

		//---------------------------------------------------------------------------------
		private void loadAdditionalIds() throws SQLException, XTmCardAcceptorInvalidConfig
		{
			Connection		cn = null;
			PreparedStatement stmt = null;			 
			ResultSet 		rs = null;
			 
	        try 
	        {
	        	cn = JdbcManager.getDefaultConnection();				
				stmt = cn.prepareStatement("SELECT card_acceptor, additional_id, participant_id " +
										   "FROM tm_ca_additional_ids");
					
				rs = stmt.executeQuery();
					
                while (rs.next()) 
                {
                	String card_acceptor_id = rs.getString(1);
	                String additional_id = rs.getString(2);
	                int participant_id_in_db = rs.getInt(3);
	                Integer participant_id = participant_id_in_db;

	                if (participant_id < 0) 
	                {
	                	participant_id = null;
	                }
	                
					if ((participant_id == null) && SystemProperties.isMultiTenantEnvironment())                    
					{
						throw new XTmCardAcceptorInvalidConfig(
								"The card acceptor additional ID '" + additional_id +
								"' does not have an associated participant ID. " +
								"In a multi-tenant environment, all configured card " +
								"acceptors must be associated with a participant.");
					}
					
					String ca_key = constructCardAcceptorKey(card_acceptor_id, participant_id);
					// The primary acceptor must exist under the same participant key. An
					// additional ID pointing to an unknown acceptor aborts the load.
					CardAcceptor card_acceptor = this.card_acceptors.get(ca_key);
					if (card_acceptor == null) 
					{
						throw new XTmCardAcceptorInvalidConfig(
								"Card acceptor with ID " + card_acceptor_id + ", " +
								"Participant ID " + participant_id_in_db + " does not exist " +
								"for additional ID " + additional_id);
					}
					
					String associated_id_key = constructCardAcceptorKey(additional_id, participant_id);
					// The same CardAcceptor object is stored under the additional ID, and put
					// returns any previous entry. Re-mapping an ID to the same object is
					// tolerated. If "A9" was already a primary acceptor or another acceptor's
					// additional ID, the instances differ and the load fails; CardAcceptor does
					// not override equals, so this comparison is by identity.
					CardAcceptor exisiting_card_acceptor = this.card_acceptors.put(associated_id_key, card_acceptor);
					if ((exisiting_card_acceptor != null) && !card_acceptor.equals(exisiting_card_acceptor)) 
					{						
						throw new XTmCardAcceptorInvalidConfig(
							"Additional ID " + additional_id + " for Card Acceptor with " +
							"ID " + card_acceptor_id + ", Participant ID " + participant_id_in_db + " conflicts with " +
							"Card Acceptor with ID " + additional_id);
					}
                }
                JdbcManager.commit(cn, stmt, rs);
			} 
	        finally 
	        {
				JdbcManager.cleanup(cn, stmt, rs);
			}
		}

		//---------------------------------------------------------------------------------
		public CardAcceptor get(
			String 	card_acceptor_id_code,
			Integer participant_id
	    )
		{
			// A null ID yields a null key, which is returned early because a TreeMap with natural
			// ordering throws on a null key.
			String ca_key = this.constructCardAcceptorKey(card_acceptor_id_code, participant_id);
			if (ca_key == null)
			{
                return null;
			}
			return this.card_acceptors.get(ca_key);
		}

		//---------------------------------------------------------------------------------
		public void setMerchantType(Tran tran) throws Exception
		{
			if ((tran.mem.card_acceptor != null) && (tran.db.merchant_type == null)) 
			{
				tran.db.merchant_type = tran.mem.card_acceptor.getMerchantType();
			}
		}

		//---------------------------------------------------------------------------------
		public void setAdditionalData(Tran tran) throws Exception
		{
			if (tran.mem.card_acceptor != null) 
			{
				tran.db.card_acceptor_phone_nr = tran.mem.card_acceptor.getPhoneNumber();
			}		
		}

		//---------------------------------------------------------------------------------
		private String constructCardAcceptorKey(String ca_id, Integer participant_id)
		{
			if (ca_id == null)
			{
				return null;
			}
			
			String card_acceptor_key = ca_id;
			// Outside a multi-tenant environment the participant is ignored, so acceptor IDs must
			// be unique across participants there.
			if (SystemProperties.isMultiTenantEnvironment() && participant_id != null)
			{
				card_acceptor_key = participant_id + ":" + ca_id;
			}
			return card_acceptor_key;
		}

		//---------------------------------------------------------------------------------
		//private properties
		private Map<String, CardAcceptor> card_acceptors = Collections.synchronizedMap(new TreeMap<String, CardAcceptor>());
	}

	//---------------------------------------------------------------------------------
	private ConfigData config_data = null;
}
