/*
 * Gives each of eight unit categories a fixed integer code from 1 to 8 for Wire protobuf messages;
 * ADAPTER is Wire's enum adapter for this type, getValue returns a constant's code and fromValue
 * maps a code back.
 */
package com.android.calculator2.network.protocol;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum UnitType implements WireEnum {
  LENGTH(1),
  AREA(2),
  VOLUME(3),
  SPEED(4),
  WEIGHT(5),
  POWER(6),
  PRESSURE(7),
  TEMPERATURE(8);

  public static final ProtoAdapter<UnitType> ADAPTER = ProtoAdapter.newEnumAdapter(UnitType.class);

  private final int value;

  UnitType(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static UnitType fromValue(int value) {
    switch (value) {
      case 1: return LENGTH;
      case 2: return AREA;
      case 3: return VOLUME;
      case 4: return SPEED;
      case 5: return WEIGHT;
      case 6: return POWER;
      case 7: return PRESSURE;
      case 8: return TEMPERATURE;
      // Any code outside 1 to 8, including 0, returns null rather than throwing, so callers must
      // check the result.
      default: return null;
    }
  }

  @Override public int getValue() {
    return value;
  }
}
