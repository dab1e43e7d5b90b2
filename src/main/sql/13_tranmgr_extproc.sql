-- Stand-in (MariaDB) objects of the Transaction Manager's external processing, hotcard and
-- active-active classes (apps.tranmgr) that 10_tranmgr.sql, 12_tranmgr_admin.sql and 60_tools.sql
-- do not hold. Reloading this file is harmless.

DELIMITER //

-- The hotcard of a PAN and card sequence number (sdk.card.Hotcard.get, "{?= call tm_hotcard_get}":
-- the return value is the first parameter, 0 if the card is hot, 1 if not; then the response code,
-- authorization id response and telephone number), in the live one of the two hotcard tables
-- (the view tm_hotcards, 60_tools.sql). A card without a sequence number is held under NULL or "NIL".
CREATE OR REPLACE PROCEDURE tm_hotcard_get(OUT p_return INT, IN p_pan VARCHAR(255), IN p_seq_nr VARCHAR(3),
    OUT p_rsp_code CHAR(2), OUT p_auth_id_rsp VARCHAR(6), OUT p_tel_nr VARCHAR(25))
BEGIN
    SET p_return = 1;
    SELECT 0, rsp_code, auth_id_rsp, tel_nr INTO p_return, p_rsp_code, p_auth_id_rsp, p_tel_nr
    FROM tm_hotcards WHERE pan = p_pan AND (seq_nr <=> p_seq_nr OR seq_nr = COALESCE(p_seq_nr, 'NIL')) LIMIT 1;
END //

DELIMITER ;
