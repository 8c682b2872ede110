/*
 * Kinds of user values stored in Data2, each giving the Col1 code written with its value.
 */
package app.topics;

public enum UserVarType {

	BOOKMARK_TOPIC(0),
	SPEAKING_TOPICS(23);

	private int code;

	private UserVarType(int codeValue) {
		this.code = codeValue;
	}

	public final int getCode() {
		return this.code;
	}
}
