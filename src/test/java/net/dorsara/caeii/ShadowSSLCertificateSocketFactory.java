/*
 * Robolectric shadow that answers both getDefault overloads of Android's
 * SSLCertificateSocketFactory with the JDK's default SSL socket factory, ignoring the handshake
 * timeout and session cache, so a factory installed through it opens sockets the JVM can use.
 */
package net.dorsara.caeii;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Parse installs Android's SSLCertificateSocketFactory as the JVM-wide HTTPS socket factory; on
 * the JVM its sockets are not Conscrypt's, so every later HTTPS call would fail. The JDK's
 * factory stands in for it.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

    @Implementation
    protected static SocketFactory getDefault(int handshakeTimeoutMillis) {
        return SSLSocketFactory.getDefault();
    }

    @Implementation
    protected static SSLSocketFactory getDefault(int handshakeTimeoutMillis, SSLSessionCache cache) {
        // The two-argument overload must return an SSLSocketFactory, so the JDK's result is cast.
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
}
