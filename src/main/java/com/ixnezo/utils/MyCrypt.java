/*
 * Provides byte/hex conversion, MD5 digests, AES and RSA wrappers, and a device-bound password
 * scheme built on them. encrypt_passwd and decrypt_passwd derive the same 16-byte AES key from a
 * device serial number, so a password encrypted for one serial number decrypts only with that
 * serial number. Most helpers catch failures, print the stack trace and return null. The exception
 * is the stateful AES pair: aes_ecb_init must run before the one-argument aes_ecb_decrypt, because
 * both share the static skeySpec and cipher. packageShareUrlSuf combines the stored serial numbers
 * with a timestamp salt and SHARE_PASSWORD into an MD5-checksummed query suffix.
 */
package com.ixnezo.utils;

import android.content.Context;

import com.ixnezo.common.UserManager;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MyCrypt
{
	public static final String public_key = "12345";
	private static SecretKeySpec skeySpec;
	private static Cipher cipher;
	public static final String SHARE_PASSWORD = "SHARE_SALT_PLACEHOLDER";
	
	/**
	 * Returns lowercase hex with two digits per byte, so {0x0A, (byte)0xFF} gives "0aff". A null
	 * array gives "" rather than throwing.
	 */
	public static String getHexString(byte[] b) {  
	    if (b != null) {
	      StringBuffer sb = new StringBuffer("");  
	      for (int i=0;i<b.length;i++) {  
		String hex = String.format(Locale.US, "%02x", b[i]);
		      sb.append(hex);  
	      }
		  return sb.toString();
	    }
	    return "";
	  }  

	/**
	 * Digests the whole array and returns null only if MD5 is unavailable. A null array throws
	 * NullPointerException from the length access.
	 */
	public final static byte[] encodeByMd5(byte[] computer_key)
	{
		byte[] encodeData =null;
		try {
			encodeData = encodeByMd5(computer_key, computer_key.length);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return encodeData;
	}
	
	/**
	 * Hashes only the first len bytes of the array and always returns a 16-byte MD5 digest.
	 */
	public final static byte[] encodeByMd5(byte[] computer_key, int len) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = null;
		messageDigest = MessageDigest.getInstance("MD5");

		messageDigest.update(computer_key, 0, len);

		return messageDigest.digest();
	}

	/**
	 * NoPadding means the input length must be a multiple of 16, or doFinal throws. The key must
	 * be 16, 24 or 32 bytes.
	 */
	public final static byte[] aes_ecb_decrypt(byte[] key, byte[] password) throws Exception
    {
      SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
      Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, skeySpec);
      return cipher.doFinal(password);
    }

	/**
	 * Sets the static key and cipher that the one-argument aes_ecb_decrypt reuses. A later call
	 * replaces the key for every caller.
	 */
	public static final void aes_ecb_init(byte[] key) throws Exception {
		skeySpec = new SecretKeySpec(key, "AES");
		cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);

	}

	/**
	 * Until aes_ecb_init has run, cipher is null and this throws NullPointerException.
	 */
	public final static byte[] aes_ecb_decrypt(byte[] password) throws Exception {
		return cipher.doFinal(password);
	}
	
    public final static byte[] aes_ecb_encrypt(byte[] key, byte[] password) throws Exception
    {
      SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
      Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
      return cipher.doFinal(password);
    }

	public final static byte[] rsa_ecb_encrypt(byte[] public_key, byte[] encryptBytes) throws Exception
	{
		RSAPublicKey skeySpec = getPublicKey(public_key);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(encryptBytes);
	}

	public final static byte[] rsa_ecb_decrypt(byte[] private_key, String privateExponent, byte[] decryptBytes) throws Exception
	{

		RSAPrivateKey skeySpec = getPrivateKey(private_key);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(decryptBytes);
	}

	public static byte[] rsa_encrypt(byte[] pk,byte[] data) {
		byte[] encrypt = null;
		try {
			RSAPublicKey pubK = MyCrypt.getPublicKey(pk);
			encrypt = MyCrypt.encryptByPublicKey(data, pubK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypt;
	}

	public static byte[] rsa_decrypt(byte[] pk,byte[] data) {
		byte[] decrypt = null;
		try {
			RSAPrivateKey priK = MyCrypt.getPrivateKey(pk);
			decrypt= MyCrypt.decryptByPrivateKey(data,priK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypt;
	}
	
	// 用公钥对数据进行加密
	public static byte[] encryptByPublicKey(byte[] data, RSAPublicKey publicKey) throws Exception {
	    Cipher cipher = Cipher.getInstance("RSA");
	    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
	    return cipher.doFinal(data);

	}

	// 用私钥对数据进行解密
	public static byte[] decryptByPrivateKey(byte[] data, RSAPrivateKey privateKey) throws Exception {
	    Cipher cipher = Cipher.getInstance("RSA");
	    cipher.init(Cipher.DECRYPT_MODE, privateKey);
	    return cipher.doFinal(data);
	}
	/**
	 * Expects PKCS#8 DER bytes and needs a provider registered under the name "BC", otherwise
	 * getInstance throws.
	 */
	public static RSAPrivateKey getPrivateKey(byte[] b) throws Exception {
	    KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
	    PKCS8EncodedKeySpec pks = new PKCS8EncodedKeySpec(b);
	    return (RSAPrivateKey)keyFactory.generatePrivate(pks);
	}	
	
	/**
	 * Expects X.509 SubjectPublicKeyInfo DER bytes from the same "BC" provider.
	 */
	public static RSAPublicKey getPublicKey(byte[] b) throws Exception {
	    KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
	    X509EncodedKeySpec pks = new X509EncodedKeySpec(b);
	    return (RSAPublicKey)keyFactory.generatePublic(pks);
	}	
	
	/**
	 * Reverses encrypt_passwd. It rebuilds the same swapped MD5 key, hex-decodes the input,
	 * AES-decrypts it and keeps the bytes before the first zero. Any failure, such as bad hex or a
	 * length that is not a multiple of 16, returns null.
	 */
	public static final String decrypt_passwd(long deviceSn, String password)
	{
		try {
			// The key is the MD5 of the serial number zero-padded to 12 digits, for example
			// "000000000123" for 123.
			byte[] mypk = encodeByMd5(MyUtils.FormatSn(deviceSn).getBytes(), MyUtils.FormatSn(deviceSn).getBytes().length);

			// Sums the decimal digits of the serial number. For 101000000123 the sum is 1+1+1+2+3
			// = 8.
			int sum = 0;
			long tmp_sn = deviceSn;
			while (tmp_sn / 10 > 0) {
				sum += tmp_sn % 10;
				tmp_sn /= 10;
			}
			sum += tmp_sn;

			// The digit sum picks two key bytes to swap: tens digit and units digit, or 0 and the
			// sum when it is below 10. A sum of 8 swaps bytes 0 and 8. A 12-digit maximum of 108
			// swaps bytes 10 and 8, which stays within the 16-byte digest.
			int exchange1 = sum;
			int exchange2 = 0;
			if (sum >= 10) {
				exchange1 = sum % 10;
				exchange2 = sum / 10;
			}

			byte temp = mypk[exchange2];
			mypk[exchange2] = mypk[exchange1];
			mypk[exchange1] = temp;
			
			 byte[]  str_encrypted = hex2byte(password);
			
		     // The plaintext was zero-padded to 64 bytes, so the loop below stops at the first
		     // zero byte to recover the original length.
		     byte[] pwd_byte = aes_ecb_decrypt(mypk, str_encrypted);
		     String s = "";
		     int n = 0;
		     for (int i = 0;i<pwd_byte.length; i++){
		    	 if(pwd_byte[i] != 0)
		    	 	n++;
		    	 else
		    		 break;
		     }
		     s = new String(pwd_byte, 0, n, "UTF-8");
		     
			return s;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Produces uppercase hex, so 0x0A becomes "0A". hex2byte accepts this because it lowercases
	 * its input first.
	 */
	public static final String byte2hex(byte[] b) {  
		StringBuffer sb = new StringBuffer(b.length * 2);
		String tmp = "";
		byte[] bs = b;
		for (int n = 0; n < bs.length; n++) {
			tmp = (Integer.toHexString(bs[n] & 0xFF));
			if (tmp.length() == 1) {
				sb.append("0");
			}
			sb.append(tmp);
		}

		return sb.toString().toUpperCase();

	}
	
    /**
     * Input that is null or shorter than 2 characters gives an empty array. An odd final character
     * is ignored, and a non-hex pair throws NumberFormatException.
     */
    public static final byte[] hex2byte(String inputString) 
    {
       int i;
       if (inputString == null || inputString.length() < 2)
       {
           return new byte[0];
       }
       String s = inputString.toLowerCase();
       int l = s.length() / 2;
       byte[] result = new byte[l];
       for (i=0;i<l;i++)
       {
           result[i] = (byte)((byte)(Integer.parseInt(s.substring(i*2,i*2+2),16)) & 0xFF);
       }
       return result;
    }

	/**
	 * Produces 128 uppercase hex characters, because 64 plaintext bytes encrypt to 64 bytes.
	 */
	public static final String encrypt_passwd(long deviceSn, String passwd) {
		try {
			// Key derivation must match decrypt_passwd step for step, or stored passwords can no
			// longer be decrypted.
			byte[] mypk = encodeByMd5(MyUtils.FormatSn(deviceSn).getBytes(), MyUtils.FormatSn(deviceSn).getBytes().length);

			int sum = 0;
			long tmp_sn = deviceSn;
			while (tmp_sn / 10 > 0) {
				sum += tmp_sn % 10;
				tmp_sn /= 10;
			}
			sum += tmp_sn;

			int exchange1 = sum;
			int exchange2 = 0;
			if (sum >= 10) {
				exchange1 = sum % 10;
				exchange2 = sum / 10;
			}

			byte temp = mypk[exchange2];
			mypk[exchange2] = mypk[exchange1];
			mypk[exchange1] = temp;

			// Sixty-four bytes is four AES blocks, which satisfies NoPadding. Longer passwords are
			// cut at 64 bytes and shorter ones are zero-filled.
			byte[] data = new byte[64];

			for (int i = 0; i < data.length; ++i) {
				if (i < passwd.getBytes().length)
					data[i] = passwd.getBytes("UTF-8")[i];
				else
					data[i] = '\0';

			}
			byte[] pwd = aes_ecb_encrypt(mypk, data);
		     
			return (byte2hex(pwd));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 打包分享的usl的suffix
	 * 
	 * @param sigleSn
	 *            是否是单个sn， true 单个， false 多个
	 * @return
	 */
	public static String packageShareUrlSuf(Context context, boolean sigleSn) {
		// Selects which user's device list UserManager returns.
		boolean isPhone = Config.getInstance(context).getAirPlugIsPhoneUser();
		// 根据当前的时间戳产生随机字符串
		String salt = String.valueOf(System.currentTimeMillis());
		StringBuffer sBuffer = new StringBuffer("");
		StringBuffer formatSn = new StringBuffer("");
		// The serial numbers are appended with String.valueOf, so unlike FormatSn they carry no
		// leading zeros.
		ArrayList<Long> sns = UserManager.getAllDevSn(isPhone);
		if (sns.size() > 0) {
			int j = sns.size();
			for (int i = 0; i < j; i++) {
				formatSn.append(String.valueOf(sns.get(i)));
				// In single mode only the first serial number is kept, and no comma is written. An
				// empty list leaves the sn value empty.
				if (sigleSn) {
					break;
				}
				if (i < j - 1) {
					formatSn.append(",");
				}
			}
		}
		// The checksum is the lowercase hex MD5 of the serial list, then the salt, then
		// SHARE_PASSWORD. A receiver must concatenate in this same order to verify it.
		String md5Str = formatSn.toString() + salt + SHARE_PASSWORD;
		byte[] digest = MyCrypt.encodeByMd5(md5Str.getBytes());
		String checkSum = MyCrypt.getHexString(digest);
		// Gives a suffix such as "?sn=A,B&salt=T&checksum=H", with the serial list A,B written
		// raw.
		sBuffer.append("?sn=").append(formatSn).append("&").append("salt=")
				.append(salt).append("&checksum=").append(checkSum);
		return sBuffer.toString();
	}
		    
}
