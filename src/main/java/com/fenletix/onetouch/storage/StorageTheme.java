/*
 * Saves and loads a profile's visual theme. A file named from the profile's file-name hash holds a
 * version int, six colour strings and an image base name; up to five images sit in separate raw
 * files named from that base plus a fixed suffix. putTheme picks a new random base name on each
 * call, so the theme file is the only link to its images, and getTheme and deleteTheme read it
 * back to find them. Reads return null instead of throwing, and a missing image comes back as a
 * null field.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.commons.crypto.Hash;
import com.fenletix.commons.util.Close;
import com.fenletix.commons.util.HEX;
import com.fenletix.commons.util.UUID;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.profile.Profile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class StorageTheme {

	// ***************************************************************************
	//
	// Constants
	//
	// ***************************************************************************

	private static final String THEME_SUFFIX               = ".theme";
	private static final String BACKGROUND_LANDSCAPE_SUFFIX = "background.landscape";
	private static final String BACKGROUND_PORTRAIT_SUFFIX  = ".background.portrait";
	private static final String LOGO_PORTRAIT_SUFFIX        = "logo.portrait";
	private static final String LOGO_LANDSCAPE_SUFFIX       = "logo.landscape";
	private static final String ICON_SUFFIX                 = "icon";

	/**
	 * This is the only layout getTheme accepts; any other leading int makes the read return null.
	 */
	private static final int VERSION_1 = 1;

	private final Context context;

	// ***************************************************************************
	//
	// Constructor
	//
	// ***************************************************************************

	public StorageTheme( Context context ){

		this.context = context;
	}

	// ***************************************************************************
	//
	// Methods
	//
	// ***************************************************************************

	public void putTheme( Profile profile, Theme theme  ){

		// Create the file name.
		String   fileName = profile.getFileNameHash() + THEME_SUFFIX;

		// SHA-256 of a fresh UUID, as hex, so each save gets its own image file names. The value
		// is set before the fields are written because it is stored among them.
		theme.images_file_name = HEX.toHex( Hash.sha256( UUID.get().getBytes()));

		FileOutputStream fos = null;
		DataOutputStream dos = null;

		try {	

			// Open the file.
			fos = context.openFileOutput( fileName, Context.MODE_PRIVATE );
			dos = new DataOutputStream( fos );

			// Fields are positional and must match the read order in getTheme exactly. A null
			// colour makes writeUTF throw and aborts the save.
			dos.writeInt( VERSION_1 );

			dos.writeUTF( theme.color_text);
			dos.writeUTF( theme.color_text_shadow );
			dos.writeUTF( theme.color_timebar );
			dos.writeUTF( theme.color_timebar_background );
			dos.writeUTF( theme.color_button_text );
			dos.writeUTF( theme.color_button_background );
			dos.writeUTF( theme.images_file_name );

			// Images are written after the theme fields. A null image writes no file, so getImage
			// later returns null for that slot.
			putImage( theme.images_file_name + BACKGROUND_PORTRAIT_SUFFIX, theme.image_background_portrait );
			putImage( theme.images_file_name + BACKGROUND_LANDSCAPE_SUFFIX, theme.image_background_landscape );

			putImage( theme.images_file_name + LOGO_PORTRAIT_SUFFIX, theme.image_logo_portrait );
			putImage( theme.images_file_name + LOGO_LANDSCAPE_SUFFIX, theme.image_logo_landscape );

			putImage( theme.images_file_name + ICON_SUFFIX, theme.image_icon );
		}
		catch( Exception e ){


			// A failed image write does not reach here, since putImage drops its own errors.
			throw new RuntimeException( "Unable to put theme", e );
		}
		finally {

			Close.close( dos );
			Close.close( fos );
		}
	}

	public Theme getTheme( Profile profile  ){

		// Create the file name.
		String   fileName = profile.getFileNameHash() + THEME_SUFFIX;
		FileInputStream fis = null;
		DataInputStream dis = null;

		try {	


			// Open the file.
			try{

				fis = context.openFileInput( fileName );
				dis = new DataInputStream( fis );
			}
			catch( Exception e ){

				// A missing theme file is not an error here; the profile simply has no theme.
				return null;
			}

			// A truncated file or unexpected version throws inside this try, and the outer catch
			// turns it into null.
			int version = dis.readInt();

			switch( version ){

			case VERSION_1:

				Theme theme = new Theme();

				theme.color_text  = dis.readUTF();
				theme.color_text_shadow  =  dis.readUTF();
				theme.color_timebar  = dis.readUTF();
				theme.color_timebar_background  =  dis.readUTF();
				theme.color_button_text  = dis.readUTF();
				theme.color_button_background  = dis.readUTF();
				theme.images_file_name  = dis.readUTF();

				// Each image is looked up by base name plus suffix; any that was never written or
				// cannot be read stays null.
				theme.image_background_portrait  = getImage( theme.images_file_name + BACKGROUND_PORTRAIT_SUFFIX );
				theme.image_background_landscape  = getImage( theme.images_file_name + BACKGROUND_LANDSCAPE_SUFFIX );
				theme.image_logo_portrait  = getImage( theme.images_file_name + LOGO_PORTRAIT_SUFFIX);
				theme.image_logo_landscape  = getImage( theme.images_file_name + LOGO_LANDSCAPE_SUFFIX );
				theme.image_icon  = getImage( theme.images_file_name + ICON_SUFFIX )  ;

				return theme;


			default:
				throw new RuntimeException( "Incorrect version " + version + " expected 1"  );

			}

		}
		catch( Exception e ){

			return null;
		}
		finally {

			Close.close( dis );
			Close.close( fis );
		}
	}


	public void deleteTheme( Profile profile  ){

		// Image names are known only from the stored theme, so an unreadable theme file leaves
		// the images in place; the theme file itself is always deleted.
		Theme theme = getTheme( profile );
		
		StorageAndroidUtil.deleteFile( context, profile.getFileNameHash() + THEME_SUFFIX );

		if ( theme != null ) {
	
			StorageAndroidUtil.deleteFile( context, theme.images_file_name + BACKGROUND_LANDSCAPE_SUFFIX );
			StorageAndroidUtil.deleteFile( context, theme.images_file_name + BACKGROUND_PORTRAIT_SUFFIX );
	
			StorageAndroidUtil.deleteFile( context, theme.images_file_name + LOGO_LANDSCAPE_SUFFIX );
			StorageAndroidUtil.deleteFile( context, theme.images_file_name + LOGO_PORTRAIT_SUFFIX );
	
			StorageAndroidUtil.deleteFile( context, theme.images_file_name + ICON_SUFFIX );
		}
	}


	private byte[] getImage( String fileName  ){

		DataInputStream dis = null;
		FileInputStream fis = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();  

		byte[] result = null;

		try{				

			// Open the file.
			try{

				fis = context.openFileInput( fileName );
				dis = new DataInputStream( fis );
			}
			catch( Exception e ){

				return result;
			}

			// Reads raw bytes through fis up to 512 at a time. For example, a 1300-byte file may
			// arrive as 512, 512 and 276 before read returns -1.
			byte[] buffer = new byte[ 512 ];
			int len = 0;

			while (( len = fis.read( buffer )) > 0 ) {

				baos.write( buffer, 0, len );
			}

			// An existing but empty file yields an empty array, not null.
			result = baos.toByteArray();
			return result;

		}
		catch( Exception e ){

			// Unreadable image: treated as missing.
		}
		finally {

			Close.close( dis );
			Close.close( fis );
			Close.close( baos );
		}
		
		return null;
	}
	
	private void putImage( String fileName, byte[] image ){

		// Skipping a null image leaves no file, which getImage later reports as null.
		if ( image == null ) return;

		DataOutputStream dos = null;
		FileOutputStream fos = null;

		try{

			// Open the file.
			fos = context.openFileOutput( fileName, Context.MODE_PRIVATE );
			dos = new DataOutputStream( fos );

			// Raw bytes are written with no length or header, which is why getImage reads until
			// end of file.
			dos.write( image );
		}

		catch ( Exception e ) {

			// Failure to store an image is ignored.
		}		
		finally {
			Close.close( dos );
			Close.close( fos );
		}
	}

}
