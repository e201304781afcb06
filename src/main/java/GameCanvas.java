/*
 * Runs a touch-free, key-driven J2ME game on one full-screen canvas. A background thread ticks
 * about every 100 ms through a numeric screenState, keyPressed moves between states, and paint
 * draws whichever state is current. Most moves go through state 10: a caller sets returnState,
 * which says what to unload, and targetState, which says what to load, and only then sets
 * screenState to 10; the next tick unloads, loads and enters the target. Progress (purchaseTier,
 * unlockedLevel, unlockFlags) is kept in the record store "waterSave", and recorded drop positions
 * are kept per level in "waterRecorder". Purchase screens hand the SMS step to a GameSprite on its
 * own thread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * The canvas is also the Runnable for the game loop, so paint, keyPressed and run all share the
 * fields below without locking.
 */
public final class GameCanvas extends Canvas implements Runnable{
	private WaterMid midlet;
	private Thread thread;
	
	/**
	 * The default of 320 is replaced in the constructor by the real height. Width is fixed at 240
	 * in all drawing code.
	 */
	public int screenHeight=320;//屏幕高度
	private boolean stopped=false;
	/**
	 * Values used by paint, keyPressed and run: 0 music prompt, 5 splash, 10 transition or
	 * loading, 15 calendar, 20 intro dialogue, 24 help picture, 25 to 27 answer or replay choice,
	 * 28 chances left, 30 play, 40 failure, 45 outro dialogue, 50 win, 60 menu, 70 pause, 80
	 * answer replay, 81 recording replay, 82 save-recording prompt, 90 SMS wait, 91 and 92
	 * purchase menus.
	 */
	public int screenState;//游戏状态
	/**
	 * Read by run() in state 10 to choose what to release, such as the menu images or the game
	 * scene.
	 */
	private int returnState;//上一状态
	/**
	 * Read by run() in state 10 to choose what to load and which screenState to enter.
	 */
	private int targetState;//下一状态
	/**
	 * Day index from 0 to 19. It indexes calendarTexts, dialogues, outroDialogues, unlockFlags and
	 * the stored recordings, so it must stay below 20 whenever those are used.
	 */
	private int level;//关卡
	/**
	 * Sub-screen of state 60: 0 main menu, 1 music setting, 2 help pages, 3 day select.
	 */
	private int menuMode;
	/**
	 * On the main menu it runs from 0 to 4. On the choice and purchase screens it starts at 5, so
	 * option-5 is the row index.
	 */
	public int option;//选择项
	public final Font font=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);//字体
	
	/**
	 * One array per help page. lineIndex picks the page in menuMode 2, and each string is one line
	 * of text.
	 */
	private final String[][] helpTexts={
		    {"背景故事：","麻原省医院为了","研究活性细菌，","从省医学院调了","一个实习护士来","协助工作。"},
		    {"操作说明：","数字键2 8 4 6","或者导航方向键","控制滴管移动，","5键或者导航键","中键为滴培养液"},
		    {"左软键：","确定/主菜单","右软键：","返回/暂停"},
	};//游戏帮助说明
	/**
	 * One row per level, with day, date and weekday drawn on three lines in state 15. The 20 rows
	 * match levels 0 to 19.
	 */
	private final String[][] calendarTexts={
    	{"第一天", "1月1日", "星期一"},
    	{"第二天", "1月2日", "星期二"},
    	{"第三天", "1月3日", "星期三"},
    	{"第四天", "1月4日", "星期四"},
    	{"第五天", "1月5日", "星期五"},
    	{"第六天", "1月8日", "星期一"},
    	{"第七天", "1月9日", "星期二"},
    	{"第八天", "1月10日", "星期三"},
    	{"第九天", "1月11日", "星期四"},
    	{"第十天", "1月12日", "星期五"},
    	{"第十一天", "1月15日", "星期一"},
    	{"第十二天", "1月16日", "星期二"},
    	{"第十三天", "1月17日", "星期三"},
    	{"第十四天", "1月18日", "星期四"},
    	{"第十五天", "1月19日", "星期五"},
    	{"第十六天", "1月22日", "星期一"},
    	{"第十七天", "1月23日", "星期二"},
    	{"第十八天", "1月24日", "星期三"},
    	{"第十九天", "1月25日", "星期四"},
    	{"第二十天", "1月26日", "星期五"},
	};//游戏过场日历
	
	/**
	 * Indexed as [level][page][line]. Each page holds at most two lines because the dialogue band
	 * is 50 pixels high with 25-pixel rows, and lineIndex steps through the pages in state 20.
	 */
	private final String[][][] dialogues={
			{{"医生，我是新调来的","您的助手美惠，请多"},
			 {"关照！试验细菌准备","好了，您可以开始工"},
			 {"作了。"}},
			{{"新的菌种已经准备好","了，您可以继续试验"},
			 {"了。"}},
			{{"早上好，又要开始一","天紧张的工作了，加"},
			 {"油哦。"}},
			{{"今天午餐我会特意叫","餐馆为您定做，希望"},
			 {"您能喜欢。嘻嘻，继","续工作吧…"}},
			{{"昨天的饭菜您喜欢吗","？其实我也是个厨房"},
			 {"高手呢！"}},
			{{"紧张一周的工作又开","始了，祝我们一切顺"},
			 {"利！"}},
			{{"早上好，昨天休息的","还好吧，要开始工作"},
			 {"了哦！"}},
			{{"希望今天一切顺利，","菌种已经准备好了，"},
			 {"请开始吧！"}},
			{{"能与你一起工作好高", "兴，请继续工作"}},
			{{"今天是周末，希望能", "早些完成工作。"}},
			{{"新的一周开始了，加", "油…"}},
			{{"周二好呀，今天下班", "后我们去游泳好吗？"}},
			{{"昨天玩的好高兴。现", "在试验进入关键阶段"},
			 {"了，希望您能突破难", "关，我相信你一定行"},
			 {"的!"}},
			{{"今天的试验更具挑战", "性了，加油啊！"}},
			{{"试验准备好了，您准", "备好迎接挑战了吗？"}},
			{{"最后这五天，是试验", "成功的关键，一定要"}, {"成功啊！"}},
			{{"还有四天，试验就能", "成功了，我为你加油!"}},
			{{"试验最后三天，一切", "就看你的了！"}},
			{{"还有2天就成功了，", "你要坚持住呀。"}},
			{{"胜负就在今天了，我", "等着你成功的消息。"}},
	};
	
	/**
	 * Same shape as dialogues, shown in state 45 once a level is cleared, skipped or left after a
	 * replay.
	 */
	private final String[][][] outroDialogues={
			{{"恩，看来是个好的开","始，继续努力哦！"}},
			{{"嘻嘻，看来您是个很", "聪明的医生呢。"}},
			{{"看来又取得了进展，", "很高兴能与您一起工"}, {"作。"}},
			{{"您又通过了，真是年", "轻有为啊!"}},
			{{"太好了又搞定了，周", "末快乐!"}},
			{{"今天试验顺利完成，", "我相信我们的试验一"}, {"定会取得成功!"}},
			{{"今天试验顺利完成，", "我相信您的试验一定"}, {"会取得成功!"}},
			{{"今天任务完成，真累", "啊，要是能美餐一顿"}, {"就好了!"}},
			{{"你真厉害啊！什么，", "请我吃饭？不过，今"}, {"天不行呀…"}},
			{{"太好了，可以下班了", "！好吧，今天我们一"}, {"起去吃生鱼"}},
			{{"上次的晚餐真的很好", "吃，有时间我再请你"}, {"去吧。"}},
			{{"太好了，快走吧，嘻", "嘻..."}},
			{{"你太出色了，这么难", "的试验都成功了！"}},
			{{"太棒了，你真是厉害", "呀，怪不得那么多女"}, {"孩子喜欢你呢"}},
			{{"耶，成功过关，我真", "的有点喜欢你了呢。"}},
			{{"真为你高兴，今天去", "我家用餐吧，我的手"}, {"艺不错的哦！"}},
			{{"今天试验比较顺利吧", "我越来越佩服你了！"}},
			{{"真的又通过了耶，今", "天不请我去酒吧吗？"}},
			{{"你太出色了，我一直", "有句话想对你说，"}, {"嗯…"}},
			{{"耶，终于成功了！我", "想对你说，我发现我"}, {"已经爱上你了…!"}},
	};
	
    private Image menuImage;
    private Image helpImage;
    private Image confirmImage;
    private Image backImage;
    private Image wordImage;
    /**
     * Holds menu0.png to menu3.png by index. Index 0 is the main menu background, 1 and 2 form the
     * settings and help backdrop, and 3 is the strip of menu icons.
     */
    private Image[] menuImages;
    private Image sceneImage;
    private Image targetImage;
    private Image numberImage;
    private Image poisonImage;
    
    /**
     * Cursor cell on the 6 by 6 grid, from 0 to 5 on each axis, moved by the arrow and digit keys
     * in state 30.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Screen position of the cursor, recomputed from the cell each tick by updateGame or from the
     * last replayed drop by updateReplay.
     */
    private int cursorPixelX;
    private int cursorPixelY;
    /**
     * Shared page counter for the intro dialogue, the outro dialogue and the help pages. It is
     * reset in state 10 after leaving 20 or 45, and when the help screen closes.
     */
    private int lineIndex = 0;
    /**
     * Shown on the SMS wait screen. It is set to 1, 3 or 5 by the purchase option chosen.
     */
    private int smsCount = 0;
    /**
     * Multi-use tick counter: a screen timeout in states 5, 15, 40, 50 and 60, and during play the
     * cursor flash frame that drawCursor counts down.
     */
    public int timer;
    /**
     * Bumped as each resource loads so the loading screen's dots change, and cleared at the end of
     * every transition.
     */
    public int frame;
    /**
     * Index of the next recorded drop during a replay, restarted at 0 when entering state 80 or
     * 81.
     */
    public int step;
    
    public int movesLeft;
    public int chances;
    public int timeLeft;
    public int placedCount;
    
    /**
     * Set when the player leaves a round for the menu. While it is set, loadGameScene keeps the
     * cursor, time and drops, and the main menu allows option 0.
     */
    private boolean roundSuspended=false;
    private boolean musicEnabled=true;
    /**
     * Checked before each drop and before the end-of-round checks in updateGame and updateReplay.
     */
    public boolean canPlace = true;
    
    private Player player;
    private GameBoard board;
    private RecordStore recordStore;
    private boolean started;
    /**
     * 0 when nothing is bought, 1 after an auto-save option (option 7), 2 after the full-unlock
     * option (option 8). Any tier above 0 unlocks the next day automatically after the outro, and
     * tier 2 skips the purchase menus.
     */
    private int purchaseTier = 0;
    /**
     * Per level: [0] set means the answer replay (state 80) is available, and [1] set means a
     * saved recording (state 81) exists. Together they decide between states 25, 26, 27 and 28.
     */
    private int[][] unlockFlags = {
    	    {0, 0}, // 第1关
    	    {0, 0}, // 第2关
    	    {0, 0}, // 第3关
    	    {0, 0}, // 第4关
    	    {0, 0}, // 第5关
    	    {0, 0}, // 第6关
    	    {0, 0}, // 第7关
    	    {0, 0}, // 第8关
    	    {0, 0}, // 第9关
    	    {0, 0}, // 第10关
    	    {0, 0}, // 第11关
    	    {0, 0}, // 第12关
    	    {0, 0}, // 第13关
    	    {0, 0}, // 第14关
    	    {0, 0}, // 第15关
    	    {0, 0}, // 第16关
    	    {0, 0}, // 第17关
    	    {0, 0}, // 第18关
    	    {0, 0}, // 第19关
    	    {0, 0}  // 第20关
    	};
    /**
     * Up to 15 [x, y] drop cells, filled as the player drops during a round and read back during a
     * replay. For the answer replay it is replaced by the solutions array for the level itself.
     */
    private int[][] recordPositions;
    /**
     * Highest level index the day-select screen lets the player reach. It is capped at 19 when
     * saved.
     */
    private int unlockedLevel = 0;
    /**
     * A new instance is made for each purchase, and the SMS thread reads it.
     */
    GameSprite gameSprite;
    /**
     * Two bytes read from and written to the "sms" record store by loadSmsRecord and
     * saveSmsRecord.
     */
    byte[] smsData = new byte[]{0x02,0x05};
    boolean paused;
    
    /**
     * Full-screen mode is set before getHeight is read, so screenHeight is the height of the whole
     * display. Progress is loaded before the board is built, and the board keeps this canvas as
     * its owner.
     */
    public GameCanvas(WaterMid midlet){
    	this.midlet = midlet;
    	setFullScreenMode(true);
    	screenHeight=getHeight();
    	screenState=0;
    	returnState=0;
    	targetState=0;

    	timer=0;
    	frame=0;
    	
    	loadProgress();
    	board = new GameBoard(this);
    }
    
    /**
     * Draws the text four times, offset one pixel left, up, right and down, in the outline colour,
     * then once in place in the fill colour. The Graphics colour is left set to the fill colour.
     */
    private static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int outlineColor, int fillColor) {
        g.setColor(outlineColor);
        g.drawString(text, x-1, y, anchor);
        g.drawString(text, x, y-1, anchor);
        g.drawString(text, x+1, y, anchor);
        g.drawString(text, x, y+1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }
    
    /**
     * Starts the game loop; call it once after construction. A second call would start a second
     * loop thread over the same state.
     */
    public final void start(){
    	thread=new Thread(this);
    	thread.start();
    }
    
    /**
     * Hiding during play switches to the pause screen, so the loop stops calling updateGame and
     * the round's time no longer runs down while the app is in the background.
     */
    protected final void hideNotify(){
    	if(screenState==30){
    		screenState=70;
    	}
		if(musicEnabled){
			stopMusic();
		}
    }
	
    /**
     * When paused, music stays off; the right soft key in state 70 resumes play and music
     * together.
     */
    protected final void showNotify(){
    	if(screenState!=70){
    		if(musicEnabled){
    			playMusic();
    		}
    	}
    }
    
    /**
     * Runs on the game thread after the loop has ended, which happens once menu option 4 sets
     * stopped.
     */
    private void exitApp(){
		thread = null;
		try {
			midlet.destroyApp(true);
			midlet=null;
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}
    /**
     * Creates the looping menu track but does not start it; keyPressed state 0 calls playMusic
     * only when music was accepted.
     */
    private void loadMenuImage(){
		try {
			menuImage=Image.createImage("/menu0.png");
			frame++;
			repaint();
		} catch (IOException e) {
			e.printStackTrace();
		}
		playTrack(0);
    }
    /**
     * Closing the player here means the next playTrack builds a fresh one for the menu.
     */
    private void unloadMenuImage(){
    	releasePlayer();
    	menuImage = null;
    	frame++;
    	repaint();
    }
    /**
     * Each image load bumps frame and repaints, so the state 10 loading dots step forward as
     * resources arrive. If a load throws, the images after it stay null.
     */
    private void loadImages(){
    	playTrack(0);
		frame++;
		repaint();
		timer=0;
		menuImages=new Image[4];
		try {
			for(int i=0;i<menuImages.length;i++){
				menuImages[i]=Image.createImage("/menu"+i+".png");
				frame++;
				repaint();
			}
			helpImage = Image.createImage("/help.png");
			frame++;
			repaint();
			confirmImage = Image.createImage("/confirm.png");
			frame++;
			repaint();
			backImage = Image.createImage("/back.png");
			frame++;
			repaint();
			wordImage = Image.createImage("/word.png");
			frame++;
			repaint();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    /**
     * Repaints between releases only to advance the loading dots; the menu images are not drawn
     * while state 10 is current.
     */
    private void unloadImages(){
    	releasePlayer();
    	menuImages=null;
    	frame++;
    	repaint();
    	helpImage=null;
    	frame++;
    	repaint();
    	confirmImage=null;
    	frame++;
    	repaint();
    	backImage=null;
    	frame++;
    	repaint();
    	wordImage=null;
    	frame++;
    	repaint();
    }
    /**
     * Loads the in-game images and the level. A fresh round (roundSuspended false) also resets the
     * cursor, recorded drops, time limit and drop count. A resumed round keeps them.
     */
    private void loadGameScene(){
    	// Track 1 is the same looping menu file as track 0. run() starts it with playMusic after
    	// this method returns.
    	playTrack(1);
    	try{
    		sceneImage=Image.createImage("/scene.png");
    		frame++;
    		repaint();
    		targetImage = Image.createImage("/target.png");
    		frame++;
    		repaint();
    		poisonImage=Image.createImage("/posion.png");
    		frame++;
    		repaint();
    		numberImage=Image.createImage("/num.png");
    		frame++;
    		repaint();
    	}catch (IOException e) {
			e.printStackTrace();
		}
    	// The resume flag is passed to the board too, so board and canvas decide together whether
    	// the round restarts.
    	board.loadLevel(level,roundSuspended);
    	if(!roundSuspended){
    		recordPositions=null;
    		// A fresh round allows 15 recorded drops, and placedCount is the next free row.
    		recordPositions=new int[15][2];
    		for (int i = 0; i < recordPositions.length; i++) {
    		    for (int j = 0; j < recordPositions[i].length; j++) {
    		        recordPositions[i][j] = 0;
    		    }
    		}
    		canPlace=true;
    		cursorX=0;
    		cursorY=0;
    		cursorPixelX=0;
    		cursorPixelY=0;
    		// The loop ticks about every 100 ms and the HUD shows timeLeft/10 as seconds, so 500
    		// ticks is shown as 50 seconds and lasts about that long.
    		timeLeft=500;
    		placedCount=0;
    	}
		// Clearing timer leaves the cursor on its resting frame at the start.
		timer=0;
		
    }
    /**
     * Releases the music player and the board's resources as well as the game images. It runs when
     * leaving play or either replay.
     */
    private void unloadGameScene(){
    	releasePlayer();
    	board.release();
    	sceneImage=null;
		frame++;
		repaint();
		targetImage=null;
		frame++;
		repaint();
		poisonImage=null;
		frame++;
		repaint();
		numberImage=null;
		frame++;
		repaint();
		
    }
    
    /**
     * The clip is reset to the full 240-pixel width on each paint because the sprite helpers
     * narrow it and each restores it themselves.
     */
    protected final void paint(Graphics g){
    	g.setFont(font);
		g.setClip(0, 0, 240, screenHeight);
		g.setColor(0xffffff);
		g.fillRect(0, 0, 240, screenHeight);
		switch(screenState){
		case 0:
			g.setColor(0x000000);
		    g.fillRect(0, 0, 240, screenHeight);
		    // 显示提示文字
		    g.setColor(0xffffff);
		    g.drawString("是否开启音乐？",120,screenHeight/2,Graphics.BOTTOM|Graphics.HCENTER);
		    g.drawString("是",0,screenHeight,Graphics.BOTTOM|Graphics.LEFT);
		    g.drawString("否",240,screenHeight,Graphics.BOTTOM|Graphics.RIGHT);
			break;
		case 5:
			g.drawImage(menuImage, 120, screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
			break;
		case 10:
			g.setColor(0x000000);
	        g.fillRect(0, 0, 240, screenHeight);
	        g.setColor(0xffffff);
	        // frame counts up as resources load, so frame%4 cycles through three to six dots.
	        switch(frame % 4) {
	            case 0:g.drawString("读取中...",50, 50,Graphics.TOP|Graphics.LEFT);break;
	            case 1:g.drawString("读取中....",50, 50,Graphics.TOP|Graphics.LEFT);break;
	            case 2:g.drawString("读取中.....",50, 50,Graphics.TOP|Graphics.LEFT);break;
	            case 3:g.drawString("读取中......",50, 50,Graphics.TOP|Graphics.LEFT);break;
	        }
			break;
		case 15:
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, screenHeight);
			g.setColor(0xffffff);
			g.drawString(calendarTexts[level][0], 120, 40, Graphics.BOTTOM|Graphics.HCENTER);
			g.drawString(calendarTexts[level][1], 120, 70, Graphics.BOTTOM|Graphics.HCENTER);
			g.drawString(calendarTexts[level][2], 120, 100, Graphics.BOTTOM|Graphics.HCENTER);
			break;
		case 20://进入游戏对话
			g.drawImage(sceneImage, 0, 0, Graphics.TOP|Graphics.LEFT);
			g.setColor(0x000000);
		    g.fillRect(0, screenHeight - 50, 240, 50);
			g.setColor(0xffff00);
			// Lines sit at screenHeight-50 and screenHeight-25; on a 320-pixel screen that is y
			// 270 and 295, inside the black band.
			for(int i = 0; i < dialogues[level][lineIndex].length; i++) {
	            g.drawString(
	                dialogues[level][lineIndex][i], 
	                5, 
	                screenHeight - 50 + i*25, 
	                Graphics.TOP|Graphics.LEFT
	            );
	        }
			break;
		case 24:
			g.drawImage(sceneImage, 0, 0, Graphics.TOP|Graphics.LEFT);
			break;
		case 25:
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, screenHeight);
			g.setColor(0xffffff);
			g.drawString("查看答案", 120, 40, Graphics.TOP|Graphics.HCENTER);
			g.drawString("查看录像", 120, 70, Graphics.TOP|Graphics.HCENTER);
			// The last day has no skip row. In state 25 the key handler wraps option at 6 on that
			// day, so the hidden row cannot be reached there.
			if(level != 19){
			g.drawString("跳过此关", 120, 100, Graphics.TOP|Graphics.HCENTER);}
			g.drawString("确定",0,screenHeight,Graphics.BOTTOM|Graphics.LEFT);
			g.drawString("进入本关",240,screenHeight,Graphics.BOTTOM|Graphics.RIGHT);
			g.setColor(0xffff00);
			// The selected row is drawn a second time in yellow over its white copy.
			switch(option-5){
			case 0:g.drawString("查看答案", 120, 40, Graphics.TOP|Graphics.HCENTER);break;
			case 1:g.drawString("查看录像", 120, 70, Graphics.TOP|Graphics.HCENTER);break;
			case 2:g.drawString("跳过此关", 120, 100, Graphics.TOP|Graphics.HCENTER);break;
			}
			break;
		// Only the answer flag is set: row 5 starts the answer replay and row 6 skips to the
		// outro.
		case 26:
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, screenHeight);
			g.setColor(0xffffff);
			g.drawString("查看答案", 120, 40, Graphics.TOP|Graphics.HCENTER);
			if(level != 19){
			g.drawString("跳过此关", 120, 70, Graphics.TOP|Graphics.HCENTER);}
			g.drawString("确定",0,screenHeight,Graphics.BOTTOM|Graphics.LEFT);
			g.drawString("进入本关",240,screenHeight,Graphics.BOTTOM|Graphics.RIGHT);
			g.setColor(0xffff00);
			switch(option-5){
			case 0:g.drawString("查看答案", 120, 40, Graphics.TOP|Graphics.HCENTER);break;
			case 1:g.drawString("跳过此关", 120, 70, Graphics.TOP|Graphics.HCENTER);break;
			}
			break;
		// Only the recording flag is set: row 5 starts the recorded replay and row 6 skips to the
		// outro.
		case 27:
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, screenHeight);
			g.setColor(0xffffff);
			g.drawString("查看录像", 120, 40, Graphics.TOP|Graphics.HCENTER);
			if(level != 19){
			g.drawString("跳过此关", 120, 70, Graphics.TOP|Graphics.HCENTER);}
			g.drawString("确定",0,screenHeight,Graphics.BOTTOM|Graphics.LEFT);
			g.drawString("进入本关",240,screenHeight,Graphics.BOTTOM|Graphics.RIGHT);
			g.setColor(0xffff00);
			switch(option-5){
			case 0:g.drawString("查看录像", 120, 40, Graphics.TOP|Graphics.HCENTER);break;
			case 1:g.drawString("跳过此关", 120, 70, Graphics.TOP|Graphics.HCENTER);break;
			}
			break;
		case 28:
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, screenHeight);
			g.setColor(0xffff00);
			g.drawString("您还有"+chances+"次机会", 120, screenHeight/2, Graphics.BOTTOM|Graphics.HCENTER);
			break;
		// Order matters: the HUD draws the scene background, then the board, then the cursor on
		// top.
		case 30:
			drawGameHud(g);
            board.draw(g);
            drawCursor(g);
			break;
		case 40:
		    g.setColor(0x000000);
		    g.fillRect(0, 0, 240, screenHeight);
		    g.setColor(0xffff00);
		    g.drawString("哎呀！试验失败了，我", 120, 40, Graphics.BOTTOM|Graphics.HCENTER);
		    g.drawString("就要被调走了，我会想", 120, 70, Graphics.BOTTOM|Graphics.HCENTER);
		    g.drawString("你的，希望你能重新振", 120, 100, Graphics.BOTTOM|Graphics.HCENTER);
		    g.drawString("作，那样我们就能再在", 120, 130, Graphics.BOTTOM|Graphics.HCENTER);
		    g.drawString("一起了哦！", 120, 160, Graphics.BOTTOM|Graphics.HCENTER);
		    break;
		case 45:
			g.drawImage(sceneImage, 0, 0, Graphics.TOP|Graphics.LEFT);
			g.setColor(0x000000);
		    g.fillRect(0, screenHeight - 50, 240, 50);
			g.setColor(0xffff00);
			for(int i = 0; i < outroDialogues[level][lineIndex].length; i++) {
	            g.drawString(
	                outroDialogues[level][lineIndex][i], 
	                5, 
	                screenHeight - 50 + i*25, 
	                Graphics.TOP|Graphics.LEFT
	            );
	        }
			break;
		case 50:
			g.setColor(0x000000);
		    g.fillRect(0, 0, 240, screenHeight);
		    g.setColor(0xffff00);
		    g.drawString("YOU WIN",120,screenHeight/2,Graphics.BOTTOM|Graphics.HCENTER);
			break;
		case 60:
			switch(menuMode){
			case 0:
				drawMenuOptions(g);
				break;
			case 1:
				g.drawImage(menuImages[1], 0, 0, Graphics.TOP|Graphics.LEFT);
				g.drawImage(menuImages[2], 120, 5, Graphics.TOP|Graphics.HCENTER);
				g.drawImage(helpImage, 120, 40, Graphics.TOP|Graphics.HCENTER);
				// wordImage is a sheet of labels. Each label is shown by clipping an 18-pixel
				// strip and shifting the image; with the clip at y 10 and the image top at -26,
				// image rows 36 to 53 show.
				g.setClip(0, 10, 240, 18);
				g.drawImage(wordImage, 120, -26, Graphics.TOP|Graphics.HCENTER);
				g.setClip(0, 70, 240, 18);
				g.drawImage(wordImage, 120, -38, Graphics.TOP|Graphics.HCENTER);
				// Two 18-pixel cells at x 90 and 132 show the music setting; each setting uses
				// different source offsets from the same sheet.
				if(musicEnabled){
					g.setClip(90, 100, 18, 18);
					g.drawImage(wordImage, 90, -26,Graphics.TOP|Graphics.LEFT);
					g.setClip(132, 100, 18, 18);
					g.drawImage(wordImage, 78, -26,Graphics.TOP|Graphics.LEFT);
				}else{
					g.setClip(90, 100, 18, 18);
					g.drawImage(wordImage, 54, -26,Graphics.TOP|Graphics.LEFT);
					g.setClip(132, 100, 18, 18);
					g.drawImage(wordImage, 114, -26,Graphics.TOP|Graphics.LEFT);
				}
				g.setClip(0, 0, 240, screenHeight);
				g.drawImage(confirmImage, 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
				g.drawImage(backImage, 240, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
				break;
			case 2:
				g.drawImage(menuImages[1], 0, 0, Graphics.TOP|Graphics.LEFT);
				g.drawImage(menuImages[2], 120, 5, Graphics.TOP|Graphics.HCENTER);
				g.drawImage(helpImage, 120, 40, Graphics.TOP|Graphics.HCENTER);
				g.setClip(0, 10, 240, 18);
				g.drawImage(wordImage, 120, -62, Graphics.TOP|Graphics.HCENTER);
				g.setClip(0, 0, 240, screenHeight);
				g.setColor(0xffff00);
				// Page lines are 20 pixels apart from y 46, and the counter reads, for example,
				// 2/3 on the second page.
				for(int i = 0; i < helpTexts[lineIndex].length; i++) {
		            g.drawString(
		                helpTexts[lineIndex][i], 
		                40, 
		                46+i*20, 
		                Graphics.TOP|Graphics.LEFT
		            );
		        }
				g.drawString((lineIndex + 1) + "/" + helpTexts.length,
	                    200, 185, Graphics.BOTTOM|Graphics.RIGHT);
				// 绘制下箭头
	            g.fillTriangle(
	                120, 185,   // 顶点
	                115, 180,   // 左上
	                125, 180    // 右上
	            );
				g.drawImage(confirmImage, 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
				g.drawImage(backImage, 240, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
				break;
			case 3:
				g.setColor(0x000000);
				g.fillRect(0, 0, 240, screenHeight);
				// Days 1 to 10 are in the left column and 11 to 20 in the right. A day is grey
				// when its level index is above unlockedLevel; with unlockedLevel 12, days 1 to 13
				// are white.
				for(int i = 0; i < 10; i++){
					if(i > unlockedLevel) {
						g.setColor(0xaaaaaa);
					}else{
						g.setColor(0xffffff);
					}
					g.drawString("第" + (i+1) + "天", 115, i*25, Graphics.TOP|Graphics.RIGHT);
					
					if(i+10 > unlockedLevel) {
						g.setColor(0xaaaaaa);
					}else{
						g.setColor(0xffffff);
					}
					g.drawString("第" + (i+11) + "天", 125, i*25, Graphics.TOP|Graphics.LEFT);
				}
				g.setColor(0xffff00);
				// The selected day is redrawn in yellow. Levels 10 and up move to the right column
				// at row level-10.
				if(level < 10) {
					g.drawString("第" + (level+1) + "天", 115, level*25, Graphics.TOP|Graphics.RIGHT);
				}else {
					g.drawString("第" + (level+1) + "天", 125, (level-10)*25, Graphics.TOP|Graphics.LEFT);
				}
				break;
			}
			break;
		case 70:
			// The pause screen draws the HUD but not the board or cursor.
			drawGameHud(g);
            drawOutlinedString(g, "游戏暂停中", 
                120, 
                screenHeight/2, 
                Graphics.BOTTOM|Graphics.HCENTER, 
                0xffff00,  // 黄色描边
                0xff0000   // 红色填充
            );
			break;
		case 80:
			drawGameHud(g);
            board.draw(g);
            drawCursor(g);
            // Until a key sets started, the replay shows its first frame under a prompt, and run()
            // does not advance it.
            if(!started) {
            	 drawOutlinedString(g, "按任意键开始播放", 
                         120, 
                         screenHeight/2, 
                         Graphics.BOTTOM|Graphics.HCENTER, 
                         0xffff00,  // 黄色描边
                         0xff0000   // 红色填充
                     );
                 return;
            }
			break;
		case 81:
			drawGameHud(g);
            board.draw(g);
            drawCursor(g);
            if(!started) {
            	 drawOutlinedString(g, "按任意键开始播放", 
                         120, 
                         screenHeight/2, 
                         Graphics.BOTTOM|Graphics.HCENTER, 
                         0xffff00,  // 黄色描边
                         0xff0000   // 红色填充
                     );
                 return;
            }
			break;
		case 82:
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, screenHeight);
			g.setColor(0xffffff);
			g.drawString("是否保存本次录像？",120,screenHeight/2,Graphics.BOTTOM|Graphics.HCENTER);
			g.drawString("是",0,screenHeight,Graphics.BOTTOM|Graphics.LEFT);
			g.drawString("否",240,screenHeight,Graphics.BOTTOM|Graphics.RIGHT);
			break;
		case 90:
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, screenHeight);
			g.setColor(0xffffff);
			// smsCount is joined into the first line, so the sentence reads on across the next
			// line.
			g.drawString("系统将发送文字短信"+smsCount, 120, 50, Graphics.TOP|Graphics.HCENTER);
			g.drawString("次,请连续按'确定'键，", 120, 80, Graphics.TOP|Graphics.HCENTER);
			g.drawString("即可开始精彩游戏，要", 120, 110, Graphics.TOP|Graphics.HCENTER);
			g.drawString("有耐心哦！", 120, 140, Graphics.TOP|Graphics.HCENTER);
			break;
		case 91:
			g.setColor(0x000000);
		    g.fillRect(0, 0, 240, screenHeight);
		    g.setColor(0xffffff);
		    int optionY = 10; // 起始Y坐标
		    int optionSpacing = 30; // 选项间距

		    // 恭喜过关选项（不可选）
		    g.drawString("恭喜过关！", 5, optionY, Graphics.TOP|Graphics.LEFT);
		    optionY += optionSpacing;
		    g.drawString("保存您的过关录像1元", 5, optionY, Graphics.TOP|Graphics.LEFT);
		    optionY += optionSpacing;
		    g.drawString("可以给朋友炫耀哦！", 5, optionY, Graphics.TOP|Graphics.LEFT);
		    optionY += optionSpacing;

		    // 功能选项
		    g.drawString("保存您的本关录像并", 5, optionY, Graphics.TOP|Graphics.LEFT);
		    optionY += optionSpacing;
		    g.drawString("存盘到此关1.5元！", 5, optionY, Graphics.TOP|Graphics.LEFT);
		    optionY += optionSpacing;
		    // 根据购买状态决定是否显示自动存盘选项
		    if(purchaseTier == 1) {
		    	g.drawString("开启游戏全部功能7元", 5, optionY, Graphics.TOP|Graphics.LEFT);
		    } else {
		    	g.drawString("保存您的本关录像并", 5, optionY, Graphics.TOP|Graphics.LEFT);
		    	optionY += optionSpacing;
		    	g.drawString("开启自动存盘4.5元", 5, optionY, Graphics.TOP|Graphics.LEFT);
		    	optionY += optionSpacing;
		    	g.drawString("开启游戏全部功能7元", 5, optionY, Graphics.TOP|Graphics.LEFT);
		    }

		    // 底部按钮（固定位置，不随选项变化）
		    g.drawString("确定", 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
		    g.drawString("继续", 240, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);

		    // 选项高亮
		    g.setColor(0xffff00);
		    // 根据光标选择确定高亮位置
		    switch(option) {
		        case 5: // 保存过关录像1元
		        	// Highlighted rows are placed at 10 + 30 × row, matching the white layout
		        	// above.
		        	g.drawString("保存您的过关录像1元", 5, 10+optionSpacing, Graphics.TOP|Graphics.LEFT);
				    g.drawString("可以给朋友炫耀哦！", 5, 10+optionSpacing*2, Graphics.TOP|Graphics.LEFT);
		            break;
		        case 6: // 保存录像并存盘1.5元
		        	g.drawString("保存您的本关录像并", 5, 10+optionSpacing*3, Graphics.TOP|Graphics.LEFT);
				    g.drawString("存盘到此关1.5元！", 5, 10+optionSpacing*4, Graphics.TOP|Graphics.LEFT);
		            break;
		        case 7: // 自动存盘4.5元
		        	g.drawString("保存您的本关录像并", 5, 10+optionSpacing*5, Graphics.TOP|Graphics.LEFT);
				    g.drawString("开启自动存盘4.5元", 5, 10+optionSpacing*6, Graphics.TOP|Graphics.LEFT);
		            break;
		        case 8: // 开启游戏全部功能7元
		            if(purchaseTier==1){
		            	g.drawString("开启游戏全部功能7元", 5, 10+optionSpacing*5, Graphics.TOP|Graphics.LEFT);
		            }else{
		            	g.drawString("开启游戏全部功能7元", 5, 10+optionSpacing*7, Graphics.TOP|Graphics.LEFT);
		            }
		            break;
		    }
			break;
		case 92:
			g.setColor(0x000000);
		    g.fillRect(0, 0, 240, screenHeight);
		    g.setColor(0xffffff);
		    int rowY = 10; // 起始Y坐标
		    int rowSpacing = 30; // 选项间距

		    // 标题（不可选）
		    g.drawString("哎呀，想的都头疼了!", 5, rowY, Graphics.TOP|Graphics.LEFT);
		    rowY += rowSpacing;
		    g.drawString("1元马上知晓答案并", 5, rowY, Graphics.TOP|Graphics.LEFT);
		    rowY += rowSpacing;
		    g.drawString("保存", 5, rowY, Graphics.TOP|Graphics.LEFT);
		    rowY += rowSpacing;
		    // 功能选项
		    g.drawString("获得答案并存盘至此", 5, rowY, Graphics.TOP|Graphics.LEFT);
		    rowY += rowSpacing;
		    g.drawString("关1.5元", 5, rowY, Graphics.TOP|Graphics.LEFT);
		    rowY += rowSpacing;
		    // 根据购买状态决定是否显示自动存盘选项
		    if(purchaseTier == 1) {
		    	g.drawString("开启游戏全部功能7元", 5, rowY, Graphics.TOP|Graphics.LEFT);
		    } else {
		    	g.drawString("获得答案并开启自动", 5, rowY, Graphics.TOP|Graphics.LEFT);
		    	rowY += rowSpacing;
		    	g.drawString("存盘功能4.5元", 5, rowY, Graphics.TOP|Graphics.LEFT);
		    	rowY += rowSpacing;
		    	g.drawString("开启游戏全部功能7元", 5, rowY, Graphics.TOP|Graphics.LEFT);
		    }

		    // 底部按钮（固定位置，不随选项变化）
		    g.drawString("确定", 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
		    g.drawString("返回", 240, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);

		    // 选项高亮
		    g.setColor(0xffff00);
		    // 根据光标选择确定高亮位置
		    switch(option) {
		        case 5: // 知晓答案1元
		        	g.drawString("1元马上知晓答案并", 5, 10+rowSpacing, Graphics.TOP|Graphics.LEFT);
		        	g.drawString("保存", 5, 10+rowSpacing*2, Graphics.TOP|Graphics.LEFT);
		            break;
		        case 6: // 获得答案并存盘1.5元
		        	g.drawString("获得答案并存盘至此", 5, 10+rowSpacing*3, Graphics.TOP|Graphics.LEFT);
		        	g.drawString("关1.5元", 5, 10+rowSpacing*4, Graphics.TOP|Graphics.LEFT);
		            break;
		        case 7: // 自动存盘4.5元
		        	g.drawString("获得答案并开启自动", 5, 10+rowSpacing*5, Graphics.TOP|Graphics.LEFT);
		        	g.drawString("存盘功能4.5元", 5, 10+rowSpacing*6, Graphics.TOP|Graphics.LEFT);
		            break;
		        case 8: // 开启游戏全部功能7元
		            if(purchaseTier==1){
		            	g.drawString("开启游戏全部功能7元", 5, 10+rowSpacing*5, Graphics.TOP|Graphics.LEFT);
		            }else{
		            	g.drawString("开启游戏全部功能7元", 5, 10+rowSpacing*7, Graphics.TOP|Graphics.LEFT);
		            }
		            break;
		    }
	        break;
		}
    }
    /**
     * Digits come from a strip of 7-pixel cells and are drawn from the ones digit leftwards. For
     * 42, the 2 is drawn in a clip at x with the strip shifted by 14, and the 4 in a clip at x-7
     * with the strip shifted by 28. The do-while draws one 0 for zero.
     */
    private void drawNumber(Graphics g, int num, int x, int y) {
    	int n=0;
        int temp = num;
        int digitCount = 0;
        do {
            n = temp % 10;
            temp /= 10;
            g.setClip(x-digitCount*7, y, 7, 10);
            g.drawImage(numberImage, x-digitCount*7-n*7, y, Graphics.TOP|Graphics.LEFT);
            digitCount++;
        } while(temp > 0);
        g.setClip(0, 0, 240, screenHeight);
    }
    /**
     * When no round is suspended, the icon clip starts at 85 so the first (resume) icon is hidden.
     * Each option then clips one icon cell at y 255 to show its highlighted form, and swaps the 72
     * by 18 label strip to that option's text.
     */
    private void drawMenuOptions(Graphics g){
    	g.drawImage(menuImages[0], 0, 0, Graphics.TOP|Graphics.LEFT);
		if(roundSuspended){
			g.setClip(60, 258, 134, 34);
		}else{
			g.setClip(85, 258, 109, 34);
		}
		g.drawImage(menuImages[3], 60, 217, Graphics.TOP|Graphics.LEFT); 
		switch(option){
		case 0:g.setClip(60, 255, 25, 41);
		g.drawImage(menuImages[3], 60, 255, Graphics.TOP|Graphics.LEFT);
		g.setClip(60, 220, 72, 18);
		g.drawImage(wordImage, 60, 202, Graphics.TOP|Graphics.LEFT);
		break;
		case 1:g.setClip(85, 255, 28, 41);
		g.drawImage(menuImages[3], 60, 255, Graphics.TOP|Graphics.LEFT);
		g.setClip(60, 220, 72, 18);
		g.drawImage(wordImage, 60, 220, Graphics.TOP|Graphics.LEFT);
		break;
		case 2:g.setClip(113, 255, 27, 41);
		g.drawImage(menuImages[3], 60, 255, Graphics.TOP|Graphics.LEFT);
		g.setClip(60, 220, 72, 18);
		g.drawImage(wordImage, 60, 184, Graphics.TOP|Graphics.LEFT);
		break;
		case 3:g.setClip(140, 255, 28, 41);
		g.drawImage(menuImages[3], 60, 255, Graphics.TOP|Graphics.LEFT);
		g.setClip(60, 220, 72, 18);
		g.drawImage(wordImage, 60, 148, Graphics.TOP|Graphics.LEFT);
		break;
		case 4:g.setClip(168, 255, 26, 41);
		g.drawImage(menuImages[3], 60, 255, Graphics.TOP|Graphics.LEFT);
		g.setClip(60, 220, 72, 18);
		g.drawImage(wordImage, 60, 130, Graphics.TOP|Graphics.LEFT);
		break;
		}
    }
    /**
     * movesLeft is drawn from x 25 leftwards by drawNumber, next to the poison icon. The day and
     * the remaining seconds follow in black text.
     */
    private void drawGameHud(Graphics g){
    	g.drawImage(sceneImage, 0, 0, Graphics.TOP|Graphics.LEFT);
    	g.drawImage(poisonImage, 5, 4, Graphics.TOP|Graphics.LEFT);
        drawNumber(g, movesLeft, 25, 5); // 显示剩余次数
        g.setColor(0x000000);
        g.drawString("第"+(level+1)+"天 "+" 剩余时间"+timeLeft/10+"秒", 40, 5, Graphics.TOP|Graphics.LEFT);
    }
    /**
     * targetImage is a strip of 17-pixel frames picked by timer. Painting lowers timer, so a
     * drop's timer of 1 shows frame 1 for one paint and frame 0 after that.
     */
    private void drawCursor(Graphics g){
    	g.setClip(cursorPixelX, cursorPixelY, 17, 18);
        g.drawImage(targetImage, cursorPixelX - timer*17, cursorPixelY, Graphics.TOP|Graphics.LEFT);
        if(timer > 0) timer--;
        g.setClip(0, 0, 240, screenHeight);
    }
    
    /**
     * Digit, * and # keys use Canvas's KEY_ constants. Negative codes are the navigation and soft
     * keys labelled in each case.
     */
    protected final void keyPressed(int keyCode){
    	// Each screenState handles its own keys, and most actions set returnState and targetState
    	// before switching to 10.
    	switch(screenState){
    	case 0:
    		switch(keyCode) {
            // Declining music still loads the splash but never starts the track.
            case -7: // 软键"否"
            case KEY_POUND: 
                musicEnabled = false;
                loadMenuImage();
                screenState = 5;
                break;
            case -6: // 软键"是"
            case KEY_STAR: 
                musicEnabled = true;
                loadMenuImage();
                playMusic();
                screenState = 5;
                break;
        }
    		break;
    	case 5:
    		// Any key leaves the splash for the main menu by way of the loading transition.
    		if(keyCode!=0){
    			returnState=5;
    			screenState=10;
    			targetState=60;
    			timer=0;
    		}
    		break;
    	case 10:
            break;
    	case 15:
            // Setting timer to 30 makes the next tick's timer++ pass the 30 limit in run(), so the
            // calendar moves to dialogue at once.
            if(keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                timer = 30; // 立即触发状态切换
            }
            break;
        case 20:
            switch(keyCode) {
                case -5: 
                case -6: // 确定
                case KEY_NUM5: // 5按下
                    lineIndex++;
                    // After the last intro page, day 0 first shows the help picture in state 24.
                    // Other days go straight to the choice that the unlock flags pick.
                    if(lineIndex >= dialogues[level].length) {
                    	if(level==0){
                    		returnState=20;
                            screenState=10;
                            targetState=24;
                    	}else{
                    		returnState=20;
                            screenState=10;
                            // Both flags lead to 25, only the answer flag to 26, only the
                            // recording flag to 27, and neither to 28, which starts the round.
                            if(unlockFlags[level][0]==1&&unlockFlags[level][1]==1){
                            	targetState=25;
                            }else if(unlockFlags[level][0]==1){
                            	targetState=26;
                            }else if(unlockFlags[level][1]==1){
                            	targetState=27;
                            }else{
                            targetState=28;}
                    	}
                    }
                    break;
            }
            break;
        case 24:
        	switch(keyCode) {
            case -5: 
            case -6: // 确定
            case KEY_NUM5: // 5按下
            	returnState=24;
                screenState=10;
                if(unlockFlags[level][0]==1&&unlockFlags[level][1]==1){
                	targetState=25;
                }else if(unlockFlags[level][0]==1){
                	targetState=26;
                }else if(unlockFlags[level][1]==1){
                	targetState=27;
                }else{
                targetState=28;}
            }
        	break;
    	case 25:
            switch(keyCode) {
                // The right soft key skips the choices and starts the round.
                case -7: //右软键
                	returnState=25;
                	screenState=10;
                	targetState=28;
                    break;
            	case -5: 
            	case -6: // 确定
                case KEY_NUM5: // 5按下
                	switch(option){
                	// Row 5 is the answer replay, row 6 the recorded replay, and row 7 the skip to
                	// the outro.
                	case 5:returnState=25;
                    screenState=10;
                    targetState=80;
                    break;
                	case 6:returnState=25;
                    screenState=10;
                    targetState=81;
                    break;
                	case 7:returnState=25;
                    screenState=10;
                    targetState=45;
                    break;
                	}
                    break;
                case -2: 
                case KEY_NUM8: // 下
                    // Rows wrap from 7 back to 5, or from 6 to 5 on the last day, which has no
                    // skip row.
                    option++;
                    if(level != 19){
                    if(option > 7) {
                        option = 5;
                    }
                    }else{
                    	if(option > 6) {
                            option = 5;
                        }
                    }
                    break;
                case -1: 
                case KEY_NUM2: // 上
                    option--;
                    if(option < 5) {
                    	if(level != 19){
                    		option = 7;
                    	}else{
                    		option = 6;
                    	}
                    }
                    break;
            }
            break;
    	case 26:
            switch(keyCode) {
                case -7: //右软键
                	returnState=25;
                	screenState=10;
                	targetState=28;
                    break;
            	case -5: 
            	case -6: // 确定
                case KEY_NUM5: // 5按下
                	switch(option){
                	case 5:returnState=25;
                    screenState=10;
                    targetState=80;
                    break;
                	case 6:returnState=25;
                    screenState=10;
                    targetState=45;
                    break;
                	}
                    break;
                case -2: 
                case KEY_NUM8: // 下
                	if(level != 19){
                    option++;
                    if(option > 6) {
                        option = 5;
                    }
                	}
                    break;
                case -1: 
                case KEY_NUM2: // 上
                	if(level != 19){
                    option--;
                    if(option < 5) {
                        option = 6;
                    }
                	}
                    break;
            }
            break;
    	case 27:
            switch(keyCode) {
                case -7: //右软键
                	returnState=25;
                	screenState=10;
                	targetState=28;
                    break;
            	case -5: 
            	case -6: // 确定
                case KEY_NUM5: // 5按下
                	switch(option){
                	case 5:returnState=25;
                    screenState=10;
                    targetState=81;
                    break;
                	case 6:returnState=25;
                    screenState=10;
                    targetState=45;
                    break;
                	}
                    break;
                case -2: 
                case KEY_NUM8: // 下
                	if(level != 19){
                    option++;
                    if(option > 6) {
                        option = 5;
                    }
                	}
                    break;
                case -1: 
                case KEY_NUM2: // 上
                	if(level != 19){
                    option--;
                    if(option < 5) {
                        option = 6;
                    }
                	}
                    break;
            }
            break;
    	case 28:
            switch(keyCode) {
            case -5: 
            case -6: // 确定
            case KEY_NUM5: // 5按下
            	returnState=28;
                screenState=10;
                targetState=30;
                break;
            }
            break;
    	case 30:
    		switch(keyCode){
    		case -4: // 右
            case KEY_NUM6:
                // Bounds keep the cursor on the 6 by 6 grid.
                if(cursorX < 5) cursorX++;
                break;
            case -3: // 左
            case KEY_NUM4:
                if(cursorX > 0) cursorX--;
                break;
            case -2: // 下
            case KEY_NUM8:
                if(cursorY < 5) cursorY++;
                break;
            case -1: // 上
            case KEY_NUM2:
            	if(cursorY > 0) cursorY--;
            	break;
            case -6: // 确定
            	// Leaving for the menu sets roundSuspended. The menu then offers option 0 to resume,
            	// and loadGameScene skips resetting the cursor, time and recorded drops.
            	roundSuspended=true;
            	returnState=30;
				screenState=10;
				targetState=60;
				break;
			case -5: // 5按下
            case KEY_NUM5:
            	if(canPlace) {
                    // A drop is recorded at placedCount before the board gets it, so a saved
                    // recording replays the drops in the order the player made them.
                    recordPositions[placedCount][0] = cursorX;
                    recordPositions[placedCount][1] = cursorY;
                    movesLeft--;
                    placedCount++;
                    // Sets the cursor flash for one painted frame; drawCursor counts it back to 0.
                    timer = 1; // 设置闪烁时间
                    board.addDrop(cursorX, cursorY);
                }
                break;
            case -7: // 右软键（暂停）
            	// Pausing leaves the round's fields as they are; only the right soft key in state
            	// 70 returns to state 30.
            	screenState = 70;
            	if(musicEnabled){
            		stopMusic();
            	}
                break;
    		}
    		break;
    	case 40:
            if(keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                // Setting timer to 40 makes the next tick reach the failure screen's 40-tick
                // limit.
                timer = 40; // 立即触发状态切换
            }
            break;
    	case 45:
            switch(keyCode){
            case -5: 
            case -6: // 确定
            case KEY_NUM5: // 5按下
            	lineIndex++;
                // After the last outro page the level moves on. With any purchase tier,
                // unlockedLevel follows and is saved at once, so the next day stays open after a
                // restart.
                if(lineIndex >= outroDialogues[level].length){
                	level++;
                	if(purchaseTier > 0 && unlockedLevel < level){
                        unlockedLevel = level;
                        saveProgress();
                    }
                	// Passing level 19 goes to the win screen, and level is then 20 until the
                	// day-select screen sets it again.
                	if(level>19) {
                		returnState=45;
                        screenState=10;
                        targetState=50;
                    }else{
                    	returnState=45;
                        screenState=10;
                        targetState=15;
                    }
                }
                break;
            }
            break;
    	case 50:
            if(keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                // Setting timer to 20 ends the win screen on the next tick.
                timer = 20; // 立即触发状态切换
            }
            break;
    	case 60:
    		switch(menuMode){
    		case 0:
    			switch(keyCode){
    			case -2: // 下
                case KEY_NUM8:
                case -4: // 右
                case KEY_NUM6:
                    option++;
                    // Option 0 (resume) is only reachable while a round is suspended. Otherwise
                    // the range is 1 to 4, so 4 wraps to 1 and 1 wraps back to 4.
                    if(roundSuspended){
                    	if(option > 4) {
    	                    option = 0;
    	                }
                    }else{
                    	if(option > 4) {
    	                    option = 1;
    	                }
                    }
                    break;
                case -1: // 上
                case KEY_NUM2:
                case -3: // 左
                case KEY_NUM4:
                    option--;
                    if(roundSuspended){
                    	if(option < 0) {
    	                    option = 4;
    	                }
                    }else{
                    	if(option < 1) {
    	                    option = 4;
    	                }
                    }
                    break;
                case -5: // 确定
                case -6:
                case KEY_NUM5:
                	switch(option){
                	case 0:
                		returnState=60;
                    	screenState=10;
                    	targetState=30;
                		break;
                	case 1:
                		// A new game opens day select at the first day.
                		level = 0;
                    	menuMode=3;
                		break;
                	case 2:
                		menuMode=1;
                		break;
                	case 3:
                		menuMode=2;
                		break;
                	case 4:
                		releasePlayer();
        		        // Stopping ends the run loop, which then calls exitApp.
        		        stopped=true;
                		break;
                	}
                	break;
    			}
    			break;
    		case 1:
    			switch(keyCode) {
                case -7: // 右软键
                    menuMode=0;
                    break;
                case -6: // 左软键
                case -5:
                case KEY_NUM5:
                	// The arrows only flip the flag. Confirm applies it to the player and returns
                	// to the main menu, and the right soft key returns without touching the
                	// player.
                	if(musicEnabled) playMusic();
                    else stopMusic();
                    menuMode=0;
                    break;
                case -1: // 上
                case -2: // 下
                case -3: // 左
                case -4: // 右
                case KEY_NUM2:
                case KEY_NUM4:
                case KEY_NUM6:
                case KEY_NUM8:
                    musicEnabled = !musicEnabled;
                    break;
                }
                break;
    		case 2:
    			switch(keyCode){
    			case -7: // 右软键
                case -6: // 左软键
                	menuMode = 0;
                	lineIndex = 0;
                	break;
    			case -2: // 下
                case KEY_NUM8:
                case -4: // 右
                case KEY_NUM6:
                    lineIndex++;
                    // Help pages wrap both ways through helpTexts.length.
                    if(lineIndex > helpTexts.length-1) lineIndex = 0;
                    break;
                case -1: // 上
                case KEY_NUM2:
                case -3: // 左
                case KEY_NUM4:
                    lineIndex--;
                    if(lineIndex < 0) lineIndex = helpTexts.length-1;
                    break;
    			}
    			break;
    		case 3:
    			switch(keyCode) {
                case -7: // 右软键
                    menuMode=0;
                    break;
                case -5: // 确定
                case -6:
                case KEY_NUM5:
    				// Starting a day always begins a fresh round with three chances and shows the
    				// calendar first.
    				roundSuspended=false;
    				chances=3;
    				returnState=60;
    				screenState=10;
    				targetState=15;
    				break;
                case -2: // 下
                case KEY_NUM8:
                    // The cursor cannot move past the highest unlocked day.
                    if(level < unlockedLevel) {
                        level++;
                    }
                    break;
                case -1: // 上
                case KEY_NUM2:
                    if(level > 0) {
                        level--;
                    }
                    break;
                }
    			break;
    		}
    		break;
    	case 70:
            // Only the right soft key unpauses; other keys are ignored so the round cannot change
            // while paused.
            if(keyCode == -7){
            	screenState = 30;
            	if(musicEnabled){
            		playMusic();
            	}
            }
            break;
    	case 80:
    		// Any key starts the replay; run() then calls updateReplay on each tick.
    		if(keyCode!=0){
    			started=true;
    		}
    		break;
    	case 81:
    		if(keyCode!=0){
    			started=true;
    		}
    		break;
    	case 82:
    		switch(keyCode) {
            case -7: // 软键"否"
            	returnState=82;
                screenState=10;
                targetState=45;
                break;
            case -6: // 软键"是"
            case -5:
            case KEY_NUM5:
            	// Marks the recording as present, saves progress, and then writes the round's
            	// drops into this level's record.
            	unlockFlags[level][1]=1;
            	saveProgress();
            	saveRecording(level);
            	returnState=82;
                screenState=10;
                targetState=45;
                break;
        }
    		break;
    	// Keys are ignored while the SMS thread works; that thread alone leaves this state.
    	case 90:
    		break;
    	case 91:
    		switch(keyCode) {
            case -7: // 右软键
            	returnState=91;
            	screenState=10;
            	targetState=45;
                break;
            case -6: // 左软键
            case -5:
            case KEY_NUM5:
            	// Flags and the unlocked level change in memory before the SMS step runs. On
            	// failure the thread reloads the stored progress, which undoes them.
            	switch(option) {
                    case 5: // 保存过关录像1元
                        unlockFlags[level][1] = 1;
                        smsCount = 1; // 发送1次短信
                        break;
                    case 6: // 保存录像并存盘1.5元
                        unlockFlags[level][1] = 1;
                        // 解锁下一关
                        if(unlockedLevel < level + 1) {
                            unlockedLevel = level + 1;
                        }
                        smsCount = 1; // 发送1次短信
                        break;
                    case 7: // 自动存盘4.5元
                        unlockFlags[level][1] = 1;
                        // 解锁下一关
                        if(unlockedLevel < level + 1) {
                            unlockedLevel = level + 1;
                        }
                        purchaseTier = 1;
                        smsCount = 3; // 发送3次短信
                        break;
                    case 8: // 开启游戏全部功能7元
                        // Option 8 sets the answer flag for every level. This is the only place
                        // besides state 92's option 8 that sets purchaseTier to 2, so tier 2
                        // always comes with all column-0 flags set.
                        for(int i = 0; i < unlockFlags.length; i++) {
                            unlockFlags[i][0] = 1;
                        }
                        // 解锁下一关
                        if(unlockedLevel < level + 1) {
                            unlockedLevel = level + 1;
                        }
                        purchaseTier = 2;
                        smsCount = 5; // 发送5次短信
                        break;
                }
            	gameSprite = new GameSprite(midlet,"/game.png");
            	// Options 5 to 8 map to 1 to 4 for startSms. The value is copied into a final
            	// local so the inner thread can read it.
            	final int savedTier = option - 4;
                // The SMS step runs on its own thread so the game loop keeps painting state 90
                // while it waits. returnState and targetState are set before screenState becomes
                // 10, so the loop never starts a transition with a stale target. State 90 is set
                // before the thread starts, so a quick answer's 10 is not overwritten.
                screenState = 90;
                timer=0;
                new Thread() {
				    public void run() {
				        // 发送短信，成功则保存进度和录像，否则恢复已保存的进度
				        if(gameSprite.startSms(savedTier)) {
				            saveProgress();
				            saveRecording(level);
				        } else {
				            loadProgress();
				        }
				        returnState = 91;
				        targetState = 45;
				        screenState = 10;
				    }
				}.start();
                break;
            case -1: // 上
            case KEY_NUM2:
            	option--;
            	// With tier 1 the bought auto-save row 7 is skipped, so moving up from 8 lands on
            	// 6 and moving down from 6 lands on 8.
            	if(purchaseTier == 1 && option == 7) {
                    option--; // 跳过已购买项
                }
                if(option < 5) {
                    option = 8;
                }
                break;
            
            case -2: // 下
            case KEY_NUM8:
            	option++;
            	if(purchaseTier == 1 && option == 7) {
                    option++; // 跳过已购买项
                }
                if(option > 8) {
                    option = 5;
                }
                break;
            }
        
            break;
        case 92:
        	switch(keyCode) {
            case -7: // 右软键
            	// Declining after a failed day shows the failure screen and then the menu.
            	returnState=92;
            	screenState=10;
            	targetState=40;
                break;
            case -6: // 左软键
            case -5:
            case KEY_NUM5:
            	switch(option) {
                    // The same purchases as state 91, but they unlock the answer flag instead of
                    // the recording flag.
                    case 5: // 知晓答案1元
                        unlockFlags[level][0] = 1;
                        smsCount = 1; // 发送1次短信
                        break;
                    case 6: // 获得答案并存盘1.5元
                        unlockFlags[level][0] = 1;
                        // 解锁下一关
                        if(unlockedLevel < level + 1) {
                            unlockedLevel = level + 1;
                        }
                        smsCount = 1; // 发送1次短信
                        break;
                    case 7: // 自动存盘4.5元
                        unlockFlags[level][0] = 1;
                        // 解锁下一关
                        if(unlockedLevel < level + 1) {
                            unlockedLevel = level + 1;
                        }
                        purchaseTier = 1;
                        smsCount = 3; // 发送3次短信
                        break;
                    case 8: // 开启游戏全部功能7元
                        // Same purchase as state 91's option 8, reached after a failed day. The
                        // answer flag is set for every level.
                        for(int i = 0; i < unlockFlags.length; i++) {
                            unlockFlags[i][0] = 1;
                        }
                        // 解锁下一关
                        if(unlockedLevel < level + 1) {
                            unlockedLevel = level + 1;
                        }
                        purchaseTier = 2;
                        smsCount = 5; // 发送5次短信
                        break;
                }
            	gameSprite = new GameSprite(midlet,"/game.png");
            	final int savedTier = option - 4;
                screenState = 90;
                timer=0;
                new Thread() {
				    public void run() {
				        // 发送短信，成功则保存进度并重新挑战，否则恢复已保存的进度
				        if(gameSprite.startSms(savedTier)) {
				            saveProgress();
				            returnState = 92;
				            targetState = 28;
				        } else {
				            loadProgress();
				            returnState = 92;
				            targetState = 40;
				        }
				        screenState = 10;
				    }
				}.start();
                break;
            case -1: // 上
            case KEY_NUM2:
            	option--;
            	if(purchaseTier == 1 && option == 7) {
                    option--; // 跳过已购买项
                }
                if(option < 5) {
                    option = 8;
                }
                break;
            case -2: // 下
            case KEY_NUM8:
            	option++;
            	if(purchaseTier == 1 && option == 7) {
                    option++; // 跳过已购买项
                }
                if(option > 8) {
                    option = 5;
                }
                break;
            }
        
            break;
    	}
    }
    protected final void keyReleased(int keyCode){
    }
    
    /**
     * Runs once per tick in state 30. It places the cursor, lets the board move, and then checks
     * for a win or a lost attempt.
     */
    private void updateGame(){
    	// 更新光标位置（格子边长33像素）
    	cursorPixelX = cursorX * 33 + 16 + 27;
    	cursorPixelY = cursorY * 33 - 9 + 108;
        board.update();
        // 检查游戏状态
        if(canPlace) {
            // A cleared board ends the round. Tier 2 goes to the prompt to save the recording;
            // other tiers go to the purchase menu, which leads on to the outro.
            if(board.remaining == 0) {
                timer=0;
                roundSuspended=false;
            	chances=3;
            	if(purchaseTier == 2) {
            	    returnState=30;
            	 	screenState=10;
            	 	targetState=82;
                }else {
                	returnState=30;
                	screenState=10;
                	targetState=91;
                }
            }else if(movesLeft == 0||timeLeft<= 0) {
                timer=0;
                chances--;
                if(chances > 0) {
                	returnState=30;
                	screenState=10;
                	targetState=28;
                } else {
                	// With no chances left, the count is refilled for the next attempt. Tier 2
                	// goes to the answer or replay choice, and other tiers go to the purchase menu
                	// that follows a failed day.
                	chances=3;
                	// purchaseTier 2 always comes with the answer flag set for every level (see
                	// option 8 in states 91 and 92), so one of the branches below picks a target.
                	if(purchaseTier == 2) {
                		returnState=30;
                    	screenState=10;
                    	if(unlockFlags[level][0]==1&&unlockFlags[level][1]==1){
                        	targetState=25;
                        }else if(unlockFlags[level][0]==1){
                        	targetState=26;
                        }else if(unlockFlags[level][1]==1){
                        	targetState=27;
                        }
                	}else{
                		returnState=30;
               		 	screenState=10;
               		 	targetState=92;
                	}
                }
            }
        }
        // Time runs down on every play tick, including the tick that asks for a transition.
        timeLeft--;
    }
    /**
     * Feeds the board one recorded drop per tick while canPlace is set. The replay ends at the
     * outro once the board has nothing left.
     */
    private void updateReplay(){
    	board.update();
        // 检查游戏状态
        if(canPlace) {
            if(board.remaining == 0) {
                returnState=80;
                screenState=10;
                targetState=45;
                return;
            }else {
                movesLeft--;
                // movesLeft and step advance together, so the HUD counts down one per replayed
                // drop.
                board.addDrop(recordPositions[step][0],recordPositions[step][1]);
                step++;
            }
        }
        // step has already moved past the drop just added, so step-1 places the cursor on the most
        // recent drop.
        cursorPixelX = recordPositions[step-1][0] * 33 + 16 + 27;
    	cursorPixelY = recordPositions[step-1][1] * 33 - 9 + 108;
    }
   
    public final void run(){
		while(!stopped){
			// The start time is used to keep each tick about 100 ms long.
			long t1=System.currentTimeMillis();
			switch(screenState) {
			case 5:
				// The splash timer only cycles from 0 to 60 ticks; it never leaves the splash on
				// its own.
				if(timer < 60) {  // 100ms * 60 ≈ 6秒
                    timer++;
                } else {
                    timer = 0;
                }
				break;
			case 10:
				// Unload by the state being left. States not listed here, such as 25 to 28, 82, 91
				// and 92, have nothing to release.
				switch(returnState){
				case 5:
					unloadMenuImage();
					break;
				case 20:
					sceneImage=null;
					lineIndex = 0;
					break;
					
				case 24:
					sceneImage=null;
					break;
				case 30:
					unloadGameScene();
					break;
				case 40:
					releasePlayer();
					frame++;
					repaint();
					break;
				case 45:
					sceneImage=null;
					lineIndex = 0;
					break;
				case 50:
					releasePlayer();
					frame++;
    				repaint();
    				break;
				case 60:
					unloadImages();
					break;
				case 80:
					unloadGameScene();
					break;
				case 81:
					unloadGameScene();
					break;
				}
				// Load by the requested state. Each branch ends by setting screenState, which
				// finishes the transition.
				switch(targetState){
				case 15:
					try {
						// Day 0 uses its own calendar background, and later days use menu1.png.
						// The image is kept for the dialogue that follows.
						if(level==0){
							sceneImage=Image.createImage("/pic0.png");
						}else{
							sceneImage=Image.createImage("/menu1.png");
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					timer=0;
					screenState=15;
					break;
				case 24:
					try {
						sceneImage=Image.createImage("/gamehelp.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					timer=0;
					screenState=24;
					break;
				case 25:
					// Entering a choice screen discards any suspended round, so the next
					// loadGameScene resets everything; the selection starts at row 5.
					roundSuspended=false;
					option=5;
					screenState=25;
					break;
				case 26:
					roundSuspended=false;
					option=5;
					screenState=26;
					break;
				case 27:
					roundSuspended=false;
					option=5;
					screenState=27;
					break;
				case 28:
					roundSuspended=false;
					screenState=28;
					break;
				case 30:
					// loadGameScene creates the play track, so playMusic has to come after it.
					loadGameScene();
					playMusic();
					screenState=30;
					break;
				case 40:
					// The failure track is built to play once. Clearing roundSuspended stops the
					// menu from offering to resume the lost round.
					playTrack(3);
					playMusic();
					roundSuspended=false;
					screenState=40;
					break;
				case 45:
					try {
						// Some days have their own outro picture, and the rest share menu1.png.
						switch(level){
						case 4:sceneImage=Image.createImage("/pic1.png");break;
						case 9:sceneImage=Image.createImage("/pic2.png");break;
						case 11:sceneImage=Image.createImage("/pic3.png");break;
						case 13:sceneImage=Image.createImage("/pic4.png");break;
						case 14:sceneImage=Image.createImage("/pic5.png");break;
						case 16:sceneImage=Image.createImage("/pic6.png");break;
						case 18:sceneImage=Image.createImage("/pic7.png");break;
						case 19:sceneImage=Image.createImage("/pic8.png");break;
						default:sceneImage=Image.createImage("/menu1.png");break;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					timer=0;
					screenState=45;
					break;
				case 50:
					playTrack(2);
					playMusic();
					// roundSuspended is cleared on the win and failure screens so the menu no longer
					// offers to resume a finished round.
					roundSuspended=false;
					screenState=50;
					break;
				case 60:
					loadImages();
					playMusic();
					screenState=60;
					menuMode=0;
					if(roundSuspended){
						option=0;
					}else{
						option=1;
					}
					break;
				case 80:
					started=false;
					step=0;
					loadGameScene();
					// The answer replay points recordPositions at the level's solution array in
					// place of the freshly reset drops.
					recordPositions=GameBoard.solutions[level];
					screenState=80;
					break;
				case 81:
					started=false;
					step=0;
					loadGameScene();
					// The recorded replay reads the level's stored drops into the array that
					// loadGameScene has just reset.
					loadRecording(level);
					screenState=81;
					break;
				case 82:
					screenState=82;
					break;
				case 91:
					option=5; // 默认选择第一个选项
					screenState=91;
					break;
				case 92:
					option=5; // 默认选择第一个选项
					screenState=92;
					break;
				}
				// frame is cleared so the next loading screen starts its dots from the same point.
				frame=0;
				break;
			case 15:
				timer++;
				// 30 ticks of about 100 ms show the calendar for about 3 seconds.
				if(timer >= 30) { // 显示约3秒
	                timer = 0;
	                screenState = 20;
	            }
				break;
			case 30:
				updateGame();
				break;
			case 40:
				timer++;
				// timer is not cleared here; loadImages clears it on the way to the menu.
				if(timer >= 40) { // 显示约4秒
	                returnState=40;
                    screenState=10;
                    targetState=60;
	            }
				break;
			case 50:
				timer++;
				if(timer >= 20) { // 显示2秒后返回菜单
	                timer = 0;
	                returnState=50;
                    screenState=10;
                    targetState=60;
	            }
				break;
			case 60:
				timer++;
				if(timer == 120) {  // 100ms * 120 = 12秒
			        timer = 0;
			    }
				break;
			case 80:
				if(started){
					updateReplay();
				}
				break;
			case 81:
				if(started){
					updateReplay();
				}
				break;
			}
			// The loop repaints every tick whatever the state, so the key handlers do not repaint.
			repaint();
			long elapsed=System.currentTimeMillis()-t1;
			// A tick that took 100 ms or more starts the next one at once, with no catch-up.
			if(elapsed<100){
				try {
					Thread.sleep(100-elapsed);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after menu option 4 sets stopped.
		exitApp();
	}
    
    /**
     * Record 1 holds, in order, purchaseTier, unlockedLevel, then unlockFlags row by row: 42 ints,
     * or 168 bytes. loadProgress reads the same order, so the two methods must change together.
     * Errors are printed and the save is skipped.
     */
    private void saveProgress() {
        try {
            recordStore = RecordStore.openRecordStore("waterSave", true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            
            // 写入purchaseTier
            dos.writeInt(purchaseTier);
            // 写入unlockedLevel
            if(unlockedLevel>19){
            	// The cap keeps the stored value a valid level index even after the last day
            	// raises it to 20.
            	unlockedLevel=19;
            }
            dos.writeInt(unlockedLevel);
            // 写入unlockFlags数组
            for(int i = 0; i < unlockFlags.length; i++) {
                for(int j = 0; j < unlockFlags[i].length; j++) {
                    dos.writeInt(unlockFlags[i][j]);
                }
            }
            
            byte[] data = out.toByteArray();
            
            // The first save adds the record, which gets id 1; later saves replace record 1.
            if(recordStore.getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
            
            dos.close();
            recordStore.closeRecordStore();
        } catch(Exception e) {
        	e.printStackTrace();
        }
        recordStore = null;
    }
    
    /**
     * A missing record gives zeroed progress. Any read error leaves whatever values were already
     * in memory, which the purchase threads use to undo unsaved changes.
     */
    private void loadProgress() {
        try {
            recordStore = RecordStore.openRecordStore("waterSave", true);
            
            if(recordStore.getNumRecords() == 0) {
                // 如果记录不存在，初始化为默认值
                purchaseTier = 0;
                unlockedLevel = 0;
                for(int i = 0; i < unlockFlags.length; i++) {
                    for(int j = 0; j < unlockFlags[i].length; j++) {
                        unlockFlags[i][j] = 0;
                    }
                }
            } else {
                // 读取记录
                byte[] data = recordStore.getRecord(1);
                DataInputStream dis = new DataInputStream(
                    new ByteArrayInputStream(data));
                
                // 读取purchaseTier
                purchaseTier = dis.readInt();
                // 读取unlockedLevel
                unlockedLevel = dis.readInt();
                // 读取unlockFlags数组
                for(int i = 0; i < unlockFlags.length; i++) {
                    for(int j = 0; j < unlockFlags[i].length; j++) {
                        unlockFlags[i][j] = dis.readInt();
                    }
                }
                
                dis.close();
            }
            
            recordStore.closeRecordStore();
        } catch(Exception e) {
        	e.printStackTrace();
        }
        recordStore = null;
    }
    
    /**
     * Records 1 to 20 hold the drops for levels 0 to 19. They are created as placeholders on first
     * use so that setRecord always has an id to replace.
     */
    private void saveRecording(int level) {
        try {
            recordStore = RecordStore.openRecordStore("waterRecorder", true);
            
            // 如果是第一次调用,初始化所有记录位置
            if(recordStore.getNumRecords() == 0) {
                // 创建20条空记录作为占位
                for(int l = 0; l < 20; l++) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(out);
                    
                    // 写入占位的空数据
                    for(int i = 1; i < 15; i++) {
                        for(int j = 0; j < 2; j++) {
                            dos.writeInt(0);
                        }
                    }
                    
                    byte[] data = out.toByteArray();
                    recordStore.addRecord(data, 0, data.length);
                    dos.close();
                }
            }
            
            // 创建新的输出流来保存实际数据
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            
            // 保存当前的录像数据
            for(int i = 0; i < recordPositions.length; i++) {
                for(int j = 0; j < recordPositions[i].length; j++) {
                    dos.writeInt(recordPositions[i][j]);
                }
            }
            
            byte[] data = out.toByteArray();
            // 更新对应level位置的记录
            recordStore.setRecord(level + 1, data, 0, data.length); // +1 因为记录ID从1开始
            
            dos.close();
            recordStore.closeRecordStore();
            
        } catch(Exception e) {
        	e.printStackTrace();
        }
        recordStore = null;
    }
    /**
     * Reads ints back into the current recordPositions in the order saveRecording wrote them.
     * Errors are printed and the array keeps what it already held.
     */
    private void loadRecording(int level) {
        try {
            recordStore = RecordStore.openRecordStore("waterRecorder", true);
            // 读取对应level的记录
            byte[] data = recordStore.getRecord(level + 1); // +1 因为记录ID从1开始
            DataInputStream dis = new DataInputStream(
                new ByteArrayInputStream(data));
            // 读取录像数据
            for(int i = 0; i < recordPositions.length; i++) {
                for(int j = 0; j < recordPositions[i].length; j++) {
                    recordPositions[i][j] = dis.readInt();
                }
            }
            dis.close();
            recordStore.closeRecordStore();
        } catch(Exception e) {
        	e.printStackTrace();
        }
        recordStore = null;
    }
    
    /**
     * Starts only a player that is prefetched and not yet playing, so calling it while music is on
     * does nothing.
     */
    private void playMusic(){
		if(!musicEnabled||player==null)return;
		if(player.getState()==Player.PREFETCHED){
			try {
				player.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rewinds to the start, so music resumed after a stop plays from the beginning.
	 */
	private void stopMusic(){
		if(player==null)return;
		if(player.getState()==Player.STARTED){
			try {
				player.stop();
				player.setMediaTime(0);
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Builds a prefetched player for the track without starting it and replaces the player field.
     * Tracks 0 and 1 (both the menu file) loop forever, while the win and failure tracks play
     * once.
     */
    private void playTrack(int trackId){
		InputStream in;
		
		String fileName="";
		switch(trackId){
		case 0:
			fileName="/menu.mid";
			break;
		case 1:
			fileName="/menu.mid";
			break;
		case 2:
			fileName="/win.mid";
			break;
		case 3:
			fileName="/over.mid";
			break;
		}		
		in=getClass().getResourceAsStream(fileName);
		try {
			player=Manager.createPlayer(in,"audio/midi");
			player.realize();
			player.prefetch();
			if(trackId==0||trackId==1) {
			    player.setLoopCount(-1);  // -1表示无限循环
			}else {
				player.setLoopCount(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * After release, playMusic and stopMusic do nothing until playTrack makes a new player.
	 */
	private void releasePlayer(){
		if(player==null)return;
		player.close();
		player=null;
	}
	
    //读取
    public final synchronized void loadSmsRecord(){
    	byte[] data;
    	if ((data=accessRecordStore(true, null, "sms")) != null){
    		smsData=data;
    	}
    }
    //保存
    public final synchronized void saveSmsRecord(){
    	byte[] data;
    	data = new byte[] {smsData[0],smsData[1],};
    	accessRecordStore(false, data, "sms");
    }
    /**
     * For a save the store is deleted first, so the data always goes in as record 1 of a fresh
     * store. A load returns record 1, or null when the store is empty. Every exception is
     * swallowed, and then null is returned.
     */
    private static byte[] accessRecordStore(boolean isLoad, byte[] data, String rmsName) {
        byte[] result = null;
        RecordStore rs = null;
        if (data == null && !isLoad)
            return null;
        
        if (!isLoad) {
            try { RecordStore.deleteRecordStore(rmsName); 
            } catch (Exception e) {
            } 
        }

        try {
            rs = RecordStore.openRecordStore(rmsName, true);
            if (rs.getNumRecords() == 0) {
                if (!isLoad) {
                    rs.addRecord(data, 0, data.length);
                }
            }
            else {
                if (isLoad) {
                    result = rs.getRecord(1);
                }
                else {
                    rs.setRecord(1, data, 0, data.length);
                }
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
        
        return result;
    }
}
