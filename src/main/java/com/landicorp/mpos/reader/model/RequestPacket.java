/*
 * Encodes an outgoing command as four header bytes (cla, ins, p1, p2), a two-byte big-endian data
 * length, the data itself and a final le byte. setData, which the full constructor also calls,
 * keeps the length field matched to the array, and toBytes sizes its output from that field.
 */
package com.landicorp.mpos.reader.model;

public class RequestPacket extends AbstractPacket {
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    private byte[] data;
    /**
     * Kept equal to data's length by setData, and zero when data is null or empty.
     */
    private int length;
    private byte le;

    public RequestPacket() {
    }

    public RequestPacket(byte cla, byte ins, byte p1, byte p2, byte[] data,
                         byte le) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        setData(data);
        this.le = le;
    }

    public byte getCla() {
        return cla;
    }

    public void setCla(byte cla) {
        this.cla = cla;
    }

    public byte getIns() {
        return ins;
    }

    public void setIns(byte ins) {
        this.ins = ins;
    }

    public byte getP1() {
        return p1;
    }

    public void setP1(byte p1) {
        this.p1 = p1;
    }

    public byte getP2() {
        return p2;
    }

    public void setP2(byte p2) {
        this.p2 = p2;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        if (data != null) {
            length = data.length;
            this.data = data;
        } else {
            length = 0;
            this.data = null;
        }
    }

    public byte getLe() {
        return le;
    }

    public void setLe(byte le) {
        this.le = le;
    }

    @Override
    public byte[] toBytes() {
        int i = 0;
        // The output is seven fixed bytes plus the data. Three data bytes give 10 bytes: the
        // header, 0x00 0x03, the data, then le. No data gives 7 bytes with a zero length pair.
        // Only the low 16 bits of the length are written, so 70000 bytes would be announced as
        // 0x1170.
        byte[] requestByte = new byte[length + 7];
        requestByte[i++] = cla;
        requestByte[i++] = ins;
        requestByte[i++] = p1;
        requestByte[i++] = p2;
        if (length != 0) {
            requestByte[i++] = (byte) ((data.length >> 8) & 0xFF);
            requestByte[i++] = (byte) (data.length & 0xFF);
            System.arraycopy(data, 0, requestByte, i, data.length);
            i += data.length;
        } else {
            requestByte[i++] = 0;
            requestByte[i++] = 0;
        }
        requestByte[i++] = le;
        return requestByte;
    }

    @Override
    public AbstractPacket fromBytes(byte[] requestByte) {
        return null;
    }
}
