/*
 * Encrypts and decrypts with AES in GCM mode via Spongy Castle, building a fresh cipher on each
 * call from the given key, IV and header; the header is authenticated but not encrypted, so
 * Decrypt must get the same header and IV. Encrypt returns the message length plus a 16-byte tag,
 * so 100 bytes in gives 116 out, and Decrypt returns the original length after checking the tag.
 */
package com.renlenix.coms;

import com.renlenix.utils.RenleNixException;
import com.renlenix.common.RenleNixErrorTypes;

import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.AESFastEngine;
import org.spongycastle.crypto.modes.GCMBlockCipher;
import org.spongycastle.crypto.params.AEADParameters;
import org.spongycastle.crypto.params.KeyParameter;

public class GcmAes {
	public GcmAes() {
		
	}
	
	public byte[] Encrypt(byte[] msg, byte[] header, byte[] key, byte[] iv) throws RenleNixException {
		byte[] encMsg;
		
		try {
			// Fill parameters
			GCMBlockCipher encryptor = new GCMBlockCipher(new AESFastEngine());
			// 128 is the tag length in bits.
			AEADParameters parameters = new AEADParameters(new KeyParameter(key), 128, 
				iv, header);
			
			// Prepare the encryption
			encryptor.init(true, parameters);
			
			// Process the encryption
			encMsg = new byte[encryptor.getOutputSize(msg.length)];
			int len = encryptor.processBytes(msg, 0, msg.length, encMsg, 0);
			len += encryptor.doFinal(encMsg, len);
		
		} catch (Exception e) {
			// Any failure becomes a RenleNixException with code 3002.
			throw new RenleNixException("[Encrypt] encryption error (" + e.getMessage()
					+ ")", RenleNixErrorTypes.EncryptionError);
		}
		
		return encMsg;
	}
	
	public byte[] Decrypt(byte[] encMsg, byte[] header, byte[] key, byte[] iv) throws RenleNixException {
		byte[] decMsg;
		
		try {
			// Fill parameters
			GCMBlockCipher decryptor = new GCMBlockCipher(new AESFastEngine());
			AEADParameters parameters = new AEADParameters(new KeyParameter(key), 128, 
				iv, header);
			
			// Prepare the decryption
			decryptor.init(false, parameters);
			
			// Process the decryption
			decMsg = new byte[decryptor.getOutputSize(encMsg.length)];
			int len = decryptor.processBytes(encMsg, 0, encMsg.length, decMsg, 0);
			len += decryptor.doFinal(decMsg, len);
		
		} catch (InvalidCipherTextException ict) {
			throw new RenleNixException("[Decrypt] decryption error (" + ict.getMessage()
					+ ")", RenleNixErrorTypes.EncryptionError);
		}
		
		return decMsg;
	}
}
