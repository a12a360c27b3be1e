/*
 * Lists connectors one per row with their name, phone and email text, reusing row views through an
 * ItemClass holder kept in each view's tag.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.vo.Connector;

import java.util.List;

/**
 * Connector list adapter
 *
 */
public class ConnectorListAdapter extends BaseAdapter {

	/**
	 * Constructing method
	 * @param context the context for the android system api
	 * @param connectorList the data for the connector list
	 */
	public ConnectorListAdapter(Context context, List<Connector> connectorList) {
		this.list = connectorList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		Connector connector = null;
		// Positions past the end give null instead of throwing.
		if (list != null && list.size() > 0 && list.size() > position) {
			connector = list.get(position);
		}
		return connector;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// For an out-of-range position or a null connector, the view passed in is returned
		// untouched, so a recycled row keeps its old text.
		if (list != null && list.size() > 0 && list.size() > position) {
			Connector connector = list.get(position);
			if (connector != null) {
				if (view == null) {
					view = inflater.inflate(R.layout.connector_list_item, null);
					itemClass = new ItemClass();
					itemClass.name = (TextView)view.findViewById(R.id.connector_list_item_name);
					itemClass.phone = (TextView)view.findViewById(R.id.connector_list_item_phone);
					itemClass.email = (TextView)view.findViewById(R.id.connector_list_item_email);
					
					view.setTag(itemClass);
				} else {
					// A recycled row already holds its holder in the tag, so the view lookups are
					// not repeated.
					itemClass = (ItemClass)view.getTag();
				}
				itemClass.name.setText(connector.name);
				itemClass.phone.setText(connector.phone);
				itemClass.email.setText(connector.email);
			}
		}
		
		return view;
	}

	class ItemClass {
		TextView name;
		TextView phone;
		TextView email;
	}
	
	
	private ItemClass itemClass;
	/**
	 * Public so callers can read or replace the data; getCount and getView read it on every call,
	 * so a new list shows on the next redraw.
	 */
	public List<Connector> list;
	private LayoutInflater inflater;
	private Context context;

}
