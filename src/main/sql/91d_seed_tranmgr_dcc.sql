-- Seed configuration of the Transaction Manager's UI functions and dynamic currency conversion
-- for a run on this machine (after 91_seed_tranmgr.sql).

-- UI functions (tm_ui_functions_to_tm): the sink node "UF Sink Node", whose interchange the
-- Transaction Manager connects to at 127.0.0.1:47680, serves the issuer "UF Issuer", so that a
-- hotcard notification the user interface asks for that issuer is sent on to it (the node
-- forwards to its remote end, so "UF Issuer" needs no authorizer in tm_issuers).
REPLACE INTO tm_nodes (node_name, ip_address, port_nr, recon_granularity, request_timeout, currency_code)
VALUES ('UF Sink Node', '127.0.0.1', '47680', 3, 30, '710');

REPLACE INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type, issuer_name)
VALUES ('UF Sink Node', 1, 3, 0, 'UF Issuer');

-- Dynamic currency conversion: the source node "DCC Source Node" (127.0.0.1:47681), of the
-- routing group "DCC", whose accepted DCC offers of the provider with routing id "DCCP1" go to the
-- sink node "DCC Sink Node" (127.0.0.1:47682), the provider's acquirer; the offers are in US
-- dollars (840) for the rand (710) of the terminal.
REPLACE INTO tm_currencies (currency_code, alpha_code, name, nr_decimals, rate)
VALUES ('840', 'USD', 'US Dollar', 2, 1);

REPLACE INTO tm_nodes (node_name, ip_address, port_nr, recon_granularity, request_timeout, currency_code)
VALUES ('DCC Source Node', '127.0.0.1', '47681', 3, 30, '710'),
       ('DCC Sink Node', '127.0.0.1', '47682', 3, 30, '710');

REPLACE INTO tm_source_nodes (node, routing_group, card_set)
VALUES ('DCC Source Node', 'DCC', 'Default');

REPLACE INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type)
VALUES ('DCC Sink Node', 1, 3, 0);

DELETE FROM tm_routes_by_dcc_provider WHERE routing_group = 'DCC' AND dcc_provider_id = 'DCCP1';
INSERT INTO tm_routes_by_dcc_provider (node, sink_node_group, routing_group, dcc_provider_id, draft_capture)
VALUES ('DCC Sink Node', NULL, 'DCC', 'DCCP1', 0);

-- The DCC provider, the external processing node "DCC Node" (127.0.0.1:47683), is asked for an
-- offer for the transactions of "DCC Source Node" to "DCC Sink Node" (routing group "DCC",
-- institution 87654321) that DCC is allowed for (private field 48 "YUU"), when the card's currency
-- (BIN 411111: US dollars, DCC BIN list "DCC Bin List" of group "DCC Bins") differs from the
-- transaction's. DCC is allowed for the debit cards at card acceptor DCC000000000001.
REPLACE INTO tm_nodes (node_name, ip_address, port_nr, recon_granularity, request_timeout, currency_code)
VALUES ('DCC Node', '127.0.0.1', '47683', 3, 30, '710');

REPLACE INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type, external_processing_type,
                            dcc_bin_list_group)
VALUES ('DCC Node', 1, 3, 1, 'DynamicCurrencyConversion', 'DCC Bins');

DELETE FROM tm_ext_proc_nodes WHERE source_node = 'DCC Source Node';
INSERT INTO tm_ext_proc_nodes (ext_proc_node, source_node, sink_node, processing_type, transaction_profile)
VALUES ('DCC Node', 'DCC Source Node', 'DCC Sink Node', 'DynamicCurrencyConversion', NULL);

DELETE FROM tm_routes_by_inst WHERE node = 'DCC Sink Node' AND routing_group = 'DCC' AND institution = '87654321';
INSERT INTO tm_routes_by_inst (node, sink_node_group, routing_group, institution, draft_capture)
VALUES ('DCC Sink Node', NULL, 'DCC', '87654321', 0);

REPLACE INTO tm_dcc_bin_list_groups (participant_id, bin_list_group_name) VALUES (NULL, 'DCC Bins');
REPLACE INTO tm_dcc_bin_list_group_map (bin_list_group_name, bin_list_name) VALUES ('DCC Bins', 'DCC Bin List');
REPLACE INTO tm_dcc_bin_lists (bin_list_name, participant_id) VALUES ('DCC Bin List', NULL);
DELETE FROM tm_dcc_bins WHERE bin_list_name = 'DCC Bin List';
INSERT INTO tm_dcc_bins (bin_list_name, bin, pan_length, currency_code) VALUES ('DCC Bin List', '411111', 16, '840');
-- ... and in the currency BIN loader's active table (tm_dcc_bins_lock, 60_tools.sql), from which a
-- load of another list puts it back into tm_dcc_bins.
DELETE FROM tm_dcc_bins_1 WHERE bin_list_name = 'DCC Bin List';
DELETE FROM tm_dcc_bins_2 WHERE bin_list_name = 'DCC Bin List';
INSERT INTO tm_dcc_bins_1 (bin_list_name, bin, pan_length, currency) SELECT 'DCC Bin List', '411111', 16, '840' FROM tm_dcc_bins_lock WHERE x_lock = 1;
INSERT INTO tm_dcc_bins_2 (bin_list_name, bin, pan_length, currency) SELECT 'DCC Bin List', '411111', 16, '840' FROM tm_dcc_bins_lock WHERE x_lock = 2;

DELETE FROM tm_dcc_cfg WHERE card_acceptor = 'DCC000000000001';
INSERT INTO tm_dcc_cfg (participant_id, card_acceptor, term_id, allow_dcc, amount_range_min, amount_range_max,
                        amount_range_currency_code, allowed_tran_types, allow_ctls)
VALUES (NULL, 'DCC000000000001', NULL, 1, NULL, NULL, NULL, NULL, NULL);
DELETE FROM tm_dcc_card_type_cfg WHERE card_acceptor = 'DCC000000000001';
INSERT INTO tm_dcc_card_type_cfg (participant_id, card_type, card_acceptor, allow_dcc)
VALUES (NULL, 'Debit', 'DCC000000000001', 1);
