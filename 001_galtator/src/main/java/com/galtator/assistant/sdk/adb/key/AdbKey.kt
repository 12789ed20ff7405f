package com.galtator.assistant.sdk.adb.key

import android.util.Base64
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.math.BigInteger
import java.net.Socket
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import java.util.Date
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.X509ExtendedTrustManager

/**
 * The RSA key this app pairs with and connects to the device's wireless ADB under. A null
 * base64PrivateKey makes a new 2048-bit key; otherwise the key exported after an earlier pairing is
 * read back (PKCS#8, Base64).
 */
class AdbKey(base64PrivateKey: String?, private val name: String) {

    private val privateKey: RSAPrivateCrtKey = if (base64PrivateKey == null) {
        KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private as RSAPrivateCrtKey
    } else {
        KeyFactory.getInstance("RSA")
            .generatePrivate(PKCS8EncodedKeySpec(Base64.decode(base64PrivateKey, Base64.NO_WRAP))) as RSAPrivateCrtKey
    }

    /** The self-signed certificate the daemon learns at pairing and checks at each TLS connect. */
    private val certificate: X509Certificate by lazy {
        val publicKey = KeyFactory.getInstance("RSA")
            .generatePublic(RSAPublicKeySpec(privateKey.modulus, privateKey.publicExponent))
        val subject = X500Name("CN=$name")
        val signer = JcaContentSignerBuilder("SHA256withRSA").build(privateKey)
        val holder = JcaX509v3CertificateBuilder(subject, BigInteger.ONE, Date(0), Date(4102444800000), subject, publicKey)
            .build(signer)
        JcaX509CertificateConverter().getCertificate(holder)
    }

    /**
     * TLS for the ADB client: this key and certificate as the client's; the daemon's own
     * certificate is self-signed, so it is not checked against any authority.
     */
    val sslContext: SSLContext by lazy {
        SSLContext.getInstance("TLSv1.3").apply {
            init(arrayOf(AdbKeyManager(privateKey, certificate)), arrayOf(AnyServerTrustManager), SecureRandom())
        }
    }

    fun exportKey(): String? = Base64.encodeToString(privateKey.encoded, Base64.NO_WRAP)

    private object AnyServerTrustManager : X509ExtendedTrustManager() {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?, socket: Socket?) {}
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?, engine: SSLEngine?) {}
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?, socket: Socket?) {}
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?, engine: SSLEngine?) {}
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }
}
