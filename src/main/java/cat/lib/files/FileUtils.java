/*
 * Joins a base and a name into one path or URL.
 */
package cat.lib.files;

public class FileUtils
{
	/**
	 * Joins a folder and a name with one slash between them.
	 */
	public static String concatFolder(String folder, String name)
	{
		if (folder == null || name == null)
			return folder == null ? name : folder;
		// Only one slash is trimmed on each side, so "a//" and "b" give "a//b".
		if (folder.endsWith("/"))
			folder = folder.substring(0, folder.length() - 1);
		if (name.startsWith("/"))
			name = name.substring(1);
		return folder + "/" + name;
	}
}
