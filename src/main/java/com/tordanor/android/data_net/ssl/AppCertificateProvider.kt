/*
 * Source of certificate bytes, handed out as an InputStream.
 */
package com.tordanor.android.data_net.ssl

import java.io.InputStream

interface AppCertificateProvider {
    fun getCertificate(): InputStream
}
