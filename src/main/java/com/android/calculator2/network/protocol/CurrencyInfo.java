/*
 * Holds one immutable record of three required strings and converts it to and from the protocol
 * buffer wire format through the shared ADAPTER. Decoding reads tags 1 to 3 into a Builder, keeps
 * every other tag as raw unknown-field bytes, and ends with build(), which rejects a record
 * lacking any of the three strings. Encoding writes the three strings under the same tags, then
 * the kept unknown bytes, and measureSize has to count exactly those bytes. newBuilder() is the
 * way to change a field: copy into a builder, set the field, build again.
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

public final class CurrencyInfo extends Message {
  /**
   * One instance serves every CurrencyInfo: both constructors pass it to super, and the response
   * message's decoder uses it for each nested tag-3 entry.
   */
  public static final ProtoAdapter<CurrencyInfo> ADAPTER = new CurrencyInfoAdapter();
  
  private static final long serialVersionUID = 0L;

  public final String mccCode;

  public final String currencyName;

  public final String currencyIconName;

  public CurrencyInfo(String mccCode, String currencyName, String currencyIconName) {
    this(mccCode, currencyName, currencyIconName, ByteString.EMPTY);
  }

  public CurrencyInfo(String mccCode, String currencyName, String currencyIconName, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.mccCode = mccCode;
    this.currencyName = currencyName;
    this.currencyIconName = currencyIconName;
  }

  @Override
  public Builder newBuilder() {
    // The unknown fields are carried over too, so a builder made here and built unchanged yields a
    // message equal to this one.
    Builder builder = new Builder();
    builder.mccCode = this.mccCode;
    builder.currencyName = this.currencyName;
    builder.currencyIconName = this.currencyIconName;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CurrencyInfo)) return false;
    CurrencyInfo o = (CurrencyInfo) other;
    // Unknown fields take part in equality, so two records with the same three strings but
    // different unrecognized bytes from the wire are not equal.
    return unknownFields().equals(o.unknownFields())
        && this.mccCode.equals(o.mccCode)
        && this.currencyName.equals(o.currencyName)
        && this.currencyIconName.equals(o.currencyIconName);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
    // sum that really is 0 is recomputed on each call. With unknown-field hash h and string hashes
    // a, b and c, the value is ((h*37+a)*37+b)*37+c in wrapping int arithmetic.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + this.mccCode.hashCode();
      result = result * 37 + this.currencyName.hashCode();
      result = result * 37 + this.currencyIconName.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each part starts with ", " and the replace below swaps the first two characters for the
    // prefix, giving for example CurrencyInfo{mccCode=1, currencyName=x, currencyIconName=y}.
    builder.append(", mccCode=").append(mccCode);
    builder.append(", currencyName=").append(currencyName);
    builder.append(", currencyIconName=").append(currencyIconName);
    return builder.replace(0, 2, "CurrencyInfo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public String mccCode;

    public String currencyName;

    public String currencyIconName;

    @Override
    public CurrencyInfo build() {
      // All three fields are required: a missing one makes build() throw what
      // WireInternal.missingRequiredFields returns, and since decode ends with build(), a wire
      // message lacking any of tags 1 to 3 fails to decode as well.
      if (mccCode == null || currencyName == null || currencyIconName == null)  {
        throw WireInternal.missingRequiredFields(mccCode, "mccCode", currencyName, "currencyName", currencyIconName, "currencyIconName");
      }
      return new CurrencyInfo(mccCode, currencyName, currencyIconName, super.buildUnknownFields());
    }

    public Builder mccCode(String mccCode) {
      this.mccCode = mccCode;
      return this;
    }

    public Builder currencyName(String currencyName) {
      this.currencyName = currencyName;
      return this;
    }

    public Builder currencyIconName(String currencyIconName) {
      this.currencyIconName = currencyIconName;
      return this;
    }
  }

  public static final class CurrencyInfoAdapter extends ProtoAdapter {
    public CurrencyInfoAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, CurrencyInfo.class);
    }

    @Override
    public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
      encodeMessage(writer, (CurrencyInfo) value );
    }

    @Override
    public int encodedSize(Object value) {
      return measureSize((CurrencyInfo) value);
    }

    @Override
    public Object redact(Object value) {
      // No field is marked redacted: only the unknown fields are dropped.
      return ((CurrencyInfo) value).withoutUnknownFields();
    }

    @Override
    public CurrencyInfo decode(ProtoReader reader) throws java.io.IOException {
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

          // A tag that appears twice overwrites the earlier value, so the last occurrence on the
          // wire wins.
          case 1: {
            builder.mccCode((String) ProtoAdapter.STRING.decode(reader));
            break;
          }

          case 2: {
            builder.currencyName((String) ProtoAdapter.STRING.decode(reader));
            break;
          }

          case 3: {
            builder.currencyIconName((String) ProtoAdapter.STRING.decode(reader));
            break;
          }

          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Unknown tags are kept as raw values under their own tag and encoding so that
            // encodeMessage can write them back; they then come out after the known fields, not at
            // their first position.
            builder.addUnknownField(key, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
    }

    public void encodeMessage(ProtoWriter writer, CurrencyInfo value) throws java.io.IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.mccCode);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.currencyName);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.currencyIconName);
      writer.writeBytes(value.unknownFields());
    }

    public int measureSize(CurrencyInfo value) {
      // Must match encodeMessage byte for byte, because this size becomes the length prefix when
      // the record is written as a nested field. Each string costs one tag byte, a varint length
      // and its UTF-8 bytes, so "abc" under tag 1 counts 1 + 1 + 3 = 5.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.mccCode)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.currencyName)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.currencyIconName)
          + value.unknownFields().size();
    }
  }
}
