/*
 * Wraps a request as a list of UnitRequestDetail entries, each carrying a unit type and a version.
 * The message has one repeated field at tag 1 and no required fields, so build() succeeds even
 * when the list is empty. decode appends one detail per tag 1 entry and keeps every other tag as
 * an unknown field. writeMessage writes the list back in the same order, followed by those unknown
 * bytes, and messageSize counts the same bytes.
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

public final class UnitRequest extends Message {
    public static final ProtoAdapter<UnitRequest> ADAPTER = new UnitRequestAdapter();

    private static final long serialVersionUID = 0L;

    public final List<UnitRequestDetail> unitRequestDetail;

    public UnitRequest(List<UnitRequestDetail> unitRequestDetail) {
        this(unitRequestDetail, ByteString.EMPTY);
    }

    public UnitRequest(List<UnitRequestDetail> unitRequestDetail, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.unitRequestDetail = WireInternal.immutableCopyOf("unitRequestDetail", unitRequestDetail);
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.unitRequestDetail = WireInternal.copyOf("unitRequestDetail", this.unitRequestDetail);
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof UnitRequest)) {
            return false;
        } else {
            UnitRequest other = (UnitRequest)o;
            // Equality needs matching unknown fields and the same details in the same order, since
            // List.equals compares element by element.
            return this.unknownFields().equals(other.unknownFields()) && this.unitRequestDetail.equals(other.unitRequestDetail);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + this.unitRequestDetail.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    /**
     * With an empty list nothing is appended. replace(0, 2, ...) on an empty builder clamps the
     * end to length 0, so the result is "UnitRequest{}" rather than an exception.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!this.unitRequestDetail.isEmpty()) {
            builder.append(", unitRequestDetail=");
            builder.append(this.unitRequestDetail);
        }

        return builder.replace(0, 2, "UnitRequest{").append('}').toString();
    }

    public static final class Builder extends Message.Builder {
        public List<UnitRequestDetail> unitRequestDetail = WireInternal.newMutableList();

        /**
         * The builder stores the caller's list reference, so later additions through
         * builder.unitRequestDetail land in that list.
         */
        public Builder unitRequestDetail(List<UnitRequestDetail> unitRequestDetail) {
            WireInternal.checkElementsNotNull(unitRequestDetail);
            this.unitRequestDetail = unitRequestDetail;
            return this;
        }

        /**
         * No field is required, so nothing is checked and nothing is thrown here.
         */
        public UnitRequest build() {
            return new UnitRequest(this.unitRequestDetail, super.buildUnknownFields());
        }
    }

    public static final class UnitRequestAdapter extends ProtoAdapter {
        public UnitRequestAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, UnitRequest.class);
        }

        @Override
        public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
            writeMessage(writer, (UnitRequest) value);
        }

        @Override
        public int encodedSize(Object value) {
            return messageSize((UnitRequest) value);
        }

        @Override
        public Object redact(Object value) {
            // No field is marked redacted: only the unknown fields are dropped.
            return ((UnitRequest) value).withoutUnknownFields();
        }

        @Override
        public UnitRequest decode(ProtoReader reader) throws java.io.IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                FieldEncoding encoding;
                // Only tag 1 is known. Anything else is read with the raw adapter for its wire
                // type and kept as an unknown field.
                if (tag != 1) {
                    encoding = reader.peekFieldEncoding();
                    builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                } else {
                    // Each tag 1 holds one length-delimited detail, which is decoded and appended
                    // in wire order.
                    builder.unitRequestDetail.add((UnitRequestDetail)UnitRequestDetail.ADAPTER.decode(reader));
                }
            }
        }

        public void writeMessage(ProtoWriter writer, UnitRequest request) throws java.io.IOException {
            // An empty list writes no tag 1 bytes, so an empty request encodes to its unknown
            // fields alone.
            UnitRequestDetail.ADAPTER.asRepeated().encodeWithTag(writer, 1, request.unitRequestDetail);
            writer.writeBytes(request.unknownFields());
        }

        public int messageSize(UnitRequest request) {
            // This must match writeMessage exactly, because the result becomes the length prefix
            // whenever this message is nested or framed by size.
            int size = UnitRequestDetail.ADAPTER.asRepeated().encodedSizeWithTag(1, request.unitRequestDetail);
            return size + request.unknownFields().size();
        }
    }
}
