-- Stand-in (MariaDB) objects of the test tools and utility mains (sdk.terminal.TermTest,
-- sdk.util.CommandUtil, the event recorder test application), and their seed rows. Safe to reload.

-- ---------------------------------------------------------------------------------------------
-- Terminal configuration strings (sdk.terminal): the term row's status, hardware configuration,
-- value bars and miscellaneous strings, and per terminal type the components that each string
-- holds with their positions (status and hardware: the pair index, miscellaneous: the field
-- index). The term table itself is made by 60_tools.sql.

ALTER TABLE term
    ADD COLUMN IF NOT EXISTS status          VARCHAR(200) NULL,
    ADD COLUMN IF NOT EXISTS hardware_config VARCHAR(200) NULL,
    ADD COLUMN IF NOT EXISTS value_bars      VARCHAR(255) NULL,
    ADD COLUMN IF NOT EXISTS miscellaneous   VARCHAR(255) NULL;

CREATE TABLE IF NOT EXISTS term_type_properties (
    term_type        INT NOT NULL,
    property_kind    VARCHAR(16) NOT NULL,
    name             VARCHAR(128) NOT NULL,
    position         INT NOT NULL,
    PRIMARY KEY (term_type, property_kind, name)
);

DELIMITER //

CREATE OR REPLACE PROCEDURE term_get_status_properties(IN p_term_type INT)
BEGIN
    SELECT name, position FROM term_type_properties
    WHERE term_type = p_term_type AND property_kind = 'status'
    ORDER BY position;
END //

CREATE OR REPLACE PROCEDURE term_get_hardware_properties(IN p_term_type INT)
BEGIN
    SELECT name, position FROM term_type_properties
    WHERE term_type = p_term_type AND property_kind = 'hardware'
    ORDER BY position;
END //

CREATE OR REPLACE PROCEDURE term_get_misc_properties(IN p_term_type INT)
BEGIN
    SELECT name, position FROM term_type_properties
    WHERE term_type = p_term_type AND property_kind = 'misc'
    ORDER BY position;
END //

DELIMITER ;

-- The Triton (type 21) components that TermTest reads and sets, and its terminal 12345678 (kept
-- inactive, so that it is not counted with the active terminals).
INSERT IGNORE INTO term_type (id, name) VALUES (21, 'Triton');

INSERT IGNORE INTO term_type_properties (term_type, property_kind, name, position)
VALUES (21, 'status', 'Card reader', 0),
       (21, 'status', 'Dispenser', 1),
       (21, 'hardware', 'Journal printer', 0),
       (21, 'hardware', 'Dispenser', 1),
       (21, 'misc', 'Cards retained', 0);

INSERT IGNORE INTO term (id, term_type, term_active, participant_id, status, hardware_config, value_bars, miscellaneous)
VALUES ('12345678', 21, 0, NULL, '0000', '0101', 'ZAR 200.00~10~55|', '0|');

-- ---------------------------------------------------------------------------------------------
-- The applications of the tools' tests, with their command ports: the application that CommandUtil
-- sends its commands to, and the application whose events the event recorder test follows.

REPLACE INTO tasks (task_name, task_type, command_host, command_port)
VALUES ('Command Util Test', 4, '127.0.0.1', 47920),
       ('Event Recorder Test', 4, '127.0.0.1', 47930);
