// Stand-in for the Google API Client's AndroidHttp: instead of a transport to the network it gives
// one that plays the People service for the account a test gave GoogleSignIn.setTestAccount (read
// when the transport is made), so no request leaves the machine. GET .../v1/people/me is answered
// with {"resourceName":"people/me","birthdays":[{"date":{"year":Y,"month":M,"day":D}}]}, leaving
// out the parts of the birthday that are null and the birthdays array when all are; with no
// account it answers 401; any other request 404.
package com.google.api.client.extensions.android.http;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class AndroidHttp {
    private AndroidHttp() {
    }

    public static HttpTransport newCompatibleTransport() {
        // A later setTestAccount does not reach a transport that has already been made.
        final GoogleSignInAccount account = GoogleSignIn.getTestAccount();
        return new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, String url) {
                MockLowLevelHttpRequest request = new MockLowLevelHttpRequest(url);
                request.setResponse(answer(method, url, account));
                return request;
            }
        };
    }

    private static MockLowLevelHttpResponse answer(String method, String url, GoogleSignInAccount account) {
        String path = URI.create(url).getPath();
        // Any host matches here; only the method and the end of the path are checked.
        if (!"GET".equals(method) || path == null || !path.endsWith("/v1/people/me")) {
            return json(404, error(404, "Requested entity was not found.", "NOT_FOUND"));
        }
        if (account == null) {
            return json(401, error(401, "Request is missing required authentication credential.",
                    "UNAUTHENTICATED"));
        }
        List<String> parts = new ArrayList<>();
        if (account.getPeopleBirthYear() != null) {
            parts.add("\"year\":" + account.getPeopleBirthYear());
        }
        if (account.getPeopleBirthMonth() != null) {
            parts.add("\"month\":" + account.getPeopleBirthMonth());
        }
        if (account.getPeopleBirthDay() != null) {
            parts.add("\"day\":" + account.getPeopleBirthDay());
        }
        String body = "{\"resourceName\":\"people/me\"";
        if (!parts.isEmpty()) {
            body += ",\"birthdays\":[{\"date\":{" + String.join(",", parts) + "}}]";
        }
        return json(200, body + "}");
    }

    private static String error(int code, String message, String status) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message
                + "\",\"status\":\"" + status + "\"}}";
    }

    private static MockLowLevelHttpResponse json(int status, String body) {
        return new MockLowLevelHttpResponse()
                .setStatusCode(status)
                .setContentType("application/json; charset=UTF-8")
                .setContent(body);
    }
}
