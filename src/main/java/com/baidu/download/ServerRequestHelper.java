/*
 * Asks the PCS quota endpoint about the account behind the access token and returns an
 * AccountInfoResult. The transport error message is copied into the status, and quota and used are
 * copied out of the JSON body when it parses.
 */
package com.baidu.download;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** Account call of the store: the quota and used space of the token's user. */
public class ServerRequestHelper extends PcsApiBase {
    public final AccountInfoResult getAccountInfo() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("method", "info"));
        params.add(new BasicNameValuePair("access_token", getAccessToken()));
        AccountInfoResult result = new AccountInfoResult();
        HttpResult httpResult = executeRequest(new HttpGet(PCS_HOST + "/rest/2.0/pcs/quota?" + buildQueryString(params)));
        result.status.message = httpResult.errorMessage;
        // readJson gets result.status along with the response. With no response, no JSON is read,
        // and quota and used keep the values AccountInfoResult gives them.
        JSONObject json = (httpResult.response == null) ? null : readJson(httpResult.response, result.status);
        if (json != null) {
            // optLong yields 0 when a key is absent, so a reply without quota or used reads as
            // zero rather than failing.
            result.quota = json.optLong("quota");
            result.used = json.optLong("used");
        }
        return result;
    }
}
