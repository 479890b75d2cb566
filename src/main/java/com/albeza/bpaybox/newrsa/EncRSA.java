/*
 * Encrypts a string with the RSA public key held in the session's env map under loginPubkeys, and
 * returns the ciphertext as Base64.
 */
package com.albeza.bpaybox.newrsa;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import com.albeza.bpaybox.pub.Session;

/**
 * RSA 加密，公钥为平台下发的 loginPubkeys（Base64 的 X.509 格式）
 */
public class EncRSA {

	public static String EncPass(String data) throws Exception {
		String key = Session.getSession().getEnv().get("loginPubkeys");
		// The key is read again on every call, so it must be in the session beforehand; a missing
		// or malformed key reaches the caller as an exception.
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.encode(cipher.doFinal(data.getBytes("UTF-8")));
	}
}
