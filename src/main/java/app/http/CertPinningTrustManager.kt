/*
 * Validates a server's TLS chain in two stages: the default platform trust managers must accept
 * the chain, then its first certificate must match the certificate read from the app's assets in
 * public key, subject and issuer. Any failure in either stage, including asset I/O or parsing
 * errors, surfaces as a CertificateException, which makes the TLS handshake fail.
 */
package app.http

import app.core.AppRuntime
import java.math.BigInteger
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trusts a server only when the platform trust managers accept its chain and its leaf
 * certificate matches the certificate bundled in the assets.
 */
class CertPinningTrustManager : X509TrustManager {
    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        if (chain == null || chain.isEmpty()) {
            throw CertificateException("chain is empty")
        }

        // Only the "ECDHE_RSA" key exchange passes; any other authType, including null, is
        // rejected before any chain check runs.
        if (authType != "ECDHE_RSA") {
            throw CertificateException("auth type is $authType")
        }

        try {
            val trustManagerFactory =
                TrustManagerFactory.getInstance("X509")
            // Passing a null KeyStore initialises the factory with the platform's default trusted
            // roots.
            trustManagerFactory.init(null as KeyStore?)

            // Every platform trust manager must accept the chain; the first one that throws ends
            // the check.
            for (trustManager in trustManagerFactory.trustManagers) {
                (trustManager as X509TrustManager).checkServerTrusted(chain, authType)
            }

            val certificateFactory =
                CertificateFactory.getInstance("X.509")
            // Pinned certificate shipped in the app's assets
            AppRuntime.app.assets.open("letsx3.cer").use { input ->
                val localCertificate = certificateFactory.generateCertificate(input) as X509Certificate
                // Both keys become hex text of their full encoded form, so the key comparison
                // below is an exact match on the encoding.
                val localPublicKey = BigInteger(1, localCertificate.publicKey.encoded).toString(16)
                val localSubject = localCertificate.subjectDN.name
                val localIssuer = localCertificate.issuerDN.name

                val remoteCertificate = chain.first()
                val remotePublicKey = BigInteger(1, remoteCertificate.publicKey.encoded).toString(16)
                val remoteSubject = remoteCertificate.subjectDN.name
                val remoteIssuer = remoteCertificate.issuerDN.name
                if (localPublicKey != remotePublicKey) {
                    throw CertificateException("public key is not equal")
                }
                if (localSubject != remoteSubject) {
                    throw CertificateException("subject is not equal")
                }
                if (localIssuer != remoteIssuer) {
                    throw CertificateException("issuer is not equal")
                }
            }
        } catch (e: Exception) {
            // The catch also covers the mismatch exceptions thrown above, so they are rethrown
            // wrapped, with the original exception's toString as the message.
            e.printStackTrace()
            throw CertificateException(e.toString())
        }

    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }
}
