/*
 * Wraps a plain, untyped list so it can be declared once and shared by reference. Each add,
 * remove, iterate and getList call first checks isReference and, if it is set, forwards to the
 * referenced ListType, so edits land in that object's single backing list. Only setList always
 * replaces this object's own list.
 */
package belvidor.realtime.sdk.installfw.typedefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ListType
	extends ADataType
{
	private List list = new ArrayList();
	
	public ListType()
	{
	}
	
	public void add(Object obj)
	{
		if (isReference())
			getReferenceObject().add(obj);
		else
			list.add(obj);
	}
	
	public void add(int index, Object obj)
	{
		if (isReference())
			getReferenceObject().add(index, obj);
		else
			list.add(index, obj);
	}
	
	public void addAll(Collection collection)
	{
		if (isReference())
			getReferenceObject().addAll(collection);
		else
			list.addAll(collection);
	}
	
	public Iterator getIterator()
	{
		if (isReference())
			return getReferenceObject().getIterator();
		return list.iterator();
	}
	
	public List getList()
	{
		if (isReference())
			return getReferenceObject().getList();
		return list;
	}
	
	public void remove(Object obj)
	{
		if (isReference())
			getReferenceObject().remove(obj);
		else
			list.remove(obj);
	}
	
	/**
	 * This overload removes by position, while remove(Object) removes the first equal element, so
	 * an Integer argument picks the object form.
	 */
	public void remove(int index)
	{
		if (isReference())
			getReferenceObject().remove(index);
		else
			list.remove(index);
	}
	
	public void removeAll(Collection collection)
	{
		if (isReference())
			getReferenceObject().removeAll(collection);
		else
			list.removeAll(collection);
	}
	
	public void setList(List list)
	{
		this.list = list;
	}
	
	protected ListType getReferenceObject()
	{
		return (ListType) getCheckedReferenceObject(ListType.class, "list");
	}
}
