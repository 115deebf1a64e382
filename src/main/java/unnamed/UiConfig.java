package unnamed;

import javax.microedition.lcdui.Font;

// 显示配置属性
public final class UiConfig {
    // 屏幕宽度.
    public static int screenWidth = 176;

    // 高度.
    public static int screenHeight = 220;

    // 字体资源.
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
