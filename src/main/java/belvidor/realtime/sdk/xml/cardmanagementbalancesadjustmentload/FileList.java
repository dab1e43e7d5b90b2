package belvidor.realtime.sdk.xml.cardmanagementbalancesadjustmentload;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the files in document order, one per File element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileList", propOrder = {
    "file"
})
public class FileList {

    // Each File element maps to one entry of this list. JAXB fills the list through the field.
    @XmlElement(name = "File", required = true)
    protected List<File> file;

    // The list is created lazily and returned live, so callers add files to it directly; there is
    // no setter.
    public List<File> getFile() {
        if (file == null) {
            file = new ArrayList<File>();
        }
        return this.file;
    }

}
