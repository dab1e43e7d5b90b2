package belvidor.realtime.reserved.installfw.actiondefs;

import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.BasicConstraints;

import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.reserved.installfw.helpers.KeyStoreHelper;
import belvidor.realtime.sdk.installfw.actiondefs.AAction;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * <p>
 * This action is used to synchronize the database with the contents of the
 * Belvidor KeyStore. Certificates stored in the database tables that no longer
 * exist in the KeyStore will be deleted. If a certificate exists in the KeyStore
 * that is not stored in the database tables then it will be added.
 * </p>
 */

public class SyncDatabaseWithKeyStore extends AAction
{
	/**
	 * @see belvidor.realtime.sdk.installfw.actiondefs.IAction#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
	 */
	public void execute( IProgressMonitor monitor )
              throws InstallException
    {
		refreshDBTables();
	}
	
	/**
	 * This method synchronizes the database with the contents of the
	 * Belvidor KeyStore.
	 * 
	 * @throws InstallException
	 */
	private void refreshDBTables()
	{
		Connection cn = null;
		PreparedStatement stmt = null;
		PreparedStatement stmt_ins = null;
		PreparedStatement stmt_upd = null;
		
		try
        {
			// Get the keystore instance
			KeyStore ks = KeyStoreHelper.getInstance( getProject() ).getBelvidorKeyStore();
			
			// Get the installed client's local certificates. This
			// will be the local certificates to insert.
			LocalCertificateEntry[] ins_local_certs = getLocalCertificates( ks );
			// Starts all null and is filled in parallel with ins_local_certs: index i refers to
			// the same keystore alias in both arrays, and each alias ends up in at most one of
			// them.
			LocalCertificateEntry[] upd_local_certs = new LocalCertificateEntry[ ins_local_certs.length ];
			Vector<String> del_local_certs_vector = new Vector<String>();
			String[] del_local_certs = null;
			
			// Get the installed client's root CA certificates. This will be the
			// root CA certificates to insert
			String[] ins_ca_certs = getCACertificateNames( ks );
			String[] upd_ca_certs = new String[ ins_ca_certs.length ];
			Vector<String> del_ca_certs_vector = new Vector<String>();
			String[] del_ca_certs = null;
						
			// Start a database connection
			cn = JdbcManager.getDefaultConnection();

			// Select all records from the local certificate table
			stmt = cn.prepareStatement( "select local_certificate from pki_local_certs" );
			ResultSet rs = stmt.executeQuery();

			// For each certificate in the database, check if it exists in the keystore.
			// If so, place it in the array of update certificates.
			// If not, place it in the delete array
            while ( rs.next() )
            {
            	String cert = rs.getString( 1 );
            	boolean found = false;

            	// Loops to upd_local_certs.length, which always equals ins_local_certs.length. A
            	// match does not break the loop, so a later equal name is not checked against an
            	// entry that has already moved to the update array.
            	for ( int i = 0; i < upd_local_certs.length; i++ )
            		if ( ins_local_certs[ i ] != null && ins_local_certs[ i ].name.equals( cert ) )
            		{
            			// Found a certificate entry in the database. Move it to the update array and set
            			// the insert array element to null.
            			
            			upd_local_certs[ i ] = ins_local_certs[ i ];
            			// Clearing the insert slot stops a second database row with the same name
            			// from matching again. That duplicate row is not found and goes to the
            			// delete list, so after the deletes run, only a later insert could bring
            			// the name back.
            			ins_local_certs[ i ] = null;
            			found = true;
            		}
            	
            	// A database row whose name matches no key-entry alias in the keystore is removed
            	// further down.
            	if ( !found )
            		// Certificate entry was not found in the keystore.
            		del_local_certs_vector.addElement( cert );
            }

            // Copy all the certificate entries that must be deleted from the database into
            // a standard array. DELETE the records with the names indicated.
            del_local_certs = new String[ del_local_certs_vector.size() ]; 
            // The delete list is built in full before any DELETE runs, so the select cursor is
            // never read while its own table is being changed.
            del_local_certs_vector.copyInto( del_local_certs );
            stmt.close();
            stmt = null;
            rs.close();
            rs = null;
            
            stmt = cn.prepareStatement( "delete from pki_local_certs where local_certificate=?" );
        
            for ( int i = 0; i < del_local_certs.length; i++ )
            {
            	stmt.setString( 1,del_local_certs[ i ] );
            	stmt.executeUpdate();
            }
            
            stmt.close();
            stmt = null;
            
            // Now process the array of update LocalCertificateEntry objects. In this
            // table, local client certificates that are part of the update array will be used
            // to UPDATE the ca_signed and certificate_type fields of certificate entries in the
            // pki_local_certs table.
            // Local client certificates not found in the update array will be used to INSERT
            // new entries into the pki_local_certs table.
            stmt_upd = cn.prepareStatement( "update pki_local_certs set ca_signed=?,certificate_type=? where local_certificate=?" );
            stmt_ins = cn.prepareStatement( "insert into pki_local_certs(local_certificate,ca_signed,certificate_type) values(?,?,?)" );
            
            // Each index is handled only once, as an update or as an insert. Slots emptied by the
            // matching loop with nothing moved into the update array are left alone.
            for ( int i = 0; i < ins_local_certs.length; i++ )
            {
            	if ( upd_local_certs[ i ] != null )
            	{
            		// ca_signed is stored as 1 or 0, and type comes from
            		// getCertificateTypeFromAlgorithm (3, 1 or 0).
            		stmt_upd.setInt( 1,upd_local_certs[ i ].ca_signed ? 1 : 0 );
            		stmt_upd.setInt( 2,upd_local_certs[ i ].type );
            		stmt_upd.setString( 3,upd_local_certs[ i ].name );
            		
            		stmt_upd.executeUpdate();
            	}
            	else if ( ins_local_certs[ i ] != null )
            	{
            		stmt_ins.setString( 1,ins_local_certs[ i ].name );
            		stmt_ins.setInt( 2,ins_local_certs[ i ].ca_signed ? 1 : 0 );
            		stmt_ins.setInt( 3,ins_local_certs[ i ].type );
            		
            		stmt_ins.executeUpdate();
            	}
            }
            
            stmt_upd.close();
            stmt_upd = null;
            stmt_ins.close();
            stmt_ins = null;
        
            // Select all records from the root CA certificate table
            stmt = cn.prepareStatement( "select ca_certificate from pki_ca_root_certs" );
            // The root CA table goes through the same select / delete / insert steps as the local
            // table. The only difference is that matching CA names need no update, since only the
            // name is stored.
            rs = stmt.executeQuery();
                       
            // For each certificate in the database, check if it exists in the keystore.
             // If so, place it in the array of update certificates.
             // If not, place it in the delete array
            while ( rs.next() )
             {
             	String cert = rs.getString( 1 );
             	boolean found = false;
   
             	// upd_ca_certs is never read later. It only records which names were matched, and
             	// ins_ca_certs is nulled at that index so the name is not inserted.
             	for ( int i = 0; i < upd_ca_certs.length; i++ )
             		if ( ins_ca_certs[ i ] != null && ins_ca_certs[ i ].equals( cert ) )
             		{
             			// Found a certificate entry in the database. Move it to the update array and set
             			// the insert array element to null.

             			upd_ca_certs[ i ] = ins_ca_certs[ i ];
             			ins_ca_certs[ i ] = null;
             			found = true;
             		}

             	if ( !found )
             		// Certificate entry was not found in the keystore.
             		del_ca_certs_vector.addElement( cert );
             }
            
             // Copy all the certificate entries that must be deleted from the database into
             // a standard array. DELETE the records with the names indicated.
             del_ca_certs = new String[ del_ca_certs_vector.size() ]; 
             // rs is not closed before stmt is closed here, unlike in the local certificate pass.
             del_ca_certs_vector.copyInto( del_ca_certs );
             stmt.close();
             stmt = null;
             
             stmt = cn.prepareStatement( "delete from pki_ca_root_certs where ca_certificate=?" );
         
             for ( int i = 0; i < del_ca_certs.length; i++ )
             {
             	stmt.setString( 1,del_ca_certs[ i ] );
             	stmt.executeUpdate();
             }
             
             stmt.close();
             stmt = null;
             
             // CA certificates that were not found in the database are
             // inserted into the table.
             stmt_ins = cn.prepareStatement( "insert into pki_ca_root_certs(ca_certificate) values(?)" );

             // Only CA aliases that matched no database row are left non-null here and get
             // inserted.
             for ( int i = 0; i < ins_ca_certs.length; i++ )
             {
             	if ( ins_ca_certs[ i ] != null )
             	{
             		stmt_ins.setString( 1,ins_ca_certs[ i ] );
             		stmt_ins.executeUpdate();
             	}
             }

             stmt_ins.close();
             stmt_ins = null;
             
            /*
             * Commit the statements
             */
            JdbcManager.commit( cn );
        }
        catch ( Throwable t )
        {
            // Every failure is wrapped, including the keystore lookup and getting the connection.
            // The error message points to manual recovery because the database may need attention
            // after a partial run.
            throw new InstallException( "Unable to synchronize the database with the contents of the Belvidor KeyStore. Manual recovery may be necessary.",
                                        1,
                                        t );
        }
		finally
	    {
			// Clean up
			try
		    {
				// Cleanup runs on both success and failure. A SQLException thrown during cleanup
				// is swallowed so it does not hide the original InstallException.
				JdbcManager.cleanup( cn );
		    }
			catch ( SQLException throwable )
		    {
			}
	    }
	}
	
	/**
	 * This class represents an object that stores all information relevant to a local
	 * certificate entry.
	 */
	
	public static class LocalCertificateEntry
	{
		/**
		 * These constants are never used in the shown code. The type values stored come from
		 * getCertificateTypeFromAlgorithm instead.
		 */
		public static final int TYPE_SIGNING = 1;
		public static final int TYPE_ENCRYPTION = 2;
		
		public String name;
		public boolean ca_signed;
		public int type;
		
		public LocalCertificateEntry( String name,boolean ca_signed,int type )
		{
			this.name = name;
			this.ca_signed = ca_signed;
			this.type = type;
		}
	}
	
	/**
	 * This class stores all possible determinable algorithms used for defining the
	 * type attribute of local certificate entries.
	 */
	
	private static class Algorithm
	{
		private static final String RSA = "RSA";
		private static final String DSA = "DSA";
	}
		
	/**
	 * Query the keystore for certificates entries. Returns a list of certificate names
	 * which are certificate entries in the keystore (not private key entries).
	 */
	
	private static String[] getCACertificateNames( KeyStore ks )
	{
		// alias is kept outside the loop but is not used in the error path.
		String alias = null;
		
		try
		{
			// Sized for every alias in the keystore, then cut down to the number of certificate
			// entries found. An empty keystore gives an empty array.
			String[] certlist = new String[ ks.size() ];

			int numcerts = 0;

			for ( Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements(); )
	        {
				alias = aliases.nextElement();

				if ( ks.isCertificateEntry( alias ) )
					// a trusted root CA certificate should be added
					certlist[ numcerts++ ] = alias;
	        }

			// Shrinks the array to numcerts, so callers can rely on no trailing null slots.
			certlist = ( String[] ) Util.resizeArray( certlist,numcerts );

			return certlist;
		}
		catch ( Throwable e )
		{
			throw new InstallException( "Unable to synchronize the database with the contents of the Belvidor KeyStore. Manual recovery may be necessary.",
                                        1,
                                        e );
		}
	}
	
	/**
	 * Returns the local certificate type determined from the algorithm.
	 */
	
	private static int getCertificateTypeFromAlgorithm( String alg )
	{
		// Maps an algorithm name to the stored type: RSA gives 3, DSA gives 1, and any other name
		// or null gives 0.
		if ( Algorithm.RSA.equals( alg ) )
			return 3;
		else if ( Algorithm.DSA.equals( alg ) )
			return 1;
		else
			return 0;
	}
	
	/**
	 * Query the keystore for local certificate entries. Returns a list of
	 * LocalCertificateEntry objects which exist in the keystore (not as certificate entries).
	 */
	
	private static LocalCertificateEntry[] getLocalCertificates( KeyStore ks )
	{
		String alias = null;
		
		try
		{
			// Sized for every alias. Aliases that are not key entries, or that have no chain,
			// leave slots that the resize removes.
			LocalCertificateEntry[] certlist = new LocalCertificateEntry[ ks.size() ];

			int numcerts = 0;

			for ( Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements(); )
	        {
				alias = aliases.nextElement();

				if ( ks.isKeyEntry( alias ) )
	            {
	                // a local private key should be added 
	                Certificate[] cert = ks.getCertificateChain( alias );

	                // A key entry with no certificate chain is skipped, so it is neither inserted
	                // nor kept in the database.
	                if ( cert == null )
	                    continue;

	                // A chain longer than one certificate is taken to mean the leaf was issued by
	                // another certificate. For example, a chain of 2 gives ca_signed true.
	                boolean ca_signed = ( cert.length > 1 );
	                
	                // Scan the chain. If only one entry exists, it may be a self-signed entry.
                    // In that case, try to see if the certificate was signed by a root CA.
	                if ( ca_signed == false )
	                {
	                	// This cast assumes the keystore provider returns IAIK X509Certificate
	                	// objects. Any other certificate class fails the cast, and the whole sync
	                	// is aborted.
	                	X509Certificate leaf_cert = ( X509Certificate ) cert[ 0 ];
	                	
	                	// A single certificate counts as CA-signed only when it is self-issued and
	                	// its BasicConstraints extension marks it as a CA.
	                	if ( leaf_cert.getIssuerDN().equals( leaf_cert.getSubjectDN() ) )
	                	{
	                		// Self signed certificate detected
	                		BasicConstraints cert_ba = ( BasicConstraints ) leaf_cert.getExtension( BasicConstraints.oid );
                            
	                		// Check if the certificate can be used as a root CA to issue certificates
	                		if( cert_ba != null && cert_ba.ca() )
	                            ca_signed = true;
	                	}
	                }
	                
	                int type = 0;
	                // The type is taken from the leaf certificate's public key algorithm.
	                PublicKey ku = cert[ 0 ].getPublicKey();
	                type = getCertificateTypeFromAlgorithm( ku.getAlgorithm() );
	                                     
	                certlist[ numcerts++ ] = new LocalCertificateEntry( alias,ca_signed,type );
	            }
	        }

			certlist = ( LocalCertificateEntry[] ) Util.resizeArray( certlist,numcerts );

			return certlist;
		}
		catch ( Throwable e )
		{
			throw new InstallException( "Unable to synchronize the database with the contents of the Belvidor KeyStore. Manual recovery may be necessary.",
                                        1,
                                        e );
		}
	}
}
