// Stand-in for the phone's Android Keystore (a device; Robolectric has none): a provider named
// "AndroidKeyStore" with an in-memory KeyStore and an "EC" KeyPairGenerator. Like a phone without
// StrongBox it refuses a StrongBox spec, and it has no KeyFactory. The host (the tests, the start
// example) registers it; the app's code never does.
package keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.StrongBoxUnavailableException;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreStandIn extends Provider {
  /** The keys of this keystore by alias, shared by every KeyStore instance it makes. */
  private final Map<String, KeyPair> entries = new ConcurrentHashMap<>();

  public AndroidKeyStoreStandIn() {
    super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android Keystore");
    putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
      @Override
      public Object newInstance(Object parameter) {
        return new Store(entries);
      }
    });
    putService(new Service(this, "KeyPairGenerator", "EC", Generator.class.getName(), null, null) {
      @Override
      public Object newInstance(Object parameter) {
        return new Generator(entries);
      }
    });
  }

  static final class Store extends KeyStoreSpi {
    private final Map<String, KeyPair> entries;

    Store(Map<String, KeyPair> entries) {
      this.entries = entries;
    }

    /**
     * Ignores both arguments; Android's keystore rejects a non-null stream.
     */
    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }

    @Override
    public boolean engineContainsAlias(String alias) {
      return entries.containsKey(alias);
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
      KeyPair pair = entries.get(alias);
      return pair == null ? null : pair.getPrivate();
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
      KeyPair pair = entries.get(alias);
      return pair == null ? null : new PublicKeyCertificate(pair.getPublic());
    }

    @Override
    public void engineDeleteEntry(String alias) {
      entries.remove(alias);
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
      // Android's keystore returns the key's certificate chain, and below its creation date,
      // aliases and size; this stub throws for all four.
      throw new UnsupportedOperationException();
    }

    @Override
    public Date engineGetCreationDate(String alias) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Enumeration<String> engineAliases() {
      throw new UnsupportedOperationException();
    }

    @Override
    public int engineSize() {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
      throw new UnsupportedOperationException();
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
      throw new UnsupportedOperationException();
    }
  }

  /** A certificate that only carries the public key. */
  static final class PublicKeyCertificate extends Certificate {
    private final PublicKey publicKey;

    PublicKeyCertificate(PublicKey publicKey) {
      super("X.509");
      this.publicKey = publicKey;
    }

    @Override
    public PublicKey getPublicKey() {
      return publicKey;
    }

    @Override
    public byte[] getEncoded() {
      // Android's keystore gives an X.509 certificate that encodes; this one throws.
      throw new UnsupportedOperationException();
    }

    @Override
    public void verify(PublicKey key) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void verify(PublicKey key, String sigProvider) {
      throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
      return "PublicKeyCertificate(" + publicKey.getAlgorithm() + ")";
    }
  }

  static final class Generator extends KeyPairGeneratorSpi {
    private final Map<String, KeyPair> entries;
    private KeyGenParameterSpec spec;

    Generator(Map<String, KeyPair> entries) {
      this.entries = entries;
    }

    @Override
    public void initialize(int keysize, SecureRandom random) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
      // A spec of another type throws ClassCastException here, where Android throws
      // InvalidAlgorithmParameterException.
      spec = (KeyGenParameterSpec) params;
      if (spec.isStrongBoxBacked()) {
        throw new StrongBoxUnavailableException("no StrongBox on this device");
      }
    }

    /** Makes the spec's curve with the first platform EC generator that works, and keeps it under the alias. */
    @Override
    public KeyPair generateKeyPair() {
      for (Provider provider : Security.getProviders()) {
        if (provider instanceof AndroidKeyStoreStandIn) {
          continue;
        }
        try {
          KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", provider);
          // Only the curve and alias are taken from the spec; Android's keystore also enforces the
          // spec's purposes and digests when the key is used, which nothing here does.
          generator.initialize(spec.getAlgorithmParameterSpec());
          KeyPair pair = generator.generateKeyPair();
          // The private key is an ordinary software key held in memory; Android's stays inside the
          // keystore, and its getEncoded gives null.
          entries.put(spec.getKeystoreAlias(), pair);
          return pair;
        } catch (Exception e) {
          // This provider has no working EC generator here: try the next.
        }
      }
      throw new IllegalStateException("no EC key pair generator");
    }
  }
}
