/*
 * Holds the text rows of one update load file, and each list entry becomes a separate FileRow
 * element.
 */
package belvidor.realtime.sdk.xml.cardmanagementupdateload;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileRowList", propOrder = {
    "fileRow"
})
public class FileRowList {

    @XmlElement(name = "FileRow", required = true)
    protected List<String> fileRow;

    // Lazily creates the list and returns that same live list each time. Rows are added through
    // it, since there is no setter.
    public List<String> getFileRow() {
        if (fileRow == null) {
            fileRow = new ArrayList<String>();
        }
        return this.fileRow;
    }

}
