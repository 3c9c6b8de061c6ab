/*
 * Keeps each OATH profile in two private files named from its file-name hash. The profile file
 * holds a version int and then the profile as JSON. The token file holds a version int and then
 * the token as an encrypted string. Tokens are written as version 3 through
 * StorageEncryptionAndroid, using the profile's lock encryption mode; a version-2 token is
 * decrypted with the device's Android ID and then the password, and rewritten as version 3 before
 * it is returned. Writing a token also keeps any stored fingerprint password in step.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.android.util.AndroidId;
import com.fenletix.commons.crypto.AES;
import com.fenletix.commons.crypto.AESException;
import com.fenletix.commons.crypto.Hash;
import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.oath.OATHTokenParser;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.Close;
import com.fenletix.commons.util.Randomizer;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.DefaultPin;
import com.fenletix.onetouch.profile.ProfileOATH;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class StorageOATH {


	// ***************************************************************************
	//
	// Constants
	//
	// ***************************************************************************
	
	public static final String TOKEN_SUFFIX         = ".oathtoken";
	public static final String PROFILE_SUFFIX       = ".oathprofile";
	
	private static final String ENCODED_PREFIX         = "ENC";
	private static final int INITIALIZATION_VECTOR_LENGTH = 16;
	private static final int SALT_LENGTH                  = 16;
	
	/**
	 * Profile files use version 1. Token files use version 2 (device-bound double encryption) or
	 * version 3, and getOATHToken accepts only those two.
	 */
	private static final int VERSION_1 = 1;
	private static final int VERSION_2 = 2;
	private static final int VERSION_3 = 3;
	private static final int VERSION_4 = 4;


	/**
	 * Static, so profile reads from every StorageOATH instance are serialized, not just reads
	 * through one object.
	 */
	private static final Object syncObject = new Object();

	private final Context context;


	// ***************************************************************************
	//
	// Constructor
	//
	// ***************************************************************************
	
	public StorageOATH( Context context ){
		
		this.context = context;
	}

	// ***************************************************************************
	//
	// Public Methods
	//
	// ***************************************************************************

	public void deleteProfile( ProfileOATH profile  ){

		// Both files share the hash as base name and differ only by suffix. The theme is removed
		// through its own storage, which reads the theme file to find its images.
		StorageAndroidUtil.deleteFile( context, profile.getFileNameHash()  + PROFILE_SUFFIX );
		StorageAndroidUtil.deleteFile( context, profile.getFileNameHash()  + TOKEN_SUFFIX );
		
		StorageTheme storage = new StorageTheme( context );
		storage.deleteTheme( profile );
	}
	
	
	public void putProfile( ProfileOATH profile  ){

		// Create the file name.
		String fileName = profile.getFileNameHash() + PROFILE_SUFFIX;
		DataOutputStream output = null;
	
		try{
			
			// Any failure here, including in toJson, is rethrown unchecked. getProfile reads the
			// file back only if this leading int is 1.
			output = StorageAndroidUtil.openFileForWriting( context,  fileName  );

			output.writeInt( VERSION_1 );
			output.writeUTF( profile.toJson() );
		}
		catch( Exception e ){

			throw new RuntimeException( "Unable to put profile", e );
		}
		finally {

			StorageAndroidUtil.closeFile( output );
		}
	}

	
	public ArrayList<ProfileOATH> getProfiles( ){
		
		synchronized ( syncObject ) {
			
	        ArrayList<ProfileOATH> profiles = new ArrayList<ProfileOATH>();
	        
			// Every name in the private files directory is checked. Non-profile files and profiles
			// that fail to parse are skipped, so the result can be an empty list but is not an
			// error.
			String[] fileNames =  context.getFilesDir().list( );	        

	        for ( String fileName : fileNames ) {
	            
	            if( fileName.endsWith( PROFILE_SUFFIX  )){

	            	// getProfile takes the same lock again, which Java monitors allow because this
	            	// thread already holds it.
	            	ProfileOATH p = getProfile( fileName );
	            	
	            	if ( p != null ) {
	            		
	            		profiles.add( p );           		
	            	}
	            }
	        }
	        return profiles;  
		}
	}

	
	private ProfileOATH getProfile( String fileName ){
		
		synchronized ( syncObject ) {
			
			DataInputStream input = null;
	
			try{
			
				// Open the file.
				input = StorageAndroidUtil.openFileForReading( context,  fileName );
			
				// Read the version.
				int version = input.readInt();
			
				switch( version ){
			
					case VERSION_1:
				
						return ProfileOATH.parseJson( input.readUTF().getBytes() );
					
					default:
						throw new RuntimeException( "Unknown version: " + version );
				}
			}
			catch( Exception e ){
			
				// A missing file, short file, unknown version and bad JSON all end here, so
				// callers see null and cannot tell these cases apart.
				return null;
			}
			finally {
		
				StorageAndroidUtil.closeFile( input );
			}
		}
	}

	public ProfileOATH reloadProfile( ProfileOATH profile ){
		
        return getProfile( profile.getFileNameHash() + PROFILE_SUFFIX );
 	}
	
	
	
	public void changePassword( ProfileOATH profile, String oldPassword, String newPassword ) throws InvalidPasswordException {
		
		// The token is read with the old password first, so a wrong old password throws before
		// anything is written.
		OATHToken token = getOATHToken( profile, oldPassword );
		putOATHToken( profile, token, newPassword );
	}

	public OATHToken getOATHToken( ProfileOATH profile, String password)  throws InvalidPasswordException {
		
		DataInputStream input = null;
		
		try{
			
			String fileName = profile.getFileNameHash() + TOKEN_SUFFIX;
			
			// Open the file.
			input = StorageAndroidUtil.openFileForReading( context,  fileName );
			
			// Read the version.
			int version = input.readInt();

			OATHToken oathToken = null;
			String encodedToken = null;
			
			switch( version ){
				
				// Old PocketPass format where encryption depends on the AndroidID
				case VERSION_2:
					encodedToken = input.readUTF();
					// Layers come off in reverse of how putOATHToken_oldPocketPassVersion2 applied
					// them: first the Android ID layer, then the password layer.
					oathToken = OATHToken.parse( decrypt( password, decrypt( new AndroidId( context).get(), encodedToken )));
					// Closed before putOATHToken opens the same file for writing; the finally
					// block closes it again.
					StorageAndroidUtil.closeFile( input );
					// Migrates the token in place to version 3 under the same password, so the
					// next read takes the version 3 branch.
					putOATHToken( profile, oathToken, password );

					break;

					
				case VERSION_3:
					encodedToken = input.readUTF();
					oathToken = OATHToken.parse( StorageEncryptionAndroid.decrypt( encodedToken, password, profile.lock.encryption_mode, new EncryptionFactors( context ) ));
					break;

				
				default:
					throw new RuntimeException( "Unknown version: " + version );
			}

			return oathToken;
	}
		
		catch( Exception e ){
			// Every failure, not only a wrong password (for example a missing file or an unknown
			// version), reaches the caller as InvalidPasswordException with the cause kept.
			throw new InvalidPasswordException( e.getMessage(), e );
		}
		finally {
			
			StorageAndroidUtil.closeFile( input );
		}		
	}

	public void putOATHToken( ProfileOATH profile, OATHToken token, String password ){
		
		String fileName = profile.getFileNameHash()  + TOKEN_SUFFIX;
		DataOutputStream output = null;
		
		try{
			// Encryption runs before the file is opened, so an encryption error throws before
			// openFileForWriting is called.
			String encoded = StorageEncryptionAndroid.encrypt( token.toString(),  password, profile.lock.encryption_mode, new EncryptionFactors( context ));
			output = StorageAndroidUtil.openFileForWriting( context,  fileName);

			output.writeInt( VERSION_3 );
			output.writeUTF( encoded );
		}
		catch( Exception e ){
			throw new RuntimeException( "Unable to put token", e );
		}
		finally {
			
			StorageAndroidUtil.closeFile( output );
		}

		// Check if we have a fingerprint password
		if ( StorageAndroidFingerprint.hasFingerprintPassword( context, profile )) {
			// An existing fingerprint password is replaced with the new one so it keeps matching
			// the token.
			StorageAndroidFingerprint.putFingerprintPassword( context, profile, password );
		}
		
		// Remove the fingerprint password.
		if ( StringUtils.equals( password, DefaultPin.DEFAULT_PIN )) {
			// Runs after the update above, so for the default PIN any fingerprint password ends up
			// deleted.
			StorageAndroidFingerprint.deleteFingerprintPassword( context, profile );
		}
	}
	
	
	@SuppressWarnings("unused")
	private void putProfileVersion4( String fileName, PocketPassProfile pocketPassProfile  ){
		
		OutputStream fos = null;
		DataOutputStream dos = null;

			try {	

				fos = context.openFileOutput( fileName, Context.MODE_PRIVATE );
				dos = new DataOutputStream( fos );
							
				dos.writeInt( VERSION_4 );
				dos.writeUTF( pocketPassProfile.toJson() );
			} 
			catch (Exception e ) {
							
				// Errors here are printed to standard output and not thrown, so the caller gets no
				// sign of failure.
				System.out.println( "Exception: " + e );
			}
			finally {
							
				Close.close( dos );
				Close.close( fos );
			}
	}
		
	public void putOATHToken_oldPocketPassVersion2( String fileName, OATHToken token, String password  ){

		FileOutputStream fos = null;
		DataOutputStream dos = null;

			try {	

				fos = context.openFileOutput( fileName, Context.MODE_PRIVATE );
				dos = new DataOutputStream( fos );
							
				// Inner layer: the serialized token encrypted under the password. The outer layer
				// below encrypts that whole ENC string again under the Android ID.
				String encoded = encrypt( password, OATHTokenParser.parseToken( token ).getBytes());
							
				// Encrypt with the android id 
				encoded = encrypt( new AndroidId( context ).get(), encoded.getBytes() );

				dos.writeInt( VERSION_2 );
				dos.writeUTF( encoded );
			} 
			catch (Exception e ) {

				throw new RuntimeException( "Unable to put token", e );
			}
			finally {
							
				Close.close( dos );
				Close.close( fos );
			}
	}

	
	private String encrypt( String password, byte[] plainText ) throws AESException {
		
		// A fresh random IV and salt on each call make repeated encryptions of the same data
		// differ. Both are stored in the output so decrypt can rebuild the key.
		byte[] initializationVector = Randomizer.createRandomByteArray( INITIALIZATION_VECTOR_LENGTH );
		String salt =  Base64.encode( Randomizer.createRandomByteArray( SALT_LENGTH ));
		byte[] encrypted = AES.encrypt( getPinEncryptionKey( password, salt ), plainText, initializationVector );
		String encoded = Base64.encode( encrypted );
		String encodedIV = Base64.encode( initializationVector );
		
		// Full encoding of the token.
		return ENCODED_PREFIX + ":" + salt  + ":" + encodedIV + ":" + encoded;
	}

	private String decrypt( String password, String encodedToken ) throws AESException {
		
		// Split the ids.
		String[] combination = encodedToken.split( ":" );
		// The split relies on none of the Base64 fields containing a colon. Any other field count
		// or prefix is rejected before decryption.
		if( combination.length != 4 ) throw new RuntimeException( "Combination array was " + combination.length + ", expedted 4" );
		if( !ENCODED_PREFIX.equals( combination[0] )) throw new RuntimeException( "Combination array[0] was " + combination[ 0 ] + ", expedted " + ENCODED_PREFIX );
		
		// Ok -- get the salt.
		String salt = combination[1];
		
		// Ok -- Get the initialization vector.
		byte[] initializationVector = Base64.decode( combination[2] );
		
		// The encrypted data.
		byte[] encrypted = Base64.decode( combination[3] );
		
		// The salt is used in its Base64 text form, as in encrypt, so the key matches only if that
		// string is passed through unchanged.
		byte[] cleartext = AES.decrypt( getPinEncryptionKey( password, salt ), encrypted, initializationVector );
		return new String( cleartext );
	}

	private byte[] getPinEncryptionKey( String password, String salt  ){
		
		// The key is SHA-256 of the password text followed by the salt text, truncated: 32 digest
		// bytes become a 16-byte (128/8) AES key.
		String passwordSalt = password + salt;
		byte[] hashed = Hash.sha256( passwordSalt.getBytes());

		byte[] first128Bit = new byte[ 128/8 ];

		for( int i=0; i < first128Bit.length; i++ ) first128Bit[ i ] = hashed[ i ];
		
		return first128Bit;
	}
}
