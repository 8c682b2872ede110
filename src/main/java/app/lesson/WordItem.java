/*
 * Holds one word with its picture and sound names, all three checked for null when constructed.
 */
package app.lesson;

import kotlin.jvm.internal.Intrinsics;

public final class WordItem {

        private String word;

        private String pic;

        private String sound;

        /**
         * Arguments run word, pic, sound; all three are strings, so the compiler cannot catch them
         * passed in the wrong order.
         */
        public WordItem( String word, String pic, String sound ) {
            Intrinsics.checkNotNullParameter(word, "word");
            Intrinsics.checkNotNullParameter(pic, "pic");
            Intrinsics.checkNotNullParameter(sound, "sound");
            this.word = word;
            this.pic = pic;
            this.sound = sound;
        }

        public final String getPic() {
            return this.pic;
        }

        public final String getWord() {
            return this.word;
        }
    }
