/*
 * Group chat adapter in which each MsgItem's item type picks the row layout, its holder and its
 * fill routine, all through MsgTools. newView inflates by type and stores a holder as the view's
 * tag. bindView first decides whether the row shows its time, then passes the row to the MsgTools
 * handler for that type. getItemViewType returns the same type, so a reused row always matches its
 * layout.
 */
package com.miroro.findingmetv.ry.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.miroro.findingmetv.model.MsgItem;
import com.miroro.findingmetv.ry.adapter.holder.MsgTools;
import com.miroro.findingmetv.ry.adapter.holder.MsgTools.MsgType;
import com.miroro.findingmetv.utils.TimeUtils;

import java.util.List;

public class GroupChatAdapter extends AdapterBaseVS<MsgItem> {
	private MsgTools msgTools;
	/**
	 * ListView expects getItemViewType to return values from 0 up to one below this count, so item
	 * types must lie in 0 to 11.
	 */
	private final int VIEW_TYPE_COUNT = 12;

	public GroupChatAdapter(Context context, Handler handler, List<MsgItem> mData) {
		super(context, handler, mData);
		msgTools = new MsgTools(context);
	}

	public GroupChatAdapter(Context context, Handler handler) {
		this(context, handler, null);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		// The type is read when the row is created, so the inflated layout and its holder match
		// what bindView expects when the row is reused.
		MsgItem item = getItem(position);
		int type = item.getItemType();
		View view = msgTools.inflateViewById(this, type);
		msgTools.setTagWithHolder(type, view);
		return view;
	}

	@Override
	protected void bindView(View view, int position, MsgItem item) {
		boolean isShow = false;
		if (position == 0) {
			isShow = true;
		}

		// Each later row compares its received time with the row above and shows its time only
		// when TimeUtils.is5Diff returns true.
		if (position > 0) {
			long previous = getItem(position - 1).getReceivedTime();
			long current = item.getReceivedTime();
			if (TimeUtils.is5Diff(previous, current)) {
				isShow = true;
			}
		}
		// This is recomputed on every bind, because a reused row may now sit under a different
		// neighbour.
		item.setShowTime(isShow);

		int type = item.getItemType();
		// Dice, finger and system-packet rows share the red-packet handler. Any type without a case
		// leaves the view unbound.
		switch (type) {
			// The text, image and voice handlers take the GROUP label as an extra argument; the
			// command handlers do not.
			case MsgType.MSGTYPE_OTHER_TEXT:
				msgTools.handleTextMessage(getContext(), view, item, "GROUP");
				break;

			case MsgType.MSGTYPE_OTHER_IMAGE:
				msgTools.handleImageMessage(getContext(), view, item, "GROUP");
				break;
			case MsgType.MSGTYPE_OTHER_VOICE:
				msgTools.handleVoiceMessage(getContext(), view, item, "GROUP");
				break;
			case MsgType.MSGTYPE_OTHER_FAHONGBAO:
				msgTools.handleFHBCommandMessage(getContext(), view, item);
				break;
			case MsgType.MSGTYPE_OTHER_QIANGHONGBAO:
				msgTools.handleQHBCommandMessage(getContext(), view, item);
				break;
			case MsgType.MSGTYPE_OTHER_QIANGXIAOXIANROU:
				msgTools.handleQXXRCommandMessage(getContext(), view, item);
				break;
			case MsgType.MSGTYPE_OTHER_QANDA_MESSAGE:
				msgTools.handleFQHBCommandMessage(getContext(), view, item);
				break;
			case MsgType.MSGTYPE_OTHER_QDQANDA_MESSAGE:
				msgTools.handleQdQandACommandMessage(getContext(), view, item);
				break;
			case MsgType.MSGTYPE_OTHER_DICE_MESSAGE:
				msgTools.handleFHBCommandMessage(getContext(), view, item);
				break;
			case MsgType.MSGTYPE_OTHER_FINGER_MESSAGE:
				msgTools.handleFHBCommandMessage(getContext(), view, item);
				break;
			case MsgType.MSGTYPE_SEND_SYS_PACKET:
				msgTools.handleFHBCommandMessage(getContext(), view, item);
				break;
		}
	}

	/**
	 * Must agree with the type used in newView, or a recycled row of one layout could be bound as
	 * another.
	 */
	@Override
	public int getItemViewType(int position) {
		MsgItem item = getItem(position);
		return item.getItemType();
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
}
