/*
 * Each constant pairs the code that CommonRes.buildResp copies into a reply with the default
 * message used when no message is given.
 */
package com.caldavio.enums;

/**
 * Result codes of CommonRes.
 */
public enum ErrorCodeEnum {
  SUCCESS("0000", "success"),
  OTHER_SYSTEM_ERROR("9001", "other system error"),
  NO_DATA("9002", "no data");

  private final String code;
  private final String message;

  ErrorCodeEnum(String code, String message) {
    this.code = code;
    this.message = message;
  }

  public String getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }
}
