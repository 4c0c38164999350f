package com.torvibex.GDI;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a sequence of images one after another, each for the frame delay, while started. The
 * widget takes the size of the first frame.
 */
public class Animation extends Widget
{
	private final Vector frames;
	private final boolean loop;
	private int frame;
	private int frameDelay = 100;
	private Timer timer;

	/**
	 * @param _loop true to start again after the last frame, false to stop on it
	 */
	public Animation(Container _parent, int _x, int _y, Vector _frames, boolean _loop)
	{
		super(_parent, _x, _y, 0, 0);

		frames = _frames;
		loop = _loop;

		if (frames.size() > 0)
		{
			Image first = (Image)frames.elementAt(0);
			width = first.getWidth();
			height = first.getHeight();
		}
	}

	public final void setFrameDelay(int _ms)
	{
		frameDelay = _ms;
	}

	/**
	 * Goes back to the first frame.
	 */
	public final void reset()
	{
		frame = 0;
		requestRepaint();
	}

	public final synchronized void startAnimation()
	{
		if (timer != null)
			return;

		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				nextFrame();
			}
		}, frameDelay, frameDelay);
	}

	public final synchronized void stopAnimation()
	{
		if (timer == null)
			return;

		timer.cancel();
		timer = null;
	}

	private void nextFrame()
	{
		if (frames.size() == 0)
			return;

		if (frame + 1 < frames.size())
			++frame;
		else if (loop)
			frame = 0;
		else
		{
			stopAnimation();
			return;
		}

		requestRepaint();
	}

	public boolean paintContent()
	{
		if (frame < frames.size())
			canvas.drawImage((Image)frames.elementAt(frame), 0, 0, Graphics.LEFT | Graphics.TOP);

		return true;
	}
}
