package belvidor.realtime.apps.systeminfo.reportdistribution.distributors;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import belvidor.realtime.apps.systeminfo.SystemInfoConfig;
import belvidor.realtime.apps.systeminfo.XPlugInInit;
import belvidor.realtime.apps.systeminfo.XReportDecryption;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.InfoCollectionHelper;
import belvidor.realtime.apps.systeminfo.reportdistribution.XReportDistribution;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.Zip;

/**
 * Base class for the distributors that prepare the report for e-mailing: the files of the report
 * directory are compressed into an archive, which is encrypted into the distribution directory.
 * <p>
 * The archive is named "&lt;host&gt;_&lt;date&gt;_&lt;time&gt;&lt;identifier&gt;.SystemInfo",
 * where the identifier is the distributor's unique identifier, and the encrypted file is the
 * archive's name prefixed with "Encrypted.". The identifier in the name tells which distributor
 * can decrypt the file again (see SystemInfoReportDecrypter); the key is derived from the name
 * without the identifier.
 */
public abstract class ACompressEncryptEmailReportDistributor extends AReportDistributor
{
	private static final String REPORT_FILE_SUFFIX = ".SystemInfo";
	private static final String ENCRYPTED_FILE_PREFIX = "Encrypted.";
	
	/**
	 * The initialised distributors, by unique identifier; the last one initialised for an
	 * identifier is kept.
	 */
	private static Hashtable<String, ACompressEncryptEmailReportDistributor> distributors =
		new Hashtable<String, ACompressEncryptEmailReportDistributor>();
	
	/**
	 * @return The identifier that marks the files of this distributor, e.g. ".ZA".
	 */
	public abstract String getUniqueIdentifier();
	
	/**
	 * Converts a (decrypted) archive of this distributor into a .zip file.
	 */
	public abstract void convertArchiveToZip(String source_file_path,
			String destination_file_path) throws IOException;
	
	/**
	 * Decrypts an encrypted report of this distributor into the archive it was made from.
	 */
	public abstract void decryptReport(File source_file, String destination_file_path)
			throws XReportDecryption;
	
	/**
	 * Compresses the given files into the archive; the entries are named relative to base_dir.
	 */
	protected abstract void compress(String archive_filename,
			List<String> filenames_to_compress, String base_dir)
			throws XReportDistribution;
	
	/**
	 * Encrypts the report into the encrypted file.
	 */
	protected abstract void encryptReport(String archive_filename, String encrypted_filename)
			throws XReportDistribution;
	
	/**
	 * Initialises the distributor and makes it available to decrypt its reports again.
	 */
	@Override
	public void init(SystemInfoConfig config, String report_directory_path,
			String report_distrib_directory_path)
	throws XPlugInInit
	{
		super.init(config, report_directory_path, report_distrib_directory_path);
		
		// A later distributor with the same identifier replaces the earlier one in the table.
		distributors.put(getUniqueIdentifier(), this);
	}
	
	/**
	 * Compresses the report directory and encrypts the archive into the distribution directory.
	 * Only the encrypted file is kept: the unencrypted archive is removed.
	 */
	public void distribute() throws XReportDistribution
	{
		String report_dir = getReportDirectoryPath();
		
		// A new format is made on each call because SimpleDateFormat is not thread-safe. It uses
		// local time at second resolution.
		SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String archive_name = InfoCollectionHelper.getInstance().getHostName() + "_"
			+ date_format.format(new Date()) + getUniqueIdentifier() + REPORT_FILE_SUFFIX;
		String archive_filename = Shell.joinPaths(getReportDistribDirectoryPath(), archive_name);
		String encrypted_filename = Shell.joinPaths(getReportDistribDirectoryPath(),
				ENCRYPTED_FILE_PREFIX + archive_name);
		
		// Encryption reads the finished archive, so compression must come first. If either step
		// throws, the unencrypted archive stays in the distribution directory.
		compress(archive_filename, getFileList(report_dir), report_dir);
		encryptReport(archive_filename, encrypted_filename);
		
		// File.delete reports failure by returning false rather than throwing, so the failure is
		// raised here as a distribution error.
		if (!new File(archive_filename).delete())
		{
			throw new XReportDistribution("The unencrypted report archive \""
					+ archive_filename + "\" could not be removed.");
		}
	}
	
	/**
	 * Finds the distributor that made the given encrypted file, by the identifier in its name.
	 * 
	 * @param filename The name of the encrypted file.
	 * @return The initialised distributor, or null if none made the file.
	 */
	public static ACompressEncryptEmailReportDistributor getDistributor(String filename)
	{
		Enumeration<ACompressEncryptEmailReportDistributor> e = distributors.elements();
		while (e.hasMoreElements())
		{
			ACompressEncryptEmailReportDistributor distributor = e.nextElement();
			// The match is on the name's ending, so the "Encrypted." prefix does not matter; a
			// file ending in ".ZA.SystemInfo" goes to the distributor whose identifier is ".ZA".
			if (filename.endsWith(distributor.getUniqueIdentifier() + REPORT_FILE_SUFFIX))
			{
				return distributor;
			}
		}
		// Also returned when no distributor has been initialised yet.
		return null;
	}
	
	/**
	 * Initialises the default decrypter (the ReportEmailer), so that its reports can be decrypted
	 * even when it is not an enabled distributor.
	 * 
	 * @throws XPlugInInit If the decrypter cannot be initialised.
	 */
	public static void initDefaultFallbackDecrypter(SystemInfoConfig config,
			String report_directory_path, String report_distrib_directory_path)
	throws XPlugInInit
	{
		ACompressEncryptEmailReportDistributor decrypter = new ReportEmailer();
		// An enabled distributor with the same identifier is kept.
		if (!distributors.containsKey(decrypter.getUniqueIdentifier()))
		{
			// init puts the decrypter into the table, which is what lets getDistributor find it.
			decrypter.init(config, report_directory_path, report_distrib_directory_path);
		}
	}
	
	/**
	 * Packs the given files into a new zip archive, naming each entry by its path relative to
	 * base_dir.
	 */
	protected static void zip(String archive_filename, List<String> filenames, String base_dir)
	throws IOException
	{
		Zip.zip(archive_filename, filenames, base_dir);
	}
	
	/**
	 * @return The paths of all files in the given directory and its subdirectories.
	 */
	protected static List<String> getFileList(String directory_path)
	{
		List<String> file_list = new ArrayList<String>();
		addFiles(new File(directory_path), file_list);
		return file_list;
	}
	
	private static void addFiles(File directory, List<String> file_list)
	{
		// listFiles returns null if the directory does not exist or cannot be read.
		File[] entries = directory.listFiles();
		// A missing or unreadable directory adds no files instead of failing.
		if (entries == null)
		{
			return;
		}
		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i].isDirectory())
			{
				// Subdirectories are walked, but only files are listed, so empty directories add
				// nothing.
				addFiles(entries[i], file_list);
			}
			else
			{
				file_list.add(entries[i].getPath());
			}
		}
	}
}
