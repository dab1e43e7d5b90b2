-- Seed configuration of the stand-in database for a run on this machine: the Remote Monitor
-- application with its command port on 127.0.0.1, the address of its remote trace server (read by
-- the Remote Monitor and by every application's RemoteTracePublisher), the default support event
-- aggregation, and the Realtime Audit Trail switched off.

INSERT INTO tasks (task_name, task_type, command_host, command_port)
VALUES ('Remote Monitor', 4, '127.0.0.1', 47101);

INSERT INTO cfg_system_properties (application_name, property_name, property_value)
VALUES (NULL, 'belvidor.env.remote_tracing.host', '127.0.0.1'),
       (NULL, 'belvidor.env.remote_tracing.port', '47102');

INSERT INTO app_aggreg_cfg (application_name, aggregation_criteria, aggreg_high_volume,
                            aggreg_period_lens, no_aggreg_evt_ids, enable_aggregation, aggreg_time_unit)
VALUES (NULL, 0, 10, '5,10,30', NULL, 0, 60);

INSERT INTO at_monitoring (object_name, enabled) VALUES (NULL, 0);
