/*
 * Checks that SkinPng.check returns NONE for valid 64 by 64 and 64 by 32 PNGs, and one named
 * Problem per kind of fault. NOT_PNG covers null, a cut file, a wrong signature, or IHDR not
 * coming first. TOO_BIG covers files over MAX_BYTES and DIMENSIONS covers other image sizes.
 * CORRUPT covers a bad CRC, a missing IEND, trailing bytes, a tEXt chunk, or a chunk type with a
 * non-letter. withChunk builds the variants by splicing a chunk with a correct CRC into the valid
 * file.
 */
package com.evbefen.npcdirector.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evbefen.npcdirector.Npcs;
import com.evbefen.npcdirector.skin.SkinPng.Problem;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

/** The rules SkinPng.check applies to an imported skin file. */
class SkinPngTest {
    private static final byte[] SKIN = Npcs.png(64, 64, 0);

    /** The skin with a chunk of that type and data put in at that byte (IHDR is bytes 8 to 33). */
    private static byte[] withChunk(int at, String type, byte[] data) {
        // The PNG CRC covers the type and data but not the length. The added chunk's CRC therefore
        // always matches, and only its place or type is under test.
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        // A chunk is 4 length bytes, 4 type bytes, the data and a 4-byte CRC, hence 12 +
        // data.length.
        ByteBuffer chunk = ByteBuffer.allocate(12 + data.length).putInt(data.length)
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(data).putInt((int) crc.getValue());
        // Splits SKIN at byte at and puts the chunk between the halves. At 33 it follows IHDR; at
        // 8 it comes before it.
        return ByteBuffer.allocate(SKIN.length + chunk.capacity()).put(SKIN, 0, at).put(chunk.array())
                .put(SKIN, at, SKIN.length - at).array();
    }

    @Test
    void skinSizedPngsPass() {
        assertEquals(Problem.NONE, SkinPng.check(SKIN));
        assertEquals(Problem.NONE, SkinPng.check(Npcs.png(64, 32, 0)));
        // A pHYs chunk after IHDR does not count against the file.
        assertEquals(Problem.NONE, SkinPng.check(withChunk(33, "pHYs", new byte[9])));
    }

    @Test
    void whatIsNotAPngIsNotPng() {
        assertEquals(Problem.NOT_PNG, SkinPng.check(null));
        assertEquals(Problem.NOT_PNG, SkinPng.check(Arrays.copyOf(SKIN, 56)));
        byte[] badMagic = SKIN.clone();
        // Byte 1 lies in the 8-byte PNG signature, so changing it breaks the signature.
        badMagic[1] = 'J';
        assertEquals(Problem.NOT_PNG, SkinPng.check(badMagic));
        assertEquals(Problem.NOT_PNG, SkinPng.check(withChunk(8, "pHYs", new byte[9])), "IHDR not first");
    }

    @Test
    void moreThan16KbIsTooBig() {
        // MAX_BYTES of data added to a valid file pushes it past MAX_BYTES, whatever the base
        // size.
        assertEquals(Problem.TOO_BIG, SkinPng.check(withChunk(33, "pHYs", new byte[SkinPng.MAX_BYTES])));
    }

    @Test
    void otherSizesThan64x64Or64x32AreRefused() {
        assertEquals(Problem.DIMENSIONS, SkinPng.check(Npcs.png(32, 32, 0)));
        assertEquals(Problem.DIMENSIONS, SkinPng.check(Npcs.png(64, 48, 0)));
    }

    @Test
    void damagedOrTextCarryingFilesAreCorrupt() {
        byte[] badCrc = SKIN.clone();
        // Byte 45 lies in the chunk after IHDR, past that chunk's 8 bytes of length and type, so
        // its CRC no longer matches.
        badCrc[45]++;
        assertEquals(Problem.CORRUPT, SkinPng.check(badCrc));
        // IEND is the last 12 bytes: a zero length, its type and its CRC.
        assertEquals(Problem.CORRUPT, SkinPng.check(Arrays.copyOf(SKIN, SKIN.length - 12)), "no IEND");
        assertEquals(Problem.CORRUPT, SkinPng.check(Arrays.copyOf(SKIN, SKIN.length + 4)), "bytes after IEND");
        assertEquals(Problem.CORRUPT, SkinPng.check(withChunk(33, "tEXt", "Comment\0hi".getBytes(StandardCharsets.US_ASCII))));
        assertEquals(Problem.CORRUPT, SkinPng.check(withChunk(33, "pH1s", new byte[9])), "type not letters");
    }
}
