package com.caldavio.res.lawworks;

import java.io.Serializable;

/**
 * A provider from SAP: its code (LIFNR) and name (NAME1).
 */
public class ProviderRes implements Serializable {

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
