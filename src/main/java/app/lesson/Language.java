package app.lesson;

import N2.k_2;

public final class Language {

        private String langId;

        private String langName;

        /**
         * Takes the id before the name. Both are strings, so a swapped call compiles unnoticed.
         */
        public Language( String langID, String langName ) {
        k_2.e(langID, "langID");
        k_2.e(langName, "langName");
            this.langId = langID;
            this.langName = langName;
        }

        public final String getLangId() {
            return this.langId;
        }

        public final String getLangName() {
            return this.langName;
        }
    }
