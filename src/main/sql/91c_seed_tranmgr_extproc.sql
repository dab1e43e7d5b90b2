-- Seed configuration of the Transaction Manager's external processing for a run on this machine
-- (after 91_seed_tranmgr.sql, whose sink node "Sink Node", card BIN 411111 and route for
-- institution 87654321 it uses): a source node of its own, "RA Source Node", whose interchange the
-- Transaction Manager connects to at 127.0.0.1:47670, and the external processing node "RA Node"
-- at 127.0.0.1:47671 that analyses the risk of that source node's transactions to "Sink Node"
-- before they are authorised (processing type RiskAnalysis); it declines none for an absent or
-- referring result. The other source nodes' transactions are not analysed.

REPLACE INTO tm_nodes (node_name, ip_address, port_nr, recon_granularity, request_timeout, currency_code)
VALUES ('RA Source Node', '127.0.0.1', '47670', 3, 30, '710'),
       ('RA Node', '127.0.0.1', '47671', 3, 30, '710');

REPLACE INTO tm_source_nodes (node, routing_group, card_set)
VALUES ('RA Source Node', 'Default', 'Default');

REPLACE INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type, external_processing_type,
                            decline_referred_trans, decline_error_timeout_trans)
VALUES ('RA Node', 1, 3, 1, 'RiskAnalysis', 0, 0);

DELETE FROM tm_ext_proc_nodes WHERE source_node = 'RA Source Node';
INSERT INTO tm_ext_proc_nodes (ext_proc_node, source_node, sink_node, processing_type, transaction_profile)
VALUES ('RA Node', 'RA Source Node', 'Sink Node', 'RiskAnalysis', NULL);

-- Hotcards: the source node "HC Source Node" (127.0.0.1:47673), whose transactions for institution
-- 87654321 go (routing group "Hotcards") to the sink node "HC Sink Node" (127.0.0.1:47674), which
-- declines hotcards (tm_hotcards) before it sends a transaction on.
REPLACE INTO tm_nodes (node_name, ip_address, port_nr, recon_granularity, request_timeout, currency_code)
VALUES ('HC Source Node', '127.0.0.1', '47673', 3, 30, '710'),
       ('HC Sink Node', '127.0.0.1', '47674', 3, 30, '710');

REPLACE INTO tm_source_nodes (node, routing_group, card_set)
VALUES ('HC Source Node', 'Hotcards', 'Default');

REPLACE INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type, decline_hotcards)
VALUES ('HC Sink Node', 1, 3, 0, 1);

DELETE FROM tm_routes_by_inst WHERE node = 'HC Sink Node' AND routing_group = 'Hotcards' AND institution = '87654321';
INSERT INTO tm_routes_by_inst (node, sink_node_group, routing_group, institution, draft_capture)
VALUES ('HC Sink Node', NULL, 'Hotcards', '87654321', 0);
