/*
 * Manages one P-256 signing key held in Android Keystore under a fixed alias, along with two
 * unrelated helpers. createIdentityKey must run before signProof, or signProof fails. signProof
 * always returns a 64-byte r||s signature and converts DER output when the P1363 algorithm is
 * unavailable. describeIdentityKey reports that alias's state without private key bytes, and
 * updateAndRunActions defers actions gathered during a store update.
 */
package app.proof.keys

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.util.Base64
import asn1.DerReader
import store.CollectBlock
import store.FlowSource
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

object WsProofKeys {
  private const val ALIAS = "ws_proof_identity_v1"

  // 在 source 中执行 CollectBlock，再逐个运行收集到的操作；首个失败最后抛出，其余附加为 suppressed
  suspend fun updateAndRunActions(items: List<*>, source: FlowSource) {
    // Filled while source.update runs; nothing executes until update returns.
    val actions = ArrayList<suspend () -> Unit>()
    source.update(CollectBlock(items, actions))
    var failure: Throwable? = null
    // Every action runs even after an earlier one throws, so none is skipped.
    for (action in actions) {
      try {
        action()
      } catch (e: Throwable) {
        if (failure == null) {
          failure = e
        } else {
          // For example, if A succeeds, B throws X and C throws Y, then X is rethrown with Y
          // suppressed.
          failure.addSuppressed(e)
        }
      }
    }
    if (failure != null) {
      throw failure
    }
  }

  // 未指定包名时，从已安装的 WhatsApp / WhatsApp Business 中选择
  @JvmStatic
  fun resolveLaunchPackage(
    packageName: String?,
    installedPackageNames: Set<String>,
  ): LaunchOutcome {
    if (packageName != null) {
      // An explicit name outside the two accepted packages is rejected before installation is
      // checked.
      if (packageName != "com.whatsapp" && packageName != "com.whatsapp.w4b") {
        return InvalidPackageResult()
      }
      if (!installedPackageNames.contains(packageName)) {
        return NotInstalledResult(packageName)
      }
      return LaunchResult(packageName)
    }
    // This order fixes the chooser order: with both installed, the list is w4b and then
    // com.whatsapp.
    val installed = listOf("com.whatsapp.w4b", "com.whatsapp")
      .filter { installedPackageNames.contains(it) }
    return when (installed.size) {
      0 -> NotInstalledResult(null)
      1 -> LaunchResult(installed.single())
      else -> ChooserResult(ArrayList(installed))
    }
  }

  @JvmStatic
  fun createIdentityKey(strongboxRequested: Boolean) {
    val builder = KeyGenParameterSpec.Builder(
      ALIAS,
      KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY,
    )
      .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
      .setDigests(KeyProperties.DIGEST_SHA256)
      // 不绑指纹/口令
      .setUserAuthenticationRequired(false)
    // Below API 28 the StrongBox request is ignored and an ordinary keystore key is generated.
    if (strongboxRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      builder.setIsStrongBoxBacked(true)
    }
    val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
    kpg.initialize(builder.build())
    kpg.generateKeyPair()
  }

  @JvmStatic
  fun signProof(message: ByteArray): ByteArray {
    val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    // A missing alias and an entry that is not a private key both end in this error.
    val key = (if (ks.containsAlias(ALIAS)) ks.getKey(ALIAS, null) as? PrivateKey else null)
      ?: error("proof: Android Keystore 无私钥")
    val p1363 = try {
      val ec = Signature.getInstance("SHA256withECDSAinP1363Format")
      ec.initSign(key)
      ec.update(message)
      ec.sign()
    } catch (e: NoSuchAlgorithmException) {
      // SHA256withECDSA 返回 ASN.1 DER，需转换为 IEEE P1363
      val ec = Signature.getInstance("SHA256withECDSA")
      ec.initSign(key)
      ec.update(message)
      val der = ec.sign()
      // Output that is not DER is accepted only if it is already exactly 64 bytes.
      if (der.isEmpty() || der[0] != 0x30.toByte()) {
        if (der.size == 64) {
          der
        } else {
          throw IllegalArgumentException("ECDSA 签名必须是 DER SEQUENCE 或 64 字节 P1363")
        }
      } else {
        derEcdsaToP1363(der)
      }
    }
    // Checked on both paths so callers can rely on a fixed 64-byte result.
    if (p1363.size != 64) {
      throw IllegalArgumentException("proof: P1363 签名必须是 64 字节")
    }
    return p1363
  }

  // DER SEQUENCE { INTEGER r, INTEGER s } 转为 r || s
  private fun derEcdsaToP1363(der: ByteArray): ByteArray {
    val reader = DerReader(der)
    if (reader.readTag() != 0x30) {
      throw IllegalArgumentException("ECDSA DER 必须是 SEQUENCE")
    }
    val length = reader.readLength()
    // Position is just after the length bytes; for example, a 70-byte DER with a 2-byte header and
    // length 68 gives end 70.
    val end = reader.position + length
    if (end > der.size) {
      throw IllegalArgumentException("ECDSA DER SEQUENCE 长度越界")
    }
    val r = reader.readInteger()
    val s = reader.readInteger()
    val position = reader.position
    // The sequence must hold exactly r and s, and it must also span the whole input.
    if (position != end) {
      throw IllegalArgumentException("ECDSA DER SEQUENCE 含多余字节")
    }
    if (position != der.size) {
      throw IllegalArgumentException("ECDSA DER 含 trailing 字节")
    }
    // r fills from byte 0 with zero padding, then bytes 32..63 are taken from the first 32 bytes
    // of s, so s must have at least 32 bytes or arraycopy throws.
    val p1363 = r.copyOf(64)
    System.arraycopy(s, 0, p1363, 32, 32)
    return p1363
  }

  @JvmStatic
  fun describeIdentityKey(context: Context): Map<String?, Any?> {
    val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    val present = ks.containsAlias(ALIAS)
    val privateKey = if (present) ks.getKey(ALIAS, null) as? PrivateKey else null
    val certificate = if (present) ks.getCertificate(ALIAS) else null
    val publicKey = certificate?.publicKey
    // Used only as a null check; the bytes themselves are never returned.
    val encodedPrivateKey = privateKey?.encoded
    var insideSecureHardware = false
    var originIsGenerated = false
    if (privateKey != null) {
      try {
        val keyInfo = KeyFactory.getInstance(privateKey.algorithm, "AndroidKeyStore")
          .getKeySpec(privateKey, KeyInfo::class.java)
        insideSecureHardware = keyInfo.isInsideSecureHardware
        originIsGenerated = keyInfo.origin == KeyProperties.ORIGIN_GENERATED
      } catch (e: Exception) {
        // A KeyInfo lookup failure reports originGenerated false, and insideSecureHardware keeps
        // whatever value was set before the throw.
        originIsGenerated = false
      }
    }
    val encodedPublicKey = publicKey?.encoded
    // Flutter SharedPreferences 中是否仍有旧版条目
    val legacyPrefsPresent = context.getSharedPreferences(
      "FlutterSharedPreferences",
      Context.MODE_PRIVATE,
    ).contains("flutter.$ALIAS")
    // An absent key yields empty strings and zero length rather than nulls, so every value is
    // non-null.
    return mapOf(
      "alias" to ALIAS,
      "present" to present,
      "exportable" to false,
      "encodedPrivateKeyIsNull" to (encodedPrivateKey == null),
      "insideSecureHardware" to insideSecureHardware,
      "originGenerated" to originIsGenerated,
      "publicKeySpkiBase64" to (encodedPublicKey?.let {
        Base64.encodeToString(it, Base64.NO_WRAP)
      } ?: ""),
      "publicKeySpkiLength" to (encodedPublicKey?.size ?: 0),
      "legacyPrefsPresent" to legacyPrefsPresent,
      "algorithm" to (privateKey?.algorithm ?: ""),
    )
  }

}
