package app.lesson;

import N2.k_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.topics.ResourceIdsPrimary;
import app.topics.ResourceIdsSecondary;

import java.util.List;

public final class ActionListAdapter extends ArrayAdapter {

        private final List items;

        public ActionListAdapter(Context context, List items) {
            super(
                context, 0, items);
            k_2.e(context, "context");
            k_2.e(items, "items");
            this.items = items;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            k_2.e(parent, "parent");
            View view = convertView;
            // Recycled rows are reused: inflation happens only when convertView is null. All three
            // child views are rewritten on each call, so nothing from an earlier position remains.
            if ( view == null ) {
                view = LayoutInflater.from(this.getContext()).inflate(ResourceIdsSecondary.actionListItem, parent, false);
            }
            final Object value = this.getItem(position);
            k_2.b(value);
            // Every list element must be an ActionItem. Anything else makes this cast throw
            // ClassCastException.
            final ActionItem item = (ActionItem)value;
            k_2.b(view);
            ((ImageView) view.findViewById(ResourceIdsPrimary.actionImage)).setImageResource(item.getImageResId());
            ((TextView) view.findViewById(ResourceIdsPrimary.actionTitle)).setText(item.getTitle());
            ((TextView) view.findViewById(ResourceIdsPrimary.actionSubtitle)).setText(item.getSubtitle());
            return view;
        }
    }
