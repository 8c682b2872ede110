/*
 * Wraps a Topic, copying its title and subtitle once in the constructor, while getKey reads
 * through to the topic on each call.
 */
package app.topics;

public final class TopicSummary {

	private final Topic topic;
	private String subtitle;
	private String title;

	/**
	 * A null topic throws NullPointerException here.
	 */
	public TopicSummary(Topic topic) {
		this.topic = topic;
		this.title = topic.getTitle();
		this.subtitle = topic.getSubtitle();
	}

	public final String getSubtitle() {
		return this.subtitle;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getKey() {
		return this.topic.getKey();
	}

	public final Topic getTopic() {
		return this.topic;
	}
}
