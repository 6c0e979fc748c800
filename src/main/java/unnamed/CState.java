package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pause menu. Each page is a list of items, a scrolling text with a title (the help), or a
 * question in a panel, with its softkey labels. The items shown are those of the last setItems;
 * an item's action is its text id. The highlighted item is ScreenManager.selectedItem.
 */
public class CState {

	public static int boxHeight;
	public static int boxY;
	public static int padding = 10;

	public static class Page {
		public byte selected;
		int[] targets;
		int titleTextId;
		int count;
		int backPage;
		int leftTextId;
		int rightTextId;

		/**
		 * Back to the first item.
		 */
		public void reset() {
			selected = 0;
		}
	}

	public static class MenuItem {
		public int action;
	}

	CommonData data;
	public Page[] pages;
	public MenuItem[] items;
	String[] labels;
	/**
	 * How far the label of the selected item has moved left, when it is wider than the panel.
	 */
	public int scrollX;
	public int scrollTicks;
	int columns;
	int row;
	int spacing;
	Image imgCursor;

	public CState(CommonData data) {
		this.data = data;
	}

	public void setup(int pageCount, int itemCount) {
		pages = new Page[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pages[i] = new Page();
		}
		items = new MenuItem[itemCount];
		for (int i = 0; i < itemCount; i++) {
			items[i] = new MenuItem();
		}
	}

	/**
	 * Sets up page: targets[i] is the page item i opens (-1 none), titleTextId its title (-1 none),
	 * count its number of items, backPage the page the back key opens (-1 none), and the softkey
	 * labels. The items themselves come from setItems; itemIds, iconId and firstItem are not
	 * used by this menu.
	 */
	public void configure(int page, int[] itemIds, int[] targets, int titleTextId, int iconId, int count,
			int firstItem, int backPage, int leftTextId, int rightTextId) {
		Page p = pages[page];
		p.targets = targets;
		p.titleTextId = titleTextId;
		p.count = count;
		p.backPage = backPage;
		p.leftTextId = leftTextId;
		p.rightTextId = rightTextId;
		ScreenManager.selectedItem = p.selected;
	}

	public void setItems(int page, int[] itemIds, int count) {
		for (int i = 0; i < count; i++) {
			items[i].action = itemIds[i];
		}
		loadMenus();
	}

	/**
	 * Reads the labels of the items from the texts.
	 */
	public void loadMenus() {
		labels = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			labels[i] = ScreenManager.texts.getText(items[i].action);
		}
	}

	/**
	 * Every page back to its first item, and the labels dropped until loadMenus.
	 */
	public void resetMenus() {
		for (int i = 0; i < pages.length; i++) {
			pages[i].reset();
		}
		ScreenManager.selectedItem = 0;
		scrollX = 0;
		scrollTicks = 0;
		labels = null;
	}

	public void loadImages() {
		if (imgCursor == null) {
			imgCursor = Resources.getImage(29698);
		}
	}

	/**
	 * After 15 ticks on an item, its label starts moving left if it is too wide.
	 */
	public void update() {
		if (++scrollTicks > 15) {
			scrollX += 2;
		}
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void selectNext(int page) {
		move(page, 1);
	}

	public void selectPrevious(int page) {
		move(page, -1);
	}

	/**
	 * Moves the selection by one item, round the list, and keeps it inside the window of columns
	 * items that starts at row. A page without items has nothing to select.
	 */
	void move(int page, int by) {
		int count = pages[page].count;
		if (count > 0) {
			int item = (ScreenManager.selectedItem + by + count) % count;
			ScreenManager.selectedItem = item;
			pages[page].selected = (byte) item;
			if (item < row) {
				row = item;
			} else if (item >= row + columns) {
				row = item - columns + 1;
			}
		}
	}

	public boolean hasTarget(int page) {
		return pages[page].targets != null && pages[page].targets[pages[page].selected] != -1;
	}

	public int getTarget(int page) {
		return pages[page].targets[pages[page].selected];
	}

	public boolean hasBack(int page) {
		return pages[page].backPage != -1;
	}

	public int getBackTarget(int page) {
		return pages[page].backPage;
	}

	/**
	 * Items in a centred panel with the cursor on the selected one, a title over the scroller,
	 * or the text box in a panel at boxY; then the softkeys.
	 */
	public void draw(Graphics g, int page) {
		Page p = pages[page];
		GameFont font = ScreenManager.font;
		int width = CommonData.screenWidth;
		int lineHeight = font.getHeight("A") + spacing;
		if (p.count > 0) {
			int height = Math.min(p.count, columns) * lineHeight + (padding << 1);
			int top = CommonData.screenHeight - height >> 1;
			data.drawPanel(g, 0, top, width, height, 0);
			for (int i = row; i < p.count && i < row + columns; i++) {
				int y = top + padding + (i - row) * lineHeight;
				int labelWidth = font.stringWidth(labels[i]);
				int x = width - labelWidth >> 1;
				if (i == ScreenManager.selectedItem) {
					g.drawImage(imgCursor, padding, y, 20);
					if (labelWidth > width - (padding << 2)) {
						x = (padding << 1) - scrollX % labelWidth;
					}
				}
				font.drawString(g, labels[i], x, y, 20);
			}
		} else if (p.titleTextId != -1) {
			g.setColor(0);
			g.fillRect(0, 0, width, CommonData.screenHeight);
			font.drawString(g, ScreenManager.texts.getText(p.titleTextId), width >> 1, padding, 17);
			ScreenManager.instance.scroller.draw(g, padding + lineHeight + padding, true);
		} else {
			data.drawPanel(g, 0, boxY - padding, width, boxHeight, 0);
			ScreenManager.textBox.draw(g, padding << 1,
					boxY + (boxHeight - font.getHeight("A") * ScreenManager.textBox.getLineCount() >> 2), 17);
		}
		data.drawSoftkeys(p.leftTextId, p.rightTextId, g, false);
	}
}
