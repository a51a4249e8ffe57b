/*
 * Encrypts and decrypts strings with an Android Keystore AES key or with caller-supplied RSA keys.
 * On first access the object creates the AES key if the keystore lacks it, and each AES call looks
 * the key up again by alias. aesEncrypt space-pads the text and returns the Base64 IV and Base64
 * ciphertext joined by one space. aesDecrypt splits that form, decrypts and trims. The RSA pair
 * takes keys as Base64 X.509 or PKCS#8 text.
 */
package com.cynefen.sdk.smarthome

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyFactory
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

object KeyStoreUtils {
    val androidKeyStore: String = "AndroidKeyStore"
    /**
     * Alias of the single AES key; init and getAESKey must use the same one.
     */
    val cynefenInstallKey: String = "CynefenInstallKey"
    /**
     * With no padding, plaintext length must be a whole multiple of the 16-byte AES block.
     */
    val transformation = "AES/CBC/NoPadding"

    /**
     * Runs once on first access, so the key exists before any AES call; an existing key is reused,
     * not replaced.
     */
    init{
        val key = getAESKey()
        if (key == null)
        {
            val keyGenerator: KeyGenerator = KeyGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_AES, androidKeyStore)

            val parameterSpec: KeyGenParameterSpec = KeyGenParameterSpec.Builder(
                cynefenInstallKey,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            ).run {
                // The key only permits CBC without padding, matching transformation.
                setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                build()
            }

            keyGenerator.init(parameterSpec)
            keyGenerator.generateKey()
        }
    }

    private fun getAESKey(): SecretKey?{
        val keyStore = KeyStore.getInstance(androidKeyStore)
        // The Android Keystore must be loaded, with null, before entries can be read.
        keyStore.load(null)
        // The as? cast yields null when the alias is absent or holds another entry type, which
        // init treats as no key.
        val secretKeyEntry = keyStore.getEntry(cynefenInstallKey, null) as? KeyStore.SecretKeyEntry
        return secretKeyEntry?.secretKey
    }

    fun aesEncrypt(data: String?):String
    {
        val cipher = Cipher.getInstance(transformation)
        // A null input is encrypted as the text null, so decrypting it returns that string, not
        // null.
        var paddedData = if(data == null) "null"
        else data
        // Pad with spaces to a whole number of AES blocks, since the cipher uses no padding
        while (paddedData.toByteArray().size % 16 != 0){
            paddedData += " "
        }
        cipher.init(Cipher.ENCRYPT_MODE, getAESKey())
        // The cipher generated this IV during init; decryption needs it, so it travels with the
        // ciphertext.
        val initialVector = cipher.iv
        val encryptedData = cipher.doFinal(paddedData.toByteArray())
        val encodedInitialVector = Base64.encodeToString(initialVector, Base64.NO_WRAP)
        val encodedEncryptedData = Base64.encodeToString(encryptedData, Base64.NO_WRAP)
        // NO_WRAP Base64 contains no spaces, so this single space separates the parts
        // unambiguously.
        return "$encodedInitialVector $encodedEncryptedData"
    }


    fun aesDecrypt(encryptedString: String?): String?{
        // A null input skips decryption and is returned as null.
        encryptedString?.apply {
            val cipher = Cipher.getInstance(transformation)
            // Splits at the first space: IV before it, ciphertext after.
            val iv = encryptedString.substringBefore(' ').trim()
            val encryptedData = encryptedString.substringAfter(' ').trim()
            val initialVector = Base64.decode(iv, Base64.NO_WRAP)
            val encryptedBytes = Base64.decode(encryptedData, Base64.NO_WRAP)
            val ivSpec = IvParameterSpec(initialVector)
            cipher.init(Cipher.DECRYPT_MODE, getAESKey(), ivSpec)
            // Trim removes the padding spaces, and also any leading or trailing whitespace the
            // original text had.
            return (cipher.doFinal(encryptedBytes)).toString(Charsets.UTF_8).trim()
        }
        return encryptedString
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun rsaEncrypt(data: String?, rsaPublicKey: String?): String
    {
        // The public key is Base64 of an X.509 SubjectPublicKeyInfo structure.
        val keyByteArray: ByteArray = Base64.decode(rsaPublicKey, Base64.NO_WRAP)
        val spec: X509EncodedKeySpec = X509EncodedKeySpec(keyByteArray)
        val keyFactory: KeyFactory = KeyFactory.getInstance("RSA")
        val pubKey: Key = keyFactory.generatePublic(spec)
        // PKCS#1 v1.5 padding limits data to the key size minus 11 bytes, e.g. 245 bytes for a
        // 2048-bit key.
        val c = Cipher.getInstance("RSA/NONE/PKCS1Padding")
        c.init(Cipher.ENCRYPT_MODE, pubKey)
        val encrypted = c.doFinal(data?.toByteArray())
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun rsaDecrypt(encryptedString: String?, rsaPrivateKey: String?): String? {
        encryptedString?.apply {
            val encrypted: ByteArray = Base64.decode(encryptedString, Base64.NO_WRAP)
            // The private key is Base64 of a PKCS#8 structure.
            val keyByteArray: ByteArray = Base64.decode(rsaPrivateKey, Base64.NO_WRAP)
            val spec = PKCS8EncodedKeySpec(keyByteArray)
            val keyFactory = KeyFactory.getInstance("RSA")
            val privateKey = keyFactory.generatePrivate(spec)
            val c = Cipher.getInstance("RSA/NONE/PKCS1Padding")
            c.init(Cipher.DECRYPT_MODE, privateKey)
            return (c.doFinal(encrypted)).toString(Charsets.UTF_8)
        }
        // Reached only for null input, so null is returned.
        return encryptedString
    }
}
