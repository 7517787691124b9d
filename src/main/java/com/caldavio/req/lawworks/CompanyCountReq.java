package com.caldavio.req.lawworks;

import com.caldavio.CommonReq;

/**
 * Counts the companies whose code or name equals the keyword; an empty keyword counts all.
 */
public class CompanyCountReq extends CommonReq {

  private static final long serialVersionUID = 1L;
  private String keyword;

  public String getKeyword() {
    return keyword;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }
}
