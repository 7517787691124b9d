/*
 * Answers company, provider, exchange-rate and fee queries. The first three read the current
 * snapshot lists held by LawworksData on each call, filter them through a private match helper,
 * then cut a page using the 1-based pageIndex and pageSize and usually add the total match count.
 * The count methods copy their request into the matching list request so they share the same
 * filter. fee instead calls a configured HTTP endpoint on every call and converts its JSON. No
 * state is kept between calls beyond the injected collaborators.
 */
package com.caldavio.impl;

import com.google.gson.Gson;
import com.caldavio.CommonReq;
import com.caldavio.CommonRes;
import com.caldavio.enums.ErrorCodeEnum;
import com.caldavio.req.lawworks.CompanyCountReq;
import com.caldavio.req.lawworks.CompanyReq;
import com.caldavio.req.lawworks.ExchangeRateCountReq;
import com.caldavio.req.lawworks.ExchangeRateReq;
import com.caldavio.req.lawworks.ProviderCountReq;
import com.caldavio.req.lawworks.ProviderReq;
import com.caldavio.res.lawworks.CompanyRes;
import com.caldavio.res.lawworks.Fee;
import com.caldavio.res.lawworks.ProviderRes;
import com.caldavio.res.lawworks.RateRes;
import com.caldavio.res.lawworks.vo.SapExchangeRateRes;
import com.caldavio.service.LawWorksService;
import com.caldavio.util.HttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class LawWorksServiceImpl implements LawWorksService {

  /**
   * Source of the cached company, provider and rate lists; every query reads whichever list is
   * current at call time.
   */
  @Autowired
  private LawworksData lawworksData;

  /**
   * Endpoint for the fee list, fetched with a plain GET on each fee call with no caching.
   */
  @Value("${oa.fee.url}")
  private String feeUrl;

  @Autowired
  private Gson gson;

  /**
   * Filters companies by keyword, then copies one page: pageIndex 2 and pageSize 10 give begin 10
   * and inclusive end 19, so at most elements 10 to 19; count is the match total before paging,
   * and a page past the end yields an empty list.
   */
  public CommonRes company(CompanyReq req) {
    List<CompanyRes> result = lawworksData.getCompanyList();
    List<CompanyRes> realRes = matchCompany(result, req);
    int begin = (req.getPageIndex() - 1) * req.getPageSize();
    int end = req.getPageIndex() * req.getPageSize() - 1;
    result = new ArrayList<CompanyRes>();
    int length = realRes.size();
    if (!CollectionUtils.isEmpty(realRes)) {
      for (int i = begin; i < length && i <= end; i++) {
        result.add(realRes.get(i));
      }
    }
    return CommonRes.buildSuccessResp().addNewData("companys", result).addNewData("count", length);
  }

  @Override
  public CommonRes companyCount(CompanyCountReq req) {
    List<CompanyRes> list = lawworksData.getCompanyList();
    CompanyReq companyReq = new CompanyReq();
    BeanUtils.copyProperties(req, companyReq);
    List<CompanyRes> result = matchCompany(list, companyReq);
    return CommonRes.buildSuccessResp().addNewData("count", result.size());
  }

  /**
   * Returns the input list itself when it is empty or the keyword is empty, so callers must only
   * read it; otherwise it builds a new list holding just the first company whose code or name
   * equals the keyword exactly, because the loop returns on the first hit.
   */
  private List<CompanyRes> matchCompany(List<CompanyRes> result, CompanyReq req) {
    if (!CollectionUtils.isEmpty(result)) {
      String keyword = req.getKeyword();
      if (StringUtils.isEmpty(keyword)) {
        return result;
      }
      List<CompanyRes> realRes = new ArrayList<CompanyRes>();
      for (CompanyRes res : result) {
        if (keyword.equals(res.getCompanyCode()) || keyword.equals(res.getCompanyName())) {
          realRes.add(res);
          return realRes;
        }
      }
      return realRes;
    }
    return result;
  }

  @Override
  public CommonRes provider(ProviderReq req) {
    List<ProviderRes> providerRes = lawworksData.getProviderList();
    List<ProviderRes> list = matchProvider(providerRes, req);
    int begin = (req.getPageIndex() - 1) * req.getPageSize();
    int end = req.getPageIndex() * req.getPageSize() - 1;
    providerRes = new ArrayList<ProviderRes>();
    int length = list.size();
    if (!CollectionUtils.isEmpty(list)) {
      for (int i = begin; i < length && i <= end; i++) {
        providerRes.add(list.get(i));
      }
    }
    return CommonRes.buildSuccessResp().addNewData("providers", providerRes).addNewData("count",
        length);
  }

  @Override
  public CommonRes providerCount(ProviderCountReq req) {
    List<ProviderRes> providerRes = lawworksData.getProviderList();
    ProviderReq providerReq = new ProviderReq();
    BeanUtils.copyProperties(req, providerReq);
    List<ProviderRes> list = matchProvider(providerRes, providerReq);
    return CommonRes.buildSuccessResp().addNewData("count", list.size());
  }

  /**
   * Mirrors matchCompany: an exact match on code or name, returning at most one provider, and the
   * input itself when the list or keyword is empty.
   */
  private List<ProviderRes> matchProvider(List<ProviderRes> result, ProviderReq req) {
    if (!CollectionUtils.isEmpty(result)) {
      String keyword = req.getKeyword();
      if (StringUtils.isEmpty(keyword)) {
        return result;
      }
      List<ProviderRes> realRes = new ArrayList<ProviderRes>();
      for (ProviderRes res : result) {
        if (res.getCode().equals(keyword) || res.getName().equals(keyword)) {
          realRes.add(res);
          return realRes;
        }
      }
      return realRes;
    }
    return result;
  }

  @Override
  public CommonRes exchangeRate(ExchangeRateReq req) {
    List<SapExchangeRateRes> rates = lawworksData.getExchangeRateList();
    List<SapExchangeRateRes> list;
    // Neither currency given: filter on to = CNY instead; matchRate reads only the from and to
    // fields of cnyReq.
    if (StringUtils.isEmpty(req.getFrom()) && StringUtils.isEmpty(req.getTo())) {
      ExchangeRateReq cnyReq = new ExchangeRateReq();
      cnyReq.setPageSize(req.getPageIndex());
      cnyReq.setPageIndex(req.getPageIndex());
      cnyReq.setTo("CNY");
      list = matchRate(rates, cnyReq, "M");
    } else {
      list = matchRate(rates, req, "M");
    }
    // Start and inclusive end of the requested page, used as they are only when a currency was
    // given.
    int begin = (req.getPageIndex() - 1) * req.getPageSize();
    int end = req.getPageIndex() * req.getPageSize() - 1;
    List<RateRes> result = new ArrayList<RateRes>();
    int length = list.size();
    if (!CollectionUtils.isEmpty(list)) {
      // In CNY mode every match is converted, because the one-per-currency reduction must see all
      // rows before paging.
      if (StringUtils.isEmpty(req.getFrom()) && StringUtils.isEmpty(req.getTo())) {
        begin = 0;
        end = length;
      }
      for (int i = begin; i < length && i <= end; i++) {
        RateRes rateRes = new RateRes();
        // The shown currency is the source FCURR when both sides or neither side is given, and the
        // target TCURR when only one is.
        if ((StringUtils.isEmpty(req.getFrom()) && StringUtils.isEmpty(req.getTo()))
            || (!StringUtils.isEmpty(req.getFrom()) && !StringUtils.isEmpty(req.getTo()))) {
          rateRes.setCurrency(list.get(i).getFCURR());
        } else {
          rateRes.setCurrency(list.get(i).getTCURR());
        }
        rateRes.setAvailableDate(list.get(i).getGDATU());
        rateRes.setRate(list.get(i).getUKURS());
        result.add(rateRes);
      }
      if (StringUtils.isEmpty(req.getFrom()) && StringUtils.isEmpty(req.getTo())) {
        // keep the most recent rate per currency
        Map<String, RateRes> map = new HashMap<String, RateRes>();
        for (RateRes rateRes : result) {
          String currency = rateRes.getCurrency();
          RateRes existing = map.get(currency);
          if (existing == null) {
            map.put(rateRes.getCurrency(), rateRes);
          } else {
            // Subtracting from 99999999 inverts the order, so the smaller result belongs to the
            // larger available date: values 30 and 20 give 99999969 and 99999979, and the row with
            // 30 replaces the one with 20; on equal values the row seen first stays. A date that
            // does not parse as an int throws NumberFormatException.
            int o1Date = 99999999 - Integer.parseInt(rateRes.getAvailableDate());
            int o2Date = 99999999 - Integer.parseInt(existing.getAvailableDate());
            if (o1Date < o2Date) {
              map.put(currency, rateRes);
            }
          }
        }
        // HashMap iteration order is unspecified, so the currencies are not sorted across pages.
        List<RateRes> newestRates = new ArrayList<RateRes>();
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
          newestRates.add(map.get(iterator.next()));
        }
        // Here end is exclusive for subList, and both bounds are clamped to the size: with 7
        // currencies, pageIndex 2 and pageSize 5 give begin 5 and end 10, clamped to 7, so two
        // rates.
        begin = (req.getPageIndex() - 1) * req.getPageSize();
        end = req.getPageIndex() * req.getPageSize();
        length = newestRates.size();
        if (end > length) {
          end = length;
        }
        if (begin > length) {
          begin = length;
        }
        List<RateRes> page = newestRates.subList(begin, end);
        return CommonRes.buildSuccessResp().addNewData("rates", page).addNewData("count", length);
      }
      // newest date first
      Collections.sort(result, new Comparator<RateRes>() {
        @Override
        public int compare(RateRes o1, RateRes o2) {
          // The same inversion makes this ascending sort put the largest date first; only element
          // 0 is returned, the newest within the converted page slice.
          int o1Date = 99999999 - Integer.parseInt(o1.getAvailableDate());
          int o2Date = 99999999 - Integer.parseInt(o2.getAvailableDate());
          return o1Date - o2Date;
        }
      });
      List<RateRes> sortedList = new ArrayList<RateRes>();
      if (!result.isEmpty()) {
        sortedList.add(result.get(0));
      }
      return CommonRes.buildSuccessResp().addNewData("rates", sortedList);
    }
    // Reached only when no row matched; returns an empty rates list with no count.
    return CommonRes.buildSuccessResp().addNewData("rates", result);
  }

  @Override
  public CommonRes hisChangeRate(ExchangeRateReq req) {
    List<SapExchangeRateRes> rates = lawworksData.getExchangeRateList();
    List<SapExchangeRateRes> list = matchRate(rates, req, null);
    int begin = (req.getPageIndex() - 1) * req.getPageSize();
    int end = req.getPageIndex() * req.getPageSize() - 1;
    List<RateRes> result = new ArrayList<RateRes>();
    int length = list.size();
    if (!CollectionUtils.isEmpty(list)) {
      for (int i = begin; i < length && i <= end; i++) {
        RateRes rateRes = new RateRes();
        rateRes.setAvailableDate(list.get(i).getGDATU());
        // Currency is FCURR whenever to is given, whatever from is; with only from, or with
        // neither, it is TCURR.
        if ((StringUtils.isEmpty(req.getFrom()) && !StringUtils.isEmpty(req.getTo()))
            || (!StringUtils.isEmpty(req.getFrom()) && !StringUtils.isEmpty(req.getTo()))) {
          rateRes.setCurrency(list.get(i).getFCURR());
        } else {
          rateRes.setCurrency(list.get(i).getTCURR());
        }
        rateRes.setRate(list.get(i).getUKURS());
        result.add(rateRes);
      }
    }
    return CommonRes.buildSuccessResp().addNewData("rates", result).addNewData("count", length);
  }

  @Override
  public CommonRes exchangeRateCount(ExchangeRateCountReq req) {
    List<SapExchangeRateRes> rates = lawworksData.getExchangeRateList();
    ExchangeRateReq exchangeRateReq = new ExchangeRateReq();
    BeanUtils.copyProperties(req, exchangeRateReq);
    List<SapExchangeRateRes> list = matchRate(rates, exchangeRateReq, null);
    return CommonRes.buildSuccessResp().addNewData("count", list.size());
  }

  @Override
  public CommonRes fee(CommonReq req) {
    // Called with no query parameters; the body is expected to be JSON.
    String feeResult = HttpUtils.get(feeUrl, new NameValuePair[0]);
    // An empty or missing body is reported as an error from another system, which is separate from
    // the NO_DATA answer below.
    if (StringUtils.isEmpty(feeResult)) {
      return CommonRes.buildResp(ErrorCodeEnum.OTHER_SYSTEM_ERROR, "\u93c3\ue715A\u93ba\u30e5\u5f5b\u748b\u51aa\u6564\u6fb6\u8fab\u89e6\u93b4\u6828\u75c5\u93c8\u590b\u669f\u93b9\ue1bf\u7e51\u9365\ufffd");
    }
    // Gson parses into raw maps and turns JSON numbers into Double, so result must arrive as a
    // JSON string for the String cast to work.
    Map<String, Object> map = gson.fromJson(feeResult, Map.class);
    String code = (String) map.get("result");
    // Only result "1" counts as success; each data entry supplies fcCode and fcName, and any other
    // result returns NO_DATA.
    if ("1".equals(code)) {
      List<Map<String, String>> list = (List<Map<String, String>>) map.get("data");
      List<Fee> fees = new ArrayList<Fee>();
      for (Map<String, String> res : list) {
        Fee fee = new Fee();
        fee.setCode(res.get("fcCode"));
        fee.setName(res.get("fcName"));
        fees.add(fee);
      }
      return CommonRes.buildSuccessResp().addNewData("fee", fees);
    }
    return CommonRes.buildResp(ErrorCodeEnum.NO_DATA);

  }

  /**
   * Keeps only the rows that pass every filter that is given: from must equal FCURR, to must equal
   * TCURR, and type must equal KURST. An empty filter is ignored, so with none given every row is
   * copied into a new list; an empty input is returned as the same object.
   */
  private List<SapExchangeRateRes> matchRate(List<SapExchangeRateRes> result, ExchangeRateReq req,
      String type) {
    List<SapExchangeRateRes> realRes = new ArrayList<SapExchangeRateRes>();
    if (!CollectionUtils.isEmpty(result)) {
      for (SapExchangeRateRes res : result) {
        if ((!StringUtils.isEmpty(req.getFrom()) && !res.getFCURR().equals(req.getFrom()))
            || (!StringUtils.isEmpty(req.getTo()) && !res.getTCURR().equals(req.getTo()))
            || (!StringUtils.isEmpty(type) && !res.getKURST().equals(type))) {
          continue;
        } else {
          realRes.add(res);
        }
      }
      return realRes;
    }
    return result;

  }

}
