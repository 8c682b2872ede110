/*
 * Holds one expression entry: its text, a secondary text, image and audio names, and an index. All
 * are fixed by the constructor, and no setters exist.
 */
package app.topics;

public final class ExpressionItem {
	private String expression;
	private String subExpression;
	private String imageName;
	private int index;
	private String audioName;

	public final String getAudioName() {
		return this.audioName;
	}

	public final String getExpression() {
		return this.expression;
	}

	public final String getImageName() {
		return this.imageName;
	}

	public final String getSubExpression() {
		return this.subExpression;
	}

	/**
	 * Values are stored as given, with no null checks or copying.
	 */
	public ExpressionItem(String expression, String subExpression, String imageName, int index, String audioName) {
		this.expression = expression;
		this.subExpression = subExpression;
		this.imageName = imageName;
		this.index = index;
		this.audioName = audioName;
	}
}
