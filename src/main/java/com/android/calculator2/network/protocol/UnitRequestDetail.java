/*
 * Immutable protobuf message pairing an optional unit type with an optional integer version, as
 * listed in a UnitRequest. Either field may be null, so equals, hashCode, toString, writeMessage
 * and messageSize each test for null and leave absent fields out, and build() never throws. decode
 * fills a Builder tag by tag and keeps an unrecognised unit type number among the unknown fields
 * instead of failing.
 */
package com.android.calculator2.network.protocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.EOFException;
import java.net.ProtocolException;
import java.nio.charset.CharacterCodingException;

import okio.ByteString;
import app.wire.lists.WireInternal;

/**
 * Message class for requesting data for a particular unit type
 */
public final class UnitRequestDetail extends Message {
    public static final ProtoAdapter<UnitRequestDetail> ADAPTER = new UnitRequestDetailAdapter();

    private static final long serialVersionUID = 0L;

    public final UnitType unitType;
    public final Integer version;

    public UnitRequestDetail(UnitType unitType, Integer version) {
        this(unitType, version, ByteString.EMPTY);
    }

    public UnitRequestDetail(UnitType unitType, Integer version, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.unitType = unitType;
        this.version = version;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.unitType = this.unitType;
        builder.version = this.version;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof UnitRequestDetail)) {
            return false;
        } else {
            UnitRequestDetail other = (UnitRequestDetail)o;
            // Either field may be null, so the comparison goes through WireInternal.equals rather
            // than calling equals on the field.
            return this.unknownFields().equals(other.unknownFields()) && WireInternal.equals(this.unitType, other.unitType) && WireInternal.equals(this.version, other.version);
        }
    }

    /**
     * A null field contributes 0 to the result*37+h fold. The result is cached in the inherited
     * hashCode field, with 0 meaning not yet computed.
     */
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + (this.unitType != null ? this.unitType.hashCode() : 0);
            result = result * 37 + (this.version != null ? this.version.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    /**
     * Absent fields are skipped. With both null the builder stays empty, and the clamped replace
     * yields "UnitRequestDetail{}".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.unitType != null) {
            builder.append(", unitType=");
            builder.append(this.unitType);
        }

        if (this.version != null) {
            builder.append(", version=");
            builder.append(this.version);
        }

        return builder.replace(0, 2, "UnitRequestDetail{").append('}').toString();
    }

    public static final class Builder extends Message.Builder {
        public UnitType unitType;
        public Integer version;

        public Builder unitType(UnitType unitType) {
            this.unitType = unitType;
            return this;
        }

        public Builder version(Integer version) {
            this.version = version;
            return this;
        }

        /**
         * Neither field is required, so a Builder with nothing set still yields a message with
         * both fields null.
         */
        public UnitRequestDetail build() {
            return new UnitRequestDetail(this.unitType, this.version, super.buildUnknownFields());
        }
    }

    public static final class UnitRequestDetailAdapter extends ProtoAdapter {
        public UnitRequestDetailAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, UnitRequestDetail.class);
        }

        @Override
        public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
            writeMessage(writer, (UnitRequestDetail) value);
        }

        @Override
        public int encodedSize(Object value) {
            return messageSize((UnitRequestDetail) value);
        }

        @Override
        public Object redact(Object value) {
            // No field is marked redacted: only the unknown fields are dropped.
            return ((UnitRequestDetail) value).withoutUnknownFields();
        }

        @Override
        public UnitRequestDetail decode(ProtoReader reader) throws java.io.IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                FieldEncoding encoding;
                switch(tag) {
                    case 1:
                        try {
                            builder.unitType((UnitType)UnitType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException exception) {
                            // An unknown enum number is stored as a varint unknown field under tag
                            // 1, so the number survives a re-encode. unitType stays null, or keeps
                            // the value from an earlier tag 1.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long)exception.value);
                        }
                        break;
                    case 2:
                        // A repeated tag 2 replaces the earlier value, so the last version on the
                        // wire wins.
                        builder.version((Integer)ProtoAdapter.INT32.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are read with the raw adapter for their wire encoding
                        // and kept as unknown fields.
                        encoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                }
            }
        }

        public void writeMessage(ProtoWriter writer, UnitRequestDetail detail) throws java.io.IOException {
            // Null fields are left out entirely rather than written with a default, so decoding
            // the output gives null back for them.
            if (detail.unitType != null) {
                UnitType.ADAPTER.encodeWithTag(writer, 1, detail.unitType);
            }

            if (detail.version != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 2, detail.version);
            }

            writer.writeBytes(detail.unknownFields());
        }

        public int messageSize(UnitRequestDetail detail) {
            // Each null field adds 0, matching what writeMessage skips. With only version 1 set,
            // the size is 2 bytes: one for the tag 2 key and one for the varint value.
            int size = detail.unitType != null ? UnitType.ADAPTER.encodedSizeWithTag(1, detail.unitType) : 0;
            size += detail.version != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, detail.version) : 0;
            return size + detail.unknownFields().size();
        }
    }
}
