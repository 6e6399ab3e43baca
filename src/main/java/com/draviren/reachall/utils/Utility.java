/*
 * Provides static helpers used across the app: string encryption with a key derived from a fixed
 * constant, device and user values from Android settings and PreferenceManager, ISO-style
 * timestamps, and simple regex checks. Encrypt and Decrypt each rebuild the same key through
 * generateKey, so anything one writes the other reads back. The child app id and asset id live
 * only in static fields, and they go back to empty strings when the process restarts.
 */
package com.draviren.reachall.utils;

import android.provider.Settings;
import android.util.Base64;

import com.draviren.reachall.ReachAllApplication;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Contains app-wide utilities and objects
 */
public class Utility {
	/**
	 * Value in milliseconds: 1000 * 60 * 15 = 900000, which is fifteen minutes. The product fits
	 * in an int before it is widened to long.
	 */
	public static final long SENA_SESSION_EXPIRY_TIME = 1000 * 60 * 15;
	/**
	 * Held in memory only and set through setChildAppId; it reads as an empty string until that
	 * setter runs.
	 */
	private static String childAppId = "";
	private static String assetId = "";

	private static final String AES_ALGORITHM = "AES";
	// GCM with a random 12-byte IV, stored in front of the ciphertext; Decrypt also reads ECB.
	private static final String AES_TRANSFORMATION = "AES/GCM/NoPadding";
	/**
	 * Twelve bytes is the GCM nonce size, and both methods use it as the fixed offset where the
	 * ciphertext starts.
	 */
	private static final int IV_LENGTH = 12;
	private static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";

	public static String Decrypt(String text) throws NoSuchPaddingException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, InvalidAlgorithmParameterException {
		// The key is derived again on every call and comes out the same each time, so no key state
		// is kept between calls.
		SecretKey key = generateKey();
		Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
		byte[] decodedValue = Base64.decode(text.getBytes(),
				Base64.DEFAULT);
		byte[] decValue;
		try {
			// The first IV_LENGTH bytes of the decoded input are the nonce, and the 128 is the tag
			// length in bits. Input shorter than 12 bytes makes GCMParameterSpec throw
			// IllegalArgumentException, which leads to the catch branch. A failed tag check throws
			// AEADBadTagException, a subclass of BadPaddingException.
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, decodedValue, 0, IV_LENGTH));
			decValue = cipher.doFinal(decodedValue, IV_LENGTH, decodedValue.length - IV_LENGTH);
		} catch (BadPaddingException | IllegalArgumentException e) {
			// An id stored by an earlier build, in AES/ECB, is still read as it was written.
			cipher = Cipher.getInstance(AES_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);
			decValue = cipher.doFinal(decodedValue);
		}
		// Decodes with the platform default charset, the same one Encrypt uses with getBytes.
		return new String(decValue);
	}

	public static String Encrypt(String text) throws NoSuchPaddingException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, InvalidAlgorithmParameterException {
		SecretKey key = generateKey();
		Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
		// The output is the plaintext length plus a 16-byte tag. For a 5-byte text, that gives 21
		// bytes.
		byte[] encrypted = cipher.doFinal(text.getBytes());
		// copyOf pads the IV out to the full length, and arraycopy then fills the rest. Using the
		// 5-byte example, the layout is 12 IV bytes followed by 21 bytes, 33 in total, which
		// Base64 turns into 44 characters.
		byte[] encVal = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, encVal, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(encVal, Base64.DEFAULT);
	}

	private static SecretKey generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {

		SecretKeyFactory factory = SecretKeyFactory
				.getInstance("PBKDF2WithHmacSHA1");
		// The constant serves as both the password and the salt, with 10 iterations and a 256-bit
		// output, so every call gives the same AES-256 key.
		KeySpec spec = new PBEKeySpec(SECRET_KEY.toCharArray(),
				SECRET_KEY.getBytes(), 10, 256);
		return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), AES_ALGORITHM);
	}

	/**
	 * Provides the value of the asset id
	 * @return asset id
	 */
	public static String getAssetId() {
		return assetId;
	}

	/**
	 * Provides the value of the child app id
	 * @return child app id
	 */
	public static String getChildAppId() {
		return childAppId;
	}

	/**
	 * Gets the Device ID of the User
	 * @return device id
	 */
	public static String getDeviceId() {
		// Reads ANDROID_ID through the application context, so it depends on ReachAllApplication
		// already holding a context.
		return Settings.Secure.getString(ReachAllApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Gets the Email address domain name for the user
	 * @return domain name
	 */
	public static String getEmailDomain() {
		return "university.example";
	}
	
	/**
	 * Gets the Email address domain names for the user
	 * @return domain names
	 */
	public static List<String> getEmailDomains() {
		// A new list is built on each call, so a caller that changes it affects no other caller.
		List<String> sEmailExtns = new ArrayList<String>();
		sEmailExtns.add("university.example");
		return sEmailExtns;
	}

	/**
	 * Provides the Current date time value
	 * @return Datetime value
	 */
	public static String getLocalTime() {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			formatter.setTimeZone(TimeZone.getDefault());
			return formatter.format(Calendar.getInstance().getTime());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Gets parent application ID
	 * @return parent app id
	 */
	public static String getParentAppId() {
		// Falls back to this app's own package name when no parent id has been stored.
		return PreferenceManager.getInstance().getString(
				PreferenceManager.KEY_PARENT_APP_ID,
				ReachAllApplication.getContext().getPackageName());
	}

	/**
	 * Gets the Timezone offset
	 * @return timezone offset
	 */
	public static String getTimeZone() {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			formatter.setTimeZone(TimeZone.getDefault());
			// Only the offset is formatted, for example -0400, using a new formatter in the
			// default zone.
			return new SimpleDateFormat("Z").format(Calendar.getInstance()
					.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Provides the value of Current date time in UTC format
	 * @return date time in UTC format
	 */
	public static String getUTCTime() {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			// The result is GMT, so the offset field always reads +0000.
			formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
			return formatter.format(Calendar.getInstance().getTime());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Gets the name of the University
	 * @return university name
	 */
	public static String getUniversityName() {
		return PreferenceManager.getInstance().getString(
				PreferenceManager.KEY_USER_SELECTED_ORG, "");
	}
	
	/**
	 * Gets name of the User
	 * @return user name
	 */
	public static String getUserName() {
		return PreferenceManager.getInstance().getString(
				PreferenceManager.KEY_USER_NAME, "");
	}

	/**
	 * Checks whether the string is Alpha Numeric
	 * @param str String that needs to be checked
	 * @return 	true - if string is Alpha Numeric
	 * 			false - string contains other characters
	 */
	public static boolean isAlphaNumericString(String str) {
		// Because of the star, an empty string matches and returns true. Only ASCII letters and
		// digits count, so a name such as "José" returns false. A null str throws
		// NullPointerException.
		String pattern= "^[a-zA-Z0-9]*$";	        
		if (Pattern.compile(pattern).matcher(str).matches())
			return true;
		else
			return false;
	}	
	
	/**
	 * Checks for atleast one alphabet inside the string
	 * @param str String that needs to be checked
	 * @return 	true - if string contains alphabet
	 * 			false - string does not contain alphabets
	 */
	public static boolean isAtleastOneChar(String str) {
		// An empty string or an all-digit string such as "123" returns false, while "1a" returns
		// true.
		String pattern= "^.*[a-zA-Z]+.*$"; // matches every string that contains at least one letter
		if (Pattern.compile(pattern).matcher(str).matches())
			return true;
		else
			return false;
	}

	/**
	 * Sets the value of the asset id
	 * @param mAssetId Value for the asset id
	 */
	public static void setAssetId(String mAssetId) {
		// Only the in-memory field changes. Nothing is persisted.
		assetId = mAssetId;
	}	
	
	/**
	 * Sets the value of the child app id
	 * @param mChildAppId Value for the child app id
	 */
	public static void setChildAppId(String mChildAppId) {
		childAppId = mChildAppId;
	}	
}
