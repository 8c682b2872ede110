package app.lesson;

public enum ActionType {

        /**
         * Declaration order fixes each ordinal and the order of values(). Add new
         * constants at the end if any ordinal or position is kept elsewhere.
         */
        DICTIONARY,
        PRONUNCIATION,
        LISTEN_WRITE,
        PICK_A_PICTURE,
        LISTENING_EASY,
        LISTENING_MEDIUM,
        LISTENING_HARD,
        ONEPIC1WORD,
        SHUFFLED_LETTERS,
        SAVE_MONKEY,
        VOCAB_QUIZ,
        SOUND_MATCH_EASY,
        SOUND_MATCH_MEDIUM,
        WORD_PIC_MATCH,
        PICTURE_MEMORY,
        WORD_BALLOON_EASY,
        WORD_BALLOON_MEDIUM,
        ODD_ONE_OUT,
        MATCH_HALVES,
        WORD_SORT,
        WORD_TRANSLATION,
        PUZZLE_EASY,
        PUZZLE_MEDIUM,
        WORD_SEARCH_WORD_EASY,
        WORD_SEARCH_WORD_MEDIUM,
        WORD_SEARCH_PIC_EASY,
        WORD_SEARCH_PIC_MEDIUM,
        TRACE_LETTERS;
}
