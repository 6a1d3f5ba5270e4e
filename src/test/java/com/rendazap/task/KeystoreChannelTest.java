/*
 * Drives the keystore channel through Host. It checks that ensureKey creates one EC key, keeps it
 * on later calls and clears an old preference. It checks that sign answers a 64-byte P1363
 * signature the JDK verifies, that resetForTest works only in a debuggable app, and that an
 * unknown method answers notImplemented. It also checks how DerReader handles long-form lengths,
 * leading zeros and overruns.
 */
package com.rendazap.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import asn1.DerReader;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeystoreChannelTest {
  @Rule
  public final Host host = new Host();

  /**
   * The cast assumes a map reply; an error reply is a String, so a failing call shows up as
   * ClassCastException here.
   */
  private Map<?, ?> keystore(String method) {
    return (Map<?, ?>) host.call("keystore", method);
  }

  @Test
  public void ensureKeyMakesOneKeyAndDropsTheLegacyEntry() {
    // Seeds the old preference, so the false legacyPrefsPresent after ensureKey shows that
    // ensureKey removed it.
    host.activity.getSharedPreferences("FlutterSharedPreferences", 0).edit()
        .putString("flutter.ws_proof_identity_v1", "old").commit();
    Map<?, ?> first = keystore("ensureKey");
    assertEquals(true, first.get("present"));
    assertEquals("EC", first.get("algorithm"));
    // 91 bytes is the X.509 SubjectPublicKeyInfo of an uncompressed P-256 key: 26 bytes of header
    // and curve identifiers plus the 65-byte point.
    assertEquals(91, first.get("publicKeySpkiLength"));
    assertEquals(false, first.get("legacyPrefsPresent"));
    // A second ensureKey answers the same key bytes, so an existing key is kept rather than
    // replaced.
    assertEquals(first.get("publicKeySpkiBase64"), keystore("ensureKey").get("publicKeySpkiBase64"));
  }

  @Test
  public void signAnswersAP1363SignatureOfTheKey() throws Exception {
    // Before any key exists, sign fails with code keystore and no details.
    assertEquals("error keystore null", host.call("keystore", "sign", "messageBase64", "aGk="));
    keystore("ensureKey");
    String spki = (String) keystore("inspect").get("publicKeySpkiBase64");
    Map<?, ?> signed = (Map<?, ?>) host.call("keystore", "sign", "messageBase64", "aGk=");
    byte[] signature = Base64.getDecoder().decode((String) signed.get("signatureP1363Base64"));
    // P1363 is r and s each padded to 32 bytes, so a P-256 signature is always 64 bytes, unlike
    // variable-length DER.
    assertEquals(64, signature.length);
    PublicKey publicKey = KeyFactory.getInstance("EC")
        .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(spki)));
    // This JDK algorithm takes the signature as r followed by s in fixed width, the same form the
    // channel returns.
    Signature verifier = Signature.getInstance("SHA256withECDSAinP1363Format");
    verifier.initVerify(publicKey);
    verifier.update("hi".getBytes());
    assertTrue(verifier.verify(signature));
    // A blank message is rejected as invalid_argument instead of being signed.
    assertEquals("error invalid_argument null", host.call("keystore", "sign", "messageBase64", " "));
  }

  @Test
  public void resetForTestOnlyInADebuggableApp() {
    keystore("ensureKey");
    // Without the debuggable flag, resetForTest answers unavailable and the key stays.
    assertEquals("error unavailable null", host.call("keystore", "resetForTest"));
    // 2 is ApplicationInfo.FLAG_DEBUGGABLE; setting it on the activity's live ApplicationInfo lets
    // the next call pass the check.
    host.activity.getApplicationInfo().flags |= 2;
    assertEquals(true, host.call("keystore", "resetForTest"));
    assertEquals(false, keystore("inspect").get("present"));
    // A method the handler does not know answers notImplemented, not an error.
    assertEquals("notImplemented", host.call("keystore", "rotate"));
  }

  @Test
  public void derReaderRules() {
    // SEQUENCE with a long-form length, then r with a leading zero and a one-byte s.
    byte[] der = new byte[41];
    // 0x30 starts a SEQUENCE, and 0x81 says one length byte follows: 38 = (2 + 33) for r plus (2 +
    // 1) for s.
    der[0] = 0x30;
    der[1] = (byte) 0x81;
    der[2] = 38;
    der[3] = 0x02;
    // r has 33 content bytes: index 5 stays 0 and index 6 is 0x80, whose high bit is why the zero
    // is there.
    der[4] = 33;
    der[6] = (byte) 0x80;
    der[38] = 0x02;
    der[39] = 1;
    der[40] = 5;
    DerReader reader = new DerReader(der);
    assertEquals(0x30, reader.readTag());
    assertEquals(38, reader.readLength());
    byte[] r = reader.readInteger();
    assertEquals(32, r.length);
    // Once the zero is stripped, r is exactly 32 bytes starting with 0x80.
    assertEquals((byte) 0x80, r[0]);
    byte[] s = new byte[32];
    s[31] = 5;
    // s is the single byte 5, right-aligned to index 31 with zeros ahead.
    assertArrayEquals(s, reader.readInteger());
    // {2, 3, 1} claims three content bytes with only one left, so the bound check throws.
    assertThrows(IllegalArgumentException.class, () -> new DerReader(new byte[] {2, 3, 1}).readInteger());
  }
}
