/*
 * Carries a status made of an optional integer code (tag 1) and an optional message string (tag
 * 2), and converts it to and from protobuf bytes. It appears as tag 1 of CurrencyRateResponse.
 * Builder.build() accepts any combination, including neither field. The adapter skips unset fields
 * when writing and keeps unrecognised tags as unknown fields, which it writes back after the known
 * ones.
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

public final class Result extends Message {
  public static final ProtoAdapter<Result> ADAPTER = new ResultAdapter();

  private static final long serialVersionUID = 0L;

  public final Integer code;

  /**
   * 返回码消息
   */
  public final String message;

  public Result(Integer code, String message) {
    this(code, message, ByteString.EMPTY);
  }

  public Result(Integer code, String message, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.code = code;
    this.message = message;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.code = code;
    builder.message = message;
    // Copying the unknown fields lets an unchanged builder rebuild an equal Result.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Result)) return false;
    Result o = (Result) other;
    // Both fields may be null, so each goes through WireInternal.equals rather than a direct
    // equals call.
    return unknownFields().equals(o.unknownFields())
        && WireInternal.equals(code, o.code)
        && WireInternal.equals(message, o.message);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited field, and 0 means not yet computed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // A null field adds 0. With unknown-field hash h, code 7 and no message, the result is (h*37
      // + 7)*37.
      result = result * 37 + (code != null ? code.hashCode() : 0);
      result = result * 37 + (message != null ? message.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (code != null) builder.append(", code=").append(code);
    if (message != null) builder.append(", message=").append(message);
    // Only set fields are listed. For example, code 0 alone gives "Result{code=0}", and no fields
    // at all give "Result{}".
    return builder.replace(0, 2, "Result{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public Integer code;

    public String message;

    public Builder() {
    }

    public Builder code(Integer code) {
      this.code = code;
      return this;
    }

    /**
     * 返回码消息
     */
    public Builder message(String message) {
      this.message = message;
      return this;
    }

    @Override
    public Result build() {
      // Nothing is required, so build() never throws for missing values.
      return new Result(code, message, super.buildUnknownFields());
    }
  }

  public static final class ResultAdapter extends ProtoAdapter {
    public ResultAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, Result.class);
    }

    @Override
    public int encodedSize(Object value) {
      return encodedSizeOf((Result) value);
    }

    @Override
    public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
      encodeValue(writer, (Result) value);
    }

    @Override
    public Object redact(Object value) {
      // No field is marked redacted: only the unknown fields are dropped.
      return ((Result) value).withoutUnknownFields();
    }

    @Override
    public Result decode(ProtoReader reader)
        throws java.io.IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag repeats, the last value read wins.
          case 1: builder.code((Integer) INT32.decode(reader)); break;
          case 2: builder.message((String) ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unknown tags are stored with their wire type so they can be re-encoded exactly.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    public void encodeValue(ProtoWriter writer, Result value) throws java.io.IOException {
      // Unset fields produce no bytes at all, and unknown bytes follow the known fields.
      if (value.code != null) INT32.encodeWithTag(writer, 1, value.code);
      if (value.message != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message);
      writer.writeBytes(value.unknownFields());
    }

    public int encodedSizeOf(Result value) {
      // Adds the same terms encodeValue writes, with 0 for each unset field, so the length prefix
      // matches the bytes.
      return (value.code != null ? INT32.encodedSizeWithTag(1, value.code) : 0)
          + (value.message != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.message) : 0)
          + value.unknownFields().size();
    }
  }
}
