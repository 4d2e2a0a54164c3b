/*
 * Stand-in for the phone's SMS service, which can't be had off a phone. MicroEmulator's Connector
 * opens "sms://..." through this class; it takes the recipient from the address and delivers each
 * message by printing "SMS to <recipient>: <text>" on standard output. Not part of the MIDlet.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection
{
	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException
	{
		address = name;
		return this;
	}

	public Message newMessage(String type)
	{
		return newMessage(type, address);
	}

	public Message newMessage(String type, String messageAddress)
	{
		Text message = new Text();
		message.setAddress(messageAddress);
		return message;
	}

	public int numberOfSegments(Message message)
	{
		// Always 1 in this stub. The messaging API returns the segments the text needs, or 0 when
		// it can't be sent.
		return 1;
	}

	public Message receive() throws IOException
	{
		throw new IOException("this stand-in only sends");
	}

	public void send(Message message) throws IOException
	{
		// the address is "sms://" and the number
		String recipient = message.getAddress().substring(6);
		if( recipient.length() == 0 )
		{
			throw new IOException("no recipient");
		}
		System.out.println("SMS to " + recipient + ": " + ((TextMessage) message).getPayloadText());
	}

	public void setMessageListener(MessageListener listener) throws IOException
	{
		throw new IOException("this stand-in only sends");
	}

	public void close()
	{
	}

	private static class Text implements TextMessage
	{
		private String address;
		private String text;

		public String getAddress()
		{
			return address;
		}

		public void setAddress(String address)
		{
			this.address = address;
		}

		public Date getTimestamp()
		{
			return null;
		}

		public String getPayloadText()
		{
			return text;
		}

		public void setPayloadText(String text)
		{
			this.text = text;
		}
	}
}
