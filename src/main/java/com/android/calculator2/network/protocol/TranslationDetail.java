/*
 * Pairs a language code (tag 1) with a translated string (tag 2), both required, and converts it
 * to and from protobuf bytes. It is the element type of Translation's repeated tag 2. build()
 * throws when either string is null, so decoding fails on input lacking either tag. Unrecognised
 * tags are kept as unknown fields and re-emitted after the known ones.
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

public final class TranslationDetail extends Message {
  /**
   * Translation's adapter also uses this adapter to read and write each element of its detail
   * list.
   */
  public static final ProtoAdapter<TranslationDetail> ADAPTER = new TranslationDetailAdapter();

  private static final long serialVersionUID = 0L;

  /**
   * 语言code
   */
  public final String languageCode;

  public final String translation;

  public TranslationDetail(String languageCode, String translation) {
    this(languageCode, translation, ByteString.EMPTY);
  }

  public TranslationDetail(String languageCode, String translation, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.languageCode = languageCode;
    this.translation = translation;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.languageCode = languageCode;
    builder.translation = translation;
    // Keeping unknown fields lets a rebuilt, unchanged copy stay equal to this one.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TranslationDetail)) return false;
    TranslationDetail o = (TranslationDetail) other;
    // Both strings are compared directly, assuming they are non-null as build() ensures. Unknown
    // fields also count toward equality.
    return unknownFields().equals(o.unknownFields())
        && languageCode.equals(o.languageCode)
        && this.translation.equals(o.translation);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // With unknown-field hash h, the result is (h*37 + languageCode hash)*37 + translation hash,
      // stored unless it is 0.
      result = result * 37 + languageCode.hashCode();
      result = result * 37 + this.translation.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Both parts are always appended, and the leading ", " is then replaced by the class prefix,
    // giving for example "TranslationDetail{languageCode=Y, translation=Z}".
    builder.append(", languageCode=").append(languageCode);
    builder.append(", translation=").append(translation);
    return builder.replace(0, 2, "TranslationDetail{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public String languageCode;

    public String translation;

    public Builder() {
    }

    /**
     * 语言code
     */
    public Builder languageCode(String languageCode) {
      this.languageCode = languageCode;
      return this;
    }

    public Builder translation(String translation) {
      this.translation = translation;
      return this;
    }

    @Override
    public TranslationDetail build() {
      // Either string being null fails the build, which is how a decode missing tag 1 or 2 is
      // rejected.
      if (languageCode == null
          || this.translation == null) {
        throw WireInternal.missingRequiredFields(languageCode, "languageCode", translation, "translation");
      }
      return new TranslationDetail(languageCode, this.translation, super.buildUnknownFields());
    }
  }

  public static final class TranslationDetailAdapter extends ProtoAdapter {
    public TranslationDetailAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, TranslationDetail.class);
    }

    @Override
    public int encodedSize(Object value) {
      return encodedSizeOf((TranslationDetail) value);
    }

    @Override
    public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
      encodeValue(writer, (TranslationDetail) value);
    }

    @Override
    public Object redact(Object value) {
      // No field is marked redacted: only the unknown fields are dropped.
      return ((TranslationDetail) value).withoutUnknownFields();
    }

    @Override
    public TranslationDetail decode(ProtoReader reader)
        throws java.io.IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag repeats, the later value replaces the earlier one.
          case 1: builder.languageCode((String) ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.translation((String) ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Other tags are kept as unknown fields instead of being dropped.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    public void encodeValue(ProtoWriter writer, TranslationDetail value) throws java.io.IOException {
      // Both strings are written unconditionally, relying on build() having checked them.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.languageCode);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.translation);
      writer.writeBytes(value.unknownFields());
    }

    public int encodedSizeOf(TranslationDetail value) {
      // Adds exactly the bytes encodeValue writes, because a parent message uses this size as the
      // nested length prefix.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.languageCode)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.translation)
          + value.unknownFields().size();
    }
  }
}
