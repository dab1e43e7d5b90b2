/*
 * Holds the descriptive attributes of one terminal as a mutable bean with no validation or derived
 * values. Every field has a getter and a setter, except the unknown flag, which is set only
 * through a constructor and is read-only afterwards. Callers fill in whatever they know, so any
 * field may stay null or at its default until set.
 */
package belvidor.realtime.sdk.terminal;

import java.util.Date;

public class TerminalInfo {
	private String terminal_id                                      = null;
	private String short_name                                       = null;
	private int terminal_type;
	private boolean active;
	private int support_team;
	private int condition;
	private String card_acceptor                                    = null;
	/**
	 * Starts at -1 rather than the int default of 0, so an unset participant reads back as -1
	 * while the other unset int fields read back as 0.
	 */
	private int participant_id                                      = -1;
	private String pos_geographic_data                              = null;
	private String sponsor_bank                                     = null;
	private String pos_data_code                                    = null;
	private String serial_nr                                        = null;
	private Date date_deployed                                      = null;
	private String status                                           = null;
	private String hardware_config                                  = null;
	private String value_bars                                       = null;
	private String miscellaneous                                    = null;
	private int security_team;
	private int media_team;
	private int supplies_team;
	private int terminal_mode;
	/**
	 * Opaque slot for the caller's own reference; this class only stores it and returns it.
	 */
	private Object user_ref;
	/**
	 * Only the (id, boolean) constructor changes this, so instances built any other way report
	 * false.
	 */
	private boolean unknown                                         = false;

	public TerminalInfo() {
	}
	/**
	 * The short name falls back to the id, so a terminal created only by id still has a display
	 * name.
	 */
	public TerminalInfo(String id) {
		terminal_id = id;
		short_name  = id;
	}
	/**
	 * No fallback here: a null short_name stays null and is not replaced by the id.
	 */
	public TerminalInfo(String id, String short_name) {
		terminal_id          = id;
		this.short_name      = short_name;
	}
	/**
	 * Like the single-id constructor, the short name copies the id; in addition, this marks
	 * whether the terminal is unknown.
	 */
	public TerminalInfo(String id, boolean unknown) {
		terminal_id          = id;
		short_name           = id;
		this.unknown         = unknown;
	}

	public String getId() {
		return terminal_id;
	}
	public void setId (String terminal_id) {
		this.terminal_id = terminal_id;
	}
	public String getShortName () {
		return short_name;
	}
	public void setShortName(String short_name) {
		this.short_name = short_name;
	}
	public int getType() {
		return terminal_type;
	}
	public void setType(int terminal_type) {
		this.terminal_type = terminal_type;
	}
	public boolean getActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	/**
	 * Integer form of the flag: only 1 means active, and any other value, such as 0, 2 or -1, sets
	 * it to false.
	 */
	public void setActive(int active) {
		this.active = (active == 1);
	}
	public int getSupportTeam() {
		return support_team;
	}
	public void setSupportTeam(int support_team) {
		this.support_team = support_team;
	}
	public int getCondition() {
		return condition;
	}
	public void setCondition(int condition) {
		this.condition = condition;
	}
	public String getCardAcceptor() {
		return card_acceptor;
	}
	public void setCardAcceptor(String card_acceptor) {
		this.card_acceptor = card_acceptor;
	}
	public int getParticipantId() {
		return participant_id;
	}
	public void setParticipantId(int participant_id) {
		this.participant_id = participant_id;
	}
	public String getPosGeographicData() {
		return pos_geographic_data;
	}
	public void setPosGeographicData(String pos_geographic_data) {
		this.pos_geographic_data = pos_geographic_data;
	}
	public String getSponsorBank() {
		return sponsor_bank;
	}
	public void setSponsorBank(String sponsor_bank) {
		this.sponsor_bank = sponsor_bank;
	}
	public String getPosDataCode() {
		return pos_data_code;
	}
	public void setPosDataCode(String pos_data_code) {
		this.pos_data_code = pos_data_code;
	}
	public String getSerialNr() {
		return serial_nr;
	}
	public void setSerialNr(String serial_nr) {
		this.serial_nr = serial_nr;
	}
	public Date getDateDeployed() {
		return date_deployed;
	}
	/**
	 * The Date reference itself is stored, so a caller that later mutates that Date object also
	 * changes this terminal's deployment date.
	 */
	public void setDateDeployed(Date date_deployed) {
		this.date_deployed = date_deployed;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getHardwareConfig() {
		return hardware_config;
	}
	public void setHardwareConfig(String hardware_config) {
		this.hardware_config = hardware_config;
	}
	public String getValueBars() {
		return value_bars;
	}
	public void setValueBars(String value_bars) {
		this.value_bars = value_bars;
	}
	public String getMiscellaneous() {
		return miscellaneous;
	}
	public void setMiscellaneous(String miscellaneous) {
		this.miscellaneous = miscellaneous;
	}
	public int getSecurityTeam() {
		return security_team;
	}
	public void setSecurityTeam(int security_team) {
		this.security_team = security_team;
	}
	public int getMediaTeam() {
		return media_team;
	}
	public void setMediaTeam(int media_team) {
		this.media_team = media_team;
	}
	public int getSuppliesTeam() {
		return supplies_team;
	}
	public void setSuppliesTeam(int supplies_team) {
		this.supplies_team = supplies_team;
	}
	public int getTerminalMode() {
		return terminal_mode;
	}
	public void setTerminalMode(int terminal_mode) {
		this.terminal_mode = terminal_mode;
	}
	public Object getUserRef() {
		return user_ref;
	}
	public void setUserRef(Object user_ref) {
		this.user_ref = user_ref;
	}
	/**
	 * There is no matching setter; the value is fixed when the object is constructed.
	 */
	public boolean isUnknown() {
		return unknown;
	}
}
