/*
 * Frames bytes with a one-byte header. A header of 0 marks a data packet whose payload follows it,
 * and a header of 1 marks a command packet whose command is the second byte. The encoders build
 * these frames, and decode parses one back into a BLEPacket, returning null for any frame it
 * cannot read.
 */
package com.netease.harrypotter.tw;

class BLEPacket {
	public static final int PACKET_HEAD_SIZE = 1;

	public static final byte PACKET_DATA = 0;
	public static final byte PACKET_CMD = 1;
	public static final byte BLECMD_BEGIN = 0;
	public static final byte BLECMD_END = 1;

	public byte datatype;
	public byte command;
	public byte[] data;

	public BLEPacket() {
		data = new byte[0];
		datatype = PACKET_DATA;
	}

	public static byte[] encodeAsData(byte[] input) {
		byte output[] = new byte[PACKET_HEAD_SIZE + input.length];
		output[0] = PACKET_DATA;
		System.arraycopy(input, 0, output, PACKET_HEAD_SIZE, input.length);

		return output;
	}

	public static byte[] encodeAsCmd(byte cmd) {
		byte[] output = new byte[2];
		output[0] = PACKET_CMD;
		output[1] = cmd;

		return output;
	}

	/**
	 * Empty data and unknown types both encode to an empty array rather than a frame that holds
	 * only a header.
	 */
	public static byte[] encodeSendBuffData(SendBuffData sendBuffData) {
		if (sendBuffData.datatype == PACKET_DATA) {
			if (sendBuffData.data.length == 0) {
				return new byte[0];
			}
			return encodeAsData(sendBuffData.data);
		} else if (sendBuffData.datatype == PACKET_CMD) {
			return encodeAsCmd(sendBuffData.command);
		}

		return new byte[0];
	}

	public static BLEPacket decode(byte[] bytes) {
		// Empty input or a lone header byte gives null, because a frame needs at least one byte
		// after the header.
		if (bytes.length <= PACKET_HEAD_SIZE) {
			return null;
		}

		BLEPacket packet = new BLEPacket();
		switch (bytes[0]) {
		case PACKET_DATA:
			packet.datatype = PACKET_DATA;
			// For example, the frame {0, 7, 8} yields the data {7, 8}.
			packet.data = new byte[bytes.length - PACKET_HEAD_SIZE];
			System.arraycopy(bytes, PACKET_HEAD_SIZE, packet.data, 0, bytes.length - PACKET_HEAD_SIZE);
			break;
		case PACKET_CMD:
			if (bytes.length < 2) {
				return null;
			}

			packet.datatype = PACKET_CMD;
			packet.command = bytes[1];
			break;

		// An unknown header byte gives null.
		default:
			return null;
		}

		return packet;
	}
}
