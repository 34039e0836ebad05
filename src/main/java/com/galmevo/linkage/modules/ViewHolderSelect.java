/*
 * Binds a UserConfigExport whose range lists selectable options to a row with a tappable bar and a
 * dropdown ListView. setViewHolder shows the label and unit of the entry at getUserConfigIndex,
 * sizes the dropdown so every entry fits, and installs a bar listener that opens or closes the
 * list by flipping listIsShow. ListMenuAdapter fills the dropdown with ViewHolderMenu rows.
 * Tapping one of those rows writes the entry's value back through setValue, updates the shown text
 * and closes the list. The bar listener and the row listeners share listIsShow, viewBtn and
 * listMenu, so they must keep the flag and the list's visibility in step.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.data.UserConfigExport;

/**
 * 选择ViewHolder
 * 
 *
 */
public class ViewHolderSelect extends CommViewHolder {

	public RelativeLayout bar;
	public TextView txvValue;
	public ImageView viewBtn;
	public ListView listMenu;
	/**
	 * True while the dropdown is open; the bar listener flips it and a menu selection sets it back
	 * to false, matching listMenu's visibility.
	 */
	public boolean listIsShow = false;
	
	/**
	 * 构造函数
	 */
	public ViewHolderSelect(LayoutInflater mInflater) {
		// 加载布局
		itemRoot = mInflater.inflate(R.layout.list_item_mode_select, null);

		// 初始化控件
		bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		viewBtn = (ImageView) itemRoot.findViewById(R.id.view_btn);
		listMenu = (ListView) itemRoot.findViewById(R.id.listView_more_menu);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
	}

	/**
	 * 设置数据
	 */
	@Override
	public void setViewHolder(Object msg, final Context ctx, int groupPosition, int childPosition) {
		// 转型为当前数据格式
		final UserConfigExport export = (UserConfigExport) msg;
		
		// 设置公用标题与下箭头
		setCommHolderTitle(export.title);
		setImvIsShow(childPosition);
				
		// A null or empty range clears the value text, menu adapter and bar listener, then
		// returns before the menu height is set.
		if (export.range == null || export.range.size()<=0) {
			txvValue.setText("");
			listMenu.setAdapter(new ListMenuAdapter(export));
			bar.setOnClickListener(null);
			return;
		}
		
		// Header text is the label of the currently configured entry followed by the unit, so
		// getUserConfigIndex must return an index within range.
		txvValue.setText(new StringBuilder().append(export.range.get(export.getUserConfigIndex()).label).append(export.getUserConfigUnit()).toString());
		
		// 设置列表框宽高
		ViewGroup.LayoutParams p = listMenu.getLayoutParams();
		// FILL_PARENT is the older name of MATCH_PARENT, so the dropdown spans the row's width.
		p.width = ViewGroup.LayoutParams.FILL_PARENT;
		final int itemLength = export.range.size();
		// Height fits all entries without scrolling: n rows of control_main height plus n-1
		// dividers, e.g. 3 entries, 48px rows and 1px dividers give 3*48+2 = 146px, with any
		// fraction truncated by the cast.
		p.height = (int) (itemLength * ctx.getResources().getDimension(R.dimen.control_main) + listMenu.getDividerHeight() * (itemLength - 1));
		listMenu.setLayoutParams(p);
		
		// 下拉菜单内容
		listMenu.setAdapter(new ListMenuAdapter(export));
		
		// 给控件设置监听
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置显示与影藏
				listIsShow = !listIsShow;

				// Opening shows the list with the expanded arrow; closing uses GONE so the hidden
				// list takes no space in the row.
				if(listIsShow){
					viewBtn.setImageResource(R.drawable.mode_select_expland);
					listMenu.setVisibility(View.VISIBLE);
				}else{
					viewBtn.setImageResource(R.drawable.mode_select_colse);
					listMenu.setVisibility(View.GONE);
				}
				
			}
		});
	}

	/**
	 * 下拉列表
	 *
	 */
	public class ListMenuAdapter extends BaseAdapter{

		/**
		 * Export whose range backs the rows; the null checks below treat a null export or range as
		 * an empty list.
		 */
		UserConfigExport msg;

		public ListMenuAdapter(UserConfigExport msg){
			this.msg = msg;
		}

		@Override
		public int getCount() {
			// Zero for a null export or null range, so the adapter set in the empty-range branch
			// of setViewHolder shows no rows.
			return (msg == null || msg.range == null) ? 0 : msg.range.size();
		}

		@Override
		public Object getItem(int position) {
			// Null when there are no entries; otherwise position is expected to be inside range.
			return getCount() == 0 ? null : msg.range.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			

			ViewHolderMenu holderMenu;
			// Reuses recycled rows: a ViewHolderMenu is inflated only when convertView is null,
			// and otherwise the holder stored in the view's tag is read back.
			if (convertView == null) {
				holderMenu = new ViewHolderMenu(mInflater);
				convertView = holderMenu.itemRoot;
				convertView.setTag(holderMenu);
			} else {
				holderMenu = (ViewHolderMenu) convertView.getTag();
			}
			
			// Guards the position against the range size; a row past it keeps whatever text and
			// listener a recycled view already had.
			if (msg != null && msg.range != null && msg.range.size() > position) {
				holderMenu.txvMenu.setText(new StringBuilder().append(msg.range.get(position).label).append(msg.getUserConfigUnit()).toString());
				holderMenu.txvMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Writes the chosen entry's value to the export, then shows the same label
						// and unit text as the header and closes the list exactly as the bar's
						// closing branch does.
						msg.setValue(msg.range.get(position).value);
						txvValue.setText(new StringBuilder().append(msg.range.get(position).label).append(msg.getUserConfigUnit()).toString());
						
						// 菜单取消
						listIsShow = false;
						viewBtn.setImageResource(R.drawable.mode_select_colse);
						listMenu.setVisibility(View.GONE);
						
					}
				});
			}
			return convertView;
		}
		
	}

	/**
	 * 菜单选项
	 *
	 */
	public class ViewHolderMenu{
		/**
		 * Root view of one menu row and the text inside it, filled in by ListMenuAdapter.getView.
		 */
		private View itemRoot;
		private TextView txvMenu;

		public ViewHolderMenu(LayoutInflater mInflater) {
			itemRoot = mInflater.inflate(R.layout.modules_select_list_item_menu, null);
			txvMenu = (TextView) itemRoot.findViewById(R.id.txv_menu_title);
		}
	}
}
