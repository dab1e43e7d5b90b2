-- Stand-in (MariaDB) for the process log that the event recorder's process log scribe writes
-- (sdk.eventrecorder.scribes.ProcessLogScribe through ProcessLogStorage) for the tools that
-- register it (the data migrations, TransactionCleaner, HotcardMigration, TerminalCounter,
-- TerminalCountPurger): a run (pl_run, 41_systeminfo.sql) of a process for an entity, its phases
-- numbered from 0, and the details of each phase (an event: its id, support interface and result,
-- its parameters in rows of ten). Result values as ProcessLogScribe.ResultValue (0 unknown,
-- 10 success, 20 warning, 30 failure, 40 crash); a phase and a run end with the worst result of
-- their details. Reloading is harmless.

CREATE TABLE IF NOT EXISTS pl_phase (
    process_run_id   BIGINT NOT NULL,
    run_phase_nr     INT NOT NULL,
    phase_name       VARCHAR(255) NULL,
    phase_description VARCHAR(4000) NULL,
    datetime_begin   DATETIME(3) NOT NULL,
    datetime_end     DATETIME(3) NULL,
    result_value     INT NULL,
    PRIMARY KEY (process_run_id, run_phase_nr)
);

CREATE TABLE IF NOT EXISTS pl_phase_detail (
    process_run_id   BIGINT NOT NULL,
    run_phase_nr     INT NOT NULL,
    process_run_detail_nr INT NOT NULL,
    event_id         INT NOT NULL,
    event_interface  VARCHAR(128) NULL,
    result_value     INT NOT NULL,
    logged           DATETIME(3) NOT NULL,
    PRIMARY KEY (process_run_id, run_phase_nr, process_run_detail_nr)
);

-- The rows of ten parameters of a detail, in the order of params_row.
CREATE TABLE IF NOT EXISTS pl_phase_detail_params (
    params_row       BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    process_run_id   BIGINT NOT NULL,
    run_phase_nr     INT NOT NULL,
    process_run_detail_nr INT NOT NULL,
    param_1 TEXT NULL,
    param_2 TEXT NULL,
    param_3 TEXT NULL,
    param_4 TEXT NULL,
    param_5 TEXT NULL,
    param_6 TEXT NULL,
    param_7 TEXT NULL,
    param_8 TEXT NULL,
    param_9 TEXT NULL,
    param_10 TEXT NULL,
    INDEX (process_run_id, run_phase_nr, process_run_detail_nr)
);

DELIMITER //

-- Starts a run; answers its id.
CREATE OR REPLACE PROCEDURE pl_run_start(IN p_process VARCHAR(255), IN p_process_entity VARCHAR(255),
    IN p_params VARCHAR(4000), IN p_result_value INT)
BEGIN
    INSERT INTO pl_run (process, process_entity, params, datetime_begin, result_value)
    VALUES (p_process, p_process_entity, p_params, NOW(3), p_result_value);
    SELECT LAST_INSERT_ID();
END //

CREATE OR REPLACE PROCEDURE pl_run_end(IN p_process_run_id BIGINT)
BEGIN
    UPDATE pl_run
    SET datetime_end = NOW(3),
        result_value = (SELECT COALESCE(MAX(result_value), 0) FROM pl_phase_detail WHERE process_run_id = p_process_run_id)
    WHERE process_run_id = p_process_run_id;
END //

CREATE OR REPLACE PROCEDURE pl_phase_start(IN p_process_run_id BIGINT, IN p_run_phase_nr INT,
    IN p_phase_name VARCHAR(255), IN p_phase_description VARCHAR(4000), IN p_result_value INT)
BEGIN
    INSERT INTO pl_phase (process_run_id, run_phase_nr, phase_name, phase_description, datetime_begin, result_value)
    VALUES (p_process_run_id, p_run_phase_nr, p_phase_name, p_phase_description, NOW(3), p_result_value);
END //

CREATE OR REPLACE PROCEDURE pl_phase_end(IN p_process_run_id BIGINT, IN p_run_phase_nr INT)
BEGIN
    UPDATE pl_phase
    SET datetime_end = NOW(3),
        result_value = (SELECT COALESCE(MAX(result_value), 0) FROM pl_phase_detail
                        WHERE process_run_id = p_process_run_id AND run_phase_nr = p_run_phase_nr)
    WHERE process_run_id = p_process_run_id AND run_phase_nr = p_run_phase_nr;
END //

CREATE OR REPLACE PROCEDURE pl_phase_detail_add(IN p_process_run_id BIGINT, IN p_run_phase_nr INT,
    IN p_process_run_detail_nr INT, IN p_event_id INT, IN p_event_interface VARCHAR(128), IN p_result_value INT)
BEGIN
    INSERT INTO pl_phase_detail (process_run_id, run_phase_nr, process_run_detail_nr, event_id,
        event_interface, result_value, logged)
    VALUES (p_process_run_id, p_run_phase_nr, p_process_run_detail_nr, p_event_id, p_event_interface,
        p_result_value, NOW(3));
END //

CREATE OR REPLACE PROCEDURE pl_phase_detail_params_add(IN p_process_run_id BIGINT, IN p_run_phase_nr INT,
    IN p_process_run_detail_nr INT,
    IN p_param_1 VARCHAR(4000), IN p_param_2 VARCHAR(4000), IN p_param_3 VARCHAR(4000),
    IN p_param_4 VARCHAR(4000), IN p_param_5 VARCHAR(4000), IN p_param_6 VARCHAR(4000),
    IN p_param_7 VARCHAR(4000), IN p_param_8 VARCHAR(4000), IN p_param_9 VARCHAR(4000),
    IN p_param_10 VARCHAR(4000))
BEGIN
    INSERT INTO pl_phase_detail_params (process_run_id, run_phase_nr, process_run_detail_nr, param_1,
        param_2, param_3, param_4, param_5, param_6, param_7, param_8, param_9, param_10)
    VALUES (p_process_run_id, p_run_phase_nr, p_process_run_detail_nr, p_param_1, p_param_2, p_param_3,
        p_param_4, p_param_5, p_param_6, p_param_7, p_param_8, p_param_9, p_param_10);
END //

DELIMITER ;
