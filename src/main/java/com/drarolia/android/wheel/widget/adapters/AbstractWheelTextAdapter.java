package com.drarolia.android.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for wheel adapters whose rows are a layout holding one TextView. Each row is inflated from
 * itemResource (or a reused view is taken) and getItemText(index) is put into the TextView with id
 * itemTextResource; an id of 0 means the row view itself is the TextView.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected LayoutInflater inflater;
	protected int itemResource;
	protected int itemTextResource;
	private List<DataSetObserver> dataSetObservers;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.inflater = LayoutInflater.from(context);
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/**
	 * Returns the text shown for the row at index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(itemResource, parent, false);
		setText(view, getItemText(index));
		return view;
	}

	/** An empty row is an ordinary row with no text, so it has the same height. */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(itemResource, parent, false);
		setText(view, "");
		return view;
	}

	private void setText(View view, CharSequence text) {
		View textView = itemTextResource == 0 ? view : view.findViewById(itemTextResource);
		if (textView instanceof TextView) {
			((TextView) textView).setText(text != null ? text : "");
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (dataSetObservers == null) {
			dataSetObservers = new ArrayList<DataSetObserver>();
		}
		dataSetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (dataSetObservers != null) {
			dataSetObservers.remove(observer);
		}
	}
}
