package app.topics;

/**
 * The word topics. Each topic's words are the lines of assets/topics/&lt;name&gt;.txt; the category
 * groups topics on the topic list.
 */
public enum Topic {
	Animals(0, "Animals", "สัตว์"),
	Fruits(0, "Fruits", "ผลไม้"),
	Colors(0, "Colors", "สี"),
	Easter(0, "Easter", "อีสเตอร์"),
	BodyParts(1, "Body parts", "อวัยวะ"),
	DaysOfWeek(1, "Days of the week", "วันในสัปดาห์"),
	Vehicles(1, "Vehicles", "ยานพาหนะ"),
	Alphabet(1, "Alphabet", "ตัวอักษร"),
	DailyRoutines(1, "Daily routines", "กิจวัตรประจำวัน");

	private final int category;
	private final String title;
	private final String thaiTitle;

	Topic(int category, String title, String thaiTitle) {
		this.category = category;
		this.title = title;
		this.thaiTitle = thaiTitle;
	}

	public int getCategory() { return category; }

	/** The English name. */
	public String getTitle() { return title; }

	/** The Thai name. */
	public String getSubtitle() { return thaiTitle; }

	public String getKey() { return name().toLowerCase(java.util.Locale.ROOT); }
}
