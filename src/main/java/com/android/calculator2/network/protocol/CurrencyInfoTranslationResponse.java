/*
 * Carries a reply made of an optional Result status, two optional strings and two repeated lists
 * of CurrencyInfo and CurrencyTranslation entries, and converts it to and from protocol buffer
 * bytes through ADAPTER. Decoding starts from a Builder whose lists already exist, sets the single
 * fields for tags 1, 2 and 5, and appends one element for each tag 3 or 4 it meets, handing the
 * nested bytes to the element types' own adapters. Unlike CurrencyInfo, build() has no
 * required-field check: absent single fields stay null and absent lists stay empty. Encoding skips
 * null fields, writes each list element under its own tag, then writes the kept unknown bytes.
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

public final class CurrencyInfoTranslationResponse extends Message {
  public static final ProtoAdapter<CurrencyInfoTranslationResponse> ADAPTER = new CurrencyInfoTranslationResponseAdapter();
  
  public static final String DEFAULT_ICONDOWNLOADURL = "";

  public static final String DEFAULT_ICONFILEMD5 = "";

  private static final long serialVersionUID = 0L;

  /**
   * Null when tag 1 was absent; equals, hashCode, toString and both encoding methods each handle
   * that case.
   */
  public final Result resultStatus;

  public final String iconDownloadUrl;

  /**
   * Set from the builder's list through WireInternal.immutableCopyOf; equals, hashCode and the
   * encoders use it with no null check, so it is kept non-null and is empty when no tag 3 arrived.
   */
  public final List<CurrencyInfo> currencyInfo;

  public final List<CurrencyTranslation> currencyTranslation;

  public final String iconFileMd5;

  public CurrencyInfoTranslationResponse(Result resultStatus, String iconDownloadUrl, List<CurrencyInfo> currencyInfo, List<CurrencyTranslation> currencyTranslation, String iconFileMd5) {
    this(resultStatus, iconDownloadUrl, currencyInfo, currencyTranslation, iconFileMd5, ByteString.EMPTY);
  }

  public CurrencyInfoTranslationResponse(Result resultStatus, String iconDownloadUrl, List<CurrencyInfo> currencyInfo, List<CurrencyTranslation> currencyTranslation, String iconFileMd5, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.resultStatus = resultStatus;
    this.iconDownloadUrl = iconDownloadUrl;
    this.currencyInfo = WireInternal.immutableCopyOf("currencyInfo", currencyInfo);
    this.currencyTranslation = WireInternal.immutableCopyOf("currencyTranslation", currencyTranslation);
    this.iconFileMd5 = iconFileMd5;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.resultStatus = this.resultStatus;
    builder.iconDownloadUrl = this.iconDownloadUrl;
    // Lists are passed through WireInternal.copyOf before reaching the builder, while the single
    // fields and unknown bytes are carried over as they are.
    builder.currencyInfo = WireInternal.copyOf("currencyInfo", this.currencyInfo);
    builder.currencyTranslation = WireInternal.copyOf("currencyTranslation", this.currencyTranslation);
    builder.iconFileMd5 = this.iconFileMd5;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CurrencyInfoTranslationResponse)) return false;
    CurrencyInfoTranslationResponse o = (CurrencyInfoTranslationResponse) other;
    // WireInternal.equals is used for the three nullable single fields, while the lists use
    // List.equals, which compares element by element in order, so the same entries in a different
    // order make the responses unequal.
    return unknownFields().equals(o.unknownFields())
        && WireInternal.equals(this.resultStatus, o.resultStatus)
        && WireInternal.equals(this.iconDownloadUrl, o.iconDownloadUrl)
        && this.currencyInfo.equals(o.currencyInfo)
        && this.currencyTranslation.equals(o.currencyTranslation)
        && WireInternal.equals(this.iconFileMd5, o.iconFileMd5);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // A null field adds 0 instead of throwing, so with resultStatus and iconDownloadUrl both
      // null the first two steps just turn the unknown-field hash h into h*37*37; the total is
      // cached in the inherited field as in the other messages.
      result = result * 37 + ((this.resultStatus != null) ? this.resultStatus.hashCode() : 0);
      result = result * 37 + ((this.iconDownloadUrl != null) ? this.iconDownloadUrl.hashCode() : 0);
      result = result * 37 + this.currencyInfo.hashCode();
      result = result * 37 + this.currencyTranslation.hashCode();
      result = result * 37 + ((this.iconFileMd5 != null) ? this.iconFileMd5.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Null fields and empty lists are left out; if nothing at all is appended, the replace still
    // works on the empty buffer because StringBuilder.replace clamps its end to the length, giving
    // CurrencyInfoTranslationResponse{}.
    if (this.resultStatus != null) builder.append(", resultStatus=").append(this.resultStatus);
    if (this.iconDownloadUrl != null) builder.append(", iconDownloadUrl=").append(this.iconDownloadUrl);
    if (!this.currencyInfo.isEmpty()) builder.append(", currencyInfo=").append(this.currencyInfo);
    if (!this.currencyTranslation.isEmpty()) builder.append(", currencyTranslation=").append(this.currencyTranslation);
    if (this.iconFileMd5 != null) builder.append(", iconFileMd5=").append(this.iconFileMd5);
    return builder.replace(0, 2, "CurrencyInfoTranslationResponse{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public Result resultStatus;

    public String iconDownloadUrl;

    public List<CurrencyInfo> currencyInfo;

    public List<CurrencyTranslation> currencyTranslation;

    public String iconFileMd5;

    public Builder() {
      // The lists start non-null so that decode can append to them with add() without checks, and
      // so that build() gets a list for fields never seen on the wire.
      this.currencyInfo = WireInternal.newMutableList();
      this.currencyTranslation = WireInternal.newMutableList();
    }

    @Override
    public CurrencyInfoTranslationResponse build() {
      return new CurrencyInfoTranslationResponse(resultStatus, iconDownloadUrl, currencyInfo, currencyTranslation, iconFileMd5, super.buildUnknownFields());
    }

    public Builder resultStatus(Result resultStatus) {
      this.resultStatus = resultStatus;
      return this;
    }

    public Builder iconDownloadUrl(String iconDownloadUrl) {
      this.iconDownloadUrl = iconDownloadUrl;
      return this;
    }

    /**
     * Stores the caller's own list reference after WireInternal.checkElementsNotNull has run on
     * it, so changes the caller makes to that list before build() show up in the message.
     */
    public Builder currencyInfo(List<CurrencyInfo> currencyInfo) {
      WireInternal.checkElementsNotNull(currencyInfo);
      this.currencyInfo = currencyInfo;
      return this;
    }

    public Builder currencyTranslation(List<CurrencyTranslation> currencyTranslation) {
      WireInternal.checkElementsNotNull(currencyTranslation);
      this.currencyTranslation = currencyTranslation;
      return this;
    }

    public Builder iconFileMd5(String iconFileMd5) {
      this.iconFileMd5 = iconFileMd5;
      return this;
    }
  }

  public static final class CurrencyInfoTranslationResponseAdapter extends ProtoAdapter {
    public CurrencyInfoTranslationResponseAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, CurrencyInfoTranslationResponse.class);
    }

    @Override
    public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
      encodeMessage(writer, (CurrencyInfoTranslationResponse) value );
    }

    @Override
    public int encodedSize(Object value) {
      return measureSize((CurrencyInfoTranslationResponse) value);
    }

    @Override
    public Object redact(Object value) {
      // No field is marked redacted: only the unknown fields are dropped.
      return ((CurrencyInfoTranslationResponse) value).withoutUnknownFields();
    }

    @Override
    public CurrencyInfoTranslationResponse decode(ProtoReader reader) throws java.io.IOException {
      Builder builder = new Builder();
      long _tag = reader.beginMessage();
      while (true) {
        int key = reader.nextTag();
        switch (key) {
          // -1 marks the end of the message
          case -1: {
            reader.endMessage(_tag);
            return builder.build();
          }

          case 1: {
            // Tags 1, 2 and 5 hold single values, so a repeat of one overwrites the earlier value.
            builder.resultStatus((Result) Result.ADAPTER.decode(reader));
            break;
          }

          case 2: {
            builder.iconDownloadUrl((String) ProtoAdapter.STRING.decode(reader));
            break;
          }

          case 3: {
            // Repeated fields arrive as one tag per element, so each occurrence decodes one nested
            // CurrencyInfo and appends it, keeping wire order; a nested entry missing a required
            // string makes this whole decode fail.
            builder.currencyInfo.add((CurrencyInfo) CurrencyInfo.ADAPTER.decode(reader));
            break;
          }

          case 4: {
            builder.currencyTranslation.add((CurrencyTranslation) CurrencyTranslation.ADAPTER.decode(reader));
            break;
          }

          case 5: {
            builder.iconFileMd5((String) ProtoAdapter.STRING.decode(reader));
            break;
          }

          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Unknown tags are stored raw and written back by encodeMessage after the known
            // fields.
            builder.addUnknownField(key, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
    }

    public void encodeMessage(ProtoWriter writer, CurrencyInfoTranslationResponse value) throws java.io.IOException {
      if (value.resultStatus != null) Result.ADAPTER.encodeWithTag(writer, 1, value.resultStatus);
      if (value.iconDownloadUrl != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.iconDownloadUrl);
      // asRepeated writes each element as its own tag-3 nested message and writes nothing for an
      // empty list, matching decode, which reads one element per tag.
      CurrencyInfo.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.currencyInfo);
      CurrencyTranslation.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.currencyTranslation);
      if (value.iconFileMd5 != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.iconFileMd5);
      writer.writeBytes(value.unknownFields());
    }

    public int measureSize(CurrencyInfoTranslationResponse value) {
      // Mirrors encodeMessage field by field, null checks included, because this size becomes the
      // length prefix when the response is written as a length-delimited field; changing one
      // method without the other corrupts that prefix.
      int size = 0;
      if (value.resultStatus != null) size += Result.ADAPTER.encodedSizeWithTag(1, value.resultStatus);
      if (value.iconDownloadUrl != null) size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.iconDownloadUrl);
      size += CurrencyInfo.ADAPTER.asRepeated().encodedSizeWithTag(3, value.currencyInfo);
      size += CurrencyTranslation.ADAPTER.asRepeated().encodedSizeWithTag(4, value.currencyTranslation);
      if (value.iconFileMd5 != null) size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.iconFileMd5);
      size += value.unknownFields().size();
      return size;
    }
  }
}
