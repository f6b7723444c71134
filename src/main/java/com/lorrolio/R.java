package com.lorrolio;

/**
 * R 클래스는 어플리케이션에 사용된 리소스(이미지, 레이아웃 xml, 사운드)의 아이디를 모아놓은 클래스이다.
 * 코드상에서 별도로 수정을 해주지 않아도 되는 클래스이다.
 */
public final class R {
    public static final class style {
	    public static final int AppBaseTheme=0x7f09000c;
		public static final int AppTheme=0x7f090096;
	}

	/**
	 * 어플리케이션에 사용된 문자열을 모아놓은 클래스이다.
	 */
	public static final class string {
	    public static final int app_name=0x7f07002c;
	}

	public static final class drawable {
		public static final int ic_launcher=0x7f0201ae;
	}
}
