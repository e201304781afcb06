import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts WaterMid once per JVM in MicroEmulator without a window, as a phone would, and drives
 * its GameCanvas through keyPressed.
 */
final class Phone{
	static WaterMid midlet;
	static GameCanvas canvas;
	
	static GameCanvas start() throws Exception{
		if(canvas==null){
			Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "240", "320", "WaterMid"});
			for(int i=0;i<100&&canvas==null;i++){
				Thread.sleep(100);
				if(MIDletBridge.getCurrentMIDlet() instanceof WaterMid){
					midlet=(WaterMid)MIDletBridge.getCurrentMIDlet();
					canvas=(GameCanvas)Display.getDisplay(midlet).getCurrent();
				}
			}
		}
		return canvas;
	}
	
	static void press(int... keys) throws InterruptedException{
		for(int i=0;i<keys.length;i++){
			canvas.keyPressed(keys[i]);
			Thread.sleep(30);
		}
	}
	
	/**
	 * Waits up to 20 s for the screen state, checks it, then paints it once off screen, which
	 * fails on a missing image.
	 */
	static void waitFor(int state) throws Exception{
		for(int i=0;i<400&&canvas.screenState!=state;i++){
			Thread.sleep(50);
		}
		assertEquals(state, canvas.screenState);
		canvas.paint(Image.createImage(240, 320).getGraphics());
	}
	
	/**
	 * Presses confirm on the calendar, dialogue, help picture, chances and outro screens until
	 * the state is reached.
	 */
	static void confirmTo(int state) throws Exception{
		for(int i=0;i<100&&canvas.screenState!=state;i++){
			int s=canvas.screenState;
			if(s==15||s==20||s==24||s==28||s==45){
				canvas.keyPressed(-5);
			}
			Thread.sleep(150);
		}
		waitFor(state);
	}
	
	/** Moves the dropper with the arrow keys and drips on each cell once the board allows it. */
	static void drop(int[][] cells) throws Exception{
		for(int i=0;i<cells.length;i++){
			while(number(canvas, "cursorX")<cells[i][0]) press(-4);
			while(number(canvas, "cursorX")>cells[i][0]) press(-3);
			while(number(canvas, "cursorY")<cells[i][1]) press(-2);
			while(number(canvas, "cursorY")>cells[i][1]) press(-1);
			for(int t=0;t<100&&!canvas.canPlace;t++){
				Thread.sleep(50);
			}
			press(-5);
		}
	}
	
	/** Spends every drop left on an empty cell. */
	static void spend() throws Exception{
		int[][] cells=(int[][])get(get(canvas, "board"), "cells");
		int empty=0;
		while(cells[empty/6][empty%6]!=0) empty++;
		int[][] drops=new int[canvas.movesLeft][];
		for(int i=0;i<drops.length;i++){
			drops[i]=new int[]{empty%6, empty/6};
		}
		drop(drops);
	}
	
	static int playerState() throws Exception{
		Player player=(Player)get(canvas, "player");
		return player==null ? Player.CLOSED : player.getState();
	}
	
	static int number(Object owner, String name) throws Exception{
		return ((Integer)get(owner, name)).intValue();
	}
	
	static Object get(Object owner, String name) throws Exception{
		Field f=owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
