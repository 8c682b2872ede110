/*
 * Holds a name and an image name, both final.
 */
package app.topics;

public final class NamedImage {

	private final String imageName;
	private final String name;

	/**
	 * The argument order is name then imageName, the reverse of the field declarations.
	 */
	public NamedImage(String name, String imageName) {
		this.name = name;
		this.imageName = imageName;
	}

	public final String getImageName() {
		return this.imageName;
	}

	public final String getName() {
		return this.name;
	}
}
