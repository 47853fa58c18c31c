/* Stand-in for the HTTP library com.android.pc: the server's reply to one request, as JSON. */
package com.android.pc.ioc.internet;

import org.json.JSONObject;

public class ResponseEntity {
    private final int status;
    private final JSONObject response;

    public ResponseEntity(int status, JSONObject response) {
        this.status = status;
        this.response = response;
    }

    /** Whether the reply reports success ("success": true). */
    public boolean isSuccessResult() {
        return response.optBoolean("success");
    }

    public String getMessage() {
        return response.isNull("msg") ? null : response.optString("msg");
    }

    public JSONObject getResponse() {
        return response;
    }

    public JSONObject getContent() {
        return response;
    }

    @Override
    public String toString() {
        return "ResponseEntity[" + status + "] " + response;
    }
}
