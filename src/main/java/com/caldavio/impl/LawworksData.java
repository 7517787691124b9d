/*
 * Holds in-memory snapshots of companies, exchange rates and providers pulled from a remote API so
 * the query service can read them. Three scheduled jobs run at once and then every 300000 ms; each
 * sends a signed GET, maps the fields of the returned rows onto response objects and swaps in the
 * new list. The list fields are volatile and are replaced only when the fetch returned rows, so
 * readers see either the previous list or the complete new one, and an empty answer keeps the last
 * snapshot.
 */
package com.caldavio.impl;

import com.google.gson.Gson;
import com.caldavio.res.lawworks.CompanyRes;
import com.caldavio.res.lawworks.ProviderRes;
import com.caldavio.res.lawworks.vo.SapBaseRes;
import com.caldavio.res.lawworks.vo.SapExchangeRateRes;
import com.caldavio.util.HttpUtils;
import com.caldavio.util.SapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@EnableScheduling
@Component
public class LawworksData {

  private Logger logger = LoggerFactory.getLogger(LawworksData.class);
  /**
   * Starting empty means reads before the first refresh see no data rather than null.
   */
  private volatile List<CompanyRes> companyList = new ArrayList<>();
  private volatile List<ProviderRes> providerList = new ArrayList<ProviderRes>();
  private volatile List<SapExchangeRateRes> exchangeRateList = new ArrayList<SapExchangeRateRes>();
  /**
   * Lookup by LIFNR used during a provider refresh to drop duplicate rows.
   */
  private Map<String, ProviderRes> existsMap = new HashMap<String, ProviderRes>();
  
  @Value("${sap.app.key}")
  private String appKey;
  @Value("${sap.app.secret}")
  private String secret;
  @Value("${sap.url}")
  private String url;
  
  @Autowired
  private Gson gson;

  /**
   * Builds a fresh list and assigns it in one step, so a list that readers already hold is never
   * modified.
   */
  @Scheduled(initialDelay = 0, fixedRate = 300000L)
  public void getCompanyRes() {
    synchronized (companyList) {
      logger.info("\u93c7\u5b58\u67ca\u93b4\u621e\u67df\u6d93\u8bb3\u7d8b\u9352\u6944\u3003");
      String sapResult = getSapResult(url, "/api/portal/legal/companys", null, null);
      // Rows arrive as field-name-to-string maps under the response's returnObject.
      SapBaseRes sapCompanyRes = gson.fromJson(sapResult, SapBaseRes.class);
      List<Map<String, String>> companyRes = sapCompanyRes.getReturnObject();
      if (!CollectionUtils.isEmpty(companyRes)) {
        List<CompanyRes> companys = new ArrayList<CompanyRes>();
        for (Map<String, String> companyRe : companyRes) {
          CompanyRes res = new CompanyRes();
          res.setCompanyCode(companyRe.get("BUKRS"));
          res.setCompanyName(companyRe.get("BUTXT"));
          res.setCurrencyCode(companyRe.get("WAERS"));
          companys.add(res);
        }
        this.companyList = companys;
      }
    }
  }

  /**
   * Copies all eight rate fields as strings; the query service later parses GDATU as an int and
   * filters on FCURR, TCURR and KURST.
   */
  @Scheduled(initialDelay = 0, fixedRate = 300000L)
  public void getRates() {
    synchronized (exchangeRateList) {
      logger.info("\u93c7\u5b58\u67ca\u59f9\u56e9\u5dfc");
      String sapResult = getSapResult(url, "/api/portal/legal/exchangerates", null, null);
      SapBaseRes sapRateRes = gson.fromJson(sapResult, SapBaseRes.class);
      List<Map<String, String>> saps = sapRateRes.getReturnObject();
      if (!CollectionUtils.isEmpty(saps)) {
        List<SapExchangeRateRes> rates = new ArrayList<SapExchangeRateRes>();
        for (Map<String, String> sap : saps) {
          SapExchangeRateRes rate = new SapExchangeRateRes();
          rate.setFCURR(sap.get("FCURR"));
          rate.setFFACT(sap.get("FFACT"));
          rate.setGDATU(sap.get("GDATU"));
          rate.setJ_UKURS(sap.get("J_UKURS"));
          rate.setKURST(sap.get("KURST"));
          rate.setTCURR(sap.get("TCURR"));
          rate.setTFACT(sap.get("TFACT"));
          rate.setUKURS(sap.get("UKURS"));
          rates.add(rate);
        }
        this.exchangeRateList = rates;
      }
    }
  }

  @Scheduled(initialDelay = 0, fixedRate = 300000L)
  public void getProviderRes() {
    synchronized (providerList) {
      logger.info("\u93c7\u5b58\u67ca\u6e1a\u6d99\u67df\u6d93\u8bb3\u7d8b");
      String sapResult = getSapResult(url, "/api/portal/legal/providers", null, null);
      SapBaseRes sapProviderRes = gson.fromJson(sapResult, SapBaseRes.class);
      List<Map<String, String>> sapProvidersRes = sapProviderRes.getReturnObject();
      if (!CollectionUtils.isEmpty(sapProvidersRes)) {
        List<ProviderRes> providers = new ArrayList<ProviderRes>();
        // Reset before the loop so duplicates are checked only within this response: among rows
        // that share a LIFNR, the first row's NAME1 is kept.
        this.existsMap = new HashMap<String, ProviderRes>();
        // skip providers whose LIFNR was already added
        for (Map<String, String> sapProvidersRe : sapProvidersRes) {
          String lifnr = sapProvidersRe.get("LIFNR");
          if (existsMap.get(lifnr) == null) {
            ProviderRes providerRes = new ProviderRes();
            providerRes.setCode(sapProvidersRe.get("LIFNR"));
            providerRes.setName(sapProvidersRe.get("NAME1"));
            providers.add(providerRes);
            this.existsMap.put(lifnr, providerRes);
          }
        }
        this.providerList = providers;
      }
    }
  }
  
  
  /**
   * One millisecond timestamp goes into both the sign value and the timestamp header, so the two
   * agree; SapUtil.getSign derives the signature from path, params, body, timestamp and secret,
   * and every caller here passes null for params and body.
   */
  private String getSapResult(String url, String path, TreeMap<String, String> params, String body) {
    String timeMillis = String.valueOf(System.currentTimeMillis());
    Header[] headers =
        {new BasicHeader("app_key", appKey), new BasicHeader("sign",
            SapUtil.getSign(path, params, body, timeMillis, secret)),
            new BasicHeader("timestamp", timeMillis)};
    return HttpUtils.getSap(url + path, headers);
  }

  /**
   * These getters return the live snapshot list rather than a copy, so callers must only read it.
   */
  public List<CompanyRes> getCompanyList() {
    return companyList;
  }

  public List<ProviderRes> getProviderList() {
    return providerList;
  }

  public List<SapExchangeRateRes> getExchangeRateList() {
    return exchangeRateList;
  }

}
