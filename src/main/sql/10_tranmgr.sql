-- Stand-in (MariaDB) for the Transaction Manager's tables and procedures (apps.tranmgr): the ones its
-- configuration managers load at start and on RESYNC (nodes, routes, sink node groups, card acceptors,
-- currencies, settlement entities, ...) and its transaction store (tm_trans, tm_tran_insert/update,
-- batches). The columns are those the callers send and read, in their order. Reloading this file is
-- harmless; the run's configuration is in 91_seed_tranmgr.sql.

-- ==============================================================================================
-- Nodes
-- ==============================================================================================

-- Every node of the Transaction Manager (source or sink), with the address of its interchange that
-- the Transaction Manager connects out to, in the columns of tm_node_get. recon_granularity: 0
-- terminal, 1 card acceptor, 2 acquirer, 3 switch (node); cmp_ind: 0 all, 1 approved, 2 negative;
-- batch_management: 0 legacy, 1 external, 2 internal, 3 source, 4 sink business date;
-- timeout_period_unit: 0 seconds, 1 milliseconds. is_signed_on NULL counts as signed on;
-- is_connected and safq_size (store-and-forward queue) are the node's state as last reported.
-- retention_period (days) is the transaction cleaner's.
CREATE TABLE IF NOT EXISTS tm_nodes (
    node_name                       VARCHAR(30) NOT NULL PRIMARY KEY,
    ip_address                      VARCHAR(255) NULL,
    port_nr                         VARCHAR(10) NULL,
    recon_granularity               INT NOT NULL DEFAULT 3,
    cmp_ind                         INT NOT NULL DEFAULT 0,
    request_timeout                 INT NOT NULL DEFAULT 30,
    pin_key_name                    VARCHAR(128) NULL,
    auto_settle                     TINYINT NOT NULL DEFAULT 0,
    notify_auto_settle              TINYINT NOT NULL DEFAULT 0,
    cutover_time                    DATETIME(3) NULL,
    convert_currency                TINYINT NOT NULL DEFAULT 0,
    currency_code                   CHAR(3) NOT NULL,
    last_settled                    DATETIME(3) NULL,
    is_signed_on                    TINYINT NULL,
    is_connected                    TINYINT NOT NULL DEFAULT 0,
    safq_size                       INT NOT NULL DEFAULT 0,
    batch_management                INT NULL,
    business_date_name              VARCHAR(30) NULL,
    blackout_period                 INT NOT NULL DEFAULT 0,
    batch_processing_deadline       DATETIME(3) NULL,
    external_cutover_prev_day       TINYINT NOT NULL DEFAULT 0,
    max_inflight_advices            INT NULL,
    advice_timeout                  INT NULL,
    respond_to_duplicates           TINYINT NOT NULL DEFAULT 0,
    is_active_active                TINYINT NOT NULL DEFAULT 0,
    send_consolidated_notifications TINYINT NOT NULL DEFAULT 0,
    respond_to_invalid_duplicates   TINYINT NOT NULL DEFAULT 0,
    timeout_period_unit             INT NOT NULL DEFAULT 0,
    retention_period                INT NOT NULL DEFAULT 0
);

-- The source nodes, in the columns of tm_source_node_get (card_set '': none).
CREATE TABLE IF NOT EXISTS tm_source_nodes (
    node                            VARCHAR(30) NOT NULL PRIMARY KEY,
    pin_verification                TINYINT NOT NULL DEFAULT 0,
    card_acceptor_card_processing   TINYINT NOT NULL DEFAULT 0,
    card_acceptor_routing           TINYINT NOT NULL DEFAULT 0,
    routing_group                   VARCHAR(30) NULL,
    limits_class                    VARCHAR(30) NULL,
    card_set                        VARCHAR(30) NOT NULL DEFAULT '',
    clear_surcharge                 TINYINT NOT NULL DEFAULT 0,
    secure_pins                     TINYINT NOT NULL DEFAULT 0,
    allow_file_updates              TINYINT NOT NULL DEFAULT 0,
    receive_hotcard_notifications   TINYINT NOT NULL DEFAULT 0,
    sfwd_transmit_limit             INT NOT NULL DEFAULT 0,
    no_sensitive_data_in_rsps       TINYINT NOT NULL DEFAULT 0,
    pricing_group                   VARCHAR(30) NULL,
    route_admin_as_financially_related TINYINT NOT NULL DEFAULT 0,
    relax_declined_advice_icc_data_validation TINYINT NOT NULL DEFAULT 0,
    participant_id                  INT NULL
);

-- The sink nodes, in the columns of tm_sink_node_get (the interchange's address, column 29, is the
-- node's in tm_nodes). authorizer_type: 0 issuer, 1 acquirer, 2 check processor (NULL acquirer);
-- pin_processing: 0 none, 1 translate, 2 verify; pin_verify_method: 0 IBM, 1 Visa; sink_node_type:
-- 0 authorization, 1 external processing; dont_rev_inflight_trans: bits 1, 2, 4, 8 of
-- SinkNode.TranReversalOptions; advise_zero_values: bit 1 declined or zero value, bit 2 inquiries.
CREATE TABLE IF NOT EXISTS tm_sink_nodes (
    node                            VARCHAR(30) NOT NULL PRIMARY KEY,
    transmit_limit                  INT NOT NULL DEFAULT 0,
    default_acquiring_inst_id_code  VARCHAR(11) NULL,
    forwarding_inst_id_code         VARCHAR(11) NULL,
    authorizing_inst_id_code        VARCHAR(11) NULL,
    pin_processing                  INT NOT NULL DEFAULT 0,
    pin_verify_method               INT NOT NULL DEFAULT 0,
    notify_pin_failure              TINYINT NOT NULL DEFAULT 0,
    advise_zero_values              INT NOT NULL DEFAULT 0,
    allocate_sys_trace_audit_no     TINYINT NOT NULL DEFAULT 0,
    flush_store_forward             TINYINT NOT NULL DEFAULT 0,
    authorization_capability        INT NOT NULL DEFAULT 3,
    decline_hotcards                TINYINT NOT NULL DEFAULT 0,
    pin_code_on_file                TINYINT NOT NULL DEFAULT 0,
    cvv_key_name                    VARCHAR(128) NULL,
    card_info_processing            INT NOT NULL DEFAULT 0,
    authorizer_type                 INT NULL,
    sfwd_transmit_limit             INT NOT NULL DEFAULT 0,
    default_iss                     TINYINT NOT NULL DEFAULT 0,
    should_route_to_source          TINYINT NOT NULL DEFAULT 0,
    max_pin_tries                   INT NOT NULL DEFAULT 0,
    pickup_if_pin_exceeded          INT NULL,
    pin_clear_timestamp             DATETIME(3) NULL,
    map_icc_to_magstripe            TINYINT NOT NULL DEFAULT 0,
    emv_scheme_name                 VARCHAR(64) NULL,
    emv_cak                         VARCHAR(128) NULL,
    issuer_name                     VARCHAR(30) NULL,
    decline_invalid_cvv2            TINYINT NOT NULL DEFAULT 0,
    decline_invalid_avs             TINYINT NOT NULL DEFAULT 0,
    dont_rev_inflight_trans         INT NOT NULL DEFAULT 0,
    desensitize_data                TINYINT NOT NULL DEFAULT 0,
    advice_track1_required          TINYINT NOT NULL DEFAULT 0,
    advice_orig_track2_required     TINYINT NOT NULL DEFAULT 0,
    notify_acq_file_update          TINYINT NOT NULL DEFAULT 0,
    notify_early_for_advices        TINYINT NOT NULL DEFAULT 0,
    allow_orphaned_reversals        TINYINT NOT NULL DEFAULT 0,
    advise_declined_or_zero_value_emv_trans TINYINT NOT NULL DEFAULT 0,
    allow_standin_for_budget_trans  TINYINT NOT NULL DEFAULT 0,
    auto_rev_auth_overage           TINYINT NOT NULL DEFAULT 0,
    reuse_mapping_on_linked_trans   TINYINT NOT NULL DEFAULT 0,
    sink_node_type                  INT NOT NULL DEFAULT 0,
    external_processing_type        VARCHAR(64) NULL,
    decline_referred_trans          TINYINT NOT NULL DEFAULT 0,
    decline_error_timeout_trans     TINYINT NOT NULL DEFAULT 0,
    participant_id                  INT NULL,
    dcc_bin_list_group              VARCHAR(30) NULL,
    send_server_id_in_switch_key    TINYINT NOT NULL DEFAULT 0,
    always_send_fail_decl_rev_msg   TINYINT NOT NULL DEFAULT 0,
    update_ca_name_loc_from_rsps    TINYINT NOT NULL DEFAULT 0,
    disable_track2_cross_validation TINYINT NOT NULL DEFAULT 0
);

-- Sink node groups and their members.
CREATE TABLE IF NOT EXISTS tm_sink_node_groups (
    sink_node_group                 VARCHAR(30) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tm_sink_node_groups_map (
    sink_node_group                 VARCHAR(30) NOT NULL,
    sink_node                       VARCHAR(30) NOT NULL,
    PRIMARY KEY (sink_node_group, sink_node)
);

-- Control nodes (notified of the transactions between a source and a sink node) and external
-- processing nodes (processing_type: EExternalProcessingType's unique name).
CREATE TABLE IF NOT EXISTS tm_control_nodes (
    control_node                    VARCHAR(30) NOT NULL,
    source_node                     VARCHAR(30) NOT NULL,
    sink_node                       VARCHAR(30) NOT NULL,
    PRIMARY KEY (control_node, source_node, sink_node)
);

CREATE TABLE IF NOT EXISTS tm_ext_proc_nodes (
    ext_proc_node                   VARCHAR(30) NOT NULL,
    source_node                     VARCHAR(30) NOT NULL,
    sink_node                       VARCHAR(30) NOT NULL,
    processing_type                 VARCHAR(64) NOT NULL,
    transaction_profile             VARCHAR(128) NULL
);

-- The nodes whose batches cut over with another's (trustee).
CREATE TABLE IF NOT EXISTS tm_settlement_dependencies (
    trustee                         VARCHAR(30) NOT NULL,
    dependent                       VARCHAR(30) NOT NULL,
    PRIMARY KEY (trustee, dependent)
);

-- Sink node field mapping: PAN entry mode groups and the values sent to a sink node in place of
-- the acquiring institution, card acceptor and terminal (mapped_sd_tags: structured data tags).
CREATE TABLE IF NOT EXISTS tm_pan_entry_mode_grps (
    group_name                      VARCHAR(30) NOT NULL,
    participant_id                  INT NOT NULL DEFAULT -1,
    PRIMARY KEY (group_name, participant_id)
);

CREATE TABLE IF NOT EXISTS tm_pan_entry_mode_grps_map (
    group_name                      VARCHAR(30) NOT NULL,
    participant_id                  INT NOT NULL DEFAULT -1,
    pan_entry_mode                  VARCHAR(3) NOT NULL
);

CREATE TABLE IF NOT EXISTS tm_sink_node_mapped_fields (
    sink_node                       VARCHAR(30) NOT NULL,
    card_acceptor_id                VARCHAR(15) NULL,
    network_id                      VARCHAR(11) NULL,
    terminal_id                     VARCHAR(8) NULL,
    merchant_type                   VARCHAR(4) NULL,
    pan_entry_mode_grp              VARCHAR(30) NULL,
    mapped_acquiring_inst           VARCHAR(11) NULL,
    mapped_card_acceptor_id         VARCHAR(15) NULL,
    mapped_terminal_id              VARCHAR(8) NULL,
    mapped_sd_tags                  VARCHAR(4000) NULL
);

CREATE TABLE IF NOT EXISTS participants_sink_nodes (
    participant_id                  INT NOT NULL,
    sink_node                       VARCHAR(30) NOT NULL,
    PRIMARY KEY (participant_id, sink_node)
);

-- Issuers and the custom class (category ISSUER AUTHORIZER) of their authorizer.
CREATE TABLE IF NOT EXISTS tm_issuers (
    issuer_name                     VARCHAR(30) NOT NULL PRIMARY KEY,
    authorizer                      VARCHAR(128) NULL
);

DELIMITER //

CREATE OR REPLACE PROCEDURE tm_node_get(IN p_node_name VARCHAR(30))
BEGIN
    SELECT ip_address, port_nr, recon_granularity, cmp_ind, request_timeout, pin_key_name, auto_settle,
           notify_auto_settle, cutover_time, convert_currency, currency_code, last_settled, is_signed_on,
           batch_management, business_date_name, blackout_period, batch_processing_deadline,
           external_cutover_prev_day, max_inflight_advices, advice_timeout, respond_to_duplicates,
           is_active_active, send_consolidated_notifications, respond_to_invalid_duplicates,
           timeout_period_unit
    FROM tm_nodes
    WHERE node_name = p_node_name;
END //

CREATE OR REPLACE PROCEDURE tm_source_node_get(IN p_node VARCHAR(30))
BEGIN
    SELECT pin_verification, card_acceptor_card_processing, card_acceptor_routing, routing_group,
           limits_class, card_set, clear_surcharge, secure_pins, allow_file_updates,
           receive_hotcard_notifications, sfwd_transmit_limit, no_sensitive_data_in_rsps, pricing_group,
           route_admin_as_financially_related, relax_declined_advice_icc_data_validation, participant_id
    FROM tm_source_nodes
    WHERE node = p_node;
END //

CREATE OR REPLACE PROCEDURE tm_sink_node_get(IN p_node VARCHAR(30))
BEGIN
    SELECT s.transmit_limit, s.default_acquiring_inst_id_code, s.forwarding_inst_id_code,
           s.authorizing_inst_id_code, s.pin_processing, s.pin_verify_method, s.notify_pin_failure,
           s.advise_zero_values, s.allocate_sys_trace_audit_no, s.flush_store_forward,
           s.authorization_capability, s.decline_hotcards, s.pin_code_on_file, s.cvv_key_name,
           s.card_info_processing, s.authorizer_type, s.sfwd_transmit_limit, s.default_iss,
           s.should_route_to_source, s.max_pin_tries, s.pickup_if_pin_exceeded, s.pin_clear_timestamp,
           s.map_icc_to_magstripe, s.emv_scheme_name, s.emv_cak, s.issuer_name, s.decline_invalid_cvv2,
           s.decline_invalid_avs, n.ip_address, s.dont_rev_inflight_trans, s.desensitize_data,
           s.advice_track1_required, s.advice_orig_track2_required, s.notify_acq_file_update,
           s.notify_early_for_advices, s.allow_orphaned_reversals, s.advise_declined_or_zero_value_emv_trans,
           s.allow_standin_for_budget_trans, s.auto_rev_auth_overage, s.reuse_mapping_on_linked_trans,
           s.sink_node_type, s.external_processing_type, s.decline_referred_trans,
           s.decline_error_timeout_trans, s.participant_id, s.dcc_bin_list_group,
           s.send_server_id_in_switch_key, s.always_send_fail_decl_rev_msg, s.update_ca_name_loc_from_rsps,
           s.disable_track2_cross_validation
    FROM tm_sink_nodes s LEFT JOIN tm_nodes n ON n.node_name = s.node
    WHERE s.node = p_node;
END //

-- Records whether the node's interchange is connected and answers whether the node is signed on.
CREATE OR REPLACE PROCEDURE tm_nodes_update_and_refresh(IN p_node_name VARCHAR(30), IN p_is_connected INT)
BEGIN
    UPDATE tm_nodes SET is_connected = p_is_connected WHERE node_name = p_node_name;
    SELECT is_signed_on FROM tm_nodes WHERE node_name = p_node_name;
END //

-- Records the connection state and store-and-forward queue size of a list of nodes and answers
-- whether each is signed on, one character ('1' or '0') a node. Each name and size in the lists
-- is prefixed by the number of digits of its length and its length ("211Source Node").
CREATE OR REPLACE PROCEDURE tm_nodes_update_refresh_list(IN p_nodes VARCHAR(8000), IN p_connected VARCHAR(8000),
    IN p_safq_sizes VARCHAR(8000), OUT p_signed_on VARCHAR(8000))
BEGIN
    DECLARE v_pos INT DEFAULT 1;
    DECLARE v_safq_pos INT DEFAULT 1;
    DECLARE v_i INT DEFAULT 1;
    DECLARE v_len INT;
    DECLARE v_name VARCHAR(30);
    DECLARE v_safq_size INT;
    SET p_signed_on = '';
    WHILE v_pos <= CHAR_LENGTH(p_nodes) DO
        SET v_len = CAST(SUBSTRING(p_nodes, v_pos + 1, CAST(SUBSTRING(p_nodes, v_pos, 1) AS UNSIGNED)) AS UNSIGNED);
        SET v_name = SUBSTRING(p_nodes, v_pos + 1 + CAST(SUBSTRING(p_nodes, v_pos, 1) AS UNSIGNED), v_len);
        SET v_pos = v_pos + 1 + CAST(SUBSTRING(p_nodes, v_pos, 1) AS UNSIGNED) + v_len;
        SET v_len = CAST(SUBSTRING(p_safq_sizes, v_safq_pos + 1, CAST(SUBSTRING(p_safq_sizes, v_safq_pos, 1) AS UNSIGNED)) AS UNSIGNED);
        SET v_safq_size = CAST(SUBSTRING(p_safq_sizes, v_safq_pos + 1 + CAST(SUBSTRING(p_safq_sizes, v_safq_pos, 1) AS UNSIGNED), v_len) AS SIGNED);
        SET v_safq_pos = v_safq_pos + 1 + CAST(SUBSTRING(p_safq_sizes, v_safq_pos, 1) AS UNSIGNED) + v_len;
        UPDATE tm_nodes SET is_connected = CAST(SUBSTRING(p_connected, v_i, 1) AS UNSIGNED), safq_size = v_safq_size
        WHERE node_name = v_name;
        SET p_signed_on = CONCAT(p_signed_on, IF(COALESCE((SELECT is_signed_on FROM tm_nodes WHERE node_name = v_name), 1) = 1, '1', '0'));
        SET v_i = v_i + 1;
    END WHILE;
END //

CREATE OR REPLACE PROCEDURE tm_node_update_last_settled(IN p_node_name VARCHAR(30), IN p_last_settled DATETIME(3))
BEGIN
    UPDATE tm_nodes SET last_settled = p_last_settled WHERE node_name = p_node_name;
END //

CREATE OR REPLACE PROCEDURE tm_issuers_get()
BEGIN
    SELECT issuer_name, authorizer FROM tm_issuers;
END //

DELIMITER ;
-- ==============================================================================================
-- Routes
-- ==============================================================================================

-- Routes to a sink node (node) or sink node group: per routing group (the PAN mask of the source
-- node or card acceptor; NULL for all), totals group and transaction group (card/transaction
-- routing); per receiving institution (tm_routes_by_inst); per DCC provider; per transaction
-- profile (lowest priority first); and back to a source node per sink institution.
-- draft_capture: 0 none, 1 draft capture, 2 draft capture in the completion.
CREATE TABLE IF NOT EXISTS tm_routes (
    node                            VARCHAR(30) NULL,
    sink_node_group                 VARCHAR(30) NULL,
    routing_group                   VARCHAR(30) NULL,
    totals_group                    VARCHAR(30) NOT NULL,
    tran_group                      VARCHAR(30) NOT NULL,
    draft_capture                   INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tm_routes_by_inst (
    node                            VARCHAR(30) NULL,
    sink_node_group                 VARCHAR(30) NULL,
    routing_group                   VARCHAR(30) NULL,
    institution                     VARCHAR(11) NOT NULL,
    draft_capture                   INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tm_routes_by_dcc_provider (
    node                            VARCHAR(30) NULL,
    sink_node_group                 VARCHAR(30) NULL,
    routing_group                   VARCHAR(30) NULL,
    dcc_provider_id                 VARCHAR(30) NOT NULL,
    draft_capture                   INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tm_routes_by_tran_profile (
    node                            VARCHAR(30) NULL,
    sink_node_group                 VARCHAR(30) NULL,
    routing_group                   VARCHAR(30) NULL,
    profile                         VARCHAR(128) NOT NULL,
    draft_capture                   INT NOT NULL DEFAULT 0,
    priority                        INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tm_routes_by_sink_inst (
    sink_node                       VARCHAR(30) NOT NULL,
    institution                     VARCHAR(11) NOT NULL,
    source_node                     VARCHAR(30) NOT NULL,
    PRIMARY KEY (sink_node, institution)
);

-- The BIN list suppliers of a routing group in their priority ('NIL': no supplier).
CREATE TABLE IF NOT EXISTS tm_routing_priorities (
    routing_group                   VARCHAR(30) NOT NULL,
    bin_list_supplier               VARCHAR(30) NOT NULL DEFAULT 'NIL',
    priority                        INT NULL
);

-- Transaction groups: the transaction types (and extended types, '' for none) that they hold.
CREATE TABLE IF NOT EXISTS tm_tran_groups (
    tran_group                      VARCHAR(30) NOT NULL,
    tran_type                       CHAR(2) NOT NULL,
    extended_tran_type              VARCHAR(4) NOT NULL DEFAULT ''
);

DELIMITER //

CREATE OR REPLACE PROCEDURE tm_get_routes_per_totals_group()
BEGIN
    SELECT node, sink_node_group, routing_group, totals_group, draft_capture, tran_group FROM tm_routes;
END //

CREATE OR REPLACE PROCEDURE tm_get_routes_per_source_inst()
BEGIN
    SELECT node, sink_node_group, routing_group, institution, draft_capture FROM tm_routes_by_inst;
END //

CREATE OR REPLACE PROCEDURE tm_get_routes_per_dcc_provider()
BEGIN
    SELECT node, sink_node_group, routing_group, dcc_provider_id, draft_capture FROM tm_routes_by_dcc_provider;
END //

CREATE OR REPLACE PROCEDURE tm_get_routes_per_tran_profile()
BEGIN
    SELECT node, sink_node_group, routing_group, profile, draft_capture, priority
    FROM tm_routes_by_tran_profile
    ORDER BY priority;
END //

CREATE OR REPLACE PROCEDURE tm_routing_priorities_get()
BEGIN
    SELECT routing_group, bin_list_supplier, priority FROM tm_routing_priorities ORDER BY routing_group, priority;
END //

CREATE OR REPLACE PROCEDURE tm_tran_groups_get()
BEGIN
    SELECT tran_group, tran_type, extended_tran_type FROM tm_tran_groups;
END //

DELIMITER ;

-- ==============================================================================================
-- Acquirers, card acceptors, currencies and the rest of the configuration
-- ==============================================================================================

CREATE TABLE IF NOT EXISTS tm_acquirer (
    acquirer                        VARCHAR(11) NOT NULL PRIMARY KEY,
    currency_code                   CHAR(3) NOT NULL
);

-- Card acceptors (participant_id -1: none) and the other ids they are known by.
CREATE TABLE IF NOT EXISTS tm_card_acceptor (
    card_acceptor                   VARCHAR(15) NOT NULL,
    currency_code                   CHAR(3) NULL,
    card_set                        VARCHAR(30) NULL,
    limits_class                    VARCHAR(30) NULL,
    routing_group                   VARCHAR(30) NULL,
    merchant_type                   VARCHAR(4) NULL,
    pricing_group_name              VARCHAR(30) NULL,
    phone_nr                        VARCHAR(20) NULL,
    participant_id                  INT NOT NULL DEFAULT -1,
    PRIMARY KEY (card_acceptor, participant_id)
);

CREATE TABLE IF NOT EXISTS tm_ca_additional_ids (
    card_acceptor                   VARCHAR(15) NOT NULL,
    additional_id                   VARCHAR(15) NOT NULL,
    participant_id                  INT NOT NULL DEFAULT -1,
    PRIMARY KEY (additional_id, participant_id)
);

CREATE TABLE IF NOT EXISTS tm_surcharge_states (
    state_code                      VARCHAR(3) NOT NULL PRIMARY KEY
);

-- Named settings of the server (belvidor.server_id).
CREATE TABLE IF NOT EXISTS tm_server_id (
    name                            VARCHAR(64) NOT NULL PRIMARY KEY,
    value                           VARCHAR(64) NULL
);

-- The known currencies (ISO 4217) with their rate.
CREATE TABLE IF NOT EXISTS tm_currencies (
    currency_code                   CHAR(3) NOT NULL PRIMARY KEY,
    alpha_code                      CHAR(3) NOT NULL,
    name                            VARCHAR(128) NOT NULL,
    nr_decimals                     INT NOT NULL,
    rate                            DOUBLE NULL
);

-- Dynamic currency conversion: per card type, per card acceptor or terminal (amount range in the
-- range's currency, allowed transaction types separated by commas), the receipt texts, and the BIN
-- lists of the DCC providers.
CREATE TABLE IF NOT EXISTS tm_dcc_card_type_cfg (
    participant_id                  INT NULL,
    card_type                       VARCHAR(30) NULL,
    card_acceptor                   VARCHAR(15) NULL,
    allow_dcc                       TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tm_dcc_cfg (
    participant_id                  INT NULL,
    card_acceptor                   VARCHAR(15) NULL,
    term_id                         VARCHAR(8) NULL,
    allow_dcc                       TINYINT NULL,
    amount_range_min                DOUBLE NULL,
    amount_range_max                DOUBLE NULL,
    amount_range_currency_code      CHAR(3) NULL,
    allowed_tran_types              VARCHAR(255) NULL,
    allow_ctls                      TINYINT NULL
);

CREATE TABLE IF NOT EXISTS tm_dcc_receipt_cfg (
    participant_id                  INT NULL,
    card_acceptor                   VARCHAR(15) NULL,
    card_type                       VARCHAR(30) NULL,
    tran_type                       CHAR(2) NULL,
    receipt_text_1                  VARCHAR(255) NULL,
    receipt_text_2                  VARCHAR(255) NULL
);

CREATE TABLE IF NOT EXISTS tm_dcc_bin_list_groups (
    participant_id                  INT NULL,
    bin_list_group_name             VARCHAR(30) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tm_dcc_bin_list_group_map (
    bin_list_group_name             VARCHAR(30) NOT NULL,
    bin_list_name                   VARCHAR(30) NOT NULL,
    PRIMARY KEY (bin_list_group_name, bin_list_name)
);

CREATE TABLE IF NOT EXISTS tm_dcc_bin_lists (
    bin_list_name                   VARCHAR(30) NOT NULL PRIMARY KEY,
    participant_id                  INT NULL
);

CREATE TABLE IF NOT EXISTS tm_dcc_bins (
    bin_list_name                   VARCHAR(30) NOT NULL,
    bin                             VARCHAR(19) NOT NULL,
    pan_length                      INT NOT NULL DEFAULT 0,
    currency_code                   CHAR(3) NOT NULL
);

-- Transaction based pricing: the exception categories (with their HMAC state) and the daily
-- transaction counts (category_date yyyyMMdd) per message and transaction type.
CREATE TABLE IF NOT EXISTS tbp_exception_categories (
    priority                        INT NULL,
    category                        VARCHAR(128) NOT NULL,
    profile                         VARCHAR(128) NOT NULL,
    description                     VARCHAR(255) NULL,
    secure_value                    VARCHAR(255) NULL,
    participant_id                  INT NULL
);

CREATE TABLE IF NOT EXISTS tbp_tran_counts (
    participant_id                  INT NULL,
    category_date                   CHAR(8) NOT NULL,
    category                        VARCHAR(128) NOT NULL,
    tran_count                      INT NOT NULL,
    secure_value                    VARCHAR(255) NULL,
    message_type                    INT NOT NULL DEFAULT 0,
    tran_type                       CHAR(2) NULL,
    INDEX (category_date)
);

-- Transaction profiles, their filters and the filters' rules (a field matcher plug-in with its
-- parameters, FieldMatchParams): the user's (tran_profiles, ...) and the Transaction Manager's own,
-- private ones (tm_tran_profiles, ..., e.g. those of the exception categories).
CREATE TABLE IF NOT EXISTS tran_profiles (
    profile                         VARCHAR(128) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tran_profile_filters (
    profile                         VARCHAR(128) NOT NULL,
    profile_filter                  VARCHAR(128) NOT NULL,
    PRIMARY KEY (profile, profile_filter)
);

CREATE TABLE IF NOT EXISTS tran_profile_filter_rules (
    rule_name                       VARCHAR(128) NOT NULL PRIMARY KEY,
    profile_filter                  VARCHAR(128) NOT NULL,
    plugin                          VARCHAR(255) NOT NULL,
    plugin_params                   TEXT NULL,
    exclude                         TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tm_tran_profiles (
    profile                         VARCHAR(128) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tm_tran_profile_filters (
    profile                         VARCHAR(128) NOT NULL,
    profile_filter                  VARCHAR(128) NOT NULL,
    PRIMARY KEY (profile, profile_filter)
);

CREATE TABLE IF NOT EXISTS tm_tran_prfl_filter_rules (
    rule_name                       VARCHAR(128) NOT NULL PRIMARY KEY,
    profile_filter                  VARCHAR(128) NOT NULL,
    plugin                          VARCHAR(255) NOT NULL,
    plugin_params                   TEXT NULL,
    exclude                         TINYINT NOT NULL DEFAULT 0
);

-- The participants of a multi-tenant system.
CREATE TABLE IF NOT EXISTS participant (
    participant_id                  INT NOT NULL PRIMARY KEY,
    participant_name                VARCHAR(128) NOT NULL UNIQUE,
    is_active                       TINYINT NOT NULL DEFAULT 1,
    address_1                       VARCHAR(128) NULL,
    address_2                       VARCHAR(128) NULL,
    city                            VARCHAR(64) NULL,
    region_code                     VARCHAR(16) NULL,
    postal_code                     VARCHAR(16) NULL,
    country_code                    INT NULL,
    contact_person                  VARCHAR(128) NULL,
    phone_nr_1                      VARCHAR(32) NULL,
    phone_nr_2                      VARCHAR(32) NULL,
    fax_nr                          VARCHAR(32) NULL,
    email                           VARCHAR(128) NULL,
    date_signed                     DATE NULL,
    date_certified                  DATE NULL,
    date_live                       DATE NULL
);

-- Functions that the user interface asks of the Transaction Manager (hotcards, card management,
-- ...); state: 0 not yet processed, 1 format error, 2 processed, 3 failed.
CREATE TABLE IF NOT EXISTS tm_ui_functions_to_tm (
    function_nr                     INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    function_type                   INT NOT NULL,
    issuer_name                     VARCHAR(30) NULL,
    pan                             VARCHAR(255) NULL,
    seq_nr                          VARCHAR(3) NULL,
    expiry_date                     VARCHAR(4) NULL,
    function_data                   TEXT NULL,
    date_logged                     DATETIME(3) NOT NULL,
    user_domain                     VARCHAR(128) NULL,
    user_id                         VARCHAR(128) NULL,
    state                           INT NOT NULL DEFAULT 0
);

DELIMITER //

CREATE OR REPLACE PROCEDURE tm_currency_get_all()
BEGIN
    SELECT currency_code, name, alpha_code FROM tm_currencies;
END //

CREATE OR REPLACE PROCEDURE tm_currency_get_name(IN p_currency_code CHAR(3))
BEGIN
    SELECT name, alpha_code, rate FROM tm_currencies WHERE currency_code = p_currency_code;
END //

-- The rate from one currency to another, each rate being units of its currency per unit of a
-- common base (as the euro rates of sdk.currency.Currency count units per euro); no result when
-- either currency is missing or has no rate, which Currency reports as such.
CREATE OR REPLACE PROCEDURE tm_currency_get_rate(IN p_from_currency CHAR(3), IN p_to_currency CHAR(3))
BEGIN
    IF (SELECT COUNT(*) FROM tm_currencies WHERE currency_code IN (p_from_currency, p_to_currency) AND rate <> 0) = 2 THEN
        SELECT t.rate / f.rate FROM tm_currencies f, tm_currencies t
        WHERE f.currency_code = p_from_currency AND t.currency_code = p_to_currency;
    END IF;
END //

CREATE OR REPLACE PROCEDURE tm_dcc_cfg_get()
BEGIN
    SELECT participant_id, card_acceptor, term_id, allow_dcc, amount_range_min, amount_range_max,
           amount_range_currency_code, allowed_tran_types, allow_ctls
    FROM tm_dcc_cfg;
END //

CREATE OR REPLACE PROCEDURE tm_dcc_bins_get()
BEGIN
    SELECT bin_list_name, bin, pan_length, currency_code FROM tm_dcc_bins;
END //

CREATE OR REPLACE PROCEDURE tbp_get_exception_categories()
BEGIN
    SELECT priority, participant_id, category, profile, description, secure_value
    FROM tbp_exception_categories
    ORDER BY priority;
END //

CREATE OR REPLACE PROCEDURE tbp_get_tran_counts()
BEGIN
    SELECT category_date, message_type, tran_type, category, participant_id, tran_count, secure_value
    FROM tbp_tran_counts
    ORDER BY category_date;
END //

-- The daily counts of the days p_from_date to p_to_date (yyyyMMdd), for System Info's transaction
-- volume report (tbp.TranVolumeReportSectionCollector).
CREATE OR REPLACE PROCEDURE tbp_get_tran_counts_for_period(IN p_from_date CHAR(8), IN p_to_date CHAR(8))
BEGIN
    SELECT category_date, message_type, tran_type, category, participant_id, tran_count, secure_value
    FROM tbp_tran_counts
    WHERE category_date BETWEEN p_from_date AND p_to_date
    ORDER BY category_date;
END //

-- The participants that the transaction volume and terminal count reports have a page for.
CREATE OR REPLACE PROCEDURE tbp_participants_get()
BEGIN
    SELECT participant_id, participant_name FROM participant ORDER BY participant_id;
END //

-- Sets a day's count of a category's transactions of one message and transaction type.
CREATE OR REPLACE PROCEDURE tbp_update_tran_count(IN p_participant_id INT, IN p_category VARCHAR(128),
    IN p_category_date CHAR(8), IN p_message_type INT, IN p_tran_type CHAR(2), IN p_tran_count INT,
    IN p_secure_value VARCHAR(255))
BEGIN
    UPDATE tbp_tran_counts SET tran_count = p_tran_count, secure_value = p_secure_value
    WHERE participant_id <=> p_participant_id AND category = p_category AND category_date = p_category_date
      AND message_type = p_message_type AND tran_type <=> p_tran_type;
    IF ROW_COUNT() = 0 THEN
        INSERT INTO tbp_tran_counts (participant_id, category_date, category, tran_count, secure_value, message_type, tran_type)
        VALUES (p_participant_id, p_category_date, p_category, p_tran_count, p_secure_value, p_message_type, p_tran_type);
    END IF;
END //

CREATE OR REPLACE PROCEDURE participants_get()
BEGIN
    SELECT participant_id, participant_name, is_active, address_1, address_2, city, region_code,
           postal_code, country_code, contact_person, phone_nr_1, phone_nr_2, fax_nr, email,
           date_signed, date_certified, date_live
    FROM participant;
END //

-- The oldest functions not yet processed, at most p_fetch_size of them.
CREATE OR REPLACE PROCEDURE tm_ui_functions_to_tm_poll(IN p_fetch_size INT)
BEGIN
    SELECT function_nr, function_type, issuer_name, pan, seq_nr, expiry_date, function_data, date_logged,
           user_domain, user_id
    FROM tm_ui_functions_to_tm
    WHERE state = 0
    ORDER BY function_nr
    LIMIT p_fetch_size;
END //

CREATE OR REPLACE PROCEDURE tm_ui_functions_to_tm_update(IN p_function_nr INT, IN p_state INT)
BEGIN
    UPDATE tm_ui_functions_to_tm SET state = p_state WHERE function_nr = p_function_nr;
END //

-- Closes the supported entity's open events with the given event id on the support interface.
CREATE OR REPLACE PROCEDURE sf_supp_close_specific_appevts(IN p_supported_entity VARCHAR(128),
    IN p_interface_name VARCHAR(128), IN p_event_id INT)
BEGIN
    UPDATE sf_supp_evt_log
    SET closed = NOW(3), closed_by = p_supported_entity
    WHERE supported_entity = p_supported_entity AND interface_name = p_interface_name
      AND event_id = p_event_id AND closed IS NULL;
END //

-- Closes the event p_event_nr_to_close (-1: none) and logs the new event of the supported entity on
-- the support interface; answers the event's severity (0: every event is known here) and number.
CREATE OR REPLACE PROCEDURE sf_supp_logappevtclosebyevtnr(IN p_supported_entity VARCHAR(128),
    IN p_interface_name VARCHAR(128), IN p_event_id INT,
    IN p_param_1 VARCHAR(4000), IN p_param_2 VARCHAR(4000), IN p_param_3 VARCHAR(4000),
    IN p_param_4 VARCHAR(4000), IN p_param_5 VARCHAR(4000), IN p_param_6 VARCHAR(4000),
    IN p_param_7 VARCHAR(4000), IN p_param_8 VARCHAR(4000), IN p_param_9 VARCHAR(4000),
    IN p_param_10 VARCHAR(4000), IN p_event_nr_to_close BIGINT, IN p_closed_by VARCHAR(128),
    OUT p_severity INT, OUT p_event_nr BIGINT)
BEGIN
    UPDATE sf_supp_evt_log SET closed = NOW(3), closed_by = p_closed_by
    WHERE event_nr = p_event_nr_to_close AND closed IS NULL;
    CALL sf_supp_log_app_evt_and_close(p_supported_entity, p_interface_name, p_event_id, p_param_1,
        p_param_2, p_param_3, p_param_4, p_param_5, p_param_6, p_param_7, p_param_8, p_param_9,
        p_param_10, NULL, p_event_nr, NULL);
    SET p_severity = 0;
END //

DELIMITER ;
-- ==============================================================================================
-- Card configuration (sdk.card.CardsConfiguration, loaded by CardsConfigurationManager)
-- ==============================================================================================

-- Account types (by their two-digit code) and account profiles (of an account type);
-- intervention_processing, draft_capture, pin_entry_requirement and manual_pan_config as
-- AccountProfile takes them, min_budget in months.
CREATE TABLE IF NOT EXISTS cp_account_types (
    account_type_name               VARCHAR(30) NOT NULL PRIMARY KEY,
    account_type                    CHAR(2) NOT NULL
);

CREATE TABLE IF NOT EXISTS cp_account_profiles (
    account_profile                 VARCHAR(30) NOT NULL PRIMARY KEY,
    account_type                    CHAR(2) NOT NULL,
    intervention_processing         INT NOT NULL DEFAULT 0,
    draft_capture                   INT NOT NULL DEFAULT 0,
    pin_entry_requirement           INT NOT NULL DEFAULT 0,
    card_acceptor_authorisation     TINYINT NOT NULL DEFAULT 0,
    signature_required              TINYINT NOT NULL DEFAULT 0,
    manual_pan_config               INT NOT NULL DEFAULT 0,
    budget_allowed                  TINYINT NOT NULL DEFAULT 0,
    min_budget                      DOUBLE NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS cp_allowed_trans (
    account_profile                 VARCHAR(30) NOT NULL,
    tran_type                       CHAR(2) NOT NULL,
    PRIMARY KEY (account_profile, tran_type)
);

CREATE TABLE IF NOT EXISTS cp_card_types (
    card_type                       VARCHAR(30) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS cp_card_sets (
    card_set                        VARCHAR(30) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS cp_allowed_cards (
    card_set                        VARCHAR(30) NOT NULL,
    card_type                       VARCHAR(30) NOT NULL,
    PRIMARY KEY (card_set, card_type)
);

-- Card profiles: where the language, service code, expiry date, sequence number, PIN code and CVV
-- are found on track 2 (and track 1), and how the card is checked; check_expiry_date: bit 1 online,
-- bit 2 offline and in stand-in.
CREATE TABLE IF NOT EXISTS cp_card_profiles (
    card_profile                    VARCHAR(30) NOT NULL PRIMARY KEY,
    default_language                INT NOT NULL DEFAULT 0,
    language_code_offset            INT NOT NULL DEFAULT 0,
    nb_language_code                INT NOT NULL DEFAULT 0,
    active                          TINYINT NOT NULL DEFAULT 1,
    card_issuer_auth_id_rsp         VARCHAR(6) NULL,
    card_acceptor_auth_id_rsp       VARCHAR(6) NULL,
    iso7813_std_card                INT NOT NULL DEFAULT 1,
    check_service_code              TINYINT NOT NULL DEFAULT 0,
    service_code_offset             INT NOT NULL DEFAULT 0,
    check_valid_period              INT NOT NULL DEFAULT 0,
    nr_mnths_valid                  INT NOT NULL DEFAULT 0,
    check_expiry_date               INT NOT NULL DEFAULT 0,
    expiry_date_offset              INT NOT NULL DEFAULT 0,
    pin_length_min                  INT NOT NULL DEFAULT 4,
    pin_length_max                  INT NOT NULL DEFAULT 12,
    pan_verification_reqd           TINYINT NOT NULL DEFAULT 0,
    seq_nr_offset                   INT NOT NULL DEFAULT 0,
    seq_nr_length                   INT NOT NULL DEFAULT 0,
    intervention_action             VARCHAR(2) NOT NULL DEFAULT '',
    null_expiry_date                VARCHAR(4) NULL,
    pin_code_offset                 INT NOT NULL DEFAULT 0,
    pin_code_len                    INT NOT NULL DEFAULT 0,
    cvv_offset                      INT NOT NULL DEFAULT 0,
    seq_no_reqd                     TINYINT NOT NULL DEFAULT 0,
    track1_seq_nr_offset            INT NOT NULL DEFAULT 0,
    track1_pin_code_offset          INT NOT NULL DEFAULT 0,
    track1_cvv_offset               INT NOT NULL DEFAULT 0,
    track1_format                   VARCHAR(30) NULL
);

-- Card products (foreign_card: issued elsewhere) and their BINs by BIN list supplier.
CREATE TABLE IF NOT EXISTS cp_cards (
    card                            VARCHAR(30) NOT NULL PRIMARY KEY,
    card_type                       VARCHAR(30) NOT NULL,
    card_profile                    VARCHAR(30) NOT NULL,
    foreign_card                    TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS cp_bin_list_suppliers (
    bin_list_supplier               VARCHAR(30) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS cp_bls_netwrks (
    bin_list_supplier               VARCHAR(30) NOT NULL,
    network_id                      VARCHAR(11) NOT NULL,
    priority                        INT NOT NULL DEFAULT 0,
    PRIMARY KEY (bin_list_supplier, network_id)
);

CREATE TABLE IF NOT EXISTS cp_bins (
    bin                             VARCHAR(255) NOT NULL,
    card                            VARCHAR(30) NOT NULL,
    description                     VARCHAR(255) NULL,
    pan_length                      INT NOT NULL DEFAULT 0,
    exclude                         TINYINT NOT NULL DEFAULT 0,
    issuer_connected                TINYINT NOT NULL DEFAULT 0,
    bin_list_supplier               VARCHAR(30) NULL,
    bin_prefix                      VARCHAR(6) NULL,
    bin_length                      INT NULL,
    support_pinless_tran            TINYINT NOT NULL DEFAULT 0,
    network_program_ids             VARCHAR(255) NULL
);

-- Languages, limits (cash and transaction amounts approved automatically, and the transaction
-- amount above which the transaction is intervened), limits classes and the limits of each account
-- profile in a limits class.
CREATE TABLE IF NOT EXISTS cp_languages (
    language                        VARCHAR(3) NOT NULL PRIMARY KEY,
    language_id                     INT NOT NULL
);

CREATE TABLE IF NOT EXISTS cp_limits (
    limit_id                        INT NOT NULL PRIMARY KEY,
    cash_auto                       DOUBLE NOT NULL DEFAULT 0,
    tran_auto                       DOUBLE NOT NULL DEFAULT 0,
    tran_intervention               DOUBLE NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS cp_limits_classes (
    limits_class                    VARCHAR(30) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS cp_limit_profiles (
    account_profile                 VARCHAR(30) NOT NULL,
    limits_class                    VARCHAR(30) NOT NULL,
    card_issuer_local_auth_limit    INT NULL,
    card_issuer_offline_limit       INT NULL,
    card_issuer_on_us_limit         INT NULL,
    card_issuer_off_us_limit        INT NULL,
    card_acceptor_local_auth_limit  INT NULL,
    card_acceptor_offline_limit     INT NULL,
    PRIMARY KEY (account_profile, limits_class)
);

-- Totals groups and the account profiles attached to a card product with their totals group.
CREATE TABLE IF NOT EXISTS cp_totals_groups (
    totals_group                    VARCHAR(30) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS cp_attached_accounts (
    card                            VARCHAR(30) NOT NULL,
    account_profile                 VARCHAR(30) NOT NULL,
    totals_group                    VARCHAR(30) NOT NULL,
    PRIMARY KEY (card, account_profile)
);

-- Advanced least cost routing: networks, their programs, pricing groups and their rules.
CREATE TABLE IF NOT EXISTS alcr_networks (
    id                              VARCHAR(11) NOT NULL PRIMARY KEY,
    name                            VARCHAR(64) NOT NULL,
    type                            VARCHAR(16) NULL,
    alias                           VARCHAR(64) NULL,
    max_pinless_tran_amount         DOUBLE NULL
);

CREATE TABLE IF NOT EXISTS alcr_prgms (
    id                              VARCHAR(20) NOT NULL PRIMARY KEY,
    name                            VARCHAR(64) NOT NULL,
    network_id                      VARCHAR(11) NOT NULL,
    alias                           VARCHAR(64) NULL,
    max_cash_back_amount            DOUBLE NULL
);

CREATE TABLE IF NOT EXISTS alcr_pricing_groups (
    name                            VARCHAR(30) NOT NULL PRIMARY KEY,
    use_default_pricing             TINYINT NOT NULL DEFAULT 0,
    max_pinless_tran_amount         DOUBLE NULL,
    max_credit_tran_amount          DOUBLE NULL
);

CREATE TABLE IF NOT EXISTS alcr_pricing_group_rules (
    pricing_group                   VARCHAR(30) NOT NULL,
    network_id                      VARCHAR(11) NOT NULL,
    network_program_id              VARCHAR(20) NULL,
    merchant_type                   VARCHAR(4) NULL,
    pan_entry_mode                  VARCHAR(3) NULL,
    processing_fee_fixed            DOUBLE NOT NULL DEFAULT 0,
    processing_fee_variable         DOUBLE NOT NULL DEFAULT 0,
    interchange_fee_fixed           DOUBLE NOT NULL DEFAULT 0,
    interchange_fee_variable        DOUBLE NOT NULL DEFAULT 0,
    max_interchange_fee             DOUBLE NOT NULL DEFAULT 0,
    max_small_ticket_tran_amount    DOUBLE NULL,
    small_ticket_ic_fee_fixed       DOUBLE NOT NULL DEFAULT 0,
    small_ticket_ic_fee_variable    DOUBLE NOT NULL DEFAULT 0,
    max_small_ticket_ic_fee         DOUBLE NOT NULL DEFAULT 0,
    max_pinless_tran_amount         DOUBLE NULL,
    use_cash_back_in_ic_fee         TINYINT NOT NULL DEFAULT 0
);

DELIMITER //

CREATE OR REPLACE PROCEDURE cp_get_account_types()
BEGIN
    SELECT account_type_name AS name, account_type AS acct_type FROM cp_account_types;
END //

CREATE OR REPLACE PROCEDURE cp_get_account_profiles()
BEGIN
    SELECT account_profile, account_type, intervention_processing, draft_capture, pin_entry_requirement,
           card_acceptor_authorisation, signature_required, manual_pan_config, budget_allowed, min_budget
    FROM cp_account_profiles;
END //

CREATE OR REPLACE PROCEDURE cp_get_allowed_trans()
BEGIN
    SELECT account_profile, tran_type FROM cp_allowed_trans;
END //

CREATE OR REPLACE PROCEDURE cp_get_card_types()
BEGIN
    SELECT card_type FROM cp_card_types;
END //

CREATE OR REPLACE PROCEDURE cp_get_card_sets()
BEGIN
    SELECT card_set FROM cp_card_sets;
END //

CREATE OR REPLACE PROCEDURE cp_get_allowed_cards()
BEGIN
    SELECT card_set, card_type FROM cp_allowed_cards;
END //

CREATE OR REPLACE PROCEDURE cp_get_card_profiles()
BEGIN
    SELECT card_profile, default_language, language_code_offset, nb_language_code, active,
           card_issuer_auth_id_rsp, card_acceptor_auth_id_rsp, iso7813_std_card, check_service_code,
           service_code_offset, check_valid_period, nr_mnths_valid, check_expiry_date, expiry_date_offset,
           pin_length_min, pin_length_max, pan_verification_reqd, seq_nr_offset, seq_nr_length,
           intervention_action, null_expiry_date, pin_code_offset, pin_code_len, cvv_offset, seq_no_reqd,
           track1_seq_nr_offset, track1_pin_code_offset, track1_cvv_offset, track1_format
    FROM cp_card_profiles;
END //

CREATE OR REPLACE PROCEDURE cp_get_cards()
BEGIN
    SELECT card, card_type, card_profile, foreign_card FROM cp_cards;
END //

CREATE OR REPLACE PROCEDURE cp_get_bin_list_suppliers()
BEGIN
    SELECT bin_list_supplier FROM cp_bin_list_suppliers;
END //

CREATE OR REPLACE PROCEDURE cp_get_bls_netwrks()
BEGIN
    SELECT bin_list_supplier, network_id, priority FROM cp_bls_netwrks ORDER BY bin_list_supplier, priority;
END //

CREATE OR REPLACE PROCEDURE cp_get_bins()
BEGIN
    SELECT bin, card, description, pan_length, exclude, issuer_connected, bin_list_supplier,
           support_pinless_tran, network_program_ids
    FROM cp_bins;
END //

CREATE OR REPLACE PROCEDURE cp_get_languages()
BEGIN
    SELECT language, language_id FROM cp_languages;
END //

CREATE OR REPLACE PROCEDURE cp_get_limits()
BEGIN
    SELECT limit_id, cash_auto, tran_auto, tran_intervention FROM cp_limits;
END //

CREATE OR REPLACE PROCEDURE cp_get_limits_classes()
BEGIN
    SELECT limits_class FROM cp_limits_classes;
END //

CREATE OR REPLACE PROCEDURE cp_get_limit_profiles()
BEGIN
    SELECT account_profile, limits_class, card_issuer_local_auth_limit, card_issuer_offline_limit,
           card_issuer_on_us_limit, card_issuer_off_us_limit, card_acceptor_local_auth_limit,
           card_acceptor_offline_limit
    FROM cp_limit_profiles;
END //

CREATE OR REPLACE PROCEDURE cp_get_totals_groups()
BEGIN
    SELECT totals_group FROM cp_totals_groups;
END //

CREATE OR REPLACE PROCEDURE cp_get_attached_accounts()
BEGIN
    SELECT card, account_profile, totals_group FROM cp_attached_accounts;
END //

CREATE OR REPLACE PROCEDURE alcr_get_networks()
BEGIN
    SELECT id, name, type, alias, max_pinless_tran_amount FROM alcr_networks;
END //

CREATE OR REPLACE PROCEDURE alcr_get_network_programs()
BEGIN
    SELECT id, name, network_id, alias, max_cash_back_amount FROM alcr_prgms;
END //

CREATE OR REPLACE PROCEDURE alcr_get_pricing_groups()
BEGIN
    SELECT name, use_default_pricing, max_pinless_tran_amount, max_credit_tran_amount FROM alcr_pricing_groups;
END //

CREATE OR REPLACE PROCEDURE alcr_get_pricing_group_rules()
BEGIN
    SELECT pricing_group, network_id, network_program_id, merchant_type, pan_entry_mode, processing_fee_fixed,
           processing_fee_variable, interchange_fee_fixed, interchange_fee_variable, max_interchange_fee,
           max_small_ticket_tran_amount, small_ticket_ic_fee_fixed, small_ticket_ic_fee_variable,
           max_small_ticket_ic_fee, max_pinless_tran_amount, use_cash_back_in_ic_fee
    FROM alcr_pricing_group_rules;
END //

DELIMITER ;
-- ==============================================================================================
-- Settlement entities and batches
-- ==============================================================================================

-- A node's settlement entities (per the node's recon granularity: the node itself, an acquirer, a
-- card acceptor or a terminal), each with its current batch and the last system trace audit
-- number allocated for it.
CREATE TABLE IF NOT EXISTS tm_settle_entity (
    settle_entity_id  INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    node_name         VARCHAR(30) NOT NULL,
    acquirer          VARCHAR(11) NULL,
    card_acceptor     VARCHAR(15) NULL,
    term_id           VARCHAR(8) NULL,
    batch_nr          INT NOT NULL DEFAULT 1,
    sys_trace         INT NOT NULL DEFAULT 0,
    INDEX (node_name)
);

-- The batches of the settlement entities, in the columns that Batch reads: the totals of the
-- batch and those its remote end reported (-1: not reported), with the response and settlement
-- codes of its cutover.
CREATE TABLE IF NOT EXISTS tm_batch (
    settle_entity_id  INT NOT NULL,
    batch_nr          INT NOT NULL,
    settlement_date   DATETIME(3) NULL,
    datetime_begin    DATETIME(3) NOT NULL,
    datetime_end      DATETIME(3) NULL,
    source_node_key   VARCHAR(32) NULL,
    rsp_code          CHAR(2) NULL,
    settlement_code   CHAR(1) NULL,

    nr_credits        DOUBLE NOT NULL DEFAULT 0,
    nr_credits_rev    DOUBLE NOT NULL DEFAULT 0,
    nr_debits         DOUBLE NOT NULL DEFAULT 0,
    nr_debits_rev     DOUBLE NOT NULL DEFAULT 0,
    nr_transfers      DOUBLE NOT NULL DEFAULT 0,
    nr_transfers_rev  DOUBLE NOT NULL DEFAULT 0,
    nr_payments       DOUBLE NOT NULL DEFAULT 0,
    nr_payments_rev   DOUBLE NOT NULL DEFAULT 0,
    nr_inquiries      DOUBLE NOT NULL DEFAULT 0,
    nr_authorizations DOUBLE NOT NULL DEFAULT 0,
    amount_credit_proc_fees DOUBLE NOT NULL DEFAULT 0,
    amount_credit_tran_fees DOUBLE NOT NULL DEFAULT 0,
    amount_debit_proc_fees DOUBLE NOT NULL DEFAULT 0,
    amount_debit_tran_fees DOUBLE NOT NULL DEFAULT 0,
    amount_credits    DOUBLE NOT NULL DEFAULT 0,
    amount_credits_rev DOUBLE NOT NULL DEFAULT 0,
    amount_debits     DOUBLE NOT NULL DEFAULT 0,
    amount_debits_rev DOUBLE NOT NULL DEFAULT 0,
    net_recon_amount  DOUBLE NOT NULL DEFAULT 0,
    remote_nr_credits        DOUBLE NOT NULL DEFAULT -1,
    remote_nr_credits_rev    DOUBLE NOT NULL DEFAULT -1,
    remote_nr_debits         DOUBLE NOT NULL DEFAULT -1,
    remote_nr_debits_rev     DOUBLE NOT NULL DEFAULT -1,
    remote_nr_transfers      DOUBLE NOT NULL DEFAULT -1,
    remote_nr_transfers_rev  DOUBLE NOT NULL DEFAULT -1,
    remote_nr_payments       DOUBLE NOT NULL DEFAULT -1,
    remote_nr_payments_rev   DOUBLE NOT NULL DEFAULT -1,
    remote_nr_inquiries      DOUBLE NOT NULL DEFAULT -1,
    remote_nr_authorizations DOUBLE NOT NULL DEFAULT -1,
    remote_amount_credit_proc_fees DOUBLE NOT NULL DEFAULT -1,
    remote_amount_credit_tran_fees DOUBLE NOT NULL DEFAULT -1,
    remote_amount_debit_proc_fees DOUBLE NOT NULL DEFAULT -1,
    remote_amount_debit_tran_fees DOUBLE NOT NULL DEFAULT -1,
    remote_amount_credits    DOUBLE NOT NULL DEFAULT -1,
    remote_amount_credits_rev DOUBLE NOT NULL DEFAULT -1,
    remote_amount_debits     DOUBLE NOT NULL DEFAULT -1,
    remote_amount_debits_rev DOUBLE NOT NULL DEFAULT -1,
    remote_net_recon_amount  DOUBLE NOT NULL DEFAULT -1,
    PRIMARY KEY (settle_entity_id, batch_nr)
);
DELIMITER //

-- The node's settlement entity of its own (switch granularity), made with its first batch if
-- the node has none yet.
CREATE OR REPLACE PROCEDURE tm_settle_entity_ins_switch(IN p_node_name VARCHAR(30), OUT p_settle_entity_id INT,
    IN p_settlement_date DATETIME(3))
BEGIN
    CALL tm_settle_entity_ins(p_node_name, NULL, NULL, NULL, p_settlement_date, p_settle_entity_id);
END //

CREATE OR REPLACE PROCEDURE tm_settle_entity_ins_acquirer(IN p_node_name VARCHAR(30), IN p_acquirer VARCHAR(11),
    OUT p_settle_entity_id INT, IN p_settlement_date DATETIME(3))
BEGIN
    CALL tm_settle_entity_ins(p_node_name, p_acquirer, NULL, NULL, p_settlement_date, p_settle_entity_id);
END //

CREATE OR REPLACE PROCEDURE tm_settle_entity_ins_acceptor(IN p_node_name VARCHAR(30), IN p_card_acceptor VARCHAR(15),
    OUT p_settle_entity_id INT, IN p_settlement_date DATETIME(3))
BEGIN
    CALL tm_settle_entity_ins(p_node_name, NULL, p_card_acceptor, NULL, p_settlement_date, p_settle_entity_id);
END //

CREATE OR REPLACE PROCEDURE tm_settle_entity_ins_term(IN p_node_name VARCHAR(30), IN p_card_acceptor VARCHAR(15),
    IN p_term_id VARCHAR(8), OUT p_settle_entity_id INT, IN p_settlement_date DATETIME(3))
BEGIN
    CALL tm_settle_entity_ins(p_node_name, NULL, p_card_acceptor, p_term_id, p_settlement_date, p_settle_entity_id);
END //

-- The settlement entity of the node for the acquirer, card acceptor and terminal given (NULL where
-- the granularity has none), made with batch 1 of the settlement date if it does not exist.
CREATE OR REPLACE PROCEDURE tm_settle_entity_ins(IN p_node_name VARCHAR(30), IN p_acquirer VARCHAR(11),
    IN p_card_acceptor VARCHAR(15), IN p_term_id VARCHAR(8), IN p_settlement_date DATETIME(3),
    OUT p_settle_entity_id INT)
BEGIN
    SET p_settle_entity_id = (SELECT MIN(settle_entity_id) FROM tm_settle_entity
                              WHERE node_name = p_node_name AND acquirer <=> p_acquirer
                                AND card_acceptor <=> p_card_acceptor AND term_id <=> p_term_id);
    IF p_settle_entity_id IS NULL THEN
        INSERT INTO tm_settle_entity (node_name, acquirer, card_acceptor, term_id, batch_nr, sys_trace)
        VALUES (p_node_name, p_acquirer, p_card_acceptor, p_term_id, 1, 0);
        SET p_settle_entity_id = LAST_INSERT_ID();
        INSERT INTO tm_batch (settle_entity_id, batch_nr, settlement_date, datetime_begin)
        VALUES (p_settle_entity_id, 1, p_settlement_date, NOW(3));
    END IF;
END //

-- The current batch of a settlement entity, its settlement date and the last system trace audit number.
CREATE OR REPLACE PROCEDURE tm_settle_entity_get(IN p_settle_entity_id INT)
BEGIN
    SELECT e.batch_nr, b.settlement_date, e.sys_trace
    FROM tm_settle_entity e JOIN tm_batch b ON b.settle_entity_id = e.settle_entity_id AND b.batch_nr = e.batch_nr
    WHERE e.settle_entity_id = p_settle_entity_id;
END //

-- A node's settlement entities with their current batch, by granularity.
CREATE OR REPLACE PROCEDURE tm_settle_entity_load_switch(IN p_node_name VARCHAR(30))
BEGIN
    SELECT e.settle_entity_id, e.batch_nr, b.settlement_date
    FROM tm_settle_entity e JOIN tm_batch b ON b.settle_entity_id = e.settle_entity_id AND b.batch_nr = e.batch_nr
    WHERE e.node_name = p_node_name AND e.acquirer IS NULL AND e.card_acceptor IS NULL AND e.term_id IS NULL;
END //

CREATE OR REPLACE PROCEDURE tm_settle_entity_load_acq(IN p_node_name VARCHAR(30))
BEGIN
    SELECT e.settle_entity_id, e.acquirer, e.batch_nr, b.settlement_date
    FROM tm_settle_entity e JOIN tm_batch b ON b.settle_entity_id = e.settle_entity_id AND b.batch_nr = e.batch_nr
    WHERE e.node_name = p_node_name AND e.acquirer IS NOT NULL;
END //

CREATE OR REPLACE PROCEDURE tm_settle_entity_load_ca(IN p_node_name VARCHAR(30))
BEGIN
    SELECT e.settle_entity_id, e.card_acceptor, e.batch_nr, b.settlement_date
    FROM tm_settle_entity e JOIN tm_batch b ON b.settle_entity_id = e.settle_entity_id AND b.batch_nr = e.batch_nr
    WHERE e.node_name = p_node_name AND e.card_acceptor IS NOT NULL AND e.term_id IS NULL;
END //

CREATE OR REPLACE PROCEDURE tm_settle_entity_load_term(IN p_node_name VARCHAR(30))
BEGIN
    SELECT e.settle_entity_id, e.card_acceptor, e.term_id, e.batch_nr, b.settlement_date
    FROM tm_settle_entity e JOIN tm_batch b ON b.settle_entity_id = e.settle_entity_id AND b.batch_nr = e.batch_nr
    WHERE e.node_name = p_node_name AND e.term_id IS NOT NULL;
END //

-- The next system trace audit number of a settlement entity: 000001 to 999999, then 000001 again.
CREATE OR REPLACE PROCEDURE tm_alloc_sys_trace(IN p_settle_entity_id INT, OUT p_sys_trace VARCHAR(6))
BEGIN
    UPDATE tm_settle_entity SET sys_trace = MOD(sys_trace, 999999) + 1 WHERE settle_entity_id = p_settle_entity_id;
    SET p_sys_trace = (SELECT LPAD(sys_trace, 6, '0') FROM tm_settle_entity WHERE settle_entity_id = p_settle_entity_id);
END //

-- A batch by number or by settlement date, and a settlement entity's batches with the given
-- settlement code (NULL: all).
CREATE OR REPLACE PROCEDURE tm_batch_get(IN p_settle_entity_id INT, IN p_batch_nr INT)
BEGIN
    SELECT settle_entity_id, batch_nr, settlement_date, datetime_begin, datetime_end, source_node_key, rsp_code,
           settlement_code, nr_credits, nr_credits_rev, nr_debits, nr_debits_rev,
           nr_transfers, nr_transfers_rev, nr_payments, nr_payments_rev,
           nr_inquiries, nr_authorizations, amount_credit_proc_fees, amount_credit_tran_fees,
           amount_debit_proc_fees, amount_debit_tran_fees, amount_credits, amount_credits_rev,
           amount_debits, amount_debits_rev, net_recon_amount, remote_nr_credits,
           remote_nr_credits_rev, remote_nr_debits, remote_nr_debits_rev, remote_nr_transfers,
           remote_nr_transfers_rev, remote_nr_payments, remote_nr_payments_rev, remote_nr_inquiries,
           remote_nr_authorizations, remote_amount_credit_proc_fees, remote_amount_credit_tran_fees, remote_amount_debit_proc_fees,
           remote_amount_debit_tran_fees, remote_amount_credits, remote_amount_credits_rev, remote_amount_debits,
           remote_amount_debits_rev, remote_net_recon_amount
    FROM tm_batch
    WHERE settle_entity_id = p_settle_entity_id AND batch_nr = p_batch_nr;
END //

CREATE OR REPLACE PROCEDURE tm_batch_get_by_date(IN p_settle_entity_id INT, IN p_settlement_date DATETIME(3))
BEGIN
    SELECT settle_entity_id, batch_nr, settlement_date, datetime_begin, datetime_end, source_node_key, rsp_code,
           settlement_code, nr_credits, nr_credits_rev, nr_debits, nr_debits_rev,
           nr_transfers, nr_transfers_rev, nr_payments, nr_payments_rev,
           nr_inquiries, nr_authorizations, amount_credit_proc_fees, amount_credit_tran_fees,
           amount_debit_proc_fees, amount_debit_tran_fees, amount_credits, amount_credits_rev,
           amount_debits, amount_debits_rev, net_recon_amount, remote_nr_credits,
           remote_nr_credits_rev, remote_nr_debits, remote_nr_debits_rev, remote_nr_transfers,
           remote_nr_transfers_rev, remote_nr_payments, remote_nr_payments_rev, remote_nr_inquiries,
           remote_nr_authorizations, remote_amount_credit_proc_fees, remote_amount_credit_tran_fees, remote_amount_debit_proc_fees,
           remote_amount_debit_tran_fees, remote_amount_credits, remote_amount_credits_rev, remote_amount_debits,
           remote_amount_debits_rev, remote_net_recon_amount
    FROM tm_batch
    WHERE settle_entity_id = p_settle_entity_id AND DATE(settlement_date) = DATE(p_settlement_date)
    ORDER BY batch_nr DESC
    LIMIT 1;
END //

CREATE OR REPLACE PROCEDURE tm_recon_entity_get_batches(IN p_settle_entity_id INT, IN p_settlement_code CHAR(1))
BEGIN
    SELECT settle_entity_id, batch_nr, settlement_date, datetime_begin, datetime_end, source_node_key, rsp_code,
           settlement_code, nr_credits, nr_credits_rev, nr_debits, nr_debits_rev,
           nr_transfers, nr_transfers_rev, nr_payments, nr_payments_rev,
           nr_inquiries, nr_authorizations, amount_credit_proc_fees, amount_credit_tran_fees,
           amount_debit_proc_fees, amount_debit_tran_fees, amount_credits, amount_credits_rev,
           amount_debits, amount_debits_rev, net_recon_amount, remote_nr_credits,
           remote_nr_credits_rev, remote_nr_debits, remote_nr_debits_rev, remote_nr_transfers,
           remote_nr_transfers_rev, remote_nr_payments, remote_nr_payments_rev, remote_nr_inquiries,
           remote_nr_authorizations, remote_amount_credit_proc_fees, remote_amount_credit_tran_fees, remote_amount_debit_proc_fees,
           remote_amount_debit_tran_fees, remote_amount_credits, remote_amount_credits_rev, remote_amount_debits,
           remote_amount_debits_rev, remote_net_recon_amount
    FROM tm_batch
    WHERE settle_entity_id = p_settle_entity_id AND (p_settlement_code IS NULL OR settlement_code = p_settlement_code)
    ORDER BY batch_nr;
END //

CREATE OR REPLACE PROCEDURE tm_batch_close(IN p_settle_entity_id INT, IN p_batch_nr INT, IN p_datetime_end DATETIME(3))
BEGIN
    UPDATE tm_batch SET datetime_end = p_datetime_end
    WHERE settle_entity_id = p_settle_entity_id AND batch_nr = p_batch_nr;
END //

-- The settlement code and totals that the remote end reported for a batch whose upload completed,
-- or that it reported again.
CREATE OR REPLACE PROCEDURE tm_batch_complete_upload(IN p_settle_entity_id INT, IN p_batch_nr INT,
    IN p_settlement_code CHAR(1),
    IN p_remote_nr_credits DOUBLE,
    IN p_remote_nr_credits_rev DOUBLE,
    IN p_remote_nr_debits DOUBLE,
    IN p_remote_nr_debits_rev DOUBLE,
    IN p_remote_nr_transfers DOUBLE,
    IN p_remote_nr_transfers_rev DOUBLE,
    IN p_remote_nr_payments DOUBLE,
    IN p_remote_nr_payments_rev DOUBLE,
    IN p_remote_nr_inquiries DOUBLE,
    IN p_remote_nr_authorizations DOUBLE,
    IN p_remote_amount_credit_proc_fees DOUBLE,
    IN p_remote_amount_credit_tran_fees DOUBLE,
    IN p_remote_amount_debit_proc_fees DOUBLE,
    IN p_remote_amount_debit_tran_fees DOUBLE,
    IN p_remote_amount_credits DOUBLE,
    IN p_remote_amount_credits_rev DOUBLE,
    IN p_remote_amount_debits DOUBLE,
    IN p_remote_amount_debits_rev DOUBLE,
    IN p_remote_net_recon_amount DOUBLE)
BEGIN
    CALL tm_batch_update_remote_totals(p_settle_entity_id, p_batch_nr, p_settlement_code,
        p_remote_nr_credits, p_remote_nr_credits_rev, p_remote_nr_debits, p_remote_nr_debits_rev,
        p_remote_nr_transfers, p_remote_nr_transfers_rev, p_remote_nr_payments, p_remote_nr_payments_rev,
        p_remote_nr_inquiries, p_remote_nr_authorizations, p_remote_amount_credit_proc_fees, p_remote_amount_credit_tran_fees,
        p_remote_amount_debit_proc_fees, p_remote_amount_debit_tran_fees, p_remote_amount_credits, p_remote_amount_credits_rev,
        p_remote_amount_debits, p_remote_amount_debits_rev, p_remote_net_recon_amount);
END //

CREATE OR REPLACE PROCEDURE tm_batch_update_remote_totals(IN p_settle_entity_id INT, IN p_batch_nr INT,
    IN p_settlement_code CHAR(1),
    IN p_remote_nr_credits DOUBLE,
    IN p_remote_nr_credits_rev DOUBLE,
    IN p_remote_nr_debits DOUBLE,
    IN p_remote_nr_debits_rev DOUBLE,
    IN p_remote_nr_transfers DOUBLE,
    IN p_remote_nr_transfers_rev DOUBLE,
    IN p_remote_nr_payments DOUBLE,
    IN p_remote_nr_payments_rev DOUBLE,
    IN p_remote_nr_inquiries DOUBLE,
    IN p_remote_nr_authorizations DOUBLE,
    IN p_remote_amount_credit_proc_fees DOUBLE,
    IN p_remote_amount_credit_tran_fees DOUBLE,
    IN p_remote_amount_debit_proc_fees DOUBLE,
    IN p_remote_amount_debit_tran_fees DOUBLE,
    IN p_remote_amount_credits DOUBLE,
    IN p_remote_amount_credits_rev DOUBLE,
    IN p_remote_amount_debits DOUBLE,
    IN p_remote_amount_debits_rev DOUBLE,
    IN p_remote_net_recon_amount DOUBLE)
BEGIN
    UPDATE tm_batch SET
        settlement_code = p_settlement_code,
        remote_nr_credits = p_remote_nr_credits,
        remote_nr_credits_rev = p_remote_nr_credits_rev,
        remote_nr_debits = p_remote_nr_debits,
        remote_nr_debits_rev = p_remote_nr_debits_rev,
        remote_nr_transfers = p_remote_nr_transfers,
        remote_nr_transfers_rev = p_remote_nr_transfers_rev,
        remote_nr_payments = p_remote_nr_payments,
        remote_nr_payments_rev = p_remote_nr_payments_rev,
        remote_nr_inquiries = p_remote_nr_inquiries,
        remote_nr_authorizations = p_remote_nr_authorizations,
        remote_amount_credit_proc_fees = p_remote_amount_credit_proc_fees,
        remote_amount_credit_tran_fees = p_remote_amount_credit_tran_fees,
        remote_amount_debit_proc_fees = p_remote_amount_debit_proc_fees,
        remote_amount_debit_tran_fees = p_remote_amount_debit_tran_fees,
        remote_amount_credits = p_remote_amount_credits,
        remote_amount_credits_rev = p_remote_amount_credits_rev,
        remote_amount_debits = p_remote_amount_debits,
        remote_amount_debits_rev = p_remote_amount_debits_rev,
        remote_net_recon_amount = p_remote_net_recon_amount
    WHERE settle_entity_id = p_settle_entity_id AND batch_nr = p_batch_nr;
END //

-- Cuts a settlement entity over: its current batch gets the cutover's source key, response and
-- settlement codes and remote totals (and its end, when p_close_batch is 1), and a new current
-- batch begins with the new settlement date. Answers the batch that was cut over, and the new
-- batch's number in p_new_batch_nr.
CREATE OR REPLACE PROCEDURE tm_batch_advance(IN p_node_name VARCHAR(30), IN p_settle_entity_id INT,
    IN p_source_node_key VARCHAR(32), IN p_rsp_code CHAR(2), IN p_settlement_code CHAR(1),
    IN p_remote_nr_credits DOUBLE,
    IN p_remote_nr_credits_rev DOUBLE,
    IN p_remote_nr_debits DOUBLE,
    IN p_remote_nr_debits_rev DOUBLE,
    IN p_remote_nr_transfers DOUBLE,
    IN p_remote_nr_transfers_rev DOUBLE,
    IN p_remote_nr_payments DOUBLE,
    IN p_remote_nr_payments_rev DOUBLE,
    IN p_remote_nr_inquiries DOUBLE,
    IN p_remote_nr_authorizations DOUBLE,
    IN p_remote_amount_credit_proc_fees DOUBLE,
    IN p_remote_amount_credit_tran_fees DOUBLE,
    IN p_remote_amount_debit_proc_fees DOUBLE,
    IN p_remote_amount_debit_tran_fees DOUBLE,
    IN p_remote_amount_credits DOUBLE,
    IN p_remote_amount_credits_rev DOUBLE,
    IN p_remote_amount_debits DOUBLE,
    IN p_remote_amount_debits_rev DOUBLE,
    IN p_remote_net_recon_amount DOUBLE,
    IN p_settlement_date DATETIME(3), IN p_cutover_time DATETIME(3), IN p_close_batch INT,
    OUT p_new_batch_nr INT)
BEGIN
    DECLARE v_batch_nr INT DEFAULT (SELECT batch_nr FROM tm_settle_entity WHERE settle_entity_id = p_settle_entity_id);
    CALL tm_batch_update_remote_totals(p_settle_entity_id, v_batch_nr, p_settlement_code,
        p_remote_nr_credits, p_remote_nr_credits_rev, p_remote_nr_debits, p_remote_nr_debits_rev,
        p_remote_nr_transfers, p_remote_nr_transfers_rev, p_remote_nr_payments, p_remote_nr_payments_rev,
        p_remote_nr_inquiries, p_remote_nr_authorizations, p_remote_amount_credit_proc_fees, p_remote_amount_credit_tran_fees,
        p_remote_amount_debit_proc_fees, p_remote_amount_debit_tran_fees, p_remote_amount_credits, p_remote_amount_credits_rev,
        p_remote_amount_debits, p_remote_amount_debits_rev, p_remote_net_recon_amount);
    UPDATE tm_batch SET source_node_key = p_source_node_key, rsp_code = p_rsp_code,
        datetime_end = IF(p_close_batch = 1, p_cutover_time, datetime_end)
    WHERE settle_entity_id = p_settle_entity_id AND batch_nr = v_batch_nr;
    -- The batch's own totals, from its approved transactions in tm_trans (on the side of the node
    -- whose settlement entity it is): debits (transaction types 00, 01, 09), credits (20, 21),
    -- transfers (40), payments (50) and inquiries (30, 31) of the financial messages 0200/0220,
    -- and their reversals 0400/0420 (the amount reversed: requested less final); authorizations
    -- 0100/0120. Amounts are the node's approved amounts (settlement currency).
    UPDATE tm_batch b JOIN (
        SELECT
            SUM(f AND tt IN ('20', '21')) AS nr_cr, SUM(r AND tt IN ('20', '21')) AS nr_cr_rev,
            SUM(f AND tt IN ('00', '01', '09')) AS nr_dt, SUM(r AND tt IN ('00', '01', '09')) AS nr_dt_rev,
            SUM(f AND tt = '40') AS nr_xfer, SUM(r AND tt = '40') AS nr_xfer_rev,
            SUM(f AND tt = '50') AS nr_pay, SUM(r AND tt = '50') AS nr_pay_rev,
            SUM(f AND tt IN ('30', '31')) AS nr_inq, SUM(msg_type IN (256, 288)) AS nr_auth,
            SUM(IF(f AND tt IN ('20', '21'), amount_approved, 0)) AS amount_cr,
            SUM(IF(r AND tt IN ('20', '21'), amount_requested - amount_final, 0)) AS amount_cr_rev,
            SUM(IF(f AND tt IN ('00', '01', '09'), amount_approved, 0)) AS amount_dt,
            SUM(IF(r AND tt IN ('00', '01', '09'), amount_requested - amount_final, 0)) AS amount_dt_rev
        FROM (SELECT msg_type, LEFT(tran_type, 2) AS tt, msg_type IN (512, 544) AS f, msg_type IN (1024, 1056) AS r,
                     COALESCE(IF(source_node_settlement_entity = p_settle_entity_id, source_node_amount_approved, sink_node_amount_approved), 0) AS amount_approved,
                     COALESCE(IF(source_node_settlement_entity = p_settle_entity_id, source_node_amount_final, sink_node_amount_final), 0) AS amount_final,
                     COALESCE(IF(source_node_settlement_entity = p_settle_entity_id, source_node_amount_requested, sink_node_amount_requested), 0) AS amount_requested
              FROM tm_trans
              WHERE rsp_code_req_rsp = '00'
                AND ((source_node_settlement_entity = p_settle_entity_id AND source_node_batch = v_batch_nr)
                  OR (sink_node_settlement_entity = p_settle_entity_id AND sink_node_batch = v_batch_nr))) t
    ) x
    SET b.nr_credits = COALESCE(x.nr_cr, 0), b.nr_credits_rev = COALESCE(x.nr_cr_rev, 0),
        b.nr_debits = COALESCE(x.nr_dt, 0), b.nr_debits_rev = COALESCE(x.nr_dt_rev, 0),
        b.nr_transfers = COALESCE(x.nr_xfer, 0), b.nr_transfers_rev = COALESCE(x.nr_xfer_rev, 0),
        b.nr_payments = COALESCE(x.nr_pay, 0), b.nr_payments_rev = COALESCE(x.nr_pay_rev, 0),
        b.nr_inquiries = COALESCE(x.nr_inq, 0), b.nr_authorizations = COALESCE(x.nr_auth, 0),
        b.amount_credits = COALESCE(x.amount_cr, 0), b.amount_credits_rev = COALESCE(x.amount_cr_rev, 0),
        b.amount_debits = COALESCE(x.amount_dt, 0), b.amount_debits_rev = COALESCE(x.amount_dt_rev, 0),
        b.net_recon_amount = COALESCE(x.amount_cr - x.amount_cr_rev - x.amount_dt + x.amount_dt_rev, 0)
    WHERE b.settle_entity_id = p_settle_entity_id AND b.batch_nr = v_batch_nr;
    SET p_new_batch_nr = v_batch_nr + 1;
    INSERT INTO tm_batch (settle_entity_id, batch_nr, settlement_date, datetime_begin)
    VALUES (p_settle_entity_id, p_new_batch_nr, p_settlement_date, p_cutover_time);
    UPDATE tm_settle_entity SET batch_nr = p_new_batch_nr WHERE settle_entity_id = p_settle_entity_id;
    CALL tm_batch_get(p_settle_entity_id, v_batch_nr);
END //

DELIMITER ;

-- ==============================================================================================
-- Business calendars (sdk.env.calendar.BusinessCalendar, apps.tranmgr.TranmgrBusinessCalendar) of
-- the nodes with an internal business date (tm_nodes.batch_management 2, business_date_name)
-- ==============================================================================================

-- A calendar's advance time (its time of day), its business days of the week, the trustee nodes
-- whose cutovers advance it, and the business dates it last advanced to; its holidays.
CREATE TABLE IF NOT EXISTS tm_business_calendars (
    name                  VARCHAR(30) NOT NULL PRIMARY KEY,
    advance_time          DATETIME(3) NOT NULL,
    sunday                TINYINT NOT NULL DEFAULT 0,
    monday                TINYINT NOT NULL DEFAULT 1,
    tuesday               TINYINT NOT NULL DEFAULT 1,
    wednesday             TINYINT NOT NULL DEFAULT 1,
    thursday              TINYINT NOT NULL DEFAULT 1,
    friday                TINYINT NOT NULL DEFAULT 1,
    saturday              TINYINT NOT NULL DEFAULT 0,
    trustee_source_node   VARCHAR(30) NULL,
    trustee_sink_node     VARCHAR(30) NULL,
    current_business_date DATETIME(3) NULL,
    next_business_date    DATETIME(3) NULL
);

CREATE TABLE IF NOT EXISTS tm_bus_cal_holidays (
    name                  VARCHAR(30) NOT NULL,
    holiday_date          DATETIME(3) NOT NULL,
    holiday_name          VARCHAR(64) NULL,
    PRIMARY KEY (name, holiday_date)
);

DELIMITER //

CREATE OR REPLACE PROCEDURE tm_business_calendar_get(IN p_name VARCHAR(30))
BEGIN
    SELECT advance_time, sunday, monday, tuesday, wednesday, thursday, friday, saturday,
           trustee_source_node, trustee_sink_node
    FROM tm_business_calendars
    WHERE name = p_name;
END //

CREATE OR REPLACE PROCEDURE tm_bus_cal_holidays_get(IN p_name VARCHAR(30))
BEGIN
    SELECT holiday_date, holiday_name FROM tm_bus_cal_holidays WHERE name = p_name ORDER BY holiday_date;
END //

CREATE OR REPLACE PROCEDURE tm_bus_cal_dates_update(IN p_name VARCHAR(30), IN p_current_business_date DATETIME(3),
    IN p_next_business_date DATETIME(3))
BEGIN
    UPDATE tm_business_calendars
    SET current_business_date = p_current_business_date, next_business_date = p_next_business_date
    WHERE name = p_name;
END //

CREATE OR REPLACE PROCEDURE tm_bus_cal_holiday_delete(IN p_name VARCHAR(30), IN p_holiday_date DATETIME(3))
BEGIN
    DELETE FROM tm_bus_cal_holidays WHERE name = p_name AND DATE(holiday_date) = DATE(p_holiday_date);
END //

DELIMITER ;
-- ==============================================================================================
-- Transaction store
-- ==============================================================================================

-- The transaction partitions (sdk.util.PartitionTableInfo, group tm_tv): state 0 pending, 1 current,
-- 2 active, 3 inactive. One current partition holds every tran_nr, so that no pending partition is
-- ever asked for.
CREATE TABLE IF NOT EXISTS tm_tv_partition_info (
    partition_nr     INT NOT NULL PRIMARY KEY,
    min_row_nr       BIGINT NOT NULL,
    max_row_nr       BIGINT NOT NULL,
    refresh_row_nr   BIGINT NOT NULL,
    creation_date    DATETIME(3) NOT NULL,
    start_date       DATETIME(3) NULL,
    end_date         DATETIME(3) NULL,
    state            INT NOT NULL
);

INSERT IGNORE INTO tm_tv_partition_info (partition_nr, min_row_nr, max_row_nr, refresh_row_nr, creation_date, start_date, end_date, state)
VALUES (1, 1, 9223372036854775806, 9223372036854775806, NOW(3), NOW(3), NULL, 1);

-- Transactions, in partition tables tm_trans_<n> (tm_tv_partition_info) seen together through the
-- view tm_trans. Columns 1-202 are those that TranDb binds and reads, in their order; node names and
-- the source key hold 'NIL' rather than NULL.
CREATE TABLE IF NOT EXISTS tm_trans_1 (
    tran_nr                            BIGINT NOT NULL,
    tran_row_format                    INT NULL,
    state                              INT NOT NULL,
    msg_class                          INT NOT NULL,
    msg_type                           INT NOT NULL,
    draft_capture                      INT NULL,
    stand_in                           INT NULL,
    source_node                        VARCHAR(60) NOT NULL,
    source_node_key                    VARCHAR(64) NOT NULL,
    source_node_sys_trace              VARCHAR(12) NULL,
    source_node_settlement_entity      INT NULL,
    source_node_batch                  INT NULL,
    source_node_batch_exception        INT NULL,
    source_node_date_settlement        VARCHAR(12) NULL,
    source_node_amount_requested       DOUBLE NULL,
    source_node_amount_approved        DOUBLE NULL,
    source_node_amount_final           DOUBLE NULL,
    source_node_cash_requested         DOUBLE NULL,
    source_node_cash_approved          DOUBLE NULL,
    source_node_cash_final             DOUBLE NULL,
    source_node_fee_net                DOUBLE NULL,
    source_node_fee_proc               DOUBLE NULL,
    source_node_currency_code          VARCHAR(12) NULL,
    source_node_conversion_rate        VARCHAR(16) NULL,
    source_node_date_conversion        VARCHAR(12) NULL,
    source_node_original_data          VARCHAR(96) NULL,
    source_node_echo_data              VARCHAR(255) NULL,
    source_node_additional_data        VARCHAR(255) NULL,
    sink_node                          VARCHAR(60) NOT NULL,
    sink_node_req_sys_trace            VARCHAR(12) NULL,
    sink_node_rev_sys_trace            VARCHAR(12) NULL,
    sink_node_adv_sys_trace            VARCHAR(12) NULL,
    sink_node_settlement_entity        INT NULL,
    sink_node_batch                    INT NULL,
    sink_node_batch_exception          INT NULL,
    sink_node_date_settlement          VARCHAR(12) NULL,
    sink_node_amount_requested         DOUBLE NULL,
    sink_node_amount_approved          DOUBLE NULL,
    sink_node_amount_final             DOUBLE NULL,
    sink_node_cash_requested           DOUBLE NULL,
    sink_node_cash_approved            DOUBLE NULL,
    sink_node_cash_final               DOUBLE NULL,
    sink_node_fee_net                  DOUBLE NULL,
    sink_node_fee_proc                 DOUBLE NULL,
    sink_node_currency_code            VARCHAR(12) NULL,
    sink_node_conversion_rate          VARCHAR(16) NULL,
    sink_node_date_conversion          VARCHAR(12) NULL,
    sink_node_original_data            VARCHAR(96) NULL,
    sink_node_echo_data                VARCHAR(255) NULL,
    control_node                       VARCHAR(60) NOT NULL,
    totals_group                       VARCHAR(24) NULL,
    pan                                VARCHAR(38) NULL,
    tran_type                          VARCHAR(12) NULL,
    from_account                       VARCHAR(12) NULL,
    to_account                         VARCHAR(12) NULL,
    amount_tran_requested              DOUBLE NULL,
    amount_tran_approved               DOUBLE NULL,
    amount_tran_final                  DOUBLE NULL,
    amount_cash_requested              DOUBLE NULL,
    amount_cash_approved               DOUBLE NULL,
    amount_cash_final                  DOUBLE NULL,
    gmt_date_time                      VARCHAR(20) NULL,
    time_local                         VARCHAR(12) NULL,
    date_local                         VARCHAR(12) NULL,
    expiry_date                        VARCHAR(12) NULL,
    merchant_type                      VARCHAR(12) NULL,
    pos_entry_mode                     VARCHAR(12) NULL,
    pos_condition_code                 VARCHAR(12) NULL,
    pos_pin_capture_code               VARCHAR(12) NULL,
    auth_id_rsp_length                 VARCHAR(12) NULL,
    fee_tran_net                       DOUBLE NULL,
    fee_tran_proc                      DOUBLE NULL,
    acquiring_inst                     VARCHAR(22) NULL,
    forwarding_inst                    VARCHAR(22) NULL,
    desensitized_track2                VARCHAR(80) NULL,
    ret_ref_no                         VARCHAR(24) NULL,
    auth_id_rsp                        VARCHAR(12) NULL,
    rsp_code_req_rsp                   VARCHAR(12) NULL,
    rsp_code_cmp                       VARCHAR(12) NULL,
    rsp_code_rev                       VARCHAR(12) NULL,
    service_restriction_code           VARCHAR(12) NULL,
    card_acceptor_term_id              VARCHAR(16) NULL,
    card_acceptor_id_code              VARCHAR(30) NULL,
    card_acceptor_name_loc             VARCHAR(80) NULL,
    additional_rsp_data                VARCHAR(50) NULL,
    currency_code_tran                 VARCHAR(12) NULL,
    amount_available                   DOUBLE NULL,
    ledger_balance                     DOUBLE NULL,
    auth_life_cycle                    VARCHAR(12) NULL,
    authorizing_inst                   VARCHAR(22) NULL,
    extended_payment_code              VARCHAR(12) NULL,
    payee                              VARCHAR(50) NULL,
    receiving_inst                     VARCHAR(22) NULL,
    account_id_1                       VARCHAR(56) NULL,
    account_id_2                       VARCHAR(56) NULL,
    pos_data_code                      VARCHAR(30) NULL,
    pos_data                           VARCHAR(44) NULL,
    service_station_data               VARCHAR(146) NULL,
    auth_reason                        VARCHAR(12) NULL,
    auth_type                          VARCHAR(12) NULL,
    check_data                         VARCHAR(140) NULL,
    msg_reason_code_req_in             VARCHAR(12) NULL,
    msg_reason_code_req_out            VARCHAR(12) NULL,
    msg_reason_code_rev                VARCHAR(12) NULL,
    msg_reason_code_adv                VARCHAR(12) NULL,
    terminal_owner                     VARCHAR(50) NULL,
    pos_geographic_data                VARCHAR(34) NULL,
    sponsor_bank                       VARCHAR(16) NULL,
    address_verification_data          VARCHAR(58) NULL,
    address_verification_result        VARCHAR(12) NULL,
    abort_time                         DATETIME(3) NULL,
    abort_reason                       INT NULL,
    abort_state                        INT NULL,
    abort_rsp_code                     VARCHAR(12) NULL,
    in_req                             DATETIME(3) NULL,
    in_req_rsp                         DATETIME(3) NULL,
    in_cmp                             DATETIME(3) NULL,
    in_cmp_rsp                         DATETIME(3) NULL,
    in_adv                             DATETIME(3) NULL,
    in_adv_rsp                         DATETIME(3) NULL,
    in_rev                             DATETIME(3) NULL,
    in_rev_rsp                         DATETIME(3) NULL,
    in_recon_adv                       DATETIME(3) NULL,
    in_recon_adv_rsp                   DATETIME(3) NULL,
    in_activ_adv                       DATETIME(3) NULL,
    in_activ_adv_rsp                   DATETIME(3) NULL,
    in_notify_adv_rsp                  DATETIME(3) NULL,
    out_req                            DATETIME(3) NULL,
    out_req_rsp                        DATETIME(3) NULL,
    out_cmp                            DATETIME(3) NULL,
    out_cmp_rsp                        DATETIME(3) NULL,
    out_adv                            DATETIME(3) NULL,
    out_adv_rsp                        DATETIME(3) NULL,
    out_rev                            DATETIME(3) NULL,
    out_rev_rsp                        DATETIME(3) NULL,
    out_recon_adv                      DATETIME(3) NULL,
    out_recon_adv_rsp                  DATETIME(3) NULL,
    out_activ_adv                      DATETIME(3) NULL,
    out_activ_adv_rsp                  DATETIME(3) NULL,
    out_notify_adv                     DATETIME(3) NULL,
    unused_141                         VARCHAR(12) NULL,
    card_seq_nr                        VARCHAR(12) NULL,
    tran_nr_prev                       BIGINT NULL,
    sink_node_acquiring_inst           VARCHAR(22) NULL,
    sink_node_forwarding_inst          VARCHAR(22) NULL,
    fee_tran_original                  DOUBLE NULL,
    source_node_fee_original           DOUBLE NULL,
    sink_node_fee_original             DOUBLE NULL,
    unused_149                         INT NULL,
    unused_150                         INT NULL,
    file_update_code                   VARCHAR(12) NULL,
    file_update_name                   VARCHAR(34) NULL,
    record_id                          VARCHAR(255) NULL,
    bank_details                       VARCHAR(62) NULL,
    payee_name_and_address             VARCHAR(255) NULL,
    payer_account                      VARCHAR(56) NULL,
    icc_data_req                       TEXT NULL,
    icc_data_rsp                       TEXT NULL,
    structured_data_req                TEXT NULL,
    structured_data_rsp                TEXT NULL,
    card_product                       VARCHAR(40) NULL,
    source_node_original_node          VARCHAR(60) NULL,
    source_node_original_key           VARCHAR(64) NULL,
    card_verification_result           VARCHAR(12) NULL,
    secure_3d_result                   VARCHAR(12) NULL,
    desensitized_track1                VARCHAR(158) NULL,
    source_node_amount_impact          DOUBLE NULL,
    sink_node_amount_impact            DOUBLE NULL,
    amount_tran_impact                 DOUBLE NULL,
    orig_auth_date_settle_req          VARCHAR(12) NULL,
    orig_auth_date_settle_rsp          VARCHAR(12) NULL,
    issuer_network_id                  VARCHAR(22) NULL,
    ucaf_data_req                      VARCHAR(66) NULL,
    extended_tran_type                 VARCHAR(12) NULL,
    from_account_type_qualifier        VARCHAR(12) NULL,
    to_account_type_qualifier          VARCHAR(12) NULL,
    acquirer_network_id                VARCHAR(22) NULL,
    sink_node_card_acceptor_id         VARCHAR(30) NULL,
    source_node_batch_settlement_date  DATETIME(3) NULL,
    sink_node_batch_settlement_date    DATETIME(3) NULL,
    pan_encrypted                      VARCHAR(255) NULL,
    pan_reference                      VARCHAR(176) NULL,
    customer_id                        VARCHAR(50) NULL,
    extended_data                      TEXT NULL,
    amount_tran_pre_auth               DOUBLE NULL,
    sink_node_amount_tran_pre_auth     DOUBLE NULL,
    fee_tran_pre_auth                  DOUBLE NULL,
    sink_node_fee_tran_pre_auth        DOUBLE NULL,
    network_id_actual                  VARCHAR(22) NULL,
    network_program_id_actual          VARCHAR(40) NULL,
    network_fee_actual                 DOUBLE NULL,
    credit_debit_conversion            SMALLINT NULL,
    sink_node_card_acceptor_term_id    VARCHAR(16) NULL,
    extended_card_acceptor_term_id     VARCHAR(50) NULL,
    extended_card_acceptor_id          VARCHAR(50) NULL,
    suspended                          INT NULL,
    customer_tran_nr                   BIGINT NULL,
    external_tran_nr_next              BIGINT NULL,
    card_acceptor_phone_nr             VARCHAR(40) NULL,
    dcc_status_code                    VARCHAR(12) NULL,
    correlation_id                     VARCHAR(128) NULL,
    completion_state                   INT NULL,
    source_node_retention_data         TEXT NULL,
    sink_node_retention_data           TEXT NULL,
    tran_reference                     VARCHAR(255) NULL,
    tran_nr_next                       BIGINT NULL,
    PRIMARY KEY (tran_nr),
    INDEX (source_node, source_node_key)
) DEFAULT CHARSET=latin1;

CREATE OR REPLACE VIEW tm_trans AS SELECT * FROM tm_trans_1;

-- The normalization legs of the current partition: the state that a transaction's write gave each
-- of its legs (1 completed, 2 timed out, 3 aborted, 4 in store-and-forward, 5 completed without
-- messages).
CREATE TABLE IF NOT EXISTS tm_tran_legs_1 (
    legs_nr                  BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tran_nr                  BIGINT NOT NULL,
    source_req_or_adv_leg    INT NULL,
    source_cmp_leg           INT NULL,
    sink_req_leg             INT NULL,
    sink_cmp_leg             INT NULL,
    sink_adv_leg             INT NULL,
    sink_rev_leg             INT NULL,
    recorded                 DATETIME(3) NOT NULL,
    INDEX (tran_nr)
);

DELIMITER //

-- The next tran_nr, then the current partition's number and row range (no exploded tables).
CREATE OR REPLACE PROCEDURE tm_tv_get_partition_info()
BEGIN
    SELECT GREATEST(COALESCE((SELECT MAX(tran_nr) FROM tm_trans), 0) + 1, p.min_row_nr) AS next_tran_nr,
           p.partition_nr, p.min_row_nr, p.max_row_nr, p.refresh_row_nr
    FROM tm_tv_partition_info p
    WHERE p.state = 1;
END //

-- Records the legs that a write changed (p_tran_legs_nr -2) in the given legs table.
CREATE OR REPLACE PROCEDURE tm_tran_legs_add(IN p_legs_table VARCHAR(64), IN p_tran_legs_nr BIGINT, IN p_tran_nr BIGINT,
    IN p_source_req_or_adv_leg INT, IN p_source_cmp_leg INT, IN p_sink_req_leg INT, IN p_sink_cmp_leg INT,
    IN p_sink_adv_leg INT, IN p_sink_rev_leg INT)
BEGIN
    IF p_tran_legs_nr = -2 THEN
        SET @tm_legs_sql = CONCAT('INSERT INTO ', p_legs_table, ' (tran_nr, source_req_or_adv_leg, source_cmp_leg, ',
                                  'sink_req_leg, sink_cmp_leg, sink_adv_leg, sink_rev_leg, recorded) VALUES (?, ?, ?, ?, ?, ?, ?, NOW(3))');
        PREPARE tm_legs_stmt FROM @tm_legs_sql;
        EXECUTE tm_legs_stmt USING p_tran_nr, p_source_req_or_adv_leg, p_source_cmp_leg, p_sink_req_leg, p_sink_cmp_leg,
                                   p_sink_adv_leg, p_sink_rev_leg;
        DEALLOCATE PREPARE tm_legs_stmt;
    END IF;
END //

-- Stores a new transaction (218 parameters, as TranDb.insert binds them). Parameter 143 brings the
-- tran_nr of the source node's original transaction, whose chain of follow-up transactions this one
-- joins at its end, and returns the transaction it follows (NULL when none). 203 is the source
-- node's retention data, 204 the legs table of the current partition, into which a row is written
-- when 205 is -2 (a leg changed, 206-211); 216 the transaction's matching references; 217 the
-- completion state to give the original transaction 218; 214 and 215 the control nodes whose
-- notifications are pending and complete. 212 (always NULL) and 213, the state before the write
-- that TranDb worked the legs out from, are not stored.
CREATE OR REPLACE PROCEDURE tm_tran_insert_1(
    IN p_tran_nr BIGINT,
    IN p_tran_row_format INT,
    IN p_state INT,
    IN p_msg_class INT,
    IN p_msg_type INT,
    IN p_draft_capture INT,
    IN p_stand_in INT,
    IN p_source_node VARCHAR(60),
    IN p_source_node_key VARCHAR(64),
    IN p_source_node_sys_trace VARCHAR(12),
    IN p_source_node_settlement_entity INT,
    IN p_source_node_batch INT,
    IN p_source_node_batch_exception INT,
    IN p_source_node_date_settlement VARCHAR(12),
    IN p_source_node_amount_requested DOUBLE,
    IN p_source_node_amount_approved DOUBLE,
    IN p_source_node_amount_final DOUBLE,
    IN p_source_node_cash_requested DOUBLE,
    IN p_source_node_cash_approved DOUBLE,
    IN p_source_node_cash_final DOUBLE,
    IN p_source_node_fee_net DOUBLE,
    IN p_source_node_fee_proc DOUBLE,
    IN p_source_node_currency_code VARCHAR(12),
    IN p_source_node_conversion_rate VARCHAR(16),
    IN p_source_node_date_conversion VARCHAR(12),
    IN p_source_node_original_data VARCHAR(96),
    IN p_source_node_echo_data VARCHAR(255),
    IN p_source_node_additional_data VARCHAR(255),
    IN p_sink_node VARCHAR(60),
    IN p_sink_node_req_sys_trace VARCHAR(12),
    IN p_sink_node_rev_sys_trace VARCHAR(12),
    IN p_sink_node_adv_sys_trace VARCHAR(12),
    IN p_sink_node_settlement_entity INT,
    IN p_sink_node_batch INT,
    IN p_sink_node_batch_exception INT,
    IN p_sink_node_date_settlement VARCHAR(12),
    IN p_sink_node_amount_requested DOUBLE,
    IN p_sink_node_amount_approved DOUBLE,
    IN p_sink_node_amount_final DOUBLE,
    IN p_sink_node_cash_requested DOUBLE,
    IN p_sink_node_cash_approved DOUBLE,
    IN p_sink_node_cash_final DOUBLE,
    IN p_sink_node_fee_net DOUBLE,
    IN p_sink_node_fee_proc DOUBLE,
    IN p_sink_node_currency_code VARCHAR(12),
    IN p_sink_node_conversion_rate VARCHAR(16),
    IN p_sink_node_date_conversion VARCHAR(12),
    IN p_sink_node_original_data VARCHAR(96),
    IN p_sink_node_echo_data VARCHAR(255),
    IN p_control_node VARCHAR(60),
    IN p_totals_group VARCHAR(24),
    IN p_pan VARCHAR(38),
    IN p_tran_type VARCHAR(12),
    IN p_from_account VARCHAR(12),
    IN p_to_account VARCHAR(12),
    IN p_amount_tran_requested DOUBLE,
    IN p_amount_tran_approved DOUBLE,
    IN p_amount_tran_final DOUBLE,
    IN p_amount_cash_requested DOUBLE,
    IN p_amount_cash_approved DOUBLE,
    IN p_amount_cash_final DOUBLE,
    IN p_gmt_date_time VARCHAR(20),
    IN p_time_local VARCHAR(12),
    IN p_date_local VARCHAR(12),
    IN p_expiry_date VARCHAR(12),
    IN p_merchant_type VARCHAR(12),
    IN p_pos_entry_mode VARCHAR(12),
    IN p_pos_condition_code VARCHAR(12),
    IN p_pos_pin_capture_code VARCHAR(12),
    IN p_auth_id_rsp_length VARCHAR(12),
    IN p_fee_tran_net DOUBLE,
    IN p_fee_tran_proc DOUBLE,
    IN p_acquiring_inst VARCHAR(22),
    IN p_forwarding_inst VARCHAR(22),
    IN p_desensitized_track2 VARCHAR(80),
    IN p_ret_ref_no VARCHAR(24),
    IN p_auth_id_rsp VARCHAR(12),
    IN p_rsp_code_req_rsp VARCHAR(12),
    IN p_rsp_code_cmp VARCHAR(12),
    IN p_rsp_code_rev VARCHAR(12),
    IN p_service_restriction_code VARCHAR(12),
    IN p_card_acceptor_term_id VARCHAR(16),
    IN p_card_acceptor_id_code VARCHAR(30),
    IN p_card_acceptor_name_loc VARCHAR(80),
    IN p_additional_rsp_data VARCHAR(50),
    IN p_currency_code_tran VARCHAR(12),
    IN p_amount_available DOUBLE,
    IN p_ledger_balance DOUBLE,
    IN p_auth_life_cycle VARCHAR(12),
    IN p_authorizing_inst VARCHAR(22),
    IN p_extended_payment_code VARCHAR(12),
    IN p_payee VARCHAR(50),
    IN p_receiving_inst VARCHAR(22),
    IN p_account_id_1 VARCHAR(56),
    IN p_account_id_2 VARCHAR(56),
    IN p_pos_data_code VARCHAR(30),
    IN p_pos_data VARCHAR(44),
    IN p_service_station_data VARCHAR(146),
    IN p_auth_reason VARCHAR(12),
    IN p_auth_type VARCHAR(12),
    IN p_check_data VARCHAR(140),
    IN p_msg_reason_code_req_in VARCHAR(12),
    IN p_msg_reason_code_req_out VARCHAR(12),
    IN p_msg_reason_code_rev VARCHAR(12),
    IN p_msg_reason_code_adv VARCHAR(12),
    IN p_terminal_owner VARCHAR(50),
    IN p_pos_geographic_data VARCHAR(34),
    IN p_sponsor_bank VARCHAR(16),
    IN p_address_verification_data VARCHAR(58),
    IN p_address_verification_result VARCHAR(12),
    IN p_abort_time DATETIME(3),
    IN p_abort_reason INT,
    IN p_abort_state INT,
    IN p_abort_rsp_code VARCHAR(12),
    IN p_in_req DATETIME(3),
    IN p_in_req_rsp DATETIME(3),
    IN p_in_cmp DATETIME(3),
    IN p_in_cmp_rsp DATETIME(3),
    IN p_in_adv DATETIME(3),
    IN p_in_adv_rsp DATETIME(3),
    IN p_in_rev DATETIME(3),
    IN p_in_rev_rsp DATETIME(3),
    IN p_in_recon_adv DATETIME(3),
    IN p_in_recon_adv_rsp DATETIME(3),
    IN p_in_activ_adv DATETIME(3),
    IN p_in_activ_adv_rsp DATETIME(3),
    IN p_in_notify_adv_rsp DATETIME(3),
    IN p_out_req DATETIME(3),
    IN p_out_req_rsp DATETIME(3),
    IN p_out_cmp DATETIME(3),
    IN p_out_cmp_rsp DATETIME(3),
    IN p_out_adv DATETIME(3),
    IN p_out_adv_rsp DATETIME(3),
    IN p_out_rev DATETIME(3),
    IN p_out_rev_rsp DATETIME(3),
    IN p_out_recon_adv DATETIME(3),
    IN p_out_recon_adv_rsp DATETIME(3),
    IN p_out_activ_adv DATETIME(3),
    IN p_out_activ_adv_rsp DATETIME(3),
    IN p_out_notify_adv DATETIME(3),
    IN p_unused_141 VARCHAR(12),
    IN p_card_seq_nr VARCHAR(12),
    INOUT p_tran_nr_prev BIGINT,
    IN p_sink_node_acquiring_inst VARCHAR(22),
    IN p_sink_node_forwarding_inst VARCHAR(22),
    IN p_fee_tran_original DOUBLE,
    IN p_source_node_fee_original DOUBLE,
    IN p_sink_node_fee_original DOUBLE,
    IN p_unused_149 INT,
    IN p_unused_150 INT,
    IN p_file_update_code VARCHAR(12),
    IN p_file_update_name VARCHAR(34),
    IN p_record_id VARCHAR(255),
    IN p_bank_details VARCHAR(62),
    IN p_payee_name_and_address VARCHAR(255),
    IN p_payer_account VARCHAR(56),
    IN p_icc_data_req MEDIUMTEXT,
    IN p_icc_data_rsp MEDIUMTEXT,
    IN p_structured_data_req MEDIUMTEXT,
    IN p_structured_data_rsp MEDIUMTEXT,
    IN p_card_product VARCHAR(40),
    IN p_source_node_original_node VARCHAR(60),
    IN p_source_node_original_key VARCHAR(64),
    IN p_card_verification_result VARCHAR(12),
    IN p_secure_3d_result VARCHAR(12),
    IN p_desensitized_track1 VARCHAR(158),
    IN p_source_node_amount_impact DOUBLE,
    IN p_sink_node_amount_impact DOUBLE,
    IN p_amount_tran_impact DOUBLE,
    IN p_orig_auth_date_settle_req VARCHAR(12),
    IN p_orig_auth_date_settle_rsp VARCHAR(12),
    IN p_issuer_network_id VARCHAR(22),
    IN p_ucaf_data_req VARCHAR(66),
    IN p_extended_tran_type VARCHAR(12),
    IN p_from_account_type_qualifier VARCHAR(12),
    IN p_to_account_type_qualifier VARCHAR(12),
    IN p_acquirer_network_id VARCHAR(22),
    IN p_sink_node_card_acceptor_id VARCHAR(30),
    IN p_source_node_batch_settlement_date DATETIME(3),
    IN p_sink_node_batch_settlement_date DATETIME(3),
    IN p_pan_encrypted VARCHAR(255),
    IN p_pan_reference VARCHAR(176),
    IN p_customer_id VARCHAR(50),
    IN p_extended_data MEDIUMTEXT,
    IN p_amount_tran_pre_auth DOUBLE,
    IN p_sink_node_amount_tran_pre_auth DOUBLE,
    IN p_fee_tran_pre_auth DOUBLE,
    IN p_sink_node_fee_tran_pre_auth DOUBLE,
    IN p_network_id_actual VARCHAR(22),
    IN p_network_program_id_actual VARCHAR(40),
    IN p_network_fee_actual DOUBLE,
    IN p_credit_debit_conversion SMALLINT,
    IN p_sink_node_card_acceptor_term_id VARCHAR(16),
    IN p_extended_card_acceptor_term_id VARCHAR(50),
    IN p_extended_card_acceptor_id VARCHAR(50),
    IN p_suspended INT,
    IN p_customer_tran_nr BIGINT,
    IN p_external_tran_nr_next BIGINT,
    IN p_card_acceptor_phone_nr VARCHAR(40),
    IN p_dcc_status_code VARCHAR(12),
    IN p_correlation_id VARCHAR(128),
    IN p_completion_state INT,
    IN p_retention_data MEDIUMTEXT,
    IN p_legs_table VARCHAR(64),
    IN p_tran_legs_nr BIGINT,
    IN p_source_req_or_adv_leg INT,
    IN p_source_cmp_leg INT,
    IN p_sink_req_leg INT,
    IN p_sink_cmp_leg INT,
    IN p_sink_adv_leg INT,
    IN p_sink_rev_leg INT,
    IN p_unused_leg INT,
    IN p_original_state INT,
    IN p_control_nodes_state_97 VARCHAR(4000),
    IN p_control_nodes_completed VARCHAR(4000),
    IN p_tran_reference VARCHAR(255),
    IN p_original_tran_completion_state INT,
    IN p_source_node_original_tran_nr BIGINT)
BEGIN
    DECLARE v_prev BIGINT DEFAULT p_tran_nr_prev;
    DECLARE v_next BIGINT;
    IF v_prev IS NOT NULL THEN
        chain: LOOP
            SET v_next = (SELECT tran_nr_next FROM tm_trans WHERE tran_nr = v_prev);
            IF v_next IS NULL OR v_next = v_prev THEN
                LEAVE chain;
            END IF;
            SET v_prev = v_next;
        END LOOP;
    END IF;
    INSERT INTO tm_trans_1 (
           tran_nr, tran_row_format, state, msg_class, msg_type, draft_capture,
           stand_in, source_node, source_node_key, source_node_sys_trace, source_node_settlement_entity, source_node_batch,
           source_node_batch_exception, source_node_date_settlement, source_node_amount_requested, source_node_amount_approved, source_node_amount_final, source_node_cash_requested,
           source_node_cash_approved, source_node_cash_final, source_node_fee_net, source_node_fee_proc, source_node_currency_code, source_node_conversion_rate,
           source_node_date_conversion, source_node_original_data, source_node_echo_data, source_node_additional_data, sink_node, sink_node_req_sys_trace,
           sink_node_rev_sys_trace, sink_node_adv_sys_trace, sink_node_settlement_entity, sink_node_batch, sink_node_batch_exception, sink_node_date_settlement,
           sink_node_amount_requested, sink_node_amount_approved, sink_node_amount_final, sink_node_cash_requested, sink_node_cash_approved, sink_node_cash_final,
           sink_node_fee_net, sink_node_fee_proc, sink_node_currency_code, sink_node_conversion_rate, sink_node_date_conversion, sink_node_original_data,
           sink_node_echo_data, control_node, totals_group, pan, tran_type, from_account,
           to_account, amount_tran_requested, amount_tran_approved, amount_tran_final, amount_cash_requested, amount_cash_approved,
           amount_cash_final, gmt_date_time, time_local, date_local, expiry_date, merchant_type,
           pos_entry_mode, pos_condition_code, pos_pin_capture_code, auth_id_rsp_length, fee_tran_net, fee_tran_proc,
           acquiring_inst, forwarding_inst, desensitized_track2, ret_ref_no, auth_id_rsp, rsp_code_req_rsp,
           rsp_code_cmp, rsp_code_rev, service_restriction_code, card_acceptor_term_id, card_acceptor_id_code, card_acceptor_name_loc,
           additional_rsp_data, currency_code_tran, amount_available, ledger_balance, auth_life_cycle, authorizing_inst,
           extended_payment_code, payee, receiving_inst, account_id_1, account_id_2, pos_data_code,
           pos_data, service_station_data, auth_reason, auth_type, check_data, msg_reason_code_req_in,
           msg_reason_code_req_out, msg_reason_code_rev, msg_reason_code_adv, terminal_owner, pos_geographic_data, sponsor_bank,
           address_verification_data, address_verification_result, abort_time, abort_reason, abort_state, abort_rsp_code,
           in_req, in_req_rsp, in_cmp, in_cmp_rsp, in_adv, in_adv_rsp,
           in_rev, in_rev_rsp, in_recon_adv, in_recon_adv_rsp, in_activ_adv, in_activ_adv_rsp,
           in_notify_adv_rsp, out_req, out_req_rsp, out_cmp, out_cmp_rsp, out_adv,
           out_adv_rsp, out_rev, out_rev_rsp, out_recon_adv, out_recon_adv_rsp, out_activ_adv,
           out_activ_adv_rsp, out_notify_adv, unused_141, card_seq_nr, tran_nr_prev, sink_node_acquiring_inst,
           sink_node_forwarding_inst, fee_tran_original, source_node_fee_original, sink_node_fee_original, unused_149, unused_150,
           file_update_code, file_update_name, record_id, bank_details, payee_name_and_address, payer_account,
           icc_data_req, icc_data_rsp, structured_data_req, structured_data_rsp, card_product, source_node_original_node,
           source_node_original_key, card_verification_result, secure_3d_result, desensitized_track1, source_node_amount_impact, sink_node_amount_impact,
           amount_tran_impact, orig_auth_date_settle_req, orig_auth_date_settle_rsp, issuer_network_id, ucaf_data_req, extended_tran_type,
           from_account_type_qualifier, to_account_type_qualifier, acquirer_network_id, sink_node_card_acceptor_id, source_node_batch_settlement_date, sink_node_batch_settlement_date,
           pan_encrypted, pan_reference, customer_id, extended_data, amount_tran_pre_auth, sink_node_amount_tran_pre_auth,
           fee_tran_pre_auth, sink_node_fee_tran_pre_auth, network_id_actual, network_program_id_actual, network_fee_actual, credit_debit_conversion,
           sink_node_card_acceptor_term_id, extended_card_acceptor_term_id, extended_card_acceptor_id, suspended, customer_tran_nr, external_tran_nr_next,
           card_acceptor_phone_nr, dcc_status_code, correlation_id, completion_state,
           source_node_retention_data, tran_reference)
    VALUES (p_tran_nr, p_tran_row_format, p_state, p_msg_class, p_msg_type, p_draft_capture,
           p_stand_in, p_source_node, p_source_node_key, p_source_node_sys_trace, p_source_node_settlement_entity, p_source_node_batch,
           p_source_node_batch_exception, p_source_node_date_settlement, p_source_node_amount_requested, p_source_node_amount_approved, p_source_node_amount_final, p_source_node_cash_requested,
           p_source_node_cash_approved, p_source_node_cash_final, p_source_node_fee_net, p_source_node_fee_proc, p_source_node_currency_code, p_source_node_conversion_rate,
           p_source_node_date_conversion, p_source_node_original_data, p_source_node_echo_data, p_source_node_additional_data, p_sink_node, p_sink_node_req_sys_trace,
           p_sink_node_rev_sys_trace, p_sink_node_adv_sys_trace, p_sink_node_settlement_entity, p_sink_node_batch, p_sink_node_batch_exception, p_sink_node_date_settlement,
           p_sink_node_amount_requested, p_sink_node_amount_approved, p_sink_node_amount_final, p_sink_node_cash_requested, p_sink_node_cash_approved, p_sink_node_cash_final,
           p_sink_node_fee_net, p_sink_node_fee_proc, p_sink_node_currency_code, p_sink_node_conversion_rate, p_sink_node_date_conversion, p_sink_node_original_data,
           p_sink_node_echo_data, p_control_node, p_totals_group, p_pan, p_tran_type, p_from_account,
           p_to_account, p_amount_tran_requested, p_amount_tran_approved, p_amount_tran_final, p_amount_cash_requested, p_amount_cash_approved,
           p_amount_cash_final, p_gmt_date_time, p_time_local, p_date_local, p_expiry_date, p_merchant_type,
           p_pos_entry_mode, p_pos_condition_code, p_pos_pin_capture_code, p_auth_id_rsp_length, p_fee_tran_net, p_fee_tran_proc,
           p_acquiring_inst, p_forwarding_inst, p_desensitized_track2, p_ret_ref_no, p_auth_id_rsp, p_rsp_code_req_rsp,
           p_rsp_code_cmp, p_rsp_code_rev, p_service_restriction_code, p_card_acceptor_term_id, p_card_acceptor_id_code, p_card_acceptor_name_loc,
           p_additional_rsp_data, p_currency_code_tran, p_amount_available, p_ledger_balance, p_auth_life_cycle, p_authorizing_inst,
           p_extended_payment_code, p_payee, p_receiving_inst, p_account_id_1, p_account_id_2, p_pos_data_code,
           p_pos_data, p_service_station_data, p_auth_reason, p_auth_type, p_check_data, p_msg_reason_code_req_in,
           p_msg_reason_code_req_out, p_msg_reason_code_rev, p_msg_reason_code_adv, p_terminal_owner, p_pos_geographic_data, p_sponsor_bank,
           p_address_verification_data, p_address_verification_result, p_abort_time, p_abort_reason, p_abort_state, p_abort_rsp_code,
           p_in_req, p_in_req_rsp, p_in_cmp, p_in_cmp_rsp, p_in_adv, p_in_adv_rsp,
           p_in_rev, p_in_rev_rsp, p_in_recon_adv, p_in_recon_adv_rsp, p_in_activ_adv, p_in_activ_adv_rsp,
           p_in_notify_adv_rsp, p_out_req, p_out_req_rsp, p_out_cmp, p_out_cmp_rsp, p_out_adv,
           p_out_adv_rsp, p_out_rev, p_out_rev_rsp, p_out_recon_adv, p_out_recon_adv_rsp, p_out_activ_adv,
           p_out_activ_adv_rsp, p_out_notify_adv, p_unused_141, p_card_seq_nr, v_prev, p_sink_node_acquiring_inst,
           p_sink_node_forwarding_inst, p_fee_tran_original, p_source_node_fee_original, p_sink_node_fee_original, p_unused_149, p_unused_150,
           p_file_update_code, p_file_update_name, p_record_id, p_bank_details, p_payee_name_and_address, p_payer_account,
           p_icc_data_req, p_icc_data_rsp, p_structured_data_req, p_structured_data_rsp, p_card_product, p_source_node_original_node,
           p_source_node_original_key, p_card_verification_result, p_secure_3d_result, p_desensitized_track1, p_source_node_amount_impact, p_sink_node_amount_impact,
           p_amount_tran_impact, p_orig_auth_date_settle_req, p_orig_auth_date_settle_rsp, p_issuer_network_id, p_ucaf_data_req, p_extended_tran_type,
           p_from_account_type_qualifier, p_to_account_type_qualifier, p_acquirer_network_id, p_sink_node_card_acceptor_id, p_source_node_batch_settlement_date, p_sink_node_batch_settlement_date,
           p_pan_encrypted, p_pan_reference, p_customer_id, p_extended_data, p_amount_tran_pre_auth, p_sink_node_amount_tran_pre_auth,
           p_fee_tran_pre_auth, p_sink_node_fee_tran_pre_auth, p_network_id_actual, p_network_program_id_actual, p_network_fee_actual, p_credit_debit_conversion,
           p_sink_node_card_acceptor_term_id, p_extended_card_acceptor_term_id, p_extended_card_acceptor_id, p_suspended, p_customer_tran_nr, p_external_tran_nr_next,
           p_card_acceptor_phone_nr, p_dcc_status_code, p_correlation_id, p_completion_state,
           p_retention_data, p_tran_reference);
    IF v_prev IS NOT NULL THEN
        UPDATE tm_trans_1 SET tran_nr_next = p_tran_nr WHERE tran_nr = v_prev;
    END IF;
    SET p_tran_nr_prev = v_prev;
    CALL tm_tran_legs_add(p_legs_table, p_tran_legs_nr, p_tran_nr, p_source_req_or_adv_leg, p_source_cmp_leg,
                          p_sink_req_leg, p_sink_cmp_leg, p_sink_adv_leg, p_sink_rev_leg);
    CALL tm_tran_notifications_set(p_tran_nr, p_control_nodes_state_97, 1);
    CALL tm_tran_notifications_set(p_tran_nr, p_control_nodes_completed, 0);
    IF p_source_node_original_tran_nr IS NOT NULL AND p_original_tran_completion_state IS NOT NULL THEN
        UPDATE tm_trans_1 SET completion_state = p_original_tran_completion_state
        WHERE tran_nr = p_source_node_original_tran_nr;
    END IF;
END //

-- Stores a transaction's new values (218 parameters, as TranDb.update binds them): 203 is the sink
-- node's retention data; 204-218 as for tm_tran_insert_1.
CREATE OR REPLACE PROCEDURE tm_tran_update_1(
    IN p_tran_nr BIGINT,
    IN p_tran_row_format INT,
    IN p_state INT,
    IN p_msg_class INT,
    IN p_msg_type INT,
    IN p_draft_capture INT,
    IN p_stand_in INT,
    IN p_source_node VARCHAR(60),
    IN p_source_node_key VARCHAR(64),
    IN p_source_node_sys_trace VARCHAR(12),
    IN p_source_node_settlement_entity INT,
    IN p_source_node_batch INT,
    IN p_source_node_batch_exception INT,
    IN p_source_node_date_settlement VARCHAR(12),
    IN p_source_node_amount_requested DOUBLE,
    IN p_source_node_amount_approved DOUBLE,
    IN p_source_node_amount_final DOUBLE,
    IN p_source_node_cash_requested DOUBLE,
    IN p_source_node_cash_approved DOUBLE,
    IN p_source_node_cash_final DOUBLE,
    IN p_source_node_fee_net DOUBLE,
    IN p_source_node_fee_proc DOUBLE,
    IN p_source_node_currency_code VARCHAR(12),
    IN p_source_node_conversion_rate VARCHAR(16),
    IN p_source_node_date_conversion VARCHAR(12),
    IN p_source_node_original_data VARCHAR(96),
    IN p_source_node_echo_data VARCHAR(255),
    IN p_source_node_additional_data VARCHAR(255),
    IN p_sink_node VARCHAR(60),
    IN p_sink_node_req_sys_trace VARCHAR(12),
    IN p_sink_node_rev_sys_trace VARCHAR(12),
    IN p_sink_node_adv_sys_trace VARCHAR(12),
    IN p_sink_node_settlement_entity INT,
    IN p_sink_node_batch INT,
    IN p_sink_node_batch_exception INT,
    IN p_sink_node_date_settlement VARCHAR(12),
    IN p_sink_node_amount_requested DOUBLE,
    IN p_sink_node_amount_approved DOUBLE,
    IN p_sink_node_amount_final DOUBLE,
    IN p_sink_node_cash_requested DOUBLE,
    IN p_sink_node_cash_approved DOUBLE,
    IN p_sink_node_cash_final DOUBLE,
    IN p_sink_node_fee_net DOUBLE,
    IN p_sink_node_fee_proc DOUBLE,
    IN p_sink_node_currency_code VARCHAR(12),
    IN p_sink_node_conversion_rate VARCHAR(16),
    IN p_sink_node_date_conversion VARCHAR(12),
    IN p_sink_node_original_data VARCHAR(96),
    IN p_sink_node_echo_data VARCHAR(255),
    IN p_control_node VARCHAR(60),
    IN p_totals_group VARCHAR(24),
    IN p_pan VARCHAR(38),
    IN p_tran_type VARCHAR(12),
    IN p_from_account VARCHAR(12),
    IN p_to_account VARCHAR(12),
    IN p_amount_tran_requested DOUBLE,
    IN p_amount_tran_approved DOUBLE,
    IN p_amount_tran_final DOUBLE,
    IN p_amount_cash_requested DOUBLE,
    IN p_amount_cash_approved DOUBLE,
    IN p_amount_cash_final DOUBLE,
    IN p_gmt_date_time VARCHAR(20),
    IN p_time_local VARCHAR(12),
    IN p_date_local VARCHAR(12),
    IN p_expiry_date VARCHAR(12),
    IN p_merchant_type VARCHAR(12),
    IN p_pos_entry_mode VARCHAR(12),
    IN p_pos_condition_code VARCHAR(12),
    IN p_pos_pin_capture_code VARCHAR(12),
    IN p_auth_id_rsp_length VARCHAR(12),
    IN p_fee_tran_net DOUBLE,
    IN p_fee_tran_proc DOUBLE,
    IN p_acquiring_inst VARCHAR(22),
    IN p_forwarding_inst VARCHAR(22),
    IN p_desensitized_track2 VARCHAR(80),
    IN p_ret_ref_no VARCHAR(24),
    IN p_auth_id_rsp VARCHAR(12),
    IN p_rsp_code_req_rsp VARCHAR(12),
    IN p_rsp_code_cmp VARCHAR(12),
    IN p_rsp_code_rev VARCHAR(12),
    IN p_service_restriction_code VARCHAR(12),
    IN p_card_acceptor_term_id VARCHAR(16),
    IN p_card_acceptor_id_code VARCHAR(30),
    IN p_card_acceptor_name_loc VARCHAR(80),
    IN p_additional_rsp_data VARCHAR(50),
    IN p_currency_code_tran VARCHAR(12),
    IN p_amount_available DOUBLE,
    IN p_ledger_balance DOUBLE,
    IN p_auth_life_cycle VARCHAR(12),
    IN p_authorizing_inst VARCHAR(22),
    IN p_extended_payment_code VARCHAR(12),
    IN p_payee VARCHAR(50),
    IN p_receiving_inst VARCHAR(22),
    IN p_account_id_1 VARCHAR(56),
    IN p_account_id_2 VARCHAR(56),
    IN p_pos_data_code VARCHAR(30),
    IN p_pos_data VARCHAR(44),
    IN p_service_station_data VARCHAR(146),
    IN p_auth_reason VARCHAR(12),
    IN p_auth_type VARCHAR(12),
    IN p_check_data VARCHAR(140),
    IN p_msg_reason_code_req_in VARCHAR(12),
    IN p_msg_reason_code_req_out VARCHAR(12),
    IN p_msg_reason_code_rev VARCHAR(12),
    IN p_msg_reason_code_adv VARCHAR(12),
    IN p_terminal_owner VARCHAR(50),
    IN p_pos_geographic_data VARCHAR(34),
    IN p_sponsor_bank VARCHAR(16),
    IN p_address_verification_data VARCHAR(58),
    IN p_address_verification_result VARCHAR(12),
    IN p_abort_time DATETIME(3),
    IN p_abort_reason INT,
    IN p_abort_state INT,
    IN p_abort_rsp_code VARCHAR(12),
    IN p_in_req DATETIME(3),
    IN p_in_req_rsp DATETIME(3),
    IN p_in_cmp DATETIME(3),
    IN p_in_cmp_rsp DATETIME(3),
    IN p_in_adv DATETIME(3),
    IN p_in_adv_rsp DATETIME(3),
    IN p_in_rev DATETIME(3),
    IN p_in_rev_rsp DATETIME(3),
    IN p_in_recon_adv DATETIME(3),
    IN p_in_recon_adv_rsp DATETIME(3),
    IN p_in_activ_adv DATETIME(3),
    IN p_in_activ_adv_rsp DATETIME(3),
    IN p_in_notify_adv_rsp DATETIME(3),
    IN p_out_req DATETIME(3),
    IN p_out_req_rsp DATETIME(3),
    IN p_out_cmp DATETIME(3),
    IN p_out_cmp_rsp DATETIME(3),
    IN p_out_adv DATETIME(3),
    IN p_out_adv_rsp DATETIME(3),
    IN p_out_rev DATETIME(3),
    IN p_out_rev_rsp DATETIME(3),
    IN p_out_recon_adv DATETIME(3),
    IN p_out_recon_adv_rsp DATETIME(3),
    IN p_out_activ_adv DATETIME(3),
    IN p_out_activ_adv_rsp DATETIME(3),
    IN p_out_notify_adv DATETIME(3),
    IN p_unused_141 VARCHAR(12),
    IN p_card_seq_nr VARCHAR(12),
    IN p_tran_nr_prev BIGINT,
    IN p_sink_node_acquiring_inst VARCHAR(22),
    IN p_sink_node_forwarding_inst VARCHAR(22),
    IN p_fee_tran_original DOUBLE,
    IN p_source_node_fee_original DOUBLE,
    IN p_sink_node_fee_original DOUBLE,
    IN p_unused_149 INT,
    IN p_unused_150 INT,
    IN p_file_update_code VARCHAR(12),
    IN p_file_update_name VARCHAR(34),
    IN p_record_id VARCHAR(255),
    IN p_bank_details VARCHAR(62),
    IN p_payee_name_and_address VARCHAR(255),
    IN p_payer_account VARCHAR(56),
    IN p_icc_data_req MEDIUMTEXT,
    IN p_icc_data_rsp MEDIUMTEXT,
    IN p_structured_data_req MEDIUMTEXT,
    IN p_structured_data_rsp MEDIUMTEXT,
    IN p_card_product VARCHAR(40),
    IN p_source_node_original_node VARCHAR(60),
    IN p_source_node_original_key VARCHAR(64),
    IN p_card_verification_result VARCHAR(12),
    IN p_secure_3d_result VARCHAR(12),
    IN p_desensitized_track1 VARCHAR(158),
    IN p_source_node_amount_impact DOUBLE,
    IN p_sink_node_amount_impact DOUBLE,
    IN p_amount_tran_impact DOUBLE,
    IN p_orig_auth_date_settle_req VARCHAR(12),
    IN p_orig_auth_date_settle_rsp VARCHAR(12),
    IN p_issuer_network_id VARCHAR(22),
    IN p_ucaf_data_req VARCHAR(66),
    IN p_extended_tran_type VARCHAR(12),
    IN p_from_account_type_qualifier VARCHAR(12),
    IN p_to_account_type_qualifier VARCHAR(12),
    IN p_acquirer_network_id VARCHAR(22),
    IN p_sink_node_card_acceptor_id VARCHAR(30),
    IN p_source_node_batch_settlement_date DATETIME(3),
    IN p_sink_node_batch_settlement_date DATETIME(3),
    IN p_pan_encrypted VARCHAR(255),
    IN p_pan_reference VARCHAR(176),
    IN p_customer_id VARCHAR(50),
    IN p_extended_data MEDIUMTEXT,
    IN p_amount_tran_pre_auth DOUBLE,
    IN p_sink_node_amount_tran_pre_auth DOUBLE,
    IN p_fee_tran_pre_auth DOUBLE,
    IN p_sink_node_fee_tran_pre_auth DOUBLE,
    IN p_network_id_actual VARCHAR(22),
    IN p_network_program_id_actual VARCHAR(40),
    IN p_network_fee_actual DOUBLE,
    IN p_credit_debit_conversion SMALLINT,
    IN p_sink_node_card_acceptor_term_id VARCHAR(16),
    IN p_extended_card_acceptor_term_id VARCHAR(50),
    IN p_extended_card_acceptor_id VARCHAR(50),
    IN p_suspended INT,
    IN p_customer_tran_nr BIGINT,
    IN p_external_tran_nr_next BIGINT,
    IN p_card_acceptor_phone_nr VARCHAR(40),
    IN p_dcc_status_code VARCHAR(12),
    IN p_correlation_id VARCHAR(128),
    IN p_completion_state INT,
    IN p_retention_data MEDIUMTEXT,
    IN p_legs_table VARCHAR(64),
    IN p_tran_legs_nr BIGINT,
    IN p_source_req_or_adv_leg INT,
    IN p_source_cmp_leg INT,
    IN p_sink_req_leg INT,
    IN p_sink_cmp_leg INT,
    IN p_sink_adv_leg INT,
    IN p_sink_rev_leg INT,
    IN p_unused_leg INT,
    IN p_original_state INT,
    IN p_control_nodes_state_97 VARCHAR(4000),
    IN p_control_nodes_completed VARCHAR(4000),
    IN p_tran_reference VARCHAR(255),
    IN p_original_tran_completion_state INT,
    IN p_source_node_original_tran_nr BIGINT)
BEGIN
    UPDATE tm_trans_1 SET
        tran_row_format = p_tran_row_format,
        state = p_state,
        msg_class = p_msg_class,
        msg_type = p_msg_type,
        draft_capture = p_draft_capture,
        stand_in = p_stand_in,
        source_node = p_source_node,
        source_node_key = p_source_node_key,
        source_node_sys_trace = p_source_node_sys_trace,
        source_node_settlement_entity = p_source_node_settlement_entity,
        source_node_batch = p_source_node_batch,
        source_node_batch_exception = p_source_node_batch_exception,
        source_node_date_settlement = p_source_node_date_settlement,
        source_node_amount_requested = p_source_node_amount_requested,
        source_node_amount_approved = p_source_node_amount_approved,
        source_node_amount_final = p_source_node_amount_final,
        source_node_cash_requested = p_source_node_cash_requested,
        source_node_cash_approved = p_source_node_cash_approved,
        source_node_cash_final = p_source_node_cash_final,
        source_node_fee_net = p_source_node_fee_net,
        source_node_fee_proc = p_source_node_fee_proc,
        source_node_currency_code = p_source_node_currency_code,
        source_node_conversion_rate = p_source_node_conversion_rate,
        source_node_date_conversion = p_source_node_date_conversion,
        source_node_original_data = p_source_node_original_data,
        source_node_echo_data = p_source_node_echo_data,
        source_node_additional_data = p_source_node_additional_data,
        sink_node = p_sink_node,
        sink_node_req_sys_trace = p_sink_node_req_sys_trace,
        sink_node_rev_sys_trace = p_sink_node_rev_sys_trace,
        sink_node_adv_sys_trace = p_sink_node_adv_sys_trace,
        sink_node_settlement_entity = p_sink_node_settlement_entity,
        sink_node_batch = p_sink_node_batch,
        sink_node_batch_exception = p_sink_node_batch_exception,
        sink_node_date_settlement = p_sink_node_date_settlement,
        sink_node_amount_requested = p_sink_node_amount_requested,
        sink_node_amount_approved = p_sink_node_amount_approved,
        sink_node_amount_final = p_sink_node_amount_final,
        sink_node_cash_requested = p_sink_node_cash_requested,
        sink_node_cash_approved = p_sink_node_cash_approved,
        sink_node_cash_final = p_sink_node_cash_final,
        sink_node_fee_net = p_sink_node_fee_net,
        sink_node_fee_proc = p_sink_node_fee_proc,
        sink_node_currency_code = p_sink_node_currency_code,
        sink_node_conversion_rate = p_sink_node_conversion_rate,
        sink_node_date_conversion = p_sink_node_date_conversion,
        sink_node_original_data = p_sink_node_original_data,
        sink_node_echo_data = p_sink_node_echo_data,
        control_node = p_control_node,
        totals_group = p_totals_group,
        pan = p_pan,
        tran_type = p_tran_type,
        from_account = p_from_account,
        to_account = p_to_account,
        amount_tran_requested = p_amount_tran_requested,
        amount_tran_approved = p_amount_tran_approved,
        amount_tran_final = p_amount_tran_final,
        amount_cash_requested = p_amount_cash_requested,
        amount_cash_approved = p_amount_cash_approved,
        amount_cash_final = p_amount_cash_final,
        gmt_date_time = p_gmt_date_time,
        time_local = p_time_local,
        date_local = p_date_local,
        expiry_date = p_expiry_date,
        merchant_type = p_merchant_type,
        pos_entry_mode = p_pos_entry_mode,
        pos_condition_code = p_pos_condition_code,
        pos_pin_capture_code = p_pos_pin_capture_code,
        auth_id_rsp_length = p_auth_id_rsp_length,
        fee_tran_net = p_fee_tran_net,
        fee_tran_proc = p_fee_tran_proc,
        acquiring_inst = p_acquiring_inst,
        forwarding_inst = p_forwarding_inst,
        desensitized_track2 = p_desensitized_track2,
        ret_ref_no = p_ret_ref_no,
        auth_id_rsp = p_auth_id_rsp,
        rsp_code_req_rsp = p_rsp_code_req_rsp,
        rsp_code_cmp = p_rsp_code_cmp,
        rsp_code_rev = p_rsp_code_rev,
        service_restriction_code = p_service_restriction_code,
        card_acceptor_term_id = p_card_acceptor_term_id,
        card_acceptor_id_code = p_card_acceptor_id_code,
        card_acceptor_name_loc = p_card_acceptor_name_loc,
        additional_rsp_data = p_additional_rsp_data,
        currency_code_tran = p_currency_code_tran,
        amount_available = p_amount_available,
        ledger_balance = p_ledger_balance,
        auth_life_cycle = p_auth_life_cycle,
        authorizing_inst = p_authorizing_inst,
        extended_payment_code = p_extended_payment_code,
        payee = p_payee,
        receiving_inst = p_receiving_inst,
        account_id_1 = p_account_id_1,
        account_id_2 = p_account_id_2,
        pos_data_code = p_pos_data_code,
        pos_data = p_pos_data,
        service_station_data = p_service_station_data,
        auth_reason = p_auth_reason,
        auth_type = p_auth_type,
        check_data = p_check_data,
        msg_reason_code_req_in = p_msg_reason_code_req_in,
        msg_reason_code_req_out = p_msg_reason_code_req_out,
        msg_reason_code_rev = p_msg_reason_code_rev,
        msg_reason_code_adv = p_msg_reason_code_adv,
        terminal_owner = p_terminal_owner,
        pos_geographic_data = p_pos_geographic_data,
        sponsor_bank = p_sponsor_bank,
        address_verification_data = p_address_verification_data,
        address_verification_result = p_address_verification_result,
        abort_time = p_abort_time,
        abort_reason = p_abort_reason,
        abort_state = p_abort_state,
        abort_rsp_code = p_abort_rsp_code,
        in_req = p_in_req,
        in_req_rsp = p_in_req_rsp,
        in_cmp = p_in_cmp,
        in_cmp_rsp = p_in_cmp_rsp,
        in_adv = p_in_adv,
        in_adv_rsp = p_in_adv_rsp,
        in_rev = p_in_rev,
        in_rev_rsp = p_in_rev_rsp,
        in_recon_adv = p_in_recon_adv,
        in_recon_adv_rsp = p_in_recon_adv_rsp,
        in_activ_adv = p_in_activ_adv,
        in_activ_adv_rsp = p_in_activ_adv_rsp,
        in_notify_adv_rsp = p_in_notify_adv_rsp,
        out_req = p_out_req,
        out_req_rsp = p_out_req_rsp,
        out_cmp = p_out_cmp,
        out_cmp_rsp = p_out_cmp_rsp,
        out_adv = p_out_adv,
        out_adv_rsp = p_out_adv_rsp,
        out_rev = p_out_rev,
        out_rev_rsp = p_out_rev_rsp,
        out_recon_adv = p_out_recon_adv,
        out_recon_adv_rsp = p_out_recon_adv_rsp,
        out_activ_adv = p_out_activ_adv,
        out_activ_adv_rsp = p_out_activ_adv_rsp,
        out_notify_adv = p_out_notify_adv,
        unused_141 = p_unused_141,
        card_seq_nr = p_card_seq_nr,
        tran_nr_prev = p_tran_nr_prev,
        sink_node_acquiring_inst = p_sink_node_acquiring_inst,
        sink_node_forwarding_inst = p_sink_node_forwarding_inst,
        fee_tran_original = p_fee_tran_original,
        source_node_fee_original = p_source_node_fee_original,
        sink_node_fee_original = p_sink_node_fee_original,
        unused_149 = p_unused_149,
        unused_150 = p_unused_150,
        file_update_code = p_file_update_code,
        file_update_name = p_file_update_name,
        record_id = p_record_id,
        bank_details = p_bank_details,
        payee_name_and_address = p_payee_name_and_address,
        payer_account = p_payer_account,
        icc_data_req = p_icc_data_req,
        icc_data_rsp = p_icc_data_rsp,
        structured_data_req = p_structured_data_req,
        structured_data_rsp = p_structured_data_rsp,
        card_product = p_card_product,
        source_node_original_node = p_source_node_original_node,
        source_node_original_key = p_source_node_original_key,
        card_verification_result = p_card_verification_result,
        secure_3d_result = p_secure_3d_result,
        desensitized_track1 = p_desensitized_track1,
        source_node_amount_impact = p_source_node_amount_impact,
        sink_node_amount_impact = p_sink_node_amount_impact,
        amount_tran_impact = p_amount_tran_impact,
        orig_auth_date_settle_req = p_orig_auth_date_settle_req,
        orig_auth_date_settle_rsp = p_orig_auth_date_settle_rsp,
        issuer_network_id = p_issuer_network_id,
        ucaf_data_req = p_ucaf_data_req,
        extended_tran_type = p_extended_tran_type,
        from_account_type_qualifier = p_from_account_type_qualifier,
        to_account_type_qualifier = p_to_account_type_qualifier,
        acquirer_network_id = p_acquirer_network_id,
        sink_node_card_acceptor_id = p_sink_node_card_acceptor_id,
        source_node_batch_settlement_date = p_source_node_batch_settlement_date,
        sink_node_batch_settlement_date = p_sink_node_batch_settlement_date,
        pan_encrypted = p_pan_encrypted,
        pan_reference = p_pan_reference,
        customer_id = p_customer_id,
        extended_data = p_extended_data,
        amount_tran_pre_auth = p_amount_tran_pre_auth,
        sink_node_amount_tran_pre_auth = p_sink_node_amount_tran_pre_auth,
        fee_tran_pre_auth = p_fee_tran_pre_auth,
        sink_node_fee_tran_pre_auth = p_sink_node_fee_tran_pre_auth,
        network_id_actual = p_network_id_actual,
        network_program_id_actual = p_network_program_id_actual,
        network_fee_actual = p_network_fee_actual,
        credit_debit_conversion = p_credit_debit_conversion,
        sink_node_card_acceptor_term_id = p_sink_node_card_acceptor_term_id,
        extended_card_acceptor_term_id = p_extended_card_acceptor_term_id,
        extended_card_acceptor_id = p_extended_card_acceptor_id,
        suspended = p_suspended,
        customer_tran_nr = p_customer_tran_nr,
        external_tran_nr_next = p_external_tran_nr_next,
        card_acceptor_phone_nr = p_card_acceptor_phone_nr,
        dcc_status_code = p_dcc_status_code,
        correlation_id = p_correlation_id,
        completion_state = p_completion_state,
        sink_node_retention_data = p_retention_data,
        tran_reference = p_tran_reference
    WHERE tran_nr = p_tran_nr;
    CALL tm_tran_legs_add(p_legs_table, p_tran_legs_nr, p_tran_nr, p_source_req_or_adv_leg, p_source_cmp_leg,
                          p_sink_req_leg, p_sink_cmp_leg, p_sink_adv_leg, p_sink_rev_leg);
    CALL tm_tran_notifications_set(p_tran_nr, p_control_nodes_state_97, 1);
    CALL tm_tran_notifications_set(p_tran_nr, p_control_nodes_completed, 0);
    IF p_source_node_original_tran_nr IS NOT NULL AND p_original_tran_completion_state IS NOT NULL THEN
        UPDATE tm_trans_1 SET completion_state = p_original_tran_completion_state
        WHERE tran_nr = p_source_node_original_tran_nr;
    END IF;
END //

-- A transaction by its tran_nr, in the columns that TranDb reads.
CREATE OR REPLACE PROCEDURE tm_tran_get_with_tran_nr(IN p_tran_nr BIGINT)
BEGIN
    SELECT
           tran_nr, tran_row_format, state, msg_class, msg_type, draft_capture,
           stand_in, source_node, source_node_key, source_node_sys_trace, source_node_settlement_entity, source_node_batch,
           source_node_batch_exception, source_node_date_settlement, source_node_amount_requested, source_node_amount_approved, source_node_amount_final, source_node_cash_requested,
           source_node_cash_approved, source_node_cash_final, source_node_fee_net, source_node_fee_proc, source_node_currency_code, source_node_conversion_rate,
           source_node_date_conversion, source_node_original_data, source_node_echo_data, source_node_additional_data, sink_node, sink_node_req_sys_trace,
           sink_node_rev_sys_trace, sink_node_adv_sys_trace, sink_node_settlement_entity, sink_node_batch, sink_node_batch_exception, sink_node_date_settlement,
           sink_node_amount_requested, sink_node_amount_approved, sink_node_amount_final, sink_node_cash_requested, sink_node_cash_approved, sink_node_cash_final,
           sink_node_fee_net, sink_node_fee_proc, sink_node_currency_code, sink_node_conversion_rate, sink_node_date_conversion, sink_node_original_data,
           sink_node_echo_data, control_node, totals_group, pan, tran_type, from_account,
           to_account, amount_tran_requested, amount_tran_approved, amount_tran_final, amount_cash_requested, amount_cash_approved,
           amount_cash_final, gmt_date_time, time_local, date_local, expiry_date, merchant_type,
           pos_entry_mode, pos_condition_code, pos_pin_capture_code, auth_id_rsp_length, fee_tran_net, fee_tran_proc,
           acquiring_inst, forwarding_inst, desensitized_track2, ret_ref_no, auth_id_rsp, rsp_code_req_rsp,
           rsp_code_cmp, rsp_code_rev, service_restriction_code, card_acceptor_term_id, card_acceptor_id_code, card_acceptor_name_loc,
           additional_rsp_data, currency_code_tran, amount_available, ledger_balance, auth_life_cycle, authorizing_inst,
           extended_payment_code, payee, receiving_inst, account_id_1, account_id_2, pos_data_code,
           pos_data, service_station_data, auth_reason, auth_type, check_data, msg_reason_code_req_in,
           msg_reason_code_req_out, msg_reason_code_rev, msg_reason_code_adv, terminal_owner, pos_geographic_data, sponsor_bank,
           address_verification_data, address_verification_result, abort_time, abort_reason, abort_state, abort_rsp_code,
           in_req, in_req_rsp, in_cmp, in_cmp_rsp, in_adv, in_adv_rsp,
           in_rev, in_rev_rsp, in_recon_adv, in_recon_adv_rsp, in_activ_adv, in_activ_adv_rsp,
           in_notify_adv_rsp, out_req, out_req_rsp, out_cmp, out_cmp_rsp, out_adv,
           out_adv_rsp, out_rev, out_rev_rsp, out_recon_adv, out_recon_adv_rsp, out_activ_adv,
           out_activ_adv_rsp, out_notify_adv, unused_141, card_seq_nr, tran_nr_prev, sink_node_acquiring_inst,
           sink_node_forwarding_inst, fee_tran_original, source_node_fee_original, sink_node_fee_original, unused_149, unused_150,
           file_update_code, file_update_name, record_id, bank_details, payee_name_and_address, payer_account,
           icc_data_req, icc_data_rsp, structured_data_req, structured_data_rsp, card_product, source_node_original_node,
           source_node_original_key, card_verification_result, secure_3d_result, desensitized_track1, source_node_amount_impact, sink_node_amount_impact,
           amount_tran_impact, orig_auth_date_settle_req, orig_auth_date_settle_rsp, issuer_network_id, ucaf_data_req, extended_tran_type,
           from_account_type_qualifier, to_account_type_qualifier, acquirer_network_id, sink_node_card_acceptor_id, source_node_batch_settlement_date, sink_node_batch_settlement_date,
           pan_encrypted, pan_reference, customer_id, extended_data, amount_tran_pre_auth, sink_node_amount_tran_pre_auth,
           fee_tran_pre_auth, sink_node_fee_tran_pre_auth, network_id_actual, network_program_id_actual, network_fee_actual, credit_debit_conversion,
           sink_node_card_acceptor_term_id, extended_card_acceptor_term_id, extended_card_acceptor_id, suspended, customer_tran_nr, external_tran_nr_next,
           card_acceptor_phone_nr, dcc_status_code, correlation_id, completion_state
    FROM tm_trans
    WHERE tran_nr = p_tran_nr;
END //

-- The last transaction of the chain of follow-up transactions that starts at p_tran_nr.
CREATE OR REPLACE PROCEDURE tm_tran_get_furthest_next_tran(IN p_tran_nr BIGINT)
BEGIN
    DECLARE v_tran_nr BIGINT DEFAULT p_tran_nr;
    DECLARE v_next BIGINT;
    chain: LOOP
        SET v_next = (SELECT tran_nr_next FROM tm_trans WHERE tran_nr = v_tran_nr);
        IF v_next IS NULL OR v_next = v_tran_nr THEN
            LEAVE chain;
        END IF;
        SET v_tran_nr = v_next;
    END LOOP;
    CALL tm_tran_get_with_tran_nr(v_tran_nr);
END //

-- 1 when one of the comma separated references p_refs is among the comma separated p_stored.
CREATE OR REPLACE FUNCTION tm_tran_refs_match(p_refs VARCHAR(4000), p_stored VARCHAR(4000)) RETURNS INT
DETERMINISTIC
BEGIN
    DECLARE v_rest VARCHAR(4000) DEFAULT p_refs;
    DECLARE v_ref VARCHAR(4000);
    IF p_refs IS NULL OR p_stored IS NULL THEN
        RETURN 0;
    END IF;
    WHILE v_rest IS NOT NULL AND v_rest <> '' DO
        SET v_ref = SUBSTRING_INDEX(v_rest, ',', 1);
        IF FIND_IN_SET(v_ref, p_stored) > 0 THEN
            RETURN 1;
        END IF;
        SET v_rest = IF(LOCATE(',', v_rest) > 0, SUBSTRING(v_rest, LOCATE(',', v_rest) + 1), NULL);
    END WHILE;
    RETURN 0;
END //

-- The latest transaction of a source node with the given switch key (NULL: stored as 'NIL') or with
-- one of the given references, those found by reference first when p_prioritize_tran_references is 1.
CREATE OR REPLACE PROCEDURE tm_tran_get_with_source_key(IN p_source_node VARCHAR(30), IN p_source_node_key VARCHAR(32),
    IN p_tran_references VARCHAR(4000), IN p_prioritize_tran_references INT)
BEGIN
    SELECT
           tran_nr, tran_row_format, state, msg_class, msg_type, draft_capture,
           stand_in, source_node, source_node_key, source_node_sys_trace, source_node_settlement_entity, source_node_batch,
           source_node_batch_exception, source_node_date_settlement, source_node_amount_requested, source_node_amount_approved, source_node_amount_final, source_node_cash_requested,
           source_node_cash_approved, source_node_cash_final, source_node_fee_net, source_node_fee_proc, source_node_currency_code, source_node_conversion_rate,
           source_node_date_conversion, source_node_original_data, source_node_echo_data, source_node_additional_data, sink_node, sink_node_req_sys_trace,
           sink_node_rev_sys_trace, sink_node_adv_sys_trace, sink_node_settlement_entity, sink_node_batch, sink_node_batch_exception, sink_node_date_settlement,
           sink_node_amount_requested, sink_node_amount_approved, sink_node_amount_final, sink_node_cash_requested, sink_node_cash_approved, sink_node_cash_final,
           sink_node_fee_net, sink_node_fee_proc, sink_node_currency_code, sink_node_conversion_rate, sink_node_date_conversion, sink_node_original_data,
           sink_node_echo_data, control_node, totals_group, pan, tran_type, from_account,
           to_account, amount_tran_requested, amount_tran_approved, amount_tran_final, amount_cash_requested, amount_cash_approved,
           amount_cash_final, gmt_date_time, time_local, date_local, expiry_date, merchant_type,
           pos_entry_mode, pos_condition_code, pos_pin_capture_code, auth_id_rsp_length, fee_tran_net, fee_tran_proc,
           acquiring_inst, forwarding_inst, desensitized_track2, ret_ref_no, auth_id_rsp, rsp_code_req_rsp,
           rsp_code_cmp, rsp_code_rev, service_restriction_code, card_acceptor_term_id, card_acceptor_id_code, card_acceptor_name_loc,
           additional_rsp_data, currency_code_tran, amount_available, ledger_balance, auth_life_cycle, authorizing_inst,
           extended_payment_code, payee, receiving_inst, account_id_1, account_id_2, pos_data_code,
           pos_data, service_station_data, auth_reason, auth_type, check_data, msg_reason_code_req_in,
           msg_reason_code_req_out, msg_reason_code_rev, msg_reason_code_adv, terminal_owner, pos_geographic_data, sponsor_bank,
           address_verification_data, address_verification_result, abort_time, abort_reason, abort_state, abort_rsp_code,
           in_req, in_req_rsp, in_cmp, in_cmp_rsp, in_adv, in_adv_rsp,
           in_rev, in_rev_rsp, in_recon_adv, in_recon_adv_rsp, in_activ_adv, in_activ_adv_rsp,
           in_notify_adv_rsp, out_req, out_req_rsp, out_cmp, out_cmp_rsp, out_adv,
           out_adv_rsp, out_rev, out_rev_rsp, out_recon_adv, out_recon_adv_rsp, out_activ_adv,
           out_activ_adv_rsp, out_notify_adv, unused_141, card_seq_nr, tran_nr_prev, sink_node_acquiring_inst,
           sink_node_forwarding_inst, fee_tran_original, source_node_fee_original, sink_node_fee_original, unused_149, unused_150,
           file_update_code, file_update_name, record_id, bank_details, payee_name_and_address, payer_account,
           icc_data_req, icc_data_rsp, structured_data_req, structured_data_rsp, card_product, source_node_original_node,
           source_node_original_key, card_verification_result, secure_3d_result, desensitized_track1, source_node_amount_impact, sink_node_amount_impact,
           amount_tran_impact, orig_auth_date_settle_req, orig_auth_date_settle_rsp, issuer_network_id, ucaf_data_req, extended_tran_type,
           from_account_type_qualifier, to_account_type_qualifier, acquirer_network_id, sink_node_card_acceptor_id, source_node_batch_settlement_date, sink_node_batch_settlement_date,
           pan_encrypted, pan_reference, customer_id, extended_data, amount_tran_pre_auth, sink_node_amount_tran_pre_auth,
           fee_tran_pre_auth, sink_node_fee_tran_pre_auth, network_id_actual, network_program_id_actual, network_fee_actual, credit_debit_conversion,
           sink_node_card_acceptor_term_id, extended_card_acceptor_term_id, extended_card_acceptor_id, suspended, customer_tran_nr, external_tran_nr_next,
           card_acceptor_phone_nr, dcc_status_code, correlation_id, completion_state
    FROM tm_trans
    WHERE source_node = p_source_node
      AND (source_node_key = COALESCE(p_source_node_key, 'NIL') OR tm_tran_refs_match(p_tran_references, tran_reference) = 1)
    ORDER BY IF(p_prioritize_tran_references = 1, tm_tran_refs_match(p_tran_references, tran_reference),
                source_node_key = COALESCE(p_source_node_key, 'NIL')) DESC,
             tran_nr DESC
    LIMIT 1;
END //

-- The source node's transaction with the given switch key, if there is one.
CREATE OR REPLACE PROCEDURE tm_tran_present(IN p_source_node VARCHAR(30), IN p_source_node_key VARCHAR(32))
BEGIN
    SELECT tran_nr FROM tm_trans WHERE source_node = p_source_node AND source_node_key = p_source_node_key;
END //

DELIMITER ;

-- ==============================================================================================
-- Transaction extract (sdk.extract: TranExtract, BatchProxyImpl, ReconEntityProxyImpl,
-- TranProxyEnumeration)
-- ==============================================================================================

-- The transactions in the columns that sdk.extract.TranProxyImpl reads, in its order (tran_reference
-- last, for the searches). There is no archive here: the search_in_archive flags change nothing.
CREATE OR REPLACE VIEW tm_trans_extract AS
    SELECT tran_nr, state, msg_class, msg_type, draft_capture, stand_in, source_node, source_node_key,
           source_node_sys_trace, source_node_settlement_entity, source_node_batch,
           source_node_date_settlement, source_node_amount_requested, source_node_amount_approved,
           source_node_amount_final, source_node_cash_requested, source_node_cash_approved,
           source_node_cash_final, source_node_fee_net, source_node_fee_proc, source_node_currency_code,
           source_node_conversion_rate, source_node_date_conversion, source_node_original_data,
           source_node_echo_data, source_node_additional_data, sink_node, sink_node_req_sys_trace,
           sink_node_rev_sys_trace, sink_node_adv_sys_trace, sink_node_settlement_entity, sink_node_batch,
           sink_node_date_settlement, sink_node_amount_requested, sink_node_amount_approved,
           sink_node_amount_final, sink_node_cash_requested, sink_node_cash_approved, sink_node_cash_final,
           sink_node_fee_net, sink_node_fee_proc, sink_node_currency_code, sink_node_conversion_rate,
           sink_node_date_conversion, sink_node_original_data, sink_node_echo_data, control_node, totals_group,
           pan, tran_type, from_account, to_account, amount_tran_requested, amount_tran_approved,
           amount_tran_final, amount_cash_requested, amount_cash_approved, amount_cash_final, gmt_date_time,
           time_local, date_local, expiry_date, merchant_type, pos_entry_mode, pos_condition_code,
           pos_pin_capture_code, auth_id_rsp_length, fee_tran_net, fee_tran_proc, acquiring_inst,
           forwarding_inst, desensitized_track2, ret_ref_no, auth_id_rsp, rsp_code_req_rsp, rsp_code_cmp,
           rsp_code_rev, service_restriction_code, card_acceptor_term_id, card_acceptor_id_code,
           card_acceptor_name_loc, additional_rsp_data, currency_code_tran, auth_life_cycle, authorizing_inst,
           extended_payment_code, payee, receiving_inst, account_id_1, account_id_2, pos_data_code, pos_data,
           auth_reason, auth_type, service_station_data, check_data, msg_reason_code_req_in,
           msg_reason_code_req_out, msg_reason_code_rev, msg_reason_code_adv, terminal_owner,
           pos_geographic_data, sponsor_bank, address_verification_data, address_verification_result,
           abort_time, abort_reason, abort_state, abort_rsp_code, in_req, in_req_rsp, in_cmp, in_cmp_rsp,
           in_adv, in_adv_rsp, in_rev, in_rev_rsp, in_recon_adv, in_recon_adv_rsp, in_activ_adv,
           in_activ_adv_rsp, in_notify_adv_rsp, out_req, out_req_rsp, out_cmp, out_cmp_rsp, out_adv,
           out_adv_rsp, out_rev, out_rev_rsp, out_recon_adv, out_recon_adv_rsp, out_activ_adv,
           out_activ_adv_rsp, out_notify_adv, unused_141, card_seq_nr, tran_nr_prev, tran_nr_next,
           sink_node_acquiring_inst, sink_node_forwarding_inst, fee_tran_original, source_node_fee_original,
           sink_node_fee_original, file_update_code, file_update_name, record_id, bank_details,
           payee_name_and_address, payer_account, icc_data_req, icc_data_rsp, structured_data_req,
           structured_data_rsp, card_product, source_node_original_node, source_node_original_key,
           card_verification_result, secure_3d_result, desensitized_track1, sink_node_card_acceptor_id,
           extended_tran_type, source_node_amount_impact, sink_node_amount_impact, amount_tran_impact,
           orig_auth_date_settle_req, orig_auth_date_settle_rsp, issuer_network_id, ucaf_data_req,
           from_account_type_qualifier, to_account_type_qualifier, acquirer_network_id,
           source_node_batch_settlement_date, sink_node_batch_settlement_date, pan_encrypted, pan_reference,
           customer_id, extended_data, amount_tran_pre_auth, sink_node_amount_tran_pre_auth, fee_tran_pre_auth,
           sink_node_fee_tran_pre_auth, network_id_actual, network_program_id_actual, network_fee_actual,
           credit_debit_conversion, sink_node_card_acceptor_term_id, extended_card_acceptor_term_id,
           extended_card_acceptor_id, suspended, customer_tran_nr, external_tran_nr_next,
           card_acceptor_phone_nr, amount_available, ledger_balance, dcc_status_code, correlation_id,
           completion_state, tran_reference
    FROM tm_trans;

DELIMITER //

-- A node's settlement granularity, and its settlement entities at each granularity.
CREATE OR REPLACE PROCEDURE tm_get_settle_granularity(IN p_node_name VARCHAR(30))
BEGIN
    SELECT recon_granularity FROM tm_nodes WHERE node_name = p_node_name;
END //

CREATE OR REPLACE PROCEDURE tm_get_switch_settle_entities(IN p_node_name VARCHAR(30))
BEGIN
    SELECT settle_entity_id FROM tm_settle_entity
    WHERE node_name = p_node_name AND acquirer IS NULL AND card_acceptor IS NULL AND term_id IS NULL;
END //

CREATE OR REPLACE PROCEDURE tm_get_acqr_settle_entities(IN p_node_name VARCHAR(30))
BEGIN
    SELECT settle_entity_id FROM tm_settle_entity WHERE node_name = p_node_name AND acquirer IS NOT NULL;
END //

CREATE OR REPLACE PROCEDURE tm_get_cardacc_settle_entities(IN p_node_name VARCHAR(30))
BEGIN
    SELECT settle_entity_id FROM tm_settle_entity
    WHERE node_name = p_node_name AND card_acceptor IS NOT NULL AND term_id IS NULL;
END //

CREATE OR REPLACE PROCEDURE tm_get_term_settle_entities(IN p_node_name VARCHAR(30))
BEGIN
    SELECT settle_entity_id FROM tm_settle_entity WHERE node_name = p_node_name AND term_id IS NOT NULL;
END //

-- A settlement entity of the node for the acquirer, card acceptor and terminal given (NULL where the
-- granularity has none), with its current batch, that batch's settlement date and its last system
-- trace audit number.
CREATE OR REPLACE PROCEDURE tm_settle_entity_get_w(IN p_node_name VARCHAR(30), IN p_acquirer VARCHAR(11),
    IN p_card_acceptor VARCHAR(15), IN p_term_id VARCHAR(8))
BEGIN
    SELECT e.settle_entity_id, e.batch_nr, b.settlement_date, e.sys_trace
    FROM tm_settle_entity e JOIN tm_batch b ON b.settle_entity_id = e.settle_entity_id AND b.batch_nr = e.batch_nr
    WHERE e.node_name = p_node_name AND e.acquirer <=> p_acquirer
      AND e.card_acceptor <=> p_card_acceptor AND e.term_id <=> p_term_id;
END //

CREATE OR REPLACE PROCEDURE tm_settle_entity_get_with_node(IN p_node_name VARCHAR(30))
BEGIN
    CALL tm_settle_entity_get_w(p_node_name, NULL, NULL, NULL);
END //

CREATE OR REPLACE PROCEDURE tm_settle_entity_get_w_acq(IN p_node_name VARCHAR(30), IN p_acquirer VARCHAR(11))
BEGIN
    CALL tm_settle_entity_get_w(p_node_name, p_acquirer, NULL, NULL);
END //

CREATE OR REPLACE PROCEDURE tm_settle_entity_get_w_ca(IN p_node_name VARCHAR(30), IN p_card_acceptor VARCHAR(15))
BEGIN
    CALL tm_settle_entity_get_w(p_node_name, NULL, p_card_acceptor, NULL);
END //

CREATE OR REPLACE PROCEDURE tm_settle_entity_get_w_term_id(IN p_node_name VARCHAR(30), IN p_card_acceptor VARCHAR(15),
    IN p_term_id VARCHAR(8))
BEGIN
    CALL tm_settle_entity_get_w(p_node_name, NULL, p_card_acceptor, p_term_id);
END //

-- The current batch of a settlement entity.
CREATE OR REPLACE PROCEDURE tm_batch_get_current(IN p_settle_entity_id INT)
BEGIN
    CALL tm_batch_get(p_settle_entity_id, (SELECT batch_nr FROM tm_settle_entity WHERE settle_entity_id = p_settle_entity_id));
END //

-- The transactions of a batch, on the side (source or sink node) whose settlement entity it is.
-- The _wf_upload form (for a cursor that the caller may update) answers the same rows.
CREATE OR REPLACE PROCEDURE tm_batch_get_trans(IN p_settle_entity_id INT, IN p_batch_nr INT)
BEGIN
    SELECT * FROM tm_trans_extract
    WHERE (source_node_settlement_entity = p_settle_entity_id AND source_node_batch = p_batch_nr)
       OR (sink_node_settlement_entity = p_settle_entity_id AND sink_node_batch = p_batch_nr)
    ORDER BY tran_nr;
END //

CREATE OR REPLACE PROCEDURE tm_batch_get_trans_wf_upload(IN p_settle_entity_id INT, IN p_batch_nr INT)
BEGIN
    CALL tm_batch_get_trans(p_settle_entity_id, p_batch_nr);
END //

-- A transaction by its tran_nr; the latest of a source node with the switch key, or with one of the
-- comma separated original references.
CREATE OR REPLACE PROCEDURE tm_batch_get_tran_with_tran_nr(IN p_tran_nr BIGINT)
BEGIN
    SELECT * FROM tm_trans_extract WHERE tran_nr = p_tran_nr;
END //

CREATE OR REPLACE PROCEDURE tm_batch_get_tran_w_src_node(IN p_source_node VARCHAR(30), IN p_source_node_key VARCHAR(32),
    IN p_search_in_archive INT)
BEGIN
    SELECT * FROM tm_trans_extract
    WHERE source_node = p_source_node AND source_node_key = p_source_node_key
    ORDER BY tran_nr DESC
    LIMIT 1;
END //

CREATE OR REPLACE PROCEDURE tm_batch_get_tran_w_tran_ref(IN p_source_node VARCHAR(30), IN p_tran_references VARCHAR(4000),
    IN p_prioritize_tran_references INT, IN p_search_in_archive INT)
BEGIN
    SELECT * FROM tm_trans_extract
    WHERE source_node = p_source_node AND tm_tran_refs_match(p_tran_references, tran_reference) = 1
    ORDER BY tran_nr DESC
    LIMIT 1;
END //

-- The latest (at most p_max_trans) transactions of the card (PAN reference) at the card acceptor
-- (and terminal, unless NULL) of the source node with one of the comma separated message types and
-- response codes, of the amount (requested: p_amount_type 1, approved: 2) unless NULL, and no older
-- than p_max_age_days unless NULL.
CREATE OR REPLACE PROCEDURE tm_batch_get_trans_with_pan(IN p_pan_reference VARCHAR(64), IN p_source_node VARCHAR(30),
    IN p_card_acceptor_id_code VARCHAR(15), IN p_card_acceptor_term_id VARCHAR(8), IN p_msg_types VARCHAR(4000),
    IN p_rsp_codes VARCHAR(4000), IN p_amount DOUBLE, IN p_amount_type INT, IN p_max_age_days INT, IN p_max_trans INT,
    IN p_search_in_archive INT)
BEGIN
    SELECT * FROM tm_trans_extract
    WHERE pan_reference = p_pan_reference AND source_node = p_source_node
      AND card_acceptor_id_code = p_card_acceptor_id_code
      AND (p_card_acceptor_term_id IS NULL OR card_acceptor_term_id = p_card_acceptor_term_id)
      AND FIND_IN_SET(msg_type, p_msg_types) > 0 AND FIND_IN_SET(rsp_code_req_rsp, p_rsp_codes) > 0
      AND (p_amount IS NULL OR IF(p_amount_type = 1, amount_tran_requested, amount_tran_approved) = p_amount)
      AND (p_max_age_days IS NULL OR COALESCE(in_req, in_adv) >= NOW(3) - INTERVAL p_max_age_days DAY)
    ORDER BY tran_nr DESC
    LIMIT p_max_trans;
END //

DELIMITER ;

-- ==============================================================================================
-- Store-and-forward queues and control node notifications
-- ==============================================================================================

-- The control nodes to be notified of a transaction, pending (1) while the notification awaits
-- its response (state 97) and 0 once it is complete.
CREATE TABLE IF NOT EXISTS tm_tran_notifications (
    tran_nr                         BIGINT NOT NULL,
    control_node                    VARCHAR(30) NOT NULL,
    pending                         TINYINT NOT NULL,
    PRIMARY KEY (tran_nr, control_node),
    INDEX (control_node, pending)
);

DELIMITER //

-- Marks the control nodes of a transaction pending or complete, from the comma separated lists
-- that TranDb binds (a backslash escapes a comma or a backslash in a name).
CREATE OR REPLACE PROCEDURE tm_tran_notifications_set(IN p_tran_nr BIGINT, IN p_control_nodes VARCHAR(4000), IN p_pending INT)
BEGIN
    DECLARE v_i INT DEFAULT 1;
    DECLARE v_c CHAR(1);
    DECLARE v_name VARCHAR(4000) DEFAULT '';
    IF p_control_nodes IS NOT NULL THEN
        WHILE v_i <= CHAR_LENGTH(p_control_nodes) + 1 DO
            SET v_c = IF(v_i <= CHAR_LENGTH(p_control_nodes), SUBSTRING(p_control_nodes, v_i, 1), ',');
            IF v_c = '\\' THEN
                SET v_i = v_i + 1;
                SET v_name = CONCAT(v_name, SUBSTRING(p_control_nodes, v_i, 1));
            ELSEIF v_c = ',' THEN
                INSERT INTO tm_tran_notifications (tran_nr, control_node, pending)
                VALUES (p_tran_nr, v_name, p_pending)
                ON DUPLICATE KEY UPDATE pending = p_pending;
                SET v_name = '';
            ELSE
                SET v_name = CONCAT(v_name, v_c);
            END IF;
            SET v_i = v_i + 1;
        END WHILE;
    END IF;
END //

-- The number of transactions in a node's store-and-forward queue (those it is the sink node of
-- that wait for a completion, reversal, advice or reconciliation advice to be sent: states 3 to
-- 96), and the number of a control node's pending notifications.
CREATE OR REPLACE PROCEDURE tm_tran_nr_store_and_forward(IN p_node_name VARCHAR(30), OUT p_nr INT)
BEGIN
    SET p_nr = (SELECT COUNT(*) FROM tm_trans WHERE sink_node = p_node_name AND state > 2 AND state < 97);
END //

CREATE OR REPLACE PROCEDURE tm_tran_nr_notifications(IN p_node_name VARCHAR(30), OUT p_nr INT)
BEGIN
    SET p_nr = (SELECT COUNT(*) FROM tm_tran_notifications WHERE control_node = p_node_name AND pending = 1);
END //

-- The next store-and-forward transactions of a sink node after p_min_tran_nr, at most
-- p_fetch_size of them, in tran_nr order.
CREATE OR REPLACE PROCEDURE tm_tran_get_sf_trans(IN p_node_name VARCHAR(30), IN p_fetch_size INT, IN p_min_tran_nr BIGINT)
BEGIN
    SELECT tran_nr, card_acceptor_term_id, card_acceptor_id_code, acquiring_inst, msg_type, state
    FROM tm_trans
    WHERE sink_node = p_node_name AND state > 2 AND state < 97 AND tran_nr > p_min_tran_nr
    ORDER BY tran_nr
    LIMIT p_fetch_size;
END //

-- The next pending notifications of a control node after p_min_tran_nr, up to
-- p_max_advice_tran_nr (-1: no limit), at most p_fetch_size of them.
CREATE OR REPLACE PROCEDURE tm_tran_get_pending_notifs(IN p_node_name VARCHAR(30), IN p_fetch_size BIGINT,
    IN p_min_tran_nr BIGINT, IN p_max_advice_tran_nr BIGINT)
BEGIN
    SELECT t.tran_nr, t.card_acceptor_term_id, t.card_acceptor_id_code, t.acquiring_inst, t.msg_type, t.state
    FROM tm_tran_notifications n JOIN tm_trans t ON t.tran_nr = n.tran_nr
    WHERE n.control_node = p_node_name AND n.pending = 1 AND t.tran_nr > p_min_tran_nr
      AND (p_max_advice_tran_nr = -1 OR t.tran_nr <= p_max_advice_tran_nr)
    ORDER BY t.tran_nr
    LIMIT p_fetch_size;
END //

-- The first transaction in a sink node's store-and-forward queue, if it waits for a
-- reconciliation advice response (state 6).
CREATE OR REPLACE PROCEDURE tm_tran_get_top_recon_advice(IN p_node_name VARCHAR(30))
BEGIN
    SELECT tran_nr
    FROM (SELECT tran_nr, state FROM tm_trans
          WHERE sink_node = p_node_name AND state > 2 AND state < 97
          ORDER BY tran_nr LIMIT 1) top
    WHERE state = 6;
END //

-- Aborts a transaction that cannot be forwarded: it goes to state 100 (error), keeping the state
-- it was in, the reason and the response code, and the sink node's echo data when given.
-- p_in_msg_type is the type of the message that the queue was to send.
CREATE OR REPLACE PROCEDURE tm_tran_abort(IN p_tran_nr BIGINT, IN p_reason INT, IN p_rsp_code CHAR(2),
    IN p_sink_node_echo_data VARCHAR(255), IN p_in_msg_type INT)
BEGIN
    UPDATE tm_trans_1
    SET abort_state = state, state = 100, abort_time = NOW(3), abort_reason = p_reason, abort_rsp_code = p_rsp_code,
        sink_node_echo_data = COALESCE(p_sink_node_echo_data, sink_node_echo_data)
    WHERE tran_nr = p_tran_nr;
END //

DELIMITER ;

-- VIP cards: the card acceptor limits that a card of its own stands in with when the account's
-- limits do not approve (sdk.card.Vipcard.get, "{?= call tm_vipcard_get}": the return value is the
-- first parameter, 0 if the PAN is a VIP card, 1 if not; then the authorization id response, the
-- local authorization cash, transaction and intervention limits and the offline ones).
CREATE TABLE IF NOT EXISTS tm_vipcards (
    pan                             VARCHAR(255) NOT NULL PRIMARY KEY,
    auth_id_rsp                     VARCHAR(6) NULL,
    local_auth_cash_limit           DOUBLE NOT NULL DEFAULT 0,
    local_auth_tran_auto_limit      DOUBLE NOT NULL DEFAULT 0,
    local_auth_intervene_limit      DOUBLE NOT NULL DEFAULT 0,
    offline_cash_limit              DOUBLE NOT NULL DEFAULT 0,
    offline_tran_auto_limit         DOUBLE NOT NULL DEFAULT 0,
    offline_tran_intervene_limit    DOUBLE NOT NULL DEFAULT 0
);

DELIMITER //

CREATE OR REPLACE PROCEDURE tm_vipcard_get(OUT p_return INT, IN p_pan VARCHAR(255), OUT p_auth_id_rsp VARCHAR(6),
    OUT p_local_auth_cash_limit DOUBLE, OUT p_local_auth_tran_auto_limit DOUBLE, OUT p_local_auth_intervene_limit DOUBLE,
    OUT p_offline_cash_limit DOUBLE, OUT p_offline_tran_auto_limit DOUBLE, OUT p_offline_tran_intervene_limit DOUBLE)
BEGIN
    SET p_return = 1;
    SELECT 0, auth_id_rsp, local_auth_cash_limit, local_auth_tran_auto_limit, local_auth_intervene_limit,
           offline_cash_limit, offline_tran_auto_limit, offline_tran_intervene_limit
    INTO p_return, p_auth_id_rsp, p_local_auth_cash_limit, p_local_auth_tran_auto_limit, p_local_auth_intervene_limit,
         p_offline_cash_limit, p_offline_tran_auto_limit, p_offline_tran_intervene_limit
    FROM tm_vipcards WHERE pan = p_pan;
END //

DELIMITER ;
