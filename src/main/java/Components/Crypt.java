package Components;

import CTL.Env;
import CTL.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/**
 * File encryption inside a folder. All file and key names are relative to that folder.
 * The cipher XORs every byte with a one-byte key (1..255), stored as decimal text in a key file.
 * An encrypted file holds the encrypted MAGIC followed by the encrypted content, so that
 * breakCipher recognises the right key.
 */
public class Crypt {
  /**
   * breakCipher compares against this prefix. decrypt drops MAGIC.length bytes without comparing
   * them.
   */
  private static final byte[] MAGIC = "Crypt".getBytes(StandardCharsets.US_ASCII);
  private final File folder;

  public Crypt(String folder) {
    this.folder = new File(folder);
  }

  /** Creates a random key and stores it under the name key. */
  public void createKey(String key) {
    try {
      // nextInt(255) yields 0..254, so keys are 1..255. Key 0 would leave the data unchanged.
      writeKey(key, new Random().nextInt(255) + 1);
    } catch (IOException e) {
      Env.log.msg(Logger.ERR, "Crypt.createKey: " + e);
    }
  }

  public void encrypt(String inputFilename, String outputFilename, String keyName) {
    try {
      byte[] data = Files.readAllBytes(file(inputFilename).toPath());
      // Example: 10 data bytes give 5 + 10 = 15 output bytes, with MAGIC first.
      byte[] out = Arrays.copyOf(MAGIC, MAGIC.length + data.length);
      System.arraycopy(data, 0, out, MAGIC.length, data.length);
      Files.write(file(outputFilename).toPath(), xor(out, readKey(keyName)));
    } catch (IOException e) {
      Env.log.msg(Logger.ERR, "Crypt.encrypt: " + e);
    }
  }

  public void decrypt(String inputFilename, String outputFilename, String keyName) {
    try {
      // xor changes the read array in place. A file shorter than MAGIC makes copyOfRange throw
      // IllegalArgumentException, which is not caught here.
      byte[] data = xor(Files.readAllBytes(file(inputFilename).toPath()), readKey(keyName));
      Files.write(file(outputFilename).toPath(), Arrays.copyOfRange(data, MAGIC.length, data.length));
    } catch (IOException e) {
      Env.log.msg(Logger.ERR, "Crypt.decrypt: " + e);
    }
  }

  /**
   * Decrypts inputFilename into outputFilename without knowing the key, by trying every key,
   * and stores the key found under keyName. keysPerMinute limits the rate (0: no limit).
   */
  public void breakCipher(String inputFilename, String outputFilename, String keyName, int keysPerMinute) {
    try {
      byte[] data = Files.readAllBytes(file(inputFilename).toPath());
      for (int key = 1; key < 256; key++) {
        // Example: 30 keys per minute sleeps 2000 ms before each try. There are at most 255 tries.
        if (keysPerMinute > 0) Thread.sleep(60000 / keysPerMinute);
        // Only the prefix is tried for each key. copyOf pads a shorter file with zeros.
        if (Arrays.equals(xor(Arrays.copyOf(data, MAGIC.length), key), MAGIC)) {
          Env.log.msg(Logger.DBG, "Crypt.breakCipher: key " + key + " found for " + inputFilename + ".");
          writeKey(keyName, key);
          // decrypt reads back the key just written under keyName.
          decrypt(inputFilename, outputFilename, keyName);
          return;
        }
      }
      Env.log.msg(Logger.ERR, "Crypt.breakCipher: no key found for " + inputFilename + ".");
    } catch (IOException | InterruptedException e) {
      Env.log.msg(Logger.ERR, "Crypt.breakCipher: " + e);
    }
  }

  private File file(String name) {
    return new File(folder, name);
  }

  private int readKey(String name) throws IOException {
    return Integer.parseInt(new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.US_ASCII).trim());
  }

  private void writeKey(String name, int key) throws IOException {
    Files.write(file(name).toPath(), Integer.toString(key).getBytes(StandardCharsets.US_ASCII));
  }

  private static byte[] xor(byte[] data, int key) {
    // Changes data in place. Only the low 8 bits of key have any effect.
    for (int i = 0; i < data.length; i++) data[i] ^= key;
    return data;
  }
}
