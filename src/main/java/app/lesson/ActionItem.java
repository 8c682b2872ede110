/*
 * Immutable value pairing an ActionType with a drawable resource id, a title and a subtitle;
 * ActionListAdapter reads the last three through the getters to fill one row. The constructor
 * rejects null for the three references, so the getters, hashCode and toString never meet a null
 * field. Two items with the same four values are equal and hash alike, so they can be matched by
 * value in lists and hash-based collections.
 */
package app.lesson;

import kotlin.jvm.internal.Intrinsics;

public final class ActionItem {

        private final ActionType actionId;

        private final int imageResId;

        private final String title;

        private final String subtitle;

        /**
         * Each Intrinsics check throws, naming the parameter, if that argument is null; imageResId
         * is an int and is stored without any range check.
         */
        public ActionItem( ActionType actionId, int imageResId, String title, String subtitle ) {
            Intrinsics.checkNotNullParameter(actionId, "actionId");
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(subtitle, "subtitle");
            this.actionId = actionId;
            this.imageResId = imageResId;
            this.title = title;
            this.subtitle = subtitle;
        }

        public final ActionType getActionId() {
            return this.actionId;
        }

        public final int getImageResId() {
            return this.imageResId;
        }

        public final String getSubtitle() {
            return this.subtitle;
        }

        public final String getTitle() {
            return this.title;
        }

        /**
         * Equality uses all four fields. actionId is compared with != since enum constants are
         * single instances, and the two strings go through Intrinsics.areEqual.
         */
        @Override
        public boolean equals( Object other ) {
            if ( this == other ) {
                return true;
            }
            else if ( !(other instanceof ActionItem) ) {
                return false;
            }
            else {
                ActionItem that = (ActionItem)other;
                if ( this.actionId != that.actionId ) {
                    return false;
                }
                else if ( this.imageResId != that.imageResId ) {
                    return false;
                }
                else if ( !Intrinsics.areEqual(this.title, that.title) ) {
                    return false;
                }
                else {
                    return Intrinsics.areEqual(this.subtitle, that.subtitle);
                }
            }
        }

        /**
         * Folds the same four fields that equals compares, multiplying by 31 before each addition
         * and letting int overflow wrap, so equal items always get equal hashes.
         */
        @Override
        public int hashCode() {
            int result = this.actionId.hashCode();
            result = result * 31 + Integer.hashCode(this.imageResId);
            result = result * 31 + this.title.hashCode();
            result = result * 31 + this.subtitle.hashCode();
            return result;
        }

        @Override
        public String toString() {
            // Lists the fields in constructor order, e.g. Item(actionId=DICTIONARY, imageResId=7,
            // title=Cat, subtitle=Animals).
            return "Item(actionId=" + actionId + ", imageResId=" + imageResId + ", title=" + title + ", subtitle=" + subtitle + ")";
        }
    }
