/*
 * Converts between int values and little-endian byte arrays, sign-extending arrays shorter than
 * four bytes whose top byte is negative.
 */
package com.sylenor.audio2d;

/**int与byte[]（低字节在前）之间的转换
 */
public class NumberUtil {

	/**将int转换为byte[]，低字节在前
	 * @param value
	 * @param arrLen--byte[]的长度
	 */
	public static final byte[] intToByteArray(int value,int arrLen)
	  {
	      byte[] b=new byte[arrLen];
	      
	      for(int i=0;i<arrLen;i++)
	         {
	    	   // Lowest byte first, e.g. 0x01020304 gives 04 03 02 01.
	    	   b[i]=(byte)(value>>>(i*8));
	         } 
	      
	      return b;
	  }
	
	/**byte[]（低字节在前）转换为int，不足4字节时按最高字节的符号补位
	 * @param b
	 * @param offset--byte[]的读取位置
	 * @param len--byte[]的有效长度
	 */
	public static final int byteArrayToInt(byte[] b,int offset,int len)
	  {
		int res=0;
			
		try
		   {
			   int end=offset+len;
				
			   for(int i=offset;i<end;i++)
			  	  {
			  	   res|=(b[i]<<(i-offset)*8&(0xFF<<(i-offset)*8));
			  	  }
				
			   // A short array with a negative last byte gets ones above it, e.g. {0xFF,0xFF}
			   // gives 0xFFFF, then -1.
			   if (len>=4||b[end-1]>=0) {return res;}
			   
			   //负数：高位补1
			   for(int i=len;i<4;i++)
			      {
			  	   res|=(0xFF<<(i)*8);
			      }
		   }
		catch(Exception e)
		   {throw e;}
		return res;
	  }
	
	
}
