// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: a growable byte buffer with Minecraft's encodings
// (var-ints, UTF-8 strings, UUIDs, enums by ordinal, item stacks by registry id, count and tag).
package net.minecraft.network;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;

public final class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public FriendlyByteBuf writeByte(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No readable bytes left");
        return bytes[readerIndex++];
    }

    private void writeBytes(byte[] values) {
        for (byte value : values) writeByte(value);
    }

    private byte[] readBytes(int count) {
        if (count > readableBytes()) throw new IndexOutOfBoundsException(count + " bytes asked, " + readableBytes() + " left");
        byte[] result = Arrays.copyOfRange(bytes, readerIndex, readerIndex + count);
        readerIndex += count;
        return result;
    }

    public FriendlyByteBuf writeLong(long value) {
        writeBytes(ByteBuffer.allocate(8).putLong(value).array());
        return this;
    }

    public long readLong() {
        return ByteBuffer.wrap(readBytes(8)).getLong();
    }

    public FriendlyByteBuf writeFloat(float value) {
        writeBytes(ByteBuffer.allocate(4).putFloat(value).array());
        return this;
    }

    public float readFloat() {
        return ByteBuffer.wrap(readBytes(4)).getFloat();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    /** writeVarLong */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    /** readVarLong */
    public long m_130258_() {
        long result = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalArgumentException("VarLong too big");
            byte next = readByte();
            result |= (long) (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return result;
        }
    }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        // Reading the value back goes through the var-long reader.
        return m_130103_(value & 0xFFFFFFFFL);
    }

    /** readVarInt */
    public int m_130242_() {
        // Up to ten bytes are read before values past 32 bits are rejected, whereas Minecraft's
        // readVarInt fails after five bytes.
        long value = m_130258_();
        if (value >>> 32 != 0) throw new IllegalArgumentException("VarInt too big");
        return (int) value;
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String text) {
        if (text.length() > MAX_STRING_LENGTH) throw new IllegalArgumentException("String too big: " + text.length());
        byte[] encoded = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(encoded.length);
        writeBytes(encoded);
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        int length = m_130242_();
        if (length > MAX_STRING_LENGTH * 3) throw new IllegalArgumentException("Encoded string too long: " + length);
        return new String(readBytes(length), StandardCharsets.UTF_8);
    }

    /** writeEnum */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        int ordinal = m_130242_();
        T[] constants = type.getEnumConstants();
        // An ordinal out of range gives IllegalArgumentException here, while Minecraft indexes the
        // constants directly and fails with an array index error.
        if (ordinal < 0 || ordinal >= constants.length) throw new IllegalArgumentException("No " + type.getSimpleName() + " #" + ordinal);
        return constants[ordinal];
    }

    /** writeItem: absent, or the item's registry number, the count and the tag as SNBT. */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        writeBoolean(!stack.m_41619_());
        if (!stack.m_41619_()) {
            m_130130_(BuiltInRegistries.f_257033_.getId(stack.m_41720_()));
            writeByte(stack.getCount());
            // The tag goes as SNBT text, with an empty string for no tag, where Minecraft writes
            // binary NBT.
            m_130070_(stack.getTag() == null ? "" : stack.getTag().toString());
        }
        return this;
    }

    /** readItem */
    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.byId(m_130242_()), readByte());
        String tag = m_130277_();
        try {
            stack.setTag(tag.isEmpty() ? null : TagParser.m_129359_(tag));
        } catch (CommandSyntaxException malformed) {
            throw new IllegalArgumentException(malformed.getMessage(), malformed);
        }
        return stack;
    }
}
