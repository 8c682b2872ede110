package app.lesson;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds twenty-nine string slots, text1 to text29, each with a getter and a setter. The accessors
 * are not in numeric order, so find them by name. There is no equals or hashCode override, so two
 * records with equal texts are not equal.
 */
public final class WordRecord {

    private String text1;

    private String text2;

    private String text3;

    private String text4;

    private String text5;

    private String text6;

    private String text7;

    private String text8;

    private String text9;

    private String text10;

    private String text11;

    private String text12;

    private String text13;

    private String text14;

    private String text15;

    private String text16;

    private String text17;

    private String text18;

    private String text19;

    private String text20;

    private String text21;

    private String text22;

    private String text23;

    private String text24;

    private String text25;

    private String text26;

    private String text27;

    private String text28;

    private String text29;

    /**
     * Every slot starts as an empty string, so each getter returns a non-null value until its
     * setter has been called.
     */
    public WordRecord() {
        this.text1 = "";
        this.text2 = "";
        this.text3 = "";
        this.text4 = "";
        this.text5 = "";
        this.text6 = "";
        this.text7 = "";
        this.text8 = "";
        this.text9 = "";
        this.text10 = "";
        this.text11 = "";
        this.text12 = "";
        this.text13 = "";
        this.text14 = "";
        this.text15 = "";
        this.text16 = "";
        this.text17 = "";
        this.text18 = "";
        this.text19 = "";
        this.text20 = "";
        this.text21 = "";
        this.text22 = "";
        this.text23 = "";
        this.text24 = "";
        this.text25 = "";
        this.text26 = "";
        this.text27 = "";
        this.text28 = "";
        this.text29 = "";
    }

    /**
     * Getters return the stored reference. Strings are immutable, so a caller cannot change a slot
     * through a returned value.
     */
    public final String getText7() {
        return this.text7;
    }

    public final String getText26() {
        return this.text26;
    }

    public final String getText8() {
        return this.text8;
    }

    /**
     * Each setter passes the new value to k_2.e before storing it. The label "<set-?>" is
     * identical in every setter, so it does not say which slot was being set.
     */
    public final void setText2(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text2 = s;
    }

    public final void setText20(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text20 = s;
    }

    public final void setText29(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text29 = s;
    }

    public final void setText23(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text23 = s;
    }

    public final void setText25(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text25 = s;
    }

    public final void setText10(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text10 = s;
    }

    public final void setText1(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text1 = s;
    }

    public final void setText17(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text17 = s;
    }

    public final void setText3(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text3 = s;
    }

    public final void setText4(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text4 = s;
    }

    public final void setText24(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text24 = s;
    }

    public final void setText9(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text9 = s;
    }

    public final void setText27(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text27 = s;
    }

    public final void setText11(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text11 = s;
    }

    public final void setText12(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text12 = s;
    }

    public final void setText13(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text13 = s;
    }

    public final void setText15(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text15 = s;
    }

    public final void setText21(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text21 = s;
    }

    public final void setText22(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text22 = s;
    }

    public final void setText28(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text28 = s;
    }

    public final void setText5(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text5 = s;
    }

    public final void setText18(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text18 = s;
    }

    public final void setText14(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text14 = s;
    }

    public final String getText2() {
        return this.text2;
    }

    public final void setText6(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text6 = s;
    }

    public final String getText20() {
        return this.text20;
    }

    public final void setText16(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text16 = s;
    }

    public final String getText29() {
        return this.text29;
    }

    public final void setText19(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text19 = s;
    }

    public final String getText23() {
        return this.text23;
    }

    public final void setText7(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text7 = s;
    }

    public final String getText25() {
        return this.text25;
    }

    public final void setText26(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text26 = s;
    }

    public final String getText10() {
        return this.text10;
    }

    public final void setText8(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.text8 = s;
    }

    public final String getText1() {
        return this.text1;
    }

    public final String getText17() {
        return this.text17;
    }

    public final String getText3() {
        return this.text3;
    }

    public final String getText4() {
        return this.text4;
    }

    public final String getText24() {
        return this.text24;
    }

    public final String getText9() {
        return this.text9;
    }

    public final String getText27() {
        return this.text27;
    }

    public final String getText11() {
        return this.text11;
    }

    public final String getText12() {
        return this.text12;
    }

    public final String getText13() {
        return this.text13;
    }

    public final String getText15() {
        return this.text15;
    }

    public final String getText21() {
        return this.text21;
    }

    public final String getText22() {
        return this.text22;
    }

    public final String getText28() {
        return this.text28;
    }

    public final String getText5() {
        return this.text5;
    }

    public final String getText18() {
        return this.text18;
    }

    public final String getText14() {
        return this.text14;
    }

    public final String getText6() {
        return this.text6;
    }

    public final String getText16() {
        return this.text16;
    }

    public final String getText19() {
        return this.text19;
    }

    // Language names of the slots, in the order of the speaking phrase files: text1 English, text2 Spanish, ... text29 Chinese.
    public final String getEnglish() { return getText1(); } public final void setEnglish(String s) { setText1(s); }
    public final String getSpanish() { return getText2(); } public final void setSpanish(String s) { setText2(s); }
    public final String getFrench() { return getText3(); } public final void setFrench(String s) { setText3(s); }
    public final String getPortuguese() { return getText4(); } public final void setPortuguese(String s) { setText4(s); }
    public final String getGerman() { return getText5(); } public final void setGerman(String s) { setText5(s); }
    public final String getTurkish() { return getText6(); } public final void setTurkish(String s) { setText6(s); }
    public final String getArabic() { return getText7(); } public final void setArabic(String s) { setText7(s); }
    public final String getVietnamese() { return getText8(); } public final void setVietnamese(String s) { setText8(s); }
    public final String getHindi() { return getText9(); } public final void setHindi(String s) { setText9(s); }
    public final String getItalian() { return getText10(); } public final void setItalian(String s) { setText10(s); }
    public final String getDutch() { return getText11(); } public final void setDutch(String s) { setText11(s); }
    public final String getIndonesian() { return getText12(); } public final void setIndonesian(String s) { setText12(s); }
    public final String getJapanese() { return getText13(); } public final void setJapanese(String s) { setText13(s); }
    public final String getRussian() { return getText14(); } public final void setRussian(String s) { setText14(s); }
    public final String getKorean() { return getText15(); } public final void setKorean(String s) { setText15(s); }
    public final String getSwedish() { return getText16(); } public final void setSwedish(String s) { setText16(s); }
    public final String getFinnish() { return getText17(); } public final void setFinnish(String s) { setText17(s); }
    public final String getRomanian() { return getText18(); } public final void setRomanian(String s) { setText18(s); }
    public final String getThai() { return getText19(); } public final void setThai(String s) { setText19(s); }
    public final String getBengali() { return getText20(); } public final void setBengali(String s) { setText20(s); }
    public final String getMalay() { return getText21(); } public final void setMalay(String s) { setText21(s); }
    public final String getNorwegian() { return getText22(); } public final void setNorwegian(String s) { setText22(s); }
    public final String getCzech() { return getText23(); } public final void setCzech(String s) { setText23(s); }
    public final String getGreek() { return getText24(); } public final void setGreek(String s) { setText24(s); }
    public final String getDanish() { return getText25(); } public final void setDanish(String s) { setText25(s); }
    public final String getUkrainian() { return getText26(); } public final void setUkrainian(String s) { setText26(s); }
    public final String getHungarian() { return getText27(); } public final void setHungarian(String s) { setText27(s); }
    public final String getPolish() { return getText28(); } public final void setPolish(String s) { setText28(s); }
    public final String getChinese() { return getText29(); } public final void setChinese(String s) { setText29(s); }
}
