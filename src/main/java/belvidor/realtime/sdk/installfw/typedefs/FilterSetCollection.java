package belvidor.realtime.sdk.installfw.typedefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.Project;

/**
 * Represents a container for multiple <code>FilterSet</code> objects.
 * <p>
 * The <code>FilterSetCollection</code> object is used for tasks that
 * perform word substitution.
 *
 */
public class FilterSetCollection {
    private List<FilterSet> filtersets = new ArrayList<FilterSet>(); /* the list of filter sets */

    private Project project = null; /* the parent project of this filterset */

    public FilterSetCollection(Project project) {
        this(project, null);
    }

    public FilterSetCollection(Project project, FilterSet filterset) {
        this.project = project;
        if (filterset != null) {
            addFilterSet(filterset);
        }
    }

    /**
     * Adds a <code>FilterSet</code> object into the collection.
     *
     * @param filterset The <code>FilterSet</code> to add
     */
    public void addFilterSet(FilterSet filterset) {
        filtersets.add(filterset);
    }

    /**
     * Returns the number of <code>FilterSets</code> within the collection.
     */
    public int getSize() {
        return filtersets.size();
    }

    /**
     * Returns whether one or more <code>Filter</code> objects have been
     * specified.
     */
    public boolean hasFilters() {
        // for all the filter sets, check if any filter has filters
        Iterator<FilterSet> filterset_iter = filtersets.iterator();
        while (filterset_iter.hasNext()) {
            FilterSet filterset = filterset_iter.next();
            if (filterset.hasFilters()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces ALL replaceable tokens in the content with their corresponding
     * values.
     * <p>
     * The parent project for the collection is then called to do project
     * property replacement in the content.
     *
     * @see FilterSet#replaceAll(String)
     * @see Project#replaceProperties(String)
     * @param content The text to perform replacement on
     * @return The replaced text
     */
    public String replaceAll(String content) {
        String replaced_text = null;

        // loop through all the filter sets and replace into them.
        replaced_text = content;

        // perform replace all on each filterset
        Iterator<FilterSet> filterset_iter = filtersets.iterator();
        while (filterset_iter.hasNext()) {
            FilterSet filterset = filterset_iter.next();
            // The sets are applied in insertion order, so a later set sees the output of earlier
            // ones.
            replaced_text = filterset.replaceAll(replaced_text);
        }

        // perform the project replace on the content, last
        return getProject().replaceProperties(replaced_text);
    }

    /**
     * Returns the parent <code>Project</code> object of this collection.
     */
    protected Project getProject() {
        return this.project;
    }
}
