package com.lanvivex;

/**
 * <code>ColorSelectedCallback</code> is a listener that is passed to
 * {@link ColorPickerDialog} and will be called when the user picks a color.
 */
public interface ColorSelectedCallback 
{
	/**
	 * @param color
	 *            The color that is picked.
	 */
	public void onColorSelected(int color);
}
