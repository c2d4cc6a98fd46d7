/*
 * Defines an immutable protobuf message holding one unit type's version, its rates and its
 * translations, with a Builder to assemble it and an adapter to read and write it.
 * UnitAdapter.decode feeds each tag into a fresh Builder and calls build() when the message ends,
 * so every decoded Unit passes the required-field check. Encoding goes through writeMessage, and
 * messageSize must sum the same fields, because the adapter is length-delimited and that size
 * becomes the prefix when a Unit is nested inside UnitResponse.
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
 * Message class represent unit data for a particular unit type
 */
public final class Unit extends Message {
    /**
     * Every constructor passes this one shared adapter to Message, so encoding any Unit routes
     * back to UnitAdapter.
     */
    public static final ProtoAdapter<Unit> ADAPTER = new UnitAdapter();

    private static final long serialVersionUID = 0L;

    public final Integer unitVersion;
    public final UnitType unitType;
    public final List<UnitRate> unitRate;
    public final List<Translation> translation;

    public Unit(Integer unitVersion, UnitType unitType, List<UnitRate> unitRate, List<Translation> translation) {
        this(unitVersion, unitType, unitRate, translation, ByteString.EMPTY);
    }

    /**
     * build() and decode use this constructor, and the shorter one delegates here with an empty
     * unknown-field buffer. Only build() checks the required fields, not this constructor.
     */
    public Unit(Integer unitVersion, UnitType unitType, List<UnitRate> unitRate, List<Translation> translation, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.unitVersion = unitVersion;
        this.unitType = unitType;
        this.unitRate = WireInternal.immutableCopyOf("unitRate", unitRate);
        this.translation = WireInternal.immutableCopyOf("translation", translation);
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.unitVersion = this.unitVersion;
        builder.unitType = this.unitType;
        builder.unitRate = WireInternal.copyOf("unitRate", this.unitRate);
        builder.translation = WireInternal.copyOf("translation", this.translation);
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    /**
     * Unknown fields take part in the comparison, so a decoded Unit that carries extra tags is not
     * equal to one built with the same known fields.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Unit)) {
            return false;
        } else {
            Unit other = (Unit)o;
            return this.unknownFields().equals(other.unknownFields()) && this.unitVersion.equals(other.unitVersion) && this.unitType.equals(other.unitType) && this.unitRate.equals(other.unitRate) && this.translation.equals(other.translation);
        }
    }

    /**
     * The hash is cached in the inherited hashCode field, where 0 means not yet computed, so a
     * hash that really comes out 0 is recomputed on each call. Each field folds in as result*37+h:
     * with an unknown-field hash of 0 and a unitVersion hash of 3, the running value is 3 before
     * unitType is added.
     */
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + this.unitVersion.hashCode();
            result = result * 37 + this.unitType.hashCode();
            result = result * 37 + this.unitRate.hashCode();
            result = result * 37 + this.translation.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    /**
     * Each part is appended with a leading ", ", and replace(0, 2, "Unit{") swaps the first
     * separator for the name. For example, ", unitVersion=3, unitType=X" becomes
     * "Unit{unitVersion=3, unitType=X}". Empty lists are left out.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", unitVersion=");
        builder.append(this.unitVersion);
        builder.append(", unitType=");
        builder.append(this.unitType);
        if (!this.unitRate.isEmpty()) {
            builder.append(", unitRate=");
            builder.append(this.unitRate);
        }

        if (!this.translation.isEmpty()) {
            builder.append(", translation=");
            builder.append(this.translation);
        }

        return builder.replace(0, 2, "Unit{").append('}').toString();
    }

    public static final class Builder extends Message.Builder {
        public Integer unitVersion;
        public UnitType unitType;
        public List<UnitRate> unitRate = WireInternal.newMutableList();
        public List<Translation> translation = WireInternal.newMutableList();

        public Builder unitVersion(Integer unitVersion) {
            this.unitVersion = unitVersion;
            return this;
        }

        public Builder unitType(UnitType unitType) {
            this.unitType = unitType;
            return this;
        }

        /**
         * The builder keeps the caller's list itself, not a copy, so later add calls on this
         * builder field change the caller's list.
         */
        public Builder unitRate(List<UnitRate> unitRate) {
            WireInternal.checkElementsNotNull(unitRate);
            this.unitRate = unitRate;
            return this;
        }

        public Builder translation(List<Translation> translation) {
            WireInternal.checkElementsNotNull(translation);
            this.translation = translation;
            return this;
        }

        /**
         * unitVersion and unitType are required. If either is still null, the call throws whatever
         * missingRequiredFields builds from both values and their names, instead of returning a
         * Unit.
         */
        public Unit build() {
            if (this.unitVersion != null && this.unitType != null) {
                return new Unit(this.unitVersion, this.unitType, this.unitRate, this.translation, super.buildUnknownFields());
            } else {
                throw WireInternal.missingRequiredFields(this.unitVersion, "unitVersion", this.unitType, "unitType");
            }
        }
    }

    public static final class UnitAdapter extends ProtoAdapter {
        public UnitAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, Unit.class);
        }

        @Override
        public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
            writeMessage(writer, (Unit) value);
        }

        @Override
        public int encodedSize(Object value) {
            return messageSize((Unit) value);
        }

        @Override
        public Object redact(Object value) {
            // No field is marked redacted: only the unknown fields are dropped.
            return ((Unit) value).withoutUnknownFields();
        }

        @Override
        public Unit decode(ProtoReader reader) throws java.io.IOException {
            Builder builder = new Builder();
            // The token from beginMessage must be handed back to endMessage once nextTag returns
            // -1, which marks the end of this message's bytes.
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
                        // A repeated tag 1 overwrites the earlier value, so the last unitVersion
                        // on the wire wins.
                        builder.unitVersion((Integer)ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        try {
                            builder.unitType((UnitType)UnitType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException exception) {
                            // An enum number that UnitType does not know is kept as a varint
                            // unknown field under tag 2, so it is written back on encode. unitType
                            // stays unset, and build() then throws unless another tag 2 with a
                            // known value arrived.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long)exception.value);
                        }
                        break;
                    case 3:
                        builder.unitRate.add((UnitRate)UnitRate.ADAPTER.decode(reader));
                        break;
                    case 4:
                        builder.translation.add((Translation)Translation.ADAPTER.decode(reader));
                        break;
                    default:
                        // Any other tag is read with the raw adapter for its wire encoding and
                        // stored as an unknown field, which writeMessage emits after the known
                        // fields.
                        encoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                }
            }
        }

        public void writeMessage(ProtoWriter writer, Unit unit) throws java.io.IOException {
            // Required fields are written without null checks, because build() guarantees them.
            // Each repeated list writes one tagged entry per element.
            ProtoAdapter.INT32.encodeWithTag(writer, 1, unit.unitVersion);
            UnitType.ADAPTER.encodeWithTag(writer, 2, unit.unitType);
            UnitRate.ADAPTER.asRepeated().encodeWithTag(writer, 3, unit.unitRate);
            Translation.ADAPTER.asRepeated().encodeWithTag(writer, 4, unit.translation);
            writer.writeBytes(unit.unknownFields());
        }

        public int messageSize(Unit unit) {
            // This must count exactly what writeMessage writes, or the length prefix of a nested
            // Unit will not match its body.
            int size = ProtoAdapter.INT32.encodedSizeWithTag(1, unit.unitVersion);
            size += UnitType.ADAPTER.encodedSizeWithTag(2, unit.unitType);
            size += UnitRate.ADAPTER.asRepeated().encodedSizeWithTag(3, unit.unitRate);
            size += Translation.ADAPTER.asRepeated().encodedSizeWithTag(4, unit.translation);
            return size + unit.unknownFields().size();
        }
    }
}
