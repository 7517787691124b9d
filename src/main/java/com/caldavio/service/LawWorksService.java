package com.caldavio.service;

import com.caldavio.CommonReq;
import com.caldavio.CommonRes;
import com.caldavio.req.lawworks.CompanyCountReq;
import com.caldavio.req.lawworks.CompanyReq;
import com.caldavio.req.lawworks.ExchangeRateCountReq;
import com.caldavio.req.lawworks.ExchangeRateReq;
import com.caldavio.req.lawworks.ProviderCountReq;
import com.caldavio.req.lawworks.ProviderReq;

/**
 * The Dubbo service that serves the SAP lists and the OA fee types to other systems.
 */
public interface LawWorksService {

  CommonRes company(CompanyReq req);

  CommonRes companyCount(CompanyCountReq req);

  CommonRes provider(ProviderReq req);

  CommonRes providerCount(ProviderCountReq req);

  CommonRes exchangeRate(ExchangeRateReq req);

  CommonRes hisChangeRate(ExchangeRateReq req);

  CommonRes exchangeRateCount(ExchangeRateCountReq req);

  CommonRes fee(CommonReq req);
}
