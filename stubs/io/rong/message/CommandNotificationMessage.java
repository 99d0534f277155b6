// Stand-in for the Rong IM SDK's CommandNotificationMessage, used because the real SDK is not
// available from any registry; a named notification whose data is a JSON string (barrages, gifts,
// flashes, notices, games, red packets).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class CommandNotificationMessage extends MessageContent {

    private final String name;
    private final String data;

    public CommandNotificationMessage(String name, String data) {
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
