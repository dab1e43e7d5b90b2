package belvidor.realtime.apps.tranmgr;

import java.util.Map;

/**
 * Mapping mechanism to map the acquiring institution id code, card acceptor id code, terminal id, and security related data tags 
 * to different values for the duration of the time that the source node message is with the sink node. 
 */
class SinkNodeFieldMapper {

    private String sink_node_name;  
    private String default_acquiring_institution_id_code; 
    
	// ------------------------------------------------------------------------
	// Constructors 
	// ------------------------------------------------------------------------

    /**
     * Constructor for SinkNodeFieldMapper.
     * 
     * @param sink_name The sink node name according to the specified source node name.
     * @param default_acquiring_inst_id_code The default acquiring institution id code of the specified sink node.
     */
    SinkNodeFieldMapper(String sink_name, String default_acquiring_inst_id_code) { 
        sink_node_name = sink_name; 
        default_acquiring_institution_id_code = default_acquiring_inst_id_code;  
    } 

    // --------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------
    
    /**
     * Returns the acquiring institution id code.
     * 
     * @param card_acceptor_id_code
     * @param network_id
     * @param terminal_id
     * @param merchant_type
     * @param pan_entry_mode
     * @return the acquiring institution id code
     */
    public String getAcquiringInstitutionIdCode(String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type, String pan_entry_mode) {
        
        // Lookup is keyed on this mapper's sink node name plus the five message fields; the
        // manager may return null when nothing matches.
        String aiid = Config.sink_node_field_mapper_mgr.getAcquiringInstitutionIdCode(sink_node_name, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode); 
        
        // A null result falls back to the sink node's default code, so the caller gets a non-null
        // value only if the default passed to the constructor was non-null.
        if (aiid == null) {
            aiid = default_acquiring_institution_id_code; 
        } 
        
        return aiid;
    }
    
    /**
     * Returns the mapped card acceptor id code.
     * 
     * @param card_acceptor_id_code
     * @param network_id
     * @param terminal_id
     * @param merchant_type
     * @param pan_entry_mode
     * @return the mapped card acceptor id code
     */
    public String getMappedCardAcceptorIdCode(String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type, String pan_entry_mode) {
        // No default applies here: a null result is passed straight back to the caller.
        String mapped_caid = Config.sink_node_field_mapper_mgr.getMappedCardAcceptorIdCode(sink_node_name, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
        return mapped_caid;
    } 
    
    /**
     * Returns the mapped terminal id.
     * 
     * @param card_acceptor_id_code
     * @param network_id
     * @param terminal_id
     * @param merchant_type
     * @param pan_entry_mode
     * @return the mapped terminal id
     */
    public String getMappedTerminalId(String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type, String pan_entry_mode) {
        // No default applies here: a null result is passed straight back to the caller.
        String mapped_terminal_id = Config.sink_node_field_mapper_mgr.getMappedTerminalId(sink_node_name, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
        return mapped_terminal_id;
    }
    
    /**
     * Returns the mapped security related data tags.
     * 
     * @param card_acceptor_id_code
     * @param network_id
     * @param terminal_id
     * @param merchant_type
     * @param pan_entry_mode
     * @return map of mapped security related data tags
     */
    public Map<String, String> getMappedSdTags(String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type, String pan_entry_mode) {
        // The map is returned as the manager gives it, and may be null when nothing matches.
        Map<String, String> mapped_sd_tags = Config.sink_node_field_mapper_mgr.getMappedSdTags(sink_node_name, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
        return mapped_sd_tags;
    }
    
    /**
     * Returns the mapped fields that should be mapped for this 
     * sink node.
     * 
     * @param card_acceptor_id_code
     * @param network_id
     * @param terminal_id
     * @param merchant_type
     * @param pan_entry_mode
     * @return the mapped fields that should be mapped for this sink node
     */
    public SinkNodeFieldMapperManager.ConfigData.MappedFields getMappedFields(String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type, String pan_entry_mode) {
        // Combined lookup; the same default rule as getAcquiringInstitutionIdCode is applied below
        // so both paths agree on the acquiring institution id code.
        SinkNodeFieldMapperManager.ConfigData.MappedFields mapped_fields = Config.sink_node_field_mapper_mgr.getMappedFields(sink_node_name, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
              
        // No mapping at all: only the default acquiring institution id code is filled in, and
        // every other mapped value is null.
        if (mapped_fields == null) {
            return new SinkNodeFieldMapperManager.ConfigData.MappedFields(default_acquiring_institution_id_code, null, null, null);
        } 
        
        // A partial mapping keeps its card acceptor, terminal and tag values but takes the default
        // acquiring institution id code, building a new object instead of changing the one
        // returned by the manager.
        if (mapped_fields.getAcquiringInstitutionIdCode() == null) {
            return new SinkNodeFieldMapperManager.ConfigData.MappedFields(default_acquiring_institution_id_code, mapped_fields.getMappedCardAcceptorIdCode(), mapped_fields.getMappedTerminalId(), mapped_fields.getMappedSdTags());
        }

        // Reached only when the mapping already has its own acquiring institution id code.
        return mapped_fields;
    }
}
