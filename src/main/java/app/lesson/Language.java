/*
 * Pairs a language id with its display name; both must be non-null and are read back only through
 * the getters.
 */
package app.lesson;

import kotlin.jvm.internal.Intrinsics;

public final class Language {

        private String langId;

        private String langName;

        /**
         * A null argument throws from Intrinsics with the label langID or langName.
         */
        public Language( String langID, String langName ) {
        Intrinsics.checkNotNullParameter(langID, "langID");
        Intrinsics.checkNotNullParameter(langName, "langName");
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
