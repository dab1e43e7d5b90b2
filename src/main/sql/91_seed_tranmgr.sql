-- Seed configuration of the Transaction Manager for a run on this machine: the application
-- "Transaction Manager" (App "Transaction Manager" 1 belvidor.realtime.apps.tranmgr.TransactionManager)
-- with its command port on 127.0.0.1:47601; one source node, "Source Node", whose interchange the
-- Transaction Manager connects to at 127.0.0.1:47610 (reserved.tools.injectors.Source), one sink
-- node, "Sink Node", at 127.0.0.1:47611 (reserved.tools.injectors.Sink), and the route between
-- them: the source node's transactions for receiving institution 87654321 (field 100) go to the
-- sink node. Both nodes settle per node in rand (710); the sink node forwards every transaction to
-- its remote end (an acquirer-side authorizer that does not stand in).

INSERT IGNORE INTO tasks (task_name, task_type, command_host, command_port)
VALUES ('Transaction Manager', 0, '127.0.0.1', 47601);

REPLACE INTO tm_currencies (currency_code, alpha_code, name, nr_decimals, rate)
VALUES ('710', 'ZAR', 'South African Rand', 2, 1);

REPLACE INTO tm_nodes (node_name, ip_address, port_nr, recon_granularity, request_timeout, currency_code)
VALUES ('Source Node', '127.0.0.1', '47610', 3, 30, '710'),
       ('Sink Node', '127.0.0.1', '47611', 3, 30, '710');

REPLACE INTO tm_source_nodes (node, routing_group, card_set)
VALUES ('Source Node', 'Default', 'Default');

REPLACE INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type)
VALUES ('Sink Node', 1, 3, 0);

DELETE FROM tm_routes_by_inst WHERE node = 'Sink Node' AND routing_group = 'Default' AND institution = '87654321';
INSERT INTO tm_routes_by_inst (node, sink_node_group, routing_group, institution, draft_capture)
VALUES ('Sink Node', NULL, 'Default', '87654321', 0);

-- The cards that the source node's transactions are for: BIN 411111 (PAN length 16) of the card
-- product "Test Card" (card type "Debit", in the source node's card set "Default"), whose default
-- account (account type 00) allows goods and services (00) and is totalled in "Totals".
REPLACE INTO cp_card_types (card_type) VALUES ('Debit');
REPLACE INTO cp_card_sets (card_set) VALUES ('Default');
REPLACE INTO cp_allowed_cards (card_set, card_type) VALUES ('Default', 'Debit');
REPLACE INTO cp_card_profiles (card_profile) VALUES ('Default');
REPLACE INTO cp_cards (card, card_type, card_profile, foreign_card) VALUES ('Test Card', 'Debit', 'Default', 0);
DELETE FROM cp_bins WHERE bin = '411111' AND card = 'Test Card';
INSERT INTO cp_bins (bin, card, description, pan_length, exclude, issuer_connected, bin_list_supplier)
VALUES ('411111', 'Test Card', 'Test cards', 16, 0, 0, NULL);
REPLACE INTO cp_account_types (account_type_name, account_type) VALUES ('Default', '00');
REPLACE INTO cp_account_profiles (account_profile, account_type) VALUES ('Default', '00');
REPLACE INTO cp_allowed_trans (account_profile, tran_type) VALUES ('Default', '00');
REPLACE INTO cp_totals_groups (totals_group) VALUES ('Totals');
REPLACE INTO cp_attached_accounts (card, account_profile, totals_group) VALUES ('Test Card', 'Default', 'Totals');

-- A second sink node, "Slow Sink Node" at 127.0.0.1:47612, with a request timeout of 3 seconds,
-- for the transactions of receiving institution 87654322: the run for timeouts puts a Sink there
-- that answers later than that.
REPLACE INTO tm_nodes (node_name, ip_address, port_nr, recon_granularity, request_timeout, currency_code)
VALUES ('Slow Sink Node', '127.0.0.1', '47612', 3, 3, '710');
REPLACE INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type)
VALUES ('Slow Sink Node', 1, 3, 0);
DELETE FROM tm_routes_by_inst WHERE node = 'Slow Sink Node' AND routing_group = 'Default' AND institution = '87654322';
INSERT INTO tm_routes_by_inst (node, sink_node_group, routing_group, institution, draft_capture)
VALUES ('Slow Sink Node', NULL, 'Default', '87654322', 0);
