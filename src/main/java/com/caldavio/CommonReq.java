package com.caldavio;

import java.io.Serializable;

/**
 * Serializable base of the requests that consumers send through Dubbo.
 */
public class CommonReq implements Serializable {

  private static final long serialVersionUID = 1L;
}
