/*
 * Supplies rows for a list of ActionItem objects. The list is handed to ArrayAdapter, and getView
 * fetches each item by position through getItem. It inflates a row only when no recycled view is
 * given and copies the item's image, title and subtitle into it.
 */
package app.lesson;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtebex.thaiforkid.R;
import java.util.List;

public final class ActionListAdapter extends ArrayAdapter {

        private final List items;

        public ActionListAdapter(Context context, List items) {
            // Layout id 0 is passed because getView inflates its own row and never falls back to
            // ArrayAdapter's default view.
            super(context, 0, items);
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(items, "items");
            this.items = items;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            View view = convertView;
            // A recycled row still shows its previous item until the three setters below overwrite
            // it.
            if ( view == null ) {
                view = LayoutInflater.from(this.getContext()).inflate(R.layout.actionListItem, parent, false);
            }
            final Object value = this.getItem(position);
            Intrinsics.checkNotNull(value);
            // A list element that is not an ActionItem fails here with ClassCastException.
            final ActionItem item = (ActionItem)value;
            Intrinsics.checkNotNull(view);
            ((ImageView) view.findViewById(R.id.actionImage)).setImageResource(item.getImageResId());
            ((TextView) view.findViewById(R.id.actionTitle)).setText(item.getTitle());
            ((TextView) view.findViewById(R.id.actionSubtitle)).setText(item.getSubtitle());
            return view;
        }
    }
