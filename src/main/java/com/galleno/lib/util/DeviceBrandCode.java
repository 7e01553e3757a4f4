/*
 * Converts the device brand into a numeric string code, which AppEnvironment reports to the
 * publish client as the client brand. Build.BRAND is lowercased and compared against a fixed
 * if/else chain. Codes 1 through 42 each belong to exactly one key, and any brand not on the list
 * gets "0".
 */
package com.galleno.lib.util;

import android.os.Build;

import java.util.Locale;

public class DeviceBrandCode
{
    public static String brandCode()
    {
        // Stays "0" when no branch matches, for example a brand of "redmi", which is not on the
        // list.
        String code = "0";
        // Locale.ROOT keeps lowercasing independent of the device language. Under a Turkish
        // locale, "XIAOMI" would become "xıaomı" with a dotless i and miss its key. Example:
        // "Samsung" becomes "samsung", which maps to "2".
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);

        // Matching uses exact equality, so a key such as "1+" or "china mobile" only matches a
        // brand string that is exactly that, including the plus sign or the space. Since all keys
        // are distinct, the order of the branches does not change the result.
        if ("xiaomi".equals(brand))
            code = "1";                                  //小米
        else if ("samsung".equals(brand))
            code = "2";                                  //三星
        else if ("huawei".equals(brand))
            code = "3";                                 //华为
        else if ("zte".equals(brand))
            code = "4";                                     //中兴
        else if ("nubia".equals(brand))
            code = "5";                                  //努比亚
        else if ("coolpad".equals(brand))
            code = "6";                                  //酷派
        else if ("lenovo".equals(brand))
            code = "7";                                  //联想
        else if ("meizu".equals(brand))
            code = "8";                                  //魅族
        else if ("htc".equals(brand))
            code = "9";                                      //HTC
        else if ("oppo".equals(brand))
            code = "10";                                 //oppo
        else if ("vivo".equals(brand))
            code = "11";                                 //vivo
        else if ("motorola".equals(brand))
            code = "12";                                 //摩托罗拉
        else if ("sony".equals(brand))
            code = "13";                                 //索尼
        else if ("lg".equals(brand))
            code = "14";                                      //LG
        else if ("jinli".equals(brand))
            code = "15";                                 //金立
        else if ("tianyu".equals(brand))
            code = "16";                                 //天语
        else if ("nokia".equals(brand))
            code = "17";                                     //诺基亚
        else if ("meitu".equals(brand))
            code = "18";                                 //美图
        else if ("google".equals(brand))
            code = "19";                                 //谷歌
        else if ("tcl".equals(brand))
            code = "20";                                      //tcl
        else if ("chuizi".equals(brand))
            code = "21";                                 //锤子
        else if ("1+".equals(brand))
            code = "22";                                     //一加
        else if ("china mobile".equals(brand))
            code = "23";                                 //移动定制机
        else if ("angda".equals(brand))
            code = "24";                                     //昂达
        else if ("banghua".equals(brand))
            code = "25";                                 //邦华
        else if ("bird".equals(brand))
            code = "26";                                     //波导
        else if ("changhong".equals(brand))
            code = "27";                                 //长虹
        else if ("dakele".equals(brand))
            code = "28";                                 //大可乐
        else if ("doov".equals(brand))
            code = "29";                                     //朵唯
        else if ("haier".equals(brand))
            code = "30";                                     //海尔
        else if ("hisense".equals(brand))
            code = "31";                                 //海信
        else if ("konka".equals(brand))
            code = "32";                                     //康佳
        else if ("kubimofang".equals(brand))
            code = "33";                                 //酷比魔方
        else if ("mige".equals(brand))
            code = "34";                                     //米歌
        else if ("ouboxin".equals(brand))
            code = "35";                                 //欧博信
        else if ("ouxin".equals(brand))
            code = "36";                                     //欧信
        else if ("philip".equals(brand))
            code = "37";                                     //飞利浦
        else if ("voto".equals(brand))
            code = "38";                                         //voto
        else if ("xiaolajiao".equals(brand))
            code = "39";                                 //小辣椒
        else if ("xiaxin".equals(brand))
            code = "40";                                     //夏新
        else if ("yitong".equals(brand))
            code = "41";                                     //易通
        else if ("yuxin".equals(brand))
            code = "42";

        // Always returns a non-null string between "0" and "42".
        return code;
    }
}
