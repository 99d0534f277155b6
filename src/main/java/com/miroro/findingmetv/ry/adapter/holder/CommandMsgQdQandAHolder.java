/*
 * Looks up the row's question and answer text views once, when the holder is built, and keeps them
 * in public fields for binding; findViewById gives null for an id the layout lacks.
 */
package com.miroro.findingmetv.ry.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.miroro.findingmetv.R;

/**
 * 问和答结果的消息ViewHolder
 */
public class CommandMsgQdQandAHolder extends MsgHolderBase {
	public TextView tvQuestion;
	public TextView tvAnswer;

	public CommandMsgQdQandAHolder(View convertView) {
		super(convertView);
		tvQuestion = (TextView) convertView.findViewById(R.id.tv_question);
		tvAnswer = (TextView) convertView.findViewById(R.id.tv_answer);
	}
}
