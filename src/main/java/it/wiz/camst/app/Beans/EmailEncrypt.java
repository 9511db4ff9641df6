/*
 * Encrypts a string with an RSA public key embedded as PEM text and returns the ciphertext in
 * Base64. getEmailCriptata parses the key on every call through getPublicKey, then passes it to
 * encrypt. encrypt uses OAEP padding with SHA-256 for both the digest and MGF1. Exceptions from
 * either step are caught inside getEmailCriptata.
 */
package it.wiz.camst.app.Beans;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class EmailEncrypt
{

    /**
     * Stored with its header and footer lines; getPublicKey strips them to reach the Base64 body.
     */
    private static final String PUBLIC_KEY_PEM = "-----BEGIN PUBLIC KEY-----\n" +
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuH6vbOYi0g8bs6/HaYCl\n" +
            "FlfFnXGJ4qe2UfRaPlO2srwRzhFWKjbBT7q+FELFZ9i7lVmkHq8u2lp123Xf9d3y\n" +
            "Ykp0M4sXx983UjRWVzf9fgCKUSII2VFPqEdEEHbzU8lLNfD4EoGAQe/qN2ZgPSD8\n" +
            "k11h1b5AO9GvVuFe//WeXZD081REO0D+wCz3ale2S5xL61ke/SnFJTEoudetvz8Y\n" +
            "KqjSNIuUEtarWKwzJqKB4c7IyZXF06xBB8IZlpPz756PG3cZUUDTpxC90vjSK1iQ\n" +
            "cfL+99quKe4pkqxAuui4GfgzGp9RbBQY1x80MUnUnqmoQZ/B/F8RL8WQlSRCF74U\n" +
            "yQIDAQAB\n" +
            "-----END PUBLIC KEY-----";


    private static PublicKey getPublicKey(String key) throws Exception
    {
        String publicKeyPEM = key
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replaceAll("\\s", ""); // rimuove spazi e nuove linee

        // The decoded bytes must form an X.509 SubjectPublicKeyInfo structure, as
        // X509EncodedKeySpec expects; generatePublic throws on anything else.
        byte[] keyBytes = Base64.decode(publicKeyPEM, Base64.DEFAULT);

        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory factory = KeyFactory.getInstance("RSA");

        return factory.generatePublic(spec);
    }

    private static String encrypt(String dataToEncrypt, PublicKey publicKey) throws Exception
    {
        // The explicit OAEPParameterSpec below fixes SHA-256 for MGF1 as well, since some
        // providers default the MGF1 digest of this transformation to SHA-1.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");

        OAEPParameterSpec oaepParams = new OAEPParameterSpec(
                "SHA-256",                         // digest
                "MGF1",                            // MGF
                MGF1ParameterSpec.SHA256,          // MGF1 digest
                PSource.PSpecified.DEFAULT         // empty label
        );

        cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParams);
        // The input is encoded as UTF-8; RSA-OAEP only accepts input shorter than the key size
        // minus the padding overhead, so an overlong string makes doFinal throw.
        byte[] encryptedBytes = cipher.doFinal(dataToEncrypt.getBytes("UTF-8"));
        // Base64.DEFAULT inserts a line break every 76 characters and a trailing newline, so the
        // result is multi-line text.
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    // returns null when encryption fails
    public static String getEmailCriptata(String email)
    {
        String criptata = null;

        try
        {
            PublicKey publicKey = getPublicKey(PUBLIC_KEY_PEM);
            criptata = encrypt(email, publicKey);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return criptata;
    }
}
