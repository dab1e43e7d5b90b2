package belvidor.realtime.apps.systeminfo.infocollection.items;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import belvidor.realtime.apps.systeminfo.XIllegalMethodParameter;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;

/**
 * This serves as the base class for all items used in an info collection object.
 * <p>
 *
 */
@XmlRootElement(name="property")
public abstract class AInfoItem
{
    /**
     * The info item path separator that separates the different parent and child elements.
     */
    private static final char BACKSLASH_CHAR = '\\';
    
    /**
     * The info item path separator that separates the different parent and child elements.
     */
    private static final String BACKSLASH_STR = "\\";

    /**
     * The name of this info item. The only restriction placed on the name is that if it contains any
     * backslash characters, these may only be present in escaped form, that is, two adjacent backslash
     * characters (<tt>\\</tt>).
     */
    @XmlAttribute
    private String name;
    
    /**
     * The parent info item. When retrieved from the outside, <i>parent</i> signifies the parent info
     * item, that is, the info item directly above the current one.
     */
    private AInfoItem parent;
    
    /**
     * The object that provides a means of storing children of this item, and subsequent management
     * features.
     */
    @XmlElements({
                // The element name picks the concrete class when this list is unmarshalled, so a
                // child type not listed here cannot round-trip through XML.
                @XmlElement(name = "property", type = Property.class)
                ,@XmlElement(name = "section",  type = Section.class)
            })
    private ArrayList<AInfoItem> child_items = new ArrayList<AInfoItem>();//may contain only Section and Property items
    
    /**
     * A flag indicating whether this item will allow duplicate children or not.
     */
    private boolean does_allow_duplicate_children;
    
    /**
     * A cache that contains only the names of all items that have been added as children to this one.
     * This is used for quicker lookups in {@link #addChildItem(AInfoItem)}.
     */
    private HashSet<String> unique_child_names = new HashSet<String>(); // may contain String's only 
    
    /**
     * A table that stores any meta data associated with this item.
     */
    private Hashtable<String,Object> meta_data = new Hashtable<String,Object>();

    /**
     * Creates a blank info item, with the specified unique name that allows duplicate children.
     * <p>
     * @param name  The item's name; this may contain backslashes but if it does, these <b>must</b> be present
     *              as 2 adjacent backslashes, not just one
     *              
     * @throws  XIllegalMethodParameter if <var>name</var> is <tt>null</tt>     
     */
    public AInfoItem(String name)
    {
        // Delegates with backslashes_escaped false, so every single backslash in name is doubled
        // before validation; a name already holding "\\" becomes "\\\\".
        this(name, false);
    }

    /**
     * Creates a blank item, with the specified unique name that allows duplicate children.
     * <p>
     * @param name  The item's name; this may contain backslashes but if it does, these <b>must</b> be present
     *              as 2 adjacent backslashes, not just one
     * @param backslashes_escaped Specify true if the backslashes in <var>name</var> have already been escaped,
     *        false if any backslashes still need to be escaped.
     *         
     * @throws  XIllegalMethodParameter if <var>name</var> is <tt>null</tt>
     */
    public AInfoItem(String name, boolean backslashes_escaped)
    {
        // Passes true for duplicate children, so items built through the one- and two-argument
        // constructors never fill unique_child_names.
        this(name, backslashes_escaped, true);
    }

    /**
     * Creates a blank item, with the specified unique name.
     * <p>
     * @param name  The item's name; this may contain backslashes but if it does, these <b>must</b> be present
     *              as 2 adjacent backslashes, not just one
     * @param backslashes_escaped Specify true if the backslashes in <var>name</var> have already been escaped,
     *        false if any backslashes still need to be escaped.
     * @param does_allow_duplicate_children true means the item allows duplicate children.
     * 
     * @throws  XIllegalMethodParameter if <var>name</var> is <tt>null<tt> 
     */
    public AInfoItem(String name, boolean backslashes_escaped, boolean does_allow_duplicate_children)
    {
        if (name == null)
        {
            throw new XIllegalMethodParameter("name", "May not be null.");
        }
        
        // Escaping runs before validateName, so with backslashes_escaped false any name passes
        // validation; with true, a lone backslash such as "a\b" is rejected.
        if (!backslashes_escaped) name = name.replace(BACKSLASH_STR, BACKSLASH_STR+BACKSLASH_STR);
        
        this.does_allow_duplicate_children = does_allow_duplicate_children;
        
        try
        {
            // The check is against the escaped form, the same form getName(false) returns and path
            // lookups compare with.
            validateName(name);
        }
        catch(XInvalidInfoItemName e)
        {
            throw new XIllegalMethodParameter("name", e);
        }
        
        this.name = name;
        // A new item always starts detached; addChildItem links it to a parent later.
        setParent(null);
    }
    
    /**
     * This protected constructor is provided to allow child classes to perform work in
     * their constructors before being linked up with their parents.
     * <p>
     * @see     #setParent(AInfoItem)
     */
    protected AInfoItem()
    {
    	// Skips validation and escaping; this placeholder name holds no backslash, so it already
    	// satisfies validateName.
    	name="<Unknown>";
    	setParent(null);
    }
    /**
     * Getter that returns the name of this info item.
     * <p>
     * @return the name of this info item
     */
    public String getName()
    {
        return getName(true);
    }
    
    /**
     * Getter that returns the name of this info item.
     * <p>
     * @param unescape_backslashes Specify true if this item's name should have all its escaped backslashes
     *        converted to unescaped ones. </br>Specify false for the opposite - where escaped backslashes
     *        will be left alone.
     * @return  the name of this info item
     * 
     */
    public String getName(boolean unescape_backslashes)
    {
        if (unescape_backslashes)
        {
          // Turns each escaped pair back into one backslash, e.g. stored "C:\\\\tmp" comes back as
          // "C:\\tmp".
          return name.replace(BACKSLASH_STR+BACKSLASH_STR, BACKSLASH_STR);
        }
        else
        {
          return name;
        }
    }
    
    /**
     * Returns a flag indicating whether this item allows duplicate children.
     * <p>
     * @return  Returns a flag indicating whether this item allows duplicate children. 
     */
    public boolean doesAllowDuplicateChildren()
    {
        return does_allow_duplicate_children;
    }
    
    /**
     * Returns the path to this info item. The path will comprise the names of its parents
     * separated by <tt>\</tt>. Example (inc. this item) : <tt>Host Details<br/>\System
     * Information\OS Version</tt>. The name of the top of the chain will have <tt>\\</tt>
     * characters contained within it in place of a single <tt>\</tt>.
     * <p>
     * @return  the path to this info item.
     */
    public String getInfoItemPath()
    {
        if (getParent() == null)
        {
            // The root contributes its stored, still-escaped name, so single backslashes in the
            // result are always separators.
            return getName(false);
        }
        else
        {
            // Example: root "Host" with child "OS" gives "Host\\OS"; a child named "a\\\\b"
            // (escaped) keeps its doubled backslash inside the path.
            return getParent().getInfoItemPath() + BACKSLASH_STR + getName(false);
        }
    }

    /**
     * Returns the parent info item; that is, the info item that appears above this one in a tree
     * structure.
     * <p>
     * @return the parent info item
     */
    public AInfoItem getParent()
    {
        return parent;
    }
    
    /**
     * This method adds a child info item to this one.
     * <p>
     * @param   child_item The new info item to add as a child to this one.
     * <p>
     * @throws  XIllegalMethodParameter if <var>child_item</var> is <tt>null</tt>
     * @throws  XDuplicateChildItem if this item does not allow duplicate children, but there
     *          already exists a child item with the same name.
     * @throws  XInvalidChildItemAddition if the new item cannot be added to this item.
     */
    public void addChildItem(AInfoItem child_item) throws XInfoCollection
    {
        if (child_item == null)
        {
            throw new XIllegalMethodParameter("child_item", "May not be null.");
        }
        
        // The escaped name is used so duplicate checks match what lookUpItem compares against.
        String child_name = child_item.getName(false);
        
        // Duplicates are only tracked when they are disallowed; when allowed, unique_child_names
        // stays empty.
        if (!doesAllowDuplicateChildren() && unique_child_names.contains(child_name))//child has already been added
        {
          throw new XDuplicateChildItem(getName(false), child_name);
        }
        
        // Validation runs before any state changes, so a rejected child keeps its old parent and
        // is not added.
        validateChildItemAddition(child_item);
        
        // The child is not removed from any previous parent's list, so adding an item already held
        // elsewhere leaves it listed under both with only this parent recorded.
        child_item.setParent(this);
        child_items.add(child_item);
        
        // Recorded after the add succeeded, so a failed validation leaves no stale name behind.
        if (!doesAllowDuplicateChildren())
          unique_child_names.add(child_name);
    }

    /**
     * This method removes a child info item from this one.
     * <p>
     * @param   child_item The child info item to remove from this one.
     * 
     * @return  true if <var>child_item</var> represented a child of this item, and was then
     *          removed from it, and false otherwise - if <var>child_item</var> is not a child
     *          of this item.
     *          
     * @throws  XIllegalMethodParameter if <var>child_item</var> is <tt>null</tt>
     * @throws  XInvalidChildRemoval if the child item couldn't be removed.
     */
    public boolean removeChildItem(AInfoItem child_item) throws XInfoCollection
    {
        if (child_item == null)
        {
            throw new XIllegalMethodParameter("child_item", "May not be null.");
        }
        
        // contains uses equals, which for items that do not override it means identity; a
        // different item with the same name is not found.
        if (child_items.contains(child_item))
        {
            // Runs before any change, so a veto leaves the child attached and listed.
            validateChildItemRemoval(child_item);
            
            child_item.setParent(null);
            child_items.remove(child_item);
            
            if (!doesAllowDuplicateChildren())
              unique_child_names.remove(child_item.getName(false));
            
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * This method clears all child items from this one.
     */
    public void clearChildItems()
    {
        // Goes through childItemIterator, which a subclass may override; AInfoItemIterator makes
        // it throw.
        ListIterator<AInfoItem> iter = childItemIterator();
        
        while (iter.hasNext())
        {
            AInfoItem child_item = iter.next();
            child_item.setParent(null);
        }
        
        // Parents are cleared first, then the list, so no detached child remains listed.
        child_items.clear();
        unique_child_names.clear();
    }
    
    /**
     * This method returns the number of children currently under the given item.
     * <p>
     * @return the number of children currently under the given item.
     */
    public int numberOfChildItems()
    {
        return child_items.size();
    }

    /**
     * This method returns an <tt>Iterator</tt> object that can be used to cycle through
     * all items that are children of this item.
     * <p>
     * @return an <tt>Iterator</tt> object that can be used to cycle through all items
     *         that are children of this item.
     */
    public ListIterator<AInfoItem> childItemIterator()
    {
        return child_items.listIterator();
    }
    
    /**
     * This method allows you to look up a child of the info item in the tree structure by
     * specifying the path to the info item relative to the current one including this one.
     * The path will be relative to the one returned by {@link #getInfoItemPath()}.
     * Example: trying to look up <tt>APACHE::sync:/./web.xml</tt> under <tt>Signatures</tt>
     * would cause <tt>Signatures\APACHE::sync:/./web.xml</tt> to be passed in for
     * <var>item_path</var>.
     * <p>
     * @param item_path The path to the item that should be looked up. 
     * 
     * @return a reference to the info item at the specified path in this item's tree structure.
     *         If this item doesn't exist, <tt>null</tt> will be returned. If <var>item_path</var>
     *         represents the path to this item, a reference to this item will be returned.
     * 
     * @throws  XIllegalMethodParameter if <var>item_path</var> is <tt>null</tt>
     * @throws  XInvalidChildItemPath if the specified path is invalid - that is, it traverses a
     *          tree structure that doesn't exist.
     */
    public AInfoItem lookUpItem(String item_path) throws XInvalidChildItemPath
    {
        if (item_path == null)
        {
            throw new XIllegalMethodParameter("item_path", "May not be null.");
        }
        
        // trim a possible leading or trailing unescaped slash
        item_path = trimInfoItemPathSlashes(item_path);
        
        // A path with no unescaped separator can only name this item itself.
        if (!doesInfoItemPathContainSlash(item_path))//there are no other slashes until the end (if any)
        {
            // The entire path represents the name of this item:
            if (item_path.equals(getName(false)))
            {
                return this;
            }
            else
            {
                return null;
            }
        }
        
        // The first element must be this item's own escaped name, since paths include the item
        // they start from.
        String first_element = item_path.substring(0, indexOfFirstInfoItemPathSlash(item_path));
        
        // Example: on item "Signatures", "Signatures\\web.xml" continues; "Other\\web.xml" returns
        // null.
        if (!first_element.equals(getName(false)))//the item looked for must be found under this item
        {
            return null;
        }
        else//drop the first parent, the one this item mustve represented
        {
            // Everything after the first separator is resolved against the children, one element
            // per recursive step.
            String remaining_item_path = item_path.substring(indexOfFirstInfoItemPathSlash(item_path) + 1);            
            AInfoItem child_under_parent = lookUpChildUnderParent(this, remaining_item_path);//look up one of the previous children under its set parent. if it finds the full path recursively, great
            return child_under_parent;
        }
    }
    
    /**
     * This method looks through all of the children of this item to ensure that they have been added
     * appropriately.
     * <p>
     * @throws  XInvalidChildItemAddition if the child items cannot be added to this one.
     */
    public void validateChildren() throws XInvalidChildItemAddition
    {
        // Re-runs each parent's rule on every child and recurses, so the whole subtree is checked,
        // not just direct children.
        for (AInfoItem child_item : child_items)
        {
            validateChildItemAddition(child_item);
            child_item.validateChildren();
        }
    }

    /**
     * Validates the addition of a child item. Child classes should override this to prevent the addition
     * of some child items to certain parents.
     * <p>
     * @param child_item The child item about to be added to this item.
     * <p>
     * @throws  XInvalidChildItemAddition if the child item cannot be added to this one.
     */
    protected void validateChildItemAddition(AInfoItem child_item) throws XInvalidChildItemAddition
    {
        // do nothing.
    }
    
    /**
     * Validates the removal of a child item. Child classes should override this to prevent the removal
     * of some child items to certain parents.
     * <p>
     * @param child_item The child item about to be removed from this item.
     * <p>
     * @throws  XInvalidChildRemoval if the child item cannot be removed from this one.
     */
    protected void validateChildItemRemoval(AInfoItem child_item) throws XInvalidChildRemoval
    {
        // do nothing.
    }

    /**
     * This method is a helper method that searches for an item under another one. It is done recursively.
     * Note that it performs no checks on <var>parent_item</var> and <var>item_path</var> - these have
     * been done already for previous calls.
     * <p>
     * @param parent_item The item to look for a child under. 
     * @param item_path   The path to the child with respect to <var>parent</var> item.
     * 
     * @return see {@link #lookUpItem(String)}
     */
    protected AInfoItem lookUpChildUnderParent(AInfoItem parent_item, String item_path)
    {
        // item_path here has already lost its leading element and any outer slashes; only the
        // first unescaped separator splits it.
        boolean is_last_element = false;
        String child_name = null;
        String remaining_item_path = null;
        
        // Does the item trace into deeper levels (will this iteration be the last before retrieving the final
        // element)? If so, get the next child element to reference:
        if (!doesInfoItemPathContainSlash(item_path))
        {
            is_last_element = true;
            child_name = item_path;
        }
        else
        {
            is_last_element = false;
            child_name = item_path.substring(0, indexOfFirstInfoItemPathSlash(item_path));
            remaining_item_path = item_path.substring(indexOfFirstInfoItemPathSlash(item_path) + 1);
        }
        
        // Look up the next item under the parent item:
        ListIterator<AInfoItem> iter = parent_item.childItemIterator();
        boolean child_found = false;
        AInfoItem found_child = null;
        
        while (iter.hasNext())
        {
            AInfoItem child_item = iter.next();
            
            // Only the first child with a matching name is taken, so when duplicates are allowed
            // later same-named children cannot be reached by path.
            if (child_item.getName(false).equals(child_name))//children can be reached only by parents
            {
                child_found = true;
                found_child = child_item;
                break;
            }
        }
        
        if (child_found)
        {
            // Has the final item been reached? If so, return a reference to it:
            if (is_last_element)
            {
                return found_child;
            }
            else//get any remaining elements
            {
                // Depth of recursion equals the number of path elements below this item.
                return lookUpChildUnderParent(found_child, remaining_item_path);
            }
        }
        else//fallback to null
        {
            return null;
        }
    }
    
    /**
     * This method gives the concrete class the information it needs in order to maintain a tree
     * structure of info items.
     * <p>
     * @param parent The parent info item.
     */
    protected void setParent(AInfoItem parent)
    {
        // Only the reference is stored; the parent's child list is not touched here.
        this.parent = parent;
    }

    /**
     * Is the name String given here in the requisite format?
     *
     * @param name A reference to a name String that we want to check.
     * <p>
     * @throws  XInvalidInfoItemName if the name is not in the requisite format.
     */
    public static void validateName(String name) throws XInvalidInfoItemName
    {
        // Rule: every backslash must be immediately followed by another, pairs are consumed two at
        // a time, so "a\\\\b" passes and "a\\b" or a trailing "\\" fails. A null name throws from
        // length().
        int length = name.length();
        int index = name.indexOf(BACKSLASH_CHAR);
        
        while (index != -1)
        {
            if (index+1 >= length)//not enough space allowed for at least 2 backslashes
            {
                throw new XInvalidInfoItemName(name, "An information item's name may not contain an unescaped backslash character (\\).");
            }
            
            if (name.charAt(index+1) != BACKSLASH_CHAR)
            {
                throw new XInvalidInfoItemName(name, "An information item's name may not contain an unescaped backslash character (\\).");
            }
            
            // Together with the next line this skips both characters of an escaped pair, so
            // "\\\\\\" (three) fails on the third.
            index++;
            index = name.indexOf(BACKSLASH_CHAR, index+1);
        }
    }
    
    /**
     * This is a helper method that can be used to perform a basic check on an info item path. All leading
     * or trailing escaped backslashes (2 backslashes that represent one) are unaffected.
     * <p>
     * @param item_path A reference to an info item path as a String.
     * 
     * @return a reference to the given info item path (<var>item_path</var>), with any leading or trailing
     *         single backslashes removed.
     */
    private static String trimInfoItemPathSlashes(String item_path)
    {
        // Only one leading and one trailing lone backslash are removed; a single "\\" of length 1
        // is kept unchanged.
        if (item_path.startsWith(BACKSLASH_STR) && item_path.length() > 1 && item_path.charAt(1) != BACKSLASH_CHAR)//a leading backslash exists and isnt an escaped one
        {
            item_path = item_path.substring(1);//remove leading backslash
        }                
        
        // The test looks only at the preceding character, so a path ending in an escaped pair
        // keeps its last backslash.
        if (item_path.endsWith(BACKSLASH_STR) && item_path.length() > 1 && item_path.charAt(item_path.length()-2) != BACKSLASH_CHAR)//a trailing backslash exists and isnt an escaped one
        {
            item_path = item_path.substring(0, item_path.length()-1);//remove trailing backslash
        }

        return item_path;
    }

    /**
     * This method determines if the specified info item path contains an info item path separator. To reflect
     * escaped backslashes, the method will step over adjacent backslashes as a pair of to prevent any escaped
     * backslashes from registering as info item path separators (which they are not).
     * <p>
     * @param item_path A reference to an info item path as a String.
     * 
     * @return true if the specified info item path contains an info item path separator, false otherwise.
     */
    private static boolean doesInfoItemPathContainSlash(String item_path)
    {
        int length = item_path.length();
        int index = item_path.indexOf(BACKSLASH_CHAR);
        
        while (index != -1)
        {
            // A backslash at the last position cannot be part of a pair, so it counts as a
            // separator.
            if (index+1 >= length)// 1) not enough space allowed for at least 2 backslashes
            {
                return true;
            }
            
            if (item_path.charAt(index+1) != BACKSLASH_CHAR)// 2) the next backslash isnt escaped
            {
                return true;
            }
            
            // The current backslash was escaped, so skip one:
            index++;

            index = item_path.indexOf(BACKSLASH_CHAR, index+1);//find the next
        }

        return false;
    }
    
    /**
     * This method determines the index of the first info item path separator. To reflect escaped backslashes,
     * the method will step over adjacent backslashes as a pair of to prevent any escaped backslashes from
     * registering as info item path separators (which they are not).
     * <p>
     * @param item_path A reference to an info item path as a String.
     * 
     * @return the index of the first info item path separator, -1 of none exist.
     */
    private static int indexOfFirstInfoItemPathSlash(String item_path)
    {
        // Same scan as doesInfoItemPathContainSlash; the two must stay in step or lookups split on
        // a position the contain check did not see.
        int length = item_path.length();
        int index = item_path.indexOf(BACKSLASH_CHAR);
        
        while (index != -1)
        {
            if (index+1 >= length)// 1) not enough space allowed for at least 2 backslashes
            {
                return index;
            }
            
            if (item_path.charAt(index+1) != BACKSLASH_CHAR)// 2) the next backslash isnt escaped
            {
                return index;
            }
            
            // The current backslash was escaped, so skip one:
            index++;

            index = item_path.indexOf(BACKSLASH_CHAR, index+1);//find the next
        }

        return -1;
    }

    /**
     * Places some meta data in this item.
     * <p>
     * @param key The custom key that this meta data object should be stored under.
     * @param meta_data The meta data to associate with this item.
     */
    public void putMetaData(String key, Object meta_data)
    {
        // Hashtable rejects null keys and values with a NullPointerException.
        this.meta_data.put(key, meta_data);
    }
    
    /**
     * Places some meta data in this item.
     * <p>
     * @param map   A map containing key/meta data pairs.
     */
    public void putAllMetaData(Map<String, Object> map)
    {
        // Any null key or value in map throws, possibly after earlier entries were already copied.
        meta_data.putAll(map);
    }
    
    /**
     * Getter that returns the meta data object associated with this item that is stored under the
     * specified key.
     * <p>
     * @param key The custom key that has been used to store the meta data object with. 
     * 
     * @return the meta data object associated with this item that is stored under the specified key.
     */
    public Object getMetaData(String key)
    {
        return meta_data.get(key);
    }
    
    /**
     * Getter that returns all the meta data that is stored in this item.
     * <p>
     * @return a copy of all the meta data that is stored in this item.
     */
    public Map<String, Object> getAllMetaData()
    {
        // Returns a copy, so changes to the result do not affect this item.
        Map<String, Object> md = new Hashtable<String, Object>();
        md.putAll(meta_data);
        return md;
    }

    /**
     * Removes meta data associated with a specific key.
     * <p>
     * @param key The key used to store the meta data with originally, whose meta data should be
     *            removed.
     *            
     * @return  The removed meta data, or null if there wasn't any.
     */
    public Object removeMetaData(String key)
    {
    	return meta_data.remove(key);
    }
    
    /**
     * Removes all meta data stored in this item.
     * <p>
     * @return  A copy of the removed meta data.
     */
    public Map<String, Object> removeAllMetaData()
    {
    	// The copy is taken before clearing, so the caller still receives the removed entries.
    	Map<String, Object> md = getAllMetaData();
    	meta_data.clear();
    	return md;
    }
}
