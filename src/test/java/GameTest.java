import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the game, in the order one player meets them in one run of WaterMid. Each test
 * starts where the one before left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest{
	private static GameCanvas canvas;
	
	@Test
	public void a01_startShowsTheMusicQuestion() throws Exception{
		canvas=Phone.start();
		Phone.waitFor(0);
		assertEquals(320, canvas.screenHeight);
	}
	
	@Test
	public void a02_musicChoice() throws Exception{
		Phone.press(-6);
		Phone.waitFor(5);
		assertEquals(Player.STARTED, Phone.playerState());
		GameCanvas silent=new GameCanvas(Phone.midlet);
		silent.keyPressed(35);
		assertEquals(5, silent.screenState);
		assertEquals(Boolean.FALSE, Phone.get(silent, "musicEnabled"));
		assertEquals(Player.PREFETCHED, ((Player)Phone.get(silent, "player")).getState());
	}
	
	@Test
	public void a03_titleToMenu() throws Exception{
		Phone.press(49);
		Phone.waitFor(60);
		assertEquals(0, Phone.number(canvas, "menuMode"));
		assertEquals(1, canvas.option);
	}
	
	@Test
	public void a04_menuNavigationCyclesOneToFour() throws Exception{
		int[] down={2, 3, 4, 1};
		for(int i=0;i<down.length;i++){
			Phone.press(-2);
			assertEquals(down[i], canvas.option);
		}
		Phone.press(-1);
		assertEquals(4, canvas.option);
		Phone.press(-4);
		assertEquals(1, canvas.option);
	}
	
	@Test
	public void a05_musicSetting() throws Exception{
		Phone.press(-2, -5);
		assertEquals(1, Phone.number(canvas, "menuMode"));
		Phone.waitFor(60);
		Phone.press(-3, -5);
		assertEquals(Boolean.FALSE, Phone.get(canvas, "musicEnabled"));
		assertEquals(Player.PREFETCHED, Phone.playerState());
		Phone.press(-5, -4, -5);
		assertEquals(Player.STARTED, Phone.playerState());
		Phone.press(-5, -7);
		assertEquals(0, Phone.number(canvas, "menuMode"));
		assertEquals(Boolean.TRUE, Phone.get(canvas, "musicEnabled"));
	}
	
	@Test
	public void a06_helpPagesWrap() throws Exception{
		Phone.press(-2, -5);
		assertEquals(2, Phone.number(canvas, "menuMode"));
		int[] keys={-2, -2, -2, -1, -1};
		int[] pages={1, 2, 0, 2, 1};
		for(int i=0;i<keys.length;i++){
			Phone.press(keys[i]);
			Phone.waitFor(60);
			assertEquals(pages[i], Phone.number(canvas, "lineIndex"));
		}
		Phone.press(-7);
		assertEquals(0, Phone.number(canvas, "menuMode"));
		assertEquals(0, Phone.number(canvas, "lineIndex"));
	}
	
	@Test
	public void a07_daySelectOffersOnlyUnlockedDays() throws Exception{
		Phone.press(-1, -1, -5);
		assertEquals(3, Phone.number(canvas, "menuMode"));
		Phone.waitFor(60);
		Phone.press(-2);
		assertEquals(0, Phone.number(canvas, "level"));
		Phone.press(-7);
		assertEquals(0, Phone.number(canvas, "menuMode"));
		Phone.press(-5, -5);
		Phone.waitFor(15);
		assertEquals(3, canvas.chances);
	}
	
	@Test
	public void a08_dayIntro() throws Exception{
		Phone.press(-5);
		Phone.waitFor(20);
		Phone.press(-5, -5);
		Phone.waitFor(20);
		Phone.press(-5);
		Phone.waitFor(24);
		Phone.press(-5);
		Phone.waitFor(28);
		Phone.press(-5);
		Phone.waitFor(30);
	}
	
	@Test
	public void a09_playMovesTheDropperAndBurstsBacteria() throws Exception{
		GameBoard board=(GameBoard)Phone.get(canvas, "board");
		assertEquals(8, board.remaining);
		Phone.press(-3, -1);
		assertEquals(0, Phone.number(canvas, "cursorX"));
		assertEquals(0, Phone.number(canvas, "cursorY"));
		Phone.press(-4, -4, -4, -4, -4, -4, 56, 56, 56, 56, 56, 56);
		assertEquals(5, Phone.number(canvas, "cursorX"));
		assertEquals(5, Phone.number(canvas, "cursorY"));
		Phone.drop(new int[][]{{4, 4}});
		assertEquals(4, canvas.movesLeft);
		Phone.waitFor(30);
		for(int t=0;t<40&&!canvas.canPlace;t++){
			Thread.sleep(50);
		}
		assertEquals(1, board.remaining);
	}
	
	@Test
	public void a10_pauseAndLosingTheScreen() throws Exception{
		Phone.press(-7);
		Phone.waitFor(70);
		assertEquals(Player.PREFETCHED, Phone.playerState());
		Phone.press(-7);
		Phone.waitFor(30);
		assertEquals(Player.STARTED, Phone.playerState());
		Display.getDisplay(Phone.midlet).setCurrent(new Form("call"));
		Phone.waitFor(70);
		Display.getDisplay(Phone.midlet).setCurrent(canvas);
		Thread.sleep(300);
		assertEquals(70, canvas.screenState);
		assertEquals(Player.PREFETCHED, Phone.playerState());
		Phone.press(-7);
		Phone.waitFor(30);
	}
	
	@Test
	public void a11_suspendAndResumeKeepTheRound() throws Exception{
		Phone.press(-3);
		int timeLeft=canvas.timeLeft;
		Phone.press(-6);
		Phone.waitFor(60);
		assertEquals(0, canvas.option);
		Phone.press(-1, -2);
		assertEquals(0, canvas.option);
		Phone.press(-5);
		Phone.waitFor(30);
		assertEquals(1, ((GameBoard)Phone.get(canvas, "board")).remaining);
		assertEquals(4, canvas.movesLeft);
		assertEquals(3, Phone.number(canvas, "cursorX"));
		assertTrue(canvas.timeLeft<=timeLeft);
	}
	
	@Test
	public void a12_roundEnd() throws Exception{
		Phone.spend();
		Phone.waitFor(28);
		assertEquals(2, canvas.chances);
		Phone.press(-5);
		Phone.waitFor(30);
		assertEquals(5, canvas.movesLeft);
		Phone.drop(GameBoard.solutions[0]);
		Phone.waitFor(91);
		assertEquals(3, canvas.chances);
	}
	
	@Test
	public void a13_unpaidOffersRestoreTheSavedProgress() throws Exception{
		assertEquals(5, canvas.option);
		Phone.press(-2, -2, -2);
		assertEquals(8, canvas.option);
		Phone.press(-2, -1);
		assertEquals(8, canvas.option);
		Phone.press(-5);
		Phone.waitFor(45);
		assertEquals(0, Phone.number(canvas, "purchaseTier"));
		assertEquals(0, ((int[][])Phone.get(canvas, "unlockFlags"))[19][0]);
		Phone.confirmTo(30);
		for(int chances=2;chances>0;chances--){
			Phone.spend();
			Phone.waitFor(28);
			assertEquals(chances, canvas.chances);
			Phone.press(-5);
			Phone.waitFor(30);
		}
		Phone.spend();
		Phone.waitFor(92);
		Phone.press(-2, -5);
		Phone.waitFor(40);
		assertEquals(0, Phone.number(canvas, "unlockedLevel"));
		assertEquals(0, ((int[][])Phone.get(canvas, "unlockFlags"))[1][0]);
	}
	
	@Test
	public void a14_failureScreenReturnsToTheMenu() throws Exception{
		assertEquals(Player.STARTED, Phone.playerState());
		Thread.sleep(2000);
		assertEquals(40, canvas.screenState);
		Phone.waitFor(60);
	}
	
	@Test
	public void a15_paidPurchaseIsSaved() throws Exception{
		GameSprite.paid=true;
		Phone.press(-5, -5);
		Phone.confirmTo(30);
		Phone.drop(GameBoard.solutions[0]);
		Phone.waitFor(91);
		Phone.press(-2, -2, -5);
		Phone.waitFor(45);
		GameCanvas restarted=new GameCanvas(Phone.midlet);
		assertEquals(1, Phone.number(restarted, "purchaseTier"));
		assertEquals(1, Phone.number(restarted, "unlockedLevel"));
		assertEquals(1, ((int[][])Phone.get(restarted, "unlockFlags"))[0][1]);
		assertArrayEquals(new int[]{4, 4, 2, 4, 0}, recording(1));
	}
	
	@Test
	public void a16_freeSavePromptAtTierTwo() throws Exception{
		Phone.confirmTo(30);
		Phone.drop(GameBoard.solutions[1]);
		Phone.waitFor(91);
		// At tier 1 the 4.5 yuan row is skipped both ways.
		Phone.press(-1, -1);
		assertEquals(6, canvas.option);
		Phone.press(-2);
		assertEquals(8, canvas.option);
		Phone.press(-5);
		Phone.waitFor(45);
		assertEquals(2, Phone.number(canvas, "purchaseTier"));
		Phone.confirmTo(26);
		Phone.press(-7);
		Phone.confirmTo(30);
		Phone.drop(GameBoard.solutions[2]);
		Phone.waitFor(82);
		Phone.press(-6);
		Phone.waitFor(45);
		assertEquals(1, ((int[][])Phone.get(new GameCanvas(Phone.midlet), "unlockFlags"))[2][1]);
		assertArrayEquals(new int[]{3, 4, 3, 4, 5}, recording(3));
	}
	
	@Test
	public void a17_outroGoesToTheNextDayAndSavesIt() throws Exception{
		Phone.confirmTo(15);
		assertEquals(3, Phone.number(canvas, "level"));
		assertEquals(3, Phone.number(new GameCanvas(Phone.midlet), "unlockedLevel"));
	}
	
	@Test
	public void a18_recordingReplay() throws Exception{
		Phone.confirmTo(26);
		Phone.press(-7);
		Phone.confirmTo(30);
		Phone.press(-6);
		Phone.waitFor(60);
		Phone.press(-2, -5, -2, -2, -2, -2);
		assertEquals(3, Phone.number(canvas, "level"));
		Phone.press(-1, -5);
		Phone.confirmTo(25);
		Phone.press(-2, -5);
		Phone.waitFor(81);
		Thread.sleep(300);
		assertEquals(0, canvas.step);
		Phone.press(53);
		Phone.waitFor(45);
		assertEquals(0, ((GameBoard)Phone.get(canvas, "board")).remaining);
		assertEquals(GameBoard.solutions[2].length, canvas.step);
	}
	
	@Test
	public void a19_skipDayGoesToTheNextDay() throws Exception{
		for(int level=3;level<19;level++){
			Phone.confirmTo(26);
			Phone.press(-2, -5);
			Phone.waitFor(45);
			Phone.confirmTo(15);
			assertEquals(level+1, Phone.number(canvas, "level"));
		}
		Phone.confirmTo(26);
		Phone.press(-2);
		assertEquals(5, canvas.option);
	}
	
	@Test
	public void a20_answerReplay() throws Exception{
		Phone.press(-5);
		Phone.waitFor(80);
		Phone.press(-7);
		Phone.waitFor(45);
		assertEquals(0, ((GameBoard)Phone.get(canvas, "board")).remaining);
		assertEquals(GameBoard.solutions[19].length, canvas.step);
	}
	
	@Test
	public void a21_outroAfterTheLastDayWins() throws Exception{
		Phone.confirmTo(50);
		Phone.waitFor(60);
		assertEquals(19, Phone.number(new GameCanvas(Phone.midlet), "unlockedLevel"));
	}
	
	@Test
	public void a22_musicLoopsAndStaysOffWhenOff() throws Exception{
		assertEquals(Player.STARTED, Phone.playerState());
		Thread.sleep(2500);
		assertEquals(Player.STARTED, Phone.playerState());
		assertTrue(((javax.sound.midi.Sequencer)Phone.get(Phone.get(canvas, "player"), "sequencer")).isRunning());
		Phone.press(-2, -5, -4, -5);
		assertEquals(Player.PREFETCHED, Phone.playerState());
		Phone.press(-1, -5, -5);
		Phone.confirmTo(25);
		Phone.press(-7);
		Phone.confirmTo(30);
		assertEquals(Player.PREFETCHED, Phone.playerState());
		Phone.press(-7, -7);
		Phone.waitFor(30);
		assertEquals(Player.PREFETCHED, Phone.playerState());
		Phone.press(-6);
		Phone.waitFor(60);
	}
	
	@Test
	public void a23_newStartReadsTheSavedProgress() throws Exception{
		GameCanvas restarted=new GameCanvas(Phone.midlet);
		assertEquals(2, Phone.number(restarted, "purchaseTier"));
		assertEquals(19, Phone.number(restarted, "unlockedLevel"));
		assertEquals(1, ((int[][])Phone.get(restarted, "unlockFlags"))[2][1]);
		RecordStore.deleteRecordStore("waterSave");
		restarted=new GameCanvas(Phone.midlet);
		assertEquals(0, Phone.number(restarted, "purchaseTier"));
		assertEquals(0, Phone.number(restarted, "unlockedLevel"));
		assertEquals(0, ((int[][])Phone.get(restarted, "unlockFlags"))[0][1]);
	}
	
	@Test
	public void a24_smsRecordKeepsTwoBytes() throws Exception{
		canvas.smsData=new byte[]{7, 9};
		canvas.saveSmsRecord();
		canvas.smsData=new byte[]{0, 0};
		canvas.loadSmsRecord();
		assertArrayEquals(new byte[]{7, 9}, canvas.smsData);
	}
	
	@Test
	public void a25_exitDestroysTheMidlet() throws Exception{
		Phone.press(-1, -5);
		for(int t=0;t<40&&Phone.get(canvas, "midlet")!=null;t++){
			Thread.sleep(50);
		}
		assertNull(Phone.get(canvas, "midlet"));
		assertNotSame(Phone.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
	
	/** The first x, y, x, y and x of the day's record in "waterRecorder". */
	private static int[] recording(int id) throws Exception{
		RecordStore store=RecordStore.openRecordStore("waterRecorder", false);
		DataInputStream in=new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
		store.closeRecordStore();
		int[] values=new int[5];
		for(int i=0;i<values.length;i++){
			values[i]=in.readInt();
		}
		return values;
	}
}
