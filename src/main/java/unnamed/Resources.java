/*
 * Holds trigonometry lookup tables in fixed point, where 4096 is 1.0, plus MIDP fonts and text
 * metrics. The static initializers run in textual order, so each metric is read after its font is
 * created.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 纯数据类：三角函数查表（4096表示1.0）与界面字体常量。
 */
public final class Resources {

    /**
     * 33 entries from 0 to 4095, ending at tan of 45 degrees, so each index step is 45/32 degrees.
     */
    public static short[] tanTable = new short[]{
        0,100,201,302,403,505,607,710,
        814,919,1025,1133,1242,1353,1465,1580,
        1696,1815,1937,2061,2189,2320,2455,2593,
        2736,2884,3037,3196,3361,3533,3712,3899,
        4095
    };
    /**
     * 65 entries over a quarter turn; sinTable[32] is 2896, about 0.707 of 4096.
     */
    public static short[] sinTable = new short[]{
        0,100,200,301,401,501,601,700,
        799,897,995,1092,1189,1284,1379,1474,
        1567,1659,1751,1841,1930,2018,2105,2191,
        2275,2358,2439,2519,2598,2675,2750,2824,
        2896,2966,3034,3101,3166,3229,3289,3348,
        3405,3460,3513,3563,3612,3658,3702,3744,
        3784,3821,3856,3889,3919,3947,3973,3996,
        4017,4035,4051,4065,4076,4084,4091,4094,
        4096
    };
    /**
     * Mirror of sinTable: cosTable[i] equals sinTable[64 - i].
     */
    public static short[] cosTable = new short[]{
        4096,4094,4091,4084,4076,4065,4051,4035,
        4017,3996,3973,3947,3919,3889,3856,3821,
        3784,3744,3702,3658,3612,3563,3513,3460,
        3405,3348,3289,3229,3166,3101,3034,2966,
        2896,2824,2750,2675,2598,2519,2439,2358,
        2275,2191,2105,2018,1930,1841,1751,1659,
        1567,1474,1379,1284,1189,1092,995,897,
        799,700,601,501,401,301,200,100,
        0
    };

    /** 小号字体 */
    public static final Font smallFont = Font.getFont(0, 0, 8);

    static {
        Font.getFont(64, 0, 0);
    }

    /** 小号字体行高 */
    public static final int fontHeight = smallFont.getHeight();

    static {
        String[] emptyLabels = new String[]{""};
        String[] widthSample = new String[]{"jjjjjjjjj|jj"};
        String[] sampleText = new String[]{"\u91d1\u514b\u62c9\u673a\u8bfb\u5361\u6770\u514b\u4f26\u6566\u5b89\u9759\u7684\u5361\u62c9\u5065\u5eb7\u7684\u7acb\u6cd5\u8ddd\u79bb\uff0c\u6234\u5047\u53d1\u5feb\u4e50\u673a\u8bfb\u5361\u9f99\u5377\u98ce",
                ""};
    }

    public static final String[] buttonLabels = new String[]{"确定","返回"};
    /**
     * MIDP Font.getFont(face, style, size): face 0 is system and 64 proportional, style 1 is bold,
     * and size 8 is small, 0 medium and 16 large.
     */
    public static final Font boldFont = Font.getFont(0, 1, 8);
    public static final Font boldSmallFont = Font.getFont(0, 1, 0);
    public static final Font titleLargeFont = Font.getFont(64, 1, 16);
    public static final int lineHeight;
    /** 宽汉字宽度 */
    public static final int wideCharWidth;
    private static final int baselinePos;
    /** 文字偏移：基线位置减去半个行高 */
    public static final int textOffset;
    public static byte alignMode;

    static {
        lineHeight = boldFont.getHeight() - 1;
        wideCharWidth = boldFont.stringWidth("宽");
        baselinePos = boldFont.getBaselinePosition();
        // For example, a baseline of 12 with a lineHeight of 15 gives 12 - 7 = 5.
        textOffset = baselinePos - (lineHeight >> 1);
        alignMode = 2;
    }
}
