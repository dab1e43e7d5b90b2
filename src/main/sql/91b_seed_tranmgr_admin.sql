-- Seed configuration for the Transaction Manager's file update, reconciliation, administration and
-- network management classes and its operator commands (apps.tranmgr TranmgrAdminTest): a source
-- node "AdminSource" whose interchange the Transaction Manager connects to at 127.0.0.1:47640, a
-- sink node "AdminSink" at 127.0.0.1:47641 (both played by the test), the route from the source
-- node's routing group "Admin" to the sink node for receiving/acquiring institution 11112222, and
-- the route back from the sink node to the source node for that institution (issuer file update
-- advices; the sink node routes to source nodes). The source node may send file updates. The
-- command port of the test's Transaction Manager is registered as task "Transaction Manager tm8b"
-- on 127.0.0.1:47642. Node names have no blanks, so that operator commands can name them.

INSERT IGNORE INTO tasks (task_name, task_type, command_host, command_port)
VALUES ('Transaction Manager tm8b', 0, '127.0.0.1', 47642);

REPLACE INTO tm_nodes (node_name, ip_address, port_nr, recon_granularity, request_timeout, currency_code,
    batch_management, business_date_name)
VALUES ('AdminSource', '127.0.0.1', '47640', 3, 30, '710', NULL, NULL),
       ('AdminSink', '127.0.0.1', '47641', 3, 30, '710', 2, 'AdminCal');

-- The sink node's batches follow the business calendar "AdminCal" (internal business date): every
-- day of the week a business day, advancing at midnight; the test sets its holidays.
REPLACE INTO tm_business_calendars (name, advance_time, sunday, monday, tuesday, wednesday, thursday, friday, saturday)
VALUES ('AdminCal', '2000-01-01 00:00:00', 1, 1, 1, 1, 1, 1, 1);

REPLACE INTO tm_source_nodes (node, routing_group, card_set, allow_file_updates)
VALUES ('AdminSource', 'Admin', 'Default', 1);

REPLACE INTO tm_sink_nodes (node, authorizer_type, authorization_capability, sink_node_type, should_route_to_source)
VALUES ('AdminSink', 1, 3, 0, 1);

DELETE FROM tm_routes_by_inst WHERE node = 'AdminSink' AND routing_group = 'Admin' AND institution = '11112222';
INSERT INTO tm_routes_by_inst (node, sink_node_group, routing_group, institution, draft_capture)
VALUES ('AdminSink', NULL, 'Admin', '11112222', 0);

REPLACE INTO tm_routes_by_sink_inst (sink_node, institution, source_node)
VALUES ('AdminSink', '11112222', 'AdminSource');

-- Administration (0600/0620, transaction type 90) is allowed on the test cards' default account
-- (account profile "Default" of 91_seed_tranmgr.sql).
REPLACE INTO cp_allowed_trans (account_profile, tran_type) VALUES ('Default', '90');
