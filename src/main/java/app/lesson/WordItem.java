package app.lesson;

import N2.k_2;

public final class WordItem {

        private String word;

        private String pic;

        private String sound;

        /**
         * Takes three strings in the order word, pic, sound, so a swapped call still compiles.
         */
        public WordItem( String word, String pic, String sound ) {
            k_2.e(word, "word");
            k_2.e(pic, "pic");
            k_2.e(sound, "sound");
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
