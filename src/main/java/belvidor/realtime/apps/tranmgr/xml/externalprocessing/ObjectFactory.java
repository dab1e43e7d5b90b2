package belvidor.realtime.apps.tranmgr.xml.externalprocessing;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Root element name with an empty namespace, so it must be unqualified in the XML.
     */
    private final static QName _ExtProcInfo_QNAME = new QName("", "ext_proc_info");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: belvidor.realtime.apps.tranmgr.xml.externalprocessing
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ExtProcInfo }
     * 
     */
    public ExtProcInfo createExtProcInfo() {
        return new ExtProcInfo();
    }

    /**
     * Create an instance of {@link ExtProcTran }
     * 
     */
    public ExtProcTran createExtProcTran() {
        return new ExtProcTran();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExtProcInfo }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "ext_proc_info")
    public JAXBElement<ExtProcInfo> createExtProcInfo(ExtProcInfo value) {
        // Wraps content so that it marshals as the ext_proc_info root element; the null scope
        // marks a global declaration.
        return new JAXBElement<ExtProcInfo>(_ExtProcInfo_QNAME, ExtProcInfo.class, null, value);
    }

}
