/*
 * Validates and parses Chinese resident ID numbers held as strings, in both the 15-digit and
 * 18-digit forms. checkIdcard is the entry point for validation: it checks the length, builds the
 * birth date through checkIdcardBirth and tests it with isValidDate, then looks the first two
 * digits up in a region table. After that it applies field checks to 15-digit numbers and a
 * weighted checksum to 18-digit ones. The other helpers keep no state and read fixed positions for
 * gender, birth date, age and area code, checking little of their input themselves.
 */
package com.valrizo.common.util

import com.orhanobut.logger.Logger
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object IdCardUtil {

    /**
     * 日期yyyy-mm-dd是否合格
     */
    fun isValidDate(sDate: String): Boolean {
        // Created fresh on each call, so setting February to 29 for a leap year never carries over
        // into a later call.
        val iaMonthDays = intArrayOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31) //闰年二月为29天
        // The pattern guarantees three purely numeric parts, so the split and the toFloat calls
        // below cannot fail; any other shape returns false here.
        val isMatch = Regex("\\d{4}-\\d{2}-\\d{2}").matches(sDate)
        if (!isMatch) return false
        val dateParts = sDate.split("-")
        val year = dateParts[0].toFloat() //得到年份
        val month = dateParts[1].toFloat() //得到月份
        val day = dateParts[2].toFloat() //得到日期

        //判断年份是否在1900到2100之间
        if (year < 1900 || year > 2100) {
            return false //年份不在指定范围内
        }

        //闰年则赋予二月为29天
        if (year % 4 == 0f && year % 100 != 0f || year % 400 == 0f) {
            // Leap rule: divisible by 4 but not by 100, or divisible by 400, so 2000 gets 29 days
            // and 1900 keeps 28.
            iaMonthDays[1] = 29
        }

        //日期、月份不在指定范围内
        if (month < 1 || month > 12 || day < 1 || day > iaMonthDays[(month - 1).toInt()]) {
            return false
        }
        return true
    }

    /**
     * 检查身份证号是否正确
     */
    fun checkIdcard(socialNo: String): Boolean {
        // Checked first so that every substring below, and those in checkIdcardBirth, stay within
        // bounds.
        if (socialNo.length != 18 && socialNo.length != 15) {
            Logger.d("无效的证件号码，请重新输入！")
            return false
        }

        val sDate = checkIdcardBirth(socialNo)
        if (isValidDate(sDate).not()) {
            Logger.d("无效的证件号码，请重新输入！")
            return false
        }

        // Region table keyed by the two-digit prefix; only the keys are used, through has().
        val provinces = "{\"11\":\"北京\",\"12\":\"天津\",\"13\":\"河北\",\"14\":\"山西\"," +
                "\"15\":\"内蒙古\",\"21\":\"辽宁\",\"22\":\"吉林\",\"23\":\"黑龙江\"," +
                "\"31\":\"上海\",\"32\":\"江苏\",\"33\":\"浙江\",\"34\":\"安徽\",\"35\":\"福建\"," +
                "\"36\":\"江西\",\"37\":\"山东\",\"41\":\"河南\",\"42\":\"湖北\"," +
                "\"43\":\"湖南\",\"44\":\"广东\",\"45\":\"广西\",\"46\":\"海南\"," +
                "\"50\":\"重庆\",\"51\":\"四川\",\"52\":\"贵州\",\"53\":\"云南\"," +
                "\"54\":\"西藏\",\"61\":\"陕西\",\"62\":\"甘肃\",\"63\":\"青海\",\"64\":\"宁夏\"," +
                "\"65\":\"新疆\",\"71\":\"台湾\",\"81\":\"香港\",\"82\":\"澳门\",\"91\":\"国外\"}"

        try {
            val provinceMap = JSONObject(provinces) //反解为map

            if (provinceMap.has(socialNo.substring(0, 2)).not()) { //如果在发证处返回结果不存在，则不合法
                Logger.d("无效的证件号码，请重新输入！")
                return false
            }
            // 15-digit numbers have no check character, so they get field checks instead of the
            // checksum.
            if (socialNo.length == 15) { //15位身份证
                if (Regex("^\\d{15}$").matches(socialNo).not()) {
                    Logger.d("无效的证件号码，请重新输入！")
                    return false
                }
                // The two-digit year is always read as 19yy.
                val birthYear = "19" + socialNo.substring(6, 8)
                val birthMonth = socialNo.substring(8, 10)
                val birthDay = socialNo.substring(10, 12)
                val year = birthYear.toInt()

                when (birthMonth) {
                    "01", "03", "05", "07", "08", "10", "12" -> if (birthDay.toInt() > 31) {
                        Logger.d("无效的证件号码，请重新输入！")
                        return false
                    }

                    "04", "06", "09", "11" -> if (birthDay.toInt() > 30) {
                        Logger.d("无效的证件号码，请重新输入！")
                        return false
                    }

                    "02" -> if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                        if (birthDay.toInt() > 29) {
                            Logger.d("无效的证件号码，请重新输入！")
                            return false
                        }
                    } else if (birthDay.toInt() > 28) {
                        Logger.d("无效的证件号码，请重新输入！")
                        return false
                    }

                    else -> {
                        Logger.d("无效的证件号码，请重新输入！")
                        return false
                    }
                }
                //年龄范围
                val now = SimpleDateFormat("yyyy", Locale.CHINA).format(Date()).toInt()
                // Compares calendar years only, ignoring month and day, and accepts a difference
                // of 15 to 100 inclusive; the 18-digit branch below has no such check.
                if ((now - year) < 15 || (now - year) > 100) { //当前年份-获得年份
                    return false
                }
                return true
            }
            //18位身份证
            var iSum = 0
            // The weighted sum covers all 18 characters, and weights[17] is 1, so the check
            // character adds its own value. For example, if the first 17 digits weigh to 109, then
            // 109 % 11 = 10, and only check digit 2 gives (109 + 2) % 11 = 1.
            val weights = listOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1)

            // 前17位各自乘以加权因子后的总和
            for (i in 0 until 17) {
                if (socialNo[i] in '0'..'9')
                    iSum += (socialNo[i] - '0') * weights[i]
                else {
                    Logger.d("无效的证件号码，请重新输入！")
                    return false
                }
            }
            // 第18位校验码，X代表10
            if (socialNo[17] == 'X' || socialNo[17] == 'x')
                // An upper- or lowercase X adds 10.
                iSum += weights[17] * 10
            else if (socialNo[17] >= '0' && socialNo[17] <= '9')
                iSum += (socialNo[17] - '0') * weights[17]
            else {
                Logger.d("无效的证件号码，请重新输入！")
                return false
            }
            // 加上校验位后总和模11余1则合格
            return iSum % 11 == 1
        } catch (e: JSONException) {
            // Reached only if the constant table fails to parse, in which case the number counts
            // as invalid.
            e.printStackTrace()
            return false
        }
    }

    /**
     *  根据身份证的号 ,性别代码（1：男；2：女；位数不对返回空串）
     */
    fun checkIdcardGender(idCard: String): String {
        // An odd digit at index 16 (18-digit) or 14 (15-digit) gives "1" and an even one gives
        // "2"; a non-digit there makes toInt throw NumberFormatException, and any other length
        // gives "".
        return when (idCard.length) {
            18 -> {
                when (idCard.substring(16, 17).toInt() % 2) {
                    0 -> "2"
                    else -> "1"
                }
            }

            15 -> {
                when (idCard.substring(14, 15).toInt() % 2) {
                    0 -> "2"
                    else -> "1"
                }

            }

            else -> ""
        }
    }

    /**
     *  根据身份证的号 ,生日
     */
    fun checkIdcardBirth(idCard: String): String {

        return when (idCard.length) {
            // Builds yyyy-MM-dd from indices 6..13 for 18 digits, or 19yy-MM-dd from indices 6..11
            // for 15 digits, which is the shape isValidDate expects; the characters are not
            // checked here.
            18 -> {
                ("${idCard.substring(6, 10)}-${idCard.substring(10, 12)}-${idCard.substring(12, 14)}")
            }

            15 -> {
                ("19${idCard.substring(6, 8)}-${idCard.substring(8, 10)}-${idCard.substring(10, 12)}")
            }

            else -> ""
        }
    }

    /**
     *  根据身份证的号 ,年龄
     */
    fun checkIdcardAge(idCard: String): Int {
        val now = SimpleDateFormat("yyyy", Locale.CHINA).format(Date()).toInt()
        // Any other length falls back to the current year, so the result is 0.
        val year = when (idCard.length) {
            18 -> {
                (idCard.substring(6, 10))
            }

            15 -> {
                ("19${idCard.substring(6, 8)}")
            }

            else -> SimpleDateFormat("yyyy", Locale.CHINA).format(Date())
        }

        // This is a plain year difference, so someone whose birthday has not yet come this year is
        // counted one year older.
        return (now - year.toInt())
    }

    /**
     *  根据身份证的号 ,地区码（前6位）
     */
    fun checkIdcardArea(idCard: String): String {
        // There is no length check, so a string shorter than 6 characters throws
        // StringIndexOutOfBoundsException.
        return idCard.substring(0, 6)
    }

}
