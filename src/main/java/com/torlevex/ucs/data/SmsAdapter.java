/*
 * List adapter that shows SmsItem objects in rows of the sms_row layout, one item per position;
 * getView fills each row's address, date, body and avatar views from the item at that position.
 */
package com.torlevex.ucs.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlevex.ucs.R;

import java.util.List;

public class SmsAdapter extends ArrayAdapter {
	  private final Context context;
	  private final List  items;

	  public SmsAdapter(Context context, List	 items) {
	    super(context,R.layout.sms_row, items);
	    this.context = context;
	    this.items = items;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent)
	  {
	    // A recycled row is reused and only its four views are refilled; new rows are inflated
	    // without attaching to the parent, which adds them itself. Every element of items must be
	    // an SmsItem or the casts fail, and a null photo clears the avatar.
	    View rowView = convertView;

	    if (rowView == null) {
	      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      rowView= inflater.inflate(R.layout.sms_row, parent, false);
	    }


	    TextView address = (TextView) rowView.findViewById(R.id.s_address);
	    TextView date = (TextView) rowView.findViewById(R.id.s_date);
	    TextView body = (TextView) rowView.findViewById(R.id.s_body);
	    ImageView avatar = (ImageView) rowView.findViewById(R.id.avatar);

	    address.setText(((SmsItem)items.get(position)).getName());
	    date.setText(((SmsItem)items.get(position)).getDate());
	    body.setText(((SmsItem)items.get(position)).getBody());

	    avatar.setImageBitmap(((SmsItem)items.get(position)).getPhoto());

	    return rowView;
	  }
	}
