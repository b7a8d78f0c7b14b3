/*
 * Holds app-wide constants and static helpers: the API base address, folder paths under the public
 * Downloads directory that are built once at class load, a lazily created shared instance, two
 * converters that spell a double amount in uppercase Chinese numerals for yuan or for dollars, and
 * checkFile, which creates the rmsearch folder and two of its subfolders. Both converters work the
 * same way. The amount is formatted to at most two decimals and split at the dot. The integer
 * digits are then walked left to right with their place units, and the fraction is written
 * separately.
 */
package hdu.com.rmsearch;

import android.os.Environment;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

public class AppConfig {

    /**
     * Base address for API calls; callers append an endpoint path such as
     * /order-return/findAllOrderReturnList, so it has no trailing slash.
     */
    public static final String HOST = "https://api.app-service.example";

    // SDK convenience: Get Downloads directory.
    public static String getFile() {

        // Runs while AppConfig is initialized, because DCMI_PATH calls it; the folder paths below
        // are static fields built by concatenation in declaration order, so DCMI_PATH must stay
        // declared before them.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    }
    //下载文件夹路径
    public static final String DCMI_PATH = getFile();

    private static final String DIR_NAME = "rmsearch";

    //图片视频源目录
    public static final String CAMERA_IMAGE_PATH = DCMI_PATH + "/" + DIR_NAME ;
    /**
     * IMAGE, FILE and VIDEO are subfolders of CAMERA_IMAGE_PATH; checkFile creates only IMAGE and
     * FILE.
     */
    public static final String IMAGE = CAMERA_IMAGE_PATH + "/" + "images" ;
    public static final String FILE = CAMERA_IMAGE_PATH + "/" + "file" ;
    public static final String VIDEO = CAMERA_IMAGE_PATH + "/" + "video" ;


    //实例
    private static AppConfig sInstance;

    /**
     * Creates the instance on the first call; the second null check inside the lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static AppConfig getInstance(){
        if (sInstance == null) {
            synchronized (AppConfig.class) {
                if (sInstance == null) {
                    sInstance = new AppConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * Writes an amount as uppercase yuan text. For example, 12 gives "壹拾贰圆整" and 12.5 gives
     * "壹拾贰圆伍角". The amount is rounded to two decimals with no grouping, and formatted in the US
     * locale so that the decimal separator that it splits on is a dot.
     */
    public static String upperCaseRmb( double money) {
        // ss maps a digit to its numeral; aa gives a digit's unit by how many places lie to its
        // right, with index 0 being 圆, 4 being 万 and 8 being 亿, so at most 12 integer digits fit.
        String[]  ss = new String[] { "零", "壹", "贰", "叁", "肆","伍", "陆", "柒", "捌", "玖" };
        String[]  aa = new String[] { "圆", "拾", "佰", "仟", "万","拾", "佰", "仟", "亿", "拾", "佰", "仟" };
        String  str = "null";
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);
        // Formatting drops trailing zeros, so 12.50 becomes 12.5 and 12.00 becomes 12; the split
        // then leaves decimal as "0" when there is no fraction, and a one-digit fraction is padded
        // so that 5 becomes 50, meaning five 角 rather than five 分.
        String s = nf.format(money);
        String[] y = (s + "").split("\\.");
        String integer = y[0];
        String decimal = "0";
        if(y.length>1){
            decimal = y[1];
            if(decimal.length()==1){
                decimal += "0";
            }
        }

        int le = integer.length();
        // With integer "0" and decimal "0", the code below would build an empty string, so an
        // exact zero is answered here.
        if(money==0){
            return "零圆整";
        }
        // More than 12 integer digits would index past the end of aa, so such amounts get a
        // message instead of numerals.
        if(le>12){
            return "金额："+money+"元，超出大写转换范围。最大金额：999999999999.99元";
        }
        if (!"0".equals(integer)) {
            // str holds the previous digit, result collects the text
            String result = "";
            for (int i = 0; i < le; i++) {
                String key = "" + integer.charAt(i);
                int k = Integer.parseInt(key);
                String v = ss[k];
                // A non-zero digit gets its numeral and unit. A zero is written only when the
                // previous digit was not zero, so a run of zeros yields one 零. At the 万 or 亿 place
                // a zero writes nothing and clears str, so no 零 is carried across the group.
                if(!"零".equals(str)) {
                    if (!"零".equals(v)) {
                        result += v;
                        result += aa[le - i - 1];
                    } else if((le - i) == 5 || (le - i) == 9){
                        str = "";
                    } else {
                        result += v;
                    }
                }

                // After a zero the block above is skipped, so a non-zero digit that follows a zero
                // is written here with its unit.
                if("零".equals(str) && !"零".equals(v)){
                    result += v;
                    result += aa[le - i - 1];
                }

                // At the 万 and 亿 places the group unit is appended. If the previous digit was
                // zero, or this is the first digit, the last character is dropped first. That
                // removes either a dangling 零 (1000000: 壹佰零 becomes 壹佰万) or the unit just written
                // with the digit, which the append restores (10005: 壹万, then 壹, then 壹万, ending as
                // 壹万零伍圆整). A result already ending in 亿 gets no 万, so 100000000 gives 壹亿.
                if ((le - i) == 5 || (le - i) == 9) {
                    if( "零".equals(str) || "null".equals(str)){
                        result = result.substring(0,result.length()-1);
                    }
                    if(!result.endsWith("亿")){
                        result += aa[le - i -1];
                    }
                    str = "";
                } else {
                    str = v;
                }
            }
            // Collapses repeated 零, drops a trailing 零 before 圆, and merges units doubled by the
            // group step. 整 closes only an amount with no 角 or 分.
            String str1 = result.replaceAll("零零", "零");
            if(str1.endsWith("零")){
                str1 = str1.substring(0,str1.length()-1);
            }
            str = str1 + ("0".equals(decimal) ? "圆整" : "圆");
            str = str.replaceAll("圆圆","圆");
            str = str.replaceAll("万万","万");
        } else {
            str = "";
        }

        // decimal holds exactly two digits here: 05 gives 伍分, 50 gives 伍角 and 25 gives 贰角伍分. 12.05
        // gives 壹拾贰圆伍分, and an amount under 1 gives only the fraction, so 0.5 gives 伍角.
        if(!"0".equals(decimal)){
            if((""+decimal.charAt(0)).equals("0")){
                str +=""+ss[Integer.parseInt(decimal.charAt(1)+"")];
                str += "分";
            } else if((""+decimal.charAt(1)).equals("0")){
                str +=""+ss[Integer.parseInt(decimal.charAt(0)+"")];
                str += "角";
            } else{
                str +=""+ss[Integer.parseInt(decimal.charAt(0)+"")];
                str += "角";
                str +=""+ss[Integer.parseInt(decimal.charAt(1)+"")];
                str += "分";
            }
        }
        return str;
    }

    /**
     * Runs the same digit walk as upperCaseRmb, with 美元 as the unit of the last place and no 整, so
     * 12 gives 壹拾贰美元; the zero and over-range checks return the same yuan texts as upperCaseRmb.
     */
    public static String upperCaseD( double money) {
        String[]  ss = new String[] { "零", "壹", "贰", "叁", "肆","伍", "陆", "柒", "捌", "玖" };
        String[]  aa = new String[] { "美元", "拾", "佰", "仟", "万","拾", "佰", "仟", "亿", "拾", "佰", "仟" };
        String  str = "null";
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);
        String s = nf.format(money);
        String[] y = (s + "").split("\\.");
        String integer = y[0];
        String decimal = "0";
        if(y.length>1){
            decimal = y[1];
            if(decimal.length()==1){
                decimal += "0";
            }
        }

        int le = integer.length();
        if(money==0){
            return "零圆整";
        }
        if(le>12){
            return "金额："+money+"元，超出大写转换范围。最大金额：999999999999.99元";
        }
        if (!"0".equals(integer)) {
            // str holds the previous digit, result collects the text
            String result = "";
            for (int i = 0; i < le; i++) {
                String key = "" + integer.charAt(i);
                int k = Integer.parseInt(key);
                String v = ss[k];
                if(!"零".equals(str)) {
                    if (!"零".equals(v)) {
                        result += v;
                        result += aa[le - i - 1];
                    } else if((le - i) == 5 || (le - i) == 9){
                        str = "";
                    } else {
                        result += v;
                    }
                }

                if("零".equals(str) && !"零".equals(v)){
                    result += v;
                    result += aa[le - i - 1];
                }

                if ((le - i) == 5 || (le - i) == 9) {
                    if( "零".equals(str) || "null".equals(str)){
                        result = result.substring(0,result.length()-1);
                    }
                    if(!result.endsWith("亿")){
                        result += aa[le - i -1];
                    }
                    str = "";
                } else {
                    str = v;
                }
            }
            String str1 = result.replaceAll("零零", "零");
            if(str1.endsWith("零")){
                str1 = str1.substring(0,str1.length()-1);
            }
            str = str1;
            str = str.replaceAll("万万","万");
        } else {
            str = "";
        }

        // Both fraction digits are read as tens and units of cents, so 0.25 gives "贰拾伍美分", and
        // a zero digit is left out: 0.05 gives "伍美分" and 0.5 gives "伍拾美分".
        if(!"0".equals(decimal)){
            if(!(""+decimal.charAt(0)).equals("0")){
                str +=""+ss[Integer.parseInt(decimal.charAt(0)+"")];
                str +="拾";
            }
            if(!(""+decimal.charAt(1)).equals("0")){
                str +=""+ss[Integer.parseInt(decimal.charAt(1)+"")];
            }
            str += "美分";
        }
        return str;
    }

    /**
     * Prints progress to standard output and creates CAMERA_IMAGE_PATH, then IMAGE and FILE inside
     * it; if the root folder is missing and mkdirs fails, the subfolders are not tried, and
     * folders that already exist are left as they are.
     */
    public static void checkFile(){
        System.out.println("进来创建文件夹");

        String dir = CAMERA_IMAGE_PATH;
        File[] paths = new File[2];
        paths[0] = new File(dir);
            if (!paths[0].exists()) {
                if(!paths[0].mkdirs()){
                    System.out.println("第一层文件夹创建失败");
                }else {
                    System.out.println("第二层文件夹创建成功");
                    String fpath = IMAGE ;
                    String spath = FILE ;
                    paths[0] = new File(fpath);
                    paths[1] = new File(spath);
                    if (!paths[0].exists()) {
                        if(!paths[0].mkdirs()){
                            System.out.println("第一个文件夹创建失败");
                        }else {
                            System.out.println("第一个文件夹创建成功");
                        }
                    }
                    if (!paths[1].exists()) {
                        if(!paths[1].mkdirs()){
                            System.out.println("第二个文件夹创建失败");
                        }else {
                            System.out.println("第二个文件夹创建成功");
                        }
                    }
                }
            }else {
                System.out.println("已存在文件夹");
                String fpath = IMAGE ;
                String spath = FILE ;
                paths[0] = new File(fpath);
                paths[1] = new File(spath);
                if (!paths[0].exists()) {
                    if(!paths[0].mkdirs()){
                        System.out.println("第一个文件夹创建失败");
                    }else {
                        System.out.println("第一个文件夹创建成功");
                    }
                }
                if (!paths[1].exists()) {
                    if(!paths[1].mkdirs()){
                        System.out.println("第二个文件夹创建失败");
                    }else {
                        System.out.println("第二个文件夹创建成功");
                    }
                }
            }


    }

}
