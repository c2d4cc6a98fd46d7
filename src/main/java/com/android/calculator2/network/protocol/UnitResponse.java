/*
 * Immutable protobuf message returned for unit data: an optional Result status, a list of Unit
 * entries and an optional Category. decode reads Result at tag 1, one Unit per tag 2 and Category
 * at tag 3, storing any other tag as unknown. Each nested Unit goes through Unit's own adapter and
 * its build(), so a Unit missing its required fields makes the whole response fail to decode.
 * writeMessage and messageSize cover the same fields and skip null optionals, and build() has no
 * required fields to check.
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
import java.util.List;

import okio.ByteString;
import app.wire.lists.WireInternal;

/**
 * Message class for unit response data.
 * Represent unit data inside 'unit' field
 */
public final class UnitResponse extends Message {
    public static final ProtoAdapter<UnitResponse> ADAPTER = new UnitResponseAdapter();

    private static final long serialVersionUID = 0L;

    public final Result resultStatus;
    public final List<Unit> unit;
    public final Category category;

    public UnitResponse(Result resultStatus, List<Unit> unit, Category category) {
        this(resultStatus, unit, category, ByteString.EMPTY);
    }

    public UnitResponse(Result resultStatus, List<Unit> unit, Category category, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.resultStatus = resultStatus;
        this.unit = WireInternal.immutableCopyOf("unit", unit);
        this.category = category;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.resultStatus = this.resultStatus;
        builder.unit = WireInternal.copyOf("unit", this.unit);
        builder.category = this.category;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof UnitResponse)) {
            return false;
        } else {
            UnitResponse other = (UnitResponse)o;
            // The two optional fields may be null and go through WireInternal.equals. The unit
            // list uses List.equals, so the order of units matters.
            return this.unknownFields().equals(other.unknownFields()) && WireInternal.equals(this.resultStatus, other.resultStatus) && this.unit.equals(other.unit) && WireInternal.equals(this.category, other.category);
        }
    }

    /**
     * Null optionals contribute 0 to the result*37+h fold. The value is cached in the inherited
     * hashCode field, where 0 means not yet computed.
     */
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + (this.resultStatus != null ? this.resultStatus.hashCode() : 0);
            result = result * 37 + this.unit.hashCode();
            result = result * 37 + (this.category != null ? this.category.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    /**
     * Absent or empty parts are skipped. With only resultStatus set, the result is
     * "UnitResponse{resultStatus=R}", where R is that status's own text. With nothing set, the
     * result is "UnitResponse{}".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.resultStatus != null) {
            builder.append(", resultStatus=");
            builder.append(this.resultStatus);
        }

        if (!this.unit.isEmpty()) {
            builder.append(", unit=");
            builder.append(this.unit);
        }

        if (this.category != null) {
            builder.append(", category=");
            builder.append(this.category);
        }

        return builder.replace(0, 2, "UnitResponse{").append('}').toString();
    }

    public static final class Builder extends Message.Builder {
        public Result resultStatus;
        public List<Unit> unit = WireInternal.newMutableList();
        public Category category;

        public Builder resultStatus(Result resultStatus) {
            this.resultStatus = resultStatus;
            return this;
        }

        /**
         * The builder keeps the caller's list reference, so units added through builder.unit
         * afterwards land in that list.
         */
        public Builder unit(List<Unit> unit) {
            WireInternal.checkElementsNotNull(unit);
            this.unit = unit;
            return this;
        }

        public Builder category(Category category) {
            this.category = category;
            return this;
        }

        /**
         * No field is required, so build() only assembles the message and never throws.
         */
        public UnitResponse build() {
            return new UnitResponse(this.resultStatus, this.unit, this.category, super.buildUnknownFields());
        }
    }

    public static final class UnitResponseAdapter extends ProtoAdapter {
        public UnitResponseAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, UnitResponse.class);
        }

        @Override
        public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
            writeMessage(writer, (UnitResponse) value);
        }

        @Override
        public int encodedSize(Object value) {
            return messageSize((UnitResponse) value);
        }

        @Override
        public Object redact(Object value) {
            // No field is marked redacted: only the unknown fields are dropped.
            return ((UnitResponse) value).withoutUnknownFields();
        }

        @Override
        public UnitResponse decode(ProtoReader reader) throws java.io.IOException {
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
                        // A repeated tag 1 or tag 3 replaces the earlier value, so the last one on
                        // the wire is kept.
                        builder.resultStatus((Result)Result.ADAPTER.decode(reader));
                        break;
                    case 2:
                        // Each tag 2 decodes one nested Unit through Unit.ADAPTER, which ends in
                        // Unit.Builder.build(). A nested Unit missing unitVersion or unitType
                        // therefore throws out of this decode.
                        builder.unit.add((Unit)Unit.ADAPTER.decode(reader));
                        break;
                    case 3:
                        builder.category((Category)Category.ADAPTER.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are read with the raw adapter for their wire encoding
                        // and kept as unknown fields.
                        encoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                }
            }
        }

        public void writeMessage(ProtoWriter writer, UnitResponse response) throws java.io.IOException {
            // Fields go out in tag order 1, 2, 3, then the unknown bytes. Null optionals are
            // omitted, and each Unit in the list becomes its own tagged, length-delimited entry.
            if (response.resultStatus != null) {
                Result.ADAPTER.encodeWithTag(writer, 1, response.resultStatus);
            }

            Unit.ADAPTER.asRepeated().encodeWithTag(writer, 2, response.unit);
            if (response.category != null) {
                Category.ADAPTER.encodeWithTag(writer, 3, response.category);
            }

            writer.writeBytes(response.unknownFields());
        }

        public int messageSize(UnitResponse response) {
            // This mirrors writeMessage. Each nested Unit counts its tag, its length prefix and
            // that Unit's own messageSize, so a change to Unit's encoding changes this total too.
            int size = response.resultStatus != null ? Result.ADAPTER.encodedSizeWithTag(1, response.resultStatus) : 0;
            size += Unit.ADAPTER.asRepeated().encodedSizeWithTag(2, response.unit);
            size += response.category != null ? Category.ADAPTER.encodedSizeWithTag(3, response.category) : 0;
            return size + response.unknownFields().size();
        }
    }
}
