package hdu.com.rmsearch.utils;

import java.util.Locale;

/**
 * State shared by the screens (the page the login came from, the enterprise permissions of the
 * signed-in employee, the WeChat code, the latest app version), the texts that explain a
 * permission request, the share page addresses and the label lookups.
 */
public class Constant {

    // Page that opened the login: "0" home, "2"/"3"/"4"/"5" the tab or screen to go back to
    public static String fromPage = "0";

    // Enterprise permissions, filled from the login/permission answer:
    // "D" none, "R" read, "W" read and write, "" not known yet (treated as none)
    public static String order = "";      // o_m
    public static String employee = "";   // p_m
    public static String customer = "";   // c_m
    public static String product = "";    // p_l
    public static String money = "";      // f_s
    public static String i_m = "";        // i_m
    public static String e_i = "";        // e_i
    public static String a_m = "";        // a_m
    public static String w_c = "";        // p_c
    public static String dcPermissionFlag = "N";   // "Y" / "N"

    // "0" WeChat login, "1" binding WeChat to the signed-in account; the code WeChat returned
    public static String wechatType = "0";
    public static String wechatCode = "";

    // Texts shown above the system permission dialog
    public static String camera = "相机权限使用说明：\n用于拍照、扫描图片和录制视频";
    public static String photo = "存储权限使用说明：\n用于从相册选择图片、视频，以及保存图片、视频到相册";
    public static String video = "麦克风权限使用说明：\n用于录制视频时录制声音";
    public static String file = "存储权限使用说明：\n用于下载、保存文件和安装包";

    // Share pages
    public static String postInfoUrl = "https://appsite.example/share/postInfo.html?data=";
    public static String purchaseUrl = "https://appsite.example/share/purchaseInfo.html?data=";
    public static String companyInfoUrl = "https://appsite.example/share/companyInfo.html?companyId=";
    public static String goodsInfoUrl = "https://appsite.example/share/goodsInfo.html?productId=";

    // Latest app version from the server
    public static String version = "android";   // terminal type sent to the server
    public static int serviceVersionCOde = 0;
    public static int compatibleVersion = 0;
    public static String versionCOdeName = "";
    public static String updateLog = "";
    public static String serviceApkSigMd5 = "";
    public static String loadUrl = "";

    /** Name of a product type id (0 all, 1..8, 999 other). */
    public static String changeString(int productTypeId) {
        switch (productTypeId) {
            case 0:
                return "全部";
            case 1:
                return "皮料";
            case 2:
                return "面料";
            case 3:
                return "五金配件";
            case 4:
                return "鞋靴";
            case 5:
                return "网布";
            case 6:
                return "线麻纸";
            case 7:
                return "成衣";
            case 8:
                return "包袋";
            default:
                return "其他";
        }
    }

    /** Degree code 1..8, as AddEducationActivity stores it. */
    public static String changeDegree(int degree) {
        switch (degree) {
            case 1:
                return "小学";
            case 2:
                return "初中";
            case 3:
                return "高中";
            case 4:
                return "中专";
            case 5:
                return "大专";
            case 6:
                return "本科";
            case 7:
                return "硕士";
            default:
                return "博士";
        }
    }

    /** Job-hunting state 1..3, as AddCVActivity stores it. */
    public static String changeJobHunt(int jobHunt) {
        switch (jobHunt) {
            case 1:
                return "离职-找工作";
            case 2:
                return "在职-观望中";
            default:
                return "在职-不跳槽";
        }
    }

    /** Share/collect count for display: from 10000 on in 万 with one decimal, e.g. 12345 -> 1.2万. */
    public static String count(String value) {
        long n = Long.parseLong(value);
        if (n < 10000) {
            return value;
        }
        return String.format(Locale.ROOT, "%.1f万", n / 10000.0);
    }
}
