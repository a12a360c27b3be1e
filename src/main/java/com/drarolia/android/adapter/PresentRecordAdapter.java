/*
 * Lists present records in a ListView and lets the user act on each one according to its status. A
 * record whose status is "0" makes its row open a detail screen with the record attached, while
 * any other status shows a delete control instead. Deleting shows a shared progress dialog and
 * calls EticketService off the main thread. On success it removes the matching record from the
 * public list and refreshes the view. On failure it shows the service's error message, a
 * no-network notice or a generic failure message.
 */
package com.drarolia.android.adapter;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.activity.PresentRecordActivity;
import com.drarolia.android.activity.PresentRecordDetailActivity;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.PresentRecord;
import com.drarolia.android.service.EticketService;

import java.util.List;

public class PresentRecordAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	public List<PresentRecord> list;
	private ProgressDialog progressDialog;
	private PresentRecordActivity activity;
	private Application application;

	public PresentRecordAdapter(Context context, List<PresentRecord> list,
			PresentRecordActivity activity, Application application) {
		super();
		this.context = context;
		this.application = application;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.activity = activity;
		// One dialog is built here and reused by every delete; the back key can cancel it, but
		// touching outside it cannot.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle(R.string.please_wait);
		progressDialog.setMessage("正在删除...");
	}

	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	public Object getItem(int position) {
		PresentRecord obj = null;
		if (list != null && list.size() > 0 && list.size() > position) {
			obj = list.get(position);
		}
		return obj;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the end of the list or a null record leaves convertView as it was given.
		if (list != null && list.size() > 0 && list.size() > position) {
			PresentRecord record = list.get(position);
			if (record != null) {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.present_record_list_item, null);
				}

				// 实例化控件
				ItemClass itemClass = new ItemClass();
				// This holder is never stored in the row's tag, so it is rebuilt and its views are
				// looked up again on every bind.
				itemClass.clickLayout = (LinearLayout) convertView
						.findViewById(R.id.present_record_list_item_clicklayout);
				itemClass.receiverView = (TextView) convertView
						.findViewById(R.id.present_record_list_item_receiver);
				itemClass.productNameView = (TextView) convertView
						.findViewById(R.id.present_record_list_item_productname);
				itemClass.eticketsNumView = (TextView) convertView
						.findViewById(R.id.present_record_list_item_etickets_num);
				itemClass.brandNameView = (TextView) convertView
						.findViewById(R.id.present_record_list_item_brandname);
				itemClass.statusView = (TextView) convertView
						.findViewById(R.id.present_record_list_item_eticket_status);
				itemClass.deleteView = (TextView) convertView
						.findViewById(R.id.present_record_list_item_delete_view);
				itemClass.arrowsView = (ImageView) convertView
						.findViewById(R.id.present_record_list_item_arrows_iv);

				itemClass.receiverView.setText(record.getRecipient());

				StringBuffer pNameStr = new StringBuffer();
				pNameStr.append(record.getProductName());
				// The type is appended in parentheses only when it is non-blank; for example, Tea
				// with type Green gives Tea(Green).
				if (record.getProductType() != null
						&& !"".equals(record.getProductType().trim())) {
					pNameStr.append("(" + record.getProductType() + ")");
				}
				itemClass.productNameView.setText(pNameStr);

				if (record.getNum() != null) {
					itemClass.eticketsNumView.setText(record.getNum() + "张");
				} else {
					itemClass.eticketsNumView.setText("");
				}
				itemClass.brandNameView.setText(record.getBrandName());

				itemClass.statusView.setText(record.getStatusDesc());
				// Status is compared as the string "0", so a null status counts as not 0 and gets
				// the delete control.
				if (record.getStatus() != null
						&& "0".equals(record.getStatus())) {
					itemClass.deleteView.setVisibility(View.GONE);
					itemClass.arrowsView.setVisibility(View.VISIBLE);
					// A new listener is made on each bind so that it holds the record currently
					// shown in this row.
					itemClass.clickLayout.setOnClickListener(new ToDetailListener(
							record));
				} else {
					itemClass.deleteView.setVisibility(View.VISIBLE);
					itemClass.arrowsView.setVisibility(View.INVISIBLE);
					// a recycled row may still carry a detail listener
					itemClass.clickLayout.setOnClickListener(null);
					itemClass.deleteView.setOnClickListener(new DeleteRecordListener(
							record));
				}
			}
		}
		return convertView;
	}

	class DeleteRecordListener implements View.OnClickListener {

		PresentRecord deleteRecord;

		public DeleteRecordListener(PresentRecord record) {
			this.deleteRecord = record;
		}

		public void onClick(View v) {
			// The dialog is shown only when a context is present. onPostExecute dismisses it only
			// if it is still showing, because the user may already have cancelled it.
			if (progressDialog != null && context != null) {
				progressDialog.show();
			}
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					// Runs on a background thread; a result of 0 is read as success below, and
					// anything else as failure.
					return EticketService.getInstance().deletePresentRecord(
							deleteRecord.getId(), context, application);
				}

				@Override
				protected void onPostExecute(Integer result) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (result != null && result.intValue() == 0) {
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
								.show();
						// Matching by id rather than by the row's position finds the record even
						// if the list changed while the request ran. Only the first match is
						// removed before the method returns.
						for (int i = 0; i < list.size(); i++) {
							PresentRecord record = list.get(i);
							if (record != null
									&& record.getId().intValue() == deleteRecord
											.getId().intValue()) {
								list.remove(i);
								notifyDataSetChanged();
								return;
							}
						}
					} else {
						// The service's static errorMessage takes priority. Without one, a missing
						// network gives the not_network text, and otherwise a generic failure
						// message is shown.
						if (EticketService.errorMessage != null) {
							Toast.makeText(context,
									EticketService.errorMessage,
									Toast.LENGTH_LONG).show();
						} else {
							if (!Waiter.netWorkAvailable(context)) {
								Toast.makeText(context,
										R.string.not_network, Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(context, "删除操作失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}.execute();
		}
	}

	class ToDetailListener implements View.OnClickListener {

		PresentRecord detailRecord;

		public ToDetailListener(PresentRecord record) {
			this.detailRecord = record;
		}

		public void onClick(View v) {
			Intent intent = new Intent(context,
					PresentRecordDetailActivity.class);
			// The record is attached to the intent as an extra under the key present_record.
			intent.putExtra("present_record", detailRecord);
			context.startActivity(intent);
		}

	}

	/**
	 * Holds the row's views for a single bind, including the clickable area and the delete control
	 * whose listeners depend on status.
	 */
	class ItemClass {
		LinearLayout clickLayout;
		TextView receiverView;
		TextView productNameView;
		TextView eticketsNumView;
		TextView brandNameView;
		TextView statusView;
		TextView deleteView;
		ImageView arrowsView;
	}
}
