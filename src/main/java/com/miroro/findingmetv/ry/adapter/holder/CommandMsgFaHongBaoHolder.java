/*
 * Holder for a command row. When created, it looks up the packet picture, the packet type label,
 * the rl1 layout and the content text once, alongside the avatar and name found by the base
 * holder, so later binds do not repeat findViewById.
 */
package com.miroro.findingmetv.ry.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.findingmetv.R;

/**
 * 组队游戏对应的发红包命令的消息ViewHolder
 */
public class CommandMsgFaHongBaoHolder extends MsgHolderBase {
	public ImageView tv_redpurse_pic;
	public TextView tv_redpurse_type;
	public RelativeLayout rl1;
	public TextView mTvContent;

	public CommandMsgFaHongBaoHolder(View convertView) {
		super(convertView);
		tv_redpurse_pic = (ImageView) convertView.findViewById(R.id.tv_redpurse_pic);
		tv_redpurse_type = (TextView) convertView.findViewById(R.id.tv_redpurse_type);
		rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
		mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
	}
}
