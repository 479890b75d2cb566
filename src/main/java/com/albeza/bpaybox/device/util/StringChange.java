/*
 * Static helpers for payment-device data: they convert between hex text and bytes, turn a yuan
 * amount into ASCII fen digits, build random bytes and digit strings, pad strings to 16 characters
 * and mask card numbers. No state is shared. A few methods call others here: hexStringToBytes uses
 * charToByte, Str2Byte checks its input with numberFomat, and random4Str formats its bytes with
 * bcd2Str.
 */
package com.albeza.bpaybox.device.util;

import android.text.TextUtils;

import java.util.Random;
import java.util.regex.Pattern;

public class StringChange {
	
	
	/**
	 * 将16进制字符串转换为16进制字符数组(两个字节代表一个字符)
	 * @param hexString 16进制字符串
	 * @return 16进制字符数组
	 */
	public static byte[] hexStringToBytes(String hexString) {  
	       // Null or empty input returns null. Each pair of characters gives one byte, so "1a2B"
	       // becomes "1A2B" and then {0x1A, 0x2B}. With an odd length, length/2 drops the last
	       // character.
	       byte[] d = null;  
		   if (hexString != null && hexString.equals("")==false) {
			   hexString = hexString.toUpperCase();  
			   int length = hexString.length() / 2;  
			   char[] hexChars = hexString.toCharArray();  
			   d = new byte[length];  
			   for (int i = 0; i < length; i++) {  
		           int pos = i * 2;  
		           // The first character of the pair becomes the high nibble and the second the
		           // low nibble.
		           d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));  
			   }  
		   }
		   return d;  
	}  
	private static byte charToByte(char c) {  
	       // The character's position in the table is its nibble value, so 'C' gives 12. The
	       // caller upper-cases the input first so that lowercase letters are found.
	       return (byte) "0123456789ABCDEF".indexOf(c);  
	}  
	 
	 /**
	  * 将bytes转换为字符串
	  * @param bArray
	  * @return
	  */
	public static final String bytesToHexString(byte[] bArray) {  
		   // Each byte adds two characters, so {0x0A, 0xFF} gives "0AFF". The capacity given here
		   // is only the starting size.
		   StringBuffer sb = new StringBuffer(bArray.length);  
		   String sTemp;  
		   
		   for (int i = 0; i < bArray.length; i++) {  
		           // Masking with 0xFF stops negative bytes from sign-extending, so -1 gives "ff"
		           // rather than "ffffffff".
		           sTemp = Integer.toHexString(0xFF & bArray[i]);  
		           if (sTemp.length() < 2)  
		               sb.append(0);  
		           sb.append(sTemp.toUpperCase());  
		   }
		   return sb.toString();  
	} 
	
	
	/**
	 * 字符串不足16位时以F补齐。
	 * @param str
	 * @return
	 */
	public static String addStringTo16(String str){
		// Null or empty input returns "". Input of 16 or more characters is returned unchanged.
		String resultTemp = str;
		if(TextUtils.isEmpty(str)){
			resultTemp = "";
		}else{
			if(str.length()<16){
				// The bound uses str, which never changes, not resultTemp, so the count is fixed:
				// "1234" gets 12 'F's and ends at length 16.
				for(int i = 0 ; i < 16 - str.length() ; i++){
					resultTemp = resultTemp+"F";
				}
				
			}
		}
		
		return resultTemp;
		
	}
	
	/**
	 * 元转分，并将每位数字转换为对应的ASCII字节。
	 * @param st
	 * @return
	 */
	public static byte[] Str2Byte(String st){
		 // Stays null, and null is returned, for empty input, input numberFomat rejects, or a fen
		 // string that does not parse as an int.
		 byte[] STRtoBYTE = null;
		String str = st;
		String strs = "";
		 if(!TextUtils.isEmpty(str)) {
			 if(numberFomat(str)) {
				 // Yuan becomes fen by dropping the point: "12.5" gives "1250", "12.34" gives
				 // "1234", and "12" and "12." give "1200".
				 if(str.contains(".")) {
					 String s = "\\.";
					 // Adding "0" after a trailing point is needed because split drops trailing
					 // empty strings, and without it re[1] would not exist.
					 String[] re = (str.endsWith(".") ? str + "0" : str).split(s);
					 if(re[1].length() == 1) {
						 strs = re[0] + re[1] + "0"; 
					 }else {
						 strs = re[0] + re[1]; 
					}
					 System.out.println("str" + strs);
				 }else {
					 strs = str + "00";
				 }
				 
				// The parse is used only as a check. Values past Integer.MAX_VALUE fen, or strings
				// such as "--", return null here.
				try {
					Integer.parseInt(strs);
				} catch (Exception e) {
				return STRtoBYTE;
			}
			 int strsLength = strs.length();
			 STRtoBYTE = new byte[strsLength];
			 // Each digit becomes its ASCII code, so "1250" gives {0x31, 0x32, 0x35, 0x30}. Any
			 // other character, such as a leading '-', is written as '0'.
			 for ( int i = 0 ; i < strsLength ; i ++) {
				 String s = strs.substring(i, i+1);
				 if(s.equals("0")) {
					 STRtoBYTE[i] = (byte)'0';
				 }else if(s.equals("1")) {
					 STRtoBYTE[i] = (byte)'1';
				 }else if(s.equals("2")) {
					 STRtoBYTE[i] = (byte)'2';
				 }else if(s.equals("3")) {
					 STRtoBYTE[i] = (byte)'3';
				 }else if(s.equals("4")) {
					 STRtoBYTE[i] = (byte)'4';
				 }else if(s.equals("5")) {
					 STRtoBYTE[i] = (byte)'5';
				 }else if(s.equals("6")) {
					 STRtoBYTE[i] = (byte)'6';
				 }else if(s.equals("7")) {
					 STRtoBYTE[i] = (byte)'7';
				 }else if(s.equals("8")) {
					 STRtoBYTE[i] = (byte)'8';
				 }else if(s.equals("9")) {
					 STRtoBYTE[i] = (byte)'9';
				 }else {
					 STRtoBYTE[i] = (byte)'0';
				 }
			 }
		 }
	 }
		 return STRtoBYTE;
	 }
	
	/**
	 * Reads pairs of decimal digits as one hex byte and emits it as a character: "4142" gives
	 * 4*16+1=65 'A' and 4*16+2=66 'B', so "AB". Null or empty input returns null. A letter digit
	 * makes Integer.parseInt throw NumberFormatException, and an odd trailing digit is dropped.
	 */
	public static String stringCut(String str){
		String result = ""; 
		 int temp = 0;
		 String tempResult = "";
		if(TextUtils.isEmpty(str)){
			result = null;
		}else{
			for(int i = 0 ; i < str.length() ; i ++){
		       if(i%2 == 0){
		    	   tempResult = str.substring(i,i+1);
		    	   int temp1 = Integer.parseInt(tempResult)*16;
		    	   temp = temp + temp1;
		       }else{
		    	   tempResult = str.substring(i,i+1);
			       int temp1 = Integer.parseInt(tempResult)*1;
			       tempResult = ((char)(temp+temp1))+"";
			       result = result + tempResult;
			       temp = 0;
		       }
			}
		}
		return result;
	}
	/**
	 * 获取随机byte数。
	 * @param bytenum
	 * @return
	 */
	public static byte[] randomByte(int bytenum){
		// Byte i takes bits 8i to 8i+7 of one long seeded with the current time, so two calls in
		// the same millisecond give the same bytes. Java masks long shift counts to six bits, so
		// byte 8 repeats byte 0.
		byte[] random = new byte[bytenum];
		Random rdm = new Random(System.currentTimeMillis());
		long ran = Math.abs(rdm.nextLong());
		for (int i = 0; i < random.length; i++) {
			random[i] = (byte) (ran >> 8*i);
		}
		
		return random;
	}
	
	
	/**
	 * 获取4位随机数字串。
	 * @return
	 */
	public static String get4Random(){
		// The digits are joined as text, so leading zeros stay, as in "0472".
		Random random = new Random();
		String temp = "";
				
		for(int i = 0 ; i < 4 ; i++){
			// nextInt(10) gives 0 to 9, so each of the four digits is in that range.
			temp = temp + random.nextInt(10);
		}
			return temp;
	}
	
	/**
	 * Takes the low two bytes of a time-seeded long and returns them through bcd2Str as four hex
	 * characters, e.g. {0x3A, 0x07} gives "3A07".
	 */
	public static String random4Str() {
		byte[] random = new byte[2];
		Random rnd = new Random(System.currentTimeMillis());
		long value = Math.abs(rnd.nextLong());
		for (int i = 0; i < random.length; i++) {
			random[i] = (byte) (value >> 8 * i);
		}
		return bcd2Str(random);
	}
	
	/**
	 * 判断是否纯数字，包括整数、小数
	 * 
	 * @param number
	 * @return
	 */
	public static boolean numberFomat(String number) {
		try {
			// Accepts only strings made entirely of digits, '-' and '.', in any order or count, so
			// "1-.2" passes. Null is tested as "" and fails.
			String checkExpressions = "^[\\-\\d\\.]+$";
			if(!Pattern.matches(checkExpressions, number == null?"":number)){
				throw new NumberFormatException();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 将byte数组转为string
	 * 
	 * @param bytes
	 *            :要转换的byte数组
	 * @return
	 */
	public static String bcd2Str(byte[] bytes) {
		// Gives two characters per byte, high nibble first: 0x9C gives "9C". Nibbles 0–9 are
		// passed to append as a number, which writes one decimal digit, and 10–15 take letters
		// from temp1.
		StringBuffer temp = new StringBuffer(bytes.length * 2);
		char[] temp1 = { 'A', 'B', 'C', 'D', 'E', 'F' };
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xf0 before the shift keeps the sign bits of negative bytes out of the
			// nibble.
			if (((bytes[i] & 0xf0) >> 4) <= 9) {
				temp.append((byte) ((bytes[i] & 0xf0) >> 4));
			} else {
				temp.append(temp1[((bytes[i] & 0xf0) >> 4) - 10]);
			}
			if ((bytes[i] & 0xf) <= 9) {
				temp.append((byte) (bytes[i] & 0xf));
			} else {
				temp.append(temp1[(bytes[i] & 0xf) - 10]);
			}
		}

		return temp.toString();
	}
	
	/**
	 * 卡號中間加******
	 * @param str 卡号
	 * @return
	 */
	public static String hideCardNumWithStar(String str){
		// Keeps the first six and last four characters, so "6222021234567890" becomes
		// "622202******7890". Null or empty input returns null, and input shorter than six
		// characters makes substring throw StringIndexOutOfBoundsException.
		String s = null;
		if(TextUtils.isEmpty(str)){
			s = null;
		}else{
			String temp1 = str.substring(0, 6);
			String temp2 = str.substring(str.length()-4, str.length());
			s = temp1 + "******" + temp2;
		}
		return s;
	}

}
