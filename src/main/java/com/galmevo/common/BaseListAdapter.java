package com.galmevo.common;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 列表适配器基类，如果需要从xml文件解析view并且加入到视图中
 *
 * @param <T> 列表项目类型
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	/** 所有列表项目信息 */
	protected List<T> mDataSource = null;
	/** 上下文 */
	protected Context mContext = null;
	/** listview对象 */
	private ListView mListView = null;
	
	/**
	 * 默认构造函数
	 */
	public BaseListAdapter() {
	}
	
	/**
	 * 构造函数,根据给定上下文构造适配器
	 * @param ctx 上下文
	 */
	public BaseListAdapter(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * 构造函数,根据给定数据源构造适配器
	 * @param ctx 上下文
	 * @param source 数据源
	 */
	public BaseListAdapter(Context ctx, List<T> source) {
		setContext(ctx);
		setDataSource(source);
	}
	
	/**
	 * 构造函数,根据给定数据源构造适配器, 在需要给sub设置context的时候，就不能进行构造，必须单独使用set
	 * @param source 数据源
	 */
	public BaseListAdapter(List<T> source){
		// This constructor leaves mContext null and, unlike setDataSource, does not call
		// notifyDataSetChanged.
		mDataSource = source;
	}
	
	/**
	 * 设置列表项目数据源
	 * @param source -
	 */
	public void setDataSource(List<T> source) {
		this.mDataSource = source;
		notifyDataSetChanged(); // 刷新列表
	}
	
	/**
	 * 设置上下文
	 * @param ctx context
	 */
	public void setContext(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * 获取上下文
	 * @return 返回上下文对象
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 设置listview对象
	 * @param listView -
	 */
	public void setListView(ListView listView) {
		this.mListView = listView;
	}

	/**
	 * 获取listview对象
	 * @return -
	 */
	public ListView getListView() {
		return mListView;
	}

	
	@Override
	public int getCount() {
		// A null data source shows as an empty list instead of failing.
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		// The position goes straight to List.get, so a position outside the list throws
		// IndexOutOfBoundsException.
		return mDataSource == null ? null : mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change when rows are inserted or removed.
		return position;
	}
	
}
