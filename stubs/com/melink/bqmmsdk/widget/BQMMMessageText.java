// Stand-in for the emoji SDK's message text view (not served by any reachable registry): a plain
// TextView that shows the message text; with no emoji pictures here, the sizes change nothing.
package com.melink.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.json.JSONArray;

public class BQMMMessageText extends TextView {

	public BQMMMessageText(Context context) {
		super(context);
	}

	public BQMMMessageText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the text; the sticker codes in emojis have no pictures here. */
	public void showMessage(String content, String type, JSONArray emojis) {
		setText(content);
	}

	public void setStickerSize(int px) {
	}

	public void setEmojiSize(int px) {
	}
}
