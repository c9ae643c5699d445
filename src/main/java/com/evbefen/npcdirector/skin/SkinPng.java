/*
 * Validates an imported skin PNG in two passes and reports the first Problem found. check() first
 * walks the raw chunk structure, checking the signature and each chunk's length, letter-only type
 * and CRC. It requires IHDR first with a 64x64 or 64x32 size, rejects text and ICC profile chunks,
 * and requires pixel data plus an IEND at the exact end of the data. Only then does it decode the
 * image with ImageIO and compare the decoded size with the header. hash() gives a short identifier
 * for the bytes.
 */
package com.evbefen.npcdirector.skin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/** Validacion ESTRICTA de PNGs de skin importados. */
public final class SkinPng {

    public static final int MAX_BYTES = 16384;
    public static final int WIDTH = 64;

    public enum Problem {
        NONE,
        TOO_BIG,
        NOT_PNG,
        DIMENSIONS,
        CORRUPT
    }

    /** Firma de cabecera PNG. */
    private static final byte[] MAGIC = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private SkinPng() {
    }

    /**
     * Reads four bytes at pos as a big-endian signed int, the byte order PNG uses for lengths,
     * sizes and CRCs.
     */
    private static int int32(byte[] data, int pos) {
        return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
    }

    public static Problem check(byte[] data) {
        if (data == null || data.length < 8 + 49) {
            return Problem.NOT_PNG;
        }
        if (data.length > MAX_BYTES) {
            return Problem.TOO_BIG;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (data[i] != MAGIC[i]) {
                return Problem.NOT_PNG;
            }
        }
        boolean header = false;
        boolean pixels = false;
        boolean ended = false;
        int width = 0;
        int height = 0;
        int pos = 8;
        // cada chunk: 4 bytes longitud + 4 bytes tipo + datos + CRC32 de (tipo + datos)
        while (pos + 12 <= data.length) {
            int length = int32(data, pos);
            // Each chunk needs 12 bytes for length, type and CRC beside its data. A length that
            // would run past the array is corrupt, and so is a negative one, which comes from a
            // stored value above 2^31-1.
            if (length < 0 || length > data.length - pos - 12) {
                return Problem.CORRUPT;
            }
            byte[] type = {data[pos + 4], data[pos + 5], data[pos + 6], data[pos + 7]};
            for (byte letter : type) {
                if (!(letter >= 'A' && letter <= 'Z') && !(letter >= 'a' && letter <= 'z')) {
                    return Problem.CORRUPT;
                }
            }
            CRC32 crc = new CRC32();
            crc.update(data, pos + 4, length + 4);
            // The CRC covers type and data, starting at pos + 4. Comparing as int works because
            // int32 also yields the signed form of the stored value.
            if ((int) crc.getValue() != int32(data, pos + 8 + length)) {
                return Problem.CORRUPT;
            }
            String name = new String(type, StandardCharsets.US_ASCII);
            if (!header) {
                // The first chunk must be IHDR with exactly 13 data bytes. Width and height sit at
                // data offsets 0 and 4, depth at 8, colour type at 9 and interlace at 12.
                if (!name.equals("IHDR") || length != 13) {
                    return Problem.NOT_PNG;
                }
                width = int32(data, pos + 8);
                height = int32(data, pos + 12);
                int depth = data[pos + 16] & 0xFF;
                int color = data[pos + 17] & 0xFF;
                int interlace = data[pos + 20] & 0xFF;
                if (width != WIDTH || (height != WIDTH && height != WIDTH / 2)) {
                    return Problem.DIMENSIONS;
                }
                // color PNG legal: 0 gris, 2 RGB, 3 indexado, 4 gris+alfa, 6 RGBA
                boolean colorOk = color == 0 || color == 2 || color == 3 || color == 4 || color == 6;
                boolean depthOk = depth == 1 || depth == 2 || depth == 4 || depth == 8 || depth == 16;
                if (!colorOk || !depthOk || interlace > 1) {
                    return Problem.CORRUPT;
                }
                header = true;
            } else if (name.equals("zTXt") || name.equals("iTXt") || name.equals("iCCP") || name.equals("tEXt")) {
                return Problem.CORRUPT;
            } else if (name.equals("IDAT")) {
                pixels = true;
            } else if (name.equals("IEND")) {
                // IEND must be empty and must end exactly at the last byte, so any trailing data
                // after it is corrupt.
                if (length != 0 || pos + 12 != data.length) {
                    return Problem.CORRUPT;
                }
                ended = true;
                break;
            }
            pos += 12 + length;
        }
        if (!header || !pixels || !ended) {
            return Problem.CORRUPT;
        }
        // Decoding errors of any kind, including linkage failures from the imaging classes, become
        // CORRUPT instead of propagating.
        try {
            ImageIO.setUseCache(false);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null || image.getWidth() != width || image.getHeight() != height) {
                return Problem.CORRUPT;
            }
        } catch (IOException | RuntimeException exception) {
            return Problem.CORRUPT;
        } catch (LinkageError error) {
            return Problem.CORRUPT;
        }
        return Problem.NONE;
    }

    public static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder builder = new StringBuilder();
            // Only the first 8 digest bytes are kept, giving 16 hex characters; without SHA-256
            // the array hash in hex is used instead.
            for (int i = 0; i < 8; i++) {
                builder.append(String.format("%02x", digest[i]));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException exception) {
            return Integer.toHexString(Arrays.hashCode(data));
        }
    }
}
