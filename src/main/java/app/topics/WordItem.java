package app.topics;

import android.content.Context;

/**
 * Word entry with many optional text fields. Every text field except the four constructor
 * arguments starts as an empty string, so those getters return "" rather than null until set.
 */
public final class WordItem {
	private String word;
	private String phonetic;
	private String imageName;
	private String audioName;
	private String topic;
	private String subTopic;
	private String meaning;
	private String example;
	private String sentence;
	private String sampleText;
	private String usage;
	private String syllables;
	private String definition;
	private String synonym;
	private String antonym;
	private String thaiMeaning;
	private String romanization;
	private String pronunciationSound;
	private String thaiTopic;
	private String tone;
	private String gender;

	public final void setSampleText(String value) {
		this.sampleText = value;
	}

	public final void setUsage(String value) {
		this.usage = value;
	}

	/**
	 * Sets syllable, which is a separate field from syllables (set by setSyllables).
	 */
	public final void setSyllable(String value) {
		this.syllable = value;
	}

	public final void setExampleTranslation(String value) {
		this.exampleTranslation = value;
	}

	public final void setLesson(String value) {
		this.lesson = value;
	}

	public final void setBodyPart(String value) {
		this.bodyPart = value;
	}

	public final void setGenre(String value) {
		this.genre = value;
	}

	public final void setImageKey(String value) {
		this.imageKey = value;
	}

	public final void setAltTopic(String value) {
		this.altTopic = value;
	}

	public final void setSentence(String value) {
		this.sentence = value;
	}

	public final void setSynonym(String value) {
		this.synonym = value;
	}

	/**
	 * Copies only word, phonetic, image name, audio name, subTopic, reviewed and gender. Every
	 * other field goes back to its constructor default, "" or false, so topic, meaning, selected,
	 * recorded and favorite are not carried over.
	 */
	public final WordItem copy() {
		// The constructor never reads its context, so passing null is accepted.
		WordItem it = new WordItem(null,
				this.word,
				this.phonetic,
				this.imageName,
				this.audioName);
		it.subTopic = this.subTopic;
		it.reviewed = this.reviewed;
		it.gender = this.gender;
		return it;
	}

	private boolean selected;

	private String meaningEn;

	private String syllable;

	private String answer;
	private String exampleTranslation;
	private String lesson;
	private String bodyPart;
	private String genre;
	private String imageKey;
	private String altTopic;
	private String hint;

	public final void setAudioTag(String value) {
		this.audioTag = value;
	}

	public final void setLevel(String value) {
		this.level = value;
	}

	public final void setRoleHint(String value) {
		this.roleHint = value;
	}

	public final void setHint(String value) {
		this.hint = value;
	}

	public final void setSyllables(String value) {
		this.syllables = value;
	}

	public final void setPronunciationSound(String value) {
		this.pronunciationSound = value;
	}

	public final void setThaiMeaning(String value) {
		this.thaiMeaning = value;
	}

	public final void setRomanization(String value) {
		this.romanization = value;
	}

	public final void setTone(String value) {
		this.tone = value;
	}

	public final void setGender(String value) {
		this.gender = value;
	}

	public final void setThaiTopic(String value) {
		this.thaiTopic = value;
	}

	public final void setMeaningEn(String value) {
		this.meaningEn = value;
	}

	public final void setAntonym(String value) {
		this.antonym = value;
	}

	public final void setDefinition(String value) {
		this.definition = value;
	}

	private boolean reviewed;
	private boolean recorded;
	private boolean isFavorite;

	public final void setSubTopic(String value) {
		this.subTopic = value;
	}

	public final void setRoot(String value) {
		this.root = value;
	}

	private String level;

	public final void setWordTypeHint(String value) {
		this.wordTypeHint = value;
	}

	public final void setFavorite(boolean value) {
		this.isFavorite = value;
	}

	private String audioTag;

	private String root;
	private String wordTypeHint;
	private String phoneticHint;
	private String roleHint;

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

	public final void setPhoneticHint(String value) {
		this.phoneticHint = value;
	}

	public final void setExample(String value) {
		this.example = value;
	}

	public final void setAnswer(String value) {
		this.answer = value;
	}

	// The language columns under their language names (en = phonetic, th = gender).
	public final String getArabic() { return usage; }
	public final String getBengali() { return syllable; }
	public final String getCzech() { return bodyPart; }
	public final String getDanish() { return genre; }
	public final String getGerman() { return synonym; }
	public final String getSpanish() { return example; }
	public final String getFinnish() { return altTopic; }
	public final String getFrench() { return sentence; }
	public final String getGreek() { return audioTag; }
	public final String getHebrew() { return level; }
	public final String getHindi() { return roleHint; }
	public final String getHungarian() { return hint; }
	public final String getIndonesian() { return syllables; }
	public final String getItalian() { return pronunciationSound; }
	public final String getJapanese() { return thaiMeaning; }
	public final String getKorean() { return romanization; }
	public final String getMalay() { return tone; }
	public final String getNorwegian() { return wordTypeHint; }
	public final String getDutch() { return imageKey; }
	public final String getPolish() { return root; }
	public final String getPortuguese() { return antonym; }
	public final String getRomanian() { return meaningEn; }
	public final String getRussian() { return definition; }
	public final String getSwedish() { return phoneticHint; }
	public final String getTurkish() { return thaiTopic; }
	public final String getUkrainian() { return answer; }
	public final String getVietnamese() { return sampleText; }
	public final String getChineseSimplified() { return exampleTranslation; }
	public final String getChineseTraditional() { return lesson; }

	public final void setWord(String value) { this.word = value; }

	public final String getSampleText() { return sampleText; }
	public final String getUsage() { return usage; }
	public final String getSyllable() { return syllable; }
	public final String getExampleTranslation() { return exampleTranslation; }
	public final String getLesson() { return lesson; }
	public final String getBodyPart() { return bodyPart; }
	public final String getGenre() { return genre; }
	public final String getImageKey() { return imageKey; }
	public final String getAltTopic() { return altTopic; }
	public final String getSynonym() { return synonym; }
	public final String getAntonym() { return antonym; }
	public final String getSentence() { return sentence; }
	public final String getAudioTag() { return audioTag; }
	public final String getRoot() { return root; }
	public final String getLevel() { return level; }
	public final String getWordTypeHint() { return wordTypeHint; }
	public final String getPhoneticHint() { return phoneticHint; }
	public final String getRoleHint() { return roleHint; }
	public final String getHint() { return hint; }
	public final String getDefinition() { return definition; }
	public final String getTopic() { return topic; }
	public final String getSubTopic() { return subTopic; }
	public final String getMeaning() { return meaning; }
	public final String getExample() { return example; }
	public final String getMeaningEn() { return meaningEn; }
	public final String getThaiTopic() { return thaiTopic; }
	public final String getPronunciationSound() { return pronunciationSound; }
	public final String getSyllables() { return syllables; }
	public final String getThaiMeaning() { return thaiMeaning; }
	public final String getRomanization() { return romanization; }
	public final String getTone() { return tone; }
	public final String getGender() { return gender; }
	public final String getPhonetic() { return phonetic; }
	public final String getWord() { return word; }
	public final String getImageName() { return imageName; }
	public final String getAudioName() { return audioName; }
	public final boolean isReviewed() { return reviewed; }
	public final boolean isRecorded() { return recorded; }
	public final boolean isSelected() { return selected; }
	public final boolean getSelected() { return selected; }
	public final boolean getRecorded() { return recorded; }
	public final String getAnswer() { return answer; }
	public final boolean isFavorite() { return isFavorite; }

	/**
	 * context is neither stored nor read. word, phonetic, imageName and audioName are kept as
	 * given, null included. selected and reviewed are left at false.
	 */
	public WordItem(Context context, String word, String phonetic, String imageName, String audioName) {
		this.word = word;
		this.phonetic = phonetic;
		this.imageName = imageName;
		this.audioName = audioName;
		this.topic = "";
		this.subTopic = "";
		this.meaning = "";
		this.example = "";
		this.sentence = "";
		this.sampleText = "";
		this.usage = "";
		this.syllables = "";
		this.definition = "";
		this.synonym = "";
		this.antonym = "";
		this.thaiMeaning = "";
		this.romanization = "";
		this.pronunciationSound = "";
		this.thaiTopic = "";
		this.tone = "";
		this.gender = "";
		this.root = "";
		this.imageKey = "";
		this.phoneticHint = "";
		this.meaningEn = "";
		this.roleHint = "";
		this.bodyPart = "";
		this.exampleTranslation = "";
		this.lesson = "";
		this.wordTypeHint = "";
		this.genre = "";
		this.altTopic = "";
		this.audioTag = "";
		this.level = "";
		this.syllable = "";
		this.answer = "";
		this.hint = "";
		this.recorded = false;
		this.isFavorite = false;
	}
}
