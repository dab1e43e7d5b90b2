package belvidor.realtime.sdk.installfw.typedefs;

/**
 * The getters return values with properties replaced at read time, those of the referred
 * hsmconfig when this element is a reference; setters store the raw text.
 */
public class HsmConfig extends ADataType {

    private String service_name = null;

    private String addresss = null;
    private String port = null;

    public void setServiceName(String service_name) {
        this.service_name = service_name;
    }

    public String getServiceName() {
        if (isReference()) {
            return getReferenceObject().getServiceName();
        }
        return replaceProperties(service_name);
    }

    public void setAddress(String address) {
        this.addresss = address;
    }

    public String getAddress() {
        if (isReference()) {
            return getReferenceObject().getAddress();
        }
        return replaceProperties(addresss);
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPort() {
        if (isReference()) {
            return getReferenceObject().getPort();
        }
        return replaceProperties(port);
    }

    /**
     * Used when this element is a reference; it resolves and checks that the target is an
     * HsmConfig.
     */
    protected HsmConfig getReferenceObject() {
        return (HsmConfig) this.getCheckedReferenceObject(HsmConfig.class, "hsmconfig");
    }
}
