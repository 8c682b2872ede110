/*
 * Bundles a topic id, a title, a color code string and a WordRecord of translations; the three
 * getters expose everything except the title.
 */
package app.lesson;

import kotlin.jvm.internal.Intrinsics;

public final class TopicInfo {

    private String topicId, title;
    private String colorCode;
    private WordRecord wordSet;

    /**
     * Takes title before topicId, the reverse of the field order, and both are strings, so swapped
     * arguments compile without any error.
     */
    public TopicInfo( String title, String topicId, String colorCode, WordRecord wordSet ) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(topicId, "topicID");
        Intrinsics.checkNotNullParameter(colorCode, "colorCode");
        this.title = title;
        this.topicId = topicId;
        this.colorCode = colorCode;
        // wordSet is stored as passed, without the null check the three strings get.
        this.wordSet = wordSet;
    }

    public final String getColorCode() {
        return this.colorCode;
    }

    public final String getTopicId() {
        return this.topicId;
    }

    public final WordRecord getWordSet() {
        return this.wordSet;
    }
}
