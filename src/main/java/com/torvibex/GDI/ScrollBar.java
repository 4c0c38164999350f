package com.torvibex.GDI;

/**
 * Vertical scroll bar: a track with an arrow at each end and a thumb whose position and length
 * show the value and the visible amount within the range from minimum to maximum.
 */
public final class ScrollBar extends Widget
{
	private int minimum, maximum, value, visibleAmount;
	private int marginLeft, marginRight, marginTop, marginBottom;
	private int thumbPaddingX, thumbPaddingY;
	private int backgroundColor = 0xFFFFFF, thumbColor = 0x808080, borderColor = 0x808080, arrowColor = 0x808080;

	public ScrollBar(Container _parent, int _x, int _y, int _w, int _h, int _maximum, int _minimum, int _value, int _visibleAmount)
	{
		super(_parent, _x, _y, _w, _h);

		maximum = _maximum;
		minimum = _minimum;
		value = _value;
		visibleAmount = _visibleAmount;
	}

	/**
	 * The arrows are as tall as the track is wide; the thumb fills its share of the space between
	 * them, at least two pixels, and never leaves it.
	 */
	public boolean paintContent()
	{
		int w = width - marginLeft - marginRight;
		int h = height - marginTop - marginBottom;

		canvas.setColor(backgroundColor);
		canvas.fillRect(marginLeft, marginTop, w, h);
		canvas.setColor(borderColor);
		canvas.drawRect(marginLeft, marginTop, w - 1, h - 1);

		int mid = marginLeft + w / 2;
		int bottom = marginTop + h - 1;
		canvas.setColor(arrowColor);
		canvas.fillTriangle(mid, marginTop + 1, marginLeft + 1, marginTop + w - 1, marginLeft + w - 1, marginTop + w - 1);
		canvas.fillTriangle(mid, bottom - 1, marginLeft + 1, bottom - w + 1, marginLeft + w - 1, bottom - w + 1);

		int track = h - 2 * w - 2 * thumbPaddingY;
		int range = maximum - minimum;
		int top = 0, length = track;

		if (range > 0)
		{
			top = track * (value - minimum) / range;
			length = track * visibleAmount / range;
		}

		if (length < 2)
			length = 2;
		if (top + length > track)
			top = track - length;
		if (top < 0)
			top = 0;

		canvas.setColor(thumbColor);
		canvas.fillRect(marginLeft + thumbPaddingX, marginTop + w + thumbPaddingY + top, w - 2 * thumbPaddingX, length);

		return true;
	}

	public void setMinimum(int _minimum)
	{
		minimum = _minimum;
	}

	public void setMaximum(int _maximum)
	{
		maximum = _maximum;
	}

	public void setValue(int _value)
	{
		value = _value;
	}

	public void setVisibleAmount(int _amount)
	{
		visibleAmount = _amount;
	}

	public void setMarginLeft(int _margin)
	{
		marginLeft = _margin;
	}

	public void setMarginRight(int _margin)
	{
		marginRight = _margin;
	}

	public void setMarginTop(int _margin)
	{
		marginTop = _margin;
	}

	public void setMarginBottom(int _margin)
	{
		marginBottom = _margin;
	}

	public void setThumbPaddingX(int _padding)
	{
		thumbPaddingX = _padding;
	}

	public void setThumbPaddingY(int _padding)
	{
		thumbPaddingY = _padding;
	}

	public void setBackgroundColor(int _color)
	{
		backgroundColor = _color;
	}

	public void setThumbColor(int _color)
	{
		thumbColor = _color;
	}

	public void setBorderColor(int _color)
	{
		borderColor = _color;
	}

	public void setArrowColor(int _color)
	{
		arrowColor = _color;
	}
}
