/*
 * Gives a TLS client one RSA private key and its certificate under the fixed alias "key", so an
 * SSLContext can present them as client credentials. Only the client side is served: server-alias
 * and alias-listing queries return null.
 */
package com.galtator.assistant.sdk.adb.key

import java.net.Socket
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPrivateKey
import javax.net.ssl.X509ExtendedKeyManager

class AdbKeyManager(val privateKey: RSAPrivateKey, val certificate: X509Certificate) : X509ExtendedKeyManager() {

    val alias = "key"
    /**
     * Returns the alias once any requested key type is "RSA". For example, ["EC","RSA"] gives
     * "key", while ["EC"] gives null and no client certificate is offered.
     */
    override fun chooseClientAlias(keyTypes: Array<out String?>, issuers: Array<out Principal?>?, socket: Socket?): String? {
        for (type in keyTypes) {
            if (type == "RSA") {
                return alias
            }
        }
        return null
    }

    /**
     * Any alias other than "key", including null, yields null.
     */
    override fun getCertificateChain(alias: String?): Array<X509Certificate>? {
        if (alias == this.alias) {
            return arrayOf(certificate)
        }
        return null
    }

    override fun getPrivateKey(alias: String?): PrivateKey? {
        if (alias == this.alias) {
            return privateKey
        }
        return null
    }

    override fun chooseServerAlias(keyType: String, issuers: Array<out Principal?>?, socket: Socket?): String? {
       return  null;
    }

    override fun getClientAliases(keyType: String?, issuers: Array<out Principal?>?): Array<String?>? {
       return  null;
    }

    override fun getServerAliases(keyType: String, issuers: Array<out Principal?>?): Array<String?>? {
       return  null;
    }
}
