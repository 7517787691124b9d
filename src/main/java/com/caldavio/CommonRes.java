package com.caldavio;

import com.caldavio.enums.ErrorCodeEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reply of every service method: a code and message from ErrorCodeEnum, and the named data.
 */
public class CommonRes implements Serializable {

  private static final long serialVersionUID = 1L;
  private String code;
  private String message;
  private Map<String, Object> data = new HashMap<String, Object>();

  public static CommonRes buildSuccessResp() {
    return buildResp(ErrorCodeEnum.SUCCESS);
  }

  public static CommonRes buildResp(ErrorCodeEnum error) {
    return buildResp(error, error.getMessage());
  }

  public static CommonRes buildResp(ErrorCodeEnum error, String message) {
    CommonRes res = new CommonRes();
    res.code = error.getCode();
    res.message = message;
    return res;
  }

  /**
   * Adds one entry to the data and returns this reply, so that calls can be chained.
   */
  public CommonRes addNewData(String key, Object value) {
    data.put(key, value);
    return this;
  }

  public String getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public Map<String, Object> getData() {
    return data;
  }
}
