/*
 * Binds one scheduler command message: a required id and version, optional echo data, and one
 * optional slot for each operation (add, update, delete, list, control) plus a result. Each
 * operation field is null unless its element was present. The class itself does not require any
 * particular number of them to be set.
 */
package belvidor.realtime.apps.scheduler.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the element sequence id, version, echo_data, then the operation slots, with
 * result last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "scheduler_command",
         propOrder = { "id", "version", "echoData", "add", "update", "delete", "list", "control", "result" })
public class SchedulerCommand {
	@XmlElement(required = true)
	protected String id;

	@XmlElement(required = true)
	protected String version;

	@XmlElement(name = "echo_data")
	protected String echoData;

	protected Add add;

	protected Update update;

	protected Delete delete;

	// List is not imported and java.lang has no List, so this resolves to a List class in this
	// package, not java.util.List.
	protected List list;

	protected Control control;

	protected Result result;

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	public String getEchoData() {
		return echoData;
	}

	public void setEchoData(String value) {
		this.echoData = value;
	}

	public Add getAdd() {
		return add;
	}

	public void setAdd(Add value) {
		this.add = value;
	}

	public Update getUpdate() {
		return update;
	}

	public void setUpdate(Update value) {
		this.update = value;
	}

	public Delete getDelete() {
		return delete;
	}

	public void setDelete(Delete value) {
		this.delete = value;
	}

	public List getList() {
		return list;
	}

	public void setList(List value) {
		this.list = value;
	}

	public Control getControl() {
		return control;
	}

	public void setControl(Control value) {
		this.control = value;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result value) {
		this.result = value;
	}

}
