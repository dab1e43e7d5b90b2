package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class UpdatePropertiesFile extends AAction {

	public static final String SEPARATOR = "=";
	public static final String TEMP_EXTENSION = ".updated";

	/* The Properties file */
	protected String propertiesfile = null;
	protected String propertiesfile_backup = null;
	protected String propertiesfile_restore = null;

	/* The properties that this elements contains */
	private ArrayList<Property> new_properties = new ArrayList<Property>();

	/**
	 * Exactly one of backupfile and restorefile must be set, and every property element needs a
	 * name; execute relies on this to pick a single mode.
	 */
	public void init() throws InstallException {
		if (propertiesfile == null) {
			throw new AttributeNotSetException(this, "file");
		}

		// The non-short-circuit '&' is harmless here because both sides are plain null checks.
		if ((propertiesfile_backup == null) & (propertiesfile_restore == null)) {
			throw new InstallException(this,
					"Either \"backupfile\" or \"restorefile\" attribute must be specified.",
					1);
		}
		if ((propertiesfile_backup != null) & (propertiesfile_restore != null)) {
			throw new InstallException(this,
					"Either \"backupfile\" or \"restorefile\" attribute must be specified, not both.",
					1);
		}

		if (new_properties.size() == 0) {
			throw new InstallException(this,
					"At least one \"property\" element must be specified.",
					1);
		}

		/* check to make sure all property/name elements are set */
		Iterator<Property> property_iter = new_properties.iterator();
		while (property_iter.hasNext()) {
			Property property = property_iter.next();
			if (property.getName() == null) {
				throw new InstallException(this,
						"A property element does not have a name specified.",
						1);
			}
		}
	}

	public void execute(IProgressMonitor monitor) throws InstallException {
		if (getBackupFile() != null) {
			backupPropertiesFile();
		} else if (getRestoreFile() != null) {
			restorePropertiesFile();
		}
	}

	public void addProperty(Property property) {
		new_properties.add(property);
	}

	public String getFile() {
		if (propertiesfile == null) {
			return null;
		}

		return replaceProperties(propertiesfile);
	}

	public void setFile(String propertiesfile) {
		this.propertiesfile = propertiesfile;
	}

	public String getBackupFile() {
		if (propertiesfile_backup == null) {
			return null;
		}

		return replaceProperties(propertiesfile_backup);
	}

	public void setBackupFile(String backup_propertiesfile) {
		propertiesfile_backup = backup_propertiesfile;
	}

	public String getRestoreFile() {
		if (propertiesfile_restore == null) {
			return null;
		}

		return replaceProperties(propertiesfile_restore);
	}

	public void setRestoreFile(String propertiesfile_restore) {
		this.propertiesfile_restore = propertiesfile_restore;
	}

	/**
	 * Backup the original properties file.
	 * 
	 * @throws InstallException
	 */
	private void backupPropertiesFile() throws InstallException {

		// The iterator reads the whole file now, so later writes to the temporary file cannot
		// affect what is read; a missing file yields an empty iterator rather than an error.
		APropertiesIterator prop_iter = getIteratorImpl(this.getFile());
		File properties_file = FileHelper.getInstance().normalize(
				this.getFile() + TEMP_EXTENSION);
		File properties_file_backup = FileHelper.getInstance().normalize(
				this.getBackupFile());

		try {
			boolean created_dirs = this.createDirs(properties_file);
			boolean created_backup_dirs = this
					.createDirs(properties_file_backup);

			// Streams open in append mode, so a leftover ".updated" or backup file from an earlier
			// run gets the new lines added after its old content.
			PrintStream ps_file = new PrintStream(new FileOutputStream(
					properties_file, true));
			PrintStream ps_backup = new PrintStream(new FileOutputStream(
					properties_file_backup, true));

			// The backup stream only receives original lines for properties this action changes or
			// removes, so it stays empty when nothing matches.
			this.updatePropertiesFile(prop_iter, ps_file, ps_backup);

			ps_file.close();
			ps_backup.close();

			/* delete empty properties file */
			this.cleanUp(properties_file, created_dirs);
			this.cleanUp(properties_file_backup, created_backup_dirs);
		} catch (Exception e) {
			throw new InstallException(this,
					"Unable to update system properties.",
					1, e);
		}

		// An empty temp file was deleted by cleanUp, so the original file is only replaced when at
		// least one line was written.
		if (properties_file.exists()) {
			File original_file = FileHelper.getInstance().normalize(
					this.getFile());

			/* replace old properties file with updated one */
			original_file.delete();
			// Delete then rename is not atomic; a failure in between leaves only the ".updated"
			// file.
			properties_file.renameTo(original_file);
		}
	}

	/**
	 * Delete the temporary file created to update the properties file if the
	 * temporary file is empty.
	 * 
	 * @param output_file
	 * @param created true if the temp file's parent folders were created.
	 */
	private void cleanUp(File output_file, boolean created) {
		// The parent directory is removed only if this run created it and the file is empty;
		// File.delete on a non-empty directory does nothing.
		File output_file_parent = output_file.getParentFile();

		/* delete empty properties file */
		if (output_file.length() == 0) {
			output_file.delete();
			if (created) {
				output_file_parent.delete();
			}
		}
	}

	/**
	 * Create the directories for the given file, if required.
	 * 
	 * @param output_file
	 * @return true if the directories were created.
	 */
	private boolean createDirs(File output_file) {
		// Null means no directory work is needed and nothing was created.
		if (output_file == null) {
			return false;
		}

		File output_file_parent = output_file.getParentFile();
		// Only reports true when the parent was missing, so cleanUp never removes a directory that
		// existed before.
		if (output_file_parent != null && !output_file_parent.exists()) {
			output_file_parent.mkdirs();
			return true;
		}

		return false;
	}

	private APropertiesIterator getIteratorImpl(String filename)
			throws InstallException {
		try {
			if (filename == null) {
				return null;
			}

			return new PropertiesFileIterator(filename);
		} catch (Exception e) {
			throw new InstallException(this,
					"Unable to update system properties file \"" + filename
							+ "\"", 1, e);
		}
	}

	/**
	 * Restore properties from the backup file.
	 * 
	 * @throws InstallException
	 */
	private void restorePropertiesFile() throws InstallException {

		// Restore reads the current file and the backup produced by a previous backup run, then
		// writes the merged result to the temporary file.
		APropertiesIterator prop_iter = getIteratorImpl(this.getFile());
		APropertiesIterator backup_iter = getIteratorImpl(this
				.getRestoreFile());
		File properties_file = FileHelper.getInstance().normalize(
				this.getFile() + TEMP_EXTENSION);

		try {
			PrintStream ps_file = new PrintStream(new FileOutputStream(
					properties_file, true));

			this.restorePropertiesFile(prop_iter, backup_iter, ps_file);

			ps_file.close();

			/* delete empty properties file */
			this.cleanUp(properties_file, false);
		} catch (Exception e) {
			throw new InstallException(this,
					"Unable to update system properties.",
					1, e);
		}

		// Unlike backup, the original is deleted even when the restored output was empty, so
		// restoring to no properties leaves no file.
		File original_file = FileHelper.getInstance().normalize(this.getFile());

		/* replace old properties file with restored one */
		original_file.delete();
		if (properties_file.exists()) {
			properties_file.renameTo(original_file);
		}
	}

	private void restorePropertiesFile(APropertiesIterator prop_iter,
			APropertiesIterator backup_iter, PrintStream ps) {

		getProject().log(this,
				"Restoring properties file \"" + prop_iter.getFileName()
						+ "\" .", 3);

		/* build a map from this action's definition */
		Map<String, Property> patched_property_map = new LinkedHashMap<String, Property>();
		Iterator<Property> patched_prop_iter = this.new_properties.iterator();
		while (patched_prop_iter.hasNext()) {
			Property new_property = patched_prop_iter.next();
			patched_property_map.put(new_property.getName(), new_property);
		}

		/* map from backup file */
		Map<String, Property> backup_property_map = new LinkedHashMap<String, Property>();
		while (backup_iter.hasNext()) {
			Property backup_property = backup_iter.next();
			backup_property_map.put(backup_property.getName(), backup_property);
		}

		/* process existing properties */
		while (prop_iter.hasNext()) {
			Property current_property = prop_iter.next();
			Property patched_property = patched_property_map.get(current_property
					.getName());
			boolean restored = false;

			if (patched_property != null) {
				// The value is only restored if the file still holds exactly the patched name and
				// value, so later manual edits are kept.
				if (patched_property.equals(current_property)) {
					/* restore from backup load the original value */
					Property backup_property = backup_property_map
							.get(current_property.getName());
					// A patched property with no backup entry did not exist originally, so it is
					// not restored here.
					if (backup_property != null) {
						/* restore back to original value */
						current_property.setValue(backup_property.getValue());
						restored = true;

						/* no need to process this property again */
						backup_property_map.remove(current_property.getName());
					}
				}

				/* no need to process this property again */
				patched_property_map.remove(current_property.getName());
			}

			/*
			 * only add back if not been removed and existed in the original
			 * file.
			 */
			if (!current_property.equals(patched_property) || restored) {
				ps.println(current_property.toString());
			}
		}

		// Add to the end of the file all properties that are left unprocessed
		Collection<Property> new_properties = patched_property_map.values();
		patched_prop_iter = new_properties.iterator();
		while (patched_prop_iter.hasNext()) {
			Property patched_property = patched_prop_iter.next();

			/* only re-add if it was in the original file. */
			if (patched_property.shouldRemove()
					&& backup_property_map.containsKey(patched_property
							.getName())) {
				ps.println(backup_property_map.get(patched_property.getName())
						.toString());
			}
		}

		getProject().log(
				this,
				"Successfully restored properties file \""
						+ prop_iter.getFileName() + "\".",
				3);
	}

	/**
	 * Update and write new properties to a new properties file, moving over
	 * properties as necessary.
	 * 
	 * @param prop_iter
	 * @param ps
	 *            The print stream used to write to the new properties file
	 */
	private void updatePropertiesFile(APropertiesIterator prop_iter,
			PrintStream ps, PrintStream ps_backup) {
		getProject().log(this,
				"Updating properties file \"" + prop_iter.getFileName()
						+ "\" .", 3);

		/* build a map from this action's definition */
		Map<String, Property> new_property_map = new LinkedHashMap<String, Property>();
		Iterator<Property> new_prop_iter = this.new_properties.iterator();
		while (new_prop_iter.hasNext()) {
			Property new_property = new_prop_iter.next();
			new_property_map.put(new_property.getName(), new_property);
		}

		/* process existing properties */
		while (prop_iter.hasNext()) {
			Property original_property = prop_iter.next();
			Property new_property = new_property_map
					.get(original_property.getName());

			// Every matched original line goes to the backup before its value is overwritten, so
			// restore can put it back.
			if (new_property != null) {
				// store old properties that are in the new file
				ps_backup.println(original_property.toString());

				// The loaded property keeps its loaded_from_file flag, but the value it takes
				// comes from getValue, so it is already expanded.
				original_property.setValue(new_property.getValue());

				// no need to process this property again
				new_property_map.remove(original_property.getName());
			}

			// don't add back properties if they shouldRemove
			if (new_property == null || !new_property.shouldRemove()) {
				ps.println(original_property.toString());
			}
		}

		// Add to the end of the file all properties that are left unprocessed
		Collection<Property> new_properties = new_property_map.values();
		new_prop_iter = new_properties.iterator();
		while (new_prop_iter.hasNext()) {
			Property new_property = new_prop_iter.next();
			if (!new_property.shouldRemove()) {
				ps.println(new_property.toString());
			}
		}

		getProject().log(this,
				"Successfully updated properties file \""
						+ prop_iter.getFileName() + "\".", 3);
	}

	/**
	 * A single name=value line, either defined in the install script or loaded from a file.
	 */
	public static class Property extends AComponent {

		/* The name of the property */
		private String name;

		/* The value of the property */
		private String value;

		// should the property be removed. we used a string to provide an
		// expandable
		// content, so @remove can be set to a property value
		private String remove;

		/*
		 * Indicates if this property was loaded from a file, this tells us
		 * later where we shouldn't escape the properties. that is in the case
		 * where you are expecting ${comdir} to be changed, but if property that
		 * we load from that file it contains ${comdir}. That is exactly what we
		 * would like in the file.
		 */
		private boolean loaded_from_file = false;

		public Property() {
			this(false);
		}

		public Property(boolean loaded_from_file) {
			this.loaded_from_file = loaded_from_file;
		}

		/**
		 * Only script-defined properties are expanded; file-loaded ones are returned verbatim so
		 * placeholders already in the file survive a rewrite.
		 */
		public String getName() {
			if (name != null) {
				/*
				 * we do not replace properties for properties when we load them
				 * from a file. that is in the case where you are expecting
				 * ${comdir} to be changed, but if property that we load from
				 * that file it contains ${comdir}. That is exactly what we
				 * would like in the file.
				 */
				return loaded_from_file ? name : replaceProperties(name);
			}
			return null;
		}

		public String getValue() {
			if (value != null) {
				/*
				 * we do not replace properties for properties when we load them
				 * from a file. that is in the case where you are expecting
				 * ${comdir} to be changed, but if property that we load from
				 * that file it contains ${comdir}. That is exactly what we
				 * would like in the file.
				 */
				return loaded_from_file ? value : replaceProperties(value);
			}
			return null;
		}

		/**
		 * @return true if we should remove this property when we update the
		 *         file.
		 */
		public boolean shouldRemove() {
			// remove is expanded before parsing, so it can be driven by another property; anything
			// but "true" means keep.
			if (remove != null) {
				return Boolean.parseBoolean(replaceProperties(remove));
			}
			return false;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setProperty(String property) {
			if (property != null) {
				// Splits at the first '=' only, so "a=b=c" gives name "a" and value "b=c"; a line
				// without '=' becomes a name with null value.
				int sep_index = property.indexOf(SEPARATOR);

				if (sep_index > -1) {
					this.name = property.substring(0, sep_index);
					this.value = property.substring(sep_index + SEPARATOR
							.length());
				} else {
					this.name = property;
				}
			}
		}

		public void setRemove(String remove) {
			this.remove = remove;
		}

		public void setValue(String value) {
			this.value = value;
		}

		/**
		 * @return true IFF the name of this property is the same as the name of
		 *         the given property AND the value of this property is the
		 *         same as the value of the given property.
		 */
		public boolean equals(Object other) {
			if (other == null || !(other instanceof Property)) {
				return false;
			}

			Property other_property = (Property) other;

			// Null name or value on this side only matches null on the other side; otherwise the
			// expanded forms are compared.
			boolean name_match = false;
			if (this.name != null) {
				name_match = this.getName().equals(other_property.getName());
			} else {
				name_match = other_property.getName() == null;
			}

			boolean value_match = false;
			if (this.value != null) {
				value_match = this.getValue().equals(other_property.getValue());
			} else {
				value_match = other_property.getValue() == null;
			}

			return (name_match & value_match);
		}

		/**
		 * A null value is written as just the name, without a separator, so a bare-name line
		 * round-trips unchanged.
		 */
		public String toString() {
			if (this.value == null) {
				return this.getName();
			}

			return this.getName() + UpdatePropertiesFile.SEPARATOR
					+ this.getValue();
		}
	};

	protected abstract class APropertiesIterator implements Iterator<Property> {

		protected Iterator<Property> iter;

		protected String file_name;

		/**
		 * A null iter, left when the file was not found, behaves as an empty sequence.
		 */
		public boolean hasNext() {
			if (iter == null) {
				return false;
			}

			return iter.hasNext();
		}

		public Property next() {
			if (iter == null) {
				throw new NoSuchElementException();
			}

			return iter.next();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		public String getFileName() {
			return file_name;
		}
	};

	protected class PropertiesFileIterator extends APropertiesIterator {

		private PropertiesFileIterator() {
		}

		public PropertiesFileIterator(String file_name)
				throws FileNotFoundException, IOException {

			this.file_name = file_name;

			/* get file's InputStream */
			File file = new File(file_name);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
			} catch (FileNotFoundException e) {
				// A missing file is treated as empty so backup can create a new properties file
				// from scratch.
				return;
			}
			String line = reader.readLine();
			ArrayList<Property> list = new ArrayList<Property>();
			while (line != null) {
				/* skip blank lines */
				if (line.trim().length() > 0) {
					Property property = new Property(true);
					property.setProperty(line);

					list.add(property);
				}
				line = reader.readLine();
			}

			reader.close();
			iter = list.iterator();
		}
	}

}
