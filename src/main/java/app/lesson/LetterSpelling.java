/*
 * Holds one character string, its spelling and an audio id. All three are checked for null at
 * construction and have no setters, so an instance keeps its values.
 */
package app.lesson;

import kotlin.jvm.internal.Intrinsics;

public final class LetterSpelling {

        private String strChar;

        private String spelling;

        private String audioId;

        /**
         * The parameter audioID is stored in the field audioId and returned by getAudioId.
         */
        public LetterSpelling( String strChar, String spelling, String audioID ) {
        Intrinsics.checkNotNullParameter(strChar, "strChar");
        Intrinsics.checkNotNullParameter(spelling, "spelling");
        Intrinsics.checkNotNullParameter(audioID, "audioID");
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
