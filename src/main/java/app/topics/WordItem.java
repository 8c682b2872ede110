/*
 * Mutable record for one vocabulary word. It holds the word text, English text, image and audio
 * names, topic, subtopic, meaning, many language fields and four boolean flags. The constructor
 * fixes english, imageName and audioName, which have no setters, and sets every other String field
 * to "". The remaining fields change through setters that store values as given, null included.
 * copy() builds a partial duplicate through the same constructor.
 */
package app.topics;

import android.content.Context;

public final class WordItem {
	/**
	 * Of the four strings the constructor takes, only word can be replaced later, through setWord.
	 */
	private String word;
	private String english;
	private String imageName;
	private String audioName;
	/**
	 * topic starts as ""; LearningDatabase.addWordIfAbsent reads it, trimmed and lowercased, when
	 * it is called with the topic "-".
	 */
	private String topic;
	private String subTopic;
	private String meaning;
	private String spanish;
	private String french;
	private String vietnamese;
	private String arabic;
	private String indonesian;
	private String russian;
	private String german;
	private String portuguese;
	private String japanese;
	private String korean;
	private String italian;
	private String turkish;
	private String malay;
	private String thai;

	/**
	 * Language setters such as this one replace the "" default directly; passing null makes the
	 * matching getter return null.
	 */
	public final void setVietnamese(String value) {
		this.vietnamese = value;
	}

	public final void setArabic(String value) {
		this.arabic = value;
	}

	public final void setBengali(String value) {
		this.bengali = value;
	}

	public final void setChineseSimplified(String value) {
		this.chineseSimplified = value;
	}

	public final void setChineseTraditional(String value) {
		this.chineseTraditional = value;
	}

	public final void setCzech(String value) {
		this.czech = value;
	}

	public final void setDanish(String value) {
		this.danish = value;
	}

	public final void setDutch(String value) {
		this.dutch = value;
	}

	public final void setFinnish(String value) {
		this.finnish = value;
	}

	public final void setFrench(String value) {
		this.french = value;
	}

	public final void setGerman(String value) {
		this.german = value;
	}

	/**
	 * Copies only word, english, image name, audio name, subTopic, reviewed and thai. Every
	 * other field goes back to its constructor default, "" or false, so topic, meaning, selected,
	 * recorded and favorite are not carried over.
	 */
	public final WordItem copy() {
		// The constructor ignores its Context, so null is passed. The four strings are the same
		// String objects as in this item.
		WordItem it = new WordItem(null,
				this.word,
				this.english,
				this.imageName,
				this.audioName);
		it.subTopic = this.subTopic;
		it.reviewed = this.reviewed;
		it.thai = this.thai;
		return it;
	}

	/**
	 * selected starts false by Java's field default, because the constructor never assigns it.
	 */
	private boolean selected;

	private String romanian;

	private String bengali;

	private String ukrainian;
	private String chineseSimplified;
	private String chineseTraditional;
	private String czech;
	private String danish;
	private String dutch;
	private String finnish;
	private String hungarian;

	public final void setGreek(String value) {
		this.greek = value;
	}

	public final void setHebrew(String value) {
		this.hebrew = value;
	}

	public final void setHindi(String value) {
		this.hindi = value;
	}

	public final void setHungarian(String value) {
		this.hungarian = value;
	}

	public final void setIndonesian(String value) {
		this.indonesian = value;
	}

	public final void setItalian(String value) {
		this.italian = value;
	}

	public final void setJapanese(String value) {
		this.japanese = value;
	}

	public final void setKorean(String value) {
		this.korean = value;
	}

	public final void setMalay(String value) {
		this.malay = value;
	}

	public final void setThai(String value) {
		this.thai = value;
	}

	public final void setTurkish(String value) {
		this.turkish = value;
	}

	public final void setRomanian(String value) {
		this.romanian = value;
	}

	public final void setPortuguese(String value) {
		this.portuguese = value;
	}

	public final void setRussian(String value) {
		this.russian = value;
	}

	/**
	 * On any one item, each flag changes only through its own setter; no flag depends on another.
	 */
	private boolean reviewed;
	private boolean recorded;
	private boolean isFavorite;

	public final void setSubTopic(String value) {
		this.subTopic = value;
	}

	public final void setPolish(String value) {
		this.polish = value;
	}

	private String hebrew;

	public final void setNorwegian(String value) {
		this.norwegian = value;
	}

	public final void setFavorite(boolean value) {
		this.isFavorite = value;
	}

	private String greek;

	private String polish;
	private String norwegian;
	private String swedish;
	private String hindi;

	public final void setSelected(boolean value) {
		this.selected = value;
	}

	public final void setReviewed(boolean value) {
		this.reviewed = value;
	}

	public final void setRecorded(boolean value) {
		this.recorded = value;
	}

	public final void setTopic(String value) {
		this.topic = value;
	}

	public final void setMeaning(String value) {
		this.meaning = value;
	}

	public final void setSwedish(String value) {
		this.swedish = value;
	}

	public final void setSpanish(String value) {
		this.spanish = value;
	}

	public final void setUkrainian(String value) {
		this.ukrainian = value;
	}

	/**
	 * setWord neither trims nor lowercases; LearningDatabase.addWordIfAbsent normalizes the word
	 * when it stores it.
	 */
	public final void setWord(String value) { this.word = value; }

	public final String getVietnamese() { return vietnamese; }
	public final String getArabic() { return arabic; }
	public final String getBengali() { return bengali; }
	public final String getChineseSimplified() { return chineseSimplified; }
	public final String getChineseTraditional() { return chineseTraditional; }
	public final String getCzech() { return czech; }
	public final String getDanish() { return danish; }
	public final String getDutch() { return dutch; }
	public final String getFinnish() { return finnish; }
	public final String getGerman() { return german; }
	public final String getPortuguese() { return portuguese; }
	public final String getFrench() { return french; }
	public final String getGreek() { return greek; }
	public final String getPolish() { return polish; }
	public final String getHebrew() { return hebrew; }
	public final String getNorwegian() { return norwegian; }
	public final String getSwedish() { return swedish; }
	public final String getHindi() { return hindi; }
	public final String getHungarian() { return hungarian; }
	public final String getRussian() { return russian; }
	public final String getTopic() { return topic; }
	public final String getSubTopic() { return subTopic; }
	public final String getMeaning() { return meaning; }
	public final String getSpanish() { return spanish; }
	public final String getRomanian() { return romanian; }
	public final String getTurkish() { return turkish; }
	public final String getItalian() { return italian; }
	public final String getIndonesian() { return indonesian; }
	public final String getJapanese() { return japanese; }
	public final String getKorean() { return korean; }
	public final String getMalay() { return malay; }
	public final String getThai() { return thai; }
	public final String getEnglish() { return english; }
	public final String getWord() { return word; }
	public final String getImageName() { return imageName; }
	public final String getAudioName() { return audioName; }
	/**
	 * selected and recorded each have both an is and a get accessor that return the same field;
	 * reviewed and isFavorite have only the is form.
	 */
	public final boolean isReviewed() { return reviewed; }
	public final boolean isRecorded() { return recorded; }
	public final boolean isSelected() { return selected; }
	public final boolean getSelected() { return selected; }
	public final boolean getRecorded() { return recorded; }
	public final String getUkrainian() { return ukrainian; }
	public final boolean isFavorite() { return isFavorite; }

	/**
	 * context is neither stored nor read. word, english, imageName and audioName are kept as
	 * given, null included. selected and reviewed are left at false.
	 */
	public WordItem(Context context, String word, String english, String imageName, String audioName) {
		this.word = word;
		this.english = english;
		this.imageName = imageName;
		this.audioName = audioName;
		// These fields start as "", so their getters return "" rather than null until a setter
		// stores null.
		this.topic = "";
		this.subTopic = "";
		this.meaning = "";
		this.spanish = "";
		this.french = "";
		this.vietnamese = "";
		this.arabic = "";
		this.indonesian = "";
		this.russian = "";
		this.german = "";
		this.portuguese = "";
		this.japanese = "";
		this.korean = "";
		this.italian = "";
		this.turkish = "";
		this.malay = "";
		this.thai = "";
		this.polish = "";
		this.dutch = "";
		this.swedish = "";
		this.romanian = "";
		this.hindi = "";
		this.czech = "";
		this.chineseSimplified = "";
		this.chineseTraditional = "";
		this.norwegian = "";
		this.danish = "";
		this.finnish = "";
		this.greek = "";
		this.hebrew = "";
		this.bengali = "";
		this.ukrainian = "";
		this.hungarian = "";
		// Both assignments match Java's default for boolean fields, so the result would be the
		// same without them.
		this.recorded = false;
		this.isFavorite = false;
	}
}
