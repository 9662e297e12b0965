/*
 * Builds a popup menu at the bottom of the screen from a list of CustomMenuItem objects and
 * reports taps to a listener. show inflates custom_menu as a TableLayout and starts a new TableRow
 * every perLine items. It fills one custom_menu_item view per item with that item's icon and
 * caption. Each click calls the listener first and then, if hideOnSelect is set at that moment,
 * dismisses the popup. The item list may be replaced only while no popup is showing.
 */
package com.almebex;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Menu shown as a popup at the bottom of a view: the items stand in rows of custom_menu_table,
 * as many to a row as the orientation's count.
 */
public class CustomMenu {

	/**
	 * Receives the CustomMenuItem whose view was tapped.
	 */
	public interface OnMenuItemSelectedListener {
		public void MenuItemSelectedEvent(CustomMenuItem selection);
	}

	private Context context;
	private OnMenuItemSelectedListener listener;
	private LayoutInflater inflater;
	private ArrayList<CustomMenuItem> items = new ArrayList<CustomMenuItem>();
	private PopupWindow popup;
	/**
	 * Read when an item is clicked, so changing it affects a menu that is already shown.
	 */
	private boolean hideOnSelect = true;
	/**
	 * Both counts must be positive: show computes i % perLine, and a count of zero throws
	 * ArithmeticException.
	 */
	private int itemsPerLinePortrait = 3;
	private int itemsPerLineLandscape = 6;

	public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater inflater) {
		this.context = context;
		this.listener = listener;
		this.inflater = inflater;
	}

	public void setHideOnSelect(boolean hideOnSelect) {
		this.hideOnSelect = hideOnSelect;
	}

	public void setItemsPerLineInPortraitOrientation(int count) {
		itemsPerLinePortrait = count;
	}

	public void setItemsPerLineInLandscapeOrientation(int count) {
		itemsPerLineLandscape = count;
	}

	/**
	 * The items can only be replaced while the menu is hidden.
	 */
	public void setMenuItems(ArrayList<CustomMenuItem> items) throws Exception {
		if (isShowing())
			throw new Exception("Menu is showing");
		// The list is kept by reference, so later changes to it appear at the next show.
		this.items = items;
	}

	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	public void show(View parent) {
		int perLine = itemsPerLinePortrait;
		// The orientation is read on each show, so a rotation between shows changes the row width.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			perLine = itemsPerLineLandscape;

		TableLayout table = (TableLayout) inflater.inflate(R.layout.custom_menu, null);
		TableRow row = null;
		for (int i = 0; i < items.size(); i++) {
			// With six per line and seven items, indices 0 and 6 open rows, giving one row of six
			// and one row of one.
			if (i % perLine == 0) {
				row = new TableRow(context);
				table.addView(row);
			}
			final CustomMenuItem item = items.get(i);
			// Inflated against the row but not attached to it, so the row's layout parameters
			// apply before addView.
			View itemView = inflater.inflate(R.layout.custom_menu_item, row, false);
			((ImageView) itemView.findViewById(R.id.custom_menu_item_icon)).setImageResource(item.getImageResourceId());
			((TextView) itemView.findViewById(R.id.custom_menu_item_caption)).setText(item.getCaption());
			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.MenuItemSelectedEvent(item);
					if (hideOnSelect)
						hide();
				}
			});
			row.addView(itemView);
		}

		popup = new PopupWindow(table, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void hide() {
		if (popup != null)
			popup.dismiss();
	}
}
