/*
 * A Wire protobuf message pairing an int32 category (tag 1) with a language code (tag 2) and a
 * translated string (tag 3), all three required, plus preserved unknown fields.
 * CategoryTranslationAdapter decodes by filling a Builder and calling build(), which throws if any
 * of the three is absent. Encoding writes tags 1 to 3 in order, then the unknown bytes. Category
 * holds a repeated list of these under its own tag 2.
 */
package com.android.calculator2.network.protocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import app.wire.lists.WireInternal;

import java.net.ProtocolException;
import java.nio.charset.CharacterCodingException;

import okio.ByteString;

public final class CategoryTranslation extends Message {
  /**
   * Used by Category's adapter to encode and decode each list element, and passed to every
   * instance through the constructor.
   */
  public static final ProtoAdapter<CategoryTranslation> ADAPTER = new CategoryTranslationAdapter();

  private static final long serialVersionUID = 0L;

  public final Integer category;

  public final String languageCode;

  public final String translation;

  /**
   * For messages built in code; it carries no unknown fields.
   */
  public CategoryTranslation(Integer category, String languageCode, String translation) {
    this(category, languageCode, translation, ByteString.EMPTY);
  }

  public CategoryTranslation(Integer category, String languageCode, String translation,
                             ByteString byteString) {
    super(ADAPTER, byteString);
    this.category = category;
    this.languageCode = languageCode;
    this.translation = translation;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.category = category;
    builder.languageCode = languageCode;
    builder.translation = translation;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof CategoryTranslation)) {
      return false;
    }
    CategoryTranslation o = (CategoryTranslation) other;
    // Unknown fields count toward equality, so two translations with identical known fields but
    // different extra bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && category.equals(o.category)
        && languageCode.equals(o.languageCode)
        && translation.equals(o.translation)
    ;
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, with 0 meaning not yet computed; a hash that really
    // is 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + category.hashCode();
      result = result * 37 + languageCode.hashCode();
      result = result * 37 + translation.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", category=").append(category);
    builder.append(", languageCode=").append(languageCode);
    builder.append(", translation=").append(translation);
    // For example, category 5, "en" and "Sum" give ", category=5, languageCode=en,
    // translation=Sum", and the leading ", " is replaced to produce
    // "CategoryTranslation{category=5, languageCode=en, translation=Sum}".
    return builder.replace(0, 2, "CategoryTranslation{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public Integer category;

    public String languageCode;

    public String translation;

    @Override
    public CategoryTranslation build() {
      // Any one missing field fails the build. The values and names are passed in pairs, so the
      // thrown error can name every field that is absent.
      if (category == null
          || languageCode == null
          || translation == null) {
        throw WireInternal.missingRequiredFields(
            category, "category",
            languageCode, "languageCode",
            translation, "translation");
      }
      return new CategoryTranslation(category,
          languageCode, translation, super.buildUnknownFields());
    }

    /**
     * The setters do no checking; nulls are caught only when build() runs.
     */
    public Builder category(Integer category) {
      this.category = category;
      return this;
    }

    public Builder languageCode(String languageCode) {
      this.languageCode = languageCode;
      return this;
    }

    public Builder translation(String translation) {
      this.translation = translation;
      return this;
    }
  }

  public static final class CategoryTranslationAdapter extends ProtoAdapter {
    public CategoryTranslationAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, CategoryTranslation.class);
    }

    @Override
    public void encode(ProtoWriter writer,
                                                              Object value) throws java.io.IOException {
      CategoryTranslation message = (CategoryTranslation) value;
      encodeFields(writer, message);
    }

    @Override
    public int encodedSize(Object value) {
      CategoryTranslation message = (CategoryTranslation) value;
      return encodedFieldsSize(message);
    }

    @Override
    public Object redact(Object value) {
      // No field is marked redacted: only the unknown fields are dropped.
      return ((CategoryTranslation) value).withoutUnknownFields();
    }

    @Override
    public CategoryTranslation decode(ProtoReader reader) throws java.io
        .IOException {
      CategoryTranslation.Builder builder = new CategoryTranslation.Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of the message. If a tag occurs twice, the later value
      // overwrites the earlier one.
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          case 1: 
            builder.category = (Integer) INT32.decode(reader);
            break;
          case 2: 
            builder.languageCode = (String) STRING.decode(reader);
            break;
          case 3: 
            builder.translation = (String) STRING.decode(reader);
            break;
          // Unrecognised tags are read with their own encoding and kept, so re-encoding writes
          // them back byte for byte.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the nested message opened by beginMessage, using its token.
      reader.endMessage(token);
      return builder.build();
    }

    public void encodeFields(ProtoWriter writer,
                                                     CategoryTranslation message) throws java.io.IOException {
      // Written in tag order, followed by the unknown bytes; decode accepts any order.
      INT32.encodeWithTag(writer, 1, message.category);
      STRING.encodeWithTag(writer, 2, message.languageCode);
      STRING.encodeWithTag(writer, 3, message.translation);
      writer.writeBytes(message.unknownFields());
    }

    public int encodedFieldsSize(
            CategoryTranslation message) {
      // Must match encodeFields exactly, because Category's adapter uses this size as each
      // element's length prefix.
      return INT32.encodedSizeWithTag(1, message.category)
          + STRING.encodedSizeWithTag(2, message.languageCode)
          + STRING.encodedSizeWithTag(3, message.translation)
          + message.unknownFields().size();
    }
  }
}
