/*
 * Holds one outgoing packet as given: a type byte, a command byte and the payload array.
 */
package com.netease.harrypotter.tw;

class SendBuffData {
	public byte datatype;
	public byte command;
	public byte[] data;

	public SendBuffData(byte datatype, byte command, byte[] data) {
		this.datatype = datatype;
		this.command = command;
		this.data = data;
	}
}
