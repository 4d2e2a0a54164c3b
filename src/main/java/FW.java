import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: starts the composer canvas and keeps the command last chosen */
public final class FW extends MIDlet implements CommandListener
{
	public void startApp()
	{
		// Static, so the composer and the tests can reach the MIDlet; it is set again on each
		// start.
		midlet = this;
		SmsComposer.canvas = new SmsComposer();
		// all drawing goes to an off-screen image the size of the canvas
		SmsComposer.screenImage = Image.createImage(SmsComposer.canvas.getWidth(), SmsComposer.canvas.getHeight());
		SmsComposer.G = SmsComposer.screenImage.getGraphics();
		SmsComposer.canvas.setCommandListener(this);
		backgroundScreen = new Form("FATsms");
		// Started last, once the off-screen image and the command listener are in place; startApp
		// returns while the composer runs on.
		new Thread(SmsComposer.canvas).start();
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}

	/** Keeps the command for the composer's loop, which reads and clears it under this lock */
	public synchronized void commandAction(Command c, Displayable d)
	{
		lastCommand = c;
	}

	public static FW midlet;
	// the Displayable on screen
	public static Displayable current;
	// the command last chosen, null once read
	public static Command lastCommand;
	// shown behind the send alert
	public static Displayable backgroundScreen;
	public static Alert alert;
}
