/*
 * Base type for packets that serialize to bytes with toBytes and parse from bytes with fromBytes.
 */
package com.landicorp.mpos.reader.model;

public abstract class AbstractPacket {
	public abstract AbstractPacket fromBytes(byte[] data);
	public abstract byte[] toBytes() throws Exception;
}
