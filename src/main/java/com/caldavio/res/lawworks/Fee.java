package com.caldavio.res.lawworks;

import java.io.Serializable;

/**
 * A fee type from OA: its code (fcCode) and name (fcName).
 */
public class Fee implements Serializable {

  private static final long serialVersionUID = 1L;
  private String code;
  private String name;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
