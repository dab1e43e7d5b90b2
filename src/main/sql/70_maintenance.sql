-- Stand-in (MariaDB) for the objects that the maintenance, security and mail tools use:
-- sdk.purge.PurgeUtil and apps.utils.PurgeAuditTrail (the audit trail, and the SQL Server catalog
-- that Purger checks names against), sdk.database.DatabaseLockingInfo, sdk.env.ResetTimeZoneOffsets,
-- sdk.activelink.ActiveLinkCleaner, sdk.extract.ActiveActiveSAFQExtract and
-- apps.activeactivesafqextracttool.ActiveActiveSAFQExtractTool, the sdk.datamigration
-- tools, sdk.util.KeyStoreUtils (keystore audit) and sdk.support.SendMail. Reloading it is harmless.

-- ---------------------------------------------------------------------------------------------
-- SQL Server catalog, as the SQL Server strategies of DatabaseMetaDataAdapter query it: every
-- object of this database in sysobjects (U table, V view, P procedure, FN function, TR trigger,
-- C/F/K constraints), the columns of tables and views in syscolumns (joined on id) and the indexes
-- in sysindexes. SCHEMA_NAME() answers the session's default schema, dbo, which the stand-in drops
-- from the names it is sent.

CREATE OR REPLACE VIEW sysobjects AS
    SELECT CONCAT('T.', TABLE_NAME) AS id, TABLE_NAME AS name,
           IF(TABLE_TYPE = 'VIEW', 'V', 'U') AS type
    FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()
    UNION ALL
    SELECT CONCAT('R.', ROUTINE_NAME), ROUTINE_NAME, IF(ROUTINE_TYPE = 'PROCEDURE', 'P', 'FN')
    FROM information_schema.ROUTINES WHERE ROUTINE_SCHEMA = DATABASE()
    UNION ALL
    SELECT CONCAT('TR.', TRIGGER_NAME), TRIGGER_NAME, 'TR'
    FROM information_schema.TRIGGERS WHERE TRIGGER_SCHEMA = DATABASE()
    UNION ALL
    SELECT CONCAT('C.', TABLE_NAME, '.', CONSTRAINT_NAME), CONSTRAINT_NAME,
           CASE CONSTRAINT_TYPE WHEN 'CHECK' THEN 'C' WHEN 'FOREIGN KEY' THEN 'F' ELSE 'K' END
    FROM information_schema.TABLE_CONSTRAINTS WHERE CONSTRAINT_SCHEMA = DATABASE();

CREATE OR REPLACE VIEW syscolumns AS
    SELECT CONCAT('T.', TABLE_NAME) AS id, COLUMN_NAME AS name, ORDINAL_POSITION AS colid
    FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE();

CREATE OR REPLACE VIEW sysindexes AS
    SELECT DISTINCT CONCAT('T.', TABLE_NAME) AS id, INDEX_NAME AS name
    FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE();

DELIMITER //

CREATE OR REPLACE FUNCTION SCHEMA_NAME() RETURNS VARCHAR(128)
DETERMINISTIC NO SQL
BEGIN
    RETURN 'dbo';
END //

DELIMITER ;

-- ---------------------------------------------------------------------------------------------
-- Audit trail: dm_at_log (purges, data migrations, commands) and keystore_at_log (keystore
-- actions, AuditKeyStore's INSERT/UPDATE/DELETE/READ codes) add a row; PurgeAuditTrail purges by
-- date_time.

CREATE TABLE IF NOT EXISTS at_log (
    at_nr            BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    date_time        DATETIME(3) NOT NULL,
    user_name        VARCHAR(128) NOT NULL,
    object_name      VARCHAR(255) NOT NULL,
    action_type      INT NULL,
    description      VARCHAR(4000) NULL,
    INDEX (date_time)
);

DELIMITER //

CREATE OR REPLACE PROCEDURE dm_at_log(IN p_object_name VARCHAR(255), IN p_description VARCHAR(4000))
BEGIN
    INSERT INTO at_log (date_time, user_name, object_name, description)
    VALUES (NOW(3), SUBSTRING_INDEX(USER(), '@', 1), p_object_name, p_description);
END //

CREATE OR REPLACE PROCEDURE keystore_at_log(IN p_action_type INT, IN p_user_name VARCHAR(128),
                                            IN p_keystore_name VARCHAR(255), IN p_description VARCHAR(4000))
BEGIN
    INSERT INTO at_log (date_time, user_name, object_name, action_type, description)
    VALUES (NOW(3), COALESCE(p_user_name, SUBSTRING_INDEX(USER(), '@', 1)), p_keystore_name, p_action_type, p_description);
END //

-- ---------------------------------------------------------------------------------------------
-- Locking information (DatabaseLockingInfo), in the three result sets of SQL Server's sp_who2,
-- sp_lock2 and util_get_sql_text: the server's sessions, the InnoDB locks held or waited for, and
-- the statement each session is running.

CREATE OR REPLACE PROCEDURE util_get_locking_info()
BEGIN
    SELECT p.ID AS spid,
           IF(p.COMMAND = 'Sleep', 'sleeping', 'runnable') AS status,
           p.USER AS login,
           SUBSTRING_INDEX(p.HOST, ':', 1) AS host_name,
           (SELECT MIN(bt.trx_mysql_thread_id)
            FROM information_schema.INNODB_TRX t
            JOIN information_schema.INNODB_LOCK_WAITS w ON w.requesting_trx_id = t.trx_id
            JOIN information_schema.INNODB_TRX bt ON bt.trx_id = w.blocking_trx_id
            WHERE t.trx_mysql_thread_id = p.ID) AS blk_by,
           p.DB AS db_name,
           p.COMMAND AS command,
           p.TIME_MS AS cpu_time,
           p.EXAMINED_ROWS AS disk_io,
           DATE_FORMAT(NOW() - INTERVAL p.TIME SECOND, '%m/%d %H:%i:%s') AS last_batch,
           '' AS program_name,
           p.ID AS spid_2
    FROM information_schema.PROCESSLIST p
    ORDER BY p.ID;

    SELECT t.trx_mysql_thread_id AS spid,
           p.USER AS login_name,
           SUBSTRING_INDEX(p.HOST, ':', 1) AS host_name,
           NULL AS dbid,
           SUBSTRING_INDEX(REPLACE(l.lock_table, '`', ''), '.', 1) AS db_name,
           l.lock_space AS object_id,
           SUBSTRING_INDEX(REPLACE(l.lock_table, '`', ''), '.', -1) AS object_name,
           l.lock_index AS ind_id,
           l.lock_type AS object_type,
           l.lock_data AS resource,
           l.lock_mode AS lock_type,
           IF(EXISTS (SELECT 1 FROM information_schema.INNODB_LOCK_WAITS w WHERE w.requested_lock_id = l.lock_id),
              'WAIT', 'GRANT') AS status
    FROM information_schema.INNODB_LOCKS l
    JOIN information_schema.INNODB_TRX t ON t.trx_id = l.lock_trx_id
    LEFT JOIN information_schema.PROCESSLIST p ON p.ID = t.trx_mysql_thread_id
    ORDER BY spid;

    SELECT p.ID AS spid, NULL AS objectid, p.INFO AS text
    FROM information_schema.PROCESSLIST p
    WHERE p.INFO IS NOT NULL
    ORDER BY p.ID;
END //

DELIMITER ;

-- ---------------------------------------------------------------------------------------------
-- Time zones (ResetTimeZoneOffsets). cfg_timezones holds the old three-letter codes, whose
-- current offsets (minutes from UTC, and from the server's local time) are refreshed;
-- cfg_timezones_full holds every zone the JVM knows, with its status (0 system generated,
-- 1 custom/user defined, 2 deprecated).

CREATE TABLE IF NOT EXISTS cfg_timezones (
    timezone_code              VARCHAR(16) NOT NULL PRIMARY KEY,
    description                VARCHAR(255) NULL,
    current_utc_time_offset    INT NOT NULL DEFAULT 0,
    current_local_time_offset  INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS cfg_timezones_full (
    timezone_id                VARCHAR(64) NOT NULL PRIMARY KEY,
    display_name               VARCHAR(255) NOT NULL,
    standard_utc_offset        INT NOT NULL,
    current_utc_offset         INT NOT NULL,
    current_local_offset       INT NOT NULL,
    next_dst_change            DATETIME(3) NULL,
    next_dst_change_delta      INT NULL,
    status                     INT NOT NULL
);

INSERT IGNORE INTO cfg_timezones (timezone_code, description) VALUES
    ('GMT', 'Greenwich Mean Time'), ('UTC', 'Coordinated Universal Time'),
    ('EST', 'Eastern Standard Time'), ('CST', 'Central Standard Time'),
    ('MST', 'Mountain Standard Time'), ('PST', 'Pacific Standard Time'),
    ('CET', 'Central European Time'), ('EET', 'Eastern European Time'),
    ('IST', 'India Standard Time'), ('JST', 'Japan Standard Time'),
    ('AET', 'Australian Eastern Time'), ('SST', 'Solomon Islands Time');

DELIMITER //

CREATE OR REPLACE PROCEDURE cfg_timezones_get_all()
BEGIN
    SELECT timezone_id, display_name, standard_utc_offset, current_utc_offset, current_local_offset,
           next_dst_change, next_dst_change_delta, status
    FROM cfg_timezones_full;
END //

CREATE OR REPLACE PROCEDURE cfg_timezones_ins(IN p_timezone_id VARCHAR(64), IN p_display_name VARCHAR(255),
    IN p_standard_utc_offset INT, IN p_current_utc_offset INT, IN p_current_local_offset INT,
    IN p_next_dst_change DATETIME(3), IN p_next_dst_change_delta INT, IN p_status INT)
BEGIN
    INSERT INTO cfg_timezones_full (timezone_id, display_name, standard_utc_offset, current_utc_offset,
        current_local_offset, next_dst_change, next_dst_change_delta, status)
    VALUES (p_timezone_id, p_display_name, p_standard_utc_offset, p_current_utc_offset,
        p_current_local_offset, p_next_dst_change, p_next_dst_change_delta, p_status);
END //

CREATE OR REPLACE PROCEDURE cfg_timezones_upd(IN p_timezone_id VARCHAR(64), IN p_display_name VARCHAR(255),
    IN p_standard_utc_offset INT, IN p_current_utc_offset INT, IN p_current_local_offset INT,
    IN p_next_dst_change DATETIME(3), IN p_next_dst_change_delta INT, IN p_status INT)
BEGIN
    UPDATE cfg_timezones_full
    SET display_name = p_display_name, standard_utc_offset = p_standard_utc_offset,
        current_utc_offset = p_current_utc_offset, current_local_offset = p_current_local_offset,
        next_dst_change = p_next_dst_change, next_dst_change_delta = p_next_dst_change_delta,
        status = p_status
    WHERE timezone_id = p_timezone_id;
END //

DELIMITER ;

-- ---------------------------------------------------------------------------------------------
-- Active/active store-and-forward queues: each queue's configuration (timeout in seconds; the
-- completed and aborted message retention periods and the undelivered message drop dead age in
-- days) and the queued messages, whose data is in short_data (up to a block) or else long_data.
-- States (ActiveActiveMessageData.State): below 99 undelivered, 100 aborted, 99 and 101 up
-- completed.

CREATE TABLE IF NOT EXISTS aa_msg_q_cfg (
    queue_id                        INT NOT NULL PRIMARY KEY,
    application_name                VARCHAR(128) NOT NULL,
    queue_name                      VARCHAR(128) NOT NULL,
    max_in_flight                   INT NOT NULL,
    timeout_period                  INT NOT NULL,
    transmission_limit              INT NOT NULL,
    completed_msg_retention_period  INT NOT NULL,
    aborted_msg_retention_period    INT NOT NULL,
    undelivered_msg_drop_dead_age   INT NOT NULL,
    UNIQUE (application_name, queue_name)
);

CREATE TABLE IF NOT EXISTS aa_msg_q (
    message_nr       BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    queue_id         INT NOT NULL,
    state            INT NOT NULL,
    entity_id        VARCHAR(128) NULL,
    msg_type         INT NOT NULL,
    ext_msg_type     INT NOT NULL,
    last_updated     DATETIME(3) NOT NULL,
    retry_count      INT NOT NULL DEFAULT 0,
    short_data       VARBINARY(8000) NULL,
    long_data        LONGBLOB NULL,
    INDEX (queue_id, state)
);

DELIMITER //

CREATE OR REPLACE PROCEDURE aa_get_all_msg_q_cfg()
BEGIN
    SELECT queue_id, max_in_flight, timeout_period, transmission_limit, completed_msg_retention_period,
           aborted_msg_retention_period, undelivered_msg_drop_dead_age
    FROM aa_msg_q_cfg
    ORDER BY queue_id;
END //

CREATE OR REPLACE PROCEDURE aa_get_msg(IN p_message_nr BIGINT)
BEGIN
    SELECT message_nr, queue_id, state, entity_id, msg_type, ext_msg_type, last_updated, retry_count,
           short_data, long_data
    FROM aa_msg_q
    WHERE message_nr = p_message_nr;
END //

-- The queue of an entity (application) by its name ("Store-and-Forward", "State Update").
CREATE OR REPLACE PROCEDURE aa_get_q_id(IN p_application_name VARCHAR(128), IN p_queue_name VARCHAR(128))
BEGIN
    SELECT queue_id FROM aa_msg_q_cfg WHERE application_name = p_application_name AND queue_name = p_queue_name;
END //

-- The numbers of the queue's messages in a state, in order; state -1 for the undelivered ones.
CREATE OR REPLACE PROCEDURE aa_get_msg_nrs(IN p_queue_id INT, IN p_state INT)
BEGIN
    SELECT message_nr FROM aa_msg_q
    WHERE queue_id = p_queue_id AND ((p_state = -1 AND state < 99) OR state = p_state)
    ORDER BY message_nr;
END //

-- Marks the queue's undelivered, or aborted, messages as processed externally (102).
CREATE OR REPLACE PROCEDURE aa_set_msg_pending_processed(IN p_queue_id INT)
BEGIN
    UPDATE aa_msg_q SET state = 102, last_updated = NOW(3) WHERE queue_id = p_queue_id AND state < 99;
END //

CREATE OR REPLACE PROCEDURE aa_set_msg_aborted_processed(IN p_queue_id INT)
BEGIN
    UPDATE aa_msg_q SET state = 102, last_updated = NOW(3) WHERE queue_id = p_queue_id AND state = 100;
END //

-- Deletes the queue's completed and aborted messages older than their retention periods, and
-- aborts its undelivered messages older than the drop dead age (they are then kept for the
-- aborted retention period).
CREATE OR REPLACE PROCEDURE aa_clean_msg_q(IN p_queue_id INT, IN p_completed_retention INT,
                                           IN p_aborted_retention INT, IN p_drop_dead_age INT)
BEGIN
    DELETE FROM aa_msg_q
    WHERE queue_id = p_queue_id AND state >= 99 AND state <> 100
      AND last_updated < NOW(3) - INTERVAL p_completed_retention DAY;
    DELETE FROM aa_msg_q
    WHERE queue_id = p_queue_id AND state = 100
      AND last_updated < NOW(3) - INTERVAL p_aborted_retention DAY;
    UPDATE aa_msg_q SET state = 100, last_updated = NOW(3)
    WHERE queue_id = p_queue_id AND state < 99
      AND last_updated < NOW(3) - INTERVAL p_drop_dead_age DAY;
END //

DELIMITER ;

-- ---------------------------------------------------------------------------------------------
-- Data migration: the progress of each table's migration (ADataMigrator), by the key of the last
-- row done (NULL before the first batch).

CREATE TABLE IF NOT EXISTS dm_progress (
    table_name       VARCHAR(255) NOT NULL PRIMARY KEY,
    row_nr           BIGINT NULL
);
ALTER TABLE dm_progress MODIFY row_nr BIGINT NULL;

-- ---------------------------------------------------------------------------------------------
-- Support e-mail (SendMail): the SMTP server and sender, and the e-mails waiting to be sent, oldest
-- first. The events they report on are read through support_event_log(_params), the support
-- framework's event log (02_support_events.sql) under its older names, with the parameters
-- numbered from 1.

CREATE TABLE IF NOT EXISTS support_email_config (
    e_server         VARCHAR(255) NOT NULL,
    e_from           VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS support_email_log (
    e_nr             INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    e_to             VARCHAR(1000) NOT NULL,
    e_subject        VARCHAR(255) NOT NULL,
    e_body           TEXT NOT NULL,
    e_datetime       DATETIME NOT NULL,
    event_nr         BIGINT NOT NULL DEFAULT 0
);

CREATE OR REPLACE VIEW support_event_log AS
    SELECT event_nr, supported_entity AS entity, interface_name AS interface, event_id, logged AS date_time
    FROM sf_supp_evt_log;

CREATE OR REPLACE VIEW support_event_log_params AS
    SELECT event_nr, n.nr AS msg_param_nr,
           CASE n.nr WHEN 1 THEN param_1 WHEN 2 THEN param_2 WHEN 3 THEN param_3 WHEN 4 THEN param_4
                     WHEN 5 THEN param_5 WHEN 6 THEN param_6 WHEN 7 THEN param_7 WHEN 8 THEN param_8
                     WHEN 9 THEN param_9 ELSE param_10 END AS msg_param_value
    FROM sf_supp_evt_log
    JOIN (SELECT 1 AS nr UNION ALL SELECT 2 UNION ALL SELECT 3 UNION ALL SELECT 4 UNION ALL SELECT 5
          UNION ALL SELECT 6 UNION ALL SELECT 7 UNION ALL SELECT 8 UNION ALL SELECT 9 UNION ALL SELECT 10) n
    WHERE CASE n.nr WHEN 1 THEN param_1 WHEN 2 THEN param_2 WHEN 3 THEN param_3 WHEN 4 THEN param_4
                    WHEN 5 THEN param_5 WHEN 6 THEN param_6 WHEN 7 THEN param_7 WHEN 8 THEN param_8
                    WHEN 9 THEN param_9 ELSE param_10 END IS NOT NULL
    UNION ALL
    SELECT event_nr, param_nr + 1, param_value FROM sf_supp_evt_log_params;

DELIMITER //

CREATE OR REPLACE PROCEDURE sf_get_pending_supp_emails()
BEGIN
    SELECT e_nr, e_to, e_subject, e_body, DATE_FORMAT(e_datetime, '%Y-%m-%d %H:%i:%s') AS e_datetime, event_nr
    FROM support_email_log
    ORDER BY e_nr;
END //

DELIMITER ;
