/*
 * Stores one password per profile in a separate fingerprint password file, encrypted with
 * EncryptionMode.PLAIN and with EncryptionFactors built from the Context. The file holds an int
 * version number followed by the encrypted password as a writeUTF string. Writes always use
 * version 1, and reads check the version first and reject any other value with StorageException.
 * All methods are static and take no lock; StorageAndroid calls them inside its own lock.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.EncryptionMode;
import com.fenletix.onetouch.profile.Profile;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class StorageAndroidFingerprint {
	
	private final static int VERSION_1 = 1;
		// Version 1 : encrypt password with no password to allow fingerprint encryption
		
	public static boolean hasFingerprintPassword(Context context,
			Profile profile) {
		// Any failure in reading or decrypting counts as no password, as does an empty or null
		// result, so a corrupt file reports false instead of throwing.
		String password;
		try {
			password = getFingerprintPassword(context, profile);
		} catch (Exception e) {
			// always means not password set
			return false;
		}
		return !StringUtils.isEmptyOrNull(password);
	}
	
	public static void putFingerprintPassword(Context context,
			Profile profile, String password) {
		putFingerprintPasswordVersion1(context, profile, password);
	}

	/**
	 * Reads the file twice: first for the version number alone, then again in the version 1
	 * reader, which checks the version once more. Any read failure surfaces as StorageException.
	 */
	public static String getFingerprintPassword(Context context, Profile profile)
			throws StorageException {
		int version = getFingerprintPasswordVersionNumber(context, profile);
		if (version == VERSION_1) {
			return getFingerprintPasswordVersion1(context, profile);
		}
		// Example: a file that starts with the int 2 fails here with the message "Invalid version:
		// 2".
		throw new StorageException(
				"Get fingerprint password - Invalid version: " + version);
	}
	
	/**
	 * Deletes the file without reading its version.
	 */
	public static void deleteFingerprintPassword(Context context, Profile profile) {
		String fullFilename = FileNames.getFingerprintPasswordFileName(profile);
		StorageAndroidUtil.deleteFile(context, fullFilename);
	}
	
	private static void putFingerprintPasswordVersion1(Context context, Profile profile,
			String password) {
		String fullFilename = FileNames.getFingerprintPasswordFileName(profile);
		DataOutputStream dataOutputStream = null;
		try {
			// Encrypts before opening the file, so an encryption failure leaves any existing file
			// untouched.
			String passwordEncrypted = StorageEncryptionAndroid.encrypt(
					password, EncryptionMode.PLAIN, new EncryptionFactors(context));

			dataOutputStream = StorageAndroidUtil.openFileForWriting(context,
					fullFilename);
			// The version goes first so that readers can choose the decoder before reading the
			// string.
			dataOutputStream.writeInt(VERSION_1);
			dataOutputStream.writeUTF(passwordEncrypted);
		} catch (Exception e) {
			throw new RuntimeException("Unable to put fingerprint password", e);
		} finally {
			StorageAndroidUtil.closeFile(dataOutputStream);
		}
	}
	
	private static int getFingerprintPasswordVersionNumber(Context context, Profile profile)
			throws StorageException {
		DataInputStream dataInputStream = null;
		try {
			dataInputStream = StorageAndroidUtil.openFileForReading(context,
					FileNames.getFingerprintPasswordFileName(profile));
			return dataInputStream.readInt();
		} catch (Exception e) {
			throw new StorageException(
					"Unable to read version number, reason: " + e.getMessage(), e);
		} finally {
			StorageAndroidUtil.closeFile(dataInputStream);
		}
	}

	private static String getFingerprintPasswordVersion1(Context context, Profile profile)
			throws StorageException {
		DataInputStream dataInputStream = null;
		try {
			dataInputStream = StorageAndroidUtil.openFileForReading(context,
					FileNames.getFingerprintPasswordFileName(profile));
			
			int version = dataInputStream.readInt();
			if (version != VERSION_1) {
				throw new StorageException("Expected version 1");
			}
			
			String passwordEncrypted = dataInputStream.readUTF();
			return StorageEncryptionAndroid.decrypt(passwordEncrypted, EncryptionMode.PLAIN, new EncryptionFactors(context));
		} catch (Exception e) {
			// Wraps everything, including the wrong-version StorageException thrown above, in a
			// new StorageException that keeps the same message.
			throw new StorageException(e.getMessage(), e);
		} finally {
			StorageAndroidUtil.closeFile(dataInputStream);
		}
	}

	
}
