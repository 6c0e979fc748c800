package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The high-score table and the saved story game, each kept in a RecordStore. A score that makes
 * the table gets a row whose name is typed on the keypad: a digit key gives the first of its
 * letters and pressing it again the next one, RIGHT starts a new letter, LEFT removes one, 0 is a
 * space, and '#' ends the entry.
 */
public class ScoreBoard {

	static final int SIZE = 5;
	static final int NAME_LENGTH = 8;
	static final String[] LETTERS = {" ", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};

	CommonData data;
	String[] names;
	long[] scores;
	/**
	 * Row whose name is being typed, -1 for none.
	 */
	int entry = -1;
	int lastKey = -1;
	int letter;
	/**
	 * Set when '#' is pressed; update() then ends the name entry.
	 */
	public boolean hashPressed;

	public ScoreBoard(CommonData data) {
		this.data = data;
	}

	public boolean hasSave() {
		return read("save") != null;
	}

	/**
	 * Saves level, cutscene, total and saved score, lives and coins of the story.
	 */
	public void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(CommonData.level);
			out.writeInt(CommonData.cutsceneIndex);
			out.writeLong(CommonData.totalScore);
			out.writeLong(CommonData.savedScore);
			out.writeInt(CommonData.savedLives);
			out.writeInt(CommonData.savedCoins);
			write("save", bytes.toByteArray());
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Restores what save() kept. Without a save nothing changes.
	 */
	public void loadSave() {
		byte[] record = read("save");
		if (record != null) {
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
				CommonData.level = in.readInt();
				CommonData.cutsceneIndex = in.readInt();
				CommonData.totalScore = in.readLong();
				CommonData.savedScore = in.readLong();
				CommonData.savedLives = in.readInt();
				CommonData.savedCoins = in.readInt();
			} catch (IOException e) {
				throw new RuntimeException(e.toString());
			}
		}
	}

	/**
	 * Puts score in the table if it beats a row, and starts its name entry.
	 */
	public void submitScore(long score) {
		// A name left unfinished (back during the entry) drops its row: the table is read again.
		if (entry >= 0) {
			names = null;
		}
		loadTable();
		int place = SIZE;
		while (place > 0 && scores[place - 1] < score) {
			place--;
		}
		if (place < SIZE) {
			for (int i = SIZE - 1; i > place; i--) {
				names[i] = names[i - 1];
				scores[i] = scores[i - 1];
			}
			names[place] = "";
			scores[place] = score;
			entry = place;
			lastKey = -1;
		}
	}

	/**
	 * Ends the name entry, if any, and keeps the table. An empty name becomes text 107.
	 */
	public void showTable() {
		if (entry >= 0) {
			if (names[entry].trim().length() == 0) {
				names[entry] = ScreenManager.texts.getText(107);
			}
			entry = -1;
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				for (int i = 0; i < SIZE; i++) {
					out.writeUTF(names[i]);
					out.writeLong(scores[i]);
				}
				write("scores", bytes.toByteArray());
			} catch (IOException e) {
				throw new RuntimeException(e.toString());
			}
		}
	}

	/**
	 * Types into the name being entered: '0'..'9' as described above, 5 (RIGHT) and 2 (LEFT).
	 */
	public void inputKey(int key) {
		if (entry < 0) {
			return;
		}
		String name = names[entry];
		if (key >= '0' && key <= '9' && LETTERS[key - '0'].length() > 0) {
			String letters = LETTERS[key - '0'];
			if (key == lastKey && name.length() > 0) {
				letter = (letter + 1) % letters.length();
				name = name.substring(0, name.length() - 1);
			} else {
				letter = 0;
			}
			if (name.length() < NAME_LENGTH) {
				names[entry] = name + letters.charAt(letter);
				lastKey = key;
			}
		} else if (key == 5) {
			lastKey = -1;
		} else if (key == 2 && name.length() > 0) {
			names[entry] = name.substring(0, name.length() - 1);
			lastKey = -1;
		}
	}

	public void update() {
		if (hashPressed) {
			hashPressed = false;
			showTable();
		}
	}

	/**
	 * The title, the rows (the one being named with a cursor), the entry help while a name is
	 * typed, and the back softkey.
	 */
	public void draw(Graphics g) {
		loadTable();
		GameFont font = ScreenManager.font;
		int lineHeight = CommonData.fontHeight << 1;
		int y = lineHeight;
		font.drawString(g, ScreenManager.texts.getText(105), CommonData.centerX, y, 17);
		for (int i = 0; i < SIZE; i++) {
			y += lineHeight;
			font.drawString(g, (i + 1) + ". " + names[i] + (i == entry ? "_" : ""), CommonData.screenWidth / 6, y, 20);
			font.drawString(g, Long.toString(scores[i]), CommonData.screenWidth * 5 / 6, y, 24);
		}
		if (entry >= 0) {
			ScreenManager.textBox.setText(font, ScreenManager.texts.getText(106), CommonData.screenWidth - (CState.padding << 1));
			ScreenManager.textBox.draw(g, CState.padding, y + lineHeight * 2, 17);
		}
		data.drawSoftkeys(-1, 1, g, false);
	}

	void loadTable() {
		if (names == null) {
			names = new String[SIZE];
			scores = new long[SIZE];
			byte[] record = read("scores");
			try {
				DataInputStream in = record == null ? null : new DataInputStream(new ByteArrayInputStream(record));
				for (int i = 0; i < SIZE; i++) {
					names[i] = in == null ? "-" : in.readUTF();
					scores[i] = in == null ? 0 : in.readLong();
				}
			} catch (IOException e) {
				throw new RuntimeException(e.toString());
			}
		}
	}

	/**
	 * The first record of store, or null if there is none.
	 */
	static byte[] read(String store) {
		try {
			RecordStore records = RecordStore.openRecordStore(store, false);
			byte[] record = records.getNumRecords() > 0 ? records.getRecord(1) : null;
			records.closeRecordStore();
			return record;
		} catch (RecordStoreException e) {
			return null;
		}
	}

	static void write(String store, byte[] record) {
		try {
			RecordStore records = RecordStore.openRecordStore(store, true);
			if (records.getNumRecords() == 0) {
				records.addRecord(record, 0, record.length);
			} else {
				records.setRecord(1, record, 0, record.length);
			}
			records.closeRecordStore();
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
