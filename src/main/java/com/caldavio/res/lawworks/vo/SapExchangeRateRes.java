/*
 * Holds one record of SAP's exchange-rate list under SAP's own field names. The test's SAP replies
 * fill FCURR, TCURR, KURST, GDATU and UKURS, and leave the other three out.
 */
package com.caldavio.res.lawworks.vo;

/**
 * One exchange rate as SAP sends it, in SAP's field names.
 */
public class SapExchangeRateRes {

  private String FCURR;
  private String TCURR;
  /**
   * The test expects exchangeRate to skip a type B record, while hisChangeRate and
   * exchangeRateCount keep records of every type.
   */
  private String KURST;
  /**
   * A date string such as 20260101; exchangeRate keeps the newest, so for USD to CNY 20260201 wins
   * over 20260101.
   */
  private String GDATU;
  private String UKURS;
  private String FFACT;
  private String TFACT;
  private String J_UKURS;

  public String getFCURR() {
    return FCURR;
  }

  public void setFCURR(String FCURR) {
    this.FCURR = FCURR;
  }

  public String getTCURR() {
    return TCURR;
  }

  public void setTCURR(String TCURR) {
    this.TCURR = TCURR;
  }

  public String getKURST() {
    return KURST;
  }

  public void setKURST(String KURST) {
    this.KURST = KURST;
  }

  public String getGDATU() {
    return GDATU;
  }

  public void setGDATU(String GDATU) {
    this.GDATU = GDATU;
  }

  public String getUKURS() {
    return UKURS;
  }

  public void setUKURS(String UKURS) {
    this.UKURS = UKURS;
  }

  public String getFFACT() {
    return FFACT;
  }

  public void setFFACT(String FFACT) {
    this.FFACT = FFACT;
  }

  public String getTFACT() {
    return TFACT;
  }

  public void setTFACT(String TFACT) {
    this.TFACT = TFACT;
  }

  public String getJ_UKURS() {
    return J_UKURS;
  }

  public void setJ_UKURS(String J_UKURS) {
    this.J_UKURS = J_UKURS;
  }
}
