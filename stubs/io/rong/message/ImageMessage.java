// Stand-in for the Rong IM SDK's ImageMessage, used because the real SDK is not available from any
// registry; extra carries the picture's width/height ratio as a decimal string.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    private final Uri remoteUri;
    private final Uri localUri;
    private final String extra;

    public ImageMessage(Uri remoteUri, Uri localUri, String extra) {
        this.remoteUri = remoteUri;
        this.localUri = localUri;
        this.extra = extra;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public String getExtra() {
        return extra;
    }
}
