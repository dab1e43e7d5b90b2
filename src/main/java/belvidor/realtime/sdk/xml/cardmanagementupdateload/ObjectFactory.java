package belvidor.realtime.sdk.xml.cardmanagementupdateload;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry JAXB uses to build instances of this package's classes.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * There is one no-argument factory method per class of the package. A class added to the
     * package needs its own method here.
     */
    public CardManagementUpdateLoad createCardManagementUpdateLoad() {
        return new CardManagementUpdateLoad();
    }

    public Request createRequest() {
        return new Request();
    }

    public Response createResponse() {
        return new Response();
    }

    public FileList createFileList() {
        return new FileList();
    }

    public File createFile() {
        return new File();
    }

    public FileRowList createFileRowList() {
        return new FileRowList();
    }

}
