-- Stand-in (MariaDB) objects of the Transaction Manager's file update classes (apps.tranmgr,
-- 0300/0320 from an acquirer, 0322 from an issuer) that 10_tranmgr.sql and 60_tools.sql do not
-- hold. Reloading this file is harmless.

DELIMITER //

-- A hotcard placed by a file update (sdk.card.Hotcard.insert: pan, card sequence number, response
-- code, authorization id response, telephone number), in the live one of the two hotcard tables
-- (tm_hotcards_lock.x_lock, 60_tools.sql); a hotcard that is there already for the pan and
-- sequence number takes the new values. A card without a sequence number is held under "NIL", as
-- Hotcard.delete and the incremental loader have it.
CREATE OR REPLACE PROCEDURE tm_hotcard_insert(IN p_pan VARCHAR(255), IN p_seq_nr VARCHAR(3),
    IN p_rsp_code CHAR(2), IN p_auth_id_rsp VARCHAR(6), IN p_tel_nr VARCHAR(25))
BEGIN
    SET p_seq_nr = COALESCE(p_seq_nr, 'NIL');
    IF (SELECT x_lock FROM tm_hotcards_lock LIMIT 1) = 2 THEN
        INSERT INTO tm_hotcards_2 (pan, rsp_code, auth_id_rsp, seq_nr, tel_nr)
        VALUES (p_pan, p_rsp_code, p_auth_id_rsp, p_seq_nr, p_tel_nr)
        ON DUPLICATE KEY UPDATE rsp_code = p_rsp_code, auth_id_rsp = p_auth_id_rsp, tel_nr = p_tel_nr;
    ELSE
        INSERT INTO tm_hotcards_1 (pan, rsp_code, auth_id_rsp, seq_nr, tel_nr)
        VALUES (p_pan, p_rsp_code, p_auth_id_rsp, p_seq_nr, p_tel_nr)
        ON DUPLICATE KEY UPDATE rsp_code = p_rsp_code, auth_id_rsp = p_auth_id_rsp, tel_nr = p_tel_nr;
    END IF;
END //

DELIMITER ;
