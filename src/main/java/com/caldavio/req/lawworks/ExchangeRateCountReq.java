package com.caldavio.req.lawworks;

import com.caldavio.CommonReq;

/**
 * Counts the rates from one currency and into another; a blank one is no filter.
 */
public class ExchangeRateCountReq extends CommonReq {

  private static final long serialVersionUID = 1L;
  private String from;
  private String to;

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  public String getTo() {
    return to;
  }

  public void setTo(String to) {
    this.to = to;
  }
}
