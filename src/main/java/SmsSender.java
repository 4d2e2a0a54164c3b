import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
{
	/** Sends text as an SMS to url ("sms://" and the number); nonzero when sent, 0 when anything fails */
	public static int send(String url, String text)
	{
		try
		{
			MessageConnection connection = (MessageConnection) Connector.open(url);
			try
			{
				TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(text);
				connection.send(message);
			}
			finally
			{
				// Runs whether or not sending threw. An exception from close also gives 0, even
				// after the message went out.
				connection.close();
			}
			return 1;
		}
		catch(Exception error)
		{
			return 0;
		}
	}
}
