package belvidor.realtime.sdk.util.perfmon;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A sequence of resources containing language strings.
 */
class LanguageResourcesBag extends ALanguageResources {

    private String language_code;
    private Vector list = new Vector();

    /**
     * Creates a new resource bag.
     *
     * @param language_code the language of this bag.
     */
    public LanguageResourcesBag(String language_code) {
        // The code is passed to the superclass; the field here is never set.
        super(language_code, null);
    }

    /**
     * Adds the specified resource to this bag.
     */
    public void addResources(ALanguageResources resources) {
        list.addElement(resources);
    }

    /**
     * The first bag that was added and has the ID wins, so the order of addResources decides
     * priority.
     */
    @Override
    public LanguageResource getResource(ObjectID id) {
        Enumeration e = list.elements();
        while (e.hasMoreElements()) {
            ALanguageResources elt = (ALanguageResources) e.nextElement();
            LanguageResource resource = elt.getResource(id);
            if (resource != null) {
                return resource;
            }
        }

        // If no bag has the ID, the result is null, and callers must handle that.
        return null;
    }
}
