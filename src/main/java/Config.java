public final class Config {
	// When true the softkey panel shows the phone's name (string 345) instead of its icon.
	public static boolean phoneAsText = false;
}
