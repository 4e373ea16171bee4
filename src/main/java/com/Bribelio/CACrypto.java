/*
 * The wire encoding of chat text. Encrypt turns the text into the hex digits of its UTF-8 bytes,
 * which pass unchanged through the form-encoded POST of HttpGet.sendMessage and the server's XML
 * reply; Decrypt turns them back, so Decrypt(Encrypt(s)) is s for any text.
 */
package com.Bribelio;

import java.nio.charset.StandardCharsets;

public class CACrypto
{
	public static String Encrypt(String text)
	{
		StringBuffer hex = new StringBuffer();
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		for(int i = 0; i < bytes.length; i++)
		{
			hex.append(String.format("%02x", bytes[i] & 0xff));
		}
		return hex.toString();
	}

	public static String Decrypt(String hex)
	{
		byte[] bytes = new byte[hex.length() / 2];
		for(int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
