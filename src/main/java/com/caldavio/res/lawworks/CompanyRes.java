/*
 * Carries one company in the "companys" list of a CompanyReq reply, filled from a SAP record. The
 * test reads it back through the bean properties companyCode, companyName and currencyCode, so
 * renaming a getter changes what callers see.
 */
package com.caldavio.res.lawworks;

import java.io.Serializable;

/**
 * A company from SAP: its code (BUKRS), name (BUTXT) and currency (WAERS).
 */
public class CompanyRes implements Serializable {

  private static final long serialVersionUID = 1L;
  private String companyCode;
  private String companyName;
  private String currencyCode;

  public String getCompanyCode() {
    return companyCode;
  }

  public void setCompanyCode(String companyCode) {
    this.companyCode = companyCode;
  }

  public String getCompanyName() {
    return companyName;
  }

  public void setCompanyName(String companyName) {
    this.companyName = companyName;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public void setCurrencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
  }
}
