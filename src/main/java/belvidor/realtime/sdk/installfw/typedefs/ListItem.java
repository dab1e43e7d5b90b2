package belvidor.realtime.sdk.installfw.typedefs;

/**
 * A single entry of a list shown on a screen: the name is displayed and the value
 * is what the selection stands for. It is kept and resolved as a Property is, under
 * its own element name.
 */
public class ListItem extends Property
{
	//---------------------------------------------------------------------------------------
	// Low level functions
	//---------------------------------------------------------------------------------------
	protected ListItem getReferenceObject() { return (ListItem) super.getCheckedReferenceObject( ListItem.class , "item" ); }
}
