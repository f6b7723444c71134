/*
 * Supplies grid cells from two parallel arrays of resource ids, one for icons and one for name
 * strings. Each cell reuses a ViewHolder stored as its tag, shows the icon and name at its
 * position, and gets its background drawable reset on every bind.
 */
package com.belvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.R;

public class GridViewAdapter extends BaseAdapter{
	private Context m_oContext;
	private int[] m_arrFunctionIcons;
	private int[] m_arrFunctionNames;
	private LayoutInflater m_layoutInflater;

	public GridViewAdapter(Context a_oContext, int[] a_arrIcons,
			int[] a_arrNames)
	{
		m_oContext = a_oContext;
		m_arrFunctionIcons = a_arrIcons;
		m_arrFunctionNames = a_arrNames;
		m_layoutInflater = (LayoutInflater) m_oContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		// The icon array sets the count, so the name array, read at the same position, must be at
		// least as long.
		return m_arrFunctionIcons.length;
	}

	public Object getItem(int position)
	{
		// Cells carry no item object and no meaningful id.
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	static class ViewHolder
	{
		ImageView m_ivIcon;
		TextView m_tvName;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder m_oViewHolder;
		if (convertView == null)
		{
			convertView = m_layoutInflater.inflate(R.layout.popupwindow_item,
					null);
			m_oViewHolder = new ViewHolder();
			m_oViewHolder.m_ivIcon = (ImageView) convertView
					.findViewById(R.id.popupitem_icon);
			m_oViewHolder.m_tvName = (TextView) convertView
					.findViewById(R.id.popupitem_name);
			convertView.setTag(m_oViewHolder);
		} else
		{
			m_oViewHolder = (ViewHolder) convertView.getTag();
		}

		// A zero icon id leaves the cell empty.
		if (m_arrFunctionIcons[position] != 0)
		{
			m_oViewHolder.m_ivIcon.setImageResource(m_arrFunctionIcons[position]);
			m_oViewHolder.m_tvName.setText(m_arrFunctionNames[position]);
		} else
		{
			m_oViewHolder.m_ivIcon.setImageDrawable(null);
			m_oViewHolder.m_tvName.setText("");
		}

		// Set on every bind, so new and recycled cells get the same background drawable.
		convertView.setBackgroundDrawable(m_oContext.getResources().getDrawable(
				R.drawable.onpopupitemclickbg));

		return convertView;
	}
}
