/*
 * Runs the menu, help, about and item-shortcut screens as a stack of UI states, loading sprite
 * layouts and images once in the static initializer. update reads key presses only for the top
 * state, moving that state's cursor or pushing and popping states. render then draws every stacked
 * state from bottom to top. Static arrays carry the menu, page and scroll cursors between the two
 * calls. Frame data is also turned into cached screen rectangles that drawFrame and
 * getFrameSprites look up by a packed id.
 */
package game;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameUtil;
import unnamed.KeyState;
import unnamed.Resources;

public final class Ui{
	
	/**
	 * Entries with [0] >= 0 give an images index, source x, y, width, height and an optional
	 * transform at [5]; entries with negative [0] are read as rectangles with width at [4] and
	 * height at [5].
	 */
	private static short[][] spriteInfo;	
	/**
	 * Indexed by type, state and frame; each frame is a flat run of (sprite id, offset x, offset
	 * y) triples.
	 */
	private static short[][][][] frameData;
	private static Hashtable frameCache;
	
	/**
	 * Laid out as {-, x, y, width, height}, as getAnchoredPos expects, so [3] and [4] are the 240
	 * by 320 screen size.
	 */
	private static final int[] screenRect= {0, 0, 0, 240, 320};
	private static Image[] images=new Image[15];
	static int currentState=-1;
	private static int[] stateStack=new int[15];
	private static int stackTop=-1;
	public static final byte STATE_MENU=0;
	private static final byte STATE_HELP=1;
	private static final byte STATE_ABOUT=3;
	static final byte STATE_SHORTCUT=103;
	
	// key bits passed to KeyState.isJustPressed
	private static final int UP_PRESSED=1;
	private static final int DOWN_PRESSED=2;
	private static final int LEFT_PRESSED=4;
	private static final int RIGHT_PRESSED=8;
	private static final int FIRE_PRESSED=0x5000;
	private static final int RIGHT_SOFT=0x2000;
	
	private static final byte ACTION_CONFIRM=-1;
	private static final byte ACTION_CANCEL=-2;
	
	// line break marker in UI text
	private static final char CR='&';
	
	private static final String[] fallbackNames={"xx","yy"};
	private static byte[] optionState;
			
	private static final String[] menuLabels={"新游戏","继续","帮助","关于","退出"};
	private static byte[ ] menuState;
	public static final byte MENU_ITEM=0;
	public static final byte MENU_COUNT=1;
	public static final byte MENU_ALIGN=2;
	public static final byte ALIGN_H=0;
	public static final byte ALIGN_V=1;
	private static boolean quitPrompt;
	
	/**
	 * Text area {-, x, y, width, height}: 200 by 280 pixels at (20, 20), used for clipping,
	 * wrapping and restarting the scroll.
	 */
	private static int[] scrollLimits;
	private static int scrollY;
	/**
	 * Shortcut list cursor indexed by the PAGE_ constants; PAGE_ROW_COUNT is fixed at 4 and the
	 * rest is recomputed on each pushState(STATE_SHORTCUT).
	 */
	private static byte[] pageState;
	public static final byte PAGE_ROW=0;
	public static final byte PAGE=1;
	public static final byte PAGE_COUNT=2;
	public static final byte PAGE_ROW_COUNT=3;
	public static final byte LAST_PAGE_ROWS=4;
	public static final byte PAGE_MAX_COL_COUNT=5;
	public static final byte PAGE_TOTAL_COL_COUNT=6;
	
	static {
		
		//init game state stack
		for (int i = stateStack.length - 1; i >= 0; i--) {
			stateStack[i] = -1;
		}
		
		try {
			// Format: a short count, then per entry a short length and that many shorts; frameData
			// nests this three levels deep. A failed read only prints a message.
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream( "/bin/uidata_n73.bin"));
			spriteInfo=new short[in.readShort()][];
			for (int i = 0; i < spriteInfo.length; i++) {
				spriteInfo[i]=new short[in.readShort()];
				for (int j = 0; j < spriteInfo[i].length; j++) {
					spriteInfo[i][j]=in.readShort();
				}
			}
			frameData=new short[in.readShort()][][][];
			for (int i = 0; i < frameData.length; i++) {
				frameData[i]=new short[in.readShort()][][];
				for (int j = 0; j < frameData[i].length; j++) {
					frameData[i][j]=new short[in.readShort()][];
					for (int k = 0; k < frameData[i][j].length; k++) {
						frameData[i][j][k]=new short[in.readShort()];
						for (int L = 0; L < frameData[i][j][k].length; L++) {
							frameData[i][j][k][L]=in.readShort();
						}
					}
				}
			}
			in.close();
		}catch(Exception e){System.out.println("readDataInfo()");}
		// Must run after both arrays are read, since buildFrameCache walks spriteInfo and
		// frameData.
		loadImages();
		buildFrameCache();
		
		String[][] msgs={{"名称","价格","数量"},{"名称","熟练度","消耗MP"}};
		
		optionState = new byte[3];
		initState(optionState, fallbackNames.length,0);
		//menu
		menuState = new byte[3];
		initState(menuState, menuLabels.length,0);
		
		scrollLimits = new int[]{-1, 20, 20, 200, 280};
		pageState = new byte[7];
		pageState[PAGE_ROW_COUNT] = 4;
		pageState[PAGE_MAX_COL_COUNT] = -1;
		pageState[PAGE_TOTAL_COL_COUNT] = 3;
	}
	
		
	/**
	 * Selection 0, the item count, and 0 in the third slot, which for menuState means ALIGN_H, so
	 * left and right move the menu cursor.
	 */
	private static void initState(byte[] state, int count,int motherType) {
		state[0x0]=0;
		state[0x1]=(byte) count;
		state[0x2]=0;
	}
	/**
	 * Only triples that reference negative-[0] sprite entries become rectangles; frames with none
	 * are not stored, so getFrameSprites returns null for them.
	 */
	private static void buildFrameCache() {
		frameCache = new Hashtable();
		Hashtable imageLookup = new Hashtable();
		int[] partRect;
		for (int i = 0; i < spriteInfo.length; i++) {
			if (spriteInfo[i][0] < 0) {
				imageLookup.put(String.valueOf(i), spriteInfo[i]);
			}
		}
		if (imageLookup.size() == 0) {
			return;
		}
		for (int i = 0; i < frameData.length; i++) {
			for (int j = 0; j < frameData[i].length; j++) {
				for (int k = 0; k < frameData[i][j].length; k++) {
					Vector v = new Vector();
					final int l=frameData[i][j][k].length / 3;
					int sumOfFrames = l == 0 ? 1 : l;
					for (int m = 0; m < sumOfFrames; m++) {
						String IMAGE_KEY = String.valueOf(frameData[i][j][k][m * 3]);
						if (imageLookup.containsKey(IMAGE_KEY)) {
							short[] partSpriteInfo = (short[]) imageLookup.get(IMAGE_KEY);
							short x = partSpriteInfo[0];
							final int PART_WIDTH=partSpriteInfo[4];
							final int PART_HEIGHT=partSpriteInfo[5];
							// Centres the part on the screen centre (120, 160); offset x 10 with
							// width 40 gives 10 - 20 + 120 = 110.
							partRect = new int[] { x, ( // posX
									frameData[i][j][k][m * 3 + 1] // offX
									- (PART_WIDTH >> 1)) // fix_center_x
									+ 120, // scrCenterX
									((frameData[i][j][k][m * 3 + 2] // offY
											- (PART_HEIGHT >> 1)) // fix_center_y
											+ 160), // scrCenterY
									PART_WIDTH, 
									PART_HEIGHT };
							v.addElement(partRect);
						}
					}
					if (v.size() == 0) {
						continue;
					}
					int vSize = v.size();
					int[][] rect = new int[vSize][5];
					for (int m = 0; m < vSize; m++) {
						rect[m] = (int[]) v.elementAt(m);
					}
					// Keys stay distinct only while state and frame are below 256; drawFrame
					// unpacks ids the same way.
					frameCache.put(String.valueOf((i << 16) | (j << 8) | k), rect);
				}
			}
		}
	}
	/**
	 * Breaks TEXT at each '&' and wherever summed character widths pass scrollLimit[3], drawing
	 * each line SCROLL_Y lower. Returns the y below the last line without the scroll offset; three
	 * lines with lineHeight 14 give 20 + 3 * 16 = 68.
	 */
	private static int drawWrappedText(final Graphics g, final String TEXT,final int SCROLL_Y,final int[] scrollLimit,final int ANCHOR) {
		String message = null;
		int charCount = 0;
		final int lineX = scrollLimit[1];
		int lineY = scrollLimit[2];
		final int maxWidth = scrollLimit[3];
		int finalPosX=0;
		int finalPosY=0;
		for (int i = 0; i < TEXT.length(); i++) {
			final int TEXT_WIDTH=g.getFont().charWidth(TEXT.charAt(i));
			charCount+=TEXT_WIDTH;
			if (TEXT.charAt(i) == CR) {
				message = (TEXT.substring(finalPosX, i - 1 + 1));
				finalPosX = (i + 1);
				charCount = 0;
			} else if (charCount > maxWidth) {
				// Steps back so the line ends before the overflowing character, which the loop
				// then measures again as the next line's first character.
				--i;
				message = (TEXT.substring(finalPosX, i + 1));
				charCount = 0;
				finalPosX = (i + 1);
			} else if (i == TEXT.length() - 1) {
				message = (TEXT.substring(finalPosX, i + 1));
				charCount = 0;
			}
			if(message != null){
				// Clipping hides lines scrolled outside the text area; the full-screen clip is
				// restored after each line.
				g.setClip(scrollLimit[1], scrollLimit[2], scrollLimit[3], scrollLimit[4]);
				final int[] msgAnchoredPos=getAnchoredPos(new int[]{-1,lineX,lineY,scrollLimit[3],Resources.lineHeight+2},ANCHOR);
				g.drawString(message, msgAnchoredPos[0], msgAnchoredPos[1]+SCROLL_Y, ANCHOR);
				finalPosY = lineY += Resources.lineHeight+2;
				message = null;
				g.setClip(0,0,240,320);
			}
		}
		return finalPosY;
	}
	// position inside rect {-, x, y, w, h} that matches the given anchor
	private static int[] getAnchoredPos(final int[] rect, final int anchor) {
		int[] pos = new int[2];
		switch (anchor) {
		case Graphics.HCENTER | Graphics.VCENTER:
			pos[0] = rect[1] + (rect[3] >> 1);
			pos[1] = rect[2] + (rect[4] >> 1);
			break;
		case Graphics.VCENTER | Graphics.LEFT:
			pos[0] = rect[1];
			pos[1] = rect[2] + (rect[4] >> 1);
			break;
		case Graphics.VCENTER | Graphics.RIGHT:
			pos[0] = rect[1] + rect[3];
			pos[1] = rect[2] + (rect[4] >> 1);
			break;
		case Graphics.TOP | Graphics.HCENTER:
			pos[0] = rect[1] + (rect[3] >> 1);
			pos[1] = rect[2];
			break;
		case Graphics.TOP | Graphics.LEFT:
			pos[0] = rect[1];
			pos[1] = rect[2];
			break;
		case Graphics.TOP | Graphics.RIGHT:
			pos[0] = rect[1] + rect[3];
			pos[1] = rect[2];
			break;
		case Graphics.BOTTOM | Graphics.HCENTER:
			pos[0] = rect[1] + (rect[3] >> 1);
			pos[1] = rect[2] + rect[4];
			break;
		case Graphics.BOTTOM | Graphics.LEFT:
			pos[0] = rect[1];
			pos[1] = rect[2] + rect[4];
			break;
		case Graphics.BOTTOM | Graphics.RIGHT:
			pos[0] = rect[1] + rect[3];
			pos[1] = rect[2] + rect[4];
			break;
		case Graphics.BASELINE | Graphics.HCENTER:
			pos[0] = rect[1] + (rect[3] >> 1);
			// Vertical middle plus Resources.textOffset; any anchor not listed leaves the result
			// at (0, 0).
			pos[1] = rect[2] + (rect[4] >> 1) + Resources.textOffset;
			break;
		default:
			break;
		}
		return pos;
	}


	

	public static void update(){
		switch (currentState) {
		case STATE_MENU:
			// Fire pops the menu and exits the game, the right soft key closes the prompt, and
			// navigation is skipped either way.
			if (quitPrompt) {
				if (KeyState.isJustPressed(FIRE_PRESSED)) {
					popState();
					GameWorld.exitGame();
					break;
				} else if (KeyState.isJustPressed(RIGHT_SOFT)) {
					quitPrompt = false;
				}
				break;
			}
			if (menuState[MENU_ALIGN] == ALIGN_H && KeyState.isJustPressed(LEFT_PRESSED)
					|| menuState[MENU_ALIGN] == ALIGN_V && KeyState.isJustPressed(UP_PRESSED)) {
				// Moving left from item 0 wraps to MENU_COUNT - 1, item 4 with five labels.
				--menuState[MENU_ITEM];
				menuState[MENU_ITEM] = (menuState[MENU_ITEM] < 0)? (byte)(menuState[MENU_COUNT]-1): menuState[MENU_ITEM];
			}
			if (menuState[MENU_ALIGN] == ALIGN_H && KeyState.isJustPressed(RIGHT_PRESSED)
					|| menuState[MENU_ALIGN] == ALIGN_V && KeyState.isJustPressed(DOWN_PRESSED)) {
				++menuState[MENU_ITEM];
				menuState[MENU_ITEM] = (menuState[MENU_ITEM] > (menuState[MENU_COUNT]-1))?(byte)0: menuState[MENU_ITEM];
			}
			final byte act=(byte) (KeyState.isJustPressed(FIRE_PRESSED)? ACTION_CONFIRM: KeyState.isJustPressed(RIGHT_SOFT)? ACTION_CANCEL: 0);
			switch (act) {
			case ACTION_CONFIRM:
				switch (menuState[MENU_ITEM]){
				
				case 0:// 新游戏
				case 1:// 继续					
					// Both only close the menu, exposing whatever state lies below it.
					popState();
					break;
				case 2:// 帮助					
					popState();
					pushState(STATE_HELP);
					break;
				case 3: // 关于
					popState();
					pushState(STATE_ABOUT);
					break;
				case 4:// 退出
					quitPrompt = true;
					break;
				}
				break;
			}
			break;
		
		case STATE_ABOUT:
		case STATE_HELP:
			if (KeyState.isJustPressed(RIGHT_SOFT)) 
			{
				popState();
				pushState(STATE_MENU);
			}
			break;
		case STATE_SHORTCUT:{
			final byte listAction;
			if (KeyState.isJustPressed(DOWN_PRESSED)) {
				// With no items PAGE_COUNT is 0 and nothing moves. With 10 items the last page has
				// 2 rows, so down from page 2 row 1 makes row 2 > 1, giving row 0 and page 3,
				// which wraps to 0.
				if (pageState[PAGE_COUNT] > 0) {
					++pageState[PAGE_ROW];
					if (pageState[PAGE_ROW] > (pageState[PAGE] == pageState[PAGE_COUNT] - 1
							? pageState[LAST_PAGE_ROWS] : pageState[PAGE_ROW_COUNT]) - 1) {
						pageState[PAGE_ROW] = 0;
						++pageState[PAGE];
						if (pageState[PAGE] > pageState[PAGE_COUNT] - 1) {
							pageState[PAGE] = 0;
						}
					}
				}
				listAction = 0;
			} else if (KeyState.isJustPressed(UP_PRESSED)) {
				if (pageState[PAGE_COUNT] > 0) {
					--pageState[PAGE_ROW];
					if (pageState[PAGE_ROW] < 0) {
						--pageState[PAGE];
						// Up from page 0 row 0 wraps to the last row of the last page, page 2 row
						// 1 for 10 items.
						if (pageState[PAGE] < 0) {
							pageState[PAGE] = (byte) (pageState[PAGE_COUNT] - 1);
							pageState[PAGE_ROW] = (byte) (pageState[LAST_PAGE_ROWS] - 1);
						} else {
							pageState[PAGE_ROW] = (byte) (pageState[PAGE_ROW_COUNT] - 1);
						}
					}
				}
				listAction = 0;
			} else if (KeyState.isJustPressed(FIRE_PRESSED)) {
				listAction = ACTION_CONFIRM;
			} else if (KeyState.isJustPressed(RIGHT_SOFT)) {
				listAction = ACTION_CANCEL;
			} else {
				listAction = 0;
			}
			switch (listAction) {
			case ACTION_CANCEL:
				popState();
				GameWorld.setState(GameWorld.STATE_PLAY);
				break;
			case ACTION_CONFIRM:
				if (Stage.list.size() > 0) {
					// The flat index is page * 4 + row; item[2] and item[1] must be decimal
					// integers or parseInt throws.
					final String[] item=(String[]) Stage.list.elementAt(pageState[PAGE] * pageState[PAGE_ROW_COUNT] + pageState[PAGE_ROW]);
					Inventory.useItem(Integer.parseInt(item[2]), Integer.parseInt(item[1]));
				}
				popState();
				return;
			}
			break;
		}
		
		}
	}
	/**
	 * Lower states draw first so upper screens paint over them; the local currentState shadows the
	 * field.
	 */
	public static void render(final Graphics g) {
		int currentState;
		Graphics g0=null;
		
		for (int i = 0; i <= stackTop; i++) {
			switch (currentState=stateStack[i]) {
			default:break;
			case STATE_ABOUT:
			case STATE_HELP:
			case STATE_SHORTCUT:
			case STATE_MENU:
				// Other state values leave g0 unchanged and draw nothing in the next switch.
				g0=g;
				break;
			}
			switch (currentState=stateStack[i]) {
			default:
				break;
			
			case STATE_MENU:{
				// Shift binds looser than +, so these are (0 + 240) >> 1 = 120 and (0 + 320) >> 1
				// = 160.
				g0.drawImage(images[9], screenRect[1]+screenRect[3]>>1, screenRect[2]+screenRect[4]>>1, Graphics.HCENTER | Graphics.VCENTER);
				g0.setColor(0xffffff);
				g0.drawString( menuLabels[menuState[MENU_ITEM]], 120, screenRect[4]-13, Graphics.BOTTOM | Graphics.HCENTER);
				if (quitPrompt) {
					g0.setColor(0xffffff);
					g0.drawString("退出游戏吗？", 120, 160, Graphics.BASELINE | Graphics.HCENTER);
				}
				break;
			}
			case STATE_HELP:{
				g0.setColor(0xffffff);
				final String HELPTEXT="　　　主菜单操作" +CR+"方向键：移动选项" +CR+"左软键：确定" +CR+"右软键：返回" +CR+"　　　战斗菜单操作" +CR
				+"方向键：移动选项" +CR+"左软键：确定" +CR+"右软键：返回" +CR+"0键查看怪物血和名称" +CR+"#键关闭打开快捷面板与小地图"
				+CR
				+"　　　游戏操作" +CR+"2,4,6,8键及方向键：" +CR+"四方向移动" +CR+"5键及中间键：攻击和对话" +CR+"1、3、7、9、*键快捷补药及施放技能" +CR+"左软键：游戏菜单" +CR+"右软键：游戏帮助" +CR
;
				// scrollY drops by 3 per frame; once it passes minus the returned height, it
				// restarts at 280 and the text re-enters from the bottom.
				final int TEXT_HEIGHT=drawWrappedText(g0, HELPTEXT, scrollY-=3, scrollLimits, Graphics.TOP | Graphics.LEFT);
				if (-scrollY > TEXT_HEIGHT) {
					scrollY = scrollLimits[4];
				}
				break;
			}
			case STATE_ABOUT:{
				g0.setColor(0xffffff);
				final String ABOUTTEXT="示例游戏工作室" +CR+"www.studio.example" +CR+"000-00000000" +CR+"support@studio.example" +CR+"制作人员" +CR
				+"策划：张三" +CR+"程序：李四　王五　赵六" +CR+"美术：孙七" +CR+"测试：周八";
				final int TEXT_HEIGHT=drawWrappedText(g0, ABOUTTEXT, scrollY-=3, scrollLimits, Graphics.BASELINE | Graphics.HCENTER);
				if (-scrollY > TEXT_HEIGHT) {
					scrollY = scrollLimits[4];
				}
				break;
			}
			case STATE_SHORTCUT:
				for (int j = 0; j < Stage.list.size(); j++) {
					// The selected flat index draws red. Columns: item[0] left at 0, item[2]
					// centred at 120, item[1] right-aligned at 240.
					if (j == (byte) (pageState[PAGE] * pageState[PAGE_ROW_COUNT] + pageState[PAGE_ROW])) {
						g0.setColor(0xff0000);
					} else {
						g0.setColor(0xffffff);
					}
					final String[] item=(String[]) Stage.list.elementAt(j);
					g0.drawString(item[0], 0, j * Resources.lineHeight, Graphics.TOP | Graphics.LEFT);
					g0.drawString(item[1], screenRect[3], j * Resources.lineHeight, Graphics.TOP | Graphics.RIGHT);
					g0.drawString(item[2], screenRect[3]>>1, j * Resources.lineHeight, Graphics.TOP | Graphics.HCENTER);
				}
				if (Stage.list.size() == 0) {
					g0.setColor(0xffffff);
					g0.drawString("没有药品可使用！", 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				break;
			}
		}
	}
	
	
	/**
	 * A state already on the stack cuts the stack back to it, dropping everything above, so no
	 * state appears twice. Then help and about restart scrolling at 280, and the shortcut list
	 * resets its cursor and page counts.
	 */
	public static void pushState(final int state) {
		boolean isStackedState = false;
		for (int i = 0; i <= stackTop; i++) {
			if ((stateStack[i] == state)) {
				stackTop = i;
				isStackedState = true;
				currentState = stateStack[stackTop];
				break;
			}
		}
		if (!isStackedState) {
			currentState = state;
			stackTop++;
			stateStack[stackTop] = currentState;
		}

		switch (currentState) {
		case STATE_MENU:
			break;
		case STATE_HELP:
		case STATE_ABOUT:
			scrollY = scrollLimits[4];
			break;
		case STATE_SHORTCUT:
			pageState[PAGE_ROW] = pageState[PAGE] = 0;
			// Ceiling division: 10 items give (10 + 3) / 4 = 3 pages and 10 - 2 * 4 = 2 rows on
			// the last page; no items give 0 pages.
			pageState[PAGE_COUNT] = (byte) ((Stage.list.size() + pageState[PAGE_ROW_COUNT] - 1) / pageState[PAGE_ROW_COUNT]);
			pageState[LAST_PAGE_ROWS] = (byte) (Stage.list.size() - (pageState[PAGE_COUNT] - 1) * pageState[PAGE_ROW_COUNT]);
			break;
		}
	}

	/**
	 * Only stackTop moves, clamped at -1 so extra pops keep the stack empty.
	 */
	private static void popState() {
		stackTop--;
		if (stackTop >= 0) {
			currentState = stateStack[stackTop];
		} else {
			currentState = -1;
			if (stackTop < -1) {
				stackTop = -1;
			}
		}
	}


	/*-----------------------------------------------------------------
	工具函数
	-----------------------------------------------------------------*/

	public static final void drawFrame(Graphics g, int id) {
		// id must have a cache entry; its first rectangle becomes the flat-coloured background
		// passed to GameUtil.drawGradientBar.
		int[] rect = getFrameSprites(id)[0];
		g.setColor(0x1d4d5b);
		g.fillRect(rect[1], rect[2], rect[3], rect[4]);
		GameUtil.drawGradientBar(g, rect, 0x922,0x184262, true);

		// Bits 16-23, 8-15 and 0-7 hold type, state and frame, matching frameCache's keys.
		int sprxType=id >> 16 & 0xff;
		int sprxState = id >> 8 & 0xff;
		int sprId = id & 0xff;
		int sprScrCanvasX = screenRect[1] + (screenRect[3] >> 1);
		int sprScrCanvasY = screenRect[2] + (screenRect[4] >> 1);

		short[] sprFrameData = frameData[sprxType][sprxState][sprId];
		for (int k = 0, n = sprFrameData.length; k < n;) {
			short subImgId = sprFrameData[k++];
			short[] subImgInfo = spriteInfo[subImgId];
			// Rectangle entries are already handled by the cache; skipping their two offsets keeps
			// k aligned on triples.
			if (subImgInfo[0] < 0) {
				// skip offx, offy info
				k++;
				k++;
				continue;
			}
			int transform = (subImgInfo.length > 5 ? subImgInfo[5] : 0);
			int offX = sprFrameData[k++];
			int offY = sprFrameData[k++];
			if (images[subImgInfo[0]] == null) {
				System.out.println("UI image=null! subImgID=" + subImgId);
				System.out.println("\tid=" + sprxType + "  state=" + sprxState + "  frameID=" + sprId);
			}
			// Centres the region on the screen centre; offset x 10 with width 40 gives 120 + 10 -
			// 20 = 110.
			int tx = sprScrCanvasX + offX - (subImgInfo[3] >> 1);
			int ty = sprScrCanvasY + offY - (subImgInfo[4] >> 1);
			GameWorld.drawRegion(g, images[subImgInfo[0]], subImgInfo[1], subImgInfo[2], subImgInfo[3], subImgInfo[4], tx, ty, 0x14, transform);

		}
	}
	public static final int[][] getFrameSprites(int fID) {
		return (int[][])frameCache.get(String.valueOf(fID));
	}
	/**
	 * Reads a short array size, a short entry count, then per entry a short index, an int length
	 * and the image bytes. Indexes must stay below 15, the images length. A failing image only
	 * prints a trace, but any other exception ends loading.
	 */
	private static void loadImages() {
		try {
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/bin/uires.bin"));
			byte[][] imgs=new byte[in.readShort()][];
			for (int i = 0, n = in.readShort(); i < n; i++) {
				int index = in.readShort();
				byte[] buffer = new byte[in.readInt()];
				in.readFully(buffer);
				imgs[index] = buffer;
				try {
					images[index] = Image.createImage(imgs[index], 0, imgs[index].length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			in.close();
		} catch (Exception e) {
			System.out.println("readPicInfo()");
		}
	}
}
