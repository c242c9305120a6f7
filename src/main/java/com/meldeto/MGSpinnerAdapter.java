package com.meldeto;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.models.Category;

import java.util.ArrayList;

/**
 * Spinner adapter over Category items that inflates one layout for both the closed view and the
 * drop-down rows, leaving all binding to the listener.
 */
public class MGSpinnerAdapter extends ArrayAdapter<Category> {

	/**
	 * Implementers fill in the recycled or freshly inflated row; data is the Category at that
	 * position.
	 */
	public interface OnMGSpinnerAdapterListener {
		void OnMGSpinnerAdapterViewCreated(MGSpinnerAdapter adapter, View v,
				int position, ViewGroup parent, Object data);

		void OnMGSpinnerAdapterDropDownCreated(MGSpinnerAdapter adapter,
				View v, int position, ViewGroup parent, Object data);
	}

	OnMGSpinnerAdapterListener mCallback;
	// The context
	private Activity context;

	ArrayList<Category> data = null;
	private int mLastPosition = 1;

	private int resId;

	public MGSpinnerAdapter(Activity context, int textViewResId,
			ArrayList<Category> objects, int layoutId) {
		super(context, textViewResId, objects);
		this.context = context;
		// Rows are read from this same list, so the caller's later changes to it show up here.
		data = objects;
		resId = layoutId;
	}

	public void setOnMGSpinnerAdapterListener(OnMGSpinnerAdapterListener l) {
		try {
			mCallback = l;
		} catch (ClassCastException e) {

			throw new ClassCastException(toString()
					+ " must implement OnMGSpinnerAdapterListener");
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		// A recycled row is handed back to the listener as is, so binding must reset every field.
		if (row == null) {
			// get a reference to the Activity
			final Activity activity = context;

			// get a reference to the LayoutInflater
			final LayoutInflater inflater = activity.getLayoutInflater();

			// get the reference to our custom layout for the row
			row = inflater.inflate(resId, parent, false);
		}

		Object item = data.get(position);

		// With no listener set, the row stays as inflated and shows no item text.
		if (item != null && mCallback != null) {
			mCallback.OnMGSpinnerAdapterViewCreated(this, row, position,
					parent, item);
		}

		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		if (row == null) {
			// get a reference to the Activity
			final Activity activity = context;

			// get a reference to the LayoutInflater
			final LayoutInflater inflater = activity.getLayoutInflater();

			// get the reference to our custom layout for the row
			row = inflater.inflate(resId, parent, false);

		}

		Object item = data.get(position);

		// Drop-down rows use the same layout, so the listener alone tells them apart.
		if (item != null && mCallback != null) {
			mCallback.OnMGSpinnerAdapterDropDownCreated(this, row, position,
					parent, item);
		}

		return row;

	}
}
