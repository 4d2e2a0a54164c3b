import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** Runs the MIDlet in MicroEmulator's headless mode and works it as a user does: keys and commands */
public class FatSmsTest
{
	/**
	 * Collects standard output, where the SMS connection prints each message it delivers.
	 */
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

	@BeforeClass
	public static void captureOutput()
	{
		// Autoflush, so each println is in the buffer as soon as it is written.
		System.setOut(new PrintStream(OUT, true));
	}

	private static void launch(String rms) throws Exception
	{
		// Cleared so the callers' waits see this run's screen, not the one the last test left.
		FW.current = null;
		Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "FW"});
	}

	private static void start(String rms) throws Exception
	{
		launch(rms);
		waitFor(() -> labels().contains("Exit"));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Each wait fails the test after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while( !condition.call() )
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The commands of the screen on show */
	private static List<Command> commands() throws Exception
	{
		List<Command> commands = new ArrayList<Command>();
		if( FW.current != null )
		{
			// getCommands is not public API, so it is reached by reflection.
			Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
			getCommands.setAccessible(true);
			for( Object command : (Vector<?>) getCommands.invoke(FW.current) )
			{
				commands.add((Command) command);
			}
		}
		return commands;
	}

	private static List<String> labels() throws Exception
	{
		List<String> labels = new ArrayList<String>();
		for( Command command : commands() )
		{
			labels.add(command.getLabel());
		}
		return labels;
	}

	private static void command(String label) throws Exception
	{
		// An unknown label gives index -1, so get throws and the test fails.
		Command command = commands().get(labels().indexOf(label));
		FW.midlet.commandAction(command, FW.current);
		// The composer's loop clears lastCommand once it has taken the command.
		waitFor(() -> FW.lastCommand == null);
		Thread.sleep(300);
	}

	/** Presses keys in turn: 0 to 9, and U, D, L, R and F for the arrows and FIRE */
	private static void keys(String keys) throws Exception
	{
		int[] actions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};
		for( char key : keys.toCharArray() )
		{
			int action = "UDLRF".indexOf(key);
			// A digit goes in as its character code, which matches the numeric key code ('2' is
			// 50, KEY_NUM2). An arrow or FIRE goes in as the canvas's own key code for that game
			// action.
			SmsComposer.canvas.keyPressed(action < 0 ? key : SmsComposer.canvas.getKeyCode(actions[action]));
			// Blocks until the composer has taken the key. A key it never reads ends in the
			// timeout.
			waitFor(() -> SmsComposer.lastKey == 0);
			Thread.sleep(50);
		}
	}

	private static int[] screen() throws Exception
	{
		Thread.sleep(300);
		int[] pixels = new int[SmsComposer.screenImage.getWidth() * SmsComposer.screenImage.getHeight()];
		SmsComposer.screenImage.getRGB(pixels, 0, SmsComposer.screenImage.getWidth(), 0, 0,
			SmsComposer.screenImage.getWidth(), SmsComposer.screenImage.getHeight());
		return pixels;
	}

	/** Exit from the message screen; waits for the MIDlet to end and returns the saved message and number */
	private static String[] exit() throws Exception
	{
		command("Exit");
		// The composer's thread has ended once no stack holds an SmsComposer frame, and only then
		// are the records read.
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(
			trace -> Arrays.stream(trace).anyMatch(frame -> frame.getClassName().equals("SmsComposer"))));
		// The store must already exist. Record 1 holds the message and record 2 the number.
		RecordStore store = RecordStore.openRecordStore("FatSMS_preferences", false);
		String[] saved = {new String(store.getRecord(1)), new String(store.getRecord(2))};
		store.closeRecordStore();
		return saved;
	}

	/** Help shows its page until a key, then the screen comes back as it was */
	private static void helpComesBack() throws Exception
	{
		int[] before = screen();
		command("Help");
		assertFalse(Arrays.equals(before, screen()));
		keys("F");
		assertArrayEquals(before, screen());
	}

	private static String sent()
	{
		String lines = OUT.toString();
		// The last "SMS to" line wins, so an earlier send in the same run is ignored.
		int at = lines.lastIndexOf("SMS to ");
		return at < 0 ? null : lines.substring(at, lines.indexOf('\n', at));
	}

	@Test
	public void startShowsTheSplashThenTheMessageScreen() throws Exception
	{
		long begun = System.currentTimeMillis();
		launch("memory");
		waitFor(() -> FW.current != null);
		assertEquals(new ArrayList<String>(), labels());
		waitFor(() -> labels().contains("Exit"));
		// the splash and the logo each stay 2 seconds
		assertTrue(System.currentTimeMillis() - begun >= 4000);
		assertEquals(Arrays.asList("Exit", "Next", "Help"), labels());
		exit();
	}

	@Test
	public void aKeyWithAGameActionEndsTheSplashAndTheLogo() throws Exception
	{
		long begun = System.currentTimeMillis();
		launch("memory");
		waitFor(() -> FW.current != null);
		keys("FF");
		waitFor(() -> labels().contains("Exit"));
		assertTrue(System.currentTimeMillis() - begun < 4000);
		exit();
	}

	@Test
	public void keysWriteTheMessage() throws Exception
	{
		start("memory");
		// 1; 2 steps B, C, 2, space, A; 0 gives '.'; FIRE steps on from it; DOWN past the last row scrolls;
		// UP to the top row and RIGHT there leave it scrolled
		keys("1R22R2R22R0RFDDDDDDDDDDDD1UUUUUUR1");
		String[] saved = exit();
		assertTrue(saved[0], saved[0].startsWith("1C2A., "));
		// the number's four rows give the width of a row
		assertEquals('1', saved[0].charAt(12 * saved[1].length() / 4 + 5));
		assertEquals('1', saved[0].charAt(6 * saved[1].length() / 4 + 6));
	}

	@Test
	public void nineOnesWithRightBetweenThemAllArrive() throws Exception
	{
		start("memory");
		keys("1R1R1R1R1R1R1R1R1");
		assertTrue(exit()[0].startsWith("111111111"));
	}

	@Test
	public void helpShowsPageOneUntilAKey() throws Exception
	{
		start("memory");
		keys("2");
		helpComesBack();
		// the key that ends the help is not typed
		assertTrue(exit()[0].startsWith("B "));
	}

	@Test
	public void nextAsksAboutCapitalsAndReadsNoKeys() throws Exception
	{
		start("memory");
		command("Next");
		assertEquals(Arrays.asList("Help", "Yes", "No"), labels());
		int[] prompt = screen();
		// Called directly rather than through keys, which would wait for a key the prompt never
		// takes.
		SmsComposer.canvas.keyPressed(Canvas.KEY_NUM2);
		assertArrayEquals(prompt, screen());
		helpComesBack();
		assertEquals(Arrays.asList("Help", "Yes", "No"), labels());
		command("No");
		command("Back");
		exit();
	}

	/** Writes "BE.H  K,N", answers the capitals prompt and sends to "12 3" */
	private static String send(String answer) throws Exception
	{
		start("memory");
		keys("2R3R0R4RRR5R0R6");
		command("Next");
		command(answer);
		assertEquals(Arrays.asList("Help", "Send", "Back"), labels());
		// the second press of 2 puts a space
		keys("1R2R2R3");
		command("Send");
		command("Back");
		exit();
		return sent();
	}

	@Test
	public void yesSendsTheTextInSentenceCase() throws Exception
	{
		assertEquals("SMS to 123: Be. H k, n ", send("Yes"));
	}

	@Test
	public void noSendsTheTextAsWritten() throws Exception
	{
		assertEquals("SMS to 123: BE.H K,N ", send("No"));
	}

	@Test
	public void sendWithoutDigitsShowsTheAlertUntilOk() throws Exception
	{
		start("memory");
		command("Next");
		command("No");
		command("Send");
		Thread.sleep(3000);
		Displayable shown = Display.getDisplay(FW.midlet).getCurrent();
		assertEquals("Sorry, I can't send a message :(", ((Alert) shown).getString());
		assertEquals(Arrays.asList("Ok"), labels());
		command("Ok");
		assertEquals(Arrays.asList("Help", "Send", "Back"), labels());
		command("Back");
		exit();
	}

	@Test
	public void digitKeysFireAndArrowsEnterThePhoneNumber() throws Exception
	{
		start("memory");
		command("Next");
		command("No");
		helpComesBack();
		// a digit, then a space on its next press; FIRE steps on to the digit 0; DOWN goes to the next row
		keys("1R2R33RFD5");
		command("Back");
		String number = exit()[1];
		assertTrue(number, number.startsWith("12 0 "));
		// A quarter of the number is one row, so this is row 1, column 3.
		assertEquals('5', number.charAt(number.length() / 4 + 3));
	}

	@Test
	public void backKeepsTheMessage() throws Exception
	{
		start("memory");
		keys("1");
		int[] message = screen();
		command("Next");
		command("No");
		command("Back");
		assertEquals(Arrays.asList("Help", "Exit", "Next"), labels());
		assertArrayEquals(message, screen());
		exit();
	}

	@Test
	public void exitKeepsTheMessageAndNumberForTheNextStart() throws Exception
	{
		// File-backed record stores go under user.home. A new temporary folder gives this test
		// empty stores.
		System.setProperty("user.home", Files.createTempDirectory("fatsms").toString());
		start("file");
		keys("4");
		command("Next");
		command("No");
		keys("7");
		command("Back");
		int[] message = screen();
		String[] saved = exit();
		assertTrue(saved[0].startsWith("H "));
		assertTrue(saved[1].startsWith("7 "));
		start("file");
		// Matching pixels show the saved message and number were loaded back on the new start.
		assertArrayEquals(message, screen());
		assertArrayEquals(saved, exit());
	}
}
