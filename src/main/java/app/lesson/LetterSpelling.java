package app.lesson;

import N2.k_2;

public final class LetterSpelling {

        private String strChar;

        private String spelling;

        private String audioId;

        /**
         * All three parameters are strings, so the compiler cannot catch a swapped order:
         * character, then spelling, then audio id.
         */
        public LetterSpelling( String strChar, String spelling, String audioID ) {
        k_2.e(strChar, "strChar");
        k_2.e(spelling, "spelling");
        k_2.e(audioID, "audioID");
            this.strChar = strChar;
            this.spelling = spelling;
            this.audioId = audioID;
        }

        public final String getAudioId() {
            return this.audioId;
        }

        public final String getSpelling() {
            return this.spelling;
        }

        public final String getStrChar() {
            return this.strChar;
        }
    }
