/*
 * Request body of a balances adjustment load: the FileFormat the rows use, and the FileList that
 * carries the files.
 */
package belvidor.realtime.sdk.xml.cardmanagementbalancesadjustmentload;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Request", propOrder = {})
public class Request {

    // Both elements are marked required, yet the setters accept null. propOrder = {} lets
    // FileFormat and FileList appear in any order.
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
