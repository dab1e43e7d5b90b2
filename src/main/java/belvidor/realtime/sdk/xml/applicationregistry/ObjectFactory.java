package belvidor.realtime.sdk.xml.applicationregistry;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * belvidor.realtime.sdk.xml.applicationregistry package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The empty namespace matches the unqualified root element "applications" that the schema
     * declares.
     */
    private final static QName _Applications_QNAME = new QName("", "applications");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * belvidor.realtime.sdk.xml.applicationregistry
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Applications }
     * 
     */
    public Applications createApplications() {
        // The no-argument factory creates the bare content object, while the overload further down
        // wraps it as the root element.
        return new Applications();
    }

    /**
     * Create an instance of {@link PatchDependencies }
     * 
     */
    public PatchDependencies createPatchDependencies() {
        return new PatchDependencies();
    }

    /**
     * Create an instance of {@link Scripts }
     * 
     */
    public Scripts createScripts() {
        return new Scripts();
    }

    /**
     * Create an instance of {@link ApplicationDependency }
     * 
     */
    public ApplicationDependency createApplicationDependency() {
        return new ApplicationDependency();
    }

    /**
     * Create an instance of {@link Application }
     * 
     */
    public Application createApplication() {
        return new Application();
    }

    /**
     * Create an instance of {@link Patches }
     * 
     */
    public Patches createPatches() {
        return new Patches();
    }

    /**
     * Create an instance of {@link PatchDependency }
     * 
     */
    public PatchDependency createPatchDependency() {
        return new PatchDependency();
    }

    /**
     * Create an instance of {@link Metadatatag }
     * 
     */
    public Metadatatag createMetadatatag() {
        return new Metadatatag();
    }

    /**
     * Create an instance of {@link Classpaths }
     * 
     */
    public Classpaths createClasspaths() {
        return new Classpaths();
    }

    /**
     * Create an instance of {@link Patch }
     * 
     */
    public Patch createPatch() {
        return new Patch();
    }

    /**
     * Create an instance of {@link Metadata }
     * 
     */
    public Metadata createMetadata() {
        return new Metadata();
    }

    /**
     * Create an instance of {@link ApplicationDependencies }
     * 
     */
    public ApplicationDependencies createApplicationDependencies() {
        return new ApplicationDependencies();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Applications }
     * {@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "applications")
    public JAXBElement<Applications> createApplications(Applications value) {
        // Wrapping the object is needed to marshal Applications as a document root, because the
        // class itself has no XmlRootElement annotation; the null scope marks it as a global
        // element.
        return new JAXBElement<Applications>(_Applications_QNAME, Applications.class, null, value);
    }

}
