// Stand-in for the Itron reader SDK's com.itron.protol.android.CommandReturn (a command's answer).
package com.itron.protol.android;

public class CommandReturn {
	public byte Return_Result;
	public byte Return_Version;
	public byte[] Return_PSAMNo, Return_CardNo, Return_PSAMPIN, Return_PSAMTrack, Return_Cash, Return_CheckValue,
			Return_ENCCardNo, Return_PAN, Return_PSAMMAC, Return_PSAMRandom, Return_Cmd, Return_RecvData,
			Return_TerSerialNo, Return_DataEnc;
}
