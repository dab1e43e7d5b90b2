/*
 * One file entry in a balances adjustment load: a FileName that picks which file it is, and a
 * FileRowList that holds its rows as text.
 */
package belvidor.realtime.sdk.xml.cardmanagementbalancesadjustmentload;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "File", propOrder = {})
public class File {

    // Both elements are marked required, yet the setters accept null and nothing in this class
    // checks for a missing FileName or FileRowList.
    @XmlElement(name = "FileName", required = true)
    protected FileName fileName;
    @XmlElement(name = "FileRowList", required = true)
    protected FileRowList fileRowList;

    public FileName getFileName() {
        return fileName;
    }

    public void setFileName(FileName value) {
        this.fileName = value;
    }

    public FileRowList getFileRowList() {
        return fileRowList;
    }

    public void setFileRowList(FileRowList value) {
        this.fileRowList = value;
    }

}
