/*
 * Validates ID card and mobile number strings.
 */
package com.ixrodor.elvito.util;

public class StringUtils {

	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	private static final String ID_CHECK_CODES = "10X98765432";

	/**
	 * 18位身份证号: 17位数字加校验位 (数字或X)
	 */
	public static boolean checkIdCard(String idCard) {
		if (!idCard.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// The weighted digit sum mod 11 picks the check character: a sum of 225 gives 225 % 11 =
		// 5, so the last character must be 7; a lowercase x counts as X.
		return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
	}

	/**
	 * 11位手机号, 以1开头
	 */
	public static boolean checkPhone(String phone) {
		return phone.matches("1\\d{10}");
	}
}
