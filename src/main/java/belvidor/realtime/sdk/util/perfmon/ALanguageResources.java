package belvidor.realtime.sdk.util.perfmon;

import java.util.Hashtable;

/**
 * Provides access to language resources for a given component by language.
 */
public abstract class ALanguageResources
{
    /**
     * Initializes the language code and resources map.
     * 
     * @param language_code
     *            the language code of the resources
     * @param resources
     *            a map of resources objects keyed by {@link ObjectID}
     */
    protected ALanguageResources(String language_code, Hashtable resources)
    {
        // The code is rejected before any field is set, so a failed construction leaves no
        // half-initialized object behind.
        if (!Language.isValidLanguageCode(language_code))
        {
            throw new RuntimeException("Invalid language code: " + language_code);
        }

        this.language_code = language_code;
        // The map is kept by reference, so later changes made to it by the caller show up in
        // lookups.
        this.resources = resources;
    }

    /**
     * Returns the language code for this object.
     */
    public String getLanguageCode()
    {
        return language_code;
    }

    /**
     * Returns the language resource for a given {@link ObjectID}.
     * 
     * @param id
     *            the ID of the object for which a resource is to be returned
     */
    public LanguageResource getResource(ObjectID id)
    {
        // This returns null when no resource is stored for the ID; callers such as CounterDefn
        // treat null as a load failure.
        return (LanguageResource) resources.get(id);
    }

    private String language_code;
    private Hashtable resources;
}
