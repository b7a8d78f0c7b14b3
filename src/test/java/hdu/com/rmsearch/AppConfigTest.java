/*
 * Robolectric tests of AppConfig's two converters that turn an amount into uppercase Chinese money
 * text, one for yuan and one for dollars. Each test fixes exact outputs for sample amounts, an
 * over-range message, and an unchanged result when the default locale uses a decimal comma.
 */
package hdu.com.rmsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The amounts that the order preview writes out as money text. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void upperCaseRmbWritesYuanJiaoFen() {
        assertEquals("零圆整", AppConfig.upperCaseRmb(0));
        assertEquals("壹拾贰圆整", AppConfig.upperCaseRmb(12));
        assertEquals("壹拾贰圆伍角", AppConfig.upperCaseRmb(12.5));
        // An amount below one yuan starts directly at the fen unit, with no zero yuan before it.
        assertEquals("伍分", AppConfig.upperCaseRmb(0.05));
        assertEquals("壹圆贰角伍分", AppConfig.upperCaseRmb(1.25));
        // 1005 is written with one 零 for the empty hundreds and tens.
        assertEquals("壹仟零伍圆整", AppConfig.upperCaseRmb(1005));
    }

    @Test
    public void upperCaseRmbWritesWanAndYiPlaces() {
        assertEquals("壹拾万圆整", AppConfig.upperCaseRmb(100000));
        // 30050 gets one 零 between the wan part and the tens.
        assertEquals("叁万零伍拾圆整", AppConfig.upperCaseRmb(30050));
        assertEquals("壹亿圆整", AppConfig.upperCaseRmb(100000000));
        assertEquals("贰亿叁仟万圆整", AppConfig.upperCaseRmb(230000000));
    }

    @Test
    public void upperCaseRmbRefusesOverRange() {
        // 1e12 is only checked for the over-range phrase, not for the full text.
        assertTrue(AppConfig.upperCaseRmb(1e12).contains("超出大写转换范围"));
        assertTrue(AppConfig.upperCaseD(1e12).contains("超出大写转换范围"));
    }

    @Test
    public void upperCaseDWritesDollarsAndCents() {
        // As asserted, zero dollars gives the same text as zero yuan.
        assertEquals("零圆整", AppConfig.upperCaseD(0));
        assertEquals("壹拾贰美元", AppConfig.upperCaseD(12));
        assertEquals("贰拾伍美分", AppConfig.upperCaseD(0.25));
        assertEquals("伍美分", AppConfig.upperCaseD(0.05));
        assertEquals("叁美元伍拾美分", AppConfig.upperCaseD(3.5));
    }

    @Test
    public void amountsAreWrittenTheSameInALocaleWithADecimalComma() {
        Locale before = Locale.getDefault();
        // Germany writes 12.5 as 12,5, so this checks that the result does not follow the default
        // locale's decimal separator.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("壹拾贰圆伍角", AppConfig.upperCaseRmb(12.5));
            assertEquals("叁美元伍拾美分", AppConfig.upperCaseD(3.5));
        } finally {
            // Restores the default so that later tests in the same JVM run under the original
            // locale.
            Locale.setDefault(before);
        }
    }
}
