// Stand-in for the Rong IM SDK's CommandMessage, used because the real SDK is not available from
// any registry; a named command whose data is a string (JSON text, or a plain value such as a prop
// type).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class CommandMessage extends MessageContent {

    private final String name;
    private final String data;

    public CommandMessage(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
