/*
 * Holder for a question row. It adds the tv_content text view to the avatar and name found by the
 * base holder.
 */
package com.miroro.findingmetv.ry.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.miroro.findingmetv.R;

/**
 * 每人答答对应的问题的消息ViewHolder
 */
public class QuestionMsgHolder extends MsgHolderBase {
    public TextView tv_content;

    public QuestionMsgHolder(View convertView) {
        super(convertView);
        tv_content = (TextView) convertView.findViewById(R.id.tv_content);
    }
}
