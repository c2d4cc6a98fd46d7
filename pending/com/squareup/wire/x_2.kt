/*
 * Builds protobuf-encoded bytes back to front: each write lands just before the previous one, so
 * callers emit the last field first. Bytes go into d, the array of a segment borrowed from the
 * spare buffer b through cursor c, with e marking the first used index and falling toward 0. When
 * a write needs more than e bytes, i() calls c() to move the filled part of the segment in front
 * of the finished output in a, then borrows a fresh segment. q() settles the current segment and
 * drains a into a sink, and f() reports the total size so far.
 */
package com.squareup.wire

import kotlin.math.min
import okio.Buffer
import okio.BufferedSink
import okio.ByteString

internal class x_2 {
    private var a: Buffer = Buffer()
    private var b: Buffer = Buffer()
    /**
     * Index of the earliest written byte in d, which is also the free room left, since d fills
     * from its end.
     */
    private var e = 0
    private val c: Buffer.UnsafeCursor = Buffer.UnsafeCursor()
    /**
     * Holds the empty sentinel i whenever no segment is borrowed, and c() checks for that by
     * identity.
     */
    private var d: ByteArray = i
    private val f: Lazy<Buffer> = lazy(LazyThreadSafetyMode.NONE) { Buffer() }
    private val g: Lazy<ProtoWriter> = lazy(LazyThreadSafetyMode.NONE) { ProtoWriter(g()) }

    fun g(): Buffer = f.value

    fun h(): ProtoWriter = g.value

    fun c() {
        // No segment is being written to.
        if (d === i) return

        // Save this writer's data in the spare buffer 'b'. We'll swap with it in a moment.
        c.close()
        // The segment's first e bytes were never written, so they are dropped before the older
        // output from a is appended after the new bytes.
        b.skip(e.toLong())
        b.writeAll(a)

        // Swap 'a' and 'b'.
        val swap = a
        a = b
        b = swap

        // Clear data pointers that may be retained.
        d = i
        e = 0
    }

    fun f(): Int {
        return (d.size - e) + a.size.toInt()
    }

    fun q(sink: BufferedSink) {
        c()
        sink.writeAll(a)
    }

    fun o(value: String) {
        var charIndex = value.length - 1
        while (charIndex >= 0) {
            val low = charIndex - 1
            var codePoint = value[charIndex].code
            if (codePoint < 0x80) {
                i(1)
                // Do the expensive work of manipulating index, offset etc. only once
                // while writing as many successive bytes as possible.
                var index = e - 1
                d[index] = codePoint.toByte()
                // startIndex ends the run once d[0] is filled: with e = 3 after i(1) and charIndex
                // 10, only chars 9 and 8 join char 10 in this segment, and char 7 is handled on
                // the next pass.
                val startIndex = Math.max(low - index, -1)
                while (--charIndex > startIndex) {
                    codePoint = value[charIndex].code
                    if (codePoint >= 0x80) {
                        break
                    }
                    d[--index] = codePoint.toByte()
                }
                e = index
                continue
            } else if (codePoint < 0x800) {
                i(2)
                // Two-byte form, written trailing byte first: 'é' (0xE9) becomes C3 A9.
                d[e - 1] = (0x80 or (codePoint and 0x3f)).toByte()
                e -= 2
                d[e] = (0xc0 or (codePoint shr 6)).toByte()
            } else if (codePoint < 0xd800 || 0xdfff < codePoint) {
                i(3)
                d[e - 1] = (0x80 or (codePoint and 0x3f)).toByte()
                d[e - 2] = (0x80 or (0x3f and (codePoint shr 6))).toByte()
                e -= 3
                d[e] = (0xe0 or (codePoint shr 12)).toByte()
            } else {
                // Characters are read backwards, so the high surrogate precedes the current one.
                val nextCodePoint = if (low >= 0) value[low].code else Int.MAX_VALUE
                if (nextCodePoint > 0xdbff || 0xdc00 > codePoint || codePoint > 0xdfff) {
                    i(1)
                    d[--e] = '?'.code.toByte()
                } else {
                    // U+D83D followed by U+DE00 combine to 0x1F600 and are written as F0 9F 98 80,
                    // after which charIndex -= 2 skips both chars.
                    codePoint = ((nextCodePoint and 0x3ff) shl 10 or (codePoint and 0x3ff)) + 0x10000
                    i(4)
                    d[e - 1] = (0x80 or (codePoint and 0x3f)).toByte()
                    d[e - 2] = (0x80 or (0x3f and (codePoint shr 6))).toByte()
                    d[e - 3] = (0x80 or (0x3f and (codePoint shr 12))).toByte()
                    e -= 4
                    d[e] = (0xf0 or (codePoint shr 18)).toByte()
                    charIndex -= 2
                    continue
                }
            }
            charIndex = low
        }
    }

    fun j(value: ByteString) {
        var bytesRemaining = value.size
        while (bytesRemaining != 0) {
            // Ensure that we're always writing into at least 1 empty byte.
            i(1)
            // Copies the tail of what is left first: 5 bytes with e = 2 put bytes 3 and 4 into
            // d[0..1], then i(1) borrows a new segment for bytes 0 to 2.
            val toCopy = min(e, bytesRemaining)
            val bytesOffset = bytesRemaining - toCopy
            e -= toCopy
            // Copy 'toCopy' bytes from 'value' into 'd'.
            value.copyInto(bytesOffset, d, e, toCopy)
            bytesRemaining -= toCopy
        }
    }

    fun m(block: ProtoWriter.() -> Unit) {
        // Reading the scratch buffer empties it, so each m call copies only what its own block
        // wrote.
        h().block()
        j(g().readByteString())
    }

    fun r(value: Int) {
        val byteCount = ProtoWriter.h(value)
        i(byteCount)
        // Fills the reserved bytes front to back in groups of 7 bits, low group first, with the
        // high bit set on all but the last: 300 becomes AC 02.
        var bytesOffset = e - byteCount
        e = bytesOffset
        var v = value
        while (v and 0x7f.inv() != 0) {
            val byte = (v and 0x7f) or 0x80
            d[bytesOffset++] = byte.toByte()
            v = v ushr 7
        }
        d[bytesOffset] = v.toByte()
    }

    fun s(value: Long) {
        val byteCount = ProtoWriter.i(value)
        i(byteCount)
        var bytesOffset = e - byteCount
        e = bytesOffset
        var v = value
        while (v and  0x7fL.inv() != 0L) {
            val byte = (v and 0x7fL) or 0x80
            d[bytesOffset++] = byte.toByte()
            v = v ushr 7
        }
        d[bytesOffset] = v.toByte()
    }

    fun n(value: Int) {
        // A sign-extended negative value keeps its top bits set, so the loop in s emits ten bytes
        // for it.
        if (value >= 0) {
            r(value)
        } else {
            // Negative numbers are sign-extended to 64 bits.
            s(value.toLong())
        }
    }

    fun k(value: Int) {
        i(4)
        e -= 4
        // Little-endian order, so k(1) produces 01 00 00 00.
        d[e] = (value and 0xff).toByte()
        d[e + 1] = (value ushr 8 and 0xff).toByte()
        d[e + 2] = (value ushr 16 and 0xff).toByte()
        d[e + 3] = (value ushr 24 and 0xff).toByte()
    }

    fun l(value: Long) {
        i(8)
        e -= 8
        d[e] = (value and 0xffL).toByte()
        d[e + 1] = (value ushr 8 and 0xffL).toByte()
        d[e + 2] = (value ushr 16 and 0xffL).toByte()
        d[e + 3] = (value ushr 24 and 0xffL).toByte()
        d[e + 4] = (value ushr 32 and 0xffL).toByte()
        d[e + 5] = (value ushr 40 and 0xffL).toByte()
        d[e + 6] = (value ushr 48 and 0xffL).toByte()
        d[e + 7] = (value ushr 56 and 0xffL).toByte()
    }

    private fun i(requiredSize: Int) {
        // The current segment still has requiredSize free bytes.
        if (e >= requiredSize) return
        c()
        b.readAndWriteUnsafe(c)
        c.expandBuffer(requiredSize)
        // expandBuffer appended a fresh segment that the cursor spans completely, so d can be
        // filled from its end down to index 0.
        check(c.offset == 0L && c.end == c.data!!.size)
        d = c.data!!
        e = c.end
    }

    fun p(fieldNumber: Int, fieldEncoding: FieldEncoding) {
        // Writes the value from ProtoWriter.f as a varint; like every write here it must come
        // after the field's payload, because it ends up before it.
        val key = ProtoWriter.f(fieldNumber, fieldEncoding)
        r(key)
    }

    companion object {
        /**
         * Empty sentinel marking that no segment is borrowed.
         */
        private val i = ByteArray(0)
    }
}
