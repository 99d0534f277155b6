/*
 * Holder that finds a command row's photo and type images once, in addition to the avatar and name
 * from the base holder.
 */
package com.miroro.findingmetv.ry.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.miroro.findingmetv.R;

/**
 * 组队游戏对应的抢红包命令的消息ViewHolder
 */
public class CommandMsgQiangHongBaoHolder extends MsgHolderBase {
	public ImageView iv_photo;
	public ImageView iv_type;

	public CommandMsgQiangHongBaoHolder(View convertView) {
		super(convertView);
		iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
		iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
	}

}
