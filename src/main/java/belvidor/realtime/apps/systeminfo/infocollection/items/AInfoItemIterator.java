package belvidor.realtime.apps.systeminfo.infocollection.items;

import java.util.Iterator;
import java.util.ListIterator;

import belvidor.realtime.apps.systeminfo.XIllegalMethodParameter;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * An info item iterator represents a series of info items of a specific type. You can use one
 * of these to easily populate an info page with a generated list of items of a certain type.
 * <p>
 *
 */
public abstract class AInfoItemIterator extends AInfoItem implements Iterator<AInfoItem>
{
    /**
     * The class type of the elements that this iterator will provide, including its sub-classes.
     */
    private Class info_item_type;

    /**
     * Creates the info item iterator.
     * <p>
     * @param unique_name   The unique name of this info item.
     * @param info_item_type    The class type of the elements that this iterator will provide, including its
     *                          sub-classes.
     * 
     * @throws  XIllegalMethodParameter if <var>info_item_type</var> is <tt>null</tt> 
     * @throws  XIllegalMethodParameter if <var>info_item_type</var> is not assignable to {@link AInfoItem}.
     */
    public AInfoItemIterator(String unique_name, Class info_item_type)
    { 
        // The name is escaped and validated by AInfoItem before the type is checked.
        super(unique_name);
        
        if (info_item_type == null)
        {
            throw new XIllegalMethodParameter("info_item_type", "May not be null.");
        }
        
        // Rejects types outside the AInfoItem hierarchy, e.g. String.class, at construction rather
        // than on the first next().
        if (!AInfoItem.class.isAssignableFrom(info_item_type))
        {
            throw new XIllegalMethodParameter("info_item_type", "Must be an AInfoItem or a subclass thereof.");
        }
        
        this.info_item_type = info_item_type;
    }
    
    /**
     * Getter that returns the class type of the elements that this iterator will provide, including its
     * sub-classes.
     * <p>
     * @return the class type of the elements that this iterator will provide, including its sub-classes.
     */
    public Class getInfoItemType()
    {
        return info_item_type;
    }

    /**
     * Indicates whether there are more items associated with this object (that is, they can be
     * retrieved by calls to {@link #getNextInfoItem()}).
     * <p>
     * @return true if there are more items associated with this object, and false otherwise. 
     */
    public abstract boolean hasNext();

    /**
     * Like {@link #getNextInfoItem()}, this retrieves the next info item associated with this object.
     * However, this method sets the parent info item of the item that it retrieves to the parent of
     * this one, so that the end chain of info items looks correct.
     * <p>
     * @return a reference to the next info associated with this object, after getting it from
     *         {@link #getNextInfoItem()}.
     *         
     * @throws  XSoftwareFailure if the retrieved item is not of this iterator's info item type.
     */
    public final AInfoItem next()
    {
        AInfoItem next_item = getNextInfoItem();
        
        // getNextInfoItem must not return null; a null here throws NullPointerException before the
        // type check.
        if (!info_item_type.isAssignableFrom(next_item.getClass()))
        {
              throw new XSoftwareFailure("Method 'getNextInfoItem' of this info item iterator must return info items that belong to class '" + info_item_type.getName() + "' or subclasses it.");
        }
        
        // The item is attached to this iterator's parent, not to the iterator, so paths built from
        // it skip the iterator's own name; the parent's child list is not changed.
        next_item.setParent(getParent());
        
        return next_item;
    }
    
    /**
     * Not supported to have an info item iterator to remove an item. It will always cause an <tt>
     * UnsupportedOperationException</tt>.
     * <p>
     * @throws  UnsupportedOperationException
     */
    public void remove()
    {
        throw new UnsupportedOperationException("Operation not supported by info item iterator.");
    }

    /**
     * Not supported to add child items to an info item iterator. It will always cause an <tt>
     * UnsupportedOperationException</tt>.
     * <p>
     * @throws  UnsupportedOperationException
     */
    public void addChildItem(AInfoItem child_item) throws XInfoCollection
    {
        // Children are all blocked here, so base methods that walk children, such as
        // clearChildItems, must not be reached through this class.
        throw new UnsupportedOperationException("Operation not supported by info item iterator, as it represents" +
        		                                "multiple info items, not a single one.");
    }

    /**
     * Not supported to remove a child item to an info item iterator. It will always cause an <tt>
     * UnsupportedOperationException</tt>.
     * <p>
     * @throws  UnsupportedOperationException
     */
    public boolean removeChildItem(AInfoItem child_item) throws XInfoCollection
    {
        throw new UnsupportedOperationException("Operation not supported by info item iterator, as it represents" +
                                                "multiple info items, not a single one.");
    }
    
    /**
     * Not supported to clear child items from an info item iterator. It will always cause an <tt>
     * UnsupportedOperationException</tt>.
     * <p>
     * @throws  UnsupportedOperationException
     */
    public void clearChildItems()
    {
        throw new UnsupportedOperationException("Operation not supported by info item iterator, as it represents" +
                                                "multiple info items, not a single one.");
    }
    
    /**
     * Not supported to get at the children of an info item iterator. It will always cause an <tt>
     * UnsupportedOperationException</tt>.
     * <p>
     * @return nothing. An exception is always thrown.
     * <p>
     * @throws  UnsupportedOperationException
     */
    public int numberOfChildItems()
    {
        throw new UnsupportedOperationException("Operation not supported by info item iterator, as it represents" +
                                                "multiple info items, not a single one.");
    }
    
    /**
     * Not supported to get at the children of an info item iterator. It will always cause an <tt>
     * UnsupportedOperationException</tt>.
     * <p>
     * @return nothing. An exception is always thrown.
     * <p>
     * @throws  UnsupportedOperationException
     */
    public ListIterator<AInfoItem> childItemIterator()
    {
        throw new UnsupportedOperationException("Operation not supported by info item iterator, as it represents" +
                                                "multiple info items, not a single one.");
    }
    
    /**
     * All classes based on this one must override this method and provide functionality in order to
     * get the next item associated with this object.
     * <p>
     * @return  a reference to the next info item associated with this object.
     */
    protected abstract AInfoItem getNextInfoItem();
}
