package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 1: the game modes (story, endless, rush) and exit. Up and down move the selection; OK or
 * fire chooses.
 */
public class MainMenu extends BaseScreen {

	/**
	 * Text ids of the rows; their index is the game mode, and the last row exits.
	 */
	static final int[] ROWS = {100, 101, 102, 103};

	public static int selection;

	public void activate(boolean interrupted) {
		GameCanvas.repaintAll = true;
	}

	public void onKeyPressed(int keyCode) {
		switch (keyCode) {
		case 1:
		case 18:
			selection = (selection + ROWS.length - 1) % ROWS.length;
			break;
		case 6:
		case 24:
			selection = (selection + 1) % ROWS.length;
			break;
		case 8:
		case 21:
		case 27:
			if (selection == ROWS.length - 1) {
				ScreenManager.instance.midlet.exit();
			} else {
				// A game starts from no score; the story goes on from its save, if there is one.
				CommonData.totalScore = 0;
				if (selection == 0) {
					CommonData.scoreBoard.loadSave();
				}
				CommonData.gameMode = selection;
				changeScreen(2, true);
			}
			break;
		default:
			break;
		}
	}

	public void paint(Graphics g) {
		GameFont font = ScreenManager.font;
		CommonData data = getCommonData();
		int lineHeight = CommonData.fontHeight << 1;
		g.setColor(0);
		g.fillRect(0, 0, CommonData.screenWidth, CommonData.screenHeight);
		font.drawString(g, ScreenManager.texts.getText(104), CommonData.centerX, lineHeight, 17);
		int y = CommonData.centerY - lineHeight * ROWS.length / 2;
		data.drawPanel(g, CommonData.centerX - 150, y + lineHeight * selection - 4, 300, lineHeight, 0);
		for (int i = 0; i < ROWS.length; i++) {
			font.drawString(g, ScreenManager.texts.getText(ROWS[i]), CommonData.centerX, y + lineHeight * i, 17);
		}
		data.drawSoftkeys(39, -1, g, false);
	}
}
