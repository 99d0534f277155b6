/*
 * Holder for a text row. gtv_text is cast to BQMMMessageText, so the layout must declare that
 * widget or the cast fails.
 */
package com.miroro.findingmetv.ry.adapter.holder;

import android.view.View;

import com.miroro.findingmetv.R;
import com.melink.bqmmsdk.widget.BQMMMessageText;

/**
 * 组队游戏对应的文字消息的ViewHolder
 */
public class TextMsgHolder extends MsgHolderBase {
	public BQMMMessageText msg;
	
	public TextMsgHolder(View convertView) {
		super(convertView);
		msg = (BQMMMessageText) convertView.findViewById(R.id.gtv_text);
	}
}
