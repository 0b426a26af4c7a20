package com.lanrato.riversdk.parser;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The response body as text; null when there is none.
 */
public class StringParser implements ResponseParser<String> {

    private int code;

    @Override
    public String parse(Response response) throws Exception {
        code = response.code();
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }

    @Override
    public int getCode() {
        return code;
    }
}
