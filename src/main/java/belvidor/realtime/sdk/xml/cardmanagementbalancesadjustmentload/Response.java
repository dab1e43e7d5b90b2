/*
 * Response body of a balances adjustment load, with the same two elements as Request: a FileFormat
 * and a FileList.
 */
package belvidor.realtime.sdk.xml.cardmanagementbalancesadjustmentload;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Response", propOrder = {})
public class Response {

    // Marked required like in Request, but nothing here rejects null, and the empty propOrder
    // leaves element order free.
    @XmlElement(name = "FileFormat", required = true)
    protected FileFormat fileFormat;
    @XmlElement(name = "FileList", required = true)
    protected FileList fileList;

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(FileFormat value) {
        this.fileFormat = value;
    }

    public FileList getFileList() {
        return fileList;
    }

    public void setFileList(FileList value) {
        this.fileList = value;
    }

}
