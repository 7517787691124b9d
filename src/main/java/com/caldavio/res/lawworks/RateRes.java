package com.caldavio.res.lawworks;

import java.io.Serializable;

/**
 * A rate as served: the currency, the date it holds from (SAP's GDATU) and the rate.
 */
public class RateRes implements Serializable {

  private static final long serialVersionUID = 1L;
  private String currency;
  private String availableDate;
  private String rate;

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public String getAvailableDate() {
    return availableDate;
  }

  public void setAvailableDate(String availableDate) {
    this.availableDate = availableDate;
  }

  public String getRate() {
    return rate;
  }

  public void setRate(String rate) {
    this.rate = rate;
  }
}
