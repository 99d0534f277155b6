/*
 * Holder that adds the iv_photo ImageView to the avatar and name found by the base holder.
 */
package com.miroro.findingmetv.ry.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.miroro.findingmetv.R;

public class ImageMsgHolder extends MsgHolderBase {
	public ImageView ivphoto;

	public ImageMsgHolder(View convertView) {
		super(convertView);
		ivphoto = (ImageView) convertView.findViewById(R.id.iv_photo);
	}
}
