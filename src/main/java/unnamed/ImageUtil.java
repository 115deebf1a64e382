/*
 * Loads PNG resources as Images and scales images by nearest-neighbour sampling of their ARGB
 * pixels. loadImage chooses the path by mode: RAW_MODE decodes the bytes directly, and any other
 * mode is a palette index. For a palette index, loadPaletteImage copies that palette from a
 * companion .table resource over the PNG's palette bytes before decoding.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// 图片工具类。
public final class ImageUtil {
    
    public static byte RAW_MODE = -1;

    /**
     * Returns the pixels row by row, width * height entries, each an ARGB int.
     */
    public static int[] getPixels(Image img) {
        // 取图片宽度.
        int width = img.getWidth();
        // 取图片高度.
        int height = img.getHeight();

        // 以图片宽度和长度申请数组.
        int[] buf = new int[width * height];
        
        // 取图片数组.
        img.getRGB(buf, 0, width, 0, 0, width, height);
        
        // 返回.
        return buf;

    }
    

    /**
     * Nearest-neighbour scaling in 16.16 fixed point: for w=100 and nw=50, wStep is (100<<16)/50 =
     * 131072, which is 2.0, so the output columns take source columns 0, 2, 4 and so on; an nw or
     * nh of zero divides by zero.
     */
    public static Image scaleImage(Image src, int nw, int nh, int paramInt) {

        // w宽度.
        int w = src.getWidth();
        // h高度.
        int h = src.getHeight();

        // 缓冲区.
        int[] buf = new int[nw * nh];

        // 取图片像素.
        int[] srcData = getPixels(src);

        // 宽度步长(16.16定点数).
        int wStep = (w << 16) / nw;

        // 高度步长(16.16定点数).
        int hStep = (h << 16) / nh;

        // 源图纵向位置(定点数).
        int outputIndex = 0;

        // 输出像素位(注意这里的循环).
        for (int y = 0; y < nh; y++) {

            // 源图当前行起始位置.
            int yStep = (outputIndex >> 16) * w;

            // 纵向步进.
            outputIndex += hStep;

            // 源图横向位置(定点数).
            int xStep = 0;

            // 宽度循环.
            for (int x = 0; x < nw; x++) {
                // The source column is the integer part of xStep, and the row offset yStep was
                // taken from the integer part of the vertical position before stepping.
                buf[(y * nw + x)] = srcData[(yStep + (xStep >> 16))];
                xStep += wStep;
            }
        }

        // 返回RGB图片.
        return Image.createRGBImage(buf, nw, nh, true);
    }

    /**
     * Any failure is caught and gives null, including a missing resource whose null bytes throw on
     * first use.
     */
    public static Image loadImage(String filename, byte mode) {
        Image image;
        try {
            byte[] png = ResourceUtil.readResource("/" + filename + ".png",false);

            if (mode == RAW_MODE) {

                // 如果是默认模式.
                image = Image.createImage(png, 0, png.length);

            } else {

                // 如果是有调色板.
                image = loadPaletteImage(png, ResourceUtil.readResource("/"
                        + filename + ".table",false), mode);

            }
        } catch (Exception exception) {
            
            System.out.println("LOAD" + filename + "image erro!!!");
            exception.printStackTrace();
            image = null;
        }
        return image;
    }

    // 用调色板表中的第index个调色板替换PNG的PLTE数据后创建图片.
    private static Image loadPaletteImage(byte[] png,
            byte[] table, int index) {

        // 每个调色板的字节数.
        int i = (table.length - 1) / table[0];
        // This becomes the first palette byte after the PLTE chunk type bytes; if no chunk is
        // found it stays -1, the first write below throws, and loadImage returns null.
        int j = -1;
        // 查找PLTE块.
        for (int k = 0;; k++) {
            if (k >= png.length)
                break;
            if ((png[k] != 80) || (png[(k + 1)] != 76)
                    || (png[(k + 2)] != 84)
                    || (png[(k + 3)] != 69))
                continue;
            j = k + 4;
            break;
        }
        for (int k = 0;; k++) {
            if (k >= i)
                break;
            // Writes into png, which readResource reads afresh for each load.
            png[(j + k)] = table[(k + i * index + 1)];
        }
        Image image = null;
        // A decode failure is printed and yields null.
        try {
            image = Image.createImage(png, 0,
                    png.length);
        } catch (Exception e) {
            System.out.println("Load Rerrr");
        }
        return image;
    }
}
