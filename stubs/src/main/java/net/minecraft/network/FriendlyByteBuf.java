/*
 * Stand-in for Minecraft's FriendlyByteBuf over a netty ByteBuf: var-ints, length-capped UTF-8
 * strings and byte arrays. Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private static final int MAX_STRING = 32767;

    protected final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void writeUtf(String text) { writeUtf(text, MAX_STRING); }

    /** Refuses strings longer than max characters. */
    public void writeUtf(String text, int max) {
        // Failures here throw IllegalStateException, where Minecraft throws netty's
        // EncoderException or DecoderException. This writer also does not check the UTF-8 byte
        // length against a limit, as Minecraft does.
        if (text.length() > max) {
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + max + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public String readUtf() { return readUtf(MAX_STRING); }

    public String readUtf(int max) {
        int length = readVarInt();
        if (length < 0 || length > max * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + max * 3 + ")");
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > max) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + max + ")");
        }
        return text;
    }

    public void writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public byte[] readByteArray(int max) {
        int length = readVarInt();
        if (length < 0 || length > max) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + max);
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return bytes;
    }

    public void writeBoolean(boolean value) { source.writeBoolean(value); }

    public boolean readBoolean() { return source.readBoolean(); }

    public void writeInt(int value) { source.writeInt(value); }

    public int readInt() { return source.readInt(); }

    public void writeFloat(float value) { source.writeFloat(value); }

    public float readFloat() { return source.readFloat(); }

    public int readableBytes() { return source.readableBytes(); }
}
