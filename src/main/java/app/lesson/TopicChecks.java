package app.lesson;

import N2.k_2;

import V2.g_2;

import android.widget.LinearLayout;

public abstract class TopicChecks {
    // True when the layout has at least three children and every child's tag equals the topic, ignoring case.
    public static final boolean allTagsMatch( LinearLayout containerLayout, String topic ) {
        k_2.e(containerLayout, "containerLayout");
        k_2.e(topic, "topic");
        if ( containerLayout.getChildCount() < 3 ) {
            return false;
        }
        else {
            int size = containerLayout.getChildCount();

            for ( int i = 0; i < size; ++i ) {
                // Every child needs a tag. getTag() returns null for an untagged view, and calling
                // toString() on it throws NullPointerException.
                if ( !g_2.n(containerLayout.getChildAt(i).getTag().toString(), topic, true) ) {
                    return false;
                }
            }

            return true;
        }
    }
}
