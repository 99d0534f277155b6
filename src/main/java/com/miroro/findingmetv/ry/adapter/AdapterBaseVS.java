/*
 * Base list adapter that keeps a list of T and leaves row creation and filling to subclasses.
 * getView reuses a recycled row when one is passed, otherwise calls newView, and then always calls
 * bindView with that position's item. The mutators change the shared list, and all of them except
 * delete call notifyDataSetChanged. An optional Handler lets rows post messages back to whoever
 * built the adapter.
 */
package com.miroro.findingmetv.ry.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter <br>
 * 如需使用多个layout的情况，需要复写BaseAdapter的getViewTypeCount()和getItemViewType()
 */
public abstract class AdapterBaseVS<T> extends BaseAdapter {
	/**
	 * A list passed to the constructor is stored as is, not copied, so changes made here also show
	 * in the caller's list.
	 */
	private List<T> mDatas;
	private LayoutInflater mLayoutInflater;
	private Handler mHandler;
	private Context context;

	public AdapterBaseVS(Context context) {
		this(context, null);
	}

	public AdapterBaseVS(Context context, Handler handler) {
		this(context, handler, null);
	}

	public AdapterBaseVS(Context context, Handler handler, List<T> list) {
		this.context = context;
		this.mHandler = handler;
		// A null list becomes a fresh empty ArrayList, so later methods never null-check mDatas.
		if (list == null)
			mDatas = new ArrayList<T>();
		else
			mDatas = list;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public Message obtainMessage(int msgId) {
		return mHandler.obtainMessage(msgId);
	}

	public void sendMessage(Message msg) {
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public void sendMessageDelayed(Message msg, long delayMillis) {
		if (mHandler != null) {
			mHandler.sendMessageDelayed(msg, delayMillis);
		}
	}

	public void sendEmptyMessage(int msgId) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(msgId);
		}
	}

	public Handler getHandler() {
		return mHandler;
	}

	public View inflateView(int id, ViewGroup parent) {
		return mLayoutInflater.inflate(id, parent);
	}

	public Context getContext() {
		return this.context;
	}

	public List<T> query() {
		return mDatas;
	}

	/**
	 * Inserts at index and shifts later items, so index must lie between 0 and the current size. A
	 * null list changes nothing.
	 */
	public void update(int index, List<T> list) {
		if (list != null) {
			mDatas.addAll(index, list);
			notifyDataSetChanged();
		}
	}

	public void update(List<T> list) {
		if (list != null) {
			mDatas.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears and refills in place, so the list returned by query stays the same object. A null
	 * list leaves the contents untouched.
	 */
	public void reset(List<T> list) {
		if (list != null) {
			mDatas.clear();
			mDatas.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		mDatas.clear();
		notifyDataSetChanged();
	}

	/**
	 * Removes only when index is below the size; with 3 items, index 3 is ignored. No refresh is
	 * sent, so the caller must notify.
	 */
	public void delete(int index) {
		if (mDatas.size() > index) {
			mDatas.remove(index);
		}
	}

	public void addItem(T t) {
		mDatas.add(mDatas.size(), t);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.size() > 0 ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView != null) {
			v = convertView;
		} else {
			v = newView(context, position, parent);
		}

		// Runs for both new and reused rows, so bindView must reset every field that varies per
		// item.
		bindView(v, position, getItem(position));
		return v;
	}

	protected abstract View newView(Context context, int position, ViewGroup parent);

	protected abstract void bindView(View view, int position, T item);

}
