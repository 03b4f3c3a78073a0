/*
 * List adapter for a navigation menu built from an array of item names. Each row shows one name. A
 * tap maps the text currently shown in the row back to a navigation item with
 * WburNavItem.fromUiName and passes the result to the callback. The strings in the array therefore
 * need to be the UI names that fromUiName recognizes.
 */
package org.cylelio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.cylelio.android.R;
import org.cylelio.android.callbacks.NavigationItemSelectedCallback;
import org.cylelio.android.models.WburNavItem;

public class WburMenuAdapter extends BaseAdapter {

    private Context context;
    private String[] navItems;
    private LayoutInflater inflater;
    private NavigationItemSelectedCallback callback;

    public WburMenuAdapter(Context context, String[] navItems, NavigationItemSelectedCallback callback) {
        this.context = context;
        this.navItems = navItems;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return navItems.length;
    }

    @Override
    public String getItem(int position) {
        return navItems[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the name array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_item_menu, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTextView.setText(navItems[position]);

        return convertView;
    }

    private class ViewHolder {
        private TextView nameTextView;

        public ViewHolder(View itemView) {
            nameTextView = itemView.findViewById(R.id.name_text_view);

            // The listener is attached once when the row is created and reads the row's text at
            // tap time, so it stays correct after the row is recycled for another name.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemSelected(WburNavItem.fromUiName(context, getNameText()));
                }
            });
        }

        private String getNameText() {
            CharSequence charSequence = nameTextView.getText();
            // Null text becomes an empty string before it is looked up.
            return charSequence == null ? "" : charSequence.toString();
        }
    }
}
