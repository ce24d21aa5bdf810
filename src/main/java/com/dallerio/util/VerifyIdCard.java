/*
 * Checks 18-character identity numbers and derives birth date and age from them. All three public
 * methods rely on getBirthDate, which reads characters 7 to 14 as a strict yyyyMMdd date that may
 * not lie in the future. Only verify checks the digits and the check character, so the birth date
 * and age methods accept numbers that verify would reject.
 */
package com.dallerio.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 18-digit resident identity card numbers: 6 area digits, birth date yyyyMMdd, 3 sequence digits
 * and a check character computed with ISO 7064 MOD 11-2.
 */
public class VerifyIdCard {

	private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODE = "10X98765432";

	/**
	 * 校验身份证号码
	 */
	public static boolean verify(String idNo) {
		// The regex requires 17 digits and a final digit or X in either case before any character
		// is used as a number.
		if (idNo == null || !idNo.matches("\\d{17}[0-9Xx]") || getBirthDate(idNo) == null) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idNo.charAt(i) - '0') * WEIGHT[i];
		}
		// The remainder, 0 to 10, indexes CHECK_CODE; for example, remainder 2 requires X, and
		// toUpperCase lets a lowercase x pass.
		return CHECK_CODE.charAt(sum % 11) == Character.toUpperCase(idNo.charAt(17));
	}

	/**
	 * 出生日期, e.g. "1985-07-21"; "" when the number holds no valid date.
	 */
	public static String getBirthDateFromCard(String idNo) {
		Date birth = getBirthDate(idNo);
		return birth == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(birth);
	}

	/**
	 * 周岁年龄; 0 when the number holds no valid date.
	 */
	public static int getAgeFromCard(String idNo) {
		Date birth = getBirthDate(idNo);
		if (birth == null) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTime(birth);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// Month times 100 plus day turns month and day into one comparable number; born 15 June
		// and today 14 June gives 514 < 515, so the birthday has not come yet and age drops by
		// one.
		if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
				< born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return age;
	}

	private static Date getBirthDate(String idNo) {
		// Checks the length after trimming, while verify's regex tests the untrimmed value.
		if (idNo == null || idNo.trim().length() != 18) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as month 13 or 30 February instead of
		// rolling them over.
		sdf.setLenient(false);
		try {
			Date birth = sdf.parse(idNo.trim().substring(6, 14));
			return birth.after(new Date()) ? null : birth;
		} catch (Exception e) {
			return null;
		}
	}
}
