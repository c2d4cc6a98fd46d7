/*
 * Defines an immutable protobuf message for one rate entry: a unit name, a double rate and an
 * integer category, all three required. UnitRateAdapter.decode fills a Builder tag by tag and ends
 * with build(), so a rate missing any field fails to decode rather than yielding partial data.
 * writeMessage and messageSize walk the same three tags, so the length prefix used when a UnitRate
 * sits in a Unit's unitRate list matches the bytes written.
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
 * Message class represent unit rate data
 */
public final class UnitRate extends Message {
    public static final ProtoAdapter<UnitRate> ADAPTER = new UnitRateAdapter();

    private static final long serialVersionUID = 0L;

    public final String unitName;
    public final Double unitRate;
    public final Integer category;

    public UnitRate(String unitName, Double unitRate, Integer category) {
        this(unitName, unitRate, category, ByteString.EMPTY);
    }

    public UnitRate(String unitName, Double unitRate, Integer category, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.unitName = unitName;
        this.unitRate = unitRate;
        this.category = category;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.unitName = this.unitName;
        builder.unitRate = this.unitRate;
        builder.category = this.category;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof UnitRate)) {
            return false;
        } else {
            UnitRate other = (UnitRate)o;
            // The rate is compared with Double.equals, so NaN equals NaN while 0.0 and -0.0
            // differ.
            return this.unknownFields().equals(other.unknownFields()) && this.unitName.equals(other.unitName) && this.unitRate.equals(other.unitRate) && this.category.equals(other.category);
        }
    }

    /**
     * The hash is cached in the inherited hashCode field, with 0 meaning not yet computed. Fields
     * fold in as result*37+h in declaration order, so reordering these lines changes every hash.
     */
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + this.unitName.hashCode();
            result = result * 37 + this.unitRate.hashCode();
            result = result * 37 + this.category.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", unitName=");
        builder.append(this.unitName);
        builder.append(", unitRate=");
        builder.append(this.unitRate);
        builder.append(", category=");
        builder.append(this.category);
        // The first ", " is replaced by the class name, giving for example "UnitRate{unitName=kg,
        // unitRate=1.0, category=2}".
        return builder.replace(0, 2, "UnitRate{").append('}').toString();
    }

    public static final class Builder extends Message.Builder {
        public String unitName;
        public Double unitRate;
        public Integer category;

        public Builder unitName(String unitName) {
            this.unitName = unitName;
            return this;
        }

        public Builder unitRate(Double unitRate) {
            this.unitRate = unitRate;
            return this;
        }

        public Builder category(Integer category) {
            this.category = category;
            return this;
        }

        public UnitRate build() {
            // All three fields are required, and a Builder missing any of them throws here instead
            // of returning a UnitRate.
            if (this.unitName != null && this.unitRate != null && this.category != null) {
                return new UnitRate(this.unitName, this.unitRate, this.category, super.buildUnknownFields());
            } else {
                throw WireInternal.missingRequiredFields(this.unitName, "unitName", this.unitRate, "unitRate", this.category, "category");
            }
        }
    }

    public static final class UnitRateAdapter extends ProtoAdapter {
        public UnitRateAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, UnitRate.class);
        }

        @Override
        public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
            writeMessage(writer, (UnitRate) value);
        }

        @Override
        public int encodedSize(Object value) {
            return messageSize((UnitRate) value);
        }

        @Override
        public Object redact(Object value) {
            // No field is marked redacted: only the unknown fields are dropped.
            return ((UnitRate) value).withoutUnknownFields();
        }

        @Override
        public UnitRate decode(ProtoReader reader) throws java.io.IOException {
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
                        // Repeated tags overwrite the earlier value, so the last value of each
                        // field on the wire is kept.
                        builder.unitName((String)ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.unitRate((Double)ProtoAdapter.DOUBLE.decode(reader));
                        break;
                    case 3:
                        builder.category((Integer)ProtoAdapter.INT32.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are read with the raw adapter for their wire encoding
                        // and kept as unknown fields, to be written back after the known ones.
                        encoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                }
            }
        }

        public void writeMessage(ProtoWriter writer, UnitRate rate) throws java.io.IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, rate.unitName);
            // DOUBLE is written as a fixed 8-byte value after its one-byte tag, so the rate costs
            // 9 bytes whatever its magnitude.
            ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, rate.unitRate);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, rate.category);
            writer.writeBytes(rate.unknownFields());
        }

        public int messageSize(UnitRate rate) {
            // This mirrors writeMessage field by field. For unitName "kg", rate 1.0 and category
            // 2, it gives 1+1+2 for the string, 1+8 for the double and 1+1 for the int: 15 bytes
            // plus any unknown fields.
            int size = ProtoAdapter.STRING.encodedSizeWithTag(1, rate.unitName);
            size += ProtoAdapter.DOUBLE.encodedSizeWithTag(2, rate.unitRate);
            size += ProtoAdapter.INT32.encodedSizeWithTag(3, rate.category);
            return size + rate.unknownFields().size();
        }
    }
}
