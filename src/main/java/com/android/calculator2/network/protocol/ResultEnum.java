/*
 * Ties each result the rate server can send to the integer code it carries; getCode returns that
 * number for comparison with a received code.
 */
package com.android.calculator2.network.protocol;

/**
 * Result codes the rate server answers with. OK and OFFLINE_SERVER travel in the protobuf
 * {@link Result}; the mortgage rates JSON answers OK_200 or OFFLINE_SERVER in its "code" field.
 */
public enum ResultEnum {
  OK(0),
  OK_200(200),
  OFFLINE_SERVER(503);

  private final int code;

  ResultEnum(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
