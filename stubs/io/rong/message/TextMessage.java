// Stand-in for the Rong IM SDK's TextMessage, used because the real SDK is not available from any
// registry; a text with an optional extra string (the app reads a JSON "type" from it).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

    private final String content;
    private final String extra;

    public TextMessage(String content, String extra) {
        this.content = content;
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }
}
