/*
 * Keeps one text per language for a single entry, such as the word set a TopicInfo holds. A new
 * record holds "" in all twenty-nine slots, and every setter rejects null before storing, so no
 * getter can return null. Texts are filled in after construction one slot at a time, and each
 * getter returns whatever its setter last stored.
 */
package app.lesson;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds twenty-nine string slots, one a language in the order of the speaking phrase files (english,
 * spanish, ... chinese), each with a getter and a setter. The accessors are not in that order, so find
 * them by name. There is no equals or hashCode override, so two
 * records with equal texts are not equal.
 */
public final class WordRecord {

    /**
     * The fields and the constructor list the languages in the same order, so they can be compared
     * line by line; adding a language takes a field here, a line in the constructor, a getter and
     * a setter.
     */
    private String english;

    private String spanish;

    private String french;

    private String portuguese;

    private String german;

    private String turkish;

    private String arabic;

    private String vietnamese;

    private String hindi;

    private String italian;

    private String dutch;

    private String indonesian;

    private String japanese;

    private String russian;

    private String korean;

    private String swedish;

    private String finnish;

    private String romanian;

    private String thai;

    private String bengali;

    private String malay;

    private String norwegian;

    private String czech;

    private String greek;

    private String danish;

    private String ukrainian;

    private String hungarian;

    private String polish;

    private String chinese;

    /**
     * Fills every slot with "" so that getters on a fresh record return an empty string, not null;
     * without one of these lines, that field would start as null and its getter would return null.
     */
    public WordRecord() {
        this.english = "";
        this.spanish = "";
        this.french = "";
        this.portuguese = "";
        this.german = "";
        this.turkish = "";
        this.arabic = "";
        this.vietnamese = "";
        this.hindi = "";
        this.italian = "";
        this.dutch = "";
        this.indonesian = "";
        this.japanese = "";
        this.russian = "";
        this.korean = "";
        this.swedish = "";
        this.finnish = "";
        this.romanian = "";
        this.thai = "";
        this.bengali = "";
        this.malay = "";
        this.norwegian = "";
        this.czech = "";
        this.greek = "";
        this.danish = "";
        this.ukrainian = "";
        this.hungarian = "";
        this.polish = "";
        this.chinese = "";
    }

    /**
     * Getters do no checks and return the stored reference; because String is immutable, a caller
     * can change a slot only through the matching setter.
     */
    public final String getArabic() {
        return this.arabic;
    }

    public final String getUkrainian() {
        return this.ukrainian;
    }

    public final String getVietnamese() {
        return this.vietnamese;
    }

    /**
     * Each setter passes the new value to Intrinsics.checkNotNullParameter before storing it. The label "<set-?>" is
     * identical in every setter, so it does not say which slot was being set.
     */
    public final void setSpanish(String s) {
        // The check runs before the assignment, so a null argument throws and the slot keeps its
        // previous text, which is "" on a fresh record.
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.spanish = s;
    }

    public final void setBengali(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.bengali = s;
    }

    public final void setChinese(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.chinese = s;
    }

    public final void setCzech(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.czech = s;
    }

    public final void setDanish(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.danish = s;
    }

    public final void setItalian(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.italian = s;
    }

    /**
     * A later call replaces the earlier text: setEnglish("a") followed by setEnglish("b") leaves
     * getEnglish returning "b".
     */
    public final void setEnglish(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.english = s;
    }

    public final void setFinnish(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.finnish = s;
    }

    public final void setFrench(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.french = s;
    }

    public final void setPortuguese(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.portuguese = s;
    }

    public final void setGreek(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.greek = s;
    }

    public final void setHindi(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.hindi = s;
    }

    public final void setHungarian(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.hungarian = s;
    }

    public final void setDutch(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.dutch = s;
    }

    public final void setIndonesian(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.indonesian = s;
    }

    public final void setJapanese(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.japanese = s;
    }

    public final void setKorean(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.korean = s;
    }

    public final void setMalay(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.malay = s;
    }

    public final void setNorwegian(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.norwegian = s;
    }

    public final void setPolish(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.polish = s;
    }

    public final void setGerman(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.german = s;
    }

    public final void setRomanian(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.romanian = s;
    }

    public final void setRussian(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.russian = s;
    }

    /**
     * From here getters and setters alternate; each one still touches only the field its name
     * gives, so setTurkish below changes turkish and nothing else.
     */
    public final String getSpanish() {
        return this.spanish;
    }

    public final void setTurkish(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.turkish = s;
    }

    public final String getBengali() {
        return this.bengali;
    }

    public final void setSwedish(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.swedish = s;
    }

    public final String getChinese() {
        return this.chinese;
    }

    /**
     * Slots are independent: on a new record, setThai("x") makes getThai return "x" while
     * getEnglish still returns "".
     */
    public final void setThai(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.thai = s;
    }

    public final String getCzech() {
        return this.czech;
    }

    public final void setArabic(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.arabic = s;
    }

    public final String getDanish() {
        return this.danish;
    }

    public final void setUkrainian(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.ukrainian = s;
    }

    public final String getItalian() {
        return this.italian;
    }

    public final void setVietnamese(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.vietnamese = s;
    }

    /**
     * Returns "" until setEnglish is called, but setEnglish("") gives the same result, so an empty
     * string does not show whether the setter ran.
     */
    public final String getEnglish() {
        return this.english;
    }

    public final String getFinnish() {
        return this.finnish;
    }

    public final String getFrench() {
        return this.french;
    }

    public final String getPortuguese() {
        return this.portuguese;
    }

    public final String getGreek() {
        return this.greek;
    }

    public final String getHindi() {
        return this.hindi;
    }

    public final String getHungarian() {
        return this.hungarian;
    }

    public final String getDutch() {
        return this.dutch;
    }

    public final String getIndonesian() {
        return this.indonesian;
    }

    public final String getJapanese() {
        return this.japanese;
    }

    public final String getKorean() {
        return this.korean;
    }

    public final String getMalay() {
        return this.malay;
    }

    public final String getNorwegian() {
        return this.norwegian;
    }

    public final String getPolish() {
        return this.polish;
    }

    public final String getGerman() {
        return this.german;
    }

    public final String getRomanian() {
        return this.romanian;
    }

    public final String getRussian() {
        return this.russian;
    }

    public final String getTurkish() {
        return this.turkish;
    }

    public final String getSwedish() {
        return this.swedish;
    }

    /**
     * No method here picks a slot from a language code, so code that chooses a language at run
     * time must map it to one of these named getters itself.
     */
    public final String getThai() {
        return this.thai;
    }
}
