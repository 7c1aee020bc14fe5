/*
 * Shows a start-up canvas on which the user picks Romanian or English before the rest of the
 * interface exists. A background thread flips blinkOn once a second and repaints, which enlarges
 * and shrinks the version label and swaps the two flags, until finished is set. Every arrow key
 * toggles englishSelected. Either FIRE or the Start command sets finished, which ends the blink
 * loop, and passes the choice to Dictionary.setupUi; that call puts the main form on screen.
 */
package app.dictionary;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashScreen extends Canvas implements CommandListener, Runnable
	{
	private Dictionary dictionary;
	private boolean englishSelected = false, finished = false;
	private Image romFlag, engFlag;
	private Command startCommand;
	private boolean blinkOn;
	SplashScreen(Dictionary d)
		{
		dictionary = d;
		try
			{
			romFlag = Image.createImage("/icons/rom_flag.png");
			engFlag = Image.createImage("/icons/eng_flag.png");
			}
		catch (java.io.IOException e)
			{
			System.out.println(e.getMessage());
			}
		startCommand = new Command("Start", Command.SCREEN, 1);
		addCommand(startCommand);
		setCommandListener(this);
		blinkOn = false;
		// The blink thread starts from the constructor and runs until a choice is confirmed.
		new Thread(this).start();
		}
	public final void run()
		{
		while(!finished)
			try
				{
				blinkOn = !blinkOn;
				repaint();
				Thread.sleep(1000);
				}
			catch (InterruptedException e)
				{
				System.out.println(e.getMessage());
				}
		}
	public final void paint(Graphics g)
		{
		/* fill background */
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		/* draw shadow */
		g.setColor(0x000000);
		// The same rounded box drawn 2 pixels right and down, in black, gives the blue panel its
		// shadow.
		g.fillRoundRect(getWidth()/2 - 53, getHeight()/2 - 48, 110, 100, 20, 20);
		/* fill rounded rectangle */
		g.setColor(0x0080FF);
		g.fillRoundRect(getWidth()/2 - 55, getHeight()/2 - 50, 110, 100, 20, 20);
		/* dictionary version */
		if(blinkOn)
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		else
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.setColor(0x000000);
		g.drawString("v1.7", getWidth()/2, getHeight()/2 - 30, Graphics.HCENTER | Graphics.BASELINE);
		/* Limba / Language */
		g.setColor(0xFFFFFF);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.drawString("Limba / Language", getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.BASELINE);
		/* Romana      English */
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("Romana", getWidth()/2 - 27, getHeight()/2 + 40, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("English", getWidth()/2 + 32, getHeight()/2 + 40, Graphics.HCENTER | Graphics.BASELINE);
		g.setColor(0xFFFFFF);
		/* ( )         ( ) */
		g.drawArc(getWidth()/2 - 35, getHeight()/2 + 15, 12, 12, 0, 360);
		g.drawArc(getWidth()/2 + 25, getHeight()/2 + 15, 12, 12, 0, 360);
		/* (.) */
		g.fillArc(!englishSelected ? getWidth()/2 - 32 : getWidth()/2 + 28, getHeight()/2 + 18, 7, 7, 0, 360);
		/* animating flags */
		if(blinkOn)
			{
			g.drawImage(romFlag, getWidth()/2 - 35, getHeight()/2 - 45, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(engFlag, getWidth()/2 + 35, getHeight()/2 - 45, Graphics.TOP | Graphics.HCENTER);
			}
		else
			{
			g.drawImage(engFlag, getWidth()/2 - 35, getHeight()/2 - 45, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(romFlag, getWidth()/2 + 35, getHeight()/2 - 45, Graphics.TOP | Graphics.HCENTER);
			}
		}
	/**
	 * There are only two options, so any of the four directions toggles the choice.
	 */
	public final void keyPressed(int keyCode)
		{
		int action = getGameAction(keyCode);
		if(action == RIGHT)
			englishSelected = !englishSelected;
		else if(action == LEFT)
			englishSelected = !englishSelected;
		else if(action == UP)
			englishSelected = !englishSelected;
		else if(action == DOWN)
			englishSelected = !englishSelected;
		else if(action == FIRE)
			{
			// Cleared flag ends the blink loop after its current sleep.
			finished = true;
			dictionary.setupUi(englishSelected);
			}
		repaint();
		}
	public final void commandAction(Command c, Displayable d)
		{
		if(c == startCommand)
			{
			finished = true;
			dictionary.setupUi(englishSelected);
			}
		}
	}
