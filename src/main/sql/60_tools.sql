-- Stand-in (MariaDB) for the objects that the command-line tools of the Transaction Manager, the
-- card programs and the loaders use: apps.tranmgr (TransactionCleaner, RouteQuery, HotcardMigration,
-- SecurityUtils, the datamigration utilities, tbp.TBPUtils, tbp.TransactionCountPurger),
-- apps.cbp.termcounts (TerminalCounter, TerminalCountPurger, TerminalUtils) and the sdk loaders
-- (card.HotcardLoader, card.binloader.BinLoader and CurrencyBinLoader, currency.CurrencyLoader,
-- util.DownloadApp). The Transaction Manager's tables that they read and write (tm_nodes, tm_batch,
-- tm_settle_entity, tm_ui_functions_to_tm, tm_currencies, participant, the tbp_ tables, the
-- transaction profiles, the partitions) are in 10_tranmgr.sql, the Certificate Manager's address
-- (pki_certmgr_config) in 42_certmgr.sql. Reloading this file is harmless.

-- ---------------------------------------------------------------------------------------------
-- Data encryption keys (sdk.ipc.SecurityManager, SecurityUtils, KeyStoreUtils). pki_keys_get answers key number, state, creation date and check
-- value: of the given key, or of the current key (state 1) for NULL. A new key becomes the current
-- one.

CREATE TABLE IF NOT EXISTS pki_keys (
    key_nr           INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    state            INT NOT NULL,
    creation_date    DATETIME(3) NOT NULL,
    check_value      VARCHAR(16) NOT NULL
);

-- ---------------------------------------------------------------------------------------------
-- Terminals (the counts of active terminals by participant and type) and the monthly terminal
-- counts with their HMAC (apps.cbp.termcounts); count_date is yyyyMM. The POS entities read a
-- terminal, from short_name on, through node_terminal_info_get (20_node.sql): its short name is the
-- supported entity of its support events.

CREATE TABLE IF NOT EXISTS term_type (
    id               INT NOT NULL PRIMARY KEY,
    name             VARCHAR(128) NOT NULL
);

CREATE TABLE IF NOT EXISTS term (
    id               VARCHAR(32) NOT NULL PRIMARY KEY,
    term_type        INT NOT NULL,
    term_active      TINYINT NOT NULL DEFAULT 1,
    participant_id   INT NULL,
    short_name       VARCHAR(128) NULL,
    support_team     INT NOT NULL DEFAULT 0,
    term_condition   INT NOT NULL DEFAULT 0,
    card_acceptor    VARCHAR(15) NULL,
    pos_geographic_data VARCHAR(255) NULL,
    sponsor_bank     VARCHAR(128) NULL,
    pos_data_code    VARCHAR(32) NULL,
    serial_nr        VARCHAR(64) NULL,
    date_deployed    DATETIME NULL,
    security_team    INT NOT NULL DEFAULT 0,
    media_team       INT NOT NULL DEFAULT 0,
    supplies_team    INT NOT NULL DEFAULT 0,
    terminal_mode    INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS cbp_term_counts (
    participant_id   INT NOT NULL,
    count_date       CHAR(6) NOT NULL,
    term_count       INT NOT NULL,
    term_type        INT NOT NULL,
    secure_value     VARCHAR(255) NOT NULL,
    PRIMARY KEY (participant_id, count_date, term_type)
);

-- ---------------------------------------------------------------------------------------------
-- Loader jobs (sdk.util.DownloadApp, card.HotcardLoader, currency.CurrencyLoader): the downloads by
-- job name and type (HOTCARDS_FULL, HOTCARDS_PARTIAL, CURRENCIES_FULL, ...) with their source
-- (download_type FTP or COPY, remote host and directory, user, password, the files separated by
-- white space) and local directory, and the working and native directories of the loads.

CREATE TABLE IF NOT EXISTS tm_loaders_downloads (
    job_name         VARCHAR(128) NOT NULL PRIMARY KEY,
    job_type         VARCHAR(64) NOT NULL,
    institution      VARCHAR(128) NOT NULL,
    download_type    VARCHAR(16) NOT NULL,
    remote_dir       VARCHAR(1000) NULL,
    local_dir        VARCHAR(1000) NOT NULL,
    remote_host      VARCHAR(255) NULL,
    username         VARCHAR(128) NULL,
    password         VARCHAR(128) NULL,
    files            VARCHAR(4000) NOT NULL
);

CREATE TABLE IF NOT EXISTS tm_loaders_loads (
    job_name         VARCHAR(128) NOT NULL PRIMARY KEY,
    working_dir      VARCHAR(1000) NULL,
    native_dir       VARCHAR(1000) NULL
);

-- ---------------------------------------------------------------------------------------------
-- Hotcards: two tables, of which tm_hotcards_lock.x_lock names the live one (1 or 2) that the view
-- tm_hotcards shows; the other is the shadow table that a full load or a migration fills before
-- tm_hotcards_switch makes it live. Columns in the order of the loader's file and of
-- HotcardMigration's SELECT *.

CREATE TABLE IF NOT EXISTS tm_hotcards_1 (
    pan              VARCHAR(255) NOT NULL,
    rsp_code         CHAR(2) NOT NULL,
    auth_id_rsp      VARCHAR(6) NULL,
    seq_nr           VARCHAR(3) NULL,
    tel_nr           VARCHAR(25) NULL,
    last_used        DATETIME NULL,
    UNIQUE (pan, seq_nr)
);

CREATE TABLE IF NOT EXISTS tm_hotcards_2 LIKE tm_hotcards_1;

CREATE TABLE IF NOT EXISTS tm_hotcards_lock (
    x_lock           INT NOT NULL
);

INSERT INTO tm_hotcards_lock (x_lock) SELECT 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM tm_hotcards_lock);

-- The view is a plain view of the live table (so that a hotcard can be deleted through it);
-- tm_hotcards_switch points it at the other table (tm_hotcards_view_live, below).
CREATE OR REPLACE VIEW tm_hotcards AS SELECT * FROM tm_hotcards_1;

-- ---------------------------------------------------------------------------------------------
-- Currencies (currency.CurrencyLoader): the shadow table that a load fills with the known
-- currencies (tm_currencies) of the file and their rates, before tm_currency_update_rates takes the
-- rates over.

CREATE TABLE IF NOT EXISTS tm_currencies_shadow (
    currency_code    CHAR(3) NOT NULL PRIMARY KEY,
    alpha_code       CHAR(3) NOT NULL,
    name             VARCHAR(128) NOT NULL,
    nr_decimals      INT NOT NULL,
    rate             DOUBLE NULL
);

-- ---------------------------------------------------------------------------------------------
-- Transaction cleaning (apps.tranmgr.cleaner.TransactionCleaner), over the Transaction Manager's
-- partitions (tm_tv_partition_info, tables tm_trans_<n> and tm_tran_legs_<n>, 10_tranmgr.sql): an
-- active partition (state 2) whose end is past the maximum retention period is archived (state 3,
-- inactive) when the extended retention period is longer, and dropped once past both; an archived
-- table keeps each transaction for the longer retention period of its source and sink node
-- (tm_nodes). The batches of the settlement entities are cleaned by their end, the settlement
-- entities that no batch is left for, and the UI functions sent to the Transaction Manager by the
-- date logged. The throttle is the number of rows deleted at a time.

-- The maximum extended retention period (days) that the cleaner uses when it is not given one; 0
-- takes the maximum retention period.
CREATE TABLE IF NOT EXISTS tm_cl_settings (
    max_extended_retention_period INT NOT NULL
);

INSERT INTO tm_cl_settings (max_extended_retention_period)
SELECT 0 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM tm_cl_settings);

DELIMITER //

CREATE OR REPLACE PROCEDURE pki_keys_get(IN p_key_nr INT)
BEGIN
    SELECT key_nr, state, creation_date, check_value
    FROM pki_keys
    WHERE (p_key_nr IS NULL AND state = 1) OR key_nr = p_key_nr;
END //

CREATE OR REPLACE PROCEDURE pki_keys_new(IN p_creation_date DATETIME(3), IN p_check_value VARCHAR(16), OUT p_key_nr INT)
BEGIN
    UPDATE pki_keys SET state = 0 WHERE state = 1;
    INSERT INTO pki_keys (state, creation_date, check_value) VALUES (1, p_creation_date, p_check_value);
    SET p_key_nr = LAST_INSERT_ID();
END //

CREATE OR REPLACE PROCEDURE pki_keys_add(IN p_key_nr INT, IN p_state INT, IN p_creation_date DATETIME(3), IN p_check_value VARCHAR(16))
BEGIN
    IF p_state = 1 THEN
        UPDATE pki_keys SET state = 0 WHERE state = 1;
    END IF;
    REPLACE INTO pki_keys (key_nr, state, creation_date, check_value)
    VALUES (p_key_nr, p_state, p_creation_date, p_check_value);
END //

CREATE OR REPLACE PROCEDURE pki_keys_delete(IN p_key_nr INT)
BEGIN
    DELETE FROM pki_keys WHERE key_nr = p_key_nr;
END //

-- The active terminals of each participant by type; counted into the current month.
CREATE OR REPLACE PROCEDURE cbp_get_configured_term_counts()
BEGIN
    SELECT participant_id, term_type, COUNT(*)
    FROM term
    WHERE term_active = 1 AND participant_id IS NOT NULL
    GROUP BY participant_id, term_type
    ORDER BY participant_id, term_type;
END //

CREATE OR REPLACE PROCEDURE cbp_update_term_counts(IN p_participant_id INT, IN p_count_date CHAR(6), IN p_count INT,
                                                   IN p_term_type INT, IN p_secure_value VARCHAR(255))
BEGIN
    INSERT INTO cbp_term_counts (participant_id, count_date, term_count, term_type, secure_value)
    VALUES (p_participant_id, p_count_date, p_count, p_term_type, p_secure_value)
    ON DUPLICATE KEY UPDATE term_count = p_count, secure_value = p_secure_value;
END //

-- The counts of the latest month counted, to be checked against their HMAC.
-- The counts of one month (yyyyMM), for System Info's terminal count report
-- (TerminalCountReportSectionCollector).
CREATE OR REPLACE PROCEDURE cbp_get_term_counts_for_date(IN p_count_date CHAR(6))
BEGIN
    SELECT count_date, participant_id, term_count, term_type, secure_value
    FROM cbp_term_counts
    WHERE count_date = p_count_date
    ORDER BY participant_id, term_type;
END //

-- The counts of the latest month counted, to be checked against their HMAC.
CREATE OR REPLACE PROCEDURE cbp_get_last_term_counts()
BEGIN
    CALL cbp_get_term_counts_for_date((SELECT MAX(count_date) FROM cbp_term_counts));
END //

-- The suffix of the table that a full load fills: the shadow table.
CREATE OR REPLACE PROCEDURE tm_hotcards_get_new_table()
BEGIN
    SELECT CAST(3 - x_lock AS CHAR) FROM tm_hotcards_lock;
END //

-- Points the view tm_hotcards at the live table that tm_hotcards_lock.x_lock names.
CREATE OR REPLACE PROCEDURE tm_hotcards_view_live()
BEGIN
    IF (SELECT x_lock FROM tm_hotcards_lock LIMIT 1) = 2 THEN
        CREATE OR REPLACE VIEW tm_hotcards AS SELECT * FROM tm_hotcards_2;
    ELSE
        CREATE OR REPLACE VIEW tm_hotcards AS SELECT * FROM tm_hotcards_1;
    END IF;
END //

CREATE OR REPLACE PROCEDURE tm_hotcards_switch()
BEGIN
    UPDATE tm_hotcards_lock SET x_lock = 3 - x_lock;
    CALL tm_hotcards_view_live();
END //

CALL tm_hotcards_view_live() //

CREATE OR REPLACE PROCEDURE tm_hotcards_clean_shadow_table()
BEGIN
    IF (SELECT x_lock FROM tm_hotcards_lock) = 1 THEN
        DELETE FROM tm_hotcards_2;
    ELSE
        DELETE FROM tm_hotcards_1;
    END IF;
END //

CREATE OR REPLACE PROCEDURE tm_currency_update_rates()
BEGIN
    UPDATE tm_currencies c JOIN tm_currencies_shadow s ON s.currency_code = c.currency_code
    SET c.rate = s.rate;
END //

CREATE OR REPLACE PROCEDURE tm_cl_get_max_ret_period()
BEGIN
    SELECT COALESCE(MAX(retention_period), 0) FROM tm_nodes;
END //

CREATE OR REPLACE PROCEDURE tm_cl_get_max_ext_ret_period()
BEGIN
    SELECT max_extended_retention_period FROM tm_cl_settings;
END //

-- Archives and drops the aged partitions (periods in hours); answers the dropped tables' count,
-- expiry date and oldest start and newest end, then the same for the archived tables.
CREATE OR REPLACE PROCEDURE tm_tv_drop_aged_tables(IN p_max_retention_hours INT, IN p_max_extended_retention_hours INT)
BEGIN
    DECLARE v_archive_date DATETIME(3) DEFAULT NOW(3) - INTERVAL p_max_retention_hours HOUR;
    DECLARE v_expiry_date DATETIME(3) DEFAULT NOW(3) - INTERVAL GREATEST(p_max_retention_hours, p_max_extended_retention_hours) HOUR;
    DECLARE v_dropped INT DEFAULT 0;
    DECLARE v_archived INT DEFAULT 0;
    DECLARE v_drop_start, v_drop_end, v_archive_start, v_archive_end DATETIME(3);
    DECLARE v_partition_nr INT;
    DECLARE v_done INT DEFAULT 0;
    DECLARE aged CURSOR FOR
        SELECT partition_nr FROM tm_tv_partition_info
        WHERE state IN (2, 3) AND end_date < v_expiry_date ORDER BY partition_nr;
    DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_done = 1;

    SELECT COUNT(*), MIN(start_date), MAX(end_date) INTO v_archived, v_archive_start, v_archive_end
    FROM tm_tv_partition_info WHERE state = 2 AND end_date < v_archive_date AND end_date >= v_expiry_date;
    UPDATE tm_tv_partition_info SET state = 3
    WHERE state = 2 AND end_date < v_archive_date AND end_date >= v_expiry_date;

    SELECT COUNT(*), MIN(start_date), MAX(end_date) INTO v_dropped, v_drop_start, v_drop_end
    FROM tm_tv_partition_info WHERE state IN (2, 3) AND end_date < v_expiry_date;
    OPEN aged;
    drop_loop: LOOP
        FETCH aged INTO v_partition_nr;
        IF v_done THEN
            LEAVE drop_loop;
        END IF;
        EXECUTE IMMEDIATE CONCAT('DROP TABLE IF EXISTS tm_trans_', v_partition_nr, ', tm_tran_legs_', v_partition_nr);
        DELETE FROM tm_tv_partition_info WHERE partition_nr = v_partition_nr;
    END LOOP;
    CLOSE aged;

    SELECT v_dropped, v_expiry_date, v_drop_start, v_drop_end,
           v_archived, v_archive_date, v_archive_start, v_archive_end;
END //

-- The transactions of the original, unpartitioned table: there is none here (tm_trans is the view
-- of the partitions), so no result is answered and the partitions' figures are reported.
CREATE OR REPLACE PROCEDURE tm_cl_csr_transactions(IN p_max_retention_period INT, IN p_drop_dead_days INT, IN p_throttle INT)
BEGIN
END //

-- Batches that ended more than the retention period (days) ago; answers scanned and deleted.
CREATE OR REPLACE PROCEDURE tm_cl_csr_batches(IN p_retention_period INT, IN p_drop_dead_days INT, IN p_throttle INT)
BEGIN
    DECLARE v_scanned, v_deleted, v_count INT DEFAULT 0;
    SELECT COUNT(*) INTO v_scanned FROM tm_batch;
    REPEAT
        DELETE FROM tm_batch WHERE datetime_end < NOW(3) - INTERVAL p_retention_period DAY LIMIT p_throttle;
        SET v_count = ROW_COUNT();
        SET v_deleted = v_deleted + v_count;
    UNTIL v_count = 0 END REPEAT;
    SELECT v_scanned, v_deleted;
END //

-- Settlement entities that no batch is left for; answers scanned and deleted.
CREATE OR REPLACE PROCEDURE tm_cl_csr_recon_entities(IN p_throttle INT)
BEGIN
    DECLARE v_scanned, v_deleted, v_count INT DEFAULT 0;
    SELECT COUNT(*) INTO v_scanned FROM tm_settle_entity;
    REPEAT
        DELETE FROM tm_settle_entity
        WHERE NOT EXISTS (SELECT 1 FROM tm_batch b WHERE b.settle_entity_id = tm_settle_entity.settle_entity_id)
        LIMIT p_throttle;
        SET v_count = ROW_COUNT();
        SET v_deleted = v_deleted + v_count;
    UNTIL v_count = 0 END REPEAT;
    SELECT v_scanned, v_deleted;
END //

-- UI functions logged more than the retention period (days) ago; answers scanned and deleted.
CREATE OR REPLACE PROCEDURE tm_cl_csr_ui_funcs_to_tm(IN p_retention_period INT, IN p_throttle INT)
BEGIN
    DECLARE v_scanned, v_deleted, v_count INT DEFAULT 0;
    SELECT COUNT(*) INTO v_scanned FROM tm_ui_functions_to_tm;
    REPEAT
        DELETE FROM tm_ui_functions_to_tm WHERE date_logged < NOW(3) - INTERVAL p_retention_period DAY LIMIT p_throttle;
        SET v_count = ROW_COUNT();
        SET v_deleted = v_deleted + v_count;
    UNTIL v_count = 0 END REPEAT;
    SELECT v_scanned, v_deleted;
END //

-- The transactions of an archived partition's table that are past the longer retention period
-- (days) of their source and sink node; answers the result code ('00', or '99' when the table
-- could not be processed), scanned and deleted.
CREATE OR REPLACE PROCEDURE tm_trans_clean_archive(IN p_partition_nr VARCHAR(10), IN p_throttle INT)
BEGIN
    DECLARE v_scanned, v_deleted, v_count INT DEFAULT 0;
    DECLARE v_table VARCHAR(64) DEFAULT CONCAT('tm_trans_', CAST(p_partition_nr AS UNSIGNED));
    DECLARE EXIT HANDLER FOR SQLEXCEPTION SELECT '99', v_scanned, v_deleted;
    EXECUTE IMMEDIATE CONCAT('SELECT COUNT(*) INTO @tm_cl_scanned FROM ', v_table);
    SET v_scanned = @tm_cl_scanned;
    REPEAT
        EXECUTE IMMEDIATE CONCAT('DELETE FROM ', v_table, ' WHERE in_req < NOW(3) - INTERVAL ',
            'GREATEST(COALESCE((SELECT retention_period FROM tm_nodes WHERE node_name = source_node), 0), ',
            'COALESCE((SELECT retention_period FROM tm_nodes WHERE node_name = sink_node), 0)) DAY LIMIT ?')
            USING p_throttle;
        SET v_count = ROW_COUNT();
        SET v_deleted = v_deleted + v_count;
    UNTIL v_count = 0 END REPEAT;
    SELECT '00', v_scanned, v_deleted;
END //

DELIMITER ;

-- ---------------------------------------------------------------------------------------------
-- Route query (apps.tranmgr.RouteQuery): the sink nodes and the sink node groups' members that a
-- route can lead to, with their authorizer type and whether they are signed on (NULL counts as
-- signed on), the source nodes and the card acceptors whose routing group and limits class a query
-- takes, and the limits currency. A card acceptor (tm_card_acceptor, 10_tranmgr.sql) is listed and
-- searched by its name/location (ISO 8583 field 43), searched by part of it, or by its card acceptor
-- ID code (field 42). The route report names the allowed transactions by their transaction type
-- (the first two digits of the processing code, Iso8583.TranType; 90 administration).

ALTER TABLE tm_card_acceptor ADD COLUMN IF NOT EXISTS name_location VARCHAR(40) NULL;

CREATE TABLE IF NOT EXISTS cfg_tran_names (
    trans_code       CHAR(2) NOT NULL PRIMARY KEY,
    trans_name       VARCHAR(128) NOT NULL
);

INSERT IGNORE INTO cfg_tran_names (trans_code, trans_name)
VALUES ('00', 'Goods and services'), ('01', 'Withdrawal'), ('02', 'Debit adjustment'), ('03', 'Check guarantee'),
       ('04', 'Refund'), ('09', 'Goods and services with cash'), ('20', 'Returns'), ('21', 'Deposit'),
       ('22', 'Credit adjustment'), ('30', 'Available funds inquiry'), ('31', 'Balance inquiry'),
       ('40', 'Cardholder accounts transfer'), ('90', 'Administration');

DELIMITER //

CREATE OR REPLACE PROCEDURE cfg_tran_names_get()
BEGIN
    SELECT trans_code, trans_name FROM cfg_tran_names;
END //

CREATE OR REPLACE PROCEDURE tm_get_card_acceptors()
BEGIN
    SELECT card_acceptor, name_location, routing_group, limits_class, pricing_group_name, participant_id
    FROM tm_card_acceptor ORDER BY name_location, card_acceptor;
END //

CREATE OR REPLACE PROCEDURE tm_ca_search_by_name_location(IN p_name_location VARCHAR(40))
BEGIN
    SELECT card_acceptor, name_location, routing_group, limits_class, pricing_group_name, participant_id
    FROM tm_card_acceptor WHERE name_location LIKE CONCAT('%', p_name_location, '%')
    ORDER BY name_location, card_acceptor;
END //

CREATE OR REPLACE PROCEDURE tm_ca_search_by_id(IN p_card_acceptor VARCHAR(15))
BEGIN
    SELECT card_acceptor, name_location, routing_group, limits_class, pricing_group_name, participant_id
    FROM tm_card_acceptor WHERE card_acceptor = p_card_acceptor
    ORDER BY name_location;
END //

CREATE OR REPLACE PROCEDURE tm_get_route_query_sink_nodes()
BEGIN
    SELECT s.node, s.authorizer_type, COALESCE(n.is_signed_on, 1)
    FROM tm_sink_nodes s JOIN tm_nodes n ON n.node_name = s.node;
END //

CREATE OR REPLACE PROCEDURE tm_get_route_qry_snk_node_grps()
BEGIN
    SELECT m.sink_node_group, s.authorizer_type, COALESCE(n.is_signed_on, 1)
    FROM tm_sink_node_groups_map m
    JOIN tm_sink_nodes s ON s.node = m.sink_node
    JOIN tm_nodes n ON n.node_name = m.sink_node;
END //

CREATE OR REPLACE PROCEDURE tm_get_currency_by_code(IN p_currency_code CHAR(3))
BEGIN
    SELECT currency_code, alpha_code, name, nr_decimals FROM tm_currencies WHERE currency_code = p_currency_code;
END //

CREATE OR REPLACE PROCEDURE tm_get_source_nodes()
BEGIN
    SELECT node, routing_group, limits_class, pricing_group AS pricing_group_name
    FROM tm_source_nodes ORDER BY node;
END //

DELIMITER ;

-- ---------------------------------------------------------------------------------------------
-- BINs (card.binloader.BinLoader): a BIN of a BIN list supplier that its new list no longer holds
-- (or holds changed) leaves cp_bins (10_tranmgr.sql) before the new BINs are bulk loaded.

DELIMITER //

CREATE OR REPLACE PROCEDURE cp_delete_bin(IN p_bin VARCHAR(255), IN p_pan_length INT, IN p_bin_list_supplier VARCHAR(30))
BEGIN
    DELETE FROM cp_bins WHERE bin = p_bin AND pan_length = p_pan_length AND bin_list_supplier = p_bin_list_supplier;
END //

DELIMITER ;

-- ---------------------------------------------------------------------------------------------
-- Currency (DCC) BINs (card.binloader.CurrencyBinLoader): two tables, tm_dcc_bins_1 and
-- tm_dcc_bins_2 (columns in the order of the loader's bulk load file); tm_dcc_bins_lock.x_lock
-- names the active one, the other is the shadow table that a load fills (from a copy of the active
-- one) before tm_dcc_bins_switch makes it active and puts its BINs into the Transaction Manager's
-- tm_dcc_bins (10_tranmgr.sql). The Configuration Migrator's cm_ignored_tables holds the tables
-- whose changes it does not monitor (cm_ignore_table, cm_monitor_table), which the loader sets
-- while it loads when the Configuration Migrator is installed.

CREATE TABLE IF NOT EXISTS tm_dcc_bins_1 (
    bin_list_name    VARCHAR(30) NOT NULL,
    bin              VARCHAR(19) NOT NULL,
    pan_length       INT NOT NULL DEFAULT 0,
    currency         CHAR(3) NULL
);

CREATE TABLE IF NOT EXISTS tm_dcc_bins_2 LIKE tm_dcc_bins_1;

CREATE TABLE IF NOT EXISTS tm_dcc_bins_lock (
    x_lock           INT NOT NULL
);

INSERT INTO tm_dcc_bins_lock (x_lock) SELECT 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM tm_dcc_bins_lock);

CREATE TABLE IF NOT EXISTS cm_ignored_tables (
    table_name       VARCHAR(128) NOT NULL PRIMARY KEY
);

DELIMITER //

-- The suffix of the shadow table: 1 or 2.
CREATE OR REPLACE PROCEDURE tm_dcc_bins_get_shadow_table()
BEGIN
    SELECT CAST(3 - x_lock AS CHAR) FROM tm_dcc_bins_lock;
END //

CREATE OR REPLACE PROCEDURE tm_dcc_bins_clean_shadow_table()
BEGIN
    IF (SELECT x_lock FROM tm_dcc_bins_lock) = 1 THEN
        DELETE FROM tm_dcc_bins_2;
    ELSE
        DELETE FROM tm_dcc_bins_1;
    END IF;
END //

CREATE OR REPLACE PROCEDURE tm_dcc_bins_switch()
BEGIN
    UPDATE tm_dcc_bins_lock SET x_lock = 3 - x_lock;
    DELETE FROM tm_dcc_bins;
    IF (SELECT x_lock FROM tm_dcc_bins_lock) = 1 THEN
        INSERT INTO tm_dcc_bins (bin_list_name, bin, pan_length, currency_code)
        SELECT bin_list_name, bin, pan_length, currency FROM tm_dcc_bins_1;
    ELSE
        INSERT INTO tm_dcc_bins (bin_list_name, bin, pan_length, currency_code)
        SELECT bin_list_name, bin, pan_length, currency FROM tm_dcc_bins_2;
    END IF;
END //

CREATE OR REPLACE PROCEDURE cm_ignore_table(IN p_table_name VARCHAR(128))
BEGIN
    INSERT IGNORE INTO cm_ignored_tables (table_name) VALUES (p_table_name);
END //

CREATE OR REPLACE PROCEDURE cm_monitor_table(IN p_table_name VARCHAR(128))
BEGIN
    DELETE FROM cm_ignored_tables WHERE table_name = p_table_name;
END //

DELIMITER ;
