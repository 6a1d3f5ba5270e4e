/*
 * Reads a DER buffer forward with one cursor shared by every call, so callers must follow the
 * encoding's order: tag, then length, then contents. readInteger gives fixed 32-byte values, as
 * the P-256 signature parse in KeystoreChannelTest uses.
 */
package asn1

// 读取 DER 编码：标签、长度与 32 字节无符号 INTEGER；越界或格式错误抛 IllegalArgumentException
class DerReader(private val bytes: ByteArray) {
  // The next byte to read.
  var position = 0
    private set

  private fun next(): Int {
    if (position >= bytes.size) {
      throw IllegalArgumentException("DER 读取越界")
    }
    // Masking with 0xff turns signed bytes into 0 to 255, so 0x81 reads as 129, not -127.
    return bytes[position++].toInt() and 0xff
  }

  fun readTag(): Int = next()

  // Short form is one byte below 0x80; long form gives the number of length bytes in the low bits.
  fun readLength(): Int {
    val first = next()
    if (first < 0x80) {
      return first
    }
    var length = 0
    // Each following byte shifts in eight more bits: 0x81 then 0x26 gives 38. A first byte of
    // exactly 0x80 reads nothing and gives 0.
    repeat(first and 0x7f) { length = (length shl 8) or next() }
    return length
  }

  fun readInteger(): ByteArray {
    if (readTag() != 0x02) {
      throw IllegalArgumentException("DER 必须是 INTEGER")
    }
    val length = readLength()
    // Comparing with bytes.size - position avoids overflowing position + length. For {2, 3, 1} a
    // length of 3 with 1 byte left throws.
    if (length < 0 || length > bytes.size - position) {
      throw IllegalArgumentException("DER INTEGER 长度越界")
    }
    var start = position
    position += length
    // A leading zero only keeps the value unsigned.
    if (length > 0 && bytes[start] == 0.toByte()) {
      start++
    }
    val size = position - start
    if (size > 32) {
      throw IllegalArgumentException("DER INTEGER 超过 32 字节")
    }
    val value = ByteArray(32)
    // Right-aligns the value and leaves the front zero-filled, so a one-byte 5 lands at index 31.
    System.arraycopy(bytes, start, value, 32 - size, size)
    return value
  }
}
