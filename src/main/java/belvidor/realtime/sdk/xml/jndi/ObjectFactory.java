package belvidor.realtime.sdk.xml.jndi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * <p>
 * JavaClass per dichiararel'elemento <bindings>
 * 
 * <p>
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the jndi package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Empty namespace URI, so the root element is the unqualified <bindings>, matching the
     * namespace = "" declaration below.
     */
    private final static QName _Bindings_QNAME = new QName("", "bindings");

    /**
     * <p>Costruisce ed restituisce una nuova 
     * istanza di JavaClass <code>Bindings</code> 
     * che rappresenta l'elemento <bindings>.
     */
    public Bindings createBindings() {
        // JAXB locates this class through the @XmlRegistry annotation and calls these no-argument
        // methods to build instances while unmarshalling.
        return new Bindings();
    }

    /**
     * <p>Costruisce ed restituisce una nuova 
     * istanza di JavaClass <code>RefAddr</code> 
     * che rappresenta l'elemento <refAddr>.
     */
    public RefAddr createRefAddr() {
        return new RefAddr();
    }

    /**
     * <p>Costruisce ed restituisce una nuova 
     * istanza di JavaClass <code>RefAddrs</code> 
     * che rappresenta l'elemento <refAddrs>.
     */
    public RefAddrs createRefAddrs() {
        return new RefAddrs();
    }

    /**
     * <p>Costruisce ed restituisce una nuova 
     * istanza di JavaClass <code>Binding</code> 
     * che rappresenta l'elemento <binding>.
     */
    public Binding createBinding() {
        return new Binding();
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>Bindings</code> che rappresenta 
     * l'elemento <bindings>.
     * 
     * @param value
     * @return <code>JAXBElement.</code> {@link Bindings}<code>></code>
     */
    @XmlElementDecl(namespace = "", name = "bindings")
    public JAXBElement<Bindings> createBindings(Bindings value) {
        // Wraps a Bindings value as a root element; the null scope marks it as a global
        // declaration, not one local to another type.
        return new JAXBElement<Bindings>(_Bindings_QNAME, Bindings.class, null, value);
    }

}
