package com.renrador.smandroid.data.request;

import com.renrador.smandroid.data.delegate.Delegate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Audit request to the internal API. The messages are joined with commas and
 * sent in the action header.
 *
 */
public class APIAuditRequest extends APIRequest {

    private static final String API_CALL_AUDIT = "audit";
    private static final String ACTION_HEADER = "action";

    private String action;

    public APIAuditRequest(List<String> requestMessages) {
        super(API_CALL_AUDIT);

        init(requestMessages);
    }

    public APIAuditRequest(List<String> requestMessages, Delegate<String>[] delegate) {
        super(API_CALL_AUDIT, delegate);

        init(requestMessages);
    }

    private void init(List<String> requestMessages) {
        // This runs after super(), so the device headers from APIRequest are already set and the
        // action header follows them.
        action = getAction(requestMessages);

        addHeader(ACTION_HEADER, action);
    }

    private String getAction(List<String> requestMessages) {
        List<String> escapedStrings = new ArrayList<>();

        // commas separate the messages, so they are replaced inside a message
        for (String message : requestMessages) {
            // replaceAll takes a regex, but a comma has no special meaning there, so it is
            // replaced literally. For example, ["a,b", "c"] is joined as "a.b,c". A null message
            // throws NullPointerException.
            escapedStrings.add(message.replaceAll(",", "."));
        }

        // An empty list gives an empty action header value.
        return StringUtils.join(escapedStrings, ",");
    }
}
