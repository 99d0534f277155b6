/*
 * Fragment that shows chat messages in a ListView. The owner creates it with newInstance, supplies
 * an adapter through setAdapter, and passes each arriving message to onReceived. onReceived
 * filters the message, appends it and scrolls to the end. The adapter is attached in initView only
 * if setAdapter ran first, and onReceived needs both the adapter and the list view to exist. While
 * the list scrolls or flings, the shared image loader is paused.
 */
package com.miroro.findingmetv.ry.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miroro.findingmetv.R;
import com.miroro.findingmetv.model.MsgItem;
import com.miroro.findingmetv.ry.adapter.AdapterBaseVS;
import com.miroro.findingmetv.ry.adapter.holder.MsgTools.MsgType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 消息列表Fragment
 */
public class MsgListFragment extends Fragment {

	private ListView msgListView;
	private AdapterBaseVS mAdapter;

	/**
	 * Adds the fragment to the layoutId container and commits. The commit runs asynchronously, so
	 * the view does not exist yet when this returns, though setAdapter can be called right away.
	 */
	public static MsgListFragment newInstance(FragmentManager mFragmentManager, int layoutId) {
		MsgListFragment msgListFragment = new MsgListFragment();
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.add(layoutId, msgListFragment);
		fragmentTransaction.commit();
		return msgListFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_chat_list, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	protected void initView(View root) {
		msgListView = (ListView) root.findViewById(R.id.msg_listView);
		// The fragment becomes the context-menu listener, so a long press on a row calls its
		// onCreateContextMenu.
		msgListView.setOnCreateContextMenuListener(this);
		msgListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		if (mAdapter != null) {
			msgListView.setAdapter(mAdapter);
		}

	}

	/** 收到消息时回调 */
	public void onReceived(MsgItem msg) {

		// Room join and leave events, and the other listed control tags, are dropped. So are invalid
		// items, which have no layout.
		if (msg != null && !"JOINROOM".equals(msg.getMsgTag())
				&& !"OUTROOM".equals(msg.getMsgTag()) 
				&& !"jaruqun".equals(msg.getMsgTag())
				&& !"xiaoxianrou".equals(msg.getMsgTag())
				&& !"GM_SN_PROP".equals(msg.getMsgTag())
				&& !"GM_SN_HBBQ".equals(msg.getMsgTag()) 
				&& !"msgtype_invalied".equals(msg.getMsgTag())
				&& MsgType.MSGTYPE_INVALID != msg.getItemType()) {
			// addItem appends and notifies, so the new message appears as the last row.
			mAdapter.addItem(msg);
			if (mAdapter.getCount() > 0) {
				// Selecting the last index, which is count minus one, scrolls the list so the
				// newest message is visible.
				msgListView.setSelection(mAdapter.getCount() - 1);
			}
		}
	}

	/** 设置聊天内容 */
	public void setAdapter(AdapterBaseVS adapter) {
		// Only stores the adapter, which initView attaches later. Call this before the fragment's
		// view is created.
		this.mAdapter = adapter;
	}

}
