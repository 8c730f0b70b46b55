/*
 * Wraps a command byte and an optional payload in a frame with a length byte and a CRC-16, sends
 * it through a native call and returns the reply payload as unsigned ints. sendCommand chains
 * buildFrame and parseResponse, and the reply is read with the same layout as the request.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.util.Log;

import java.util.Date;

public class CommandBuilder {
	
	private static int toUnsigned(byte b) {
		// Maps a signed byte to 0..255, so -43 becomes 213.
		return (b < 0) ? (b+256) : b;
	}

	public static byte[] buildFrame(byte cmdByte, byte inputBytes[]) {
		byte bytes[];
		int dataLen;
		int crc;
		if (inputBytes == null) {
			// A null payload frames only the command: 5 bytes with length 1.
			dataLen = 1;
			bytes = new byte[1+4];
		}
		else {
			dataLen = (1+inputBytes.length);
			bytes = new byte[dataLen+4];
		}
		
		bytes[0] = (byte)0xD5;
		// The length counts the command byte plus the payload; the byte cast keeps the low 8 bits,
		// so up to 254 payload bytes fit.
		bytes[1] = (byte)dataLen;
		bytes[2] = cmdByte;
		if (inputBytes != null) {
			try {
				System.arraycopy(inputBytes, 0, bytes, 3, inputBytes.length);
			}
			catch (IndexOutOfBoundsException e) {
				System.out.println(new Date().toString() +": err  received:"+e.toString());
			}
			catch (ArrayStoreException e) {
				System.out.println(new Date().toString() +": err  received:"+e.toString());
			} 
			catch (NullPointerException e) {
				System.out.println(new Date().toString() +": err  received:"+e.toString());
			}
		}
		// The CRC covers the bytes from the length byte through the payload and skips the first
		// byte and the two CRC slots; with a 2-byte payload it covers the 4 bytes at indices 1 to
		// 4.
		crc = crc16(bytes,1,bytes.length-3);
		// The CRC is stored high byte first.
		bytes[bytes.length-2] = (byte)(crc >> 8);
		bytes[bytes.length-1] = (byte)(crc & 0xFF);
		
	
		return bytes;
	}
	
	/**
	 * Bitwise CRC, most significant bit first, with polynomial 0x1021, initial value 0xFFFF and a
	 * final inversion; bits above 15 pile up in the int but are never tested and are dropped by
	 * the caller's byte casts.
	 */
	private static int crc16( byte bytes[], int start, int len )
	{
		int   crc = 0xFFFF;
		byte  dbyte;
		int   i;
		int   dbbit;
		int   xor;
	
		for( i = 0; i < len; i++ )
		{
			dbyte = bytes[i+start];

			for( int j = 0; j < 8; j++ )
			{
				dbbit = ( crc & 0x8000 ) > 0 ? 1 : 0;
				crc   = crc << 1;
				xor = ( dbyte & 0x80 ) > 0 ? 1:0;
				if( dbbit != xor ) crc ^= 0x1021;
				dbyte = (byte)(dbyte << 1);
			}

		}

		return( crc^0xFFFF );
	}
	
	public static int[] sendCommand(byte cmdByte, byte inputBytes[]) {
		return parseResponse(buildFrame(cmdByte, inputBytes));
	}
	
	private native static byte[] omcComm(byte bytes[]);
	
	public static int[] parseResponse(byte[] bytes) {
		byte rx[];
		int payload[] = new int[0];
		try {
	
			rx = omcComm(bytes);
			// A first byte of 0xFF leaves the empty array as the result.
			if (rx[0] != (byte)0xFF)
			{
				int received[] = new int[rx.length];
				for (int i=0; i<rx.length; i++) {
					received[i] = toUnsigned(rx[i]);
				}
				
				// The payload length is the length byte minus the command byte, copied from index
				// 3; length 3 gives 2 payload ints.
				int len = received[1]-1;
				
				payload = new int[len];
				System.arraycopy(received, 3, payload, 0, len);
				return payload;
			}
		} catch (Exception e) {
			Log.e("CommandBuilder", e.toString());
		}
		return payload;
	}
	
	
	static {
		System.loadLibrary("pmtcontrol");		
	}
}
