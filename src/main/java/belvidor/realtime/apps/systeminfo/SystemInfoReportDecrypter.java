package belvidor.realtime.apps.systeminfo;

import java.io.File;
import java.io.IOException;

import belvidor.realtime.apps.systeminfo.reportdistribution.ReportDistributor;
import belvidor.realtime.apps.systeminfo.reportdistribution.distributors.ACompressEncryptEmailReportDistributor;
import belvidor.realtime.apps.systeminfo.reportgeneration.ReportGenerator;
import belvidor.realtime.sdk.env.Shell;

/**
 * <code>SystemInfoReportDecrypter</code> is a class that manages the
 * decryption of SystemInfo reports using the appropriate decrypter for
 * each report type.
 *
 */
public class SystemInfoReportDecrypter
{

	private SystemInfoConfig config = null;
	private ReportDistributor report_distributor = null;

	/**
	 * Creates a SystemInfo report decrypter using a specified configuration
	 * file.
	 *
	 * @param config_file_path File path to the SystemInfo configuration file.
	 *
	 * @throws XSystemInfoConfigNotFound
	 * @throws XSystemInfoConfigInit
	 * @throws XPlugInInit
	 */
	public SystemInfoReportDecrypter(String config_file_path) throws XPlugInInit, XSystemInfoConfigInit
	{

		// Only XSystemInfoConfigInit is wrapped. XSystemInfoConfigNotFound is not caught here.
		try {
			if (config_file_path == null)
				this.config = new SystemInfoConfig();
			else
				this.config = new SystemInfoConfig(config_file_path);
		} catch (XSystemInfoConfigInit e)
		{
			throw new XPlugInInit("Failed to initialize the report  using the default SystemInfo configuration file.", e);
		}

		initReportDecrypters();

	}

	/**
	 * Creates a SystemInfo  report decrypter using the default
	 * configuration file.
	 *
	 * @throws XSystemInfoConfigNotFound
	 * @throws XSystemInfoConfigInit
	 * @throws XPlugInInit
	 */

	public SystemInfoReportDecrypter() throws XSystemInfoConfigInit, XPlugInInit
	{
		this(null);
	}

	/**
	 * Decrypts a SystemInfo report and stores the decrypted report archive
	 * in a specified directory.
	 *
	 * @param encrypted_file A File object representing the encrypted report
	 *                       file to decrypt.
	 * @param destination_directory_path The directory where the decrypted
	 *                                   report will be stored.
	 *
	 * @return The path of the decrypted report archive file.
	 *
	 * @throws XReportDecryption
	 */
	public String decryptReport(File encrypted_file, String destination_directory_path) throws XReportDecryption
	{
		final String prefix = "Encrypted.";

		if (!encrypted_file.exists())
			throw new XReportDecryption("The path to the encrypted file ('" +
					encrypted_file.getAbsolutePath() + "') does not point to an " +
			"existing file.");
		if (encrypted_file.isDirectory())
			throw new XReportDecryption("The path to the encrypted file ('" +
					encrypted_file.getAbsolutePath() + "') points to a directory " +
			"instead of a file.");

		String source_filename = encrypted_file.getName();
		if (!source_filename.startsWith(prefix))
			throw new XReportDecryption("The encrypted file name '" +
					source_filename + "' must " +
					"start with the string '" + prefix + "'.");

		ACompressEncryptEmailReportDistributor distributor =
			ACompressEncryptEmailReportDistributor.getDistributor(source_filename);

		if (distributor == null)
			throw new XReportDecryption("Could not find the report distributor that " +
					"created the file \"" + source_filename + "\" " +
			"(not enabled?).");

		String archive_filename = source_filename.substring(prefix.length());
		String archive_file_path =
			Shell.joinPaths(destination_directory_path, archive_filename);

		distributor.decryptReport(encrypted_file, archive_file_path);

		// With EnforceZipReport the distributor's identifier is replaced by ".SystemInfo" in the
		// zip name. For example "repID.SystemInfo" with identifier "ID" becomes "rep.SystemInfo".
		// The archive name is assumed to end with that suffix.
		if (this.config.getBooleanOption("EnforceZipReport"))
		{
			String extension = ".SystemInfo";
			String suffix =  distributor.getUniqueIdentifier() + extension;

			String zip_filename = archive_filename.substring(0, archive_filename.length() - suffix.length()) + extension;
			String zip_file_path = Shell.joinPaths(destination_directory_path, zip_filename);
			
			try {
				distributor.convertArchiveToZip(archive_file_path, zip_file_path);
				return zip_file_path;
			} catch (IOException e) {
				throw new XReportDecryption("Failed to convert compressed " +
						"report \"" + archive_file_path + "\" to .zip file " +
						"\"" + zip_file_path + "\".", e);
			}
		}
		
		return archive_file_path;
	}

	/**
	 * Decrypts a SystemInfo report and stores the decrypted report achive
	 * in the same directory as the encrypted report file.
	 *
	 * @param encrypted_file A File object representing the encrypted report
	 *                       file to decrypt.
	 *
	 * @throws XReportDecryption
	 */
	public void decryptReport(File encrypted_file) throws XReportDecryption
	{
		// getParent is null for a bare file name with no directory part.
		decryptReport(encrypted_file,
				encrypted_file.getParent()); //get the file's parent directory
	}

	/**
	 * Initializes the default report decrypter.
	 *
	 * @throws XPlugInInit
	 */
	private void initReportDecrypters() throws XPlugInInit
	{
		// The ReportDistributor is created before the fallback decrypter is set up. getDistributor
		// in decryptReport looks distributors up by file name.
		report_distributor = new ReportDistributor(config);

		ACompressEncryptEmailReportDistributor.initDefaultFallbackDecrypter(this.config,
				ReportGenerator.getReportDirectoryPath(),
				ReportDistributor.getReportDistribDirPath());
	}

	/**
	 * Runs the report decrypter as a stand-alone application.
	 *
	 * @param args args[0] is the source report file to decrypt, args[1] is
	 *             the optional destination directory where the decrypted
	 *             report will be stored (defaults to the source report
	 *             file's directory).
	 *
	 * @throws XReportDecryption
	 * @throws XPlugInInit 
	 * @throws XSystemInfoConfigInit 
	 */
	public static void main(String[] args) throws XSystemInfoConfigInit, XPlugInInit, XReportDecryption
	{
		// One argument decrypts next to the source and two give a destination directory. Any other
		// count prints usage and does not exit with an error.
		if (args.length == 1)
		{
			SystemInfoReportDecrypter srd = new SystemInfoReportDecrypter();
			srd.decryptReport(new File(args[0]));
		}
		else if (args.length == 2)
		{
			SystemInfoReportDecrypter srd = new SystemInfoReportDecrypter();
			srd.decryptReport(new File(args[0]),
					args[1]);
		}
		else
		{
			System.out.println("SystemInfoReportDecrypter usage:\n" +
					"\n" +
					"SystemInfoReportDecrypter <source> [<destination>]\n" +
					"\t* source\t: the encrypted file to decrypt\n" +
					"\t* destination\t: directory where the decrypted file will be stored" +
					" (defaults to the same directory as <source>)\n");
		}
	}
}
