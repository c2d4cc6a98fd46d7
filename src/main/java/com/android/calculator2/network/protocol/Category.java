/*
 * A Wire protobuf message holding a required int32 version (tag 1) and a repeated
 * CategoryTranslation list (tag 2), with any unrecognised fields kept as raw bytes.
 * CategoryAdapter decodes by filling a Builder field by field and calling build(), which throws
 * when the version is missing. Encoding writes tag 1, then each list element under tag 2, then the
 * unknown bytes unchanged. newBuilder() turns an instance back into a mutable Builder for edits.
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
import java.util.List;

import okio.ByteString;

public final class Category extends Message {
  /**
   * Passed to every instance through the constructor, and used by other messages and callers to
   * encode or decode a Category.
   */
  public static final ProtoAdapter<Category> ADAPTER = new CategoryAdapter();

  private static final long serialVersionUID = 0L;

  public final Integer categoryVersion;

  public final List<CategoryTranslation> categoryTranslation;


  /**
   * For messages built in code; it carries no unknown fields.
   */
  public Category(Integer categoryVersion, List<CategoryTranslation> categoryTranslation) {
    this(categoryVersion, categoryTranslation, ByteString.EMPTY);
  }

  public Category(Integer categoryVersion, List<CategoryTranslation> categoryTranslation,
                  ByteString byteString) {
    super(ADAPTER, byteString);
    this.categoryVersion = categoryVersion;
    this.categoryTranslation = WireInternal.immutableCopyOf("categoryTranslation", categoryTranslation);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.categoryVersion = categoryVersion;
    builder.categoryTranslation = WireInternal.copyOf("categoryTranslation",
        categoryTranslation);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof Category)) {
      return false;
    }
    Category o = (Category) other;
    // The unknown fields are compared too, so two messages with equal known fields but different
    // extra bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && categoryVersion.equals(o.categoryVersion)
        && categoryTranslation.equals(o.categoryTranslation)
    ;
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, with 0 meaning not yet computed; a
    // hash that really is 0 is therefore recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + categoryVersion.hashCode();
      result = result * 37 + categoryTranslation.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", categoryVersion=").append(categoryVersion);
    if (!categoryTranslation.isEmpty()) {
      builder.append(", categoryTranslation=").append(categoryTranslation);
    }
    // Each field is appended with a leading ", ", and the first two characters are then replaced.
    // For example, version 3 with an empty list gives ", categoryVersion=3", which becomes
    // "Category{categoryVersion=3}".
    return builder.replace(0, 2, "Category{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public Integer categoryVersion;

    public List<CategoryTranslation> categoryTranslation =
        WireInternal.newMutableList();

    @Override
    public Category build() {
      // Only the version is required; an empty translation list is valid.
      if (categoryVersion == null) {
        throw WireInternal.missingRequiredFields(categoryVersion, "categoryVersion");
      }
      return new Category(categoryVersion, categoryTranslation,
          super.buildUnknownFields());
    }

    public Builder categoryTranslation(List<CategoryTranslation> categoryTranslation) {
      WireInternal.checkElementsNotNull(categoryTranslation);
      this.categoryTranslation = categoryTranslation;
      return this;
    }

    public Builder categoryVersion(Integer categoryVersion) {
      this.categoryVersion = categoryVersion;
      return this;
    }
  }

  public static final class CategoryAdapter extends ProtoAdapter {
    public CategoryAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, Category.class);
    }

    @Override
    public void encode(ProtoWriter writer,
                                                              Object value) throws java.io.IOException {
      Category message = (Category) value;
      encodeFields(writer, message);
    }

    @Override
    public int encodedSize(Object value) {
      Category message = (Category) value;
      return encodedFieldsSize(message);
    }

    @Override
    public Object redact(Object value) {
      // No field is marked redacted: only the unknown fields are dropped.
      return ((Category) value).withoutUnknownFields();
    }

    @Override
    public Category decode(ProtoReader reader) throws java.io
        .IOException {
      Category.Builder builder = new Category.Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message. Each tag-2 occurrence appends one element,
      // so the list keeps wire order, while a repeated tag 1 overwrites the version (the last one
      // wins).
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          case 1: 
            builder.categoryVersion = (Integer) INT32.decode(reader);
            break;
          case 2: 
            builder.categoryTranslation.add((CategoryTranslation) CategoryTranslation.ADAPTER.decode(reader));
            break;
          // Unknown tags are decoded with their own wire encoding and stored, so encodeFields
          // writes them back unchanged.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // The token from beginMessage must be handed back here to close this nested message.
      reader.endMessage(token);
      return builder.build();
    }

    public void encodeFields(ProtoWriter writer,
                                                     Category message) throws java.io.IOException {
      // Fields are written in tag order, and the unknown bytes go last.
      INT32.encodeWithTag(writer, 1, message.categoryVersion);
      CategoryTranslation.ADAPTER.asRepeated().encodeWithTag(writer, 2,
          message.categoryTranslation);
      writer.writeBytes(message.unknownFields());
    }

    public int encodedFieldsSize(
            Category message) {
      // Must add up exactly what encodeFields writes, tag for tag; a length-delimited parent uses
      // this value as the length prefix.
      return INT32.encodedSizeWithTag(1, message.categoryVersion)
          + CategoryTranslation.ADAPTER.asRepeated().encodedSizeWithTag(2,
          message.categoryTranslation)
          + message.unknownFields().size();
    }
  }
}
