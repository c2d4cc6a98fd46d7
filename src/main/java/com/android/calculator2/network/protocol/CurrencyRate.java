/*
 * Holds a record of two required strings and a required double, and converts it to and from
 * protocol buffer bytes through ADAPTER. decode fills a Builder from tags 1 to 3, keeps unknown
 * tags as raw bytes, and finishes with build(), which rejects a record missing any of the three
 * values. encodeMessage writes the same tags followed by the unknown bytes, and measureSize has to
 * count exactly what it writes.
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

public final class CurrencyRate extends Message {
  public static final ProtoAdapter<CurrencyRate> ADAPTER = new CurrencyRateAdapter();
  
  private static final long serialVersionUID = 0L;

  public final String currencyNameSrc;

  public final String currencyNameDst;

  /**
   * Boxed so that build() can detect an absent tag 3 as null; equals uses Double.equals, under
   * which NaN equals NaN while 0.0 and -0.0 differ.
   */
  public final Double rate;

  public CurrencyRate(String currencyNameSrc, String currencyNameDst, Double rate) {
    this(currencyNameSrc, currencyNameDst, rate, ByteString.EMPTY);
  }

  public CurrencyRate(String currencyNameSrc, String currencyNameDst, Double rate, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.currencyNameSrc = currencyNameSrc;
    this.currencyNameDst = currencyNameDst;
    this.rate = rate;
  }

  @Override
  public Builder newBuilder() {
    // Copies all three values and the unknown bytes, so building the unchanged builder gives a
    // record equal to this one.
    Builder builder = new Builder();
    builder.currencyNameSrc = this.currencyNameSrc;
    builder.currencyNameDst = this.currencyNameDst;
    builder.rate = this.rate;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CurrencyRate)) return false;
    CurrencyRate o = (CurrencyRate) other;
    return unknownFields().equals(o.unknownFields())
        && this.currencyNameSrc.equals(o.currencyNameSrc)
        && this.currencyNameDst.equals(o.currencyNameDst)
        && this.rate.equals(o.rate);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited field, with 0 meaning not yet computed; Double.hashCode folds the 64
    // bits of the rate into one int by XOR-ing its two halves.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + this.currencyNameSrc.hashCode();
      result = result * 37 + this.currencyNameDst.hashCode();
      result = result * 37 + this.rate.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Produces for example CurrencyRate{currencyNameSrc=A, currencyNameDst=B, rate=1.5}, once the
    // leading ", " is replaced by the prefix below.
    builder.append(", currencyNameSrc=").append(currencyNameSrc);
    builder.append(", currencyNameDst=").append(currencyNameDst);
    builder.append(", rate=").append(rate);
    return builder.replace(0, 2, "CurrencyRate{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public String currencyNameSrc;

    public String currencyNameDst;

    public Double rate;

    @Override
    public CurrencyRate build() {
      // Any null among the three throws what WireInternal.missingRequiredFields returns; decode
      // relies on this, so a wire record lacking tag 3 is rejected instead of yielding a null
      // rate.
      if (currencyNameSrc == null || currencyNameDst == null || rate == null) {
        throw WireInternal.missingRequiredFields(currencyNameSrc, "currencyNameSrc", currencyNameDst, "currencyNameDst", rate, "rate");
      }
      return new CurrencyRate(currencyNameSrc, currencyNameDst, rate, super.buildUnknownFields());
    }

    public Builder currencyNameSrc(String currencyNameSrc) {
      this.currencyNameSrc = currencyNameSrc;
      return this;
    }

    public Builder currencyNameDst(String currencyNameDst) {
      this.currencyNameDst = currencyNameDst;
      return this;
    }

    public Builder rate(Double rate) {
      this.rate = rate;
      return this;
    }
  }

  public static final class CurrencyRateAdapter extends ProtoAdapter {
    public CurrencyRateAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, CurrencyRate.class);
    }

    @Override
    public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
      encodeMessage(writer, (CurrencyRate) value );
    }

    @Override
    public int encodedSize(Object value) {
      return measureSize((CurrencyRate) value);
    }

    @Override
    public Object redact(Object value) {
      // No field is marked redacted: only the unknown fields are dropped.
      return ((CurrencyRate) value).withoutUnknownFields();
    }

    @Override
    public CurrencyRate decode(ProtoReader reader) throws java.io.IOException {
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
            builder.currencyNameSrc((String) ProtoAdapter.STRING.decode(reader));
            break;
          }

          case 2: {
            builder.currencyNameDst((String) ProtoAdapter.STRING.decode(reader));
            break;
          }

          case 3: {
            // A repeated tag overwrites the previous value, so the last rate on the wire wins.
            builder.rate((Double) ProtoAdapter.DOUBLE.decode(reader));
            break;
          }

          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Unknown tags are kept raw under their tag and encoding and written back after the
            // known fields by encodeMessage.
            builder.addUnknownField(key, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
    }

    public void encodeMessage(ProtoWriter writer, CurrencyRate value) throws java.io.IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.currencyNameSrc);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.currencyNameDst);
      // DOUBLE writes the fixed 64-bit form, so tag 3 always takes 1 tag byte plus 8 value bytes,
      // 9 in all, whatever the value.
      ProtoAdapter.DOUBLE.encodeWithTag(writer, 3, value.rate);
      writer.writeBytes(value.unknownFields());
    }

    public int measureSize(CurrencyRate value) {
      // Must agree with encodeMessage because it supplies the length prefix when the record is
      // nested; for names "ab" and "cd" and no unknown bytes the total is (1+1+2) + (1+1+2) + 9 =
      // 17.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.currencyNameSrc)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.currencyNameDst)
          + ProtoAdapter.DOUBLE.encodedSizeWithTag(3, value.rate)
          + value.unknownFields().size();
    }
  }
}
