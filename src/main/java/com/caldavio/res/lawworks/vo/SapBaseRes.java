package com.caldavio.res.lawworks.vo;

import java.util.List;
import java.util.Map;

/**
 * SAP's reply: the records of a list, each a map of SAP field names to values.
 */
public class SapBaseRes {

  private List<Map<String, String>> returnObject;

  public List<Map<String, String>> getReturnObject() {
    return returnObject;
  }

  public void setReturnObject(List<Map<String, String>> returnObject) {
    this.returnObject = returnObject;
  }
}
