package belvidor.realtime.sdk.xml.statementdata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * The range of a statement response. Its child elements are kept as they are, in document order, so a
 * range read from a message is written back unchanged.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseRange", propOrder = {
    "any"
})
public class ResponseRange {

    // Without lax, @XmlAnyElement keeps every child as a DOM Element, not bound to any class.
    @XmlAnyElement
    protected List<Element> any;

    // The list is created lazily and returned live; there is no setter.
    public List<Element> getAny() {
        // The list is null until the first call, so a missing range and an empty one read the
        // same.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

}
