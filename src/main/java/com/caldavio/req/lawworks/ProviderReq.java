package com.caldavio.req.lawworks;

/**
 * One page of the providers that ProviderCountReq counts. Pages are 1-based.
 */
public class ProviderReq extends ProviderCountReq {

  private static final long serialVersionUID = 1L;
  private int pageIndex;
  private int pageSize;

  public int getPageIndex() {
    return pageIndex;
  }

  public void setPageIndex(int pageIndex) {
    this.pageIndex = pageIndex;
  }

  public int getPageSize() {
    return pageSize;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }
}
