/*
 * Saves a project reference object under its reference ID into a JNDI store backed by a file URL.
 * init requires both refid and file. execute looks up the reference, checks that it is an
 * ADataType, and hands it to JNDIHelper along with the file URL after property replacement.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.JNDIHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ADataType;
import belvidor.realtime.sdk.jndi.ReferenceContextFactory;

public class Store extends AAction {
	
	private String ref_id = null;
	private String filename = null;
	
	public void setRefId (String ref_id) {
		this.ref_id = ref_id;
	}
	
	public void setFile (String filename) {
		if (filename != null) {
			if (!filename.startsWith("file:"))
				filename = "file:///" + filename;
			this.filename = filename;
		}
	}
	
	public void init() throws InstallException {
		if (null == ref_id) {
			throw new AttributeNotSetException(this, "refid");
		}
		if (null == filename) {
			throw new AttributeNotSetException(this, "filename");
		}
	}

	public void execute(IProgressMonitor monitor) throws InstallException {
		
		ADataType ref_obj = null;
		try {
			ref_obj = (ADataType)this.getProject().getReference(ref_id);
			// A missing reference is turned into an exception so that it shares one error path
			// with a failed cast.
			if (ref_obj == null)
				throw new NullPointerException();
		} catch (Exception e) {
			throw new InstallException(
				"Unable to use the reference ID \"" + ref_id + "\" as an " +
				"instance of \"" + ADataType.class.getName() + "\".", 1, e
			);
		}
		this.getProject().log(
			this,
			"Storing data type \"" + ref_obj.getClass().getName() + "\" " + 
			"under the reference \"" + this.ref_id + "\".",
			3
		);
		JNDIHelper.getInstance(this.getProject()).storeDataType(
			ref_id, ref_obj, ReferenceContextFactory.class.getName(), 
			this.getProject().replaceProperties(this.filename)
		);
	}

}
