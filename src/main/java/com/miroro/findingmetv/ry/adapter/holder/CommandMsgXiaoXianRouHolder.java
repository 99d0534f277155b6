/*
 * Looks up the row's content text and picture once, when the holder is built, and keeps them in
 * public fields for reuse; findViewById gives null for an id the layout lacks.
 */
package com.miroro.findingmetv.ry.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.findingmetv.R;

/**
 * 抢小鲜肉命令的消息ViewHolder
 */
public class CommandMsgXiaoXianRouHolder extends MsgHolderBase {
	public TextView tv_content;
	public ImageView iv_pic;

	public CommandMsgXiaoXianRouHolder(View convertView) {
		super(convertView);
		tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
	}
}
