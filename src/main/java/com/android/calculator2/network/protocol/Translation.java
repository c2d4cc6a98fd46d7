/*
 * Associates a required unit name (tag 1) with a repeated list of TranslationDetail entries (tag
 * 2), and converts it to and from protobuf bytes. Decoding appends each tag-2 entry to the
 * builder's list in order. build() throws when unitName is missing but accepts an empty list. Each
 * detail is decoded and encoded through TranslationDetail.ADAPTER, so a detail missing its own
 * required fields makes the whole decode fail. Unrecognised tags are kept as unknown fields.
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

public final class Translation extends Message {
  public static final ProtoAdapter<Translation> ADAPTER = new TranslationAdapter();

  private static final long serialVersionUID = 0L;

  public final String unitName;

  /**
   * 翻译单元数组
   */
  public final List<TranslationDetail> translationDetail;

  public Translation(String unitName, List<TranslationDetail> translationDetail) {
    this(unitName, translationDetail, ByteString.EMPTY);
  }

  public Translation(String unitName, List<TranslationDetail> translationDetail,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.unitName = unitName;
    this.translationDetail = WireInternal.immutableCopyOf("translationDetail", translationDetail);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.unitName = unitName;
    // The builder gets the list through WireInternal.copyOf rather than the message's own
    // reference.
    builder.translationDetail = WireInternal.copyOf("translationDetail", translationDetail);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Translation)) return false;
    Translation o = (Translation) other;
    // unitName is compared directly, assuming it is non-null as build() requires. The list
    // comparison is order sensitive.
    return unknownFields().equals(o.unknownFields())
        && unitName.equals(o.unitName)
        && translationDetail.equals(o.translationDetail);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // With unknown-field hash h, the result is (h*37 + unitName hash)*37 + list hash, cached
      // unless it comes out as 0.
      result = result * 37 + unitName.hashCode();
      result = result * 37 + translationDetail.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", unitName=").append(unitName);
    // The list is shown only when non-empty. For example, unit "m" with no details gives
    // "Translation{unitName=m}".
    if (!translationDetail.isEmpty()) builder.append(", translationDetail=").append(translationDetail);
    return builder.replace(0, 2, "Translation{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public String unitName;

    public List<TranslationDetail> translationDetail;

    public Builder() {
      // An empty starting list lets decode() append entries directly and lets build() succeed with
      // no details.
      translationDetail = WireInternal.newMutableList();
    }

    public Builder unitName(String unitName) {
      this.unitName = unitName;
      return this;
    }

    /**
     * 翻译单元数组
     */
    public Builder translationDetail(List<TranslationDetail> translationDetail) {
      // Replaces the whole list after rejecting null elements; it does not append.
      WireInternal.checkElementsNotNull(translationDetail);
      this.translationDetail = translationDetail;
      return this;
    }

    @Override
    public Translation build() {
      // unitName is the only required field, so an absent tag 1 fails the decode.
      if (unitName == null) {
        throw WireInternal.missingRequiredFields(unitName, "unitName");
      }
      return new Translation(unitName, translationDetail, super.buildUnknownFields());
    }
  }

  public static final class TranslationAdapter extends ProtoAdapter {
    public TranslationAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, Translation.class);
    }

    @Override
    public int encodedSize(Object value) {
      return encodedSizeOf((Translation) value);
    }

    @Override
    public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
      encodeValue(writer, (Translation) value);
    }

    @Override
    public Object redact(Object value) {
      // No field is marked redacted: only the unknown fields are dropped.
      return ((Translation) value).withoutUnknownFields();
    }

    @Override
    public Translation decode(ProtoReader reader)
        throws java.io.IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.unitName((String) ProtoAdapter.STRING.decode(reader)); break;
          // Each tag-2 occurrence decodes one nested TranslationDetail and appends it, keeping
          // wire order.
          case 2: builder.translationDetail.add((TranslationDetail) TranslationDetail.ADAPTER.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    public void encodeValue(ProtoWriter writer, Translation value) throws java.io.IOException {
      // unitName is written without a null check because build() requires it. The list writes one
      // tag-2 entry per element.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.unitName);
      TranslationDetail.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.translationDetail);
      writer.writeBytes(value.unknownFields());
    }

    public int encodedSizeOf(Translation value) {
      // Must match encodeValue term for term, since the total is the length prefix when this
      // message is nested.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.unitName)
          + TranslationDetail.ADAPTER.asRepeated().encodedSizeWithTag(2, value.translationDetail)
          + value.unknownFields().size();
    }
  }
}
