import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class SmsComposer extends Canvas implements Runnable 
{
	public void paint(Graphics g) 
	{
		// All drawing is done with G elsewhere and followed by repaint and serviceRepaints; paint
		// only copies screenImage.
		g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	/** Handles the main logic of the application */
	public void run()
	{
		try 
		{
			random = new Random();
			lastKey = 0;
			pendingKey = 0;
			exitCommand = new Command("", Command.SCREEN, 1);
			command = new Command("", Command.SCREEN, 1);
			nextCommand = new Command("", Command.SCREEN, 1);
			// Grids are indexed from 1, so column 0 and row 0 are unused; drawX and messageRows +
			// 10 must stay at or below 50.
			messageGrid = new int[51][51];
			phoneGrid = new int[51][51];
			addCapitals = 0;
			splashStep = 0;
			cursorX = 0;
			cursorY = 0;
			drawX = 0;
			drawY = 0;
			fontWidth = 0;
			fontHeight = 0;
			width = 0;
			height = 0;
			messageRows = 0;
			bufferPosition = 0;
			screenChanged = 0;
			phoneYoffset = 0;
			value = 0;
			phoneMode = 0;
			messageScreen = 0;
			phoneScreen = 0;
			capitalsScreen = 0;
			noneCommand = new Command("", Command.SCREEN, 1);
			helpCommand = new Command("", Command.SCREEN, 1);
			keyTimes = new int[11];
			keyToggle = new int[11];
			chars = new int[100];
			phoneMode = 0;
			messageScreen = -1;
			phoneScreen = 0;
			capitalsScreen = 0;
			screenChanged = 0;

			showSplash(); // show a splash screen to the user 
			showLogo();

			// large bold monospaced font for the character grid
			G.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_LARGE));
			// all chars are assumed the same width and height. this should be true for a monospaced font
			fontWidth = G.getFont().stringWidth("W") + 1;
			fontWidth = fontHeight = G.getFont().getHeight() + 1; 
			// drawing area, leaving a line for the header and the footer
			width = canvas.screenImage.getWidth() ;
			// Two font heights are taken off for the header and footer lines. Example: a 208-pixel
			// image with fontHeight 20 leaves 168 pixels, which gives drawY 8.
			height = canvas.screenImage.getHeight() - ( (fontHeight << 1) );
			
			// find columns and rows (chars across and down)
			drawX = width / fontWidth;
			drawY = height / fontHeight;
			
			// needs to store at least 160 chars
			messageRows = 160 / drawX + 1;
			
			// Must follow the drawX and messageRows calculations, because clearGrids uses both as
			// loop bounds, and must precede syncPreferences so cells the saved text does not reach
			// hold spaces.
			clearGrids(); // clear the grid
			syncPreferences(); // load the saved message and phone number

			// show the writing screen
			Display.getDisplay(FW.midlet).setCurrent(canvas);
			FW.current = canvas; 

			cursorX = 0; // x cursor is 0
			bufferPosition = 1; // buffer is the top of the grid and not scrolled
			initCharTable(); // set up the keypad characters
			cursorY = 1; // y is at position 1 on the grid
			drawMessageGrid(); // draw the message grid
			moveCursor(0); // move the cursor to position 0,0 (top left)

			exitCommand = new Command("Exit", Command.EXIT, 1);
			FW.current.addCommand(exitCommand);

			nextCommand = new Command("Next", Command.STOP, 1);
			FW.current.addCommand(nextCommand);

			FW.current.removeCommand(helpCommand);

			helpCommand = new Command("Help", Command.SCREEN, 1);
			FW.current.addCommand(helpCommand);
			
			while( true )
			{
				// keys are not read while the capitals prompt is shown
				if( capitalsScreen != -1 )
				{
					// read and cleared under the lock keyPressed writes with, so no key is lost
					synchronized(FW.midlet)
					{
						pendingKey = lastKey;
						lastKey = 0;
					}
				}
				if( pendingKey == canvas.KEY_NUM0 )
				{ 
					value = mapKey(0);
					insertChar();
					// The key is cleared once a digit is handled so the game-action tests below do
					// not also fire on phones that map digit keys such as 2, 4, 6, 8 and 5 to UP,
					// LEFT, RIGHT, DOWN and FIRE.
					pendingKey = 0;
				}
				if( pendingKey == canvas.KEY_NUM1 )
				{ 
					value = mapKey(1);
					insertChar();
					pendingKey = 0;
				}
				if( pendingKey == canvas.KEY_NUM2 )
				{ 
					value = mapKey(2);
					insertChar();
					pendingKey = 0;
				}
				if( pendingKey == canvas.KEY_NUM3 )
				{ 
					value = mapKey(3);
					insertChar();
					pendingKey = 0;
				}
				if( pendingKey == canvas.KEY_NUM4 )
				{ 
					value = mapKey(4);
					insertChar();
					pendingKey = 0;
				}
				if( pendingKey == canvas.KEY_NUM5 )
				{ 
					value = mapKey(5);
					insertChar();
					pendingKey = 0;
				}
				if( pendingKey == canvas.KEY_NUM6 )
				{ 
					value = mapKey(6);
					insertChar();
					pendingKey = 0;
				}
				if( pendingKey == canvas.KEY_NUM7  )
				{ 
					value = mapKey(7);
					insertChar();
					pendingKey = 0;
				}
				if( pendingKey == canvas.KEY_NUM8  )
				{ 
					value = mapKey(8);
					insertChar();
					pendingKey = 0;
				}
			
				if( pendingKey == canvas.KEY_NUM9  )
				{ 
					value = mapKey(9);
					insertChar();
					pendingKey = 0;
				}

				// move the cursor left for a left arrow key (or equivalent)
				if( ( (pendingKey != 0 ? canvas.getGameAction(pendingKey) : 0) == canvas.LEFT ) )
				{ 
					clearCursor();
					moveCursor(4);
				}
				// move the cursor right for a right arrow key (or equivalent)
				if( ( (pendingKey != 0 ? canvas.getGameAction(pendingKey) : 0) == canvas.RIGHT ) )
				{ 
					clearCursor();
					moveCursor(2);
				}
				// move the cursor down for a down arrow key (or equivalent)
				if( ( (pendingKey != 0 ? canvas.getGameAction(pendingKey) : 0) == canvas.DOWN ) )
				{ 
					clearCursor();
					moveCursor(3);
				}
				// move the cursor up for an up arrow key (or equivalent)
				if( ( (pendingKey != 0 ? canvas.getGameAction(pendingKey) : 0) == canvas.UP ) )
				{ 
					clearCursor();
					moveCursor(1);
				}
				// increment the character for the fire key (or equivalent)
				if( ( (pendingKey != 0 ? canvas.getGameAction(pendingKey) : 0) == canvas.FIRE ) )
				{ 
					value++;

					// value is a chars index. On the message screen it wraps after 53, the last
					// table entry; on the phone screen phoneScreen is -1 and it wraps after 9, so only
					// digits are reached.
					if( (phoneScreen != -1) & (value > 53) ) 
					{ 
						value = 0; 
					}
					if( (phoneScreen != 0) & (value > 9) ) 
					{ 
						value = 0; 
					}

					insertChar();
				}

				// see if there was a command issued. if it is null there was none
				synchronized(FW.midlet)
				{
					command = FW.lastCommand;
					// Clearing the shared field makes each command act once.
					FW.lastCommand = null;
				}
			
				if( command == helpCommand)
				{
					// show the help for the current screen
					if(messageScreen != 0)
					{
						showHelp(1);
						drawMessageGrid();
						moveCursor(0);
					}
					if(capitalsScreen !=0)
					{
						showHelp(2);
						Display.getDisplay(FW.midlet).setCurrent(canvas);
						FW.current = canvas; 

						cursorX = 0; // x cursor is 0
						bufferPosition = 1; // buffer is the top of the grid and not scrolled
						cursorY = 1; // y is at position 1 on the grid
						showCapitalsPrompt();
						// Keeps key input blocked while the capitals prompt is back on screen.
						capitalsScreen = -1;
						canvas.repaint();
						canvas.serviceRepaints();
					}
					if(phoneScreen != 0)
					{
						showHelp(3);
						resetPhoneView();
						moveCursor(0);
					}
	
					// Replaced so the Next and Exit tests later in this pass cannot match.
					command = noneCommand;
					pendingKey = 0;
				}
				if(command == nextCommand)
				{
					if(messageScreen != 0)
					{
						// show the capitals prompt screen
						Display.getDisplay(FW.midlet).setCurrent(canvas);
						FW.current = canvas; 

						cursorX = 0; // x cursor is 0
						bufferPosition = 1; // buffer is the top of the grid and not scrolled
						cursorY = 1; // y is at position 1 on the grid
						showCapitalsPrompt();
						canvas.repaint();
						canvas.serviceRepaints();

						FW.current.removeCommand(nextCommand);
						nextCommand = new Command("Yes", Command.STOP, 1);
						FW.current.addCommand(nextCommand);

						FW.current.removeCommand(exitCommand);
						exitCommand = new Command("No", Command.EXIT, 1);
						FW.current.addCommand(exitCommand);

						messageScreen = 0;
						capitalsScreen = -1;
						screenChanged = -1;
					}

					// The mode flags are 0 or -1, so (capitalsScreen & ~screenChanged) is nonzero
					// only when capitalsScreen is -1 and screenChanged is 0. The block above sets
					// screenChanged to -1, so one Next press cannot pass through the capitals
					// prompt and the phone screen in the same pass.
					if((capitalsScreen & ~screenChanged) != 0)
					{
						// enter the phone number
						Display.getDisplay(FW.midlet).setCurrent(canvas);
						FW.current = canvas; 

						cursorX = 0; // x cursor is 0
						bufferPosition = 1; // buffer is the top of the grid and not scrolled
						cursorY = 1; // y is at position 1 on the grid
						// phoneMode must be -1 before moveCursor so the phone branch draws the
						// cursor.
						phoneMode = -1; 
						// Yes to removing capitals sets addCapitals to -1, which makes sendMessage
						// send the sentence-case text.
						addCapitals = -1;
						resetPhoneView();
						drawPhoneHeader();
						drawPhoneGrid();
						moveCursor(0);
						canvas.repaint();
						canvas.serviceRepaints();
						phoneMode = -1;
						messageScreen = 0;
						capitalsScreen = 0;
						phoneScreen = -1;
						// Setting screenChanged to -1 here keeps the send test below from firing
						// on the same Next press that opened the phone screen.
						screenChanged = -1;

						FW.current.removeCommand(nextCommand);
						nextCommand = new Command("Send", Command.STOP, 1);
						FW.current.addCommand(nextCommand);

						FW.current.removeCommand(exitCommand);
						exitCommand = new Command("Back", Command.EXIT, 1);
						FW.current.addCommand(exitCommand);
					}
					// phoneScreen is -1 only on the phone screen, so Next sends only from there.
					if((phoneScreen & ~screenChanged) != 0)
					{
						sendMessage();
					}
					// The guard is cleared at the end of the pass so the next command is judged on
					// the new screen's flags alone.
					screenChanged = 0;
				}
				if(command == exitCommand )
				{
					// answering no to removing capitals goes on to the phone number with the case unchanged
					if((capitalsScreen & ~screenChanged) != 0)
					{
						// enter the phone number
						Display.getDisplay(FW.midlet).setCurrent(canvas);
						FW.current = canvas; 

						cursorX = 0; // x cursor is 0
						bufferPosition = 1; // buffer is the top of the grid and not scrolled
						cursorY = 1; // y is at position 1 on the grid
						phoneMode = -1; 
						addCapitals = 0;
						resetPhoneView();
						drawPhoneHeader();
						drawPhoneGrid();
						moveCursor(0);
						canvas.repaint();
						canvas.serviceRepaints();
						phoneMode = -1;
						messageScreen = 0;
						capitalsScreen = 0;
						phoneScreen = -1;
						screenChanged = -1;

						FW.current.removeCommand(nextCommand);
						nextCommand = new Command("Send", Command.STOP, 1);
						FW.current.addCommand(nextCommand);

						FW.current.removeCommand(exitCommand);
						exitCommand = new Command("Back", Command.EXIT, 1);
						FW.current.addCommand(exitCommand);

						// Replacing command keeps both the back-to-message block and the exit test
						// below from acting on this same No press.
						command = noneCommand;
					}
		
					// back to message entry
					if((phoneScreen & ~screenChanged) != 0)
					{			
						FW.current = canvas; 

						FW.current.removeCommand(nextCommand);
						FW.current.removeCommand(exitCommand);
						
						exitCommand = new Command("Exit", Command.EXIT, 1);
						FW.current.addCommand(exitCommand);

						nextCommand = new Command("Next", Command.STOP, 1);
						FW.current.addCommand(nextCommand);

						phoneMode = 0;
						messageScreen = -1;
						capitalsScreen = 0;
						screenChanged = 0;
						phoneScreen = 0;

						cursorX = 0; // x cursor is 0
						bufferPosition = 1; // buffer is the top of the grid and not scrolled
						initCharTable(); // reinitialise the chars
						cursorY = 1; // y is at position 1 on the grid
						drawMessageGrid(); // draw the message grid
						moveCursor(0); // move the cursor to position 0,0 (top left)
						// command is replaced so the exit test below cannot end the program when
						// the user only went back to the message screen.
						command = noneCommand;
					}
					screenChanged = 0;
				}
				
				// Only reached with command still equal to exitCommand when the message screen's
				// Exit was chosen, since the other screens replace command first.
				if(command == exitCommand)
				{
					break;
				}
			}
			// The store is deleted before syncPreferences so the current grids are written out
			// instead of the stored ones being read back into them.
			StoreUtil.delete("FatSMS_preferences");
			syncPreferences();
			FW.midlet.destroyApp(true);		

		}

		catch(Exception error)
		{		
		}
	}

	/** Called when a key is released */
	public void keyReleased(int keyCode){}

    
    /** Called when a key is pressed */
	public void keyPressed(int keyCode)
	{
		synchronized(FW.midlet)
		{
			lastKey = keyCode;
		}
	}
	
	/**
	 * Busy-waits until a key with a game action is pressed or the time is up; example: 2 seconds
	 * is 2000 ms. The key is taken from lastKey, so it is not typed into the message afterwards.
	 */
	private static void waitForKeyOrDelay(int seconds)
	{
		int startTime = (int) System.currentTimeMillis();

		while(true)
		{
			synchronized(FW.midlet)
			{
				pendingKey = lastKey;
				lastKey = 0;
			}
			
			// Both millisecond values are cut to int the same way, so the difference stays right
			// when the cut value wraps.
			if( ( (pendingKey != 0 ? canvas.getGameAction(pendingKey) : 0) != 0 ) | ( ((int) System.currentTimeMillis() - startTime) >= (seconds*1000) ) )
			{
				break;
			}
		}
	}
	
	private static void showSplash()
	{
		int i = 0;
		int randomBit = 0; // used for alternately setting colour on the screen
				
		Display.getDisplay(FW.midlet).setCurrent(canvas);
		FW.current = canvas; 
	
		G.setColor(0, 0, 0);
		G.fillRect(0, 0, canvas.screenImage.getWidth(), canvas.screenImage.getHeight());

		random = new Random();

		// pick the largest font that fits the text
		G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		String presents = "Bluecrest presents";
        if(G.getFont().stringWidth(presents) > canvas.screenImage.getWidth())
		{
			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

			i = canvas.screenImage.getHeight() / 2 - G.getFont().getHeight() / 2;
			if(G.getFont().stringWidth(presents) > canvas.screenImage.getWidth())
			{
			
				G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				i = canvas.screenImage.getHeight() / 2 - G.getFont().getHeight() / 2;
			}
		}
		else
		{
			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
			i = canvas.screenImage.getHeight() / 2 - G.getFont().getHeight() / 2;
		}

		// The animation runs once for each pixel from the top to the vertical text position.
		for(splashStep = 0; i >= splashStep; splashStep++)
		{
			// Masking off the sign bit keeps nextInt non-negative, so the result is 0 or 1 and the
			// colour parts below range from 51 to 250.
			randomBit = (random.nextInt() & Integer.MAX_VALUE) % 2 ;
			if( randomBit == 1 )
				G.setColor(250 - (random.nextInt() & Integer.MAX_VALUE) % 200, 250 - (random.nextInt() & Integer.MAX_VALUE) % 200, 250 - splashStep);

			G.setColor(250 - (random.nextInt() & Integer.MAX_VALUE) % 200, 250 - (random.nextInt() & Integer.MAX_VALUE) % 200, 250 - splashStep);
			G.drawArc(0, 0, canvas.screenImage.getWidth() - (splashStep << 1), canvas.screenImage.getHeight() - (splashStep << 1), 0, 360);
			G.drawArc(canvas.screenImage.getWidth() - splashStep * 5, canvas.screenImage.getHeight()-splashStep * 5, splashStep * 5, splashStep * 5, 0, 360);

			G.setColor(0, 0, 0);
			G.fillArc(0, 0, canvas.screenImage.getWidth() - (splashStep << 1), canvas.screenImage.getHeight() - (splashStep << 1), 0, 360);


			canvas.repaint();
			canvas.serviceRepaints();
		}
		G.setColor(255, 255, 255);
		
		int y = 0;
		G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        if(G.getFont().stringWidth(presents) > canvas.screenImage.getWidth())
		{
			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

			i = canvas.screenImage.getWidth() / 2 - G.getFont().stringWidth(presents) / 2;
			y = canvas.screenImage.getHeight() / 2 - G.getFont().getHeight() / 2;
			if(G.getFont().stringWidth(presents) > canvas.screenImage.getWidth())
			{
			
				G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				i = canvas.screenImage.getWidth() / 2 - G.getFont().stringWidth(presents) / 2;
				y = canvas.screenImage.getHeight() / 2 - G.getFont().getHeight() / 2;
			}
			
			G.setColor(0, 0, 0);
			// Drawing the text in black one pixel up and left first gives the white text a shadow.
			G.drawString(presents, i - 1, y - 1, Graphics.TOP | Graphics.LEFT);
			G.setColor(255, 255, 255);
			G.drawString(presents, i, y, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
			i = canvas.screenImage.getWidth() / 2 - G.getFont().stringWidth(presents) / 2;
			y = canvas.screenImage.getHeight() / 2 - G.getFont().getHeight() / 2;
			
			G.setColor(0, 0, 0);
			G.drawString(presents, i - 1, y - 1, Graphics.TOP | Graphics.LEFT);
			G.setColor(255, 255, 255);
			G.drawString(presents, i, y, Graphics.TOP | Graphics.LEFT);
		}
		canvas.repaint();
		canvas.serviceRepaints();
		waitForKeyOrDelay(2);

	}

	private static void showLogo() throws Exception
	{
		Display.getDisplay(FW.midlet).setCurrent(canvas);
		FW.current = canvas; 
	
		G.setColor(0, 0, 0);
		G.fillRect(0, 0, canvas.screenImage.getWidth(), canvas.screenImage.getHeight());

		// pick the logo size for the screen width
		Image logoImage = Image.createImage("/FATSMS128.png");

		// The order of these tests matters: widths below 220 use the 128 image, 220 to 319 use the
		// 220 image and 320 or more use the 320 image.
		if(canvas.screenImage.getWidth() < 320) { logoImage = Image.createImage("/FATSMS220.png"); }
		if(canvas.screenImage.getWidth() < 220) { logoImage = Image.createImage("/FATSMS128.png"); }
		if(canvas.screenImage.getWidth() > 319) { logoImage = Image.createImage("/FATSMS320.png"); }

		int lx = canvas.screenImage.getWidth() / 2 - logoImage.getWidth() / 2;
		int ly = canvas.screenImage.getHeight() / 2 - logoImage.getHeight() / 2;
		
		G.setColor(255, 255, 255);
		G.fillRect(0, 0, canvas.screenImage.getWidth(), canvas.screenImage.getHeight());
		G.drawImage(logoImage, lx, ly, Graphics.TOP | Graphics.LEFT);
		canvas.repaint();
		canvas.serviceRepaints();

		waitForKeyOrDelay(2);

		G.setColor(255, 255, 255);
		G.fillRect(0, 0, canvas.screenImage.getWidth(), canvas.screenImage.getHeight());
	}

	// draw the help screen text
	private static void drawWrappedText(String text, int startY)
	{
		String charText = "w";
		String linebuffer = "";
		int lineWidth = 0;
		int margin = 0;
		int currentY = 0;
		int padding = 1;
		// Number of 'w' widths across the screen, used as the right margin in pixels when
		// wrapping.
		margin = canvas.screenImage.getWidth() / G.getFont().stringWidth( charText);
		currentY = 1; // set the top of the current line

		for(int i=0;text.length()>=i;i++)
		{
			linebuffer+=(char)TextUtil.charAt(text,i);

			charText = String.valueOf((char) TextUtil.charAt(text, i));
			// lineWidth adds up the pixel width of the current line; once it passes the screen width
			// less that margin the line is drawn and a new one begins.
			if((lineWidth += G.getFont().stringWidth(charText))
				>(canvas.screenImage.getWidth() - (padding*margin )))
			{
				lineWidth =0;

				G.drawString(
					linebuffer,
					0,currentY,
					Graphics.LEFT|Graphics.TOP);
				// set the new text position
				currentY += G.getFont().getHeight();
			
				// new line
				linebuffer = "";
			}
		}
		G.drawString(
					linebuffer,
					0,currentY,
					Graphics.LEFT|Graphics.TOP);
	}


	private static void showHelp(int page)
	{
		String helpText = "";
		G.setColor(255, 255, 255);
		// clear the screen for the help screen
		G.fillRect(0, 0, canvas.screenImage.getWidth(), canvas.screenImage.getHeight());

		G.setColor(0, 0, 0);
		if( page == 1)
		{
			helpText+="Press the keys on the keypad ";
			helpText+="or use the bottom left button.";
			helpText+="The up/down/left and right arrows move the cursor.";
			helpText+="Keep pushing any key to get a space.";
			helpText+="Zero key =  .,?:"+';'+"!@.";
			drawWrappedText(helpText,1);
		
			canvas.repaint();
			canvas.serviceRepaints();

			waitForKeyOrDelay(10);
		}
		if( page == 2)
		{
			helpText+="Converts your message to sentence case.";
			helpText+="The first letter is a capital.";
			helpText+="The letter after a full-stop/!/? is a capital.";
			helpText+="Multiple spaces are converted to one.";
		
			drawWrappedText(helpText,1);
		
			canvas.repaint();
			canvas.serviceRepaints();

			waitForKeyOrDelay(10);
		}
		if( page == 3)
		{
			helpText+="Spaces are all ignored.";
			helpText+="Only numbers are read.";
		
		
			drawWrappedText(helpText,1);
		
			canvas.repaint();
			canvas.serviceRepaints();
			waitForKeyOrDelay(10);
		}
	}

	private static String getPhoneNumber()
	{
		String phoneNumber = "";

		for(int y = 1; 4>= y; y++)
		{
			for(int x = 1; drawX >= x; x++)
			{
					// Every cell of the four rows is kept, spaces included, so the saved number
					// reloads with its layout.
					phoneNumber+=(char)phoneGrid[x][y];
			}
		}

		return phoneNumber;
	}

	private static String getPhoneDigits()
	{
		String phoneNumber = "";

		for(int y = 1; 4>= y; y++)
		{
			for(int x = 1; drawX >= x; x++)
			{
					// A '0' cell is matched by its code, because the parsed-value test only admits
					// nonzero results; spaces and other chars are dropped.
					if( (phoneGrid[x][y] == 48 ) | 
						(TextUtil.parseInt(String.valueOf((char)phoneGrid[x][y])) != 0) )
						phoneNumber+=(char)phoneGrid[x][y];
			}
		}

		return phoneNumber;
	}

	private static void loadGrid(String boxContents, int dest)
	{
		// 0 is message grid
		// -1 is phone grid
		int x = 1; 
		int y = 1;

		if( boxContents.length() > 0) 
		{
			for(int j=1;boxContents.length()>=j; j++)
			{
				
				if(dest == 0)
					messageGrid[x][y] = TextUtil.charAt(boxContents, j - 1);
				else
					phoneGrid[x][y] = TextUtil.charAt(boxContents, j - 1);
			
				x++;
				// Text fills the grid row by row, wrapping to column 1 of the next row after
				// column drawX.
				if( x > drawX ) { x = 1; y++; }
			}
		}
	}

	private static void syncPreferences()
	{
		RecordStore store = StoreUtil.open("FatSMS_preferences");

		// A new store gets the message as record 1 and the phone number as record 2; the read
		// branch depends on that order.
		if(StoreUtil.isNew(store) == 1)
		{
			String messageText = "";

			// The full grid is saved, spaces included, so loadGrid can put each char back in the
			// same cell by wrapping at drawX.
			for(int y = 1; messageRows >= y; y++)
			{
				for(int x = 1; drawX >= x; x++)
				{
					messageText+=(char)messageGrid[x][y];

				}
			}
			StoreUtil.addRecord(store, messageText);
			StoreUtil.addRecord(store, getPhoneNumber());
		}

		// read the last message and phone number
		else
		{
			String messageText = StoreUtil.readRecord(store, 1);
			loadGrid(messageText, 0);

			String phoneNumber = StoreUtil.readRecord(store, 2);
			loadGrid(phoneNumber, -1);
		}

		StoreUtil.close(store);
	}

	/** Clears the message box and displays the enter phone number header */
	private static void resetPhoneView()
	{	
		clearBody();
		drawPhoneHeader();
		
			// set the x position to start at the beginning
			cursorX = 0;
			// set the buffer position to the top of the screen
			bufferPosition = 1;
			// set y to the next line
			cursorY = 1;
			// Places the four-row phone box near the middle of the drawing area. Example: drawY 8
			// gives an offset of 2.
			phoneYoffset = drawY / 2 - 2;

		canvas.repaint();
		canvas.serviceRepaints();
	}

	/**
	 *	Clears the screen, leaving space for the title
	 */
	private static void clearBody()
	{
		// clear the screen
		G.setColor(255, 255, 255); 
		G.fillRect(0, fontHeight, width, height);

		canvas.repaint();
		canvas.serviceRepaints();
	}

	private static void drawCharCount()
	{
		String charCounter = "";
		String countStr = "Chars: 000";
		String nextStr = " Next ";
		int strLen = 0;

		G.setColor(255, 255, 255); 
		// top fill
		G.fillRect(0, 0, width, fontHeight);
		
		// bottom fill
		G.fillRect(0, height + fontHeight, width, height + fontHeight + fontHeight);
		
		// char count string
		G.setColor(50, 50, 255); 
	
		// pad the count to three digits
		strLen = countMessageChars();
		// Number of spaces needed to pad the count to three characters. Example: a count of 7 has
		// one digit, so strLen is 2 and two spaces are added.
		strLen = 3 - String.valueOf(strLen).length();
		if(strLen == 1) { charCounter = " "; }
		if(strLen == 2) { charCounter = "  "; }
		if(strLen < 1) { charCounter = ""; }
				
		// draw the string
		G.drawString("Chars: " + charCounter + countMessageChars(), width - G.getFont().stringWidth(countStr), 0 ,Graphics.TOP | Graphics.LEFT);

		// draw the next command
		G.drawString(nextStr, width - G.getFont().stringWidth(nextStr), height + fontHeight, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws the header and footer of the phone number screen */
	private static void drawPhoneHeader()
	{
		String phoneEntryStr = "Phone Number: ";
		String sendStr = " Send ";

		G.setColor(255, 255, 255); 
		// top fill
		G.fillRect(0, 0, width, fontHeight);
			
		// bottom fill
		G.fillRect(0, height + fontHeight, width, height + fontHeight + fontHeight);

		// header text colour
		G.setColor(50, 50, 255); 

		// draw the string
		G.drawString(phoneEntryStr, width - G.getFont().stringWidth(phoneEntryStr), 0,Graphics.TOP | Graphics.LEFT);
		
		// draw the send command
		G.drawString(sendStr, width - G.getFont().stringWidth(sendStr), height + fontHeight, Graphics.TOP | Graphics.LEFT);
	}
		
	private static void showCapitalsPrompt()
	{
		String choiceHeader = "Remove Capitals? ";
		String yesStr = " Yes ";
		String noStr = " No ";
		int x = 0;

		G.setColor(255, 255, 255); 
		// top fill
		G.fillRect(0, 0, width, fontHeight);
		
		// bottom fill
		G.fillRect(0, height + fontHeight, width, height + fontHeight + fontHeight);
		
		// clear the whole message box
		clearBody();
		
		// lines under the header and above the footer
		G.setColor(0, 0, 0); 
		G.drawLine(0, fontHeight, width, fontHeight);
		G.drawLine(0, (height + fontHeight-2), width, (height + fontHeight-2));

		// header text colour
		G.setColor(50, 50, 255); 
	
		// centre the question
		x = width/2 - G.getFont().stringWidth(choiceHeader)/2;
		
		// draw the string
		G.drawString(choiceHeader, x, 0 ,Graphics.TOP | Graphics.LEFT);
		
		// draw the yes command
		G.drawString(yesStr, width - G.getFont().stringWidth(yesStr), height + fontHeight, Graphics.TOP | Graphics.LEFT);
	
		// draw the no command
		G.drawString(noStr, 0, height + fontHeight, Graphics.TOP | Graphics.LEFT);
		
	}

	/** Draws the lines between the message rows */
	private static void drawGridLines()
	{
		G.setColor(0, 0, 0); 
		// drawY + 1 lines: one under the header, one under each row.
		for(int row = 1; drawY + 1 >= row; row++)
		{
			G.drawLine(0, (row*fontHeight), width-fontHeight, (row*fontHeight));
		}
	}

	/** Clears the grid */
	private static void clearGrids()
	{
		// clear the array
		for(int x = 1; drawX >= x; x++)
		{
			for(int y = 1; messageRows + 10 >= y; y++)
			{
				messageGrid[x][y] = 32;
				// The phone grid is only cleared up to 19 columns and 19 rows.
				if( (x < 20) & (y < 20) )
				{
					phoneGrid[x][y] = 32;
				}
			}
		}
		
	}

	/**
	 *	Draws the phone number box and its four rows of characters
	 */
	private static void drawPhoneGrid()
	{
		// set current x
		int x = 0;
		// set starting y
		int y = 0;

		G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE)); 
		// set the colour you'll draw with
		G.setColor(0, 0, 0);

		// draw the top and bottom lines
		// The top line sits 2 pixels above the first phone row and the bottom line 1 pixel below
		// the fourth.
		G.drawLine(x, ((phoneYoffset + 1)*fontHeight) - 2, width, ((phoneYoffset + 1)*fontHeight) - 2);
		G.drawLine(x, ((phoneYoffset + 1)*fontHeight) + (4*fontHeight) + 1, width, ((phoneYoffset + 1)*fontHeight) + (4*fontHeight) + 1);

		//draw characters across the grid
		for(int column = 1; drawX >= column; column++)
		{
			y = ((phoneYoffset + 1)*fontHeight) ;

			// draw the characters down the grid
			for(int row = 1; 4>= row; row++)
			{
				if(phoneGrid[column][row] != 32 )
				{
					G.drawString(String.valueOf((char)phoneGrid[column][row]), x, y,Graphics.TOP | Graphics.LEFT);
				}
				// next part of the line
				y+=(fontHeight);
			}

			x+=(fontWidth);
		}
	}
	
	/** Draws the entered text to the screen */
	private static void drawMessageGrid()
	{
		int x = 0;
		int y = 0;

		clearBody();
		G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE)); 
		// set the colour you'll draw with
		G.setColor(0, 0, 0);

		//draw characters across the grid
		for(int column = 1; drawX >= column; column++)
		{
			y = fontHeight;

			// draw the characters down the grid
			for(int row = bufferPosition; bufferPosition + drawY-1 >= row; row++)
			{
				// Spaces and zero cells are both left blank.
				if( (messageGrid[column][row] != 32 ) & (messageGrid[column][row] != 0 ) )
				{

					G.drawString(String.valueOf((char)messageGrid[column][row]), x, y,Graphics.TOP | Graphics.LEFT);
	
				}
				// next part of the line
				y+=(fontHeight);

				
			}
			

			x+=(fontWidth);
		}
	
		drawGridLines();
		drawCharCount();

		canvas.repaint();
		canvas.serviceRepaints();
	}

	/** Returns the message from the grid*/
	private static String getPlainText()
	{
		// Get the message from the grid
		String messageText = "";

		// set after a space so that a run of spaces is read as one
		int afterSpace = 0;

		// get the text from the message box
		for(int y = 1; messageRows >= y; y++)
		{
			for(int x = 1; drawX >= x; x++)
			{
				// A space sets afterSpace to -1, so later spaces are skipped until a non-space
				// resets it. Zero cells are always skipped. Example: "A", space, space, "B" reads
				// as "A B".
				if( (afterSpace != 0) & (messageGrid[x][y] != 32) )
				{
					afterSpace = 0;
				}
				if( (afterSpace != -1) & (messageGrid[x][y] != 0) )
				{
					afterSpace = 0;
					messageText+=(char)messageGrid[x][y];
				}
				if( (messageGrid[x][y] == 32) )
				{
					afterSpace = -1;
				}
			}
		}
		
		return messageText;
	}

	private static String getSentenceCaseText()
	{
		// Get the message from the grid
		String messageText = "";
		String lowerText = "";
		String smallChar = null;
		int capitalNext = 0; 
			
		// set after a space so that a run of spaces is read as one
		int afterSpace = 0;

		int reducedChar;

		// get the text from the message box
		for(int y = 1; messageRows >= y; y++)
		{
			for(int x = 1; drawX >= x; x++)
			{
				if( (afterSpace != 0) & (messageGrid[x][y] != 32) )
				{
					afterSpace = 0;
				}
				if( (afterSpace != -1) & (messageGrid[x][y] != 0) )
				{
					afterSpace = 0;
					messageText+=(char)messageGrid[x][y];
				}
				if( (messageGrid[x][y] == 32) )
				{
					afterSpace = -1;
				}
			}
		}
		// convert all the resulting text to lowercase
		for(int i = 0; messageText.length()-1 >= i; i++)
		{
			reducedChar = TextUtil.charAt(messageText,i);
			smallChar = String.valueOf((char) TextUtil.charAt(messageText,i));

			// ASCII A to Z become lower case by adding 32.
			if( (reducedChar > 64) & (reducedChar < 91)  )
			{
				
				smallChar = String.valueOf((char) (TextUtil.charAt(messageText, i)+32));
			}			

			lowerText+=smallChar;
		}
		
		// convert the letters after full stops to uppercase
		messageText = "";
		// Starts at -1 so the first letter is capitalised; digits, spaces and punctuation do not
		// clear it, so the next letter after them is raised.
		capitalNext = -1; // capitalise the first character
		
		// for each character
		for(int i = 0; lowerText.length() - 1 >= i; i++)
		{
			
			reducedChar = TextUtil.charAt(lowerText,i);
			smallChar = String.valueOf((char) TextUtil.charAt(lowerText,i));
			// check if it is the first character or if it is after a full stop
			if( (capitalNext == -1) & (reducedChar > 96) & (reducedChar < 123) )
			{
				capitalNext = 0;
				smallChar = String.valueOf((char) (TextUtil.charAt(lowerText, i)-32));
			}			

			messageText+=smallChar;

			// add a space after a comma/full stop/! ? ;
			if( ( (smallChar.compareTo(String.valueOf(',')) == 0) |
				(smallChar.compareTo(String.valueOf('.')) == 0) |
				(smallChar.compareTo(String.valueOf('!')) == 0) |
				(smallChar.compareTo(String.valueOf('?')) == 0) |
				(smallChar.compareTo(String.valueOf(';')) == 0)
				) & (i + 1 < lowerText.length() -1) )
			{
				if( TextUtil.charAt(lowerText,i + 1) != 32 ) 
				{
					messageText += ' ';
				}
			}
			if( (smallChar.compareTo(String.valueOf('.')) == 0) | 
				(smallChar.compareTo(String.valueOf('!')) == 0) | 
				(smallChar.compareTo(String.valueOf('?')) == 0) )
			{
				// Only . ! and ? start a new sentence; a comma or semicolon only gets a space.
				capitalNext = -1;
			}
		}

		return messageText;
	}

	private static int countMessageChars()
	{
		// Get the message from the grid
		String messageText = "";
		int x = 0;
		// set after a space so that a run of spaces is read as one
		int afterSpace = 0;

		// get the text from the message box
		for(int row = 1; messageRows >= row; row++)
		{
			for(int column = 1; drawX >= column; column++)
			{
				// a character after a space
				if( (afterSpace != 0) & (messageGrid[column][row] != 32) )
				{
					afterSpace = 0;
				}

				if( (afterSpace != -1) & (messageGrid[column][row] != 0) )
				{
					afterSpace = 0;
					messageText+=(char)messageGrid[column][row];
				}

				// a space has been found
				if( (messageGrid[column][row] == 32) )
				{
					afterSpace = -1;
				}
			}
		}

		// count the message characters, leaving out the trailing space
		x =messageText.length() - 1;
		
		if((x < 1))
			x = 0;

		return x;
	}


	/**
	 *	Moves the cursor based on a keypress from the calling section 
	 */
	private static void moveCursor(int directionCode)
	{
		if( phoneMode != -1 )
		{
			// 4 - left
			if( (directionCode == 4) )
			{	cursorX--; if( (cursorX < 0) ) { cursorX = 0; } }
			// 2 - right
			if( (directionCode == 2) )
			{
				cursorX++;
				if( (cursorX > drawX - 1) ) { cursorX = drawX - 1; }
			}
			// 3 - down
			if( (directionCode == 3) )
			{	cursorY++; }
			
			// 1 - up
			if( (directionCode == 1) )
			{	cursorY--; }
			// force min/max 
			if( (cursorX > drawX - 1) )
			{
				cursorX = drawX - 1;
			}
			if( (cursorX < 0) )
			{
				cursorX = 0;
			}
			// keep the cursor on the rows that are counted, sent and saved
			if( (cursorY + bufferPosition - 1 > messageRows) )
			{
				cursorY = messageRows - bufferPosition + 1;
			}
			// if the value is above the drawable max
			if( (cursorY > drawY ) )
			{
				// reset the value so it isn't drawn off screen
				cursorY = drawY;
				// move the buffer position down
				bufferPosition++;
				// cap the buffer at the bottom
				if( (bufferPosition > messageRows) )
				{
					bufferPosition = messageRows;
				}
				// A full redraw also removes the cursor highlight from the old cell.
				drawMessageGrid();
			}

			// if the value is above the top row
			if( (cursorY < 1) )
			{
				bufferPosition--;
				if( (bufferPosition < 2) ) { bufferPosition = 1; }
				cursorY = 1;
				// reset the cursor position
				drawMessageGrid();
			}

			// paint a cursor at the newly selected character
			G.setColor(255, 0, 255); 
			G.fillRect(fontWidth * cursorX, fontHeight * cursorY, fontWidth, fontHeight);
		
			G.setColor(255, 255, 255); 
			// draw the char on top of the cursor
			G.drawString(String.valueOf((char)messageGrid[cursorX+1][cursorY + bufferPosition - 1]), 
				(fontWidth) * cursorX, (fontHeight * cursorY),Graphics.TOP | Graphics.LEFT);
			
			G.setColor(0, 0, 0);

			canvas.repaint();
			canvas.serviceRepaints();

			// moved down
			if( (directionCode == 3) )
			{
				if( (cursorY > 1) ) { G.setColor(0, 0, 0); }

				// redraw the char from the previous line
				G.drawString(String.valueOf((char)messageGrid[cursorX+1][(cursorY - 1 + bufferPosition - 1)]), 
				fontWidth * cursorX, fontHeight * (cursorY - 1),Graphics.TOP | Graphics.LEFT);

				drawGridLines();

				canvas.repaint();
				canvas.serviceRepaints();
			}

			// moved left
			if( (directionCode == 4) )
			{
				G.setColor(0, 0, 0); 

				// redraw the char to the right
				G.drawString(String.valueOf((char)messageGrid[cursorX + 2][cursorY + bufferPosition - 1]), 
				fontWidth * (cursorX+1), fontHeight * (cursorY),Graphics.TOP | Graphics.LEFT);

				drawGridLines();

				canvas.repaint();
				canvas.serviceRepaints();
			}
		
			// moved right
			if( (directionCode == 2) )
			{
				G.setColor(0, 0, 0); 
				
				// redraw the char to the left
				G.drawString(String.valueOf((char)messageGrid[(cursorX) + 0][cursorY + bufferPosition - 1]), 
				fontWidth * (cursorX -1), fontHeight * (cursorY),Graphics.TOP | Graphics.LEFT);


				drawGridLines();
				canvas.repaint();
				canvas.serviceRepaints();
			}
	
			// moved up
			if( (directionCode == 1) )
			{
				G.setColor(0, 0, 0); 
				drawGridLines();

				// redraw the char from the line below
				G.drawString(String.valueOf((char)messageGrid[(cursorX + 1)][(cursorY + 1 + bufferPosition - 1)]), 
				fontWidth * (cursorX), fontHeight * (cursorY + 1),Graphics.TOP | Graphics.LEFT);

				canvas.repaint();
				canvas.serviceRepaints();
			}
		}
		else
		{
			// 4 - left
			if( (directionCode == 4) )
			{	cursorX--; if( (cursorX < 0) ) { cursorX = 0; } }
			// 2 - right
			if( (directionCode == 2) )
			{
				cursorX++;
				if( (cursorX > drawX - 1 ) ) { cursorX = drawX - 1; }
			}
			// 3 - down
			if( (directionCode == 3) )
			{	cursorY++; if( (cursorY > 4) ) { cursorY = 1; }}
			
			// 1 - up
			if( (directionCode == 1) )
			{	cursorY--; if( (cursorY < 1) ) { cursorY = 1; } }
			
			// paint a cursor at the newly selected character
			G.setColor(255, 0, 255); 
			// Phone rows are drawn phoneYoffset rows below the top, so the pixel row adds that
			// offset.
			G.fillRect(fontWidth * cursorX, (fontHeight) * (cursorY + phoneYoffset), fontWidth, fontHeight);
		
			G.setColor(255, 255, 255); 

			// draw the char on the selected cursor
			G.drawString(String.valueOf((char)phoneGrid[cursorX+1][cursorY]), 
			(fontWidth ) * cursorX, (fontHeight) * (cursorY + phoneYoffset),Graphics.TOP | Graphics.LEFT);
			
			G.setColor(0, 0, 0); 
			
			drawPhoneGrid();

			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	/**
	 * Indices 0 to 9 and 44 to 53 both hold the digits, 10 to 35 the letters and 36 to 43 the
	 * space and punctuation. Only press counters 0 to 9 are reset.
	 */
	private static void initCharTable()
	{
		// add numbers to the chars array
		for(int i = 0; 9>= i; i++)
		{
			chars[i] = i + 48;
			keyTimes[i] = 0;
			keyToggle[i] = 0;
		}
		// letters A to Z
		for(int i = 10; 35>= i; i++)
		{
			chars[i] = i + 'A' - 10;
		}
		
		// space and punctuation
		chars[36] = 32;
		chars[37] = 46;
		chars[38] = 44;
		chars[39] = 63;
		chars[40] = 58;
		chars[41] = 59;
		chars[42] = 33;
		chars[43] = 64;
		
		// numbers
		chars[44] = 48;
		chars[45] = 49;
		chars[46] = 50;
		chars[47] = 51;
		chars[48] = 52;
		chars[49] = 53;
		chars[50] = 54;
		chars[51] = 55;
		chars[52] = 56;
		chars[53] = 57;
	}

	private static int mapKey(int keyPress)
	{
		int mapKey = 0;
		
		// set the start index based on the key pressed
		if( phoneMode != -1 )
		{
			// set characters based on the key presses
			if( (keyPress == 1) )
				mapKey = keyPress;
			
			// zero key cycles through space and punctuation
			if( (keyPress == 0) )
			{
				// increment the number of times the key was pressed
				keyTimes[keyPress]++;
				// reset multiple presses
				if( (keyTimes[keyPress] > 8) ) { keyTimes[keyPress] = 0; }
				
				// set the return key based on what is being selected from
				mapKey = 36+keyTimes[keyPress];
			}
			// keys 2 to 6
			if( ((keyPress > 1) & (keyPress < 7)) )
			{
				// increment the number of times the key was pressed
				keyTimes[keyPress]++;
				// reset multiple presses
				if( (keyTimes[keyPress] > 4) ) { keyTimes[keyPress] = 0; }

				// set the corresponding key based on the multiple key off (+10)
				mapKey = 10 + (keyPress - 2) * 3 + keyTimes[keyPress] ;

				// chars[44 + d] holds the digit d, so keyPress + 44 maps a key to its own digit.
				if( (keyTimes[keyPress] == 3) ) { mapKey = keyPress+44;}
				if( (keyTimes[keyPress] == 4) ) { mapKey = 36;}
			}
			
			// 7 handling
			if( (keyPress == 7) )
			{
				keyTimes[keyPress]++;
				if( (keyTimes[keyPress] > 4) ) { keyTimes[keyPress] = 0; }

				mapKey = 10 + (7 - 2) * 3 + keyTimes[keyPress];
				// Key 7 has four letters, indices 25 to 28, before its digit at 51.
				if( (keyTimes[keyPress] == 4) ) { mapKey = 51;}
			}
			
			// 8 handling
			if( (keyPress == 8) )
			{
				keyTimes[keyPress]++;
				if( (keyTimes[keyPress] > 3) ) { keyTimes[keyPress] = 0; }

				// Key 8 has three letters, indices 29 to 31, before its digit at 52.
				mapKey = 10 + (7 - 2) * 3 + keyTimes[keyPress] + 4;
				if( (keyTimes[keyPress] == 3) ) { mapKey = 52;}
			}

			// 9 handling
			if( (keyPress == 9) )
			{
				keyTimes[keyPress]++;
				if( (keyTimes[keyPress] > 4) ) { keyTimes[keyPress] = 0; }

				// Key 9 has four letters, indices 32 to 35, before its digit at 53.
				mapKey = 10 + (7 - 2) * 3 + keyTimes[keyPress] + 7;
				if( (keyTimes[keyPress] == 4) ) { mapKey = 53;}
			}
		}
		// keys 0-9 toggle between the digit and a space in phone mode
		else
		{
			
			// In phone mode each key alternates between its digit and a space, tracked in
			// keyToggle apart from keyTimes.
			if( (keyToggle[keyPress] == 0) ) { mapKey = keyPress+44; }
			if( (keyToggle[keyPress] == 1) ) { mapKey = 36; }

			keyToggle[keyPress]++;
			if( (keyToggle[keyPress] > 1) ) { keyToggle[keyPress] = 0; }
		}

		return mapKey;
	}

	/**
	 *	Inserts the selected char into the grid at the cursor
	 */
	private static void insertChar()
	{
		//array use alternate grids depending on the current mode
		int setVal;

		if( phoneMode != -1 )
		{
		
			setVal = chars[value];

			// cursorX is 0-based while grid columns start at 1; the grid row is the screen row
			// shifted by the scroll position bufferPosition.
			messageGrid[cursorX+1][cursorY + bufferPosition - 1] = setVal;
			drawCharCount();

			// highlight the cursor
			G.setColor(255, 0, 255); 
			G.fillRect(fontWidth * cursorX, fontHeight * cursorY, fontWidth, fontHeight);
		
			G.setColor(255, 255, 255); 

			// draw the char on the newly selected cursor
			G.drawString(String.valueOf((char)messageGrid[cursorX+1][cursorY + bufferPosition - 1]), 
			(fontWidth ) * cursorX, (fontHeight) * cursorY,Graphics.TOP | Graphics.LEFT);
			
			canvas.repaint();
			canvas.serviceRepaints();
		}
		else
		{
			setVal = chars[value];
			// bufferPosition is reset to 1 on entering the phone screen, so this row equals
			// cursorY, from 1 to 4.
			phoneGrid[cursorX+1][cursorY + bufferPosition - 1] = setVal;


			// highlight the cursor
			G.setColor(255, 0, 255); 
			G.fillRect(fontWidth * cursorX, fontHeight * (cursorY + phoneYoffset), fontWidth, fontHeight);
		
			G.setColor(255, 255, 255); 

			// draw the char on the newly selected cursor
			G.drawString(String.valueOf((char)phoneGrid[cursorX+1][cursorY]), 
			(fontWidth ) * cursorX, (fontHeight) * (cursorY + phoneYoffset),Graphics.TOP | Graphics.LEFT);
			
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	/**
	 *	Clears the cursor from the screen
	 */
	private static void clearCursor()
	{
		if( phoneMode != -1 )
		{
			// clear the cursor with white
			G.setColor(255, 255, 255); 
			G.fillRect(fontWidth * cursorX, fontHeight * cursorY, fontWidth, fontHeight);
	
			// back to black for drawing text
			G.setColor(0, 0, 0); 
		}
		else
		{
			G.setColor(255, 255, 255); 
			G.fillRect(fontWidth * cursorX, fontHeight * (cursorY + phoneYoffset), fontWidth, fontHeight);
	
			// back to black for drawing text
			G.setColor(0, 0, 0); 
		}
	}

	private static void sendMessage() throws Exception
	{
		// placeholder command held while the alert is shown
		Command blankCommand = new Command("", Command.SCREEN, 1);

		String serverUrl = "sms://";

		// add the phone number to the server url
		serverUrl = serverUrl + getPhoneDigits();
	
		// send the message and check result
		boolean sent = false;
			
		// A nonzero result from SmsSender.send is treated as sent; on success no screen is changed
		// here.
		if( addCapitals == -1 )
		{
			 if(SmsSender.send(serverUrl, getSentenceCaseText()) != 0){sent = true;}
		}
		else
		{
			if(SmsSender.send(serverUrl, getPlainText()) != 0){sent = true;}

		}
		if( !sent )
		{		
			Display.getDisplay(FW.midlet).setCurrent(FW.backgroundScreen);
			FW.current = FW.backgroundScreen;

			FW.alert = new Alert("FATsms: Send", "Sorry, I can't send a message :(", Image.createImage("/icon.png" ), AlertType.ERROR);
			
			Display.getDisplay(FW.midlet).setCurrent(FW.alert);
			FW.current = FW.alert;

			FW.alert.setCommandListener(FW.midlet);
			Command okCommand = new Command("Ok", Command.SCREEN, 1);

			command = blankCommand;			
			FW.current.addCommand(okCommand);
			
			Command chosen;
			while( true )
			{
				// wait for the Ok command
				Thread.sleep(30);
				synchronized(FW.midlet)
				{
					chosen = FW.lastCommand;
					FW.lastCommand = null;
				}
				command = chosen;
				if(chosen == okCommand )
				{
					break;
				}
			}
			FW.current.removeCommand(okCommand);
			command = blankCommand;

			Display.getDisplay(FW.midlet).setCurrent(canvas); 
			FW.current = canvas;
		
		}
	}

	// Define the temporary image to display
	public static Image screenImage;
	public static SmsComposer canvas;
	public static Graphics G;
	public static int lastKey;
	private static int pendingKey;
	private static Command command;
	private static int addCapitals;
	/**
	 * Index into chars of the char last put in the grid.
	 */
	private static int value;

	
	// counter for the splash screen animation
	private static int splashStep ;
	// cursor X position
	private static int cursorX;
	// cursorY is the cursor Y
	private static int cursorY ;
	// random object
	private static Random random;
	// number of columns and rows in the char grid
	private static int drawX ;
	private static int drawY ;
	// positions for scrolling
	private static int bufferPosition;
	/**
	 * Number of grid rows that hold the message.
	 */
	private static int messageRows;
	// size of one character cell in pixels
	private static int fontWidth ;
	private static int fontHeight ;
	// drawing area in pixels
	private static int width ;
	private static int height ;
	/**
	 * Offset in rows from the top of the screen to the phone box.
	 */
	private static int phoneYoffset;
	/**
	 * -1 while the message screen is active.
	 */
	private static int messageScreen;

	private static Command noneCommand;
	private static Command helpCommand;
	// mode flags (0 or -1)
	private static int phoneMode;
	/**
	 * -1 while the phone number screen is active.
	 */
	private static int phoneScreen;
	/**
	 * -1 while the capitals prompt is shown; keys are not read then.
	 */
	private static int capitalsScreen;
	/**
	 * Set to -1 within a pass to stop a second screen change on the same command.
	 */
	private static int screenChanged;
	// chars holds the character for each table index
	private static int[] chars;
	// keyTimes represents the number of times the key was pressed
	private static int[] keyTimes;
	private static int[] keyToggle;

	// grid containing message and phone boxes
	private static int[][] messageGrid;
	private static int[][] phoneGrid;

	private static Command exitCommand ;
	private static Command nextCommand;
}
