package com.elrador.NTUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A SharedPreferences file whose values are stored AES encrypted, and whose keys too when
 * encryptKeys is set. Values are AES/CBC with a random IV written in front, then Base64. Keys are
 * an HMAC-SHA256 of the name, so the same name always finds the same entry. Both secrets come from
 * secureKey. The file can also hold plain entries written through SharedPreferences.
 */
public class SecurePreferences 
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	// StandardCharsets needs API 19.
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	
	private SharedPreferences preferences;
	private boolean encryptKeys;
	private SecretKeySpec valueKey;
	private SecretKeySpec keyKey;
	private SecureRandom random = new SecureRandom();
	
	public SecurePreferences(Context context, String preferencesName, String secureKey, boolean encryptKeys)
	{
		this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		this.encryptKeys = encryptKeys;
		// Separate secrets for values and key names, both SHA-256 of secureKey with a label.
		this.valueKey = new SecretKeySpec(sha256("value:" + secureKey), "AES");
		this.keyKey = new SecretKeySpec(sha256("key:" + secureKey), "HmacSHA256");
	}
	
	public void put(String key, String value)
	{
		this.preferences.edit().putString(storedKey(key), encrypt(value)).apply();
	}
	
	/**
	 * Missing entries and values that fail to decrypt give defaultValue.
	 */
	public String getString(String key, String defaultValue)
	{
		String stored = this.preferences.getString(storedKey(key), null);
		if (stored == null) return defaultValue;
		try
		{
			return decrypt(stored);
		}
		catch (GeneralSecurityException e)
		{
			return defaultValue;
		}
		catch (IllegalArgumentException e)
		{
			// Not valid Base64
			return defaultValue;
		}
	}
	
	public void removeValue(String key)
	{
		this.preferences.edit().remove(storedKey(key)).apply();
	}
	
	//------------------------------------------
	
	private String storedKey(String key)
	{
		if (!this.encryptKeys) return key;
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(this.keyKey);
			byte[] digest = mac.doFinal(key.getBytes(UTF_8));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	private String encrypt(String value)
	{
		try
		{
			byte[] iv = new byte[IV_LENGTH];
			this.random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, this.valueKey, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(UTF_8));
			
			byte[] result = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, result, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(result, Base64.NO_WRAP);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	private String decrypt(String stored) throws GeneralSecurityException
	{
		byte[] data = Base64.decode(stored, Base64.NO_WRAP);
		// Anything shorter than an IV and one block was not written here.
		if (data.length < IV_LENGTH * 2) throw new GeneralSecurityException("value too short");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, this.valueKey, new IvParameterSpec(data, 0, IV_LENGTH));
		byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(decrypted, UTF_8);
	}
	
	private static byte[] sha256(String text)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return digest.digest(text.getBytes(UTF_8));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
