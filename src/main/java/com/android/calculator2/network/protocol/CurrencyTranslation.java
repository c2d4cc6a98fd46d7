/*
 * Represents a currency name with its translation into one language, and converts it to and from
 * protobuf bytes using tags 1 to 3. All three strings are required. Builder.build() throws when
 * any is null, so decode() rejects input that lacks any of those tags. Messages are immutable and
 * are changed by copying them into a Builder with newBuilder(). Unrecognised tags are kept as
 * unknown fields and written back after the known ones.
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

public final class CurrencyTranslation extends Message {
  public static final ProtoAdapter<CurrencyTranslation> ADAPTER = new CurrencyTranslationAdapter();

  private static final long serialVersionUID = 0L;

  public final String currencyName;

  /**
   * 目的语言
   */
  public final String languageCode;

  public final String translation;

  public CurrencyTranslation(String currencyName, String languageCode, String translation) {
    this(currencyName, languageCode, translation, ByteString.EMPTY);
  }

  public CurrencyTranslation(String currencyName, String languageCode, String translation,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.currencyName = currencyName;
    this.languageCode = languageCode;
    this.translation = translation;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.currencyName = currencyName;
    builder.languageCode = languageCode;
    builder.translation = translation;
    // Carrying the unknown fields over keeps a rebuilt, unchanged copy equal to the original.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CurrencyTranslation)) return false;
    CurrencyTranslation o = (CurrencyTranslation) other;
    // The strings are compared with String.equals directly, which assumes all three are non-null,
    // as build() ensures. Unknown fields also take part.
    return unknownFields().equals(o.unknownFields())
        && currencyName.equals(o.currencyName)
        && languageCode.equals(o.languageCode)
        && this.translation.equals(o.translation);
  }

  @Override
  public int hashCode() {
    // Uses the same cached-hash scheme as the other messages: it is computed once and stored
    // unless the result is 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + currencyName.hashCode();
      result = result * 37 + languageCode.hashCode();
      result = result * 37 + this.translation.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // All three parts are appended unconditionally because they are required. For example, name
    // "X", code "Y" and translation "Z" give "CurrencyTranslation{currencyName=X, languageCode=Y,
    // translation=Z}".
    builder.append(", currencyName=").append(currencyName);
    builder.append(", languageCode=").append(languageCode);
    builder.append(", translation=").append(translation);
    return builder.replace(0, 2, "CurrencyTranslation{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public String currencyName;

    public String languageCode;

    public String translation;

    public Builder() {
    }

    public Builder currencyName(String currencyName) {
      this.currencyName = currencyName;
      return this;
    }

    /**
     * 目的语言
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
    public CurrencyTranslation build() {
      // Building fails if any of the three strings is null. This is also how decode() rejects a
      // message missing tag 1, 2 or 3.
      if (currencyName == null
          || languageCode == null
          || this.translation == null) {
        throw WireInternal.missingRequiredFields(currencyName, "currencyName", languageCode, "languageCode", translation, "translation");
      }
      return new CurrencyTranslation(currencyName, languageCode, this.translation, super.buildUnknownFields());
    }
  }

  public static final class CurrencyTranslationAdapter extends ProtoAdapter {
    public CurrencyTranslationAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, CurrencyTranslation.class);
    }

    @Override
    public int encodedSize(Object value) {
      return encodedSizeOf((CurrencyTranslation) value);
    }

    @Override
    public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
      encodeValue(writer, (CurrencyTranslation) value);
    }

    @Override
    public Object redact(Object value) {
      // No field is marked redacted: only the unknown fields are dropped.
      return ((CurrencyTranslation) value).withoutUnknownFields();
    }

    @Override
    public CurrencyTranslation decode(ProtoReader reader)
        throws java.io.IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag overwrites the earlier value. By the end of input all three tags must
          // have appeared, or build() throws.
          case 1: builder.currencyName((String) ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.languageCode((String) ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.translation((String) ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Tags beyond 3 are preserved as unknown fields instead of failing the decode.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    public void encodeValue(ProtoWriter writer, CurrencyTranslation value) throws java.io.IOException {
      // All three strings are written without null checks, relying on the non-null values that
      // build() demands.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.currencyName);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.languageCode);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.translation);
      writer.writeBytes(value.unknownFields());
    }

    public int encodedSizeOf(CurrencyTranslation value) {
      // Mirrors encodeValue term for term; the two must stay in step because the size is used as
      // the length prefix for nested encoding.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.currencyName)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.languageCode)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.translation)
          + value.unknownFields().size();
    }
  }
}
