-- Stand-in (MariaDB) for the configuration and status of the nodes: the interchanges and POS entity
-- processors (sdk.node: InterchangesConfigManager, NodeConfiguration, Interchange,
-- IntegrationDriverManager, PosEntityProcessor) and their active/active links (sdk.activelink:
-- ActiveLinkConfigManager, ActiveLink, PersistentQueue, ActiveLinkCleaner). The columns are those
-- the callers send and read, in their order. Reloading is harmless.

-- The nodes, by the application (node_interface, the task) that runs them; source_port and
-- sink_port are the ports of the node's <name>.source and <name>.sink SAPs that the Transaction
-- Manager connects to, source_node and sink_node the Transaction Manager's nodes behind them.
CREATE TABLE IF NOT EXISTS node (
    node             VARCHAR(128) NOT NULL PRIMARY KEY,
    node_interface   VARCHAR(128) NOT NULL,
    command_port     INT NULL,
    source_port      INT NULL,
    source_kwp       VARCHAR(128) NULL,
    sink_port        INT NULL,
    sink_kwp         VARCHAR(128) NULL,
    user_params      VARCHAR(4000) NULL,
    support_team     INT NOT NULL DEFAULT 0,
    source_node      VARCHAR(128) NULL,
    sink_node        VARCHAR(128) NULL,
    active_active    TINYINT NOT NULL DEFAULT 0,
    extended_data    VARCHAR(4000) NULL,
    status_condition INT NULL,
    status           VARCHAR(4000) NULL,
    last_update      DATETIME(3) NULL,
    INDEX (node_interface)
);

-- The SAPs of a node towards its remote party; sap_type 0 is a client SAP, any other a server SAP;
-- protocol as sdk.node.Protocol (0 is TCP with the Belvidor header).
CREATE TABLE IF NOT EXISTS node_saps (
    node             VARCHAR(128) NOT NULL,
    sap_name         VARCHAR(128) NOT NULL,
    sap_type         INT NOT NULL,
    protocol         INT NOT NULL,
    address          VARCHAR(255) NULL,
    setup_data       VARCHAR(4000) NULL,
    secure           TINYINT NOT NULL DEFAULT 0,
    max_nr_conn      INT NOT NULL DEFAULT 1,
    conn_status      INT NULL,
    filter_properties VARCHAR(4000) NULL,
    participant_id   INT NULL,
    destination_id   VARCHAR(128) NULL,
    PRIMARY KEY (node, sap_name)
);

-- The connections made or accepted on a node's SAPs; the address is "<host>,<port>"; direction 0
-- incoming, 1 outgoing, 2 both; the timeouts are in seconds.
CREATE TABLE IF NOT EXISTS node_conns (
    node             VARCHAR(128) NOT NULL,
    sap_name         VARCHAR(128) NOT NULL,
    address          VARCHAR(255) NOT NULL,
    setup_data       VARCHAR(4000) NULL,
    direction        INT NOT NULL DEFAULT 2,
    priority         INT NOT NULL DEFAULT 1,
    demand           TINYINT NOT NULL DEFAULT 0,
    connect_timeout  INT NOT NULL DEFAULT 30,
    inactivity_timeout INT NOT NULL DEFAULT 60,
    conn_status      INT NULL,
    PRIMARY KEY (sap_name, address)
);

-- The source nodes of a POS entity processor (the Transaction Manager's nodes it feeds), with the
-- port of the node's SAP for each, its key (KWP), its own user parameters and its participant.
CREATE TABLE IF NOT EXISTS node_posentity_srcnodes (
    node             VARCHAR(128) NOT NULL,
    source_node      VARCHAR(128) NOT NULL,
    port             INT NULL,
    kwp_name         VARCHAR(128) NULL,
    user_params      VARCHAR(4000) NULL,
    participant_id   INT NULL,
    PRIMARY KEY (node, source_node)
);

-- The integration drivers of a node's source (source_pipeline 1) or sink (0) pipeline, by position;
-- a POS entity processor's are by participant (NULL: the default pipeline).
CREATE TABLE IF NOT EXISTS tm_integration_pipeline (
    node             VARCHAR(128) NOT NULL,
    source_pipeline  TINYINT NOT NULL,
    name             VARCHAR(128) NOT NULL,
    position_in_pipeline INT NOT NULL,
    integration_driver VARCHAR(255) NOT NULL,
    integration_driver_parameters VARCHAR(4000) NULL,
    classname        VARCHAR(255) NULL,
    custom_class_parameters VARCHAR(4000) NULL,
    participant_id   INT NULL,
    PRIMARY KEY (node, source_pipeline, name)
);

DELIMITER //

CREATE OR REPLACE PROCEDURE nodes_get(IN p_node_interface VARCHAR(128))
BEGIN
    SELECT node FROM node WHERE node_interface = p_node_interface ORDER BY node;
END //

-- Answers 1 in p_found when the node is configured, else 0.
CREATE OR REPLACE PROCEDURE node_get(IN p_node VARCHAR(128), OUT p_found INT)
BEGIN
    SELECT command_port, source_port, source_kwp, sink_port, sink_kwp, user_params, support_team,
           source_node, sink_node, active_active, extended_data
    FROM node
    WHERE node = p_node;
    SET p_found = (SELECT COUNT(*) FROM node WHERE node = p_node);
END //

CREATE OR REPLACE PROCEDURE node_saps_get(IN p_node VARCHAR(128))
BEGIN
    SELECT sap_name, sap_type, protocol, address, setup_data, secure, max_nr_conn, conn_status,
           filter_properties, participant_id, destination_id
    FROM node_saps
    WHERE node = p_node;
END //

CREATE OR REPLACE PROCEDURE node_conns_get(IN p_node VARCHAR(128))
BEGIN
    SELECT sap_name, address, setup_data, direction, priority, demand, connect_timeout, inactivity_timeout
    FROM node_conns
    WHERE node = p_node;
END //

CREATE OR REPLACE PROCEDURE node_posentity_srcnodes_get(IN p_node VARCHAR(128))
BEGIN
    SELECT source_node, port, kwp_name, user_params, participant_id
    FROM node_posentity_srcnodes
    WHERE node = p_node;
END //

CREATE OR REPLACE PROCEDURE node_participants_srcnodes_get(IN p_node VARCHAR(128))
BEGIN
    SELECT participant_id, source_node
    FROM node_posentity_srcnodes
    WHERE node = p_node AND participant_id IS NOT NULL;
END //

CREATE OR REPLACE PROCEDURE tm_integration_pipeline_get(IN p_node VARCHAR(128), IN p_source_pipeline INT)
BEGIN
    SELECT name, position_in_pipeline, integration_driver, integration_driver_parameters, classname,
           custom_class_parameters
    FROM tm_integration_pipeline
    WHERE node = p_node AND source_pipeline = p_source_pipeline
    ORDER BY position_in_pipeline;
END //

-- A POS entity processor's pipelines, by participant.
CREATE OR REPLACE PROCEDURE node_partcpnt_nids_get(IN p_node VARCHAR(128), IN p_source_pipeline INT)
BEGIN
    SELECT participant_id, name, position_in_pipeline, integration_driver, integration_driver_parameters,
           classname, custom_class_parameters
    FROM tm_integration_pipeline
    WHERE node = p_node AND source_pipeline = p_source_pipeline
    ORDER BY participant_id, position_in_pipeline;
END //

-- A terminal (term, 60_tools.sql and 80_tools.sql) as APosEntity.getTerminalInfo reads it; columns
-- 14 and 15 are not read. The participant is that of the terminal's row: the POS entity processor
-- refuses a terminal of another participant than the source node's.
CREATE OR REPLACE PROCEDURE node_terminal_info_get(IN p_terminal_id VARCHAR(32), IN p_participant_id INT)
BEGIN
    SELECT id, short_name, term_type, term_active, support_team, term_condition, card_acceptor,
           participant_id, pos_geographic_data, sponsor_bank, pos_data_code, serial_nr, date_deployed,
           NULL, NULL, status, hardware_config, value_bars, miscellaneous, security_team, media_team,
           supplies_team, terminal_mode
    FROM term
    WHERE id = p_terminal_id;
END //

CREATE OR REPLACE PROCEDURE node_update_status(IN p_node VARCHAR(128), IN p_status_condition INT, IN p_status VARCHAR(4000))
BEGIN
    UPDATE node
    SET status_condition = p_status_condition, status = p_status, last_update = NOW(3)
    WHERE node = p_node;
END //

CREATE OR REPLACE PROCEDURE node_update_sap_conn_status(IN p_node VARCHAR(128), IN p_sap_name VARCHAR(128), IN p_conn_status INT)
BEGIN
    UPDATE node_saps SET conn_status = p_conn_status WHERE node = p_node AND sap_name = p_sap_name;
END //

CREATE OR REPLACE PROCEDURE node_update_remote_conn_status(IN p_sap_name VARCHAR(128), IN p_address VARCHAR(255), IN p_conn_status INT)
BEGIN
    UPDATE node_conns SET conn_status = p_conn_status WHERE sap_name = p_sap_name AND address = p_address;
END //

-- The signed-on state (NULL when unknown) of a Transaction Manager node, kept in the Transaction
-- Manager's tm_nodes.
CREATE OR REPLACE PROCEDURE node_update_signed_on_status(IN p_node VARCHAR(128), IN p_signed_on INT)
BEGIN
    UPDATE tm_nodes SET is_signed_on = p_signed_on WHERE node_name = p_node;
END //

-- The support events of an interchange and of a terminal (sdk.eventrecorder.InterchangeSupportStrategy,
-- PosEntitySupportStrategy): kept in sf_supp_evt_log (02_support_events.sql) as the application's
-- are, the interchange (node) or the terminal (its short name) as the supported entity.
CREATE OR REPLACE PROCEDURE node_supp_log_intevt_and_close(
    IN p_int_name VARCHAR(128), IN p_application_name VARCHAR(128), IN p_interface_name VARCHAR(128),
    IN p_event_id INT,
    IN p_param_1 VARCHAR(4000), IN p_param_2 VARCHAR(4000), IN p_param_3 VARCHAR(4000),
    IN p_param_4 VARCHAR(4000), IN p_param_5 VARCHAR(4000), IN p_param_6 VARCHAR(4000),
    IN p_param_7 VARCHAR(4000), IN p_param_8 VARCHAR(4000), IN p_param_9 VARCHAR(4000),
    IN p_param_10 VARCHAR(4000), IN p_close_event_ids VARCHAR(4000), OUT p_event_nr BIGINT,
    IN p_binary_data BLOB)
BEGIN
    CALL sf_supp_log_app_evt_and_close(p_int_name, p_interface_name, p_event_id, p_param_1, p_param_2,
        p_param_3, p_param_4, p_param_5, p_param_6, p_param_7, p_param_8, p_param_9, p_param_10,
        p_close_event_ids, p_event_nr, p_binary_data);
END //

-- A Transaction Manager node event of a node of an interchange (TranmgrSupportStrategy): as
-- sf_supp_logappevtclosebyevtnr (10_tranmgr.sql), the interchange as the supported entity.
CREATE OR REPLACE PROCEDURE node_supp_logintevt_closeevtnr(IN p_int_name VARCHAR(128),
    IN p_application_name VARCHAR(128), IN p_interface_name VARCHAR(128), IN p_event_id INT,
    IN p_param_1 VARCHAR(4000), IN p_param_2 VARCHAR(4000), IN p_param_3 VARCHAR(4000),
    IN p_param_4 VARCHAR(4000), IN p_param_5 VARCHAR(4000), IN p_param_6 VARCHAR(4000),
    IN p_param_7 VARCHAR(4000), IN p_param_8 VARCHAR(4000), IN p_param_9 VARCHAR(4000),
    IN p_param_10 VARCHAR(4000), IN p_event_nr_to_close BIGINT, IN p_closed_by VARCHAR(128),
    OUT p_severity INT, OUT p_event_nr BIGINT)
BEGIN
    CALL sf_supp_logappevtclosebyevtnr(p_int_name, p_interface_name, p_event_id, p_param_1, p_param_2,
        p_param_3, p_param_4, p_param_5, p_param_6, p_param_7, p_param_8, p_param_9, p_param_10,
        p_event_nr_to_close, p_closed_by, p_severity, p_event_nr);
END //

CREATE OR REPLACE PROCEDURE node_supp_close_all_int_evts(IN p_int_name VARCHAR(128),
    IN p_interface_name VARCHAR(128), IN p_operator VARCHAR(128), IN p_send_notifications INT)
BEGIN
    CALL sf_supp_close_evts_notify(p_interface_name, p_int_name, p_operator, NULL, p_send_notifications);
END //

CREATE OR REPLACE PROCEDURE node_supp_log_term_evtandclose(
    IN p_term_name VARCHAR(128), IN p_application_name VARCHAR(128), IN p_interface_name VARCHAR(128),
    IN p_event_id INT,
    IN p_param_1 VARCHAR(4000), IN p_param_2 VARCHAR(4000), IN p_param_3 VARCHAR(4000),
    IN p_param_4 VARCHAR(4000), IN p_param_5 VARCHAR(4000), IN p_param_6 VARCHAR(4000),
    IN p_param_7 VARCHAR(4000), IN p_param_8 VARCHAR(4000), IN p_param_9 VARCHAR(4000),
    IN p_param_10 VARCHAR(4000), IN p_close_event_ids VARCHAR(4000), OUT p_event_nr BIGINT,
    IN p_binary_data BLOB)
BEGIN
    CALL sf_supp_log_app_evt_and_close(p_term_name, p_interface_name, p_event_id, p_param_1, p_param_2,
        p_param_3, p_param_4, p_param_5, p_param_6, p_param_7, p_param_8, p_param_9, p_param_10,
        p_close_event_ids, p_event_nr, p_binary_data);
END //

CREATE OR REPLACE PROCEDURE node_supp_close_all_term_evts(IN p_term_name VARCHAR(128),
    IN p_interface_name VARCHAR(128), IN p_operator VARCHAR(128), IN p_send_notifications INT)
BEGIN
    CALL sf_supp_close_evts_notify(p_interface_name, p_term_name, p_operator, NULL, p_send_notifications);
END //

DELIMITER ;

-- ---------------------------------------------------------------------------------------------
-- Active/active links (sdk.activelink). The link of an entity (an application, or the node of an
-- interchange) to its partner: its client connects to the partner's server at
-- client_connection_parameters ("<host>,<port>"), its server listens at
-- server_connection_parameters; the leadership election settings and the local redirect timeout.
-- Its store-and-forward and state update queues are aa_msg_q_cfg rows (70_maintenance.sql) named
-- by the entity; their messages are aa_msg_q rows, state 0 queued, then as
-- sdk.extract.ActiveActiveMessageData.State (99 and above final: 99 delivered, 100 aborted, 101
-- replaced with newer).

CREATE TABLE IF NOT EXISTS aa_lnk_cfg (
    application_name VARCHAR(128) NOT NULL PRIMARY KEY,
    server_name      VARCHAR(128) NULL,
    server_nr        INT NOT NULL DEFAULT 0,
    client_connection_parameters VARCHAR(255) NOT NULL,
    server_connection_parameters VARCHAR(255) NOT NULL,
    leadership_election INT NOT NULL DEFAULT 0,
    leadership_notification_freq INT NOT NULL DEFAULT 0,
    leadership_vote_timeout INT NOT NULL DEFAULT 0,
    leadership_vote_repeat_limit INT NOT NULL DEFAULT 0,
    lost_leadership_timeout INT NOT NULL DEFAULT 0,
    leadership_startup_delay INT NOT NULL DEFAULT 0,
    local_redirect_timeout BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS aa_entity_param (
    application_name VARCHAR(128) NOT NULL,
    parm_name        VARCHAR(128) NOT NULL,
    parm_value       VARCHAR(4000) NULL,
    PRIMARY KEY (application_name, parm_name)
);

-- The state of each link, as its ActiveLink last wrote it.
CREATE TABLE IF NOT EXISTS aa_lnk_status (
    application_name VARCHAR(128) NOT NULL PRIMARY KEY,
    client_connected INT NOT NULL,
    server_connected INT NOT NULL,
    incoming_saf_q_size INT NOT NULL,
    outgoing_saf_q_size INT NOT NULL,
    incoming_state_q_size INT NOT NULL,
    outgoing_state_q_size INT NOT NULL,
    last_update      DATETIME(3) NOT NULL
);

DELIMITER //

CREATE OR REPLACE PROCEDURE aa_get_lnk_cfg(IN p_application_name VARCHAR(128))
BEGIN
    SELECT server_name, server_nr, client_connection_parameters, server_connection_parameters,
           leadership_election, leadership_notification_freq, leadership_vote_timeout,
           leadership_vote_repeat_limit, lost_leadership_timeout, leadership_startup_delay,
           local_redirect_timeout
    FROM aa_lnk_cfg
    WHERE application_name = p_application_name;
END //

CREATE OR REPLACE PROCEDURE aa_get_msg_q_cfg(IN p_application_name VARCHAR(128), IN p_queue_name VARCHAR(128))
BEGIN
    SELECT queue_id, max_in_flight, timeout_period, transmission_limit, completed_msg_retention_period,
           aborted_msg_retention_period, undelivered_msg_drop_dead_age
    FROM aa_msg_q_cfg
    WHERE application_name = p_application_name AND queue_name = p_queue_name;
END //

CREATE OR REPLACE PROCEDURE aa_entity_param_get(IN p_application_name VARCHAR(128))
BEGIN
    SELECT parm_name, parm_value FROM aa_entity_param WHERE application_name = p_application_name;
END //

CREATE OR REPLACE PROCEDURE aa_lnk_update_status(IN p_application_name VARCHAR(128), IN p_client_connected INT,
    IN p_server_connected INT, IN p_incoming_saf_q_size INT, IN p_outgoing_saf_q_size INT,
    IN p_incoming_state_q_size INT, IN p_outgoing_state_q_size INT)
BEGIN
    REPLACE INTO aa_lnk_status (application_name, client_connected, server_connected, incoming_saf_q_size,
        outgoing_saf_q_size, incoming_state_q_size, outgoing_state_q_size, last_update)
    VALUES (p_application_name, p_client_connected, p_server_connected, p_incoming_saf_q_size,
        p_outgoing_saf_q_size, p_incoming_state_q_size, p_outgoing_state_q_size, NOW(3));
END //

-- Queues a message (its data in short_data, or in long_data when larger), first replacing the
-- entity's undelivered messages in the queue when p_abort_older is 1; answers the new message's
-- number and how many were replaced.
CREATE OR REPLACE PROCEDURE aa_q_msg(IN p_queue_id INT, IN p_entity_id VARCHAR(128), IN p_msg_type INT,
    IN p_ext_msg_type INT, IN p_short_data VARBINARY(8000), IN p_long_data LONGBLOB, IN p_abort_older INT)
BEGIN
    DECLARE v_replaced INT DEFAULT 0;
    IF p_abort_older = 1 THEN
        UPDATE aa_msg_q SET state = 101, last_updated = NOW(3)
        WHERE queue_id = p_queue_id AND entity_id <=> p_entity_id AND state < 99;
        SET v_replaced = ROW_COUNT();
    END IF;
    INSERT INTO aa_msg_q (queue_id, state, entity_id, msg_type, ext_msg_type, last_updated, short_data, long_data)
    VALUES (p_queue_id, 0, p_entity_id, p_msg_type, p_ext_msg_type, NOW(3), p_short_data, p_long_data);
    SELECT LAST_INSERT_ID(), v_replaced;
END //

-- Up to p_fetch_size undelivered messages of the queue after message p_last_message_nr, in order;
-- under local redirect without those left to the partner (51, not processed locally).
CREATE OR REPLACE PROCEDURE aa_get_pending(IN p_queue_id INT, IN p_last_message_nr BIGINT,
    IN p_local_redirect INT, IN p_fetch_size INT)
BEGIN
    SELECT message_nr, state, entity_id, msg_type, ext_msg_type, short_data, long_data
    FROM aa_msg_q
    WHERE queue_id = p_queue_id AND message_nr > p_last_message_nr AND state < 99
      AND (p_local_redirect = 0 OR state <> 51)
    ORDER BY message_nr
    LIMIT p_fetch_size;
END //

CREATE OR REPLACE PROCEDURE aa_ack_msg(IN p_message_nr BIGINT, IN p_delete_completed INT)
BEGIN
    IF p_delete_completed = 1 THEN
        DELETE FROM aa_msg_q WHERE message_nr = p_message_nr;
    ELSE
        UPDATE aa_msg_q SET state = 99, last_updated = NOW(3) WHERE message_nr = p_message_nr;
    END IF;
END //

-- Counts a failed send; answers the message's retry count.
CREATE OR REPLACE PROCEDURE aa_msg_sendfail(IN p_message_nr BIGINT)
BEGIN
    UPDATE aa_msg_q SET retry_count = retry_count + 1, last_updated = NOW(3) WHERE message_nr = p_message_nr;
    SELECT retry_count FROM aa_msg_q WHERE message_nr = p_message_nr;
END //

CREATE OR REPLACE PROCEDURE aa_abort_msg(IN p_message_nr BIGINT, IN p_delete_completed INT)
BEGIN
    IF p_delete_completed = 1 THEN
        DELETE FROM aa_msg_q WHERE message_nr = p_message_nr;
    ELSE
        UPDATE aa_msg_q SET state = 100, last_updated = NOW(3) WHERE message_nr = p_message_nr;
    END IF;
END //

CREATE OR REPLACE PROCEDURE aa_update_msg(IN p_message_nr BIGINT, IN p_state INT, IN p_delete_completed INT)
BEGIN
    IF p_delete_completed = 1 AND p_state >= 99 THEN
        DELETE FROM aa_msg_q WHERE message_nr = p_message_nr;
    ELSE
        UPDATE aa_msg_q SET state = p_state, last_updated = NOW(3) WHERE message_nr = p_message_nr;
    END IF;
END //

CREATE OR REPLACE PROCEDURE aa_get_q_len(IN p_queue_id INT)
BEGIN
    SELECT COUNT(*) FROM aa_msg_q WHERE queue_id = p_queue_id AND state < 99;
END //

DELIMITER ;
