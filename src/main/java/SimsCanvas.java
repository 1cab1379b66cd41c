/*
 * Full-screen game canvas that loads the localized strings, turns key codes into bit flags with a
 * short per-frame key history, paints whatever the current SimsApp state needs from SimsApp's
 * shared statics, and draws the sliding needs/skills HUD. Key events OR bits into the per-frame
 * masks and keyHistory[2]; the game loop reads getKeyState or isKeyPressed and then calls
 * shiftKeyHistory to age the history. loadStringTable must run before getString, and loadImages
 * before drawHud, because the draw methods read those images and panelOffset. paint draws nothing
 * until ready is set.
 */
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SimsCanvas extends GameCanvas {
	/**
	 * Filled only for Polish and Romanian, from a UTF-16 text resource, with exactly 348 entries.
	 */
	private String[] stringTable;
	public static final String[] localeCodes = { "en", "fr", "it", "de", "es",
			"pl", "ro" };
	/**
	 * Two-letter code set by loadStringTable; getString uses it to choose between stringTable and
	 * stringBytes.
	 */
	private String locale = "";
	public String status = null;

	public static SimsCanvas instance;

	public boolean ready;

	/**
	 * Strings for every other locale, kept as bytes from getBytes and turned back into a String on
	 * each getString call.
	 */
	private byte[][] stringBytes;

	public SimsCanvas() {
		super(false);
		setFullScreenMode(true);
		// Index 2 is the live mask of held actions, changed by key events; index 1 and index 0 are
		// the copies taken one and two shifts ago.
		keyHistory = new int[3];
	}

	private int[] keyHistory;

	public final void loadImages() {
		needsBackground = GraphicsUtil.loadImage("panels/NeedsPanel_BG", true);
		skillsBackground = GraphicsUtil.loadImage("panels/SkillsPanel_BG", true);
		softkeyPanel = GraphicsUtil.loadImage("panels/softkey_panel", true);
		barsImage = GraphicsUtil.loadImage("panels/Needs_bars_ALL", true);
		beadImage = GraphicsUtil.loadImage("panels/Skills_Bead_all", true);
		gaugeImage = GraphicsUtil.loadImage("panels/Skill_Gauge_strip", true);
		phoneImage = GraphicsUtil.loadImage("in_game_menus/phone", true);
		bottomPanelFirst = true;
		// The offset starts at its upper clamp, which puts the needs panel on top of the softkey
		// panel and pushes the skills panel a full needs-panel height lower.
		panelOffset = needsBackground.getHeight();
	}

	/**
	 * Each snapshot moves one slot older. With consumeReleased false, keyHistory[2] keeps the held
	 * mask, so the same keys are copied again on the next shift.
	 */
	public final void shiftKeyHistory(boolean consumeReleased) {
		for (int j = 0; j < 2; j++) {
			keyHistory[j] = keyHistory[j + 1];
		}

		if (consumeReleased) {
			keyHistory[2] = 0;
		}

		pressedActions = 0;
		releasedActions = 0;
	}

	/**
	 * A press and release since the last shift returns 2 at once, so a tap shorter than one frame
	 * is not lost. Otherwise index 1 is the newer snapshot and index 0 the older: newer only gives
	 * 2, older only gives 4, both give 8, and neither gives 1. Example: a key pressed and still
	 * held after one shift has [1] set and [0] clear, giving 2; after a second shift both are set,
	 * giving 8.
	 */
	public final int getKeyState(int key) {
		if ((pressedActions & releasedActions & key) != 0) {
			return 2;
		}

		int state = 0;
		boolean firstTick = (keyHistory[1] & key) != 0;
		boolean secondTick = (keyHistory[0] & key) != 0;

		if (secondTick) {
			if (firstTick) {
				state = 8;
			} else {
				state = 4;
			}
		} else if (firstTick) {
			state = 2;
		} else {
			state = 1;
		}

		return state;
	}

	/**
	 * Each result is a single bit, so several actions can share one int mask. Direct key codes are
	 * tried first. The platform game action is used only when no direct code matched, so devices
	 * with other codes still map directions, fire and A to D.
	 */
	public final int getGameAction(int keyCode) {
		int gameAction = 0;
		switch (keyCode) {
		case -1:
		case KEY_NUM2:
			gameAction = 1;
			break;
		case -2:
		case KEY_NUM8:
			gameAction = 2;
			break;
		case -3:
		case KEY_NUM4:
			gameAction = 4;
			break;
		case -4:
		case KEY_NUM6:
			gameAction = 8;
			break;
		case KEY_NUM5:
			gameAction = 256;
			break;
		case KEY_NUM1:
			gameAction = 16;
			break;
		case KEY_NUM3:
			gameAction = 32;
			break;
		case KEY_NUM7:
			gameAction = 64;
			break;
		case KEY_NUM9:
			gameAction = 128;
			break;
		case -6:
			gameAction = 512;
			break;
		case -7:
			gameAction = 1024;
			break;
		case KEY_STAR:
			gameAction = 8192;
			break;
		case KEY_POUND:
			gameAction = 4096;
			break;
		case KEY_NUM0:
			gameAction = 2048;
			break;
		}

		if (gameAction == 0) {
			switch (super.getGameAction(keyCode)) {
			case UP:
				gameAction = 1;
				break;
			case DOWN:
				gameAction = 2;
				break;
			case LEFT:
				gameAction = 4;
				break;
			case RIGHT:
				gameAction = 8;
				break;
			case FIRE:
				gameAction = 256;
				break;
			case GAME_A:
				gameAction = 16;
				break;
			case GAME_B:
				gameAction = 32;
				break;
			case GAME_C:
				gameAction = 64;
				break;
			case GAME_D:
				gameAction = 128;
				break;
			}
		}

		return gameAction;
	}

	/**
	 * Only state 2 counts, which is a fresh press or a tap inside one interval, not a key held
	 * across two snapshots.
	 */
	public final boolean isKeyPressed(int key) {
		if (getKeyState(key) == 2) {
			return true;
		}

		return false;
	}

	/**
	 * Both masks collect bits until shiftKeyHistory clears them. A bit set in both masks means a
	 * press and a release inside one interval.
	 */
	private int pressedActions;
	private int releasedActions;

	public final void loadStringTable() {
		DataInputStream in = null;

		try {
			locale = detectLocale();
			System.out.println("Hardware locale is: " + locale);

			boolean isSupportedLocale = false;
			for (int i = 0; i < localeCodes.length; i++) {
				if (localeCodes[i].equals(locale)) {
					isSupportedLocale = true;
				}
			}

			if (isSupportedLocale) {
				System.out.println("Locale supported in the game");
			} else {
				System.out
						.println("Locale NOT supported in the game. Falling back to English");
				locale = "en";
			}

			// The UTF-16 text file is read line by line until readDelimitedString throws at end of
			// stream, which ends the loop. The first two bytes are skipped. Only the first 348
			// lines are copied; fewer lines make elementAt throw, and the outer catch then logs
			// the error.
			if (locale.equals("pl") || locale.equals("ro")) {
				Vector vTemp = new Vector();
				System.out.println("Reading strings from UTF8 file");
				in = new DataInputStream(this.getClass().getResourceAsStream(
						"/" + locale + ".txt"));
				in.skipBytes(2);
				stringTable = new String[348];
				boolean isRead = true;

				while (isRead) {
					try {
						vTemp.addElement(readDelimitedString(in, '\n', true));
					} catch (Exception e) {
						isRead = false;
						System.out.println("No More Strings :" + e);
					}
				}
				for (int j = 0; j < stringTable.length; j++) {
					stringTable[j] = vTemp.elementAt(j).toString();
				}
			} else {
				in = new DataInputStream(this.getClass().getResourceAsStream(
						"/" + locale + "_s"));

				// The binary resource holds a short count followed by that many readUTF strings.
				stringBytes = new byte[in.readShort()][];
				for (int j = 0; j < stringBytes.length; j++) {
					stringBytes[j] = in.readUTF().getBytes();
				}
				in.close();
			}

			// Polish and Romanian fill stringTable, the rest stringBytes.
			System.out.println("> done: "
					+ (locale.equals("pl") || locale.equals("ro") ? stringTable.length
							: stringBytes.length));

		} catch (Exception e) {
			System.out.println("loadStringTable: Error loading : " + locale
					+ " | " + e);
		}

		// This close has its own try because in is null when opening failed, and the binary branch
		// has already closed it.
		try {
			in.close();
		} catch (Exception e) {
			// No stream was opened: the table is missing.
		}
		in = null;
	}

	// read characters up to the given delimiter
	public final static String readDelimitedString(DataInput in, char delim,
			boolean trim) throws IOException {
		StringBuffer buffer = new StringBuffer();

		// Read the next character
		char chr;
		// The loop stops only at delim. At end of data readChar throws, and that is how callers
		// find the last line.
		for (chr = readChar(in); chr != delim; chr = readChar(in)) {
			buffer.append(chr);
		}

		String txtLine = buffer.toString();
		if (trim && txtLine != null) {
			txtLine = txtLine.trim();
		}

		buffer = null;
		return txtLine;
	}

	// reads a little-endian UTF-16 character
	public final static char readChar(DataInput in) throws IOException {
		// readUnsignedShort is big-endian, so the two bytes are swapped. Example: bytes 0x41 0x00
		// read as 0x4100 and come back as 0x0041, 'A'.
		int utf16 = in.readUnsignedShort();
		int byte_0 = utf16 & 0xff;
		int byte_1 = utf16 >> 8;
		return (char) (byte_0 << 8 | byte_1);
	}

	/**
	 * A Force-Locale application property of two or more characters overrides the device property,
	 * and only the first two characters are kept, so "fr-FR" gives "fr". Any exception here, such
	 * as a value shorter than two characters, falls back to "en".
	 */
	public final String detectLocale() {
		String lang = null;
		try {
			String locale = System.getProperty("microedition.locale");
			if (locale == null) {
				locale = "en";
			}

			String forcedLocale = SimsApp.instance.getAppProperty("Force-Locale");
			if (forcedLocale != null && forcedLocale.length() > 1) {
				locale = forcedLocale;
			}

			lang = locale.substring(0, 2);
		} catch (Exception e) {
			lang = "en";
		}

		return lang;
	}

	/**
	 * The "--" default is always overwritten. An index outside the loaded table throws instead of
	 * returning it.
	 */
	public final String getString(int index) {
		String value = "--";
		if (!locale.equals("pl") && !locale.equals("ro")) {
			value = new String(stringBytes[index]);
		} else {
			value = stringTable[index];
		}
		return value;
	}

	/**
	 * Clip to the 176x220 screen. The shared background is drawn in every state except 0, 9 and
	 * 10. Exceptions are swallowed, so a frame missing data simply stops drawing at that point.
	 */
	public final synchronized void paint(Graphics g) {
		g.setClip(0, 0, 176, 220);
		try {
			if (ready) {
				if (SimsApp.background != null && SimsApp.instance.state != 9
						&& SimsApp.instance.state != 0
						&& SimsApp.instance.state != 10) {
					g.drawImage(SimsApp.background, 0, 0, 20);
				}
				switch (SimsApp.instance.state) {
				case 7:
					if (SimsApp.instance.player != null) {
						SimsApp.instance.player.draw(g, 76, 60);
					}
					g.drawImage(SimsApp.frontImages[0],
							SimsApp.frontImagePositions[0][0],
							SimsApp.frontImagePositions[0][1], 20);
					g.drawImage(SimsApp.overlayImages[0],
							SimsApp.overlayImagePositions[0][0],
							SimsApp.overlayImagePositions[0][1], 20);

				// State 7 has no break and falls through, so after the player and image 0 it also
				// gets HudPainter.
				case 5:
				case 6:
				case 24:
				case 17:
				case 21:
				case 19:
				case 22:
					HudPainter.paint(g);
					break;
				// game in-scene
				case 10:
				// Layer order matters: the scene background, then the HUD panels, then the scene
				// foreground over them, then HudPainter. hudMessage is drawn only while hudFlags
				// bit 4 is set.
				case 9:
					Scene.instance.drawBackground(g);
					instance.drawHud(g);
					Scene.instance.drawForeground(g);

					HudPainter.paint(g);

					if ((SimsApp.instance.hudFlags & 4) != 0) {
						GraphicsUtil.drawText(g, SimsApp.instance.hudMessage,
								174, 176, 16510213, 40);
					}
					break;
				// character sheets
				case 11:
				case 12:
				case 13:
					// draw BG
					if (SimsApp.menuBackground != null) {
						g.drawImage(SimsApp.menuBackground,
								SimsApp.menuBackgroundX,
								SimsApp.menuBackgroundY, 20);
					}

					for (int k = 0; k < 6; k++) {
						if (SimsApp.frontImages[k] != null) {
							g.drawImage(SimsApp.frontImages[k],
									SimsApp.frontImagePositions[k][0],
									SimsApp.frontImagePositions[k][1], 20);
						}
						if (SimsApp.overlayImages[k] != null) {
							g.drawImage(SimsApp.overlayImages[k],
									SimsApp.overlayImagePositions[k][0],
									SimsApp.overlayImagePositions[k][1], 20);
						}
					}

					// Both figures are drawn only in these two states, and partner must be set
					// here because it is not checked.
					if (SimsApp.instance.state == 12
							|| SimsApp.instance.state == 13) {
						SimsApp.instance.player.draw(g, 5, 55);
						SimsApp.instance.partner.draw(g, 156, 55);
					}
					HudPainter.paint(g);
					break;

				default:
					break;
				}

				// Widgets are painted after the state drawing, so they sit on top. State 14 paints
				// only slots 17 and 18; other states paint all 19 slots that are not null.
				if (SimsApp.instance.state == 14) {
					if (SimsApp.instance.widgets[17] != null) {
						SimsApp.instance.widgets[17].paint(g);
					}
					if (SimsApp.instance.widgets[18] != null) {
						SimsApp.instance.widgets[18].paint(g);
					}
				} else {
					for (int m = 0; m < 19; m++) {
						if (SimsApp.instance.widgets[m] != null) {
							SimsApp.instance.widgets[m].paint(g);
						}
					}
				}
			}
		} catch (Exception e) {

		}
		g.translate(g.getTranslateX(), g.getTranslateY());
	}

	/**
	 * The pressed bit is kept until the next shift even if the key is released before then.
	 */
	public final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		pressedActions |= action;
		keyHistory[2] |= action;
	}

	public final void keyReleased(int keyCode) {
		int action = getGameAction(keyCode);
		releasedActions |= action;
		// Release clears the live bit but records the release, so getKeyState can still report a
		// tap.
		keyHistory[2] &= ~action;
	}

	/**
	 * Canvas visibility changes are forwarded to the application's start and pause.
	 */
	public final void showNotify() {
		SimsApp.instance.startApp();
	}

	public final void hideNotify() {
		SimsApp.instance.pauseApp();
	}

	// HUD related

	private Image barsImage;
	private Image needsBackground;

	private Image phoneImage;
	private Image beadImage;
	private Image gaugeImage;
	private Image skillsBackground;
	private Image softkeyPanel;
	private boolean bottomPanelFirst;
	private int panelOffset;

	public final void toggleBottomPanel() {
		bottomPanelFirst = !bottomPanelFirst;
	}

	/**
	 * The offset slides before anything is drawn. The panel drawn second overlaps the first, and
	 * the phone comes last, on the softkey panel.
	 */
	public final void drawHud(Graphics g) {
		updatePanelOffset();
		drawGauge(g);
		if (bottomPanelFirst) {
			drawNeedsBars(g);
			drawSkillBars(g);
		} else {
			drawSkillBars(g);
			drawNeedsBars(g);
		}
		drawPhone(g);
	}

	private void drawNeedsBars(Graphics g) {
		int x = 0;
		int y = 220 + needsBackground.getHeight() - panelOffset
				- softkeyPanel.getHeight();
		g.drawImage(needsBackground, x, y, 36);
		for (int i = 0; i <= 5; i++) {
			int need = SimsApp.instance.getNeed(i);

			// This is the ceiling of need*10/5120, minus one. Example: need 5120 gives 56319/5120
			// = 10, so level 9; need 512 gives 1, so level 0, which is not drawn. The strip holds
			// 10 frames, and clipping to one frame while shifting the strip left by level*w shows
			// frame level.
			int level = ((need * 10 + 5120 - 1) / 5120) - 1;
			if (level > 0 && level <= 10) {
				int w = barsImage.getWidth() / 10;
				int h = barsImage.getHeight();
				int barX = x + Layout.needBarPositions[i][0];
				int barY = y - needsBackground.getHeight()
						+ Layout.needBarPositions[i][1] - h;

				int[] oldClip = GraphicsUtil.getClip(g);
				g.setClip(barX, barY, w, h);
				g.drawImage(barsImage, barX - level * w, barY, 20);
				g.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
			}
		}
	}

	private void drawGauge(Graphics g) {
		int level = SimsApp.instance.gaugeLevel;

		Actor player = SimsApp.instance.player;
		int[] spriteOffset = GraphicsUtil.getSpriteOffset(player.animation,
				player.frame);
		spriteOffset[0] -= Scene.instance.cameraX;
		spriteOffset[1] -= Scene.instance.cameraY;

		int[] aabb = player.getBounds();
		int x = aabb[0] + spriteOffset[0];
		// The sprite offset is turned into screen space by subtracting the camera, and the gauge
		// sits 75 px above the top of the player's bounds. Only levels 0 to 9 are drawn.
		int y = aabb[1] + spriteOffset[1] - 75;

		if (level >= 0 && level < 10) {
			int w = gaugeImage.getWidth() / 10;
			int h = gaugeImage.getHeight();

			int[] oldClip = GraphicsUtil.getClip(g);
			g.setClip(x, y, w, h);
			g.drawImage(gaugeImage, x - level * w, y, 20);
			g.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
		}
	}

	private void drawSkillBars(Graphics g) {
		int x = 0;
		int y = 220 + panelOffset - softkeyPanel.getHeight();
		g.drawImage(skillsBackground, x, y, 36);
		for (int i = 6; i <= 10; i++) {
			// Skills 6 to 10 map to bead positions 0 to 4. Values 1 to 5 pick bead frames 0 to 4,
			// and any other value draws nothing.
			int skill = SimsApp.instance.getSkill(i) - 1;
			if (skill >= 0 && skill < 5) {
				int w = beadImage.getWidth() / 5;
				int h = beadImage.getHeight();
				int barX = x + Layout.skillBeadPositions[i - 6][0];
				int barY = y - skillsBackground.getHeight()
						+ Layout.skillBeadPositions[i - 6][1] - h;

				int[] oldClip = GraphicsUtil.getClip(g);
				g.setClip(barX, barY, w, h);
				g.drawImage(beadImage, barX - skill * w, barY, 20);
				g.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
			}
		}
	}

	private void drawPhone(Graphics g) {
		g.drawImage(softkeyPanel, 0, 220, 36);

		int state = SimsApp.instance.phoneIconFrame;

		int[] oldClip = GraphicsUtil.getClip(g);

		// Text mode draws string 345 with a one-pixel dark shadow. Otherwise an 18x10 window shows
		// frame phoneIconFrame from the phone strip.
		if (Config.phoneAsText) {
			String symbol = instance.getString(345);
			g.setFont(HudPainter.font);
			g.setColor(0);
			g.drawString(symbol, 173, 206, Graphics.RIGHT | Graphics.TOP);
			g.setColor(16510213);
			g.drawString(symbol, 174, 205, Graphics.RIGHT | Graphics.TOP);
		} else {
			g.setClip(154, 206, 18, 10);
			g.drawImage(phoneImage, 154 - state * 18, 206, 20);
		}

		g.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
	}

	/**
	 * The offset moves 2 px per drawHud call and is clamped to the range 0 to needs height;
	 * toggleBottomPanel reverses the direction. At 0 the skills panel rests on the softkey panel
	 * and the needs panel sits a full height lower; at the maximum the two swap.
	 */
	private void updatePanelOffset() {
		if (bottomPanelFirst) {
			panelOffset++;
			panelOffset++;
		} else {
			panelOffset--;
			panelOffset--;
		}

		if (panelOffset < 0) {
			panelOffset = 0;
		}

		if (panelOffset > needsBackground.getHeight()) {
			panelOffset = needsBackground.getHeight();
		}
	}
}
