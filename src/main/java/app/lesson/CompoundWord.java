/*
 * Holds a word made of parts: its own text, its picture and sound names, and the WordItem list of
 * those parts. All four values must be non-null, and the getters hand back the stored objects.
 */
package app.lesson;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class CompoundWord {

        private String compoundWord;

        private String compoundPic;

        private String compoundSound;

        private ArrayList<WordItem> wordParts;

        /**
         * wordParts keeps the same list object that was passed in, so later additions by the
         * caller also appear through getWordParts.
         */
        public CompoundWord(String compoundWord, String compoundPic, String compoundSound, ArrayList<WordItem> wordParts) {
            Intrinsics.checkNotNullParameter(compoundWord, "compoundWord");
            Intrinsics.checkNotNullParameter(compoundPic, "compoundPic");
            Intrinsics.checkNotNullParameter(compoundSound, "compoundSound");
            Intrinsics.checkNotNullParameter(wordParts, "wordParts");
            this.compoundWord = compoundWord;
            this.compoundPic = compoundPic;
            this.compoundSound = compoundSound;
            this.wordParts = wordParts;
        }

        public final String getCompoundPic() {
            return this.compoundPic;
        }

        public final String getCompoundSound() {
            return this.compoundSound;
        }

        public final ArrayList<WordItem> getWordParts() {
            return this.wordParts;
        }
    }
