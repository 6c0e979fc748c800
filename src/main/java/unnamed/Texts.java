package unnamed;

import java.util.Hashtable;

/**
 * The game's texts, read from a file of lines "id text".
 */
public class Texts {

	Hashtable texts = new Hashtable();

	public Texts(String name) {
		String file = Resources.readText(name);
		int start = 0;
		while (start < file.length()) {
			int end = file.indexOf('\n', start);
			if (end < 0) {
				end = file.length();
			}
			String line = file.substring(start, end).trim();
			int space = line.indexOf(' ');
			if (space > 0) {
				texts.put(Integer.valueOf(line.substring(0, space)), line.substring(space + 1));
			}
			start = end + 1;
		}
	}

	/**
	 * The text of id, empty if there is none.
	 */
	public String getText(int id) {
		String text = (String) texts.get(new Integer(id));
		return text == null ? "" : text;
	}
}
