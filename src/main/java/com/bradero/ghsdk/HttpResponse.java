package com.bradero.ghsdk;

import java.util.List;
import java.util.Map;

/**
 * The result of Util.sendHttpRequest: status 0, null headers and null body when no response came.
 */
public class HttpResponse {
    public final int status;
    public final Map<String, List<String>> headers;
    public final byte[] body;

    public HttpResponse(int status, Map<String, List<String>> headers, byte[] body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }
}
