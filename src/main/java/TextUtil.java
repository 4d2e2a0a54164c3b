public final class TextUtil
{
	/** The character's code, or 0 past the end of the text */
	public static int charAt(String text, int index)
	{
		// The index must not be negative; String.charAt throws for that.
		if( index >= text.length() )
		{
			return 0;
		}
		return text.charAt(index);
	}

	/** The number, or 0 where the text is not one */
	public static int parseInt(String text)
	{
		try
		{
			return Integer.parseInt(text);
		}
		catch(NumberFormatException error)
		{
			return 0;
		}
	}
}
