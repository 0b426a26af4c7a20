/*
 * Resolves a host through Google Public DNS's JSON API over HTTPS. lookup runs the HTTP request on
 * TaskExecutor and waits up to 3 seconds in queryDns, then parseResult turns the JSON body into
 * InetAddress objects that carry the queried name. A timeout, a failed HTTP call or a parse error
 * each end in an empty list, and recordLookup fires only when at least one address was found.
 */
package com.lanrato.riversdk.cache;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.net.HttpManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePublicDnsProvider extends BaseDnsResolver {

    private static final String TAG = "GooglePublicDNS";

    /**
     * Built lazily by fetchUrl on first use and reused for later queries.
     */
    private HttpManager httpManager;

    public GooglePublicDnsProvider() {
    }

    private String queryDns(final String host) {
        Future<String> future = TaskExecutor.getInstance().submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String wholeLineUrl = "https://dns.google/resolve?name=" + host;
                return fetchUrl(wholeLineUrl);
            }
        }, null);

        try {
            // Blocks the caller for at most 3000 ms; a timeout, interruption or task failure all
            // land in the catch and yield an empty string, which parseResult treats as no answer.
            return future.get(3000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogHelper.w(TAG, "Google public dns lookup of '" + host + "' timeout!!!");
            LogHelper.w(TAG, e);
            return "";
        }
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        long startTime = System.currentTimeMillis();
        String jsonResultStr = queryDns(host);
        LogHelper.d(TAG, "lookup(" + host + ") cost:" + (System.currentTimeMillis() - startTime));
        List<InetAddress> result = parseResult(host, jsonResultStr);
        LogHelper.d(TAG, "lookup(" + host + ") res:" + StringUtils.describe(result));
        if (result != null && result.size() > 0) {
            recordLookup(getName(), host);
        }
        return result;
    }

    private String fetchUrl(String wholeLineUrl) {
        if (httpManager == null) {
            httpManager = new HttpManager.Builder().build();
        }
        try {
            Response response =
                    httpManager.createApi().setUrl(wholeLineUrl).setTag((Object) wholeLineUrl).addHeader("Content-Type", "application" +
                            "/json").executeSync();
            // Only a 2xx response returns its body text; any other response is closed and, like an
            // exception, turns into an empty string.
            if (null != response && response.isSuccessful()) {
                return response.body().string();
            }
            if (null != response) {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private List<InetAddress> parseResult(String domain, String jsonResultStr) {
        LogHelper.d(TAG, "parseResult hostname=" + domain + " jsonResultStr=" + jsonResultStr);
        List<InetAddress> result = new ArrayList<>();
        if (StringUtils.isEmpty(jsonResultStr)) {
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonResultStr);
            // Check status
            int status = jsonObject.optInt("Status");
            // Status is the DNS response code, and anything but 0 (NOERROR) is treated as no
            // record. A missing Status also reads as 0 through optInt.
            if (status != 0) {
                // Google doesn't has this record
                return result;
            }
            JSONArray jsonQuestions = jsonObject.optJSONArray("Question");
            if (jsonQuestions == null || jsonQuestions.length() == 0) {
                return result;
            }

            // Check domain
            JSONObject question = null;
            for (int i = 0, len = jsonQuestions.length(); i < len; i++) {
                JSONObject item = jsonQuestions.getJSONObject(i);
                // A prefix match accepts a returned name with a trailing dot: for domain a.com, a
                // question named a.com. matches.
                if (item.getString("name").startsWith(domain)) {
                    question = item;
                    break;
                }
            }
            if (question == null) {
                return result;
            }

            JSONArray jsonAnswers = jsonObject.optJSONArray("Answer");

            if (jsonAnswers == null || jsonAnswers.length() == 0) {
                return result;
            }
            // Each answer's data field is kept only if it is an IPv4 or IPv6 literal; other record
            // data, such as a CNAME target, is skipped.
            for (int i = 0, len = jsonAnswers.length(); i < len; i++) {
                JSONObject answer = jsonAnswers.getJSONObject(i);
                String data = answer.getString("data");
                // getByName runs only after the IPv4/IPv6 check, on a literal address. If it throws
                // for a data value, the catch clears every address already collected.
                if (AppInfoUtils.isIpv4(data)) {
                    // getByAddress attaches the queried domain as the host name, so the returned
                    // address reports that domain without a reverse lookup.
                    result.add(Inet4Address.getByAddress(domain, InetAddress.getByName(data).getAddress()));
                } else if (AppInfoUtils.isIpv6(data)) {
                    result.add(Inet6Address.getByAddress(domain, InetAddress.getByName(data).getAddress()));
                }
            }
        } catch (JSONException | UnknownHostException e) {
            e.printStackTrace();
            result.clear();
        }
        return result;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getPriority() {
        // Priority 2 sits between the cache resolver's 1 and the system resolver's 3.
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
