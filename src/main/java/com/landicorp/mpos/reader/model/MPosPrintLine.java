/*
 * Holds one print line and serializes it into the record that packcmd_print joins into its FF12
 * value. A record is the two bytes 0x1B 0x04, then page index, data type, alignment and font
 * bytes, then a two-byte content length with the high byte first, then the content itself. The
 * three nested enums each carry the byte written for their field. Defaults are text, left-aligned,
 * normal font and page 1. Content must be set with setData before toByteArray is called.
 */
package com.landicorp.mpos.reader.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class MPosPrintLine implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * toByte gives the data type byte written in the fourth position of the record.
	 */
	public static enum DataType {

		/**
		 * 文字类型.
		 */
		TEXT((byte) 0x00),
		/**
		 * 二维码类型.
		 */
		QRCODE((byte) 0x01),

		ELEC_SIGN_CACHE((byte) 0x02);

		private byte value;

		DataType(final byte value) {
			this.value = value;
		}
		
		public byte toByte(){
			return this.value;
		}
	}

	/**
	 * toByte gives the alignment byte; MID is 0x00, so the default LEFT writes 0x01.
	 */
	public static enum AlignPosition {

		/** 居中. */
		MID((byte) 0x00),
		/** 左对齐. */
		LEFT((byte) 0x01),
		/** 右对齐. */
		RIGHT((byte) 0x02);

		private byte value;

		AlignPosition(final byte value) {
			this.value = value;
		}
		
		public byte toByte(){
			return this.value;
		}
	}

	public static enum Font {
		/** 正常. */
		NORMAL((byte) 0x00),
		/** 放大2倍. */
		ZOME2X2((byte) 0x01),
		ZOME3X3((byte) 0x02);
		
		private byte value;

		Font(final byte value) {
			this.value = value;
		}
		
		public byte toByte(){
			return this.value;
		}
	}
	
	/** The type. */
	protected DataType type = DataType.TEXT;

	/** The align Position. */
	protected AlignPosition alignPos = AlignPosition.LEFT;
	/** The font. */
	protected Font font = Font.NORMAL;
	/**
	 * One byte, written right after the 0x1B 0x04 header; it is 1 unless setPageIndex changes it.
	 */
	protected byte pageIndex=1;

	/** The content. */
	protected byte[] content;
	
	/**
	 * Keeps the caller's array without copying it, so later changes to that array show up in
	 * toByteArray.
	 */
	public void setData(byte[] contentBlock){
		this.content = contentBlock;
	}
	
	public void setPageIndex(byte pageindex){
		this.pageIndex = pageindex;
	}
	
	public byte[] toByteArray(){
		ByteArrayOutputStream printDataOps = new ByteArrayOutputStream();
		// Every record starts with these two fixed bytes.
		printDataOps.write(0x1B);
		printDataOps.write(0x04);
		printDataOps.write(this.pageIndex);
		printDataOps.write(this.type.toByte());
		printDataOps.write(this.alignPos.toByte());
		printDataOps.write(this.font.toByte());
		// Length as high byte then low byte: 300 bytes of content gives 0x01 0x2C. Content is null
		// until setData is called, so the length read needs setData first.
		printDataOps.write((byte) (this.content.length/256));
		printDataOps.write((byte) (this.content.length%256));
		try {
			printDataOps.write(this.content);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return printDataOps.toByteArray();
	}
}
