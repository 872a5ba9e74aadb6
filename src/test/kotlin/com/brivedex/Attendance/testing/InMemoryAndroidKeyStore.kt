/*
 * Registers a JCA provider under the name AndroidKeyStore whose KeyStore and AES KeyGenerator
 * share one in-memory map from alias to secret key. The generator puts each new key into the map,
 * and the key store reads from it. A key generated under an alias is therefore found by a later
 * KeyStore lookup of that alias, with no load or store step. The map lives in the object, so keys
 * outlast any single PreferenceManager within one class loader.
 */
package com.brivedex.Attendance.testing

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Robolectric has no "AndroidKeyStore". This JCA provider of that name holds AES keys in memory
 * (a KeyStore and a KeyGenerator), so EncryptedSharedPreferences, and with it the app's token
 * storage in PreferenceManager, runs in tests as written. Call [install] before PreferenceManager
 * is built.
 */
object InMemoryAndroidKeyStore {
    private const val NAME = "AndroidKeyStore"
    /**
     * Shared by every AesKeyGenerator and MemoryKeyStore instance; a concurrent map, so generation
     * and lookups can come from different threads.
     */
    private val keys = ConcurrentHashMap<String, SecretKey>()

    fun install() {
        // Each Robolectric sandbox loads this class anew; the provider of an older one is replaced.
        if (Security.getProvider(NAME) is KeyStoreProvider) return
        // Removal comes first because Security.addProvider does not add a provider whose name is
        // already registered.
        Security.removeProvider(NAME)
        Security.addProvider(KeyStoreProvider())
    }

    private class KeyStoreProvider : Provider(NAME, "1.0", "In-memory AndroidKeyStore for tests") {
        init {
            // newInstance is overridden so the private SPI classes are built directly instead of
            // through reflection on the class name given.
            putService(object : Service(this, "KeyStore", NAME, MemoryKeyStore::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = MemoryKeyStore()
            })
            putService(object : Service(this, "KeyGenerator", "AES", AesKeyGenerator::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = AesKeyGenerator()
            })
        }
    }

    /**
     * Takes the alias and size from a KeyGenParameterSpec and files every generated key under that
     * alias.
     */
    private class AesKeyGenerator : KeyGeneratorSpi() {
        private var alias = ""
        /**
         * Stays at 256 unless the spec or the keysize init sets another size.
         */
        private var bits = 256

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // A parameter of any other type throws ClassCastException here.
            val spec = params as KeyGenParameterSpec
            alias = spec.keystoreAlias
            // KeyGenParameterSpec reports -1 when no size was set, which keeps the default.
            if (spec.keySize > 0) bits = spec.keySize
        }

        override fun engineInit(random: SecureRandom?) = Unit

        override fun engineInit(keysize: Int, random: SecureRandom?) {
            bits = keysize
        }

        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(bits / 8).also { SecureRandom().nextBytes(it) }, "AES").also { keys[alias] = it }
    }

    private class MemoryKeyStore : KeyStoreSpi() {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineSize() = keys.size
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        /**
         * Only SecretKey entries are kept, so raw-byte key entries and certificate entries throw.
         */
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = unsupported()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unsupported()
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineIsCertificateEntry(alias: String) = false
        /**
         * The date is the time of the call, not of key generation; an unknown alias gives null.
         */
        override fun engineGetCreationDate(alias: String): Date? = keys[alias]?.let { Date() }
        /**
         * Load and store do nothing, because the map is the only storage.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        private fun unsupported(): Nothing = throw UnsupportedOperationException("Only secret keys are kept")
    }
}
