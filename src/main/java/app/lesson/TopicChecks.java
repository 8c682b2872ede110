package app.lesson;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.widget.LinearLayout;

public abstract class TopicChecks {
    // True when the layout has at least three children and every child's tag equals the topic, ignoring case.
    public static final boolean allTagsMatch( LinearLayout containerLayout, String topic ) {
        Intrinsics.checkNotNullParameter(containerLayout, "containerLayout");
        Intrinsics.checkNotNullParameter(topic, "topic");
        if ( containerLayout.getChildCount() < 3 ) {
            return false;
        }
        else {
            int size = containerLayout.getChildCount();

            for ( int i = 0; i < size; ++i ) {
                // Every child needs a tag. getTag() returns null for an untagged view, and calling
                // toString() on it throws NullPointerException.
                if ( !StringsKt.equals(containerLayout.getChildAt(i).getTag().toString(), topic, true) ) {
                    return false;
                }
            }

            return true;
        }
    }
}
