/*
 * Shared base of the message holders, which finds the avatar and user name views. Either field is
 * null if the layout lacks that id.
 */
package com.miroro.findingmetv.ry.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.findingmetv.R;

/**
 * 所有消息类的父类Holder
 */
public class MsgHolderBase {
	public ImageView head;
	public TextView name;
	public MsgHolderBase(View convertView) {
		head = (ImageView) convertView.findViewById(R.id.icon);
		name = (TextView) convertView.findViewById(R.id.tv_user_name);
	}
}
