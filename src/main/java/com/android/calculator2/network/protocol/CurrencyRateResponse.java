/*
 * Holds a response made of a Result status, an optional integer version and a list of CurrencyRate
 * entries, and converts it to and from protobuf bytes. Instances are immutable. To change one,
 * call newBuilder(), which copies every field into a Builder, then call build() to get a new
 * message. The nested adapter reads tags 1 to 3 into a Builder and keeps any other tag as unknown
 * fields. It writes the known fields in tag order and then those unknown bytes, so a decode and
 * re-encode keeps fields this class does not recognise.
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

public final class CurrencyRateResponse extends Message {
  /**
   * Every instance shares this one adapter. The constructor hands it to Message, and it delegates
   * nested fields to the Result and CurrencyRate adapters.
   */
  public static final ProtoAdapter<CurrencyRateResponse> ADAPTER = new CurrencyRateResponseAdapter();

  private static final long serialVersionUID = 0L;

  /**
   * 返回结果
   */
  public final Result resultStatus;

  public final Integer infoVersion;

  public final List<CurrencyRate> currencyRate;

  public CurrencyRateResponse(Result resultStatus, Integer infoVersion,
      List<CurrencyRate> currencyRate) {
    this(resultStatus, infoVersion, currencyRate, ByteString.EMPTY);
  }

  public CurrencyRateResponse(Result resultStatus, Integer infoVersion,
      List<CurrencyRate> currencyRate, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.resultStatus = resultStatus;
    this.infoVersion = infoVersion;
    this.currencyRate = WireInternal.immutableCopyOf("currencyRate", currencyRate);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.resultStatus = resultStatus;
    builder.infoVersion = infoVersion;
    builder.currencyRate = WireInternal.copyOf("currencyRate", currencyRate);
    // Copying the unknown fields means build() on an untouched builder gives a message equal to
    // this one, since equals() compares them too.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CurrencyRateResponse)) return false;
    CurrencyRateResponse o = (CurrencyRateResponse) other;
    // Unknown fields count toward equality, so two messages with the same known values but
    // different unrecognised tags differ. The list uses List.equals, which depends on element
    // order.
    return unknownFields().equals(o.unknownFields())
        && WireInternal.equals(resultStatus, o.resultStatus)
        && WireInternal.equals(infoVersion, o.infoVersion)
        && currencyRate.equals(o.currencyRate);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache field inherited from Message, and 0 means not yet computed. A message
    // whose hash really comes out as 0 is therefore recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies the running value by 37 and adds the next part. With an unknown-field
      // hash h, a null resultStatus gives h*37, and an infoVersion of 5 then gives h*37*37 + 5.
      result = result * 37 + (resultStatus != null ? resultStatus.hashCode() : 0);
      result = result * 37 + (infoVersion != null ? infoVersion.hashCode() : 0);
      result = result * 37 + currencyRate.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (resultStatus != null) builder.append(", resultStatus=").append(resultStatus);
    if (infoVersion != null) builder.append(", infoVersion=").append(infoVersion);
    if (!currencyRate.isEmpty()) builder.append(", currencyRate=").append(currencyRate);
    // Every part starts with ", ", so replacing the first two characters swaps that separator for
    // the class prefix. Only infoVersion 5 set gives "CurrencyRateResponse{infoVersion=5}". With
    // nothing set the buffer is empty, replace clamps its end to length 0, and the result is
    // "CurrencyRateResponse{}".
    return builder.replace(0, 2, "CurrencyRateResponse{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public Result resultStatus;

    public Integer infoVersion;

    public List<CurrencyRate> currencyRate;

    public Builder() {
      // Starts with an empty list so decode() can append each tag-3 entry through
      // builder.currencyRate.add.
      currencyRate = WireInternal.newMutableList();
    }

    /**
     * 返回结果
     */
    public Builder resultStatus(Result resultStatus) {
      this.resultStatus = resultStatus;
      return this;
    }

    public Builder infoVersion(Integer infoVersion) {
      this.infoVersion = infoVersion;
      return this;
    }

    /**
     * Replaces the whole list instead of appending to it, after checking that no element is null.
     */
    public Builder currencyRate(List<CurrencyRate> currencyRate) {
      WireInternal.checkElementsNotNull(currencyRate);
      this.currencyRate = currencyRate;
      return this;
    }

    @Override
    public CurrencyRateResponse build() {
      // No field is required, so any mix of set and unset fields builds without error.
      return new CurrencyRateResponse(resultStatus, infoVersion, currencyRate, super.buildUnknownFields());
    }
  }

  public static final class CurrencyRateResponseAdapter extends ProtoAdapter {
    public CurrencyRateResponseAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, CurrencyRateResponse.class);
    }

    @Override
    public int encodedSize(Object value) {
      return encodedSizeOf((CurrencyRateResponse) value);
    }

    @Override
    public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
      encodeValue(writer, (CurrencyRateResponse) value);
    }

    @Override
    public Object redact(Object value) {
      // No field is marked redacted: only the unknown fields are dropped.
      return ((CurrencyRateResponse) value).withoutUnknownFields();
    }

    @Override
    public CurrencyRateResponse decode(ProtoReader reader)
        throws java.io.IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag() returns -1 at the end of this message's bytes, which ends the loop.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If tag 1 or 2 appears more than once, the later value overwrites the earlier one. Each
          // tag 3 is appended instead, so rates accumulate in arrival order.
          case 1: builder.resultStatus((Result) Result.ADAPTER.decode(reader)); break;
          case 2: builder.infoVersion((Integer) INT32.decode(reader)); break;
          case 3: builder.currencyRate.add((CurrencyRate) CurrencyRate.ADAPTER.decode(reader)); break;
          default: {
            // Any other tag is read with the raw adapter for its wire type and stored, so
            // encodeValue writes it back unchanged.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the scope opened by beginMessage so that an enclosing reader resumes after this
      // message.
      reader.endMessage(token);
      return builder.build();
    }

    public void encodeValue(ProtoWriter writer, CurrencyRateResponse value) throws java.io.IOException {
      // Unset optional fields are skipped. The repeated field writes one tag-3 entry per element
      // and nothing for an empty list, and the stored unknown bytes always come last.
      if (value.resultStatus != null) Result.ADAPTER.encodeWithTag(writer, 1, value.resultStatus);
      if (value.infoVersion != null) INT32.encodeWithTag(writer, 2, value.infoVersion);
      CurrencyRate.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.currencyRate);
      writer.writeBytes(value.unknownFields());
    }

    public int encodedSizeOf(CurrencyRateResponse value) {
      // Must add the same terms, in step, as the bytes encodeValue writes, because this size
      // becomes the length prefix when the message is nested in another.
      return (value.resultStatus != null ? Result.ADAPTER.encodedSizeWithTag(1, value.resultStatus) : 0)
          + (value.infoVersion != null ? INT32.encodedSizeWithTag(2, value.infoVersion) : 0)
          + CurrencyRate.ADAPTER.asRepeated().encodedSizeWithTag(3, value.currencyRate)
          + value.unknownFields().size();
    }
  }
}
