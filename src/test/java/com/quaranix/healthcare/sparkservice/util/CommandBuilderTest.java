/*
 * Checks CommandBuilder's frame layout and reply parsing. A frame is a first byte, a length
 * counting the command and payload bytes, the command, the payload, and two CRC bytes.
 */
package com.quaranix.healthcare.sparkservice.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandBuilderTest {
	@Before
	public void device() throws Exception {
		DeviceFile.set();
	}

	@Test
	public void framesCarryTheLengthCommandPayloadAndCrc() {
		// No payload and a null payload build the same frame, with length 1 for the command alone.
		assertArrayEquals(new byte[] {(byte) 0xD5, 1, 0x67, (byte) 0xCD, (byte) 0x80},
				CommandBuilder.buildFrame(CommandCode.GET_FIRMWARE_REVISION.code, new byte[0]));
		assertArrayEquals(new byte[] {(byte) 0xD5, 1, 0x67, (byte) 0xCD, (byte) 0x80},
				CommandBuilder.buildFrame(CommandCode.GET_FIRMWARE_REVISION.code, null));
		// A two-byte payload makes the length 3. 0x0190 is 400, or 25.0 degrees at 16 units a
		// degree.
		assertArrayEquals(new byte[] {(byte) 0xD5, 3, 0x41, 0x01, (byte) 0x90, 0x7A, (byte) 0xF6},
				CommandBuilder.buildFrame(CommandCode.GET_DARK_COUNT_TABLE_VALUE.code, new byte[] {0x01, (byte) 0x90}));
	}

	@Test
	public void responsesAreTheStatusAndDataOrEmptyWithoutAReply() {
		byte[] frame = CommandBuilder.buildFrame(CommandCode.GET_FIRMWARE_REVISION.code, new byte[0]);
		// A frame with a good CRC parses to status 0 followed by the data.
		assertArrayEquals(new int[] {0, 2, 4, 1}, CommandBuilder.parseResponse(frame));
		// Flipping one CRC bit leaves only a status, 1.
		frame[4] ^= 1;
		assertArrayEquals(new int[] {1}, CommandBuilder.parseResponse(frame));
		// Two bytes are too short for any reply, so the result is empty.
		assertArrayEquals(new int[0], CommandBuilder.parseResponse(new byte[] {0x12, 0x34}));
	}
}
