-- Stand-in (MariaDB) for the support framework's event log: the tables the event recorder's support
-- framework scribe writes, through the procedures that sdk.eventrecorder.ApplicationSupportStrategy
-- and ASupportStrategy call. An event is logged open for its supported entity (the application) and
-- support interface, and is closed by a later event that names its event id, or by a close of all
-- the entity's events.

CREATE TABLE sf_supp_evt_log (
    event_nr         BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    supported_entity VARCHAR(128) NOT NULL,
    interface_name   VARCHAR(128) NOT NULL,
    event_id         INT NOT NULL,
    param_1          TEXT NULL,
    param_2          TEXT NULL,
    param_3          TEXT NULL,
    param_4          TEXT NULL,
    param_5          TEXT NULL,
    param_6          TEXT NULL,
    param_7          TEXT NULL,
    param_8          TEXT NULL,
    param_9          TEXT NULL,
    param_10         TEXT NULL,
    binary_data      BLOB NULL,
    logged           DATETIME(3) NOT NULL,
    closed           DATETIME(3) NULL,
    closed_by        VARCHAR(128) NULL,
    INDEX (supported_entity, interface_name, closed)
);

-- Parameters past the first ten, numbered from 0 like the event's parameter list.
CREATE TABLE sf_supp_evt_log_params (
    event_nr         BIGINT NOT NULL,
    param_nr         INT NOT NULL,
    param_value      TEXT NULL,
    PRIMARY KEY (event_nr, param_nr)
);

DELIMITER //

-- Closes the entity's open events whose ids are in p_close_event_ids ("3,7,"), then, unless
-- p_event_id is NULL, logs the new event and answers its number.
CREATE PROCEDURE sf_supp_log_app_evt_and_close(
    IN p_supported_entity VARCHAR(128), IN p_interface_name VARCHAR(128), IN p_event_id INT,
    IN p_param_1 VARCHAR(4000), IN p_param_2 VARCHAR(4000), IN p_param_3 VARCHAR(4000),
    IN p_param_4 VARCHAR(4000), IN p_param_5 VARCHAR(4000), IN p_param_6 VARCHAR(4000),
    IN p_param_7 VARCHAR(4000), IN p_param_8 VARCHAR(4000), IN p_param_9 VARCHAR(4000),
    IN p_param_10 VARCHAR(4000), IN p_close_event_ids VARCHAR(4000), OUT p_event_nr BIGINT,
    IN p_binary_data BLOB)
BEGIN
    UPDATE sf_supp_evt_log
    SET closed = NOW(3), closed_by = p_supported_entity
    WHERE supported_entity = p_supported_entity AND interface_name = p_interface_name
      AND closed IS NULL AND FIND_IN_SET(event_id, p_close_event_ids) > 0;
    SET p_event_nr = -1;
    IF p_event_id IS NOT NULL THEN
        INSERT INTO sf_supp_evt_log (supported_entity, interface_name, event_id, param_1, param_2,
            param_3, param_4, param_5, param_6, param_7, param_8, param_9, param_10, binary_data, logged)
        VALUES (p_supported_entity, p_interface_name, p_event_id, p_param_1, p_param_2, p_param_3,
            p_param_4, p_param_5, p_param_6, p_param_7, p_param_8, p_param_9, p_param_10,
            p_binary_data, NOW(3));
        SET p_event_nr = LAST_INSERT_ID();
    END IF;
END //

CREATE PROCEDURE sf_supp_evt_log_add_params(
    IN p_event_nr BIGINT, IN p_offset INT,
    IN p_param_1 VARCHAR(4000), IN p_param_2 VARCHAR(4000), IN p_param_3 VARCHAR(4000),
    IN p_param_4 VARCHAR(4000), IN p_param_5 VARCHAR(4000), IN p_param_6 VARCHAR(4000),
    IN p_param_7 VARCHAR(4000), IN p_param_8 VARCHAR(4000), IN p_param_9 VARCHAR(4000),
    IN p_param_10 VARCHAR(4000))
BEGIN
    INSERT INTO sf_supp_evt_log_params (event_nr, param_nr, param_value)
    SELECT p_event_nr, p_offset + n, v FROM (
        SELECT 0 AS n, p_param_1 AS v UNION ALL SELECT 1, p_param_2 UNION ALL SELECT 2, p_param_3
        UNION ALL SELECT 3, p_param_4 UNION ALL SELECT 4, p_param_5 UNION ALL SELECT 5, p_param_6
        UNION ALL SELECT 6, p_param_7 UNION ALL SELECT 7, p_param_8 UNION ALL SELECT 8, p_param_9
        UNION ALL SELECT 9, p_param_10) AS block
    WHERE v IS NOT NULL;
END //

-- Closes all the open events of the supported entity on the support interface.
CREATE PROCEDURE sf_supp_close_evts_notify(
    IN p_interface_name VARCHAR(128), IN p_supported_entity VARCHAR(128), IN p_operator VARCHAR(128),
    IN p_entity_type INT, IN p_send_notifications INT)
BEGIN
    UPDATE sf_supp_evt_log
    SET closed = NOW(3), closed_by = p_operator
    WHERE supported_entity = p_supported_entity AND interface_name = p_interface_name AND closed IS NULL;
END //

DELIMITER ;
