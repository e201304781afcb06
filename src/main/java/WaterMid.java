import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet the phone starts. The canvas is made once. A later startApp, after a pause, only
 * shows it again.
 */
public final class WaterMid extends MIDlet{
	private GameCanvas canvas;
	
	protected void startApp() throws MIDletStateChangeException{
		if(canvas==null){
			canvas=new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		}else{
			Display.getDisplay(this).setCurrent(canvas);
		}
	}
	
	protected void pauseApp(){
	}
	
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException{
		notifyDestroyed();
	}
}
