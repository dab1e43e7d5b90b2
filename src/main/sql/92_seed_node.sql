-- Seed configuration of the nodes for a run on this machine: the interchange NODE_ICHG, run by the
-- application "Node Interchange" (App "Node Interchange" 1 belvidor.realtime.sdk.node.InterchangeProcessor
-- <interchange class> <driver class>), whose source SAP for the Transaction Manager listens on
-- 47201 and whose client SAP connects to its remote party at 127.0.0.1,47202 (e.g.
-- reserved.tools.injectors.Source).

INSERT IGNORE INTO tasks (task_name, task_type, command_host, command_port)
VALUES ('Node Interchange', 2, '127.0.0.1', 47200);

REPLACE INTO node (node, node_interface, command_port, source_port, source_node, support_team)
VALUES ('NODE_ICHG', 'Node Interchange', NULL, 47201, 'NODE_ICHG_SRC', 0);

REPLACE INTO node_saps (node, sap_name, sap_type, protocol, address, setup_data, secure, max_nr_conn)
VALUES ('NODE_ICHG', 'NODE_ICHG_REMOTE', 0, 0, NULL, NULL, 0, 1);

REPLACE INTO node_conns (node, sap_name, address, direction, priority, demand, connect_timeout, inactivity_timeout)
VALUES ('NODE_ICHG', 'NODE_ICHG_REMOTE', '127.0.0.1,47202', 2, 1, 0, 30, 60);

-- Two partner nodes, AA_NODE_A and AA_NODE_B, run by the application "Node Active Active", each
-- with an active/active link to the other (A's server on 47211, B's on 47212; leadership election
-- on, notified every second, a vote timing out after 2 s, 3 repeats, leadership lost after 5 s,
-- no startup delay) and its store-and-forward and state update queues.

INSERT IGNORE INTO tasks (task_name, task_type, command_host, command_port)
VALUES ('Node Active Active', 2, '127.0.0.1', 47210);

REPLACE INTO node (node, node_interface, source_port, active_active, support_team)
VALUES ('AA_NODE_A', 'Node Active Active', 47213, 1, 0),
       ('AA_NODE_B', 'Node Active Active', 47214, 1, 0);

REPLACE INTO aa_lnk_cfg (application_name, server_name, server_nr, client_connection_parameters,
                         server_connection_parameters, leadership_election, leadership_notification_freq,
                         leadership_vote_timeout, leadership_vote_repeat_limit, lost_leadership_timeout,
                         leadership_startup_delay, local_redirect_timeout)
VALUES ('AA_NODE_A', '127.0.0.1', 1, '127.0.0.1,47212', '127.0.0.1,47211', 1, 1, 2, 3, 5, 0, 0),
       ('AA_NODE_B', '127.0.0.1', 2, '127.0.0.1,47211', '127.0.0.1,47212', 1, 1, 2, 3, 5, 0, 0);

REPLACE INTO aa_msg_q_cfg (queue_id, application_name, queue_name, max_in_flight, timeout_period,
                           transmission_limit, completed_msg_retention_period, aborted_msg_retention_period,
                           undelivered_msg_drop_dead_age)
VALUES (47211, 'AA_NODE_A', 'Store-and-Forward', 10, 10, 5, 1, 1, 7),
       (47212, 'AA_NODE_A', 'State Update', 10, 10, 5, 1, 1, 7),
       (47213, 'AA_NODE_B', 'Store-and-Forward', 10, 10, 5, 1, 1, 7),
       (47214, 'AA_NODE_B', 'State Update', 10, 10, 5, 1, 1, 7);

-- The POS entity processor POS_ENTITY, run by the application "POS Entity" (App "POS Entity" 1
-- belvidor.realtime.sdk.node.PosEntityProcessor <APosEntity class>): its source node POS_ENTITY_SRC,
-- whose server SAP for the Transaction Manager listens on 47221, and the server SAP (TCP, Belvidor
-- header) on which its terminals connect, 127.0.0.1,47222; its terminal POS00001.

INSERT IGNORE INTO tasks (task_name, task_type, command_host, command_port)
VALUES ('POS Entity', 3, '127.0.0.1', 47220);

REPLACE INTO node (node, node_interface, source_port, source_node, support_team)
VALUES ('POS_ENTITY', 'POS Entity', 47221, 'POS_ENTITY_SRC', 0);

REPLACE INTO node_posentity_srcnodes (node, source_node, port)
VALUES ('POS_ENTITY', 'POS_ENTITY_SRC', 47221);

REPLACE INTO node_saps (node, sap_name, sap_type, protocol, address, secure, max_nr_conn)
VALUES ('POS_ENTITY', 'POS_ENTITY_TERMINALS', 1, 0, '127.0.0.1,47222', 0, 10);

INSERT IGNORE INTO term (id, short_name, term_type, term_active)
VALUES ('POS00001', 'POS Terminal 1', 21, 1);
