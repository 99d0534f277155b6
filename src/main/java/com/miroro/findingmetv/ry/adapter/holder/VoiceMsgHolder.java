/*
 * Holder for a voice row. It caches the recorder_length layout, the recorder_time text and the
 * id_recorder_anim view, alongside the avatar and name from the base holder.
 */
package com.miroro.findingmetv.ry.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.findingmetv.R;

public class VoiceMsgHolder extends MsgHolderBase{
	public View voiceAnim;
	public LinearLayout voiceLength;
	public TextView voiceTime;
	
	public VoiceMsgHolder(View convertView) {
		super(convertView);
		voiceLength = (LinearLayout) convertView.findViewById(R.id.recorder_length);
		voiceTime = (TextView) convertView.findViewById(R.id.recorder_time);
		voiceAnim = convertView.findViewById(R.id.id_recorder_anim);
	}
	
}
